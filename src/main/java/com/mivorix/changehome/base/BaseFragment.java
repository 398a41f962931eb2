package com.mivorix.changehome.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivorix.changehome.R;

/**
 * Base of every page. onCreateView runs getIntentData, inflates getLayoutId, then initView,
 * initListener and initData. onVisibilityChanged(true) fires after initView each time the page
 * becomes visible to the user (ViewPager page selected, shown again, or resumed).
 */
public abstract class BaseFragment extends Fragment {

    protected Bundle mBundle;

    private Activity mActivity;
    private View mRootView;
    private boolean mIsViewCreated;
    private boolean mIsVisibleToUser;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBundle = getArguments();
        getIntentData();
        mRootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        initListener();
        initData();
        mIsViewCreated = true;
        return mRootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initListener();

    /**
     * Reads mBundle (the arguments, may be null); runs before the layout is inflated.
     */
    protected void getIntentData() {
    }

    protected void initData() {
    }

    /**
     * Called with true each time the page becomes visible to the user, and with false when it
     * stops being so. Only called once the view exists.
     */
    protected void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            dispatchVisibility(isShownToUser());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchVisibility(isShownToUser());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchVisibility(isShownToUser());
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisibility(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsViewCreated = false;
        mIsVisibleToUser = false;
    }

    /**
     * A nested page counts as shown only while its parent page is too.
     */
    private boolean isShownToUser() {
        Fragment parent = getParentFragment();
        return getUserVisibleHint() && !isHidden() && (parent == null || (parent.getUserVisibleHint() && !parent.isHidden()));
    }

    private void dispatchVisibility(boolean visible) {
        if (!mIsViewCreated || visible == mIsVisibleToUser) {
            return;
        }
        mIsVisibleToUser = visible;
        onVisibilityChanged(visible);
    }

    protected <T extends View> T findView(int id) {
        return mRootView.findViewById(id);
    }

    /**
     * The activity this page was attached to; kept after detach so late callbacks still reach it.
     */
    protected Activity getHoldingActivity() {
        return mActivity;
    }

    protected void goToNewActivity(Class<? extends Activity> cls) {
        startActivity(new Intent(mActivity, cls));
    }

    protected void toast(int resId) {
        Toast.makeText(mActivity, resId, Toast.LENGTH_SHORT).show();
    }

    protected void toastFail() {
        toast(R.string.operation_fail);
    }

    protected void toastSuccess() {
        toast(R.string.operation_success);
    }

    protected void showLoading() {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).showLoading();
        }
    }

    protected void stopLoading() {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).stopLoading();
        }
    }
}

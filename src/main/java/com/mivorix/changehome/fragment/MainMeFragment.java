/*
 * Builds the account page: avatar, nickname, bound phone and email, plus rows for changing the
 * password, help, and signing out. User info is shown first from cached preferences, then
 * refreshed from user/info/get. Every change, whether from the server or from an edit screen's
 * result, goes through the profile fields, then refreshUserInfoUI, then cachePersonalInfo.
 * Changing the avatar runs a chain of activity results: camera or album, then a 300 by 300 crop.
 * The cropped bitmap is then written to tempFile, uploaded as multipart form data, and shown
 * locally from a Base64 copy.
 */
package com.mivorix.changehome.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mivorix.changehome.R;
import com.mivorix.changehome.activity.AccountBindActivity;
import com.mivorix.changehome.activity.HelpFeedbackActivity;
import com.mivorix.changehome.activity.ModifyNicknameActivity;
import com.mivorix.changehome.activity.ModifyPwdActivity;
import com.mivorix.changehome.activity.WelcomeActivity;
import com.mivorix.changehome.base.BaseFragment;
import com.mivorix.changehome.constant.Constant;
import com.mivorix.changehome.constant.Urls;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.sign.ISignListener;
import com.mivorix.changehome.sign.SignHandler;
import com.mivorix.changehome.util.activity.ActivityCollector;
import com.mivorix.changehome.util.dialog.DialogUtil;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;
import com.mivorix.changehome.util.string.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MainMeFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mIvAvatar, mIvPhone, mIvEmail;
    private TextView mTvNickname, mTvPhone, mTvEmail;
    private LinearLayout mLlPhone, mLlEmail, mLlModifyPwd, mLlHelpFeedback;
    private Button mBtnLogOut;

    /**
     * These fields are the working copy of the profile, shared by the cache load, the server reply
     * and the activity results. cachePersonalInfo writes all five back to preferences, but
     * loadCachePersonalInfo reads back only four of them.
     */
    private String mAvatarUrl, mNickname, mCountryCode, mPhone, mEmail;


    /* 请求码 */
    private static final int REQUEST_CODE_MODIFY_NICKNAME = 1;
    /**
     * Each code is passed to startActivityForResult and matched in onActivityResult, so the values
     * must stay distinct within this fragment. The camera and pick results each lead on to the
     * crop request.
     */
    private static final int REQUEST_CODE_BIND_CELLPHONE = 2;
    private static final int REQUEST_CODE_BIND_EMAIL = 3;
    private static final int REQUEST_CODE_CARMERA = 4;//拍照
    private static final int REQUEST_CODE_PICK = 5;//选择照片
    private static final int REQUEST_CODE_CUT = 6;//裁剪
    // 头像名称
    private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());

    /**
     * Maps the chosen list item to an action by its position: 0 takes a photo, 1 picks from the
     * album, and 2 does nothing. Each starting method dismisses the dialog itself.
     */
    private DialogInterface.OnClickListener mChooseAvatarDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0://拍照
                    startCamera(dialog);
                    break;
                case 1://选择图片
                    startPick(dialog);
                    break;
                case 2://取消
                    break;
            }
        }
    };


    /**
     * 将Bitmap对象转化为Base64字符串
     */
    private static String bitmapToStringByBase64(Bitmap bitmap) {
        // PNG is lossless, so Bitmap.compress ignores the quality value 10 and encodes the whole
        // image. Base64.DEFAULT breaks the output into lines, which Base64.decode with the same
        // flag reads back.
        ByteArrayOutputStream baos = null;
        String imageBase64 = "";
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, baos);
            byte[] bytes = baos.toByteArray();
            imageBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageBase64;
    }

    /**
     * 使用系统当前日期加以调整作为照片的名称
     */
    private String getPhotoFileName() {
        // The pattern gives fourteen digits, from year down to second, followed by .png. It runs
        // once, when tempFile is initialized with the fragment, so the name stays fixed for the
        // fragment's lifetime.
        Date date = new Date(System.currentTimeMillis()); //系统当前时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateFormat.format(date) + ".png";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_me;
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        // The cache is re-read and the server re-queried each time the tab becomes visible, so
        // edits made on other screens show up here.
        if (isVisible) {
            initUserInfo();
        }
    }

    @Override
    protected void initView() {
        final TextView title = findView(R.id.page_title);
        title.setText(R.string.nav_tab_me);
        findView(R.id.page_back).setVisibility(View.GONE);
        findView(R.id.page_action).setVisibility(View.GONE);

        mLlPhone = findView(R.id.ll_me_phone);
        mLlEmail = findView(R.id.ll_me_email);
        mLlModifyPwd = findView(R.id.ll_me_modify_pwd);
        mLlHelpFeedback = findView(R.id.ll_me_help_feedback);

        mIvAvatar = findView(R.id.iv_me_avatar);
        mIvPhone = findView(R.id.iv_me_phone);
        mIvEmail = findView(R.id.iv_me_email);
        mTvNickname = findView(R.id.tv_me_nickname);
        mTvPhone = findView(R.id.tv_me_phone);
        mTvEmail = findView(R.id.tv_me_email);

        mBtnLogOut = findView(R.id.btn_me_log_out);
    }

    @Override
    protected void initListener() {
        mIvAvatar.setOnClickListener(this);
        mTvNickname.setOnClickListener(this);
        mLlPhone.setOnClickListener(this);
        mLlEmail.setOnClickListener(this);
        mLlModifyPwd.setOnClickListener(this);
        mLlHelpFeedback.setOnClickListener(this);
        mBtnLogOut.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        initUserInfo();
    }

    /**
     * 初始化用户信息
     */
    protected void initUserInfo() {
        // Cached values go on screen first so the page has content while user/info/get is in
        // flight; the reply then overwrites them.
        loadCachePersonalInfo();
        refreshUserInfoUI();
        requestUserPersonalInfo();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_me_avatar:
                // Two items are passed, take a photo and choose from album, which arrive as
                // positions 0 and 1 in mChooseAvatarDialogListener.
                DialogUtil.showListDialog(getHoldingActivity(),
                        getString(R.string.choose_avatar),
                        new String[]{getString(R.string.take_a_photo),
                                getString(R.string.choose_from_album)},
                        mChooseAvatarDialogListener);
                break;

            case R.id.tv_me_nickname:
                Intent modifyNicknameIntent = new Intent(getHoldingActivity(), ModifyNicknameActivity.class);
                // The current nickname is sent to the edit screen, and the new one comes back
                // under the same key in onActivityResult.
                modifyNicknameIntent.putExtra("key_account_nickname", mNickname);
                startActivityForResult(modifyNicknameIntent, REQUEST_CODE_MODIFY_NICKNAME);
                break;
            case R.id.ll_me_phone:
                Intent bindPhoneNumberIntent = new Intent(getHoldingActivity(), AccountBindActivity.class);
                // Phone and email binding share AccountBindActivity and are told apart by
                // key_account_type. Both reply under key_account_bind, so only the request code
                // decides which field is updated.
                bindPhoneNumberIntent.putExtra("key_account_type", Constant.ACCOUNT_TYPE_PHONE);
                startActivityForResult(bindPhoneNumberIntent, REQUEST_CODE_BIND_CELLPHONE);
                break;

            case R.id.ll_me_email:
                Intent bindEmailIntent = new Intent(getHoldingActivity(), AccountBindActivity.class);
                bindEmailIntent.putExtra("key_account_type", Constant.ACCOUNT_TYPE_EMAIL);
                startActivityForResult(bindEmailIntent, REQUEST_CODE_BIND_EMAIL);
                break;

            case R.id.ll_me_modify_pwd:
                goToNewActivity(ModifyPwdActivity.class);
                break;

            case R.id.ll_me_help_feedback:
                goToNewActivity(HelpFeedbackActivity.class);
                break;

            case R.id.btn_me_log_out:
                // Sign-out goes through a confirm dialog, and of the listener's callbacks only
                // onSignOutSuccess acts. It starts the welcome screen through this fragment's
                // holding activity, then calls ActivityCollector.finishAll.
                DialogUtil.showCommonDialog(getHoldingActivity(), null, getString(R.string.note_exit),
                        getString(R.string.ok),
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SignHandler.onSignOut(new ISignListener() {
                                    @Override
                                    public void onSignInSuccess() {
                                    }

                                    @Override
                                    public void onSignUpSuccess() {
                                    }

                                    @Override
                                    public void onSignOutSuccess() {
                                        goToNewActivity(WelcomeActivity.class);
                                        ActivityCollector.finishAll();
                                    }

                                    @Override
                                    public void onSingInFail() {
                                    }
                                });
                            }
                        }, null);
                break;

            default:
                break;
        }
    }

    /**
     * Reads avatar, nickname, phone and email from preferences. The country code is not read back,
     * so mCountryCode keeps whatever a server reply or bind result last set.
     */
    private void loadCachePersonalInfo() {
        // 缓存头像、昵称
        mAvatarUrl = PeachPreference.getAccountAvatar();
        mNickname = PeachPreference.getAccountNickname();
        mPhone = PeachPreference.getAccountPhone();
        mEmail = PeachPreference.getAccountEmail();
    }

    @SuppressLint("SetTextI18n")
    private void refreshUserInfoUI() {
        // Glide shows ic_avatar_default while loading and when the avatar source fails.
        // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
        Glide.with(this)
                .load(mAvatarUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .centerCrop()
                .placeholder(R.mipmap.ic_avatar_default)
                .error(R.mipmap.ic_avatar_default)
                .into(mIvAvatar);
        mTvNickname.setText(mNickname);
        // A bound phone or email hides that row's icon, shows the value and makes the row
        // unclickable. A blank value only makes the row clickable again; the icon visibility and
        // text stay as they were.
        if (!StringUtil.isBlank(mPhone)) {
            mIvPhone.setVisibility(View.GONE);
            mTvPhone.setText(mPhone);
            mLlPhone.setClickable(false);
        } else {
            mLlPhone.setClickable(true);
        }
        if (!StringUtil.isBlank(mEmail)) {
            mIvEmail.setVisibility(View.GONE);
            mTvEmail.setText(mEmail);
            mLlEmail.setClickable(false);
        } else {
            mLlEmail.setClickable(true);
        }
    }

    private void requestUserPersonalInfo() {
        // Only a success callback is registered and no loader is given, so a request that fails
        // leaves the cached values on screen.
        RestClient.builder()
                .url("user/info/get")
                .params("token", PeachPreference.getAccountToken())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("ACCOUNT_USER_INFO", response);
                        JSONObject object = JSON.parseObject(response);
                        // Nickname, phone, email and country code are replaced by whatever data
                        // holds, even null. A blank avatar keeps the current mAvatarUrl, so a
                        // locally stored avatar survives a reply without one.
                        if (object != null && object.getInteger("code") == 200) {
                            JSONObject data = object.getJSONObject("data");
                            String avatar = data.getString("avatar");
                            mNickname = data.getString("nickname");
                            mPhone = data.getString("phone");
                            mEmail = data.getString("email");
                            mCountryCode = data.getString("phoneNumPrefix");
                            if (!StringUtil.isBlank(avatar)) {
                                mAvatarUrl = avatar;
                            }
                            // The UI is redrawn and then cached, both from the same just-updated
                            // fields.
                            refreshUserInfoUI();
                            cachePersonalInfo();
                        }
                    }
                })
                .build()
                .post();
    }

    private void cachePersonalInfo() {
        PeachPreference.setAccountAvatar(mAvatarUrl);
        PeachPreference.setAccountNickname(mNickname);
        PeachPreference.setAccountPhone(mPhone);
        PeachPreference.setAccountEmail(mEmail);
        PeachPreference.setAccountCountryCode(mCountryCode);
    }

    /**
     * Asks the camera app, through EXTRA_OUTPUT, to write the photo to tempFile, a png in the
     * external storage root. That same file later becomes the crop source and the upload. The
     * camerasensortype, autofocus, fullScreen and showActionIcons keys are plain extras, so an app
     * that does not read them simply ignores them.
     */
    protected void startCamera(DialogInterface dialog) {
        dialog.dismiss();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.putExtra("camerasensortype", 2);// 调用前置摄像头
        intent.putExtra("autofocus", true);// 自动对焦
        intent.putExtra("fullScreen", false);// 不全屏
        intent.putExtra("showActionIcons", false);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(intent, REQUEST_CODE_CARMERA);

    }

    /**
     * Before the album opens, any existing tempFile is deleted and an empty file is created at the
     * same path. An IOException is only logged and the picker opens regardless. The picked image's
     * URI, not tempFile, goes on to the crop.
     */
    protected void startPick(DialogInterface dialog) {
        dialog.dismiss();

        try {
            if (tempFile.exists()) {
                tempFile.delete();
            }
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri  图片地址
     * @param size 裁剪后的宽高
     */
    private void startPhotoZoom(Uri uri, int size) {
        // With return-data true, the crop returns its bitmap in the result extras under the key
        // data, which the REQUEST_CODE_CUT branch reads. A size of 300 gives a 300 by 300 output.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", true);

        intent.putExtra("scale", true);//设置是否使用图片缩放方式

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);

        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CUT);
    }

    /**
     * Sends tempFile and the token as a multipart form. On code 200 the reply's data, the new
     * avatar's URL, is stored as the avatar preference.
     */
    private void uploadAvatar() {
        // This client only supplies defaults. newBuilder below derives a second client with a 5000
        // ms read timeout, and that second client sends the call.
        OkHttpClient client = new OkHttpClient();

        //创建MultipartBody.Builder，用于添加请求的数据
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM); //表单类型

        // tempFile is assigned only at its declaration, so this branch always runs. The URL is the
        // changehome.base.url system property when it is set, otherwise Urls.BASE_URL, followed by
        // user/avatar/update.
        if (tempFile != null) {
            //创建RequestBody，用于封装构建RequestBody
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), tempFile);
            //添加到builder中
            builder.addFormDataPart("image", tempFile.getName(), body);
            //添加其他参数
            builder.addFormDataPart("token", PeachPreference.getAccountToken());
            //构建MultipartBody
            MultipartBody multipartBody = builder.build();
            //构建请求
            Request request = new Request.Builder()
                    .url(System.getProperty("changehome.base.url", Urls.BASE_URL) + "user/avatar/update")
                    .post(multipartBody)
                    .tag(this)
                    .build();

            //构建OkHttpClient
            OkHttpClient okHttpClient = client.newBuilder()
                    .readTimeout(5000, TimeUnit.MILLISECONDS)
                    .build();

            //异步的方式发起请求
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // This runs on an OkHttp worker thread and touches only preferences. If it
                    // arrives after onActivityResult has stored the Base64 copy, the server's
                    // value replaces that copy in preferences.
                    String body = response.body().string();
                    PeachLogger.d("reponse", response);
                    PeachLogger.d("body", body);
                    JSONObject json = JSON.parseObject(body);
                    if (json.getInteger("code") == 200) {
                        PeachPreference.setAccountAvatar(json.getString("data"));
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // toastFail is posted to the UI thread because this callback runs on an OkHttp
                    // thread.
                    getHoldingActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toastFail();
                        }
                    });
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_MODIFY_NICKNAME:
                    // Nickname, phone and email results each update one field, redraw and
                    // re-cache; the phone result also brings back the country prefix.
                    mNickname = data.getStringExtra("key_account_nickname");
                    refreshUserInfoUI();
                    cachePersonalInfo();
                    break;
                case REQUEST_CODE_BIND_CELLPHONE:
                    mPhone = data.getStringExtra("key_account_bind");
                    mCountryCode = data.getStringExtra("key_account_phone_prefix");
                    refreshUserInfoUI();
                    cachePersonalInfo();
                    break;
                case REQUEST_CODE_BIND_EMAIL:
                    mEmail = data.getStringExtra("key_account_bind");
                    refreshUserInfoUI();
                    cachePersonalInfo();
                    break;
                case REQUEST_CODE_CARMERA: // 当选择拍照时调用
                    // The camera wrote its photo to tempFile, so that file's URI is the one sent
                    // to be cropped.
                    startPhotoZoom(Uri.fromFile(tempFile), 300);
                    break;
                case REQUEST_CODE_PICK: // 当选择从本地获取图片时
                    if (data != null) {
                        // The album returns a content URI in data, which is cropped directly; a
                        // null data skips the crop.
                        startPhotoZoom(data.getData(), 300);
                    }
                    break;
                case REQUEST_CODE_CUT:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Bitmap bitmap = bundle.getParcelable("data");
                            // The cropped image is what goes up, whether it came from the camera
                            // or the album.
                            try (FileOutputStream out = new FileOutputStream(tempFile)) {
                                // The cropped bitmap overwrites tempFile as full-quality PNG
                                // before uploadAvatar reads it. A write error is only logged, and
                                // the upload still proceeds.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            uploadAvatar();
                            // The same bitmap is also stored as Base64 in the avatar preference
                            // and decoded back to bytes for Glide, so the new avatar shows at once
                            // without waiting for the server.
                            String avatar = bitmapToStringByBase64(bitmap);
                            PeachPreference.setAccountAvatar(avatar);
                            byte[] bytes = Base64.decode(avatar, Base64.DEFAULT);
                            Glide.with(getHoldingActivity())
                                    .load(bytes)
                                    .asBitmap()
                                    .placeholder(R.mipmap.ic_avatar_default)
                                    .placeholder(R.mipmap.ic_avatar_default)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .dontAnimate()
                                    .into(mIvAvatar);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

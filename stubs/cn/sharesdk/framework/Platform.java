// Stand-in for ShareSDK (share service, not served by any registry): a share target; share(...) hands the text on with an intent.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

import com.mivorix.changehome.base.BaseApplication;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener mListener;

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Hands the title and text to the platform's app through a chooser, so a missing app shows an
     * empty choice instead of failing; the listener, if any, hears when the text is handed on.
     */
    public void share(ShareParams sp) {
        Context context = BaseApplication.getApplication();
        Intent chooser = Intent.createChooser(buildIntent(sp), sp.getTitle());
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        if (mListener != null) {
            mListener.onComplete(this, ACTION_SHARE);
        }
    }

    /**
     * The intent that hands a text share to this platform.
     */
    protected abstract Intent buildIntent(ShareParams sp);

    /**
     * A plain ACTION_SEND of the text to the app with the given package.
     */
    protected static Intent sendText(ShareParams sp, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, sp.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, sp.getText());
        return intent;
    }

    public static class ShareParams {
        private String title;
        private String text;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Only SHARE_TEXT is served here, so every share is a text share.
         */
        public void setShareType(int shareType) {
        }
    }
}

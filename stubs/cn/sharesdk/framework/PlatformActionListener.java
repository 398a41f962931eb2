// Stand-in for ShareSDK (share service, not served by any registry): hears the outcome of a share.
package cn.sharesdk.framework;

public interface PlatformActionListener {

    /**
     * The share was handed on; action is Platform.ACTION_SHARE.
     */
    void onComplete(Platform platform, int action);
}

// Stand-in for the JPush SDK's CustomMessage: one custom (in-app) message as the receiver gets it.
package cn.jpush.android.api;

public class CustomMessage {
    public String title;
    public String message;
    /** Extra fields as JSON text, or null. */
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{title=" + title + ", message=" + message + ", extra=" + extra + "}";
    }
}

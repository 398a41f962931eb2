// Part of the app server stand-in: answers one path.
package appserver;

public interface Handler {
    /** Returns the reply (a Reply or JSONObject), written out as JSON text. */
    Object handle(Exchange ex) throws Exception;
}

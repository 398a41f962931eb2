// Part of the app server stand-in: one request as a handler sees it.
package appserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Exchange {

    public final String path;
    /** The raw request body (form text, JSON or multipart). */
    public final String body;
    private final Map<String, String> mParams = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();

    Exchange(String path, String query, byte[] bytes, String contentType) {
        this.path = path;
        this.body = new String(bytes, StandardCharsets.UTF_8);
        parse(query);
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parse(body);
        } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(bytes, contentType.substring(contentType.indexOf("boundary=") + 9));
        }
    }

    /** A query or form field, or null. */
    public String param(String key) {
        return mParams.get(key);
    }

    /** The content of a multipart file part, or null. */
    public byte[] file(String name) {
        return mFiles.get(name);
    }

    /** The account whose token the request carries; without a valid token the reply is CODE_TOKEN_INVALID. */
    public Account account() {
        Account account = Accounts.byToken(param("token"));
        if (account == null) {
            throw new Refused(Accounts.CODE_TOKEN_INVALID);
        }
        return account;
    }

    /** Ends a request with the reply {"code": code}. */
    public static class Refused extends RuntimeException {
        final int code;

        Refused(int code) {
            super("code " + code);
            this.code = code;
        }
    }

    private void parse(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                mParams.put(key, value);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Text parts become params, parts with a file name become files. */
    private void parseMultipart(byte[] bytes, String boundary) {
        // ISO-8859-1 maps each byte to one char, so file contents survive the split.
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, headerEnd).contains("filename=")) {
                mFiles.put(name, data);
            } else {
                mParams.put(name, new String(data, StandardCharsets.UTF_8));
            }
        }
    }
}

// Part of the app server stand-in: the replies the app reads ({"code": ..., "data": ...}).
package appserver;

import com.alibaba.fastjson.JSONObject;

public class Reply {

    public static JSONObject ok(Object data) {
        JSONObject reply = code(200);
        reply.put("data", data);
        return reply;
    }

    public static JSONObject code(int code) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        return reply;
    }
}

// Part of the app server stand-in: an account's feedback (feedback/*).
package appserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FeedbackRoutes {

    private static final List<JSONObject> FEEDBACKS = new ArrayList<>();
    private static int sNextId = 1;

    static void register() {
        AppServer.on("feedback/add", FeedbackRoutes::add);
        AppServer.on("feedback/list", FeedbackRoutes::list);
        AppServer.on("feedback/get", FeedbackRoutes::get);
    }

    /** The feedback the account sent, newest first. */
    public static synchronized List<JSONObject> of(String accountId) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject feedback : FEEDBACKS) {
            if (feedback.getString("accountId").equals(accountId)) {
                mine.add(0, feedback);
            }
        }
        return mine;
    }

    /** type: 0 complaint, 1 advice, 2 question. */
    private static synchronized Object add(Exchange ex) {
        Account me = ex.account();
        int type = MessageRoutes.parseInt(ex.param("type"), -1);
        if (type < 0 || type > 2 || isBlank(ex.param("content")) || isBlank(ex.param("contact"))) {
            return Reply.code(951);
        }
        JSONObject feedback = new JSONObject(true);
        feedback.put("id", String.valueOf(sNextId++));
        feedback.put("accountId", me.id);
        feedback.put("type", type);
        feedback.put("content", ex.param("content"));
        feedback.put("contact", ex.param("contact"));
        feedback.put("createDate", System.currentTimeMillis());
        FEEDBACKS.add(feedback);
        return Reply.ok(null);
    }

    private static synchronized Object list(Exchange ex) {
        Account me = ex.account();
        return Reply.ok(new JSONArray(new ArrayList<Object>(of(me.id))));
    }

    private static synchronized Object get(Exchange ex) {
        Account me = ex.account();
        for (JSONObject feedback : of(me.id)) {
            if (feedback.getString("id").equals(ex.param("id"))) {
                return Reply.ok(feedback);
            }
        }
        return Reply.code(951);
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}

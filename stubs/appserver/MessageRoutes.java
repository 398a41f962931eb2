// Part of the app server stand-in: an account's messages (message/*). A stored message is also
// pushed through the JPush stand-in to the receiver's alias.
package appserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * Holds every account's messages in one static list in creation order, with ids from a counter;
 * of() filters it by receiver and reverses it so readers see newest first, and find() looks only
 * among the caller's own messages, so another account's id gives 951. send() stores the message,
 * marks method W for types 70 and above, and pushes it through JPushInterface to the alias of
 * Accounts.byId(receiverId). Answering an invitation sets status and haveRead inside a block
 * synchronized on the class, then calls HomeRoutes.answered outside it; a second answer gets 952
 * because the status is no longer 0.
 */
public class MessageRoutes {

    /** Push types of EventPushBean that are home invitations. */
    public static final int TYPE_HOME_INVITATION = 10;
    public static final int TYPE_HOME_INVITATION_AGREE = 13;
    public static final int TYPE_HOME_INVITATION_REFUSE = 14;
    public static final int TYPE_HOME_ADMIN = 15;
    public static final int TYPE_HOME_ADMIN_CANCEL = 16;
    public static final int TYPE_HOME_MEMBER_REMOVE = 17;

    /** An invitation waits (0), was agreed (1) or refused (2); other messages have none. */
    public static final int STATUS_WAITING = 0;

    private static final List<JSONObject> MESSAGES = new ArrayList<>();
    private static int sNextId = 1;

    static void register() {
        AppServer.on("message/list", MessageRoutes::list);
        AppServer.on("message/detail", MessageRoutes::detail);
        AppServer.on("message/read", MessageRoutes::read);
        AppServer.on("message/unread/count/get", MessageRoutes::unreadCount);
        AppServer.on("message/delete", MessageRoutes::delete);
        AppServer.on("message/empty", MessageRoutes::empty);
        AppServer.on("message/mivorix_home/invite/agree", ex -> answerInvitation(ex, true));
        AppServer.on("message/mivorix_home/invite/reject", ex -> answerInvitation(ex, false));
    }

    /**
     * Stores a message for an account and pushes it to that account's alias. Types 10-17 are
     * notifications (method N), 70-80 alerts (method W). sender may be null; status is null for a
     * message that needs no answer.
     */
    public static synchronized JSONObject send(String receiverId, int type, Account sender,
                                               String sourceId, String sourceName, String content, Integer status) {
        JSONObject msg = new JSONObject(true);
        msg.put("id", String.valueOf(sNextId++));
        msg.put("receiverId", receiverId);
        msg.put("method", type >= 70 ? "W" : "N");
        msg.put("type", type);
        msg.put("createDate", System.currentTimeMillis());
        msg.put("haveRead", false);
        msg.put("senderId", sender == null ? null : sender.id);
        msg.put("senderNickname", sender == null ? null : sender.nickname);
        msg.put("sourceId", sourceId);
        msg.put("sourceName", sourceName);
        msg.put("content", content);
        msg.put("status", status);
        MESSAGES.add(msg);
        JSONObject extras = new JSONObject(true);
        extras.put("type", String.valueOf(type));
        extras.put("id", msg.getString("id"));
        JPushInterface.push(Accounts.byId(receiverId).alias(), sourceName, content, extras.toJSONString());
        return msg;
    }

    /** The messages of one account, newest first. */
    public static synchronized List<JSONObject> of(String accountId) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject msg : MESSAGES) {
            if (msg.getString("receiverId").equals(accountId)) {
                mine.add(0, msg);
            }
        }
        return mine;
    }

    private static JSONObject find(Account me, String id) {
        for (JSONObject msg : of(me.id)) {
            if (msg.getString("id").equals(id)) {
                return msg;
            }
        }
        return null;
    }

    private static synchronized Object list(Exchange ex) {
        Account me = ex.account();
        int pageNo = Math.max(1, parseInt(ex.param("pageNo"), 1));
        int pageSize = Math.max(1, parseInt(ex.param("pageSize"), 10));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject msg : of(me.id)) {
            if (msg.getString("method").equals(ex.param("method"))) {
                found.add(msg);
            }
        }
        int from = Math.min(found.size(), (pageNo - 1) * pageSize);
        JSONObject data = new JSONObject(true);
        data.put("pageNo", pageNo);
        data.put("pageSize", pageSize);
        data.put("totalCount", found.size());
        data.put("totalPage", (found.size() + pageSize - 1) / pageSize);
        data.put("dataList", new JSONArray(new ArrayList<Object>(
                found.subList(from, Math.min(found.size(), from + pageSize)))));
        return Reply.ok(data);
    }

    private static synchronized Object detail(Exchange ex) {
        Account me = ex.account();
        JSONObject msg = find(me, ex.param("id"));
        return msg == null ? Reply.code(951) : Reply.ok(msg);
    }

    private static synchronized Object read(Exchange ex) {
        Account me = ex.account();
        JSONObject msg = find(me, ex.param("id"));
        if (msg == null) {
            return Reply.code(951);
        }
        msg.put("haveRead", true);
        return Reply.ok(null);
    }

    private static synchronized Object unreadCount(Exchange ex) {
        Account me = ex.account();
        int count = 0;
        for (JSONObject msg : of(me.id)) {
            count += msg.getBooleanValue("haveRead") ? 0 : 1;
        }
        return Reply.ok(count);
    }

    private static synchronized Object delete(Exchange ex) {
        Account me = ex.account();
        JSONObject msg = find(me, ex.param("id"));
        if (msg == null) {
            return Reply.code(951);
        }
        MESSAGES.remove(msg);
        return Reply.ok(null);
    }

    private static synchronized Object empty(Exchange ex) {
        Account me = ex.account();
        for (Iterator<JSONObject> it = MESSAGES.iterator(); it.hasNext(); ) {
            JSONObject msg = it.next();
            if (msg.getString("receiverId").equals(me.id) && msg.getString("method").equals(ex.param("method"))) {
                it.remove();
            }
        }
        return Reply.ok(null);
    }

    /** 951: the message is no invitation; 952: it was answered already. */
    private static Object answerInvitation(Exchange ex, boolean agree) {
        Account me = ex.account();
        JSONObject msg;
        synchronized (MessageRoutes.class) {
            msg = find(me, ex.param("id"));
            if (msg == null || msg.getIntValue("type") != TYPE_HOME_INVITATION || msg.get("status") == null) {
                return Reply.code(951);
            }
            if (msg.getIntValue("status") != STATUS_WAITING) {
                return Reply.code(952);
            }
            msg.put("status", agree ? 1 : 2);
            msg.put("haveRead", true);
        }
        HomeRoutes.answered(msg.getString("sourceId"), msg.getString("senderId"), me, agree);
        return Reply.ok(null);
    }

    /** Whether an invitation of this home waits for the account's answer. */
    static synchronized boolean isInvited(String accountId, String homeId) {
        for (JSONObject msg : of(accountId)) {
            if (msg.getIntValue("type") == TYPE_HOME_INVITATION && homeId.equals(msg.getString("sourceId"))
                    && Integer.valueOf(STATUS_WAITING).equals(msg.getInteger("status"))) {
                return true;
            }
        }
        return false;
    }

    static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

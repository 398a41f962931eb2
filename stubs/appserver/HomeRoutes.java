// Part of the app server stand-in: homes, their members and invitations (mivorix_home/*,
// main/mivorix_home/option/get).
package appserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class HomeRoutes {

    /** An account creates at most this many homes. */
    private static final int MAX_CREATED_HOMES = 5;

    /** One home; the creator is its first member and is always an admin. */
    public static class Home {
        public final String id;
        public String name;
        public String countryCode;
        public String province;
        public String city;
        public String address;
        public final String creatorId;
        public final Set<String> memberIds = new LinkedHashSet<>();
        public final Set<String> adminIds = new LinkedHashSet<>();

        Home(String id, String creatorId) {
            this.id = id;
            this.creatorId = creatorId;
            memberIds.add(creatorId);
            adminIds.add(creatorId);
        }
    }

    private static final List<Home> HOMES = new ArrayList<>();
    private static int sNextId = 1;

    static void register() {
        AppServer.on("mivorix_home/list", ex -> homes(ex, false, true));
        AppServer.on("main/mivorix_home/option/get", ex -> homes(ex, false, false));
        AppServer.on("mivorix_home/4/admin/get", ex -> homes(ex, true, false));
        AppServer.on("mivorix_home/create", HomeRoutes::create);
        AppServer.on("mivorix_home/detail", HomeRoutes::detail);
        AppServer.on("mivorix_home/user/list", HomeRoutes::members);
        AppServer.on("mivorix_home/user/admin/switch", HomeRoutes::switchAdmin);
        AppServer.on("mivorix_home/user/remove", HomeRoutes::remove);
        AppServer.on("mivorix_home/user/phone/invite", ex -> invite(ex, true));
        AppServer.on("mivorix_home/user/email/invite", ex -> invite(ex, false));
    }

    /** The homes the account belongs to, in creation order. */
    public static synchronized List<Home> homesOf(String accountId) {
        List<Home> mine = new ArrayList<>();
        for (Home home : HOMES) {
            if (home.memberIds.contains(accountId)) {
                mine.add(home);
            }
        }
        return mine;
    }

    /** The home with this id, or null. */
    public static synchronized Home find(String homeId) {
        for (Home home : HOMES) {
            if (home.id.equals(homeId)) {
                return home;
            }
        }
        return null;
    }

    /** Whether the account is the creator or an admin of the home. */
    public static synchronized boolean isAdmin(String accountId, String homeId) {
        Home home = find(homeId);
        return home != null && home.adminIds.contains(accountId);
    }

    private static synchronized Object homes(Exchange ex, boolean adminOnly, boolean withCount) {
        Account me = ex.account();
        JSONArray data = new JSONArray();
        for (Home home : homesOf(me.id)) {
            if (adminOnly && !home.adminIds.contains(me.id)) {
                continue;
            }
            JSONObject obj = new JSONObject(true);
            obj.put("id", home.id);
            obj.put("name", home.name);
            obj.put("isCreator", home.creatorId.equals(me.id));
            obj.put("isAdmin", home.adminIds.contains(me.id));
            if (withCount) {
                obj.put("memberCount", home.memberIds.size());
            }
            data.add(obj);
        }
        return Reply.ok(data);
    }

    /** 951: the account has created five homes already. */
    private static synchronized Object create(Exchange ex) {
        Account me = ex.account();
        int created = 0;
        for (Home home : HOMES) {
            created += home.creatorId.equals(me.id) ? 1 : 0;
        }
        if (created >= MAX_CREATED_HOMES) {
            return Reply.code(951);
        }
        Home home = new Home(String.valueOf(sNextId++), me.id);
        home.name = ex.param("name");
        home.countryCode = ex.param("countryCode");
        home.province = ex.param("province");
        home.city = ex.param("city");
        home.address = ex.param("address");
        HOMES.add(home);
        return Reply.ok(home.id);
    }

    private static synchronized Object detail(Exchange ex) {
        Account me = ex.account();
        Home home = find(ex.param("id"));
        if (home == null || !home.memberIds.contains(me.id)) {
            return Reply.code(951);
        }
        JSONObject data = new JSONObject(true);
        data.put("id", home.id);
        data.put("name", home.name);
        data.put("countryCode", home.countryCode);
        data.put("province", home.province);
        data.put("city", home.city);
        data.put("address", home.address);
        data.put("creatorName", Accounts.byId(home.creatorId).nickname);
        data.put("memberCount", home.memberIds.size());
        return Reply.ok(data);
    }

    private static synchronized Object members(Exchange ex) {
        Account me = ex.account();
        Home home = find(ex.param("homeId"));
        if (home == null || !home.memberIds.contains(me.id)) {
            return Reply.code(951);
        }
        JSONArray data = new JSONArray();
        for (String memberId : home.memberIds) {
            Account member = Accounts.byId(memberId);
            JSONObject obj = new JSONObject(true);
            obj.put("id", memberId);
            obj.put("nickname", member.nickname);
            obj.put("avatar", member.avatar);
            obj.put("isCreator", home.creatorId.equals(memberId));
            obj.put("isAdmin", home.adminIds.contains(memberId));
            data.add(obj);
        }
        return Reply.ok(data);
    }

    /** 951: only the creator switches admins; 952: not on oneself. */
    private static synchronized Object switchAdmin(Exchange ex) {
        Account me = ex.account();
        Home home = find(ex.param("homeId"));
        String memberId = ex.param("memberId");
        if (home == null || !home.creatorId.equals(me.id)) {
            return Reply.code(951);
        }
        if (me.id.equals(memberId)) {
            return Reply.code(952);
        }
        if (!home.memberIds.contains(memberId)) {
            return Reply.code(953);
        }
        if (Boolean.parseBoolean(ex.param("isAdmin"))) {
            home.adminIds.add(memberId);
            MessageRoutes.send(memberId, MessageRoutes.TYPE_HOME_ADMIN, me, home.id, home.name,
                    "You are now an admin of the home " + home.name, null);
        } else {
            home.adminIds.remove(memberId);
            MessageRoutes.send(memberId, MessageRoutes.TYPE_HOME_ADMIN_CANCEL, me, home.id, home.name,
                    "You are no longer an admin of the home " + home.name, null);
        }
        return Reply.ok(null);
    }

    /** 951: the creator removes anyone, an admin only plain members; 952: not oneself. */
    private static synchronized Object remove(Exchange ex) {
        Account me = ex.account();
        Home home = find(ex.param("homeId"));
        String memberId = ex.param("memberId");
        if (me.id.equals(memberId)) {
            return Reply.code(952);
        }
        if (home == null || !home.adminIds.contains(me.id) || !home.memberIds.contains(memberId)
                || home.creatorId.equals(memberId)
                || (!home.creatorId.equals(me.id) && home.adminIds.contains(memberId))) {
            return Reply.code(951);
        }
        home.memberIds.remove(memberId);
        home.adminIds.remove(memberId);
        MessageRoutes.send(memberId, MessageRoutes.TYPE_HOME_MEMBER_REMOVE, me, home.id, home.name,
                "You were removed from the home " + home.name, null);
        return Reply.ok(null);
    }

    /**
     * Stores an invitation message for the invitee. By phone: 951 not an admin, 952 not
     * registered, 953 already a member, 954 already invited. By email: 951 invalid address, 953
     * not an admin, 954 not registered, 955 already a member, 956 already invited.
     */
    private static Object invite(Exchange ex, boolean byPhone) {
        Account me = ex.account();
        String email = ex.param("email");
        if (!byPhone && (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
            return Reply.code(951);
        }
        Home home;
        synchronized (HomeRoutes.class) {
            home = find(ex.param("homeId"));
            if (home == null || !home.adminIds.contains(me.id)) {
                return Reply.code(byPhone ? 951 : 953);
            }
        }
        Account invitee = byPhone ? Accounts.byPhone(ex.param("phoneCode"), ex.param("phone"))
                : Accounts.byEmail(email);
        if (invitee == null) {
            return Reply.code(byPhone ? 952 : 954);
        }
        if (home.memberIds.contains(invitee.id)) {
            return Reply.code(byPhone ? 953 : 955);
        }
        if (MessageRoutes.isInvited(invitee.id, home.id)) {
            return Reply.code(byPhone ? 954 : 956);
        }
        MessageRoutes.send(invitee.id, MessageRoutes.TYPE_HOME_INVITATION, me, home.id, home.name,
                nameOf(me) + " invites you to join the home " + home.name, MessageRoutes.STATUS_WAITING);
        return Reply.ok(null);
    }

    /** An invitation to the home was answered: the invitee joins on agree; the inviter is told. */
    static void answered(String homeId, String inviterId, Account invitee, boolean agree) {
        Home home;
        synchronized (HomeRoutes.class) {
            home = find(homeId);
            if (home == null) {
                return;
            }
            if (agree) {
                home.memberIds.add(invitee.id);
            }
        }
        if (inviterId != null) {
            MessageRoutes.send(inviterId, agree ? MessageRoutes.TYPE_HOME_INVITATION_AGREE
                            : MessageRoutes.TYPE_HOME_INVITATION_REFUSE, invitee, home.id, home.name,
                    nameOf(invitee) + (agree ? " joined the home " : " declined to join the home ") + home.name, null);
        }
    }

    private static String nameOf(Account account) {
        return account.nickname != null ? account.nickname : account.phone != null ? account.phone : account.email;
    }
}

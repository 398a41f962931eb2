// Part of the app server stand-in: sign-up, sign-in, password reset and profile (signup/*, signin/*,
// user/*).
package appserver;

import java.util.regex.Pattern;

public class AccountRoutes {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static int sAvatarCount;

    static void register() {
        AppServer.on("signup/phone/code", ex -> {
            if (isBlank(ex.param("phone"))) {
                return Reply.code(910);
            }
            return sendSignUpCode(phoneOf(ex), Accounts.byPhone(ex.param("phoneCode"), ex.param("phone")));
        });
        AppServer.on("signup/email/code", ex -> {
            String email = ex.param("email");
            if (email == null || !EMAIL.matcher(email).matches()) {
                return Reply.code(910);
            }
            return sendSignUpCode(email, Accounts.byEmail(email));
        });
        AppServer.on("signup/phone/code/verify", ex -> verify(phoneOf(ex), ex.param("verifyCode")));
        AppServer.on("signup/email/code/verify", ex -> verify(ex.param("email"), ex.param("verifyCode")));
        AppServer.on("signup/register/phone", ex -> register(phoneOf(ex), ex,
                Accounts.byPhone(ex.param("phoneCode"), ex.param("phone"))));
        AppServer.on("signup/register/email", ex -> register(ex.param("email"), ex,
                Accounts.byEmail(ex.param("email"))));

        AppServer.on("signin/phone", ex -> signIn(Accounts.byPhone(ex.param("phoneCode"), ex.param("phone")),
                ex.param("password")));
        AppServer.on("signin/email", ex -> signIn(Accounts.byEmail(ex.param("email")), ex.param("password")));
        AppServer.on("signin/forgot/password/code", ex -> {
            if (byAccount(ex) == null) {
                return Reply.code(910);
            }
            Accounts.sendCode(accountOf(ex));
            return Reply.ok(null);
        });
        AppServer.on("signin/forgot/password/code/verify", ex -> verify(accountOf(ex), ex.param("verifyCode")));
        AppServer.on("signin/update/password", ex -> {
            Account account = byAccount(ex);
            if (account == null) {
                return Reply.code(910);
            }
            int check = Accounts.checkCode(accountOf(ex), ex.param("verifyCode"));
            if (check != 200) {
                return Reply.code(check);
            }
            Accounts.useCode(accountOf(ex));
            account.password = ex.param("password");
            return Reply.ok(null);
        });

        AppServer.on("user/info/get", ex -> {
            return Reply.ok(ex.account().profile());
        });
        AppServer.on("user/nickname/update", ex -> {
            Account account = ex.account();
            account.nickname = ex.param("nickname");
            return Reply.ok(null);
        });
        AppServer.on("user/password/modify", ex -> {
            Account account = ex.account();
            if (!account.password.equals(ex.param("password"))) {
                return Reply.code(952);
            }
            account.password = ex.param("newPassword");
            return Reply.ok(null);
        });
        AppServer.on("user/phone/bind", ex -> {
            Account account = ex.account();
            String to = phoneOf(ex);
            int check = bindCheck(account, to, Accounts.byPhone(ex.param("phoneCode"), ex.param("phone")), ex);
            if (check != 200) {
                return Reply.code(check);
            }
            account.phoneCode = ex.param("phoneCode");
            account.phone = ex.param("phone");
            return Reply.ok(null);
        });
        AppServer.on("user/email/bind", ex -> {
            Account account = ex.account();
            int check = bindCheck(account, ex.param("email"), Accounts.byEmail(ex.param("email")), ex);
            if (check != 200) {
                return Reply.code(check);
            }
            account.email = ex.param("email");
            return Reply.ok(null);
        });
        // Multipart: "token" and the image file "image". The reply is the new avatar's URL as plain
        // text, served from then on by its own path.
        AppServer.on("user/avatar/update", ex -> {
            Account account = ex.account();
            final byte[] image = ex.file("image");
            if (image == null) {
                return Reply.code(910);
            }
            String path = "user/avatar/" + account.id + "-" + (++sAvatarCount) + ".png";
            AppServer.on(path, get -> image);
            account.avatar = AppServer.baseUrl() + path;
            return Reply.ok(account.avatar);
        });
    }

    private static Object sendSignUpCode(String to, Account existing) {
        if (existing != null) {
            return Reply.code(951);
        }
        Accounts.sendCode(to);
        return Reply.ok(null);
    }

    /** data is whether the code is right; an expired code is 951. */
    private static Object verify(String to, String code) {
        int check = Accounts.checkCode(to, code);
        return check == 951 ? Reply.code(951) : Reply.ok(check == 200);
    }

    private static Object register(String to, Exchange ex, Account existing) {
        if (existing != null) {
            return Reply.code(953);
        }
        int check = Accounts.checkCode(to, ex.param("verifyCode"));
        if (check != 200) {
            return Reply.code(check);
        }
        Accounts.useCode(to);
        Account account = ex.param("email") != null
                ? Accounts.create(null, null, ex.param("email"), ex.param("password"))
                : Accounts.create(ex.param("phoneCode"), ex.param("phone"), null, ex.param("password"));
        Accounts.signIn(account);
        return Reply.ok(account.signInData());
    }

    /** 951 no such account, 952 wrong password. */
    private static Object signIn(Account account, String password) {
        if (account == null) {
            return Reply.code(951);
        }
        if (!account.password.equals(password)) {
            return Reply.code(952);
        }
        Accounts.signIn(account);
        return Reply.ok(account.signInData());
    }

    private static int bindCheck(Account account, String to, Account owner, Exchange ex) {
        if (owner != null) {
            return 953;
        }
        int check = Accounts.checkCode(to, ex.param("verifyCode"));
        if (check == 200) {
            Accounts.useCode(to);
        }
        return check;
    }

    /** Where a phone's codes go: its dial code and number, e.g. "+8613800000000". */
    private static String phoneOf(Exchange ex) {
        return ex.param("phoneCode") + ex.param("phone");
    }

    /** Password reset names the account by "account": all digits is a phone, else an email. */
    private static boolean isPhone(Exchange ex) {
        return ex.param("account") != null && ex.param("account").matches("\\d+");
    }

    private static String accountOf(Exchange ex) {
        return isPhone(ex) ? ex.param("phoneCode") + ex.param("account") : ex.param("account");
    }

    private static Account byAccount(Exchange ex) {
        return isPhone(ex) ? Accounts.byPhone(ex.param("phoneCode"), ex.param("account"))
                : Accounts.byEmail(ex.param("account"));
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}

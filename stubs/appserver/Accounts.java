// Part of the app server stand-in: accounts, tokens and verification codes (no SMS or mail is
// sent: each code is printed to the log).
package appserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Accounts {

    /** The reply code to a request whose token names no signed-in account. */
    public static final int CODE_TOKEN_INVALID = 401;

    /** A verification code is good for this long after it is sent. */
    static final long CODE_VALID_MILLIS = 10 * 60 * 1000L;

    private static final List<Account> ACCOUNTS = new ArrayList<>();
    /** Code and the time it was sent, per phone (code + number, e.g. "+8613800000000") or email. */
    private static final Map<String, String> CODES = new HashMap<>();
    private static final Map<String, Long> CODE_TIMES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static synchronized Account byToken(String token) {
        for (Account account : ACCOUNTS) {
            if (token != null && token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    public static synchronized Account byId(String id) {
        for (Account account : ACCOUNTS) {
            if (account.id.equals(id)) {
                return account;
            }
        }
        return null;
    }

    public static synchronized Account byPhone(String phoneCode, String phone) {
        for (Account account : ACCOUNTS) {
            if (phone != null && phone.equals(account.phone) && String.valueOf(phoneCode).equals(account.phoneCode)) {
                return account;
            }
        }
        return null;
    }

    public static synchronized Account byEmail(String email) {
        for (Account account : ACCOUNTS) {
            if (email != null && email.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    /** A new account on a phone (email null) or an email (phone null); its nickname is that account. */
    public static synchronized Account create(String phoneCode, String phone, String email, String password) {
        boolean byPhone = phone != null;
        Account account = new Account(String.valueOf(ACCOUNTS.size() + 1), byPhone ? 1 : 2, byPhone ? phone : email,
                Long.toHexString(RANDOM.nextLong()));
        account.phoneCode = byPhone ? phoneCode : null;
        account.phone = phone;
        account.email = email;
        account.password = password;
        account.nickname = byPhone ? phone : email;
        ACCOUNTS.add(account);
        return account;
    }

    /** Starts a new session of the account: a new token, which the app sends from then on. */
    public static synchronized String signIn(Account account) {
        account.token = UUID.randomUUID().toString().replace("-", "");
        return account.token;
    }

    /** Sends a new 6-digit code to a phone or an email address. */
    static synchronized void sendCode(String to) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(to, code);
        CODE_TIMES.put(to, System.currentTimeMillis());
        System.out.println("[appserver] code for " + to + ": " + code);
    }

    /** 200 if code is the one last sent to that address, 951 if that one has expired, else 952. */
    static synchronized int checkCode(String to, String code) {
        if (code == null || !code.equals(CODES.get(to))) {
            return 952;
        }
        return System.currentTimeMillis() - CODE_TIMES.get(to) > CODE_VALID_MILLIS ? 951 : 200;
    }

    /** A code is used up once it has changed an account. */
    static synchronized void useCode(String to) {
        CODES.remove(to);
        CODE_TIMES.remove(to);
    }

    /** The code last sent to a phone (code + number) or an email, as the user reads it; null if none. */
    public static synchronized String lastCode(String to) {
        return CODES.get(to);
    }

    /** Test hook: makes every code sent so far older than its validity. */
    public static synchronized void expireCodes() {
        for (Map.Entry<String, Long> entry : CODE_TIMES.entrySet()) {
            entry.setValue(entry.getValue() - CODE_VALID_MILLIS - 1);
        }
    }
}

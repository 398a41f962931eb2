/*
 * Drives the app's account screens end to end under Robolectric against a local app server,
 * checking both the screens and the server-side Account records. Tests start from Welcome or from
 * a signed-in MainActivity, tap views by id, type text, and follow each newly started screen.
 * fromWelcome, requestSignUpCode and enterCodeAndPassword chain the sign-up and reset flows.
 * meTab, startedFrom, returnResult and bind carry the Me tab flows, where results are handed back
 * by hand. Verification codes are read from the server with Accounts.lastCode, keyed by "+86" plus
 * the phone or by the email, and assertions cover stored preferences, the Tuya session and the
 * push alias.
 */
package com.mivorix.changehome;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivorix.changehome.activity.AccountBindActivity;
import com.mivorix.changehome.activity.FindPwdActivity;
import com.mivorix.changehome.activity.InputVerifyCodeActivity;
import com.mivorix.changehome.activity.LoginActivity;
import com.mivorix.changehome.activity.MainActivity;
import com.mivorix.changehome.activity.ModifyNicknameActivity;
import com.mivorix.changehome.activity.ModifyPwdActivity;
import com.mivorix.changehome.activity.RegisterActivity;
import com.mivorix.changehome.activity.SetPwdActivity;
import com.mivorix.changehome.activity.SplashActivity;
import com.mivorix.changehome.activity.WelcomeActivity;
import com.mivorix.changehome.constant.Constant;
import com.mivorix.changehome.util.storage.PeachPreference;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.TuyaSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import appserver.Account;
import appserver.AppServer;
import appserver.Accounts;
import cn.jpush.android.api.JPushInterface;

import static com.mivorix.changehome.TestSupport.await;
import static com.mivorix.changehome.TestSupport.expectToast;
import static com.mivorix.changehome.TestSupport.next;
import static com.mivorix.changehome.TestSupport.started;
import static com.mivorix.changehome.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs the app on the JVM and does not launch the screens the app starts, so each test
 * builds or fetches a screen before it taps it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** Opens Welcome and taps its button with this label. */
    private static <T extends Activity> T fromWelcome(int label, Class<T> next) throws Exception {
        // The server is started before Welcome opens, so the first request of any following screen
        // is answered.
        AppServer.start();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Buttons are searched only among the direct children of the layout's root view, the first
        // child of the content frame.
        ViewGroup root = (ViewGroup) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Every matching Button is clicked; the label is resolved from its resource id, so the
            // comparison uses the same text the screen shows.
            if (child instanceof Button && welcome.getString(label).contentEquals(((Button) child).getText())) {
                child.performClick();
            }
        }
        // The caller names the screen it expects the tap to open.
        return next(next);
    }

    /** Asks for a code on the register screen (phone mode, or email mode after a tap on the mode switch). */
    private static RegisterActivity requestSignUpCode(boolean email, String account) throws Exception {
        RegisterActivity register = fromWelcome(R.string.register, RegisterActivity.class);
        if (email) {
            // page_action switches register from phone to email mode; without the tap, an email
            // would be typed into the phone field.
            register.findViewById(R.id.page_action).performClick();
        }
        type(register, R.id.et_register_account, account);
        ((CheckBox) register.findViewById(R.id.cb_register_agreement)).setChecked(true);
        // The agreement box is ticked before this tap, and callers then expect
        // InputVerifyCodeActivity to follow.
        register.findViewById(R.id.btn_register_send_code).performClick();
        return register;
    }

    /** Types the code, then the password on SetPwd; the app signs in and opens MainActivity. */
    private static void enterCodeAndPassword(InputVerifyCodeActivity verify, String code, String pwd) throws Exception {
        // No button is pressed after the code; typing the full code alone is expected to move on
        // to SetPwd.
        type(verify, R.id.et_verify_code, code);
        SetPwdActivity setPwd = next(SetPwdActivity.class);
        type(setPwd, R.id.et_set_pwd, pwd);
        setPwd.findViewById(R.id.btn_set_pwd).performClick();
        // A sign-in must reach both the app's stored state and the Tuya SDK session.
        started(MainActivity.class);
        assertTrue(PeachPreference.isSignIn());
        assertTrue(TuyaHomeSdk.getUserInstance().isLogin());
    }

    @Test
    public void registerWithPhone() throws Exception {
        String phone = TestSupport.newPhone();
        requestSignUpCode(false, phone);
        // Phone codes are looked up under "+86" followed by the number, while email codes are
        // looked up under the bare address.
        enterCodeAndPassword(next(InputVerifyCodeActivity.class), Accounts.lastCode("+86" + phone), "pass1234");
        Account account = Accounts.byPhone("+86", phone);
        assertEquals("pass1234", account.password);
        assertEquals(account.token, PeachPreference.getAccountToken());
        // Sign-up also sets the push alias to the one the server account reports.
        assertEquals(account.alias(), JPushInterface.getAlias());
    }

    @Test
    public void registerWithEmail() throws Exception {
        // Built from a fresh phone number, so each run registers an email not used before.
        String email = "reg" + TestSupport.newPhone() + "@example.com";
        requestSignUpCode(true, email);
        enterCodeAndPassword(next(InputVerifyCodeActivity.class), Accounts.lastCode(email), "pass1234");
        assertEquals(Accounts.byEmail(email).token, PeachPreference.getAccountToken());
        assertEquals(email, PeachPreference.getAccountEmail());
    }

    @Test
    public void registerShowsWrongExpiredCodeAndUsedAccount() throws Exception {
        String phone = TestSupport.newPhone();
        requestSignUpCode(false, phone);
        InputVerifyCodeActivity verify = next(InputVerifyCodeActivity.class);
        String code = Accounts.lastCode("+86" + phone);
        TextView error = verify.findViewById(R.id.tv_verify_code_error);
        // The typed code always differs from the real one: if the real code is "000000" it types
        // "111111", otherwise "000000".
        type(verify, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        // the label holds the "wrong" text while still hidden: wait until the reply shows it
        await(() -> error.isShown() && error.getText().toString().equals(verify.getString(R.string.verify_code_wrong)));
        // After expiry the real code must be refused with the expired text rather than the
        // wrong-code text.
        Accounts.expireCodes();
        type(verify, R.id.et_verify_code, code);
        await(() -> error.isShown() && error.getText().toString().equals(verify.getString(R.string.verify_code_expire)));

        // The phone of an account made by newAccount is already registered, so asking for a
        // sign-up code for it must show the used-phone toast.
        requestSignUpCode(false, TestSupport.newAccount().phone);
        expectToast(R.string.note_phone_already_used);
    }

    @Test
    public void signInWithPhoneThenLaunchGoesToMain() throws Exception {
        Account account = TestSupport.newAccount();
        LoginActivity login = fromWelcome(R.string.login, LoginActivity.class);
        type(login, R.id.et_login_account, account.phone);
        // A wrong password first, so the refusal toast and the later successful sign-in are both
        // checked on one screen.
        type(login, R.id.et_login_pwd, "wrong123");
        login.findViewById(R.id.btn_login).performClick();
        expectToast(R.string.note_account_pwd_wrong);
        type(login, R.id.et_login_pwd, TestSupport.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        started(MainActivity.class);
        assertEquals(account.token, PeachPreference.getAccountToken());

        // A second launch through Splash, with the sign state still stored, must go straight to
        // Main.
        Robolectric.buildActivity(SplashActivity.class).setup();
        started(MainActivity.class);
    }

    @Test
    public void signInWithEmail() throws Exception {
        String email = "in" + TestSupport.newPhone() + "@example.com";
        AppServer.start();
        // An account with only an email and a password.
        Account account = Accounts.create(null, null, email, TestSupport.PASSWORD);
        LoginActivity login = fromWelcome(R.string.login, LoginActivity.class);
        // Switches login to email mode before typing.
        login.findViewById(R.id.page_action).performClick();
        // The text has no "@", so it is not an email address and the invalid-email toast must
        // show.
        type(login, R.id.et_login_account, "in.example.com");
        type(login, R.id.et_login_pwd, TestSupport.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        expectToast(R.string.note_email_invalid);
        type(login, R.id.et_login_account, email);
        type(login, R.id.et_login_pwd, TestSupport.PASSWORD);
        // the email field and the shown password are text fields
        login.findViewById(R.id.cb_login_pwd_show).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) login.findViewById(R.id.et_login_account)).getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) login.findViewById(R.id.et_login_pwd)).getInputType());
        // This tap must sign in, since the account field now holds a registered email.
        login.findViewById(R.id.btn_login).performClick();
        started(MainActivity.class);
        assertEquals(account.token, PeachPreference.getAccountToken());
    }

    @Test
    public void resetForgottenPasswordThenSignIn() throws Exception {
        Account account = TestSupport.newAccount();
        LoginActivity login = fromWelcome(R.string.login, LoginActivity.class);
        // The forgot-password link opens FindPwd with the phone entry.
        login.findViewById(R.id.tv_login_forget_pwd).performClick();
        FindPwdActivity find = next(FindPwdActivity.class);
        type(find, R.id.et_find_pwd_account, account.phone);
        find.findViewById(R.id.btn_find_pwd_send_code).performClick();
        // The reset uses the same code-and-password steps as sign-up, and also ends signed in on
        // Main.
        enterCodeAndPassword(next(InputVerifyCodeActivity.class), Accounts.lastCode("+86" + account.phone), "newpass1");
        // Reads the server's Account object after the reset, expecting the new password there.
        assertEquals("newpass1", account.password);
        assertEquals(account.token, PeachPreference.getAccountToken());
    }

    @Test
    public void tuyaSessionExpirySignsOut() throws Exception {
        TestSupport.signIn();
        // An expired Tuya session must clear the stored account and the push alias and send the
        // user to Login.
        TuyaSdk.expireSession(RuntimeEnvironment.getApplication());
        started(LoginActivity.class);
        assertFalse(PeachPreference.isSignIn());
        assertNull(PeachPreference.getAccountToken());
        assertNull(JPushInterface.getAlias());
    }

    /** MainActivity on the Me tab, once the profile from the server is shown. */
    private static MainActivity meTab(Account account) throws Exception {
        // Main is built directly, since signIn has already stored the sign state.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_main_me).performClick();
        TextView nickname = main.findViewById(R.id.tv_me_nickname);
        // Waits until the nickname shows the server's value, so the checks below run on loaded
        // data.
        await(() -> account.nickname.contentEquals(nickname.getText()));
        TestSupport.settle();
        return main;
    }

    /** The next intent started from main, checked by action or screen. */
    private static Intent startedFrom(Activity main, String action, Class<?> screen) throws Exception {
        // One-slot array, because a lambda can only capture effectively final locals but must hand
        // the intent out.
        final Intent[] intent = {null};
        // Each poll takes the next started intent, so Bluetooth enable requests are passed over
        // until another intent arrives.
        await(() -> (intent[0] = shadowOf(main).getNextStartedActivity()) != null
                && !BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent[0].getAction()));
        // Pass a screen class to check an explicit intent, or null to check the action of an
        // implicit one.
        if (screen != null) {
            assertEquals(screen.getName(), intent[0].getComponent().getClassName());
        } else {
            assertEquals(action, intent[0].getAction());
        }
        return intent[0];
    }

    /** Once the screen has finished, hands its result back to main as Android does. */
    private static void returnResult(MainActivity main, Intent request, Activity screen) throws Exception {
        // The result is read only once the screen has finished, so its code and data are final.
        await(screen::isFinishing);
        // Delivers the result to Main's onActivityResult, as Robolectric does not pass it on
        // between separately built activities.
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void profileFromServerAndNicknameChange() throws Exception {
        Account account = TestSupport.signIn();
        // Changed on the server before Main opens, so seeing it proves the profile is fetched and
        // not read from storage.
        account.nickname = "Server side";
        MainActivity main = meTab(account);
        main.findViewById(R.id.tv_me_nickname).performClick();
        Intent request = startedFrom(main, null, ModifyNicknameActivity.class);
        // Built from the exact intent Main sent, so the extras and the request code match what
        // Main expects back.
        ModifyNicknameActivity modify = Robolectric.buildActivity(ModifyNicknameActivity.class, request).setup().get();
        type(modify, R.id.et_modify_nickname, "Peach");
        modify.findViewById(R.id.btn_modify_nickname).performClick();
        expectToast(R.string.operation_success);
        // Main must show the new nickname only after the result is handed back.
        returnResult(main, request, modify);
        assertEquals("Peach", ((TextView) main.findViewById(R.id.tv_me_nickname)).getText().toString());
        assertEquals("Peach", account.nickname);

        // the screen's own helper opens it the same way: the nickname goes in, the new one comes back
        Activity from = TuyaJobs.from();
        // Opened with the current nickname and a request code that must come back unchanged.
        ModifyNicknameActivity.actionStart(from, "Peach", Constant.REQUEST_CODE_NICKNAME);
        ShadowActivity.IntentForResult again = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(Constant.REQUEST_CODE_NICKNAME, again.requestCode);
        modify = Robolectric.buildActivity(ModifyNicknameActivity.class, again.intent).setup().get();
        assertEquals("Peach", ((TextView) modify.findViewById(R.id.et_modify_nickname)).getText().toString());
        type(modify, R.id.et_modify_nickname, "Plum");
        modify.findViewById(R.id.btn_modify_nickname).performClick();
        expectToast(R.string.operation_success);
        // The new nickname returns in the result under the extra "key_account_nickname".
        assertEquals("Plum", shadowOf(modify).getResultIntent().getStringExtra("key_account_nickname"));
        assertEquals("Plum", account.nickname);
    }

    /** Binds the account on the Me row through AccountBind with the code sent to it. */
    private static void bind(MainActivity main, int row, String value, String codeTo) throws Exception {
        // The row must open AccountBind for the caller to fill in.
        main.findViewById(row).performClick();
        Intent request = startedFrom(main, null, AccountBindActivity.class);
        AccountBindActivity bind = Robolectric.buildActivity(AccountBindActivity.class, request).setup().get();
        type(bind, R.id.et_account_bind_account, value);
        bind.findViewById(R.id.tv_account_bind_get_code).performClick();
        // The code is typed only after the sent toast, once the server has issued it.
        expectToast(R.string.verify_code_sent);
        // codeTo is the key the code was sent under: "+86" plus the phone, or the email itself.
        type(bind, R.id.et_account_bind_code, Accounts.lastCode(codeTo));
        bind.findViewById(R.id.btn_account_bind).performClick();
        returnResult(main, request, bind);
    }

    @Test
    public void bindPhone() throws Exception {
        AppServer.start();
        // An account with no phone, so the phone row has something to bind.
        Account account = TestSupport.signIn(Accounts.create(null, null, "b" + TestSupport.newPhone() + "@example.com",
                TestSupport.PASSWORD));
        MainActivity main = meTab(account);
        String phone = TestSupport.newPhone();
        bind(main, R.id.ll_me_phone, phone, "+86" + phone);
        assertEquals(phone, ((TextView) main.findViewById(R.id.tv_me_phone)).getText().toString());
        assertEquals(phone, account.phone);
    }

    @Test
    public void bindEmail() throws Exception {
        Account account = TestSupport.signIn();
        MainActivity main = meTab(account);
        // Derived from the account's phone, so the email is new for each account.
        String email = "m" + account.phone + "@example.com";
        bind(main, R.id.ll_me_email, email, email);
        assertEquals(email, ((TextView) main.findViewById(R.id.tv_me_email)).getText().toString());
        assertEquals(email, account.email);
    }

    @Test
    public void changePassword() throws Exception {
        Account account = TestSupport.signIn();
        MainActivity main = meTab(account);
        main.findViewById(R.id.ll_me_modify_pwd).performClick();
        ModifyPwdActivity modify = next(ModifyPwdActivity.class);
        // New and confirm match, so only the wrong old password can cause the refusal.
        type(modify, R.id.et_modify_pwd_old, "wrong123");
        type(modify, R.id.et_modify_pwd_new, "newpass1");
        type(modify, R.id.et_modify_pwd_confirm, "newpass1");
        modify.findViewById(R.id.btn_modify_pwd).performClick();
        expectToast(R.string.note_pwd_incorrect);
        // Only the old password is retyped; the new and confirm fields keep their text.
        type(modify, R.id.et_modify_pwd_old, TestSupport.PASSWORD);
        modify.findViewById(R.id.btn_modify_pwd).performClick();
        expectToast(R.string.operation_success);
        assertEquals("newpass1", account.password);
    }

    /** Stands in for the media provider, which Android asks to scan a camera's file output: keeps the file. */
    public static class MediaScan extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers the scan call with a file URI for the path passed in arg.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Returning true marks the provider as loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Picks the avatar dialog's item, answers the camera or gallery and then the crop as those apps
     * do; the cropped image is shown and is what the server then serves as the avatar.
     */
    private static void changeAvatar(MainActivity main, Account account, int item) throws Exception {
        main.findViewById(R.id.iv_me_avatar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        Intent crop;
        // Item 0 is the camera; any other item is handled as the gallery.
        if (item == 0) {
            Intent camera = startedFrom(main, MediaStore.ACTION_IMAGE_CAPTURE, null);
            Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Writes a 640x480 PNG where the camera intent asked for output, since the crop
            // request must point at that file.
            try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // No result data: with EXTRA_OUTPUT, the photo is taken from the file.
            shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
            crop = startedFrom(main, "com.android.camera.action.CROP", null);
            assertEquals(photo, crop.getData());
        } else {
            Intent pick = startedFrom(main, Intent.ACTION_PICK, null);
            // Any content URI will do; the crop request must carry the same URI.
            Uri picked = Uri.parse("content://media/external/images/media/7");
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            crop = startedFrom(main, "com.android.camera.action.CROP", null);
            assertEquals(picked, crop.getData());
        }
        // Kept so the wait below can see the avatar URL change.
        String before = account.avatar;
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Item 0 gives 0xff3366cc and item 1 gives 0xff3366cd, so the second run cannot pass on
        // the first run's image.
        final int color = 0xff3366cc + item;
        cropped.eraseColor(color);
        // The crop returns its bitmap in the "data" extra.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        ImageView shown = main.findViewById(R.id.iv_me_avatar);
        // Waits until the avatar view shows a bitmap of exactly this colour.
        await(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 5) == color);
        await(() -> account.avatar != null && !account.avatar.equals(before));
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // Downloads the bytes the server actually serves at the new avatar URL.
        try (InputStream in = new URL(account.avatar).openStream()) {
            // Reads one byte at a time until read returns -1 at the end of the stream.
            for (int b; (b = in.read()) >= 0; ) {
                served.write(b);
            }
        }
        Bitmap uploaded = BitmapFactory.decodeByteArray(served.toByteArray(), 0, served.size());
        // A width of 300 and the crop's colour show the upload is the cropped image, not the
        // 640x480 camera picture.
        assertEquals(300, uploaded.getWidth());
        assertEquals(color, uploaded.getPixel(5, 5));
    }

    /** Native graphics, so that images really decode and Glide shows the cropped one. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeAvatarFromCameraAndGallery() throws Exception {
        // Registers MediaScan under the media store's authority, so calls to that provider reach
        // it.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        Account account = TestSupport.signIn();
        MainActivity main = meTab(account);
        // Camera first, then gallery on the same screen; each must replace the avatar again.
        changeAvatar(main, account, 0);
        changeAvatar(main, account, 1);
    }

    @Test
    public void signOutGoesToWelcome() throws Exception {
        Account account = TestSupport.signIn();
        MainActivity main = meTab(account);
        main.findViewById(R.id.btn_me_log_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Sign-out must clear the stored state, the push alias and the Tuya session, and then
        // return to Welcome.
        started(WelcomeActivity.class);
        assertFalse(PeachPreference.isSignIn());
        assertNull(JPushInterface.getAlias());
        assertFalse(TuyaHomeSdk.getUserInstance().isLogin());
    }
}

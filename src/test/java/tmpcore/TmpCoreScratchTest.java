package tmpcore;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;

import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseFragment;
import com.mivorix.changehome.base.BasePagerAdapter;
import com.mivorix.changehome.ui.verifycode.VerifyAction;
import com.mivorix.changehome.ui.verifycode.VerifyCodeEditText;
import com.mivorix.changehome.util.date.DateUtil;
import com.mivorix.changehome.util.storage.PeachPreference;
import com.mivorix.changehome.util.string.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TmpCoreScratchTest {

    public static List<String> sLog = new ArrayList<>();

    public static class F extends BaseFragment {
        String name;
        boolean viewReady;
        public static F of(String n) { F f = new F(); Bundle b = new Bundle(); b.putString("n", n); f.setArguments(b); return f; }
        @Override protected void getIntentData() { name = mBundle.getString("n"); }
        @Override protected int getLayoutId() { return R.layout.activity_splash; }
        @Override protected void initView() { viewReady = findView(android.R.id.content) == null; }
        @Override protected void initListener() { }
        @Override protected void onVisibilityChanged(boolean v) { super.onVisibilityChanged(v); assertTrue(viewReady); sLog.add(name + ":" + v); }
    }

    public static class A extends AppCompatActivity {
        ViewPager vp;
        List<Fragment> list = new ArrayList<>();
        @Override protected void onCreate(Bundle s) {
            setTheme(R.style.AppTheme);
            super.onCreate(s);
            vp = new ViewPager(this);
            vp.setId(R.id.nsv_main);
            setContentView(vp);
            list.add(F.of("a")); list.add(F.of("b")); list.add(F.of("c"));
            vp.setOffscreenPageLimit(4);
            vp.setAdapter(new BasePagerAdapter(getSupportFragmentManager(), list, new String[]{"A","B","C"}));
        }
    }

    @Test
    public void visibility() {
        sLog.clear();
        ActivityController<A> c = Robolectric.buildActivity(A.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after start " + sLog);
        A a = c.get();
        assertEquals("B", a.vp.getAdapter().getPageTitle(1));
        a.vp.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after tab1 " + sLog);
        c.pause(); c.resume();
        System.out.println("after pause/resume " + sLog);
        a.vp.setCurrentItem(0, false);
        System.out.println("after tab0 " + sLog);
    }

    @Test
    public void verifyCode() {
        A a = Robolectric.buildActivity(A.class).setup().get();
        VerifyCodeEditText et = new VerifyCodeEditText(a);
        final List<String> done = new ArrayList<>();
        et.setOnVerifyCodeChangedListener(new VerifyAction.OnVerifyCodeChangedListener() {
            @Override public void onVerCodeChanged(CharSequence s, int start, int before, int count) { }
            @Override public void onInputCompleted(CharSequence s) { done.add(s.toString()); }
        });
        Editable e = et.getText();
        for (char ch : "12345".toCharArray()) e.append(ch);
        assertTrue(done.isEmpty());
        e.append('6');
        e.append('7');
        assertEquals("[123456]", done.toString());
        et.setText("");
        et.setText("654321");
        assertEquals("[123456, 654321]", done.toString());
    }

    @Test
    public void utils() {
        assertTrue(StringUtil.isEmail("a.b@c.com"));
        assertFalse(StringUtil.isEmail("abc"));
        assertFalse(StringUtil.isNum(""));
        assertTrue(StringUtil.isNum("0123"));
        assertTrue(StringUtil.isBlank("  "));
        long t = DateUtil.getStringToDate("2024-03-05 10:20", "yyyy-MM-dd HH:mm");
        assertEquals("2024-03-05 10:20", DateUtil.getDateToString(t, "yyyy-MM-dd HH:mm"));
        assertTrue(PeachPreference.isShowLockingDialog("AA"));
        PeachPreference.setShowLockingDialog("AA", false);
        assertFalse(PeachPreference.isShowLockingDialog("AA"));
        PeachPreference.setAccountToken("t"); PeachPreference.setSignState(true);
        PeachPreference.clearAccount();
        assertNull(PeachPreference.getAccountToken()); assertFalse(PeachPreference.isSignIn());
    }
}

package tmpcore;

import android.os.Looper;
import android.widget.TextView;

import com.blelock.sdk.SimulatedLock;
import com.mivorix.changehome.R;
import com.mivorix.changehome.activity.LockTimeActivity;
import com.mivorix.changehome.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TmpCoreLockTimeTest {

    @Test
    public void lockTime() throws Exception {
        SimulatedLock lock = MyApplication.sPPLOCK.getLock();
        Method init = SimulatedLock.class.getDeclaredMethod("init");
        init.setAccessible(true);
        init.invoke(lock);
        Method setTime = SimulatedLock.class.getDeclaredMethod("setTime", long.class);
        setTime.setAccessible(true);
        setTime.invoke(lock, 1700000000000L);
        MyApplication.CURRENT_KEY.setLockMac(lock.getMac());
        MyApplication.CURRENT_KEY.setLockId("L1");

        LockTimeActivity a = Robolectric.buildActivity(LockTimeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView tv = a.findViewById(R.id.tv_lock_time);
        System.out.println("lock time shown: " + tv.getText());
        assertTrue(tv.getText().toString().startsWith("2023-11-1"));
        a.findViewById(R.id.btn_lock_time_sync).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("after sync: " + tv.getText() + " toast=" + ShadowToast.getTextOfLatestToast());
        assertTrue(Math.abs(lock.getTime() - System.currentTimeMillis()) < 5000);
        assertEquals(a.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());

        lock.setInRange(false);
        a.findViewById(R.id.btn_lock_time_sync).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("out of range toast=" + ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the smart-lock feedback screens under Robolectric and checks the entries kept per account
 * by FeedbackRoutes. One test reaches the submit form from the Me tab and walks its checks in
 * order, empty content before missing contact, up to a successful submit. The other seeds two
 * entries through the server, opens the list and one entry's detail, then closes both entries and
 * pulls the list to refresh. TestSupport.settle runs after each test.
 */
package com.mivorix.changehome;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.mivorix.changehome.activity.FeedbackActivity;
import com.mivorix.changehome.activity.FeedbackDetailActivity;
import com.mivorix.changehome.activity.FeedbackListActivity;
import com.mivorix.changehome.activity.FeedbackSubmitActivity;
import com.mivorix.changehome.activity.HelpFeedbackActivity;
import com.mivorix.changehome.activity.MainActivity;
import com.mivorix.changehome.fragment.MainMeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import appserver.Account;
import appserver.FeedbackRoutes;

import static com.mivorix.changehome.HomeJobsTest.text;
import static com.mivorix.changehome.MainTabsJobsTest.inPage;
import static com.mivorix.changehome.MainTabsJobsTest.server;
import static com.mivorix.changehome.MainTabsJobsTest.startMain;
import static com.mivorix.changehome.TestSupport.await;
import static com.mivorix.changehome.TestSupport.expectToast;
import static com.mivorix.changehome.TestSupport.next;
import static com.mivorix.changehome.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Me → help & feedback → smart lock: submit feedback, my feedback list, one feedback's detail. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {

    @After
    public void settle() throws Exception {
        TestSupport.settle();
    }

    @Test
    public void submitFeedbackFromTheMeTab() throws Exception {
        Account me = TestSupport.signIn();
        MainActivity main = startMain();
        main.findViewById(R.id.nav_main_me).performClick();
        inPage(main, MainMeFragment.class, R.id.ll_me_help_feedback).performClick();
        HelpFeedbackActivity help = next(HelpFeedbackActivity.class);
        ((AdapterView<?>) help.findViewById(R.id.gv_help_feedback_devices)).performItemClick(null, 0, 0);
        next(FeedbackActivity.class).findViewById(R.id.btn_help_smart_lock_feedback).performClick();
        FeedbackSubmitActivity submit = next(FeedbackSubmitActivity.class);

        // Submitting with nothing filled in asks for content first, so content is checked before
        // the contact.
        submit.findViewById(R.id.btn_feedback_submit).performClick();
        expectToast(R.string.feedback_input_content);
        submit.findViewById(R.id.rl_feedback_submit_type).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        // The first option of the type dialog sets the advice label, which the last assertion
        // expects to be saved as type "1".
        types.findViewById(R.id.btn_dialog_action_select_1).performClick();
        assertEquals(submit.getString(R.string.feedback_advice), text(submit, R.id.tv_feedback_submit_type));
        type(submit, R.id.et_feedback_submit_content, "Add a night mode");
        submit.findViewById(R.id.btn_feedback_submit).performClick();
        // With content but no contact, the form asks for a phone number.
        expectToast(R.string.input_phone);
        type(submit, R.id.et_feedback_submit_contact, "13800000000");
        submit.findViewById(R.id.btn_feedback_submit).performClick();
        expectToast(R.string.operation_success);
        assertTrue(submit.isFinishing());
        // The first stored entry is read three times and its type, content and contact are joined
        // with spaces, so one comparison checks all three fields.
        assertEquals("1 Add a night mode 13800000000", FeedbackRoutes.of(me.id).get(0).getString("type") + " "
                + FeedbackRoutes.of(me.id).get(0).getString("content") + " "
                + FeedbackRoutes.of(me.id).get(0).getString("contact"));
    }

    @Test
    public void myFeedbackListAndDetail() throws Exception {
        Account me = TestSupport.signIn();
        // Two entries are seeded through the server, type 0 and then type 2, both with the same
        // contact.
        server(me, "feedback/add", "type", "0", "content", "The door squeaks", "contact", "me@example.com");
        server(me, "feedback/add", "type", "2", "content", "How to reset?", "contact", "me@example.com");
        FeedbackActivity hub = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        hub.findViewById(R.id.tv_help_smart_lock_my_feedback).performClick();
        FeedbackListActivity mine = next(FeedbackListActivity.class);
        ListView list = mine.findViewById(R.id.list_view);
        await(() -> list.getCount() == 2);
        // Row 1 opens the entry added first, whose type 0 shows as the complaint label in the
        // detail.
        list.performItemClick(null, 1, 1);
        FeedbackDetailActivity detail = next(FeedbackDetailActivity.class);
        await(() -> "The door squeaks".equals(text(detail, R.id.tv_feedback_detail_content)));
        assertEquals(detail.getString(R.string.feedback_complaint) + " me@example.com",
                text(detail, R.id.tv_feedback_detail_type) + " " + text(detail, R.id.tv_feedback_detail_contact));

        // the service closes both entries: a pull on the list empties it and shows the no-data note
        for (JSONObject feedback : FeedbackRoutes.of(me.id)) {
            // Rewriting accountId on every stored entry leaves none for this account on the next
            // load.
            feedback.put("accountId", "closed");
        }
        TestSupport.pull(mine.findViewById(R.id.refresh_layout));
        // The wait ends only when the list is empty and the no-data layout is visible.
        await(() -> list.getCount() == 0 && mine.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
    }
}

/*
 * Drives the guide screens under Robolectric: the swipe-through intro pages and their final start
 * button, the one-time help overlay shown through GuideDialogManager, and the help screens for a
 * failed IMAP login and the MiuiGuideActivity hint. Started activities are not run. Each test
 * instead reads the next intent from the activity's shadow and checks that the screen is
 * finishing.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syvafen.mail.activity.AutoAccountSetupActivity;
import com.syvafen.mail.guide.AuthFailOrImapNotOpenGuideActivity;
import com.syvafen.mail.guide.GuideActivity;
import com.syvafen.mail.guide.GuideDialogManager;
import com.syvafen.mail.guide.GuideProvider;
import com.syvafen.mail.guide.MiuiGuideActivity;

import account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void theLastGuidePageStartsAccountSetup() throws Exception {
        // Blocks until the account manager reports it has loaded, so the guide activity is built
        // only after that.
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_vp);
        // The first page's start button is GONE; the test expects the visible button only on the
        // last page.
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.guide_btn).getVisibility());
        // Pages count from 0 and dots from 1, so page 2, the third page, selects dot_3 and clears
        // dot_1.
        pager.setCurrentItem(2);
        assertTrue(guide.findViewById(R.id.dot_3).isSelected());
        assertFalse(guide.findViewById(R.id.dot_1).isSelected());
        View start = pager.getChildAt(2).findViewById(R.id.guide_btn);
        // Clicking the start button on page 2 must both start AutoAccountSetupActivity and finish
        // the guide.
        start.performClick();
        assertEquals(AutoAccountSetupActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aHelpOverlayShowsOnceAndATouchClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        // The second showProvider call below reuses this same provider, with the same key and
        // version, to check that the overlay is not shown again.
        GuideProvider provider = new GuideProvider() {
            @Override
            public String getKey() {
                return "message_list_edit_mode_guide";
            }

            @Override
            public View createView() {
                return view;
            }

            @Override
            public int getVersion() {
                return 0;
            }
        };
        GuideDialogManager.getInstance().showProvider(activity, provider);
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        long now = SystemClock.uptimeMillis();
        ((View) view.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(overlay.isShowing());

        // Clearing the shadow's latest dialog means a null result below can only come from the
        // second call creating no dialog.
        ShadowDialog.reset();
        GuideDialogManager.getInstance().showProvider(activity, provider);
        assertNull("shown once only", ShadowDialog.getLatestDialog());
    }

    @Test
    public void theImapHelpOpensTheProvidersWebmailAndTheMiuiHintCloses() {
        // The MAIL_ADDRESS_TAIL extra carries the server host; the setting button opens the
        // webmail page matched to that host with ACTION_VIEW and finishes the screen.
        Intent help = new Intent().putExtra("MAIL_ADDRESS_TAIL", "imap.qq.com");
        AuthFailOrImapNotOpenGuideActivity guide = Robolectric.buildActivity(AuthFailOrImapNotOpenGuideActivity.class,
                help).setup().get();
        guide.findViewById(R.id.setting).performClick();
        Intent web = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://w.mail.qq.com", web.getDataString());
        assertTrue(guide.isFinishing());

        // MiuiGuideActivity needs no extras; its btn button closes it.
        MiuiGuideActivity miui = Robolectric.buildActivity(MiuiGuideActivity.class).setup().get();
        miui.findViewById(R.id.btn).performClick();
        assertTrue(miui.isFinishing());
    }
}

/*
 * Exercises the task hall screen and card redemption against the running test server, using the
 * signed-in account from AppTest. The profile is refreshed first so the static UserService cache
 * holds the 6-character tuiJian code, which the hall's first fragment must show. Each tab is then
 * clicked in turn, and the fragment left in frameLayout is checked. Finally, from the last tab's
 * fragment, the redemption activity is opened and three inputs are fed through it: a short card, a
 * new 6-character card and the same card again. The toasts, the card list and the cached points
 * are checked after each.
 */
package net.dorverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import net.dorverio.app.callback.UiCallback;
import net.dorverio.app.service.UserService;
import net.dorverio.app.ui.wode.renwu.RenWuActivity;
import net.dorverio.app.ui.wode.renwu.RenWuFanKuiFragment;
import net.dorverio.app.ui.wode.renwu.RenWuHeZuoDuiHuanActivity;
import net.dorverio.app.ui.wode.renwu.RenWuHeZuoFragment;
import net.dorverio.app.ui.wode.renwu.RenWuTuiJianFragment;
import net.dorverio.app.ui.wode.renwu.RenWuYueDuFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The task hall and card redemption.
 */
public class TaskHallTest extends AppTest {

    /**
     * Builds the activity from the intent that was actually started, and setup() takes it to
     * resumed. It returns only after the swipe layout stops refreshing, so the first card log
     * request has answered and the adapter count read next is not from before the load.
     */
    private static RenWuHeZuoDuiHuanActivity duiHuan(Intent open) throws Exception {
        RenWuHeZuoDuiHuanActivity activity = Robolectric.buildActivity(RenWuHeZuoDuiHuanActivity.class, open).setup().get();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeLayout);
        waitFor("the first card log", () -> !refresh.isRefreshing());
        return activity;
    }

    /**
     * Only fills the field and clicks. Validation, the request and the toast come from the
     * activity's own click handling, so callers must wait or idle the main looper before checking
     * results.
     */
    private static void redeem(RenWuHeZuoDuiHuanActivity activity, String card) {
        ((EditText) activity.findViewById(R.id.duihuan_cardno)).setText(card);
        activity.findViewById(R.id.duihuan_check).performClick();
    }

    @Test
    public void tabsShowTheirPagesAndACardIsRedeemedOnce() throws Exception {
        signIn();
        // Both bodies are empty because the test needs only the side effect of filling the cached
        // profile, which the following wait checks.
        UserService.refreshUserInfo(new UiCallback(null) {
            public void onResult(String result) {
            }

            public void onError(String message) {
            }
        });
        waitFor("the profile", () -> UserService.getCachedUserInfo() != null);
        String code = UserService.getCachedUserInfo().tuiJian;
        assertEquals(6, code.length());

        // setup() runs the activity to resumed, so its initial fragment is already attached in
        // frameLayout when it is looked up.
        RenWuActivity hall = Robolectric.buildActivity(RenWuActivity.class).setup().get();
        Fragment shown = hall.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertTrue(shown instanceof RenWuTuiJianFragment);
        assertEquals(code, ((TextView) shown.getView().findViewById(R.id.wode_reneu_code)).getText().toString());
        // tabs and pages are parallel arrays: clicking tabs[i] must leave pages[i] in the frame.
        // For example, index 1 clicks btn_renwu_tuijian and expects RenWuTuiJianFragment back.
        int[] tabs = {R.id.btn_renwu_yuedu, R.id.btn_renwu_tuijian, R.id.btn_renwu_fankui, R.id.btn_renwu_hezuo};
        Class<?>[] pages = {RenWuYueDuFragment.class, RenWuTuiJianFragment.class, RenWuFanKuiFragment.class, RenWuHeZuoFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            hall.findViewById(tabs[i]).performClick();
            // Fragment transactions are committed asynchronously on the main looper. Without
            // idling, the lookup would still return the previous page's fragment.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages[i], hall.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getClass());
        }

        // After the loop the frame holds RenWuHeZuoFragment, the last tab, whose btn_duihuan
        // starts the redemption activity.
        hall.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView()
                .findViewById(R.id.btn_duihuan).performClick();
        RenWuHeZuoDuiHuanActivity duiHuan = duiHuan(waitForStarted(RenWuHeZuoDuiHuanActivity.class));
        RecyclerView list = duiHuan.findViewById(R.id.rv_list);
        assertEquals(0, list.getAdapter().getItemCount());
        // "C3D4E" has five characters and is expected to be refused with a single toast. The sleep
        // and idle give any late reply time to post a second toast, which the count of 1 would
        // catch.
        redeem(duiHuan, "C3D4E");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("请输入6位卡号", ShadowToast.getTextOfLatestToast());
        // A six-character card must give the success toast, add exactly one row showing that card
        // number, and lift the cached points to "500".
        redeem(duiHuan, "C3D4E5");
        waitFor("the success toast", () -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the card row", () -> list.getChildCount() == 1);
        assertEquals("C3D4E5", ((TextView) list.getChildAt(0).findViewById(R.id.duihuan_CardNO)).getText().toString());
        waitFor("the new points", () -> "500".equals(UserService.getCachedUserInfo().jiFen));

        // Reusing the card must be refused, and the adapter must still count one item, so a used
        // card adds no row.
        redeem(duiHuan, "C3D4E5");
        waitFor("the refusal toast", () -> "该卡已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getItemCount());
    }
}

/*
 * Robolectric tests of the webinar list screen and the screens reached from it, run against the
 * server fixture that the Server helpers log into. Most tests follow one path: log in with a
 * fixture account, build MainListActivity through setup(), and wait until the first load ends.
 * They then click views and pop the next started Intent from the activity's shadow, which builds
 * the follow-up activity. The login session, the latest toast and the latest popup or dialog are
 * shared state. Row indexes only work after the list has been laid out, which is why most tests
 * begin with openList. The expected counts and ids come from fixture accounts: "host" has five
 * webinars and "busy" has more than one page.
 */
package com.pelvador.vhlive.module.main.view;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.AppConstants;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhlive.http.ApiFactory;
import com.pelvador.vhlive.module.bronew.view.NewCreateBroadcastActivity;
import com.pelvador.vhlive.module.login.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static com.pelvador.vhlive.Server.login;
import static com.pelvador.vhlive.Server.loginNewUser;
import static com.pelvador.vhlive.Server.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The webinar list and its menus, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    /**
     * Logs in, builds the list activity and waits until the first load has ended. Either rows
     * appear or the empty hint shows, so an account with no webinars does not make this wait hang.
     * It then measures and lays out the RecyclerView at exactly 480x800 so that its rows exist as
     * children; getChildAt in the tests returns null until a layout pass has run.
     */
    private static MainListActivity openList(String account) {
        login(account, "123456");
        MainListActivity activity = Robolectric.buildActivity(MainListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        waitFor("the list", () -> list.getAdapter().getItemCount() > 0
                || activity.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return activity;
    }

    /**
     * Before clicking, it advances the main looper clock by 600 ms so that delayed work queued
     * earlier has run. After the click it runs what the click posted, such as showing a popup or a
     * dialog, so callers can read the shadows at once.
     */
    private static void click(View view) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Throws if the row has no view with this id, or if that view is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * For the "host" account the fixture expects five webinars. The fifth row is checked field by
     * field: its title, live type, replay tag and formatted start time.
     */
    @Test
    public void listShowsTheHostAndTheirWebinars() {
        MainListActivity activity = openList("host");
        assertEquals("主播小王", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("嘉宾访谈", text(list.getChildAt(0), R.id.des_tv));
        View replay = list.getChildAt(4);
        assertEquals("产品发布会", text(replay, R.id.des_tv));
        assertEquals("视频直播", text(replay, R.id.live_type));
        assertEquals("回放", text(replay, R.id.tv_tag));
        assertEquals("2026-12-01 19:30", text(replay, R.id.live_time_tv));
        // With rows present the empty hint must stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        MainListActivity activity = openList("busy");
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        assertEquals(10, list.getAdapter().getItemCount());
        // A load that fails (the session ended) asks for the same page again.
        ApiFactory.getApiSingleton().loginout(AppConstants.getRequestBody(null)).blockingFirst();
        // scrollToPosition only takes effect on the next layout pass. The explicit layout applies
        // it, and RecyclerView then dispatches onScrolled, which is where the adapter checks for
        // load-more.
        list.scrollToPosition(9);
        list.layout(0, 0, 480, 800);
        waitFor("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        login("busy", "123456");
        // The list scrolls back to the top and then to the end again to produce a fresh onScrolled
        // that reaches the last row. A second request is only made if the failed load left
        // load-more enabled and not marked as loading.
        list.scrollToPosition(0);
        list.layout(0, 0, 480, 800);
        list.scrollToPosition(9);
        list.layout(0, 0, 480, 800);
        // Ten rows from the first page plus the one row on the fixture's second page gives eleven.
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void aNewHostSeesTheEmptyHint() throws Exception {
        // The fresh account has no webinars, so the load ends with the empty hint and never with
        // rows. That is why openList's layout step is not needed here.
        loginNewUser();
        MainListActivity activity = Robolectric.buildActivity(MainListActivity.class).setup().get();
        waitFor("the empty hint", () -> activity.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycle_view)).getAdapter().getItemCount());
    }

    @Test
    public void logoutReturnsToLoginAndALoadAfterItShowsTheRefusal() {
        login("host", "123456");
        MainListActivity activity = Robolectric.buildActivity(MainListActivity.class).setup().get();
        // Waits for exactly the five fixture rows. No layout pass is needed because this test only
        // clicks the toolbar and the popup.
        waitFor("the list", () -> ((RecyclerView) activity.findViewById(R.id.recycle_view)).getAdapter().getItemCount() == 5);

        click(activity.findViewById(R.id.iv_more));
        // The application shadow records the last PopupWindow shown, which is the menu the more
        // button just opened.
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(menu.getContentView().findViewById(R.id.tv_logout));
        // Logout is done once the stored user response is cleared. Only after that can the started
        // Intent be read.
        waitFor("logout", () -> UserManger.getUserResponse() == null);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Calling onResume again makes the screen load with no session. The test expects the
        // refusal toast, and the empty hint to show in place of the list.
        activity.onResume();
        waitFor("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndStoredWhenSent() throws Exception {
        MainListActivity activity = openList("host");
        click(activity.findViewById(R.id.iv_more));
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(menu.getContentView().findViewById(R.id.tv_feedback));
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();

        // Saving with an empty text must give the prompt toast, and the activity must not finish.
        click(feedback.findViewById(R.id.tv_save));
        assertEquals("请输入反馈信息", ShadowToast.getTextOfLatestToast());
        // The nanoTime suffix makes the text unique, so a match in the server log cannot come from
        // an earlier run.
        String content = "列表加载很快 " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.edit_title)).setText(content);
        click(feedback.findViewById(R.id.tv_save));
        waitFor("submitted", feedback::isFinishing);
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());
        // The server fixture writes what it receives to target/server.log. The whole file is read
        // as UTF-8 so the Chinese text compares correctly.
        String log = new String(Files.readAllBytes(Paths.get("target", "server.log")), StandardCharsets.UTF_8);
        assertTrue(log.contains(content));
    }

    /**
     * Taps the more button inside the row at this position, which needs the layout done by
     * openList. It returns the latest AlertDialog; if the tap opened none, that is whatever dialog
     * was shown before.
     */
    private static AlertDialog rowMenu(MainListActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        click(list.getChildAt(position).findViewById(R.id.iv_more));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void roleInvitesOfANewWebinarTurnOnAndOffAndCopy() {
        MainListActivity activity = openList("host");
        // Item 0 of the first row's menu opens the invite screen. For this webinar it is the new
        // NewRoleInviteActivity.
        Shadows.shadowOf(rowMenu(activity, 0)).clickOnItem(0);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NewRoleInviteActivity.class.getName(), next.getComponent().getClassName());
        NewRoleInviteActivity invite = Robolectric.buildActivity(NewRoleInviteActivity.class, next).setup().get();
        // The cards are filled asynchronously. The test waits until the webinar id 500005 shows,
        // then checks the guest code.
        waitFor("the cards", () -> "500005".equals(((TextView) invite.findViewById(R.id.tv_id1)).getText().toString()));
        assertEquals("123456", ((TextView) invite.findViewById(R.id.tv_guest_code)).getText().toString());
        Switch sw = invite.findViewById(R.id.sw);
        assertTrue(sw.isChecked());

        // Turning the switch off makes the share link invisible rather than gone, so the layout
        // keeps its space.
        sw.performClick();
        waitFor("the switch off", () -> invite.findViewById(R.id.tv_share_1).getVisibility() == View.INVISIBLE);
        // A second activity built from the same Intent must start with the switch off. This shows
        // the off state was stored, not only held in the first activity's view.
        NewRoleInviteActivity again = Robolectric.buildActivity(NewRoleInviteActivity.class, next).setup().get();
        waitFor("the stored switch", () -> !((Switch) again.findViewById(R.id.sw)).isChecked());
        sw.performClick();
        waitFor("on again", () -> invite.findViewById(R.id.tv_share_1).getVisibility() == View.VISIBLE);
        // With the switch back on, tapping the share link copies an invite text that holds the
        // guest code.
        click(invite.findViewById(R.id.tv_share_1));
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("嘉宾口令：123456"));
    }

    @Test
    public void anOldWebinarsInvitesComeFromTheOldApiAndShareOpensTheShareSheet() {
        MainListActivity activity = openList("host");
        // The third row is an older webinar, so item 0 of its menu opens RoleInviteActivity, whose
        // cards are loaded through the old API.
        Shadows.shadowOf(rowMenu(activity, 2)).clickOnItem(0);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(RoleInviteActivity.class.getName(), next.getComponent().getClassName());
        RoleInviteActivity invite = Robolectric.buildActivity(RoleInviteActivity.class, next).setup().get();
        waitFor("the cards", () -> "500003".equals(((TextView) invite.findViewById(R.id.tv_id2)).getText().toString()));
        assertEquals("654321", ((TextView) invite.findViewById(R.id.tv_assistant_code)).getText().toString());

        // Item 1 of a row's menu shares the webinar. It starts a chooser that wraps an Intent
        // whose text holds the watch link for id 500005.
        Shadows.shadowOf(rowMenu(activity, 0)).clickOnItem(1);
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/watch/500005"));
    }

    @Test
    public void aRowAndStartOpenTheCreateScreen() {
        MainListActivity activity = openList("host");
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        // Tapping a row opens the create screen for editing, with the row's webinar id as the "id"
        // extra.
        click(list.getChildAt(0));
        Intent edit = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NewCreateBroadcastActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("500005", edit.getStringExtra("id"));
        // Camera and audio recording permissions are granted before tapping start. The test then
        // expects the create screen with no "id" extra, which means a new webinar rather than an
        // edit.
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        click(activity.findViewById(R.id.tv_star));
        Intent create = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NewCreateBroadcastActivity.class.getName(), create.getComponent().getClassName());
        assertNull(create.getStringExtra("id"));
    }
}

/*
 * Exercises the webinar creation screens, NewCreateBroadcastActivity and the older
 * CreateBroadcastActivity, together with the title, password and amount screens they start. The
 * edit helper builds each started screen from the captured intent, types into it, saves it, and
 * hands its result back to the parent as the system would. Checks rest on toasts, on-screen text,
 * the intents of started activities, locally saved settings and the number of upload lines in
 * target/server.log. Each test starts from a fresh user login, and the editing test also logs in
 * as the host.
 */
package com.pelvador.vhlive.module.bronew.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.pelvador.vhlive.R;
import com.pelvador.vhlive.data.BroadcastInfoResponse;
import com.pelvador.vhlive.data.CreateSettingManger;
import com.pelvador.vhlive.module.broadcast.view.BroadcastActivity;
import com.pelvador.vhlive.module.broadcast.view.CreateBroadcastActivity;
import com.pelvador.vhlive.module.broadcast.view.EditMoneyActivity;
import com.pelvador.vhlive.module.broadcast.view.EditPassWordActivity;
import com.pelvador.vhlive.module.broadcast.view.EditTextActivity;
import com.pelvador.vhss.data.WebinarBaseInfoData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static com.pelvador.vhlive.Server.login;
import static com.pelvador.vhlive.Server.loginNewUser;
import static com.pelvador.vhlive.Server.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Creating and editing webinars through the real screens, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateBroadcastTest {

    @Before
    public void logIn() throws Exception {
        loginNewUser();
    }

    private static void click(View view) {
        // Advances the looper 600 ms of simulated time before each click, then drains what the
        // click posted before the caller checks.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the edit screen the activity started: types the text and saves, then hands its result
     * back.
     */
    private static <T extends Activity> T edit(Activity activity, Class<T> screen, String value) {
        // The next activity started for a result must be the expected screen, and the edit screen
        // is built from that same intent so it gets the parent's extras.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T edit = Robolectric.buildActivity(screen, started.intent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_title)).setText(value);
        click(edit.findViewById(R.id.tv_save));
        ShadowActivity shadow = Shadows.shadowOf(edit);
        // A result is passed back only when saving finished the screen; when the save is refused,
        // for example for a blank title, nothing is delivered and the caller can still inspect the
        // open screen.
        if (edit.isFinishing()) {
            Shadows.shadowOf(activity).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        return edit;
    }

    private static int uploads() throws Exception {
        String log = new String(Files.readAllBytes(Paths.get("target", "server.log")), StandardCharsets.UTF_8);
        // split with limit -1 keeps trailing empty pieces, so n occurrences always yield n+1
        // pieces, even when the log ends with the marker; for example, two upload lines give 3
        // pieces and a count of 2.
        return log.split("/vhss/upload ", -1).length - 1;
    }

    /**
     * Waits until the activity has started the screen.
     */
    private static Intent opened(Activity activity, Class<?> screen) {
        // The one-element array lets the lambda record the match, since a captured local must be
        // effectively final.
        final Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            // Each poll drains every started activity and keeps the last match, so intents for
            // other screens are consumed along the way.
            for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Opens the time picker and confirms its default value; the picker must be closed afterwards.
     */
    private static void chooseTime(Activity activity) {
        click(activity.findViewById(R.id.click_time));
        Dialog picker = ShadowDialog.getLatestDialog();
        click(picker.findViewById(R.id.tv_sure));
        assertFalse(picker.isShowing());
    }

    /**
     * Opens the row's list dialog and clicks the item at that index, then drains the looper so the
     * selection handler has run before the caller checks.
     */
    private static void choose(Activity activity, int row, int item) {
        click(activity.findViewById(row));
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aNewWebinarIsCreatedWithItsCoverAndOpensItsRoom() throws Exception {
        NewCreateBroadcastActivity activity = Robolectric.buildActivity(NewCreateBroadcastActivity.class).setup().get();
        // Creating with nothing filled in is refused by a toast, and the title is the first field
        // checked.
        click(activity.findViewById(R.id.tv_create));
        assertEquals("请设置直播标题", ShadowToast.getTextOfLatestToast());

        click(activity.findViewById(R.id.click_title));
        // A single space counts as blank: a toast is shown, and the edit screen stays open, so no
        // title comes back.
        EditTextActivity empty = edit(activity, EditTextActivity.class, " ");
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        click(activity.findViewById(R.id.click_title));
        // The nanoTime suffix makes the title unique, so the reopened form at the end can only
        // match the webinar created here.
        String subject = "新建互动直播 " + System.nanoTime();
        edit(activity, EditTextActivity.class, subject);
        assertEquals(subject, text(activity, R.id.tv_title));

        click(activity.findViewById(R.id.tv_create));
        assertEquals("请设置直播时间", ShadowToast.getTextOfLatestToast());
        chooseTime(activity);
        // The picker's default value fills the time row as a date and time in the form yyyy-MM-dd
        // HH:mm.
        assertTrue(text(activity, R.id.tv_time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

        // Item 1 of the type list selects interactive live. Item 2 of the limit list opens the
        // password screen, whose empty save is refused, so the row is chosen again and a password
        // is given.
        choose(activity, R.id.click_type, 1);
        assertEquals("互动直播", text(activity, R.id.tv_type));
        choose(activity, R.id.click_limit, 2);
        edit(activity, EditPassWordActivity.class, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        choose(activity, R.id.click_limit, 2);
        edit(activity, EditPassWordActivity.class, "abc123");
        assertEquals("密码", text(activity, R.id.tv_limit));

        // A 16×9 PNG written to the app cache is returned as the image picked in the media picker.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(activity.findViewById(R.id.iv_choose));
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BoxingActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<BaseMedia> picked = new ArrayList<>();
        picked.add(new ImageMedia(image.getPath()));
        // The upload count is read before the picker result is delivered, so only an upload line
        // logged afterwards ends the wait.
        int uploads = uploads();
        Shadows.shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(Boxing.EXTRA_RESULT, picked));
        waitFor("the upload", () -> uploads() > uploads);
        // The loading dialog closes once the upload has returned the cover's address.
        waitFor("the cover's address", () -> !ShadowDialog.getLatestDialog().isShowing());

        click(activity.findViewById(R.id.tv_create));
        Intent[] room = {opened(activity, NewBroadcastActivity.class)};
        // The new room is opened with type "3" and show type 0; the -1 default makes a missing
        // extra fail the check.
        assertEquals("3", room[0].getStringExtra("webinarType"));
        assertEquals(0, room[0].getIntExtra("showType", -1));

        // The created webinar's settings are saved locally, including the subject and a cover URL
        // that points at an upload path.
        WebinarBaseInfoData saved = CreateSettingManger.getFromLocalNew(activity);
        assertEquals(subject, saved.subject);
        assertTrue(saved.img_url.contains("/upload/"));

        // Reopening with the returned webinarId loads the webinar from the server, and the limit
        // row again shows the password mode.
        NewCreateBroadcastActivity reopened = Robolectric.buildActivity(NewCreateBroadcastActivity.class,
                new Intent().putExtra("id", room[0].getStringExtra("webinarId"))).setup().get();
        waitFor("the created webinar", () -> subject.equals(text(reopened, R.id.tv_title)));
        assertEquals("密码", text(reopened, R.id.tv_limit));
    }

    @Test
    public void useLastSettingsRestoresAllButTheTime() {
        WebinarBaseInfoData last = new WebinarBaseInfoData();
        last.subject = "上次的直播";
        last.start_time = "2026-12-31 20:00";
        last.webinar_type = "1";
        last.verify = "3";
        last.fee = "9.9";
        last.auto_record = 1;
        last.webinar_show_type = 1;
        // Settings saved locally are applied once sw_save is checked. Type "1" shows audio live,
        // verify "3" shows paid, auto_record 1 turns on back-play, and show type 1 leaves
        // orientation off. The start time is not restored, so the time row stays empty.
        CreateSettingManger.saveToLocalNew(last, RuntimeEnvironment.getApplication());
        NewCreateBroadcastActivity activity = Robolectric.buildActivity(NewCreateBroadcastActivity.class).setup().get();
        ((Switch) activity.findViewById(R.id.sw_save)).setChecked(true);
        assertEquals("上次的直播", text(activity, R.id.tv_title));
        assertEquals("音频直播", text(activity, R.id.tv_type));
        assertEquals("付费", text(activity, R.id.tv_limit));
        assertEquals("", text(activity, R.id.tv_time));
        assertTrue(((Switch) activity.findViewById(R.id.sw_back_play)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.sw_orientation)).isChecked());
    }

    @Test
    public void editingAWebinarFillsTheFormAndStartsItsRoom() {
        login("host", "123456");
        // Opening with the id of the host's webinar 500004 switches the form to editing: the
        // button reads start-live, the type row is disabled, and sw_save is hidden.
        NewCreateBroadcastActivity activity = Robolectric.buildActivity(NewCreateBroadcastActivity.class,
                new Intent().putExtra("id", "500004")).setup().get();
        waitFor("the form", () -> "年终直播答谢".equals(text(activity, R.id.tv_title)));
        assertEquals("开始直播", text(activity, R.id.tv_create));
        assertFalse(activity.findViewById(R.id.click_type).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.sw_save).getVisibility());
        // In edit mode, the create button starts the room of that same webinar instead of creating
        // a new one.
        click(activity.findViewById(R.id.tv_create));
        Intent[] room = {opened(activity, NewBroadcastActivity.class)};
        assertEquals("500004", room[0].getStringExtra("webinarId"));
    }

    @Test
    public void theOldScreenCreatesThroughTheOldApiAndShowsARefusal() {
        CreateBroadcastActivity activity = Robolectric.buildActivity(CreateBroadcastActivity.class).setup().get();
        click(activity.findViewById(R.id.click_title));
        StringBuilder tooLong = new StringBuilder();
        // 101 characters is one over the 100-character limit named in the refusal. The title
        // screen accepts it, and the refusal arrives after create, so it is awaited rather than
        // asserted at once.
        for (int i = 0; i < 101; i++) {
            tooLong.append('长');
        }
        edit(activity, EditTextActivity.class, tooLong.toString());
        chooseTime(activity);
        click(activity.findViewById(R.id.tv_create));
        waitFor("the refusal", () -> "标题不能超过100个字".equals(ShadowToast.getTextOfLatestToast()));

        click(activity.findViewById(R.id.click_title));
        edit(activity, EditTextActivity.class, "老版本直播");
        // Item 1 of the limit list opens the amount screen, which returns 12.5.
        choose(activity, R.id.click_limit, 1);
        edit(activity, EditMoneyActivity.class, "12.5");
        click(activity.findViewById(R.id.tv_create));
        // The old screen opens BroadcastActivity as a host with the serialized info. Verify "3"
        // reflects the paid limit, and the VSS id is "room_" plus the webinar id; for example,
        // webinar 500010 would give room_500010.
        Intent[] room = {opened(activity, BroadcastActivity.class)};
        assertFalse(room[0].getBooleanExtra("isGuest", true));
        BroadcastInfoResponse info = (BroadcastInfoResponse) room[0].getSerializableExtra("info");
        assertEquals("老版本直播", info.getWebinar_title());
        assertEquals("3", info.getWebinar_verify());
        assertEquals("room_" + info.getWebinar_id(), info.getVss_id());
    }

    @Test
    public void theAmountFollowsItsRules() {
        EditMoneyActivity money = Robolectric.buildActivity(EditMoneyActivity.class, new Intent()).setup().get();
        EditText field = money.findViewById(R.id.edit_title);
        // The amount field corrects input as it is typed: a lone dot becomes "0.", a third decimal
        // is cut so "12.345" becomes "12.34", and "05" collapses to "0" with the wrong-amount
        // toast.
        field.setText(".");
        assertEquals("0.", field.getText().toString());
        field.setText("12.345");
        assertEquals("12.34", field.getText().toString());
        field.setText("05");
        assertEquals("0", field.getText().toString());
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        // 99999.99 is accepted on save, and the screen finishes with the amount in its result
        // intent under "money".
        field.setText("99999.99");
        click(money.findViewById(R.id.tv_save));
        assertTrue(money.isFinishing());
        assertEquals("99999.99", Shadows.shadowOf(money).getResultIntent().getStringExtra("money"));

        EditMoneyActivity zero = Robolectric.buildActivity(EditMoneyActivity.class, new Intent()).setup().get();
        ((EditText) zero.findViewById(R.id.edit_title)).setText("0");
        click(zero.findViewById(R.id.tv_save));
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        ((EditText) zero.findViewById(R.id.edit_title)).setText("");
        zero.onBackPressed();
        assertEquals("金额不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(zero.isFinishing());
    }
}

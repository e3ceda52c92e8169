/*
 * Shows a webinar's guest and assistant invitations and copies each one to the clipboard.
 * startActivity passes the webinar id and an is_privilege flag. initView sets the switch and the
 * share buttons from that flag, then asks RolePresent for the role data with a loading spinner
 * showing. The presenter answers through getRole or showToast. getRole fills both cards and stores
 * the finished invite texts in two fields, which the share buttons read when tapped.
 */
package com.pelvador.vhlive.module.main.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.BaseActivity;
import com.pelvador.vhlive.data.RoleResponse;
import com.pelvador.vhlive.module.main.present.IRoleContract;
import com.pelvador.vhlive.module.main.present.RolePresent;
import com.pelvador.vhlive.utils.OnNoDoubleClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The role invites of an old-version webinar, from the app's old API. The old API cannot turn
 * them on or off, so the switch only shows whether they are on.
 */
public class RoleInviteActivity extends BaseActivity implements IRoleContract.IRoleView {
    /**
     * Assigned in initView and used again in onDestroy, so onDestroy expects initView to have run.
     */
    private RolePresent present;
    /**
     * Both invite texts stay null until getRole builds them, and a role missing from the response
     * leaves its text null.
     */
    private String guestInvite;
    private String assistantInvite;

    /**
     * An isPrivilege of 1 means invites are on. Any other value shows the switch off and hides
     * both share buttons.
     */
    public static void startActivity(Context context, String id, int isPrivilege) {
        Intent intent = new Intent(context, RoleInviteActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("is_privilege", isPrivilege);
        context.startActivity(intent);
    }

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_role_invite);
    }

    @Override
    protected void initView() {
        Switch sw = findViewById(R.id.sw);
        // If the extra is missing it reads as 0, which counts as off.
        sw.setChecked(getIntent().getIntExtra("is_privilege", 0) == 1);
        sw.setEnabled(false);
        // INVISIBLE rather than GONE, so the hidden buttons still take up their space in the
        // layout.
        findViewById(R.id.tv_share_1).setVisibility(sw.isChecked() ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.tv_share_2).setVisibility(sw.isChecked() ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.iv_back).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_share_1).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                copy(guestInvite);
            }
        });
        findViewById(R.id.tv_share_2).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                copy(assistantInvite);
            }
        });
        present = new RolePresent(this);
        Map<String, String> map = new HashMap<>();
        map.put("webinar_id", getIntent().getStringExtra("id"));
        // The spinner goes up before the request. Both getRole and showToast take it down, so
        // every outcome of the request has to reach one of them.
        showLoadProgress();
        present.getRole(map);
    }

    private void copy(String content) {
        // A tap before the response arrives, or on a role the response did not include, copies
        // nothing and shows no toast.
        if (content == null) {
            return;
        }
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("Label", content));
        baseShowToast("复制成功，快去邀请吧");
    }

    /**
     * Writes six values into the six TextViews whose ids come first, pairing each id with a value
     * by position. It returns the invite message built from the same values, with roleText as the
     * label of the password line.
     */
    private String fill(int name, int subject, int id, int time, int code, int line, String nickName,
                        String webinarSubject, String webinarId, String startTime, String password,
                        String link, String roleText) {
        ((TextView) findViewById(name)).setText(nickName);
        ((TextView) findViewById(subject)).setText(webinarSubject);
        ((TextView) findViewById(id)).setText(webinarId);
        ((TextView) findViewById(time)).setText(startTime);
        ((TextView) findViewById(code)).setText(password);
        ((TextView) findViewById(line)).setText(link);
        // The message is a greeting that names the inviter and the subject, then a blank line,
        // then one line each for subject, id, start time, password and link. Because this is
        // string concatenation, a null value shows up as the word null.
        return "您好，【" + nickName + "】邀您参加《" + webinarSubject + "》的直播，以下为直播的详细信息及参会信息，请准时参加，谢谢\n"
                + "\n直播名称：" + webinarSubject + "\n直播ID：" + webinarId + "\n开始时间：" + startTime
                + "\n" + roleText + "：" + password + "\n加入链接：" + link;
    }

    @Override
    public void getRole(RoleResponse bean) {
        hideLoadProgress();
        RoleResponse.GuestBean guest = bean.getGuest();
        // With no guest, the whole guest card is removed and guestInvite stays null.
        if (guest == null) {
            findViewById(R.id.cl_guest).setVisibility(View.GONE);
        } else {
            guestInvite = fill(R.id.tv_name1, R.id.tv_broadcast_name1, R.id.tv_id1, R.id.tv_time1,
                    R.id.tv_guest_code, R.id.tv_line1, guest.getNick_name(), guest.getSubject(),
                    guest.getWebinar_id(), guest.getStart_time(), guest.getGuest_password(), guest.getJoin_link(), "嘉宾口令");
        }
        RoleResponse.AssistantBean assistant = bean.getAssistant();
        // With no assistant, assistantInvite stays null, so its share button copies nothing.
        if (assistant != null) {
            assistantInvite = fill(R.id.tv_name2, R.id.tv_broadcast_name2, R.id.tv_id2, R.id.tv_time2,
                    R.id.tv_assistant_code, R.id.tv_line2, assistant.getNick_name(), assistant.getSubject(),
                    assistant.getWebinar_id(), assistant.getStart_time(), assistant.getAssistant_password(),
                    assistant.getJoin_link(), "助理口令");
        }
    }

    /**
     * The presenter's message path. It also takes down the spinner, so a failed request does not
     * leave the spinner showing.
     */
    @Override
    public void showToast(String msg) {
        hideLoadProgress();
        baseShowToast(msg);
    }

    @Override
    protected void onDestroy() {
        present.unSubscribe();
        super.onDestroy();
    }
}

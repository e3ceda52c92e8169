/*
 * Shows and toggles guest and assistant invitation settings for one webinar, whose id arrives as
 * the "id" extra in setContentView. initView wires the views and then fetches privilege info. That
 * response and each toggle response pass through getRole, which hides the progress, stores
 * is_privilege, syncs the switch, and fills the guest and assistant blocks and their share texts.
 * is_privilege is the state shared by the switch listener, its error path and getRole. The two
 * share buttons copy the prepared texts to the clipboard and are visible only while the switch is
 * on.
 */
package com.pelvador.vhlive.module.main.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.BaseActivity;
import com.pelvador.vhlive.utils.OnNoDoubleClickListener;
import com.pelvador.vhlive.utils.ToastUtil;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.PrivilegeInfoData;
import com.pelvador.vhss.network.ActivityNetworkRequest;

public class NewRoleInviteActivity extends BaseActivity {

    private Switch sw;
    /**
     * Stays 0 until a response reaches getRole, because nothing reads it from the intent.
     */
    private int is_privilege;
    private String id;
    private ConstraintLayout clGues;
    private TextView tvShare1;
    private TextView tvShare2;
    /**
     * Both share texts stay null until getRole builds them from a response carrying the matching
     * permission data.
     */
    private String shareGuest;
    private String shareAssistant;
    private TextView tvHint;
    private TextView tvName1;
    private TextView tvName2;
    private TextView tvBroadcaseName1;
    private TextView tvBroadcaseName2;
    private TextView tvTime1;
    private TextView tvTime2;
    private TextView tvId1;
    private TextView tvId2;
    private TextView tvline1;
    private TextView tvline2;
    private TextView tvGuestCode;
    private TextView tvAssistanCode;


    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, NewRoleInviteActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_role_invite);
        id = getIntent().getStringExtra("id");
    }

    @Override
    protected void initView() {
        sw = findViewById(R.id.sw);
        clGues = findViewById(R.id.cl_guest);
        tvShare1 = findViewById(R.id.tv_share_1);
        tvShare2 = findViewById(R.id.tv_share_2);
        tvName1 = findViewById(R.id.tv_name1);
        tvHint = findViewById(R.id.tv_hint);
        tvName2 = findViewById(R.id.tv_name2);
        tvBroadcaseName1 = findViewById(R.id.tv_broadcast_name1);
        tvBroadcaseName2 = findViewById(R.id.tv_broadcast_name2);
        tvTime1 = findViewById(R.id.tv_time1);
        tvTime2 = findViewById(R.id.tv_time2);
        tvId1 = findViewById(R.id.tv_id1);
        tvId2 = findViewById(R.id.tv_id2);
        tvline1 = findViewById(R.id.tv_line1);
        tvline2 = findViewById(R.id.tv_line2);
        tvGuestCode = findViewById(R.id.tv_guest_code);
        tvAssistanCode = findViewById(R.id.tv_assistant_code);
        // is_privilege is still 0 here, so the switch starts unchecked and both share buttons
        // start invisible.
        sw.setChecked(is_privilege == 1);
        if (sw.isChecked()) {
            tvShare1.setVisibility(View.VISIBLE);
            tvShare2.setVisibility(View.VISIBLE);
        } else {
            tvShare1.setVisibility(View.INVISIBLE);
            tvShare2.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadProgress();
                // Sends the opposite of the stored state: 0 becomes 1, and any other value becomes
                // 0. The stored value changes only when a successful response arrives.
                ActivityNetworkRequest.setPrivilegeOpen(id, is_privilege == 0 ? 1 : 0, new CallBack<PrivilegeInfoData>() {
                    @Override
                    public void onSuccess(PrivilegeInfoData data) {
                        // A success without data only closes the progress, in getRole.
                        if (data == null) {
                            getRole(data);
                            return;
                        }
                        is_privilege = data.is_privilege;
                        if (data.is_privilege == 1) {
                            tvShare1.setVisibility(View.VISIBLE);
                            tvShare2.setVisibility(View.VISIBLE);
                        } else {
                            tvShare1.setVisibility(View.INVISIBLE);
                            tvShare2.setVisibility(View.INVISIBLE);
                        }
                        getRole(data);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // On failure, the switch, which the tap has already flipped, is reset to
                        // the stored state.
                        sw.setChecked(is_privilege == 1);
                        hideLoadProgress();
                        baseShowToast(msg);
                    }
                });

            }
        });
        tvShare1.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Copies whatever shareGuest holds at the moment of the tap.
                copy(shareGuest);
                ToastUtil.showToast(mContext, "复制成功，快去邀请吧");
            }
        });
        tvShare2.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                copy(shareAssistant);
                ToastUtil.showToast(mContext, "复制成功，快去邀请吧");
            }
        });
        showLoadProgress();
        ActivityNetworkRequest.getPrivilegeInfo(id, new CallBack<PrivilegeInfoData>() {
            @Override
            public void onSuccess(PrivilegeInfoData data) {
                getRole(data);
            }

            @Override
            public void onError(int code, String msg) {
                hideLoadProgress();
                baseShowToast(msg);
            }
        });
    }

    /**
     * Puts the content on the system clipboard as plain text under a fixed label.
     */
    private void copy(String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("Label", content));
    }

    /**
     * Normalizes the passwords, syncs the switch and the share-button visibility with the stored
     * state, and fills whichever of the guest and assistant blocks the permission data allows.
     */
    public void getRole(PrivilegeInfoData data) {
        hideLoadProgress();
        if (data == null) {
            return;
        }
        is_privilege = data.is_privilege;
        // A password of "0" is shown and shared as empty text, for both the assistant and the
        // guest.
        data.assistant_password = "0".equals(data.assistant_password) ? "" : data.assistant_password;
        data.guest_password = "0".equals(data.guest_password) ? "" : data.guest_password;
        sw.setChecked(is_privilege == 1);
        // Without guest permission data, the whole guest block is hidden and the hint changes. The
        // guest fields and shareGuest then keep their earlier values.
        if (data.permission_data == null || data.permission_data.guest == null) {
            clGues.setVisibility(View.GONE);
            tvHint.setText("开启后，可邀请助理进入直播");
        } else {
            tvName1.setText(data.nick_name);
            tvBroadcaseName1.setText(data.subject);
            tvId1.setText(data.webinar_id);
            tvTime1.setText(data.start_time);
            tvGuestCode.setText(data.guest_password);
            tvline1.setText(data.guest_join_link);
            shareGuest = "您好，【" + data.nick_name + "】邀您参加《" + data.subject + "》的直播，以下为直播的详细信息及参会信息，请准时参加，谢谢\n" +
                    "\n直播名称：" + data.subject + "\n直播ID：" + data.webinar_id +
                    "\n开始时间：" + data.start_time +
                    "\n嘉宾口令：" + data.guest_password +
                    "\n加入链接：" + data.guest_join_link;
        }
        if (sw.isChecked()) {
            tvShare1.setVisibility(View.VISIBLE);
            tvShare2.setVisibility(View.VISIBLE);
        } else {
            tvShare1.setVisibility(View.INVISIBLE);
            tvShare2.setVisibility(View.INVISIBLE);
        }
        // The assistant block is filled only when assistant data is present. Otherwise its views
        // keep their current text and shareAssistant keeps its earlier value, or null.
        if (data.permission_data != null && data.permission_data.assistant != null) {
            shareAssistant = "您好，【" + data.nick_name + "】邀您参加《" + data.subject + "》的直播，以下为直播的详细信息及参会信息，请准时参加，谢谢\n" +
                    "\n直播名称：" + data.subject + "\n直播ID：" + data.webinar_id +
                    "\n开始时间：" + data.start_time +
                    "\n助理口令：" + data.assistant_password +
                    "\n加入链接：" + data.join_link;
            tvName2.setText(data.nick_name);
            tvBroadcaseName2.setText(data.subject);
            tvId2.setText(data.webinar_id);
            tvTime2.setText(data.start_time);
            tvAssistanCode.setText(data.assistant_password);
            tvline2.setText(data.join_link);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to UMShareAPI.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Drives a form that builds a parameter map for creating or updating a webinar and, once the
 * presenter reports success, sets the SDK user and opens the host room. With no "id" extra the
 * screen creates a webinar. With one it first loads that webinar through the presenter, fills the
 * form and locks the type, access and orientation controls. Edit screens return the title, fee or
 * password through onActivityResult, and save checks the title and time before sending. Presenter
 * errors arrive through showToast, which also closes the progress indicator.
 */
package com.pelvador.vhlive.module.broadcast.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.BaseActivity;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhlive.data.BroadcastInfoResponse;
import com.pelvador.vhlive.data.CreateSettingManger;
import com.pelvador.vhlive.module.broadcast.present.CreateBroadcastPresent;
import com.pelvador.vhlive.module.broadcast.present.ICreateBroadcastContract;
import com.pelvador.vhlive.module.bronew.view.NewCreateBroadcastActivity;
import com.pelvador.vhlive.utils.OnNoDoubleClickListener;
import com.pelvador.vhlive.widget.ChooseTypeDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pelvador.com.vss.VssSdk;
import pelvador.com.vss.data.UserInfoData;

/**
 * Creates or edits an old-version webinar through the app's old API, on the layout and with the
 * edit screens of the new create screen, and opens its room as host. The old API takes no cover.
 */
public class CreateBroadcastActivity extends BaseActivity implements ICreateBroadcastContract.ICreateBroadcastView {
    private static final int REQUEST_CODE_TITLE = 100;
    private static final int REQUEST_CODE_MONEY = 101;
    private static final int REQUEST_CODE_PASSWORD = 103;
    /**
     * TYPES and TYPE_CODES are parallel arrays: the label at an index goes with the code at the
     * same index, so both must keep the same length and order.
     */
    private static final String[] TYPES = {"视频直播", "互动直播", "音频直播"};
    private static final String[] TYPE_CODES = {"2", "3", "1"};
    private CreateBroadcastPresent present;
    private TextView tvTitle, tvTime, tvType, tvLimit;
    private Switch swOrientation, swPlayBack, swNum;
    /**
     * Non-empty only when the screen was opened with an id, which switches it into edit mode for
     * that webinar.
     */
    private String id;
    /**
     * Starts as "2", the code paired with the first entry of TYPES.
     */
    private String layout = "2";
    /**
     * Access code as setLimit labels it: "3" paid, "1" password, anything else free; fee and
     * password hold a value only for their own kind.
     */
    private String verify = "0";
    private String fee = "";
    private String password = "";
    /**
     * Built on first use in chooseTime and reused after that.
     */
    private TimePickerView pvTime;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, CreateBroadcastActivity.class));
    }

    public static void startActivity(Context context, String id) {
        context.startActivity(new Intent(context, CreateBroadcastActivity.class).putExtra("id", id));
    }

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_broadcast);
    }

    @Override
    protected void initView() {
        present = new CreateBroadcastPresent(this);
        tvTitle = findViewById(R.id.tv_title);
        tvTime = findViewById(R.id.tv_time);
        tvType = findViewById(R.id.tv_type);
        tvLimit = findViewById(R.id.tv_limit);
        swOrientation = findViewById(R.id.sw_orientation);
        swPlayBack = findViewById(R.id.sw_back_play);
        swNum = findViewById(R.id.sw_num);
        findViewById(R.id.iv_choose).setVisibility(View.GONE);
        swOrientation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                swOrientation.setText(isChecked ? R.string.vertical : R.string.horizontal);
            }
        });
        ((Switch) findViewById(R.id.sw_save)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Loads the settings stored by createBroadcastFinish; unchecking does nothing, so
                // the fields keep whatever the last fill put there.
                BroadcastInfoResponse saved = CreateSettingManger.getFromLocal(mContext);
                if (isChecked && saved != null) {
                    // The stored start time is blanked, so fill empties the time field and save
                    // refuses to send until a new time is picked.
                    saved.setWebinar_start_time("");
                    fill(saved);
                }
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        findViewById(R.id.click_title).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Passes the current title so the edit screen starts from it; the result comes
                // back as the "title" extra.
                EditTextActivity.startActivityForResult(CreateBroadcastActivity.this, tvTitle.getText().toString(), REQUEST_CODE_TITLE);
            }
        });
        findViewById(R.id.click_time).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                chooseTime();
            }
        });
        findViewById(R.id.click_type).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ChooseTypeDialog dialog = new ChooseTypeDialog(mContext, Arrays.asList(TYPES));
                dialog.setOnItemClickLister(new ChooseTypeDialog.onItemClickLister() {
                    @Override
                    public void onItemClick(int position) {
                        // Dialog positions are treated as 1-based: position 2 gives index 1, so
                        // layout becomes "3" and the label becomes TYPES[1].
                        layout = TYPE_CODES[position - 1];
                        tvType.setText(TYPES[position - 1]);
                    }
                });
                dialog.show();
            }
        });
        findViewById(R.id.click_limit).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ChooseTypeDialog dialog = new ChooseTypeDialog(mContext, Arrays.asList("免费", "付费", "密码"));
                dialog.setOnItemClickLister(new ChooseTypeDialog.onItemClickLister() {
                    @Override
                    public void onItemClick(int position) {
                        // Position 1 sets free access at once and clears fee and password; paid
                        // and password access change only in onActivityResult, so backing out of
                        // those screens keeps the old access.
                        if (position == 1) {
                            setLimit("0", "", "");
                        } else if (position == 2) {
                            EditMoneyActivity.startActivityForResult(CreateBroadcastActivity.this, fee, REQUEST_CODE_MONEY);
                        } else {
                            EditPassWordActivity.startActivityForResult(CreateBroadcastActivity.this, password, REQUEST_CODE_PASSWORD);
                        }
                    }
                });
                dialog.show();
            }
        });
        findViewById(R.id.tv_create).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                save();
            }
        });
        // A non-empty id switches to edit: the button text changes, the group view is hidden and
        // the webinar is fetched, and getBroadcastInfoFinish then fills the form.
        id = getIntent().getStringExtra("id");
        if (!TextUtils.isEmpty(id)) {
            ((TextView) findViewById(R.id.tv_create)).setText("开始直播");
            findViewById(R.id.group).setVisibility(View.GONE);
            showLoadProgress();
            Map<String, String> map = new HashMap<>();
            map.put("webinar_id", id);
            present.getBroadcastInfo(map);
        }
    }

    private void chooseTime() {
        if (pvTime == null) {
            // The picker's range starts at the time of its first build and has no upper bound; a
            // selection only writes the formatted date into tvTime, which save reads back as text.
            pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    tvTime.setText(NewCreateBroadcastActivity.dateToString(date));
                }
            }).setRangDate(Calendar.getInstance(), null)
                    .setLayoutRes(R.layout.item_time_choose, new CustomListener() {
                        @Override
                        public void customLayout(View v) {
                            v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pvTime.dismiss();
                                }
                            });
                            v.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // returnData hands the wheel's value to onTimeSelect before
                                    // the dialog closes; cancel closes it without a value.
                                    pvTime.returnData();
                                    pvTime.dismiss();
                                }
                            });
                        }
                    }).build();
        }
        pvTime.show();
    }

    /**
     * Stores all three access values together, so choosing one kind clears the others; e.g. ("3",
     * "50", "") labels the row paid and empties the password.
     */
    private void setLimit(String verify, String fee, String password) {
        this.verify = verify;
        this.fee = fee;
        this.password = password;
        tvLimit.setText("3".equals(verify) ? "付费" : "1".equals(verify) ? "密码" : "免费");
    }

    private void fill(BroadcastInfoResponse info) {
        tvTitle.setText(info.getWebinar_title());
        tvTime.setText(info.getWebinar_start_time());
        // indexOf gives -1 for a layout code not in TYPE_CODES, and then the current layout and
        // label stay unchanged.
        int type = Arrays.asList(TYPE_CODES).indexOf(info.getWebinar_layout());
        if (type >= 0) {
            layout = TYPE_CODES[type];
            tvType.setText(TYPES[type]);
        }
        // A null verify counts as free; the password is never taken from the server and always
        // starts empty.
        setLimit(info.getWebinar_verify() == null ? "0" : info.getWebinar_verify(), info.getWebinar_fee(), "");
        // The switch is on for any show type other than 1, which matches save: it sends "0" when
        // the switch is on and "1" when it is off.
        swOrientation.setChecked(info.getWebinar_show_type() != 1);
        swPlayBack.setChecked(info.getIs_auto_record() == 1);
        // The online-count switch is inverted: a stored 0 turns it on, and save sends "0" when it
        // is on.
        swNum.setChecked(info.getIs_show_online_count() == 0);
    }

    private void save() {
        // Title and time are trimmed and must be non-empty; if either is missing, a toast is shown
        // and nothing is sent.
        String subject = tvTitle.getText().toString().trim();
        if (TextUtils.isEmpty(subject)) {
            showToast("请设置直播标题");
            return;
        }
        String startTime = tvTime.getText().toString().trim();
        if (TextUtils.isEmpty(startTime)) {
            showToast("请设置直播时间");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("webinar_title", subject);
        map.put("webinar_start_time", startTime);
        map.put("is_auto_record", swPlayBack.isChecked() ? "1" : "0");
        map.put("is_show_online_count", swNum.isChecked() ? "0" : "1");
        // Hidden again by goLive on success or by showToast on error.
        showLoadProgress();
        if (TextUtils.isEmpty(id)) {
            // The type, access and orientation are set only when creating.
            map.put("webinar_layout", layout);
            map.put("webinar_verify", verify);
            map.put("webinar_fee", fee);
            map.put("webinar_password", password);
            map.put("webinar_show_type", swOrientation.isChecked() ? "0" : "1");
            present.createBroadcast(map);
        } else {
            // An update sends only the title, time, recording and online-count values, plus the
            // webinar id.
            map.put("webinar_id", id);
            present.updateBroadcast(map);
        }
    }

    private void goLive(BroadcastInfoResponse data) {
        hideLoadProgress();
        // finish only schedules teardown, so this activity still serves as the context for
        // starting the room below.
        finish();
        // The SDK user is set from the stored account before the room opens, with fixed codes
        // after the id, name and avatar.
        VssSdk.getInstance().setUserInfo(new UserInfoData(UserManger.getUserResponseId(),
                UserManger.getUserResponseName(), UserManger.getUserResponsePic(), "1", "3", "1", "0"));
        BroadcastActivity.startActivity(this, false, data);
    }

    @Override
    public void createBroadcastFinish(BroadcastInfoResponse data) {
        // Only a newly created webinar is stored, and this is what the sw_save switch loads later;
        // updates are not stored.
        CreateSettingManger.saveToLocal(data, mContext);
        goLive(data);
    }

    @Override
    public void updateBroadcastFinish(BroadcastInfoResponse data) {
        goLive(data);
    }

    @Override
    public void getBroadcastInfoFinish(BroadcastInfoResponse data) {
        hideLoadProgress();
        fill(data);
        // Locking these matches save, which leaves them out of an update.
        findViewById(R.id.click_type).setEnabled(false);
        findViewById(R.id.click_limit).setEnabled(false);
        swOrientation.setEnabled(false);
    }

    @Override
    public void showToast(String msg) {
        // Every message, whether from validation or from the presenter, also closes the progress
        // indicator.
        hideLoadProgress();
        baseShowToast(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or missing data changes nothing.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_TITLE) {
            tvTitle.setText(data.getStringExtra("title"));
        } else if (requestCode == REQUEST_CODE_MONEY) {
            // A returned fee makes access paid and clears the password; a returned password makes
            // it password access and clears the fee.
            setLimit("3", data.getStringExtra("money"), "");
        } else if (requestCode == REQUEST_CODE_PASSWORD) {
            setLimit("1", "", data.getStringExtra("password"));
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including the one that follows finish in goLive.
        present.unSubscribe();
        super.onDestroy();
    }
}

/*
 * Runs a form for setting up a live broadcast, either a new one or an existing one opened by id.
 * Title, start time, access rule, broadcast type, cover image and three switches are collected
 * into the shared infoResponse object and the fee, password, verify, layout and file fields.
 * Editors opened for a result write those fields back in onActivityResult. The create button
 * checks the form and converts infoResponse through create() into request parameters. It then
 * calls createWebinar for a new broadcast or updateWebinar for an existing one, and on success
 * closes this screen and opens NewBroadcastActivity with the returned id.
 */
package com.pelvador.vhlive.module.bronew.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.utils.BoxingFileHelper;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.BaseActivity;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhlive.data.CreateSettingManger;
import com.pelvador.vhlive.module.broadcast.view.EditMoneyActivity;
import com.pelvador.vhlive.module.broadcast.view.EditPassWordActivity;
import com.pelvador.vhlive.module.broadcast.view.EditTextActivity;
import com.pelvador.vhlive.utils.CommonUtil;
import com.pelvador.vhlive.utils.ListUtils;
import com.pelvador.vhlive.utils.OnNoDoubleClickListener;
import com.pelvador.vhlive.utils.image.BoxingConfigHelper;
import com.pelvador.vhlive.widget.ChooseTypeDialog;
import com.pelvador.vhlive.widget.GlideRoundTransform;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.WebinarBaseInfoData;
import com.pelvador.vhss.network.ActivityNetworkRequest;
import com.pelvador.vhss.params.CreateWebinarParams;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pelvador.com.vss.VssSdk;
import pelvador.com.vss.data.UserInfoData;

/**
 * 创建直播界面
 */
public class NewCreateBroadcastActivity extends BaseActivity {
    /**
     * Date format used for every start time shown, parsed or sent: year-month-day, then 24-hour
     * hour and minute, with no seconds. For example, 9:07 in the evening shows as 21:07.
     */
    public final static String TIME_PATTERN3 = "yyyy-MM-dd HH:mm";
    /**
     * The four request codes tell onActivityResult which editor or picker returned. Each must be
     * distinct.
     */
    private final int REQUEST_CODE_TITLE = 100;
    private final int REQUEST_CODE_MONEY = 101;
    private final int REQUEST_CODE_CAMERA = 102;
    private final int REQUEST_CODE_PASSWORD = 103;
    private TextView tvTitle;
    private TextView tvType;
    private TextView tvTime;
    private TextView tvLimit;
    private TextView tvCreate;
    private ImageView ivChoose;
    private Group group;
    private Switch swOrientation;
    private Switch swSave;
    private Switch swPlayBack;
    private Switch swNum;
    private TimePickerView pvTime;
    /**
     * True only when the screen was started with a non-empty "id" extra. In that case the existing
     * broadcast is loaded and updated, not created.
     */
    private boolean fromList = false;
    /**
     * Cover image value sent as img_url. It holds a server URL, or briefly a base64 data URI while
     * an upload runs, or an empty string after a failed upload.
     */
    private String file;
    private String id;
    private String password;
    private String fee;
    /**
     * Access code: "0" is free, "1" is password and "3" is paid. A loaded broadcast may carry
     * other codes.
     */
    private String verify = "0";
    /**
     * Broadcast type code sent as webinar_type: "2" is video (the default), "3" is interactive and
     * "1" is audio.
     */
    private String layout = "2";

    /**
     * Working copy of the form that the create button fills and create() converts. In edit mode it
     * is replaced by the server response, so fields the form does not touch keep their loaded
     * values.
     */
    private WebinarBaseInfoData infoResponse = new WebinarBaseInfoData();

    /**
     * Opens the screen in create mode, because no "id" extra is passed.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, NewCreateBroadcastActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in edit mode. The id is read back in initView, and an empty id still gives
     * create mode.
     */
    public static void startActivity(Context context, String webinarId) {
        Intent intent = new Intent(context, NewCreateBroadcastActivity.class);
        intent.putExtra("id", webinarId);
        context.startActivity(intent);
    }

    /**
     * Builds request parameters from data and the image, fee and password fields. String fields
     * are copied only when non-empty, so empty values keep whatever CreateWebinarParams starts
     * with. The three int flags are always sent as text; for example, auto_record 1 becomes "1".
     */
    private CreateWebinarParams create(WebinarBaseInfoData data) {
        CreateWebinarParams info = new CreateWebinarParams();
        // The image comes from the file field rather than data.img_url. It reflects the latest
        // upload or restore.
        if (!TextUtils.isEmpty(file)) {
            info.img_url = file;
        }
        if (!TextUtils.isEmpty(data.subject)) {
            info.subject = data.subject;
        }
        if (!TextUtils.isEmpty(data.start_time)) {
            info.start_time = data.start_time;
        }
        if (!TextUtils.isEmpty(data.introduction)) {
            info.introduction = data.introduction;
        }
        if (!TextUtils.isEmpty(data.verify)) {
            info.verify = data.verify;
        }
        if (!TextUtils.isEmpty(fee)) {
            info.fee = fee;
        }
        if (!TextUtils.isEmpty(password)) {
            info.password = password;
        }
        if (!TextUtils.isEmpty(data.id)) {
            info.webinar_id = data.id;
        }
        if (!TextUtils.isEmpty(data.webinar_type)) {
            info.webinar_type = data.webinar_type;
        }
        info.hide_watch = String.valueOf(data.hide_watch);
        info.auto_record = String.valueOf(data.auto_record);
        info.webinar_show_type = String.valueOf(data.webinar_show_type);

        return info;
    }

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_broadcast);
    }

    /**
     * Finds the views and installs all listeners first, then decides the mode from the intent. In
     * edit mode it locks the orientation, type and access controls and starts loading the
     * broadcast.
     */
    @Override
    protected void initView() {
        ivChoose = findViewById(R.id.iv_choose);
        group = findViewById(R.id.group);
        tvTime = findViewById(R.id.tv_time);
        tvCreate = findViewById(R.id.tv_create);
        tvTitle = findViewById(R.id.tv_title);
        swSave = findViewById(R.id.sw_save);
        swNum = findViewById(R.id.sw_num);
        swOrientation = findViewById(R.id.sw_orientation);
        swPlayBack = findViewById(R.id.sw_back_play);
        tvType = findViewById(R.id.tv_type);
        tvLimit = findViewById(R.id.tv_limit);
        initEvent();
        // Reading the id after initEvent is fine because the listeners only check fromList when
        // clicked.
        id = getIntent().getStringExtra("id");
        if (!TextUtils.isEmpty(id)) {
            fromList = true;
            tvCreate.setText("开始直播");
        }
        // In edit mode the group view is hidden and the orientation switch and the type and access
        // rows are disabled, so the stored values cannot change here.
        if (fromList) {
            group.setVisibility(View.GONE);
            swOrientation.setTextColor(ContextCompat.getColor(mContext, R.color.color_66_50));
            swOrientation.setEnabled(false);
            swOrientation.setTrackDrawable(getDrawable(R.drawable.shape_switch_track_unable));

            // setCompoundDrawables draws at the drawable's bounds, so the bounds are set to its
            // natural size first. The same Drawable instance is attached to both the type and
            // access text views.
            Drawable more = getResources().getDrawable(R.drawable.svg_ic_more_white);
            more.setBounds(0, 0, more.getMinimumWidth(), more.getMinimumHeight());
            View type = findViewById(R.id.click_type);
            type.setEnabled(false);
            tvType.setTextColor(ContextCompat.getColor(mContext, R.color.color_66_50));
            tvType.setCompoundDrawables(null, null, more, null);
            tvType.setCompoundDrawablePadding(CommonUtil.dip2px(mContext, 10));

            View limit = findViewById(R.id.click_limit);
            limit.setEnabled(false);
            tvLimit.setTextColor(ContextCompat.getColor(mContext, R.color.color_66_50));
            tvLimit.setCompoundDrawables(null, null, more, null);
            tvLimit.setCompoundDrawablePadding(CommonUtil.dip2px(mContext, 10));
            // The loader stays up until getBroadcastInfoFinish or the error path's showToast hides
            // it.
            showLoadProgress();
            ActivityNetworkRequest.getWebinarBaseInfo(id, "", new CallBack<WebinarBaseInfoData>() {
                @Override
                public void onSuccess(WebinarBaseInfoData response) {
                    getBroadcastInfoFinish(response);
                }

                @Override
                public void onError(final int code, final String msgError) {
                    hideLoadProgress();
                    showToast(msgError);
                }
            });

        } else {
            group.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires every clickable control. Editors launched for a result report back through
     * onActivityResult using the matching request code.
     */
    private void initEvent() {
        ivChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a cache directory the picker is not started and a "selection failed"
                // toast is shown.
                String dir = BoxingFileHelper.getCacheDir(mContext);
                if (TextUtils.isEmpty(dir)) {
                    baseShowToast("选择失败");
                    return;
                }
                BoxingConfig singleImgConfig = BoxingConfigHelper.getPersonConfig(dir);
                // The result comes back under REQUEST_CODE_CAMERA, where the first picked image is
                // encoded and uploaded.
                Boxing.of(singleImgConfig).withIntent(mContext, BoxingActivity.class).start(NewCreateBroadcastActivity.this, REQUEST_CODE_CAMERA);
            }
        });
        // Turning the switch on fills the form from the last locally saved setup. Turning it off
        // does nothing, so the restored values stay.
        swSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    getSaveData();
                }
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                closeWindow();
            }
        });
        // Checked shows the vertical label and later sends webinar_show_type 0. Unchecked shows
        // horizontal and sends 1.
        swOrientation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    swOrientation.setText(R.string.vertical);
                } else {
                    swOrientation.setText(R.string.horizontal);
                }
            }
        });
        // Offers free, paid and password. Free applies at once, and the other two open an editor
        // whose result sets the fields.
        findViewById(R.id.click_limit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = new ArrayList<>();
                list.add("免费");
                list.add("付费");
                list.add("密码");
                ChooseTypeDialog dialog = new ChooseTypeDialog(mContext, list);
                dialog.setOnItemClickLister(new ChooseTypeDialog.onItemClickLister() {
                    @Override
                    public void onItemClick(int position) {
                        // The switch treats position 1 as the first entry, so 1, 2 and 3 match
                        // free, paid and password in list order. Any other position is ignored.
                        switch (position) {
                            case 1:

                                // Free clears fee and password so that neither is sent, and resets
                                // verify to "0".
                                tvLimit.setText("免费");
                                fee = "";
                                password = "";
                                verify = "0";
                                break;
                            case 2:
                                // Fee, password and verify change only when the editor returns
                                // RESULT_OK with data, in onActivityResult. Cancelling keeps the
                                // previous access setting.
                                EditMoneyActivity.startActivityForResult(NewCreateBroadcastActivity.this, fee, REQUEST_CODE_MONEY);
                                break;
                            case 3:
                                EditPassWordActivity.startActivityForResult(NewCreateBroadcastActivity.this, password, REQUEST_CODE_PASSWORD);
                                break;
                        }
                    }
                });
                dialog.show();
            }
        });
        // Offers video, interactive and audio. Positions 1 to 3 map to layout codes "2", "3" and
        // "1", the same codes getSaveData and getBroadcastInfoFinish read back.
        findViewById(R.id.click_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = new ArrayList<>();
                list.add("视频直播");
                list.add("互动直播");
                list.add("音频直播");
                ChooseTypeDialog dialog = new ChooseTypeDialog(mContext, list);
                dialog.setOnItemClickLister(new ChooseTypeDialog.onItemClickLister() {
                    @Override
                    public void onItemClick(int position) {
                        switch (position) {
                            case 1:
                                tvType.setText("视频直播");
                                layout = "2";
                                break;
                            case 2:
                                tvType.setText("互动直播");
                                layout = "3";
                                break;
                            case 3:
                                tvType.setText("音频直播");
                                layout = "1";
                                break;
                        }
                    }
                });
                dialog.show();
            }
        });
        // The picker's lower bound and first shown date come from the stored start time in edit
        // mode, otherwise from the current moment.
        findViewById(R.id.click_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c;
                if (fromList) {
                    // StringToCalendar returns null when start_time does not parse with
                    // TIME_PATTERN3.
                    c = StringToCalendar(infoResponse.start_time);
                } else {
                    c = Calendar.getInstance();
                }
                //时间选择器 ，自定义布局
                if (pvTime == null) {
                    // The picker is built only on the first click and reused afterwards. Later
                    // clicks therefore keep the range and starting date computed the first time.
                    // The type array shows year, month, day, hour and minute but not seconds.
                    // setRangDate(c, null) makes c the earliest choice and sets no upper limit.
                    // The chosen date is written to tvTime as text, and the create button reads it
                    // back from there.
                    pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {//选中事件回调
                            tvTime.setText(dateToString(date));
                        }
                    }).setType(new boolean[]{true, true, true, true, true, false})
                            .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                            .setSubmitColor(ContextCompat.getColor(mContext, R.color.color_FC5659))
                            .setCancelColor(ContextCompat.getColor(mContext, R.color.color_66))
                            .setLineSpacingMultiplier(2.2f)//显示行间距
                            .setItemVisibleCount(6)
                            .setRangDate(c, null)
                            .setDate(c)
                            .setLayoutRes(R.layout.item_time_choose, new CustomListener() {
                                @Override
                                public void customLayout(View v) {
                                    // The custom layout replaces the picker's own buttons, so
                                    // cancel only dismisses it and nothing is written to tvTime.
                                    v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            pvTime.dismiss();
                                        }
                                    });
                                    v.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // returnData passes the current wheel selection to the
                                            // OnTimeSelectListener above, which fills tvTime
                                            // before the picker closes.
                                            pvTime.returnData();
                                            pvTime.dismiss();
                                        }
                                    });
                                }
                            })
                            .build();
                }
                pvTime.show();
            }
        });
        // The current title is passed to the editor as its starting text. The new one arrives
        // under REQUEST_CODE_TITLE.
        findViewById(R.id.click_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = tvTitle.getText().toString();
                EditTextActivity.startActivityForResult(NewCreateBroadcastActivity.this, title, REQUEST_CODE_TITLE);
            }
        });
        // Checks that a title and a start time are present and stops with a toast if not. It then
        // copies the form into infoResponse and sends it. Edit mode leaves verify, webinar_type
        // and webinar_show_type as loaded, because those controls are locked there.
        tvCreate.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String subject = tvTitle.getText().toString().trim();
                if (TextUtils.isEmpty(subject)) {
                    showToast("请设置直播标题");
                    return;
                }
                // Fields are written into infoResponse as each check passes. A failed time check
                // therefore still leaves the new subject stored.
                infoResponse.subject = subject;
                String startTime = tvTime.getText().toString().trim();
                if (TextUtils.isEmpty(startTime)) {
                    showToast("请设置直播时间");
                    return;
                }
                infoResponse.start_time = startTime;
                // img_url here is only stored. create() takes the image from the file field
                // directly.
                infoResponse.img_url = file;
                // Each switch becomes 1 when checked and 0 otherwise. For example, a checked
                // playback switch sends auto_record "1".
                infoResponse.auto_record = swPlayBack.isChecked() ? 1 : 0;
                infoResponse.hide_watch = swNum.isChecked() ? 1 : 0;

                infoResponse.fee = fee;
                infoResponse.password = password;
                // An empty verify is not copied, so create() then omits it as well.
                if (!fromList) {
                    if (!TextUtils.isEmpty(verify)) {
                        infoResponse.verify = verify;
                    }
                    infoResponse.webinar_type = layout;
                    infoResponse.webinar_show_type = swOrientation.isChecked() ? 0 : 1;

                    // On success the returned id is used to open the broadcaster screen.
                    ActivityNetworkRequest.createWebinar(create(infoResponse), new CallBack<String>() {
                        @Override
                        public void onSuccess(final String webinarId) {
                            hideLoadProgress();
                            //保存当前的数据
                            CreateSettingManger.saveToLocalNew(infoResponse, mContext);
                            // The screen is finished before the next one starts, so going back
                            // from the broadcaster screen does not return to this form.
                            finish();
                            // Sets the current user's id, name and picture on the VssSdk instance
                            // before the broadcaster screen opens. The fixed string arguments are
                            // the same in both branches.
                            VssSdk.getInstance().setUserInfo(
                                    new UserInfoData(UserManger.getUserResponseId(), UserManger.getUserResponseName(), UserManger.getUserResponsePic(), "1", "3", "1", "0"));
                            // 跳转到主播页
                            NewBroadcastActivity.startActivity(NewCreateBroadcastActivity.this, infoResponse.webinar_show_type, infoResponse.webinar_type, webinarId);
                        }

                        @Override
                        public void onError(final int code, final String msgError) {
                            hideLoadProgress();
                            showToast(msgError);
                        }
                    });
                } else {//点击开始直播
                    // Sends the same parameters with webinar_id filled from the loaded broadcast.
                    // This branch does not save the setup locally.
                    ActivityNetworkRequest.updateWebinar(create(infoResponse), new CallBack<String>() {
                        @Override
                        public void onSuccess(final String webinarId) {
                            hideLoadProgress();
                            finish();
                            Log.e("intent", "new id  " + webinarId);
                            VssSdk.getInstance().setUserInfo(
                                    new UserInfoData(UserManger.getUserResponseId(), UserManger.getUserResponseName(), UserManger.getUserResponsePic(), "1", "3", "1", "0"));
                            // 跳转到主播页
                            NewBroadcastActivity.startActivity(NewCreateBroadcastActivity.this, infoResponse.webinar_show_type, infoResponse.webinar_type, webinarId);
                        }

                        @Override
                        public void onError(final int code, final String msgError) {
                            hideLoadProgress();
                            showToast(msgError);
                        }
                    });
                }
                // Both request callbacks hide this loader, directly and again through showToast on
                // error.
                showLoadProgress();
            }
        });
    }

    private void closeWindow() {
        finish();
    }

    /**
     * Formats a picked date with TIME_PATTERN3. If formatting throws, it returns an empty string,
     * and an empty tvTime then blocks creation.
     */
    public static String dateToString(Date data) {
        String formatStr = "";
        Locale local = new Locale("zh", "ZN");

        try {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    TIME_PATTERN3, local);
            formatStr = formatter.format(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatStr;
    }

    /**
     * Normalises a server time string to TIME_PATTERN3. DateFormat.parse reads only the leading
     * text it needs, so a value with trailing seconds loses them. Null or unparseable input is
     * returned unchanged, because the result stays empty.
     */
    public static String StringFormat(String str) {
        String res = "";
        SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_PATTERN3);
        try {
            Date date = timeFormat.parse(str);
            res = timeFormat.format(date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(res)) {
            return str;
        }
        return res;
    }

    /**
     * Parses a TIME_PATTERN3 string into a Calendar. It returns null if parsing fails, including
     * for null input.
     */
    public Calendar StringToCalendar(String str) {
        Locale local = new Locale("zh", "ZN");
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_PATTERN3, local);
        Calendar calendar = null;
        try {
            Date date = sdf.parse(str);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Refills the form from the setup saved after the last successful create. It does nothing when
     * none is saved.
     */
    private void getSaveData() {
        WebinarBaseInfoData info = CreateSettingManger.getFromLocalNew(mContext);
        if (info == null) {
            return;
        }
        // The start time is cleared rather than restored, so a fresh time must be chosen before
        // creating.
        tvTime.setText("");
        tvTitle.setText(info.subject);
        // An unrecognised webinar_type is still copied to layout, but the type label is then left
        // unchanged.
        layout = info.webinar_type;
        if ("1".equals(info.webinar_type)) {
            tvType.setText("音频直播");
        } else if ("2".equals(info.webinar_type)) {
            tvType.setText("视频直播");
        } else if ("3".equals(info.webinar_type)) {
            tvType.setText("互动直播");
        }
        // Both secrets are cleared first so that only the one matching the saved verify code is
        // kept. For example, verify "3" keeps only the fee.
        password = "";
        fee = "";
        if (TextUtils.equals("3", info.verify)) {
            verify = "3";
            fee = info.fee;
            tvLimit.setText("付费");
        } else if (TextUtils.equals("1", info.verify)) {
            verify = "1";
            password = info.password;
            tvLimit.setText("密码");
        } else {
            verify = "0";
            tvLimit.setText("免费");
        }

        // The switches use the same encodings as the create button: show type 0 means checked
        // orientation, and flags equal to 1 mean checked.
        swOrientation.setChecked(info.webinar_show_type == 0);
        swPlayBack.setChecked(1 == info.auto_record);
        swNum.setChecked(1 == info.hide_watch);

        Glide.with(mContext)
                .load(UserManger.judgePic(info.img_url))
                .apply(new RequestOptions().transforms(new GlideRoundTransform(mContext, 4)).placeholder(R.mipmap.icon_change_image_bg).error(R.mipmap.icon_change_image_bg))
                .into(ivChoose);

        // Reusing the saved URL means the restored cover is sent without another upload.
        file = info.img_url;
    }

    /**
     * Callback for the edit-mode load. It hides the loader, replaces infoResponse with the server
     * data, and fills every control and field from it. fee and password are set only in their
     * matching verify case, so otherwise they keep their current values.
     */
    public void getBroadcastInfoFinish(WebinarBaseInfoData response) {
        hideLoadProgress();
        infoResponse = response;
        file = response.img_url;
        layout = response.webinar_type;
        // StringFormat strips anything after the minutes, so the create button sends the time back
        // in TIME_PATTERN3 form.
        tvTime.setText(StringFormat(response.start_time));
        tvTitle.setText(response.subject);

        swPlayBack.setChecked(1 == response.auto_record);
        swNum.setChecked(1 == response.hide_watch);
        swOrientation.setChecked(response.webinar_show_type == 0);
        layout = response.webinar_type;
        if ("1".equals(response.webinar_type)) {
            tvType.setText("音频直播");
        } else if ("2".equals(response.webinar_type)) {
            tvType.setText("视频直播");
        } else if ("3".equals(response.webinar_type)) {
            tvType.setText("互动直播");
        }

        // A missing verify shows as free. Codes 2, 4, 5 and 6 are display-only, because this
        // screen has no editor for them.
        verify = response.verify;
        switch (String.valueOf(response.verify)) {
            case "1":
                password = response.password;
                tvLimit.setText("密码");
                break;
            case "2":
                tvLimit.setText("白名单");
                break;
            case "3":
                fee = response.fee;
                tvLimit.setText("付费");
                break;
            case "4":
                tvLimit.setText("邀请码");
                break;
            case "5":
                tvLimit.setText("报名表单");
                break;
            case "6":
                tvLimit.setText("付费/邀请码");
                break;
            default:
                tvLimit.setText("免费");
                break;
        }

        Glide.with(mContext)
                .load(UserManger.judgePic(response.img_url))
                .apply(new RequestOptions().transforms(new GlideRoundTransform(mContext, 4)).placeholder(R.mipmap.icon_change_image_bg).error(R.mipmap.icon_change_image_bg))
                .into(ivChoose);
    }

    /**
     * Every error toast from this screen also dismisses the loading indicator.
     */
    public void showToast(String msg) {
        hideLoadProgress();
        baseShowToast(msg);
    }


    /**
     * 处理选择结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent or any result other than RESULT_OK is ignored. For example, backing out of
        // the password editor keeps the previous fee, password and verify.
        if (data == null) {
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        // Each access result clears the other secret, so at most one of fee and password is
        // non-empty after an edit here.
        if (requestCode == REQUEST_CODE_TITLE) {
            String title = data.getStringExtra("title");
            tvTitle.setText(title);
        } else if (requestCode == REQUEST_CODE_MONEY) {
            fee = data.getStringExtra("money");
            tvLimit.setText("付费");
            password = "";
            // verify "3" means paid and "1" means password. These match the verify codes that
            // getSaveData and getBroadcastInfoFinish read back.
            verify = "3";
        } else if (requestCode == REQUEST_CODE_PASSWORD) {
            password = data.getStringExtra("password");
            tvLimit.setText("密码");
            fee = "";
            verify = "1";
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            // Only the first picked item is used, and only when it is an ImageMedia. Empty results
            // and other media types are ignored.
            final List<BaseMedia> medias = Boxing.getResult(data);
            if (ListUtils.isEmpty(medias)) {
                return;
            }
            final BaseMedia media = medias.get(0);
            if (!(media instanceof ImageMedia)) {
                return;
            }
            // file briefly holds the encoded image, which is the payload uploadFile sends. A
            // successful upload replaces it with the returned URL.
            file = imageToBase64(((ImageMedia) media).getPath());
            showLoadProgress();
            // While the upload runs, the loader is shown and the cover view still shows the
            // previous image.
            ActivityNetworkRequest.uploadFile(file, new CallBack<String>() {
                @Override
                public void onSuccess(String urlFile) {
                    hideLoadProgress();
                    // The returned URL becomes the img_url for create(), and the cover view loads
                    // it with rounded corners.
                    file = urlFile;
                    Glide.with(mContext).load(UserManger.judgePic(urlFile))
                            .apply(new RequestOptions().transforms(new GlideRoundTransform(mContext, 4)).placeholder(R.mipmap.icon_change_image_bg).error(R.mipmap.icon_change_image_bg))
                            .into(ivChoose);
                }

                @Override
                public void onError(final int code, final String msgError) {
                    showToast(msgError);
                    hideLoadProgress();
                    // Clearing file makes create() omit img_url.
                    file = "";
                }
            });

        }
    }

    /**
     * Reads the whole file into a buffer sized by available() and Base64-encodes it without line
     * breaks. It prefixes the result with a data URI header whose type is fixed as image/png. An
     * empty or null path returns null before any reading.
     */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The stream is closed in the finally block, whether reading succeeds or throws.
        InputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(path);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //写入数组
            is.read(data);
            //不换行编码
            result = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The prefix is added even when reading failed, in which case result is still null.
        return "data:image/png;base64," + result;
    }
}

/*
 * Shows the signed-in user's webinars as a paged list with pull-to-refresh and load-more, and
 * opens one of two broadcast activities from the start button or a tapped row. onResume and the
 * refresh listener set page to 1 and call getBroadcastList. The load-more listener advances page
 * first. Both network callbacks then read the shared page field to decide whether results replace
 * or extend the adapter data. Starting a broadcast first needs camera and microphone permission,
 * requested under REQUEST_PUSH and reported in onRequestPermissionsResult. RoomListAdapter binds
 * each row and a per-row menu for role invites and sharing.
 */
package com.pelvador.vhlive.module.main.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.umeng.socialize.UMShareAPI;
import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.BaseActivity;
import com.pelvador.vhlive.base.MyApplication;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhlive.module.broadcast.view.CreateBroadcastActivity;
import com.pelvador.vhlive.module.bronew.view.NewCreateBroadcastActivity;
import com.pelvador.vhlive.utils.BaseUtil;
import com.pelvador.vhlive.utils.ListUtils;
import com.pelvador.vhlive.utils.OnNoDoubleClickListener;
import com.pelvador.vhlive.widget.ChooseTypeDialog;
import com.pelvador.vhlive.widget.GlideRoundTransform;
import com.pelvador.vhlive.widget.MainListPopup;
import com.pelvador.vhlive.widget.MyImageSpan;
import com.pelvador.vhlive.widget.ShareDialog;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.WebinarinfoListData;
import com.pelvador.vhss.network.ActivityNetworkRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 主列表页（直播列表）
 */
public class MainListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private RoomListAdapter adapter;
    /**
     * 1-based number of the page most recently requested. The listeners change it before a
     * request, and the getBroadcastList callbacks read it only after the response arrives, so it
     * must not change in between.
     */
    private int page = 1;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Request code for the camera and microphone request; onRequestPermissionsResult acts only on
     * this code.
     */
    private static final int REQUEST_PUSH = 0;
    /**
     * Pattern that dateToString uses both to parse and to format row start times.
     */
    public final static String TIME_PATTERN3 = "yyyy-MM-dd HH:mm";
    private MainListPopup mainListPopup;
    private ImageView ivAvatar;
    private TextView tvName;


    /**
     * Launches the list with a plain intent that carries no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MainListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main_list);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recycle_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        //设置用户信息
        tvName.setText(BaseUtil.getLimitString(UserManger.getUserResponseName()));
        Glide.with(this).load(UserManger.judgePic(UserManger.getUserResponsePic())).apply(new RequestOptions().placeholder(R.mipmap.ic_avatar).error(R.mipmap.ic_avatar).transforms(new CircleCrop())).into(ivAvatar);

        //这里用线性显示 类似于listview
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new RoomListAdapter();
        recyclerView.setAdapter(adapter);
        // Binds the adapter to this RecyclerView, which the quick-adapter load-more footer and
        // disableLoadMoreIfNotFullPage work against.
        adapter.bindToRecyclerView(recyclerView);
        // Keeps load-more from firing when the rows do not fill the screen. It is called again
        // with the view after each first-page result or first-page failure.
        adapter.disableLoadMoreIfNotFullPage();
        mainListPopup = new MainListPopup(mContext);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While the popup is open, refresh, load-more, item clicks and the create button
                // do nothing; a blocked pull only stops the refresh spinner.
                if (mainListPopup != null && mainListPopup.isShowing()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                page = 1;
                getBroadcastList();
            }
        });


        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (mainListPopup != null && mainListPopup.isShowing()) {
                    return;
                }
                // The page is advanced before the request, and onError steps it back, so a failed
                // load-more asks for the same page on the next attempt.
                page++;
                getBroadcastList();
            }
        }, recyclerView);


        findViewById(R.id.tv_star).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (mainListPopup != null && mainListPopup.isShowing()) {
                    return;
                }
                // Blocked while MyApplication.rollBack is set. showToast here also stops any
                // refresh spinner and load progress.
                if (MyApplication.rollBack) {
                    showToast("服务器维护中");
                    return;
                }
                // getPushPermission returns false when it has to ask, so nothing opens on this tap
                // and the user must tap again after granting. UserManger.JumpNew decides which of
                // the two activities opens.
                if (getPushPermission()) {
                    if (UserManger.JumpNew()) {
                        NewCreateBroadcastActivity.startActivity(MainListActivity.this);
                    } else {
                        CreateBroadcastActivity.startActivity(MainListActivity.this);
                    }
                }
            }
        });

        View vMore = findViewById(R.id.iv_more);
        vMore.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Anchors the popup to the more icon with fixed offsets. The popup's showing state
                // is what the other listeners check before doing anything.
                mainListPopup.show(vMore, 10, -45);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (mainListPopup != null && mainListPopup.isShowing()) {
                    return;
                }
                // The progress is shown before the row checks run. In the rollBack branch it is
                // cleared again through showToast.
                showLoadProgress();
                WebinarinfoListData.ListBean info = (WebinarinfoListData.ListBean) adapter.getData().get(position);
                if (info != null && !TextUtils.isEmpty(info.webinar_id)){
                    // is_new_version "3" opens NewCreateBroadcastActivity, and only this path
                    // checks rollBack. Any other value opens CreateBroadcastActivity with the same
                    // webinar_id.
                    if ("3".equals(info.is_new_version)) {
                        if (MyApplication.rollBack) {
                            showToast("服务器维护中");
                            return;
                        }
                        NewCreateBroadcastActivity.startActivity(mContext, info.webinar_id);
                    } else {
                        CreateBroadcastActivity.startActivity(mContext, info.webinar_id);
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen reloads from the first page, so the list reflects changes
        // made in activities opened from here.
        page = 1;
        getBroadcastList();
        showLoadProgress();
    }

    /**
     * Requests the current page for the signed-in user's id with the fixed filter string
     * "1,2,3,5". Both callbacks clear the progress and the refresh spinner before handling the
     * result.
     */
    public void getBroadcastList() {
        ActivityNetworkRequest.getWebinarList(page, UserManger.getUserResponseId(), "1,2,3,5", new CallBack<WebinarinfoListData>() {
            @Override
            public void onSuccess(WebinarinfoListData data) {
                hideLoadProgress();
                if (refreshLayout!=null){
                    refreshLayout.setRefreshing(false);
                }
                List<WebinarinfoListData.ListBean> list = data.list;
                // The first page replaces the data. For example, 7 rows are set as new data, the
                // empty hint is hidden, and since 7 < 10, load-more is switched off. A null or
                // empty list shows the empty hint and returns early.
                if (page == 1) {
                    adapter.setNewData(list);
                    adapter.disableLoadMoreIfNotFullPage(recyclerView);
                    if (ListUtils.isEmpty(list)) {
                        findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                        return;
                    }else {
                        findViewById(R.id.tv_empty).setVisibility(View.GONE);
                    }
                    if (list.size() < 10) {
                        adapter.setEnableLoadMore(false);
                    }
                }else {
                    // Later pages append. For example, 10 rows go through addData and then
                    // loadMoreComplete, so another page can be requested. 4 rows are added and
                    // then loadMoreEnd marks the end. A null or empty list only calls loadMoreEnd.
                    findViewById(R.id.tv_empty).setVisibility(View.GONE);
                    if (list != null && list.size() > 0) {
                        adapter.addData(list);
                        if (list.size() < 10) {
                            adapter.loadMoreEnd();
                            return;
                        }
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                }


            }

            @Override
            public void onError(int i, String s) {
                hideLoadProgress();
                if (refreshLayout!=null){
                    refreshLayout.setRefreshing(false);
                }
                // The server message is shown for both first-page and later-page failures.
                baseShowToast(s);
                // A first-page failure clears the list and shows the empty hint. A later-page
                // failure keeps existing rows, steps the page back and stops the loading footer, so
                // the user can retry it.
                if (page==1){
                    findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                    adapter.setNewData(null);
                    adapter.disableLoadMoreIfNotFullPage(recyclerView);
                }else {
                    page--;
                    adapter.loadMoreComplete();
                }
            }
        });
    }


    /**
     * Used for actions that are refused, so a spinner or progress started earlier does not stay on
     * screen behind the toast.
     */
    public void showToast(String msg){
        if (refreshLayout!=null){
            refreshLayout.setRefreshing(false);
        }
        hideLoadProgress();
        baseShowToast(msg);
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean getPushPermission() {
        if (PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.CAMERA)
                && PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.RECORD_AUDIO)) {
            return true;
        }
        requestPermissions(new String[]{Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        }, REQUEST_PUSH);
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PUSH) {
            // Counts as granted only when exactly two results come back and both are granted. An
            // empty result array, as Android returns for an interrupted request, therefore shows
            // the denial toast.
            boolean audioPermission = grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (!audioPermission) {
                baseShowToast("未获取到音视频设备权限，请前往获取权限");
            }
        }

    }

    /**
     * 按 yyyy-MM-dd HH:mm 重新格式化时间字符串，解析失败时原样返回
     */
    public static String dateToString(String dateStr) {
        // A new formatter is built on each call. SimpleDateFormat.parse reads from the start of
        // the text and ignores trailing characters, so a value with seconds comes back without
        // them.
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_PATTERN3);
        String time;
        try {
            Date date = sdf.parse(dateStr);
            time = sdf.format(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            time = dateStr;
        }
        return time;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to UMShareAPI.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Binds item_live_list rows from ListBean entries. It is an inner class so convert can pass
     * MainListActivity.this to Glide and the rounded-corner transform.
     */
    class RoomListAdapter extends BaseQuickAdapter<WebinarinfoListData.ListBean, BaseViewHolder> {


        public RoomListAdapter() {
            super(R.layout.item_live_list);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, final WebinarinfoListData.ListBean info) {
            ImageView ivCover = helper.getView(R.id.cover_im);
            // The cover goes through UserManger.judgePic and a rounded-corner transform, with no
            // placeholder or error image.
            Glide.with(MainListActivity.this).load(UserManger.judgePic(info.img_url)).apply(new RequestOptions().transforms(new GlideRoundTransform(MainListActivity.this, 10))).into(ivCover);

            helper.setText(R.id.des_tv, info.subject);
            helper.setText(R.id.live_time_tv, MainListActivity.dateToString(info.start_time));
            // webinar_type "1", "2" and "3" each map to a type label; any other value sets no text
            // on live_type.
            if ("1".equals(info.webinar_type)) {
                helper.setText(R.id.live_type, "音频直播");
            } else if ("2".equals(info.webinar_type)) {
                helper.setText(R.id.live_type, "视频直播");
            } else if ("3".equals(info.webinar_type)) {
                helper.setText(R.id.live_type, "互动直播");
            }
            // State 1 draws an icon span over the first of the two leading spaces of "  直播" on a
            // live background. States 4 and 5 use different labels but share one background. Any
            // other state leaves tv_tag unchanged.
            if (info.webinar_state == 1) {
                helper.getView(R.id.tv_tag).setBackgroundResource(R.drawable.shape_list_live);
                MyImageSpan myImageSpan = new MyImageSpan(mContext, R.mipmap.icon_live);
                SpannableString spannableString = new SpannableString("  直播");
                spannableString.setSpan(myImageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                helper.setText(R.id.tv_tag, spannableString);
            } else if (info.webinar_state == 2) {
                helper.setText(R.id.tv_tag, "预告");
                helper.getView(R.id.tv_tag).setBackgroundResource(R.drawable.shape_list_foreshow);
            } else if (info.webinar_state == 3) {
                helper.setText(R.id.tv_tag, "结束");
                helper.getView(R.id.tv_tag).setBackgroundResource(R.drawable.shape_list_over);
            } else if (info.webinar_state == 4) {
                helper.setText(R.id.tv_tag, "点播");
                helper.getView(R.id.tv_tag).setBackgroundResource(R.drawable.shape_list_back);
            } else if (info.webinar_state == 5) {
                helper.setText(R.id.tv_tag, "回放");
                helper.getView(R.id.tv_tag).setBackgroundResource(R.drawable.shape_list_back);
            }
            helper.getView(R.id.iv_more).setOnClickListener(new OnNoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Builds a two-entry menu for this row. The switch below acts on which values
                    // 1 and 2; any other value does nothing.
                    List<String> list = new ArrayList<>();
                    list.add("角色邀请");
                    list.add("分享");
                    ChooseTypeDialog dialog = new ChooseTypeDialog(mContext, list);
                    dialog.setOnItemClickLister(new ChooseTypeDialog.onItemClickLister() {
                        @Override
                        public void onItemClick(int which) {
                            switch (which) {
                                case 1:
                                    // 角色邀请
                                    if ("3".equals(info.is_new_version)) {
                                        NewRoleInviteActivity.startActivity(mContext, info.webinar_id);
                                    } else {
                                        RoleInviteActivity.startActivity(mContext, info.webinar_id, info.is_privilege);
                                    }
                                    break;
                                case 2:
                                    new ShareDialog(mContext, info).show();
                                    break;
                            }
                        }
                    });
                    dialog.show();
                }
            });

        }
    }


}

/*
 * Shows the streams of an interactive RTC room as pages of a ViewPager, with a row of page dots;
 * while a screen or file stream is present, its render view is page 0 and stream pages follow.
 * setRoomInfo picks the main user id, optionally builds a local stream, creates and initialises
 * the VHInteractive object and enters the room. The nested MyRtcLister then gets room events,
 * posts most of them to the main thread and edits the shared streams list, after which setViews
 * rebuilds the pages and adapter. For a host, the first mixed-stream event sends a layout
 * broadcast and a live-start request. onPause and onResume unpublish and republish, gated by the
 * isStop and finish flags, and finish() releases the RTC object, the headset receiver and the
 * local stream.
 */
package com.pelvador.vhlive.module.bronew.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.pelvador.ilss.VHInteractive;
import com.pelvador.vhallrtc.client.Room;
import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhallrtc.client.VHRenderView;
import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.BaseFragment;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhlive.data.StreamData;
import com.pelvador.vhlive.utils.DensityUtils;
import com.pelvador.vhlive.utils.ListUtils;
import com.pelvador.vhlive.utils.net.HeadsetUtil;
import com.pelvador.vhlive.widget.RenViewUtils;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.WebinarInfoData;
import com.pelvador.vhss.network.ActivityNetworkRequest;
import com.pelvador.vhss.network.DocNetworkRequest;
import com.pelvador.vhss.network.InteractNetworkRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;

public class NewBroadcastRtcFragment extends BaseFragment {
    private WebinarInfoData roomInfo;     // 房间信息
    /**
     * Rebuilt by setViews; when hasShare is true, index 0 is shareView and every stream page sits
     * one index later.
     */
    private List<View> views  = new ArrayList<>();      // viewpage里面的所有视图
    /**
     * Holds only camera and audio streams, never screen or file streams, and setViews moves the
     * stream of the webinar's user to index 0.
     */
    private List<StreamData> streams = new ArrayList<>();         // X个数据流
    private ViewPager viewPager;
    private ViewPageAdapter adapter;
    private LinearLayout pointLayout;// 点的layout
    /**
     * Set by addShareView and cleared by removeShareView and stop(); setViewPic and setViews use
     * it to shift page indices by one.
     */
    private boolean hasShare = false;       // 共享是否存在
    private Stream localStream;     // 本地流
    private VHInteractive pelvadorRTC;     // 互动对象
    /**
     * Stays "-1" until setRoomInfo or setMainId sets it; compared with Stream.userId to find
     * mainStream.
     */
    private String mainId = "-1";   // 主显示的id
    private VHRenderView shareView;     //共享视图
    /**
     * Current page index, kept by the page listener and restored by setViews after each rebuild.
     */
    private int selectPoint = 0;
    private Stream mainStream = null;
    private UpdateMainStreamLister updateMainStreamLister; //更新主流接口回调
    /**
     * True between this client's publish and unpublish events; onPause and finish() only stop
     * publishing when it is set.
     */
    private boolean isPublic = false;
    private boolean inRoom = false;
    /**
     * Set once broadCast succeeds; from then on setViews may send the mix layout and onStreamMixed
     * stops calling broadCast.
     */
    private boolean isPush = false;
    private HeadsetUtil headsetUtil;
    /**
     * Starts true and is set back to true at the end of each onResume; a caller that sets it false
     * before a pause skips that pause's unpublish and the republish at the next resume.
     */
    private boolean isStop = true;
    private String orientation;
    private View rootView;
    /**
     * When true, onResume and onPause return at once, so publishing is left alone.
     */
    private boolean finish = false;
    /**
     * The orientation is stored in the arguments bundle and read in onCreateView; "1" centres the
     * pager and uses the second dot row.
     */
    public static NewBroadcastRtcFragment getInstance(String orientation) {
        NewBroadcastRtcFragment broadcastRtcFragment = new NewBroadcastRtcFragment();
        Bundle b = new Bundle();
        b.putString("orientation", orientation);
        broadcastRtcFragment.setArguments(b);
        return broadcastRtcFragment;
    }

    public void setUpdateMainStreamLister(UpdateMainStreamLister updateMainStreamLister) {
        this.updateMainStreamLister = updateMainStreamLister;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    public Stream getLocalStream() {
        return localStream;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_broadcast_rtc, container, false);
        viewPager = rootView.findViewById(R.id.viewpager);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        // Both sides take the shorter screen side, so the pager is square, for example 1080 by
        // 1080 on a 1080 by 1920 screen.
        layoutParams.width =      Math.min(DensityUtils.getScreenHeight(), DensityUtils.getScreenWidth());
        layoutParams.height = Math.min(DensityUtils.getScreenHeight(), DensityUtils.getScreenWidth());
        orientation = getArguments().getString("orientation");
        if("1".equals(orientation)) {
            layoutParams.gravity = Gravity.CENTER;
            pointLayout = rootView.findViewById(R.id.ll_point2);
        }
        else {
            pointLayout = rootView.findViewById(R.id.ll_point);
            // Any orientation other than "1" keeps the default gravity and puts the pager 100dp
            // below the top.
            layoutParams.topMargin = DensityUtils.dpToPxInt(100);
        }
        viewPager.setLayoutParams(layoutParams);
        adapter = new ViewPageAdapter();
        viewPager.setAdapter(adapter);
        // Only page selection is handled; it keeps selectPoint and the dots in step with swipes so
        // setViews can return to the same page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectPoint = position;
                setChoose(selectPoint);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        adapter.notifyDataSetChanged();
        return rootView;
    }

    /*------------------ 交互部分 -----------------------*/

    /**
     * 设置并初始化RTC
     * @param context 上下文
     * @param roomInfo 房间信息
     */
    public void setRoomInfo(Context context, boolean isLink, WebinarInfoData roomInfo, CallBack callBack) {
        // A null room info returns at once and the callback is never called.
        if(roomInfo == null) return;
        this.roomInfo = roomInfo;
        // A user id in doc_permission, when present, picks the main user; otherwise it is the
        // webinar's own user id.
        if(roomInfo.roomToolsStatusData != null &&!TextUtils.isEmpty(roomInfo.roomToolsStatusData.doc_permission)) {
            mainId = roomInfo.roomToolsStatusData.doc_permission;
        }
        else {
            mainId = String.valueOf(roomInfo.getWebinar().userinfo.user_id);
        }
        // initLocalStream also creates pelvadorRTC when it is null, so the check below then reuses
        // that object rather than making a second one.
        if(isLink) {
            JSONObject info = new JSONObject();
            try {
                info.put("nickName", roomInfo.getJoin_info().getNickname());
                info.put("avatar", roomInfo.getJoin_info().avatar);
                info.put("role", roomInfo.getJoin_info().getRole_name());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            initLocalStream(context, roomInfo.getJoin_info().getRole_name(), info);
        }
        if (pelvadorRTC == null) {
            pelvadorRTC = new VHInteractive(context, new MyRtcLister());
        }
        // onSuccess only means init finished and enterRoom was sent; the connection itself is
        // reported later through MyRtcLister.onDidConnect.
        pelvadorRTC.init(roomInfo.getInteract().getInav_id(), roomInfo.getInteract().getPaas_access_token(), roomInfo.getInteract().room_id, new VHInteractive.InitCallback() {
            @Override
            public void onSuccess() {
                if (headsetUtil == null) {
                    headsetUtil = new HeadsetUtil();
                }
                // The headset receiver is registered on every successful init, and finish()
                // releases it.
                headsetUtil.registerHeadsetReceiver();
                JSONObject info = new JSONObject();
                try {
                    info.put("join_uid", roomInfo.getJoin_info().getThird_party_user_id());
                    info.put("join_uname", roomInfo.getJoin_info().getNickname());
                    info.put("join_role", roomInfo.getJoin_info().getRole_name());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pelvadorRTC.enterRoom(info.toString());
                if(callBack != null) {
                    // Called right after enterRoom is issued, before any room event has arrived.
                    callBack.onSuccess("onSuccess");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Builds the publish options from the role and replaces any earlier local stream; on a
     * JSONException the previous stream is returned unchanged.
     */
    public Stream initLocalStream(Context context, String role, JSONObject info) {
        JSONObject options = new JSONObject();
        try {
//        分辨率
            if (UserManger.isHost(role)) {
                // Only hosts get a bitrate range, 400 to 1000 kbps starting at 700, and 640x480;
                // others send 480x360 with no bitrate keys.
                options.put("minBitrateKbps", 400);
                options.put("currentBitrateKbps", 700);
                options.put("maxBitrateKbps", 1000);
                options.put("frameResolutionType", Stream.PelvadorFrameResolutionValue.PelvadorFrameResolution640x480.getValue());
            } else {
                options.put("frameResolutionType", Stream.PelvadorFrameResolutionValue.PelvadorFrameResolution480x360.getValue());
            }
//        流类型
            options.put("streamType", Stream.PelvadorStreamType.PelvadorStreamTypeAudioAndVideo.getValue());
//            分层
            options.put("numSpatialLayers", 2);
        } catch (JSONException e) {
            e.printStackTrace();
            return localStream;
        }
        // The old stream is disposed before a new one is made, so at most one local stream is
        // held.
        if (localStream != null) {
            localStream.dispose();
            localStream = null;
        }
        if (pelvadorRTC == null) {
            pelvadorRTC = new VHInteractive(context, new MyRtcLister());
        }
        localStream = pelvadorRTC.createLocalStream(options, info.toString());
        return localStream;
    }

    /**
     * 设置主显示流
     * @param id 用户id
     */
    public void setMainId(String id) {
        // A repeated id is ignored; a new one rebuilds the pages, which also updates mainStream
        // and the listener.
        if(TextUtils.equals(mainId, id)) {
            return;
        }
        mainId = id;
        setViews();
    }


    /**
     * 更新信息
     * @param camera 1 摄像头好， 0 摄像头坏
     * @param audio 1 麦克风好， 0 麦克风坏
     */
    public void  updatePic(String user_id, int audio, int camera) {
        // An audio or camera value of -1 means no change; when audio is not -1 only the audio path
        // runs and the camera value goes to setViewPic unused for the stored state.
        if (ListUtils.isEmpty(streams)) {
            return;
        }
        for (int i = 0; i < streams.size(); i++) {
            StreamData data = streams.get(i);
            // Matches on the user id, so the first stream of that user is updated and the method
            // returns.
            if (user_id.equals(data.getStream().userId)) {
                if (audio != -1) {
                    data.setVoice(audio);
                    // Removing and re-adding at index i keeps the entry's position, which
                    // setViewPic uses to find its page and slot.
                    streams.remove(i);
                    streams.add(i, data);
                    // No avatar path is passed for an audio change, since the avatar only loads
                    // when the camera value is not -1.
                    setViewPic(i, audio, camera, "");
                    adapter.notifyDataSetChanged();
                    return;
                } else {
                    // Example: updatePic("7", -1, 0) for the stream at index 2 stores camera 0 and
                    // shows the avatar in slot 3 of the first stream page.
                    if (camera != -1) {
                        data.setCamera(camera);
                        streams.remove(i);
                        streams.add(i, data);
                        setViewPic(i, audio, camera, data.getAvatar());
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * 禁言操作
     */
    public void noSpeak() {
        // Does nothing before the RTC object exists; otherwise roomInfo must already be set.
        if (pelvadorRTC != null) {
            if (localStream != null) {
                pelvadorRTC.unpublish();
            }
            // A host sends room command 2 through the RTC object, while other roles ask the server
            // through ownerNoSpeak.
            if (UserManger.isHost(roomInfo.getJoin_info().getRole_name())) {
                pelvadorRTC.broadcastRoom(2, null);
            } else {
                InteractNetworkRequest.ownerNoSpeak(roomInfo.interact.room_id, null);
            }
        }
    }

    /**
     * 取消发布
     */
    public void unpublish() {
        // Throws if called before setRoomInfo or initLocalStream has created pelvadorRTC.
        pelvadorRTC.unpublish();
    }

    /**
     * 发言操作
     */
    public void speak(final CallBack callBack) {
            // Publishing starts only after the server accepts the speak request; on error nothing
            // is published and the error is passed on.
            InteractNetworkRequest.speak(roomInfo.getInteract().room_id, new CallBack() {
                @Override
                public void onSuccess(Object o) {
                    pelvadorRTC.publish();
                    if(callBack != null) {
                        callBack.onSuccess("");
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if(callBack != null) {
                        callBack.onError(i, s);
                    }
                }
            });
    }

    /**
     * Maps a stream index to a slot: indices 0 to 3 are slots 1 to 4 of the first stream page and
     * 4 and 5 are slots 1 and 2 of the next, each page one later when a share page is present;
     * other indices are ignored.
     */
    private void setViewPic(int item, int audio, int camera, String path) {
        if (ListUtils.isEmpty(views)) {
            return;
        }
        switch (item) {
            case 0:
                View view1 = null;
                if (hasShare) {
                    view1 = views.get(1);
                } else {
                    view1 = views.get(0);
                }
                if (audio != -1) {
                    // The state shown comes from the stored StreamData, not from the argument; the
                    // argument only decides whether this part runs.
                    boolean canSpeak = 1 == streams.get(item).getVoice();
                    // A voice value of 1 hides the muted icon; any other value shows it.
                    if (canSpeak) {
                        view1.findViewById(R.id.iv_audio1).setVisibility(View.GONE);
                    } else {
                        view1.findViewById(R.id.iv_audio1).setVisibility(View.VISIBLE);
                    }
                }
                if (camera != -1) {
                    boolean opencamera = 1 == streams.get(item).getCamera();
                    if (opencamera) {
                        view1.findViewById(R.id.avatar1).setVisibility(View.GONE);
                        view1.findViewById(R.id.iv_video1).setVisibility(View.GONE);
                    } else {
                        // With the camera off, the avatar and the video-off icon are shown and the
                        // avatar is loaded as a circle, using the default avatar as placeholder
                        // and on error.
                        ImageView image = view1.findViewById(R.id.avatar1);
                        image.setVisibility(View.VISIBLE);
                        view1.findViewById(R.id.iv_video1).setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(UserManger.judgePic(path)).apply(new RequestOptions().placeholder(R.mipmap.ic_avatar).error(R.mipmap.ic_avatar)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(image);
                    }
                }
                break;
            case 1:
                View view2 = null;
                if (hasShare) {
                    view2 = views.get(1);
                } else {
                    view2 = views.get(0);
                }
                if (audio != -1) {
                    boolean canSpeak = 1 == streams.get(item).getVoice();
                    if (canSpeak) {
                        view2.findViewById(R.id.iv_audio2).setVisibility(View.GONE);
                    } else {
                        view2.findViewById(R.id.iv_audio2).setVisibility(View.VISIBLE);
                    }
                }
                if (camera != -1) {
                    boolean opencamera = 1 == streams.get(item).getCamera();
                    if (opencamera) {
                        view2.findViewById(R.id.avatar2).setVisibility(View.GONE);
                        view2.findViewById(R.id.iv_video2).setVisibility(View.GONE);
                    } else {
                        ImageView image = view2.findViewById(R.id.avatar2);
                        image.setVisibility(View.VISIBLE);
                        view2.findViewById(R.id.iv_video2).setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(UserManger.judgePic(path)).apply(new RequestOptions().placeholder(R.mipmap.ic_avatar).error(R.mipmap.ic_avatar)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(image);
                    }
                }
                break;
            case 2:
                View view3 = null;
                if (hasShare) {
                    view3 = views.get(1);
                } else {
                    view3 = views.get(0);
                }
                if (audio != -1) {
                    boolean canSpeak = 1 == streams.get(item).getVoice();
                    if (canSpeak) {
                        view3.findViewById(R.id.iv_audio3).setVisibility(View.GONE);
                    } else {
                        view3.findViewById(R.id.iv_audio3).setVisibility(View.VISIBLE);
                    }
                }
                if (camera != -1) {
                    boolean opencamera = 1 == streams.get(item).getCamera();
                    if (opencamera) {
                        view3.findViewById(R.id.avatar3).setVisibility(View.GONE);
                        view3.findViewById(R.id.iv_video3).setVisibility(View.GONE);
                    } else {
                        ImageView image = view3.findViewById(R.id.avatar3);
                        image.setVisibility(View.VISIBLE);
                        view3.findViewById(R.id.iv_video3).setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(UserManger.judgePic(path)).apply(new RequestOptions().placeholder(R.mipmap.ic_avatar).error(R.mipmap.ic_avatar)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(image);
                    }
                }
                break;
            case 3:
                View view4 = null;
                if (hasShare) {
                    view4 = views.get(1);
                } else {
                    view4 = views.get(0);
                }
                if (audio != -1) {
                    boolean canSpeak = 1 == streams.get(item).getVoice();
                    if (canSpeak) {
                        view4.findViewById(R.id.iv_audio4).setVisibility(View.GONE);
                    } else {
                        view4.findViewById(R.id.iv_audio4).setVisibility(View.VISIBLE);
                    }
                }
                if (camera != -1) {
                    boolean opencamera = 1 == streams.get(item).getCamera();
                    if (opencamera) {
                        view4.findViewById(R.id.avatar4).setVisibility(View.GONE);
                        view4.findViewById(R.id.iv_video4).setVisibility(View.GONE);
                    } else {
                        ImageView image = view4.findViewById(R.id.avatar4);
                        image.setVisibility(View.VISIBLE);
                        view4.findViewById(R.id.iv_video4).setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(UserManger.judgePic(path)).apply(new RequestOptions().placeholder(R.mipmap.ic_avatar).error(R.mipmap.ic_avatar)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(image);
                    }
                }
                break;
            case 4:
                View view5 = null;
                // The second stream page may not exist, for example when the page builder made one
                // page; the lookup then fails and the method returns.
                try {
                    if (hasShare) {
                        view5 = views.get(2);
                    } else {
                        view5 = views.get(1);
                    }

                } catch (Exception e) {
                    return;
                }
                if (audio != -1) {
                    boolean canSpeak = 1 == streams.get(item).getVoice();
                    if (canSpeak) {
                        view5.findViewById(R.id.iv_audio1).setVisibility(View.GONE);
                    } else {
                        view5.findViewById(R.id.iv_audio1).setVisibility(View.VISIBLE);
                    }
                }
                if (camera != -1) {
                    boolean opencamera = 1 == streams.get(item).getCamera();
                    if (opencamera) {
                        view5.findViewById(R.id.avatar1).setVisibility(View.GONE);
                        view5.findViewById(R.id.iv_video1).setVisibility(View.GONE);
                    } else {
                        ImageView image = view5.findViewById(R.id.avatar1);
                        image.setVisibility(View.VISIBLE);
                        view5.findViewById(R.id.iv_video1).setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(UserManger.judgePic(path)).apply(new RequestOptions().placeholder(R.mipmap.ic_avatar).error(R.mipmap.ic_avatar)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(image);
                    }
                }
                break;
            case 5:
                View view6 =null;
                try {
                    if (hasShare) {
                        view6 = views.get(2);
                    } else {
                        view6 = views.get(1);
                    }

                } catch (Exception e) {
                    return;
                }
                if (audio != -1) {
                    boolean canSpeak = 1 == streams.get(item).getVoice();
                    if (canSpeak) {
                        view6.findViewById(R.id.iv_audio2).setVisibility(View.GONE);
                    } else {
                        view6.findViewById(R.id.iv_audio2).setVisibility(View.VISIBLE);
                    }
                }
                if (camera != -1) {
                    boolean opencamera = 1 == streams.get(item).getCamera();
                    if (opencamera) {
                        view6.findViewById(R.id.avatar2).setVisibility(View.GONE);
                        view6.findViewById(R.id.iv_video2).setVisibility(View.GONE);
                    } else {
                        ImageView image = view6.findViewById(R.id.avatar2);
                        image.setVisibility(View.VISIBLE);
                        view6.findViewById(R.id.iv_video2).setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(UserManger.judgePic(path)).apply(new RequestOptions().placeholder(R.mipmap.ic_avatar).error(R.mipmap.ic_avatar)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(image);
                    }
                }
                break;
            default:
                break;
        }
    }



    /**
     * Cleans and reorders the streams, rebuilds all pages, finds the main stream and restores the
     * selected page; an empty list goes to clear().
     */
    public void setViews() {
        if(ListUtils.isEmpty(streams)) {
            clear();
            return;
        }
        StreamData own = null;
        for (StreamData stream : new ArrayList<>(streams)) {
            Stream rtcStream = stream.getStream();
            // Entries without a stream or stream id are removed; the loop walks a copy, so the
            // removal does not disturb it.
            if(rtcStream == null || TextUtils.isEmpty(rtcStream.streamId)) {
                streams.remove(new StreamData(rtcStream));
                continue;
            }

            // Finds the entry whose user id equals the webinar's user id so it can be moved to the
            // front below.
            if(TextUtils.equals(rtcStream.userId, String.valueOf(roomInfo.getWebinar().userinfo.user_id))) {
                own = stream;
            }
        }
        if(own != null) {
            if(!TextUtils.isEmpty(own.getStream().streamId)) {
                streams.remove(own);
                streams.add(0, own);
            }
        }

        // The page list is rebuilt from scratch each time, with the share view first when one is
        // active.
        views.clear();
        if(hasShare && shareView != null) {
            views.add(shareView);
        }
        // Pages are built from the ordered streams and mainId, so a change in order or main id
        // changes what each page shows.
        List<View> lists = RenViewUtils.getViews(streams, mainId, mContext);
        if (!ListUtils.isEmpty(lists)) {
            views.addAll(lists);
            adapter.notifyDataSetChanged();
            // For each stream of the main user, mainStream is updated, the listener told and, when
            // no share is active and pushing has started, mix layout 17 is sent.
            for (int i = 0; i < streams.size(); i++) {
                // A null entry ends the search early, and the page restore and dots below are then
                // skipped.
                if(streams.get(i) == null) return;
                if(TextUtils.equals(mainId, streams.get(i).getStream().userId)) {
                    mainStream = streams.get(i).getStream();
                    if(updateMainStreamLister != null) {
                        updateMainStreamLister.updateMainStream(mainStream);
                    }
                    if(!hasShare&& isPush) {
                        setLayout(mainStream, 17);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Since the adapter reports every page as changed, the pager recreates all pages; this
        // returns it to the page the user was on.
        viewPager.setCurrentItem(selectPoint);
        adapter.notifyDataSetChanged();
        setChoose(selectPoint);
    }

    /**
     * 设置布局
     * @param stream 主显示流
     * @param layout 画面布局
     */
    private void setLayout(Stream stream, int layout) {

        // Needs both the RTC object and room info; it logs and returns when either is missing.
        if(pelvadorRTC == null|| roomInfo == null) {
            Log.e("BroadcastRtcFragment" , "基本信息为空");
            return;
        }
        // Only a host may change the mix layout; for other roles it does nothing.
        if (!UserManger.isHost(roomInfo.getJoin_info().getRole_name())) {
            return;
        }
        if(stream != null) {
            stream.setMixLayoutMainScreen("", null);
        }
        // Callers pass layout 0 when a share starts and 17 otherwise; a network failure shows a
        // toast and the response is not read.
        pelvadorRTC.broadcastRoom(1, layout, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                baseShowToast(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });
    }


    /**
     * 设置小白点
     * @param selectPoint 选中的点
     */
    private void setChoose(int selectPoint) {
        // The dot row is rebuilt only when its child count no longer matches the page count, so
        // moving between pages just updates the enabled states.
        if (pointLayout.getChildCount() != views.size()) {
            pointLayout.removeAllViews();
            for (int i = 0; i < views.size(); i++) {
                ImageView imageView = new ImageView(mContext);
                imageView.setBackgroundResource(R.drawable.select_viewpage_point);
                pointLayout.addView(imageView);
            }
        }
        // With one page or none the dots are hidden; otherwise only the dot at selectPoint is
        // enabled.
        if (pointLayout.getChildCount() < 2) {
            pointLayout.setVisibility(View.GONE);
            return;
        } else {
            pointLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < pointLayout.getChildCount(); i++) {
                if (selectPoint == i) {
                    pointLayout.getChildAt(i).setEnabled(true);
                } else {
                    pointLayout.getChildAt(i).setEnabled(false);
                }
            }
        }
    }


    /**
     * 清除所有数据
     */
    public void clear() {
        // Clears the streams and pages and resets to page 0, but puts the share view back when a
        // share is still active.
        views.clear();
        streams.clear();
        pointLayout.removeAllViews();
        selectPoint = 0;
        if (hasShare && shareView != null) {
            views.add(shareView);

            setChoose(selectPoint);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * 增加共享视图
     * @param stream 共享流
     */
    private void addShareView(Stream stream) {
        // Creates an aspect-fit render view for the share stream, puts it first in the pages,
        // sends mix layout 0 and refreshes the dots.
        hasShare = true;
        shareView = new VHRenderView(mContext);
        shareView.init(null, null);
        shareView.setScalingMode(SurfaceViewRenderer.VHRenderViewScalingMode.kVHRenderViewScalingModeAspectFit);
        stream.addRenderView(shareView);
        views.add(0, shareView);
        adapter.notifyDataSetChanged();
        setLayout(stream, 0);
        setChoose(selectPoint);
    }

    /**
     * 移除共享视图，恢复原画面布局
     */
    private void removeShareView() {
        // Page 0 and its dot are dropped only when a share view exists; the layout reset to 17
        // runs in either case, with the main stream when known.
        if(views == null) {
            return;
        }
        if(hasShare && shareView != null) {
            hasShare = false;
            views.remove(0);
            // The first dot is removed so the dot count matches the page count again before
            // setChoose checks it.
            pointLayout.removeViewAt(0);
            setChoose(selectPoint);
            shareView.release();
            shareView = null;
            adapter.notifyDataSetChanged();
        }
        if(mainStream != null) {
            setLayout(mainStream, 17);
        } else {
            setLayout(null, 17);
        }
    }

    /**
     * Implemented by the host screen to follow the main stream and this client's publish state.
     */
    public interface UpdateMainStreamLister {
        void updateMainStream(Stream stream);

        void setIsPublic(boolean isPublic);
    }

    /**
     * Room events arrive here; most handlers post their work to the main looper because they
     * change the page views and the shared lists.
     */
    private class MyRtcLister implements Room.RoomDelegate {

        /**
         * 增加流
         * @param stream 新增流
         */
        void addStream(Stream stream) {

            // A file stream is shown as a share view like a screen stream; while publishing, a
            // file stream also reports a device status to the server.
            if (stream.getStreamType() == Stream.PelvadorStreamType.PelvadorStreamTypeFile.getValue()) {
                if (isPublic) {
                    InteractNetworkRequest.setDeviceStatus(roomInfo.interact.room_id, roomInfo.getJoin_info().getThird_party_user_id(), "1", "0", null);
                }
            }
            if (stream.getStreamType() == Stream.PelvadorStreamType.PelvadorStreamTypeScreen.getValue()
                    || stream.getStreamType() == Stream.PelvadorStreamType.PelvadorStreamTypeFile.getValue()) {
                addShareView(stream);
                return;
            }
            // The flag stays true when no entry for this user exists; a match is replaced by an
            // entry for the new stream added at the end of the list.
            boolean isOwn = true;
            if (!ListUtils.isEmpty(streams)) {
                for (int i = 0; i < streams.size(); i++) {
                    StreamData streamData = streams.get(i);
                    if (streamData.getStream().userId.equals(stream.userId)) {
                        streams.remove(streamData);
                        streams.add(new StreamData(stream));
                        isOwn = false;
                    }
                }
            }
            if (isOwn) {
                streams.add(new StreamData(stream));
            }
            // Rebuilding the pages also sets mainStream when the user matches mainId, so the
            // assignment below repeats that.
            setViews();
            if(TextUtils.equals(stream.userId, mainId)) {
                mainStream = stream;
            }
        }

        /**
         * 移除流
         * @param stream 待移除的流
         */
        void removeStream(final Stream stream) {
            // Share streams only drop their renderers and the share page; the camera stream list
            // is left as it is.
            if (stream.getStreamType() == Stream.PelvadorStreamType.PelvadorStreamTypeScreen.getValue()
                    || stream.getStreamType() == Stream.PelvadorStreamType.PelvadorStreamTypeFile.getValue()) {
                stream.removeAllRenderView();
                removeShareView();
                return;
            }
            streams.remove(new StreamData(stream));
            setViews();
            // When the main user's stream leaves and that user is not the webinar's user, a host
            // hands doc permission back to the webinar's user id.
            if(TextUtils.equals(stream.userId, mainId)) {
                mainStream = null;
                if(!TextUtils.equals(stream.userId, String.valueOf(roomInfo.getWebinar().userinfo.user_id))
                        && UserManger.isHost(roomInfo.getJoin_info().getRole_name())) {
                    DocNetworkRequest.setDocPermission(roomInfo.interact.room_id,  roomInfo.webinar.userinfo.user_id, new CallBack() {
                        @Override
                        public void onSuccess(Object o) {}
                        @Override
                        public void onError(int errorCode, String message) {
                            baseShowToast(message);
                        }
                    });
                }
            }
        }

        /**
         * 更新单一流
         * @param stream 待更新属性的流
         */
        void updateStream(Stream stream) {
            // Matches on stream id and swaps the new Stream into the same StreamData at the same
            // index; the pages are not rebuilt here.
            if(stream == null) {
                return;
            }
            if(TextUtils.equals(stream.userId, mainId)) {
                mainStream = stream;
                if(updateMainStreamLister != null) {
                    updateMainStreamLister.updateMainStream(mainStream);
                }
            }
            for (int i = 0; i < streams.size(); i++) {
                StreamData streamData = streams.get(i);
                // A null entry ends the search without updating anything.
                if(streamData == null) return;
                if (stream.streamId.equals(streamData.getStream().streamId)) {
                    streams.remove(i);
                    streamData.setStream(stream);
                    streams.add(i, streamData);
                    break;
                }
            }
        }

        @Override
        public void onDidConnect(final Room room, final JSONObject data) {
            Log.e("rtc", "onDidConnect");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final String join_id;
                    JSONObject attributes;
                    // The user attributes arrive as a JSON string inside the user object, so they
                    // are parsed a second time.
                    JSONObject userJson = data.optJSONObject("user");
                    if (userJson != null) {
                        try {
                            attributes = new JSONObject(userJson.optString("attributes"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            attributes = null;
                        }
                    } else {
                        attributes = null;
                    }
                    // attributes is null when the user attributes are missing or invalid, and this
                    // line then throws.
                    join_id = attributes.optString("join_role");

                    // Every remote stream already in the room is subscribed; each one then reaches
                    // addStream through onDidSubscribeStream.
                    List<Stream> streamList = room.getRemoteStreams();
                    for (Stream stream : streamList) {
                        room.subscribe(stream);
                    }
                    // Only a host with a local stream publishes on connect; other roles publish
                    // later through speak().
                    if (UserManger.isHost(join_id)) {
                        if (pelvadorRTC != null && localStream != null) {
                            pelvadorRTC.publish();
                        }
                    }
                }
            });
        }

        @Override
        public void onReconnect(int status, int attempt) {
        }

        @Override
        public void onDidPublishStream(Room room, final Stream stream) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.e("rtc", "onDidPublishStream");
                    // The flag is set before the list change so the listener learns the publish
                    // state first.
                    isPublic = true;
                    if (updateMainStreamLister != null) {
                        updateMainStreamLister.setIsPublic(isPublic);
                    }
                    // Uses the same insert-or-replace rule as addStream, but sets mainStream
                    // before the rebuild rather than after.
                    boolean isOwn = true;
                    if (!ListUtils.isEmpty(streams)) {
                        for (int i = 0; i < streams.size(); i++) {
                            StreamData streamData = streams.get(i);
                            if (streamData.getStream().userId.equals(stream.userId)) {
                                streams.remove(streamData);
                                streams.add(new StreamData(stream));
                                isOwn = false;
                            }
                        }
                    }
                    if (isOwn) {
                        streams.add(new StreamData(stream));
                    }
                    if (TextUtils.equals(stream.userId, mainId)) {
                        mainStream = stream;
                    }
                    setViews();
                    // The activity is needed for the audio service; when the fragment is detached
                    // the audio route is left unchanged.
                    if (getActivity() == null) {
                        return;
                    }
                    AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    // With a Bluetooth headset connected, audio is routed over SCO after a reset;
                    // otherwise, or on a phone without Bluetooth, any SCO link is turned off and
                    // call mode is used.
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter != null && BluetoothProfile.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                        // In-call mode is changed to communication mode before SCO starts, and any
                        // running SCO link is stopped first so it can be started again.
                        if (am.getMode() == AudioManager.MODE_IN_CALL) {
                            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        }
                        if (am.isBluetoothScoOn()) {
                            am.stopBluetoothSco();
                            am.setBluetoothScoOn(false);
                        }

                        am.startBluetoothSco();
                        HeadsetUtil.setSco(am);
                    } else {
                        am.setMode(AudioManager.MODE_IN_CALL);
                        if (am.isBluetoothScoOn()) {
                            am.setBluetoothScoOn(false);
                            am.stopBluetoothSco();
                        }
                    }
                }
            });
        }

        @Override
        public void onDidUnPublishStream(Room room, final Stream stream) {
            Log.e("rtc", "onDidUnPublishStream");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Handles this client's own unpublish: clears the publish flag, removes its
                    // stream and rebuilds the pages.
                    isPublic = false;
                    if (updateMainStreamLister != null) {
                        updateMainStreamLister.setIsPublic(isPublic);
                    }

                    streams.remove(new StreamData(stream));
                    if (TextUtils.equals(stream.userId, mainId)) {
                        mainStream = null;
                    }
                    setViews();
                }
            });
        }

        @Override
        public void onDidSubscribeStream(Room room, final Stream stream) {
            Log.e("rtc", "onDidSubscribeStream");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    addStream(stream);
                }
            });
        }

        @Override
        public void onDidUnSubscribeStream(Room room, final Stream stream) {
            Log.e("rtc", "onDidUnSubscribeStream");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    removeStream(stream);
                }
            });
        }

        @Override
        public void onDidChangeStatus(Room room, final Room.VHRoomStatus status) {
            Log.e("rtc", "onDidChangeStatus");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Only the error status is handled: a toast is shown, the activity is closed
                    // if attached, and inRoom is set; other statuses are ignored.
                    switch (status) {
                        case VHRoomStatusError:
                            Log.e("rtc", "VHRoomStatusError");
                            if (getActivity() != null) {
                                baseShowToast("当前房间异常");
                                getActivity().finish();
                            }
                            inRoom = true;
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onDidError(Room room, Room.VHRoomErrorStatus error, String errorMsg) {
            Log.e("rtc", "onDidError");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Each remote stream still listed by the room is removed as though it had
                    // left.
                    List<Stream> streamList = room.getRemoteStreams();
                    for (Stream stream : streamList) {
                        removeStream(stream);
                    }
                }
            });
        }

        @Override
        public void onDidAddStream(Room room, final Stream stream) {
            // New streams are subscribed at once without switching threads; the pages change later
            // in onDidSubscribeStream.
            room.subscribe(stream);
        }

        @Override
        public void onDidRemoveStream(Room room, final Stream stream) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    removeStream(stream);
                }
            });
        }

        @Override
        public void onDidUpdateOfStream(final Stream stream, JSONObject data) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateStream(stream);
                }
            });
        }

        @Override
        public void onStreamMixed(final JSONObject jsonObject) {
            Log.e("rtc", "onStreamMixed");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // broadCast is tried on each mixed event until one succeeds; a failure shows
                    // the message and closes the activity.
                    if(!isPush) {
                        broadCast(jsonObject, new CallBack() {
                            @Override
                            public void onSuccess(Object o) {
                                isPush = true;
                            }

                            @Override
                            public void onError(int i, String s) {
                                baseShowToast(s);
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * Sends mix layout 17 and then the live-start request; the callback is never called when data,
     * the user object or valid attributes are missing, or when the role is not host.
     */
    public void broadCast(final JSONObject data, final CallBack callback) {
        JSONObject attributes;
        if (data != null) {
            JSONObject userJson = data.optJSONObject("user");
            if (userJson != null) {
                String user = userJson.optString("attributes");
                try {
                    attributes = new JSONObject(user);
                } catch (JSONException e) {
                    e.printStackTrace();
                    attributes = null;
                }
                if (attributes == null) {
                    return;
                }
                // The host check uses this client's join role, not the attributes parsed above,
                // which are only required to be valid JSON.
                if (UserManger.isHost(roomInfo.getJoin_info().getRole_name())) {
                    pelvadorRTC.broadcastRoom(1, 17, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if(callback != null) {
                                callback.onError(-1, e.getMessage());
                            }
                            baseShowToast(e.getMessage());
                        }
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Runs on any HTTP response, whatever its status code; the caller's
                            // callback is told only once liveStart returns.
                            ActivityNetworkRequest.liveStart(roomInfo.webinar.id, "", "2", new CallBack() {
                                @Override
                                public void onSuccess(Object o) {
                                    if(callback == null) {
                                        return;
                                    }
                                    callback.onSuccess(null);
                                }

                                @Override
                                public void onError(int i, String s) {
                                    if(callback == null) {
                                        return;
                                    }
                                    callback.onError(i, s);
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /*------------------ 生命周期 -----------------------*/

    @Override
    public void onResume() {
        super.onResume();
        // Returns when finish() has been flagged, so a closing screen does not publish again.
        if(finish) return;
        if (roomInfo != null && pelvadorRTC!= null) {
            if(UserManger.isHost(roomInfo.getJoin_info().getRole_name())) {
                // A host republishes only when isStop was not cleared before the pause; the flag
                // is then reset for the next pause.
                if(isStop) {
                    pelvadorRTC.publish();
                }
            }
        }
        isStop = true;
    }

    public void stop() {
        // The share view is dropped before clear() so clear does not put it back as a page.
        shareView = null;
        hasShare = false;
        clear();
    }

    public boolean isInRoom() {
        return inRoom;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(finish) return;
        // Publishing stops only for a pause where isStop is still set and this client is
        // publishing.
        if (isStop && isPublic && roomInfo != null) {
            // A non-host also tells the server it stopped speaking, and unpublishes only when a
            // local stream exists.
            if (!UserManger.isHost(roomInfo.getJoin_info().getRole_name())) {
                InteractNetworkRequest.ownerNoSpeak(roomInfo.interact.room_id, null);

                if (pelvadorRTC != null && localStream != null) {
                    pelvadorRTC.unpublish();
                }
            } else {
                pelvadorRTC.unpublish();
            }
        }
    }

    /**
     * 离开房间
     */
    public void finish() {
        // Does nothing when the RTC object was never made or has already been released.
        if (pelvadorRTC == null) {
            return;
        }
        // Stopping speech first unpublishes and informs the room before the RTC object is
        // released.
        if (isPublic) {
            noSpeak();
        }
        // When init never succeeded there is no headset helper; any exception here is caught and
        // cleanup still disposes the local stream and drops the RTC object.
        try {
            pelvadorRTC.release();
            headsetUtil.releaseHeadsetReceiver();
        } catch (Exception e) {
            if(localStream != null) {
                localStream.dispose();
                localStream = null;
            }
            pelvadorRTC = null;
        }
        if(localStream != null) {
            localStream.dispose();
            localStream = null;
        }
        pelvadorRTC = null;
        isPublic = false;
    }

    @Override
    public void onDestroyView() {
        // Called before super so the RTC objects are freed while the view still exists.
        finish();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        clear();
        super.onDestroy();
    }

    public Stream getMainStream() {
        return  mainStream;
    }

    /**
     * Serves the views list as pages; each page object is the view itself.
     */
    private class ViewPageAdapter extends PagerAdapter {
        public ViewPageAdapter() {
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each view is added to the container and returned as its key, which isViewFromObject
            // compares by identity.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A view already detached may be removed again during a rebuild, so any failure here
            // is ignored.
            try {
                container.removeView((View) object);
            } catch (Exception e){

            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every page is reported as changed, so notifyDataSetChanged destroys and recreates
            // all pages after the views list is rebuilt.
            return PagerAdapter.POSITION_NONE;
        }
    }
}

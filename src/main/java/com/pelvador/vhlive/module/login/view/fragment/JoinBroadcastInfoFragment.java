/*
 * Shows a webinar's cover, title and start time before the user confirms joining, taking them from
 * either a BroadcastInfoResponse or a WebinarBaseInfoData passed to the constructor. Both sources
 * are written to the saved state and read back in onCreateView, so an instance recreated through
 * the empty constructor still has its data. Back and join taps are forwarded to the listener the
 * host sets.
 */
package com.pelvador.vhlive.module.login.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.BaseFragment;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhlive.data.BroadcastInfoResponse;
import com.pelvador.vhlive.utils.OnNoDoubleClickListener;
import com.pelvador.vhlive.widget.GlideRoundTransform;
import com.pelvador.vhss.data.WebinarBaseInfoData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 加入直播中间页
 */
@SuppressLint("ValidFragment")
public class JoinBroadcastInfoFragment extends BaseFragment {
    private BroadcastInfoResponse joinInfoResponse;
    private WebinarBaseInfoData webinarBaseInfoData;
    private ImageView ivCover;
    private TextView tvName, tvTime;
    /**
     * Pattern used both to parse and to format the start time in dateToString.
     */
    public static final String TIME_PATTERN3 = "yyyy-MM-dd HH:mm";
    private JoinBroadcastInfoClickLister joinBroadcastInfoClickLister;

    /**
     * For the framework, which recreates the fragment; the source comes back from the saved state.
     */
    public JoinBroadcastInfoFragment() {
    }

    public JoinBroadcastInfoFragment(BroadcastInfoResponse joinInfoResponse) {
        this.joinInfoResponse = joinInfoResponse;
    }

    public JoinBroadcastInfoFragment(WebinarBaseInfoData webinarBaseInfoData) {
        this.webinarBaseInfoData = webinarBaseInfoData;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState
    ) {
        // Restores the source after recreation; the keys match the ones written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            joinInfoResponse = (BroadcastInfoResponse) savedInstanceState.getSerializable("joinInfoResponse");
            webinarBaseInfoData = (WebinarBaseInfoData) savedInstanceState.getSerializable("webinarBaseInfoData");
        }
        View view = inflater.inflate(R.layout.fragment_join_broadcast_info, container, false);
        view.findViewById(R.id.iv_back).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (joinBroadcastInfoClickLister != null) {
                    joinBroadcastInfoClickLister.back();
                }
            }
        });
        view.findViewById(R.id.tv_join).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (joinBroadcastInfoClickLister != null) {
                    // Progress is shown only when a listener exists to carry on; LoginActivity's
                    // sure hides it again on the UI thread.
                    showLoadProgress();
                    joinBroadcastInfoClickLister.sure();
                }
            }
        });
        ivCover = view.findViewById(R.id.iv_cover);
        tvName = view.findViewById(R.id.tv_title);
        tvTime = view.findViewById(R.id.tv_time);
        String webinar_img;
        String webinar_title;
        String webinar_start_time;
        // The response takes priority, otherwise base info is used; each constructor with an
        // argument sets only one of the two.
        if (joinInfoResponse != null) {
            webinar_img = joinInfoResponse.getWebinar_img();
            webinar_title = joinInfoResponse.getWebinar_title();
            webinar_start_time = joinInfoResponse.getWebinar_start_time();
        } else {
            webinar_img = webinarBaseInfoData.img_url;
            webinar_title = webinarBaseInfoData.subject;
            webinar_start_time = webinarBaseInfoData.start_time;
        }
        // The cover URL passes through UserManger.judgePic and is drawn with a GlideRoundTransform
        // built with the value 10.
        Glide.with(getActivity()).load(UserManger.judgePic(webinar_img))
                .apply(
                        new RequestOptions().transforms(
                                new GlideRoundTransform(
                                        getContext(),
                                        10
                                )
                        )
                )
                .into(ivCover);
        tvName.setText(webinar_title);
        tvTime.setText(dateToString(webinar_start_time));
        return view;
    }

    /**
     * Parses and formats with the same TIME_PATTERN3, so the result keeps the minute-level form.
     * DateFormat.parse reads only the matching prefix, so an input that also carries seconds comes
     * back without them. Text that fails to parse is returned unchanged after its stack trace is
     * printed.
     */
    public static String dateToString(String dateStr) {

        SimpleDateFormat sdf = new SimpleDateFormat(TIME_PATTERN3);

        try {
            Date date = sdf.parse(dateStr);
            dateStr = sdf.format(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both sources are stored even though one of them is normally null; onCreateView reads
        // both back and uses whichever is set.
        outState.putSerializable("joinInfoResponse", joinInfoResponse);
        outState.putSerializable("webinarBaseInfoData", webinarBaseInfoData);
    }

    @Override
    public boolean onBackPressedSupport() {
        if (joinBroadcastInfoClickLister != null) {
            joinBroadcastInfoClickLister.back();
        }
        return true;
    }

    public void setJoinBroadcastInfoClickLister(JoinBroadcastInfoClickLister joinBroadcastInfoClickLister) {
        this.joinBroadcastInfoClickLister = joinBroadcastInfoClickLister;
    }

    public interface JoinBroadcastInfoClickLister {
        void back();

        void sure();
    }

}

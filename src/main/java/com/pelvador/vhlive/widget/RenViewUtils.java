/*
 * Builds pager pages of video tiles from a stream list. getViews returns no pages for a null or
 * empty list and one page for up to four streams. A second page is added only when there are more
 * than four. page inflates a four-slot layout for each page, attaches a new render view to the
 * stream in each used slot, and sets the mute, avatar and camera-off icons from that stream's
 * voice and camera flags.
 */
package com.pelvador.vhlive.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhallrtc.client.VHRenderView;
import com.pelvador.vhlive.R;
import com.pelvador.vhlive.data.StreamData;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of video tiles of an interactive room: the first four streams on the first page, the
 * next two on the second. Each tile shows its stream, and its avatar and mute icons when the
 * stream's camera or mic is off.
 */
public class RenViewUtils {
    /**
     * Four parallel arrays indexed by slot: the ids at the same position all belong to one tile.
     */
    private static final int[] RENDER_IDS = {R.id.fl_render1, R.id.fl_render2, R.id.fl_render3, R.id.fl_render4};
    private static final int[] AVATAR_IDS = {R.id.avatar1, R.id.avatar2, R.id.avatar3, R.id.avatar4};
    private static final int[] AUDIO_IDS = {R.id.iv_audio1, R.id.iv_audio2, R.id.iv_audio3, R.id.iv_audio4};
    private static final int[] VIDEO_IDS = {R.id.iv_video1, R.id.iv_video2, R.id.iv_video3, R.id.iv_video4};
    /**
     * The page sizes cap the tiles at six. With eight streams, indices 0 to 3 fill page one, 4 and
     * 5 fill page two, and 6 and 7 get no tile.
     */
    private static final int FIRST_PAGE = 4;
    private static final int SECOND_PAGE = 2;

    public static List<View> getViews(List<StreamData> streams, String mainId, Context context) {
        List<View> pages = new ArrayList<>();
        if (streams == null || streams.isEmpty()) {
            return pages;
        }
        pages.add(page(streams, 0, FIRST_PAGE, context));
        if (streams.size() > FIRST_PAGE) {
            pages.add(page(streams, FIRST_PAGE, SECOND_PAGE, context));
        }
        return pages;
    }

    private static View page(List<StreamData> streams, int from, int slots, Context context) {
        View page = LayoutInflater.from(context).inflate(R.layout.layout_render_page, null);
        // Walks all four slots on every page, including slots beyond the page's own capacity, so
        // that each slot's visibility is set.
        for (int slot = 0; slot < RENDER_IDS.length; slot++) {
            FrameLayout container = page.findViewById(RENDER_IDS[slot]);
            int index = from + slot;
            // There are two kinds of empty slot. Slots beyond the page's capacity become GONE,
            // while slots within capacity that have no stream become INVISIBLE and keep their
            // place in the grid. With five streams, page two shows index 4 in slot 0, leaves slot
            // 1 invisible and removes slots 2 and 3.
            if (slot >= slots || index >= streams.size()) {
                container.setVisibility(slot >= slots ? View.GONE : View.INVISIBLE);
                continue;
            }
            StreamData data = streams.get(index);
            Stream stream = data.getStream();
            VHRenderView renderView = new VHRenderView(context);
            renderView.init(null, null);
            renderView.stream = stream;
            // Added at child index 0, so it draws beneath any other children of the container.
            container.addView(renderView, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            stream.removeAllRenderView();
            stream.addRenderView(renderView);
            // A voice value of 1 hides the mute icon, and any other value shows it. The camera
            // flag works the same way for the avatar and the camera-off icon.
            page.findViewById(AUDIO_IDS[slot]).setVisibility(data.getVoice() == 1 ? View.GONE : View.VISIBLE);
            boolean cameraOn = data.getCamera() == 1;
            page.findViewById(AVATAR_IDS[slot]).setVisibility(cameraOn ? View.GONE : View.VISIBLE);
            page.findViewById(VIDEO_IDS[slot]).setVisibility(cameraOn ? View.GONE : View.VISIBLE);
        }
        return page;
    }
}

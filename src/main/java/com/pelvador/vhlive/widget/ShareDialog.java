package com.pelvador.vhlive.widget;

import android.content.Context;

import com.pelvador.vhss.data.WebinarinfoListData;

/**
 * Shares a webinar's subject and watch link.
 */
public class ShareDialog {
    public ShareDialog(Context context, WebinarinfoListData.ListBean info) {
    }

    public void show() {
        throw new UnsupportedOperationException("not joined yet");
    }
}

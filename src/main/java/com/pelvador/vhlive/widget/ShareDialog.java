/*
 * Not a dialog of its own: show sends a plain-text share intent with the subject as its subject,
 * and the subject and share link on two lines as its body.
 */
package com.pelvador.vhlive.widget;

import android.content.Context;
import android.content.Intent;

import com.pelvador.vhss.data.WebinarinfoListData;

/**
 * Shares a webinar's subject and watch link through the system's share sheet.
 */
public class ShareDialog {
    private final Context context;
    private final WebinarinfoListData.ListBean info;

    public ShareDialog(Context context, WebinarinfoListData.ListBean info) {
        this.context = context;
        this.info = info;
    }

    public void show() {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, info.subject)
                .putExtra(Intent.EXTRA_TEXT, info.subject + "\n" + info.share_link);
        // The chooser asks every time, even when the user has set a default app for sharing.
        context.startActivity(Intent.createChooser(send, "分享"));
    }
}

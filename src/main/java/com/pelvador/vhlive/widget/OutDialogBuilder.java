/*
 * A chainable builder. Each setter stores its value and returns the same builder, and nothing is
 * checked until a dialog is made. Both build methods only create the dialog, so the caller still
 * has to show it. The builder is never reset, so it can make several dialogs with the same
 * settings.
 */
package com.pelvador.vhlive.widget;

import android.app.Activity;

/**
 * Builds an OutDialog: build() shows the title alone, buildTwo() the title and a second line.
 */
public class OutDialogBuilder {
    private String title;
    private String title1;
    /**
     * These default labels apply unless replaced. A null or empty replacement falls back to the
     * layout's text instead.
     */
    private String tv1 = "取消";
    private String tv2 = "确定";
    /**
     * Either listener may stay null, and that button then only closes the dialog.
     */
    private OutDialog.ClickLister clickLister1;
    private OutDialog.ClickLister clickLister2;

    public OutDialogBuilder title(String title) {
        this.title = title;
        return this;
    }

    public OutDialogBuilder title1(String title1) {
        this.title1 = title1;
        return this;
    }

    public OutDialogBuilder tv1(String tv1) {
        this.tv1 = tv1;
        return this;
    }

    public OutDialogBuilder tv2(String tv2) {
        this.tv2 = tv2;
        return this;
    }

    public OutDialogBuilder clickLister1(OutDialog.ClickLister lister) {
        clickLister1 = lister;
        return this;
    }

    public OutDialogBuilder clickLister2(OutDialog.ClickLister lister) {
        clickLister2 = lister;
        return this;
    }

    public OutDialog build(Activity activity) {
        // Passes null for the second line, so any title1 that was set is ignored and the line is
        // hidden.
        return new OutDialog(activity, title, null, tv1, tv2, clickLister1, clickLister2);
    }

    public OutDialog buildTwo(Activity activity) {
        return new OutDialog(activity, title, title1, tv1, tv2, clickLister1, clickLister2);
    }
}

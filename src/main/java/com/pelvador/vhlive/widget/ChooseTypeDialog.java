/*
 * Wraps a platform AlertDialog.Builder that lists the given strings with a cancel button. The
 * listener is read at the moment of a tap, so it can be set before or after show. With no listener
 * set, a tap only closes the list.
 */
package com.pelvador.vhlive.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * A list of choices; the listener gets the chosen one counted from 1.
 */
public class ChooseTypeDialog {
    private final AlertDialog.Builder builder;
    private onItemClickLister lister;

    public ChooseTypeDialog(Context context, List<String> items) {
        builder = new AlertDialog.Builder(context)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (lister != null) {
                            // The dialog's index counts from zero, so the first item reports 1 and
                            // the third reports 3.
                            lister.onItemClick(which + 1);
                        }
                    }
                })
                .setNegativeButton("取消", null);
    }

    public void setOnItemClickLister(onItemClickLister lister) {
        this.lister = lister;
    }

    public void show() {
        builder.show();
    }

    public interface onItemClickLister {
        void onItemClick(int position);
    }
}

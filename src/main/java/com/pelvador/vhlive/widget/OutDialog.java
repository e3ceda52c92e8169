/*
 * A dialog built on the dialog_out layout with a main title, an optional second line and two
 * buttons. An empty label leaves the layout's own button text in place. A null listener makes its
 * button only close the dialog. The constructor is package-private, so OutDialogBuilder is the way
 * to create one.
 */
package com.pelvador.vhlive.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvador.vhlive.R;

/**
 * A question with two answers; each answer closes the dialog and runs its listener.
 */
public class OutDialog extends Dialog {
    public interface ClickLister {
        void click();
    }

    OutDialog(Activity activity, String title, String title1, String tv1, String tv2,
              final ClickLister lister1, final ClickLister lister2) {
        super(activity);
        setContentView(R.layout.dialog_out);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        TextView tvTitle1 = findViewById(R.id.tv_title1);
        tvTitle1.setText(title1);
        // GONE takes the second line out of the layout when title1 is null or empty.
        tvTitle1.setVisibility(TextUtils.isEmpty(title1) ? View.GONE : View.VISIBLE);
        bind(R.id.tv_1, tv1, lister1);
        bind(R.id.tv_2, tv2, lister2);
    }

    private void bind(int id, String text, final ClickLister lister) {
        TextView button = findViewById(id);
        // For null or empty text the button keeps the text from the layout.
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another dialog does so after this one has closed.
                dismiss();
                if (lister != null) {
                    lister.click();
                }
            }
        });
    }
}

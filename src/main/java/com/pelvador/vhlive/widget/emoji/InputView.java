/*
 * Builds a chat input bar from a layout and keeps it GONE until show() makes it visible, raises
 * the soft keyboard and remembers the user the message answers. add2Window attaches the bar at the
 * bottom of the activity's content frame. It also registers a layout listener that measures the
 * keyboard as the gap between the root view's height and the bottom of the visible frame. Send
 * passes the trimmed text and the remembered user to the listener, then clears the field and calls
 * dismiss(), which hides the keyboard and the bar. The stored portrait and landscape heights
 * become bottom padding when show is asked for the emoji panel.
 */
package com.pelvador.vhlive.widget.emoji;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.pelvador.vhlive.R;

/**
 * The chat input bar over a room: a text field, the emoji key and send. It sits at the bottom of
 * the window, hidden until show().
 */
public class InputView {
    public interface ClickCallback {
        void onEmojiClick();
    }

    public interface SendMsgClickListener {
        void onSendClick(String msg, InputUser user);
    }

    public interface KeyboardHeightListener {
        /**
         * @param orientation Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE
         */
        void onHeightReceived(int orientation, int height);
    }

    private final View contentView;
    private final EditText etInput;
    /**
     * Bottom padding that show(true, ...) uses in portrait; keyboardHeightLand is the landscape
     * value. Both are fixed when the bar is built, so newly measured heights reach it only through
     * a new InputView.
     */
    private final int keyboardHeight;
    private final int keyboardHeightLand;
    private ClickCallback clickCallback;
    private SendMsgClickListener sendListener;
    private KeyboardHeightListener heightListener;
    /**
     * Set by each show() and sent unchanged with every send until the next show, so it may be
     * null.
     */
    private InputUser user;

    public InputView(Activity activity, int keyboardHeight, int keyboardHeightLand) {
        this.keyboardHeight = keyboardHeight;
        this.keyboardHeightLand = keyboardHeightLand;
        // Inflated with no parent, so the layout root's XML layout attributes are not applied;
        // add2Window supplies the params instead.
        contentView = LayoutInflater.from(activity).inflate(R.layout.view_input, null);
        contentView.setVisibility(View.GONE);
        etInput = contentView.findViewById(R.id.et_input);
        contentView.findViewById(R.id.iv_emoji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onEmojiClick();
                }
            }
        });
        contentView.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendListener != null) {
                    // An empty or all-space field still sends "" after trim. The field is cleared
                    // and the bar closed whether or not a listener is set.
                    sendListener.onSendClick(etInput.getText().toString().trim(), user);
                }
                etInput.setText("");
                dismiss();
            }
        });
    }

    /**
     * Puts the bar over the activity's content and starts measuring the keyboard.
     */
    public void add2Window(final Activity activity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        final ViewGroup root = activity.findViewById(android.R.id.content);
        // A view can have only one parent, so a second add2Window call on the same InputView
        // throws here.
        root.addView(contentView, params);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // Example: a root view 2340 px high with a visible frame ending at 1500 px gives
                // 840. A result of 0 or less is not reported.
                int height = root.getRootView().getHeight() - visible.bottom;
                // Heights are reported only while the bar is visible, so layout passes while it is
                // GONE never reach the listener.
                if (height > 0 && heightListener != null && contentView.getVisibility() == View.VISIBLE) {
                    heightListener.onHeightReceived(activity.getResources().getConfiguration().orientation, height);
                }
            }
        });
    }

    public void setClickCallback(ClickCallback callback) {
        clickCallback = callback;
    }

    public void setOnSendClickListener(SendMsgClickListener listener) {
        sendListener = listener;
    }

    public void setOnHeightReceivedListener(KeyboardHeightListener listener) {
        heightListener = listener;
    }

    /**
     * Shows the bar and the keyboard; user is the one the message answers, or null.
     */
    public void show(boolean showEmoji, InputUser user) {
        this.user = user;
        boolean land = contentView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Example: in landscape with showEmoji true, the bottom padding is keyboardHeightLand;
        // with showEmoji false it is 0 in either orientation.
        contentView.setPadding(0, 0, 0, showEmoji ? (land ? keyboardHeightLand : keyboardHeight) : 0);
        contentView.setVisibility(View.VISIBLE);
        // showSoftInput acts on the focused view, so focus has to move to the field first.
        etInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) etInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(etInput, 0);
        }
    }

    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) etInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
        }
        // The typed text is left in place here; only the send path clears it.
        contentView.setVisibility(View.GONE);
    }
}

/*
 * Detects the soft keyboard in an activity by watching layout passes of its decor view. On each
 * pass it compares the display height with the bottom of the window's visible frame, then reports
 * the gap and a shown flag to a single callback. Callers go through setListener, which builds the
 * instance and attaches the callback; the layout listener registered in the constructor keeps the
 * instance reachable from the view tree. Two static helpers check for hardware navigation keys and
 * measure the height left over by on-screen buttons.
 */
package com.pelvador.vhlive.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class SoftKeyBoardListener {
    private View rootView;
    private boolean mShowFlag = false;
    /**
     * Gap in pixels that must be exceeded for the keyboard to count as shown; a gap of exactly 100
     * is reported as hidden.
     */
    public static final int MIN_KEYBOARD_HEIGHT = 100;


    public SoftKeyBoardListener(final Activity activity) {
        //获取activity的根视图
        rootView = activity.getWindow().getDecorView();

        //监听视图树中全局布局发生改变或者视图树中的某个视图的可视状态发生改变
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Before the first layout the decor view has no height, so the pass is skipped
                // instead of reporting a meaningless gap.
                if(rootView.getHeight() == 0) {
                    return;
                }

                //获取屏幕的高度
                int screenHeight = getScreenHeight(activity);
                //输入框高度
                int keyboardHeight = 0;


                //获取屏幕的可视区域
                Rect rect = new Rect();
                //获取视图的可视区域
                rootView.getWindowVisibleDisplayFrame(rect);
                //获取可视区域底部
                int visibleBottom = rect.bottom;

                //两种情况下的计算方式相同
                if (checkDeviceHasNavigationBar(activity)) {//有虚拟键盘
                    // The gap below the visible frame is taken as the keyboard height, e.g. a 1920
                    // px screen with a visible bottom of 1200 gives 720, which is over 100 and so
                    // counts as shown.
                    keyboardHeight = screenHeight - visibleBottom;
                } else {
                    keyboardHeight = screenHeight - visibleBottom;
                }

                // The callback fires on every layout pass, even when the shown state has not
                // changed, and nothing is reported until a listener has been set.
                if (onSoftKeyBoardChangeListener != null) {
                    mShowFlag = keyboardHeight > MIN_KEYBOARD_HEIGHT ? true : false;
                    onSoftKeyBoardChangeListener.onKeyboardChange(mShowFlag , keyboardHeight);
                }
            }
        });
    }


    /**
     * 判断设备是否存在虚拟键盘
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        ViewConfiguration config = ViewConfiguration.get(context);
        boolean hasPermanentMenuKey = config.hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // Returns true only when the device has neither a permanent menu key nor a hardware back
        // key.
        return !hasPermanentMenuKey && !hasBackKey;
    }


    /**
     * 获取虚拟键盘的高度
     */
    public static  int getVirtualButtonHeight(Context context) {

        WindowManager windowManager =(WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        int virtualButtonHeight = 0;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);

            // Real display height minus the height reported to the app; if the reflective call
            // throws, the result stays 0.
            virtualButtonHeight = metrics.heightPixels-display.getHeight();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return virtualButtonHeight;
    }


    /**
     * 获取屏幕的高度
     */
    private int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.y;
    }

    /**
     * 设置键盘监听事件
     */
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;
    private void setOnSoftKeyBoardChangeListener(
            OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }
    int rootViewVisibleHeight;
    /**
     * The Context must be an Activity or the cast throws; the new instance is not handed back to
     * the caller, so the callback cannot be replaced afterwards.
     */
    public static void setListener(Context activity, OnSoftKeyBoardChangeListener b) {
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener((Activity) activity);
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(b);
    }

}

/*
 * A focusable drop-down menu that also acts as the logout presenter's view. Feedback closes the
 * menu and opens the feedback screen. Logout closes the menu and calls LoginOutPresent. When the
 * presenter later calls userLoginOutFinish, the stored user is cleared and login opens as the only
 * screen of a fresh task. Messages from the presenter arrive through showToast.
 */
package com.pelvador.vhlive.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhlive.module.login.view.LoginActivity;
import com.pelvador.vhlive.module.main.present.ILoginOutContract;
import com.pelvador.vhlive.module.main.present.LoginOutPresent;
import com.pelvador.vhlive.module.main.view.FeedbackActivity;
import com.pelvador.vhlive.utils.OnNoDoubleClickListener;

/**
 * The menu under the list's header: feedback, and logout, which forgets the user and goes back
 * to the login choice.
 */
public class MainListPopup extends PopupWindow implements ILoginOutContract.ILoginOutView {
    private final Context context;
    /**
     * Created together with the popup and given this popup as its view, so it already exists when
     * either menu item is tapped.
     */
    private final LoginOutPresent present = new LoginOutPresent(this);

    public MainListPopup(final Context context) {
        // The last argument makes the window focusable. The content is inflated with no parent and
        // sized to wrap its content.
        super(LayoutInflater.from(context).inflate(R.layout.popup_main_list, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        // A transparent background combined with outside-touchable lets a tap outside close the
        // menu without drawing a frame.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.tv_feedback).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismiss();
                FeedbackActivity.startActivity(context);
            }
        });
        getContentView().findViewById(R.id.tv_logout).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The menu closes right away. The logout result arrives later through
                // userLoginOutFinish or showToast.
                dismiss();
                present.userOutLogin();
            }
        });
    }

    public void show(View anchor, int xOff, int yOff) {
        showAsDropDown(anchor, xOff, yOff);
    }

    @Override
    public void userLoginOutFinish() {
        UserManger.clearUser(context);
        // NEW_TASK with CLEAR_TASK empties the current task, so going back from login does not
        // return here. NEW_TASK also lets a context that is not an activity start the screen.
        context.startActivity(new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Shows the presenter's message as a short toast on the stored context.
     */
    @Override
    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

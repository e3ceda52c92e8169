/*
 * Base activity that fixes the startup order for subclasses. onCreate stores the context, calls
 * the abstract setContentView(Bundle), then calls initView(). Fragments are added and removed with
 * commitNowAllowingStateLoss, so each change is applied before the method returns, even after
 * state has been saved. The progress dialog and toasts are posted to the UI thread, so callbacks
 * on any thread can call them. The back key is offered first to the topmost visible BaseFragment,
 * and only then to onBackPressedClick().
 */
package com.pelvador.vhlive.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelvador.vhlive.R;

import java.util.List;

/**
 * Base of every screen: the layout is set in setContentView(Bundle), then initView() runs.
 * Fragments are stacked in the layout's R.id.fragment_container.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Holds the activity itself. Toasts are shown with this context.
     */
    protected Context mContext;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout is set before initView(), so findViewById calls in initView() can find their
        // views.
        setContentView(savedInstanceState);
        initView();
    }

    protected abstract void setContentView(Bundle savedInstanceState);

    protected abstract void initView();

    /**
     * Puts the fragment on top of the ones already shown; null is ignored.
     */
    public void addFragment(Fragment fragment) {
        // The isAdded check makes a repeated add a no-op. Adding a fragment that is already added
        // would throw.
        if (fragment == null || fragment.isAdded()) {
            return;
        }
        // commitNow applies the change at once, so isAdded() is already true when this returns.
        // Allowing state loss keeps a call made after onSaveInstanceState from throwing.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commitNowAllowingStateLoss();
    }

    /**
     * Removes the fragment, so the one below it shows again; a fragment already gone is ignored.
     */
    public void hintFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
    }

    public void showLoadProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No dialog is shown on an activity that is finishing.
                if (isFinishing()) {
                    return;
                }
                // The dialog is created once and reused. It cannot be cancelled, so
                // hideLoadProgress() is the only way to close it.
                if (progressDialog == null) {
                    progressDialog = new Dialog(BaseActivity.this);
                    progressDialog.setContentView(new ProgressBar(BaseActivity.this));
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            }
        });
    }

    public void hideLoadProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The guard makes hiding harmless when nothing was shown, as when onDestroy calls
                // this.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void baseShowToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Back goes first to the top fragment; if it does not take it, onBackPressedClick() runs.
     */
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        // Fragments are walked from the end, so the last one added is asked first. Fragments that
        // are not BaseFragment, or not visible, are skipped. The first visible BaseFragment
        // decides: if it declines, the loop breaks and the activity handles back.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BaseFragment && fragment.isVisible()) {
                if (((BaseFragment) fragment).onBackPressedSupport()) {
                    return;
                }
                break;
            }
        }
        onBackPressedClick();
    }

    /**
     * The default behaviour is to close the screen; subclasses override it.
     */
    public void onBackPressedClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        hideLoadProgress();
        super.onDestroy();
    }
}

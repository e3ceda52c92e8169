package com.pelvador.vhlive.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the screens' fragments. Progress goes through the hosting BaseActivity, so a fragment
 * and its activity share one progress dialog.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public void showLoadProgress() {
        // Nothing happens when the host is not a BaseActivity, or when the fragment is detached
        // and getActivity() is null.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadProgress();
        }
    }

    public void hideLoadProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoadProgress();
        }
    }

    public void baseShowToast(String msg) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).baseShowToast(msg);
        } else if (mContext != null) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return true when the fragment handled back itself
     */
    public boolean onBackPressedSupport() {
        // The default false passes back to the activity.
        return false;
    }
}

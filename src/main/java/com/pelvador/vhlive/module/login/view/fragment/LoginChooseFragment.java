/*
 * Shows a choice screen with two buttons whose taps go through OnNoDoubleClickListener to the join
 * and login methods of a ChooseLoginClickLister. The fragment keeps no other state, and if the
 * host has not set a listener, both taps do nothing.
 */
package com.pelvador.vhlive.module.login.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.BaseFragment;
import com.pelvador.vhlive.utils.OnNoDoubleClickListener;

public class LoginChooseFragment extends BaseFragment {
    /**
     * Set by the host through setChooseLoginClickLister; both click handlers check it for null
     * before use.
     */
    private ChooseLoginClickLister chooseLoginClickLister;
    public void setChooseLoginClickLister(ChooseLoginClickLister listener) {
        chooseLoginClickLister = listener;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_choose, container, false);
        view.findViewById(R.id.tv_join).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (chooseLoginClickLister != null) {
                    chooseLoginClickLister.join();
                }
            }
        });
        view.findViewById(R.id.tv_login).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (chooseLoginClickLister != null) {
                    chooseLoginClickLister.login();
                }
            }
        });
        return view;
    }
    /**
     * join is fired by tv_join and login by tv_login.
     */
    public interface ChooseLoginClickLister {
        void join();
        void login();
    }
}

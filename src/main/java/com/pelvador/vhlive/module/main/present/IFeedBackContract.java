/*
 * Pairs the feedback view, which receives the server's string result, with the presenter that
 * submits a field map.
 */
package com.pelvador.vhlive.module.main.present;

import com.pelvador.vhlive.base.IHostBaseView;

import java.util.Map;

public interface IFeedBackContract {
    interface IFeedBackView extends IHostBaseView<IFeedBackPresent> {
        void getFeedBack(String result);
    }

    interface IFeedBackPresent {
        void getFeedBack(Map<String, String> map);
    }
}

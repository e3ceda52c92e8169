/*
 * Handles question-and-answer requests for a room: creating questions, answering, listing, and the
 * qaSwitch, qaDeal and qaDealAnswer actions. A lazily created singleton builds each request from
 * getDefaultParam with the inherited vssToken and roomId, adds call-specific fields, and posts it
 * through the ApiFactory API. Each result is unwrapped by ResponseTransformer, moved onto
 * SchedulerProvider threads and registered with addSubscribe. On success the raw response string
 * goes to the caller's CallBack, and failures go to dealError with this class's TAG.
 */
package pelvador.com.vss.module.qa;

import android.text.TextUtils;

import io.reactivex.functions.Consumer;

import java.util.HashMap;

import pelvador.com.vss.CallBack;
import pelvador.com.vss.api.ApiFactory;
import pelvador.com.vss.api.HttpManager;
import pelvador.com.vss.utils.rxutils.BasePresenter;
import pelvador.com.vss.utils.rxutils.ResponseTransformer;
import pelvador.com.vss.utils.schedulers.SchedulerProvider;

/**
 * 问答管理
 */
public class VssQaManger extends BasePresenter {
    private static String TAG = "VssQaManger";
    /**
     * Marked volatile so that the double-checked locking in getInstance publishes a fully built
     * instance across threads.
     */
    private static volatile VssQaManger instance;


    //获取单例句柄
    public static VssQaManger getInstance() {
        // Uses the same double-checked locking as VssDocumentManger, but the monitor is
        // HttpManager.class. Creation therefore contends with any other code that synchronizes on
        // that class.
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new VssQaManger();
                }
            }
        }
        return instance;
    }

    /**
         * 提问
         */
        public void qaCreate(String room_join_id, String content, final CallBack callBack) {
            // Sends a new question to the questionAnswer endpoint. room_join_id and content are
            // always put, even when null or empty, and the response string is passed through
            // unchanged.
            HashMap<String, String> params = getDefaultParam(vssToken, roomId, 2);
            params.put("room_join_id", room_join_id);
            params.put("content", content);
            addSubscribe(ApiFactory.getApiSingleton().questionAnswer(HttpManager.getRequestBody(params))
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String response) {
                            if (callBack != null) {
                                callBack.onSuccess(response);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            dealError(throwable, callBack, TAG);
                        }
                    }));
        }

        /**
         * ques_id ties the answer to a question and is always sent along with room_join_id and
         * content. is_open and type are optional and are left out when null or empty.
         */
        public void qaAnswer(String room_join_id, String content, String ques_id, String
                is_open, String type, final CallBack callBack) {
            HashMap<String, String> params = getDefaultParam(vssToken, roomId, 5);
            params.put("room_join_id", room_join_id);
            params.put("content", content);
            params.put("ques_id", ques_id);
            if (!TextUtils.isEmpty(is_open)) {
                params.put("is_open", is_open);
            }

            if (!TextUtils.isEmpty(type)) {
                params.put("type", type);
            }

            addSubscribe(ApiFactory.getApiSingleton().qaAnswer(HttpManager.getRequestBody(params))
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String response) {
                            if (callBack != null) {
                                callBack.onSuccess(response);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            dealError(throwable, callBack, TAG);
                        }
                    }));
        }

        /**
         * Unlike the document list, curr_page and page_size are put unconditionally, so empty
         * values still appear as fields. Only status is dropped when it is empty.
         */
        public void qaLists(String curr_page, String page_size, String status, final
        CallBack callBack) {
            HashMap<String, String> params = getDefaultParam(vssToken, roomId, 4);
            params.put("curr_page", curr_page);
            params.put("page_size", page_size);
            if (!TextUtils.isEmpty(status)) {
                params.put("status", status);
            }

            addSubscribe(ApiFactory.getApiSingleton().qaLists(HttpManager.getRequestBody(params))
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String response) {
                            if (callBack != null) {
                                callBack.onSuccess(response);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            dealError(throwable, callBack, TAG);
                        }
                    }));
        }

        /**
         * Convenience overload that passes "" for all three arguments. The request therefore
         * carries empty curr_page and page_size fields and no status.
         */
        public void qaLists(final CallBack callBack) {
            qaLists("", "", "", callBack);
        }

        /**
         * status is always sent. Unlike the other calls here, the success path calls callBack
         * without a null check, so this method needs a non-null callback.
         */
        public void qaSwitch(String status, final CallBack<String> callBack) {
            HashMap<String, String> params = getDefaultParam(vssToken, roomId, 3);
            params.put("status", status);
            addSubscribe(ApiFactory.getApiSingleton().qaSwitch(HttpManager.getRequestBody(params))
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String response) {
                            // The raw response string is handed over as the String result that the
                            // CallBack<String> signature promises.
                            callBack.onSuccess(response);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            dealError(throwable, callBack, TAG);
                        }
                    }));
        }

        /**
         * id is always sent, while status is added only when non-empty. The response string
         * reaches the callback unchanged.
         */
        public void qaDeal(String id, String status, final CallBack callBack) {
            HashMap<String, String> params = getDefaultParam(vssToken, roomId, 4);
            params.put("id", id);
            if (!TextUtils.isEmpty(status)) {
                params.put("status", status);
            }

            addSubscribe(ApiFactory.getApiSingleton().qaDeal(HttpManager.getRequestBody(params))
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String response) {
                            if (callBack != null) {
                                callBack.onSuccess(response);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            dealError(throwable, callBack, TAG);
                        }
                    }));
        }

        /**
         * Sends an id to the qaDealAnswer endpoint. is_backout is optional and is omitted when
         * null or empty, and the result is delivered like the other calls in this class.
         */
        public void qaDealAnswer(String id, String is_backout, final CallBack callBack) {
            HashMap<String, String> params = getDefaultParam(vssToken, roomId, 3);
            params.put("id", id);
            if (!TextUtils.isEmpty(is_backout)) {
                params.put("is_backout", is_backout);
            }

            addSubscribe(ApiFactory.getApiSingleton().qaDealAnswer(HttpManager
                    .getRequestBody(params))
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String response) {
                            if (callBack != null) {
                                callBack.onSuccess(response);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            dealError(throwable, callBack, TAG);
                        }
                    }));
        }
}

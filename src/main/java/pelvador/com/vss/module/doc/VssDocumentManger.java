/*
 * Manages room documents over HTTP through a lazily created singleton that uses the session token
 * and room id inherited from BasePresenter. Each request builds its parameters with
 * getDefaultParam, or a multipart form for uploads, and sends them through the ApiFactory API. The
 * response is unwrapped with ResponseTransformer.handleResult, moved onto SchedulerProvider
 * threads, and registered with addSubscribe. Results go back through the caller's CallBack, and
 * failures go to dealError. Uploads are checked locally for file, token, extension and size before
 * any network call.
 */
package pelvador.com.vss.module.doc;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.pelvador.framework.PelvadorSDK;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pelvador.com.vss.CallBack;
import pelvador.com.vss.VssSdk;
import pelvador.com.vss.api.ApiFactory;
import pelvador.com.vss.api.HttpManager;
import pelvador.com.vss.data.ResponseDocListInfo;
import pelvador.com.vss.utils.rxutils.BasePresenter;
import pelvador.com.vss.utils.rxutils.ResponseTransformer;
import pelvador.com.vss.utils.schedulers.SchedulerProvider;

public class VssDocumentManger extends BasePresenter {
    private static String TAG = "VssDocumentManger";
    /**
     * Marked volatile so that the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile VssDocumentManger instance;


    //获取单例句柄
    public static VssDocumentManger getInstance() {


        // A missing room only logs an error. The instance is still created and returned, and later
        // requests use whatever vssToken and roomId the base class holds at that moment.
        if (roomInfo == null) {
            Log.e(TAG, "room data error");
        }
        // Double-checked locking: the first check avoids the lock once the instance exists. The
        // check inside the lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (VssDocumentManger.class) {
                if (instance == null) {
                    instance = new VssDocumentManger();
                }
            }
        }
        return instance;
    }

    /**
     * Deletes one document by its paas_document_id. The response body is ignored and onSuccess
     * always receives null.
     */
    public void documentDelete(String paasDocumentId, final CallBack callBack) {
        HashMap<String, String> params = getDefaultParam(vssToken, roomId, 3);

        params.put("paas_document_id", paasDocumentId);
        // handleResult is applied before applySchedulers, so unwrapping the envelope runs inside
        // the chain the schedulers move off the caller. The Disposable returned by subscribe is
        // handed to addSubscribe.
        addSubscribe(ApiFactory.getApiSingleton().documentDelete(HttpManager.getRequestBody(params))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) {

                        callBack.onSuccess(null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * Posts receive_account_id to the documentPermission endpoint. As in documentDelete, success
     * is reported with null and the response body is discarded.
     */
    public void documentPermission(String receiveAccountId, final CallBack callBack) {
        HashMap<String, String> params = getDefaultParam(vssToken, roomId, 3);
        params.put("receive_account_id", receiveAccountId);
        addSubscribe(ApiFactory.getApiSingleton().documentPermission(HttpManager.getRequestBody(params))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) {

                        callBack.onSuccess(null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * 获取文件扩展名
     */
    public static String getExtensionName(String filename) {
        // A null or empty name returns an empty string without searching.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf(".");
            // The dot must exist and must not be the last character. For example, "archive." gives
            // "", "a.tar.gz" gives "gz", and ".bashrc" gives "bashrc" because a dot at index 0
            // still passes.
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return "";
    }

    /**
     * Uploads a local file as multipart form data and passes the server's document_id to the
     * callback. Checks run in this order: null file, empty vssToken, extension, then size. The
     * first failure reports code -1 and returns before any request is made, and a null callBack
     * turns these failures into silent returns.
     */
    public void docUpload(File file, final CallBack<String> callBack) {
        if (file == null) {
            if (callBack != null) {
                callBack.onError(-1, "file is  null");
            }
            return;
        }
        if (TextUtils.isEmpty(vssToken)) {
            if (callBack != null) {
                callBack.onError(-1, "vssToken 不能为空");
            }
            return;
        }
        /**文档类型检查**/
        if (!PelvadorSDK.getInstance().documentExt.contains(getExtensionName(file.getName()))) {
            if (callBack != null) {
                callBack.onError(-1, "document type error");
            }
            return;
        }
        /**文档大小检查**/
        if (file.length() > PelvadorSDK.getInstance().documentMaxSize) {
            if (callBack != null) {
                callBack.onError(-1, "The maximum file size is  " + PelvadorSDK.getInstance().documentMaxSize / 1024 / 1024 + "M");
            }
            return;
        }
        // The file part is typed as generic binary data, so its name in the form part is what
        // carries the extension.
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        // The token, room id and app id travel as form fields next to the "document" part, and
        // from is fixed to android_app.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("document", file.getName(), requestFile)
                .addFormDataPart("vss_token", vssToken)
                .addFormDataPart("room_id", roomId)
                .addFormDataPart("app_id", VssSdk.getInstance().getAppId())
                .addFormDataPart("from", "android_app")
                .build();
        addSubscribe(ApiFactory.getApiSingleton().documentUpload(requestBody)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) {
                        if (callBack != null) {
                            // The response is parsed only when a callback exists. A JSON object
                            // without document_id is reported as error -1 instead of as a success
                            // with null.
                            JSONObject jsonObject = (JSONObject) JSONObject.parse(response);
                            if (jsonObject.containsKey("document_id")) {
                                callBack.onSuccess(jsonObject.getString("document_id"));
                            } else {
                                callBack.onError(-1, "请求结果解析错误");
                            }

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
     * Lists documents and adds file_name only when it is non-empty, so a null or empty name leaves
     * the filter out of the request.
     */
    public void documentLists(String file_name, final CallBack callBack) {
        HashMap<String, String> params = getDefaultParam(vssToken, roomId, 4);
        if (!TextUtils.isEmpty(file_name)) {
            params.put("file_name", file_name);
        }

        addSubscribe(ApiFactory.getApiSingleton().documentLists(HttpManager.getRequestBody(params))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<ResponseDocListInfo>() {
                    @Override
                    public void accept(ResponseDocListInfo responseDocList) {
                        if (callBack != null) {
                            callBack.onSuccess(responseDocList);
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
     * Paged variant in which file_name, page_size and curr_page are each sent only when non-empty.
     * Its argument order is page_size then curr_page, the reverse of VssQaManger.qaLists.
     */
    public void documentLists(String page_size, String curr_page, String file_name, final CallBack callBack) {
        HashMap<String, String> params = getDefaultParam(vssToken, roomId, 6);

        if (!TextUtils.isEmpty(file_name)) {
            params.put("file_name", file_name);
        }

        if (!TextUtils.isEmpty(page_size)) {
            params.put("page_size", page_size);
        }

        if (!TextUtils.isEmpty(curr_page)) {
            params.put("curr_page", curr_page);
        }

        addSubscribe(ApiFactory.getApiSingleton().documentLists(HttpManager.getRequestBody(params))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<ResponseDocListInfo>() {
                    @Override
                    public void accept(ResponseDocListInfo responseDocList) {
                        if (callBack != null) {
                            callBack.onSuccess(responseDocList);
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

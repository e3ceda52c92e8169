package pelvador.com.vss.utils.rxutils;

import java.util.HashMap;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import pelvador.com.vss.CallBack;
import pelvador.com.vss.VssSdk;
import pelvador.com.vss.data.ResponseRoomInfo;

/**
 * Base of the room SDK's presenters. The room that was entered is shared by all of them.
 */
public class BasePresenter {
    /**
     * Static, so the room one presenter entered is the room every presenter sends with; entering
     * another room changes it for all.
     */
    protected static String vssToken;
    protected static String roomId;
    protected static ResponseRoomInfo roomInfo;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The room's token, its id and the app id, with room for the caller's own fields.
     */
    protected HashMap<String, String> getDefaultParam(String vssToken, String roomId, int capacity) {
        // Three extra slots for the default fields; capacity 2 gives 5.
        HashMap<String, String> param = new HashMap<>(capacity + 3);
        // A missing token or room id is left out of the request rather than sent as null; app_id
        // is always sent.
        if (vssToken != null) {
            param.put("vss_token", vssToken);
        }
        if (roomId != null) {
            param.put("room_id", roomId);
        }
        param.put("app_id", VssSdk.getInstance().getAppId());
        return param;
    }

    protected void addSubscribe(Disposable disposable) {
        disposables.add(disposable);
    }

    public void unSubscribe() {
        // clear, not dispose, so the presenter can subscribe again afterwards.
        disposables.clear();
    }

    /**
     * Hands the error to the callback, if there is one: a refusal of the API with its code and
     * message, anything else as -1.
     */
    protected void dealError(Throwable e, CallBack callBack, String tag) {
        if (callBack == null) {
            return;
        }
        if (e instanceof ApiException) {
            callBack.onError(((ApiException) e).getCode(), e.getMessage());
        } else {
            // Anything that is not a refusal of the API, such as a network failure, arrives as -1;
            // its message may be null.
            callBack.onError(-1, e.getMessage());
        }
    }
}

/*
 * One shared instance holds the permission codes fetched for the current user and answers every
 * can-check from them. getAccessList posts the user's id and role with the room's token and id,
 * unwraps the reply and, on the main thread, keeps a copy of the list before passing the reply on.
 * Each check goes through can, which allows everything while no list has arrived. Because it
 * extends BasePresenter, the token and room id it sends are the ones held statically there.
 */
package pelvador.com.vss.module.role;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.functions.Consumer;
import pelvador.com.vss.CallBack;
import pelvador.com.vss.api.ApiFactory;
import pelvador.com.vss.api.HttpManager;
import pelvador.com.vss.utils.rxutils.BasePresenter;
import pelvador.com.vss.utils.rxutils.ResponseTransformer;
import pelvador.com.vss.utils.schedulers.SchedulerProvider;

/**
 * What the one in the room may do. Role control opens once the role's access list has come from
 * the server; from then on each action needs its permission in that list. Before that, nothing is
 * refused.
 */
public class VssRoleManger extends BasePresenter {
    private static final String TAG = "VssRoleManger";
    /**
     * Codes matched against the server's access list; a check passes only when its code is in that
     * list.
     */
    public static final int DOC_SWITCH = 1;
    public static final int PUSH_STREAM = 2;
    public static final int OPEN_CAMERA_VOICE = 3;
    public static final int CHANGE_OTHER_VOICE_CAMERA = 4;
    public static final int APPLY_SPEAK = 5;
    public static final int OPERATE_INVITE_SPEAK = 6;
    public static final int ON_SPEAK = 7;
    public static final int OPERATE_OTHER_ON_SPEAK = 8;
    public static final int CHAT_KICK_OUT = 9;
    public static final int DOC_WHITE_BOARD = 10;
    public static final int RAISE_HAND_SWITCH = 11;
    public static final int INVITE_SPEAK = 12;
    public static final int CHAT_BANNED = 13;

    private static final VssRoleManger INSTANCE = new VssRoleManger();
    /**
     * Null means role control is off; only a successful getAccessList sets it, and nothing in this
     * class sets it back to null.
     */
    private List<Integer> accessList;

    public static VssRoleManger getInstance() {
        return INSTANCE;
    }

    public boolean isOpenRole() {
        return accessList != null;
    }

    public void getAccessList(String thirdPartyUserId, String roleName, final CallBack<List<Integer>> callBack) {
        // A capacity of 2 leaves room for the two fields added next, on top of the three defaults.
        HashMap<String, String> param = getDefaultParam(vssToken, roomId, 2);
        param.put("third_party_user_id", thirdPartyUserId);
        param.put("role_name", roleName);
        addSubscribe(ApiFactory.getApiSingleton().getAccessList(HttpManager.getRequestBody(param))
                .compose(ResponseTransformer.<List<Integer>>handleResult())
                .compose(SchedulerProvider.getInstance().<List<Integer>>applySchedulers())
                .subscribe(new Consumer<List<Integer>>() {
                    @Override
                    public void accept(List<Integer> data) {
                        // Copies the list, so later changes to the list handed to the callback do
                        // not change the permissions.
                        accessList = new ArrayList<>(data);
                        if (callBack != null) {
                            callBack.onSuccess(data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure accessList keeps whatever it held, so a first fetch that
                        // fails leaves every check allowed.
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * The int is boxed to an Integer, and contains compares by value. With a list of [1, 2, 9],
     * canChatKickOut gives true and canChatBanned false; an empty list refuses every action.
     */
    private boolean can(int permission) {
        return accessList == null || accessList.contains(permission);
    }

    public boolean canDocSwitch() {
        return can(DOC_SWITCH);
    }

    public boolean canPushStream() {
        return can(PUSH_STREAM);
    }

    public boolean canOpenCameraVoice() {
        return can(OPEN_CAMERA_VOICE);
    }

    public boolean canChangeOtherVoiceCamera() {
        return can(CHANGE_OTHER_VOICE_CAMERA);
    }

    public boolean canApplySpeak() {
        return can(APPLY_SPEAK);
    }

    public boolean canOperateInviteSpeak() {
        return can(OPERATE_INVITE_SPEAK);
    }

    public boolean canOnSpeak() {
        return can(ON_SPEAK);
    }

    public boolean canOperateOtherOnSpeak() {
        return can(OPERATE_OTHER_ON_SPEAK);
    }

    public boolean canChatKickOut() {
        return can(CHAT_KICK_OUT);
    }

    public boolean canDocwhiteBoard() {
        return can(DOC_WHITE_BOARD);
    }

    public boolean canRaiseHandSwitch() {
        return can(RAISE_HAND_SWITCH);
    }

    public boolean canInviteSpeak() {
        return can(INVITE_SPEAK);
    }

    public boolean canChatBanned() {
        return can(CHAT_BANNED);
    }
}

/*
 * Declares the Retrofit service for the room's HTTP API. Every method sends a POST to a path
 * resolved against the Retrofit instance's base URL, and returns the converted reply wrapped in
 * ResponseJe. Callers build the request body themselves: a FormBody for field-style calls or a
 * MultipartBody for uploads. Retrofit sends that RequestBody unchanged, using the body's own
 * content type. Each returned Observable is cold, so nothing goes over the network until it is
 * subscribed, and every new subscription sends the request again. Many calls declare
 * ResponseJe<String>, which leaves the payload untyped for the caller.
 */
package pelvador.com.vss.api;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import pelvador.com.vss.data.ResponseAttributes;
import pelvador.com.vss.data.ResponseChatInfo;
import pelvador.com.vss.data.ResponseDocListInfo;
import pelvador.com.vss.data.ResponseGetUserStateList;
import pelvador.com.vss.data.ResponseJe;
import pelvador.com.vss.data.ResponsePushInfo;
import pelvador.com.vss.data.ResponseRoomInfo;
import pelvador.com.vss.data.ResponseScrollingInfo;
import pelvador.com.vss.data.ResponseSignList;
import pelvador.com.vss.data.ResponseSignListUser;
import pelvador.com.vss.data.ResponseUserStatus;
import pelvador.com.vss.data.VssQuestionListData;

/**
 * The paths have no leading slash, so Retrofit appends them to the base URL's path. That base URL
 * must end in '/', or Retrofit rejects it when the instance is built.
 */
public interface VssApiRx {
    @POST("room/get-attributes")
    Observable<ResponseJe<ResponseAttributes>> getAttributes(@Body FormBody body);

    @POST("inav/get-user-status")
    Observable<ResponseJe<ResponseUserStatus>> getUserStatus(@Body FormBody body);

    /**
     * The payload is converted straight into List<Integer>, so the reply's data must be a numeric
     * array. If it is not, conversion fails and the Observable signals an error instead of
     * emitting.
     */
    @POST("user/get-access-list")
    Observable<ResponseJe<List<Integer>>> getAccessList(@Body FormBody body);

    /**
     * Uses the same path as chatList but declares the payload as a String. The caller takes the
     * same request either way, and only the chosen method decides the shape that comes back.
     */
    @POST("chat/list")
    Observable<ResponseJe<String>> chatListTest(@Body FormBody body);

    @POST("chat/list")
    Observable<ResponseJe<List<ResponseChatInfo>>> chatList(@Body FormBody body);

    @POST("chat/lists")
    Observable<ResponseJe<List<ResponseChatInfo>>> chatLists(@Body FormBody body);

    /**
     * The caller must assemble every part, including the file part, before calling. The multipart
     * boundary reaches the Content-Type header from that body, so the body must not be rebuilt
     * after it is passed in.
     */
    @POST("chat/upload")
    Observable<ResponseJe<String>> chatImageUpload(@Body MultipartBody body);

    @POST("chat/custom-send")
    Observable<ResponseJe<String>> chatCustomSend(@Body FormBody body);

    @POST("inav/set-banned")
    Observable<ResponseJe<String>> setBanned(@Body FormBody body);

    @POST("room/get")
    Observable<ResponseJe<ResponseRoomInfo>> roomGet(@Body FormBody body);

    @POST("room/start-live")
    Observable<ResponseJe<String>> roomStartLive(@Body FormBody body);

    @POST("room/end-live")
    Observable<ResponseJe<String>> roomEndLive(@Body FormBody body);

    @POST("document/lists")
    Observable<ResponseJe<ResponseDocListInfo>> documentLists(@Body FormBody body);

    @POST("room/switch-doc")
    Observable<ResponseJe<String>> roomSwitchDoc(@Body FormBody body);

    @POST("inav/set-stream")
    Observable<ResponseJe<String>> setStream(@Body FormBody body);

    @POST("inav/set-main-screen")
    Observable<ResponseJe<String>> setMainScreen(@Body FormBody body);

    @POST("inav/set-doc-permission")
    Observable<ResponseJe<String>> setDocPermission(@Body FormBody body);

    /**
     * Same path and signature as setDocPermission, so the two are interchangeable, and a change to
     * that endpoint has to be made in both.
     */
    @POST("inav/set-doc-permission")
    Observable<ResponseJe<String>> documentPermission(@Body FormBody body);

    @POST("inav/set-handsup")
    Observable<ResponseJe<String>> setHandsup(@Body FormBody body);

    @POST("inav/set-device")
    Observable<ResponseJe<String>> setDevice(@Body FormBody body);

    @POST("inav/set-device-status")
    Observable<ResponseJe<String>> setDeviceStatus(@Body FormBody body);

    @POST("inav/set-kicked")
    Observable<ResponseJe<String>> setKicked(@Body FormBody body);

    @POST("inav/nospeak")
    Observable<ResponseJe<String>> nospeak(@Body FormBody body);

    @POST("document/delete")
    Observable<ResponseJe<String>> documentDelete(@Body FormBody body);

    /**
     * Multipart like chatImageUpload. Because the Observable is cold, resubscribing (for example
     * through a retry operator) sends the whole file again.
     */
    @POST("document/upload")
    Observable<ResponseJe<String>> documentUpload(@Body MultipartBody body);

    @POST("inav/speak")
    Observable<ResponseJe<String>> speak(@Body FormBody body);

    @POST("rebroadcast/lists")
    Observable<ResponseJe<String>> rebroadcastLists(@Body FormBody body);

    @POST("rebroadcast/preview")
    Observable<ResponseJe<String>> rebroadcastPreview(@Body FormBody body);

    @POST("rebroadcast/start")
    Observable<ResponseJe<String>> rebroadcastStart(@Body FormBody body);

    @POST("rebroadcast/stop")
    Observable<ResponseJe<String>> rebroadcastStop(@Body FormBody body);

    @POST("room/get-push-info")
    Observable<ResponseJe<ResponsePushInfo>> roomGetPushInfo(@Body FormBody body);

    @POST("qa/switch")
    Observable<ResponseJe<String>> qaSwitch(@Body FormBody body);

    @POST("qa/create")
    Observable<ResponseJe<String>> qaCreate(@Body FormBody body);

    @POST("qa/answer")
    Observable<ResponseJe<String>> qaAnswer(@Body FormBody body);

    /**
     * Unlike the other question calls, this one has a typed payload (VssQuestionListData); the
     * rest return only a String.
     */
    @POST("question/list")
    Observable<ResponseJe<VssQuestionListData>> questionList(@Body FormBody body);

    @POST("qa/deal")
    Observable<ResponseJe<String>> qaDeal(@Body FormBody body);

    @POST("qa/deal-answer")
    Observable<ResponseJe<String>> qaDealAnswer(@Body FormBody body);

    @POST("qa/lists")
    Observable<ResponseJe<String>> qaLists(@Body FormBody body);

    @POST("sign/gets")
    Observable<ResponseJe<ResponseSignList>> signGets(@Body FormBody body);

    /**
     * This query and the three after it share ResponseGetUserStateList as their payload type, so
     * one response handler can serve all four; only the path differs.
     */
    @POST("inav/get-online-list")
    Observable<ResponseJe<ResponseGetUserStateList>> getOnlineList(@Body FormBody body);


    @POST("inav/get-special-list")
    Observable<ResponseJe<ResponseGetUserStateList>> getSpecialList(@Body FormBody body);

    @POST("inav/get-banned-list")
    Observable<ResponseJe<ResponseGetUserStateList>> getBannedList(@Body FormBody body);

    @POST("inav/get-kicked-list")
    Observable<ResponseJe<ResponseGetUserStateList>> getKickedList(@Body FormBody body);

    @POST("scrolling/info")
    Observable<ResponseJe<ResponseScrollingInfo>> getScrollingInfo(@Body FormBody body);

    /**
     * Takes a MultipartBody where most non-upload calls take a FormBody. A FormBody passed here
     * will not compile, so its fields must be sent as multipart parts.
     */
    @POST("advert/wechat-show")
    Observable<ResponseJe<String>> advWechatShow(@Body MultipartBody body);

    @POST("lottery/gets")
    Observable<ResponseJe<String>> lotteryGets(@Body FormBody body);

    @POST("lottery/count")
    Observable<ResponseJe<String>> lotteryCount(@Body FormBody body);

    @POST("lottery/add")
    Observable<ResponseJe<String>> lotteryAdd(@Body FormBody body);

    @POST("lottery/search")
    Observable<ResponseJe<String>> lotterySearch(@Body FormBody body);

    @POST("lottery/end")
    Observable<ResponseJe<String>> lotteryEnd(@Body FormBody body);

    @POST("lottery/award")
    Observable<ResponseJe<String>> lotteryAward(@Body FormBody body);

    @POST("redpacket/create")
    Observable<ResponseJe<String>> redpacketCreate(@Body FormBody body);

    @POST("lottery/users-get")
    Observable<ResponseJe<String>> lotteryUsersGet(@Body FormBody body);

    /**
     * Each step of the invite and apply exchanges is its own POST with a String payload. Nothing
     * here chains one call to the next, so the caller issues them in whatever order the flow
     * needs.
     */
    @POST("inav/invite")
    Observable<ResponseJe<String>> invite(@Body FormBody body);

    @POST("inav/reject-invite")
    Observable<ResponseJe<String>> rejectInvite(@Body FormBody body);

    @POST("inav/agree-invite")
    Observable<ResponseJe<String>> agreeInvite(@Body FormBody body);

    @POST("inav/apply")
    Observable<ResponseJe<String>> apply(@Body FormBody body);

    @POST("inav/agree-apply")
    Observable<ResponseJe<String>> agreeApply(@Body FormBody body);

    @POST("inav/reject-apply")
    Observable<ResponseJe<String>> rejectApply(@Body FormBody body);

    @POST("inav/cancel-apply")
    Observable<ResponseJe<String>> cancelApply(@Body FormBody body);

    @POST("inav/send-notice")
    Observable<ResponseJe<String>> sendNotice(@Body FormBody body);

    @POST("sign/add")
    Observable<ResponseJe<String>> signAdd(@Body FormBody body);

    @POST("sign/in")
    Observable<ResponseJe<String>> signIn(@Body FormBody body);

    /**
     * Returns the typed ResponseSignListUser, while signAdd and signIn above return only a String
     * payload.
     */
    @POST("sign/records-get")
    Observable<ResponseJe<ResponseSignListUser>> signRecordsGet(@Body FormBody body);

    @POST("question/create")
    Observable<ResponseJe<String>> questionCreate(@Body FormBody body);

    @POST("question/answer")
    Observable<ResponseJe<String>> questionAnswer(@Body FormBody body);

    @POST("question/statistics-list")
    Observable<ResponseJe<String>> questionStatisticsList(@Body FormBody body);

    @POST("question/publish")
    Observable<ResponseJe<String>> questionPublish(@Body FormBody body);

    @POST("question/cancel-publish")
    Observable<ResponseJe<String>> questionCancelPublish(@Body FormBody body);

    @POST("question/update")
    Observable<ResponseJe<String>> questionUpdate(@Body FormBody body);

    @POST("question/watch-list")
    Observable<ResponseJe<String>> questionWatchList(@Body FormBody body);
}

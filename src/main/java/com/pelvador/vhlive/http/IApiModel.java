/*
 * Declares the backend endpoints as a Retrofit interface, which HttpManager turns into a live
 * proxy. Each call POSTs a form body to a path resolved against BASE_URL and returns an RxJava
 * Observable of the ResponseJe envelope, whose payload type differs per endpoint.
 * HttpManager.getRequestBody builds signed bodies whose runtime type is FormBody, and
 * ResponseTransformer.handleResult can unwrap the envelope.
 */
package com.pelvador.vhlive.http;

import com.pelvador.vhlive.data.BroadcastInfoResponse;
import com.pelvador.vhlive.data.MainListResponse;
import com.pelvador.vhlive.data.ResponseJe;
import com.pelvador.vhlive.data.RoleResponse;
import com.pelvador.vhlive.data.UserLimitListData;
import com.pelvador.vhlive.data.UserResponse;

import io.reactivex.Observable;

import okhttp3.FormBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IApiModel {
    /**
     * The paths have no leading slash, so Retrofit appends them to the base URL's path instead of
     * replacing that path.
     */
    @POST("app/api/v1/auth/account/login")
    Observable<ResponseJe<UserResponse>> loginAccount(
            @Body FormBody body
    );

    @POST("app/api/v1/auth/phone/login")
    Observable<ResponseJe<UserResponse>> loginPhone(
            @Body FormBody body
    );

    /**
     * Endpoints typed ResponseJe<String> receive their payload as a plain string from the fastjson
     * converter.
     */
    @POST("app/api/v1/auth/verification")
    Observable<ResponseJe<String>> getVerificationCode(
            @Body FormBody body
    );

    @POST("app/api/v1/auth/account/login/out")
    Observable<ResponseJe<String>> loginout(
            @Body FormBody body
    );

    @POST("app/api/v1/feedback")
    Observable<ResponseJe<String>> feedBack(
            @Body  FormBody body
    );

    @POST("app/api/v1/webinar/list")
    Observable<ResponseJe<MainListResponse>> getBroadcastList(
            @Body FormBody body
    );

    @POST("app/api/v1/webinar/create")
    Observable<ResponseJe<BroadcastInfoResponse>> createBroadcast(@Body FormBody body);

    @POST("app/api/v1/webinar/update")
    Observable<ResponseJe<BroadcastInfoResponse>> updateBroadcast(@Body FormBody body);

    @POST("app/api/v1/webinar/detail")
    Observable<ResponseJe<BroadcastInfoResponse>> getBroadcastInfo(@Body FormBody body);

    @POST("app/api/v1/webinar/guest/join")
    Observable<ResponseJe<BroadcastInfoResponse>> guestJoin(@Body FormBody body);

    @POST("app/api/v1/webinar/live")
    Observable<ResponseJe<String>> updateWebinar(@Body FormBody body);

    @POST("app/api/v1/webinar/limit/users")
    Observable<ResponseJe<UserLimitListData>> getLimitUserList(@Body FormBody body);

    @POST("app/api/v1/webinar/privilege")
    Observable<ResponseJe<RoleResponse>> privilege(@Body FormBody body);


}

/*
 * Unwraps ResponseJe envelopes inside RxJava streams: code 200 yields the data payload, and any
 * other code becomes an ApiException error carrying that code and the message.
 */
package com.pelvador.vhlive.http;

import com.pelvador.vhlive.data.ResponseJe;
import com.pelvador.vhlive.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/**
 * @ brief 将最原始响应数据转换成实际数据
 */

public class ResponseTransformer {
    /**
     * Apply it with compose on an API Observable. flatMap lets each envelope become either one
     * item or an error.
     */
    public static <T> ObservableTransformer<ResponseJe<T>,T> handleResult() {
       return new ObservableTransformer<ResponseJe<T>, T>() {
           @Override
           public ObservableSource<T> apply(Observable<ResponseJe<T>> upstream) {
               return upstream.flatMap(new ResponseFunction<T>());
           }
       };

    }
    private static class ResponseFunction<T> implements Function<ResponseJe<T>, ObservableSource<T>> {
        @Override
        public ObservableSource<T> apply(ResponseJe<T> je) {
            int status = je.getCode();
            String message = je.getMsg();
            if (status == 200) {
               // RxJava 2 rejects null items, so a 200 response with null data fails the stream.
               return Observable.just(je.getData());
            } else {
                return Observable.error(new ApiException(status, message, message));
            }
        }
    }
}

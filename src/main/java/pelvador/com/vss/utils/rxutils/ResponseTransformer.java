/*
 * handleResult returns a transformer for compose: each reply is flat-mapped into either its data
 * or an error that reaches the subscriber's error path.
 */
package pelvador.com.vss.utils.rxutils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import pelvador.com.vss.data.ResponseJe;

/**
 * Unwraps a room API reply: code 200 gives its data, any other code an ApiException.
 */
public class ResponseTransformer {
    public static <T> ObservableTransformer<ResponseJe<T>, T> handleResult() {
        return new ObservableTransformer<ResponseJe<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<ResponseJe<T>> upstream) {
                return upstream.flatMap(new Function<ResponseJe<T>, ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> apply(ResponseJe<T> je) {
                        if (je.getCode() == 200) {
                            // RxJava rejects null items, so a 200 reply without data ends as an
                            // error rather than as an empty value.
                            return Observable.just(je.getData());
                        }
                        return Observable.error(new ApiException(je.getCode(), je.getMsg()));
                    }
                });
            }
        };
    }
}

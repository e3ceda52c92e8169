package pelvador.com.vss;

/**
 * Result of a room SDK request.
 */
public interface CallBack<T> {
    void onSuccess(T data);

    /**
     * errorNo is the failure's code, and msg its text.
     */
    void onError(int errorNo, String msg);
}

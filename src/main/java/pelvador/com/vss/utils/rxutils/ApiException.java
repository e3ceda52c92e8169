package pelvador.com.vss.utils.rxutils;

/**
 * A reply of the room API whose code is not 200.
 */
public class ApiException extends Exception {
    private final int code;

    /**
     * When built by ResponseTransformer, code is the reply's own code and is never 200.
     */
    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

package pelvador.com.vss.data;

/**
 * A room message handed to a listener: its type, what it was parsed into, and the raw message.
 */
public class MessageData<T> {
    private final String type;
    private final T t;
    private final ResponseImMessageInfo imMessageInfo;

    /**
     * All three fields are set once here and never change.
     */
    public MessageData(String type, T t, ResponseImMessageInfo imMessageInfo) {
        this.type = type;
        this.t = t;
        this.imMessageInfo = imMessageInfo;
    }

    public String getType() {
        return type;
    }

    public T getT() {
        return t;
    }

    public ResponseImMessageInfo getImMessageInfo() {
        return imMessageInfo;
    }
}

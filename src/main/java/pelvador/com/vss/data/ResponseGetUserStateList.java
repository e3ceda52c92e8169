package pelvador.com.vss.data;

/**
 * A reply of the room API that no screen reads yet.
 */
public class ResponseGetUserStateList {
}

package pelvador.com.vss.data;

/**
 * A sign-in the host started.
 */
public class VssMessageSignData {
}

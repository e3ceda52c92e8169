package com.pelvador.jni;

/**
 * Base of the classes whose work is done by a native library.
 */
public class JniObject {
}

package com.pelvador.jni;

/**
 * A frame that the hardware decoder gives back to the native player.
 */
public class VideoInfo {
}

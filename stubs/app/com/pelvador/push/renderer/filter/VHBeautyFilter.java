/*
 * Stand-in for the GPU beauty filter of the capture (a renderer, not rebuilt).
 */
package com.pelvador.push.renderer.filter;

public class VHBeautyFilter extends VHImageFilter {
}

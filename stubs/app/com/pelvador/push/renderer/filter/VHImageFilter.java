/*
 * Stand-in for the GPU image filters of the capture (a renderer, not rebuilt): a filter is only
 * its kind.
 */
package com.pelvador.push.renderer.filter;

public class VHImageFilter {
}

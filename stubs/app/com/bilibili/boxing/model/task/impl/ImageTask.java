/*
 * Stand-in for the boxing image picker (not served).
 */
package com.bilibili.boxing.model.task.impl;

public class ImageTask {
}

/*
 * Stand-in for the boxing image picker (not served).
 */
package com.bilibili.boxing.model.entity;

public abstract class BaseMedia {
    protected String path;

    public String getPath() {
        return path;
    }
}

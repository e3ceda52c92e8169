/*
 * Stand-in for the boxing image picker (not served).
 */
package com.bilibili.boxing.model.entity;

import java.io.Serializable;

public abstract class BaseMedia implements Serializable {
    protected String path;

    public String getPath() {
        return path;
    }
}

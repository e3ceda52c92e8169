/*
 * Stand-in for the boxing image picker (not served).
 */
package com.bilibili.boxing_impl.ui;

import android.app.Activity;

public class BoxingActivity extends Activity {
}

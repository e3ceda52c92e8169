/*
 * A presenter's view; showToast takes the text to show the user.
 */
package com.pelvador.vhlive.base;

public interface IHostBaseView<P> {
    void showToast(String msg);
}

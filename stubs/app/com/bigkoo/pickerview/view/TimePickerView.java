/*
 * Stand-in for Android-PickerView (not served): the date and time picker.
 */
package com.bigkoo.pickerview.view;

public class TimePickerView {
    public void show() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void dismiss() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void returnData() {
        throw new UnsupportedOperationException("not joined yet");
    }
}

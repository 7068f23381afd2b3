// Stand-in for Android-PickerView's OnOptionsSelectChangeListener (Android-PickerView isn't served).
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    /** Called whenever the wheel settles on another item, before any confirm. */
    void onOptionsSelectChanged(int options1, int options2, int options3);
}

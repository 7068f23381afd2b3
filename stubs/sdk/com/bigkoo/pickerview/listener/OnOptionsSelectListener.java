// Stand-in for Android-PickerView's OnOptionsSelectListener (Android-PickerView isn't served).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** Called on confirm with the picked index of each column (0 for columns not shown). */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}

// Stand-in for Android-PickerView's OptionsPickerView (Android-PickerView isn't served): shows the
// items (their toString()) in a NumberPicker under a cancel / title / submit bar and hands the
// picked index to the listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder o;
    private List<T> items = new ArrayList<>();

    public OptionsPickerView(OptionsPickerBuilder options) {
        o = options;
    }

    public void setPicker(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public void show() {
        final Dialog dialog = new Dialog(o.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (12 * o.context.getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(o.context);
        bar.setBackgroundColor(o.titleBgColor);
        TextView cancel = text(o.cancelText, o.cancelColor, o.subCalSize, pad);
        TextView title = text(o.titleText, o.titleColor, o.titleSize, pad);
        title.setGravity(Gravity.CENTER);
        TextView submit = text(o.submitText, o.submitColor, o.subCalSize, pad);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);

        final NumberPicker picker = new NumberPicker(o.context);
        picker.setBackgroundColor(o.bgColor);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        String[] texts = new String[Math.max(1, items.size())];
        texts[0] = "";
        for (int i = 0; i < items.size(); i++) {
            // Labels are always String.valueOf(item); the library shows getPickerViewText() for
            // items that implement IPickerViewData.
            texts[i] = String.valueOf(items.get(i));
        }
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(Math.max(0, Math.min(o.selectOption, texts.length - 1)));
        picker.setWrapSelectorWheel(o.cyclic);
        // The content text size takes effect only from API 29, where NumberPicker.setTextSize
        // exists; the library applies it on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, o.contentTextSize,
                    o.context.getResources().getDisplayMetrics()));
        }
        picker.setOnValueChangedListener((p, oldVal, newVal) -> {
            if (o.changeListener != null) o.changeListener.onOptionsSelectChanged(newVal, 0, 0);
        });

        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (o.selectListener != null && !items.isEmpty()) o.selectListener.onOptionsSelect(picker.getValue(), 0, 0, v);
        });

        LinearLayout root = new LinearLayout(o.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(o.outSideCancelable);
        Window window = dialog.getWindow();
        // Even without isDialog this is a Dialog window pinned to the bottom, whereas the library
        // adds the picker to the activity's decor view.
        if (!o.dialog && window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView text(String value, int color, int sizeSp, int pad) {
        TextView view = new TextView(o.context);
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}

// Stand-in for Android-PickerView's TimePickerView: a bottom dialog with a NumberPicker for each shown
// field, kept within the range; submit hands the picked time to the listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};
    private final Calendar start, end, current;
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final Dialog dialog;

    public TimePickerView(TimePickerBuilder builder) {
        current = builder.date != null ? (Calendar) builder.date.clone() : Calendar.getInstance();
        start = builder.startDate != null ? (Calendar) builder.startDate.clone() : Calendar.getInstance();
        end = builder.endDate != null ? (Calendar) builder.endDate.clone() : Calendar.getInstance();
        if (builder.startDate == null) start.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        if (builder.endDate == null) end.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);

        // This stub always shows the picker as a Dialog at the bottom of the screen; the library
        // by default adds its view to the activity's decor view, unless dialog mode is set.
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(builder.context);
        TextView cancel = button(bar, builder.cancelText, builder.cancelColor, builder.subCalSize, Gravity.START);
        TextView submit = button(bar, builder.submitText, builder.submitColor, builder.subCalSize, Gravity.END);
        cancel.setOnClickListener(v -> dismiss());
        submit.setOnClickListener(v -> {
            dismiss();
            builder.listener.onTimeSelect(current.getTime(), v);
        });
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(builder.context);
        for (int i = 0; i < FIELDS.length; i++) {
            int index = i;
            NumberPicker picker = new NumberPicker(builder.context);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // In this stub, every value on a wheel carries its unit text; the library's wheels
            // show each unit once, as a label beside the centre line.
            picker.setFormatter(v -> (FIELDS[index] == Calendar.MONTH ? v + 1 : v) + UNITS[index]);
            picker.setOnValueChangedListener((p, oldValue, newValue) -> pick(FIELDS[index], newValue));
            picker.setVisibility(builder.type[i] ? View.VISIBLE : View.GONE);
            wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            pickers[i] = picker;
        }
        root.addView(wheels);
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView button(LinearLayout bar, String text, int color, int sizeSp, int gravity) {
        TextView button = new TextView(bar.getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        button.setGravity(gravity | Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * bar.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void show() {
        refresh();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Sets one field, keeping the day within the month, then the whole time within the range. */
    private void pick(int field, int value) {
        if (field == Calendar.DAY_OF_MONTH) {
            current.set(field, value);
        } else {
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(field, value);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        refresh();
    }

    /** Clamps the time into the range and gives each wheel the values the range allows at this point. */
    private void refresh() {
        if (current.before(start)) current.setTimeInMillis(start.getTimeInMillis());
        if (current.after(end)) current.setTimeInMillis(end.getTimeInMillis());
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i], value = current.get(field);
            int min = atStart ? start.get(field) : current.getActualMinimum(field);
            int max = atEnd ? end.get(field) : current.getActualMaximum(field);
            pickers[i].setMinValue(0);
            pickers[i].setMaxValue(max);
            pickers[i].setMinValue(min);
            pickers[i].setValue(value);
            atStart &= value == min;
            atEnd &= value == max;
        }
    }
}

// Stand-in for the pickerview library's com.bigkoo.pickerview.TimePickerView: a bottom dialog with year,
// month and day wheels kept inside a date range; 确定 reports the chosen day as a Date.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * The constructor turns the optional range into year, month-from-0 and day triples, defaulting to
 * 1900-01-01 through 2100-12-31. It then moves the wheels to the builder's date or to today. Each
 * wheel change goes back through select, which clamps the day to the month's length and the date
 * into the range, then rebuilds every wheel's rows.
 */
public class TimePickerView extends BasePickerView {

    public enum Type {
        /**
         * This is the only kind here. The library's Type also names kinds with hour, minute and
         * second wheels, so this stub never builds those wheels and drops their labels.
         */
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private String[] labels = {"", "", ""};
        private int cancelColor = 0xFF057DFF;
        private int submitColor = 0xFF057DFF;
        private int textColorCenter = 0xFF2A2A2A;
        private int contentSize = 18;
        private Calendar date, startDate, endDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        // Year, month and day is the only kind of wheel set.
        public Builder setType(Type type) {
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day};
            return this;
        }

        // The platform wheel draws its own dividers.
        public Builder setDividerColor(int color) {
            return this;
        }

        // The bar shows no title text.
        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        public Builder setContentSize(int size) {
            contentSize = size;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final OnTimeSelectListener listener;
    private final String[] labels;
    private final int[] start, end;
    private final NumberPicker year, month, day;

    private TimePickerView(Builder builder) {
        super(builder.context, Color.WHITE, 0xFFF5F5F5, builder.cancelColor, builder.submitColor,
                builder.contentSize, builder.textColorCenter);
        listener = builder.listener;
        labels = builder.labels;
        start = builder.startDate != null ? ymd(builder.startDate) : new int[]{1900, 0, 1};
        end = builder.endDate != null ? ymd(builder.endDate) : new int[]{2100, 11, 31};
        year = addWheel();
        month = addWheel();
        day = addWheel();
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                select(year.getValue(), month.getValue(), day.getValue());
            }
        };
        year.setOnValueChangedListener(onChange);
        month.setOnValueChangedListener(onChange);
        day.setOnValueChangedListener(onChange);
        int[] initial = ymd(builder.date != null ? builder.date : Calendar.getInstance());
        select(initial[0], initial[1], initial[2]);
    }

    public void show() {
        showFor(null);
    }

    @Override
    void onSubmit(View v) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year.getValue(), month.getValue(), day.getValue());
        listener.onTimeSelect(calendar.getTime(), v);
    }

    /** Moves the wheels to the given day (month from 0), kept inside the range, and fits each wheel's rows to it. */
    private void select(int y, int m, int d) {
        d = Math.min(d, daysIn(y, m));
        int key = key(y, m, d);
        if (key < key(start[0], start[1], start[2])) {
            y = start[0];
            m = start[1];
            d = start[2];
        } else if (key > key(end[0], end[1], end[2])) {
            y = end[0];
            m = end[1];
            d = end[2];
        }
        setRows(year, start[0], rows(start[0], end[0], 0, labels[0]), y);
        int firstMonth = y == start[0] ? start[1] : 0;
        int lastMonth = y == end[0] ? end[1] : 11;
        setRows(month, firstMonth, rows(firstMonth, lastMonth, 1, labels[1]), m);
        int firstDay = y == start[0] && m == start[1] ? start[2] : 1;
        int lastDay = y == end[0] && m == end[1] ? end[2] : daysIn(y, m);
        setRows(day, firstDay, rows(firstDay, lastDay, 0, labels[2]), d);
    }

    private static String[] rows(int from, int to, int shift, String label) {
        String[] rows = new String[to - from + 1];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = (from + i + shift) + label;
        }
        return rows;
    }

    private static int daysIn(int y, int m) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(y, m, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static int key(int y, int m, int d) {
        return y * 10000 + m * 100 + d;
    }

    private static int[] ymd(Calendar calendar) {
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
    }
}

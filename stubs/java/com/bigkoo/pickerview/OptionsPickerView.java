// Stand-in for the pickerview library's com.bigkoo.pickerview.OptionsPickerView: a bottom dialog with one
// wheel, or two where the second lists the sub-items of the first's choice; 确定 reports the chosen indexes.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.Collections;
import java.util.List;

/**
 * Builder holds colours, text size and the starting indexes. setPicker fills the first
 * NumberPicker and, when a second list is given, shows the second wheel and refills it from that
 * list whenever the first wheel moves. onSubmit reports both wheel values, with the third index
 * always 0.
 */
public class OptionsPickerView extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int contentTextSize = 18;
        private int bgColor = Color.WHITE;
        private int titleBgColor = 0xFFF5F5F5;
        private int cancelColor = 0xFF057DFF;
        private int submitColor = 0xFF057DFF;
        private int textColorCenter = 0xFF2A2A2A;
        private int option1, option2;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        // The platform wheel draws its own dividers.
        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setSelectOptions(int option1, int option2) {
            this.option1 = option1;
            this.option2 = option2;
            return this;
        }

        public Builder setBgColor(int color) {
            bgColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            titleBgColor = color;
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

        // Option wheels carry no labels.
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final OnOptionsSelectListener listener;
    private final int select1, select2;
    private final NumberPicker wheel1, wheel2;
    private int count1;
    private List<? extends List<?>> items2;

    private OptionsPickerView(Builder builder) {
        super(builder.context, builder.bgColor, builder.titleBgColor, builder.cancelColor, builder.submitColor,
                builder.contentTextSize, builder.textColorCenter);
        listener = builder.listener;
        select1 = builder.option1;
        select2 = builder.option2;
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel2.setVisibility(View.GONE);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (items2 != null) {
                    fill(wheel2, subItems(newVal), 0);
                }
            }
        });
    }

    public void setPicker(List<?> items) {
        setPicker(items, null);
    }

    /**
     * Only two levels are taken here, while the library's setPicker also accepts a third nested
     * list for a third wheel.
     */
    public void setPicker(List<?> items, List<? extends List<?>> items2) {
        this.items2 = items2;
        count1 = items.size();
        fill(wheel1, items, select1);
        wheel2.setVisibility(items2 == null ? View.GONE : View.VISIBLE);
        if (items2 != null) {
            fill(wheel2, subItems(wheel1.getValue()), select2);
        }
    }

    public void show() {
        showFor(null);
    }

    public void show(View v) {
        showFor(v);
    }

    @Override
    void onSubmit(View v) {
        if (count1 == 0) {
            return;
        }
        int option2 = items2 == null ? 0 : wheel2.getValue();
        listener.onOptionsSelect(wheel1.getValue(), option2, 0, v);
    }

    private List<?> subItems(int index) {
        return index < items2.size() ? items2.get(index) : Collections.emptyList();
    }

    // A wheel needs at least one row, so an empty list shows one blank row.
    private static void fill(NumberPicker wheel, List<?> items, int select) {
        String[] rows = new String[Math.max(items.size(), 1)];
        rows[0] = "";
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            rows[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        setRows(wheel, 0, rows, select);
    }
}

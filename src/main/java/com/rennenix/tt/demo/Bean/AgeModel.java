/*
 * Wraps one age string as a picker row; getPickerViewText returns it unchanged as the shown text.
 */
package com.rennenix.tt.demo.Bean;

import com.bigkoo.pickerview.model.IPickerViewData;

public class AgeModel implements IPickerViewData {

    private String age;

    public AgeModel(String age) {
        this.age = age;
    }

    @Override
    public String getPickerViewText() {
        return age;
    }
}

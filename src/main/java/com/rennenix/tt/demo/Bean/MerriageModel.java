/*
 * Pairs an integer id with a text label as one option for the bigkoo picker view.
 */
package com.rennenix.tt.demo.Bean;

import com.bigkoo.pickerview.model.IPickerViewData;

public class MerriageModel implements IPickerViewData{
    private int id;
    private String merriage;

    public MerriageModel(int id, String merriage) {
        this.id = id;
        this.merriage = merriage;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMerriage() {
        return merriage;
    }

    public void setMerriage(String merriage) {
        this.merriage = merriage;
    }

    /**
     * The picker row text is the merriage label itself; the id is never shown and is only read
     * back through getId.
     */
    @Override
    public String getPickerViewText() {
        return merriage;
    }
}

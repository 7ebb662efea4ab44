// Stand-in for the pickerview library's com.bigkoo.pickerview.model.IPickerViewData:
// an item that tells an OptionsPickerView wheel the text to show for it.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}

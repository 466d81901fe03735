/*
 * Callback reporting that the text of a given text bean changed.
 */
package com.belribex.magical;

import com.belribex.magical.edit.entity.AbstTextBean;

public interface TextBeanListener {
    void onTextChanged(AbstTextBean info, String text);
}

/*
 * Hides the soft keyboard for a view's window through InputMethodManager, clearing an EditText's
 * focus first. A null view is only logged.
 */
package com.evvalor.utilities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Keyboards {
    
    public static void hideKeyboard(EditText text) {
        // Focus is cleared before hiding, so the field does not stay focused once the keyboard
        // closes.
        text.clearFocus();
        hideKeyboard((View) text);
    }
    
    public static void hideKeyboard(View view) {
        if(view == null) {
            DebugLogger.logDebug(Keyboards.class, "The View passed to hideSoftKeyboard was null");
        } else {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}

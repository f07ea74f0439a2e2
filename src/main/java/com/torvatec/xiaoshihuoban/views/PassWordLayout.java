package com.torvatec.xiaoshihuoban.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Input for a referrer code: one single-line field; getPassString returns what was typed.
 */
public class PassWordLayout extends LinearLayout {

    private final EditText editText;

    public PassWordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setGravity(Gravity.CENTER);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The code typed in, without surrounding spaces.
     */
    public String getPassString() {
        return editText.getText().toString().trim();
    }
}

/*
 * Limits an EditText to at most CODE_LENGTH numeric characters and passes each text change to one
 * optional listener. All three constructors end in init, which sets the numeric input type, a
 * length filter and a TextWatcher. The watcher's onTextChanged relays the change, then calls
 * onInputCompleted when the change added characters and the text is now full.
 */
package com.mivorix.changehome.ui.verifycode;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Digit-only input of a verification code of CODE_LENGTH digits. The listener hears every change
 * and, once the last digit is typed, onInputCompleted.
 */
public class VerifyCodeEditText extends AppCompatEditText {

    /** 验证码位数 */
    public static final int CODE_LENGTH = 6;

    /**
     * Null until setOnVerifyCodeChangedListener is called; while it is null, changes are dropped,
     * not queued, so a listener set later never hears earlier typing.
     */
    private VerifyAction.OnVerifyCodeChangedListener mListener;

    public VerifyCodeEditText(Context context) {
        super(context);
        init();
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any filters set in XML; the length filter stops the text going past
        // CODE_LENGTH, so the watcher's length check can only reach 6 when the field becomes
        // exactly full.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener == null) {
                    return;
                }
                mListener.onVerCodeChanged(s, start, before, count);
                // Only a change that fills the last digit completes; clearing never does.
                if (count > 0 && s.length() == CODE_LENGTH) {
                    // Replacing one digit of a full code by selecting it and typing gives count 1
                    // and length 6, so completion fires again with the edited code.
                    mListener.onInputCompleted(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * A new listener replaces the old one; passing null silences the field.
     */
    public void setOnVerifyCodeChangedListener(VerifyAction.OnVerifyCodeChangedListener listener) {
        mListener = listener;
    }
}

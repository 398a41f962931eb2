package com.mivorix.changehome.ui.verifycode;

/**
 * Callbacks of a verification code input.
 */
public interface VerifyAction {

    interface OnVerifyCodeChangedListener {
        /**
         * Same arguments as TextWatcher.onTextChanged.
         */
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        /**
         * Called once every digit of the code has been entered.
         */
        void onInputCompleted(CharSequence s);
    }
}

/*
 * Variant of the translating edit field that wraps the keyboard's input connection, so each piece
 * of text the input method commits has its leading and trailing whitespace trimmed before it
 * reaches the field. The constructors only forward to the parent, so translation, suffix and font
 * handling are inherited unchanged.
 */
package com.sollario.mustachetest.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class TranslatedEditText_NoSpaces extends TranslatedEditText {

    public TranslatedEditText_NoSpaces(Context context) {
        super(context);
    }

    public TranslatedEditText_NoSpaces(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public TranslatedEditText_NoSpaces(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    public TranslatedEditText_NoSpaces(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        //Trim input
        InputConnection con = super.onCreateInputConnection(outAttrs);
        // A null connection is returned as it is. If wrapping throws, the unwrapped connection is
        // returned and input is not trimmed.
        if(con != null) {
            try {
                con = new EditTextInputConnection(con, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return con;
    }

    /**
     * Only commitText is overridden; every other call passes through to the wrapped connection
     * untouched.
     */
    private class EditTextInputConnection extends InputConnectionWrapper {

        public EditTextInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            //Trim input before updating edittext
            if(text != null){
                try {
                    // Each commit is trimmed on its own. Committing 'ab ' inserts 'ab', and a lone
                    // ' ' becomes empty, so a space committed by itself is dropped, while a space
                    // inside one commit, as in 'a b', stays.
                    text = text.toString().trim();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            return super.commitText(text, newCursorPosition);
        }
    }
}

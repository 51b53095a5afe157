/*
 * Four-box verification-code input. A cursorless EditText takes the typing, and each change copies
 * its text into code, redraws the boxes one character each and highlights the next empty box. The
 * text change is then forwarded to the optional codeWatcher the owner sets, which sees the new
 * value through getText. setText feeds the same path by setting the field's text.
 */
package com.sensetime.login.oneclicklogin.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensetime.login.R;

public class VerificationCodeView extends RelativeLayout {
    public final EditText codeEditText;
    public final TextView[] codeViews;
    public String code;
    public TextWatcher codeWatcher;
    
    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        // The inflated layout must contain editCode and txtCode1 to txtCode4, or the lookups below
        // return null.
        inflate(context, R.layout.view_input_phone_code, this);
        
        codeViews = new TextView[4];
        codeEditText = findViewById(R.id.editCode);
        codeEditText.setCursorVisible(false);
        codeViews[0] = findViewById(R.id.txtCode1);
        codeViews[1] = findViewById(R.id.txtCode2);
        codeViews[2] = findViewById(R.id.txtCode3);
        codeViews[3] = findViewById(R.id.txtCode4);
        // At this point code is still null, so only the first box is highlighted.
        refreshCodeViews();
        
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Updated before forwarding, so the owner's watcher reads the new code through
                // getText.
                code = codeEditText.getText().toString();
                refreshCodeViews();
                
                if (codeWatcher != null) {
                    codeWatcher.afterTextChanged(s);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (codeWatcher != null) {
                    codeWatcher.beforeTextChanged(s, start, count, after);
                }
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (codeWatcher != null) {
                    codeWatcher.onTextChanged(s, start, before, count);
                }
            }
        });
    }
    
    public String getText() {
        return code;
    }
    
    public void setText(String text) {
        code = text;
        // Setting the field's text fires the listener, which replaces code with the field's
        // string; a null therefore becomes an empty string.
        codeEditText.setText(code);
        refreshCodeViews();
    }
    
    /**
     * Box i shows character i, and the box at index length gets the selected background. For "12",
     * boxes 0 and 1 show the digits and box 2 is selected; at 4 or more characters no box is
     * selected. A null code only highlights the first box and leaves the texts unchanged.
     */
    public final void refreshCodeViews() {
        if (code == null) {
            codeViews[0].setBackgroundResource(R.drawable.login_by_phone_input_code_selected);
            return;
        }
        for (int i = 0; i < 4; ++i) {
            final int length = code.length();
            if (i < length) {
                codeViews[i].setText(String.valueOf(code.charAt(i)));
            } else {
                codeViews[i].setText("");
            }
            if (i == length) {
                codeViews[length].setBackgroundResource(R.drawable.login_by_phone_input_code_selected);
            } else {
                codeViews[i].setBackgroundResource(R.drawable.login_by_phone_input_code_unselected);
            }
        }
    }
}

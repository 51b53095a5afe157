/*
 * Mirrors a hidden EditText into six display cells. The field's filters decide what text exists,
 * and each text or focus change re-runs one render pass that copies characters into cells and
 * places the single cursor. Owners read or set the code through the field accessors, call focus to
 * raise the keyboard, and set and clear the send latch themselves.
 */
package com.renvizo.preview.dialog.input;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvizo.preview.databinding.PreviewViewAiPoseInviteInputV2Binding;
import com.sensetime.community.utils.ToolUtils;

/**
 * Six-cell invite code input: a hidden field takes the typed or pasted code (letters, digits and
 * hyphens only, at most six), each cell shows one character and the cell where the next
 * character goes shows a cursor while the field has focus. Sending is left to the dialog's
 * button; processingBtnSendClicked latches an accepted send until the owner clears it.
 */
public class AIPoseInviteInputViewV2 extends FrameLayout {
    /**
     * Sets both the number of cells and the length filter's cap; the cell and cursor arrays hold
     * exactly this many views, which render indexes.
     */
    private static final int CODE_LENGTH = 6;

    private final PreviewViewAiPoseInviteInputV2Binding binding;
    private final TextView[] cells;
    private final View[] cursors;
    /**
     * Read and written only through the getter and setter; this view never resets it itself.
     */
    private boolean processingBtnSendClicked;

    public AIPoseInviteInputViewV2(Context context) {
        this(context, null);
    }

    public AIPoseInviteInputViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AIPoseInviteInputViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = PreviewViewAiPoseInviteInputV2Binding.inflate(LayoutInflater.from(context), this, true);
        cells = new TextView[]{binding.tvCode1, binding.tvCode2, binding.tvCode3, binding.tvCode4,
                binding.tvCode5, binding.tvCode6};
        cursors = new View[]{binding.vCursor1, binding.vCursor2, binding.vCursor3, binding.vCursor4,
                binding.vCursor5, binding.vCursor6};
        // The character filter runs before the length cap, so a paste of "ab c-12345" is stripped
        // to "abc-12345" and then cut to "abc-12".
        binding.editText.setFilters(new InputFilter[]{inviteCodeFilter(), new InputFilter.LengthFilter(CODE_LENGTH)});
        binding.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including setInputContent, redraws all six cells.
                render();
            }
        });
        // Focus changes redraw as well, because the cursor shows only while the field is focused.
        binding.editText.setOnFocusChangeListener((v, hasFocus) -> render());
        // A tap on the cell row is routed to the hidden field.
        binding.codeRow.setOnClickListener(v -> resetEditFocus());
        render();
    }

    private static InputFilter inviteCodeFilter() {
        // Returning null keeps the inserted text unchanged. A builder is created only at the first
        // rejected character, seeded with the accepted characters before it, and later accepted
        // ones are appended, so "a#b" becomes "ab".
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                boolean ok = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-';
                if (ok) {
                    if (kept != null) {
                        kept.append(c);
                    }
                } else if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            }
            return kept;
        };
    }

    private void render() {
        CharSequence text = binding.editText.getText();
        // A null text counts as empty, so every cell clears.
        int length = text == null ? 0 : text.length();
        boolean focused = binding.editText.hasFocus();
        for (int i = 0; i < CODE_LENGTH; i++) {
            cells[i].setText(i < length ? String.valueOf(text.charAt(i)) : "");
            // The cursor sits in the first empty cell, at index length; with length 2 it shows in
            // the third cell. With all six filled, min gives 5 but i >= length fails, so no cursor
            // shows.
            cursors[i].setVisibility(focused && i == Math.min(length, CODE_LENGTH - 1) && i >= length
                    ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public EditText getEditText() {
        return binding.editText;
    }

    public CharSequence getInputContent() {
        return binding.editText.getText();
    }

    public void setInputContent(CharSequence content) {
        binding.editText.setText(content);
        // The text read back has already passed the filters, so the caret index fits even when the
        // input was shortened.
        binding.editText.setSelection(binding.editText.getText().length());
    }

    public void setInputTextHint(String hint) {
        binding.editText.setHint(hint);
    }

    public boolean getProcessingBtnSendClicked() {
        return processingBtnSendClicked;
    }

    public void setProcessingBtnSendClicked(boolean value) {
        processingBtnSendClicked = value;
    }

    /** Focuses the field and shows the keyboard once the queued work has run. */
    public void focus(Activity activity) {
        binding.editText.setFocusable(true);
        binding.editText.setFocusableInTouchMode(true);
        // Focus is requested in a posted task, and the keyboard is forced 16 ms after that, once
        // focus has been taken.
        binding.editText.post(() -> {
            binding.editText.requestFocus();
            binding.editText.postDelayed(() -> ToolUtils.forceShowSoftKeyboard(activity, binding.editText, 0), 16);
        });
    }

    public void resetEditFocus() {
        binding.editText.setFocusable(true);
        binding.editText.setFocusableInTouchMode(true);
        // Clearing focus first makes the following requestFocus a focus change, so the focus
        // listener redraws the cursor.
        if (binding.editText.hasFocus()) {
            binding.editText.clearFocus();
        }
        binding.editText.requestFocus();
    }
}

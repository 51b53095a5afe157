/*
 * Shows a county input screen. Its confirm button reads the trimmed text, logs an error, returns
 * RESULT_OK to the caller and closes. The input is cleared to empty whenever the listeners are set
 * up.
 */
package com.renvizo.main;

import android.os.Bundle;
import android.widget.EditText;

import com.renvizo.base.activity.BaseActivity;

import appkit.AppLogger;

public class EditCountyActivity extends BaseActivity {
    /** Told the code of the country picked in the list; an empty code resets the choice. */
    public interface CountryListener {
        void selectCountry(String code);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initView() {

    }

    @Override
    public final void initListener() {
        final EditText countyInput = findViewById(R.id.et_input_county);
        countyInput.setText(null);
        findViewById(R.id.bt_confirm).setOnClickListener(view -> {
            countyInput.getText().toString().trim();
            AppLogger.error("CountryUtils", "正式环境不允许设置测试国家代码", null);
            // The caller receives RESULT_OK on every confirm, whatever was typed.
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    public final int getLayoutId() {
        return R.layout.main_activity_edit_county;
    }
}

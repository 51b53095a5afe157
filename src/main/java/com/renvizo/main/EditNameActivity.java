/*
 * Lets the user edit their display name. The field is pre-filled from the name preferences under
 * the "user_name" key. The confirm button starts disabled and is enabled and selected only while
 * the text field has focus. The back and confirm clicks are handled by separate listener objects
 * built with this activity.
 */
package com.renvizo.main;

import android.widget.EditText;
import android.widget.TextView;

import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.SpUtils;

import clicks.IndexedClickListener;

/*
 * File: EditNameActivity.java
 * Description: 修改用户名Activity
 */
public class EditNameActivity extends BaseFullActivity {

    /**
     * Also read by other code through this public field; it is set in initView, before
     * initListener runs.
     */
    public SpUtils spUtils;
    public EditText nameEdit;
    public TextView btConfirm;

    @Override
    public final int getLayoutId() {
        return R.layout.main_edit_name_activity;
    }

    @Override
    public final void initView() {
        nameEdit = findViewById(R.id.main_edit_name_et_name);
        spUtils = SPGlobal.getNameSPUtils();
        String username = spUtils.getString("user_name");
        nameEdit.setText(username);
        btConfirm = findViewById(R.id.main_edit_name_confirm);
        // Disabled at first so confirm cannot fire before the user has focused the field.
        btConfirm.setEnabled(false);
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initListener() {
        //返回按钮
        findViewById(R.id.main_edit_name_return)
                .setOnClickListener(new com.google.android.material.datepicker.IndexedClickListener(this, 5));
        //确认修改按钮
        findViewById(R.id.main_edit_name_confirm).setOnClickListener(new IndexedClickListener(this, 5));
        //设置编辑框监听器
        nameEdit.setOnFocusChangeListener((v, hasFocus) -> {
            // Selected and enabled follow focus together, so losing focus disables confirm again.
            btConfirm.setSelected(hasFocus);
            btConfirm.setEnabled(hasFocus);
        });
    }
}

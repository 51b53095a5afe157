/*
 * Hosts the contact-us page. It reuses a web-style layout whose title is set to "contact us", and
 * places a ContactUsFragment in its content area. Being offline only triggers a toast; the
 * fragment is still added and makes its own request.
 */
package com.renvizo.main;

import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.utils.NetworkUtils;
import com.renvizo.common.utils.ToastUtils;

/*
 * File: ContactUsActivity.java
 * Description: 联系我们Activity
 */
public class ContactUsActivity extends BaseFullActivity {

    @Override
    public final void initView() {
        findViewById(R.id.app_web_return).setOnClickListener(new androidx.navigation.IndexedClickListener(this, 8));
        TextView title = findViewById(R.id.tv_web_title);
        title.setText(getString(R.string.main_contact_us));

        // Only warns the user; it does not stop the fragment below from loading.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(getString(R.string.preview_no_net), Toast.LENGTH_SHORT);
        }

        //contact us fragment
        ContactUsFragment ContactUsFragment = new ContactUsFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the replace go through even if the activity's state has
        // already been saved, instead of throwing.
        fragmentTransaction.replace(R.id.contentLayout, ContactUsFragment).commitAllowingStateLoss();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.main_activity_guide;
    }

    @Override
    public final void initListener() {

    }

    @Override
    public final void initData() {
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Opens BuyVipActivity from the overseas sort fragment, marking the launch source as "sort_device"
 * under "key_from".
 */
package com.renvizo.preview.fragment;

import android.content.Intent;
import android.view.View;

import com.renvizo.preview.BuyVipActivity;

/** The overseas sort list's VIP bar opens the purchase page. */
public final class BuyVipClickListener implements View.OnClickListener {
    public final SortDeviceOverseasFragment fragment;

    public BuyVipClickListener(SortDeviceOverseasFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.requireContext(), BuyVipActivity.class);
        intent.putExtra("key_from", "sort_device");
        // Request code 52 is what the fragment receives back with the purchase page's result.
        fragment.startActivityForResult(intent, 52);
    }
}

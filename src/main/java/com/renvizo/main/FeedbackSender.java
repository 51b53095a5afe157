package com.renvizo.main;

import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.renvizo.main.bean.ContactBean;

import io.reactivex.functions.Consumer;

/**
 * Shows the contact info on the Contact-us page: the QQ group number and its QR code (tapping the
 * code opens the group link).
 */
public final class FeedbackSender implements Consumer<ContactBean> {
    public final ContactUsFragment fragment;

    public FeedbackSender(ContactUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(ContactBean contact) {
        fragment.contact = contact;
        if (fragment.getContext() == null || contact == null) {
            return;
        }
        if (!TextUtils.isEmpty(contact.getQqGroupNum())) {
            fragment.qqText.setText(contact.getQqGroupNum());
            fragment.qqText.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(contact.getQrCodeUrl())) {
            Glide.with(fragment).load(contact.getQrCodeUrl()).into(fragment.qqImage);
        }
    }
}

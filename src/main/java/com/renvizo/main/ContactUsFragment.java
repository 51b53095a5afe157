/*
 * Shows the contact page. It requests the "Contact_US" config, maps the response, and hands it to
 * a subscriber that fills in the page. The QQ image has rounded corners and opens the group link
 * from the contact field when tapped. All requests are held in one CompositeDisposable that is
 * disposed in onDestroy.
 */
package com.renvizo.main;

import android.content.Intent;
import android.graphics.Outline;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.main.bean.ContactBean;
import com.renvizo.network.NetworkHolder;
import com.renvizo.network.service.ConfigService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/*
 * File: ContactUsFragment.java
 * Description: 联系我们页面ui
 */
public class ContactUsFragment extends BaseFragment {

    public ImageView qqImage;
    public TextView qqText;
    /**
     * Stays null until the config response arrives; until then, taps on the QQ image do nothing.
     */
    public ContactBean contact;
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public final int getContentView() {
        return R.layout.main_fragment_contact_us;
    }

    @Override
    public final void initView(View rootView, LayoutInflater inflater) {
        qqImage = (ImageView) findViewById(R.id.ivQQ);
        qqText = (TextView) findViewById(R.id.tvQQ);
        qqImage.setClipToOutline(true);
        qqImage.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public final void getOutline(View view, Outline outline) {
                // Clips the image to a rounded rectangle the size of the view. The 12.73 dp radius
                // is converted to pixels each time the outline is computed.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        DensityUtils.dpToPxFloat(getContext(), 12.73f));
            }
        });
        qqImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (contact == null) {
                    return;
                }
                String qqUrl = contact.getQqGroupUrl();
                // An empty or missing group URL is ignored, so no view intent is fired with an
                // empty URI.
                if (TextUtils.isEmpty(qqUrl)) {
                    return;
                }
                Uri uri = Uri.parse(qqUrl);
                // ACTION_VIEW hands the link to whatever app handles it.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });

        Disposable disposable = NetworkHolder.INSTANCE.create(ConfigService.class)
                .requestConfig("Contact_US", "Contact_US")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResetOssCallback())
                .subscribe(new FeedbackSender(this), new FeedbackFlatMapper());
        disposables.add(disposable);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Disposing here stops a late response from reaching the fragment after it has been
        // destroyed.
        disposables.dispose();
    }
}

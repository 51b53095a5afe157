/*
 * Shows the FAQ as a local HTML page. It requests the "APP_FAQ" config and, on the io thread,
 * flat-maps it through a downloader that is given the view model. Results go to consumers that are
 * also given the view model. When the view model's URL LiveData emits a local directory, a
 * WebViewFragment loads faq_list.html from it. Back presses go to the web page's history first.
 */
package com.renvizo.main;

import android.os.Bundle;
import android.view.View;

import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.network.fragment.WebViewFragment;
import com.renvizo.network.NetworkHolder;
import com.renvizo.network.service.ConfigService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import appkit.StringConcat;

/*
 * File: FaqDetailActivity.java
 * Description: 问题详情页面，由于是h5，所以加载的h5页面
 */
public class FaqDetailActivity extends BaseFullActivity {

    /**
     * Null until the first URL arrives; onBackPressed checks this before touching the web view.
     */
    public WebViewFragment webFragment;

    @Override
    public final int getLayoutId() {
        return R.layout.main_activity_faq_detail;
    }

    @Override
    public final void initView() {
        findViewById(R.id.main_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                onBackPressed();
            }
        });
        FaqDetailViewModel viewModel = getViewModel(FaqDetailViewModel.class);
        viewModel.urlLiveData.observe(this, filePath -> {
            String url = StringConcat.concat("file://", filePath, "/faq_list.html");
            WebViewFragment fragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("webUrl", url);
            // The arguments tell the fragment not to download anything and pass an empty id, so it
            // only loads the given local URL.
            bundle.putBoolean("key_need_download", false);
            bundle.putString("key_id", "");
            fragment.setArguments(bundle);
            webFragment = fragment;
            // Each emitted URL replaces the previous fragment in the same container.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.webview_content, webFragment)
                    .commitAllowingStateLoss();
        });
        Disposable disposable = NetworkHolder.INSTANCE.create(ConfigService.class)
                .requestConfig("APP_FAQ", "APP_FAQ")
                .subscribeOn(Schedulers.io())
                .flatMap(new FaqPackageDownloader(viewModel))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FaqPathConsumer(viewModel), new FaqErrorConsumer(viewModel));
        // Added to the view model's disposables, so the request is disposed when the view model is
        // cleared, not in this activity's onDestroy.
        viewModel.disposables.add(disposable);
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initListener() {

    }

    @Override
    public final void onBackPressed() {
        // Before the fragment exists or is added, back goes straight to the default behaviour.
        if (webFragment != null && webFragment.isAdded()) {
            // the web page consumes the back press while it has history to go back to
            boolean webIntercept = webFragment.webView.canGoBack();
            // For example, with two pages of web history, the web view goes
            // back one page and the activity stays open.
            if (webIntercept) {
                webFragment.webView.goBack();
            }
            // With no web history, or when the fragment has disabled back, the activity handles
            // back as usual.
            if (!webIntercept) {
                super.onBackPressed();
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}

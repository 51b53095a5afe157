/*
 * Lists FAQ entries in a vertical RecyclerView. On view setup it requests the "Android_FAQ"
 * config, maps the response on the io thread, and passes the result to a subscriber built with
 * this activity. The adapter is given this activity's own faqItems list, so the list it draws is
 * the same object the activity holds. Requests are disposed in onDestroy.
 */
package com.renvizo.main;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.main.adapter.FaqAdapter;
import com.renvizo.network.NetworkHolder;
import com.renvizo.network.service.ConfigService;
import com.renvizo.common.utils.ClickUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/*
 * File: FAQActivity.java
 * Description: 常见问题
 */
public class FAQActivity extends BaseFullActivity {

    public RecyclerView faqList;
    /**
     * Shared by reference with the adapter; changes to this list are what the adapter sees.
     */
    public final ArrayList faqItems = new ArrayList<>();
    public FaqAdapter adapter;

    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public final int getLayoutId() {
        return R.layout.main_activity_faq;
    }

    @Override
    public final void initView() {
        faqList = findViewById(R.id.rvFaq);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        faqList.setLayoutManager(llm);

        FaqAdapter faqAdapter = new FaqAdapter(0);
        faqAdapter.items = faqItems;
        faqAdapter.context = this;
        faqAdapter.inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        adapter = faqAdapter;
        faqList.setAdapter(faqAdapter);

        Disposable disposable = NetworkHolder.INSTANCE.create(ConfigService.class)
                .requestConfig("Android_FAQ", "Android_FAQ")
                .subscribeOn(Schedulers.io())
                .map(new ResultConsumer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UploadResultConsumer(this), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed request leaves the list empty.
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initListener() {
        findViewById(R.id.main_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                finish();
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Disposing stops a late response from updating a destroyed activity.
        disposables.dispose();
    }
}

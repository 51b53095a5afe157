package com.renvizo.main;

import io.reactivex.functions.Consumer;

/** The unpacked FAQ package's folder: the FAQ page loads its faq_list.html. */
public final class FaqPathConsumer implements Consumer<String> {
    public final FaqDetailViewModel viewModel;

    public FaqPathConsumer(FaqDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(String path) {
        viewModel.urlLiveData.setValue(path);
    }
}

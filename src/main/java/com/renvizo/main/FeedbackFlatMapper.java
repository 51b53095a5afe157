package com.renvizo.main;

import io.reactivex.functions.Consumer;
import logging.Logger2;

/** The contact info could not be read; the Contact-us page stays empty. */
public final class FeedbackFlatMapper implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) {
        Logger2.log("ContactUsFragment", "contact config failed: " + throwable, null);
    }
}

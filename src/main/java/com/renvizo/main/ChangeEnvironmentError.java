/*
 * Logs a failed server-environment switch under the LaboratoryActivity tag, with the throwable,
 * and changes nothing else.
 */
package com.renvizo.main;

import io.reactivex.functions.Consumer;
import logging.Logger;

/** The environment switch failed; nothing changed. */
public final class ChangeEnvironmentError implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) {
        Logger.error("LaboratoryActivity", "change environment failed", throwable);
    }
}

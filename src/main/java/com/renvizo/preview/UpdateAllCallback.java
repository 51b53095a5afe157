package com.renvizo.preview;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** 0: the import editor's updated edit rows are written; the save goes on through the delete step. */
public final class UpdateAllCallback implements Function0<Unit> {
    public final Runnable next;
    public final int type;

    public UpdateAllCallback(Runnable next, int type) {
        this.next = next;
        this.type = type;
    }

    @Override
    public final Unit invoke() {
        next.run();
        return Unit.INSTANCE;
    }
}

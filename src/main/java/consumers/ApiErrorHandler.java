package consumers;

import io.reactivex.functions.Consumer;
import support.LogUtils;

/** A failed load of the filter sheet (4: the theme list from the database), logged. */
public final class ApiErrorHandler implements Consumer<Throwable> {
    public final int source;

    public ApiErrorHandler(int source) {
        this.source = source;
    }

    @Override
    public void accept(Throwable throwable) {
        LogUtils.error("ThemesResourceFragment", "load " + source + " failed", throwable);
    }
}

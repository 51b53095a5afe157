package suppliers;

import com.renvizo.common.global.SPGlobal;

import java.util.function.Supplier;

/**
 * Default values handed out by index (a minified class of the app). 0: the app's main preference
 * store, where CustomGuideHelper keeps which guides were shown.
 */
public final class DefaultSupplier implements Supplier<Object> {
    public final int index;

    public DefaultSupplier(int index) {
        this.index = index;
    }

    @Override
    public Object get() {
        switch (index) {
            case 0:
                return SPGlobal.getNameSPUtils();
            default:
                throw new IllegalStateException("no supplier " + index);
        }
    }
}

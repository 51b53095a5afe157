package pricing;

/** Answer of a display-price request: the plan's price texts, or why none could be had. */
public interface DisplayPriceCallback {
    void onPriceInfoLoaded(DisplayPriceResult priceInfo);

    void onError(Throwable e);
}

package pricing;

/**
 * The price texts of one plan as a paywall line shows them: price, struck-out original price,
 * introductory price, the per-period suffix ("/month"), the trial text (null without a trial) and
 * the plan's period ("weekly", "monthly", "yearly" or "lifetime") and name.
 */
public final class DisplayPriceResult {
    public final String price;
    public final String originPrice;
    public final String introPrice;
    public final String lifetimeSuffix;
    public final String trialText;
    public final String period;
    public final boolean isIntroductoryPrice;
    /** The plan's name ("连续包月"). */
    public final String displayName;

    public DisplayPriceResult(String price, String originPrice, String introPrice, String lifetimeSuffix,
            String trialText, String period, boolean isIntroductoryPrice, String displayName) {
        this.price = price;
        this.originPrice = originPrice;
        this.introPrice = introPrice;
        this.lifetimeSuffix = lifetimeSuffix;
        this.trialText = trialText;
        this.period = period;
        this.isIntroductoryPrice = isIntroductoryPrice;
        this.displayName = displayName;
    }
}

package applelog;

/**
 * The log-curve parameters of the Kapi/Apple-log look: linear scale (a), shadow base (b), log
 * slope (c), encoding offset (d), plus exposure (-1..1, 0 neutral) and brightness (0..1).
 */
public class LogParams {
    public float linearScale;
    public float shadowBase;
    public float logSlope;
    public float encodingOffset;
    public float explore;
    public float brightness;

    public LogParams(float linearScale, float shadowBase, float logSlope, float encodingOffset) {
        this.linearScale = linearScale;
        this.shadowBase = shadowBase;
        this.logSlope = logSlope;
        this.encodingOffset = encodingOffset;
    }
}

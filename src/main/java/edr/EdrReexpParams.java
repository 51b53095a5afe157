package edr;

/**
 * Parameters of the EDR (extended dynamic range) and re-exposure look: black and white points,
 * gain and pivot of the tone curve, EDR strength and headroom maximum, re-exposure gain and
 * highlight roll-off.
 */
public class EdrReexpParams {
    public float black;
    public float white;
    public float gain;
    public float pivot;
    public float edrStrength;
    public float edrMax;
    public float reexpGain;
    public float reexpRolloff;

    public static EdrReexpParams defaults() {
        EdrReexpParams params = new EdrReexpParams();
        params.black = 0f;
        params.white = 1f;
        params.gain = 1f;
        params.pivot = 0.5f;
        params.edrStrength = 1f;
        params.edrMax = 4f;
        params.reexpGain = 1f;
        params.reexpRolloff = 1f;
        return params;
    }

    public EdrReexpParams copy() {
        EdrReexpParams copy = new EdrReexpParams();
        copy.black = black;
        copy.white = white;
        copy.gain = gain;
        copy.pivot = pivot;
        copy.edrStrength = edrStrength;
        copy.edrMax = edrMax;
        copy.reexpGain = reexpGain;
        copy.reexpRolloff = reexpRolloff;
        return copy;
    }
}

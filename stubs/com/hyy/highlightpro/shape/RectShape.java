// Stand-in for HighlightPro's RectShape (com.hyy.highlightpro, JitPack only): a rounded
// rectangle cut out of the guide's dimmed background.
package com.hyy.highlightpro.shape;

public class RectShape {
    public final float rx;
    public final float ry;
    public final float blurRadius;

    public RectShape(float rx, float ry, float blurRadius) {
        this.rx = rx;
        this.ry = ry;
        this.blurRadius = blurRadius;
    }
}

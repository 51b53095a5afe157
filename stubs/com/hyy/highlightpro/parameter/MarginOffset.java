// Stand-in for HighlightPro's MarginOffset (com.hyy.highlightpro, JitPack only): where a tips
// view sits, measured from the highlighted view's left edge (start) and bottom edge (top).
package com.hyy.highlightpro.parameter;

public class MarginOffset {
    public final int start;
    public final int top;
    public final int end;
    public final int bottom;

    public MarginOffset(int start, int top, int end, int bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }
}

// Stand-in for HighlightPro's HighlightParameter (com.hyy.highlightpro, JitPack only): one guide
// step, naming the view to highlight (by view or id), its tips view, shape and offset.
package com.hyy.highlightpro.parameter;

import android.view.View;

import com.hyy.highlightpro.shape.RectShape;

public class HighlightParameter {
    public int highlightViewId = View.NO_ID;
    public View highlightView;
    public View tipsView;
    public RectShape highlightShape = new RectShape(0f, 0f, 0f);
    public MarginOffset marginOffset = new MarginOffset(0, 0, 0, 0);

    public static class Builder {
        private final HighlightParameter parameter = new HighlightParameter();

        public Builder setHighlightViewId(int id) {
            parameter.highlightViewId = id;
            return this;
        }

        public Builder setHighlightView(View view) {
            parameter.highlightView = view;
            return this;
        }

        public Builder setTipsView(View view) {
            parameter.tipsView = view;
            return this;
        }

        public Builder setHighlightShape(RectShape shape) {
            parameter.highlightShape = shape;
            return this;
        }

        public Builder setMarginOffset(MarginOffset offset) {
            parameter.marginOffset = offset;
            return this;
        }

        public HighlightParameter build() {
            return parameter;
        }
    }
}

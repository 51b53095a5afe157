package guidesupport;

import android.view.View;
import android.widget.TextView;

import com.renvizo.preview.guide.AIPoseWireframeEyeGuideView;

/**
 * Paints the AI pose eye guide's text gradient once the text view has a size, then stops
 * listening.
 */
public final class GradientLayoutListener implements View.OnLayoutChangeListener {
    private final TextView view;

    public GradientLayoutListener(TextView view) {
        this.view = view;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            AIPoseWireframeEyeGuideView.applyGradient(view);
            view.removeOnLayoutChangeListener(this);
        }
    }
}

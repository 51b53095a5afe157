package paywallview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal swipes on the AI-Pro paywall: a fling to the left runs onSwipeLeft, to the right
 * onSwipeRight. consume: the touches stay with this view (the benefit cards); otherwise they go
 * on to the view (the scrolling page).
 */
public final class SwipeTouchListener implements View.OnTouchListener {
    private static final int MIN_DISTANCE_DP = 48;

    public final GestureDetector detector;
    public final boolean consume;

    public SwipeTouchListener(Context context, final Runnable onSwipeLeft, final Runnable onSwipeRight, boolean consume) {
        this.consume = consume;
        final float minDistance = MIN_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) < minDistance || Math.abs(dx) < Math.abs(dy)) {
                    return false;
                }
                if (dx < 0) {
                    onSwipeLeft.run();
                } else {
                    onSwipeRight.run();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        if (consume && event.getAction() == MotionEvent.ACTION_UP && !handled) {
            v.performClick();
        }
        return consume;
    }
}

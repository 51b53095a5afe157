// Stand-in for the WheelView library's wheel-change listener (AndroidPicker, JitPack only), under
// the minified name the app's FittingDateTimeWheelView uses: a(view) when a drag ends,
// onWheelSelected(view, position) when an item is selected, onWheelScrolled(view, offset) while
// the wheel scrolls (offset in px, >0 when dragged down), d(view, state) when the scroll state
// changes (0 idle, 1 dragging).
package u0;

import com.github.gzuliyujiang.wheelview.widget.WheelView;

public interface a_2 {
    void a(WheelView wheelView);

    void onWheelSelected(WheelView wheelView, int position);

    void onWheelScrolled(WheelView wheelView, int offset);

    void d(WheelView wheelView, int state);
}

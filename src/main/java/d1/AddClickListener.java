package d1;

import android.view.View;

/**
 * The app's click listeners merged into one class, picked by index. 15: a row of the filter-name
 * list takes the tap (the list hands no listener on). Other parts add their cases to the switch.
 */
public final class AddClickListener implements View.OnClickListener {
    public final Object target;
    public final int index;

    public AddClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 15:
                break;
            default:
                throw new IllegalStateException("no click listener " + index);
        }
    }
}

/*
 * Dialog that shows ten numbered items in a RecyclerView, laid out by CircleScaleLayoutManager2
 * and snapped by CenterSnapHelper. Tapping an item smooth-scrolls to it. initView configures the
 * layout manager, then sets the adapter, the layout manager and a right-side item offset, and
 * attaches the snap helper last. NumberAdapter creates one NumberViewHolder per item and gives its
 * view an ItemClickListener that reads the holder's current position. The remaining overrides make
 * the dialog centred, -1 in both dimensions and not cancelable by touches outside it.
 */
package com.renvizo.preview.fragment;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetia.CenterSnapHelper;
import com.taltetia.CircleScaleLayoutManager2;
import com.renvizo.base.dialog.BaseDialogFragment;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.preview.R;

public class TestFragment extends BaseDialogFragment {
    public RecyclerView recyclerView;

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        recyclerView = rootView.findViewById(R.id.rv);
        CircleScaleLayoutManager2 circleScaleLayoutManager = new CircleScaleLayoutManager2(getContext());
        // Each setting is changed only if it differs from the wanted value, after
        // assertNotInLayoutOrScroll(null). The changes to x and y are followed by removeAllViews,
        // and the change to q by requestLayout.
        circleScaleLayoutManager.assertNotInLayoutOrScroll(null);
        if (circleScaleLayoutManager.x != 1080) {
            circleScaleLayoutManager.x = 1080;
            circleScaleLayoutManager.removeAllViews();
        }
        circleScaleLayoutManager.assertNotInLayoutOrScroll(null);
        if (circleScaleLayoutManager.y != 12) {
            circleScaleLayoutManager.y = 12;
            circleScaleLayoutManager.removeAllViews();
        }
        circleScaleLayoutManager.assertNotInLayoutOrScroll(null);
        if (!circleScaleLayoutManager.q) {
            circleScaleLayoutManager.q = true;
            circleScaleLayoutManager.requestLayout();
        }
        CenterSnapHelper centerSnapHelper = new CenterSnapHelper(); //指定HealperView
        NumberAdapter numberAdapter = new NumberAdapter();
        // Order here: adapter, layout manager, item decoration, and finally the snap helper, once
        // the layout manager is already set on the view.
        recyclerView.setAdapter(numberAdapter);
        recyclerView.setLayoutManager(circleScaleLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item gets a 20 dp gap on its right, converted to pixels for the screen
                // density.
                outRect.right = DensityUtils.dp2px(getContext(), 20.0f);
            }
        });
        centerSnapHelper.attachToRecyclerView(recyclerView); //将healperview绑定到RecyclerView
    }

    @Override
    public int getLayoutResId() {
        return R.layout.preview_dialog_test;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getWidth() {
        // -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT; getHeight returns the same.
        return -1;
    }

    @Override
    public int getHeight() {
        return -1;
    }

    public final class NumberAdapter extends RecyclerView.Adapter<NumberViewHolder> {

        @Override
        public int getItemCount() {
            // Fixed count, so positions run from 0 through 9.
            return 10;
        }

        @NonNull
        @Override
        public NumberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
            View numberView = getLayoutInflater().inflate(R.layout.preview_dialog_item_test, parent, false);
            NumberViewHolder viewHolder = new NumberViewHolder(numberView);
            viewHolder.numberText = numberView.findViewById(R.id.tv);
            // The listener keeps the holder rather than a position. It reads the position at click
            // time, so it stays correct after the view is recycled and rebound.
            numberView.setOnClickListener(new ItemClickListener(this, viewHolder));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull NumberViewHolder numberViewHolder, int position) {
            // The text is the adapter position, for example "7" for the eighth item.
            numberViewHolder.numberText.setText("" + position);
        }
    }

    /** A tapped number is scrolled to the centre of the circle. */
    public final class ItemClickListener implements View.OnClickListener {
        public final NumberAdapter adapter;
        public final NumberViewHolder holder;

        public ItemClickListener(NumberAdapter adapter, NumberViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back when the holder is no longer bound to a valid adapter
            // position; such clicks do nothing.
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                recyclerView.smoothScrollToPosition(position);
            }
        }
    }

    public final class NumberViewHolder extends RecyclerView.ViewHolder {
        public NumberViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Set right after construction in onCreateViewHolder and read in onBindViewHolder.
         */
        public TextView numberText;
    }
}

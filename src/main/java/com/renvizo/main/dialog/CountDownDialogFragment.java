/*
 * Shows a centered, fixed-size dialog for picking a capture countdown of off, 3, 5 or 10 seconds
 * from a horizontal list. initView loads the saved choice from the key_capture_count preference
 * into captureCount, with a default of -1 meaning off. The adapter then marks the row whose value
 * equals that choice. Confirm writes captureCount back under the same key and dismisses, while
 * cancel dismisses without writing. A dialog restored from saved state is dismissed right away.
 */
package com.renvizo.main.dialog;

import AppLogger.Logger2;
import AppLogger.SimulateDaysClear;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.base.dialog.BaseDialogFragment;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.main.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class CountDownDialogFragment extends BaseDialogFragment {
    /**
     * The currently chosen number of seconds, with -1 for off; it is compared against countList
     * values during binding.
     */
    public int captureCount;
    /**
     * The options in display order; -1 is shown with the close string instead of a seconds label.
     */
    public final ArrayList<Integer> countList = new ArrayList<>();
    public SpUtils spUtils;
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public final int getWidth() {
        return DensityUtils.dpToPx(getContext(), 312);
    }

    @Override
    public final int getHeight() {
        return DensityUtils.dpToPx(getContext(), 180.5f);
    }

    @Override
    public final float getDimAmount() {
        return 0.67f;
    }

    @Override
    public final int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public final boolean isCanceledOnTouchOutside() {
        // Outside touches do not close the dialog.
        return false;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.main_layout_countdown;
    }

    public interface OnConfirmListener {
    }

    public void setRunOnConfirm(OnConfirmListener runnable) {
    }

    @Override
    public final void initView(View view) {
        super.initView(view);
        ConcurrentHashMap cache = SpUtils.cache;
        spUtils = SPGlobal.getNameSPUtils();
        // The order added here is the left-to-right order of the horizontal list.
        countList.add(-1);
        countList.add(3);
        countList.add(5);
        countList.add(10);
        // Reads the stored choice straight from the preferences and falls back to -1 (off) when
        // nothing was saved.
        captureCount = spUtils.preferences.getInt("key_capture_count", -1);
        RecyclerView recyclerView = mContentView.findViewById(R.id.rv);
        LinearLayoutManager liner = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        // About 10.6dp of gap is added after each option by ItemSpaceDecoration.
        int space = DensityUtils.dpToPx(getContext(), 10.6f);
        recyclerView.addItemDecoration(new ItemSpaceDecoration(space));
        recyclerView.setLayoutManager(liner);
        recyclerView.setAdapter(new CountDownAdapter());
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A tap that ClickUtils.isFastClick flags is ignored apart from tracking; tracking
                // is also recorded before every other exit.
                if (ClickUtils.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Saving under the same key that initView reads means the next dialog opens with
                // this choice marked.
                spUtils.putInt("key_capture_count", captureCount);
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
                // host's state has been saved.
                dismissAllowingStateLoss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Do nothing, let the popup window disappear
                dismissAllowingStateLoss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Dismiss the dialog when it is being recreated
            dismissAllowingStateLoss();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger2.info("CountDownDialogFragment", "onDestroy");
        // Releases anything added to the composite once the fragment is destroyed.
        disposables.dispose();
    }

    public final class CountDownAdapter extends RecyclerView.Adapter{
        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.main_rv_item_countdown, parent, false);
            CountDownViewHolder viewHolder = new CountDownViewHolder(view);
            // Each row's clicks go to a CountDownItemClickListener that is given this adapter and
            // the holder.
            view.setOnClickListener(new CountDownItemClickListener(this, viewHolder));
            return viewHolder;
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CountDownViewHolder viewHolder = (CountDownViewHolder) holder;
            Integer seconds = countList.get(position);
            // seconds is an Integer, so comparing it with an int unboxes it and compares values
            // rather than references.
            if(seconds == -1) {
                viewHolder.textView.setText(getString(R.string.common_close2));
            }else {
                // Fills the seconds into the common_seconds string; for example, 5 becomes that
                // label with 5 inserted.
                viewHolder.textView.setText(getString(R.string.common_seconds, seconds));
            }
            Logger2.debug("CountDownDialogFragment",
                    SimulateDaysClear.appendValues(new StringBuilder("mCountDownNum = "), captureCount, ", position = ", position), null);
            // At most one row is marked. A stored 5 marks position 2 and unmarks the rest, while a
            // stored value that is not among the options marks none.
            if(captureCount == seconds){
                viewHolder.confirmIcon.setVisibility(View.VISIBLE);
                viewHolder.textView.setSelected(true);
            }else{
                viewHolder.confirmIcon.setVisibility(View.GONE);
                viewHolder.textView.setSelected(false);
            }
        }

        @Override
        public final int getItemCount() {
            return countList.size();
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }
    }

    public static final class CountDownViewHolder extends RecyclerView.ViewHolder{
        public final TextView textView;
        public final ImageView confirmIcon;
        public CountDownViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tvNum);
            confirmIcon = itemView.findViewById(R.id.ivConfirm);
        }
    }
}

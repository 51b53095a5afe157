/*
 * Handles a tap on a MaterialPickAdapter item's preview area: it reads the holder's current
 * adapter position, refuses items whose path is in the adapter's selectedSet with a toast, and
 * otherwise forwards the position to OnSelectListener.onItemClick. Every path reports the click
 * once to the analytics helper.
 */
package com.renvizo.preview.adapter;

import android.view.View;
import android.widget.Toast;

import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.preview.R;
import com.renvizo.preview.viewholder.MaterialPickViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import a4.AppLogger;

public final class PreviewClickListener implements View.OnClickListener {
    public final MaterialPickAdapter adapter;

    public final MaterialPickViewHolder holder;

    public PreviewClickListener(MaterialPickAdapter adapter, MaterialPickViewHolder holder) {
        super();
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View view) {
        // Read at click time because the holder is reused; it is -1 when the holder has no bound
        // position, such as while its item is being removed.
        int position = holder.getBindingAdapterPosition();
        if (position >= 0 && position < adapter.photos.size()) {
            if (adapter.useSelectedSet) {
                Photo photo = adapter.photos.get(position);
                // selectedSet is dereferenced without a null check, so it has to be set while
                // useSelectedSet is true.
                if (adapter.selectedSet.contains(photo.path)) {
                    ToastUtils.show(AppUtils.getApp().getResources().getString(R.string.preview_selected_images), Toast.LENGTH_SHORT);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
            }
            if (adapter.listener != null) {
                adapter.listener.onItemClick(position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        } else {
            // Positions past the end of photos are logged with the same message as negative ones.
            AppLogger.e("MaterialPickAdapter", "getBindingAdapterPosition < 0", null);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }
}

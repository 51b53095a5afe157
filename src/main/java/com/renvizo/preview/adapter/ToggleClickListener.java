/*
 * Handles a tap on a MaterialPickAdapter item's select toggle. It checks, in turn, that the holder
 * has a valid position, that the path is not in selectedSet and, when checkFileSize is on, that
 * the file is under the size cap, then calls toggleSelect with autoShowPreview true. Each early
 * exit shows a toast or logs, and every path reports the click once to the analytics helper.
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

import java.io.File;
import java.util.HashSet;

import a4.AppLogger;

public final class ToggleClickListener implements View.OnClickListener {
    public final MaterialPickAdapter adapter;
    public final MaterialPickViewHolder holder;

    public ToggleClickListener(MaterialPickAdapter adapter, MaterialPickViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        // Read at click time; -1 when the holder is not bound, which falls through to the log
        // below.
        int pos = this.holder.getBindingAdapterPosition();
        if (pos >= 0) {
            if (pos < adapter.photos.size()) {
                Photo photo = adapter.photos.get(pos);
                if (adapter.useSelectedSet) {
                    HashSet hashSet = adapter.selectedSet;
                    // A null selectedSet skips this check rather than refusing the tap.
                    if (hashSet != null && hashSet.contains(photo.path)) {
                        ToastUtils.show(AppUtils.getApp().getResources()
                                .getString(R.string.preview_selected_images), Toast.LENGTH_SHORT);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                }
                if (adapter.checkFileSize) {
                    // 20971520 bytes is 20 × 1024 × 1024, the 20M named in the toast;
                    // File.length() returns 0 for a missing file, so such a path passes this
                    // check.
                    if (new File(photo.path).length() >= 20971520L) {
                        ToastUtils.show(AppUtils.getApp().getResources()
                                .getString(R.string.common_max_media_size, "20M"), Toast.LENGTH_SHORT);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                }
                // true locks the media type to this photo's type when the toggle adds it.
                adapter.toggleSelect(photo, true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
        }
        // Reached for a negative position and for one at or past the end of photos, logged as
        // position = -1 in the unbound case.
        AppLogger.e("MaterialPickAdapter", "onClick illegal return position = " + pos, null);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

/*
 * Click handler for the pin bubble. It moves one theme from its position to the front of a shared
 * list, tells the adapter about the move, scrolls there, and persists a fresh last-click time on
 * the IO scheduler. The list, adapter and recycler are the ones the bubble was shown for, captured
 * at construction.
 */
package com.renvizo.preview.fragment;

import android.view.View;

import com.renvizo.preview.adapter.ThemesListAdapter;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.widget.CustomRecycleView;

import java.util.ArrayList;

import io.reactivex.schedulers.Schedulers;

/** The pin-to-top bubble moves the long-pressed filter to the top of its list and stores it. */
public final class PinSortClickListener implements View.OnClickListener {
    public final ThemesResourceFragment fragment;
    public final ThemeEntity theme;
    public final ArrayList<ThemeEntity> dataList;
    public final ThemesListAdapter adapter;
    public final int position;
    public final int adapterType;
    public final CustomRecycleView recycler;

    public PinSortClickListener(ThemesResourceFragment fragment, ThemeEntity theme, ArrayList<ThemeEntity> dataList,
                                ThemesListAdapter adapter, int position, int adapterType, CustomRecycleView recycler) {
        this.fragment = fragment;
        this.theme = theme;
        this.dataList = dataList;
        this.adapter = adapter;
        this.position = position;
        this.adapterType = adapterType;
        this.recycler = recycler;
    }

    @Override
    public void onClick(View v) {
        // The bubble hides on every tap, even when nothing is moved.
        fragment.themeTopBubble.setVisibility(View.GONE);
        // Position 0 is already on top, and a position past the end would make remove fail; both
        // leave the list unchanged.
        if (theme == null || position <= 0 || position >= dataList.size()) {
            return;
        }
        // Remove then insert at 0 shifts the earlier items down by one; for example, [a,b,c] with
        // position 2 becomes [c,a,b], which is what notifyItemMoved(2, 0) describes.
        dataList.remove(position);
        dataList.add(0, theme);
        adapter.notifyItemMoved(position, 0);
        recycler.scrollToPosition(0);
        // The timestamp is set on the entity before the database write, so the in-memory copy
        // already matches what is stored.
        theme.mLastClickTime = System.currentTimeMillis();
        Schedulers.io().scheduleDirect(() -> ResourceDataBase.DatabaseHolder.instance.getThemeDao()
                .updateLastClickTime(theme.mLastClickTime, theme.getKey()));
    }
}

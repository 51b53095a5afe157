/*
 * Binds ThemesListAdapter rows directly, without a RecyclerView, to check the visibility of the
 * VIP badge and of download progress. bind creates a holder for the position's view type inside a
 * throwaway FrameLayout and binds it. Each check therefore reads a freshly bound holder after the
 * adapter's fields or item states have changed.
 */
package com.renvizo.preview.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.renvizo.preview.db.entity.ThemeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter sheet's list shows free and VIP filters; a non-VIP user sees the
 * VIP badge on VIP filters only, and a filter being downloaded shows its progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterSheetListTest {

    /**
     * The name repeats the key. In these tests, level 0 marks a free filter and level 1 a VIP one.
     */
    private static ThemeEntity theme(String key, int level) {
        ThemeEntity theme = new ThemeEntity();
        theme.setKey(key);
        theme.setName(key);
        theme.setResLevel(level);
        return theme;
    }

    /**
     * The holder is never attached to a RecyclerView. Only its views after onBindViewHolder
     * matter.
     */
    private static ThemesListAdapter.ThemesViewHolder bind(ThemesListAdapter adapter, int position) {
        FrameLayout parent = new FrameLayout(adapter.context);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return (ThemesListAdapter.ThemesViewHolder) holder;
    }

    @Test
    public void nonVipUserSeesBadgeOnVipFiltersAndDownloadProgress() {
        Context context = ApplicationProvider.getApplicationContext();
        ThemesListAdapter adapter = new ThemesListAdapter(context, 0, false);
        List<ThemeEntity> themes = new ArrayList<>();
        themes.add(theme("free_1", 0));
        themes.add(theme("vip_1", 1));
        // themes is set as a field, and getItemCount reads its two entries.
        adapter.themes = themes;
        assertEquals(2, adapter.getItemCount());

        assertEquals(View.GONE, bind(adapter, 0).vipIcon.getVisibility());
        assertEquals(View.VISIBLE, bind(adapter, 1).vipIcon.getVisibility());

        // the sheet marks the VIP filter as downloading
        adapter.getItemState("vip_1").progress = 40f;
        // The progress was set on vip_1's item state before updateState, so the next bind of
        // position 1 sees a progress of 40.
        adapter.updateState(1, 1, "vip_1");
        ThemesListAdapter.ThemesViewHolder downloading = bind(adapter, 1);
        assertEquals(View.VISIBLE, downloading.progressLayout.getVisibility());
        // The free filter's state was not touched, so its progress layout stays hidden.
        assertEquals(View.GONE, bind(adapter, 0).progressLayout.getVisibility());

        // a VIP user gets no badge
        adapter.isVip = true;
        // isVip is read at bind time, so the same VIP filter rebinds without its badge.
        assertEquals(View.GONE, bind(adapter, 1).vipIcon.getVisibility());
    }
}

/*
 * Fills the AI effect panel from a gameplay list response. A missing response, missing data, an
 * empty list or a panel without an adapter shows the empty state instead. Otherwise each gameplay
 * becomes a panel item in response order. The entry matching the selected key sets the selection,
 * and the items, the remaining count and the selection go into the fragment and its adapter before
 * the clear icon refreshes.
 */
package com.renvizo.preview;

import android.view.View;

import com.renvizo.network.bean.HttpResponse;
import com.renvizo.preview.bean.AiPlayerItem;
import com.renvizo.preview.darkroom.bean.GameplayItem;
import com.renvizo.preview.darkroom.bean.GameplayListResponse;
import com.renvizo.preview.dialog.AiPlayerDialogFragment;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * The gameplay list of the AI effect panel (1): its effects fill the list (the one named by the
 * panel's selected key comes back selected) and the remaining count shows; an empty list shows the
 * empty state.
 */
public final class GameplayListConsumer implements Consumer<HttpResponse<GameplayListResponse>> {
    public final AiPlayerDialogFragment fragment;
    public final View rootView;
    public final int index;

    public GameplayListConsumer(AiPlayerDialogFragment fragment, View rootView, int index) {
        this.fragment = fragment;
        this.rootView = rootView;
        this.index = index;
    }

    @Override
    public void accept(HttpResponse<GameplayListResponse> response) {
        GameplayListResponse data = response != null ? response.getData() : null;
        if (data == null || data.getList().isEmpty() || fragment.adapter == null) {
            fragment.showEmptyState(rootView);
            return;
        }
        ArrayList<AiPlayerItem> items = new ArrayList<>();
        for (GameplayItem item : data.getList()) {
            items.add(new AiPlayerItem(item.getGameplayId(), item.getName(), item.getPreviewImage()));
            // If several ids match, the last one wins; if none matches, selectedIndex keeps its
            // earlier value.
            if (item.getGameplayId().equals(fragment.selectedKey)) {
                fragment.selectedIndex = items.size() - 1;
            }
        }
        // The fragment and its adapter then share this same list instance.
        fragment.playerItems = items;
        fragment.remainingCount = data.getRemainingCount();
        fragment.updateRemainingCount(rootView);
        fragment.adapter.items = items;
        fragment.adapter.selectedPosition = fragment.selectedIndex;
        fragment.adapter.notifyDataSetChanged();
        fragment.updateClearIcon();
    }
}

/*
 * Receives a media query result and hands it first to MediaControlFragment.updateMediaList, then
 * to the preview fragment's onDataReady if one exists. An empty or null result is only logged and
 * changes nothing. Afterwards a follow-up task carrying the query source and entities is posted on
 * the fragment's main handler.
 */
package com.renvizo.preview.fragment;

import io.reactivex.functions.Consumer;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.preview.db.entity.MediaEntity;

import applog.AppLogger;

import java.util.List;

/**
 * 查询结果消费者，处理数据库查询结果
 */
public final class QueryResultConsumer implements Consumer<List<MediaEntity>> {
    public final MediaControlFragment fragment;
    public final String source;

    public QueryResultConsumer(MediaControlFragment fragment, String source) {
        this.fragment = fragment;
        this.source = source;
    }

    @Override
    public void accept(List<MediaEntity> entities) throws Exception {
        if (AppUtils.isEmpty(entities)) {
            AppLogger.warn("MediaControlFragment",
                "查询到的数据为空", null);
            return;
        }

        AppLogger.info("MediaControlFragment",
            "数据库查询完成，共 " + entities.size() + " 张图片", null);
        
        // 更新MediaControlFragment的数据
        fragment.updateMediaList(entities);
        
        MediaPreviewFragment previewFragment = fragment.getPreviewFragment();
        if (previewFragment != null) {
            previewFragment.onDataReady(entities);
            AppLogger.info("MediaControlFragment", "已更新MediaPreviewFragment数据", null);
        }

        // Posted 10 ms later on the fragment's main handler, after both fragments have received
        // the data.
        fragment.mainHandler.postDelayed(
            new androidx.camera.core.UiTaskRunnable(this, 11, source, entities), 10L);
    }
}

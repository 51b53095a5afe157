package com.renvizo.preview.utils;

import androidx.lifecycle.MutableLiveData;

import com.renvizo.preview.db.entity.MediaEntity;
import com.sensetime.community.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Hands album items to the community publish screen: the items are turned into the publish
 * screen's {@link ImageItem}s off the main thread (missing files are left out, the first is the
 * cover) and a list of them is posted on {@link #result}; the observer navigates with it and then
 * clears {@link #pendingImages}, which leaves the posted list as it is.
 */
public final class PublishLauncher {
    public final MutableLiveData<ArrayList<ImageItem>> result = new MutableLiveData<>();
    public final ArrayList<ImageItem> pendingImages = new ArrayList<>();

    public void setImages(List<MediaEntity> images) {
        final List<MediaEntity> items = new ArrayList<>(images);
        Single.fromCallable(() -> {
                    ArrayList<ImageItem> photos = new ArrayList<>();
                    for (MediaEntity entity : items) {
                        if (entity.getPath() != null && new File(entity.getPath()).exists()) {
                            String origin = entity.getOriginPath() == null || entity.getOriginPath().isEmpty()
                                    ? entity.getPath() : entity.getOriginPath();
                            photos.add(new ImageItem(entity.getPath(), photos.isEmpty(), false, entity.getWidth(),
                                    entity.getHeight(), entity.getThemeKey(), origin, 1, entity.getFilterSource()));
                        }
                    }
                    return photos;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(photos -> {
                    if (photos.isEmpty()) {
                        return;
                    }
                    pendingImages.clear();
                    pendingImages.addAll(photos);
                    result.setValue(photos);
                }, Throwable::printStackTrace);
    }
}

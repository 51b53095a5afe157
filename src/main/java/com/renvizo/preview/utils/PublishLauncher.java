package com.renvizo.preview.utils;

import androidx.lifecycle.MutableLiveData;

import com.renvizo.common.album.entity.Photo;
import com.renvizo.preview.db.entity.MediaEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Hands album items to the community publish screen: the items are turned into {@link Photo}s off
 * the main thread (missing files are left out) and the list is posted on {@link #result}; the
 * observer navigates and then clears {@link #pendingImages}.
 */
public final class PublishLauncher {
    public final MutableLiveData<ArrayList<Photo>> result = new MutableLiveData<>();
    public final ArrayList<Photo> pendingImages = new ArrayList<>();

    public void setImages(List<MediaEntity> images) {
        final List<MediaEntity> items = new ArrayList<>(images);
        Single.fromCallable(() -> {
                    ArrayList<Photo> photos = new ArrayList<>();
                    for (MediaEntity entity : items) {
                        if (entity.getPath() != null && new File(entity.getPath()).exists()) {
                            photos.add(ImportEditUtils.INSTANCE.mediaEntity2Photo(entity));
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
                    result.setValue(pendingImages);
                }, Throwable::printStackTrace);
    }
}

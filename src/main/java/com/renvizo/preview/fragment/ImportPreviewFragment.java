/*
 * A full-screen preview inside the media picker that pages through album items and lets the user
 * select or deselect the item on screen. onViewCreated reads the arguments, loads the item list
 * through PreviewMaterialViewModel, seeds posMap from the earlier selection and hosts a
 * MediaPreviewFragment child whose page changes refresh the selection badge. posMap is the shared
 * state: an insertion-ordered map from path to zero-based selection order, shown as a one-based
 * badge. Clicks add or remove entries, and when the selection turns empty or non-empty, pickMode
 * changes and the list reloads. A drag on dragLayout hides or restores the picker's controls and
 * closes through the picker's back button, and a LiveDataBus observer updates the rectangle that
 * drag-close uses.
 */
package com.renvizo.preview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.preview.R;
import com.renvizo.preview.databinding.PreviewFragImportPreviewBinding;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.viewmodel.PreviewMaterialViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import albumloader.AlbumLoader;
import albumloader.AlbumItemsResult;
import applog.AppLogger;
import applog.ExceptionLogger;
import drag.DragCloseListener;

public class ImportPreviewFragment extends BaseFragment {
    /**
     * Upper bound on posMap size, read from "key_clip_max_num"; it stays -1 when there are no
     * arguments, and then every size check against it counts as full.
     */
    public int maxClipNum = -1;
    public PreviewFragImportPreviewBinding binding;
    public ArrayList<MediaEntity> mediaList;
    public PreviewMaterialViewModel previewMaterialViewModel;
    public String albumPosition = "";
    /**
     * 0 once the selection started with an image, 1 once it started with a video, -1 after it is
     * emptied; it picks the limit toast's wording and is passed to loadPickData on every reload.
     */
    public int pickMode = -1;
    /**
     * Filled from "import_media_list" only when fromImportAdd is set.
     */
    public final HashSet importSelectSet = new HashSet();
    public ArrayList<String> selectedPaths;
    /**
     * Path to zero-based selection order; a LinkedHashMap so that iteration follows selection
     * order, which updatePosMap's renumbering relies on.
     */
    public final LinkedHashMap posMap = new LinkedHashMap();
    /**
     * Start page of the child pager, taken from the view model's pickPosition after the first
     * loadPickData call.
     */
    public int enterPosition;
    public MediaPreviewFragment mediaPreviewFragment;

    public boolean fromImportAdd;
    public boolean fromFeedBack;
    /**
     * Screen rectangle handed to dragLayout.setupFromImageView in onViewCreated, so these must be
     * set before the view is created.
     */
    public int imageX;
    public int imageY;
    public int imageWidth;
    public int imageHeight;

    public interface PickCallback {}

    /**
     * Cast to PickFragmentHolder wherever it is used; while it is null, finish and the drag-close
     * callbacks do nothing.
     */
    public PickCallback pickCallback;

    /** Closes this preview the way a drag does: through the picker's back button. */
    public final void finish() {
        if (pickCallback != null) {
            ((PickFragmentHolder) pickCallback).pickFragment.backButton.performClick();
        }
    }

    /**
     * Renumbers the remaining entries to 0..n-1 after a removal, e.g. {a=0, b=1, c=2} with b
     * removed becomes {a=0, c=1}. Putting a key that already exists keeps its place in a
     * LinkedHashMap and is not a structural change, so iterating entrySet while writing is
     * allowed.
     */
    public void updatePosMap() {
        AppLogger.i("ImportPreviewFragment","updatePosMap mPosMap = "+ posMap.size(), null);
        int index = 0;
        for (Object o : posMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            posMap.put(entry.getKey(), index);
            index++;
        }
    }

    /**
     * Selected items show their one-based order (position 0 shows "1"); unselected items show an
     * empty badge, dimmed to half opacity once the limit is reached because no more can be added.
     */
    public void updateSelectState(String imagePath) {
        Integer pos = (Integer) posMap.get(imagePath);
        if (pos != null) {
            binding.tvSelect.setBackgroundResource(R.drawable.preview_ic_import_select);
            binding.tvSelect.setText(String.valueOf(pos + 1));
            binding.layoutSelect.setAlpha(1);
        } else {
            binding.tvSelect.setBackgroundResource(R.drawable.preview_ic_not_picker2);
            binding.tvSelect.setText("");
            if (posMap.size() >= maxClipNum) {
                binding.layoutSelect.setAlpha(0.5f);
            }else {
                binding.layoutSelect.setAlpha(1);
            }
        }
    }

    @Override
    public void initView(View view, @NonNull LayoutInflater inflater) {
    }

    @Override
    public int getContentView() {
        return -1;
    }

    @Override
    public View initContentView(ViewGroup container) {
        // The root is not attached here because it is returned to the caller as the content view.
        binding = PreviewFragImportPreviewBinding.inflate(getLayoutInflater(),container,false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String selectPath = null;
        Bundle bundle = getArguments();
        previewMaterialViewModel = getViewModel(PreviewMaterialViewModel.class);
        if (bundle != null) {
            // The returned value is not stored.
            bundle.getInt("remain_select_num");
            maxClipNum = bundle.getInt("key_clip_max_num");
            albumPosition = bundle.getString("album_position");
            fromImportAdd = bundle.getBoolean("from_import_add");
            fromFeedBack = bundle.getBoolean("key_from_feed_back");
            pickMode = bundle.getInt("pick_mode");
            selectPath = bundle.getString("enter_item_path");
            selectedPaths = (ArrayList<String>) bundle.getSerializable("select_data");
            ArrayList importMediaList = (ArrayList) bundle.getSerializable("import_media_list");
            if (fromImportAdd) {
                if(importMediaList != null){
                    importSelectSet.addAll(importMediaList);
                }
                AppLogger.i("ImportPreviewFragment","mImportSelectSet = "+importSelectSet, null);
            }
        }
        // The album loader for this mode must already hold items; if it holds none, the preview
        // closes before anything is built.
        AlbumItemsResult albums = AlbumLoader.getInstance(fromImportAdd).result;
        if (albums == null || AppUtils.isEmpty(albums.items)) {
            AppLogger.w("ImportPreviewFragment", "albumItems empty", null);
            finish();
            return;
        }
        // Builds the pageable list for the mode, album and entry path; a null result also closes
        // the preview.
        mediaList = previewMaterialViewModel.loadPickData(pickMode,fromImportAdd,albumPosition,selectPath);
        if (mediaList == null) {
            finish();
            return;
        }
        // The i-th previously selected path gets order i, so the badges match the selection made
        // before entering the preview.
        for (int i = 0; i < selectedPaths.size(); i++) {
            posMap.put(selectedPaths.get(i), i);
        }
        enterPosition = previewMaterialViewModel.pickPosition;
        cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("initData mEnterPos:"), enterPosition, "ImportPreviewFragment", null);
        // Assumes enterPosition is a valid index into the freshly loaded list.
        MediaEntity itemData = mediaList.get(enterPosition);
        updateSelectState(itemData.getPath());
        mediaPreviewFragment = new MediaPreviewFragment();
        Bundle b = new Bundle();
        b.putSerializable("all_data", mediaList);
        b.putInt("preview_position", enterPosition);
        b.putInt("key_from", 1);
        b.putBoolean("disable_scale", true);
        mediaPreviewFragment.setArguments(b);
        // Committing while allowing state loss means a commit after the state has been saved does
        // not throw.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.layoutContent, mediaPreviewFragment, "PREVIEW_TAG").commitAllowingStateLoss();
        // The current item is read back from the child rather than from the callback's arguments,
        // and that item's badge is redrawn.
        mediaPreviewFragment.pageSelectListener = (position, itemData1) -> {
            int currpos =  mediaPreviewFragment.getCurrentItemIndex();
            androidx.paging.AppHelpers.logInfo("currpos = ", currpos, "ImportPreviewFragment", null);
            MediaEntity currentItemData =  mediaList.get(currpos);
            updateSelectState(currentItemData.getPath());
        };
        binding.layoutSelect.setOnClickListener(v -> {
            // In the feedback flow, files at or above the size cap are refused with a toast before
            // the selection is touched.
            if (fromFeedBack) {
                int currentItemIndex = mediaPreviewFragment.getCurrentItemIndex();
                if(currentItemIndex >= 0){
                    MediaEntity curMediaData = mediaList.get(currentItemIndex);
                    long mediaSize = new File(curMediaData.getPath()).length();
                    // 20 MB
                    if (mediaSize >= 20971520L) {
                        ToastUtils.show(getString(R.string.common_max_media_size,"20M"), Toast.LENGTH_SHORT);
                        return;
                    }
                }
            }
            // Captured before the change so that a switch between an empty and a non-empty
            // selection can be detected below.
            boolean isEmptyOld = posMap.isEmpty();
            int currentIndex =  mediaPreviewFragment.getCurrentItemIndex();
            MediaEntity curMedia =  mediaList.get(currentIndex);
            String curMediaPath = curMedia.getPath();
            Integer pos = (Integer) posMap.get(curMediaPath);
            // A selected item is removed and the rest are renumbered. An unselected item is
            // appended with order posMap.size(), e.g. with two items selected the new one gets 2
            // and shows "3". When the map is full, the add is refused with a picture or video
            // toast.
            if (pos != null) {
                posMap.remove(curMediaPath);
                updatePosMap();
            } else {
                if (posMap.size() >= maxClipNum) {
                    if (pickMode == 0) {
                        ToastUtils.show(String.format(getResources().getString(R.string.preview_tips_max_select_pic),maxClipNum), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.show(String.format(getResources().getString(R.string.preview_tips_max_select_video), maxClipNum), Toast.LENGTH_SHORT);
                    }
                    return;
                }
                posMap.put(curMediaPath, posMap.size());
            }
            boolean isEmptyNew = posMap.isEmpty();
            // The mode changes only when the selection becomes empty or non-empty. The first pick
            // fixes the type from the item itself, and emptying resets it to -1. The list is then
            // reloaded around the current path, and the child pager jumps without animation to the
            // page whose path the current item ends with.
            if (isEmptyOld != isEmptyNew) {
                if (isEmptyNew) {
                    // 队列由 1 -> 0
                    pickMode = -1;
                } else if (curMedia.isVideo()) {
                    pickMode = 1;
                } else {
                    pickMode = 0;
                }
                mediaList =  previewMaterialViewModel.loadPickData(pickMode,fromImportAdd,albumPosition,curMediaPath);
                if(mediaPreviewFragment != null && mediaPreviewFragment.isAdded()){
                    mediaPreviewFragment.mediaList = mediaList;
                    if (curMedia.isVideo()) {
                        mediaPreviewFragment.hasVideo = true;
                    }
                    for (int i = 0; i < mediaPreviewFragment.mediaList.size(); i++) {
                        MediaEntity item = mediaPreviewFragment.mediaList.get(i);
                        if (curMedia.getPath().endsWith(item.getPath())) {
                            mediaPreviewFragment.binding.viewPager.setCurrentItem(i, false);
                            break;
                        }
                    }
                    // The adapter is told that the list changed, since the list was replaced by
                    // assignment.
                    mediaPreviewFragment.adapter.notifyDataSetChanged();
                }
            }
            // The change is mirrored into the parent picker's grid by toggling the first photo in
            // the current album whose path the current item's path ends with.
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof MaterialPickFragment) {
                MaterialPickFragment pickFragment = (MaterialPickFragment) parentFragment;
                String photoPath = curMedia.getPath();
                boolean wasSelected = pos != null;
                ArrayList<Photo> photos = pickFragment.albums.get(pickFragment.currentAlbumIndex).photos;
                int size = photos.size();
                for (int i = 0; i < size; i++) {
                    Photo photo = photos.get(i);
                    if (photoPath.endsWith(photo.path)) {
                        pickFragment.adapter.toggleSelect(photo, true);
                        break;
                    }
                }
            }
            // Redraws the badge for the item just toggled, using the updated posMap.
            updateSelectState(curMediaPath);
        });

        binding.dragLayout.setOnDragCloseListener(new DragCloseListener() {
            @Override
            public void onDragClose() {
                // Closes the preview the same way finish does.
                if (pickCallback != null) {
                    // 通过 PickFragment 的返回按钮关闭预览
                    ((PickFragmentHolder)pickCallback).pickFragment.backButton.performClick();
                }
            }

            @Override
            public boolean shouldInterceptDrag() {
                return false;
            }

            @Override
            public void onDragStart() {
                // While dragging, the picker's back button and select panel are hidden. If the
                // current page is a video, its time bar, mute and play controls are shown, after
                // an index range check on the child's list.
                if (pickCallback != null) {
                    // 隐藏 PickFragment 的显示
                    MaterialPickFragment pickFragment = ((PickFragmentHolder)pickCallback).pickFragment;
                    pickFragment.backButton.setVisibility(View.INVISIBLE);
                    pickFragment.selectPanel.setVisibility(View.INVISIBLE);
                }
                if(mediaPreviewFragment != null && mediaPreviewFragment.binding != null){
                    int index = mediaPreviewFragment.getCurrentItemIndex();
                    List<MediaEntity> dataList = mediaPreviewFragment.mediaList;
                    MediaEntity entity;
                    if (dataList != null && index >= 0 && index < dataList.size()) {
                        entity = mediaPreviewFragment.mediaList.get(index);
                    } else {
                        entity = null;
                    }
                    if (entity != null && entity.isVideo()) {
                        mediaPreviewFragment.binding.layoutTimeBar.setVisibility(View.VISIBLE);
                        mediaPreviewFragment.binding.ivMute.setVisibility(View.VISIBLE);
                        mediaPreviewFragment.binding.ivPlay.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onDragMove() {
            }

            @Override
            public void onDragCancel() {
                // Reverses onDragStart: the picker controls come back, the picker's restoreTask
                // runs if set, and the video controls are hidden with GONE.
                if (pickCallback != null) {
                    // 恢复 PickFragment 的显示
                    MaterialPickFragment pickFragment = ((PickFragmentHolder)pickCallback).pickFragment;
                    pickFragment.backButton.setVisibility(View.VISIBLE);
                    pickFragment.selectPanel.setVisibility(View.VISIBLE);
                    if (pickFragment.restoreTask != null) {
                        pickFragment.restoreTask.run();
                    }
                }
                if(mediaPreviewFragment != null && mediaPreviewFragment.binding != null){
                    int index = mediaPreviewFragment.getCurrentItemIndex();
                    List<MediaEntity> dataList = mediaPreviewFragment.mediaList;
                    MediaEntity entity;
                    if (dataList != null && index >= 0 && index < dataList.size()) {
                        entity = mediaPreviewFragment.mediaList.get(index);
                    } else {
                        entity = null;
                    }
                    if (entity != null && entity.isVideo()) {
                        mediaPreviewFragment.binding.layoutTimeBar.setVisibility(View.GONE);
                        mediaPreviewFragment.binding.ivMute.setVisibility(View.GONE);
                        mediaPreviewFragment.binding.ivPlay.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onDragStop() {
               
            }
        });
        binding.dragLayout.setupFromImageView(imageX, imageY, imageWidth, imageHeight, binding.layoutContent, true);

        // Bound to the view lifecycle, so no updates arrive after the view is destroyed. The value
        // must be a Map whose x, y, width and height are all Numbers, or it is ignored. Fractions
        // are truncated by intValue, e.g. 12.7 becomes 12, and parse errors are logged rather than
        // thrown.
        LiveDataBus.Holder.INSTANCE.with("item_position_info_response_import")
                .observe(getViewLifecycleOwner(), value -> {
                    Map position = (Map) value;
                    if (position != null && binding != null) {
                        try {
                            // Extract position values from the map
                            Object xObj = position.get("x");
                            Object yObj = position.get("y");
                            Object widthObj = position.get("width");
                            Object heightObj = position.get("height");

                            // Convert to int values
                            if (xObj instanceof Number && yObj instanceof Number && 
                                widthObj instanceof Number && heightObj instanceof Number) {
                                int x = ((Number) xObj).intValue();
                                int y = ((Number) yObj).intValue();
                                int width = ((Number) widthObj).intValue();
                                int height = ((Number) heightObj).intValue();

                                AppLogger.i("ImportPreviewFragment", 
                                    "updateDragClosePosition: x=" + x + ", y=" + y + 
                                    ", width=" + width + ", height=" + height, null);

                                // Update the drag layout with the new position information
                                binding.dragLayout.imageX = x;
                                binding.dragLayout.imageY = y;
                                binding.dragLayout.imageWidth = width;
                                binding.dragLayout.imageHeight = height;
                            }
                        } catch (Exception e) {
                            ExceptionLogger.log(e, new StringBuilder("Error parsing position info: "),
                                    "ImportPreviewFragment", null);
                        }
                    }
        });

    }
}

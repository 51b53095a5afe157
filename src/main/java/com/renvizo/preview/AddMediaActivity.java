/*
 * Hosts the album fragment at the /preview/addMedia route. initData builds the fragment's
 * arguments from the launching intent's extras and places the fragment in layoutContent under the
 * tag album_add_tag. When the activity is reused, onNewIntent finds that fragment by its tag and
 * updates the existing fragment's selection instead of creating a new one.
 */
package com.renvizo.preview;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.preview.fragment.AddMediaAppAlbumFragment;

import java.util.ArrayList;

@Route(path = "/preview/addMedia")
public class AddMediaActivity extends BaseFullActivity {
    @Override
    public final void initView() {

    }

    @Override
    public final void initListener() {

    }

    @Override
    public final void initData() {
        Fragment fragment = new AddMediaAppAlbumFragment();
        Intent intent = getIntent();
        if (intent != null) {
            // The selection list is read as a raw ArrayList; a missing "from" extra becomes -1.
            ArrayList originalSelectList = (ArrayList) intent.getSerializableExtra("original_select_list");
            int from = intent.getIntExtra("from", -1);
            String activityId = intent.getStringExtra("activity_id");
            Bundle bundle = new Bundle();
            bundle.putSerializable("original_select_list", originalSelectList);
            // Only the initial launch sets select_take_mode, always to 0.
            bundle.putInt("select_take_mode", 0);
            bundle.putInt("from", from);
            bundle.putString("activity_id", activityId);
            fragment.setArguments(bundle);
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutContent, fragment, "album_add_tag")
                .commitAllowingStateLoss();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.preview_activity_add_photo;
    }

    @Override
    public final boolean disableTransitionAnim() {
        return true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            ArrayList originalSelectList = (ArrayList) intent.getSerializableExtra("original_select_list");
            int from = intent.getIntExtra("from", -1);
            String activityId = intent.getStringExtra("activity_id");
            Bundle bundle = new Bundle();
            bundle.putSerializable("original_select_list", originalSelectList);
            bundle.putInt("from", from);
            bundle.putString("activity_id", activityId);
            Fragment appAlbumFragment = getSupportFragmentManager().findFragmentByTag("album_add_tag");
            // The new selection reaches the fragment only if it is the tagged album fragment and
            // is still attached; otherwise the intent's list is dropped.
            if (appAlbumFragment instanceof AddMediaAppAlbumFragment && appAlbumFragment.isAdded()) {
                AddMediaAppAlbumFragment fragment = (AddMediaAppAlbumFragment) appAlbumFragment;
                fragment.originalSelectList = originalSelectList;
                // Both the fragment's list and its adapter's selected paths are replaced, keeping
                // them in step.
                fragment.mAdapter.setSelectedPaths(originalSelectList);
            }
        }
    }

}

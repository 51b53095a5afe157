/*
 * Screen that hosts a MaterialPickFragment in its fragment container and reports its duration
 * under the import_Page name. onCreate reads the from_import_add extra and paints the status and
 * navigation bars opaque black before calling super. Once the activity is actually finishing,
 * onPause disables the AlbumLoader instance for that flag.
 */
package com.renvizo.preview;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.preview.fragment.MaterialPickFragment;

import albumloader.AlbumLoader;

import java.util.Map;

/**
 * 素材选择
 */
public class MaterialPickActivity extends BaseFullActivity {
    public MaterialPickFragment pickFragment;
    public boolean fromImportAdd;

    @Override
    public final int getLayoutId() {
        return R.layout.preview_activity_material_pick;
    }

    @Override
    public final Map<String, Object> getEnterEventParams() {
        return androidx.paging.AppHelpers.mapOf("from", "滤镜修图");
    }

    @Override
    public final void initData() {
    }

    @Override
    public final void initView() {
        pickFragment = new MaterialPickFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, pickFragment).commitAllowingStateLoss();
    }

    @Override
    public final void initListener() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Stays false when the intent carries no extras.
            fromImportAdd = extras.getBoolean("from_import_add", false);
        }
        Window window = this.getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status and navigation bar colors
        // below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(0xFF000000);
        window.setStatusBarColor(0xFF000000);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only a real finish disables the loader. A pause caused by another screen opening on top
        // leaves it enabled.
        if (isFinishing()) {
            AlbumLoader.getInstance(fromImportAdd).enabled = false;
        }
    }

    @Override
    public final boolean enableDurationReport() {
        return true;
    }

    @Override
    public final String getEnterEventName() {
        return "import_Page_beginTime";
    }

    @Override
    public final String getLeaveEventName() {
        // No leave event is named; only the enter event is reported.
        return null;
    }

    @Override
    public final String getUIName() {
        return "import_Page";
    }


}

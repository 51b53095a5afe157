package com.renvizo.preview;

import static com.renvizo.preview.DataTestSupport.await;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.common.utils.SpUtils;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.dialog.input.ExchangeFilterInputDialog;
import com.renvizo.preview.viewmodel.AllFiltersViewModel;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;


/**
 * A redeem code typed in AllFilters unlocks the filters it grants; a wrong or used code shows
 * the error. The page's controls are tapped through the window at the size StartApp draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class AllFiltersRedeemTest {
    @ClassRule
    public static final Backend BACKEND = new Backend();

    private ActivityController<AllFiltersActivity> page;

    @After
    public void close() {
        ShadowChoreographer.setPaused(false);
        if (page != null) {
            page.pause().stop().destroy();
        }
        TokenRequest.logout();
        SpUtils.instances.clear();
    }

    @Test
    public void rightCodeUnlocksWrongAndUsedCodesShowTheError() throws Exception {
        DataTestSupport.reset();
        DataTestSupport.login(BACKEND, "13900000102");
        // The page's blur layout and spinner ask for a frame after every frame; unpaused, Robolectric
        // runs those frames within one idle() without end. Paused, a frame runs only as the clock
        // passes it, so the page is driven by time (await idles by 20 ms steps), never by idle():
        // until the next frame, the view root's traversal barrier holds the main looper's messages.
        ShadowChoreographer.setPaused(true);
        page = Robolectric.buildActivity(AllFiltersActivity.class).setup();
        AllFiltersActivity activity = page.get();
        AllFiltersViewModel viewModel = new ViewModelProvider(activity).get(AllFiltersViewModel.class);
        // The page lists what the camera screen stored; here the page's own refresh fetches the catalogue.
        viewModel.refreshList();
        await("filter list", () -> viewModel.getFilterByKey("film_cinestill") != null);
        assertTrue(viewModel.getFilterByKey("film_cinestill").needVip());

        redeem(activity, "RVZ-CINE-7K2Q");
        await("success toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("夜色电影"));
        await("unlocked", () -> {
            ThemeEntity cinestill = viewModel.getFilterByKey("film_cinestill");
            return cinestill != null && !cinestill.needVip();
        });
        // The page shows it unlocked: its cell drops the VIP badge.
        String name = viewModel.getFilterByKey("film_cinestill").getName();
        await("cell unlocked", () -> {
            View cell = cellOf(activity, name);
            return cell != null && cell.findViewById(R.id.ivVip).getVisibility() == View.GONE;
        });

        redeem(activity, "RVZ-CINE-7K2Q");
        await("used-code toast", () -> "兑换码已被使用".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        redeem(activity, "RVZ-NOPE-0000");
        await("wrong-code toast", () -> "兑换码无效".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The grid cell that shows the filter of this name, or null when none is on the screen. */
    private static View cellOf(AllFiltersActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tvFilterName);
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private void redeem(AllFiltersActivity activity, String code) {
        ShadowToast.reset();
        // The previous code's sheet has closed.
        await("redeem sheet closed", () -> activity.getSupportFragmentManager().findFragmentByTag("ExchangeFilterInputDialog") == null);
        Finger.tap(activity.findViewById(R.id.flExchangeFilter));
        await("redeem dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("ExchangeFilterInputDialog") != null);
        ExchangeFilterInputDialog dialog = (ExchangeFilterInputDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("ExchangeFilterInputDialog");
        EditText input = dialog.requireView().findViewById(R.id.editText);
        // Once shown, the sheet empties the field and focuses it; the user types after that.
        await("redeem field focused", input::hasFocus);
        input.setText(code);
        DataTestSupport.resetClickThrottle();
        Finger.tap(dialog.requireView().findViewById(R.id.btnExchange));
    }
}

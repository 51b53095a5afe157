/*
 * Tests AllFiltersViewModel on data reset by DataTestSupport, with one Backend rule shared by the
 * whole class. Database reads go through DataTestSupport.onDb. Each asynchronous step is waited on
 * with await, which polls either a LiveData value or the favourites query. The favourites test
 * seeds three non-favourite filters and toggles them one at a time. The exchange test logs in and
 * redeems a code twice.
 */
package com.renvizo.preview.viewmodel;

import static com.renvizo.preview.DataTestSupport.await;
import static com.renvizo.preview.DataTestSupport.onDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.renvizo.network.TokenRequest;
import com.renvizo.preview.DataTestSupport;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.testsupport.Backend;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import resourcedao.FittingCustomParamsDao;

/** The all-filters page keeps the favourites in their order, and redeems codes with the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AllFiltersViewModelTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = DataTestSupport.reset();
        // Each test starts logged out, and the exchange test logs in by itself.
        TokenRequest.logout();
    }

    /**
     * Key, id and name are all the same string. Each seeded filter starts outside the favourites
     * with download status 2, the value a finished download records in ThemesViewModelTest.
     */
    private static ThemeEntity filter(String key, int position) {
        ThemeEntity theme = new ThemeEntity();
        theme.setKey(key);
        theme.setId(key);
        theme.setName(key);
        theme.mPosition = position;
        theme.setFrequentUse(ThemeEntity.FREQUENT_USE_NOT_FAVORITE);
        theme.setDownloadStatus(2);
        return theme;
    }

    private static List<String> favouriteKeys() throws Exception {
        List<String> keys = new ArrayList<>();
        for (ThemeEntity theme : onDb(() -> dao().getFrequentUseThemes())) {
            keys.add(theme.getKey());
        }
        return keys;
    }

    @Test
    public void favouritesKeepTheOrderTheyWereCollectedIn() throws Exception {
        onDb(() -> {
            dao().insert(Arrays.asList(filter("a", 10), filter("b", 20), filter("c", 30)));
            return null;
        });
        AllFiltersViewModel viewModel = new AllFiltersViewModel();
        viewModel.loadAllFilters();
        // The test waits until the selected-filters LiveData is set before looking filters up by
        // key.
        await(() -> viewModel.getSelectedFiltersLiveData().getValue() != null);

        for (String key : Arrays.asList("a", "b", "c")) {
            // Each toggle is awaited until the favourites query grows, so the next toggle starts
            // only after the previous one was written.
            int collected = favouriteKeys().size();
            viewModel.toggleFilterSelection(viewModel.getFilterByKey(key));
            await(() -> {
                try {
                    return favouriteKeys().size() > collected;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        }
        List<String> favourites = favouriteKeys();
        // a and b may come back in either order, so only their set is compared, while c was
        // collected last and must be third.
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), new HashSet<>(favourites.subList(0, 2)));
        assertEquals("c", favourites.get(2));
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), viewModel.getSelectedFilterKeys());

        // Toggling b a second time removes it from the favourites, and a and c keep their order.
        viewModel.toggleFilterSelection(viewModel.getFilterByKey("b"));
        await(() -> {
            try {
                return favouriteKeys().size() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(Arrays.asList("a", "c"), favouriteKeys());
        assertEquals(new HashSet<>(Arrays.asList("a", "c")), viewModel.getSelectedFilterKeys());
    }

    @Test
    public void codeRedeemsOnceThenIsRefused() throws Exception {
        DataTestSupport.login(BACKEND, "13900000101");
        AllFiltersViewModel viewModel = new AllFiltersViewModel();

        // The wait accepts either LiveData, so a failed redeem shows up as a non-null error
        // instead of a timeout.
        viewModel.processExchange(context, "RVZ-CINE-7K2Q");
        await(() -> viewModel.getExchangeResultLiveData().getValue() != null
                || viewModel.getExchangeErrorLiveData().getValue() != null);
        assertNull(viewModel.getExchangeErrorLiveData().getValue());
        assertEquals(Collections.singletonList("1002"), viewModel.getExchangeResultLiveData().getValue().getFilterIds());

        // The same code in lower case is refused, so changing its letter case does not redeem it
        // again. The result LiveData is back to null.
        viewModel.processExchange(context, "rvz-cine-7k2q");
        await(() -> viewModel.getExchangeErrorLiveData().getValue() != null);
        assertNull(viewModel.getExchangeResultLiveData().getValue());
        assertTrue(viewModel.getExchangeErrorLiveData().getValue().length() > 0);
    }

    private static FittingCustomParamsDao dao() {
        return ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao();
    }
}

/*
 * Inflates one layout from each of two modules through data binding in a plain Activity and checks
 * that each binding's view fields are filled. The community binding goes through
 * DataBindingUtil.inflate, and getBinding on its root must return that same object, showing the
 * binding is attached to its view. The preview binding goes through its static inflate and must be
 * its generated Impl class.
 */
package com.renvizo.preview.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;

import com.sensetime.community.databinding.CommunityItemCommentLoadStateBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's joined mapper (androidx.databinding.DataBinderMapperImpl) hands layouts of the
 * community and preview modules to their generated bindings, which find their views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataBinderMapperJoinTest {

    @Test
    public void bindingsOfBothModulesInflateAndFindTheirViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);

        CommunityItemCommentLoadStateBinding community = DataBindingUtil.inflate(inflater,
                com.sensetime.community.R.layout.community_item_comment_load_state, null, false);
        assertNotNull(community.btnRetry);
        assertNotNull(community.loadingView);
        assertNotNull(community.endView);
        assertSame(community, DataBindingUtil.getBinding(community.getRoot()));

        // A null parent with attachToParent false returns the root detached.
        PreviewViewExchangeFilterInputBinding preview = PreviewViewExchangeFilterInputBinding.inflate(inflater, null, false);
        assertTrue(preview instanceof PreviewViewExchangeFilterInputBindingImpl);
        assertNotNull(preview.editText);
        assertNotNull(preview.exchangeText);
    }
}

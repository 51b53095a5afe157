/*
 * Exercises the AI filter recommendation manager against a Backend class rule. Each test runs as a
 * logged-in user with an empty recommendation cache and a fresh manager. The first test reads the
 * day's counts, takes one recommendation for an imported photo, sees the used count rise and the
 * cached counts returned without a refresh, then revokes the pick and gets the remaining count
 * back. The second changes the access token while a count request is pending and expects that
 * answer to be refused and kept out of the cache.
 */
package com.renvizo.preview.ai;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.preview.ai.bean.FilterRecommendRequest;
import com.renvizo.preview.ai.bean.FilterRecommendResponse;
import com.renvizo.preview.ai.bean.FilterRevokeRequest;
import com.renvizo.preview.ai.bean.FilterRevokeResponse;
import com.renvizo.preview.ai.bean.ImageInfo;
import com.renvizo.preview.ai.service.AIFilterRecommendManager;
import com.renvizo.testsupport.Backend;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import aicache.FilterRecommendCache;
import aimodel.AutoButtonClickListener;
import io.reactivex.observers.TestObserver;

/** AI filter recommendation for an imported photo, its day count and its revoke. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIFilterRecommendTest {
    @ClassRule
    public static final Backend BACKEND = new Backend();

    /**
     * The image URL sent for the recommendation and repeated in the revoke, so both calls refer to
     * the same photo.
     */
    private static final String PHOTO = "https://oss.example/import/photo1.jpg";

    @Before
    public void setUp() throws Exception {
        AiTestSupport.login(BACKEND, "13900001101");
        FilterRecommendCache.getInstance().clear();
        // Nulling the singleton makes getInstance build a new manager rather than reuse one that
        // holds an earlier test's state.
        AIFilterRecommendManager.instance = null;
    }

    @Test
    public void recommendationUsesOneOfTheDaysCountsAndRevokeGivesItBack() {
        AIFilterRecommendManager manager = AIFilterRecommendManager.getInstance();
        // A forced count read; AiTestSupport.await returns the observer, and values().get(0) is
        // its first emission.
        AutoButtonClickListener before = AiTestSupport.await(manager.getRecommendCount(true)).values().get(0);
        assertEquals(0, before.usedCount);
        // Before any use, remaining equals total. For example, a total of 5 gives 5 remaining, and
        // 4 after the recommendation below.
        assertEquals(before.totalCount, before.remainingCount);

        // The recommendation goes through the manager's service directly and is blocked on.
        HttpResponse<FilterRecommendResponse> reply = manager.filterService
                .recommendFilter(new FilterRecommendRequest(new ImageInfo(PHOTO), "sunset")).blockingFirst();
        assertTrue(reply.isSuccess());
        FilterRecommendResponse pick = reply.getData();
        assertFalse(pick.getFilter_id().isEmpty());

        AutoButtonClickListener after = AiTestSupport.await(manager.getRecommendCount(true)).values().get(0);
        assertEquals(1, after.usedCount);
        assertEquals(before.remainingCount - 1, after.remainingCount);
        // Without a forced refresh the cached counts come back as they are.
        assertSame(after, manager.getRecommendCount(false).blockingFirst());

        // The revoke carries every field of the pick, together with the same photo URL.
        HttpResponse<FilterRevokeResponse> revoked = manager.filterService.revokeFilterRecommend(new FilterRevokeRequest(
                PHOTO, pick.getFilter_name(), pick.getFilter_id(), pick.getFilter_key(), pick.getReason(),
                pick.getRecommend_type())).blockingFirst();
        assertTrue(revoked.getData().isRevoked());
        // Revoking gives the use back: the remaining count returns to its value from before the
        // recommendation.
        assertEquals(before.remainingCount, revoked.getData().getRemainingCount());
    }

    @Test
    public void countsAnsweredAfterTheAccountChangedAreDropped() {
        AIFilterRecommendManager manager = AIFilterRecommendManager.getInstance();
        // The count request is created before the token changes and awaited only afterwards, so
        // its answer arrives under the new token.
        io.reactivex.Observable<AutoButtonClickListener> call = manager.getRecommendCount(true);
        // The test treats setting the access token, even to its current value, as an account
        // change.
        TokenRequest.updateAccessToken(TokenRequest.getToken());

        TestObserver<AutoButtonClickListener> observer = AiTestSupport.await(call);
        observer.assertError(IllegalStateException.class);
        // The dropped answer must not reach the cache.
        assertEquals(null, FilterRecommendCache.getInstance().getCached());
    }
}

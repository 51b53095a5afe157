/*
 * Checks the pose-coach invite flow against the test backend. One account reads its own invite
 * code. A second account logs in and starts unredeemed. It is refused for an unknown code and for
 * its own code, then unlocks with the first account's code and resets.
 */
package com.renvizo.preview.ai;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvizo.network.ApiServiceFactory;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.preview.ai.bean.PoseInviteStatusResponse;
import com.renvizo.preview.ai.service.AIPoseCoachService;
import com.renvizo.testsupport.Backend;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import aimodel.CancelStyleUpdateListener;

/** The pose coach unlocks with another user's invite code; a wrong code or one's own is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIPoseCoachInviteTest {
    /**
     * One backend rule is shared by every test in the class.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Test
    public void anotherUsersCodeUnlocksAndAWrongOrOwnCodeIsRefused() throws Exception {
        AiTestSupport.login(BACKEND, "13900001201");
        AIPoseCoachService inviter = ApiServiceFactory.Holder.INSTANCE.create(AIPoseCoachService.class);
        // The first account's code, read while that account is logged in; the second account
        // redeems it later.
        String code = inviter.getPoseInviteStatus().blockingFirst().getData().getInviteCode();

        AiTestSupport.login(BACKEND, "13900001202");
        AIPoseCoachService service = ApiServiceFactory.Holder.INSTANCE.create(AIPoseCoachService.class);
        PoseInviteStatusResponse locked = service.getPoseInviteStatus().blockingFirst().getData();
        assertFalse(locked.isRedeemed());

        HttpResponse<PoseInviteStatusResponse> wrong = service.redeemPoseInvite(new CancelStyleUpdateListener("NOPE00")).blockingFirst();
        assertFalse(wrong.isSuccess());
        // The refusal must carry this exact status code, not only a failed flag.
        assertEquals(40402, wrong.getStatusCode());
        // The second account's own code, taken from its locked status, must be refused too.
        HttpResponse<PoseInviteStatusResponse> own = service.redeemPoseInvite(new CancelStyleUpdateListener(locked.getInviteCode())).blockingFirst();
        assertFalse(own.isSuccess());

        // The code is sent in lower case, so this also checks that redemption accepts it in that
        // form.
        PoseInviteStatusResponse unlocked = service.redeemPoseInvite(new CancelStyleUpdateListener(code.toLowerCase())).blockingFirst().getData();
        assertTrue(unlocked.isRedeemed());
        assertEquals("unlocked", unlocked.getStatus());
        // Resetting returns the account to the unredeemed state, and the reset response reports
        // it.
        assertFalse(service.resetPoseInvite().blockingFirst().getData().isRedeemed());
    }
}

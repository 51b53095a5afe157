/*
 * Runs one AI assistant session as a logged-in user, with a Backend class rule serving the
 * replies. A first request with an image opens revision 1. A follow-up built by buildRequest
 * reaches revision 2. A request that advances from the first answer's id is refused as stale, and
 * the session keeps the second answer as its last success. A second first-image request on the
 * started session must also fail.
 */
package com.renvizo.preview.ai;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.renvizo.preview.ai.agent.AIAssistantAgentApiManager;
import com.renvizo.preview.ai.agent.AIAssistantAgentRequest;
import com.renvizo.preview.ai.agent.AIAssistantAgentResponse;
import com.renvizo.preview.ai.agent.AIAssistantAgentSession;
import com.renvizo.testsupport.Backend;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.reactivex.observers.TestObserver;

/** The AI assistant chat — a first image, a follow-up on the last answer, a stale follow-up refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIAssistantAgentTest {
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Test
    public void turnsChainOnTheLastAnswerAndAStaleOneIsRefused() throws Exception {
        AiTestSupport.login(BACKEND, "13900001301");
        AIAssistantAgentApiManager manager = new AIAssistantAgentApiManager();
        // Every request below takes its task type and session id from this session, so all of them
        // name the same session.
        AIAssistantAgentSession session = new AIAssistantAgentSession("composition_guide", null);
        JsonObject image = new JsonObject();
        image.addProperty("url", "https://oss.example/frame1.jpg");
        AIAssistantAgentRequest first = AIAssistantAgentRequest.first(session.taskType, session.sessionId,
                AIAssistantAgentSession.generateId("android_agent_request"), AIAssistantAgentRequest.Input.image(image), null);

        // blockingFirst waits for the first snapshot. Revision 1 and the session's recorded
        // response id show that the answer was taken up.
        AIAssistantAgentResponse.Snapshot one = manager.startRequest(session, first, null).blockingFirst();
        assertEquals(session.sessionId, one.getSessionId());
        assertEquals(1L, one.getSessionRevision());
        assertEquals(one.getResponseId(), session.lastSuccessfulResponseId());

        // buildRequest derives the follow-up from the session alone, unlike advance below, which
        // is given a response id explicitly.
        AIAssistantAgentRequest next = AIAssistantAgentApiManager.buildRequest(session,
                AIAssistantAgentRequest.Input.action("confirm_subject", null));
        AIAssistantAgentResponse.Snapshot two = manager.startRequest(session, next, null).blockingFirst();
        assertEquals(2L, two.getSessionRevision());

        // advance names one's response id even though two has already succeeded, so this request
        // is one step behind.
        AIAssistantAgentRequest stale = AIAssistantAgentRequest.advance(session.taskType, session.sessionId,
                AIAssistantAgentSession.generateId("android_agent_request"), one.getResponseId(),
                AIAssistantAgentRequest.Input.action("confirm_subject", null));
        // test() subscribes and await blocks until the call ends, so errors() is complete when it
        // is read.
        TestObserver<AIAssistantAgentResponse.Snapshot> refused = manager.startRequest(session, stale, null).test();
        refused.await();
        // The first error must be a ChatException; any other type fails the cast.
        AIAssistantAgentApiManager.ChatException error = (AIAssistantAgentApiManager.ChatException) refused.errors().get(0);
        assertEquals(AIAssistantAgentResponse.CODE_STALE_STATE, error.getCodeName());
        // The refused turn leaves the last successful id at two's.
        assertEquals(two.getResponseId(), session.lastSuccessfulResponseId());
        // A second first image in a started session is refused before anything is sent.
        assertTrue(manager.startRequest(session, AIAssistantAgentRequest.first(session.taskType, session.sessionId,
                AIAssistantAgentSession.generateId("android_agent_request"), AIAssistantAgentRequest.Input.image(image), null),
                null).test().errorCount() == 1);
    }
}

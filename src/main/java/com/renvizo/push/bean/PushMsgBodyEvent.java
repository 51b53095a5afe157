/*
 * Serializable event carrying one raw push message body string, set in the constructor and read
 * only through getBody.
 */
package com.renvizo.push.bean;

import java.io.Serializable;

/**
 * 收到推送消息体的通知
 */
public class PushMsgBodyEvent implements Serializable {
    /**
     * 推送内容
     */
    private String body;

    public PushMsgBodyEvent(String body) {
        this.body = body;
    }

    public final String getBody() {
        return body;
    }
}

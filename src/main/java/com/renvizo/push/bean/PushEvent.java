package com.renvizo.push.bean;

import java.io.Serializable;

/**
 * 收到推送内容的通知
 */
public class PushEvent implements Serializable {
    /**
     * 推送bean
     */
    public PushBean mPushBean;

    /**
     * 透传数据
     */
    public CustomInfo mCustomInfo;
}

package com.renvizo.network.bean;

import java.io.Serializable;

/**
 * The logged-in user's profile as /user returns it.
 */
public class UserInfo implements Serializable {
    public String userId;
    public String nickName;
    public String avatarUrl;
    public String description;
}

/*
 * Holds an endpoint, a bucket, access key values, a token, an expiry, a code and paths as
 * Serializable strings. Each field starts as an empty string rather than null. Getters expose the
 * endpoint, bucket, key values, token, expiry and file path.
 */
package com.renvizo.preview.ai.bean;

import AppLogger.LogUtils;

import java.io.Serializable;

public class OssAuthInfo implements Serializable {

    private String endpoint = "";
    private String bucket = "";
    private String accessKeyId = "";
    private String accessKeySecret = "";
    private String stsToken = "";

    public final String getAccessKeyId() {
        return this.accessKeyId;
    }

    public final String getAccessKeySecret() {
        return this.accessKeySecret;
    }

    public final String getBucket() {
        return this.bucket;
    }

    public final String getEndpoint() {
        return this.endpoint;
    }

    public final String getExpireUntil() {
        return this.expireUntil;
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final String getStsToken() {
        return this.stsToken;
    }

    @Override
    public final String toString() {
        // The text includes only endpoint, bucket, accessKeyId and filePath; accessKeySecret,
        // stsToken, expireUntil, applyPath and code never appear in it.
        StringBuilder builder = new StringBuilder("OssAuthInfo{endpoint='");
        builder.append(this.endpoint);
        builder.append("', bucket='");
        builder.append(this.bucket);
        builder.append("', accessKeyId='");
        builder.append(this.accessKeyId);
        builder.append("', filePath='");
        return LogUtils.appendAndBuild(builder, this.filePath, "'}");
    }

    /**
     * These fields are declared after the methods but are initialised with the others when an
     * instance is built, so getExpireUntil and getFilePath return an empty string, not null, until
     * a value arrives.
     */
    private String applyPath = "";
    private String code = "";
    private String expireUntil = "";
    private String filePath = "";
}

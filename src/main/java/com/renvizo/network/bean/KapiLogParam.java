/*
 * Holds seven float parameters, four log terms and three highlight terms, that arrive from the
 * server with defaults used when a key is missing. Gson creates the object through its no-arg
 * constructor, so each initializer survives unless the JSON supplies that key.
 */
package com.renvizo.network.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KapiLogParam implements Serializable {
    /**
     * These fields are public as well as having accessors, so code can change them directly
     * without going through the setters.
     */
    @SerializedName("logA")
    public float logA =  12.88f;
    @SerializedName("logB")
    public float logB =  0.23f;
    @SerializedName("logC")
    public float logC =  0.298f;
    @SerializedName("logD")
    public float logD =  0.323f;
    @SerializedName("highlightStart")
    public float highlightStart =  0.6f;
    @SerializedName("highlightGain")
    public float highlightGain =  1.1f;
    /**
     * highlightStart, highlightGain and highlightMax are stored independently; nothing here
     * checks, for instance, that highlightStart stays below highlightMax.
     */
    @SerializedName("highlightMax")
    public float highlightMax =  12.0f;

    public float getHighlightGain() {
        return highlightGain;
    }

    public float getHighlightMax() {
        return highlightMax;
    }

    public float getHighlightStart() {
        return highlightStart;
    }

    public float getLogA() {
        return logA;
    }

    public float getLogB() {
        return logB;
    }

    public float getLogC() {
        return logC;
    }

    public float getLogD() {
        return logD;
    }

    public void setHighlightGain(float highlightGain) {
        this.highlightGain = highlightGain;
    }

    public void setHighlightMax(float highlightMax) {
        this.highlightMax = highlightMax;
    }

    public void setHighlightStart(float highlightStart) {
        this.highlightStart = highlightStart;
    }

    public void setLogA(float logA) {
        this.logA = logA;
    }

    public void setLogB(float logB) {
        this.logB = logB;
    }

    public void setLogC(float logC) {
        this.logC = logC;
    }

    public void setLogD(float logD) {
        this.logD = logD;
    }
}

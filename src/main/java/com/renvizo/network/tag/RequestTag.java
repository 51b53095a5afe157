package com.renvizo.network.tag;

/** A Retrofit @Tag naming the request point (for logs and request matching). */
public final class RequestTag {
    public final String point;

    public RequestTag(String point) {
        this.point = point;
    }

    @Override
    public String toString() {
        return point;
    }
}

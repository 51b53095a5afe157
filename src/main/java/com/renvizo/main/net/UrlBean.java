/*
 * Serializable holder for one URL string, read and set directly.
 */
package com.renvizo.main.net;

import java.io.Serializable;

public class UrlBean implements Serializable {
    public String url;
}

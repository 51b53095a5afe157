package com.renvizo.preview.smart;

import java.util.List;

/**
 * A titled node that may hold nested topics.
 */
public class Topic {
    public String title;
    public List<Topic> topics;
}

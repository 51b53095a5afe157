/*
 * Result of a task: its state, an error message and a list of images. isDone calls equals on the
 * literal, so a null state gives false instead of throwing.
 */
package com.renvizo.preview.bean;

import java.io.Serializable;
import java.util.List;

public class MakaResultBean implements Serializable {

    private List<ImageBean> images;
    String error_msg;
    public String state;

    public boolean isDone(){
        return "done".equals(state);
    }

    public List<ImageBean> getImages() {
        return images;
    }

    public static class ImageBean implements Serializable{

        public int save_index;
        public String large;
        public String middle;

    }
}

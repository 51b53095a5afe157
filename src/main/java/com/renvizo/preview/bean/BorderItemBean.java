/*
 * Serializable description of one border element. It holds an id, a type, a visibility code and an
 * optional layout box with position, size and alignment.
 */
package com.renvizo.preview.bean;

import java.io.Serializable;

public class BorderItemBean implements Serializable {

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getVisibility() {
        return visibility;
    }

    private String id;
    private String type;
    private int visibility;
    public Layout layout;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    /**
     * Shows the element only when visibility is exactly 0; any other value hides it.
     */
    public boolean needShow(){
        return visibility==0?true : false;
    }


    /**
     * The layout box is left out of this text.
     */
    @Override
    public String toString() {
        return "BorderItemBean{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", visibility='" + visibility + '\'' +
                '}';
    }

    public static class Layout implements Serializable {
        public float x;
        public float y;
        public float width;
        public float height;
        public int alignment;
    }
}

/*
 * A plain data holder for one filter description. The outer object carries a tag, a version and a
 * Content, and Content wraps a single Filter. Filter holds vertex and fragment shader source
 * strings, three integer type codes, an intensity and two grid sizes. Values move only through the
 * getters and setters, none of which validate or copy anything. An object built with the
 * no-argument form has null content, a null filter, null shader strings and zero for every numeric
 * field except the two grid sizes.
 */
package com.renvizo.effect.filter;

public class FilterConfig {

    /**
     * Stays null until setContent is called, so getContent().getFilter() throws a
     * NullPointerException on a freshly built object.
     */
    private Content content;
    private String tag;
    private String version;

    public Content getContent() {
        return content;
    }

    public String getTag() {
        return tag;
    }

    public String getVersion() {
        return version;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public static final class Content {

        private Filter filter;

        /**
         * The filter field stays null until setFilter is called.
         */
        public Content() {

        }

        public Filter getFilter() {
            return filter;
        }

        public void setFilter(Filter filter) {
            this.filter = filter;
        }
    }

    public static final class Filter {
        private int file_type;
        private String fragmentShader;
        private double intensity;
        private int shader_type;
        private int type;
        private String vertexShader;
        /**
         * Unlike the other numeric fields, which start at zero, this starts at 64 and row_count
         * starts at 8 unless a setter replaces them.
         */
        private float row_width = 64;
        private float row_count = 8;


        public int getFile_type() {
            return file_type;
        }

        public String getFragmentShader() {
            return fragmentShader;
        }

        public double getIntensity() {
            return intensity;
        }

        public float getRow_count() {
            return row_count;
        }

        public float getRow_width() {
            return row_width;
        }

        public int getShader_type() {
            return shader_type;
        }

        public int getType() {
            return type;
        }

        public String getVertexShader() {
            return vertexShader;
        }

        public void setFile_type(int file_type) {
            this.file_type = file_type;
        }

        public void setFragmentShader(String fragmentShader) {
            this.fragmentShader = fragmentShader;
        }

        public void setIntensity(double intensity) {
            this.intensity = intensity;
        }

        public void setRow_count(float row_count) {
            this.row_count = row_count;
        }

        public void setRow_width(float row_width) {
            this.row_width = row_width;
        }

        public void setShader_type(int shader_type) {
            this.shader_type = shader_type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setVertexShader(String vertexShader) {
            this.vertexShader = vertexShader;
        }
    }

}

/*
 * Plain holder of twelve request parameters, each with one getter and one setter; nothing checks
 * or converts the values. With no @SerializedName annotations, the fields keep their snake_case
 * names, e.g. neg_prompt and init_img, which is the form Gson would use as JSON keys. Eleven
 * fields are strings, including ones that carry numbers such as ddim_steps, scale, strength and
 * select_seed. Those are not parsed here, so whatever text is set is passed on unchanged.
 */
package com.renvizo.preview.bean;

import java.io.Serializable;

public class MakaConfigBean implements Serializable {

    private String auto_weight;
    private String prompt;
    private String neg_prompt;
    private String output_size;
    private String ddim_steps;
    /**
     * The only int field; it stays 0 until set.
     */
    private int n_images;
    private String token;
    private String model_name;
    private String scale;
    private String strength;
    private String select_seed;
    private String init_img;

    public String getAuto_weight() {
        return auto_weight;
    }

    public void setAuto_weight(String auto_weight) {
        this.auto_weight = auto_weight;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getNeg_prompt() {
        return neg_prompt;
    }

    public void setNeg_prompt(String neg_prompt) {
        this.neg_prompt = neg_prompt;
    }

    public String getOutput_size() {
        return output_size;
    }

    public void setOutput_size(String output_size) {
        this.output_size = output_size;
    }

    public String getDdim_steps() {
        return ddim_steps;
    }

    public void setDdim_steps(String ddim_steps) {
        this.ddim_steps = ddim_steps;
    }

    public int getN_images() {
        return n_images;
    }

    public void setN_images(int n_images) {
        this.n_images = n_images;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getStrength() {
        return strength;
    }

    public void setStrength(String strength) {
        this.strength = strength;
    }

    public String getSelect_seed() {
        return select_seed;
    }

    public void setSelect_seed(String select_seed) {
        this.select_seed = select_seed;
    }

    public String getInit_img() {
        return init_img;
    }

    public void setInit_img(String init_img) {
        this.init_img = init_img;
    }
}

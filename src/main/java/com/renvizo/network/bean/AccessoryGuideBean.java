/*
 * Holds one accessory guide entry as plain strings: a part's name, text, icon, link, key and ID,
 * plus an ID, key and name for its parts type. It is Serializable so an instance can be passed or
 * stored whole. Every field starts null until its setter runs, and getters return the stored value
 * with no checks or defaults.
 */
package com.renvizo.network.bean;

import java.io.Serializable;

public class AccessoryGuideBean implements Serializable {

    private String partName;
    private String partTxt;
    private String partIcon;
    private String partUrl;
    private String partKey;
    /**
     * Identifiers are kept as strings, so nothing here parses them or checks a range or format.
     */
    private String partID;
    /**
     * The partsType fields are set and read apart from the part fields; nothing here keeps the two
     * groups consistent.
     */
    private String partsTypeID;
    private String partsTypeKey;
    private String partsTypeName;

    public String getPartID() {
        return partID;
    }

    public String getPartIcon() {
        return partIcon;
    }

    public String getPartKey() {
        return partKey;
    }

    public String getPartName() {
        return partName;
    }

    public String getPartTxt() {
        return partTxt;
    }

    public String getPartUrl() {
        return partUrl;
    }

    public String getPartsTypeID() {
        return partsTypeID;
    }

    public String getPartsTypeKey() {
        return partsTypeKey;
    }

    public String getPartsTypeName() {
        return partsTypeName;
    }

    public void setPartID(String partID) {
        this.partID = partID;
    }

    public void setPartIcon(String partIcon) {
        this.partIcon = partIcon;
    }

    public void setPartKey(String partKey) {
        this.partKey = partKey;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public void setPartTxt(String partTxt) {
        this.partTxt = partTxt;
    }

    public void setPartUrl(String partUrl) {
        this.partUrl = partUrl;
    }

    public void setPartsTypeID(String partsTypeID) {
        this.partsTypeID = partsTypeID;
    }

    public void setPartsTypeKey(String partsTypeKey) {
        this.partsTypeKey = partsTypeKey;
    }

    public void setPartsTypeName(String partsTypeName) {
        this.partsTypeName = partsTypeName;
    }
}

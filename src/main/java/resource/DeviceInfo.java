/*
 * Maps one JSON resource record onto fields through Gson's SerializedName names and exposes them
 * through getters. Identity in the catalogue comes from key, not id, and container status comes
 * from resourceType alone. The list index is kept as a nullable Integer, so a missing index stays
 * distinguishable from an index of 0. sortIndex and parentKey are the two fields with setters;
 * every other field keeps the value it was given when parsed.
 */
package resource;

import com.google.gson.annotations.SerializedName;
import com.renvizo.base.basebean.Operation;
import com.renvizo.base.basebean.OperationsNew;

import java.io.Serializable;
import java.util.List;

import catalog.ResourceCatalog;

/**
 * One filter or theme resource of the server list (/resource/v2/list) or of the bundled asset
 * list. A compose theme (resourceType 2) is a container whose sub filters come in
 * subResourceList; its identity in the catalogue is the resource key.
 */
public class DeviceInfo implements Serializable, ResourceCatalog.Identifiable<String> {

    /**
     * isContainer compares resourceType with this value only. Any other type, including the 0 an
     * int field keeps when the JSON lacks it, is not a container.
     */
    public static final int RESOURCE_TYPE_COMPOSE = 2;

    /**
     * Gson matches JSON names by these annotation strings, so a Java field may be renamed freely.
     * Changing a string stops that JSON field from being read.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("key")
    private String key;
    @SerializedName("name")
    private String name;
    @SerializedName("md5")
    private String md5;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("remoteUrl")
    private String remoteUrl;
    @SerializedName("position")
    private int position;
    /** The order of the resource in its list; null when the server gives none. */
    @SerializedName("index")
    private Integer sortIndex;
    @SerializedName("weight")
    private int weight;
    @SerializedName("resourceType")
    private int resourceType;
    @SerializedName("tagId")
    private int tagId;
    @SerializedName("tagKey")
    private String tagKey;
    @SerializedName("tagName")
    private String tagName;
    @SerializedName("tagWeight")
    private int tagWeight;
    @SerializedName("newMaterial")
    private boolean newMaterial;
    @SerializedName("frequentUse")
    private int frequentUse;
    @SerializedName("authorNickname")
    private String authorNickname;
    @SerializedName("filterHighlights")
    private String filterHighlights;
    @SerializedName("filmStyleImage")
    private String filmStyleImage;
    @SerializedName("echoIcon")
    private String echoIcon;
    @SerializedName("detailUrl")
    private String detailUrl;
    @SerializedName("h5Content")
    private String h5Content;
    @SerializedName("headPictureUrl")
    private String headPictureUrl;
    @SerializedName("switchIcon")
    private String switchIcon;
    @SerializedName("parentKey")
    private String parentKey;
    @SerializedName("config")
    private String config;
    @SerializedName("redDotOnlineTime")
    private String redDotOnlineTime;
    /**
     * Because the class is Serializable, Java serialization of an instance succeeds only if the
     * Operation, OperationsNew and nested DeviceInfo values it holds are serializable too.
     */
    @SerializedName("operation")
    private Operation operation;
    @SerializedName("operationsNew")
    private OperationsNew operationsNew;
    /**
     * This list stays null when the JSON has no such field, and getSubResourceList hands out this
     * same list object, so a caller's changes show up here.
     */
    @SerializedName("subResourceList")
    private List<DeviceInfo> subResourceList;

    /**
     * This returns key, so two records with the same key count as the same catalogue entry even
     * when their ids differ. A record without a key has a null identity.
     */
    @Override
    public String getIdentity() {
        return key;
    }

    /**
     * This check is the only way to tell a missing index from an index of 0.
     */
    public boolean hasSortIndex() {
        return sortIndex != null;
    }

    /**
     * A null index reads as 0, the same as a real index of 0. An ordering must therefore check
     * hasSortIndex first, as DeviceInfoComparator does, or unindexed records would sort among the
     * 0s.
     */
    public int getSortIndex() {
        return sortIndex == null ? 0 : sortIndex;
    }

    /**
     * After this call hasSortIndex is true. No method sets the index back to null.
     */
    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /** A compose theme, holding its sub filters in subResourceList. */
    public boolean isContainer() {
        // This tests only the type. A container may still carry a null or empty subResourceList.
        return resourceType == RESOURCE_TYPE_COMPOSE;
    }

    public List<DeviceInfo> getSubResourceList() {
        return subResourceList;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getMd5() {
        return md5;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public int getPosition() {
        return position;
    }

    public int getWeight() {
        return weight;
    }

    public int getResourceType() {
        return resourceType;
    }

    public int getTagId() {
        return tagId;
    }

    public String getTagKey() {
        return tagKey;
    }

    public String getTagName() {
        return tagName;
    }

    public int getTagWeight() {
        return tagWeight;
    }

    public boolean isNewMaterial() {
        return newMaterial;
    }

    public int getFrequentUse() {
        return frequentUse;
    }

    public String getAuthorNickname() {
        return authorNickname;
    }

    public String getFilterHighlights() {
        return filterHighlights;
    }

    public String getFilmStyleImage() {
        return filmStyleImage;
    }

    public String getEchoIcon() {
        return echoIcon;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getH5Content() {
        return h5Content;
    }

    public String getHeadPictureUrl() {
        return headPictureUrl;
    }

    public String getSwitchIcon() {
        return switchIcon;
    }

    public String getParentKey() {
        return parentKey;
    }

    /**
     * This may overwrite a parentKey that came from the JSON.
     */
    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getConfig() {
        return config;
    }

    public String getRedDotOnlineTime() {
        return redDotOnlineTime;
    }

    public Operation getOperation() {
        return operation;
    }

    public OperationsNew getOperationsNew() {
        return operationsNew;
    }
}

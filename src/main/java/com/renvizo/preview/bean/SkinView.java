/*
 * Describes one skinnable view by id, type and a visibility code, and carries it through Android
 * Parcels. Fields are written and read in the fixed order id, type, visibility, and subclasses
 * append their own values after the parent's.
 */
package com.renvizo.preview.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SkinView implements Parcelable {

    private String id;
    private String type;
    private int visibility; // 0:显示

    public SkinView() {
    }

    /**
     * Refills an existing instance from a Parcel; the read order must mirror writeToParcel or
     * later values land in the wrong fields.
     */
    public void readFromParcel(Parcel in) {
        id = in.readString();
        type = in.readString();
        visibility = in.readInt();
    }

    @Override
    public String toString() {
        return "SkinView{" +
                "id='" +
                id +
                "', type='" +
                type +
                "', visibility='" +
                visibility +
                '\'' +
                '}';
    }

    /**
     * 如果后续有继承类增加属性,可以实现此类的此方法,同时在这个方法前面加上super.writeToParcel
     *
     * @param out
     * @param flags
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(type);
        out.writeInt(visibility);
    }

    /**
     * Builds a new instance with the same three reads as readFromParcel, leaving the Parcel
     * positioned just after visibility for a subclass constructor.
     */
    public SkinView(Parcel in) {
        id = in.readString();
        type = in.readString();
        visibility = in.readInt();
    }

    /**
     * Android looks up this static field to recreate SkinView objects from a Parcel.
     */
    public static final Creator<SkinView> CREATOR = new Creator<SkinView>() {

        @Override
        public SkinView createFromParcel(Parcel in) {
            return new SkinView(in);
        }

        @Override
        public SkinView[] newArray(int size) {
            return new SkinView[size];
        }
    };

    /**
     * Zero means the parcelled data holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVisibility() {
        return visibility;
    }

    /**
     * True only for visibility 0; any other code, such as 1 or -1, returns false.
     */
    public boolean needShow() {
        return visibility == 0;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}

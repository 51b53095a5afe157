/*
 * A media entry (a video or a picture) with its path, duration, first-frame path, size and
 * optional theme type, passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must write and read the seven fields in the same order and with the same
 * types. The platform uses CREATOR to rebuild instances. The picture flag is kept as an inverted
 * int and converted back by isPicture().
 */
package com.renvizo.base.basebean;

import android.os.Parcel;
import android.os.Parcelable;

public class Videos implements Parcelable
{
    private String path;
    private long   time;
    private String firstFramePath;
    private int width;
    private int height;
    /**
     * 0 marks a picture and 1 anything else; the constructor and isPicture() both rely on this
     * mapping.
     */
    private int isPicture;
    private String mThemeType;

    /**
     * The theme type is not set here and stays null until setThemeType is called.
     */
    public Videos(String path, long time, String firstFramePath, int width, int height, boolean isPicture)
    {
        this.path           = path;
        this.time           = time;
        this.firstFramePath = firstFramePath;
        this.width          = width;
        this.height         = height;
        // true stores 0 and false stores 1. isPicture() reverses this by testing for 0, so the
        // boolean round-trips.
        this.isPicture      = isPicture ? 0 : 1;
    }

    @Override
    public String toString()
    {
        return "Videos{" +
               "path='" + path + '\'' +
               ", time=" + time +
               ", firstFramePath='" + firstFramePath + '\'' +
               ", width=" + width +
               ", height=" + height +
               '}';
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This order must match the Parcel constructor exactly. A new field has to be added at the
        // same position in both.
        dest.writeString(this.path);
        dest.writeLong(this.time);
        dest.writeString(this.firstFramePath);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.isPicture);
        // May be null: Parcel.writeString accepts null, and readString gives back null.
        dest.writeString(this.mThemeType);
    }

    public Videos(Parcel in)
    {
        this.path           = in.readString();
        this.time           = in.readLong();
        this.firstFramePath = in.readString();
        this.width          = in.readInt();
        this.height         = in.readInt();
        this.isPicture      = in.readInt();
        this.mThemeType     = in.readString();
    }

    public static final Parcelable.Creator<Videos> CREATOR = new Parcelable.Creator<Videos>()
    {
        @Override
        public Videos createFromParcel(Parcel source)
        {
            return new Videos(source);
        }

        @Override
        public Videos[] newArray(int size)
        {
            return new Videos[size];
        }
    };

    public String getFirstFramePath()
    {
        return firstFramePath;
    }

    public int getHeight()
    {
        return height;
    }

    public String getPath()
    {
        return path;
    }

    public String getThemeType()
    {
        return mThemeType;
    }

    public long getTime()
    {
        return time;
    }

    public int getWidth()
    {
        return width;
    }

    /**
     * Returns true only when the stored flag is 0, which is what the constructor writes for a
     * picture.
     */
    public boolean isPicture()
    {
        return isPicture == 0;
    }

    public void setFirstFramePath(String firstFramePath)
    {
        this.firstFramePath = firstFramePath;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setThemeType(String themeType)
    {
        this.mThemeType = themeType;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }
}

/*
 * Describes a device resource by key, ID, name and icon, all nullable, and supports both Java
 * serialization and Android parceling.
 */
package com.sensetime.community.bean

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

/**
 * 说明：设备的资源信息
 */
class DeviceResourceInfo() : Serializable, Parcelable {
    var resourceKey: String? = null
    var resourceID: String? = null
    var resourceName: String? = null
    var resourceIcon: String? = null

    /**
     * Parcel values are positional, so these reads must follow the exact order writeToParcel uses;
     * adding a field means changing both places.
     */
    constructor(parcel: Parcel) : this() {
        resourceKey = parcel.readString()
        resourceID = parcel.readString()
        resourceName = parcel.readString()
        resourceIcon = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resourceKey)
        parcel.writeString(resourceID)
        parcel.writeString(resourceName)
        parcel.writeString(resourceIcon)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR when rebuilding instances from a Parcel; newArray returns
     * slots filled with null.
     */
    companion object CREATOR : Parcelable.Creator<DeviceResourceInfo> {
        override fun createFromParcel(parcel: Parcel): DeviceResourceInfo {
            return DeviceResourceInfo(parcel)
        }

        override fun newArray(size: Int): Array<DeviceResourceInfo?> {
            return arrayOfNulls(size)
        }
    }
}

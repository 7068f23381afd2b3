/*
 * Carries image-check submission data, namely two base64 images and x/y offsets, and makes it
 * Parcelable so it can travel through Android Parcels. Writing and reading use one fixed field
 * order. CREATOR rebuilds instances through the protected Parcel constructor.
 */
package com.dallevan.workbench.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 提交参数
 *
 */
open class AuthBean : Parcelable {
    /**
     * 原图的base64
     */
    var originalImage: String? = null

    /**
     * 滑动图的base64 不用滑动传空
     */
    var slidingImage: String? = null

    /**
     * 滑动到的X坐标 不用滑动传0
     */
    var xwidth = 0

    /**
     * 滑动到的y坐标 不用滑动传0
     */
    var yheight = 0

    /**
     * This is the only constructor, so outside a subclass an instance comes only from a Parcel.
     * Fields are read in exactly the order writeToParcel writes them; changing either order alone
     * makes fields receive each other's values or misread the data.
     */
    protected constructor(`in`: Parcel) {
        originalImage = `in`.readString()
        slidingImage = `in`.readString()
        xwidth = `in`.readInt()
        yheight = `in`.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(originalImage)
        dest.writeString(slidingImage)
        dest.writeInt(xwidth)
        dest.writeInt(yheight)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "AuthBean{" +
                "originalImage='" + originalImage + '\'' +
                ", slidingImage='" + slidingImage + '\'' +
                ", xwidth=" + xwidth +
                ", yheight=" + yheight +
                "}"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AuthBean> = object : Parcelable.Creator<AuthBean> {
            override fun createFromParcel(source: Parcel): AuthBean {
                return AuthBean(source)
            }

            override fun newArray(size: Int): Array<AuthBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Packs a nullable selection flag and two nullable strings into an Android Parcel and rebuilds
 * them from one, so a bean can be passed through Intents or Bundles.
 */
package com.dallevan.workbench.bean.shuiyin

import android.os.Parcel
import android.os.Parcelable

class ShuiyinSelectBean : Parcelable {
    var isSelect: Boolean? = null
    var name: String? = null
    var name2: String? = null

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the flag goes through
     * readValue so a null flag comes back as null, not false.
     */
    protected constructor(parcel: Parcel) {
        isSelect = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        name = parcel.readString()
        name2 = parcel.readString()
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(isSelect)
        parcel.writeString(name)
        parcel.writeString(name2)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "ShuiyinSelectBean(isSelect=$isSelect, name=$name, name2=$name2)"
    }

    /**
     * Parcel looks up this CREATOR to rebuild instances; newArray only allocates null slots.
     */
    companion object CREATOR : Parcelable.Creator<ShuiyinSelectBean> {
        override fun createFromParcel(parcel: Parcel): ShuiyinSelectBean {
            return ShuiyinSelectBean(parcel)
        }

        override fun newArray(size: Int): Array<ShuiyinSelectBean?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Carries a headquarters record of nine nullable strings and implements Parcelable so instances
 * can be passed between Android components. writeToParcel writes the fields in a fixed order, and
 * the Parcel constructor reads them back in that same order. The CREATOR companion is what Android
 * calls to rebuild instances and arrays.
 */
package com.dallevan.workbench.bean

import android.os.Parcel
import android.os.Parcelable

class HeadquartersBean() : Parcelable {
    var code: String? = null
    var currencyTypeId: String? = null
    var groupCompanyId: String? = null
    var id: String? = null
    var legalPersonCompanyId: String? = null
    var legalPersonId: String? = null
    var name: String? = null
    var status: String? = null
    var type: String? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field
     * must change both or values shift.
     */
    constructor(parcel: Parcel) : this() {
        code = parcel.readString()
        currencyTypeId = parcel.readString()
        groupCompanyId = parcel.readString()
        id = parcel.readString()
        legalPersonCompanyId = parcel.readString()
        legalPersonId = parcel.readString()
        name = parcel.readString()
        status = parcel.readString()
        type = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(currencyTypeId)
        parcel.writeString(groupCompanyId)
        parcel.writeString(id)
        parcel.writeString(legalPersonCompanyId)
        parcel.writeString(legalPersonId)
        parcel.writeString(name)
        parcel.writeString(status)
        parcel.writeString(type)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because the Parcelable mechanism looks up a static field by that name.
     */
    companion object CREATOR : Parcelable.Creator<HeadquartersBean> {
        override fun createFromParcel(parcel: Parcel): HeadquartersBean {
            return HeadquartersBean(parcel)
        }

        override fun newArray(size: Int): Array<HeadquartersBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "HeadquartersBean(code=$code, currencyTypeId=$currencyTypeId, groupCompanyId=$groupCompanyId, id=$id, legalPersonCompanyId=$legalPersonCompanyId, legalPersonId=$legalPersonId, name=$name, status=$status, type=$type)"
    }


}

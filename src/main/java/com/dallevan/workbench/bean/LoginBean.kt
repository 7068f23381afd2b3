/*
 * Carries a logged-in user's profile between Android components by flattening it into a Parcel and
 * rebuilding it. The constructor reads each property in declaration order, and writeToParcel
 * writes the same properties in that exact order, so the two sequences must stay aligned. The
 * nested OrgListBean, ShopBean, DeptBean and AreaBean classes follow the same read-in-constructor,
 * write-in-order pattern. Each class exposes a static CREATOR that the Parcel API uses to rebuild
 * instances. Lists are written as typed lists and the single dept and shop objects as parcelables.
 */
package com.dallevan.workbench.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property initializer pulls the next value from the Parcel, so reordering, adding or
 * removing a property without the matching change in writeToParcel shifts every later read and
 * corrupts the object. The constructor is protected, so outside code obtains instances through
 * CREATOR or a subclass.
 */
open class LoginBean protected constructor(`in`: Parcel) : Parcelable {
    var id: String? = `in`.readString()
    var name: String? = `in`.readString()
    var mobile: String? = `in`.readString()
    var token: String? = `in`.readString()
    var verificationCode: String? = `in`.readString()
    var avatar: String? = `in`.readString()
    var nickname: String? = `in`.readString()
    var sex: String? = `in`.readString()
    var localDate: String? = `in`.readString()
    var area: String? = `in`.readString()
    var backgroundImg: String? = `in`.readString()
    var personalProfile: String? = `in`.readString()
    var channelId: String? = `in`.readString()
    var qrCode: String? = `in`.readString()
    var birthday: String? = `in`.readString()
    var channelName: String? = `in`.readString()
    var companyId: String? = `in`.readString()
    var companyName: String? = `in`.readString()
    var openId: String? = `in`.readString()
    var unionId: String? = `in`.readString()
    var expiration: String? = `in`.readString()
    var companyType: String? = `in`.readString()
    var inviteeCode: String? = `in`.readString()
    var popularizeQrcode: String? = `in`.readString()
    var companyNickname: String? = `in`.readString()
    /**
     * createTypedArrayList gives null when writeTypedList was handed a null list, because the
     * stored length is then negative, so a null orgList comes back as null rather than empty.
     */
    var orgList: List<OrgListBean>? = `in`.createTypedArrayList(OrgListBean.CREATOR)
    var positionTitle: String? = `in`.readString()
    var deptId: String? = `in`.readString()
    /**
     * The Boolean travels as one byte; any nonzero byte reads as true, matching the 1 or 0 written
     * in writeToParcel.
     */
    var firstLoginBeforeFlag: Boolean = `in`.readByte().toInt() != 0
    var hierarchy: String? = `in`.readString()
    var homepageBackgroundImg: String? = `in`.readString()
    var shopId: String? = `in`.readString()
    var shopName: String? = `in`.readString()
    /**
     * readParcelable relies on the class name stored by writeParcelable, and a null dept is
     * written and read back as null.
     */
    var dept: DeptBean? = `in`.readParcelable(DeptBean::class.java.classLoader)
    var areaList: List<AreaBean>? = `in`.createTypedArrayList(AreaBean.CREATOR)
    /**
     * readInt cannot produce null, so a null written here as 0 comes back as 0; for example
     * firstLoginFlag = null round-trips to firstLoginFlag = 0.
     */
    var currentAccountBindOtherWx: Int? = `in`.readInt()
    var firstLoginFlag: Int? = `in`.readInt()
    var isInitPwd: String? = `in`.readString()

    /**
     * Each write must sit at the same position as its read in the constructor, and use the same
     * kind: string, typed list, byte, parcelable or int.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(mobile)
        dest.writeString(token)
        dest.writeString(verificationCode)
        dest.writeString(avatar)
        dest.writeString(nickname)
        dest.writeString(sex)
        dest.writeString(localDate)
        dest.writeString(area)
        dest.writeString(backgroundImg)
        dest.writeString(personalProfile)
        dest.writeString(channelId)
        dest.writeString(qrCode)
        dest.writeString(birthday)
        dest.writeString(channelName)
        dest.writeString(companyId)
        dest.writeString(companyName)
        dest.writeString(openId)
        dest.writeString(unionId)
        dest.writeString(expiration)
        dest.writeString(companyType)
        dest.writeString(inviteeCode)
        dest.writeString(popularizeQrcode)
        dest.writeString(companyNickname)
        // writeTypedList stores only the size and each element's fields, not class names, so every
        // element is rebuilt through OrgListBean.CREATOR even if a subclass was written.
        dest.writeTypedList(orgList)
        dest.writeString(positionTitle)
        dest.writeString(deptId)
        dest.writeByte((if (firstLoginBeforeFlag) 1 else 0).toByte())
        dest.writeString(hierarchy)
        dest.writeString(homepageBackgroundImg)
        dest.writeString(shopId)
        dest.writeString(shopName)
        dest.writeParcelable(dept, flags)
        dest.writeTypedList(areaList)
        dest.writeInt(currentAccountBindOtherWx ?: 0)
        dest.writeInt(firstLoginFlag ?: 0)
        dest.writeString(isInitPwd)
    }

    /**
     * Returns 0 because none of the written values are file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * One organisation entry of the user, parcelled field by field in declaration order, with its
     * shop embedded as a nested parcelable.
     */
    open class OrgListBean protected constructor(`in`: Parcel) : Parcelable {
        var channelId: String? = `in`.readString()
        var channelCode: String? = `in`.readString()
        var channelName: String? = `in`.readString()
        var hierarchy: String? = `in`.readString()
        var shopId: String? = `in`.readString()
        /**
         * The shop is read in sixth position, matching the writeParcelable call between shopId and
         * companyId in writeToParcel.
         */
        var shop: ShopBean? = `in`.readParcelable(ShopBean::class.java.classLoader)
        var companyId: String? = `in`.readString()
        var companyName: String? = `in`.readString()
        var companyType: String? = `in`.readString()
        var companyNickname: String? = `in`.readString()
        var roleName: String? = `in`.readString()
        var roleType: String? = `in`.readString()
        var positionTitle: String? = `in`.readString()
        var roleId: String? = `in`.readString()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(channelId)
            dest.writeString(channelCode)
            dest.writeString(channelName)
            dest.writeString(hierarchy)
            dest.writeString(shopId)
            dest.writeParcelable(shop, flags)
            dest.writeString(companyId)
            dest.writeString(companyName)
            dest.writeString(companyType)
            dest.writeString(companyNickname)
            dest.writeString(roleName)
            dest.writeString(roleType)
            dest.writeString(positionTitle)
            dest.writeString(roleId)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * A three-string record whose read order in the initializers matches the write order id,
         * code, name.
         */
        open class ShopBean protected constructor(source : Parcel) : Parcelable {
            var id: String? = source.readString()
            var code: String? = source.readString()
            var name: String? = source.readString()

            /**
             * with(dest) runs the three writes against the Parcel and yields Unit, which satisfies
             * the override's return type.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                writeString(id)
                writeString(code)
                writeString(name)
            }

            override fun describeContents(): Int  = 0

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<ShopBean> = object : Parcelable.Creator<ShopBean> {
                    override fun createFromParcel(source: Parcel): ShopBean = ShopBean(source)

                    // arrayOfNulls gives an array of the requested size with every slot null, for
                    // callers that unparcel arrays of this type.
                    override fun newArray(size: Int): Array<ShopBean?> {
                        return arrayOfNulls(size)
                    }
                }
            }

            override fun toString(): String {
                return "ShopBean(id=$id, code=$code, name=$name)"
            }

        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<OrgListBean> = object : Parcelable.Creator<OrgListBean> {
                override fun createFromParcel(source: Parcel): OrgListBean = OrgListBean(source)

                override fun newArray(size: Int): Array<OrgListBean?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * The shop value is rendered through ShopBean.toString, so the output nests the shop's
         * three fields.
         */
        override fun toString(): String {
            return "OrgListBean(channelId=$channelId, channelCode=$channelCode, channelName=$channelName, hierarchy=$hierarchy, shopId=$shopId, shop=$shop, companyId=$companyId, companyName=$companyName, companyType=$companyType, companyNickname=$companyNickname, roleName=$roleName, roleType=$roleType, positionTitle=$positionTitle, roleId=$roleId)"
        }


    }

    /**
     * Department record with three strings, parcelled in the order id, name, code.
     */
    open class DeptBean protected constructor(`in`: Parcel) : Parcelable {
        var id: String? = `in`.readString()
        var name: String? = `in`.readString()
        var code: String? = `in`.readString()

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(name)
            parcel.writeString(code)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "DeptBean(id=$id, name=$name, code=$code)"
        }

        /**
         * Here the companion object itself is named CREATOR, so Kotlin emits it as the static
         * CREATOR field. That lets LoginBean pass DeptBean's class loader to readParcelable and
         * have the Parcel API find a creator.
         */
        companion object CREATOR : Parcelable.Creator<DeptBean> {
            override fun createFromParcel(parcel: Parcel): DeptBean {
                return DeptBean(parcel)
            }

            override fun newArray(size: Int): Array<DeptBean?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Area record with the same three-string layout and creator arrangement as DeptBean, read back
     * in bulk through createTypedArrayList.
     */
    open class AreaBean protected constructor(`in`: Parcel) : Parcelable {
        var id: String? = `in`.readString()
        var name: String? = `in`.readString()
        var code: String? = `in`.readString()

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(name)
            parcel.writeString(code)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "AreaBean(id=$id, name=$name, code=$code)"
        }

        /**
         * Referenced as AreaBean.CREATOR when LoginBean rebuilds areaList, so its name must stay
         * CREATOR.
         */
        companion object CREATOR : Parcelable.Creator<AreaBean> {
            override fun createFromParcel(parcel: Parcel): AreaBean {
                return AreaBean(parcel)
            }

            override fun newArray(size: Int): Array<AreaBean?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Lists and dept are rendered through their own toString methods, so nested entries show their
     * fields instead of object identities.
     */
    override fun toString(): String {
        return "LoginBean(id=$id, name=$name, mobile=$mobile, token=$token, verificationCode=$verificationCode, avatar=$avatar, nickname=$nickname, sex=$sex, localDate=$localDate, area=$area, backgroundImg=$backgroundImg, personalProfile=$personalProfile, channelId=$channelId, qrCode=$qrCode, birthday=$birthday, channelName=$channelName, companyId=$companyId, companyName=$companyName, openId=$openId, unionId=$unionId, expiration=$expiration, companyType=$companyType, inviteeCode=$inviteeCode, popularizeQrcode=$popularizeQrcode, companyNickname=$companyNickname, orgList=$orgList, positionTitle=$positionTitle, deptId=$deptId, firstLoginBeforeFlag=$firstLoginBeforeFlag, hierarchy=$hierarchy, homepageBackgroundImg=$homepageBackgroundImg, shopId=$shopId, shopName=$shopName, dept=$dept, areaList=$areaList, currentAccountBindOtherWx=$currentAccountBindOtherWx, firstLoginFlag=$firstLoginFlag, isInitPwd=$isInitPwd)"
    }


    /**
     * Used when a LoginBean is unparcelled, for example from a Bundle. It calls the protected
     * constructor, which consumes the Parcel in property order.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginBean> = object : Parcelable.Creator<LoginBean> {
            override fun createFromParcel(source: Parcel): LoginBean {
                return LoginBean(source)
            }

            override fun newArray(size: Int): Array<LoginBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}

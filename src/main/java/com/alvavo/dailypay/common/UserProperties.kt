/*
 * Persists the logged-in user's profile and app flags as string entries in SPUtils' default store,
 * one key per property. All the get/set properties except the private isLogined flag go through
 * getValue and setValue, so each read and write goes straight to storage with no in-memory copy.
 * Boolean properties are stored as "1" or "0" and read as true for any stored value other than
 * "0", so a key that was never written reads as true. saveUserInfo copies a login result into
 * these keys, getInstance hands out one shared instance, and isLogined() derives the login state
 * from the stored cashId.
 */
package com.alvavo.dailypay.common

import com.blankj.utilcode.util.SPUtils
import com.alvavo.dailypay.bean.json.ResultLogin

class UserProperties {
    /**
     * Like most properties here, the value is filled from the login result by saveUserInfo; the
     * key string differs from the property name in case.
     */
    var messageId: String?
        get() = getValue("MessageId")
        set(csn: String?) {
            setValue("MessageId", csn)
        }
    var skipType: String?
        get() = getValue("SkipType")
        set(csn: String?) {
            setValue("SkipType", csn)
        }
    var h5Page: String?
        get() = getValue("H5Page")
        set(csn: String?) {
            setValue("H5Page", csn)
        }
    var androidPage: String?
        get() = getValue("AndroidPage")
        set(csn: String?) {
            setValue("AndroidPage", csn)
        }
    var imgUrl: String?
        get() = getValue("ImgUrl")
        set(csn: String?) {
            setValue("ImgUrl", csn)
        }

    /**
     * Reads true unless "0" was stored, so sound reminders count as on before the value is ever
     * set.
     */
    var isSoundRemindOpen: Boolean
        get() = "0" != getValue("IsSoundRemindOpen")
        set(open) = setValue("IsSoundRemindOpen", if (open) "1" else "0")

    var isNoticeDialog: Boolean
        get() = "0" != getValue("isNoticeDialog")
        set(open) = setValue("isNoticeDialog", if (open) "1" else "0")

    /**
     * The csn and activeCode properties are not written by saveUserInfo, only by direct
     * assignment.
     */
    var csn: String?
        get() = getValue("csn")
        set(csn: String?) {
            setValue("csn", csn)
        }

    var activeCode: String?
        get() = getValue("activeCode")
        set(activeCode: String?) {
            setValue("activeCode", activeCode)
        }

    /**
     * Declared non-null because getValue returns a non-null String; the value is written by
     * setUserAndPwd.
     */
    var loginName: String
        get() = getValue("LoginName")
        set(loginName) = setValue("LoginName", loginName)

    var password: String
        get() = getValue("Password")
        set(password) = setValue("Password", password)

    var cashId: String
        get() = getValue("cashId")
        set(cashId) = setValue("cashId", cashId)

    var cashName: String?
        get() = getValue("cashName")
        set(realName: String?) {
            setValue("cashName", realName)
        }

    var storesId: String?
        get() {
            return getValue("storesId")
        }
        set(storesId: String?) {
            setValue("storesId", storesId)
        }


    var storeName: String?
        get() {
            return getValue("StoreName")
        }
        set(storeName: String?) {
            setValue("StoreName", storeName)
        }

    var merchantId: String
        get() {
            return getValue("MerchantId")
        }
        set(userId: String) {
            setValue("MerchantId", userId)
        }

    var merchantName: String?
        get() {
            return getValue("MerchantName")
        }
        set(merchantName: String?) {
            setValue("MerchantName", merchantName)
        }


    var phone: String?
        get() = getValue("Phone")
        set(phone: String?) {
            setValue("Phone", phone)
        }

    var cashType: String
        get() = getValue("CashType")
        set(phone: String) {
            setValue("CashType", phone)
        }

    var deviceId: String?
        get() = getValue("DeviceId")
        set(DeviceId: String?) {
            setValue("DeviceId", DeviceId)
        }

    /**
     * Filled from the login result's is_refund field under the key "IsRefound".
     */
    var isRefound: Boolean
        get() = "0" != getValue("IsRefound")
        set(IsRefound) = setValue("IsRefound", if (IsRefound) "1" else "0")

    var bannerUrl: String?
        get() = getValue("BannerUrl")
        set(bannerUrl: String?) {
            setValue("BannerUrl", bannerUrl)
        }

    var isOpenHandOverWork: Boolean
        get() = "0" != getValue("isOpenHandOverWork")
        set(IsOpenHandOverWork) = setValue("isOpenHandOverWork", if (IsOpenHandOverWork) "1" else "0")

    /**
     * Keyed "isOemMerchant" and filled from merchant_is_oem.
     */
    var isOemMerchant: Boolean
        get() = "0" != getValue("isOemMerchant")
        set(IsRefound) = setValue("isOemMerchant", if (IsRefound) "1" else "0")

    var cashProfilePicture: String?
        get() = getValue("CashProfilePicture")
        set(CashProfilePicture: String?) {
            setValue("CashProfilePicture", CashProfilePicture)
        }

    var bannerImg: String?
        get() = getValue("BannerImg")
        set(BannerImg: String?) {
            setValue("BannerImg", BannerImg)
        }

    var signType: String?
        get() = getValue("SignType")
        set(SignType: String?) {
            setValue("SignType", SignType)
        }

    /**
     * Keyed "alias_name" exactly as the property is named, unlike the capitalised keys used by
     * most neighbours.
     */
    var alias_name: String?
        get() = getValue("alias_name")
        set(SignType: String?) {
            setValue("alias_name", SignType)
        }



    var isAppletsMenus: Boolean
        get() = "0" != getValue("IsAppletsMenus")
        set(IsRefound) = setValue("IsAppletsMenus", if (IsRefound) "1" else "0")

    var appletsUrl: String?
        get() = getValue("AppletsUrl")
        set(AppletsUrl: String?) {
            setValue("AppletsUrl", AppletsUrl)
        }


    var customerName: String?
        get() = getValue("CustomerName")
        set(customerName: String?) {
            setValue("CustomerName", customerName)
        }
    var agentName: String?
        get() = getValue("AgentName")
        set(v: String?) {
            setValue("AgentName", v)
        }
    var topAgentName: String?
        get() = getValue("TopAgentName")
        set(customerName: String?) {
            setValue("TopAgentName", customerName)
        }

    var posBankId: String?
        get() = getValue("posBankId")
        set(posBankId: String?) {
            setValue("posBankId", posBankId)
        }

    var isFitness: Boolean
        get() = "0" != getValue("IsFitness")
        set(v) = setValue("IsFitness", if (v) "1" else "0")


    var isOpenFapiao: Boolean
        get() = "0" != getValue("IsOpenFapiao")
        set(v) = setValue("IsOpenFapiao", if (v) "1" else "0")

    /**
     * Written by setLogined.
     */
    private var isLogined: Boolean = false


    companion object {
        private var instance: UserProperties? = null

        /**
         * Creates the shared instance lazily on the first call and returns the same object
         * afterwards.
         */
        fun getInstance(): UserProperties {
            if (instance == null) {
                instance = UserProperties()
            }
            return instance!!
        }
    }


    /**
     * A null result leaves all stored values unchanged; otherwise the 29 assignments below each
     * write to storage immediately through their setters.
     */
    fun saveUserInfo(resultLogin: ResultLogin?) {
        resultLogin?.let {
            cashId = it.cash_id
            cashName = it.cash_name
            storesId = it.stores_id
            storeName = it.stores_name
            merchantId = it.merchant_id
            merchantName = it.merchant_name
            isRefound = it.is_refund
            deviceId = it.deveice_id
            phone = it.phone
            cashType = it.cash_type
            cashProfilePicture = it.cash_profile_picture
            isOemMerchant = it.merchant_is_oem
            bannerUrl = it.banner_url
            bannerImg = it.banner_img
            // Stored through a string template, so a non-string signType such as 2 is saved as
            // "2".
            signType = "${it.signType}"
            isOpenHandOverWork = it.isOpenHandOverWork
            skipType= it.skipType
            h5Page= it.h5Page
            androidPage= it.androidPage
            imgUrl= it.imgUrl
            messageId= it.messageId
            customerName=it.customerName
            agentName=it.agentName
            topAgentName=it.topAgentName
            alias_name=it.alias_name
            appletsUrl=it.appletsUrl
            // These booleans are stored as "1" or "0" by their setters.
            isAppletsMenus=it.IsAppletsMenus
            isFitness=it.IsFitness
            isOpenFapiao=it.IsOpenFapiao
        }
    }

    /**
     * 取值
     * @param key key
     * @return value
     */
    private fun getValue(key: String): String {
        // Reads from SPUtils' default store; the value for a missing key is SPUtils' default,
        // which the boolean getters treat as true because it isn't "0".
        return SPUtils.getInstance().getString(key)
    }

    /**
     * 对象保存
     * @param key key
     * @param value value
     */
    fun setValue(key: String, value: String?) {
        // Used by every property setter in this class, and public so callers can write other keys
        // to the same store.
        SPUtils.getInstance().put(key, value)
    }


    fun clearPassword() {
        // Removes only the password; the login name and all other keys stay stored.
        SPUtils.getInstance().remove("Password")
    }

    fun setUserAndPwd(userName: String, mPassword: String) {
        // Each assignment writes to storage through its property setter, under the keys
        // "LoginName" and "Password".
        loginName = userName
        password = mPassword
    }

    fun setLogined(isLogined: Boolean) {
        // Updates only the in-memory field, which isLogined() does not read.
        this.isLogined = isLogined
    }

    fun isLogined(): Boolean {
        // The login state depends only on the stored cashId, so it survives a process restart; for
        // example, after saveUserInfo with cash_id "12" this returns true.
        return "" != cashId
    }
}

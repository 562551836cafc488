/*
 * Stores per-device flags and a device identifier in the private SharedPreferences file
 * "deviceTempData". Each boolean getter returns false when its key has never been written. Each
 * setter writes with commit, so a read right after a set sees the new value. The device identifier
 * is generated once and then reused.
 */
package com.alvavo.dailypay.utils

import android.content.Context
import java.util.UUID

object PreferenceUtil {
    private var preferenceName4TempData = "deviceTempData"
    private var preferenceKey4Permanent = "permanent"
    private var preferenceKey4MoneyShow = "moneyshow"

    private var preferenceKey4PushStrange = "pushstrange"

    private var preferenceKey4UniqueDeviceId = "uniquedeviceid"


    fun getIsPermanent(mContext: Context) : Boolean{
        return mContext.getSharedPreferences(preferenceName4TempData, Context.MODE_PRIVATE)
            .getBoolean(preferenceKey4Permanent,false)
    }

    fun setIsPermanent(mContext: Context,value: Boolean){
        val preferences = mContext.getSharedPreferences(preferenceName4TempData, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean(preferenceKey4Permanent, value)
        // commit writes synchronously and blocks the calling thread until the value is persisted,
        // unlike apply.
        editor.commit()

    }
    fun getPushStrange(mContext: Context) : Boolean{
        return mContext.getSharedPreferences(preferenceName4TempData, Context.MODE_PRIVATE)
            .getBoolean(preferenceKey4PushStrange,false)
    }

    fun setPushStrange(mContext: Context,value: Boolean){
        val preferences = mContext.getSharedPreferences(preferenceName4TempData, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean(preferenceKey4PushStrange, value)
        editor.commit()

    }
    fun getIsMoneyShow(mContext: Context) : Boolean{
        return mContext.getSharedPreferences(preferenceName4TempData, Context.MODE_PRIVATE)
            .getBoolean(preferenceKey4MoneyShow,false)
    }

    fun setIsMoneyShow(mContext: Context,value: Boolean){
        val preferences = mContext.getSharedPreferences(preferenceName4TempData, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean(preferenceKey4MoneyShow, value)
        editor.commit()
    }

    /**
     * 返回已保存的设备标识，没有时生成一个随机 UUID 并保存
     */
    fun getUniqueDeviceId(mContext: Context) :String {
        val sp = mContext.getSharedPreferences(preferenceName4TempData, Context.MODE_PRIVATE)
        var deviceId = sp.getString(preferenceKey4UniqueDeviceId, null)
        // A missing, empty or whitespace-only stored value triggers a new random UUID, which is
        // saved and returned. Later calls then return the saved value.
        if(deviceId.isNullOrBlank()) {
            deviceId = UUID.randomUUID().toString()
            sp.edit().putString(preferenceKey4UniqueDeviceId, deviceId).commit()
        }
        // Here deviceId is non-null, because isNullOrBlank's contract lets Kotlin smart-cast it
        // after the check.
        return deviceId
    }

}

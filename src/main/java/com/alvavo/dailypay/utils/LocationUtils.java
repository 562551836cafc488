/*
 * Keeps one shared holder of the device's latest location and turns a location into a street
 * address. The first getInstance call builds it: the constructor creates a listener, then picks a
 * provider, seeds the cached Location from the last known fix and subscribes for updates. After
 * that the listener overwrites the cache and showLocation only reads it. getAddress is static and
 * does not use the cache.
 */
package com.alvavo.dailypay.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.List;
import java.util.Locale;

public class LocationUtils {

    /**
     * Volatile so the double-checked read in getInstance never sees a partly built instance from
     * another thread.
     */
    private static volatile LocationUtils uniqueInstance;
    /**
     * Only the context from the first getInstance call is ever stored; contexts passed to later
     * calls are ignored.
     */
    private final Context mContext;

    /**
     * Written by setLocation and by the listener; stays null until a fix arrives, or for good if
     * no provider or permission was available.
     */
    private Location location;
    private LocationManager locationManager; // 位置管理器
    private String locationProvider; // 定位提供者，GPS定位 or 网络定位

    private LocationListener locationListener;

    private LocationUtils(Context context) {
        this.mContext = context;
        if (locationListener == null) {
            locationListener = new LocationListener() {

                // 位置信息变化时触发
                @Override
                public void onLocationChanged(Location location) {
                    LocationUtils.this.location = location;
                }

                // GPS状态变化时触发
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                // GPS开启时触发
                @Override
                public void onProviderEnabled(String provider) {
                }

                // GPS禁用时触发
                @Override
                public void onProviderDisabled(String provider) {
                }
            };
        }
        // Provider selection and subscription run once, here, so later getInstance calls never
        // re-check permissions or re-subscribe.
        getLocation();
    }

    /**
     * 双重检测，使得仅有一个实例
     */
    public static LocationUtils getInstance(Context context) {
        // The unlocked first check keeps the common path lock-free; the second check inside the
        // lock stops two threads that both saw null from each building an instance.
        if (uniqueInstance == null) {
            synchronized (LocationUtils.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new LocationUtils(context);
                }
            }
        }
        return uniqueInstance;
    }

    // 获取地理位置的方法
    private void getLocation() {
        // 获取位置管理器
        Log.i("request111", "getLocation");
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // 获取位置提供者，GPS或是NetWork
        List<String> providers = locationManager.getProviders(true);

        // Network is preferred whenever it is enabled; GPS is used only when network is not among
        // the enabled providers.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            // 如果是网络定位
            Log.d("TAG", "如果是网络定位");
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            // 如果是GPS定位
            Log.d("TAG", "如果是GPS定位");
            locationProvider = LocationManager.GPS_PROVIDER;
        } else {
            Log.d("TAG", "没有可用的位置提供器");
            // With no enabled provider nothing is subscribed, so showLocation keeps returning
            // null.
            return;
        }

        // 获取Location对象
        if (Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Seeds the cache so showLocation has a value before the first update arrives; a null fix
        // leaves the cache unchanged.
        Location location = locationManager.getLastKnownLocation(locationProvider);
        if (location != null)
            setLocation(location);

        // 监视地理位置变化
        locationManager.requestLocationUpdates(locationProvider, 0, 0, locationListener);
    }

    // 设置地理位置
    private void setLocation(Location location) {
        this.location = location;
        Log.d("TAG", "纬度：" + location.getLatitude() + "经度：" + location.getLongitude());
    }

    public Location showLocation(){
        return this.location;
    }

    /**
     * Asks Geocoder, with the default locale, for at most one address and returns its first
     * address line. Returns null when location is null, when no address is found, or when any
     * exception is thrown, such as an IOException from the geocoder.
     */
    public static String getAddress(Context context,Location location){
        String result = null;
        try {
            if (location != null) {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                // 取得地址相关的一些信息\经度、纬度
                List<Address> addressList = geocoder.getFromLocation(
                        location.getLatitude(),
                        location.getLongitude(),
                        1);
                // Toast.makeText needs a thread with a Looper; called from another thread it
                // throws, and the catch makes the result null.
                Toast.makeText(context, "获取地址信息：" + addressList.toString(), Toast.LENGTH_LONG).show();
                Log.v("TAG", "获取地址信息：" + addressList.toString());

                for (int i = 0; i < addressList.size(); i++) {
                    Address address = addressList.get(i);
                    // Log.d throws on a null message, so each value is passed through
                    // String.valueOf before it is logged.
                    Log.d("TAG",String.valueOf(address.getSubAdminArea()));
                    Log.d("TAG",String.valueOf(address.getAdminArea()));
                    Log.d("TAG",String.valueOf(address.getLocality()));
                    Log.d("TAG",String.valueOf(address.getAddressLine(0)));
                    // This is reassigned on each pass, so the last entry wins; with a limit of 1
                    // it is the single match's first line.
                    result = address.getAddressLine(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}

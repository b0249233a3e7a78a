/*
 * Application used by the tests: before BaseApplication starts, it fills ARouter's cache
 * preferences with the class names of the route files found on the classpath and with the current
 * version name and code, so ARouter can take its routes from that cache. If reading the routes
 * fails, startup fails with an IllegalStateException.
 */
package com.elviza.oupeng;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.elviza.oupeng.base.BaseApplication;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * The application under Robolectric: gives ARouter the route index that a device's dex scan
 * would find (Robolectric has no dex files), then starts as BaseApplication does.
 */
public class TestApp extends BaseApplication {

    @Override
    public void onCreate() {
        Set<String> routes = new HashSet<>();
        try {
            String folder = "com/alibaba/android/arouter/routes";
            // Several class folders on the classpath can hold this package, so every folder found
            // is listed.
            Enumeration<URL> urls = getClassLoader().getResources(folder);
            while (urls.hasMoreElements()) {
                String[] names = new File(urls.nextElement().toURI()).list();
                for (String name : names) {
                    // A file such as "Foo.class" becomes the class name
                    // "com.alibaba.android.arouter.routes.Foo".
                    routes.add(folder.replace('/', '.') + "." + name.replace(".class", ""));
                }
            }
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The stored version name and code match the installed package, which makes ARouter
            // read ROUTER_MAP from this cache instead of scanning dex files.
            getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit()
                    .putStringSet("ROUTER_MAP", routes)
                    .putString("LAST_VERSION_NAME", info.versionName)
                    .putInt("LAST_VERSION_CODE", info.versionCode).commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Called last, because the cache must already be written when BaseApplication's startup
        // initializes the router.
        super.onCreate();
    }
}

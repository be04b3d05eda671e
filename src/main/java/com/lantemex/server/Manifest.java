package com.lantemex.server;

public final class Manifest { 
    /**
     * Holds the custom permission name string used for the Baidu location service.
     */
    public static final class permission {
        /**  自定义权限 
         */
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}

/*
 * Holds app-wide constants: point selection states, the tenant code, storage paths, loading-dialog
 * type codes and request codes for activities that return results. IMAGEBASEPATH is built once, at
 * class load, from the external storage root plus APPPATH plus "/images/", so later changes to
 * APPPATH do not change it.
 */
package com.daldatix.utils;

import android.os.Environment;

/**
 * 公共参数文件。
 *
 */
public class Resources {

    public static final int POINT_STATE_NORMAL = 0; // 未选择选择按钮
    public static final int POINT_STATE_SELECTED = 1; // 已选择选择按钮
    public static final int POINT_STATE_WRONG = 2; // 选择错误


    public static final String TENANTCODE = "CIMAN";

    // app路径
    // 当定制程序时，必须修改如下代码以创建文件夹
    public static String APPPATH = "com.cimen" + ".daldatix";
    // 图片缓存路径
    public static String IMAGEBASEPATH = Environment.getExternalStorageDirectory()
            .getPath()
            + "/"
            + APPPATH
            + "/images/";


    /**
     * Loading type codes passed to LoadingView.startLoading; only LOADING4 has a matching branch
     * in LoadingView.
     */
    public static final int LOADING1 = 3;
    public static final int LOADING4 = 4;



    // 完善信息
    public static final int PERFECT_INFORMATION_ACTIVITY = 4;
    /**
     * Request codes are distinct small integers so returned results can be told apart.
     */
    public static final int SCREEN_ACTIVITY = 5;
    // 积分商城返回信息
    public static final int INTEGRAL_MALL_INFO_ACTIVITY = 6;
    // 我的优惠返回信息
    public static final int MY_GIFT_INFO_ACTIVITY = 7;
    // 商城搜索返回信息
    public static final int SEARCH_REQUESTCODE = 8;
}

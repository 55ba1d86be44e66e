/*
 * Static helpers for generating ids and reading the screen width.
 */
package com.valravia.utils;

import android.content.Context;

import java.util.UUID;

/**
 * @description 系统相关工具
 */
public class SystemUtil {

    /** 生成唯一id（去掉 "-" 的 UUID） */
    public static String getIdByUUID() {
        // A random UUID has 36 characters, four of them hyphens, so the result is 32 hex
        // characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 屏幕宽度（px） */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

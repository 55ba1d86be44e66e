/*
 * Shared constant strings: an account name, external-storage paths built from it, two photo file
 * names and an app id.
 */
package com.valravia.tag;

import android.os.Environment;

import java.io.File;

public class LocalTag {
    public static final String MANAGER_ACCOUNT = "valraVia";
    /**
     * Computed once at class load as storage root, separator, MANAGER_ACCOUNT, separator; the
     * trailing separator lets SD_CARD_IMAGE_PATH append "image" directly.
     */
    public static final String SD_CARD_BASE_PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + MANAGER_ACCOUNT + File.separator;
    public static final String SD_CARD_IMAGE_PATH = SD_CARD_BASE_PATH + "image";
    public static final String VALRAVIA_PHOTO_MAIN = "valravia_photo_main.png"; //班级照片
    public static final String VALRAVIA_PHOTO = "valravia_photo";
    public static final String APP_ID = "YOUR_APP_ID";

}

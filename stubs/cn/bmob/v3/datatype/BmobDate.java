// Stand-in for the backend SDK (cn.bmob.v3): keeps data on the device.
package cn.bmob.v3.datatype;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BmobDate {
    private final String date;

    public BmobDate(Date d) {
        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
    }

    /** The date as "yyyy-MM-dd HH:mm:ss", the form createdAt is stored in. */
    @Override
    public String toString() {
        return date;
    }
}

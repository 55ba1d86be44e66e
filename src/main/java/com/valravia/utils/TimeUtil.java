/*
 * Builds and compares timestamps written as digit strings. The current time comes out as yyyyMMdd,
 * yyyyMMddHHmmss or HHmmss longs from an android Time built with the zone string "GMT+8", or as
 * formatted strings. timeString2Long strips '-', ' ' and ':' so two formatted times compare as
 * numbers, which isLeftBig, isDue and sortTime rely on. The two sort methods put lists of maps in
 * descending order in place by swapping map contents rather than list slots.
 */
package com.valravia.utils;

import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeUtil {
    private static final int GET_LONG_DATE = 0;
    private static final int GET_LONG_TIME = 1;
    private static final int GET_LONG_TIME_OF_DAY = 2;
    /**
     * Requires length 8, digits only, month 1-12 in chars 4-5 and day 1-31 in chars 6-7; isNumeric
     * runs first so Integer.valueOf never sees non-digits, and the day range is not checked
     * against the month.
     */
    public static boolean checkTimeFormat(String strTime){
        return strTime.length()==8
                &&StrNumUtil.isNumeric(strTime)
                &&Integer.valueOf(strTime.substring(4,6)) <=12&& Integer.valueOf(strTime.substring(4,6)) >=1
                &&Integer.valueOf(strTime.substring(6,8)) <=31
                &&Integer.valueOf(strTime.substring(6,8)) >=1;
    }

    public static void sortFloat(String itemKey,List<Map<String,Object>> dataList){
        if(dataList==null||dataList.size()<2) return;//空集合和只有0-1个的直接跳过
        Map<String,Object> map1;
        Map<String,Object> map2;
        // Position i is compared with every later n and swapped whenever the later value is
        // larger, so after pass i slot i holds the largest remaining value; e.g. 1,3,2 becomes
        // 3,1,2, then 3,2,1.
        for(int i=0;i<dataList.size();i++){//冒泡排序

            map1= dataList.get(i);
            for(int n=i+1;n<dataList.size();n++){
                map2= dataList.get(n);
                // Both values are re-read on each comparison because a swap changes map1's
                // contents; a missing key gives "null" and parseFloat throws
                // NumberFormatException.
                float time1=Float.parseFloat(""+map1.get(itemKey));
                float time2=Float.parseFloat(""+map2.get(itemKey));
                if(time1<time2){
                    //按数值从大到小比较 降序排列
                    Map<String,Object> tempModel= new HashMap<>();
                    tempModel.putAll(map1);
                    map1.clear();//第一个等于第二个
                    map1.putAll(map2);
                    map2.clear();//第二个等于第三个
                    map2.putAll(tempModel);//第三个等于第一个
                }

            }

        }
    }

    public static void sortTime(String itemKey,List<Map<String,Object>> dataList){
        if(dataList==null||dataList.size()<2) return;//空集合和只有0-1个的直接跳过
        Map<String,Object> model1;
        Map<String,Object> model2;
        for(int i=0;i<dataList.size();i++){//冒泡排序

            model1= dataList.get(i);
            for(int n=i+1;n<dataList.size();n++){
                model2= dataList.get(n);
                // A missing key gives "null", which timeString2Long cannot parse.
                String time1=""+model1.get(itemKey);
                String time2=""+model2.get(itemKey);
                // Arguments are reversed so a later time at n moves forward, giving newest first;
                // equal times are not swapped.
                if(isLeftBig(time2,time1)){
                    //时间从晚到早 降序排列
                    Map<String,Object> tempModel= new HashMap<>();
                    tempModel.putAll(model1);
                    model1.clear();//第一个等于第二个
                    model1.putAll(model2);
                    model2.clear();//第二个等于第三个
                    model2.putAll(tempModel);//第三个等于第一个
                }

            }

        }
    }
    public static long getLongDate(){
        return getNumTime(GET_LONG_DATE);
    }
    public static long getLongTime(){
        return getNumTime(GET_LONG_TIME);
    }

    public static long getLongTimeOfDay() {
        return getNumTime(GET_LONG_TIME_OF_DAY);
    }

    private static long getNumTime(int action)
    {
        String timeString="";
        long currentTime=System.currentTimeMillis();
        Calendar mCalendar=Calendar.getInstance();
        mCalendar.setTimeInMillis(currentTime);
        // All fields below are taken from this Time, so its zone string decides the date and hour.
        Time time=new Time("GMT+8");
        time.setToNow();
        int month=(time.month+1);
        String monthStr="",dayStr="",hourStr="",minuteStr="",secondStr="";
        // Each field is zero-padded to two digits so the joined string has a fixed width, e.g.
        // month 3 becomes "03".
        if(month<10)
            monthStr="0"+(time.month+1);
        else
            monthStr=(time.month+1)+"";
        if(time.monthDay<10)
            dayStr="0"+time.monthDay;
        else
            dayStr=time.monthDay+"";
        if(time.hour<10)
            hourStr="0"+time.hour;
        else
            hourStr=time.hour+"";
        if(time.minute<10)
            minuteStr="0"+time.minute;
        else
            minuteStr=time.minute+"";
        if(time.second<10)
            secondStr="0"+time.second;
        else
            secondStr=time.second+"";

        // Only the three private constants are passed in; any other value would leave timeString
        // empty and Long.valueOf would throw.
        switch (action) {
            case GET_LONG_DATE:
                timeString=time.year+monthStr+dayStr;
                break;
            case GET_LONG_TIME:
                timeString=time.year+monthStr+dayStr+hourStr+minuteStr+secondStr;
                Log.i("TimeUtil", time.year+monthStr+dayStr+hourStr+minuteStr+secondStr+"");
                break;
            case GET_LONG_TIME_OF_DAY:
                timeString=hourStr+minuteStr+secondStr;
                break;
        }
        // With the year first, yyyyMMddHHmmss is 14 digits, fits in a long and orders like time;
        // HHmmss loses its leading zero, e.g. 09:05:07 becomes 90507.
        return Long.valueOf(timeString);
    }
    public static String getStringTime()//获取格式为2012-10-10 12:12的日期
    {
        String monthStr="",dayStr="",hourStr="",minuteStr="";
        long currentTime=System.currentTimeMillis();
        Calendar mCalendar=Calendar.getInstance();
        mCalendar.setTimeInMillis(currentTime);
        Time time=new Time("GMT+8");
        time.setToNow();
        int month=(time.month+1);
        // Adds 8 to the Time hour, unlike getNumTime, which uses time.hour as is; the wrap uses
        // %24 without changing year, month or day.
        int hour=(time.hour+8)%24;
        monthStr=(time.month+1)+"";if(month<10) monthStr="0"+monthStr;
        dayStr=time.monthDay+"";if(time.monthDay<10) dayStr="0"+dayStr;
        hourStr=hour+"";if(hour<10) hourStr="0"+hourStr;
        minuteStr=time.minute+"";if(time.minute<10) minuteStr="0"+minuteStr;
        return time.year+"-"+monthStr+"-"+dayStr+" "+hourStr+":"+minuteStr;

    }
    public static String getDate(){
        // Uses the device's default zone and locale, unlike the Time-based methods; the fixed
        // yyyy-MM-dd HH:mm:ss layout lets isDue cut a prefix of matching length.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        Date curDate =  new Date(System.currentTimeMillis());
        String   str   =   formatter.format(curDate);
        return str;
    }
    public static boolean isDue(String time){
        // Anything shorter than a full yyyy-MM-dd date counts as not due.
        if(time==null||time.length()<10){
            return false;
        }
        // The current time is cut to the argument's length so both strip to the same digit count;
        // a 10-char date compares today's yyyyMMdd against it, so due means strictly after that
        // day, and an argument longer than 19 chars makes substring throw.
        String curTime=getDate().substring(0, time.length());
        if(timeString2Long(curTime)>timeString2Long(time)){
            return true;
        }
        return false;
    }

    /**
     * 前面比后面大返回true
     * @param leftTime
     * @param rightTime
     * @return
     */
    public static boolean isLeftBig(String leftTime,String rightTime){
        return timeString2Long(leftTime)>timeString2Long(rightTime);
    }

    public static long timeString2Long(String titleString,String key){
        // An empty key returns 0 instead of parsing.
        if(TextUtils.isEmpty(key)) return 0l;
        StringBuilder builder=new StringBuilder(key);
        // Every occurrence of each char of titleString is removed from key, so yyyy-MM-dd HH:mm
        // becomes the 12 digits yyyyMMddHHmm; any other leftover non-digit makes Long.valueOf
        // throw NumberFormatException.
        for(int i=0;i<titleString.length();i++){
            String word=""+titleString.toCharArray()[i];
            while (builder.indexOf(word)!=-1){
                builder.deleteCharAt(builder.indexOf(word));
            }
        }
        return Long.valueOf(builder.toString());
    }
    public static long timeString2Long(String key){
        // Strips the separators used in the output of getStringTime and getDate.
        return timeString2Long("- :",key);
    }

}

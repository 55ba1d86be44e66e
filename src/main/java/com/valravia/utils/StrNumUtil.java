package com.valravia.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrNumUtil {

    public static boolean isNumeric(String str){
        // The * also matches the empty string, so "" counts as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();

    }

    public static String getCenterStr(String str,String start,String end){
        String center=null;
        if(str==null){

        }else{
            int startStr=0;
            int endStr=str.length();
            if(start!=null){
                // Starts just past the first match of start. If start is absent, the result starts
                // at 0.
                startStr=str.indexOf(start);
                startStr=startStr<0?0:startStr+start.length();
            }if(end!=null){
            endStr=str.indexOf(end);
            }
            center=str.substring(startStr,endStr);
        }
        return center;
    }
}

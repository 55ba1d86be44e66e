/*
 * Two string helpers: a digits-only check, and extraction of the text between a start marker and
 * an end marker found by index.
 */
package com.valravia.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrNumUtil {

    public static boolean isNumeric(String str){
        // The * quantifier lets the empty string match, so isNumeric("") is true; only ASCII
        // digits count, and a null str throws.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();

    }

    public static String getCenterStr(String str,String start,String end){
        String center=null;
        if(str==null){

        }else{
            int startIndex=0;
            int endIndex=str.length();
            if(start!=null){
                // Starts just past the first match of start. If start is absent, the result starts
                // at 0.
                startIndex=str.indexOf(start);
                startIndex=startIndex<0?0:startIndex+start.length();
            }if(end!=null){
            // end is searched from index 0, not after start; e.g. "a[b]c" with "[" and "]" gives
            // startIndex 2, endIndex 3 and result "b", while a missing end gives -1 and substring
            // throws.
            endIndex=str.indexOf(end);
            }
            center=str.substring(startIndex,endIndex);
        }
        return center;
    }
}

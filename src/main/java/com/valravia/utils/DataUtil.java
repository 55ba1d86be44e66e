/*
 * Turns a list of maps into a list of strings by taking one key's value from each map.
 */
package com.valravia.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 工具类 标准数据类型操作
 */
public class DataUtil {
    public static List<String> LM2LS(String mapKey,List<Map<String,Object>>
            dataList){
        List<String> strs=null;
        // Returns null, not an empty list, when the list is null or empty or the key is empty; a
        // map without the key adds the string "null" via String.valueOf.
        if(dataList==null||dataList.isEmpty()||TextUtils.isEmpty(mapKey)){

        }else{
            strs=new ArrayList<>();
            for (Map<String,Object> map:dataList
                    ) {
                strs.add(String.valueOf(map.get(mapKey)));
            }
        }
        return strs;
    }
}

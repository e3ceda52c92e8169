/*
 * Persists two settings objects in the private SharedPreferences file "user", each as one fastjson
 * string under its own key: WebinarBaseInfoData under CreateSettingDatanew and
 * BroadcastInfoResponse under CreateSettingData. Each save pairs with its own load, and the keys
 * differ, so one type is never read back as the other.
 */
package com.pelvador.vhlive.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pelvador.vhss.data.WebinarBaseInfoData;

/**
 * @Description: 设置管理器 本地保存设置
 */
public class CreateSettingManger {
    public static WebinarBaseInfoData getFromLocalNew(Context context){
        SharedPreferences sharedPreferences= context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String web_data= sharedPreferences.getString("CreateSettingDatanew","");
        // A missing key yields the empty default, so null is returned when nothing was saved; a
        // parse error from fastjson is not caught here.
        if(!TextUtils.isEmpty(web_data)){
            return JSON.parseObject(web_data, WebinarBaseInfoData.class);
        }
        return null;
    }

    public static void saveToLocalNew(WebinarBaseInfoData createSettingData,Context context){
        // A null argument leaves the stored value untouched rather than clearing it.
        if(createSettingData==null){
            return;
        }
        SharedPreferences sharedPreferences= context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putString("CreateSettingDatanew",JSON.toJSONString(createSettingData));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getFromLocalNew already sees the new value.
        editor.apply();
    }
    public static BroadcastInfoResponse getFromLocal(Context context){
        SharedPreferences sharedPreferences= context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String web_data= sharedPreferences.getString("CreateSettingData","");
        if(!TextUtils.isEmpty(web_data)){
            return JSON.parseObject(web_data, BroadcastInfoResponse.class);
        }
        return null;
    }

    public static void saveToLocal(BroadcastInfoResponse createSettingData,Context context){
        if(createSettingData==null){
            return;
        }
        SharedPreferences sharedPreferences= context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        // Relies on BroadcastInfoResponse.toString returning fastjson output, which getFromLocal
        // parses with the same library.
        editor.putString("CreateSettingData",createSettingData.toString());
        editor.apply();
    }
}

/*
 * Reads the standard fields of a server reply held in a fastjson JSONObject: whether the code
 * marks success, the message, the data mapped to a given class, and the total page count. Every
 * method accepts null and falls back to a default instead of throwing, so callers check the code
 * first and then read msg or data.
 */
package com.nortatra.familytree.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class DYJsonUtil {

    public static String CODE_JSON = "code";

    public static String MSG_JSON = "msg" ;

    public static String DATA_JSON = "data" ;

    public static String TOTALPAGES_JSON = "totalPages" ;

    /**
     * 判断返回的json是否正确数据 2000成功
     * @param json
     * @return
     */
    public static boolean parserJsonWithCode(JSONObject json){
        if(json!=null){
            String code = json.getString(CODE_JSON) ;
            if(code!=null && code instanceof String){
                if("2000".equals(code.toString())){
                    return true ;
                }
            }
        }
        return false;
    }

    /**
     * 从json中解析出msg信息
     * @param json
     * @return
     */
    public static String parserJsonWithMsg(JSONObject json){
        if(json!=null){
            String msg = json.getString(MSG_JSON) ;
            if(msg!=null && msg instanceof String){
                return msg.toString() ;
            }
        }
        return "";
    }

    /**
     * 从json中解析出Data信息
     * @param json
     * @return
     */
    public static Object parserJsonWithData(JSONObject json,Class cls){
        try {
            if(json!=null){
                Object data = json.get(DATA_JSON) ;
                if(data!=null){
                    if(data instanceof JSONObject){
                        String jsonStr = ((JSONObject) data).toJSONString() ;
                        return JSON.parseObject(jsonStr,cls) ;
                    } else if(data instanceof JSONArray){
                        JSONArray dataArray = (JSONArray) data ;
                        ArrayList<Object> list = new ArrayList<>() ;
                        for(int i=0;i<dataArray.size();i++){
                            Object object = dataArray.get(i);
                            list.add(JSON.parseObject(object.toString(),cls)) ;
                        }
                        return list ;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从json中解析出totalPages信息
     * @param json
     * @return
     */
    public static Integer parserJsonWithTotalPages(JSONObject json){
        if(json!=null){
            Object totalPages = json.get(TOTALPAGES_JSON) ;
            if(totalPages!=null && totalPages instanceof Integer){
                return (Integer) totalPages ;
            }
        }
        return 1 ;
    }

}

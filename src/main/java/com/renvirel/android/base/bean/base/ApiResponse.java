/*
 * Parses a JSON envelope once, when constructed, into public fields: status and info first, then
 * data, list and total depending on the shape of the "data" member, converting items to the class
 * given to the constructor. Callers can then run parseListMap or parseValueMap, which parse
 * rawJson again and store extra typed values in listMap by field name. parseToken does not use
 * this state and reads only its own argument.
 */
package com.renvirel.android.base.bean.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApiResponse<T>
{
    /**
     * Target class for each bean and list item converted in parseJson.
     */
    private Class beanClass;

    public String rawJson;
    public int status;
    public String info;
    public String total;
    public T data;
    public List<T> list;
    public HashMap<String, Object> listMap;

    public ApiResponse(String json, Class itemClass)
    {
        this.rawJson = json;
        this.beanClass = itemClass;
        parseJson();
    }

    private void parseJson()
    {
        // Assumes the top level of the text is an object; a top-level array makes this cast throw.
        JSONObject ret = (JSONObject) JSON.parse(rawJson);
        status = ret.getInteger("status");
        info = ret.getString("info");
        if (ret.keySet().contains("data"))
        {
            // A string data value is stored unchanged, so T must be String for such responses to
            // read correctly.
            if (ret.get("data") instanceof java.lang.String)
            {
                data = (T) ret.getString("data");
            }
            if (ret.get("data") instanceof JSONObject)
            {
                //对象可能是一个bean，也可能有一个列表
                JSONObject retData = ret.getJSONObject("data");
                // A data object is first converted into one bean. If it also carries "list", list
                // is filled from that array and data keeps the bean; e.g.
                // {"total":"3","list":[a,b,c]} gives total "3" and three items.
                if (beanClass != null)
                {
                    data = (T) JSON.toJavaObject(retData, beanClass);
                }
                if (retData.keySet().contains("total"))
                {
                    total = retData.getString("total");
                }
                if (retData.containsKey("list"))
                {
                    // Conversion errors are printed, and list keeps the items converted before the
                    // failure.
                    try
                    {
                        JSONArray arrJson = retData.getJSONArray("list");
                        list = new ArrayList<>();
                        for (int i = 0; i < arrJson.size(); i++)
                        {
                            JSONObject obj = arrJson.getJSONObject(i);
                            list.add((T) JSON.toJavaObject(obj, beanClass));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    try
                    {
                        data = (T) JSON.toJavaObject(retData, beanClass);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else if (ret.get("data") instanceof JSONArray)
            {
                // A bare array under data becomes list, and data is left unset.
                JSONArray retData = null;
                try
                {
                    retData = ret.getJSONArray("data");
                    list = new ArrayList<>();
                    for (int i = 0; i < retData.size(); i++)
                    {
                        JSONObject obj = retData.getJSONObject(i);
                        list.add((T) JSON.toJavaObject(obj, beanClass));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        // A top-level total is read after the nested one, so it wins when both exist.
        if (ret.keySet().contains("total"))
        {
            total = ret.getString("total");
        }
        // An auth member replaces whatever the data branches stored in data with its string value.
        if (ret.keySet().contains("auth"))
        {
            data = (T) ret.getString("auth");
        }
    }

    /**
     * Parses rawJson again and, for each field in the map, reads an array first at the top level
     * and then under data. It puts a List of strings or of converted beans into listMap under that
     * field name, and keeps entries already stored under other names.
     */
    public void parseListMap(HashMap<String, Class> mapWithClass)
    {
        if (mapWithClass != null)
        {
            JSONObject json = JSON.parseObject(rawJson);
            if (listMap == null)
            {
                listMap = new HashMap<>();
            }
            for (String field : mapWithClass.keySet())
            {
                Class c = mapWithClass.get(field);
                JSONArray arrJson = json.getJSONArray(field);
                if (arrJson == null)
                {
                    arrJson = json.getJSONObject("data").getJSONArray(field);
                }
                if (c.equals(String.class))
                {
                    List strList = new ArrayList();
                    for (int i = 0; i < arrJson.size(); i++)
                    {
                        strList.add(arrJson.getString(i));
                    }
                    listMap.put(field, strList);
                }
                else
                {
                    List list = new ArrayList();
                    for (int i = 0; i < arrJson.size(); i++)
                    {
                        JSONObject obj = arrJson.getJSONObject(i);
                        list.add((T) JSON.toJavaObject(obj, c));
                    }
                    listMap.put(field, list);
                }
            }
        }
    }

    /**
     * Shares listMap with parseListMap but reads single top-level values: a String class stores
     * the raw string, and any other class stores a bean converted from the object at that key.
     */
    public void parseValueMap(HashMap<String, Class> mapWithClass)
    {
        if (mapWithClass != null)
        {
            JSONObject json = JSON.parseObject(rawJson);
            if (listMap == null)
            {
                listMap = new HashMap<>();
            }
            for (String field : mapWithClass.keySet())
            {
                Class c = mapWithClass.get(field);
                String strValue = json.getString(field);
                if (c.equals(String.class))
                {
                    listMap.put(field, strValue);
                }
                else
                {
                    JSONObject objJson = json.getJSONObject(field);
                    listMap.put(field, JSON.toJavaObject(objJson, c));
                }
            }
        }
    }

    /**
     * Parses the given text, not rawJson, and returns its top-level token string, or null when the
     * key is absent or reading fails.
     */
    public String parseToken(String responseJSON)
    {
        JSONObject ret = (JSONObject) JSON.parse(responseJSON);
        String token = null;
        try
        {
            token = ret.getString("token");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return token;
    }

}

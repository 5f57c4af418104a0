/*
 * Reads responses whose top-level "code" is 0 for failure and 1 for success, with "msg" as the
 * message and the payload under "data". Each parse method sets success and message, then stores or
 * returns one shape of payload: a paged list, a plain list, a bean or a single field. Every method
 * except parseNestedBean parses text into json only while json is null, so one ApiResult keeps
 * working on the first response it read and later responseJSON arguments are ignored. Codes other
 * than 0 and 1 leave every field unchanged, and exceptions are printed rather than thrown.
 */
package com.renvirel.android.base.bean.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ApiResult
{
    public String extra;
    public boolean success;
    public String message;

    public Object data;
    public List list;
    /**
     * Parsed response shared by the parse methods; it must be null for a new responseJSON to be
     * read.
     */
    public JSONObject json;
    /**
     * totalNum and pageSize are set only by parseBean, from data.totalnum and data.pagesize, and
     * are 0 when those keys are absent.
     */
    public int totalNum;
    public int pageSize;

    /**
     * Expects data to be an object holding totalnum, pagesize and a list array; each list element
     * is converted to c. list is replaced, not appended to, so earlier results are dropped.
     */
    public void parseBean(String responseJSON, Class c)
    {
        try
        {
            if (json == null)
            {
                json = JSON.parseObject(responseJSON);
            }
            if (json.getInteger("code") == 0)
            {
                this.success = false;
                this.message = json.getString("msg");
            }
            else if (json.getInteger("code") == 1)
            {
                this.success = true;
                this.message = json.getString("msg");
                list = new ArrayList();
                JSONObject objData = json.getJSONObject("data");
                totalNum = objData.getIntValue("totalnum");
                pageSize = objData.getIntValue("pagesize");
                JSONArray arrJson = objData.getJSONArray("list");
                for (int i = 0; i < arrJson.size(); i++)
                {
                    JSONObject obj = arrJson.getJSONObject(i);
                    list.add(JSON.toJavaObject(obj, c));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Always parses responseJSON fresh and neither reads nor sets json. On success, data becomes
     * data.targetField: a string when itemClazz is String, otherwise a bean of itemClazz. message
     * is not set on success.
     */
    public void parseNestedBean(String responseJSON, String targetField,  Class itemClazz)
    {
        try
        {
            JSONObject jsonObject = JSON.parseObject(responseJSON);
            if (jsonObject.getInteger("code") == 0)
            {
                this.success = false;
                this.message = jsonObject.getString("msg");
            }
            else if (jsonObject.getInteger("code") == 1)
            {
                this.success = true;
                if (itemClazz.equals(String.class))
                {
                    this.data = jsonObject.getJSONObject("data").getString(targetField);
                }
                else
                {
                    this.data = JSON.toJavaObject(jsonObject.getJSONObject("data").getJSONObject(targetField), itemClazz);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list built from the array at data.targetField and leaves the list field alone.
     * Returns null on code 0, on any code other than 1, or on an exception.
     */
    public List parseListField(String responseJSON, String targetField,Class c)
    {
        try
        {
            if (json == null)
            {
                json = JSON.parseObject(responseJSON);
            }
            if (json.getInteger("code") == 0)
            {
                this.success = false;
                this.message = json.getString("msg");
            }
            else if (json.getInteger("code") == 1)
            {
                this.success = true;
                this.message = json.getString("msg");
                List list = new ArrayList();
                JSONArray arrJson = json.getJSONObject("data").getJSONArray(targetField);
                for (int i = 0; i < arrJson.size(); i++)
                {
                    JSONObject obj = arrJson.getJSONObject(i);
                    list.add(JSON.toJavaObject(obj, c));
                }
                return list;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike parseBean, data itself must be the array, and message is not updated on success.
     */
    public void parseList(String responseJSON, Class c)
    {
        try
        {
            if (json == null)
            {
                json = JSON.parseObject(responseJSON);
            }
            if (json.getInteger("code") == 0)
            {
                this.success = false;
                this.message = json.getString("msg");
            }
            else if (json.getInteger("code") == 1)
            {
                this.success = true;
                list = new ArrayList();
                JSONArray arrJson = json.getJSONArray("data");
                for (int i = 0; i < arrJson.size(); i++)
                {
                    JSONObject obj = arrJson.getJSONObject(i);
                    list.add(JSON.toJavaObject(obj, c));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns data.field as an int. The result is 0 when the code is not 1, when the field is
     * missing or on an exception, so a real 0 cannot be told apart from failure. success is not
     * set on code 1.
     */
    public int parseIntField(String responseJSON, final String field)
    {
        int value = 0;
        try
        {
            if (json == null)
            {
                json = JSON.parseObject(responseJSON);
            }
            if (json.getInteger("code") == 0)
            {
                this.success = false;
                this.message = json.getString("msg");
            }
            else if (json.getInteger("code") == 1)
            {
                JSONObject objData = json.getJSONObject("data");
                return objData.getIntValue(field);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return value;
    }


    /**
     * Returns the object at data.targetField converted to c, or null when the code is not 1 or
     * reading fails.
     */
    public Object parseObjectField(String responseJSON, String targetField, Class c)
    {
        try
        {
            if (json == null)
            {
                json = JSON.parseObject(responseJSON);
            }
            if (json.getInteger("code") == 0)
            {
                this.success = false;
                this.message = json.getString("msg");
            }
            else if (json.getInteger("code") == 1)
            {
                this.success = true;
                JSONObject objData = json.getJSONObject("data");
                JSONObject obj = objData.getJSONObject(targetField);
                return JSON.toJavaObject(obj, c);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Chooses the conversion by c. String stores data as text. DataWrapper takes data.data when
     * that object exists and falls back to data itself. Any other class converts data directly.
     * Example: {"code":1,"data":{"data":{...}}} with DataWrapper converts the inner object.
     */
    public void parseData(String responseJSON, Class c)
    {
        try
        {
            if (json == null)
            {
                json = JSON.parseObject(responseJSON);
            }
            if (json.getInteger("code") == 0)
            {
                this.success = false;
                this.message = json.getString("msg");
            }
            else if (json.getInteger("code") == 1)
            {
                this.success = true;
                this.message = json.getString("msg");
                if (c.equals(String.class))
                {
                    data = json.getString("data");
                }
                else if (c.equals(DataWrapper.class))
                {
                    JSONObject obj = json.getJSONObject("data").getJSONObject("data");
                    if (obj != null)
                    {
                        data = JSON.toJavaObject(obj, c);
                    }
                    else
                    {
                        data = (JSON.toJavaObject(json.getJSONObject("data"), c));
                    }
                }
                else
                {
                    data = JSON.toJavaObject(json.getJSONObject("data"), c);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the code is not 1 or reading fails. On success it returns data.targetField
     * unchanged, which is null when that key is missing.
     */
    public String parseStringField(String responseJSON, String targetField)
    {
        String value = "";
        try
        {
            if (json == null)
            {
                json = JSON.parseObject(responseJSON);
            }
            if (json.getInteger("code") == 0)
            {
                this.success = false;
                this.message = json.getString("msg");
            }
            else if (json.getInteger("code") == 1)
            {
                this.success = true;
                JSONObject objData = json.getJSONObject("data");
                return objData.getString(targetField);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return value;
    }
}

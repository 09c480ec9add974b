/*
 * A single process-wide instance caches a list of VIP price entries fetched from the server. Each
 * entry is a list whose element 0 is a key string and element 1 is a numeric string. request365Vip
 * fills the cache asynchronously. getIndexKey and getIndexValue read it by position, returning ""
 * or 0 until the data arrives or when the position is past the end.
 */
package com.nortatra.familytree.manager;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.TopActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: VipManager
 * @Package com.nortatra.familytree.manager
 */
public class VipManager
{
    private static VipManager instance = new VipManager();
    private List<ArrayList> data = new ArrayList<>();

    public static VipManager getInstance()
    {
        return instance;
    }

    private VipManager()
    {
    }

    public void request365Vip(TopActivity context)
    {
        // Once the cache holds entries, no further request is made. An empty, failed or non-"2000"
        // response leaves the cache empty, so the next call tries again.
        if (data.size() != 0)
            return;

        context.request(0, new FastJsonRequest(HttpAddress.ANCESTOR_VIP_PRICE_NAME), new HttpListener<JSONObject>()
        {
            @Override
            public void onSucceed(int what, Response<JSONObject> response)
            {
                JSONObject json = response.get();
                if ("2000".equals(json.getString("code")))
                {
                    try
                    {
                        data.clear();
                        // The cache is cleared before parsing, so a parse error leaves it empty
                        // rather than holding stale entries.
                        data.addAll(JSONObject.parseArray(json.getString("data"), ArrayList.class));
                    } catch (Exception e)
                    {
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<JSONObject> response)
            {

            }
        }, false, true);
    }

    public String getIndexKey(int position)
    {
        if (data == null || data.size() == 0 || data.size() <= position)
            return "";
        return (String) data.get(position).get(0);
    }

    public int getIndexValue(int position)
    {
        if (data == null || data.size() == 0 || data.size() <= position)
            return 0;
        // The value is stored as a string and parsed here; for example, an entry whose element 1
        // is "198" yields 198. A non-numeric string makes parseInt throw.
        return Integer.parseInt((String) (data.get(position).get(1)));
    }
}

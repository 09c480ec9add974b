/*
 * Parses the bundled province, city and area data once into three lookup structures, and wires up
 * to three spinners so that each level's choices follow the level above. load fills the static
 * cache on first access from any of the synchronized getters; link then reads it, keeps the
 * current choice in a three-slot array shared by the listeners, and reports every change through
 * OnDistrictSelected. Every list starts with its hint entry, and each hint maps to a one-item list
 * holding the next hint, so an unselected level still yields a valid array.
 */
package com.nortatra.familytree.base;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;

import java.util.HashMap;
import java.util.Map;

import wheelpicker.control.DistrictPicker;

/**
 * 省市区数据（assets/district.json）和三个 Spinner 的联动。每一级的第一项是占位文字
 * "省份"/"城市"/"地区"，表示未选（筛选时即不限）。
 */
final class DistrictDatas {

    static final String PROVINCE_HINT = "省份";
    static final String CITY_HINT = "城市";
    static final String DISTRICT_HINT = "地区";

    private static String[] provinces;
    private static Map<String, String[]> citiesMap;
    /**
     * Cities are keyed by province name and districts by city name alone, so when two provinces
     * share a city name, the later province's districts replace the earlier ones.
     */
    private static Map<String, String[]> districtsMap;

    interface OnDistrictSelected {
        void onSelected(String province, String city, String district);
    }

    private DistrictDatas() {
    }

    /**
     * The three getters share the class lock, so concurrent first calls parse the data only once.
     */
    static synchronized String[] provinces(Context context) {
        load(context);
        return provinces;
    }

    static synchronized Map<String, String[]> citiesMap(Context context) {
        load(context);
        return citiesMap;
    }

    static synchronized Map<String, String[]> districtsMap(Context context) {
        load(context);
        return districtsMap;
    }

    /**
     * Results are built in local maps and published only after the whole walk; if parsing throws,
     * the fields stay null and the next call tries again.
     */
    private static void load(Context context) {
        if (provinces != null) {
            return;
        }
        Map<String, String[]> cities = new HashMap<String, String[]>();
        Map<String, String[]> districts = new HashMap<String, String[]>();
        cities.put(PROVINCE_HINT, new String[]{CITY_HINT});
        districts.put(CITY_HINT, new String[]{DISTRICT_HINT});
        JSONArray provinceArray = DistrictPicker.loadProvinces(context);
        // One extra slot for the hint: n provinces give n + 1 names, with province i stored at
        // index i + 1.
        String[] provinceNames = new String[provinceArray.size() + 1];
        provinceNames[0] = PROVINCE_HINT;
        for (int i = 0; i < provinceArray.size(); i++) {
            JSONObject province = provinceArray.getJSONObject(i);
            provinceNames[i + 1] = province.getString("name");
            JSONArray cityArray = province.getJSONArray("city");
            // A province without a "city" array gets only the hint, and likewise a city without an
            // "area" array.
            int cityCount = cityArray == null ? 0 : cityArray.size();
            String[] cityNames = new String[cityCount + 1];
            cityNames[0] = CITY_HINT;
            for (int j = 0; j < cityCount; j++) {
                JSONObject city = cityArray.getJSONObject(j);
                cityNames[j + 1] = city.getString("name");
                JSONArray areaArray = city.getJSONArray("area");
                int areaCount = areaArray == null ? 0 : areaArray.size();
                String[] areaNames = new String[areaCount + 1];
                areaNames[0] = DISTRICT_HINT;
                for (int k = 0; k < areaCount; k++) {
                    areaNames[k + 1] = areaArray.getString(k);
                }
                districts.put(cityNames[j + 1], areaNames);
            }
            cities.put(provinceNames[i + 1], cityNames);
        }
        provinces = provinceNames;
        citiesMap = cities;
        districtsMap = districts;
    }

    /**
     * 省市（区）联动：选省刷新城市，选市刷新地区，每次变化回调当前选择。
     * sp_area 为 null 时只联动省市，地区回调为 null。
     */
    static void link(final Context context, Spinner sp_province, final Spinner sp_city, final Spinner sp_area,
                     final OnDistrictSelected listener) {
        final String[] provinceNames = provinces(context);
        final Map<String, String[]> cities = citiesMap(context);
        final Map<String, String[]> districts = districtsMap(context);
        // Slot 2 is null when there is no district spinner, so the two-level link always reports
        // null for the district.
        final String[] selected = {PROVINCE_HINT, CITY_HINT, sp_area == null ? null : DISTRICT_HINT};
        // Reports the hints at once, resetting the caller's fields before any spinner has an
        // adapter.
        listener.onSelected(selected[0], selected[1], selected[2]);
        // 下拉框初次布局时会自动报告第 0 项，那不是用户的选择：忽略它，调用方随后设的地址得以保留
        final boolean[] picked = new boolean[3];

        sp_province.setAdapter(new ArrayAdapter<String>(context, R.layout.item_spinner, provinceNames));
        sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Once a province has been picked, position 0 is accepted: choosing the hint again
                // yields cities {"城市"} and districts {"地区"} through the entries added in load.
                if (!picked[0] && position == 0) {
                    return;
                }
                picked[0] = true;
                selected[0] = provinceNames[position];
                String[] cityNames = orEmpty(cities.get(selected[0]));
                sp_city.setAdapter(new ArrayAdapter<String>(context, R.layout.item_spinner, cityNames));
                // Changing the province resets the lower levels to the first entry of their new
                // lists, normally their hints, so a city from another province is never reported.
                selected[1] = cityNames[0];
                if (sp_area != null) {
                    String[] areaNames = orEmpty(districts.get(selected[1]));
                    sp_area.setAdapter(new ArrayAdapter<String>(context, R.layout.item_spinner, areaNames));
                    selected[2] = areaNames[0];
                }
                listener.onSelected(selected[0], selected[1], selected[2]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!picked[1] && position == 0) {
                    return;
                }
                picked[1] = true;
                // Read from the adapter rather than from a captured array, because sp_city's
                // adapter is replaced whenever the province changes.
                selected[1] = (String) parent.getItemAtPosition(position);
                if (sp_area != null) {
                    String[] areaNames = orEmpty(districts.get(selected[1]));
                    sp_area.setAdapter(new ArrayAdapter<String>(context, R.layout.item_spinner, areaNames));
                    selected[2] = areaNames[0];
                }
                listener.onSelected(selected[0], selected[1], selected[2]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (sp_area != null) {
            sp_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!picked[2] && position == 0) {
                        return;
                    }
                    picked[2] = true;
                    selected[2] = (String) parent.getItemAtPosition(position);
                    listener.onSelected(selected[0], selected[1], selected[2]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * A missing or empty list becomes one blank entry, so index 0 exists and the spinner is never
     * empty; the callback then reports that blank name.
     */
    private static String[] orEmpty(String[] names) {
        return names == null || names.length == 0 ? new String[]{""} : names;
    }
}

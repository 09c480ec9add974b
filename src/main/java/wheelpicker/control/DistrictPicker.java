/*
 * Builds a popup with a title bar and linked wheels over the activity, loads the region tree once,
 * and reports the chosen names. The wheels are chained: when the province wheel settles,
 * updateCities refills the city wheel and calls updateDistricts, and when the city wheel settles,
 * updateDistricts refills the district wheel; mProvinceIndex and mCityIndex record which lists are
 * loaded. The constructor follows the same chain to preselect the builder's names, and confirm
 * reads the current items against those lists. Any dismissal reports onCancel except the one
 * confirm makes, which reports onSelected instead.
 */
package wheelpicker.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import wheelpicker.OnWheelScrollListener;
import wheelpicker.WheelView;

/**
 * Province, city and district picker: three wheels in a popup at the bottom of the screen. The
 * regions come from assets/district.json, an array of
 * {"name": province, "city": [{"name": city, "area": [district, ...]}, ...]}.
 */
public class DistrictPicker {

    private static final String DISTRICT_FILE = "district.json";

    public interface OnCityItemClickListener {

        /**
         * @param citySelected province, city and district
         */
        void onSelected(String... citySelected);

        void onCancel();
    }

    /**
     * Defaults are 18 sp text, five visible items, 5 dp padding and all wheels cyclic; build loads
     * the data and builds the views at once.
     */
    public static class Builder {
        private Context mContext;
        private int textSize = 18;
        /**
         * Names are matched exactly against the data; a null or unknown name selects the first
         * entry.
         */
        private String province;
        private String city;
        private String district;
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private boolean districtCyclic = true;
        private int visibleItems = 5;
        private int itemPadding = 5;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Text size of the wheels, in sp.
         */
        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * Initially selected province.
         */
        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            this.provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            this.cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            this.districtCyclic = cyclic;
            return this;
        }

        public Builder visibleItemsCount(int count) {
            this.visibleItems = count;
            return this;
        }

        /**
         * Space above and below each item, in dp.
         */
        public Builder itemPadding(int padding) {
            this.itemPadding = padding;
            return this;
        }

        public DistrictPicker build() {
            return new DistrictPicker(this);
        }
    }

    private Context mContext;
    /**
     * The whole region tree; when the asset cannot be read it is empty, every wheel is empty and
     * every result is an empty string.
     */
    private JSONArray mProvinces;
    private PopupWindow mPopupWindow;
    private WheelView wv_province;
    private WheelView wv_city;
    private WheelView wv_district;
    // The province and city whose lists the city and district wheels show.
    private int mProvinceIndex = -1;
    private int mCityIndex = -1;
    /**
     * Set by confirm just before dismissing so the dismiss listener skips onCancel; cleared by
     * show.
     */
    private boolean mConfirmed;
    private OnCityItemClickListener mListener;

    private DistrictPicker(Builder builder) {
        mContext = builder.mContext;
        mProvinces = loadProvinces(mContext);
        initPopup(builder);

        // An unknown or null name gives -1, clamped to 0. Each level is selected before the next
        // is filled, because updateCities must load this province's cities before the city name
        // can be found among them.
        int provinceIndex = Math.max(0, indexOf(names(mProvinces), builder.province));
        wv_province.setCurrentItem(provinceIndex);
        updateCities();
        int cityIndex = Math.max(0, indexOf(names(cities(provinceIndex)), builder.city));
        wv_city.setCurrentItem(cityIndex);
        // Selecting the city fires no wheel listener, so updateDistricts runs again to load that
        // city's districts and set mCityIndex.
        updateDistricts();
        int districtIndex = Math.max(0, indexOf(districts(provinceIndex, cityIndex), builder.district));
        wv_district.setCurrentItem(districtIndex);
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        mListener = listener;
    }

    public void show() {
        // Only an Activity that is not finishing can show the popup; any other context makes this
        // do nothing.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing()) {
                return;
            }
            // Cleared for each showing, so a dismiss without confirm reports onCancel.
            mConfirmed = false;
            mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void initPopup(Builder builder) {
        LinearLayout ll_content = new LinearLayout(mContext);
        ll_content.setOrientation(LinearLayout.VERTICAL);
        ll_content.setBackgroundColor(Color.WHITE);

        LinearLayout ll_title = new LinearLayout(mContext);
        ll_title.setOrientation(LinearLayout.HORIZONTAL);
        ll_title.setGravity(Gravity.CENTER_VERTICAL);
        ll_title.setBackgroundColor(Color.parseColor("#F5F5F5"));
        TextView tv_cancel = titleText("取消", Color.parseColor("#666666"));
        TextView tv_title = titleText("选择地区", Color.parseColor("#333333"));
        tv_title.setGravity(Gravity.CENTER);
        TextView tv_confirm = titleText("确定", Color.parseColor("#C0392B"));
        // Cancel and confirm keep their text width and the title takes the space between them, all
        // 44 dp high.
        ll_title.addView(tv_cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        ll_title.addView(tv_title, new LinearLayout.LayoutParams(0, dp(44), 1));
        ll_title.addView(tv_confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        ll_content.addView(ll_title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout ll_wheels = new LinearLayout(mContext);
        ll_wheels.setOrientation(LinearLayout.HORIZONTAL);
        wv_province = wheel(builder, builder.provinceCyclic);
        wv_city = wheel(builder, builder.cityCyclic);
        wv_district = wheel(builder, builder.districtCyclic);
        // Width 0 with weight 1 gives each wheel an equal third of the row.
        ll_wheels.addView(wv_province, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ll_wheels.addView(wv_city, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ll_wheels.addView(wv_district, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ll_content.addView(ll_wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Only the province adapter is set here; the city and district adapters come from
        // updateCities and updateDistricts.
        wv_province.setViewAdapter(new TextAdapter(names(mProvinces)));
        // Lower lists are reloaded only once a wheel has settled, not while it scrolls; the
        // district wheel needs no listener.
        wv_province.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                updateCities();
            }
        });
        wv_city.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                updateDistricts();
            }
        });

        // Outside touches are enabled so a tap outside the popup dismisses it, which counts as a
        // cancel.
        mPopupWindow = new PopupWindow(ll_content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal; mConfirmed tells a confirm apart from cancel, outside
                // taps and the rest.
                if (!mConfirmed && mListener != null) {
                    mListener.onCancel();
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; onCancel then comes from the dismiss listener.
                mPopupWindow.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        // A wheel may still be settling; bring the lower wheels in line with the upper ones.
        if (wv_province.getCurrentItem() != mProvinceIndex) {
            updateCities();
        } else if (wv_city.getCurrentItem() != mCityIndex) {
            updateDistricts();
        }
        // Names come from the lists now loaded, so a wheel index outside its list gives an empty
        // string.
        List<String> provinces = names(mProvinces);
        List<String> cities = names(cities(mProvinceIndex));
        List<String> districts = districts(mProvinceIndex, mCityIndex);
        String province = itemAt(provinces, wv_province.getCurrentItem());
        String city = itemAt(cities, wv_city.getCurrentItem());
        String district = itemAt(districts, wv_district.getCurrentItem());
        // Must come before dismiss, which triggers the dismiss listener that would otherwise
        // report onCancel.
        mConfirmed = true;
        mPopupWindow.dismiss();
        if (mListener != null) {
            // onSelected comes after the popup has been dismissed.
            mListener.onSelected(province, city, district);
        }
    }

    /**
     * Fills the city wheel with the cities of the selected province, selecting the first.
     */
    private void updateCities() {
        mProvinceIndex = wv_province.getCurrentItem();
        wv_city.setViewAdapter(new TextAdapter(names(cities(mProvinceIndex))));
        // setViewAdapter keeps the old index when it fits the new list, so the first city is
        // selected explicitly.
        wv_city.setCurrentItem(0);
        // setCurrentItem fires no scroll listener, so the district wheel is refreshed here
        // directly.
        updateDistricts();
    }

    private void updateDistricts() {
        // Reads the city wheel's current item, so callers must select the city first; the district
        // wheel always restarts at its first entry.
        mCityIndex = wv_city.getCurrentItem();
        wv_district.setViewAdapter(new TextAdapter(districts(mProvinceIndex, mCityIndex)));
        wv_district.setCurrentItem(0);
    }

    private JSONArray cities(int provinceIndex) {
        // An index outside the tree, or a province without a city entry, gives an empty array, so
        // callers need no checks.
        if (provinceIndex < 0 || provinceIndex >= mProvinces.size()) {
            return new JSONArray();
        }
        JSONArray cities = mProvinces.getJSONObject(provinceIndex).getJSONArray("city");
        return cities == null ? new JSONArray() : cities;
    }

    private List<String> districts(int provinceIndex, int cityIndex) {
        JSONArray cities = cities(provinceIndex);
        // A new list of the district strings; it is empty when the city index is outside the
        // province's cities or the city has no area entry.
        List<String> result = new ArrayList<>();
        if (cityIndex < 0 || cityIndex >= cities.size()) {
            return result;
        }
        JSONArray areas = cities.getJSONObject(cityIndex).getJSONArray("area");
        if (areas != null) {
            for (int i = 0; i < areas.size(); i++) {
                result.add(areas.getString(i));
            }
        }
        return result;
    }

    /**
     * Names in array order, so a wheel index, a list index and a JSON index all point to the same
     * region.
     */
    private static List<String> names(JSONArray array) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            result.add(item.getString("name"));
        }
        return result;
    }

    private static int indexOf(List<String> list, String name) {
        // Exact, case-sensitive match; if a name repeats, the first occurrence wins.
        return name == null ? -1 : list.indexOf(name);
    }

    private static String itemAt(List<String> list, int index) {
        // An empty string rather than null for an index outside the list, such as a province with
        // no cities.
        return index >= 0 && index < list.size() ? list.get(index) : "";
    }

    /** The provinces of assets/district.json (each with its cities and their districts). */
    public static JSONArray loadProvinces(Context context) {
        // The whole asset is read in 4 KB chunks and decoded as UTF-8 only at the end, so
        // multi-byte characters split across chunks are joined correctly.
        try {
            InputStream in = context.getAssets().open(DISTRICT_FILE);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                JSONArray provinces = JSON.parseArray(out.toString("UTF-8"));
                // An empty or null parse gives an empty array, so callers never receive null.
                return provinces == null ? new JSONArray() : provinces;
            } finally {
                // Closed in finally, so a failed parse still releases the stream.
                in.close();
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset or malformed JSON, is printed and yields an
            // empty tree, leaving the wheels empty.
            e.printStackTrace();
            return new JSONArray();
        }
    }

    private WheelView wheel(Builder builder, boolean cyclic) {
        // All three wheels share the builder's text size, padding and visible count; only the
        // cyclic flag differs.
        WheelView wheelView = new WheelView(mContext);
        wheelView.setTextSize(builder.textSize);
        wheelView.setItemPadding(builder.itemPadding);
        wheelView.setVisibleItems(builder.visibleItems);
        wheelView.setCyclic(cyclic);
        return wheelView;
    }

    private TextView titleText(String text, int color) {
        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setTextColor(color);
        // 16 sp text with 16 dp side padding, centred vertically in the 44 dp bar.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(dp(16), 0, dp(16), 0);
        return textView;
    }

    private int dp(float value) {
        // Same rounding as WheelView.dp: at density 2, dp(44) is 88.
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Wraps a list of names and returns null outside it, so WheelView draws nothing for that row.
     */
    private static class TextAdapter implements WheelView.WheelAdapter {
        private List<String> mItems;

        TextAdapter(List<String> items) {
            mItems = items;
        }

        @Override
        public int getItemsCount() {
            return mItems.size();
        }

        @Override
        public String getItemText(int index) {
            return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
        }
    }
}

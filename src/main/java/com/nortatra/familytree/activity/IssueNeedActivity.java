/*
 * Lets the user whose uid is stored in preferences post a need: a description of 5 to 300 trimmed
 * characters, a province, city and district picked from three linked spinners in a popup, and a
 * coin reward chosen from eight buttons. initComponents builds the popup and the button list, and
 * initView depends on both, so it must run after initComponents. initView then binds the views and
 * fills the spinners, initListener wires the clicks and the character counter, and initData shows
 * the stored coin balance and disables rewards it cannot cover. Submitting validates each field in
 * turn, sends the request with flag 1, and on a "2000" response stores the reduced balance before
 * closing the screen.
 */
package com.nortatra.familytree.activity;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.HttpRequestCallback;
import com.nortatra.familytree.vo.request.SubmitNeedReqBean;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

/**
 * 发布需求的页面
 */
public class IssueNeedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Title-bar text view that initData turns into the visible submit action.
     */
    private MyTextView mTv_right;

    /**
     * Need description; the text watcher caps it at 300 trimmed characters.
     */
    private EditText mEt_speak;

    /**
     * Shows "province,city,district"; submitNeedReq compares its text with the placeholder "请选择地址"
     * to detect that no address was picked.
     */
    private MyTextView mTv_address;

    /**
     * Popup holding the three address spinners, built once in initComponents and reused on every
     * tap of the city row.
     */
    private PopupWindow popSelect;

    private RelativeLayout mRl_city_select;

    /**
     * Character counter shown as "n/300", where n counts the trimmed text.
     */
    private MyTextView mTv_current_num;

    /**
     * Coin balance, shown with a leading space, which is why the callback trims it before parsing.
     */
    private MyTextView mTv_money;

    private Spinner mSpinner_1;
    private Spinner mSpinner_2;
    private Spinner mSpinner_3;

    /**
     * Selected reward as a decimal string; "0" means none is chosen and blocks submission.
     */
    private String money;

    /**
     * The eight reward buttons, iterated on each click so that only the clicked one stays
     * selected.
     */
    private List<Button> mBtnList;

    private Button mBtn_coin_0;
    private Button mBtn_coin_5;
    private Button mBtn_coin_10;
    private Button mBtn_coin_20;
    private Button mBtn_coin_50;
    private Button mBtn_coin_100;
    private Button mBtn_coin_200;
    private Button mBtn_coin_500;

    /**
     * Sent as the request's uid in submitNeedReq.
     */
    private String mUid;

    @Override
    public void initComponents() {
        mUid = SPUtil.getString(this, "uid");

        View contentView = View.inflate(this, R.layout.pop_city_link_need, null);
        mSpinner_1 = contentView.findViewById(R.id.spinner_1);
        mSpinner_2 = contentView.findViewById(R.id.spinner_2);
        mSpinner_3 = contentView.findViewById(R.id.spinner_3);
        contentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button only dismisses the popup; the spinner listeners have already
                // stored the selection.
                popSelect.dismiss();
            }
        });
        popSelect = getPopupWindow(contentView);
        // Created here because initView adds the buttons to it and would fail on a null list
        // otherwise.
        mBtnList = new ArrayList<>();
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_issue_need);

        mTv_right = findViewById(R.id.tv_right);
        mEt_speak = findViewById(R.id.et_speak);
        mTv_address = findViewById(R.id.tv_address);
        mTv_current_num = findViewById(R.id.tv_current_num);
        mTv_money = findViewById(R.id.tv_money);
        mBtn_coin_0 = findViewById(R.id.btn_coin_0);
        mBtn_coin_5 = findViewById(R.id.btn_coin_5);
        mBtn_coin_10 = findViewById(R.id.btn_coin_10);
        mBtn_coin_20 = findViewById(R.id.btn_coin_20);
        mBtn_coin_50 = findViewById(R.id.btn_coin_50);
        mBtn_coin_100 = findViewById(R.id.btn_coin_100);
        mBtn_coin_200 = findViewById(R.id.btn_coin_200);
        mBtn_coin_500 = findViewById(R.id.btn_coin_500);

        // Starts with no reward chosen, so the user must tap a reward button before submitting.
        money = "0";

        mBtnList.add(mBtn_coin_0);
        mBtnList.add(mBtn_coin_5);
        mBtnList.add(mBtn_coin_10);
        mBtnList.add(mBtn_coin_20);
        mBtnList.add(mBtn_coin_50);
        mBtnList.add(mBtn_coin_100);
        mBtnList.add(mBtn_coin_200);
        mBtnList.add(mBtn_coin_500);

        mRl_city_select = findViewById(R.id.rl_city_select);

        // Uses the spinners that initComponents found in the popup view, so initComponents must
        // have run first.
        initCityLink();
    }

    @Override
    public void initListener() {
        mRl_city_select.setOnClickListener(this);
        mBtn_coin_0.setOnClickListener(this);
        mBtn_coin_5.setOnClickListener(this);
        mBtn_coin_10.setOnClickListener(this);
        mBtn_coin_20.setOnClickListener(this);
        mBtn_coin_50.setOnClickListener(this);
        mBtn_coin_100.setOnClickListener(this);
        mBtn_coin_200.setOnClickListener(this);
        mBtn_coin_500.setOnClickListener(this);
        mTv_right.setOnClickListener(this);

        mEt_speak.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The length is counted after trimming, so "  abc " shows 3/300.
                String speakStr = charSequence.toString().trim();
                mTv_current_num.setText(speakStr.length()+"/300");
                if (speakStr.length() > 300){
                    ToastUtil.showToast(FamilyApplication.myApplication, "描述文字不能超过300个");
                    // Keeps the first 300 characters of the trimmed text, so surrounding
                    // whitespace is dropped as well; setText calls this method again with length
                    // 300, which passes the check and ends the recursion.
                    CharSequence enx = speakStr.subSequence(0, 300);
                    mEt_speak.setText(enx);
                    // keep the cursor at the end after truncating
                    Selection.setSelection(mEt_speak.getText(), mEt_speak.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("发布需求");
        mTv_right.setText("提交");
        mTv_right.setVisibility(View.VISIBLE);
        // The balance is stored as a string; if it is empty, setBtnState leaves the buttons as the
        // layout defines them.
        String coin = SPUtil.getString(FamilyApplication.myApplication, "sp_coin");
        mTv_money.setMyText(" "+coin);
        setBtnState(coin);
    }

    /**
     * Enables each button only when the balance covers the reward it sets in onClick, not the
     * number in its id: btn_coin_0 sets 5 and needs 5. With coin "60" the rewards 5, 10, 20 and 50
     * are enabled and 100, 200, 500 and 1000 are disabled. A non-numeric balance parses to 0 and
     * disables all eight.
     */
    private void setBtnState(String coin){
        if (!StringUtil.isEmpty(coin)){
            int integer = 0;
            try {
                integer = Integer.parseInt(coin);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            mBtn_coin_0.setEnabled(integer >= 5);
            mBtn_coin_5.setEnabled(integer >= 10);
            mBtn_coin_10.setEnabled(integer >= 20);
            mBtn_coin_20.setEnabled(integer >= 50);
            mBtn_coin_50.setEnabled(integer >= 100);
            mBtn_coin_100.setEnabled(integer >= 200);
            mBtn_coin_200.setEnabled(integer >= 500);
            mBtn_coin_500.setEnabled(integer >= 1000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_city_select:
                GeneralUtil.hideKeyboard(this);
                popSelect.showAtLocation(mRl_city_select, Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_right:
                submitNeedReq();
                break;
            case R.id.btn_coin_0:
                // Each reward case selects only its own button and stores its amount; every id
                // sits one step below the amount it stores, e.g. btn_coin_20 stores "50".
                for (Button btn : mBtnList) {
                    btn.setSelected(btn.getId() == R.id.btn_coin_0 ? true : false);
                }
                money = "5";
                break;
            case R.id.btn_coin_5:
                for (Button btn : mBtnList) {
                    btn.setSelected(btn.getId() == R.id.btn_coin_5 ? true : false);
                }
                money = "10";
                break;
            case R.id.btn_coin_10:
                for (Button btn : mBtnList) {
                    btn.setSelected(btn.getId() == R.id.btn_coin_10 ? true : false);
                }
                money = "20";
                break;
            case R.id.btn_coin_20:
                for (Button btn : mBtnList) {
                    btn.setSelected(btn.getId() == R.id.btn_coin_20 ? true : false);
                }
                money = "50";
                break;
            case R.id.btn_coin_50:
                for (Button btn : mBtnList) {
                    btn.setSelected(btn.getId() == R.id.btn_coin_50 ? true : false);
                }
                money = "100";
                break;
            case R.id.btn_coin_100:
                for (Button btn : mBtnList) {
                    btn.setSelected(btn.getId() == R.id.btn_coin_100 ? true : false);
                }
                money = "200";
                break;
            case R.id.btn_coin_200:
                for (Button btn : mBtnList) {
                    btn.setSelected(btn.getId() == R.id.btn_coin_200 ? true : false);
                }
                money = "500";
                break;
            case R.id.btn_coin_500:
                for (Button btn : mBtnList) {
                    btn.setSelected(btn.getId() == R.id.btn_coin_500 ? true : false);
                }
                money = "1000";
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: address chosen, province,
     * city and district not their placeholders, trimmed description between 5 and 300 characters
     * (exactly 5 passes), reward not "0". Only when all pass is the progress dialog shown and the
     * request sent.
     */
    private void submitNeedReq(){
        String select_address = "请选择地址";
        if (select_address.equals(mTv_address.getText()) || mCurrentProviceName.equals("省份")){
            ToastUtil.showToast(this, "请选择您的家乡");
            return;
        }
        if (mCurrentCityName.equals("城市")){
            ToastUtil.showToast(this, "请选择城市");
            return;
        }
        if (mCurrentDistrictName.equals("地区")){
            ToastUtil.showToast(this, "请选取地区");
            return;
        }
        if (mEt_speak.getText().toString().trim().length() < 5){
            ToastUtil.showToast(this, "需求要求必须大于5个字");
            return;
        }
        if (mEt_speak.getText().toString().trim().length() > 300){
            ToastUtil.showToast(this, "描述文字不得大于300个字");
            return;
        }
        if ("0".equals(money)){
            ToastUtil.showToast(this, "请选择悬赏值");
            return;
        }
        showProgressDialog(this);
        SubmitNeedReqBean reqBean = new SubmitNeedReqBean();
        reqBean.setUid(mUid);
        // The untrimmed text is URL-encoded, while the length checks above used the trimmed text.
        reqBean.setContent(StringUtil.urlEncode(mEt_speak.getText().toString()));
        reqBean.setCoin(money);
        // Placeholder names map to an empty string before encoding; an empty fallback entry from
        // the spinners passes the checks above and is sent empty as well.
        reqBean.setProvince(StringUtil.urlEncode(mCurrentProviceName.equals("省份")?"":mCurrentProviceName));
        reqBean.setCity(StringUtil.urlEncode(mCurrentCityName.equals("城市")?"":mCurrentCityName));
        reqBean.setArea(StringUtil.urlEncode(mCurrentDistrictName.equals("地区")?"":mCurrentDistrictName));

        HttpRequest request = HttpRequest.getInstance();
        request.setReqBean(reqBean);
        // Flag 1 is handed back to callback as requestFlag; the callback does not branch on it.
        request.setRequestFlag(1);
        request.setUrl(HttpAddress.SUB_NEED);
        request.start(callback);
    }

    /**
     * Loads the inherited province, city and district data, then wires the three spinners so that
     * each listener writes the inherited mCurrent*Name fields that submitNeedReq reads. Picking a
     * province resets city and district to the first entries for it, and picking a city resets the
     * district.
     */
    private void initCityLink(){
        initDistrictDatas();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner, mProvinceDatas);
        mSpinner_1.setAdapter(adapter);
        mSpinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same mProvinceDatas array the adapter was built from.
                mCurrentProviceName = mProvinceDatas[position];
                //当省份一选中后 更新城市,更新县区列表及选中 后地址改变
                String[] cities = mCitisDatasMap.get(mCurrentProviceName);
                if (cities == null) {
                    // A province missing from the map gets one empty entry, so cities[0] below
                    // always exists.
                    cities = new String[] {""};
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(IssueNeedActivity.this, R.layout.item_spinner, cities);
                mSpinner_2.setAdapter(adapter);
                // The city is read from the local cities array.
                mCurrentCityName = cities[0];
                // Districts are looked up for the first city of the new province, so all three
                // names and the address text stay consistent after a province change.
                String[] districts = mDistrictDatasMap.get(mCurrentCityName);
                if (districts == null) {
                    districts = new String[] {""};
                }
                // Picks the first district as the default until the district spinner reports a
                // choice.
                mCurrentDistrictName = districts[0];
                ArrayAdapter<String> adapter2 = new ArrayAdapter<>(IssueNeedActivity.this, R.layout.item_spinner, districts);
                mSpinner_3.setAdapter(adapter2);
                mTv_address.setText(mCurrentProviceName+","+mCurrentCityName+","+mCurrentDistrictName);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mSpinner_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The city is read back from the spinner's own adapter, which may hold the single
                // "" fallback entry.
                mCurrentCityName = (String) parent.getItemAtPosition(position);
                // The same fallback as in the province listener keeps districts[0] defined for a
                // city with no entry in the map.
                String[] districts = mDistrictDatasMap.get(mCurrentCityName);
                if (districts == null) {
                    districts = new String[] {""};
                }
                mCurrentDistrictName = districts[0];
                ArrayAdapter<String> adapter = new ArrayAdapter<>(IssueNeedActivity.this, R.layout.item_spinner, districts);
                mSpinner_3.setAdapter(adapter);

                mTv_address.setText(mCurrentProviceName+","+mCurrentCityName+","+mCurrentDistrictName);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mSpinner_3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the district changes here; province and city keep the values set by the
                // other two listeners.
                Spinner spinner = (Spinner) parent;
                mCurrentDistrictName = (String) spinner.getItemAtPosition(position);
                mTv_address.setText(mCurrentProviceName+","+mCurrentCityName+","+mCurrentDistrictName);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Shared callback for the submit request; both branches dismiss the progress dialog opened in
     * submitNeedReq.
     */
    HttpRequestCallback callback = new HttpRequestCallback() {
        @Override
        protected void onSuccess(Headers headers, JSONObject jsonObject, int requestFlag) {
            super.onSuccess(headers, jsonObject, requestFlag);
            dismissProgressDialog();
            ToastUtil.showToast(IssueNeedActivity.this, jsonObject.getString("msg"));
            // "2000" marks success: the "new_need" flag is set to "1" and the balance is reduced
            // by the chosen reward.
            if ("2000".equals(jsonObject.getString("code"))){
                SPUtil.putString(FamilyApplication.myApplication, "new_need", "1");
                // Parses the trimmed balance text and subtracts the reward, e.g. " 120" with money
                // "50" stores "70".
                int totalmoney = Integer.parseInt(mTv_money.getText().toString().trim())-Integer.parseInt(money);
                SPUtil.putString(FamilyApplication.myApplication, "sp_coin", ""+totalmoney);
            }else{
                ToastUtil.showToast(FamilyApplication.myApplication, "提交需求失败");
            }
            // Closes the screen after any parsed response, whether or not the code was "2000".
            finish();
        }

        @Override
        public void onFailure(int statusCode, String error_msg, int requestFlag) {
            super.onFailure(statusCode, error_msg, requestFlag);
            dismissProgressDialog();
            // Unlike onSuccess, the screen stays open with the input kept, so the user can submit
            // again.
            ToastUtil.showToast(IssueNeedActivity.this, "网络请求失败");
        }
    };
}

/*
 * Collects the aid and seniority values and a list of people, then sends them to the server as a
 * new record or as an edit of an existing one. When an "id" extra is present, the screen first
 * loads that record through the shared callback with request flag 0 and replaces the rows; saving
 * uses flag 1, and on success it broadcasts a refresh action and closes. The adapter calls setSex,
 * setFoucus and setIntro with a row position. The activity stores that position so the sex popup
 * or the intro screen's result is written back to the same row. All rows are PeopleAddVO objects
 * in arrayList, which the adapter, the validation and the payload builder share.
 */
package com.nortatra.familytree.activity.familyadd;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.adapter.PeopleAddsAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.AlgebraShowReq;
import com.nortatra.familytree.vo.request.PeopleAddOrEditReq;
import com.nortatra.familytree.vo.request.PeopleAddVO;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.WrapListView;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

public class PeopleAddActivity extends BaseActivity implements PeopleAddsAdapter.PeopleAddCallBack {

    private WrapListView lv_list;
    private ArrayList<PeopleAddVO> arrayList;
    private PeopleAddsAdapter adapter;
    private MyTextView tv_right;
    private PopupWindow pop_sexwindow;
    private View pop_sexwindow_view;
    private LinearLayout ll_main;
    /**
     * Stays 0 until a sex option is tapped; the male option sets 1 and the female option sets 2.
     * It keeps its value after the popup closes, so the next row's popup can be confirmed with the
     * last choice.
     */
    private int currentSex = 0;
    /**
     * Row whose sex popup is open; setSex sets it and the confirm button reads it.
     */
    private int currentPositon;
    private TextView tv_male;
    private TextView tv_female;
    private TextView tv_sure;
    private TextView tv_save;
    private EditText et_aid;
    private EditText et_seniority;
    /**
     * A non-empty value switches the screen into edit mode: initData then loads the record, and
     * saving sends this id to the edit URL.
     */
    private String id = "";

    @Override
    public void initComponents() {
        id = getIntent().getStringExtra("id");
        // The popup is inflated here, so its three buttons already exist when initListener
        // attaches handlers to them.
        pop_sexwindow_view = LayoutInflater.from(this).inflate(R.layout.pop_sex, null);
        pop_sexwindow = getPopupWindow(pop_sexwindow_view);
        tv_male = (TextView) pop_sexwindow_view.findViewById(R.id.tv_male);
        tv_female = (TextView) pop_sexwindow_view.findViewById(R.id.tv_female);
        tv_sure = (TextView) pop_sexwindow_view.findViewById(R.id.tv_sure);

        arrayList = new ArrayList<>();
        // The adapter is built on arrayList itself, so any change to the list followed by
        // notifyDataSetChanged redraws the rows.
        adapter = new PeopleAddsAdapter(this, arrayList, R.layout.item_people_add);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_people_add);
        lv_list = (WrapListView) findViewById(R.id.lv_list);
        tv_right = (MyTextView) findViewById(R.id.tv_right);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        tv_save = (TextView) findViewById(R.id.tv_save);
        et_aid = (EditText) findViewById(R.id.et_aid);
        et_seniority = (EditText) findViewById(R.id.et_seniority);
    }

    @Override
    public void initListener() {
        // Appends a blank row; it must be filled in before saving passes validation.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PeopleAddVO people = new PeopleAddVO();
                arrayList.add(people);
                adapter.notifyDataSetChanged();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFamilyAndPeopleData();
            }
        });
        tv_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_male.setSelected(true);
                tv_female.setSelected(false);
                currentSex = 1;
            }
        });
        tv_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_male.setSelected(false);
                tv_female.setSelected(true);
                currentSex = 2;
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks confirming while no sex option has been tapped since the screen opened.
                if (currentSex == 0) {
                    ToastUtil.showToast(PeopleAddActivity.this, "请选择性别");
                } else {
                    arrayList.get(currentPositon).setSex(currentSex);
                    adapter.notifyDataSetChanged();
                    pop_sexwindow.dismiss();
                }
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("人物添加");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("添加人物");

        // A new record starts with one blank row; a load that returns people replaces it.
        PeopleAddVO people = new PeopleAddVO();
        arrayList.add(people);
        lv_list.setAdapter(adapter);
        if (!StringUtil.isEmpty(id)) {
            getListData();
        }

    }

    @Override
    public void setSex(int position) {
        this.currentPositon = position;
        // The keyboard is hidden first so the popup shown at the bottom of ll_main is not covered.
        GeneralUtil.hideKeyboard(this);
        pop_sexwindow.showAtLocation(ll_main, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void setFoucus(int p) {
        // Only one row carries focus at a time: every flag is cleared before the chosen row is
        // marked.
        for (PeopleAddVO bean : arrayList) {
            bean.setFocus(false);
        }
        arrayList.get(p).setFocus(true);
    }

    private int currentIntroPosition = 0;

    @Override
    public void setIntro(int position) {
        // The position is kept because the edited text comes back later in onActivityResult, under
        // the same request code 1.
        this.currentIntroPosition = position;
        Intent intent = new Intent();
        intent.putExtra("isEdit", true);
        intent.putExtra("content", arrayList.get(position).getContent());
        intent.putExtra("image_path", arrayList.get(position).getImage());
        intent.setClass(PeopleAddActivity.this, FamilySimpleIntroActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return that carries data overwrites the content and
        // image of the remembered row.
        if (requestCode == 1) {
            if (null != data) {
                String content = data.getStringExtra("content");
                String images_path = data.getStringExtra("image_path");
                arrayList.get(currentIntroPosition).setContent(content);
                arrayList.get(currentIntroPosition).setImage(images_path);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * One callback serves both requests. requestFlag 0 is the load from getListData, and 1 is the
     * save from addFamilyAndPeopleData. Only a code equal to "2000" takes these paths; any other
     * code shows msg.
     */
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, final JSONObject jsonObject, int requestFlag) {
            super.onSuccess(headers, jsonObject, requestFlag);
            String code = jsonObject.getString("code");
            String msg = jsonObject.getString("msg");
            if ("2000".equals(code)) {
                if (requestFlag == 0) {
                    JSONObject object = jsonObject.getJSONObject("data");
                    if (object != null) {
                        // data.gr carries aid and seniority, and data.gn the people. Empty values
                        // leave the text fields as they are.
                        String aid = object.getJSONObject("gr").getString("aid");
                        if (!StringUtil.isEmpty(aid)) {
                            et_aid.setText(aid);
                        }
                        String seniority = object.getJSONObject("gr").getString("seniority");
                        if (!StringUtil.isEmpty(seniority)) {
                            et_seniority.setText(seniority);
                        }
                        JSONArray array = object.getJSONArray("gn");
                        // A missing or empty gn array leaves the current rows, such as the initial
                        // blank one, in place.
                        if (array != null && array.size() > 0) {
                            List<PeopleAddVO> list = new ArrayList<>();
                            for(int i=0; i<array.size(); i++) {
                                // Each gn element is re-serialised and mapped by fastjson onto
                                // PeopleAddVO fields.
                                PeopleAddVO vo = JSON.parseObject(array.getJSONObject(i).toString(), PeopleAddVO.class);
                                list.add(vo);
                            }
                            // The list is cleared and refilled rather than replaced, because the
                            // adapter holds this same instance.
                            arrayList.clear();
                            arrayList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                if (1 == requestFlag) {
                    Intent intent = new Intent();
                    // Other screens listening for this action can reload before this one finishes.
                    intent.setAction("com.familysituation.refresh.notice");
                    PeopleAddActivity.this.sendBroadcast(intent);

                    finish();
                }
            } else {
                ToastUtil.showToast(PeopleAddActivity.this, msg);
            }
        }
    };

    /**
     * 请求族谱和人物数据
     */
    private void getListData() {
        showProgressDialog(this);
        AlgebraShowReq bean = new AlgebraShowReq();
        bean.setGid(getIntent().getStringExtra("gid")); // 当前家族的id
        bean.setGrid(id); // 支脉id
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.ALGEBRA_SHOW);
        request.setReqBean(bean);
        request.setRequestFlag(0);
        request.start(callback);
    }

    private void addFamilyAndPeopleData() {
        // Checks run in order: aid, seniority, then each row's name and then its sex. The first
        // failure shows a toast and returns, so no request is sent.
        if (StringUtil.isEmpty(et_aid.getText().toString())) {
            ToastUtil.showToast(this, "请输入代数");
            return;
        }
        if (StringUtil.isEmpty(et_seniority.getText().toString())) {
            ToastUtil.showToast(this, "请输入字辈");
            return;
        }
        if (arrayList.size() > 0) {
            for (int i=0; i<arrayList.size(); i++) {
                PeopleAddVO vo = arrayList.get(i);
                if (StringUtil.isEmpty(vo.getName())) {
                    ToastUtil.showToast(this, "请输入姓名");
                    return;
                }
                // Sex 0 means the row's popup was never confirmed.
                if (vo.getSex() == 0) {
                    ToastUtil.showToast(this, "请输入性别");
                    return;
                }
            }
        }
        showProgressDialog(this);
        PeopleAddOrEditReq bean = new PeopleAddOrEditReq();
        // The id is sent only in edit mode; together with the URL choice below, an empty id means
        // add.
        if (!StringUtil.isEmpty(id)) {
            bean.setId(id);
        }
        bean.setUid(SPUtil.getString(this, "uid"));
        bean.setGid(getIntent().getStringExtra("gid"));
        bean.setAid(et_aid.getText().toString());
        bean.setSeniority(et_seniority.getText().toString());
        // All rows go into one string field; see getCharacterJsonString.
        bean.setCharacter(getCharacterJsonString());
        HttpRequest request = HttpRequest.getInstance();
        if (StringUtil.isEmpty(id)) {
            request.setUrl(HttpAddress.FAMILY_PEOPLE_ADD);
        } else {
            request.setUrl(HttpAddress.FAMILY_PEOPLE_EDIT);
        }
        request.setReqBean(bean);
        request.setRequestFlag(1);
        request.start(callback);
    }

    /**
     * Builds a JSON object keyed by row index, with each value joined by commas as
     * name,sex,content,image. Example: rows (Li, 1, "a", "p.jpg") and (Wang, 2, "b", "q.jpg") give
     * {"0":"Li,1,a,p.jpg","1":"Wang,2,b,q.jpg"}. With no rows the result is {}.
     */
    private String getCharacterJsonString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        if (arrayList.size() > 0) {
            for (int i=0; i<arrayList.size(); i++) {
                builder.append("\"");
                builder.append(i+"");
                builder.append("\"");
                builder.append(":");
                // The value is written as a JSON string, so a quote or backslash typed in a name
                // or intro is escaped.
                builder.append(JSON.toJSONString(arrayList.get(i).getName() + "," + arrayList.get(i).getSex()
                        + "," + arrayList.get(i).getContent() + "," + arrayList.get(i).getImage()));
                // Keeps a comma between pairs but none after the last, so the object stays valid
                // JSON.
                if (i != (arrayList.size()-1)) {
                    builder.append(",");
                }
            }
        }
        builder.append("}");
        return builder.toString();
    }
}

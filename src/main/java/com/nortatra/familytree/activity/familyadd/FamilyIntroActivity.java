/*
 * Shows a family tree's details and keeps a copy of them for the edit screen. initComponents reads
 * "type" and "gid" from the intent and registers a receiver for a refresh broadcast. getList posts
 * the gid to the details endpoint, and the callback copies the returned fields both into a list of
 * title/answer rows and into familyIntroInfoVO. That object is later handed to the edit screen and
 * supplies the id for the detail web page, so those buttons only carry loaded data after a
 * response has arrived. The "type" extra decides the title and which buttons show; pull-to-refresh
 * and the broadcast both rerun getList.
 */
package com.nortatra.familytree.activity.familyadd;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.CommonWebActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.util.CommonReceiver;
import com.nortatra.familytree.vo.request.FamilyDetailsReq;
import com.nortatra.familytree.vo.response.DetailsBean;
import com.nortatra.familytree.vo.response.FamilyIntroInfoVO;

import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.WrapListView;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import refreshframe.PullDownRefreshLayout;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

/**
 * @Description: java类作用描述  族谱介绍
 */
public class FamilyIntroActivity extends BaseActivity implements PullDownRefreshLayout.OnRefreshListener, CommonReceiver.CommonReceiverCallBack {

    private TextView tv_submit;
    private TextView tv_content;

    private PullDownRefreshLayout refresh_layout;

    private WrapListView lv_list;

    private DetailsAdapter adapter;
    private ArrayList<DetailsBean> arrayList;
    private CommonReceiver commonReceiver;

    /**
     * Mode chosen by the caller: "1", "2", or any other value; initData maps each to a title and a
     * set of visible buttons.
     */
    private String type = "";

    /**
     * Row labels from R.array.family_detail; the callback reads indexes 0 to 4, so the array needs
     * at least five entries.
     */
    private String[] titles;

    private String gid = "";

    /**
     * Set by onRefresh and never reset in this class; while it is true, getList skips the progress
     * dialog and the callback ends the pull-to-refresh animation.
     */
    private boolean refrashRun;

    /**
     * Filled field by field from each details response; before the first successful load it holds
     * none of the server values.
     */
    private FamilyIntroInfoVO familyIntroInfoVO;

    private LinearLayout ll_algebra;
    private LinearLayout ll_intro;

    private TextView tv_number;
    private TextView tv_rules;
    private TextView tv_precepts;

    private TextView tv_right;

    @Override
    public void initComponents() {
        commonReceiver = new CommonReceiver();
        commonReceiver.setCallBack(this);
        // Another screen can send this action to make receiverDone reload the details; the
        // receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("com.nortatra.familytree.activity.familyadd.FamilyIntroActivity.Refresh");
        registerReceiver(commonReceiver, filter);

        familyIntroInfoVO = new FamilyIntroInfoVO();

        // Both extras come straight from the intent and may be null; initData checks type with
        // isEmpty before comparing it.
        type = getIntent().getStringExtra("type");
        gid = getIntent().getStringExtra("gid");

        titles = getResources().getStringArray(R.array.family_detail);

        arrayList = new ArrayList<>();
        // The adapter wraps arrayList itself, so clearing and refilling that list and then calling
        // notifyDataSetChanged is how the rows update.
        adapter = new DetailsAdapter(this, arrayList, R.layout.item_family_detail);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_familydetail);

        lv_list = (WrapListView) findViewById(R.id.lv_list);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_content = (TextView) findViewById(R.id.tv_content);

        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);

        ll_algebra = (LinearLayout) findViewById(R.id.ll_algebra);
        ll_intro = (LinearLayout) findViewById(R.id.ll_intro);

        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_rules = (TextView) findViewById(R.id.tv_rules);
        tv_precepts = (TextView) findViewById(R.id.tv_precepts);

        tv_right = (TextView) findViewById(R.id.tv_right);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Passes on both the gid and the type this screen was opened with.
                intent.putExtra("gid", gid);
                intent.putExtra("type", type);
                intent.setClass(FamilyIntroActivity.this, DownloadFamilyActivity.class);
                startActivity(intent);
            }
        });
        ll_algebra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("gid", gid);
                intent.setClass(FamilyIntroActivity.this, AlgebraDetailsActivity.class);
                startActivity(intent);
            }
        });
        tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FamilyIntroActivity.this, CommonWebActivity.class);
                intent.putExtra("title", "详情介绍");
                // The id comes from familyIntroInfoVO, which only the details callback sets, so
                // the address carries a loaded id only after a response.
                intent.putExtra("link", HttpAddress.BASE_URL + "/note/genedetail?&id=" + familyIntroInfoVO.getId());
                startActivity(intent);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", "edit");
                Bundle bundle = new Bundle();
                // The whole VO travels as a Serializable inside a nested bundle stored under
                // "bundle", with "type" set to "edit".
                bundle.putSerializable("familyIntroInfoVO", familyIntroInfoVO);
                intent.putExtra("bundle", bundle);
                intent.setClass(FamilyIntroActivity.this, MakeOrEditFamilyActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        // An empty or null type leaves the title and buttons as the layout defines them; "1" shows
        // the intro section, "2" hides the intro, edit and submit views, and any other value shows
        // the edit button and hides the intro.
        if (!StringUtil.isEmpty(type)) {
            if (type.equals("1")) {
                titleLeftAndCenter("族谱介绍");
                tv_submit.setText("下载族谱");
                ll_intro.setVisibility(View.VISIBLE);
            } else if (type.equals("2")) {
                titleLeftAndCenter("他的族谱");
                ll_intro.setVisibility(View.GONE);
                tv_right.setVisibility(View.GONE);
                tv_submit.setVisibility(View.GONE);
            } else {
                titleLeftAndCenter("我的族谱");
                tv_submit.setText("完善族谱");
                tv_right.setText("编辑");
                ll_intro.setVisibility(View.GONE);
                tv_right.setVisibility(View.VISIBLE);
            }
        }
        // The list is attached before the first request, so the rows the callback adds show up as
        // soon as notifyDataSetChanged is called.
        lv_list.setAdapter(adapter);
        getList();
    }

    @Override
    public void onDestroy() {
        // When MakeOrEditFamilyActivity has raised its static isMakeOrEdit flag, closing this
        // screen broadcasts a main-screen refresh, brings MainActivity back with CLEAR_TOP and
        // resets the flag so this happens once per edit.
        if (MakeOrEditFamilyActivity.isMakeOrEdit) {
            Intent intent = new Intent();
            intent.setAction("com.nortatra.familyintro.refreshmain");
            sendBroadcast(intent);
            Intent intentToMain = new Intent();
            intentToMain.setClass(FamilyIntroActivity.this, MainActivity.class);
            intentToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentToMain);
            MakeOrEditFamilyActivity.isMakeOrEdit = false;
        }
        // Pairs with the registerReceiver call in initComponents.
        unregisterReceiver(commonReceiver);
        super.onDestroy();
    }

    private void getList() {
        // A pull-to-refresh already shows its own header, so the progress dialog is only shown
        // when no refresh has run.
        if (!refrashRun) {
            showProgressDialog(this);
        }
        FamilyDetailsReq req = new FamilyDetailsReq();
        req.setGid(gid);
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.FAMILY_DETAILS);
        // Flag 0 is the only requestFlag the callback parses; a "2000" response with any other
        // flag only shows its msg as a toast.
        httpRequest.setRequestFlag(0);
        httpRequest.setReqBean(req);
        httpRequest.start(callback);
    }

    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject obj, int requestFlag) {
            super.onSuccess(headers, obj, requestFlag);
            String code = obj.getString("code");
            String msg = obj.getString("msg");
            // When the code is anything other than "2000", a running pull-to-refresh is
            // finished in its failed state.
            if ("2000".equals(code)) {
                switch (requestFlag) {
                    case 0:
                        JSONObject jsonObject = obj.getJSONObject("data");
                        if (jsonObject != null) {
                            // The list is cleared only when "data" is present, so a response
                            // without it keeps the previous rows.
                            arrayList.clear();

                            // Title, author, name and ancestor are each stored in the VO and also
                            // added as a row labelled titles[0] to titles[3], in that order.
                            familyIntroInfoVO.setTitle(jsonObject.getString("title"));
                            DetailsBean detailsBean1 = new DetailsBean();
                            detailsBean1.setTitle(titles[0]);
                            detailsBean1.setAnswer(jsonObject.getString("title"));
                            arrayList.add(detailsBean1);

                            familyIntroInfoVO.setAuthor(jsonObject.getString("author"));
                            DetailsBean detailsBean2 = new DetailsBean();
                            detailsBean2.setTitle(titles[1]);
                            detailsBean2.setAnswer(jsonObject.getString("author"));
                            arrayList.add(detailsBean2);

                            familyIntroInfoVO.setName(jsonObject.getString("name"));
                            DetailsBean detailsBean3 = new DetailsBean();
                            detailsBean3.setTitle(titles[2]);
                            detailsBean3.setAnswer(jsonObject.getString("name"));
                            arrayList.add(detailsBean3);

                            familyIntroInfoVO.setAncestor(jsonObject.getString("ancestor"));
                            DetailsBean detailsBean4 = new DetailsBean();
                            detailsBean4.setTitle(titles[3]);
                            detailsBean4.setAnswer(jsonObject.getString("ancestor"));
                            arrayList.add(detailsBean4);

                            familyIntroInfoVO.setProvince(jsonObject.getString("province"));
                            familyIntroInfoVO.setCity(jsonObject.getString("city"));
                            familyIntroInfoVO.setArea(jsonObject.getString("area"));

                            familyIntroInfoVO.setRules(jsonObject.getString("rules"));
                            familyIntroInfoVO.setPrecepts(jsonObject.getString("precepts"));

                            DetailsBean detailsBean5 = new DetailsBean();
                            detailsBean5.setTitle(titles[4]);
                            // The fifth row joins province, city and area with no separator, e.g.
                            // "A", "B" and "C" give "ABC".
                            detailsBean5.setAnswer(jsonObject.getString("province") + jsonObject.getString("city") + jsonObject.getString("area"));
                            arrayList.add(detailsBean5);

                            familyIntroInfoVO.setNumber(jsonObject.getString("number"));

                            // Number, rules and precepts go to their own text views instead of the
                            // list, and are also kept in the VO.
                            tv_number.setText(jsonObject.getString("number"));
                            tv_rules.setText(jsonObject.getString("rules"));
                            tv_precepts.setText(jsonObject.getString("precepts"));

                            String content = jsonObject.getString("content");
                            if (!StringUtil.isEmpty(content)) {
                                // The HTML content gets a coloured link-style suffix appended, and
                                // tapping tv_content opens the detail page; when content is empty
                                // the view keeps its previous text.
                                tv_content.setText(Html.fromHtml(content + "<br><font color='#d42121'>查看详情></font></br>"));
                            }

                            familyIntroInfoVO.setId(jsonObject.getString("id"));
                        }
                        // Also runs when "data" is null, which only redraws the unchanged list.
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        ToastUtil.showToast(FamilyIntroActivity.this, msg);
                        break;
                }
                // refreshFinish(0) closes a running refresh after a parsed response; the failure
                // paths pass 1.
                if (refrashRun) {
                    refresh_layout.refreshFinish(0);
                }
            } else if (refrashRun) {
                refresh_layout.refreshFinish(1);
            }
        }

        @Override
        public void onFailure(int requestFlag, String errMsg, int errCode) {
            super.onFailure(requestFlag, errMsg, errCode);
            // A network failure also ends a running refresh in its failed state, so the header
            // does not stay open.
            if (refrashRun) {
                refresh_layout.refreshFinish(1);
            }
        }
    };


    @Override
    public void receiverDone() {
        // Broadcast-triggered reload; refrashRun is left unchanged, so the dialog shows unless a
        // pull-to-refresh has happened earlier.
        getList();
    }


    @Override
    public void onRefresh(PullDownRefreshLayout view) {
        refrashRun = true;
        getList();
    }

    /**
     * Binds each DetailsBean to one row, with the title in tv_name and the answer in tv_answer.
     */
    private class DetailsAdapter extends CommonAdapter<DetailsBean> {

        public DetailsAdapter(Context context, List<DetailsBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, DetailsBean detailsBean, int position) {
            MyTextView tv_name = (MyTextView) holder.getView(R.id.tv_name);
            MyTextView tv_answer = (MyTextView) holder.getView(R.id.tv_answer);

            tv_name.setText(detailsBean.getTitle());
            tv_answer.setText(detailsBean.getAnswer());
        }
    }


}

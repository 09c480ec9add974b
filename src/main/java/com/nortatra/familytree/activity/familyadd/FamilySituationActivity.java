/*
 * Shows a family tree's generation entries as a list and keeps the list in step with the server
 * for the tree named by the "gid" extra. The list loads on start and again whenever the
 * "com.familysituation.refresh.notice" broadcast arrives. The user can add placeholder rows, open
 * a row in PeopleAddActivity to edit it, or delete a row after confirming in a dialog. The list
 * load and the delete share one HttpCallBack, which tells them apart by request flag 0 or 1. Every
 * change goes into arrayList, which the adapter also holds, and is followed by
 * notifyDataSetChanged.
 */
package com.nortatra.familytree.activity.familyadd;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.adapter.FamilySituationAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.util.CommonReceiver;
import com.nortatra.familytree.vo.request.FamilySituationDeleteReq;
import com.nortatra.familytree.vo.request.FamilySituationReq;
import com.nortatra.familytree.vo.response.FamilySituationVO;

import commonutils.StringUtil;

import customviews.CstWarnDialog;
import customviews.ToastUtil;
import customviews.WrapListView;

import java.util.ArrayList;

import okhttp3.Headers;

/**
 * 族谱概况
 */
public class FamilySituationActivity extends BaseActivity implements FamilySituationAdapter.FamilySituationCallBack, CstWarnDialog.DialogAction,CommonReceiver.CommonReceiverCallBack {

    private WrapListView lv_list;
    private FamilySituationAdapter adapter;
    /**
     * Backing list handed to the adapter by reference, so loads, additions and removals must
     * change it in place rather than replace it.
     */
    private ArrayList<FamilySituationVO> arrayList;
    private TextView tv_right, tv_save;
    private CstWarnDialog cstWarnDialog;
    /**
     * Registered in initComponents and unregistered in onDestroy; its callback triggers a fresh
     * list load.
     */
    private CommonReceiver commonReceiver;

    @Override
    public void initComponents() {
        commonReceiver = new CommonReceiver();
        IntentFilter intentFilter= new IntentFilter();
        intentFilter.addAction("com.familysituation.refresh.notice");
        registerReceiver(commonReceiver, intentFilter);
        commonReceiver.setCallBack(FamilySituationActivity.this);
        cstWarnDialog=new CstWarnDialog(this);
        // Placeholder entry with no id and a count of 0, shown when the server returns no entries
        // or when the user taps the add button.
        defaultVO = new FamilySituationVO();
        defaultVO.aid = "代数•未知";
        defaultVO.nums = 0;
        defaultVO.seniority = "字辈•未知";
        arrayList = new ArrayList<>();
        // Built here but attached to lv_list only in initData, after the layout has been inflated.
        adapter = new FamilySituationAdapter(FamilySituationActivity.this, arrayList, R.layout.item_family_situation);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_family_situation);
        lv_list = (WrapListView) findViewById(R.id.lv_list);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_save = (TextView) findViewById(R.id.tv_save);
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDefaultItem();
            }
        });

        // Moves on to FamilyIntroActivity with the same gid and type "3"; rows are not uploaded
        // from this screen.
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("gid", getIntent().getStringExtra("gid"));
                intent.putExtra("type", "3");
                intent.setClass(FamilySituationActivity.this, FamilyIntroActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("族谱概况");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("新增");
        lv_list.setAdapter(adapter);
        // First load; later reloads come only from the refresh broadcast.
        getListData();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(commonReceiver);
        super.onDestroy();
    }

    @Override
    public void editItem(int position) {
        Intent intent = new Intent();
        intent.putExtra("gid", getIntent().getStringExtra("gid"));
        // Placeholder rows have no id, so PeopleAddActivity receives an empty id for them.
        intent.putExtra("id",arrayList.get(position).id);
        intent.setClass(FamilySituationActivity.this, PeopleAddActivity.class);
        startActivity(intent);
    }

    @Override
    public void deleteItem(int position) {
        // The position travels through the dialog and comes back in sureAndCancleAction, which
        // starts the actual delete.
        cstWarnDialog.showDialogAndSureOrCancel("您确定要删除当前族谱关系吗？", position,
                null, null, FamilySituationActivity.this);
    }

    private void addDefaultItem() {
        // Adds the shared defaultVO object itself, so repeated taps put the same instance into the
        // list several times.
        arrayList.add(defaultVO);
        adapter.notifyDataSetChanged();
    }

    private void getListData() {
        showProgressDialog(this);
        FamilySituationReq bean = new FamilySituationReq();
        bean.setGid(getIntent().getStringExtra("gid"));
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.FAMILY_SITUATION_DATA);
        request.setReqBean(bean);
        // Flag 0 tells the shared callback that the response holds the list.
        request.setRequestFlag(0);
        request.start(callback);
    }

    /**
     * Remembers the row because the callback only receives the flag; the row is removed at this
     * index once the server confirms.
     */
    private int deletePositon=-1;
    private void postDeleteItem(int position) {
        deletePositon=position;
        // Items not yet saved on the server are removed locally only
        if(StringUtil.isEmpty(arrayList.get(position).id)){
            arrayList.remove(position);
            adapter.notifyDataSetChanged();
        }else{
            showProgressDialog(this);
            FamilySituationDeleteReq bean = new FamilySituationDeleteReq();
            bean.setId(arrayList.get(position).id);
            HttpRequest request = HttpRequest.getInstance();
            request.setUrl(HttpAddress.FAMILY_SITUATION_ITEM_DELETE);
            request.setReqBean(bean);
            // Flag 1 marks a delete response in the shared callback.
            request.setRequestFlag(1);
            request.start(callback);
        }
    }

    private FamilySituationVO defaultVO;
    HttpCallBack callback = new HttpCallBack(FamilySituationActivity.this) {

        @Override
        protected void onSuccess(Headers headers, JSONObject res, int requestFlag) {
            super.onSuccess(headers, res, requestFlag);

            String code = res.getString("code");
            String msg = res.getString("msg");
            // Only the code "2000" counts as success; any other code shows the server's msg as a
            // toast and leaves the list untouched.
            if ("2000".equals(code)) {
                if (requestFlag == 0) {
                    com.alibaba.fastjson.JSONObject obj = res.getJSONObject("data");
                    if (obj != null) {
                        // Entries are read from the "gn" array inside "data", and each element is
                        // parsed into a FamilySituationVO.
                        JSONArray array = obj.getJSONArray("gn");
                        if (array != null && array.size() > 0) {
                            ArrayList<FamilySituationVO> list = new ArrayList<>();
                            for (int i = 0; i < array.size(); i++) {
                                FamilySituationVO bean = JSON.parseObject(array.getJSONObject(i).toString(), FamilySituationVO.class);
                                list.add(bean);
                            }
                            // The old contents are replaced only after every element has parsed,
                            // so a parse failure leaves the previous list on screen.
                            arrayList.clear();
                            arrayList.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty or missing "gn" array leaves exactly one placeholder row. A
                            // missing "data" leaves the list unchanged.
                            arrayList.clear();
                            addDefaultItem();
                        }
                    }
                }else  if (1 == requestFlag) {
                    // For example, confirming deletion of the row at position 2 sends its id and
                    // then removes index 2 from the list.
                    if(deletePositon!=-1) {
                        arrayList.remove(deletePositon);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                ToastUtil.showToast(FamilySituationActivity.this, msg);
            }
        }
    };

    @Override
    public void sureAndCancleAction(int position) { //代理回调信息
        postDeleteItem(position);
    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void sureAction() {

    }

    @Override
    public void receiverDone() {
        // Reloads the whole list from the server on the refresh broadcast.
        getListData();
    }
}

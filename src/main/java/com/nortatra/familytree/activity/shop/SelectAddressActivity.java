/*
 * Shows the user's saved delivery addresses in a pull-to-refresh list. From it the user can add,
 * edit or delete an address, or set one as the default. When opened from AffirmOrderActivity, the
 * user can also pick an address and return it as the result. The list load, the delete and the
 * default update send request codes 0, 1 and 2, and one listener, onSucceed, branches on that
 * code. deletePosition and defaultPosition carry the tapped row from each request to its reply,
 * and the refresh flag tells replies whether a pull gesture is waiting to be stopped.
 */
package com.nortatra.familytree.activity.shop;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.util.CommonReceiver;
import com.nortatra.familytree.vo.AddressVO;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CstWarnDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import refreshframe.PullDownRefreshLayout;
import refreshframe.PullableListView;

public class SelectAddressActivity extends BaseActivity implements CommonReceiver.CommonReceiverCallBack,
        PullDownRefreshLayout.OnRefreshListener, HttpListener<JSONObject>, CstWarnDialog.DialogAction {
    /**
     * True only while a pull-to-refresh waits for its reply; onRefresh sets it, and whichever
     * reply comes back clears it after stopping the spinner.
     */
    private boolean refresh;
    private RelativeLayout rl_nodata;
    private TextView tv_adds;
    private PullDownRefreshLayout refresh_layout;
    private PullableListView lv_list;
    private TextView tv_right;
    private ArrayList<AddressVO> arrayList;
    private CommonAdapter adapter;
    private CommonReceiver commonReceiver;
    private CstWarnDialog cstWarnDialog;
    /**
     * Row index whose delete request is in flight; the success reply removes the entry at this
     * index, and it stays -1 until a delete is sent.
     */
    private int deletePosition = -1;
    /**
     * Row index sent as the new default; the success reply marks this row 1 and every other row 0.
     */
    private int defaultPosition = -1;
    /**
     * Read from the launching intent; only the value AffirmOrderActivity turns a row tap into a
     * selection that returns a result.
     */
    public String activityName = "";

    @Override
    public void initComponents() {
        commonReceiver = new CommonReceiver();
        // Registered here and unregistered in onDestroy; setCallBack below makes this activity the
        // receiver's callback, whose receiverDone reloads the list.
        IntentFilter intentFilter = new IntentFilter("com.nortatra.standardmarket.REFRESH_ADDRESS");
        registerReceiver(commonReceiver, intentFilter);
        commonReceiver.setCallBack(this);

        cstWarnDialog = new CstWarnDialog(this);
        if (getIntent() != null) {
            activityName = getIntent().getStringExtra("activityName");
        }
        arrayList = new ArrayList<>();
        // The adapter wraps arrayList itself, so any change to arrayList appears after
        // notifyDataSetChanged; it is attached to the list view in initData.
        adapter = new CommonAdapter<AddressVO>(this, arrayList, R.layout.item_address) {
            @Override
            public void convert(AdapterViewHolder helper, AddressVO item, int position) {
                RelativeLayout rl_select = (RelativeLayout) helper.getView(R.id.rl_select);
                TextView tv_name = (TextView) helper.getView(R.id.tv_name);
                TextView tv_phone = (TextView) helper.getView(R.id.tv_phone);
                TextView tv_address = (TextView) helper.getView(R.id.tv_address);
                TextView tv_default = (TextView) helper.getView(R.id.tv_default);
                TextView tv_edit = (TextView) helper.getView(R.id.tv_edit);
                TextView tv_delete = (TextView) helper.getView(R.id.tv_delete);

                tv_name.setText(item.consignee);
                tv_phone.setText(item.mobile);
                // The parts are joined with no separator, e.g. province A, city B, area C and
                // address D show as ABCD.
                tv_address.setText(item.province + item.city + item.area + item.address);
                tv_default.setSelected(item.is_default == 1);
                // An address that is already the default shows as selected and disabled, so it
                // cannot resend the default request; other rows stay tappable.
                if (item.is_default == 1) {
                    tv_default.setEnabled(false);
                    tv_default.setText("默认地址");
                } else {
                    tv_default.setEnabled(true);
                    tv_default.setText("设置默认");
                }
                tv_default.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the row index captured for this bind; it indexes arrayList
                        // both in the request and, through defaultPosition, in the reply.
                        defaultAddressSetting(position);
                    }
                });
                rl_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a launching name a row tap does nothing; with
                        // AffirmOrderActivity the tapped AddressVO goes back in a Bundle under
                        // bundle/addressVO with RESULT_OK and the screen closes.
                        if (StringUtil.isEmpty(activityName)) {
                        } else {
                            if (activityName.equals("AffirmOrderActivity")) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("addressVO", (Serializable) arrayList.get(position));
                                intent.putExtra("bundle", bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }
                });
                tv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the editor in edit mode, passing the tapped AddressVO in the same
                        // bundle/addressVO form used for selection.
                        Intent intent1 = new Intent();
                        intent1.putExtra("type", "edit");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("addressVO", (Serializable) arrayList.get(position));
                        intent1.putExtra("bundle", bundle);
                        intent1.setClass(SelectAddressActivity.this, AddOrEditAddressActivity.class);
                        startActivity(intent1);
                    }
                });
                tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row position goes into the dialog and comes back through
                        // sureAndCancleAction, which sends the delete; nothing is removed locally
                        // until the server replies with success.
                        cstWarnDialog.showDialogAndSureOrCancel("您确认要删除当前地址吗？", position, null, null, SelectAddressActivity.this);
                    }
                });
            }
        };
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_select_address);
        tv_right = (TextView) findViewById(R.id.tv_right);
        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        tv_adds = (TextView) findViewById(R.id.tv_adds);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        // The title bar button and the empty-state button both open the editor in add mode with no
        // address.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("type", "add");
                intent.setClass(SelectAddressActivity.this, AddOrEditAddressActivity.class);
                startActivity(intent);
            }
        });
        tv_adds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("type", "add");
                intent.setClass(SelectAddressActivity.this, AddOrEditAddressActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("新增");
        titleLeftAndCenter("选择收货地址");
        lv_list.setAdapter(adapter);
        // The first load shows a progress dialog and has no pull gesture to finish, so refresh
        // starts false.
        refresh = false;
        getAddressList(true);
    }

    private void getAddressList(boolean isShowDialog) {
        Request request = new FastJsonRequest(HttpAddress.ADDRESS_LIST);
        // Requests carry the uid stored in shared preferences; code 0 routes the reply to the list
        // branch of onSucceed.
        request.add("uid", SPUtil.getString(this, "uid"));
        request(0, request, this, true, isShowDialog);
    }

    private void deletePost(int position) {
        this.deletePosition = position;
        Request request = new FastJsonRequest(HttpAddress.DELETE_ADDRESS);
        request.add("uid", SPUtil.getString(this, "uid"));
        // Sends the row's server id, while deletePosition keeps the row index for removing it
        // locally on success.
        request.add("id", arrayList.get(position).id);
        request(1, request, this, true, true);
    }

    private void defaultAddressSetting(int position) {
        this.defaultPosition = position;
        AddressVO addressVO = arrayList.get(position);
        // The whole address is resent as it stands, with only is_default set to 1.
        Request request = new FastJsonRequest(HttpAddress.ADDRESS_EDIT);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("id", addressVO.id);
        request.add("consignee", addressVO.consignee);
        request.add("mobile", addressVO.mobile);
        request.add("province", addressVO.province);
        request.add("city", addressVO.city);
        request.add("area", addressVO.area);
        request.add("address", addressVO.address);
        request.add("is_default", 1);
        request(2, request, this, true, true);
    }

    @Override
    public void onRefresh(PullDownRefreshLayout pullDownRefreshLayout) {
        refresh = true;
        getAddressList(false);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        if (jsonObject != null) {
            // A reply without a code is ignored, apart from stopping a pending refresh.
            if (StringUtil.isEmpty(jsonObject.getString("code"))) {
            } else {
                // Only code 2000 counts as success; any other code just shows the server message.
                if (jsonObject.getString("code").equals("2000")) {
                    if (0 == what) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        // address_list inside data is parsed into AddressVO; the list is cleared
                        // and refilled, so a null or empty result leaves it empty and shows the
                        // no-data view.
                        List<AddressVO> addressVOList = JSON.parseArray(jsonObject1.getString("address_list"), AddressVO.class);
                        arrayList.clear();
                        if (addressVOList != null) {
                            arrayList.addAll(addressVOList);
                        }
                        adapter.notifyDataSetChanged();
                        if (arrayList.size() == 0) {
                            isNodata(true, refresh_layout, rl_nodata);
                        } else {
                            isNodata(false, refresh_layout, rl_nodata);
                        }
                    } else if (1 == what) {
                        ToastUtil.showToast(jsonObject.getString("msg"));
                        // Removes the row at deletePosition; for this index to match, the list
                        // must hold the same rows as when the delete was sent.
                        arrayList.remove(deletePosition);
                        adapter.notifyDataSetChanged();
                        if (arrayList.size() == 0) {
                            isNodata(true, refresh_layout, rl_nodata);
                        } else {
                            isNodata(false, refresh_layout, rl_nodata);
                        }
                    } else if (2 == what) {
                        // Example: with three rows and defaultPosition 1, the flags become 0, 1,
                        // 0, leaving exactly one default.
                        for (int i = 0; i < arrayList.size(); i++) {
                            if (i == defaultPosition) {
                                arrayList.get(defaultPosition).is_default = 1;
                            } else {
                                arrayList.get(i).is_default = 0;
                            }
                            adapter.notifyDataSetChanged();
                        }
                        ToastUtil.showToast(jsonObject.getString("msg"));
                    }
                    // Stops the pull-to-refresh spinner in its success state for a successful code;
                    // any other reply stops it below in its failure state.
                    if (refresh) {
                        refresh_layout.refreshFinish(0);
                        refresh = false;
                    }
                } else {
                    ToastUtil.showToast(jsonObject.getString("msg"));
                }
            }
        }
        // refresh is still true here only when the block above did not clear it: a null body, no
        // code, or a code other than 2000.
        if (refresh) {
            refresh_layout.refreshFinish(1);
            refresh = false;
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // A transport failure shows no message; it only stops a pending pull spinner in its
        // failure state.
        if (refresh) {
            refresh_layout.refreshFinish(1);
            refresh = false;
        }
    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void sureAndCancleAction(int position) {
        deletePost(position);
    }

    @Override
    public void sureAction() {

    }

    @Override
    public void receiverDone() {
        // Reloads without a dialog and without tying the reply to a pull gesture.
        refresh = false;
        getAddressList(false);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(commonReceiver);
        super.onDestroy();
    }
}

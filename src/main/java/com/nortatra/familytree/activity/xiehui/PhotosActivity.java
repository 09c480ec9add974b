/*
 * Shows a grid of union photos, either the user's own, which can be uploaded and deleted, or a
 * member's, which are read-only, chosen by the "type" extra. initData calls getList for types 0
 * and 1 or getMemberList for 2 and 3. Both answer with request code 0, and onSucceed copies the
 * company_image or product_image array into arrayList and refreshes PhotosAdapter. A long press on
 * an own photo opens a confirm dialog whose callback runs deletePhoto with code 1; that success,
 * or a refresh broadcast reaching receiverDone, reloads the own list. Tapping a photo opens a
 * preview of the whole list at that index.
 */
package com.nortatra.familytree.activity.xiehui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.util.CommonReceiver;
import com.nortatra.familytree.vo.response.AssociationImageBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;

import customviews.CstWarnDialog;

import java.util.ArrayList;
import java.util.List;

public class PhotosActivity extends BaseActivity implements
        HttpListener, CstWarnDialog.DialogAction, CommonReceiver.CommonReceiverCallBack {
    private TextView tv_right;
    private GridView gridView;
    /**
     * Backing list shared by the adapter, deletePhoto and the preview intent; it is filled in
     * place so the adapter keeps seeing the same object.
     */
    private ArrayList<AssociationImageBean> arrayList;
    private PhotosAdapter adapter;
    /**
     * 0-公司照片 1-产品照片 2-公司照片(他人查看) 3-产品照片(他人查看)
     */
    private int type = 0;
    /**
     * Passed on to the upload and preview screens; no request in this class sends it.
     */
    private String union_user_id;
    private RelativeLayout rl_nodata;
    /**
     * Sent by getList when loading the user's own photos.
     */
    private String union_id;
    /**
     * Member record id sent by getMemberList for types 2 and 3.
     */
    private String id;
    private CommonReceiver commonReceiver;
    /**
     * One dialog is reused for every delete confirmation; its sure-and-cancel callback hands the
     * photo position back to sureAndCancleAction.
     */
    private CstWarnDialog cstWarnDialog;

    @Override
    public void initComponents() {
        // All four extras are read once here; a missing int type falls back to 0.
        union_id = getIntent().getStringExtra("union_id");
        type = getIntent().getIntExtra("type", 0);
        union_user_id = getIntent().getStringExtra("union_user_id");
        id = getIntent().getStringExtra("id");
        // The receiver registered here is unregistered in onDestroy, so each creation pairs with
        // one destruction; its callback receiverDone reloads the own list.
        commonReceiver = new CommonReceiver();
        IntentFilter commonFilter = new IntentFilter(
                "com.refresh.ryanPhotosActivity");
        this.registerReceiver(commonReceiver, commonFilter);
        commonReceiver.setCallBack(this);
        cstWarnDialog = new CstWarnDialog(this);
        arrayList = new ArrayList<AssociationImageBean>();
        // The adapter wraps arrayList itself, so later clear and addAll calls on that list
        // followed by notifyDataSetChanged are what update the grid.
        adapter = new PhotosAdapter(this, arrayList, R.layout.item_image);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_photos);
        tv_right = (TextView) findViewById(R.id.tv_right);
        gridView = (GridView) findViewById(R.id.gv_photos);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
    }

    @Override
    public void initListener() {
        // Opens the upload screen with the same type so it knows which kind of photo to store;
        // initData hides this button in types 2 and 3.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(PhotosActivity.this, UploadNowActivity.class);
                intent.putExtra("union_user_id", union_user_id);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        // A type outside 0 to 3 matches no case, so no title is set.
        switch (type) {
            case 0:
            case 2:
                titleLeftAndCenter("公司照片");
                break;
            case 1:
            case 3:
                titleLeftAndCenter("产品照片");
                break;
        }
        if (type == 2 || type == 3) {
            tv_right.setVisibility(View.GONE);
        } else {
            tv_right.setVisibility(View.VISIBLE);
        }
        tv_right.setText("上传");
        gridView.setAdapter(adapter);
        // Types 0 and 1 load by the current user's uid and union_id; any other type loads by
        // member id.
        if (type == 0 || type == 1) {
            getList(true);
        } else {
            getMemberList(true);
        }
    }

    /**
     * 获取自己的商会照片
     */
    private void getList(boolean show) {
        Request<JSONObject> request = new FastJsonRequest(
                HttpAddress.ASSOCIATION_DETAIL_PERSON);
        // The uid is read from shared preferences, so a stored login is expected.
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("union_id", union_id);
        // Request code 0 routes the reply to the list branch of onSucceed; the last argument
        // decides whether a loading indicator shows.
        request(0, request, this, false, show);
    }

    /**
     * 根据商会会员id获取会员照片
     */
    private void getMemberList(boolean show) {
        Request<JSONObject> request = new FastJsonRequest(
                HttpAddress.ASSOCIATION_MEMBER_DETAILS);
        request.add("id", id);
        // Uses the same code 0 as getList, so onSucceed cannot tell the two replies apart and
        // relies on type to pick the array key.
        request(0, request, this, false, show);
    }

    /**
     * 删除商会自己的照片
     */
    private void deletePhoto(boolean show, int position) {
        Request<JSONObject> request = new FastJsonRequest(
                HttpAddress.UNION_DELETE_PHOTOS);
        // position indexes arrayList, which must still match what the grid showed when the photo
        // was pressed.
        request.add("id", arrayList.get(position).id);
        // Code 1 sends the reply to the delete branch of onSucceed.
        request(1, request, this, false, show);
    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject js = (JSONObject) response.get();
        String msg = js.getString("msg");
        String code = js.getString("code");
        // Only a reply whose code field equals "2000" is handled; any other reply does nothing
        // here.
        if ("2000".equals(code)) {
            if (what == 0) {
                JSONObject data = (JSONObject) js.get("data");
                // Types 0 and 2 read company_image, types 1 and 3 read product_image.
                switch (type) {
                    case 0:
                    case 2:
                        // If the key is missing or not an array, neither the grid nor the no-data
                        // view changes.
                        if (data.get("company_image") != null && data.get("company_image") instanceof JSONArray) {
                            JSONArray array = (JSONArray) data
                                    .get("company_image");
                            // A non-empty array replaces the list contents, e.g. three items in
                            // the reply leave exactly three in arrayList; an empty array only
                            // swaps the grid for the no-data view.
                            if (array.size() != 0) {
                                gridView.setVisibility(View.VISIBLE);
                                rl_nodata.setVisibility(View.GONE);
                                ArrayList<AssociationImageBean> list = (ArrayList<AssociationImageBean>) JSON
                                        .parseArray(array.toString(),
                                                AssociationImageBean.class);
                                arrayList.clear();
                                arrayList.addAll(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                gridView.setVisibility(View.GONE);
                                rl_nodata.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 1:
                    case 3:
                        if (data.get("product_image") != null && data.get("product_image") instanceof JSONArray) {
                            JSONArray array = (JSONArray) data
                                    .get("product_image");
                            if (array.size() != 0) {
                                gridView.setVisibility(View.VISIBLE);
                                rl_nodata.setVisibility(View.GONE);
                                ArrayList<AssociationImageBean> list = (ArrayList<AssociationImageBean>) JSON
                                        .parseArray(array.toString(),
                                                AssociationImageBean.class);
                                arrayList.clear();
                                arrayList.addAll(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                gridView.setVisibility(View.GONE);
                                rl_nodata.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
            } else {
                // Any successful reply with a code other than 0 comes from deletePhoto: the server
                // message is shown and the own list is fetched again without a loading indicator.
                ToastUtil.showToast(msg);
                getList(false);
            }
        }
    }

    /**
     * Binds each AssociationImageBean to item_image; its listeners read the outer arrayList, type
     * and dialog.
     */
    class PhotosAdapter extends CommonAdapter<AssociationImageBean> {

        public PhotosAdapter(Context mContext, List<AssociationImageBean> mDatas, int layoutId) {
            super(mContext, mDatas, layoutId);
        }

        @Override
        public void convert(AdapterViewHolder holder, final AssociationImageBean t, final int position) {
            final ImageView iv_photo = (ImageView) holder.getView(R.id.iv_photo);
            // Loads the photo from its image field with Glide, bound to this activity's lifecycle.
            Glide.with(PhotosActivity.this).load(t.image).into(iv_photo);
            iv_photo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    String title = "您确认删除这样照片吗？";
                    // Only own-photo modes offer deletion; in types 2 and 3 the press is still
                    // consumed by returning true, so no click fires after it.
                    if (type == 0 || type == 1) {
                        cstWarnDialog.showDialogAndSureOrCancel(title, position, null, null, PhotosActivity.this);
                    }
                    return true;
                }
            });
            iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The whole list is serialized into the bundle so the preview can page through
                    // every photo starting from the tapped position.
                    bundle.putSerializable("arrayList", arrayList);
                    Intent intent = new Intent();
                    intent.setClass(PhotosActivity.this, MultiPhotoPreviewActivity.class);
                    intent.putExtra("union_user_id", union_user_id);
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        }

    }

    @Override
    public void onFailed(int what, Response response) {

    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void sureAction() {

    }

    @Override
    public void sureAndCancleAction(int position) {
        // The position given to the dialog on long press comes back here and names the photo to
        // delete.
        deletePhoto(true, position);
    }

    @Override
    public void receiverDone() {
        // A refresh broadcast reloads through getList, the own-photo request, without a loading
        // indicator.
        getList(false);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver added in initComponents before the activity is torn down.
        unregisterReceiver(commonReceiver);
        super.onDestroy();
    }

}

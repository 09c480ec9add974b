/*
 * Lets the user create a deceased relative's record, or edit one passed in as "edit_data", by
 * filling in name, description, birthday and death day, optionally attaching a portrait and a
 * death image, and posting the form to the server. initComponents decides the mode and inflates
 * two bottom popups: a camera/album chooser and a three-wheel date picker. The isHead and isBirth
 * flags are set when a row is tapped, and they record which field a later photo result or
 * confirmed date belongs to. Picked files stay in headFile and deadImgFile until newXianRenRequest
 * uploads them. On success the activity finishes, and in edit mode it returns the edited bean with
 * result code 100.
 */
package com.nortatra.familytree.activity.xinyuan;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.util.CircleImageView;
import com.nortatra.familytree.util.DateUtils;
import com.nortatra.familytree.vo.response.CiTangListBean;
import com.nortatra.familytree.vo.response.XianRenDescBean;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.CameraUtil;
import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.cstview.MyEditText;
import customviews.cstview.MyTextView;

import java.io.File;

import wheelpicker.NumericWheelAdapter;
import wheelpicker.OnWheelScrollListener;
import wheelpicker.WheelView;

public class NewXianRenActivity extends BaseActivity implements
        View.OnClickListener, HttpListener<JSONObject> {
    private RelativeLayout rl_head, rl_birthday, rl_dead_day, rl_dead_image;

    private MyEditText et_name, et_remark;

    //选择生日、忌日
    private TextView tv_birthday_num, tv_dead_day;

    //仙人图像、死亡证明
    private ImageView iv_dead_image;

    //仙人头像
    private CircleImageView iv_head;

    //开始创建、保存
    private TextView tv_ok;

    //选择头像popupwindow相关组件
    private PopupWindow headPopupWindow, birthdayPopupWindow;

    private View headView, birthdayView, birth_view;
    private MyTextView tv_camera, tv_album, tv_cancle_head;
    private RelativeLayout rl_head_bg;
    private MyTextView tv_sure, tv_cancle_birth;

    //数据
    private String uid, temple_id, pid; //祠堂id, 父辈id

    private CameraUtil cameraUtil;

    /**
     * isHead picks where the photo chooser's result goes: true for the portrait, false for the
     * death image. isBirth picks where the date picker writes: true for the birthday, false for
     * the death day. Both stay as they are until the next row tap.
     */
    private boolean isHead, isBirth;

    /**
     * Files chosen by camera or album. Null means no new image in this session, so no image part
     * is sent and an edited record keeps its server image.
     */
    private File headFile, deadImgFile;

    /**
     * Today's year, month and day, used as the starting position of the date wheels.
     */
    private int mYear = DateUtils.getYear(System.currentTimeMillis()),
            mMonth = DateUtils.getMonth(System.currentTimeMillis()),
            mDay = DateUtils.getDay(System.currentTimeMillis());
    private WheelView year;
    private WheelView month;
    private WheelView day;
    /**
     * The last date the wheels settled on, in yyyy-MM-dd form. It starts as today, so confirming
     * without scrolling fills in today's date.
     */
    private String selectedBirthDay = DateUtils.getCurrentDate("yyyy-MM-dd");

    //是否编辑仙人档
    private boolean isEdit;
    /**
     * bean is the record under edit and is present only in edit mode. data is the hall passed in
     * create mode, and only its id is used.
     */
    private XianRenDescBean bean;
    private CiTangListBean data;

    @Override
    public void initComponents() {
        uid = SPUtil.getString(this, "uid");
        // The mode depends on whether an "edit_data" extra exists. Create mode needs a "data"
        // extra whose id becomes temple_id.
        bean = (XianRenDescBean) getIntent().getSerializableExtra("edit_data");
        if (bean == null) {
            //不是编辑
            data = (CiTangListBean) getIntent().getSerializableExtra("data");
            temple_id = data.id;
            pid = getIntent().getStringExtra("pid");
            isEdit = false;
        } else {
            //编辑
            temple_id = bean.temple_id;
            pid = bean.pid;
            isEdit = true;

        }
        cameraUtil = new CameraUtil(this);
        // Both popup views are inflated here because initView looks up their children, so this
        // method has to run before initView.
        headView = LayoutInflater.from(this).inflate(R.layout.pop_transe_photo, null);
        headPopupWindow = getPopupWindow(headView);

        birthdayView = LayoutInflater.from(this).inflate(R.layout.pop_date_picker, null);
        birthdayPopupWindow = getPopupWindow(birthdayView);
        // Builds the wheels now, so the picker already sits on today's date the first time it is
        // shown.
        getDatePickerView();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_new_xian_ren);

        rl_head = (RelativeLayout) findViewById(R.id.rl_head);
        rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
        rl_dead_day = (RelativeLayout) findViewById(R.id.rl_dead_day);
        rl_dead_image = (RelativeLayout) findViewById(R.id.rl_dead_image);

        et_name = (MyEditText) findViewById(R.id.et_name);
        et_remark = (MyEditText) findViewById(R.id.et_remark);

        tv_birthday_num = (TextView) findViewById(R.id.tv_birthday_num);
        tv_dead_day = (TextView) findViewById(R.id.tv_dead_day);
        iv_dead_image = (ImageView) findViewById(R.id.iv_dead_image);
        iv_head = (CircleImageView) findViewById(R.id.iv_head);
        tv_ok = (TextView) findViewById(R.id.tv_ok);

        //照相机、相册等的布局
        tv_camera = (MyTextView) headView.findViewById(R.id.tv_camera);
        tv_album = (MyTextView) headView.findViewById(R.id.tv_album);
        tv_cancle_head = (MyTextView) headView.findViewById(R.id.tv_cancle_head);
        // This rl_head id belongs to the popup's own layout, not to the activity's rl_head row.
        // onClick's R.id.rl_head case dismisses the chooser when it is tapped.
        rl_head_bg = (RelativeLayout) headView.findViewById(R.id.rl_head);

        //确定、取消 日期选择
        tv_sure = (MyTextView) birthdayView.findViewById(R.id.tv_sure);
        tv_cancle_birth = (MyTextView) birthdayView.findViewById(R.id.tv_cancle_birth);
        birth_view = birthdayView.findViewById(R.id.birth_view);
    }

    @Override
    public void initListener() {
        // Popup controls share this activity's onClick, which tells them apart by view id. The
        // activity rows use their own listeners so they can set isHead or isBirth before opening a
        // popup.
        tv_camera.setOnClickListener(this);
        tv_album.setOnClickListener(this);
        tv_cancle_head.setOnClickListener(this);
        rl_head_bg.setOnClickListener(this);
        tv_cancle_birth.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        birth_view.setOnClickListener(this);

        rl_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralUtil.hideKeyboard(NewXianRenActivity.this);
                // Marks the next photo result as the portrait.
                isHead = true;
                headPopupWindow.showAtLocation(rl_head, Gravity.BOTTOM, 0, 0);
            }
        });
        rl_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralUtil.hideKeyboard(NewXianRenActivity.this);
                // Confirming the picker will now write into the birthday label.
                isBirth = true;
                birthdayPopupWindow.showAtLocation(rl_birthday, Gravity.BOTTOM, 0, 0);
            }
        });
        rl_dead_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralUtil.hideKeyboard(NewXianRenActivity.this);
                // Confirming will write into the death-day label. The same picker and the same
                // selectedBirthDay serve both dates.
                isBirth = false;
                birthdayPopupWindow.showAtLocation(rl_birthday, Gravity.BOTTOM, 0, 0);
            }
        });

        rl_dead_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralUtil.hideKeyboard(NewXianRenActivity.this);
                isHead = false;
                headPopupWindow.showAtLocation(rl_dead_image, Gravity.BOTTOM, 0, 0);
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newXianRenRequest();
            }
        });
    }

    /**
     * 新建仙人请求
     */
    private void newXianRenRequest() {
        // The dates are read back from the labels, which tv_sure filled or, when editing, initData
        // filled, so they are in the picker's yyyy-MM-dd form or the record's stored form.
        String name = et_name.getText().toString().trim();
        String desc = et_remark.getText().toString().trim();
        String birthday = tv_birthday_num.getText().toString().trim();
        String deadDay = tv_dead_day.getText().toString().trim();

        // Fields are checked in the order name, birthday, death day, description. The first empty
        // one shows a toast and nothing is sent.
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast("请填写先人名字");
            return;
        }
        if (StringUtil.isEmpty(birthday)) {
            ToastUtil.showToast("请选择先人生日");
            return;
        }
        if (StringUtil.isEmpty(deadDay)) {
            ToastUtil.showToast("请选择先人忌日");
            return;
        }
        if (StringUtil.isEmpty(desc)) {
            ToastUtil.showToast("请填写先人简介");
            return;
        }

        // Create mode posts to ADD_MEMBER with a pid. Edit mode swaps in an EDIT_MEMBER request
        // that identifies the record by its id and sends no pid.
        FastJsonRequest request = new FastJsonRequest(HttpAddress.ADD_MEMBER);
        if (isEdit) {
            //编辑
            request = new FastJsonRequest(HttpAddress.EDIT_MEMBER);
            request.add("id", bean.id);
        } else {
            //新增
            if (StringUtil.isEmpty(pid)) {
                request.add("pid", 0);
            } else {
                request.add("pid", pid);
            }

        }
        request.add("uid", uid);
        request.add("temple_id", temple_id);
        request.add("name", name);
        request.add("desc", desc);
        request.add("birthday", birthday);
        request.add("dead_day", deadDay);
        // A file is attached only if one was chosen in this session. Its reference is also stored
        // on the bean, so the previous screen can show the new picture without reloading.
        if (headFile != null) {
            try {
                request.add("image", new FileBinary(headFile));
                bean.headFile = headFile;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deadImgFile != null) {
            try {
                request.add("dead_image", new FileBinary(deadImgFile));

                bean.deadFile = deadImgFile;
            } catch (Exception e) {
            }
        }

        // The bean is updated before the request is sent, so onSucceed can hand the edited values
        // straight back to the caller.
        if (isEdit) {
            bean.name = name;
            bean.desc = desc;
            bean.birthday = birthday;
            bean.dead_day = deadDay;
        }
        // Uses request id 0 with this activity as the listener, so the reply arrives in onSucceed
        // or onFailed.
        request(0, request, this, false, true);
    }

    @Override
    public void initData() {
        // Depends on isEdit having been set in initComponents. Create mode leaves the form blank.
        titleLeftAndCenter(isEdit ? "编辑仙人牌" : "创建仙人牌");
        if (isEdit) {
            et_name.setMyText(bean.name);
            et_remark.setMyText(bean.desc);
            tv_dead_day.setText(bean.dead_day);
            tv_birthday_num.setText(bean.birthday);

            // A locally picked file stored on the bean takes precedence over the server image URL.
            Glide.with(this)
                    .load(bean.headFile != null ? bean.headFile : bean.image)
                    .into(iv_head);

            Glide.with(this)
                    .load(bean.deadFile != null ? bean.deadFile : bean.dead_image)
                    .into(iv_dead_image);
        }
    }

    @Override
    public void onClick(View v) {
        GeneralUtil.hideKeyboard(this);
        switch (v.getId()) {
            // This id is the chooser popup's backdrop, so tapping outside the options closes the
            // popup.
            case R.id.rl_head:
                headPopupWindow.dismiss();
                break;
            case R.id.tv_camera:
                // The camera or album is launched first. Its outcome arrives later in
                // onActivityResult, which reads isHead to decide where it goes.
                cameraUtil.selectFromCamera();
                headPopupWindow.dismiss();
                break;
            case R.id.tv_album:
                cameraUtil.selectFromeAlbum();
                headPopupWindow.dismiss();
                break;
            case R.id.tv_cancle_head:
                headPopupWindow.dismiss();
                break;
            case R.id.tv_sure:
                birthdayPopupWindow.dismiss();
                // selectedBirthDay holds whatever the wheels last settled on, no matter which row
                // opened the picker.
                if (isBirth) {
                    tv_birthday_num.setText(selectedBirthDay);
                } else {
                    tv_dead_day.setText(selectedBirthDay);
                }
                break;
            // Falls through to the cancel case, so tapping the picker's backdrop dismisses it
            // without changing either date.
            case R.id.birth_view:

            case R.id.tv_cancle_birth:
                birthdayPopupWindow.dismiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current files and images unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Request code 0 is handled as a capture whose image is cameraUtil.tempFile. Code 1 is
            // handled as an album pick whose Uri is resolved to a file path.
            if (requestCode == 0) {
                try {
                    if (isHead) {
                        headFile = cameraUtil.tempFile;
                        Glide.with(this)
                                .load(headFile)
                                .placeholder(R.mipmap.icon_head_defult)
                                .error(R.mipmap.icon_head_defult).dontAnimate()
                                .into(iv_head);
                    } else {
                        deadImgFile = cameraUtil.tempFile;
                        Glide.with(this)
                                .load(deadImgFile)
                                .placeholder(R.drawable.photo_loading)
                                .error(R.drawable.photo_error)
                                .dontAnimate()
                                .into(iv_dead_image);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 1) {
                try {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // The MediaStore DATA column gives the file path for the picked Uri. Any
                    // exception in this block is caught and only logged, and the previously chosen
                    // file stays in place.
                    Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String picturePath = cursor.getString(column_index);
                    //读取照片文件
                    if (isHead) {
                        headFile = new File(picturePath);
                        Glide.with(this)
                                .load(headFile)
                                .placeholder(R.mipmap.icon_head_defult)
                                .error(R.mipmap.icon_head_defult).dontAnimate()
                                .into(iv_head);
                    } else {
                        deadImgFile = new File(picturePath);
                        Glide.with(this)
                                .load(deadImgFile)
                                .placeholder(R.drawable.photo_loading)
                                .error(R.drawable.photo_error).dontAnimate()
                                .into(iv_dead_image);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 创建日期选择控件
     */
    private View getDatePickerView() {
        int year1 = mYear;
        int month1 = mMonth;
        int day1 = mDay;

        // year
        year = (WheelView) birthdayView.findViewById(R.id.year);
        // The year wheel spans 1800 to the current year, so an item's index is the year minus
        // 1800; for example, 2024 is index 224. Because the wheel is cyclic, scrolling past the
        // last year wraps back to 1800.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 1800, DateUtils.getYear(System.currentTimeMillis()));
        numericWheelAdapter1.setLabel("年");
        year.setViewAdapter(numericWheelAdapter1);
        year.setCyclic(true);
        year.addScrollingListener(scrollListener);

        // month
        month = (WheelView) birthdayView.findViewById(R.id.month);
        // Months 1 to 12 map to indices 0 to 11.
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, 1, 12, "%1d");
        numericWheelAdapter2.setLabel("月");
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);

        // day
        day = (WheelView) birthdayView.findViewById(R.id.day);
        // The number of days starts from the starting year and month. The wheel is rebuilt when
        // the year or month wheel settles, so only valid days can be chosen.
        initDay(year1, month1);
        day.setCyclic(true);
        day.addScrollingListener(scrollListener);
        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);

        // Today's date is converted to wheel indices here, and onScrollingFinished undoes the same
        // offsets.
        year.setCurrentItem(year1 - 1800);
        month.setCurrentItem(month1 - 1);
        day.setCurrentItem(day1 - 1);
        return birthdayView;
    }

    /**
     * Rebuilds the day wheel's adapter with entries 1 to getDay(arg1, arg2), where arg1 is the
     * year and arg2 the month from 1 to 12.
     */
    private void initDay(int arg1, int arg2) {
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 1,
                getDay(arg1, arg2), "%1d");
        numericWheelAdapter.setLabel("日");
        day.setViewAdapter(numericWheelAdapter);
    }

    /**
     * Returns the number of days in a month: 31 for months 1, 3, 5, 7, 8, 10 and 12; 30 for the
     * other months; and for February, 29 when the year is divisible by 4 and 28 otherwise. For
     * example, 2024 gives 29 and 2023 gives 28.
     */
    private int getDay(int year, int month) {
        int day = 30;
        boolean flag = false;
        switch (year % 4) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = flag ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

    /**
     * One listener serves all three wheels and acts only when a scroll settles.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Converts wheel indices back to calendar values using the offsets set in
            // getDatePickerView.
            int n_year = year.getCurrentItem() + 1800;
            int n_month = month.getCurrentItem() + 1;
            // Only a change of year or month can change the month's length. So the day wheel is
            // rebuilt when those settle and left alone when the day wheel itself moved.
            if (wheel != day) {
                initDay(n_year, n_month);
            }

            // Builds the date as yyyy-MM-dd with zero padding; for example, year 2023, month 3 and
            // day 7 give "2023-03-07".
            String selected = new StringBuilder()
                    .append((n_year)).append("-")
                    .append((n_month) < 10 ? "0"
                            + (n_month) : (n_month))
                    .append("-")
                    .append((day.getCurrentItem() + 1) < 10 ? "0"
                            + (day.getCurrentItem() + 1) : (day
                            .getCurrentItem() + 1)).toString();
            selectedBirthDay = selected;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // only the camera's temp file is ours to delete, not a picked album photo
        if (headFile != null && headFile.exists() && headFile.equals(cameraUtil.tempFile)) {
            headFile.delete();
        }
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        // The reply carries a code and a msg. "2000" counts as success; any other code only shows
        // msg and keeps the form open.
        JSONObject json = response.get();
        String code = json.getString("code");
        String msg = json.getString("msg");
        if ("2000".equals(code)) {
            ToastUtil.showToast(msg);
            //网络更新祠堂后的标记
            SPUtil.putString(this, "citang_xianren_update", "1");

            // Result code 100 with the updated bean is what XianRenActivity checks to refresh its
            // view. Create mode finishes without setting a result.
            if (isEdit) {
                Intent intent = new Intent();
                intent.putExtra("data", bean);
                setResult(100, intent);
            }

            finish();
        } else {
            ToastUtil.showToast(msg);
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }
}

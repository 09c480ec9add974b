/*
 * Shows the profile of one deceased relative passed in as the "data" extra: portrait, death image,
 * name, description and dates. Tapping the diary, photo or video row opens that list with the same
 * bean and the two hall flags, and the photo and video lists also receive uid. The "修改" button is
 * made visible only for the hall's creator. It opens NewXianRenActivity in edit mode, and a result
 * code of 100 from there brings back the edited bean, which refreshes the labels and replaces the
 * held record.
 */
package com.nortatra.familytree.activity.xinyuan;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.util.CircleImageView;
import com.nortatra.familytree.vo.response.XianRenDescBean;

import customviews.cstview.MyTextView;

/**
 * 仙人档
 */

public class XianRenActivity extends BaseActivity{
    private RelativeLayout rl_riji, rl_photo, rl_video;
    private MyTextView tv_name, tv_remark, tv_birthday_num, tv_dead_day;
    private CircleImageView iv_head;
    private ImageView iv_dead_image;
    private TextView tv_right;

    //传递过来的 详情页数据
    private XianRenDescBean data;

    //是否祠堂的创建者
    private boolean isCreateCiTang;
    //是否公共祠堂
    private boolean isPublicCiTang;

    /**
     * Taken from the intent rather than from preferences, and forwarded to the photo and video
     * lists.
     */
    private String uid;

    @Override
    public void initComponents() {
        data = (XianRenDescBean) getIntent().getSerializableExtra("data");
        //祠堂的主人建档
        isCreateCiTang = getIntent().getBooleanExtra("isCreateCiTang", false);
        // Defaults to true when the caller omits the extra, while isCreateCiTang defaults to
        // false.
        isPublicCiTang = getIntent().getBooleanExtra("isPublicCiTang", true);
        uid = getIntent().getStringExtra("uid");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_xian_ren);
        tv_right = (TextView) findViewById(R.id.tv_right);
        iv_head = (CircleImageView) findViewById(R.id.iv_head);
        tv_name = (MyTextView) findViewById(R.id.tv_name);
        tv_remark = (MyTextView) findViewById(R.id.tv_remark);
        tv_birthday_num = (MyTextView) findViewById(R.id.tv_birthday_num);
        tv_dead_day = (MyTextView) findViewById(R.id.tv_dead_day);

        rl_riji = (RelativeLayout) findViewById(R.id.rl_riji);
        rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
        rl_video = (RelativeLayout) findViewById(R.id.rl_video);

        iv_dead_image = (ImageView) findViewById(R.id.iv_dead_image);
    }

    @Override
    public void initListener() {
        rl_riji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XianRenActivity.this, XianRenDiaryListActivity.class);
                intent.putExtra("data", data);
                intent.putExtra("isCreateCiTang", isCreateCiTang);
                intent.putExtra("isPublicCiTang", isPublicCiTang);
                startActivity(intent);
            }
        });
        rl_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XianRenActivity.this, XianRenPhotosActivity.class);
                intent.putExtra("data", data);
                intent.putExtra("isCreateCiTang", isCreateCiTang);
                intent.putExtra("isPublicCiTang", isPublicCiTang);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });
        rl_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XianRenActivity.this, XianRenViedoActivity.class);
                intent.putExtra("data", data);
                intent.putExtra("isCreateCiTang", isCreateCiTang);
                intent.putExtra("isPublicCiTang", isPublicCiTang);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XianRenActivity.this, NewXianRenActivity.class);
                intent.putExtra("edit_data", data);
                // Uses request code 0. Only result code 100 is acted on in onActivityResult, so
                // backing out of the editor leaves this screen unchanged.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the code NewXianRenActivity sets after a successful edit; any other result is
        // ignored.
        if (resultCode == 100) {
            XianRenDescBean bean = (XianRenDescBean) data.getSerializableExtra("data");
            tv_name.setMyText(bean.name);
            tv_remark.setMyText(bean.desc);
            tv_dead_day.setText(bean.dead_day);
            tv_birthday_num.setText(bean.birthday);

            // Images are reloaded only when the edit picked new local files. Otherwise the server
            // images loaded in initData stay on screen.
            if (bean.headFile != null) {
                Glide.with(this)
                        .load(bean.headFile)
                        .into(iv_head);
            }
            if (bean.deadFile != null) {
                Glide.with(this)
                        .load(bean.deadFile)
                        .into(iv_dead_image);
            }
            this.data = bean;
        }
    }

    @Override
    public void initData() {
        // The title embeds the record's name, so the "data" extra must be present by the time this
        // runs.
        titleLeftAndCenter(data.name + "的仙牌位");

        tv_right.setText("修改");
        // Only the creator is shown the edit button; otherwise its visibility stays as the layout
        // sets it.
        if (isCreateCiTang) {
            tv_right.setVisibility(View.VISIBLE);
        }

        //头像
        Glide.with(this)
                .load(data.image)
                .placeholder(R.mipmap.icon_head_defult)
                .error(R.mipmap.icon_head_defult)
                .dontAnimate()
                .into(iv_head);

        //死亡逝世图片
        Glide.with(this)
                .load(data.dead_image)
                .placeholder(R.drawable.photo_loading)
                .error(R.drawable.photo_error)
                .dontAnimate()
                .into(iv_dead_image);

        tv_name.setMyText(data.name);
        tv_remark.setMyText(data.desc);
        tv_birthday_num.setMyText(data.birthday);
        tv_dead_day.setMyText(data.dead_day);
    }
}

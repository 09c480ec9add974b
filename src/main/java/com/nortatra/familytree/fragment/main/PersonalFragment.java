/*
 * Drives the personal center tab. It inflates one layout, binds its rows and counters, and sends
 * taps on them to other activities. Profile figures reach the screen in two stages. initData first
 * paints the values cached in SPUtil under "sp_" keys, then getData asks the server, and the
 * shared callback repaints the views from the returned PersonBean and writes those values back to
 * the same keys. personBean is the state shared between the network callback and the click
 * handlers, and taps that need it do nothing until a request has succeeded. Pull-to-refresh and
 * each onResume send the same request again.
 */
package com.nortatra.familytree.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.CollectHouseActivity;
import com.nortatra.familytree.activity.CommonWebActivity;
import com.nortatra.familytree.activity.FamilyRelationActivity;
import com.nortatra.familytree.activity.MyBusinessActivity;
import com.nortatra.familytree.activity.MyCouponActivity;
import com.nortatra.familytree.activity.MyFamilyCoinActivity;
import com.nortatra.familytree.activity.MyMassageActivity;
import com.nortatra.familytree.activity.MyNeedActivity;
import com.nortatra.familytree.activity.MyQRCodeActivity;
import com.nortatra.familytree.activity.MyTuiJianQRCodeActivity;
import com.nortatra.familytree.activity.SettingsActivity;
import com.nortatra.familytree.activity.ShopCouponActivity;
import com.nortatra.familytree.activity.SmartHomeActivity;
import com.nortatra.familytree.activity.SuggestionActivity;
import com.nortatra.familytree.activity.assist.EditPassWordActivity;
import com.nortatra.familytree.activity.assist.EditPersonInfoActivity;
import com.nortatra.familytree.activity.familyadd.FamilyIntroActivity;
import com.nortatra.familytree.activity.familyadd.MakeOrEditFamilyActivity;
import com.nortatra.familytree.activity.familyadd.OpenFamilyIntroActivity;
import com.nortatra.familytree.activity.ryan.MyVoiceActivity;
import com.nortatra.familytree.activity.ryan.VipIntroductionActivity;
import com.nortatra.familytree.activity.shop.MyOrderActivity;
import com.nortatra.familytree.activity.shop.SelectAddressActivity;
import com.nortatra.familytree.activity.shop.ShopActivity;
import com.nortatra.familytree.activity.shop.ShopsOrderActivity;
import com.nortatra.familytree.activity.shop.TuiGuangLvOneActivity;
import com.nortatra.familytree.activity.shop.ZhangBenActivity;
import com.nortatra.familytree.activity.xiehui.AssociationActivity;
import com.nortatra.familytree.activity.year201901.CiTangActivity;
import com.nortatra.familytree.activity.year201901.ShengHuoFuWuActivity;
import com.nortatra.familytree.activity.zone.ZoneActivity;
import com.nortatra.familytree.activity.zongqin.ZongqinFriendActivity;
import com.nortatra.familytree.activity.zyx.MyBalanceActivity;
import com.nortatra.familytree.activity.zyx.MyBranchActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseFragment;
import com.nortatra.familytree.base.TopActivity;
import com.nortatra.familytree.manager.CheckFamilyIntroManager;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.HttpRequestCallback;
import com.nortatra.familytree.util.DYJsonUtil;
import com.nortatra.familytree.vo.request.PersonBean;
import com.nortatra.familytree.vo.request.PersonFragmentReBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CornerImageView;
import customviews.cstview.MyTextView;

import okhttp3.Headers;

import refreshframe.PullDownRefreshLayout;

/**
 * 功能描述:个人中心
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener, PullDownRefreshLayout.OnRefreshListener {
    private View frag_person;
    private RelativeLayout rl_person;
    private RelativeLayout rl_business;
    private RelativeLayout rl_collect;
    private RelativeLayout rl_mytowcode;
    private RelativeLayout rl_union;
    private RelativeLayout rl_my_family;
    private RelativeLayout rl_smart_home;
    private RelativeLayout rl_alterpass;
    private RelativeLayout rl_business_com;
    private LinearLayout ll_family_relation;
    private RelativeLayout rl_setting;
    private RelativeLayout rl_myvoice;
    private RelativeLayout rl_branch;
    private RelativeLayout rl_citang;

    private LinearLayout ll_massage;
    private LinearLayout ll_familycoin;
    private LinearLayout ll_balance;
    private LinearLayout ll_zhangben;

    private CornerImageView iv_head;
    private MyTextView tv_name;
    private MyTextView tv_family;
    private MyTextView tv_massage;
    private MyTextView tv_365_vip;
    private MyTextView tv_coin;

    private PullDownRefreshLayout refresh_layout;
    /**
     * Request body for the profile call; getData builds a new one each time with the uid stored in
     * SPUtil.
     */
    private PersonFragmentReBean personReBean;

    private RelativeLayout rl_data;
    private RelativeLayout rl_family_jiyin;
    private MyTextView tv_data_scale;
    private MyTextView tv_member;
    private MyTextView tv_id;
    private MyTextView tv_balance;
    private MyTextView tv_zhangben;

    private RelativeLayout rl_zongqin;
    /**
     * Latest profile accepted from the server, null until the first accepted response; read by the
     * balance, coin and family handlers and by initDataMasseage.
     */
    private PersonBean personBean;
    /**
     * Set by onRefresh so the callbacks close the pull-down indicator; requests started from
     * initData alone find it unset until the first pull.
     */
    private boolean refrashRun;

    /**
     * Sent to VipIntroductionActivity as the "vip" extra; initDataMasseage writes 0 into it when
     * is_vip is "0", and the field starts at 0.
     */
    private int vip;
    private RelativeLayout rl_family_zone;
    private RelativeLayout rl_userhelp, rl_shenghuo_fuwu;
    private RelativeLayout rl_xingshi_shop;
    private RelativeLayout rl_address;
    private RelativeLayout rl_mytwocode_tuijian;
    private RelativeLayout rl_guanxi;
    private RelativeLayout rl_xiaoxi;
    private RelativeLayout rl_dingdan;
    private RelativeLayout rl_tuiguang;
    private ImageView iv_fu;
    private ImageView iv_gui;
    //开店专属
    private RelativeLayout rl_shangjia_dingdan;
    private RelativeLayout rl_youhuijuan;
    /**
     * Shown, together with rl_shangjia_dingdan, only when the profile reports is_show_dealer_mall
     * as 1; rl_youhuijuan above is never toggled here.
     */
    private RelativeLayout rl_shop_youhuijuan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container.
        frag_person = inflater.inflate(R.layout.frag_person, null);
        // initView must run before initListener and initData, because both dereference the view
        // fields it fills; any other order throws NullPointerException.
        initComponents();
        initView();
        initListener();
        initData();
        return frag_person;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints the cached values and requests fresh ones each time the tab resumes, not only
        // when the view is created.
        initData();
        // The mall row follows the global FamilyApplication.is_show_mall flag: visible only when
        // it equals 1, gone for any other value, and rechecked on each resume.
        rl_xingshi_shop.setVisibility(FamilyApplication.is_show_mall == 1 ? View.VISIBLE : View.GONE);
    }

    private void initComponents() {
    }

    private void initView() {
        // Passes the title text and the inflated root to the BaseFragment helper.
        titleLeftAndCenter("个人中心", frag_person);
        rl_person = (RelativeLayout) frag_person.findViewById(R.id.rl_person);//个人信息
        rl_business = (RelativeLayout) frag_person.findViewById(R.id.rl_business);
        rl_collect = (RelativeLayout) frag_person.findViewById(R.id.rl_collect);
        rl_mytowcode = (RelativeLayout) frag_person.findViewById(R.id.rl_mytowcode);//我的二维码
        rl_mytwocode_tuijian = (RelativeLayout) frag_person.findViewById(R.id.rl_mytwocode_tuijian);//推荐好友
        rl_union = (RelativeLayout) frag_person.findViewById(R.id.rl_union);
        rl_my_family = (RelativeLayout) frag_person.findViewById(R.id.rl_my_family);
        rl_smart_home = (RelativeLayout) frag_person.findViewById(R.id.rl_smart_home);//智能家居
        rl_alterpass = (RelativeLayout) frag_person.findViewById(R.id.rl_alterpass);//修改密码
        rl_business_com = (RelativeLayout) frag_person.findViewById(R.id.rl_business_com);
        ll_family_relation = (LinearLayout) frag_person.findViewById(R.id.ll_family_relation);//宗谱关系
        rl_setting = (RelativeLayout) frag_person.findViewById(R.id.rl_setting);//设置
        rl_myvoice = (RelativeLayout) frag_person.findViewById(R.id.rl_myvoice);//我的声音
        rl_branch = (RelativeLayout) frag_person.findViewById(R.id.rl_branch);//我的支谱
        rl_citang = (RelativeLayout) frag_person.findViewById(R.id.rl_citang);//祠堂

        ll_massage = (LinearLayout) frag_person.findViewById(R.id.ll_massage);//消息
        ll_familycoin = (LinearLayout) frag_person.findViewById(R.id.ll_familycoin);//族币
        ll_balance = (LinearLayout) frag_person.findViewById(R.id.ll_balance);//余额
        ll_zhangben = (LinearLayout) frag_person.findViewById(R.id.ll_zhangben);//账本

        iv_head = (CornerImageView) frag_person.findViewById(R.id.iv_head);//头像
        tv_name = (MyTextView) frag_person.findViewById(R.id.tv_name);//名字
        tv_family = (MyTextView) frag_person.findViewById(R.id.tv_family);
        tv_massage = (MyTextView) frag_person.findViewById(R.id.tv_massage);
        tv_365_vip = (MyTextView) frag_person.findViewById(R.id.tv_365_vip);
        tv_coin = (MyTextView) frag_person.findViewById(R.id.tv_coin);

        // Pull-down container whose refresh callback is this fragment's onRefresh, registered in
        // initListener.
        refresh_layout = (PullDownRefreshLayout) frag_person.findViewById(R.id.refresh_layout);

        rl_data = (RelativeLayout) frag_person.findViewById(R.id.rl_data);//资料完成度
        rl_family_jiyin = (RelativeLayout) frag_person.findViewById(R.id.rl_family_jiyin);//家庭基因
        tv_data_scale = (MyTextView) frag_person.findViewById(R.id.tv_data_scale);//资料完成进度
        tv_member = (MyTextView) frag_person.findViewById(R.id.tv_member);//会员状态
        tv_id = (MyTextView) frag_person.findViewById(R.id.tv_id);//用户id号
        tv_balance = (MyTextView) frag_person.findViewById(R.id.tv_balance);//余额
        tv_zhangben = (MyTextView) frag_person.findViewById(R.id.tv_zhangben);//账本


        rl_zongqin = (RelativeLayout) frag_person.findViewById(R.id.rl_zongqin);//宗亲
        rl_family_zone = (RelativeLayout) frag_person.findViewById(R.id.rl_family_zone);//宗族主题分区
        rl_userhelp = (RelativeLayout) frag_person.findViewById(R.id.rl_userhelp);//帮助中心

        rl_shenghuo_fuwu = (RelativeLayout) frag_person.findViewById(R.id.rl_shenghuo_fuwu);
        rl_xingshi_shop = (RelativeLayout) frag_person.findViewById(R.id.rl_xingshi_shop);//姓氏商城
        rl_address = (RelativeLayout) frag_person.findViewById(R.id.rl_address);//我的地址
        rl_guanxi = (RelativeLayout) frag_person.findViewById(R.id.rl_guanxi);
        rl_xiaoxi = (RelativeLayout) frag_person.findViewById(R.id.rl_xiaoxi);//消息
        rl_dingdan = (RelativeLayout) frag_person.findViewById(R.id.rl_dingdan);//订单
        rl_tuiguang = (RelativeLayout) frag_person.findViewById(R.id.rl_tuiguang);//推广


        iv_fu = (ImageView) frag_person.findViewById(R.id.iv_fu);
        iv_gui = (ImageView) frag_person.findViewById(R.id.iv_gui);//贵宾

        rl_shangjia_dingdan = (RelativeLayout) frag_person.findViewById(R.id.rl_shangjia_dingdan);

        rl_youhuijuan = (RelativeLayout) frag_person.findViewById(R.id.rl_youhuijuan);
        rl_shop_youhuijuan = (RelativeLayout) frag_person.findViewById(R.id.rl_shop_youhuijuan);
    }

    /**
     * Two routing styles are used. Rows registered with this fragment go through the onClick
     * switch by view id, and the rest get their own anonymous listeners below. An id only reaches
     * the switch if its view was registered here.
     */
    private void initListener() {
        refresh_layout.setOnRefreshListener(this);
        rl_person.setOnClickListener(this);
        rl_collect.setOnClickListener(this);
        rl_my_family.setOnClickListener(this);
        rl_mytowcode.setOnClickListener(this);
        rl_alterpass.setOnClickListener(this);
        rl_business.setOnClickListener(this);
        ll_massage.setOnClickListener(this);
        rl_union.setOnClickListener(this);
        rl_smart_home.setOnClickListener(this);
        rl_business_com.setOnClickListener(this);
        ll_family_relation.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        ll_familycoin.setOnClickListener(this);
        // The member label itself, not a whole row, is clickable and leads to the VIP
        // introduction.
        tv_member.setOnClickListener(this);
        rl_data.setOnClickListener(this);
        rl_zongqin.setOnClickListener(this);
        rl_myvoice.setOnClickListener(this);
        rl_guanxi.setOnClickListener(this);
        rl_xiaoxi.setOnClickListener(this);
        // Looked up inline because no field keeps this row; it only opens MyNeedActivity.
        frag_person.findViewById(R.id.rl_my_hall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, MyNeedActivity.class));
            }
        });

        ll_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until a profile has loaded, because the balance screen is handed
                // personBean.is_bind_wechat.
                if (personBean == null) return;
                startActivity(new Intent(activity, MyBalanceActivity.class).putExtra("is_bind_wechat",personBean.is_bind_wechat));
            }
        });

        rl_branch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, MyBranchActivity.class));
            }
        });

        rl_mytwocode_tuijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, MyTuiJianQRCodeActivity.class));
            }
        });
        rl_family_jiyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shared web activity with the title "家庭基因" and a fixed address written
                // here, not one built from HttpAddress.
                Intent intent1 = new Intent(activity, CommonWebActivity.class);
                intent1.putExtra("title", "家庭基因");
                intent1.putExtra("link", "http://gene-partner.example/rest/collect/toAddH5");
                startActivity(intent1);
            }
        });

        // A view holds one click listener, so this replaces the fragment listener given to
        // rl_zongqin in the list above; onClick has no case for this id in any event.
        rl_zongqin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(activity, ZongqinFriendActivity.class);
                startActivity(intent1);
            }
        });

        rl_family_zone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(activity, ZoneActivity.class);
                startActivity(intent1);
            }
        });

        rl_userhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(activity, CommonWebActivity.class);
                intent.putExtra("title", "帮助中心");
                // The help page address is built by appending the userhelp path to
                // HttpAddress.BASE_URL.
                intent.putExtra("link", HttpAddress.BASE_URL + "/note/userhelp");
                startActivity(intent);
            }
        });
        rl_citang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CiTangActivity.class);
                // Passes the signed-in uid read from SPUtil as the "uid" extra.
                intent.putExtra("uid", SPUtil.getString(activity, "uid"));
                startActivity(intent);
            }
        });
        rl_shenghuo_fuwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ShengHuoFuWuActivity.class));

            }
        });
        // Whether this row can be tapped at all depends on the is_show_mall check in onResume.
        rl_xingshi_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ShopActivity.class));
            }
        });
        rl_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, SelectAddressActivity.class));

            }
        });
        ll_zhangben.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ZhangBenActivity.class));

            }
        });
        rl_dingdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, MyOrderActivity.class));
            }
        });
        rl_tuiguang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, TuiGuangLvOneActivity.class));

            }
        });

        // Reachable only while the dealer mall flag from the last profile response keeps this row
        // visible.
        rl_shangjia_dingdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ShopsOrderActivity.class));
            }
        });

        rl_youhuijuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, MyCouponActivity.class));
            }
        });
        rl_shop_youhuijuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ShopCouponActivity.class));
            }
        });
    }


    /**
     * Fills the header from the SPUtil cache before the network answers, then calls getData. Each
     * empty value falls back to a default: the name to an empty string, family count, message
     * count and coins to "0", completion to "0%", and the ID label is hidden instead.
     */
    private void initData() {
        // The avatar is loaded only when one is cached; otherwise iv_head keeps whatever it
        // already shows.
        String sp_touxiang = SPUtil.getString(FamilyApplication.myApplication, "sp_touxiang", "");
        if (!StringUtil.isEmpty(sp_touxiang)) {
            ImageLoader.getInstance().displayImage(sp_touxiang, iv_head, GeneralUtil.getHeadOptions());
        }

        String sp_name = SPUtil.getString(FamilyApplication.myApplication, "sp_name", "");
        if (!StringUtil.isEmpty(sp_name)) {
            tv_name.setMyText(sp_name);
        } else {
            tv_name.setMyText("");
        }
        // The "0" default covers a missing key, and the else branch also covers a key stored as an
        // empty string, so the counter shows "0" in both cases.
        String sp_rnum = SPUtil.getString(FamilyApplication.myApplication, "sp_rnum", "0");
        if (!StringUtil.isEmpty(sp_rnum)) {
            tv_family.setMyText(sp_rnum);
        } else {
            tv_family.setMyText("0");
        }

        String sp_tnum = SPUtil.getString(FamilyApplication.myApplication, "sp_tnum", "0");
        if (!StringUtil.isEmpty(sp_tnum)) {
            tv_massage.setMyText(sp_tnum);
        } else {
            tv_massage.setMyText("0");
        }
        String sp_coin = SPUtil.getString(FamilyApplication.myApplication, "sp_coin", "0");
        if (!StringUtil.isEmpty(sp_coin)) {
            tv_coin.setMyText(sp_coin);
        } else {
            tv_coin.setMyText("0");
        }
        // sp_id is cached with its "ID: " prefix already attached by initDataMasseage, so it is
        // shown unchanged; for example, number 1024 is stored as "ID: 1024" and that text appears
        // here on the next paint.
        String id = SPUtil.getString(FamilyApplication.myApplication, "sp_id", "");
        if (!StringUtil.isEmpty(id)) {
            tv_id.setMyText(id);
            tv_id.setVisibility(View.VISIBLE);
        } else {
            tv_id.setVisibility(View.GONE);
        }
        String sp_data = SPUtil.getString(FamilyApplication.myApplication, "sp_data", "0%");
        if (!StringUtil.isEmpty(sp_data)) {
            tv_data_scale.setMyText(sp_data);
        } else {
            tv_data_scale.setMyText("0%");
        }

        // Called last so the cached values appear first and the response overwrites them.
        getData();
    }


    /**
     * Builds the request with the cached uid, points the HttpRequest instance at
     * HttpAddress.APP_PERSON_URL with that bean, and starts it with the callback field.
     */
    private void getData() {
        personReBean = new PersonFragmentReBean();
        personReBean.setUid(SPUtil.getString(getContext(), "uid"));
        HttpRequest rtHttps = HttpRequest.getInstance();
        rtHttps.setUrl(HttpAddress.APP_PERSON_URL);
        rtHttps.setReqBean(personReBean);
        rtHttps.start(callback);
    }

    /**
     * Shared by every profile request. It closes the refresh indicator first and applies data only
     * if the response passes DYJsonUtil's code check.
     */
    HttpRequestCallback callback = new HttpRequestCallback() {
        @Override
        protected void onSuccess(Headers headers, JSONObject jsonObject, int id) {
            super.onSuccess(headers, jsonObject, id);
            // The indicator is closed with 0 here and with 1 in onFailure, before the code check,
            // so a pull ends even when the response code is rejected.
            if (refrashRun)
                refresh_layout.refreshFinish(0);
            if (DYJsonUtil.parserJsonWithCode(jsonObject)) {
                // parserJsonWithData returns Object, hence the instanceof test before the cast; a
                // null or another type leaves personBean as it was.
                Object djsonBean = DYJsonUtil.parserJsonWithData(jsonObject, PersonBean.class);
                if (djsonBean != null && djsonBean instanceof PersonBean) {
                    personBean = (PersonBean) djsonBean;
                    if (personBean != null) {
                        // Balance and ledger come only from the response and are never cached, so
                        // before the first reply these two views keep what they showed before.
                        tv_balance.setText(personBean.money);
                        tv_zhangben.setText(personBean.book);
                        // 1 is the only value that shows a badge or merchant row; 0 or any other
                        // number hides it.
                        iv_fu.setVisibility(personBean.is_fu == 1 ? View.VISIBLE : View.GONE);
                        iv_gui.setVisibility(personBean.is_gui == 1 ? View.VISIBLE : View.GONE);
                        // Both merchant rows hang on the same flag, so they appear and disappear
                        // together.
                        rl_shangjia_dingdan.setVisibility(personBean.is_show_dealer_mall == 1 ? View.VISIBLE : View.GONE);
                        rl_shop_youhuijuan.setVisibility(personBean.is_show_dealer_mall == 1 ? View.VISIBLE : View.GONE);


                        // The label is hidden when distribute_vip_name is empty and shows the name
                        // otherwise; the same empty check guards the text.
                        tv_365_vip.setVisibility(StringUtil.isEmpty(personBean.distribute_vip_name) ? View.GONE : View.VISIBLE);
                        tv_365_vip.setText(StringUtil.isEmpty(personBean.distribute_vip_name) ? "" : personBean.distribute_vip_name);
                        // Global flags read elsewhere in the app, overwritten on each accepted
                        // response, while is_have_paypass is saved to SPUtil as an int.
                        FamilyApplication.isOpenBook = personBean.is_book_vip == 1;
                        FamilyApplication.isSetPassword = personBean.is_set_password == 1;
                        SPUtil.putInt(FamilyApplication.myApplication, "is_have_paypass", personBean.getIs_have_paypass());
                        // Runs only after personBean is set, because initDataMasseage dereferences
                        // it with no null check.
                        initDataMasseage();
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, String msg, int id) {
            super.onFailure(statusCode, msg, id);
            // Nothing is repainted on failure, so the cached values from initData stay on screen.
            if (refrashRun)
                refresh_layout.refreshFinish(1);
        }
    };

    /**
     * Mirrors initData in reverse: each non-empty field is written to its sp_ key and shown. An
     * empty field shows the default but leaves the old cached value in place, so the next initData
     * paints the last non-empty value.
     */
    private void initDataMasseage() {
        // An empty avatar clears neither the cache nor the view.
        if (!StringUtil.isEmpty(personBean.getAvatar())) {
            SPUtil.putString(FamilyApplication.myApplication, "sp_touxiang", personBean.getAvatar());
            ImageLoader.getInstance().displayImage(personBean.getAvatar(), iv_head, GeneralUtil.getHeadOptions());
        }

        if (!StringUtil.isEmpty(personBean.getUser_login())) {
            SPUtil.putString(FamilyApplication.myApplication, "sp_name", personBean.getUser_login());
            tv_name.setMyText(personBean.getUser_login());
        } else {
            tv_name.setMyText("");//用户名
        }

        if (!StringUtil.isEmpty(personBean.getRnum())) {
            SPUtil.putString(FamilyApplication.myApplication, "sp_rnum", personBean.getRnum());
            tv_family.setMyText(personBean.getRnum());//家族数
        } else {
            tv_family.setMyText("0");//家族数
        }

        if (!StringUtil.isEmpty(personBean.getTnum())) {
            SPUtil.putString(FamilyApplication.myApplication, "sp_tnum", personBean.getTnum());
            tv_massage.setMyText(personBean.getTnum());//消息数
        } else {
            tv_massage.setMyText("0");//消息数
        }

        if (!StringUtil.isEmpty(personBean.getCoin())) {
            SPUtil.putString(FamilyApplication.myApplication, "sp_coin", personBean.getCoin());
            tv_coin.setMyText(personBean.getCoin());//族币
        } else {
            tv_coin.setMyText("0");//族币
        }

        // An empty number hides the ID label but leaves sp_id as it was, so the label returns on
        // the next cached paint.
        if (!StringUtil.isEmpty(personBean.number)) {
            tv_id.setVisibility(View.VISIBLE);
            SPUtil.putString(FamilyApplication.myApplication, "sp_id", "ID: " + personBean.number);
            tv_id.setMyText("ID: " + personBean.number);//id
        } else {
            tv_id.setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(personBean.completion)) {
            SPUtil.putString(FamilyApplication.myApplication, "sp_data", personBean.completion);
            tv_data_scale.setMyText(personBean.completion);
        } else {
            tv_data_scale.setMyText("0%");
        }
        //是否否为会员
        if (!StringUtil.isEmpty(personBean.is_vip)) {
            // Only a non-empty is_vip changes the label. "0" shows the non-member text and sets
            // vip to 0, any other value shows vip_name, and an empty is_vip leaves both label and
            // vip untouched.
            if ("0".equals(personBean.is_vip)) {
                tv_member.setText("未开通会员");
                vip = 0;
            } else {
                tv_member.setText(personBean.vip_name);
            }
        }
    }

    /**
     * Dispatches by view id for the rows registered with this fragment; ids without a case do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_collect://我的房产
                startActivity(new Intent(getContext(), CollectHouseActivity.class));
                break;
            case R.id.rl_my_family://我的宗祠
                // CheckFamilyIntroManager chooses which callback runs: onSuccess opens a family
                // screen chosen from the profile, and onGoOpen opens OpenFamilyIntroActivity
                // instead.
                CheckFamilyIntroManager.check((TopActivity) activity, new CheckFamilyIntroManager.onCheckListener() {
                    @Override
                    public void onSuccess() {
                        // Does nothing before personBean has loaded.
                        if (personBean == null) return;
                        // usergid picks the target. Empty or "0" opens the create screen with type
                        // "add"; any other value, for example "57", opens FamilyIntroActivity with
                        // type "3" and gid "57".
                        String usergid = personBean.getUsergid();//0没加入宗祠 非0加入了宗祠
                        Intent intent=new Intent();
                        if (StringUtil.isEmpty(usergid) || usergid.equals("0")) {
                            intent.putExtra("type", "add");
                            intent.setClass(activity, MakeOrEditFamilyActivity.class);
                        }else{
                            intent.putExtra("type","3");
                            intent.putExtra("gid",usergid);
                            intent.setClass(activity, FamilyIntroActivity.class);
                        }
                        startActivity(intent);
                    }

                    @Override
                    public void onGoOpen() {
                        Intent intent=new Intent();
                        intent.setClass(activity,OpenFamilyIntroActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.rl_mytowcode://我的二维码
                startActivity(new Intent(getContext(), MyQRCodeActivity.class));
                break;
            case R.id.rl_alterpass://修改密码
                startActivity(new Intent(getContext(), EditPassWordActivity.class));
                break;
            case R.id.rl_business://我的商铺
                startActivity(new Intent(getContext(), MyBusinessActivity.class));
                break;
            case R.id.ll_massage://消息
            // The header message block and the message row share one target.
            case R.id.rl_xiaoxi://消息
                startActivity(new Intent(getContext(), MyMassageActivity.class));
                break;
            case R.id.rl_union:
                startActivity(new Intent(getContext(), AssociationActivity.class));

                break;
            case R.id.rl_smart_home://智能家居
                startActivity(new Intent(getContext(), SmartHomeActivity.class));
                break;
            case R.id.rl_business_com:
                startActivity(new Intent(getContext(), SuggestionActivity.class));
                break;
            // The relation block and rl_guanxi both open the same screen with the cached uid.
            case R.id.ll_family_relation://我的宗谱
            case R.id.rl_guanxi:
                Intent intent = new Intent(getContext(), FamilyRelationActivity.class);
                        intent.putExtra("uid", SPUtil.getString(activity, "uid"));
                        startActivity(intent);
                break;
            case R.id.rl_setting://设置
              Intent intent1 = new Intent(getContext(), SettingsActivity.class);
                // Passes the completion text as currently shown, which is the server value, the
                // cached value or "0%".
                intent1.putExtra("tv_data_scale", tv_data_scale.getText().toString().trim());
                startActivity(intent1);
                break;
            case R.id.ll_familycoin://族币
                // Leaves the switch without navigating until a profile has loaded, because the
                // coin screen is handed is_bind_wechat.
                if (personBean == null) break;
                startActivity(new Intent(getContext(), MyFamilyCoinActivity.class).putExtra("is_bind_wechat",personBean.is_bind_wechat));
                break;
            // The completion row and the personal info row both lead to the profile editor.
            case R.id.rl_data://资料完成度
            case R.id.rl_person://个人信息
                startActivity(new Intent(getContext(), EditPersonInfoActivity.class));
                break;
            case R.id.tv_member://会员中心
                Intent intent2 = new Intent(getContext(), VipIntroductionActivity.class);
                // Carries whatever vip holds at tap time.
                intent2.putExtra("vip", vip);
                startActivity(intent2);
                break;
            case R.id.rl_myvoice://我的声音
                startActivity(new Intent(getContext(), MyVoiceActivity.class));
                break;
        }
    }

    @Override
    public void onRefresh(PullDownRefreshLayout pullDownRefreshLayout) {
        // Set before the request so the callback closes the indicator; only getData runs here, so
        // the cached values are not repainted first.
        refrashRun = true;
        getData();
    }

}

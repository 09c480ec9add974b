/*
 * Holds the relative paths of a remote HTTP API, each joined once onto one shared base address, so
 * other code can read a ready-made endpoint string from a static field. Every value is built when
 * the class is first initialised, in the order the fields are written. BASE_URL comes first, and
 * every later field is BASE_URL plus a path that starts with a slash. Some fields are final and
 * others are not. None is a compile-time constant, because BASE_URL itself is not final. The
 * endpoints fall into groups by their first path segment: album, diary, user, hometown, relations,
 * genealogy, coin, branch, distribute, money, pos, union, clanfriends, familycircle, temple,
 * goods, book, ancestor and coupon.
 */
package com.nortatra.familytree.attre;

/**
 * The class has only static fields and no methods or constructor logic, so it is never meant to be
 * used as an object; callers read its fields directly, for example HttpAddress.DIARY_ADD. The
 * class is initialised on the first such read, and that is when every concatenation below runs,
 * top to bottom. A field that is declared before BASE_URL and reads it by the qualified name
 * HttpAddress.BASE_URL would see null and become a string such as "null/album/lst". Reading it by
 * its simple name there would not compile.
 */
public class HttpAddress {

    /**
     * Prefix of every endpoint in this class. It has no trailing slash and every path below starts
     * with one, so each join gives exactly one slash between them; a base ending in "/" would give
     * "//" in every URL. It is not final, so other code can reassign it. Fields already built keep
     * the old prefix: MY_PHOTO_LIST is fixed to the old base plus "/album/lst" at class
     * initialisation. Only code that joins BASE_URL again after the change sees the new value.
     */
    public static String BASE_URL = "https://api.service.example/api";
    /***
     * photos url
     * 个人Zone模块
     */
    public static String MY_PHOTO_LIST = BASE_URL + "/album/lst";
    /***
     * 家人
     */
    public static String MY_PHOTO_OTHER_LIST = BASE_URL + "/album/other_lst";
    /**
     * Like the two album lists above, this field is a public non-final static. Any class can
     * overwrite it at runtime, and the change affects only this one field, not its neighbours or
     * BASE_URL.
     */
    public static String NEW_PHOTOS = BASE_URL + "/album/add";
    /**
     * The album group shares the "/album/" segment. Each string is spelled out on its own here, so
     * a change to that segment on the server means editing each of these fields one by one.
     */
    public static String EDIT_PHOTOS = BASE_URL + "/album/edit";
    /**
     * The field is named DETELE_PHOTOS as it stands, and callers must use that exact identifier.
     * Its path "/album/del" is a different string from DEL_ONE_PHOTO's "/album/delone" two lines
     * below, so the two are separate endpoints.
     */
    public static String DETELE_PHOTOS = BASE_URL + "/album/del";
    /**
     * The path here is "/album/detail", but the field name does not share that word. To find the
     * field for a given path, search for the path string rather than guessing from the field
     * names.
     */
    public static String PHOTO_PHOTOS = BASE_URL + "/album/detail";
    /**
     * The paths "/album/del" and "/album/delone" share a prefix but are matched as whole strings
     * when requests are built. Shortening or changing one of them does not affect the other.
     */
    public static String DEL_ONE_PHOTO = BASE_URL + "/album/delone";
    /**
     * This is the last field of the album block. MY_ZONE, OTHER_ZONE, LOCATION_IS_COMPLETE and
     * LOCATION_COMPLETE further down also use "/album/" but are declared away from this group.
     */
    public static String UPLOADPHOTO = BASE_URL + "/album/uploadphoto";
    /***
     * diary url
     */
    public static String MY_DIARY_LIST = BASE_URL + "/diary/lst";
    /**
     * The diary endpoints from MY_DIARY_LIST down to DIARY_CATEGORY share the "/diary/" segment.
     * DIARY_LST_CATE, DIARY_LST_OTHER_CATE and DIARY_DIARYCATEINFO later in the class use the same
     * segment.
     */
    public static String DIARY_DETAIL = BASE_URL + "/diary/detail";
    /**
     * As with the other non-final fields in this block, reassigning DIARY_ADD at runtime redirects
     * only the calls that read the field after the assignment; values already copied elsewhere
     * keep the old string.
     */
    public static String DIARY_ADD = BASE_URL + "/diary/add";
    /**
     * Building the URL needs no ID or query part; any record identifier has to be sent by the
     * caller, because this string is only base plus "/diary/edit".
     */
    public static String DIARY_EDIT = BASE_URL + "/diary/edit";
    /**
     * Like every field here, this is a plain String with no parameters, so one value serves every
     * diary. Whatever tells the server which entry to act on is not part of this field.
     */
    public static String DIARY_DEL = BASE_URL + "/diary/del";
    /**
     * Ends with the same text, "/diary/diarycateinfo", as the final field DIARY_DIARYCATEINFO
     * declared further down. The two are independent fields: editing or reassigning one leaves the
     * other unchanged, so code that uses both must keep them in step by hand.
     */
    public static String DIARY_CATEGORY = BASE_URL + "/diary/diarycateinfo";

    /***
     * 用户的相关操作
     */
    public static String MY_FAMILY_COIN = BASE_URL + "/user/mycoin";
    /**
     * Belongs to the "/user/" group started by MY_FAMILY_COIN just above. Other "/user/"
     * endpoints, such as login, register and info, are declared much later as final fields.
     */
    public static String MY_TWO_CODE = BASE_URL + "/user/mycode";
    /***
     * 个人中心三个大块
     */
    public static String MY_ZONE = BASE_URL + "/album/myspace";
    /***
     * 乡音大厅提交需求
     */
    public static String SUB_NEED = BASE_URL + "/hometown/reward";
    /***
     * 需求大厅
     */
    public static String NEED_HALL = BASE_URL + "/hometown/rewardlst";
    /***
     * 上传录音
     */
    public static String HOMETOWN_UPLOAD = BASE_URL + "/hometown/add";
    /***
     * 提交回答
     */
    public static String NEED_ANSWER = BASE_URL + "/hometown/answer";
    /***
     * 获取家族树
     */
    public static String SHOW_TREE = BASE_URL + "/relations/showtree";
    /***
     * 朋友圈
     */
    public static String OTHER_ZONE = BASE_URL + "/album/hisspace";


    /**
     * The path is under "/user/", not "/relations/", even though the relation endpoints nearby use
     * "/relations/". Go by the path string, not by where the field sits in the class.
     */
    public static String UPDATE_FRIENDSHIP = BASE_URL + "/user/friendship";

    // 登录
    public static final String APP_LOG_URL = BASE_URL + "/user/login";

    //添加好友请求
    public static final String APP_ADDFRIEND_URL = BASE_URL + "/relations/add";

    //获取语录
    public static final String APP_LIANGUAGE_URL = BASE_URL + "/hometown/homedetail";

    //用户修改编辑
    public static final String APP_EDIT_URL = BASE_URL + "/user/editmy";

    //用户详细信息
    public static final String APP_PERSON_URL = BASE_URL + "/user/info";

    //注册请求
    public static final String APP_RSGIST_URL = BASE_URL + "/user/register";


    //修改手机号码
    public static final String APP_CHANGEPHONE_URL = BASE_URL + "/user/changemobile";

    //发送验证码
    public static final String APP_GODE_URL = BASE_URL + "/user/sendmessage";

    //找回密码
    public static final String APP_FINDPASS_URL = BASE_URL + "/user/findpass";

    //修改密码
    public static final String APP_ALTERPASS_URL = BASE_URL + "/user/changepass";

    //处理好友请求
    public static final String APP_PASSFRIEND_URL = BASE_URL + "/relations/pass";

    //名人录
    public static final String FAMOUS_LIST = BASE_URL + "/celebrity/lst";

    //首页数据
    public static final String HOME_DATA = BASE_URL + "/relations/index";

    //家谱列表
    public static final String FAMILY_LIST = BASE_URL + "/genealogy/lst";


    //收集全部通讯录
    public static final String TOTAL_COLLECT_LIST = BASE_URL + "/collection/lst";

    //查询或是邀请好友
    public static final String TOTAL_FRIENDDATA_LIST = BASE_URL + "/relations/persondetail";

    //系统通知
    public static final String TOTAL_MYMASSAGE_LIST = BASE_URL + "/user/mynotice";

    //已读(删除)通知消息
    public static final String MASSAGE_MAKEREAD = BASE_URL + "/user/readmynotice";

    //家族族谱详情
    public static final String FAMILY_DETAILS = BASE_URL + "/genealogy/detail";

    //名人录详情
    public static final String FAMOUS_DETAILS = BASE_URL + "/celebrity/detail";

    //我的通讯录
    public static final String MINE_COLLECT = BASE_URL + "/collection/mycollection";

    //系统消息
    public static final String SYSTEM_MESSAGE = BASE_URL + "/note/sysmessage";

    // 我的族谱
    public static final String MINE_FAMILY = BASE_URL + "/genealogy/lst";

    // 查看/通讯录详情 联系人详情
    public static final String COLLECT_DETAIL = BASE_URL + "/collection/ctinfo";

    // 乡音大厅
    public static final String SAYING_HALL_LIST = BASE_URL + "/hometown/lst";

    // 删除语录
    public static final String DELETE_SYAINGHALL_ITEM = BASE_URL + "/hometown/delete_voice";

    // 我的需求
    public static final String MY_NEED = BASE_URL + "/hometown/myord";

    // 我的问题，我的回答
    public static final String MY_PROBLEM = BASE_URL + "/hometown/detail";

    // 确认是否解决
    public static final String HOMETOWN_CONFIRM = BASE_URL + "/hometown/confirm";

    // 删除我的回答
    public static final String DELETE_ANSWER = BASE_URL + "/hometown/delmyanswer";

    // 使用帮助
    public static final String USER_HELP = BASE_URL + "/note/coinhelp";
    // 家钱付款
    public static final String COIN_PAY = BASE_URL + "/coin/recharge";

    // 好友请求详情
    public static final String FRIEND_PASS = BASE_URL + "/relations/relationsnotice";
    // 通过好友申请
    public static final String PASS = BASE_URL + "/relations/pass";
    // 拒绝
    public static final String NOPASS = BASE_URL + "/relations/unpass";
    // 添加通讯录
    public static final String ADD_COLLECT = BASE_URL + "/collection/add";

    // 通讯录信息编辑
    public static final String EIDT_COLLECT = BASE_URL + "/collection/edit";

    // 删除通讯录
    public static final String DELETE_COLLECT = BASE_URL + "/collection/del";

    // 寻求业务合作
    public static final String BUSINESS_COOP = BASE_URL + "/user/joinus";

    // 通讯录点赞
    public static final String COLLECT_THUMB = BASE_URL + "/collection/favorites";

    // 升级版本
    public static final String UPDATE_VERSION = BASE_URL + "/system/upgrade";

    // 闪屏
    public static final String SPLASH = BASE_URL + "/user/start";

    // 注册页协议
    public static final String REGISTER_DELEGATE = BASE_URL + "/note/registration";

    // 修改注册手机号
    public static final String PHONE_CHANGE = BASE_URL + "/user/changemobile";
    // 找亲人
    public static final String RELATIONS_SEARCHBUDDY = BASE_URL + "/relations/searchbuddy";
    // 保存身份
    public static final String RELATIONS_SAVEIDENTITY = BASE_URL + "/relations/saveidentity";
    // 申请名人录
    public static final String CELEBRITY_APPLY = BASE_URL + "/celebrity/apply";

    // 分享链接
    public static final String USER_SHARELINKS = BASE_URL + "/note/sharelinks";

    //我的身价
    public static final String MEMBER_MEMBERPRICE = BASE_URL + "/member/memberprice";

    //开通会员扫码充值
    public static final String VIP_RECHARGE = BASE_URL + "/vip/recharge";

    // 新建自己的族谱
    public static final String MAKE_FAMILYTREE = BASE_URL + "/genealogy/add";

    // 修改自己的族谱
    public static final String EDIT_FAMILYTREE = BASE_URL + "/genealogy/editmygene";

    // 家庭关系 获取数据
    public static final String FAMILY_SITUATION_DATA = BASE_URL + "/genealogy/detailrelation";

    // 家庭关系 item删除
    public static final String FAMILY_SITUATION_ITEM_DELETE = BASE_URL + "/genealogy/delrelation";

    /**
     * From here the genealogy fields are final. Because BASE_URL is not a constant, this value is
     * still computed when the class is initialised rather than inlined into callers. It also
     * cannot be used as a switch case label or an annotation value.
     */
    public static final String FAMILY_PEOPLE_ADD  = BASE_URL + "/genealogy/addall";

    /**
     * Resolves to the base followed by "/genealogy/detailsomebody". Like its neighbours, it
     * carries no query string, so any parameters must be sent separately by the caller.
     */
    public static final String ALGEBRA_SHOW  = BASE_URL + "/genealogy/detailsomebody";

    /**
     * Sits under the same "/genealogy/" segment as FAMILY_PEOPLE_ADD and ALGEBRA_SHOW. All three
     * are built by the same single concatenation step when the class is initialised.
     */
    public static final String FAMILY_DOWNLOAD  = BASE_URL + "/genealogy/applydown";

    /**
     * Uses the "/note/" segment, like USER_HELP, REGISTER_DELEGATE and the agreement and policy
     * fields. It is grouped here by use rather than by path prefix.
     */
    public static final String FAMILY_H5_DETAILS  = BASE_URL + "/note/genedetail";


    /**
     * This field and FAMILY_SITUATION_ITEM_DELETE both act on "…relation" paths under
     * "/genealogy/". Their paths differ only in the final word, so check the exact text when
     * changing either.
     */
    public static final String FAMILY_PEOPLE_EDIT  = BASE_URL + "/genealogy/editrelation";


    /**
     * The next four fields share the "/virtualrelation/" segment, with add, edit, info and del as
     * the final parts. That is the only group in the class with exactly those four suffixes.
     */
    public static final String VIRTUALRELATION_ADD  = BASE_URL + "/virtualrelation/add";


    /**
     * Final like its three siblings. Assigning to it from other code is a compile error, unlike
     * the non-final fields declared after HAPPYVIDEO_DETAIL.
     */
    public static final String VIRTUALRELATION_EDIT  = BASE_URL + "/virtualrelation/edit";


    /**
     * Built by the same pattern as its neighbours: base, then "/virtualrelation/", then the action
     * word. Here the action word is "info".
     */
    public static final String VIRTUALRELATION_INFO  = BASE_URL + "/virtualrelation/info";


    /**
     * This is the last of the "/virtualrelation/" fields. The "del" suffix matches "/album/del"
     * and "/diary/del" elsewhere, but each path differs by its first segment, so they never
     * collide.
     */
    public static final String VIRTUALRELATION_DEL  = BASE_URL + "/virtualrelation/del";

    // 家币提现
    public static final String COIN_WITHDRAWALS = BASE_URL + "/coin/withdrawals";

    // 	微信一键登录
    public static final String WEIXIN_LOGIN = BASE_URL + "/user/weixin_login";
    // 获取验证码,绑定账号
    public static final String WEIXIN_LOGIN_BINDMOBILE = BASE_URL + "/user/weixin_login_bindmobile";
    // 	设置密码
    public static final String WEIXIN_LOGIN_SETPASSWORD = BASE_URL + "/user/weixin_login_setpassword";

    // 开心一刻 视频轮播图
    public static final  String HAPPYVIDEO_DETAIL = BASE_URL + "/happyvideo/detail";

    /**
     * Declared without final, between final neighbours. This field can be reassigned at runtime
     * while COIN_WITHDRAWALS above and PASSWORD_PAYEDIT below cannot.
     */
    public static String COIN_RECORD = BASE_URL + "/coin/record";

    /**
     * Also non-final. It shares the "/password/" segment with PASSWORD_PAYEDIT and KEY_SET, which
     * are final.
     */
    public static String PASSWORD_PAYFORGET = BASE_URL + "/password/payforget";

    // 	资金密码修改
    public static final String PASSWORD_PAYEDIT  = BASE_URL + "/password/payedit";

    /**
     * The "/user/memorial_day_" fields are spread out: list here, add two lines down, and del
     * after DIARY_DIARYCATEINFO. They are not declared side by side.
     */
    public static final String MEMORY_DAY_LIST  = BASE_URL + "/user/memorial_day_list";

    /**
     * The path ends in "memorial_day_add", while the field name uses different wording. Tie
     * callers to this identifier, not to the path.
     */
    public static final String ADD_MEMORY_DAY  = BASE_URL + "/user/memorial_day_add";
    /**
     * Same path text as DIARY_CATEGORY near the top. This one is final and that one is not, so
     * only DIARY_CATEGORY can drift from this value at runtime.
     */
    public static final String DIARY_DIARYCATEINFO  = BASE_URL + "/diary/diarycateinfo";

    /**
     * Completes the memorial-day trio with list and add. Each is a separate literal, so renaming
     * the "/user/memorial_day_" prefix means editing all three.
     */
    public static final String DELETE_MEMORY_DAY  = BASE_URL + "/user/memorial_day_del";

    /**
     * Path "/diary/lst_cate", distinct from "/diary/lst" at the top of the class; the two differ
     * by the "_cate" suffix.
     */
    public static final String DIARY_LST_CATE = BASE_URL + "/diary/lst_cate";

    /**
     * Pairs with DIARY_LST_CATE above in the same way that MY_PHOTO_OTHER_LIST pairs with
     * MY_PHOTO_LIST: the "other" variant is a separate path.
     */
    public static final String DIARY_LST_OTHER_CATE = BASE_URL + "/diary/lst_other_cate";

    //我的声音列表
    public static final String MY_VOICE = BASE_URL + "/myvoice/voices";

    //记家笔记详情
    public static final String NOTEDETAIL = BASE_URL + "/note/notedetail";


    //分享视频
    public static final String SHAREVIDEO = BASE_URL + "/note/sharevideo";

    //语录 banner 乡音大厅banner
    public static final String SAYING_BANNER = BASE_URL + "/hometown/hometown_banner";

    //点赞，取消赞
    public static final String HALL_ZHAN = BASE_URL + "/hometown/like";

    //判断有没资金密码
    public static final String CHECK_KEY = BASE_URL + "/coin/is_have_pay_pass";

    //设置支付密码
    public static final String KEY_SET = BASE_URL + "/password/payadd";

    //传家币
    public static final String LOCAL_MONEY_TRANSE = BASE_URL + "/coin/collection";

    //上传视频
    public static final String UPLOAD_VIDEO = BASE_URL + "/happyvideo/upload_video";

    //编辑视频（修改封面或则简介）
    public static final String edit_video = BASE_URL + "/happyvideo/edit_video";

    //删除视频
    public static final String DEL_VIDEO = BASE_URL + "/happyvideo/del_video";

    //计算多少家币才能开通会员
    public static final String VIP_OPEN_CHECK = BASE_URL + "/member/vip_calculate";

    //通过赠送家币去提升用户会员等级
    public static final String LOCAL_CHARGE_VIP = BASE_URL + "/vip/coinrecharge";

    //我的故事
    public static final String MY_VOICES = BASE_URL + "/hometown/my_voices";

    //删除好友、族嫂
    public static final String DEL_RELATION = BASE_URL + "/relations/del_relation";


    /**
     * The "/branch/" endpoints start here. COIN_USER_LOG_SUM near the end of the class also uses
     * "/branch/" but is declared apart from this block.
     */
    public static final String BRANCH_INDEX = BASE_URL + "/branch/index";

    /**
     * Like every field in this block, its value is fixed at class initialisation: base plus
     * "/branch/add".
     */
    public static final String BRANCH_ADD = BASE_URL + "/branch/add";


    /**
     * Part of the add/edit/delete set for "/branch/". The delete path here ends in "delete", not
     * "del" as in the album and diary groups.
     */
    public static final String BRANCH_EDIT = BASE_URL + "/branch/edit";

    /**
     * Spelled "/branch/delete". Callers that build delete requests for different groups must use
     * each group's own field and not assume a shared suffix.
     */
    public static final String BRANCH_DELETE = BASE_URL + "/branch/delete";

    /**
     * Concatenated without spaces around the plus sign. That is formatting only; the value is base
     * plus "/branch/coin_log_sum", like the others.
     */
    public static final String  BRANCH_COIN_LOG_SUM =   BASE_URL+"/branch/coin_log_sum";

    /**
     * Shares the "coin_log_" stem with the field above; "sum" and "list" are separate endpoints.
     */
    public static final String  BRANCH_COIN_LOG_LIST =   BASE_URL+"/branch/coin_log_list";

    /**
     * The "/money/" fields are spread over this line, MONEY_MY_MONEY, the freeze log, the record
     * and the withdrawals fields below.
     */
    public static final String  MONEY_BIND_WECHAT = BASE_URL + "/money/bind_wechat";


    /**
     * Final, with a value set once when the class is first loaded. It shares "/money/" with
     * MONEY_BIND_WECHAT.
     */
    public static final String  MONEY_MY_MONEY = BASE_URL + "/money/my_money";

    /**
     * Field names in the FENXIAO_ group point to "/distribute/" paths. Find them by field name,
     * since the path segment is different.
     */
    public static final String FENXIAO_FIRST_HEAD = BASE_URL + "/distribute/my_distribute_info";

    /**
     * Named FENXIAO_FIRST_LSIT as it stands. Its path is "/distribute/member_list".
     */
    public static final String FENXIAO_FIRST_LSIT = BASE_URL + "/distribute/member_list";

    /**
     * This path is "/distribute/index". FENXIAO_OPEN, FREE_RECHARGE, FENXIAO_XUFEI and
     * RECHARGE_VIP further on use the same segment.
     */
    public static final String  FENXIAO_OPEN_TYPE = BASE_URL + "/distribute/index";
    // 会员扫码充值家币
    public static final String  FENXIAO_OPEN = BASE_URL + "/distribute/recharge";
    // 免费开通 提交
    public static final String FREE_RECHARGE =  BASE_URL + "/distribute/free_recharge";

    //分销续费VIP
    public static final String FENXIAO_XUFEI = BASE_URL + "/distribute/renew_fee_vip";

    //冻结的现金
    public static final String MONEY_FREEZE_MONEY_LOG = BASE_URL + "/money/freeze_money_log";

    /**
     * Its path is "/money/record". It is a different path from COIN_RECORD's "/coin/record", even
     * though the last part is the same.
     */
    public static final String MONEY_RECORD = BASE_URL + "/money/record";

    /**
     * Its path is "/money/withdrawals", distinct from COIN_WITHDRAWALS ("/coin/") and WITHDRAWALS
     * ("/book/"). All three end in the same word but differ in the first segment.
     */
    public static final String MONEY_WITHDRAWALS = BASE_URL + "/money/withdrawals";

    // 	当地pos机
    public static final String LOCAL_POS = BASE_URL +  "/pos/index";

    /**
     * Belongs to the "/pos/" group started by LOCAL_POS. POS_TEXT, much later, also uses "/pos/".
     */
    public static final String TUIGUANG_POS_LIST  = BASE_URL + "/pos/other_bind";

    /**
     * The field is named BIND_POST but points to "/pos/bind". There is no extra space between the
     * plus sign and the base name; the value is still base plus path.
     */
    public static final String BIND_POST =BASE_URL + "/pos/bind";

    /**
     * Pairs with BIND_POST; "/pos/unbind" is the matching reverse path.
     */
    public static final String UNBIND_POST = BASE_URL  + "/pos/unbind";

    /**
     * Named POST_RECORD, with path "/pos/record". Compare it with MONEY_RECORD and COIN_RECORD,
     * which share the last segment but not the first.
     */
    public static final String POST_RECORD = BASE_URL + "/pos/record";

    // 协会列表
    public static final String ASSOCIATION_LIST = BASE_URL + "/union/index";

    // 协会详情
    public static final String ASSOCIATION_DETAILS  = BASE_URL + "/union/info";


    // 协会搜索结果
    public static final String ASSOCIATION_SEARCH_RESULT  = BASE_URL + "/union/search_union";

    // 申请加入协会
    public static final String APPLY_JOIN_ASSOCIATION = BASE_URL  + "/union/apply_join_union";

    // 	协会会员列表

    public static final String ASSOCIATION_MEMBER_LIIST =  BASE_URL + "/union/union_user";

    // 	协会会员详情查询
    public static final String  ASSOCIATION_MEMBER_DETAILS  =BASE_URL + "/union/union_user_info";

    // 	我申请过的协会
    public static final String ASSOCIATION_MY_APPLY  = BASE_URL + "/union/my_apply";

    //会员申请
    public static final String ASSOCIATION_APPLY = BASE_URL + "/union/apply";

    // 	查看自己的信息
    public static final String ASSOCIATION_DETAIL_PERSON  =BASE_URL + "/union/union_self_info";

    // 	修改自己的信息
    public static final String ASSOCIATION_DETAIL_PERSON_EDIT= BASE_URL + "/union/edit_union_user_info";

    // 	我的认证列表

    public static final String MY_VERIFY_LIST =BASE_URL+ "/union/my_union_verify";


    // 审核通过
    public static final String MY_VERIFY_LIST_AGREE =BASE_URL + "/union/verify_agree";

    // 	审核拒绝
    public static final String MY_VERIFY_LIST_REJECT  =BASE_URL + "/union/verify_refuse";

    // 协会会员上传照片
    public static final String UNION_UPLOAD_PHOTOS =  BASE_URL + "/union/edit_union_user_image";


    //  协会删除照片
    public static final String  UNION_DELETE_PHOTOS = BASE_URL + "/union/delete_image";


    //  协会通知列表

    public static final String  UNION_NOTICE_LIST =BASE_URL + "/unionnotice/index";

    // 	协会通知详情
    public static final String  UNION_NOTICE_DETAIL = BASE_URL + "/unionnotice/info";


    // 编辑协会信息
    public static final String  UNION_EDIT =BASE_URL +  "/union/edit_union";

    // 	家乡故事的Banner
    public static final String FAMILY_STORY_BANNER =BASE_URL + "/hometown/story_banner";

    // 	家乡故事列表
    public static final String FAMILY_STORY_LIST = BASE_URL + "/hometown/family_story_list";

    // 家乡故事点赞，取消赞
    public static final String POINT_LIKE = BASE_URL + "/hometown/story_like";

    //编辑通知
    public static final String UNION_NOTICE_EDIT =BASE_URL + "/unionnotice/edit";

    //协会删除通知
    public static final String UNION_NOTICE_DELETE = BASE_URL + "/unionnotice/delete";

    // 文化视频列表
    public static final String CULTUREVIDEO_INDEX = BASE_URL + "/culturevideo/index";

    // 	文化视频详情支付
    public static final String CULTUREVIDEO_PAY_VIDEO = BASE_URL + "/culturevideo/pay_video";

    // 我的推荐首页
    public static  String MYRECOMMEND_INDEX = BASE_URL + "/myrecommend/index";

    // 	推荐详情入口
    public static  String RECOMMEND_INFO = BASE_URL + "/myrecommend/recommend_info";

    // 我的录音上传
    public static  String CREATE_VOICES = BASE_URL + "/myvoice/create_voices";

    // 	通知添加
    public static  String UNION_NOTICE_ADD = BASE_URL + "/unionnotice/add";

    // 发布故事
    public static  String ADD_STORY = BASE_URL + "/hometown/add_story";

    // 	删除我的录音列表
    public static  String DELETE_VOICES = BASE_URL + "/myvoice/delete_voices";

    // 转账 扫码进入
    public static  String POS_TEXT = BASE_URL + "/pos/text";

    // 	乡音大厅聊天记录(赞友）
    public static  String CHART_RECORD = BASE_URL + "/hometown/talk_detail";

    // 乡音大厅我发布
    public static  String PUBLISH_TALK = BASE_URL + "/hometown/send_talk";

    // 我的需求列表
    public static  String NEED_JOIN = BASE_URL + "/hometown/my_add_ord";

// 	我的需求详情
    public static  String NEED_JOIN_DETAILS = BASE_URL + "/hometown/my_add_ord_info";

    //宗亲列表
    public static  String ZONGQIN_LIST =  BASE_URL + "/clanfriends/index";

    //所在行业
    public static  String INDUSTRY_CAT = BASE_URL + "/clanfriends/industry_cat";

    //  修改真名
    public static  String EDIT_TRUENAME = BASE_URL + "/user/edit_truename";

    //  修改姓
    public static  String EDIT_SURNAME = BASE_URL + "/user/edit_surname";

    //  	最近宗亲好友
    public static  String NEAREST_FRIEND = BASE_URL + "/clanfriends/nearby_friends";

    //宗亲关注
    public static  String FOUCUS_ZONGQIN_FRIEND = BASE_URL + "/clanfriends/attention";

    //  删除宗亲好友
    public static  String DELETE_ZONGQIN_FRIEND = BASE_URL + "/clanfriends/del_relation";

    //  取消关注
    public static  String UNFOUCUS_ZONGQIN_FRIEND = BASE_URL + "/clanfriends/cancel_attention";


    //  	添加宗亲好友
    public static  String ADD_ZONGQIN_FRIEND = BASE_URL + "/clanfriends/apply";

    //  宗亲搜索行业
    public static  String WORK_TYPE = BASE_URL + "/clanfriends/industry_cat";

    // 	宗亲筛选好友
    public static  String FILETER_FRIEND = BASE_URL + "/clanfriends/nearby_friends_search";

    // 	宗亲 	好友请求列表
    public static  String ZONGQIN_FRIEND_LIST = BASE_URL +  "/clanfriends/relationsnotice";

    //  拒绝宗亲请求
    public static  String REFUSE_ZONGQIN = BASE_URL + "/clanfriends/refuse";

    //  宗亲详情
    public static  String ZONGQIN_DETAILS = BASE_URL + "/clanfriends/persondetail";

    //  同意宗亲请求
    public static  String AGREE_ZONGQING_APPLY = BASE_URL +  "/clanfriends/pass";

    // 	宗亲 	的空间动态（个人展示相册和动态）
    public static  String ZONGQIN_ZONE = BASE_URL + "/clanfriends/other_album_diary";

    // 	宗亲  的相册列表
    public static  String ZONGQIN_PHOTO_LIST = BASE_URL + "/clanfriends/other_album";

    // 宗亲 	的日记列表
    public static  String ZONGQIN_DIARY_LIST =  BASE_URL + "/clanfriends/other_diary";

    // 	宗亲 	聊天记录
    public static  String ZONGQIN_CHART_RECORD = BASE_URL + "/clanfriends/talk_detail";

    // 	宗亲  聊天信息发送
    public static  String ZONGQIN_CHART_SEND =BASE_URL + "/clanfriends/send_talk";

    // 写故事快速选题
    public static  String QUICK_SELECT_LIST =  BASE_URL + "/hometown/quick_select_list";

    // 视频播放完毕
    public static  String ADD_PLAY_NUM =  BASE_URL + "/culturevideo/add_play_num";

    // 地址是否完成
    public static  String LOCATION_IS_COMPLETE =  BASE_URL + "/album/location_is_complete";

    // 完成地址探索
    public static  String LOCATION_COMPLETE =  BASE_URL + "/album/location_complete";

    // 家族圈列表
    public static  String  FAMILY_CIRCLE_LIST = BASE_URL + "/familycircle/family_circle_list";

    // 发表动态
    public static  String  ADD_CIRCLE = BASE_URL +  "/familycircle/add_circle";

    // 赞友点赞，取消赞
    public static  String  CIRCLE_LIKE = BASE_URL + "/familycircle/circle_like";

    // 	删除圈子动态
    public static  String   DELETE_CIRCLE = BASE_URL + "/familycircle/delete_circle";

    // 	圈子动态评论
    public static  String   CIRCLE_COMMENT = BASE_URL + "/familycircle/circle_comment";

    // 	我的家族圈列表
    public static  String   MY_FAMILY_CIRCLE_LIST = BASE_URL + "/familycircle/my_family_circle_list";

    // 	我的家族圈通知（赞友）
    public static  String   MY_FAMILY_CIRCLE_NOTICE =  BASE_URL + "/familycircle/my_family_circle_notice";

    // 	我的家族圈通知 简单的通知
    public static  String   MY_FAMILY_CIRCLE_SHORT_NOTICE = BASE_URL + "/familycircle/my_family_circle_short_notice";

    // 	乡音大厅评论
    public static  String   HOMETOWN_COMMEN =  BASE_URL + "/hometown/hometown_comment";
    // 家钱收款协议
    public static  String    MONEY_TAKE_TEXT =  BASE_URL + "/note/money_take_text";

    // 寺庙首页
    public static  String    TEMPLE_INDEX =  BASE_URL + "/temple/index";

    // 	我的寺庙列表
    public static  String    TEMPLE_MY_TEMPLE =  BASE_URL + "/temple/my_temple";

    // 	建立寺庙
    public static  String    TEMPLE_CREATE =  BASE_URL + "/temple/create";

    // 	寺庙详情
    public static  String    TEMPLE_DETAIL =  BASE_URL + "/temple/detail";

    // 	寺庙内部日记列表
    public static  String    TEMPLE_TEMPLE_MEMBER_DIARY_LIST =  BASE_URL + "/temple/temple_member_diary_list";

    // 	寺庙内部日记详情
    public static  String    TEMPLE_TEMPLE_MEMBER_DIARY_DETAIL =  BASE_URL +  "/temple/temple_member_diary_detail";

    // 	寺庙内部日记 添加
    public static  String    TEMPLE_MEMBER_DIARY_ADD =  BASE_URL + "/temple/temple_member_diary_add";


    // 	寺庙内部日记 编辑
    public static  String    TEMPLE_MEMBER_DIARY_EDIT = BASE_URL + "/temple/temple_member_diary_edit";

    // 	寺庙内部日记 	删除
    public static  String    TEMPLE_MEMBER_DIARY_DELETE = BASE_URL + "/temple/temple_member_diary_delete";

    // 	寺庙内部相册列表
    public static  String    TEMPLE_MEMBER_ALBUM_LIST = BASE_URL + "/temple/temple_member_album_list";

    // 	寺庙内部相册 删除
    public static  String    TEMPLE_MEMBER_ALBUM_DELETE = BASE_URL + "/temple/temple_member_album_delete";

    // 	寺庙内部相册 添加
    public static  String    TEMPLE_MEMBER_ALBUM_ADD = BASE_URL +  "/temple/temple_member_album_add";

    // 	寺庙内部相册 	编辑
    public static  String     TEMPLE_MEMBER_ALBUM_EDIT = BASE_URL + "/temple/temple_member_album_edit";

    // 	寺庙内部相册 	详情
    public static  String     TEMPLE_MEMBER_ALBUM_DETAIL = BASE_URL + "/temple/temple_member_album_detail";

    // 	寺庙内部相册 照片删除
    public static  String     TEMPLE_MEMBER_ALBUM_PHOTO_DELETE = BASE_URL + "/temple/temple_member_album_photo_delete";


    // 	我的寺庙 	修改相册 照片数组
    public static  String     TEMPLE_MEMBER_ALBUM_PHOTO = BASE_URL + "/temple/temple_member_album_photo";

    // 	寺庙内部视频列表
    public static  String     TEMPLE_MEMBER_VIDEO_LIST = BASE_URL + "/temple/temple_member_video_list";

    // 	寺庙内部视频删除
    public static  String     TEMPLE_MEMBER_VIDEO_DELETE = BASE_URL + "/temple/temple_member_video_delete";

    // 	寺庙内部视频编辑
    public static  String     TEMPLE_MEMBER_VIDEO_EDIT = BASE_URL + "/temple/temple_member_video_edit";

    // 寺庙内部视频添加
    public static  String    TEMPLE_MEMBER_VIDEO_ADD = BASE_URL + "/temple/temple_member_video_add";

    //  	修改我的寺庙
    public static  String     EDIT_MY_TEMPLE = BASE_URL + "/temple/edit_my_temple";

    // 寺庙香料
    public static  String     PERFUME_LIST = BASE_URL + "/temple/perfume_list";

    // 	寺庙花卉
    public static  String     FLOWER_LIST = BASE_URL + "/temple/flower_list";

    // 	寺庙果品
    public static  String     FRUIT_LIST = BASE_URL + "/temple/fruit_list";

    // 	寺庙送礼物
    public static  String     SEND_GIFT = BASE_URL + "/temple/send_gift";

    // 	我的寺庙 	添加成员
    public static  String     ADD_MEMBER = BASE_URL + "/temple/add_member";

    // 	我的寺庙 	编辑
    public static  String     EDIT_MEMBER = BASE_URL + "/temple/edit_member";

    // 	寺庙 	成员详情
    public static  String     TEMPLE_MEMBER_DETAIL = BASE_URL + "/temple/temple_member_detail";

    // 生活百科
    public static  String     LIFESERVICE = BASE_URL + "/lifeservice/index";

    // / 获取分类标题列表
    public static  String   CLASSIFY_TITLE_LIST = BASE_URL + "/goods/index";

    // / 获取产品列表
    public static  String   CLASSIFY_PRODUCT_LIST = BASE_URL + "/goods/index";

    // / 产品详情
    public static  String   PRODUCT_DETAILS = BASE_URL + "/goods/detail";

    // / 地址列表
    public static  String   ADDRESS_LIST = BASE_URL + "/goods/address_list";

    // / 地址添加
    public static  String   ADDRESS_ADD = BASE_URL + "/goods/add_address";

    // 编辑地址
    public static  String    ADDRESS_EDIT = BASE_URL + "/goods/edit_address";

    // 删除地址
    public static  String    DELETE_ADDRESS = BASE_URL + "/goods/del_address";

    // 购买前统计
    public static  String    PREV_ORDER = BASE_URL + "/goods/prev_order";

    // 购买
    public static  String    GOODS_GOODS_ORDER = BASE_URL + "/goods/goods_order";

    // / 订单列表
    public static  String    ORDER_LIST = BASE_URL + "/goods/order_list";

    // / 确认收货
    public static  String    CONFIRM_RECEIPT = BASE_URL + "/goods/confirm_receipt";

    // / 取消订单
    public static  String    CANCEL_ORDER = BASE_URL + "/goods/cancel_order";

    // / 订单支付
    public static  String    ORDER_PAY = BASE_URL + "/goods/order_pay";

    // / 订单详情
    public static  String   ORDER_DETAIL = BASE_URL + "/goods/order_detail";

    // 个人书币分录
    public static  String    MY_BOOK = BASE_URL + "/book/my_book";

    // 	个人 	充值
    public static  String    BOOK_RECHARGE = BASE_URL + "/book/recharge";

    // 个人书币提现列表
    public static  String    WITHDRAWALS_RECORD = BASE_URL + "/book/withdrawals_record";

    // / 个人书币提现
    public static  String    WITHDRAWALS = BASE_URL + "/book/withdrawals";

    // / 首页轮播图点击
    public static  String    IMAGE_SLIDE_CLICK = BASE_URL + "/slide/image_slide_click";

    // / 首页视频点击
    public static  String    VIDEO_SLIDE_CLICK = BASE_URL + "/slide/video_slide_click";

    // / 书币帮助说明
    public static  String    BOOK_HELP_TEXT = BASE_URL + "/note/book_help_text";

    // 账号登录
    public static  String   ACCOUNT_LOGIN = BASE_URL + "/user/account_login";

    // / 首次设置密码
    public static  String    SET_PASS = BASE_URL + "/user/set_pass";

    // / 我的推荐 	列表
    public static  String    RECOMMEND_LIST = BASE_URL + "/myrecommend/recommend_list";
    // 添加分享
    public static  String    ADD_SHARE_BOOK = BASE_URL + "/slide/add_share_book";
    // 插入家谱 描述信息内容
    public static  String   UPLAOD_DESC_IMAGE = BASE_URL + "/genealogy/uplaod_desc_image";
    // 用户协议
    public static  String    USER_AGREEMENT = BASE_URL + "/note/user_agreement";
    // 隐私政策
    public static  String    PRIVACY_POLICY = BASE_URL + "/note/privacy_policy";
    // 是否可以创建家谱
    public static  String   CHECK_INTRO = BASE_URL + "/genealogy/user_genealogy";
    // 免费创建
    public static  String    FREE_USE_GENEALOGY = BASE_URL + "/genealogy/free_use_genealogy";
    // 家谱支付列表
    public static  String    PAY_INFO = BASE_URL + "/genealogy/pay_info";

    // 会员扫码充值 提升等级
    public static  String   RECHARGE_VIP = BASE_URL + "/distribute/recharge_vip";

    // 当地风俗，祈祷列表
    public static  String    TEMPLE_PRAYER_LIST = BASE_URL + "/temple/prayer_list";

    // 祈祷添加
    public static  String    TEMPLTE_PRAYER_ADD = BASE_URL + "/temple/prayer_add";
    // 继承人
    public static  String   RELATIONS_INHERIT = BASE_URL + "/relations/inherit";
    // 继承人删除
    public static  String   RELATIONS_DELETE_INHERIT = BASE_URL + "/relations/delete_inherit";
    // 法定继承人添加
    public static  String   RELATIONS_ADD_INHERIT = BASE_URL + "/relations/add_inherit";
    // 缅怀先人首页
    public static  String   ANCESTOR_INDEX = BASE_URL + "/ancestor/index";
    // 现场云追忆 	列表
    public static  String   ANCESTOR_ANCESTOR_LIVE_LIST = BASE_URL + "/ancestor/ancestor_live_list";

    // 详情
    public static  String   ANCESTOR_DETAIL = BASE_URL + "/ancestor/detail";

    // 开通直播
    public static  String   ANCESTOR_CREATE_LIVE = BASE_URL + "/ancestor/create_live";
    // 直播数据	记录
    public static  String    ANCESTOR_ANCESTOR_PLAYBACK_LIST = BASE_URL + "/ancestor/ancestor_playback_list";
    // 删除寺庙
    public static  String   DELETE_TEMPLE = BASE_URL + "/temple/delete_temple";
    // 发送家钱
    public static  String   ANCESTOR_SEND_GIFT = BASE_URL + "/ancestor/send_gift";
    // 在直播发送家钱
    public static  String   ANCESTOR_SEND_LIVE_GIFT = BASE_URL + "/ancestor/send_live_gift";
    // 家钱发送记录
    public static  String    LIVE_SEND_GIFT_LOG = BASE_URL + "/ancestor/live_send_gift_log";
    // 家钱获取记录
    public static  String    LIVE_GET_GIFT_LOG = BASE_URL + "/ancestor/live_get_gift_log";
    // 历代影像缅怀	列表
    public static  String   ANCESTOR_VIDEO_LIST = BASE_URL + "/ancestor/ancestor_video_list";
    // 缅怀先人banner
    public static  String   ANCESTOR_BANNER =  BASE_URL + "/ancestor/banner";
    // 提升等级名称
    public static  String   ANCESTOR_VIP_PRICE_NAME =  BASE_URL + "/member/vip_price_name";
    // 用户是否显示
    public static  String   USER_IS_SHOW =  BASE_URL + "/user/is_show";
    // 族长家币	列表
    public static  String   COIN_USER_LOG_SUM =  BASE_URL + "/branch/coin_user_log_sum";
    // 商家订单	列表
    public static  String   GOODS_DEALER_ORDER_LIST =  BASE_URL + "/goods/dealer_order_list";
    // 确认发货
    public static  String   GOODS_DEALER_ORDER_SHIP =  BASE_URL + "/goods/dealer_order_ship";
    // 商家订单	详情
    public static  String   GOODS_DEALER_ORDER_DETAIL =  BASE_URL + "/goods/dealer_order_detail";
    // 商家结算记录
    public static  String   GOODS_DEALER_CALCULATE_LOG =  BASE_URL + "/goods/dealer_calculate_log";
    // /优惠卷	列表
    public static  String   COUPON_INDEX =  BASE_URL + "/coupon/index";
    // 使用优惠卷
    public static  String   COUPON_USE_COUPON =  BASE_URL + "/coupon/use_coupon";
    // 商家优惠卷
    public static  String   COUPON_DEALER_COUPON = BASE_URL + "/coupon/dealer_coupon";
    // /顧客 	端	商家優惠卷详情。
    public static  String   DEALER_COUPON_DETAIL =  BASE_URL +  "/coupon/dealer_coupon_detail";
    // 会员介绍
    public static  String   VIP_VIP_INFO =     BASE_URL +  "/member/vip_info";
}

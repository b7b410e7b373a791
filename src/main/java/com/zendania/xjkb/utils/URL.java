/*
 * Holds the server base address and the relative endpoint paths the app posts to.
 * XhttpUtils.postHttp joins URL.URL with one of these paths to build each request address. The
 * paths are grouped by feature: login and registration, parent and child profiles with device
 * binding, library borrowing and deposits, the app shop and payments, wallet and install notices,
 * and address management.
 */
package com.zendania.xjkb.utils;

/**
 * Only static constants. The base field has the same name as the class, so callers write URL.URL.
 * The base ends in a slash and no path starts with one, so joining them gives exactly one slash
 * between.
 */
public class URL {


    // 正式环境
    public  static final  String URL = "http://api.app-server.example:8090/";

    //登录和注册的接口
    public static final String URLLOGIN = "api/login_parent.do?systemtype=1";
    /**
     * Every path from here through BORROWROBOTDETIALINFO carries systemtype=1 in its query string.
     * postHttp also adds systemtype=1 as a body field, so those requests send it twice.
     */
    public static final String URLMESSAGE = "api/message_code.do?systemtype=1";
    public static final String REGISTER_PARENT="api/register_parent.do?systemtype=1";

    //家长
    public static final String RESETPSW ="api/passwordreset.do?systemtype=1";
    /**
     * Parent profile and family lookups; the paths all share the parent_ prefix on the server
     * side.
     */
    public static final String PARENTINFO="api/parent_info.do?systemtype=1";
    public static final String FAMILYPARENTINFO="api/parent_familyparent.do?systemtype=1";
    public static final String FAMILYTCHILD="api/parent_familychild2.do?systemtype=1";
    /**
     * Two separate bind-request endpoints; callers pick the one matching who starts the binding.
     */
    public static final String BINDREQUEST="api/parent_send_bindrequest.do?systemtype=1";
    public static final String BINDREQUEST2="api/parent_send_bindrequest2.do?systemtype=1";//家长添加
    public static final String CALLME="api/parent_childheadpic.do?systemtype=1";
    public static final String ADDCHILD="api/parent_addchild.do?systemtype=1";
    public static final String UPDATACHILDINFO="api/parent_updatechildinfo.do?systemtype=1";
    public static final String OWERCHILD="api/parent_own_child.do?systemtype=1";
    public static final String IDENTITY="api/parent_listrelate.do?systemtype=1";
    public static final String REQUESTMESSAGES="api/parent_bind_history.do?systemtype=1";
    public static final String IMAGE="api/parent_uploadheadpic.do?systemtype=1";
    public static final String CHILDIMAGE="api/parent_child_uploadheadpic.do?systemtype=1";
    /**
     * Checks a verification code that was first requested through URLMESSAGE.
     */
    public static final String COMMITYZM="api/message_compare.do?systemtype=1";
    public static final String UPDATAPARENTINFO="api/parent_updateinfo.do?systemtype=1";
    /**
     * Logs out on the server; the session values that postHttp sends are kept in the "config"
     * preferences, not removed here.
     */
    public static final String EXITLOGIN="api/loginout_parent.do?systemtype=1";
    public static final String REQUESTBINDRESULT="api/parent_opt_bindrequest.do?systemtype=1";//绑定请求的确认
    public static final String BINDCHILDEQU="api/parent_bindchildmachine.do?systemtype=1";
    /**
     * Upgrade check for the app itself, posted like every other request.
     */
    public static final String APPUPDATA="api/xjkb_app_upgraded.do?systemtype=1";
    public static final String UNBINGCHILDEQUEPMENT ="api/parent_listnochild_machine.do?systemtype=1";
    public static final String BINDMACHINE ="api/parent_bind_machine.do?systemtype=1";
    public static final String EQUEPMENTINFO="api/parent_listmachine.do?systemtype=1";
    public static final String BINDEQUEPMENT="api/parent_bind_tips.do?systemtype=1";


    //图书馆的接口
    public static final String KINDERGRAGENS="api/library_listschool.do?systemtype=1";
    /**
     * Library lookups: school list, then the classes of a chosen school.
     */
    public static final String KINKERCLASSES="api/library_listschoolclass.do?systemtype=1";
    public static final String BORROWROBOT ="api/library_borrow_machine.do?systemtype=1";
    public static final String BORROWROBOTCODE="api/library_borrow_machine_code.do?systemtype=1";
    public static final String BORROWBOOKS="api/library_borrow_book.do?systemtype=1";
    public static final String BORROWREADCODE="api/library_borrow_code.do?systemtype=1";
    public static final String BORROWRECORD="api/library_borrow_record.do?systemtype=1";
    public static final String BOOKINFOS="api/library_bookinfo.do?systemtype=1";
    public static final String LIBRARYDATABIND="api/library_parent_databind.do?systemtype=1";
    public static final String MATEDATA="api/library_parent_databind_automatic.do?systemtype=1";
    public static final String CANCELORDER="api/library_borrow_ordercancel.do?systemtype=1";
    public static final String KEJIEBOOKS="api/library_school_havebook.do?systemtype=1";
    public static final String SEARCHBOOK="api/library_school_havebooksearch.do?systemtype=1";
    public static final String ISOPENVIP="api/library_borrow_isopen.do?systemtype=1";
    public static final String BORROWROBOTDETIALINFO="api/library_machineinfo.do?systemtype=1";
    /**
     * From here on the paths have no query string, so the server sees systemtype only as the body
     * field added by postHttp. This makeorder path pairs with the payverify path below it: create
     * the deposit order first, then verify the payment.
     */
    public static final String KAITONGVIP="api/library_deposit_makeorder.do";
    public static final String PAYSUCCESS="api/library_deposit_payverify.do";//开通押金验证
    public static final String BACKYANZHENG="api/library_deposit_synchron_callback.do";//验证
    public static final String BACKBOOKSPAY="api/library_borrow_payverify.do";//归还图书的验证

    //公用的
    public static final String ALPAYSUCCESSBACK="api/library_borrow_synchron_callback.do";//图书借出验证

    //商城的接口
        //    订单详情
    public static final String PAYMESG="api/shop_app_payverify.do";
    /**
     * Second payment verification, used for renewals according to its comment.
     */
    public static final String PAYMESG2="api/shop_app_payverify2.do";//续费的验证
    /**
     * Two order-creation paths: one for an app picked in the shop and one for an app opened
     * through a code.
     */
    public static final String PAYORDER="api/shop_app_makeorder.do";
    public static final String PAYSAOORDER="api/shop_code_makeorder.do";
    public static final String APPCLASSURL="api/shop_app_label.do";
    public static final String APPCALLLISTURL="api/shop_listapp_label.do";
    public static final String APPRANKINURL="api/shop_app_download.do";
    public static final String APPGDeatialURL ="api/shop_app_info.do";
    public static final String SAOAPPGDeatialURL ="api/shop_code_show.do";
    public static final String  ACTIVITYURL ="api/shop_app_advert.do";
    public static final String  APPSEARCHURL ="api/shop_app_search.do";
    public static final String  APPGROUPURL ="api/shop_listapp_group.do";
    /**
     * Asks the server for the final state of a shop order after the payment step.
     */
    public static final String  PAYCHECK ="api/shop_pay_synchron_callback.do";//订单状态判断
    public static final String CHECKORDER ="api/shop_app_orderverify.do"; //校验安卓平板是否安装安卓app


    //粉起的接口
    public static final String  FENQIDINGDAN="api/parent_machine_makeorder.do"; //粉起支付的定单

    /**
     * Second step after the FENQIDINGDAN order has been created and paid.
     */
    public static final String  FENQIYZ="api/parent_machine_payverify.do";   //粉起支付的验证
//获取钱包余额
public static final String  GET_DEPOSIT_URL="api/parent_wallet.do";
    //获取钱包支付成功通知服务器钱包充值成功
    public static final String WALLET_SAYN_URL="api/shop_walletcallback.do";
    //获取手机是否安装APP
    public static final String HAVE_INSTALL_URL="api/parent_installedapp.do";
    //通知服务器 手机是否安装APP
    public static final String PUSH_INSTALL_URL="api/parent_pushappmsg.do";
    /**
     * Address book calls: add, delete, update, list and the main address, plus province, city and
     * area lookups for choosing a region.
     */
    public static final String ADDRESS_ADD_URL="api/parent_addressadd.do";
    public static final String ADDRESS_AREA_URL="api/parent_addrarea.do";
    public static final String ADDRESS_CITY_URL="api/parent_addrcity.do";
    public static final String ADDRESS_DEL_URL="api/parent_addressdelte.do";
    public static final String ADDRESS_LIST_URL="api/parent_addressmanage.do";
    public static final String ADDRESS_MORENL_URL="api/parent_addressmain.do";
    public static final String ADDRESS_PRO_URL="api/parent_addrprovince.do";
    public static final String ADDRESS_UPDATE_URL="api/parent_addressupdate.do";
}

/*
 * Constant URLs for the server API, each built by appending a path to baseUrl. Most paths fall
 * under the /open/ or /notOpen/ prefix; LOGO points to a static image and APP_DOWNLOAD to a
 * download path. Every value is a compile-time constant, so classes that read one copy the string
 * into themselves when compiled.
 */
package com.elralio.framework.common;

public interface    ApiConstant {

    /**
     * Every other constant here is built on baseUrl. Because the values are inlined into the
     * classes that use them, those classes must be recompiled after this changes.
     */
    public static final String baseUrl = "http://api.example";
    /**
     * BUY_VIDEO sits apart from the commented list below but is built the same way, under the
     * /notOpen/userinfo/ path.
     */
    public static final String BUY_VIDEO = baseUrl + "/notOpen/userinfo/curBuyVideo";

    /**
     * LOGO names a static image file under baseUrl, not an API method.
     */
    public static final String LOGO = baseUrl + "/static/base/img/logo.png";
    //获取令牌token
    public static final String GET_TOKEN = baseUrl + "/open/getToken";

    //    登录
    public static final String LOGIN = baseUrl + "/open/userinfo/login";
//    退出登录
    public static final String LOGOUT = baseUrl + "/notOpen/userinfo/logout";
    //短信验证码
    public static final String SEND_SMS = baseUrl + "/open/sendMessage/sendMessage";
    //    注册
    public static final String REGISTER = baseUrl + "/open/userinfo/register";
    //    重置密码
    public static final String FIND_PWD = baseUrl + "/open/userinfo/resetPassword";
    //获取banner信息图地址
    public static final String GET_BANNER = baseUrl + "/open/imginfo/getImgInfoByType";
    //获取banner详情
    public static final String GET_BANNER_DETAIL = baseUrl + "/open/imginfo/getImgInfoContent";
    //获取视频分类
    public static final String GET_HOME_CATEGORY = baseUrl + "/open/videotype/findVideoTypeByIndexShow";
    //根据视频分类获取视频列表
    public static final String GET_VIDEO_LIST = baseUrl + "/open/video/findVideoList";
    //获取平台公告列表
    public static final String GET_MESSAGE_LIST = baseUrl + "/open/platformAnnc/getPlatformAnncList";
    //获取平台公告详情
    public static final String GET_MESSAGE_DETAIL = baseUrl + "/open/platformAnnc/getPlatformAnnc";
    //获取评论信息
    public static final String GET_VIDEO_COMMENTS = baseUrl + "/open/comment/getCommentListAll";
    //获取完整视频分类信息
    public static final String GET_VIDEO_CATEGORY = baseUrl + "/open/videotype/findVideoTypeAll";
    //获取用户信息
    public static final String GET_USER_INFO = baseUrl + "/notOpen/userinfo/getUserInfo";

    //修改用户信息
    public static final String MODIFY_USER_INFO = baseUrl + "/notOpen/userinfo/updateUserInfo";

    //修改头像
    public static final String MODIFY_USER_AVATAR = baseUrl + "/notOpen/userinfo/updateUserPhoto";
    //获取用户评论
    public static final String GET_USER_COMMENTS = baseUrl + "/notOpen/comment/getCommentList";
    //获取用户购课信息
    public static final String GET_BY_RECORDS = baseUrl + "/notOpen/videoBuyRecord/getVideoBuyRecordList";
    //获取最新视频列表
    public static final String GET_NEW_VIDEO_LIST = baseUrl + "/open/video/getNewVideoList";
    //获取最热视频列表
    public static final String GET_HOT_LIST = baseUrl + "/open/video/findHotVideoList";
    //获取最新一个视频
    public static final String GET_NEW_VIDEO = baseUrl + "/open/video/getNewVideo";
    //获取视频详细信息
    public static final String GET_VIDEO_DETAIL = baseUrl + "/open/video/getVideo";
    //修改点击量
    public static final String UPDATE_PLAY_TIMES = baseUrl + "/open/video/playTiems";
    //获取版本
    public static final String GET_VERSION = baseUrl + "/open/version/getVersion";
    //提交评论
    public static final String PUT_COMMENT = baseUrl + "/notOpen/comment/saveComment";

    //关于我们
    public static String ABOUT_US = baseUrl + "/open/paltformInfo/getPlatformInfo";
    //用户记录信息
    public static String GET_USER_CUR_RECORD_LIST = baseUrl + "/notOpen/userCurRecord/getUserCurRecordList";
    //提交意见反馈
    public static String SAVEFEEDBACK = baseUrl + "/open/feedback/saveFeedback";
    //提交意见反馈
    public static String FEED_BACK = baseUrl + "/open/feedback/saveFeedback";
      // App下载地址
    public static String APP_DOWNLOAD = baseUrl + "/app/download";

    //删除课程购买记录
    public static String DELETE_BUY_RECORD = baseUrl + "/notOpen/videoBuyRecord/deleteVideoBuyRecord";
    //删除评论
    public static String DELETE_COMMENT = baseUrl + "/notOpen/comment/deleteComment";
    //转发购买课程
    public static String PUTORDER = baseUrl + "/notOpen/userCurOrder/putOrder";
    //点卡转赠
    public static String SHAREGIVING = baseUrl + "/notOpen/userinfo/shareGiving";

    /**
     * Fields written as public static String without final are still final, because every
     * interface field is implicitly public, static and final, so CUR_CZ and the others cannot be
     * reassigned.
     */
    public static String CUR_CZ= baseUrl + "/open/curMoney/getCurMoneyList";

    /**
     * GETVIDEOBUYRECORDLIST holds the same URL as GET_BY_RECORDS, so both names reach the same
     * endpoint.
     */
    public static String GETVIDEOBUYRECORDLIST= baseUrl + "/notOpen/videoBuyRecord/getVideoBuyRecordList";

    /**
     * GETUSERCURRECORDLIST likewise equals GET_USER_CUR_RECORD_LIST; SAVEFEEDBACK and FEED_BACK
     * above also share one path.
     */
    public static String GETUSERCURRECORDLIST= baseUrl + "/notOpen/userCurRecord/getUserCurRecordList";
    //支付宝调用后台接口 发起请求
    public static String ALI_PAY= baseUrl + "/notOpen/pay/alipay";

    //微信调用后台接口 发起请求
    public static String WX_PAY= baseUrl + "/notOpen/pay/wxpay";
}

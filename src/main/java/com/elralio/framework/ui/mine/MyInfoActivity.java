/*
 * Shows the signed-in user's profile (avatar, nickname, sex, birthday, city and working years)
 * from the Session and lets each field be changed. Each picker dialog's listener updates its row
 * at once and calls modifyInfo, which posts one key/value pair with the user id and token. The
 * annotated callback onModifyInfo then saves the returned UserInfo to Session, broadcasts it and
 * redraws through showUserInfo. An avatar change first asks for the camera permission under
 * request code 100, then opens SelectAvatarDialog, whose chosen file goes to modifyHead and whose
 * reply reaches onModifyHead.
 */
package com.elralio.framework.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elralio.framework.ImageLoaderUtil;
import com.elralio.framework.SelectAvatarDialog;
import com.elralio.framework.SelectBirthdayDialog;
import com.elralio.framework.SelectCynxDiaLog;
import com.elralio.framework.SelectSexDiaLog;
import com.elralio.framework.beans.UserInfo;
import com.elralio.framework.beans.UserInfoResult;
import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.common.Session;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.location.SelectCityDiaLog;
import com.elralio.framework.ui.login.LoginActivity;
import com.elralio.framework.widget.RoundImageView;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.simple.eventbus.EventBus;

/**
 * 描述：个人设置
 */

public class MyInfoActivity extends BaseActivity {

    /**
     * Filled from the Session's UserInfo by showUserInfo; the pickers also write the sex,
     * birthday, city and years rows directly before the server replies.
     */
    private RoundImageView myinfo_head;
    private TextView myinfo_sex;
    private TextView myinfo_nick_name;
    private TextView tv_birthday;
    private TextView tv_city;
    private TextView tv_cynx;
    /**
     * Built once in onActivityCreate and reused on every row click; onClick calls show() on them,
     * so they must exist before the first click.
     */
    private SelectCityDiaLog mCityDialog;
    private SelectBirthdayDialog mBirthdayDialog;
    private SelectSexDiaLog mSexDialog;
    private SelectCynxDiaLog mCynxDialog;

    @Override
    public void onTitleRightClick() {

    }

    @Override
    public void onTitleLeftClick() {
        // Closing here saves nothing extra, since each edit was already posted when it was picked.
        finish();
    }

    /**
     * From a non-Activity context such as a Service, Android requires the new-task flag for
     * startActivity to work.
     */
    public static void openMyinfo(Context context) {
        Intent intent = new Intent(context,MyInfoActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as openMyinfo, but it sets the fillinfo extra that onActivityCreate reads into
     * isFillInfo.
     */
    public static void fillMyinfo(Context context){
        Intent intent = new Intent(context,MyInfoActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("fillinfo",true);
        context.startActivity(intent);
    }

    /**
     * True only when the screen was opened through fillMyinfo; false when the extra is absent.
     */
    private boolean isFillInfo;
    @Override
    public void onClick(View v) {
        // Each id handled here is registered for clicks in initView through setViewClick; any
        // other id falls to default and does nothing.
        switch (v.getId()){
            case R.id.myinfo_head_lay:
             // The avatar picker is not opened here: it opens only from onCameraPermissionGranted,
             // once the camera permission is granted.
             initPermission();
                break;
            case R.id.myinfo_nickName_lay:
                // The nickname is edited on another screen, which gets the current name as its
                // starting value and name as the field key; showUserInfo re-reads Session when
                // this screen resumes.
                UpdateInfoActivity.update(this,"修改昵称","请输入昵称","name",Session.getInstance().getUserInfo().getName());
                break;
            case R.id.myinfo_sex_lay:
                mSexDialog.show();
                break;
            case R.id.ll_birthday:
                mBirthdayDialog.show();
                break;
            case R.id.ll_city:
                mCityDialog.show();
                break;
            case R.id.ll_cynx:
                mCynxDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Request code 100 links this request to the two annotated handlers below, so changing it
     * means changing both annotations.
     */
    private void initPermission(){
        PermissionGen.with(this)
                .addRequestCode(100)
                .permissions(Manifest.permission.CAMERA)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionGen needs the result in order to call the @PermissionSuccess or
        // @PermissionFail method whose code matches requestCode.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 100)
    public void onCameraPermissionGranted(){
        showSelectDialog();
    }

    @PermissionFail(requestCode = 100)
    public void onCameraPermissionDenied(){
        Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
    }

    private SelectAvatarDialog selectPhotoDialog;
    //选择头像
    private void showSelectDialog() {
        // A new dialog replaces any earlier one each time, so onActivityResult forwards to the
        // most recent one.
        selectPhotoDialog   = new SelectAvatarDialog(this);
        selectPhotoDialog.setOnSelectPhoto(new SelectAvatarDialog.OnSelectPhoto() {
            @Override
            public void getSelect(Bitmap bitmap, File file) {
                // Only the file path is used; the avatar view is redrawn from the server's reply,
                // not from this bitmap.
                String path =   file.getAbsolutePath();
                modifyHead(path);
            }
        });
        selectPhotoDialog.show();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_myinfo;
    }

    /**
     * True only when the launching intent carries the fromreg extra; neither launcher above sets
     * it.
     */
    private boolean fromreg;
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        isFillInfo = getIntent().getBooleanExtra("fillinfo",false);
        fromreg = getIntent().getBooleanExtra("fromreg",false);
        getTitleBar().setMode(TitleBar.TitleMode.IMG_TEXT_NULL);
        getTitleBar().setCenterShow("个人资料");
        initView();
        initCityDialog();
        initBirthdayDialog();
        initSexDialog();
        initCynxDialog();
    }

    private LinearLayout myInfoLabel_gv;

    private void initView(){
        myinfo_head = ((RoundImageView) findViewById(R.id.myinfo_head));
        myinfo_sex = ((TextView) findViewById(R.id.myinfo_sex));
        myinfo_nick_name = ((TextView) findViewById(R.id.myinfo_nick_name));

        tv_birthday = ((TextView) findViewById(R.id.tv_birthday));
        tv_city = ((TextView) findViewById(R.id.tv_city));
        tv_cynx = ((TextView) findViewById(R.id.tv_cynx));

        setViewClick(R.id.myinfo_head_lay);
        setViewClick(R.id.myinfo_nickName_lay);
        setViewClick(R.id.myinfo_sex_lay);
        setViewClick(R.id.ll_birthday);
        setViewClick(R.id.ll_city);
        setViewClick(R.id.ll_cynx);
    }

    /**
     * 选择城市
     */
    private void initCityDialog() {
        mCityDialog = new SelectCityDiaLog(this);
        mCityDialog.setOnCitySelectListener(new SelectCityDiaLog.OnCitySelectListener() {
            @Override
            public void onSelect(String provice, String city, String district) {
                // The district is dropped, and province and city are joined with no separator,
                // e.g. province A and city B are shown and sent as AB.
                tv_city.setText(provice + city);
                modifyInfo("city", provice + city);
            }
        });
    }

    /**
     * 选择出生日期
     */
    private void initBirthdayDialog() {
        mBirthdayDialog = new SelectBirthdayDialog(this);
        mBirthdayDialog.setBirthdaySelectListener(new SelectBirthdayDialog.OnBirthdaySelectListener() {
            @Override
            public void onSelect(String birthday) {
                // The picked string is shown and sent as it is; showUserInfo later redraws this
                // row from the Session value, which it reads as epoch milliseconds.
                tv_birthday.setText(birthday);
                modifyInfo("birthday", birthday);
            }
        });
    }

    /**
     * 选择性别
     */
    private void initSexDialog() {
        mSexDialog = new SelectSexDiaLog(this);
        mSexDialog.setOnSexSelectListener(new SelectSexDiaLog.OnSexSelectListener() {
            @Override
            public void onSelect(String sex) {
                // The label is shown as picked but sent as a code: 女 (female) becomes 0 and 男
                // (male) becomes 1, and any other label is sent unchanged.
                myinfo_sex.setText(sex);
                switch (sex) {
                    case "女":
                        sex = "0";
                        break;
                    case "男":
                        sex = "1";
                        break;
                }
                modifyInfo("sex", sex);
            }
        });
    }

    private void initCynxDialog() {
        mCynxDialog = new SelectCynxDiaLog(this);
        mCynxDialog.setOnCynxSelectListener(new SelectCynxDiaLog.OnCynxSelectListener() {
            @Override
            public void onSelect(String cynx) {
                // Shown with the 年 (years) suffix, while only the bare value is sent under
                // workYears.
                tv_cynx.setText(cynx + "年");
                modifyInfo("workYears", cynx);
            }
        });
    }



    /**
     * Sends the image file as the img field along with the user id and token; the progress dialog
     * is closed by onModifyHead.
     */
    private void modifyHead(String path){
        APIParams params = new APIParams();
        params.put("userId", Session.getInstance().getUserId());
        params.put("token",getToken());
        params.putFile("img",path);

        APIManager.getInstance().doPost("http://app.server.example/notOpen/userinfo/updateUserPhoto",params,this);
        showProgressDialog("正在上传");
    }


    /**
     * Matched to its request by the url in the annotation, which must stay equal to the one in
     * modifyHead. On success the returned UserInfo replaces the Session copy before the redraw; on
     * failure only the server message is shown.
     */
    @APICallback(bean = UserInfoResult.class,url = "http://app.server.example/notOpen/userinfo/updateUserPhoto")
    public void onModifyHead(APIResponse resp,boolean issuccess){
        disMissDialog();
        if(issuccess) {
            showToast("修改成功");
            UserInfoResult res = (UserInfoResult) resp.getData();
            Session.getInstance().saveUser(res.getData());
            showUserInfo();
        }else{
            showToast(resp.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on every resume picks up edits made on the nickname screen, and sends the user
        // to login when Session holds no user.
        showUserInfo();
    }

    private void showUserInfo(){
        UserInfo userInfo = Session.getInstance().getUserInfo();
        if(userInfo == null){
            //未登陆,重新登陆
            LoginActivity.login(this);
            finish();
        }else{
            // The server gives a relative photo path and the host is put in front of it; an empty
            // path leaves just the host.
            String pathUrl = "http://app.server.example"+userInfo.getPhotoUrl();

            ImageLoaderUtil.getInstance().displayImage(pathUrl,myinfo_head, ImageLoaderUtil.headOption);
            if(!TextUtils.isEmpty(userInfo.getName())) {
                myinfo_nick_name.setText(userInfo.getName());
            }
            // An empty value shows blank, 0 shows 女 (female), and any other non-empty value shows
            // 男 (male).
            myinfo_sex.setText(TextUtils.isEmpty(userInfo.getSex())?"": userInfo.getSex().equals("0")?"女":"男");
            if (!TextUtils.isEmpty(userInfo.getBirthday())){
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                // The birthday is held as a string of epoch milliseconds and is shown as
                // yyyy-MM-dd in the device's default time zone.
                tv_birthday.setText(sf.format(new Date(Long.valueOf(userInfo.getBirthday()))));
            }
            if (!TextUtils.isEmpty(userInfo.getCity())){
                tv_city.setText(userInfo.getCity());
            }
            if (!TextUtils.isEmpty(userInfo.getWorkYears())) {
                tv_cynx.setText(userInfo.getWorkYears() + "年");
            }
        }
    }

    @Override
    public void onApiCompleted() {
        // This is the only dismiss on the modifyInfo path, because onModifyInfo does not close the
        // dialog itself.
        disMissDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to the avatar dialog.
        selectPhotoDialog.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Sends one changed field, and sends nothing when Session has no user; here the user is
     * identified under the key id, not userId as in modifyHead.
     */
    public void modifyInfo(String key,String value){
        UserInfo me = Session.getInstance().getUserInfo();
        if(me != null){
            APIParams p = new APIParams();
            p.put("id",me.getUserId());
            p.put(key,value);
            p.put("token",getToken());

            showProgressDialog();
            APIManager.getInstance().doPost("http://app.server.example/notOpen/userinfo/updateUserInfo",p,this);
        }
    }

    @APICallback(bean = UserInfoResult.class,url = "http://app.server.example/notOpen/userinfo/updateUserInfo")
    public void onModifyInfo(APIResponse resp,boolean issuccess){
        if(issuccess){
            showToast("修改信息成功");
            UserInfoResult ur = (UserInfoResult) resp.getData();
            UserInfo data = ur.getData();
            Session.getInstance().saveUser(data);
            // Posted under the tag user_modify_success so that subscribers elsewhere receive the
            // new UserInfo.
            EventBus.getDefault().post(data,"user_modify_success");
            showUserInfo();
        }else{
            // 4008 means the login has expired: Session is cleared, and the next showUserInfo,
            // such as on resume, finds no user and opens login. An empty message is reported as a
            // timeout.
            if(resp.getCode() == 4008){
                showToast("您登陆已失效，重新登陆");
                Session.getInstance().clear();
            }else if(TextUtils.isEmpty(resp.getMessage())){
                showToast("连接服务器超时，请重新提交");
            }else{
                showToast(resp.getMessage());
            }
        }
    }
}

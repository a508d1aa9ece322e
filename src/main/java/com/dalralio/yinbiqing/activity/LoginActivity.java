/*
 * Login screen: the user must tick the agreement box before the login button does anything, then
 * confirm a storage-permission dialog before credentials are sent. The agreement state lives in
 * the checkbox image's tag, "0" for unticked and "1" for ticked, and both the click handler and
 * login() read it. After the dialog's agree button, the storage permission request runs, and
 * loginEx is called whether it is granted or denied. loginEx validates the fields, calls
 * MyApplication.RequestVipLogin, and on success saves the phone and password and closes the
 * screen. The other links open registration, password recovery, or the user-agreement and privacy
 * web pages.
 */
package com.dalralio.yinbiqing.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalralio.yinbiqing.ActivityJumpManager;
import com.dalralio.yinbiqing.MyApplication;
import com.dalralio.yinbiqing.R;
import com.dalralio.yinbiqing.RuntimeRationale;
import com.dalralio.yinbiqing.activity.base.BaseActivity;
import com.dalralio.yinbiqing.dialog.CustomDialog;
import com.dalralio.yinbiqing.utils.PasswordHelper;
import com.dalralio.yinbiqing.utils.StringUtils;
import com.dalralio.yinbiqing.utils.UsernameHelper;
import com.dalralio.yinbiqing.widget.TopBarView;
import com.tamsiree.rxkit.RxDataTool;
import com.tamsiree.rxkit.view.RxToast;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import constants.Constants;

import org.xutils.view.annotation.ContentView;

/**
 * 登录页面
 */
@ContentView(R.layout.login)
public class LoginActivity extends BaseActivity {
    private Context context;
    private TextView textview_login, textview_register, textview_forgetpass,tv_shiyongzhengce,tv_yinsizhengce;
    private TopBarView top_bar;

    private String loginPhone,loginPassword;
    private EditText ed_user,ed_pwd;
    private ImageView v_tongyixieyi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the activity itself as a Context reference.
        this.context = this;
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void initView() {
        top_bar = findViewById(R.id.top_view);

        ed_user = findViewById(R.id.ed_user);
        ed_pwd = findViewById(R.id.ed_pwd);

        textview_login = findViewById(R.id.textview_login);
        textview_register = findViewById(R.id.textview_register);

        tv_shiyongzhengce=findViewById(R.id.tv_shiyongzhengce);
        tv_yinsizhengce=findViewById(R.id.tv_yinsizhengce);

        textview_forgetpass = findViewById(R.id.textview_forgetpass);
        v_tongyixieyi = findViewById(R.id.v_tongyixieyi);
        // Starts unticked; "0" blocks login until the user taps the box.
        v_tongyixieyi.setTag("0");

        textview_register.setOnClickListener(viewOnClickListener);
        textview_login.setOnClickListener(viewOnClickListener);

        tv_shiyongzhengce.setOnClickListener(viewOnClickListener);
        tv_yinsizhengce.setOnClickListener(viewOnClickListener);

        textview_forgetpass.setOnClickListener(viewOnClickListener);
        v_tongyixieyi.setOnClickListener(viewOnClickListener);

        UsernameHelper.initEditText(ed_user, false);
        PasswordHelper.bindPasswordEye(ed_pwd, (ToggleButton) findViewById(R.id.tbEye));

        top_bar.setTitle("登录");
        top_bar.getIv_left().setImageResource(R.drawable.back);
        top_bar.getIv_left().setVisibility(View.VISIBLE);
        // The top bar's back icon closes this screen through finishActivity.
        top_bar.setLeftImgVListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
    }

    /**
     * Trims both inputs into loginPhone and loginPassword, which loginEx later sends, so this must
     * run before the request. Only the first empty field is reported: with both empty, only the
     * phone message appears.
     */
    private boolean checkEditText(){
        loginPhone = ed_user.getText().toString().trim();
        loginPassword = ed_pwd.getText().toString().trim();
        if (StringUtils.isNull(loginPhone)){
            RxToast.error(LoginActivity.this, "请输入手机号码!", Toast.LENGTH_SHORT, true).show();
            return false;
        }else if(StringUtils.isNull(loginPassword)){
            RxToast.error(LoginActivity.this, "请输入你的密码!", Toast.LENGTH_SHORT, true).show();
            return false;
        }
        return true;
    }
    /**
     * viewOnClickListener
     * 点击事件分发
     */
    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.v_tongyixieyi://同意 协议
                    // "0".compareTo(...) is 0 only when the tag's string form is exactly "0", so
                    // each tap flips the tag between "0" and "1" and swaps the matching icon.
                    if(0 == "0".compareTo(""+v_tongyixieyi.getTag())){
                        v_tongyixieyi.setTag("1");
                        v_tongyixieyi.setImageResource(R.drawable.login_memory);
                    }else{
                        v_tongyixieyi.setTag("0");
                        v_tongyixieyi.setImageResource(R.drawable.login_memory_n);
                    }
                    break;
                case R.id.textview_forgetpass:
                    ActivityJumpManager.toSeekPasswordActivity(LoginActivity.this, FindPasswordActivity.pwd_formfind);
                    break;
                case R.id.textview_login:
                    login();
                    break;
                case R.id.textview_register:
                    ActivityJumpManager.toRegisterActivity(LoginActivity.this);
                    break;
                case R.id.tv_shiyongzhengce:
                    // Both policy links open the same web page route on Constants.HOST and differ
                    // only in the articleId value and the title.
                    ActivityJumpManager.toMyWebActivity(LoginActivity.this, Constants.HOST + "/h5/article/read?articleId=fuwu", "用户协议",0);
                    break;
                case R.id.tv_yinsizhengce:
                    ActivityJumpManager.toMyWebActivity(LoginActivity.this, Constants.HOST + "/h5/article/read?articleId=yinshi", "隐私政策",0);
                    break;
            }
        }
    };

    /**
     * 登录
     */
    private void login() {
        // Same tag test as the checkbox handler: while the tag is "0", login stops here with a
        // prompt to accept the agreements.
        if(0 == "0".compareTo(""+v_tongyixieyi.getTag())){
            RxToast.error(LoginActivity.this, "请认真阅读并同意《用户协议》和《隐私政策》!", Toast.LENGTH_SHORT, true).show();
            return;
        }
        // With the agreement ticked, nothing is sent yet; the request only starts after the user
        // taps agree in the storage dialog.
        ShowDialogSureCancel();
    }

    /**
     * 登录
     */
    private void loginEx() {
        // If a field is empty, checkEditText has already shown the error and no request is made.
        if (checkEditText()){
            MyApplication.getInstance().RequestVipLogin(LoginActivity.this, loginPhone, loginPassword, new MyApplication.LoginCallBack() {
                @Override
                public void loginSuccess() {
                    // On success the trimmed phone and password are saved through the Constants
                    // helpers before the screen closes.
                    Constants.SET_SPU_PHONE(getApplicationContext(), loginPhone);
                    Constants.SET_SPU_PASSWORD(getApplicationContext(), loginPassword);
                    finishActivity();
                }

                @Override
                public void loginFail(String msg) {
                    // A null or empty message falls back to a generic failure text; otherwise the
                    // server's message is shown with "!" appended.
                    if (RxDataTool.isNullString(msg)){
                        RxToast.error(LoginActivity.this, "登录失败!", Toast.LENGTH_SHORT, true).show();
                    }else{
                        RxToast.error(LoginActivity.this, msg + "!", Toast.LENGTH_SHORT, true).show();
                    }
                }
            });
        }

    }

    // 存储权限说明  ----------- START
    public void ShowDialogSureCancel(){
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("存储权限说明");
        builder.setMessage("便于您使用该功能存储用户相关信息，存储权限被拒绝后，部分功能将无法使用！");
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d("abc test","confirm");
                // Requests the storage group at runtime. Both the granted and the denied paths
                // call loginEx, so a denial only adds a warning toast before logging in.
                AndPermission.with(LoginActivity.this)
                        .runtime()
                        .permission(Permission.Group.STORAGE)
                        .rationale(new RuntimeRationale())
                        .onGranted(permissions -> {
                            // Storage permission are allowed.
                            loginEx();
                        })
                        .onDenied(permissions -> {
                            // Storage permission are not allowed.
                            RxToast.error(LoginActivity.this, "存储权限被拒绝后，部分功能将无法使用！", Toast.LENGTH_SHORT, true).show();
                            loginEx();
                        })
                        .start();
                // The dialog is dismissed right after the request starts; the outcome arrives
                // later through the onGranted or onDenied callbacks.
                dialog.dismiss();
            }
        });
        // Refusing only closes the dialog; no login happens until the user taps login again.
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();
        builder.setMessageGravity();
        // Not cancelable, so the back key or an outside tap cannot close it; the user must pick
        // one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    // 存储权限说明  ----------- END
}

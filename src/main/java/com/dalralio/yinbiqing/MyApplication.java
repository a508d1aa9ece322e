/*
 * Application object that, only in the process whose name equals the package name, sets up the
 * xUtils HTTP, database and task framework, screen metrics, the Bluetooth context, a local
 * database config and network listening, then publishes itself through a static instance. It keeps
 * the logged-in member entity in memory, filled by the login and member-info requests. The id and
 * token are also written to preferences, so getVipId and getToken can fall back to them. The music
 * service is reached through getplayService, which goes through a consent dialog to
 * RunBindPlayServer. The service reference arrives later through the connection callback, so
 * callers can get null at first. It also reads a base volume from a web page and shows a
 * forced-exit dialog when the account is used on another device.
 */
package com.dalralio.yinbiqing;

import Bean.MusicVo_Entity;
import Bean.VipVo_Entity;
import Bean.VipVo_Entity_Result;

import Delegate.NormalCallback;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.inuker.bluetooth.library.BluetoothContext;
import com.dalralio.yinbiqing.activity.MainActivity;
import com.dalralio.yinbiqing.activity.base.BaseActivity;
import com.dalralio.yinbiqing.dialog.CustomDialog;
import com.dalralio.yinbiqing.push.DeviceUuidFactory;
import com.dalralio.yinbiqing.service.MusicService;
import com.dalralio.yinbiqing.utils.LocalDisplay;
import com.dalralio.yinbiqing.utils.NetworkStatusManager;
import com.dalralio.yinbiqing.utils.StringUtils;
import com.tamsiree.rxkit.RxAppTool;
import com.tamsiree.rxkit.RxDeviceTool;
import com.tamsiree.rxkit.RxTool;
import com.tamsiree.rxkit.view.RxToast;
import com.tamsiree.rxui.view.dialog.RxDialogLoading;

import constants.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate only after the main-process check passes, so getContext and getInstance
     * depend on onCreate having run in that process; in any other process it stays null.
     */
    private static MyApplication instance;


    /**
     * Set by the connection callback once binding completes and cleared on disconnect or by
     * unBindPlayServer; null means no service is bound yet.
     */
    private MusicService mMusicService;
    /**
     * In-memory member record, replaced by each successful login or member-info response; null
     * until one of them succeeds in this process.
     */
    private VipVo_Entity vipVo_entity = null;

    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMusicService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on MusicService returning its MyBinder from onBind; any other binder
            // type would throw ClassCastException here.
            mMusicService = ((MusicService.MyBinder) service).getService();
        }
    };

    /**
     * Set once by beforeExitCurApp and never cleared in this class, so the forced-exit dialog is
     * scheduled at most once per process.
     */
    private boolean logoutisask = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate runs, makes classes in secondary dex files loadable by
        // the time onCreate initializes the libraries.
        MultiDex.install(this);
    }

    /**
     * Built in onCreate; stays null in processes that skip initialization, and the background save
     * below passes it to x.getDb.
     */
    private DbManager.DaoConfig daoConfig = null;

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the process whose name equals the package name continues; any other process of the
        // app returns here, leaving instance, daoConfig and the library setup untouched.
        if (!needInit()) return;   //初始化xUtils
        x.Ext.init(this);
        LocalDisplay.init(this);//获取基本的手机相关宽、高等数值

        BluetoothContext.set(this);//初始化蓝牙模块

        // The database file name and version 2 are fixed; the open listener turns on write-ahead
        // logging so saves on task threads and reads on other threads can overlap.
        daoConfig = new DbManager.DaoConfig()
                .setDbName("test.db")
                .setDbVersion(2)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // 开启WAL,在多线程中交互操作
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                });
        RxTool.init(this);
        // instance is published only after the library setup above, so static accessors called
        // during that setup would still see null.
        instance = this;
        NetworkStatusManager.init(this);
        // The null check lets startup continue when NetworkStatusManager.getInstance() returns
        // null.
        if (NetworkStatusManager.getInstance() != null) {
            NetworkStatusManager.getInstance().startListening(this);
        }
    }

    /**
     * Kills the current process at once; no activity or application callbacks run afterwards.
     */
    public void destroy() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public VipVo_Entity getVipVo_entity() {
        return vipVo_entity;
    }

    /**
     * 存储歌曲数据到DB库中
     */
    public void saveMusicVoEntityToDB(final MusicVo_Entity musicVo) {
        // Null input is ignored; insertDate is stamped on the caller's thread before the
        // background save and is the sort key of the query below.
        if (musicVo == null)
            return;
        musicVo.setInsertDate(System.currentTimeMillis());

        // Runs on the xUtils background executor; a failed getDb leaves db null and the task ends
        // without saving.
        x.task().run(new Runnable() {
            @Override
            public void run() {
                DbManager db = null;
                try {
                    db = x.getDb(daoConfig);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (db == null)
                    return;


                //演示 插入1条数据 到 test表中， 并查询出来
                final String resultStr;

                //插入
                long insertStart = System.currentTimeMillis();
                try {
                    db.save(musicVo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                resultStr = "插入1条数据:" + (System.currentTimeMillis() - insertStart) + "ms\n";

                long queryStart = System.currentTimeMillis();
                List<MusicVo_Entity> dbMusicListEntity = new ArrayList<>();
                try {
                    // Reads back up to 1000 rows, newest first by insertDate; on a query error the
                    // list stays empty.
                    dbMusicListEntity = db.selector(MusicVo_Entity.class).orderBy("insertDate", true).limit(1000).findAll();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                final String finalResult = resultStr + "查找1条数据:" + (System.currentTimeMillis() - queryStart) + "ms\n";

                //在主线程输出耗时结果
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println(finalResult);
                    }
                });


            }
        });
    }


    @Override
    public void onTerminate() {
        super.onTerminate();

        // Android calls onTerminate only in emulated processes, not on production devices.
        if (NetworkStatusManager.getInstance() != null) {
            NetworkStatusManager.getInstance().stopListening();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    /**
     * True only when the running process name equals the package name; a null name from
     * getProcessName counts as not the main process.
     */
    private boolean needInit() {
        int pid = android.os.Process.myPid();
        String process = getProcessName(this, pid);
        return process != null && process.equals(RxAppTool.getAppPackageName(getApplicationContext()));
    }

    /**
     * Looks up this pid in the running-process list; returns null when the list is null or the pid
     * is absent.
     */
    private String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am
                .getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    //获取播放Server 服务
    public MusicService getplayService() {
        // With no bound service this starts the consent-and-bind flow and returns the current
        // field; binding completes asynchronously, so the first call returns null and callers must
        // handle that.
        if (mMusicService == null) {
            BindPlayServer();
        }
        return mMusicService;
    }

    /**
     * isAsked blocks a second dialog while one is open; isAgree remembers granted consent for the
     * rest of the process, so later binds skip the dialog.
     */
    private boolean isAsked = false;
    private boolean isAgree = false;

    public void BindPlayServer() {
        ShowDialogSureCancel();
        return;
    }

    public void unBindPlayServer() {
        // conn is assigned at construction and never set to null in this class, so this block
        // always runs; Android's unbindService throws IllegalArgumentException for a connection
        // that is not bound, so call this only after a bind.
        if (conn != null) {
            stopService(new Intent(MyApplication.this, MusicService.class));
            unbindService(conn);
            mMusicService = null;
        }
    }

    public boolean isMusicPlaying() {
        // Reports false whenever no service is bound, without starting a bind.
        if (mMusicService != null) {
            return mMusicService.GetIsPlayIng();
        } else
            return false;
    }

    public boolean isLogin() {

        String vipid = getVipId();
        String token = getToken();
        // Both the id and the token must be non-blank, each taken from memory or, failing that,
        // from preferences.
        if (StringUtils.isBlank(vipid) || StringUtils.isBlank(token))
            return false;
        return true;
    }

    public String getVipId() {
        String vipId = "";
        if (vipVo_entity != null)
            vipId = vipVo_entity.getVipId();
        // Memory wins, and blank or missing falls back to preferences; e.g. after a restart
        // vipVo_entity is null, so the id stored at the last login is returned.
        if (StringUtils.isBlank(vipId)) {
            vipId = Constants.GET_SPU_VIPID(getApplicationContext());
        }
        return vipId;
    }

    public String getToken() {
        String token = "";
        if (vipVo_entity != null)
            token = vipVo_entity.getToken();
        // Same fallback as getVipId, using the stored token.
        if (StringUtils.isBlank(token)) {
            token = Constants.GET_SPU_VIPTOKEN(getApplicationContext());
        }
        return token;
    }

    public interface LoginCallBack {
        void loginSuccess();

        void loginFail(String msg);
    }

    /**
     * Posts the login form and reports through loginCallBack; a given view shows progress now and
     * hides it in onFinished. Every failure path calls loginFail, and a success stores the member
     * in memory and in preferences before loginSuccess.
     */
    public void RequestVipLogin(final BaseActivity view, String phoneNumer, String password, final LoginCallBack loginCallBack) {
        String url = Constants.HOST + "/api/vip/login";
        RequestParams params = new RequestParams(url);
        // Prefixing with "" turns a null argument into the text "null" instead of dropping the
        // field.
        params.addBodyParameter("mobile", "" + phoneNumer);
        params.addBodyParameter("password", "" + password);
        String device_id = "" + new DeviceUuidFactory(MyApplication.this).getDeviceUuid().toString(); //手机UUID;
        params.addBodyParameter("device_id", device_id);
        String device_name = RxDeviceTool.getBuildBrand() + "-" + RxDeviceTool.getBuildBrandModel();
        params.addBodyParameter("device_name", device_name);
        String os_ver = "" + Build.VERSION.RELEASE;
        params.addBodyParameter("os_ver", os_ver);
        String app_ver = "" + RxAppTool.getAppVersionCode(MyApplication.this);
        params.addBodyParameter("app_ver", app_ver);    //App版本号
        params.addBodyParameter("lng", "0");
        params.addBodyParameter("lat", "0");

        if (view != null)
            view.showProgress();

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Dates in the response are parsed as yyyy-MM-dd; any parse exception is swallowed
                // and leaves the result null, which is reported as loginFail with an empty
                // message.
                Gson gson1 = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                VipVo_Entity_Result vipVo_entity_result = null;
                try {//防止json解析异常
                    vipVo_entity_result = gson1.fromJson(result, VipVo_Entity_Result.class);
                } catch (Exception e) {

                }
                if (vipVo_entity_result == null) {
                    if (loginCallBack != null)
                        loginCallBack.loginFail("");
                    return;
                }
                // Checks run in order: the status must be 200 and the result object present, and
                // each failure passes the server message on.
                if (vipVo_entity_result.getStatusCode() != 200) {
                    if (loginCallBack != null)
                        loginCallBack.loginFail("" + vipVo_entity_result.getMessage());
                    return;
                }
                if (vipVo_entity_result.getResult() == null) {
                    if (loginCallBack != null)
                        loginCallBack.loginFail("" + vipVo_entity_result.getMessage());
                    return;
                }

                vipVo_entity = vipVo_entity_result.getResult();
                if (vipVo_entity == null) {
                    if (loginCallBack != null)
                        loginCallBack.loginFail("");
                } else {
                    // Persisting id and token lets isLogin, getVipId and getToken work after a
                    // restart without a new login.
                    Constants.SET_SPU_VIPID(MyApplication.this.getApplicationContext(), vipVo_entity.getVipId());
                    Constants.SET_SPU_VIPTOKEN(MyApplication.this.getApplicationContext(), vipVo_entity.getToken());
                    if (loginCallBack != null)
                        loginCallBack.loginSuccess();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An HttpException supplies its own message; any other error gets a fixed
                // network-error text.
                String errmsg = "";
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    errmsg = httpEx.getMessage();
                    httpEx.getResult();
                } else {
                    errmsg = "网络错误！";
                }

                if (loginCallBack != null)
                    loginCallBack.loginFail("" + errmsg);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation is reported as a failure with an empty message.
                if (loginCallBack != null)
                    loginCallBack.loginFail("");
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancellation alike, so the progress
                // indicator closes in each case.
                if (view != null)
                    view.hideProgress();
            }
        });
    }

    /**
     * 账户已在其它设备上登录时，提示并退出APP
     */
    public void beforeExitCurApp(final Activity context) {
        // The toast shows on every call; the dialog below is scheduled only on the first.
        RxToast.warning(context, "您的账户已在其它设备上登录!!", Toast.LENGTH_SHORT, true).show();
        if (logoutisask)
            return;
        logoutisask = true;
        // new Handler() binds to the calling thread's looper, so this must be called from a looper
        // thread such as the main thread; after 100 ms the dialog is built on the passed
        // activity's UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The dialog is attached to MainActivity's instance, not to the passed
                        // activity, which only supplies the UI thread and the loading indicator.
                        CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.getMainActivity());
                        builder.setTitle("通知");
                        builder.setMessage("您的账户已在其它设备上登录,请重新登录!");
                        builder.setPositiveButton("退出APP", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Shows an exit indicator for 1500 ms, then System.exit(0) ends
                                // the process.
                                RxDialogLoading rxProgressBar = new RxDialogLoading(context, 1, Gravity.CENTER);
                                rxProgressBar.setLoadingText("退出中");
                                rxProgressBar.setLoadingColor(getResources().getColor(R.color.app_maincolor));
                                rxProgressBar.show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        rxProgressBar.hide();
                                        System.exit(0);
                                    }
                                }, 1500);
                            }
                        });

                        CustomDialog customDialog = builder.create();
                        builder.setMessageGravity();
                        // Not cancelable, so the exit button is the only way to close it.
                        customDialog.setCancelable(false);
                        customDialog.show();
                    }
                });
            }
        }, 100);
    }

    public interface VipInfoCallBack {
        void Success();

        void Fail(String msg);
    }

    /**
     * Needs an in-memory member: with vipVo_entity null it returns at once, even if preferences
     * hold an id and token. Only a parsed 200 response with a result calls Success; every other
     * outcome is silent and Fail is not called here.
     */
    public void RequestVipInfo(final VipInfoCallBack vipInfoCallBack) {
        if (vipVo_entity == null) return;
        String url = Constants.HOST + "/api/vip/info";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("vipId", vipVo_entity.getVipId());
        params.addBodyParameter("vipToken", vipVo_entity.getToken());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson1 = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                VipVo_Entity_Result vipVo_entity_result = null;
                try {//防止json解析异常
                    vipVo_entity_result = gson1.fromJson(result, VipVo_Entity_Result.class);
                } catch (Exception e) {

                }

                if (vipVo_entity_result == null)
                    return;
                if (vipVo_entity_result.getStatusCode() != 200) {
                    return;
                }
                if (vipVo_entity_result.getResult() == null) {
                    return;
                }
                // Replaces only the in-memory member; preferences keep the id and token from
                // login.
                vipVo_entity = vipVo_entity_result.getResult();
                if (vipInfoCallBack != null)
                    vipInfoCallBack.Success();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    httpEx.getMessage();
                    httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * First call sets isAsked and shows the dialog, and a second call while it is open returns at
     * once. Agree binds, sets isAgree and clears isAsked, so later calls bind directly. Refuse
     * clears both flags, so the next call asks again.
     */
    public void ShowDialogSureCancel() {
        if (isAsked)
            return;
        isAsked = true;
        if (isAgree) {
            RunBindPlayServer();
            isAsked = false;
            return;
        }
        // Uses MainActivity's current instance as the dialog's context, so that activity must
        // exist when binding is requested.
        CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.getMainActivity());

        builder.setTitle("权限说明");
        builder.setMessage("需要您允许媒体播放服务和通知服务，拒绝后将无法正常使用部分功能!");

        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d("dev test", "confirm");
                RunBindPlayServer();
                dialog.dismiss();
                isAgree = true;
                isAsked = false;
            }
        });

        builder.setNegativeButton("拒绝",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isAgree = false;
                        isAsked = false;
                    }
                });

        CustomDialog customDialog = builder.create();
        builder.setMessageGravity();
        // Not cancelable, so one of the two buttons always resets isAsked; a dismissal that
        // skipped them would leave every later call blocked.
        customDialog.setCancelable(false);
        customDialog.show();
    }

    private void RunBindPlayServer() {
        // Starting before binding keeps the service alive after unbind until stopService; from
        // Android 8.0 startForegroundService obliges the service to call startForeground shortly
        // after it starts.
        Intent intent = new Intent(instance, MusicService.class);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);  //修复在Android 8.0 中，如果APP处于后台，通过startService()方法开启后台服务会报错。
        } else {
            startService(intent);
        }
        // mMusicService is filled later by conn.onServiceConnected, not by this call.
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Fetches a fixed page and extracts the first volume tag's number; progress brackets the
     * request as in RequestVipLogin.
     */
    public void GetBaseVolume(final BaseActivity view, NormalCallback callback) {
        if (view != null)
            view.showProgress();
        String url = Constants.HOST + "/h5/article/read?articleId=z0m8f6ukgu";
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("dev test", result);
                // The pattern needs digits, a dot and digits: "<volume>0.75</volume>" yields 0.75
                // and callback.ok(0.75), while "<volume>1</volume>" does not match and leads to
                // callback.error().
                Pattern pattern = Pattern.compile("<volume>(\\d+\\.\\d+)</volume>");
                Matcher matcher = pattern.matcher(result);
                String str1 = "";
                if (matcher.find()) {
                    str1 = matcher.group(1);
                }
                Log.d("dev str1", str1);
                if ("" != str1) {
                    try {
                        Double dVolume = Double.parseDouble(str1);
                        callback.ok(dVolume);
                    } catch (NumberFormatException e) {
                        if (callback != null) {
                            callback.error();
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.error();
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors and cancellation both report error(); onFinished then hides the
                // progress indicator.
                if (callback != null) {
                    callback.error();
                }
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (callback != null) {
                    callback.error();
                }
            }
            @Override
            public void onFinished() {
                if (view != null)
                    view.hideProgress();
            }
        });
    }
}

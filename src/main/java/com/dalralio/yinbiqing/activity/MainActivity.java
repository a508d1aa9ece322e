/*
 * MainActivity hosts four bottom tabs as fragments that are added once and then hidden or shown.
 * At creation it starts the X5 web core, binds the music playback service, fills the playlist from
 * the local database and reschedules reminder alarms. It relays EventBus events for exit,
 * current-play updates and network changes to the first-tab and stimulation fragments, and keeps a
 * static reference to itself that other code reads through getMainActivity. Opening the
 * stimulation tab asks for location permission and then connects to the stored Bluetooth address;
 * connection changes refresh that fragment. A second back press within two seconds stops the music
 * service and ends the process.
 */
package com.dalralio.yinbiqing.activity;

import Bean.MusicVo_Entity;
import Bean.VipVo_Entity;

import Delegate.DelegateNoParamNoResult;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.inuker.bluetooth.ClientManager;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.utils.BluetoothLog;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.dalralio.yinbiqing.ActivityJumpManager;
import com.dalralio.yinbiqing.MyApplication;
import com.dalralio.yinbiqing.R;
import com.dalralio.yinbiqing.RuntimeRationale;
import com.dalralio.yinbiqing.activity.base.BaseActivity;
import com.dalralio.yinbiqing.dialog.CustomDialog;
import com.dalralio.yinbiqing.service.MusicService;
import com.dalralio.yinbiqing.utils.BlueState;
import com.dalralio.yinbiqing.utils.RemindAlarmUtil;
import com.dalralio.yinbiqing.utils.StringUtils;
import com.dalralio.yinbiqing.utils.player.MusicUtil;
import com.tamsiree.rxkit.RxFileTool;
import com.tamsiree.rxkit.view.RxToast;
import com.tencent.smtt.sdk.QbSdk;
import com.yanzhenjie.permission.AndPermission;

import constants.Constants;

import eventbus.Event;
import eventbus.MainEvent_CurPlay;
import eventbus.MainEvent_ExitApp;
import eventbus.MainEvent_Network;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MainActivity extends BaseActivity {


	/**
	 * Set in onEventMainThread whenever a current-play event carries a music entity; static so
	 * that other screens can read the playing id and state without an instance.
	 */
	public static  String  curPlayMusicId="";
	public static  String curPlayState="";
	/**
	 * Lookup table for the hex helpers: a character's index is its nibble value. Only uppercase
	 * digits are listed, so hexStringToBinary expects uppercase input.
	 */
	private static String hexStr =  "0123456789ABCDEF";
	private LinearLayout view_index_first,view_index_exelecstim,view_index_cbt,view_index_user;
	private TextView tv_index_first,tv_index_exelecstim,tv_index_cbt,tv_index_user;
	private ImageView iv_index_first,iv_index_exelecstim,iv_index_cbt,iv_index_user;
	private FragmentManager fragmentManager;
	/**
	 * Fragment shown last; showTabData hides it before showing the next one.
	 */
	private Fragment curFragment;
	/**
	 * Created lazily by showTabData, so it is null until the stimulation tab is first opened,
	 * which is why callers check it before use.
	 */
	IndExelecStimFragment exelecStimFragment=null;
	/**
	 * Set in onCreate and cleared in onDestroy, so getMainActivity returns null outside that span.
	 */
	public static MainActivity mainActivity;
	public static MainActivity getMainActivity(){
		return mainActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The permission requests in toIndExelecStimFragment pass this static reference, so it
		// must be set before any tab can be opened.
		mainActivity=this;
		// Registered here and unregistered in onDestroy; onEventMainThread receives events only in
		// between.
		EventBus.getDefault().register(this);
		setContentView(R.layout.main_activity);

		initView();
		initTentX5();
		initReceiverUpdateTime();
		// Cleared so that the same-tab early return in toIndexFirstFragment cannot skip the first
		// display.
		curTag = "";
		toIndexFirstFragment();
		// Binds the playback service only when none is bound. loadLocalMusicList checks for the
		// service again on its worker thread and skips adding items if it is still null.
		if(MyApplication.getInstance().getplayService()==null)
			MyApplication.getInstance().BindPlayServer();

		loadLocalMusicList();
		RemindAlarmUtil remindAlarmUtil=new RemindAlarmUtil(MyApplication.getInstance());
		remindAlarmUtil.updateAllAlarm(null);
	}

	/**
	 * Applies the TBS settings map first, then starts X5 environment initialisation; the callback
	 * only logs the result of view initialisation.
	 */
	private void initTentX5() {
		//x5内核初始化接口
		 HashMap<String, Object> map = new HashMap<>();
		 map.put("use_speedy_classloader", true);
		map.put("use_dexloader_service", true);
		QbSdk.initTbsSettings(map);

		//x5內核初始化接口
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean arg0) {
				//x5內核初始化完成的回调
				 Log.d("app", " onViewInitFinished is " + arg0);

			}

			@Override
			public void onCoreInitFinished() {

			}
		};
		QbSdk.initX5Environment(getApplicationContext(),cb);
	}

	/**
	 * ACTION_TIME_TICK is sent by the system once a minute and must be registered at runtime; the
	 * receiver is unregistered in onDestroy.
	 */
	private void initReceiverUpdateTime() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(receiverUpdateTime, filter);
	}
	private void updateTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyy-MM-dd HH-mm");
		String curDate = formatter.format(new Date());
	}

	private final BroadcastReceiver receiverUpdateTime = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Intents without an action are ignored instead of being compared.
			if (action == null) {
				return ;
			}
			if (action.equals("android.intent.action.TIME_TICK")) {
				updateTime();
			}
		}
	};


	/**
	 * Runs on an xUtils background task. It reads up to 1000 music rows, newest insertDate first
	 * (the true flag selects descending order), fills each entry's metadata from its file and
	 * appends it to the service playlist. If opening the database fails, nothing is loaded. If the
	 * query fails, the empty list stays and the loop does nothing.
	 */
	private void loadLocalMusicList(){
		x.task().run(new Runnable() {
			@Override
			public void run() {
				DbManager db = null;
				try {
					db = x.getDb(MyApplication.getInstance().getDaoConfig());
				} catch (DbException e) {
					e.printStackTrace();
					return;
				}

				List<MusicVo_Entity> musicList=new ArrayList();
				try {
					musicList=db.selector(MusicVo_Entity.class).orderBy("insertDate",true).limit(1000).findAll();
				} catch (DbException e) {
					e.printStackTrace();
				}
				// findAll may return null, which is treated as nothing to load.
				if(musicList==null){return;}
				for(int i=0;i<musicList.size();i++){
					if(musicList.get(i)==null){continue;}
					final File file= RxFileTool.getFileByPath(musicList.get(i).getPath());
					// Rows whose file is gone are skipped for this session but stay in the
					// database.
					if(file==null || !file.exists()){continue;}
					MusicUtil.fullMusicInfo(file,musicList.get(i));
					if(MyApplication.getInstance().getplayService()!=null)
					    MyApplication.getInstance().getplayService().addPlayItem(musicList.get(i));
				}
			}
		});
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String data=intent.getStringExtra("what_push");
		if(data==null){}
	}

	/**
	 * All four tab containers share viewClick, which dispatches by view id. fragmentManager is set
	 * here, so initView must run before the first showTabData call in onCreate.
	 */
	private void initView() {
		view_index_first= findViewById(R.id.view_index_first);
		view_index_exelecstim= findViewById(R.id.view_index_exelecstim);
		view_index_cbt= findViewById(R.id.view_index_cbt);
		view_index_user= findViewById(R.id.view_index_user);

		tv_index_first= findViewById(R.id.tv_index_first);
		tv_index_exelecstim= findViewById(R.id.tv_index_exelecstim);
		tv_index_cbt= findViewById(R.id.tv_index_cbt);
		tv_index_user= findViewById(R.id.tv_index_user);

		iv_index_first= findViewById(R.id.iv_index_first);
		iv_index_exelecstim= findViewById(R.id.iv_index_exelecstim);
		iv_index_cbt= findViewById(R.id.iv_index_cbt);
		iv_index_user= findViewById(R.id.iv_index_user);

		view_index_first.setOnClickListener(viewClick);
		view_index_exelecstim.setOnClickListener(viewClick);
		view_index_cbt.setOnClickListener(viewClick);
		view_index_user.setOnClickListener(viewClick);

		fragmentManager = getSupportFragmentManager();


	}

	private String makeFragmentName(int viewId, long index) {
		return "android:switcher:" + viewId + ":" + index;
	}

	private String curTag = "";

	/**
	 * Finds the fragment by tag. If it is absent, creates the matching one, stores it in its field
	 * and adds it to the container under that tag. Fragments are then only hidden and shown, never
	 * replaced, so each tab keeps its state across switches.
	 */
	private void showTabData(String flag) {
		curTag = flag;
		Fragment f = fragmentManager.findFragmentByTag(flag);
		FragmentTransaction ft = fragmentManager.beginTransaction();

		if(f==null){
			if (IndexFirstFragment.TAG.equals(flag)) {
				firstFragment=IndexFirstFragment.newInstance();
				f = firstFragment;
			} else if (IndExelecStimFragment.TAG.equals(flag)) {
				exelecStimFragment=IndExelecStimFragment.newInstance();
				f = exelecStimFragment;
			}else   if (IndexCBTFragment.TAG.equals(flag)) {
				cbtFragment=IndexCBTFragment.newInstance();
				f = cbtFragment;
			} else  {
				myFragment=IndexMyFragment.newInstance();
			  f = myFragment;
		    }
			ft.add(R.id.container, f, flag);
		} else if (IndExelecStimFragment.TAG.equals(flag)) {
		}

		if (curFragment != null) {
			ft.hide(curFragment);
		}
		ft.show(f);
		// Allowing state loss means a switch that arrives after the instance state was saved does
		// not throw.
		ft.commitAllowingStateLoss();
		curFragment = f;
	}

	private IndexFirstFragment firstFragment=null;
	private IndexCBTFragment cbtFragment=null;
	private IndexMyFragment myFragment=null;
	/**
	 * Returns at once when this tab is already current. Otherwise it switches and highlights this
	 * tab's text and pressed icon, setting the other three to gray text and normal icons.
	 */
	public void toIndexFirstFragment() {
		if (curTag.equals(IndexFirstFragment.TAG)) {
			return;
		}
		int colorGray=this.getResources().getColor(R.color.law_black);
		int colorMain=this.getResources().getColor(R.color.app_maincolor);
		showTabData(IndexFirstFragment.TAG);
		tv_index_first.setTextColor(colorMain);
		tv_index_exelecstim.setTextColor(colorGray);
		tv_index_cbt.setTextColor(colorGray);
		tv_index_user.setTextColor(colorGray);

		iv_index_first.setImageResource(R.drawable.tab_homepage_pre);
		iv_index_exelecstim.setImageResource(R.drawable.tab_playlist);
		iv_index_cbt.setImageResource(R.drawable.tab_discovery);
		iv_index_user.setImageResource(R.drawable.tab_personalcenter);
	}

	/**
	 * Unlike the other tabs, the permission and connect flow below runs on every tap, even when
	 * this tab is already shown; only the fragment switch and highlighting are skipped.
	 */
	public void toIndExelecStimFragment() {
		if (!curTag.equals(IndExelecStimFragment.TAG)) {
			int colorGray=this.getResources().getColor(R.color.law_black);
			int colorMain=this.getResources().getColor(R.color.app_maincolor);
			showTabData(IndExelecStimFragment.TAG);
			tv_index_first.setTextColor(colorGray);
			tv_index_exelecstim.setTextColor(colorMain);
			tv_index_cbt.setTextColor(colorGray);
			tv_index_user.setTextColor(colorGray);

			iv_index_first.setImageResource(R.drawable.tab_homepage);
			iv_index_exelecstim.setImageResource(R.drawable.tab_playlist_pre);
			iv_index_cbt.setImageResource(R.drawable.tab_discovery);
			iv_index_user.setImageResource(R.drawable.tab_personalcenter);
		}

        // A stored "yes" means the explanation dialogs were accepted before, so location
        // permission is requested directly. A grant connects and clears the fragment's Bluetooth
        // tip.
        if(Constants.Get_Perm_State(getApplicationContext()).equals("yes")) {
			AndPermission.with(mainActivity)
					.runtime()
					.permission("android.permission.ACCESS_COARSE_LOCATION")
					.permission("android.permission.ACCESS_FINE_LOCATION")
					.rationale(new RuntimeRationale())
					.onGranted(data -> {
						connectBlueTooth();
						exelecStimFragment.setBluetoothLimitsTip("");
					})
					.onDenied(data -> RxToast.error(this, "定位权限被拒绝无法使用蓝牙功能，如需使用请到权限设置页面打开相应权限设置！", Toast.LENGTH_SHORT, true).show()).start();
		}else{
			// First run: an explanation dialog comes first. Agreeing requests location permission;
			// on grant, a second dialog appears, and agreeing to it connects and stores "yes" so
			// later taps skip both dialogs. A denial shows an error toast.
			ShowDialogSureCancel("定位权限说明","便于您使用蓝牙功能，拒绝该权限将无法使用蓝牙功能!",new DelegateNoParamNoResult() {
				@Override
				public void execute() {
					AndPermission.with(mainActivity)
							.runtime()
							.permission("android.permission.ACCESS_COARSE_LOCATION")
							.permission("android.permission.ACCESS_FINE_LOCATION")
							.rationale(new RuntimeRationale())
							.onGranted(data -> {
								ShowDialogSureCancel("蓝牙权限说明","用于获取蓝牙设备实现播放功能,拒绝后将无法正常使用该功能！",new DelegateNoParamNoResult() {
									@Override
									public void execute() {
										connectBlueTooth();
										Constants.Set_Perm_State(getApplicationContext(),"yes");
									}
								});

								exelecStimFragment.setBluetoothLimitsTip("");
							})
							.onDenied(data ->RxToast.error(MainActivity.this, "定位权限被拒绝无法使用蓝牙功能，如需使用请到权限设置页面打开相应权限设置！",Toast.LENGTH_SHORT,true).show()).start();
				}
			});
		}
	}
	
	/**
	 * Shows the CBT tab and highlights it. There is no permission step, and nothing happens when
	 * it is already current.
	 */
	private void toIndexArticleFragment() {
		if (!curTag.equals(IndexCBTFragment.TAG)) {
			int colorGray=this.getResources().getColor(R.color.law_black);
			int colorMain=this.getResources().getColor(R.color.app_maincolor);
			showTabData(IndexCBTFragment.TAG);
			tv_index_first.setTextColor(colorGray);
			tv_index_exelecstim.setTextColor(colorGray);
			tv_index_cbt.setTextColor(colorMain);
			tv_index_user.setTextColor(colorGray);

			iv_index_first.setImageResource(R.drawable.tab_homepage);
			iv_index_exelecstim.setImageResource(R.drawable.tab_playlist);
			iv_index_cbt.setImageResource(R.drawable.tab_discovery_pre);
			iv_index_user.setImageResource(R.drawable.tab_personalcenter);

		}
	}
	
	/**
	 * Shows the user tab and highlights it; nothing happens when it is already current.
	 */
	private void toIndexMyFragment() {
		if (!curTag.equals(IndexMyFragment.TAG)) {
			int colorGray=this.getResources().getColor(R.color.law_black);
			int colorMain=this.getResources().getColor(R.color.app_maincolor);
			showTabData(IndexMyFragment.TAG);
			tv_index_first.setTextColor(colorGray);
			tv_index_exelecstim.setTextColor(colorGray);
			tv_index_cbt.setTextColor(colorGray);
			tv_index_user.setTextColor(colorMain);

			iv_index_first.setImageResource(R.drawable.tab_homepage);
			iv_index_exelecstim.setImageResource(R.drawable.tab_playlist);
			iv_index_cbt.setImageResource(R.drawable.tab_discovery);
			iv_index_user.setImageResource(R.drawable.tab_personalcenter_pre);

		}
	}

	private View.OnClickListener viewClick =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_index_first:
				toIndexFirstFragment();
				break;
			case R.id.view_index_exelecstim:
				toIndExelecStimFragment();
				break;
			case R.id.view_index_cbt:
				toIndexArticleFragment();
				break;
			case R.id.view_index_user:
				toIndexMyFragment();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Time of the last back press that showed the warning. Starting at 0 makes the first press
	 * always warn, since the current time is far beyond 2000 ms.
	 */
	private long exitTime = 0l;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at t=10000 gives 10000-0 > 2000, so it warns and sets
			// exitTime=10000. A press at 11500 gives 1500 ≤ 2000, so the app exits. A press at
			// 12500 instead gives 2500 > 2000, which warns again and restarts the window.
			if(System.currentTimeMillis() - exitTime > 2000){
				RxToast.warning(this, "再按一次退出 音必清耳鸣!", Toast.LENGTH_SHORT, true).show();
				exitTime = System.currentTimeMillis();
			} else {
				Log.e("kk","蓝牙计时器清空了");
				// Resets BlueState.starttime to 0 before shutdown.
				BlueState.starttime=0;
				myDestroy();
			}
			// Consuming the back key keeps the default handling from finishing the activity on the
			// first press.
			return true ;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the playback service through myOnDestroy, unbinds it, then System.exit(0) ends the
	 * process, so no code after this call runs.
	 */
	private void myDestroy(){
		  MusicService ms=MyApplication.getInstance().getplayService();
		  if(ms!=null){ms.myOnDestroy();}
		  MyApplication.getInstance().unBindPlayServer();
		  System.exit(0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A silent re-login is attempted only when both a phone and a password are stored and the
		// cached VIP entity is missing or has a blank id.
		String spPhone=Constants.GET_SPU_PHONE(this);
		String password=Constants.GET_SPU_PASSWORD(this);
		if(StringUtils.isBlank(spPhone) || StringUtils.isBlank(password)){return;}

		if(MyApplication.getInstance()==null){return; }

		Boolean needRelogin=false;
		if(MyApplication.getInstance().getVipVo_entity()==null){
			needRelogin=true;
		}else {
			if(StringUtils.isBlank(MyApplication.getInstance().getVipVo_entity().getVipId())){
				needRelogin=true;
			}
		}
		if(needRelogin){
			//会员重新登录
			MyApplication.getInstance().RequestVipLogin(this, spPhone, password, new MyApplication.LoginCallBack() {
				@Override
				public void loginSuccess() {

				}
				@Override
				public void loginFail(String errorInfo) {

				}
			});
		}
	}



	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Checks run in order and the first match wins: -1 when there is no VIP entity, -2 when
	 * vip_status is 0, -3 when test_time is later than now, -4 when need_evaluate is 1, otherwise
	 * 0. For example, an entity with vip_status 0 and need_evaluate 1 returns -2.
	 */
	public int userStateCheck(){
		VipVo_Entity vipVo_entity = MyApplication.getInstance().getVipVo_entity();
		if(vipVo_entity == null){
			// 1. 判断是否已经登录
			return -1;
		}else if(vipVo_entity.getVip_status() == 0){
			return -2;	// 2. 判断会员是否到期
		}else if(vipVo_entity.getTest_time() > new Date().getTime()) {
			return -3;	// 3. 判断重测时间是否已到
		}else if(vipVo_entity.getNeed_evaluate() == 1) {
			return -4;	// 需要完成问卷调查
		}
		return 0;
	}
	
	/**
	 * Maps userStateCheck's code to a screen. -1 opens login only if the app does not report a
	 * login. -2, -3 and -4 show a warning and then open recharge, the ear test or the
	 * questionnaire. 0 opens the music store with a slide animation.
	 */
	public void gotoMusicStoreList() {//跳转到音乐商店
		int stateResult = userStateCheck();
		if(-1 == stateResult){	// 1. 判断是否已经登录
			// 未登录
			if(!MyApplication.getInstance().isLogin()){
				ActivityJumpManager.toLoginActivity(this,0);
			}
		}else if (-2 == stateResult) { // 2. 判断会员是否到期
			// 先RxToast提示用户，再进入到会员充值界面
			RxToast.warning(this, "会员已到期，请充值!", Toast.LENGTH_SHORT, true).show();
			// The jump is posted 500 ms later through a Handler on the current (main) thread, so
			// the warning toast appears first.
			new Handler().postDelayed(new Runnable(){
				public void run() {
					ActivityJumpManager.toHuiYuanChongZhiActivity(MainActivity.this);
				}
			}, 500);
		} else if (-3 == stateResult) { 	// 3. 判断重测时间是否已到
			// 先RxToast提示用户，再进入测试准备界面
			RxToast.warning(this, "重测时间已到，请认真完成测试!", Toast.LENGTH_SHORT, true).show();
			new Handler().postDelayed(new Runnable(){
				public void run() {
					ActivityJumpManager.toEarTestPrepare(MainActivity.this, 16);
				}
			}, 500);
		}else if (-4 == stateResult) {
			// 需要完成问卷调查
			// 先RxToast提示用户，再进入测评问卷界面
			RxToast.warning(this, "重测时间已到，请认真完成耳鸣评估(4项)!", Toast.LENGTH_SHORT, true).show();
			new Handler().postDelayed(new Runnable(){
				public void run() {
					ActivityJumpManager.toNewQuestionnaireSurvey(MainActivity.this, 10);
				}
			}, 500);

		}else if (-5 == stateResult) {
			// 未知错误
			RxToast.warning(this, "未知错误!", Toast.LENGTH_SHORT, true).show();
		} else {
			Intent intent_music = new Intent(this, MusicStoreListActivity.class);
			startActivity(intent_music);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	@Override
	protected void onDestroy() {
		mainActivity=null;
		// Cleanup happens before super.onDestroy; myDestroy then ends the whole process.
		unregisterReceiver(receiverUpdateTime);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		myDestroy();
	}
	
	@Subscribe
	public void onEventMainThread(Event event) {
		if (event == null) {
			return;
		}
		if (event instanceof MainEvent_ExitApp) {
			finish();
			System.exit(0);
		}else  if(event instanceof MainEvent_CurPlay){
			MainEvent_CurPlay curPlay=(MainEvent_CurPlay)(event);
			if(curPlay==null)return;
			MusicVo_Entity musicVo_entity=curPlay.getMusicVo_entity();
			if(musicVo_entity!=null){
				curPlayMusicId=musicVo_entity.getMusicId();
				curPlayState=curPlay.getPlayState();
			}
			if(firstFragment!=null)
			firstFragment.updateSurplusTime(curPlay.getPlayLogVo_entity_result(),true);
			if(exelecStimFragment!=null)
				exelecStimFragment.updateStateByMusicCallback(curPlay);
		}else if(event instanceof MainEvent_Network){
			MainEvent_Network mainEvent=(MainEvent_Network)(event);
			if(!mainEvent.getValue())
				RxToast.warning(this,"连接丢失,请检测网络!",Toast.LENGTH_SHORT,true).show();
			else
				RxToast.warning(this,"已接入网络!",Toast.LENGTH_SHORT,true).show();

		}
	}

	/**
	 * Forwards to the stimulation fragment; does nothing until that tab has been opened once.
	 */
	public void  onSwitchClicked(){
		  if(exelecStimFragment!=null){
			  exelecStimFragment.onSwitchClicked();
		  }
	}

	public boolean isBlueToothConnected(){
		String address=Constants.GET_SPU_BLUETOOTH(this);
		if(StringUtils.isBlank(address)){return false;}
		// Only STATE_CONNECTED counts as connected, as in connectBlueTooth. With no stored address the
		// answer is always false.
		return ClientManager.getClient().getConnectStatus(address) == BluetoothProfile.STATE_CONNECTED;
	}


	/**
	 * Emits two uppercase hex characters per byte, high nibble first. For example, {0x1A,
	 * (byte)0xF0} gives "1AF0", and an empty array gives "". Masking with 0xF0 after sign
	 * extension keeps the shifted index within 0..15 for negative bytes.
	 */
	public  String binaryToHexString(byte[] bytes ){

		String result = "";
		String hex = "";
		for(int i=0;i<bytes.length;i++){
			//字节高4位
			hex = String.valueOf(hexStr.charAt((bytes[i]&0xF0)>>4));
			//字节低4位
			hex += String.valueOf(hexStr.charAt(bytes[i]&0x0F));
			result +=hex;
		}
		return result;
	}

	/**
	 * Reads two characters per byte; with an odd length the last character is ignored. For
	 * example, "1AF0" gives high=0x10, low=10, so 0x1A; then high=(byte)0xF0, low=0, so 0xF0.
	 */
	public byte[] hexStringToBinary(String hex){
		//hex的长度除以2才是字节的长度
		int len = hex.length()/2;
		byte[] bytes = new byte[len];
		byte high = 0;//字节高四位
		byte low = 0;//字节低四位
		for(int i=0;i<len;i++){
			//左移四位得到高位
			high = (byte)((hexStr.indexOf(hex.charAt(2*i)))<<4);
			low = (byte)hexStr.indexOf(hex.charAt(2*i+1));
			bytes[i] = (byte) (high|low);//高低位做或运算
		}
		return bytes;
	}


	/**
	 * @apiNote 蓝牙通知
	 */
	public void blueToothNotify(){
		// Subscribes to notifications on characteristic ffba of service FFF0 at the stored
		// address; results go to mNotifyRsp. With no stored address it returns silently, as all
		// the Bluetooth helpers below do.
		String address=Constants.GET_SPU_BLUETOOTH(this);
		if(StringUtils.isBlank(address)){ return; }
		final UUID service = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
		final UUID character= UUID.fromString("0000ffba-0000-1000-8000-00805f9b34fb");//　通知
		ClientManager.getClient().notify(address, service, character, mNotifyRsp);
	}

	public void blueToothUnnotify(){
		// Undoes blueToothNotify on the same service and characteristic.
		String address=Constants.GET_SPU_BLUETOOTH(this);
		if(StringUtils.isBlank(address)){ return; }
		final UUID service = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
		final UUID character= UUID.fromString("0000ffba-0000-1000-8000-00805f9b34fb");
		ClientManager.getClient().unnotify(address, service, character, mUnnotifyRsp);
	}


	public void  writeBA(String value){
		// Writes to ffba, the same characteristic used for notifications; ByteUtils.stringToBytes
		// parses value as a hex string.
		String address=Constants.GET_SPU_BLUETOOTH(this);
		if(StringUtils.isBlank(address)){ return; }
		final UUID service = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
		final UUID character= UUID.fromString("0000ffba-0000-1000-8000-00805f9b34fb");
		ClientManager.getClient().write(address, service, character, ByteUtils.stringToBytes(value), mWriteRsp);
	}

	public void  writeBB(String value){
		// Same as writeBA, but targets characteristic ffbb.
		String address=Constants.GET_SPU_BLUETOOTH(this);
		if(StringUtils.isBlank(address)){ return; }
		final UUID service = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
		final UUID character= UUID.fromString("0000ffbb-0000-1000-8000-00805f9b34fb");
		ClientManager.getClient().write(address, service, character, ByteUtils.stringToBytes(value), mWriteRsp);
	}

	public void  writeB8(String value){
		// Pads one digit to two so it converts to a single byte, for example "A" becomes "0A",
		// which gives {0x0A}. Conversion uses the local uppercase-only hexStringToBinary, and
		// value must not be null.
		if(value.length()==1){value="0"+value;}

		String address=Constants.GET_SPU_BLUETOOTH(this);
		if(StringUtils.isBlank(address)){ return; }
		final UUID service = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
		final UUID character= UUID.fromString("0000ffb8-0000-1000-8000-00805f9b34fb");
		ClientManager.getClient().write(address, service, character, hexStringToBinary(value), mWriteRsp);
	}

	public void  writeB9(String value){
		// Same as writeBA, but targets characteristic ffb9.
		String address=Constants.GET_SPU_BLUETOOTH(this);
		if(StringUtils.isBlank(address)){ return; }
		final UUID service = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
		final UUID character= UUID.fromString("0000ffb9-0000-1000-8000-00805f9b34fb");
		ClientManager.getClient().write(address, service, character, ByteUtils.stringToBytes(value), mWriteRsp);
	}


	public void connectBlueTooth(){
		System.out.println("zhz--------------------------");
		String address=Constants.GET_SPU_BLUETOOTH(this);
		if(StringUtils.isBlank(address)){return;}

		// The status listener is registered before the status check, so it is in place even when
		// the method returns early for an existing connection.
		ClientManager.getClient().registerConnectStatusListener(address, mConnectStatusListener);

		// 状态 2 表示已连接
		if (ClientManager.getClient().getConnectStatus(address) == BluetoothProfile.STATE_CONNECTED) {
			return ;
		}

		// Connect up to 3 retries with a 20 s timeout, and service discovery up to 3 retries with
		// a 10 s timeout; the response only logs the GATT profile.
		BleConnectOptions options = new BleConnectOptions.Builder()
				.setConnectRetry(3)   // 连接如果失败重试3次
				.setConnectTimeout(20000)   // 连接超时20s
				.setServiceDiscoverRetry(3)  // 发现服务如果失败重试3次
				.setServiceDiscoverTimeout(10000)  // 发现服务超时10s
				.build();

		ClientManager.getClient().connect(address, options, new BleConnectResponse() {
			@Override
			public void onResponse(int code, BleGattProfile data) {
				BluetoothLog.v(String.format("profile:\n%s", data));
			}
		});
	}

	private final BleReadResponse mReadRsp = new BleReadResponse(){
		@Override
		public void onResponse(int code, byte[] data) {

		}
	};

	/**
	 * Shared by all four write helpers; the result code is not acted on.
	 */
	private final BleWriteResponse mWriteRsp = new BleWriteResponse(){
		@Override
		public void onResponse(int code) {

		}
	};

	private final BleNotifyResponse mNotifyRsp = new BleNotifyResponse() {

		@Override
		public void onNotify(UUID service, UUID character, byte[] value) {

		}

		@Override
		public void onResponse(int code) {
		}
	};

	private final BleUnnotifyResponse mUnnotifyRsp = new BleUnnotifyResponse(){
		@Override
		public void onResponse(int code) {

		}
	};




	/**
	 * Registered per address in connectBlueTooth. Each status change is logged, and the
	 * stimulation fragment refreshes its Bluetooth display if it exists.
	 */
	private final BleConnectStatusListener mConnectStatusListener = new BleConnectStatusListener() {

		@Override
		public void onConnectStatusChanged(String mac, int status) {
			BluetoothLog.v(String.format("DeviceDetailActivity onConnectStatusChanged %d in %s",
					status, Thread.currentThread().getName()));

			if(exelecStimFragment!=null)
			    exelecStimFragment.updateBlueToothState();
		}
	};

	public void  ShowDialogSureCancel(String title, String message, DelegateNoParamNoResult func){
		// Builds on mContext from BaseActivity. The agree button runs func and then dismisses,
		// while the refuse button only dismisses. Because the dialog is not cancelable, the user
		// must choose one of the two buttons.
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("同意", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d("zhz test", "confirm");
				func.execute();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("拒绝", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog cd = builder.create();
		builder.setMessageGravity();
		cd.setCancelable(false);
		cd.show();
	}

}

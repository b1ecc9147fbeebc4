/*
 * Floating toolbar window over other apps: an arrow button folds or unfolds a tool strip whose
 * buttons stop or run the script, show its info dialog, or return to the app. The constructor
 * inflates the layout and then calls initWindow, whose parameters getLayoutParams hands out.
 * dispatchTouchEvent tracks each gesture, dragging the window vertically and storing the press and
 * release points that onClick uses to tell a tap from a drag. setPostion, rotateScreen and drags
 * all move the window through that one parameters object via updateViewLayout.
 */
package com.zalrezo.elfin.floatview;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrezo.elfin.AppContext;
import com.zalrezo.elfin.activity.MainActivity;
import com.zalrezo.elfin.constant.APPConstant;
import com.zalrezo.elfin.log.CommonLog;
import com.zalrezo.mobileanjian.ipc.MqAgent;

import java.io.IOException;
import java.lang.reflect.Field;

import oomiojmiojcom.bgaibddcboen.tssyjj.R;

/**
 * 唤醒按钮工具条显示区域
 * 
 */
public class FloatViewToolBar extends LinearLayout implements View.OnClickListener,APPConstant {

	CommonLog commonLog = new CommonLog();

	private AppContext appContext;

	private LinearLayout llytFloatView;

	// 浮标视图的宽度
	private int width;
	// 浮标视图的高度
	private int height;

	/**
	 * True while the tool strip is shown; only setToolGone and setToolVisible change it, and the
	 * arrow click reads it to toggle.
	 */
	private boolean isShow = true;

	private ImageView ivArrow;
	private ImageView ivStop;
	private ImageView ivRun;
	private ImageView ivInfo;
	private ImageView ivMain;
	private LinearLayout llytTool;

	private WindowManager.LayoutParams windowManagerParams;
	private WindowManager windowManager;
	private float currentX;
	private float currentY;
	/**
	 * Offset of the touch inside the view, so a drag keeps the finger at the same spot on the
	 * toolbar.
	 */
	private float xInView;
	private float yInView;
	private float downX;
	private float downY;
	private float upX;
	private float upY;

	/**
	 * Cached in pixels; 0 means not yet found, so a failed lookup is retried on the next call.
	 */
	private int statusBarHeight;

	/**
	 * When nonzero, drags still change windowManagerParams.y but the window is not redrawn there.
	 */
	public int mLockState = 0;

	public FloatViewToolBar(AppContext appContext) {
		super(appContext);
		this.appContext = appContext;
		LayoutInflater.from(appContext).inflate(R.layout.floatview, this);
		llytFloatView = (LinearLayout) findViewById(R.id.llyt_floatview);
		width = llytFloatView.getLayoutParams().width;
		height = llytFloatView.getLayoutParams().height;
		ivArrow = (ImageView) findViewById(R.id.iv_floatview_arrow);
		ivStop = (ImageView) findViewById(R.id.iv_floatview_stop);
		ivRun = (ImageView) findViewById(R.id.iv_floatview_run);
		ivInfo = (ImageView) findViewById(R.id.iv_floatview_info);
		ivMain = (ImageView) findViewById(R.id.iv_floatview_main);
		llytTool = (LinearLayout) findViewById(R.id.llyt_floatview_tool);

		ivArrow.setOnClickListener(this);
		ivStop.setOnClickListener(this);
		ivRun.setOnClickListener(this);
		ivInfo.setOnClickListener(this);
		ivMain.setOnClickListener(this);

		// Must run after width and height are read, since the start position and window size use
		// them.
		initWindow();
	}

	/**
	 * 初始化窗口
	 */
	private void initWindow() {
		windowManager = (WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE);
		windowManagerParams = new WindowManager.LayoutParams();
		windowManagerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		windowManagerParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch modal, so keys and touches outside the toolbar reach the
		// windows behind it.
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// Starts flush with the right edge, vertically centred: with a 1080x1920 screen and a
		// 120x300 view, x = 960 and y = 960 - 150 = 810.
		windowManagerParams.x = appContext.widthPixels - width;
		windowManagerParams.y = appContext.heightPixels / 2 - height / 2;
		windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowManagerParams.width = width;
		windowManagerParams.height = height;
	}

	@Override
	public WindowManager.LayoutParams getLayoutParams() {
		return windowManagerParams;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xInView = event.getX();
			yInView = event.getY();
			downX = event.getRawX();
			// Raw Y is screen-based; subtracting the status bar height matches window coordinates,
			// which start below it.
			downY = event.getRawY() - getStatusBarHeight();
			currentX = event.getRawX();
			currentY = event.getRawY() - getStatusBarHeight();
			break;
		case MotionEvent.ACTION_UP:
			upX = event.getRawX();
			upY = event.getRawY() - getStatusBarHeight();
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getRawX();
			currentY = event.getRawY() - getStatusBarHeight();
			updateViewPosition();
			break;
		default:
			break;
		}
		// Coordinates are stored before the event reaches the buttons, so onClick sees this
		// gesture's press and release points.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 更新浮标视图的位置
	 */
	private void updateViewPosition() {
		// Only the vertical position follows the finger; x stays where it is.
		windowManagerParams.y = (int) (currentY - yInView);
		if (mLockState==0) {
			windowManager.updateViewLayout(this, windowManagerParams);
		}
	}

	/**
	 * 按比例设置浮标的纵向位置 mLockState  0可移动   1不可移动
	 */
	public void setPostion(float postion,int lockState){
		mLockState=lockState;
		// postion*10-1 over 10 equals postion minus 0.1: with postion 0.5, a 1920 screen and a 60
		// status bar, y = 1860 * 0.4 = 744.
		windowManagerParams.y=(int) ((appContext.heightPixels-statusBarHeight) * ((postion*10-1)/10));
		windowManager.updateViewLayout(this, windowManagerParams);
	}
	
	/**
	 * 横竖屏切换
	 */
	public void rotateScreen(){
	    DisplayMetrics dm = new DisplayMetrics(); 
	    windowManager.getDefaultDisplay().getMetrics(dm);
	    appContext.widthPixels = dm.widthPixels;
	    appContext.heightPixels = dm.heightPixels;
	    // Unlike initWindow, x here is the full width, not width minus the toolbar width.
	    windowManagerParams.x = appContext.widthPixels;
		windowManagerParams.y = appContext.heightPixels / 2;
		windowManager.updateViewLayout(this, windowManagerParams);
	}
	
	/**
	 * 获取状态栏的高度
	 */
	private int getStatusBarHeight() {
		if (statusBarHeight == 0) {
			try {
				// Reads the status_bar_height resource id by reflection from the internal dimen
				// class, then converts it to pixels with this view's resources.
				Class<?> clazz = Class.forName("com.android.internal.R$dimen");
				Object resourceObject = clazz.newInstance();
				Field field = clazz.getField("status_bar_height");
				int resourceId = (Integer) field.get(resourceObject);
				statusBarHeight = getResources().getDimensionPixelSize(
						resourceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	@Override
	public void onClick(View v) {
		// A release more than 10 pixels from the press on either axis counts as a drag, so the
		// click is ignored.
		if (Math.abs(downX - upX) > 10 || Math.abs(downY - upY) > 10) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_floatview_arrow:
			if (isShow) {
				setToolGone();
			} else {
				setToolVisible();
			}
			break;
		case R.id.iv_floatview_stop:
			MqAgent.getInstance().stopScript();
			break;
		case R.id.iv_floatview_run:
			run();
			break;
		case R.id.iv_floatview_info:
			showRTDDialog();
			break;
		case R.id.iv_floatview_main:
			appContext.backApp();
			break;
		default:
			break;
		}

	}

	private void run() {
		// Starts the script only when STATE_SCRIPT equals 1; otherwise the tap does nothing.
		if (appContext.STATE_SCRIPT == 1) {
			appContext.runScript();
		}
	}

	/**
	 * 切回主界面
	 */
	public void backApp() {
		/* 取得当前Task */
		ActivityManager am = (ActivityManager) appContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at the top activity of the most recent task to see whether this app is already in
		// front.
		RunningTaskInfo rti = am.getRunningTasks(1).get(0);

		/* 取得这个Task的顶层Activity */
		final ComponentName cn = rti.topActivity;
		String packageName = cn.getPackageName();

		if (!appContext.getPackageName().equals(packageName)) {
			final Intent intent = new Intent(appContext, MainActivity.class);
			// NEW_TASK is required because the activity is started from the application context,
			// not from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			appContext.startActivity(intent);
		}
		// Hides the toolbar whether or not an activity was started.
		this.setVisibility(View.GONE);
	}

	private void showRTDDialog() {
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
				appContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				contextThemeWrapper);
		try {
			// Opening and closing the asset only checks that script.rtd exists; if it is missing,
			// the IOException branch shows the plain description instead.
			appContext.getAssets().open("script.rtd").close();
			View view = LayoutInflater.from(appContext).inflate(
					R.layout.dialog_rtd, null);
			WebView wvRTD = (WebView) view.findViewById(R.id.webview_dalog_rtd);
			wvRTD.getSettings().setJavaScriptEnabled(true);
			builder.setView(view);
			String url = "file:///android_asset/script.rtd";// 凡是放在assets下面的内容都可以用file:///android_asset/来访问
			wvRTD.loadUrl(url);
		} catch (IOException e) {
			builder.setMessage(appContext.mScript.getDescription());
		}
		builder.setTitle(appContext.mScript.getName());
		builder.setPositiveButton(
				appContext
						.getString(R.string.floatview_dialog_scriptinfo_btn_OK),
				new OnDialogClickListener());
		AlertDialog ad = builder.create();
		// A system-alert window type lets the dialog show from the application context over other
		// apps.
		ad.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		ad.show();
	}

	private class OnDialogClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

		}
	}

	/**
	 * 将工具条隐藏
	 */
	public void setToolGone() {
		llytTool.setVisibility(View.GONE);
		ivArrow.setImageResource(R.drawable.ic_floatview_arrow_left);
		isShow = false;
	}

	/**
	 * 显示工具条
	 */
	public void setToolVisible() {
		llytTool.setVisibility(View.VISIBLE);
		ivArrow.setImageResource(R.drawable.ic_floatview_arrow_right);
		isShow = true;
	}

}

/*
 * Holds app-wide state for the packaged script. On creation it records the screen size, builds the
 * Script from string resources, and registers a status Handler with MqAgent that moves
 * STATE_SCRIPT between 1 and 2 as run and stop results arrive. runScript copies the bundled asset
 * into private storage and hands its path to MqAgent, and the status Handler later reports whether
 * the run started. The toolbar that showFloatView creates is what backApp and
 * onConfigurationChanged use, so backApp needs showFloatView to have run first.
 */
package com.zalrezo.elfin;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.zalrezo.elfin.entity.Script;
import com.zalrezo.elfin.floatview.FloatViewToolBar;
import com.zalrezo.mobileanjian.ipc.MqAgent;
import com.zalrezo.mobileanjian.ipc.proto.IpcConst.Command;
import com.zalrezo.mobileanjian.ipc.stuff.Script4Run;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import oomiojmiojcom.bgaibddcboen.tssyjj.R;

/**
 * 应用：屏幕尺寸、脚本状态、打包的脚本和浮动工具条
 */
public class AppContext extends Application {

	public int widthPixels;
	public int heightPixels;

	// 脚本状态 1可运行 2运行中
	public int STATE_SCRIPT = 1;

	public Script mScript;

	private WindowManager windowManager;
	FloatViewToolBar floatViewToolBar;

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		mScript = new Script(getString(R.string.script_name), getString(R.string.script_description));
		// Engine results arrive here on the main looper. RUN_SCRIPT_OK marks the script as running
		// (2). A stop, a failed run or a failed engine start returns it to runnable (1). Any other
		// command leaves it unchanged.
		MqAgent.getInstance().registerHanderS(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Command.RUN_SCRIPT_OK:
					STATE_SCRIPT = 2;
					break;
				case Command.STOP_SCRIPT_OK:
				case Command.RUN_SCRIPT_FAILED:
				case Command.MQRUNNER_START_FAILED:
					STATE_SCRIPT = 1;
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 将脚本复制到引擎可读的位置并运行
	 */
	public void runScript() {
		// REPLACE_EXISTING lets each run overwrite the copy left by the previous one, so the
		// engine always gets a path outside the APK.
		File lc = new File(getFilesDir(), "script.lc");
		try (InputStream in = getAssets().open("script.lc")) {
			Files.copy(in, lc.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Script4Run script = new Script4Run();
		script.lcPath = lc.getAbsolutePath();
		MqAgent.getInstance().runScript(script);
	}

	public void backApp() {
		floatViewToolBar.backApp();
	}

	/**
	 * 显示浮动工具条
	 */
	public void showFloatView() {
		// Only the first call creates and attaches the toolbar. Later calls reuse it and just make
		// it visible again, so the window never holds two toolbars.
		if (floatViewToolBar == null) {
			floatViewToolBar = new FloatViewToolBar(this);
			windowManager.addView(floatViewToolBar, floatViewToolBar.getLayoutParams());
		} else {
			floatViewToolBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (floatViewToolBar != null) {
			floatViewToolBar.rotateScreen();
		}
		MqAgent.getInstance().notifyRotationStatus(windowManager.getDefaultDisplay().getRotation());
	}
}

/*
 * Builds the main screen's list of script logs from the files in the private log folder, each
 * shown with its size. The manage toggle switches the adapter's mode and redraws the list. The
 * activity also starts LocalServerService with the start-server action so that the local server is
 * listening before any run. Leaving the screen asks the application to show its floating toolbar.
 */
package com.zalrezo.elfin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.zalrezo.elfin.AppContext;
import com.zalrezo.elfin.adpter.ScriptLogListViewAdapter;
import com.zalrezo.elfin.constant.APPConstant;
import com.zalrezo.elfin.entity.ScriptLog;
import com.zalrezo.mobileanjian.ipc.LocalServerService;
import com.zalrezo.mobileanjian.ipc.proto.IpcConst;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import oomiojmiojcom.bgaibddcboen.tssyjj.R;

/**
 * 主界面：脚本日志列表
 */
public class MainActivity extends Activity implements APPConstant {

	private ScriptLogListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ArrayList<ScriptLog> scriptLogList = new ArrayList<ScriptLog>();
		// listFiles returns null when the folder is missing or unreadable, which leaves the list
		// empty. Sorting File objects orders the entries by path name.
		File[] files = new File(getFilesDir(), LOG_DIR).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				// The size is shown in KB with one decimal: a 1536-byte file gives "1.5KB".
				// Locale.US keeps the dot as the separator.
				scriptLogList.add(new ScriptLog(file.getName(),
						String.format(Locale.US, "%.1fKB", file.length() / 1024f)));
			}
		}
		adapter = new ScriptLogListViewAdapter(this, scriptLogList);
		((ListView) findViewById(R.id.lv_main_scriptlog)).setAdapter(adapter);
		((ToggleButton) findViewById(R.id.tb_main_manage))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						adapter.setManage(isChecked);
						adapter.notifyDataSetChanged();
					}
				});
		startService(new Intent(this, LocalServerService.class)
				.putExtra(IpcConst.LOCAL_SERVER_ACT, IpcConst.START_LOCAL_SERVER));
	}

	@Override
	protected void onStop() {
		super.onStop();
		((AppContext) getApplication()).showFloatView();
	}
}

/*
 * Binds a list of ScriptLog entries to list rows showing size and name, plus either a selection
 * checkbox (manage mode) or an arrow. Checkbox changes are written straight into the ScriptLog
 * objects of the list passed in, so the caller reads the selections from that same list.
 */
package com.zalrezo.elfin.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrezo.elfin.AppContext;
import com.zalrezo.elfin.entity.ScriptLog;
import com.zalrezo.elfin.log.CommonLog;

import java.util.ArrayList;

import oomiojmiojcom.bgaibddcboen.tssyjj.R;

public class ScriptLogListViewAdapter extends BaseAdapter {

	private AppContext appContext;
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<ScriptLog> scriptLogList;
	/**
	 * Chooses checkbox or arrow per row; rows already on screen pick up a change only when getView
	 * runs for them again.
	 */
	private boolean isManage;

	private CommonLog commonLog = new CommonLog();

	public ScriptLogListViewAdapter(Context context,
			ArrayList<ScriptLog> scriptLogList) {
		this.context = context;
		this.appContext = (AppContext) context.getApplicationContext();
		// Keeps the caller's list reference, so changes to it and selection writes are shared both
		// ways.
		this.scriptLogList = scriptLogList;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return scriptLogList.size();
	}

	@Override
	public Object getItem(int position) {
		return scriptLogList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids follow list order rather than the entries.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row arrives with its ViewHolder in the tag, which saves the findViewById
		// lookups.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.litview_item_scriptlog, null);
			holder = new ViewHolder();
			holder.tvSize = (TextView) view.findViewById(R.id.tv_listviewitem_scriptlog_size);
			holder.tvName = (TextView) view.findViewById(R.id.tv_listviewitem_scriptlog_name);
			holder.cbSelect = (CheckBox) view.findViewById(R.id.cb_listviewitem_scriptlog_select);
			holder.imgArrow = (ImageView) view.findViewById(R.id.img_listviewitem_scriptlog_select);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ScriptLog scriptLog = scriptLogList.get(position);
		if(isManage){
			holder.cbSelect.setVisibility(View.VISIBLE);
			holder.imgArrow.setVisibility(View.GONE);
		}else{
			holder.cbSelect.setVisibility(View.GONE);
			holder.imgArrow.setVisibility(View.VISIBLE);
		}
		holder.tvSize.setText(scriptLog.getSize());
		holder.tvName.setText(scriptLog.getName());
		// The new listener must be attached before setChecked; otherwise the recycled row's old
		// listener would copy this row's state into the entry at its old position.
		holder.cbSelect.setOnCheckedChangeListener(new OnCheckedChangeListener(position));
		holder.cbSelect.setChecked(scriptLog.isSelect());
		return view;
	}

	public boolean isManage() {
		return isManage;
	}

	public void setManage(boolean isManage) {
		this.isManage = isManage;
	}

	static class ViewHolder {
		TextView tvSize;
		TextView tvName;
		CheckBox cbSelect;
		ImageView imgArrow;
	}

	/**
	 * Captures one row position so a toggle updates exactly that entry's select flag.
	 */
	private class OnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private int position;

		public OnCheckedChangeListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			scriptLogList.get(position).setSelect(isChecked);
		}

	}
}

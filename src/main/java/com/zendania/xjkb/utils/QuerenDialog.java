/*
 * Dialog that lists the user's devices from cached JSON, lets the user pick one and reports the
 * chosen device id to DialogLintener when the confirm button is tapped. The constructor reads
 * userid from the "config" preferences. onCreate sets the window to 70% of the screen width and
 * calls init, which reads the cached device id and device list from the user's cache file, fills
 * the list and wires the button. Tapping a row updates the title and deviveId and redraws the rows
 * so the chosen one turns yellow.
 */
package com.zendania.xjkb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.MessageCode;

import java.util.ArrayList;

public class QuerenDialog extends Dialog implements AdapterView.OnItemClickListener {
	/**
	 * Has to be an Activity, since onCreate casts it to read the screen size.
	 */
	private Context context;
	private DialogLintener dialogLintener;
	private ListView lv;
	public SharedPreferences sp;
	public SharedPreferences cacheSp;
	public String userid,sessionid,deviveId;
	private ListViewAdapter adapter;
	public ArrayList<MessageCode.Message> list = new ArrayList<MessageCode.Message>();
	private TextView titleTv;
	/**
	 * Row whose device id matches the cached one; the list scrolls to it after filling.
	 */
	private int selectedPosition = 0;
	
	public QuerenDialog(Context context, int theme,DialogLintener dialogLintener) {
		super(context, theme);
		sp = context.getSharedPreferences("config",Context.MODE_PRIVATE);
		userid = sp.getString("userid", "");
		this.context = context;
		this.dialogLintener = dialogLintener;
	}


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list_layout);

		Window dialogWindow = getWindow();
		Activity activity = (Activity) context;
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		WindowManager m = activity.getWindowManager();
		DisplayMetrics d = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(d);
		// For example, a 1080-pixel-wide screen gives a 756-pixel-wide dialog.
		p.width = (int) (d.widthPixels * 0.7); 
		dialogWindow.setAttributes(p);
		
		// Touches outside do not close the dialog; the back key still goes through the default
		// onKeyDown.
		this.setCanceledOnTouchOutside(false);
		init();

	}

	public void init(){
		lv = (ListView) findViewById(R.id.device_lv);
		titleTv = (TextView) findViewById(R.id.deli_dialog_title_tv);
		lv.setOnItemClickListener(this);
		// The cache file is named by userid, and its keys carry userid as a suffix.
		cacheSp = ShareedPreferencesUtils.getCacheSp( userid);
		deviveId = cacheSp.getString("deviceid"+userid, "");
		String listequepment = cacheSp.getString("listequepment"+userid, "");
		// Must run after lv and titleTv are found, since filling the list writes to both.
		setSilindMenuData(SolverJson.solverJson(listequepment));
		Button vbt=(Button) findViewById(R.id.bt_queding_deli);
		vbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports the cached id unless a row was tapped, and may report "" when nothing is
				// cached.
				dismiss();
				dialogLintener.operaType(deviveId);
				LogV.AppLog("QuerenDialog", deviveId);
			}

		});
		
	}
		@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The title reads "username:deviceid" for the tapped row.
		titleTv.setText(list.get(position).username+":"+list.get(position).deviceid);
		deviveId = list.get(position).deviceid;
		// Redraws the rows so getView colors them against the new deviveId.
		adapter.notifyDataSetChanged();
	}

	
	
	/**
	 * 设置设备列表数据，并选中当前设备
	 */
	public void setSilindMenuData(MessageCode messageCode) {
		// A null result or an empty data list clears the rows; otherwise the old rows are replaced
		// by the new ones.
		if(messageCode!=null&&messageCode.data.size()!=0){
			if(list.size()!=0){
				list.removeAll(list);
			}
			for(int i = 0;i<messageCode.data.size();i++){
				list.add(messageCode.data.get(i));
				// When several entries match, the last one sets the title and selectedPosition.
				if(list.get(i).deviceid.equals(deviveId)){
					titleTv.setText(list.get(i).username+":"+list.get(i).deviceid);
					selectedPosition = i;
				}
			}
		}else{
			list.removeAll(list);
		}

		// The adapter is created on the first fill and reused afterwards, when only a refresh is
		// needed.
		if (adapter == null) {
			adapter = new ListViewAdapter();
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		
		
		// Any exception from scrolling is printed and ignored.
		try{
			lv.setSelection(selectedPosition);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
	}
	

	
	
	class ListViewAdapter extends BaseAdapter{
		private int lastshow = cacheSp.getInt("lastshow", 0);

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated for each position, so no color is left over from an
			// earlier row.
			View view = View.inflate(UIUtils.getContext(),
					R.layout.item_sildingmen_listitem, null);
			ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			iv_icon.setImageResource(R.drawable.robot);
			TextView tv_equempmentname = (TextView) view
					.findViewById(R.id.tv_equempmentname);
			tv_equempmentname.setText(list.get(position).deviceid);
			TextView tv_childname = (TextView) view
					.findViewById(R.id.tv_childname);
			// An empty username shows dashes in its place.
			if (list.get(position).username.equals("")) {
				tv_childname.setText(" - - -");
			} else {
				tv_childname.setText(list.get(position).username);
			}
			
			// Only the row matching deviveId is colored yellow.
			if(list.get(position).deviceid.equals(deviveId))
			{
				tv_childname.setTextColor(Color.YELLOW);

				tv_equempmentname.setTextColor(Color.YELLOW);

			}
			
			return view;
		}
	}

	
	/**
	 * Receives the device id chosen when the confirm button is tapped.
	 */
	public interface DialogLintener{
		public void operaType(String deviceid);

	}
}

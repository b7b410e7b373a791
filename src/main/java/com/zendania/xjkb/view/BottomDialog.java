/*
 * Builds a bottom-sheet list that runs in one of two modes, chosen by whether tv_equepmentId is
 * null. With null it picks a photo source: the camera or the gallery. Otherwise it lists the
 * children parsed from owerchilds so one can be bound to a device. The constructor reads userid
 * and sessionid from shared preferences, builds and shows the inner dialog, and only then attaches
 * an adapter. Choosing a child opens a yes/no MyDialog; "yes" posts the binding request and, on
 * success, broadcasts the device id and refreshes MachinesActivity. setMachineId must be called
 * before the request, or deviceid is sent as null.
 */
package com.zendania.xjkb.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.xjkb.ChildrenInfoActivity;
import com.zendania.xjkb.MachinesActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.ObjectUtils;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BottomDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Button btnCancel;
	/**
	 * Static, so the camera output name survives until the activity result reads it back through
	 * getNowFileName or this field.
	 */
	public static String photoFileName = "";
	private Activity mContext;
	private ListView lv_equepmentlist;
	private Dialog dialog;
	private int height;
	TextView tv_equepmentId;
	private Dialog dialog1;
	private String deviceid;
	/**
	 * Starts empty so the child-list adapter still shows its add row when no JSON is given.
	 */
	private ArrayList<MessageCode.Message> list = new ArrayList<MessageCode.Message>();
	private String userid;
	private String sessionid;
	private MyDialog mdialog;
	private ListViewAdapter adapter;


	public BottomDialog(Activity context,TextView tv_equepmentId,String owerchilds) {
		super(context);
		SharedPreferences sp = ShareedPreferencesUtils.getSp();
		 userid = sp.getString("userid", "");
		 sessionid = sp.getString("sessionid", "");
		// Parses only a non-null, non-empty string; otherwise the list stays empty.
		if (owerchilds!=null&&!owerchilds.equals("")) {
			list = SolverJson.solverJson(owerchilds).data;
		}
		mContext = context;
		this.tv_equepmentId = tv_equepmentId;
		showBindDeviceDialog();
		initData();
	}
	public void showBindDeviceDialog()
	{
		// 底部弹框
		View view = getLayoutInflater()
				.inflate(R.layout.bind_service_dialog, null);
		lv_equepmentlist = (ListView) view.findViewById(R.id.lv_equepmentlist);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		// The visible sheet is this inner dialog; cancel and item clicks dismiss it rather than
		// BottomDialog itself.
		dialog = new Dialog(mContext,R.style.transparentFrameWindowStyle);
		btnCancel.setOnClickListener(this);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		// 设置窗口弹出动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		// 设置窗口的布局及位置
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// A y offset of the display height pushes the window down as far as the display allows, to
		// the bottom edge.
		wl.y = mContext.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	public void initData(){
		//判断加载的是什么数据
		if (tv_equepmentId == null) {
			lv_equepmentlist.setAdapter(new ListAdapter());
		} else {
			adapter = new ListViewAdapter();
			lv_equepmentlist.setAdapter(adapter);
			lv_equepmentlist.getHeight();

		}
		lv_equepmentlist.setOnItemClickListener(this);
		// Runs once, after the first layout, and removes itself. If the list is taller than 200dp
		// it is fixed at 225dp so longer lists scroll inside the sheet.
		lv_equepmentlist.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				lv_equepmentlist.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				height = lv_equepmentlist.getHeight();
				Log.e("gao", height+"");
				if (height>UIUtils.dip2px(200)) {
					ViewGroup.LayoutParams layoutParams = lv_equepmentlist.getLayoutParams();
					layoutParams.height= UIUtils.dip2px(225);
					lv_equepmentlist.setLayoutParams(layoutParams);

				}
			}
		});
	}

	public void showDialog(String name,final String childid) {
		// The confirm dialog is built once and reused. Both click listeners are replaced on every
		// call so they use the latest childid and name.
		if (mdialog == null) {
			mdialog = new MyDialog(mContext,7,null);
			
			mdialog.setCancelOver(true);
		}
		mdialog.getTextView().setText("你确定将小孩  "+name+"  绑定到这台酷宝机器人上吗？");
		Button butttonSure = mdialog.getButttonSure();
		butttonSure.setText("是");
		butttonSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("机器id："+deviceid+"小孩id:"+childid);
					updataMachineChild(childid,deviceid,name);
					mdialog.dismiss();
			}
		});
		Button butttonCancal = mdialog.getButttonCancal();
		butttonCancal.setText("否");
		butttonCancal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mdialog.dismiss();
			}
		});
		mdialog.show();
	}
	
	/**
	 * Shows a loading dialog and posts userid, childid, deviceid and sessionid. Only code 1
	 * triggers the broadcast, the toast and the refresh. The loading dialog closes on any success
	 * response, and errors go to UIUtils.loadonFailure with it.
	 */
	public void updataMachineChild(final String childid,final String deviceid,final String name) {
		showDialog(mContext, "正在绑定...");
		RequestParams params = new RequestParams("http://api.robot-app.example:8090/api/parent_bindchildmachine.do?systemtype=1");
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("childid", childid);
		params.addBodyParameter("deviceid", deviceid);
		params.addBodyParameter("sessionid", sessionid);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				UIUtils.loadonFailure(ex.toString(), dialog1);
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				MessageCode solverJson = SolverJson.solverJson(result);
				if (solverJson.code==1) {
					Intent intent = new Intent("com.zendania.xjkb.BindEquepmetReceiver");
					intent.putExtra("type", -1);
					intent.putExtra("deviceid", deviceid);
					mContext.sendBroadcast(intent);
					MyToast.toast(solverJson.msg);
					//刷新机器人管理列表
					((MachinesActivity)mContext).rufrshdata();
				}
				dialog1.dismiss();
			}
		});
	}
	/**
	 * dialog1 is created once, but its content view is inflated again on each call so the message
	 * text is current.
	 */
	public void showDialog(Context context, String dialoginfo) {
		if (dialog1 == null)
		{
			dialog1 = new Dialog(context, R.style.dialog);
		}
		View view = View.inflate(context, R.layout.loading_dialog, null);
		TextView tv_dialoginfo = (TextView) view.findViewById(R.id.tv_dialoginfo);
		tv_dialoginfo.setText(dialoginfo);
		dialog1.setCanceledOnTouchOutside(false);
		dialog1.setContentView(view);
		dialog1.show();
	}
	
	public void setMachineId(String machine_id) {
		this.deviceid = machine_id;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			if (tv_equepmentId != null) {
				// The row past the last child (position == list.size()) is the add-child row. It
				// starts ChildrenInfoActivity with type 99 and request code 2.
				if (position != list.size()) {
					TextView btn_service = (TextView) view.findViewById(R.id.btn_service);
					// The child's name is read from the row's label and shown in the confirm text.
					String text = (String) btn_service.getText();
					String childid = list.get(position).childid;
					showDialog(text,childid);
					dialog.dismiss();
				}else {
					mContext.startActivityForResult(new Intent(mContext, ChildrenInfoActivity.class).putExtra("type", 99), 2);
				}
			} else {
				switch (position) {
				case 0:
					// The camera writes the full image to a timestamped file on external storage,
					// under request code 1. The gallery uses request code 2, so the caller tells
					// it apart from add-child by mode.
					Intent intent1 = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					photoFileName = getPhotoFileName();
					intent1.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									photoFileName)));
					mContext.startActivityForResult(intent1, 1);
					break;
				case 1:
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					mContext.startActivityForResult(intent, 2);
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		
	}
	public String getNowFileName() {
		return photoFileName;
	}
	//设置照相名字,获得当前时间
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMAGE' is literal text, not a pattern letter. Names are fixed to the second,
		// so two shots in the same second share one file.
		SimpleDateFormat sdf = new SimpleDateFormat("'IMAGE'_yyyyMMdd_HHmmss");
		return sdf.format(date) + ".jpg";
	}
	
	class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Fixed at two rows: 0 is the camera and 1 is the gallery, matching onItemClick.
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView btn_service;
			// Rows are inflated fresh every time and convertView is not reused.
			convertView = View.inflate(UIUtils.getContext(), R.layout.dialog_listview_item_icon, null);
			btn_service = (TextView) convertView.findViewById(R.id.btn_service);
			if (position == 0) {
				btn_service.setText("拍照");
			} else {
				btn_service.setText("从相册选择");
			}
			return convertView;
		}
		
	}
	class ListViewAdapter extends BaseAdapter{

		
		@Override
		public int getCount() {
			// One extra row at the end for adding a child.
			return list.size()+1;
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
			//判断加载最后一项还是加载正常条目
			if (position != list.size()) {
			convertView = View.inflate(UIUtils.getContext(), R.layout.dialog_listview_item4, null);
			ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView btn_service = (TextView) convertView.findViewById(R.id.btn_service);
			x.image().bind(iv_icon, list.get(position).headpic,ObjectUtils.getImageOptions());
			btn_service.setText(list.get(position).username);
				
			} else {
				convertView = View.inflate(UIUtils.getContext(), R.layout.dialog_listview_last, null);
			}
			return convertView;
		}

	}
	/**
	 * Valid only in child-list mode, because adapter is created only there. It replaces the list
	 * with the newly parsed children and refreshes the rows.
	 */
	public void setAddChildData(String result) {
		list = SolverJson.solverJson(result).data;
		adapter.notifyDataSetChanged();
	}
}

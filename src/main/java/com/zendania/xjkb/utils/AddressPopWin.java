/*
 * A full-screen popup that picks a province, then a city, then a district from three ListViews
 * shown as pages of a ViewPager, with one RadioGroup tab per level kept in step with the page.
 * postProData loads each level from its own POST endpoint into the list that the matching adapter
 * shows. Tapping an item stores its id, code and name, clears every lower level and requests the
 * next one. Tapping a district, or reaching a level that comes back empty, reports the choice
 * through AddressCallback and, for districts, also through the optional AddressCodeCallback. When
 * built with preset ids, isfirttag chains the province, city and district loads so the saved
 * selection's lists are filled.
 */
package com.zendania.xjkb.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zendania.xjkb.R;
import com.zendania.xjkb.adapter.SelectAdapter;
import com.zendania.xjkb.bean.ApplicationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取地址的pop
 * 
 */
public class AddressPopWin extends PopupWindow implements View.OnClickListener,
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Receives the chosen ids and names; address is the names joined with no separator, so
	 * province "A", city "B" and district "C" give "ABC".
	 */
	public interface AddressCallback {
		public void addresscallBack(String proId, String cityId, String areaId,
				String address,String proName, String cityName, String areaName);
	}

	private Context mContext;
	private View view;
	private List<ListView> lists = new ArrayList<ListView>();
	private AddressPopPagerAdapter addressPopPagerAdapter;
	private ViewPager vp;
	private ListView lv1, lv2, lv3;
	private RadioGroup radioGroup;
	private RadioButton radioButton1, radioButton2, radioButton3;
	private LinearLayout loadLayout;
	private ArrayList<ApplicationMessage.AppMessage> provinces = new ArrayList<ApplicationMessage.AppMessage>();
	private ArrayList<ApplicationMessage.AppMessage> citys = new ArrayList<ApplicationMessage.AppMessage>();
	private ArrayList<ApplicationMessage.AppMessage> areas = new ArrayList<ApplicationMessage.AppMessage>();
	private String pro = "";// 省的ID
	private String cit = "";// 市的ID
	private String are = "";// 区/县的ID

	private String procode = "";// 省的code
	private String citcode = "";// 市的code
	private String arecode = "";// 区/县的code
	
	private String prostr = "";// 省
	private String citstr = "";// 市
	private String arestr = "";// 区/县

	/**
	 * While this stays 1, a finished province load starts a city load if cit is preset, and a
	 * finished city load starts a district load if are is preset; an empty result then does not
	 * dismiss. The first tap on a province or city sets it to 2.
	 */
	private int isfirttag = 1;// 1 表示初次加载城市和区域，2表示切换省份和城市

	private SelectAdapter adapter1;
	private SelectAdapter adapter2;
	private SelectAdapter adapter3;

	private AddressCallback addressCallback;
	 private AddressCodeCallback addressCodeCallback;//返回code的回调,除此之外其余功能和上面一样
	 
	
	/**
	 * mContext must be an Activity because init casts it to one to read the screen size; the id
	 * and name strings must be non-null because init calls equals on them.
	 */
	@SuppressLint("InflateParams")
	public AddressPopWin(Context mContext, String pro, String cit, String are,
			String prostr, String citystr, String areastr,
			AddressCallback addressCallBack) {
		super();
		this.view = LayoutInflater.from(mContext).inflate(
				R.layout.take_address_pop, null);
		this.mContext = mContext;
		this.addressCallback = addressCallBack;

		this.pro = pro;
		this.cit = cit;
		this.are = are;

		this.prostr = prostr;
		this.citstr = citystr;
		this.arestr = areastr;

		setOutsideTouchable(true);
		// An ACTION_UP above the top of pop_layout dismisses; with pop_layout's top at 900 px, a
		// release at y=400 closes the popup. Returning true consumes every touch on the root view.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		// init reads pro, cit, are and the name fields, so they must be assigned before this call.
		init(view);
		this.setContentView(view);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		// 设置动画效果
		this.setAnimationStyle(R.style.take_address_anim);

	}

	private void init(View view) {
		TextView calTv = (TextView) view.findViewById(R.id.address_pop_cal);
		calTv.setOnClickListener(this);
		this.radioGroup = (RadioGroup) view
				.findViewById(R.id.address_pop_ardiobutton);
		vp = (ViewPager) view.findViewById(R.id.address_pop_vp);
		radioGroup.setOnCheckedChangeListener(this);

		loadLayout = (LinearLayout) view.findViewById(R.id.address_load_layout);

		vp.addOnPageChangeListener(this);

		LinearLayout layouth = (LinearLayout) view
				.findViewById(R.id.address_poprad_layout);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int width = dm.widthPixels;
		// The tab and list area takes half the screen height, for example 960 px on a 1920 px
		// display.
		int height = (dm.heightPixels) / 2;
		layouth.setLayoutParams(new LinearLayout.LayoutParams(width,
				height, 1.0f));

		lv1 = new ListView(mContext);
		lv2 = new ListView(mContext);
		lv3 = new ListView(mContext);
		lv1.setDividerHeight(0);
		lv2.setDividerHeight(0);
		lv3.setDividerHeight(0);

		// The adapters below are given the same list objects that the request callbacks fill and
		// then notify.
		postProData("api/parent_addrprovince.do", 1);
		adapter1 = new SelectAdapter(provinces, mContext, pro);
		adapter2 = new SelectAdapter(citys, mContext, cit);
		adapter3 = new SelectAdapter(areas, mContext, are);

		lv1.setAdapter(adapter1);
		lv2.setAdapter(adapter2);
		lv3.setAdapter(adapter3);

		// The first three RadioGroup children are taken as the tabs; their index must match the
		// page index used by onCheckedChanged and onPageSelected.
		radioButton1 = (RadioButton) radioGroup.getChildAt(0);
		radioButton2 = (RadioButton) radioGroup.getChildAt(1);
		radioButton3 = (RadioButton) radioGroup.getChildAt(2);
		radioButton1.setChecked(true);

		if (pro.equals("")) {
			radioButton1.setText("请选择");
		}

		// A preset province name replaces the "请选择" placeholder set just above.
		if (!prostr.equals("")) {
			radioButton1.setText(prostr);
		}

		if (!citstr.equals("")) {
			radioButton2.setText(citstr);
		}

		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping the province that is already selected does nothing. A new one empties
				// cities and areas and the city and area chosen before, loads its cities and moves
				// to page 1.
				if (!provinces.get(position).id.equals(AddressPopWin.this.pro)) {
					citys.clear();// 清空数据

					// Ends the preset chain, so later empty results dismiss the popup.
					isfirttag = 2;
					AddressPopWin.this.cit = "";
					AddressPopWin.this.are = "";
					citstr = "";
					arestr = "";

					// pro has to be updated before postProData, which sends it as provinceid.
					AddressPopWin.this.pro = provinces.get(position).id;
					procode = provinces.get(position).code;
					prostr = provinces.get(position).name;

					AddressPopWin.this.postProData("api/parent_addrcity.do", 2);

					adapter1.setSelectedId(pro);

					radioButton1.setText(provinces.get(position).name);
					radioButton2.setText("请选择");
					radioButton3.setText("");
					vp.setCurrentItem(1);
					// The district list is cleared now, while the city list was cleared before the
					// request so the new response is not mixed with old entries.
					areas.clear();

					adapter1.notifyDataSetChanged();
					adapter2.notifyDataSetChanged();
					adapter3.notifyDataSetChanged();

				}
			}
		});

		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// A new city empties areas and the area chosen before, loads its areas and moves
				// to page 2. Tapping the current city does nothing.
				if (!citys.get(position).id.equals(AddressPopWin.this.cit)) {

					isfirttag = 2;
					areas.clear();
					AddressPopWin.this.are = "";
					arestr = "";

					// cit is set before postProData, which sends it as cityid.
					AddressPopWin.this.cit = citys.get(position).id;
					citcode = citys.get(position).code;
					citstr = citys.get(position).name;

					AddressPopWin.this.postProData("api/parent_addrarea.do", 3);
					radioButton2.setText(citys.get(position).name);
					radioButton3.setText("请选择");
					vp.setCurrentItem(2);

					adapter2.setSelectedId(cit);

					adapter2.notifyDataSetChanged();
					adapter3.notifyDataSetChanged();
				}
			}
		});

		lv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping a district always finishes, even the same one again; it needs no further
				// request.
				AddressPopWin.this.are = areas.get(position).id;
				arecode = areas.get(position).code;
				arestr = areas.get(position).name;

				addressCallback.addresscallBack(AddressPopWin.this.pro,
						AddressPopWin.this.cit, AddressPopWin.this.are,
						prostr + citstr + areas.get(position).name,prostr,citstr,arestr);

				// procode and citcode are only set by taps, so with an untouched preset selection
				// they stay empty.
				if(addressCodeCallback!=null){
					addressCodeCallback.addressCodecallBack(AddressPopWin.this.procode,
							AddressPopWin.this.citcode, AddressPopWin.this.arecode,
							prostr + citstr + areas.get(position).name,prostr,citstr,arestr);
				}
				
				dismiss();
			}
		});

		Log.e("AddressPopWin", "" + cit);

		// Insertion order sets the pages: 0 provinces, 1 cities, 2 districts.
		lists.add(lv1);
		lists.add(lv2);
		lists.add(lv3);

		addressPopPagerAdapter = new AddressPopPagerAdapter();
		vp.setAdapter(addressPopPagerAdapter);

		// With a preset district name the popup opens straight on the district page.
		if (!arestr.equals("")) {
			radioButton3.setText(arestr);
			radioButton3.setChecked(true);
			vp.setCurrentItem(2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cancel text closes the popup without calling either callback.
		case R.id.address_pop_cal:

			this.dismiss();

			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Finds the index of the checked button and moves the pager there; onPageSelected does the
		// reverse, so tabs and pages follow each other.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (checkedId == group.getChildAt(i).getId()) {
				vp.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Checks the tab whose index equals the new page.
		RadioButton radioButton = (RadioButton) radioGroup.getChildAt(position);
		Log.e("AddressPopWin", "" + position);
		radioButton.setChecked(true);
	}

	/**
	 * type 1 loads provinces with no parameters, type 2 cities by provinceid, type 3 districts by
	 * cityid. The pager is hidden behind the loading layout until the response or an error
	 * arrives. Results are appended with addAll, so callers clear the target list first.
	 */
	private void postProData(String url, final int type) {
		vp.setVisibility(View.GONE);
		loadLayout.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		if (type == 2) {
			map.put("provinceid", pro);
		} else if (type == 3) {
			map.put("cityid", cit);
		}
		XhttpUtils.postHttp(url, map, new MyXutilCallBack() {

			@Override
			public void onNetError(String error, boolean isNetWorkError) {
				Log.e("AddressPopWin", error);
				// On error the pager is shown again with whatever the lists already hold.
				loadLayout.setVisibility(View.GONE);
				vp.setVisibility(View.VISIBLE);
			}

			@Override
			public void onGetResoulsts(ApplicationMessage messageResult) {
				loadLayout.setVisibility(View.GONE);
				vp.setVisibility(View.VISIBLE);
				if (type == 1) {
					provinces.addAll(messageResult.data);
					adapter1.notifyDataSetChanged();
					
					if (isfirttag == 1) {
						Log.e("AddressPopWin", "" + isfirttag);
						if (!cit.equals("")) {
							Log.e("AddressPopWin", "" + cit);
							postProData("api/parent_addrcity.do", 2);
						}
					}
					
				} else if (type == 2) {
					// Continues the preset chain to the district level when a district id was
					// given.
					if (isfirttag == 1) {
						if (!are.equals("")) {
							postProData("api/parent_addrarea.do", 3);
						}
					}
					
					// A province without cities is reported at once, with the province name as the
					// whole address.
					if(messageResult.data.size()==0){
						addressCallback.addresscallBack(AddressPopWin.this.pro,
								AddressPopWin.this.cit, AddressPopWin.this.are,
								prostr, prostr, citstr, arestr);
						if(isfirttag !=1){
							dismiss();
						}
					}else{
						citys.addAll(messageResult.data);
						adapter2.notifyDataSetChanged();
					}
					
				} else if (type == 3) {
					// A city without districts is reported with province plus city name as the
					// address.
					if(messageResult.data.size()==0){
						addressCallback.addresscallBack(AddressPopWin.this.pro,
								AddressPopWin.this.cit, AddressPopWin.this.are,
								prostr+citstr,prostr,citstr,arestr);
						if(isfirttag !=1){
							dismiss();
						}
					}else{
						areas.addAll(messageResult.data);
						adapter3.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * The pages are the three ListViews themselves; instantiateItem adds the list and returns it
	 * as the page key, which isViewFromObject matches by identity.
	 */
	public class AddressPopPagerAdapter extends PagerAdapter {

		public AddressPopPagerAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(lists.get(position));
			return lists.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(lists.get(position));
		}

	}



	public AddressCodeCallback getAddressCodeCallback() {
		return addressCodeCallback;
	}



	/**
	 * Must be set before a district is tapped to receive codes; it is not called when a level
	 * comes back empty.
	 */
	public void setAddressCodeCallback(AddressCodeCallback addressCodeCallback) {
		this.addressCodeCallback = addressCodeCallback;
	}

	/**
	 * Same shape as AddressCallback, but carries the province, city and district codes in place of
	 * their ids.
	 */
	public interface AddressCodeCallback {
		public void addressCodecallBack(String proCode, String cityCode, String areaCode,
				String address,String proName, String cityName, String areaName);
	}
}

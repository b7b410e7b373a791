/*
 * Fills a list row with an app's icon, name and price, and opens the app detail screen when the
 * row is tapped. setTitleText fills the views and stores the id that onClick later sends as the
 * "id" extra, so a tap before setTitleText sends a null id.
 */
package com.zendania.xjkb.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.xjkb.AppDeatialActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.utils.ImageLoadUtils;

public class AppListView extends RelativeLayout implements ViewBaseAction,
		View.OnClickListener {
	/**
	 * Kept because init() needs it to inflate the row and onClick() needs it to start the detail
	 * activity.
	 */
	private Context context;
	public ImageView iv;
	private TextView nameTv;
	private TextView priceTv;
	private String id;

	public AppListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public AppListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();

	}

	public AppListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated children become children of this view and the
		// findViewById calls below can find them at once.
		mInflater.inflate(R.layout.applist_item_layout, this, true);
		iv = (ImageView) findViewById(R.id.applist_item_iv);
		nameTv = (TextView) findViewById(R.id.applist_item_appname);
		priceTv = (TextView) findViewById(R.id.applist_item_appprice);
		// The whole row is the click target, not a single child view.
		setOnClickListener(this);
	}

	public void setTitleText(String name, String price, String url,String id) {
		ImageLoadUtils.loadImage(1, context, url, iv);
		// FIT_XY stretches the image to fill the view without keeping its aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		nameTv.setText(name);
		priceTv.setText(price);
		// Stored only here and read in onClick, so the most recent call decides which app opens.
		this.id = id;
	}

	/**
	 * Required by ViewBaseAction; this row has no work to do here.
	 */
	@Override
	public void hide() {

	}

	@Override
	public void show() {

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context,AppDeatialActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}
}

/*
 * Banner page holder for ImagPaths entries. createView shows a default icon first. UpdateUI then
 * has Glide load img_path, falling back to another default icon on failure. Tapping the image
 * closes the hosting screen.
 */
package com.zendania.xjkb.convenientbanner;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.ApplicationMessage;

/**
 * 图片viewholder，适合一张一张的view
 */
public class NetworkImageHolderView2 implements CBPageAdapter.Holder<ApplicationMessage.ImagPaths> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        //你可以通过layout文件来创建，也可以像本地代码见见面
        View v = LayoutInflater.from(context).inflate(R.layout.inclo_imageview_layout, null);
        imageView = (ImageView) v.findViewById(R.id.iv);
        imageView.setImageResource(R.drawable.app_default_icom2);

        return v;
    }

    @Override
    public void UpdateUI(Context context, int position, final ApplicationMessage.ImagPaths imagpaths) {
        // The placeholder shows while loading and the error image on failure, so a null or broken
        // path still leaves an icon.
        Glide.with(context).load(imagpaths.img_path)
                .error(R.drawable.app_default_icom4)
                .placeholder(R.drawable.app_default_icom4)
                .crossFade(1500)                //淡入淡出1.5秒
                .into(imageView);
        // Casts the context to Activity, so this holder must be created with an Activity context
        // or the tap throws ClassCastException.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            ((Activity) context).finish();
            }
        });



    }
}

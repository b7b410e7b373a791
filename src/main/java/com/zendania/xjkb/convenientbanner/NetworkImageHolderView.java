/*
 * Banner page holder that shows one image filled to its frame. createView inflates the layout and
 * keeps its ImageView, so it must run before UpdateUI. UpdateUI then loads the record's advert_img
 * into that view. A tap opens AppDeatialActivity with the record's appid as the "id" extra.
 */
package com.zendania.xjkb.convenientbanner;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zendania.xjkb.AppDeatialActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.utils.ImageLoadUtils;

/**
 * 图片viewholder，适合一张一张的view
 */
public class NetworkImageHolderView implements CBPageAdapter.Holder<ApplicationMessage.AppMessage> {
    private ImageView imageView;
    /**
     * Set on each UpdateUI call; nothing else here reads it.
     */
    private int currentPosition;

    @Override
    public View createView(Context context) {
        //你可以通过layout文件来创建，也可以像本地代码见见面
        View v = LayoutInflater.from(context).inflate(R.layout.inclo_imageview_layout, null);
        imageView = (ImageView) v.findViewById(R.id.iv);
        // FIT_XY stretches the image to the view's exact bounds and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return v;
    }

    @Override
    public void UpdateUI(Context context, int position, final ApplicationMessage.AppMessage data) {
        currentPosition = position;
        ImageLoadUtils.loadImage(3, context, data.advert_img, imageView);
        //设置点击事件
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, AppDeatialActivity.class);
                intent.putExtra("id",data.appid);
                context.startActivity(intent);

            }
        });



    }
}

/*
 * Shows a full-screen, swipeable gallery of the pictures passed in the intent's "images" list.
 * Only entries with img_type "1" are kept, each page is a zoomable PhotoView loaded from img_path,
 * and the pager opens at the "posi" extra.
 */
package com.zendania.xjkb;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.trinea.android.common.util.ToastUtils;

import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.utils.ImageLoadUtils;
import com.zendania.xjkb.view.iv.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends BaseActivity {
    private ViewPager mPager;
    private List<ApplicationMessage.ImagPaths> allPaths;
    private int clickCount=1;
    private List<ApplicationMessage.ImagPaths> list=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        allPaths=  getIntent().getParcelableArrayListExtra("images");
        // The extra must be present; order is kept, so positions, including "posi", index the
        // filtered list, not the original one.
        for(int kk=0;kk<allPaths.size();kk ++){
           if(allPaths.get(kk).img_type.equals("1")){
             list.add(allPaths.get(kk));
           }
        }
        // With no pictures of type "1" the pager is never set up, and the screen stays empty.
        if(list!=null&&list.size()!=0){
            init();
        }
    }

    private void init() {
        mPager = (ViewPager) findViewById(R.id.image_pager_viewpager);
        mPager.setVisibility(View.VISIBLE);
        // 15 dp converted to pixels; at density 2.0 the gap between pages is 30 px.
        mPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));
        // The limit equals the page count, so every page stays loaded once created instead of
        // being destroyed off screen.
        mPager.setOffscreenPageLimit(list.size());
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(ImagePagerActivity.this);
                photoView.enable();
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoadUtils.loadImage(4, context, list.get(position).img_path, photoView);
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The double-tap hint shows once per activity, because clickCount goes to
                        // 2 and nothing sets it back.
                        if (clickCount==1){
                            ToastUtils.show(ImagePagerActivity.this,"双击放大浏览");
                                ++clickCount;
                        }

                    }
                });
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        mPager.setAdapter(pagerAdapter);
        // Opens on the "posi" extra, or on the first picture when it is absent.
        mPager.setCurrentItem(getIntent().getIntExtra("posi",0));
    }


}

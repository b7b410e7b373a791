/*
 * Shows a fixed three-column grid of image cells, opens a detail screen from a tapped cell with a
 * shared-element transition, and keeps the return animation aimed at the right cell. Each cell's
 * transition name and tag come from getTName, so the exit callback can find a cell by its tag.
 * When the detail screen comes back, onActivityReenter stores the position it reports, scrolls
 * there, and holds the enter transition until the next pre-draw. The callback then swaps the
 * shared element against a laid-out grid, comparing currentposition with the startClickPosition
 * recorded by the click handler.
 */
package com.zendania.xjkb;

import android.app.ActivityOptions;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.zendania.xjkb.view.MyRelativelayout;

import java.util.List;
import java.util.Map;

public class PhotoAlbumActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    /**
     * Position reported back by the detail screen in onActivityReenter; the exit callback reads it
     * to pick which cell animates home.
     */
    private int currentposition;
    /**
     * Last tapped cell; -1 until the first click, so it cannot equal any real adapter position (0
     * to 29).
     */
    private int startClickPosition = -1;
    private MyRelativelayout mrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoalbum);
        initUI();
        initData();
    }

    private void initUI() {
        mrl = (MyRelativelayout) findViewById(R.id.mrl);
        mRecyclerView = (RecyclerView) findViewById(R.id.rc_photo);
    }

    private void initData() {

        //5.0以上才有这些东西
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setExitSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    super.onMapSharedElements(names, sharedElements);

                    //返回的位置与点击的位置不同时，把共享元素换成当前位置的View
                    if (currentposition != startClickPosition) {
                        String tName = getTName(currentposition);
                        View viewWithTag = mRecyclerView.findViewWithTag(tName);
                        if (viewWithTag != null) {
                            //设置属性对象
                            names.clear();
                            names.add(tName);

                            //设置View对象
                            sharedElements.clear();
                            sharedElements.put(tName, viewWithTag);
                        }

                    }

                }
            });
        }

        mrl.finish(this);

        mRecyclerView.setLayoutManager(new GridLayoutManager(PhotoAlbumActivity.this, 3));
        mRecyclerView.setAdapter(new PhotoAdatper());
    }

    /**
     * 接收回调数据从二级页面
     *
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        //获取当前位置
        currentposition = data.getIntExtra("currentposition", 0);

        //当前位置与点击的位置不同时才滑动
        Log.e("position", "04>>>" + currentposition);
        // Scrolling brings the returned cell among the attached views, which the exit callback
        // needs in order to find it by tag.
        if (startClickPosition != currentposition) {
            //滑动到当前位置
            mRecyclerView.scrollToPosition(currentposition);
        }

        //延迟进入动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Holding the transition until the scroll has been laid out keeps the mapping from
            // targeting a cell that is not on screen yet.
            postponeEnterTransition();
        }

        //等RecyclerView绘制前再开始动画
        mRecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //只监听一次
                mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

                //刷新RecyclerView
                mRecyclerView.requestLayout();

                //开始被延迟的进入动画
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startPostponedEnterTransition();
                }
                return true;
            }
        });


    }

    public String getTName(int position) {
        // Position 7 gives "7_image"; the same string is the cell's transition name, its view tag
        // and the key used when mapping back.
        return position + "_image";
    }

    public class PhotoViewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iv;
        private int position;

        public PhotoViewholder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            iv.setOnClickListener(this);
        }

        /**
         * Runs on every bind, so a recycled holder takes the new position's name and tag.
         */
        public void BindData(int position) {
            this.position = position;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iv.setTransitionName(getTName(position));
            }
            iv.setTag(getTName(position));

        }


        @Override
        public void onClick(View v) {
            // Recorded before the detail screen starts, so the later return can compare against
            // it.
            startClickPosition = position; //记录点击的位置
            Intent intent = new Intent(PhotoAlbumActivity.this, PhotoDetailActivity.class);
            intent.putExtra("startClickPosition", position);
            Log.e("position", "01>>>" + position);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The tapped image is the shared element, keyed by the transition name set in
                // BindData.
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(PhotoAlbumActivity.this, iv, iv.getTransitionName()).toBundle());
            } else {
                startActivity(intent);
            }
        }


    }

    public class PhotoAdatper extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(PhotoAlbumActivity.this).inflate(R.layout.item_photoadpter, parent, false);
            return new PhotoViewholder(view);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((PhotoViewholder) holder).BindData(position);
        }

        @Override
        public int getItemCount() {
            // Fixed count of 30 cells, so positions run 0 to 29, ten rows of three.
            return 30;
        }
    }
}

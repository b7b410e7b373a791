/*
 * A RecyclerView subclass that adds a pull-down refresh header and a pull-up load-more footer
 * around another adapter. The inner QAdapter puts the header at position 0 (view type 0) and the
 * footer at the last position (type 1), and hands every other row to the wrapped adapter as type
 * 2, shifting positions by headcount. The header is moved with a negative top margin and the
 * footer is sized by its height. onTouchEvent turns finger movement into those sizes and into four
 * shared states, and on release it animates them and calls the listeners. In auto mode,
 * onScrollStateChanged starts load-more on its own; callers end each cycle with refreshDataFinish
 * or loadMoreFinish.
 */
package com.zendania.xjkb.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendania.xjkb.R;

public class QRecycleView extends RecyclerView{
    /**
     * Set only when the manager is a LinearLayoutManager or a subclass such as GridLayoutManager.
     * The scroll and touch handling run only while this is non-null, so a
     * StaggeredGridLayoutManager alone gets no pull handling.
     */
    private LinearLayoutManager layoutManager;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private QAdapter qAdapter;
    private RecyclerView.Adapter wAdapter;
    private int lastVisibleItemPosition;
    /**
     * Each is 1 or 0: the number of extra rows QAdapter adds at the end and at the start.
     * headcount also offsets wrapped positions in onBindViewHolder.
     */
    private int footcount=1,headcount=1;
    /**
     * The wrapped adapter must have strictly more items than this before the footer may load more.
     * setLayoutManager multiplies it by the grid span count.
     */
    private int itemCountForLoadmore=8;
    private boolean setFootView=true;
    private boolean setHeadView=true;
    /**
     * Result codes passed to loadMoreFinish. In auto mode they decide whether loading stays
     * automatic.
     */
    public static final int ERRELOADMORE=0;//翻页加载异常结束
    public static final int SUCCESSLOADMORE=1;//翻页加载成功
    public static final int NOTHINGLOADMORE=2;//翻页加载无数据
    private OnLoadMoreDataListener listener;
    private OnRefreshDataListener refreshlistener;
    /**
     * Both holders are assigned by QAdapter.onCreateViewHolder and stay null until the adapter has
     * created the header or footer row.
     */
    private MyViewHolderfoot footviewholder;
    private MyViewHolderHead headviewholder;
    /**
     * Raw screen Y of the previous and current touch events. Each move handles only the distance
     * since the last event.
     */
    private float rawY1,rawY2;
    /**
     * -1 means the next touch event starts a new gesture and records the baseline Y. ACTION_UP
     * resets it.
     */
    private int getfirstY=-1;
    private float density;
    private int recodevaluse=0;
    /**
     * States shared by the footer and header holders: pulling, past threshold (release to load),
     * loading, and finished.
     */
    private static final int LOADSTATE_UPLOAD = 0;
    private static final int LOADSTATE_STARTLOAD = 1;
    private static final int LOADSTATE_LOADING = 2;
    private static final int LOADSTATE_LOADED = 3;
    //下拉刷新的状态:
    //下拉刷新 0,释放刷新 1,刷新中 2,刷新完成 3,
    private static int CURRENTSTATE=-1;
    /**
     * loadmoremode is the current mode. defaultloadmoremode keeps the configured one, so
     * loadMoreFinish can drop to manual after an error or an empty page and still know the caller
     * asked for auto.
     */
    private int loadmoremode=AUTOLOADMODE;
    private int defaultloadmoremode=AUTOLOADMODE;
    public static final int AUTOLOADMODE=1;
    public static final int MANUALLOADMODE=2;
    /**
     * Header height in dp. The hidden header sits at top margin -dip2px(headHeight), for example
     * -140 px at density 2.
     */
    private int headHeight=70;
    private boolean isscroll=false;
    public QRecycleView(Context context) {
        super(context);
        init();
    }

    public QRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init(){
        // Cached for dip2px, which every threshold and animation target goes through.
        density=getContext().getResources().getDisplayMetrics().density;// 获取屏幕密度
    }

    /**
     * 设置是否要上拉翻页
     */
    public void setIsLoadMore(boolean b){
        // setFootView is read by getItemViewType and the gesture code, while footcount feeds
        // QAdapter.getItemCount. The two are kept in step.
        setFootView=b;
        if(setFootView){
            footcount=1;
        }else {
            footcount=0;
        }
    }
    /**
     * 设置是否要下拉刷新
     */
    public void setIsRefreshData(boolean b){
        // Same pairing as for the footer: setHeadView drives header logic and headcount adds or
        // removes the header row and the position offset.
        setHeadView=b;
        if(setHeadView){
            headcount=1;
        }else {
            headcount=0;
        }
    }

    /**
     * 设置加载的模式 1 自动  2 手动
     */
    public void setLoadmoreMode(int mode){
        // Sets both fields, so the mode that loadMoreFinish falls back from is the one given here.
        this.loadmoremode=mode;
        this.defaultloadmoremode=mode;
    }
    /**
     * 获得上拉显示加载更多视图的结果 true 可以 false 不行
     * @return
     */
    public boolean getShowFootViewResult(){
        // Strict comparison: with the default threshold of 8, a wrapped adapter holding 8 items
        // gives false and 9 gives true. It is false until qAdapter exists.
        if(qAdapter!=null&&qAdapter.getWadapterItmeCount()>itemCountForLoadmore){
            return true;
        }else {
            return false;
        }
    }
    /**
     * 设置多少个item 可以显示加载更多
     */
    public void setitemCountForLoadmore(int num){
        // Order matters. A value set before setLayoutManager with a grid is later multiplied by
        // the span count, while one set after it is used as given.
        itemCountForLoadmore=num;
    }
    /**
     * 设置布局管理器
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // GridLayoutManager extends LinearLayoutManager, so grids land in this branch too and also
        // fill layoutManager.
        if(layout instanceof LinearLayoutManager){
            layoutManager= (LinearLayoutManager) layout;
            if(layoutManager instanceof GridLayoutManager){
                GridLayoutManager gridLayoutManager= (GridLayoutManager) layoutManager;
                int spanCount=gridLayoutManager.getSpanCount();
                // With the default 8 and a span count of 3, the threshold becomes 24. Each further
                // call multiplies the current value again.
                itemCountForLoadmore=spanCount*itemCountForLoadmore;
            }
        }else if(layout instanceof StaggeredGridLayoutManager){
            staggeredGridLayoutManager= (StaggeredGridLayoutManager) layout;
        }
    }

    /**
     * 设置滑动的状态的监听
     */

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if(layoutManager!=null&&qAdapter!=null) {
            // Auto loading fires only once scrolling has settled, with the footer enabled and auto
            // mode current.
            if (setFootView&&loadmoremode==AUTOLOADMODE&&state==RecyclerView.SCROLL_STATE_IDLE) {
                // The last adapter position is the footer row, so this checks that the footer is
                // on screen.
                if (layoutManager.findLastVisibleItemPosition() == qAdapter.getItemCount() - 1) {
                    // Skipping while LOADING stops repeated idle scrolls from calling loadMore
                    // again before loadMoreFinish changes the footer state.
                    if (footviewholder.getTypeData()!= LOADSTATE_LOADING&&getShowFootViewResult()) {//如果当前不是加载中状态且可以显示加载更多
                        footviewholder.setTypeData(LOADSTATE_LOADING);
                        if (footviewholder != null&&loadmoremode==AUTOLOADMODE) {
                            int result = footviewholder.getTypeData();
                            if (result == LOADSTATE_LOADING) {
                                if (listener != null) {
                                    listener.loadMore();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * RecyclerView 的touch监听
     */

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Setting the baseline on the first event of any action avoids a jump on the first
        // ACTION_MOVE. Raw coordinates are used, so resizing the header or footer does not shift
        // them.
        if(getfirstY==-1){
            rawY1=e.getRawY();
            getfirstY=1;
        }
        switch (e.getAction()){
            case MotionEvent.ACTION_UP:
                getfirstY=-1;
                // Releasing the footer matters only in manual mode; auto mode loads from
                // onScrollStateChanged instead.
                if(setFootView&&footviewholder!=null&&loadmoremode==MANUALLOADMODE){
                    int typedata=footviewholder.getTypeData();
                    // STARTLOAD means the footer was pulled to at least 80dp. It settles at 50dp,
                    // shows loading and requests data.
                    if(typedata==LOADSTATE_STARTLOAD){
                        //松手时 如果状态为已经可以释放加载更多
                        returnposition(footviewholder.getHeight());
                        footviewholder.setTypeData(LOADSTATE_LOADING);//设置item视图项的状态为加载状态
                        listener.loadMore();
                    }else if(typedata==LOADSTATE_UPLOAD){
                        //如果只是上拉未加载更多则直接松手 恢复视图
                        returnposition2(footviewholder.getHeight());
                    }else if(typedata==LOADSTATE_LOADING){//如果已经在加载中处理状态
                    //如果为加载中则直接滑动到加载item的显示区域
                        returnposition(footviewholder.getHeight());
                    }
                }
                //下拉更新时
                if(setHeadView){
                    if(headviewholder!=null) {
                        // The header is handled only when its top margin differs from dip2px(-70).
                        // Its state then picks hide, show with refresh, or show only.
                        if (headviewholder.getHeight()!=dip2px(-70)) {
                        int typedata=headviewholder.getTypeData();
                        if (typedata == LOADSTATE_UPLOAD) {
                            //松手时如果没有达到下拉释放更新状态则直接恢复原始状态
                            returnHeadhid(headviewholder.getHeight());
                        }else if (typedata == LOADSTATE_STARTLOAD) {
                            //松手时 如果状态为释放更新则进行加载处理
                            returnHeadShow(headviewholder.getHeight());
                            // The state becomes LOADING after the callback, so a listener that
                            // finishes synchronously has its LOADED state overwritten.
                            if(refreshlistener!=null)
                                refreshlistener.refreshData();
                            headviewholder.setTypeData(LOADSTATE_LOADING);//设置为加载状态
                        }else if(typedata==LOADSTATE_LOADING){
                            returnHeadShow(headviewholder.getHeight());
                        }

                    }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // result is negative when the finger moved up and positive when it moved down,
                // measured since the previous event.
                rawY2=e.getRawY();
                float result=rawY2-rawY1;
                rawY1=rawY2;
                if(layoutManager!=null) {//表示已经设置了布局管理器

                    //上拉加载更多处理事件
                    if(setFootView&&loadmoremode==MANUALLOADMODE){
                        Log.e("QRecycleView","foot");

                    // An upward drag with the last wrapped item or the footer fully visible grows
                    // the footer by half the distance as resistance. For example, result -20 adds
                    // 10 px.
                    if (result < 0&&layoutManager.findLastCompletelyVisibleItemPosition() >= qAdapter.getItemCount() - 2&&getShowFootViewResult()) {//最后一条完全可见item已接近列表末尾
                            Log.e("QRecycleView","foot22222");
                        //设置上拉加载的item的高度
                        footviewholder.setHeight((int)(footviewholder.getHeight()-(result/2)));
                        // 80dp is the release threshold. Crossing it either way flips between
                        // STARTLOAD and UPLOAD, but a loading footer keeps its state.
                        if(footviewholder.getHeight()>=dip2px(80)&&footviewholder.getTypeData()!=LOADSTATE_LOADING){
                            footviewholder.setTypeData(LOADSTATE_STARTLOAD);
                        }else if(footviewholder.getHeight()<dip2px(80)&&footviewholder.getTypeData()!=LOADSTATE_LOADING){
                            footviewholder.setTypeData(LOADSTATE_UPLOAD);
                        }

                    }else if(result>0&&layoutManager.findLastVisibleItemPosition() == qAdapter.getItemCount()-1&&footviewholder.getTypeData()!=LOADSTATE_LOADING){//表示可以还复原状态

                        // A downward drag shrinks the footer by the full distance; for example,
                        // result 20 removes 20 px.
                        footviewholder.setHeight((int)(footviewholder.getHeight()-result));
                        if(footviewholder.getHeight()<dip2px(80)){
                            footviewholder.setTypeData(LOADSTATE_UPLOAD);
                        }
                    }
                    }

                    //下拉刷新事件
                    if(setHeadView){
                        // The header reacts only while it is the first visible row, so drags in
                        // the middle of the list leave it alone.
                        if((layoutManager.findFirstVisibleItemPosition()==0)){//头部刷新 且当前第一个可见item position==0
                            Log.e("position=0","jinlaile");

                            if(result>0){
                                Log.e("QRecycleView","下拉过程");
                                // Pulling down moves the margin at half speed. At density 2 and
                                // headHeight 70, a hidden header at -140 dragged 100 px gets -90
                                // and UPLOAD, and reaching 0 or more gives STARTLOAD.
                                int headheight= (int) (headviewholder.getHeight()+result/2);
                                if (headheight<0&&headheight >= -dip2px(headHeight)&&headviewholder.getTypeData()!=LOADSTATE_LOADING) {//加载中状态不可以再有刷新处理
                                    headviewholder.setTypeData(LOADSTATE_UPLOAD);//设置为正在下拉刷新
                                    headviewholder.setHeight(headheight);//设置头部item的刷新高度
                                }else if(headheight>=0&&headviewholder.getTypeData()!=LOADSTATE_LOADING){
                                    headviewholder.setTypeData(LOADSTATE_STARTLOAD);//设置为释放刷新
                                    headviewholder.setHeight(headheight);//设置头部item的刷新高度
                                }
                                // While refreshing, the margin still follows the finger but the
                                // state is left as LOADING.
                                if(headviewholder.getTypeData()==LOADSTATE_LOADING){
                                    headviewholder.setHeight(headheight);//设置头部item的刷新高度
                                }
                            }else if(result<0){
                                Log.e("QRecycleView","上推过程");
                                // Pushing up moves the margin at full speed. Going below the
                                // hidden offset clamps it to -dip2px(headHeight), unless the
                                // header is loading.
                                int headheight= (int) (headviewholder.getHeight()+result);
                                if (headheight<0&&headheight >= -dip2px(headHeight)&&headviewholder.getTypeData()!=LOADSTATE_LOADING) {//加载中状态不可以再有刷新处理
                                    headviewholder.setTypeData(LOADSTATE_UPLOAD);//设置为正在下拉刷新
                                    headviewholder.setHeight(headheight);//设置头部item的刷新高度
                                }else if(headheight>=0&&headviewholder.getTypeData()!=LOADSTATE_LOADING){
                                    headviewholder.setTypeData(LOADSTATE_STARTLOAD);//设置为释放刷新
                                    headviewholder.setHeight(headheight);//设置头部item的刷新高度
                                }else if(headviewholder.getTypeData()!=LOADSTATE_LOADING){
                                    headviewholder.setHeight(-dip2px(headHeight));//设置头部item的刷新高度
                                }
                            }
                        }


                   }

                }
                break;
        }
        // The event always goes on to RecyclerView, so normal scrolling continues alongside the
        // pull handling, and its result is returned.
        return super.onTouchEvent(e);
    }

    /**
     * 设置上拉 将上拉视图恢复到加载项的显示高度
     */
    public void returnposition(final int padd){
        // ofInt(1) only drives time; the animator's interpolated fraction moves the footer height
        // from padd to 50dp over 500 ms.
        ValueAnimator anim=ValueAnimator.ofInt(1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction=valueAnimator.getAnimatedFraction();//获取动画的进度
                int height= evaluate(fraction,padd,dip2px(50));
               footviewholder.setHeight(height);
            }
        });
        anim.setDuration(500);
        anim.start();
    }
    /**
     * 设置上拉 将上拉视图隐藏
     */
    public void returnposition2(final int padd){
        ValueAnimator anim=ValueAnimator.ofInt(1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction=valueAnimator.getAnimatedFraction();//获取动画的进度
                // The end height is 0, which collapses the footer row.
                int height= evaluate(fraction,padd,0);
                footviewholder.setHeight(height);
            }
        });
        anim.setDuration(500);
        anim.start();
    }
    /**
     * 设置下拉 将下拉视图隐藏
     */
    public void returnHeadhid(final int padd){
        ValueAnimator anim=ValueAnimator.ofInt(1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction=valueAnimator.getAnimatedFraction();//获取动画的进度
                // The end margin is the hidden offset, so the header slides back above the top
                // edge.
                int height= evaluate(fraction,padd,-dip2px(headHeight));
                headviewholder.setHeight(height);
            }
        });
        anim.setDuration(500);
        anim.start();
    }
    /**
     * 设置下拉 将下拉视图完全显示
     */
    public void returnHeadShow(final int padd){
        ValueAnimator anim=ValueAnimator.ofInt(1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction=valueAnimator.getAnimatedFraction();//获取动画的进度
                // The end margin is 0, which shows the whole header.
                int height= evaluate(fraction,padd,0);
                headviewholder.setHeight(height);
            }
        });
        anim.setDuration(500);
        anim.start();
    }
    public Integer evaluate(float fraction,Integer startValue,Integer endValue){
        int startint=startValue;
        // Linear interpolation truncated to int. For example, start 200, end 100 and fraction 0.5
        // give 150.
        return (int)((startint+(endValue-startValue)*fraction));
    }
    /**
     * 上拉加载布局管理viewholder
     */
    public class MyViewHolderfoot extends RecyclerView.ViewHolder{
        private ProgressBar listview_foot_progress;
        private TextView listview_foot_more;
        private boolean isdiao=false;
        /**
         * Starts at -1, which matches none of the states, so the label keeps the layout's text
         * until the first setTypeData.
         */
        public int type=-1;
        private View itemview;

        public MyViewHolderfoot(View itemView) {
            super(itemView);
            itemview=itemView;
            listview_foot_progress= (ProgressBar) itemView.findViewById(R.id.listview_foot_progress);
            listview_foot_more= (TextView) itemView.findViewById(R.id.listview_foot_more);
        }

        public void setHeight(int height){
            // The footer's visible size is its layout height, read back by getHeight so drags and
            // animations continue from the current value.
            LayoutParams layoutParams= (LayoutParams) itemview.getLayoutParams();
            layoutParams.height=height;
            itemview.setLayoutParams(layoutParams);
        }
        public int getHeight(){
            LayoutParams layoutParams= (LayoutParams) itemview.getLayoutParams();
            return layoutParams.height;
        }

        public int getTypeData() {
            return type;
        }

        public void setTypeData(int type) {
            // Stores the state and updates label and spinner to match. A value outside the four
            // states is only stored.
            this.type = type;
            if(type==LOADSTATE_UPLOAD){
                listview_foot_more.setText("上拉加载");
                listview_foot_progress.setVisibility(View.GONE);
            }else if(type==LOADSTATE_STARTLOAD){
                listview_foot_more.setText("松开加载");
                listview_foot_progress.setVisibility(View.GONE);
            }else if(type==LOADSTATE_LOADING){
                listview_foot_progress.setVisibility(View.VISIBLE);
                listview_foot_more.setText("正在加载...");
            }else if(type==LOADSTATE_LOADED){
                listview_foot_progress.setVisibility(View.GONE);
                listview_foot_more.setText("加载完成");
            }
        }
    }
    /**
     *  下拉刷新布局管理viewholder
     */
    public class MyViewHolderHead extends RecyclerView.ViewHolder{
        private View itemView;
        private LinearLayout ll_headview;
        private ProgressBar listview_foot_progress;
        private TextView listview_foot_more;
        public int type=-1;
       public MyViewHolderHead(View itemView) {
           super(itemView);
           this.itemView=itemView;
            ll_headview= (LinearLayout) itemView.findViewById(R.id.ll_headview);
            listview_foot_progress= (ProgressBar) itemView.findViewById(R.id.listview_foot_progress);
            listview_foot_more= (TextView) itemView.findViewById(R.id.listview_foot_more);
        }
        public void setHeight(int height){
            LayoutParams layoutParams= (LayoutParams) itemView.getLayoutParams();
            // The header keeps its size and slides instead: a negative top margin pulls it above
            // the list's top edge, and 0 shows it fully.
            layoutParams.topMargin=height;
            itemView.setLayoutParams(layoutParams);
        }
        public int getHeight(){
            LayoutParams layoutParams= (LayoutParams) itemView.getLayoutParams();
            return layoutParams.topMargin;
        }
        public int getTypeData() {
            return type;
        }
        public void setTypeData(int type) {
            this.type = type;
            if(type==LOADSTATE_UPLOAD){
                listview_foot_more.setText("下拉加载");
                listview_foot_progress.setVisibility(View.GONE);
            }else if(type==LOADSTATE_STARTLOAD){
                listview_foot_more.setText("松开加载");
                listview_foot_progress.setVisibility(View.GONE);
            }else if(type==LOADSTATE_LOADING){
                listview_foot_progress.setVisibility(View.VISIBLE);
                listview_foot_more.setText("正在加载...");

            }else if(type==LOADSTATE_LOADED){
                listview_foot_progress.setVisibility(View.GONE);
                listview_foot_more.setText("加载完成");

            }
        }
    }
    /**
     * Wraps the caller's adapter and adds the header and footer rows around its items.
     */
    public class QAdapter extends RecyclerView.Adapter{
        private RecyclerView.Adapter wAdapter;
        public QAdapter(RecyclerView.Adapter adapter){
            this.wAdapter=adapter;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder=null;
            // Each created header or footer holder replaces the outer field, so the gesture and
            // finish methods act on the most recently created one.
            if(viewType==0){//表示创建的时头部
                View view= LayoutInflater.from(getContext()).inflate(R.layout.head_item_layout,QRecycleView.this,false);
                headviewholder=new MyViewHolderHead(view);
                holder=headviewholder;
            }else if(viewType==1){//表示创建的时尾部
                View view= LayoutInflater.from(getContext()).inflate(R.layout.foot_item_layout,QRecycleView.this,false);
                footviewholder=new MyViewHolderfoot(view);
                // In auto mode the footer starts at its 50dp loading height once there are enough
                // items. Otherwise it keeps the height from its layout.
                if(loadmoremode==AUTOLOADMODE&&getShowFootViewResult())
                    footviewholder.setHeight(dip2px(50));
                holder= footviewholder;
            }else {//中间的是提供给外部的item
                // Wrapped rows always arrive with viewType 2, so the wrapped adapter's own view
                // types are not passed through.
                holder=wAdapter.onCreateViewHolder(parent,viewType);

            }

            return holder;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int type=getItemViewType(position);
            if(type==2){
                // Only wrapped rows are bound. With the header on, adapter position 3 binds
                // wrapped item 2.
                wAdapter.onBindViewHolder(holder,position-headcount);
            }

        }

        @Override
        public int getItemCount() {
            // For example, 10 wrapped items with both extras enabled give 12 rows.
            return wAdapter.getItemCount() + footcount+headcount;
        }

        @Override
        public int getItemViewType(int position) {
            // The footer test runs first, so with the footer on the last position is type 1. With
            // an empty wrapped adapter and both extras enabled, position 0 is the header and
            // position 1 the footer.
            if (position == getItemCount()-1&&setFootView)
                return 1;
            else if(position==0&&setHeadView)
                return 0;
            else
                return 2;
        }
        /**
         * Count without the header and footer, compared against itemCountForLoadmore.
         */
        public int getWadapterItmeCount(){
            return wAdapter.getItemCount();
        }
        /**
         * 设置上拉加载布局管理器 设置Grid布局管理器 尾部显示时统一占据位置
         */
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            // This reads the manager at attach time, so a GridLayoutManager set after the adapter
            // gets no full-row span for the extras.
            RecyclerView.LayoutManager manager=recyclerView.getLayoutManager();
            if(manager instanceof GridLayoutManager){
                final GridLayoutManager gridLayoutManager= (GridLayoutManager) manager;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The header and footer fill a whole grid row.
                        return getItemViewType(position) != 2 ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
            }
        }

        /**
         * 设置上拉加载布局管理器 设置StaggeredGridLayoutManager布局管理器。 尾部显示时统一占据位置
         * 设置StaggeredGridLayoutManager.LayoutParams的方式
         */

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // For staggered grids the extras span every column through their own layout params,
            // since there is no span lookup.
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null
                    && lp instanceof StaggeredGridLayoutManager.LayoutParams
                    && holder.getItemViewType() != 2) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                p.setFullSpan(true);
            }
        }
    }

    /**
     * 添加一个加载更多数据的回调
     * @param listener
     */

    public void addLoadMoreDataListener(OnLoadMoreDataListener listener){
        // Replaces any earlier listener; only one is held.
        this.listener=listener;
    }

    public void addRefreshDataListener(OnRefreshDataListener listener){
        this.refreshlistener=listener;
    }
    public  interface OnLoadMoreDataListener {
        void loadMore();
    }
    public  interface OnRefreshDataListener {
        void refreshData();
    }

    /**
     * 设置刷新结束
     */

    public void refreshDataFinish(){
        // Hides the header with an animation and marks it finished. This needs the header row to
        // have been created.
        returnHeadhid(headviewholder.getHeight());//下拉加载过后状态恢复
        headviewholder.setTypeData(LOADSTATE_LOADED);
    }

    /**
     * 设置加载结束
     */
    public void loadMoreFinish(int resultcode){


       // Only an auto default can change the current mode. Error and no-data switch to manual, so
       // more data then needs a pull past 80dp. Success keeps auto and settles the footer back at
       // 50dp.
       if(defaultloadmoremode==QRecycleView.AUTOLOADMODE){
            switch (resultcode){
                case QRecycleView.ERRELOADMORE:
                    loadmoremode=MANUALLOADMODE;//加载异常  切换为手动加载
                    footviewholder.setTypeData(LOADSTATE_LOADED);
                    returnposition2(footviewholder.getHeight());//上拉加载过后状态恢复
                break;
                case QRecycleView.SUCCESSLOADMORE:
                    loadmoremode=AUTOLOADMODE;//加载成功  保持自动加载
                    footviewholder.setTypeData(LOADSTATE_LOADED);
                    returnposition(footviewholder.getHeight());//上拉加载过后状态恢复
                    break;
                case QRecycleView.NOTHINGLOADMORE:
                    loadmoremode=MANUALLOADMODE;//无更多数据  切换为手动加载
                    footviewholder.setTypeData(LOADSTATE_LOADED);
                    returnposition2(footviewholder.getHeight());//上拉加载过后状态恢复
                    break;
            }
        }else if(defaultloadmoremode==QRecycleView.MANUALLOADMODE){
           footviewholder.setTypeData(LOADSTATE_LOADED);
           returnposition2(footviewholder.getHeight());//上拉加载过后状态恢复
        }

    }
    public void notifyDataSetChanged(){
        // Notifies the outer wAdapter field first, then the wrapper, which recomputes its row
        // count including the extras.
        wAdapter.notifyDataSetChanged();
        qAdapter.notifyDataSetChanged();
    }
    /**
     *
     * 自动刷新数据 表现形式为 recyleview 下拉样式
     */
    public void autoRefresh(){
        if(setHeadView&&headviewholder!=null){
            // Shows the header at once without animation and enters LOADING as if the user had
            // pulled. The caller ends it with refreshDataFinish.
            headviewholder.setHeight(dip2px(0));
            headviewholder.setTypeData(LOADSTATE_LOADING);
            if(refreshlistener!=null)
                refreshlistener.refreshData();
        }else {
            // Reached when the header is disabled or its row has not been created yet; no refresh
            // is requested.
            Log.e("QRecycleView","有对象为空了");
        }
    }

    /**
     *dp  和 px转换
     */

    public int dip2px(int dip){
        // Adds 0.5 before truncating to round positive values. For example, 50dp at density 2.75
        // gives 138 px.
        return (int) (dip*density+0.5);
    }
}

/*
 * Shows the details of one borrowable machine and lets the user borrow it. onCreate binds the
 * views, reads the school id from the launching intent and posts a machine-info request. On
 * success it fills the name, icon and descriptions, and stores the image list that the picture
 * dialog's pager reads. That dialog is built lazily on first use and then reused. If it was opened
 * before the data arrived, the success handler refreshes its pages and counter. The borrow button
 * posts a borrow request; on success the returned borrow code goes to LibraryFragment's static
 * field and to BackBooksActivity, and this screen closes.
 */
package com.zendania.xjkb;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.fragment.LibraryFragment;
import com.zendania.xjkb.utils.HttpCodeSolver;
import com.zendania.xjkb.utils.SimpleUtils;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.LoadDataStateView;
import com.zendania.xjkb.view.MyRelativelayout;
import com.zendania.xjkb.view.iv.PhotoView;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * @Description 借阅机器
 */
public class BorrowRoobtActivity extends BaseActivity implements View.OnClickListener {
    private LoadDataStateView ldsv;
    private MyRelativelayout rl_title;
    private TextView tv_bookname;
    private TextView tv_booktype;
    private TextView tv_readcounts;
    private LinearLayout ll_content;
    private ImageView iv_bookpicture;
    private Button bt;
    private TextView tv_contentdescription;
    private Button bt_lookpicture;
    private View pictureview;
    /**
     * Null until the info request succeeds, and replaced whole on each success; vpAdapter reads it
     * for both its page count and each page's image path.
     */
    private List<MessageCode.MechImage> imglist;
    /**
     * Created on the first showPicturesDialog call and kept for reuse; vp and tv_pages are
     * assigned at the same time, so a non-null vp means the dialog exists.
     */
    private Dialog dialog2;
    private ImageOptions imageOptions;
    /**
     * 关闭按钮
     */
    private Button bt_back;
    /**
     * 页码
     */
    private TextView tv_pages;
    /**
     * viewpager
     */
    private ViewPager vp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrowroot_layout);
        // initUI must run before initData, because initData and the request callbacks it starts
        // write to the views bound here.
        initUI();
        initData();
        initListener();
    }

    private void initUI() {
        ldsv = (LoadDataStateView) findViewById(R.id.ldsv);
        rl_title = (MyRelativelayout) findViewById(R.id.rl_title);
        bt = (Button) findViewById(R.id.bt_borrow);
        bt_lookpicture = (Button) findViewById(R.id.bt_lookpicture);

        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tv_contentdescription = (TextView) findViewById(R.id.tv_contentdescription);
        tv_bookname = (TextView) findViewById(R.id.tv_bookname);
        tv_booktype = (TextView) findViewById(R.id.tv_booktype);
        tv_readcounts = (TextView) findViewById(R.id.tv_readcounts);
        iv_bookpicture = (ImageView) findViewById(R.id.iv_bookpicture);
        bt.setOnClickListener(this);
        bt_lookpicture.setOnClickListener(this);
    }

    private String schoolid;

    private void initData() {
        // Requires the launching intent to carry extras holding a String under "schoolid"; it is
        // used only as the borrow request's schoolid parameter.
        schoolid = (String) getIntent().getExtras().get("schoolid");
        rl_title.finish(this);
        rl_title.setText("机器详情");
        ldsv.setSupernatantView(ll_content);
        getRobotInfo();
    }

    /**
     * Click listeners are wired in initUI, so nothing is registered here.
     */
    private void initListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_lookpicture:
                showPicturesDialog();
                break;
            case R.id.bt_borrow:
                borrowRobot(schoolid);
                break;
        }
    }

    /**
     * 获取机器信息
     */
    public void getRobotInfo() {

        RequestParams params = new RequestParams("http://api.library-server.example:8090/api/library_machineinfo.do?systemtype=1");
        params.addBodyParameter("sessionid", sessionid);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException cancelledException) {

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

                // No progress dialog is shown for this request, so null is passed and only the
                // load-state view is switched to its error state.
                UIUtils.loadonFailure(throwable.toString(), null);
                ldsv.showstateview(LoadDataStateView.LOADSTATEN_ERRE);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                Log.e("machineinfo", result);
                MessageCode messageCode = SimpleUtils.getgson().fromJson(result, MessageCode.class);
                // The helper sees every response before the code is checked. Code 1 fills the
                // screen, code 6 shows the empty state, and any other code leaves the load state
                // as it was.
                HttpCodeSolver.helper(BorrowRoobtActivity.this, messageCode);
                if (messageCode.code == 1) {
                    ldsv.showstateview(LoadDataStateView.LOADSTATEN_SUCCESS);
                    // Only the first entry of data is read; an empty list throws
                    // IndexOutOfBoundsException here.
                    MessageCode.Message message = messageCode.data.get(0);
                    imglist = message.imglist;
                    // The pager builds its pages from imglist, so it must be told the list
                    // changed. Example: a dialog opened before loading shows "1/0"; after three
                    // images arrive it reads "1/3".
                    if (vp != null) {//图片对话框已打开过，刷新它的页面和页码
                        vp.getAdapter().notifyDataSetChanged();
                        // The int addition runs before string concatenation, so current item 0
                        // gives 0 + 1 = 1 and then "1/3".
                        tv_pages.setText(vp.getCurrentItem() + 1 + "/" + vp.getAdapter().getCount());
                    }
                    tv_bookname.setText(message.machine_name);
                    // The same drawable is shown while the thumbnail loads and if it fails.
                    Glide.with(context)
                            .load(message.machine_icon_thumb)
                            .placeholder(R.drawable.js06)
                            .error(R.drawable.js06)
                            .into(iv_bookpicture);
                    tv_contentdescription.setText(message.machine_abstract);
                    tv_booktype.setText(message.machine_describe);

                } else if (messageCode.code == 6) {
                    ldsv.showstateview(LoadDataStateView.LOADSTATEN_NOTHING);

                }
            }
        });
    }

    /**
     * 借阅机器
     */
    public void borrowRobot(String schoolid) {
        // Shown before the request starts; dismissed first in onSuccess, or handed to
        // loadonFailure on error.
        final Dialog dialog = showDialog(this, "正在处理...");
        RequestParams params = new RequestParams("http://api.library-server.example:8090/api/library_borrow_machine.do?systemtype=1");
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("schoolid", schoolid);
        params.addBodyParameter("sessionid", sessionid);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException cancelledException) {

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                UIUtils.loadonFailure(throwable.toString(), dialog);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                MessageCode messageCode = SimpleUtils.getgson().fromJson(result, MessageCode.class);
                HttpCodeSolver.helper(BorrowRoobtActivity.this, messageCode);
                if (messageCode.code == 1) {
                    // Only the first data entry's borrow code is used.
                    String borrowcode = messageCode.data.get(0).borrowcode;
                    // The code is kept in a static field on LibraryFragment as well as passed as
                    // an intent extra.
                    LibraryFragment.borrowcode = borrowcode;
                    Intent intent = new Intent(BorrowRoobtActivity.this, BackBooksActivity.class);
                    intent.putExtra("borrowcode", borrowcode);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    // Finishing means that pressing back from BackBooksActivity does not return to
                    // this screen.
                    finish();
                }
            }
        });

    }

    /**
     * One page per entry of the activity's imglist. It is an inner class so that it reads the
     * current list, not a copy taken at construction.
     */
    public class vpAdapter extends PagerAdapter {
        /**
         * Holds only the most recently instantiated page; each instantiateItem call overwrites it.
         */
        private View inflate;

        @Override
        public int getCount() {
            // images are only known once the machine info has loaded
            return imglist == null ? 0 : imglist.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page view returned by instantiateItem, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh page is inflated for every position; pages are not recycled.
            inflate = View.inflate(BorrowRoobtActivity.this, R.layout.dialog_viewpager_picture_layout,
                    null);
            PhotoView iv = (PhotoView) inflate.findViewById(R.id.iv);
            iv.enable();
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // This local image is set first, then replaced by Glide's placeholder and finally by
            // the loaded image.
            iv.setImageResource(R.drawable.colorful_maxcover_kubao);
            Glide.with(context)
                    .load(imglist.get(position).img_path)
                    .placeholder(R.drawable.app_default_icom4)
                    .error(R.drawable.app_default_icom4)
                    .into(iv);
            container.addView(inflate);
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return inflate;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 查看机器图片
     */
    public void showPicturesDialog() {
        // The dialog and pager are built only on the first call; later calls just show the same
        // dialog.
        if (dialog2 == null) {
            dialog2 = new Dialog(this, R.style.dialog_transparent);
            pictureview = View.inflate(this, R.layout.picture_bookdetils_layout, null);
            bt_back = (Button) pictureview.findViewById(R.id.bt_back);
            tv_pages = (TextView) pictureview.findViewById(R.id.tv_pages);
            vp = (ViewPager) pictureview.findViewById(R.id.viewpager);
            final vpAdapter adapter = new vpAdapter();
            // The count is taken at build time, so before the data loads this reads "1/0" until
            // onSuccess refreshes it.
            tv_pages.setText("1/" + adapter.getCount());
            vp.setAdapter(adapter);

            dialog2.setContentView(pictureview);
            Window dialogWindow = dialog2.getWindow();
            dialogWindow.setWindowAnimations(android.R.style.Animation_Dialog); // 添加动画
            WindowManager.LayoutParams wl = dialogWindow.getAttributes();
            // Full screen width with content height; the attributes are applied through
            // onWindowAttributesChanged.
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog2.onWindowAttributesChanged(wl);
            bt_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissing keeps dialog2, so reopening it restores the same pager and page.
                    dialog2.dismiss();
                }
            });
            vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // position is zero-based, so selecting position 2 of 5 shows "3/5".
                    tv_pages.setText(position + 1 + "/" + adapter.getCount());
                }
            });

        }
        dialog2.show();
    }
}

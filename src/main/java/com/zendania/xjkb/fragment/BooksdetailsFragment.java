/*
 * Shows one book's details inside the borrowing activity. onCreate inflates the layout once and
 * fetches the shared loading pager. onCreateView puts that pager into the detail frame and starts
 * a POST for the book named by the "bookid" argument. The xUtils callback parses the reply, fills
 * the text views and cover image and removes the pager, or switches the pager to its empty or
 * network-error state. The parsed message and its isborrow flag stay in fields so the borrow
 * button can later hand the book to the activity. A separate dialog pages through pictures sized
 * by the url array.
 */
package com.zendania.xjkb.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zendania.xjkb.BorrowBookActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.pager.LoadDataPager;
import com.zendania.xjkb.utils.HttpCodeSolver;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.iv.PhotoView;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BooksdetailsFragment extends Fragment implements View.OnClickListener {


    /**
     * Shared instance from LoadDataPager.getSingleObject(). Its view sits in fl_detailbook while
     * the request runs and is removed only when book data arrives.
     */
    private LoadDataPager singleObject;
    private TextView tv_contentdescription;
    private View view;
    private TextView tv_bookname;
    private TextView tv_booktype;
    private TextView tv_readcounts;
    private Button bt;
    /**
     * Only its length is read, by vpAdapter.getCount, to set how many pages the picture dialog
     * has.
     */
    private String[] url;//图片对话框的页面
    private BorrowBookActivity bba;
    private String bookid;
    private FrameLayout fl_detailbook;
    private LinearLayout ll_genlayout;
    private LinearLayout ll_loading;
    /**
     * First entry of the server's data list. It stays null until a successful reply and is what
     * the borrow button passes to addborrowcar.
     */
    private MessageCode.Message message;
    private ImageView iv_bookpicture;
    /**
     * Copy of message.isborrow. It stays 0 until data loads, so pressing borrow before then does
     * nothing.
     */
    private int isborrow;
    private Button bt_lookpicture;
    private Dialog dialog;
    private View pictureview;
    private Button bt_back;
    private ViewPager vp;
    private TextView tv_vipbook;
    private TextView tv_pages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = new String[]{"http://files.example/group1/M00/00/1E/eEzdEFjq56OAR1KoAAVwM7d9Btw723.png"
                ,"http://files.example/group1/M00/00/1E/eEzdEFjq58uABCzuAATKr2d7VHs532.png"
                ,"http://files.example/group1/M00/00/1D/eEzdEFjnacGAW29XAAV7h26D438225.png",
                "http://files.example/group1/M00/00/1D/eEzdEFjnafSAQahoAAThBkhwaCc657.png"};


        // The view is inflated here with no parent, and onCreateView returns this same instance
        // rather than inflating a new one.
        view = View.inflate(getActivity(), R.layout.bookinfodetails_activity_layout, null);
        bt = (Button) view.findViewById(R.id.bt_borrow);
        bt_lookpicture = (Button) view.findViewById(R.id.bt_lookpicture);


        ll_genlayout = (LinearLayout) view.findViewById(R.id.ll_genlayout);
        tv_contentdescription = (TextView) view.findViewById(R.id.tv_contentdescription);
        tv_bookname = (TextView) view.findViewById(R.id.tv_bookname);
        tv_booktype = (TextView) view.findViewById(R.id.tv_booktype);
        tv_readcounts = (TextView) view.findViewById(R.id.tv_readcounts);
        iv_bookpicture = (ImageView) view.findViewById(R.id.iv_bookpicture);
        fl_detailbook = (FrameLayout) view.findViewById(R.id.fl_detailbook);
        tv_vipbook = (TextView) view.findViewById(R.id.tv_vipbook);
        bt.setOnClickListener(this);
        bt_lookpicture.setOnClickListener(this);
        // The cast requires the host to be BorrowBookActivity; any other host throws
        // ClassCastException at this point.
        bba = (BorrowBookActivity) getActivity();



        singleObject = LoadDataPager.getSingleObject();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requires arguments holding a String under "bookid". Missing arguments cause a
        // NullPointerException, and a non-String value causes a ClassCastException.
        bookid = (String) getArguments().get("bookid");
        // The loading pager is added before the request starts, so it covers the frame until
        // onSuccess removes it or changes its state.
        fl_detailbook.addView(singleObject.getView());
        singleObject.loading();//初始化数据
        getbookdetilsData();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_lookpicture:
                MyToast.toast("暂无信息");
                break;
            case R.id.bt_borrow:
                // Only a value of 1 adds the book. The values 0 and 2, which onSuccess labels as
                // unavailable or preview, are ignored, as is a book whose data has not loaded yet.
                if(isborrow==1){
                    // A return value of 0 is treated as success. Any other value shows no message.
                    if (bba.addborrowcar(message, -1) == 0) {
                        MyToast.toast("添加成功");
                    }
                }

                break;
        }

    }



    public void showPicturesDialog() {
        // The dialog and its pager are built on the first call only; later calls just show the
        // existing dialog.
        if (dialog == null) {
            dialog = new Dialog(getActivity(),R.style.dialog_transparent);
            pictureview = View.inflate(getActivity(), R.layout.picture_bookdetils_layout, null);
            bt_back = (Button) pictureview.findViewById(R.id.bt_back);
            tv_pages = (TextView) pictureview.findViewById(R.id.tv_pages);
            final vpAdapter adapter = new vpAdapter();
            vp = (ViewPager) pictureview.findViewById(R.id.viewpager);
            // The page counter starts at the first page, so with four url entries it reads "1/4".
            tv_pages.setText("1/"+adapter.getCount());
            vp.setAdapter(adapter);
            dialog.setContentView(pictureview);
            //窗体的属性WIndow的get方法获得
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setWindowAnimations(android.R.style.Animation_Dialog);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Applies the changed attributes so the dialog fills the screen width while its height
            // wraps its content.
            dialog.onWindowAttributesChanged(lp);
            bt_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Evaluated left to right, position+1 is integer addition before string
                    // concatenation, so zero-based position 2 shows "3/4".
                    tv_pages.setText(position+1+"/"+adapter.getCount());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        dialog.show();
    }

    /**
     * Each page inflates a fresh layout and shows the same drawable, whatever its position.
     */
    public class vpAdapter extends PagerAdapter {
        /**
         * Holds only the most recently inflated page, which is overwritten on each instantiateItem
         * call.
         */
        private View inflate;

        @Override
        public int getCount() {
            return url.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView in instantiateItem. Because the returned key is the page view
            // itself, isViewFromObject can match pages by identity.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflate = View.inflate(getActivity(), R.layout.dialog_viewpager_picture_layout, null);
          PhotoView iv=(PhotoView) inflate.findViewById(R.id.iv);
            iv.enable();
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setImageResource(R.drawable.colorful_maxcover_kubao);
            container.addView(inflate);
                return inflate;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    public void getbookdetilsData() {
        // A form POST that carries the book id and the host activity's session id.
        RequestParams params2 = new RequestParams("http://api.example:8090/api/library_bookinfo.do?systemtype=1");
        params2.addBodyParameter("bookid",bookid);
        params2.addBodyParameter("sessionid",bba.getsessionid());
        x.http().post(params2, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("bookdetial",result);
                MessageCode messageCode = SolverJson.solverJson(result);
                // Every parsed reply goes through HttpCodeSolver.helper before this method checks
                // the code.
                HttpCodeSolver.helper(getActivity(),messageCode);
                // Code 1 with data fills the views, code 1 with an empty list or code 6 shows the
                // pager's empty state, and any other code leaves the loading pager as it is.
                if(messageCode.code==1){
                       ArrayList<MessageCode.Message> base_messageList = messageCode.data;
                       if(base_messageList.size()!=0) {
                           // The loading pager is removed only here, when the list has at least
                           // one entry.
                           fl_detailbook.removeView(singleObject.getView());
                           message = base_messageList.get(0);
                           tv_contentdescription.setText(message.book_abstract);
                           tv_bookname.setText(message.bookname);
                           tv_booktype.setText("默认类型");
                           tv_readcounts.setText(message.read + "人已阅读");
                           isborrow = message.isborrow;
                           // A value of 1 keeps the layout's default button. Values 0 and 2 share
                           // one alternate background and differ only in their label.
                           if (message.isborrow == 0) {
                               bt.setBackgroundResource(R.drawable.shape_conotborrowb_button);
                               bt.setText("暂不可借");
                           } else if (message.isborrow == 2) {
                               bt.setBackgroundResource(R.drawable.shape_conotborrowb_button);
                               bt.setText("预告书籍");
                           }
                           // The VIP tag is only ever made visible here, never hidden.
                           if (message.isvip == 1) {
                               tv_vipbook.setVisibility(View.VISIBLE);
                           }
                           if (getActivity() != null) {//已离开书详情界面时不再加载图片
                               Glide.with(getActivity()).load(message.icon_path).centerCrop().into(iv_bookpicture);
                           }
                       }else{
                           singleObject.noting();
                       }

                }else{
                    if(messageCode.code==6){
                        singleObject.noting();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the error text goes to UIUtils, and the pager, still in the frame,
                // switches to its network-error state.
                UIUtils.loadonFailure(ex.toString(),null);
                singleObject.netErre();
            }
            // Cancellation and completion do nothing, so a cancelled request leaves the loading
            // pager showing.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
}

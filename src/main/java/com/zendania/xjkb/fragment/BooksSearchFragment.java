/*
 * Searches a library's holdings for the host BorrowBookActivity and lists the matches in a
 * RecyclerView where each row can be added to or removed from the host's borrow cart. The host
 * calls getData with the search text; it posts the session id, school id and text, shows a
 * reusable loading dialog, and on a success code stores the results and attaches a new MyAdapter.
 * MyAdapter reads cart membership from the host's map2 and delegates adding, removing and opening
 * a book's detail to host methods. The view and host reference are prepared in onCreate, so
 * getData and binding depend on onCreate having run inside a BorrowBookActivity.
 */
package com.zendania.xjkb.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.xjkb.BorrowBookActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.HttpCodeSolver;
import com.zendania.xjkb.utils.HttpUtils;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BooksSearchFragment extends Fragment {

    private RecyclerView rv_rearchbook;
    /**
     * Stays null until the first successful search; the adapter is only created after this is
     * assigned, so getItemCount does not see null.
     */
    private ArrayList<MessageCode.Message> data;
    public MyAdapter adapter;
    /**
     * Created on the first showDialog call and reused for every later search.
     */
    private Dialog dialog;
    private InputMethodManager manager;
    private BorrowBookActivity bba;
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflated once in onCreate without a parent; onCreateView hands back this same instance.
        view = View.inflate(getActivity(), R.layout.fragment_book_search, null);
        rv_rearchbook = (RecyclerView) view.findViewById(R.id.rv_rearchbook);
        rv_rearchbook.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The cast ties the fragment to BorrowBookActivity; any other host fails here with a
        // ClassCastException.
        bba = (BorrowBookActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Forces the keyboard open for the host's search field each time the view is requested.
        manager.showSoftInput(bba.tv_search, InputMethodManager.SHOW_FORCED);
        return view;
    }

    public class MyAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.borrowbooks_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, final int position) {
            final MyViewHolder holder = (MyViewHolder) baseHolder;
            final MessageCode.Message message = data.get(position);

            // The checkbox is recomputed on every bind from whether map2 holds this bookid, and
            // both branches set text and checked state, so a recycled row does not keep another
            // book's selection.
            if (bba.map2.get(message.bookid) != null) {
                holder.tv_select.setChecked(true);
                holder.tv_select.setText("取消");
            } else {
                holder.tv_select.setChecked(false);
                holder.tv_select.setText("选择");
            }


            holder.tv_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The CheckBox has already toggled itself when onClick runs, so isChecked is
                    // the state the user just asked for.
                    if (holder.tv_select.isChecked()) {
                        int state = bba.addborrowcar(data.get(position), 2);
                        // A result of 0 confirms the add; 1 or 2 reverts the box to unchecked
                        // without changing its text; any other result leaves the toggled state as
                        // it is.
                        if (state == 0) {
                            holder.tv_select.setChecked(true);
                            holder.tv_select.setText("取消");
                        } else if (state == 2 || state == 1) {
                            holder.tv_select.setChecked(false);
                        }

                    } else if (!holder.tv_select.isChecked()) {
                        // 移除购物车   从map2中移除 bookid
                        if (bba.removebookcar(data.get(position).bookid, 2) == 1) {
                            // Only a removal result of 1 resets the label; the click has already
                            // unchecked the box.
                            holder.tv_select.setText("选择");
                            holder.tv_select.setChecked(false);
                        }
                    }
                }
            });

            // isborrow 0 and 2 show the status label with different text while 1 hides it; any
            // other value leaves the label as the recycled row last had it.
            if (message.isborrow == 0) {
                holder.tv_conotborrow.setVisibility(View.VISIBLE);
                holder.tv_conotborrow.setText("暂不可借");
            } else if (message.isborrow == 1) {
                holder.tv_conotborrow.setVisibility(View.GONE);
            } else if (message.isborrow == 2) {
                holder.tv_conotborrow.setVisibility(View.VISIBLE);
                holder.tv_conotborrow.setText("预告书籍");
            }

            if (message.isvip == 1) {
                holder.tv_vip.setVisibility(View.VISIBLE);
            } else if (message.isvip == 0) {
                holder.tv_vip.setVisibility(View.GONE);
            }

            holder.tv_booktitle.setText(message.bookname);
            x.image().bind(holder.iv_bookpicture,
                    message.icon_path, HttpUtils.getImageOptions());
            holder.tv_bookdiscription.setText(message.book_abstract);
            // The category label is always set to a single space rather than filled from the
            // message.
            holder.tv_leixing.setText(" ");
            holder.tv_readedcounts.setText(message.read + "人已阅读");

            // Row taps pass the book id and borrow status to the host, using the position captured
            // at bind time.
            holder.ll_rc_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 书籍的bookid 和Isborrow传上
                    bba.qhbookdetial(data.get(position).bookid, data.get(position).isborrow);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_bookpicture;
        public TextView tv_booktitle;
        public TextView tv_leixing;
        public TextView tv_bookdiscription;
        public TextView tv_readedcounts;
        public CheckBox tv_select;
        public LinearLayout ll_rc_item;
        public TextView tv_conotborrow;
        public TextView tv_vip;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_bookpicture = (ImageView) itemView.findViewById(R.id.iv_bookpicture);
            tv_booktitle = (TextView) itemView.findViewById(R.id.tv_booktitle);
            tv_leixing = (TextView) itemView.findViewById(R.id.tv_leixing);
            tv_bookdiscription = (TextView) itemView.findViewById(R.id.tv_bookdiscription);
            tv_readedcounts = (TextView) itemView.findViewById(R.id.tv_readedcounts);
            tv_select = (CheckBox) itemView.findViewById(R.id.tv_select);
            ll_rc_item = (LinearLayout) itemView.findViewById(R.id.ll_rc_item);
            tv_conotborrow = (TextView) itemView.findViewById(R.id.tv_conotborrow);
            tv_vip = (TextView) itemView.findViewById(R.id.tv_vip);
        }
    }

    public void getData(String content) {
        showDialog(getActivity(), "正在搜索...");
        // systemtype is fixed in the query string, while session, school and search text go in the
        // POST body.
        RequestParams params = new RequestParams("http://api.library-service.example:8090/api/library_school_havebooksearch.do?systemtype=1");
        params.addBodyParameter("sessionid", bba.getsessionid());
        params.addBodyParameter("schoolid", bba.getSchoolid());
        params.addBodyParameter("content", content);
        // Connection attempts give up after 5000 ms.
        params.setConnectTimeout(5000);

        x.http().post(params, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String s) {
                dialog.dismiss();
                Log.e("search", s);
                MessageCode messageCode = SolverJson.solverJson(s);
                // HttpCodeSolver receives every parsed response whatever its code; only code 1
                // replaces the data and installs a new adapter, so other codes keep the previous
                // results on screen.
                HttpCodeSolver.helper(getActivity(), messageCode);
                if (messageCode.code == 1) {
                    data = messageCode.data;
                    // 得到数据
                    adapter = new MyAdapter();
                    rv_rearchbook.setAdapter(adapter);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                // The dialog is closed before the error text is handed to UIUtils.
                UIUtils.loadonFailure(throwable.toString(), null);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public Dialog showDialog(Context context, String dialoginfo) {
        // The dialog is built with the context of the first call; later calls only swap in a
        // freshly inflated content view and show it again.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog);
        }
        View view = View.inflate(context, R.layout.loading_dialog, null);
        TextView tv_dialoginfo = (TextView) view.findViewById(R.id.tv_dialoginfo);

        if (dialoginfo != null) {
            tv_dialoginfo.setText(dialoginfo);
        } else {
            // A null message gives an empty label instead of the layout's default text.
            tv_dialoginfo.setText("");
        }

        // Touches outside do not dismiss it, so it stays until onSuccess or onError closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }
}

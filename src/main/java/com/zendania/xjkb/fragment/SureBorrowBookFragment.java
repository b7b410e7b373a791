/*
 * Shows the books the user has selected to borrow and sends their ids to the host
 * BorrowBookActivity. Each time the view is created, the list is rebuilt from the host's map, in
 * the map's insertion order. Deleting a row tells the host to remove that book and drops it from
 * the local list. The confirm button joins the remaining book ids with commas and hands the string
 * to the host's borrowBooks.
 */
package com.zendania.xjkb.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.xjkb.BorrowBookActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.MyToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xutils.x;

public class SureBorrowBookFragment extends Fragment implements View.OnClickListener {

    private View view;
    private RecyclerView rcv_surebooks;
    /**
     * Taken from the host on each onCreateView; its values are copied into data, which is what the
     * adapter shows and what the confirm button reads.
     */
    private LinkedHashMap<String, MessageCode.Message> messages;
    private ArrayList<MessageCode.Message> data = new ArrayList<>();
    private Button bt_sureborrow;
    private BorrowBookActivity bba;
    private String bookid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated once and reused, so the list and button listener are set up here
        // before onCreateView.
        view = View.inflate(getActivity(), R.layout.sureborrowbook_fragment_layout, null);
        rcv_surebooks = (RecyclerView) view.findViewById(R.id.rcv_surebooks);
        bt_sureborrow = (Button) view.findViewById(R.id.bt_sureborrow);
        // Assumes the host activity is BorrowBookActivity; any other host makes this cast throw
        // ClassCastException.
        bba = (BorrowBookActivity) getActivity();
        rcv_surebooks.setLayoutManager(new LinearLayoutManager(getActivity()));
        bt_sureborrow.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears and refills data every time the view is created, so rows deleted earlier show up
        // again if the host's map still holds them.
        messages = bba.getmap2();
        int i = 0;
        data.clear();
        for (Map.Entry<String, MessageCode.Message> entry : messages.entrySet()) {
            // i always equals the list size here, so add(i, …) appends, keeping the map's
            // insertion order.
            data.add(i, entry.getValue());
            i++;
        }
        rcv_surebooks.setAdapter(new Myadapter());
        return view;
    }

    @Override
    public void onClick(View view) {
        sureButton();
    }

    /**
     * 点击确定借阅按钮
     */
    public void sureButton() {
        // An empty list shows a toast and borrowBooks is not called.
        if (data.size() != 0) {
            StringBuffer sb = new StringBuffer();
            int type = 0;
            // Example: with ids "12", "34" and "56" the first one is appended bare and each later
            // one with a leading comma, giving "12,34,56".
            for (int i = 0; i < data.size(); i++) {
                bookid = data.get(i).bookid;
                if (type == 0) {
                    sb.append(bookid);
                    type = 1;
                } else if (type == 1) {
                    sb.append("," + bookid);
                }
            }
            bba.borrowBooks(sb.toString());
        } else {
            MyToast.toast("没有选择书本，无法借阅");
        }
    }

    public class Myadapter extends RecyclerView.Adapter<Myadapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.sureborrowbook_item_layout, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final MessageCode.Message message = data.get(position);
            holder.tv_bookdiscription.setText(message.book_abstract);
            holder.tv_booktitle.setText(message.bookname);
            // The xUtils image loader fetches icon_path into the cover image view.
            x.image().bind(holder.iv_bookpicture, message.icon_path);
            holder.ib_deletebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -1 is passed to the host together with the id of the book being removed.
                    bba.removebookcar(data.get(position).bookid, -1);
                    data.remove(position);
                    notifyItemRemoved(position);
                    // Click listeners capture the position at bind time, so all rows are rebound
                    // after a removal. Example: once row 0 of 3 is deleted, the old row 1 is
                    // rebound with position 0, so its delete button removes the right entry.
                    notifyItemRangeChanged(0, getItemCount());
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_bookdiscription;
            private TextView tv_booktitle;
            private ImageView iv_bookpicture;
            private ImageButton ib_deletebook;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_bookdiscription = (TextView) itemView.findViewById(R.id.tv_bookdiscription);
                tv_booktitle = (TextView) itemView.findViewById(R.id.tv_booktitle);
                iv_bookpicture = (ImageView) itemView.findViewById(R.id.iv_bookpicture);
                ib_deletebook = (ImageButton) itemView.findViewById(R.id.ib_deletebook);
            }
        }
    }
}

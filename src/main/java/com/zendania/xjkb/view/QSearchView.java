/*
 * A search box that inflates its layout into itself. The delete button clears the text, and the
 * search button passes non-empty text to the registered onSearchListener or shows a toast when it
 * is empty.
 */
package com.zendania.xjkb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zendania.xjkb.R;
import com.zendania.xjkb.utils.MyToast;

public class QSearchView extends RelativeLayout implements View.OnClickListener{
    /**
     * Public, so callers can read or prefill the query directly.
     */
    public EditText et_searchcontent;
    private ImageButton ib_delete;
    private Button bt_search;
    public QSearchView(Context context) {
        this(context,null);
    }

    public QSearchView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public QSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
    }

    private void initUI() {
        // Passing this as the root attaches the layout's children here, so view is this layout
        // itself.
        View view=View.inflate(getContext(), R.layout.qsearchview_layout,this);

        bt_search= (Button) view.findViewById(R.id.bt_search);
        ib_delete= (ImageButton) view.findViewById(R.id.ib_delete);
        et_searchcontent= (EditText) view.findViewById(R.id.et_searchcontent);
        bt_search.setOnClickListener(this);
        ib_delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ib_delete:
                et_searchcontent.setText("");//清空搜索框
                break;
            case R.id.bt_search:
                String searchcontent= et_searchcontent.getText().toString();
                // Only the exact empty string is rejected; whitespace-only text still reaches the
                // listener. A listener must be set before a search is submitted.
                if(!searchcontent.equals(""))
                listener.searchData(searchcontent);
                else
                    MyToast.toast("搜索内容为空");
                break;
        }
    }
    public interface onSearchListener{
        void searchData(String searchcontent);
    }
    public void setOnSearchListener(onSearchListener listener){
        this.listener=listener;

    }

    private onSearchListener listener;
}

/*
 * Full-screen photo pager. A PhotoDetailFragment starts at the clicked position. On Lollipop and
 * later, the shared-element transition is pointed at the photo shown now. When Back is pressed,
 * that position is returned to the album page.
 */
package com.zendania.xjkb;

import android.app.SharedElementCallback;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.zendania.xjkb.fragment.PhotoDetailFragment;

import java.util.List;
import java.util.Map;

/**
 * 相册大图页：从startClickPosition开始翻看，返回时把当前位置currentposition交给相册页
 */
public class PhotoDetailActivity extends BaseActivity {
    private PhotoDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new PhotoDetailFragment();
        // If the extra is missing, paging starts at the first photo.
        fragment.setcurrentposition(getIntent().getIntExtra("startClickPosition", 0));
        // The fragment takes the whole content area; the screen has no layout of its own.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();

        // Shared-element callbacks exist only from API 21, so older devices get the default
        // transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //返回时共享元素换成当前位置的图片
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    // Views are found by the tag "<position>_image". For example, position 3 looks
                    // up "3_image".
                    String tName = fragment.getcurrentposition() + "_image";
                    View view = fragment.getView() == null ? null : fragment.getView().findViewWithTag(tName);
                    // If no view has that tag, the mapping from the framework is left as it was.
                    if (view != null) {
                        names.clear();
                        names.add(tName);
                        sharedElements.clear();
                        sharedElements.put(tName, view);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // The result has to be set before super.onBackPressed, which finishes the screen.
        data.putExtra("currentposition", fragment.getcurrentposition());
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }
}

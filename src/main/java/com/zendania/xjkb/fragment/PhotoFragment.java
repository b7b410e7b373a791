/*
 * Shows a four-column grid of 30 image cells, and clicking one replaces the R.id.framelayout
 * container with a PhotoDetailFragment for that position, using a shared-element transition. Each
 * cell's image carries the same "<position>_image" string both as its transition name and as its
 * view tag. When the user comes back, the exit callback compares the position recorded at click
 * time with the one last passed to setcurrentitemposition and, if they differ, retargets the
 * shared element to the cell of the current position.
 */
package com.zendania.xjkb.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendania.xjkb.R;
import com.zendania.xjkb.interfaces.Onclicklistener;
import com.zendania.xjkb.utils.DetailsTransition;
import com.zendania.xjkb.view.MyRelativelayout;

import java.util.List;
import java.util.Map;

public class PhotoFragment extends BaseFragment implements Onclicklistener {
    private RecyclerView recyclerView;
    private PhotoAdapter photoAdapter;
    private MyRelativelayout mrl;
    private ImageView iv;
    private FrameLayout framelayout;
    private int currentposition;
    private int startposition;
    /**
     * One shared instance, created lazily on the first getsiple call and returned by every later
     * call.
     */
    private static PhotoFragment photoFragment;

    public static PhotoFragment getsiple() {
        if (photoFragment == null) {
            photoFragment = new PhotoFragment();
        }
        return photoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_photoalbum, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.rc_photo);
        // Four cells per row, so the 30 cells fill 8 rows, the last holding 2.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        photoAdapter = new PhotoAdapter(this);
        recyclerView.setAdapter(photoAdapter);
        // Runs while the return transition is being set up; by default the shared element is the
        // cell that was clicked.
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                // findViewWithTag returns null when that cell is not currently attached to the
                // grid, for example after it has scrolled out of view.
                View viewWithTag = recyclerView.findViewWithTag(String.valueOf(currentposition) + "_image");
                // Example: a click on cell 3 sets startposition to 3, and if the current position
                // is later set to 7, the names and the map are both reset to the single key
                // "7_image" mapped to that cell's image.
                if (currentposition != startposition) {
                    if (viewWithTag != null) {
                        names.clear();
                        names.add(String.valueOf(currentposition) + "_image");
                        sharedElements.clear();
                        sharedElements.put(String.valueOf(currentposition) + "_image", viewWithTag);
                    }
                }
            }
        });
    }

    /**
     * Stores the position the exit callback should return to; it stays 0 until something calls
     * this.
     */
    public void setcurrentitemposition(int position) {
        this.currentposition = position;
    }


    public class PhotoViewholder extends RecyclerView.ViewHolder {
        public ImageView iv;

        public PhotoViewholder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }

    public class PhotoAdapter extends RecyclerView.Adapter {
        private Onclicklistener listener;


        public PhotoAdapter(Onclicklistener listener) {
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_photoadpter, parent, false);
            return new PhotoViewholder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final PhotoViewholder hold = (PhotoViewholder) holder;
            // Transition name and tag must be the same string, because the exit callback finds the
            // view by tag and then uses that string as the shared-element name.
            ViewCompat.setTransitionName(hold.iv, String.valueOf(position) + "_" + "image");
            hold.iv.setTag(String.valueOf(position) + "_" + "image");
            hold.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saved for the exit callback, which only remaps when the returning position
                    // differs from this one.
                    startposition = position;
                    PhotoDetailFragment detailFragment = new PhotoDetailFragment();
                    detailFragment.setcurrentposition(position);
                    // Transition objects are only set from API 21 up; on older devices the
                    // fragment is replaced without them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        detailFragment.setSharedElementEnterTransition(new DetailsTransition());
                        detailFragment.setEnterTransition(new Fade());
                        setExitTransition(new Fade());
                        detailFragment.setSharedElementReturnTransition(new DetailsTransition());
                    }
                    // The clicked image is shared under its transition name, and adding the
                    // transaction to the back stack lets Back pop the detail and run the return
                    // transition.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .addSharedElement(hold.iv, ViewCompat.getTransitionName(hold.iv))
                            .replace(R.id.framelayout, detailFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });

        }

        @Override
        public int getItemCount() {
            // The grid always has 30 cells, whatever images exist.
            return 30;
        }
    }


    @Override
    public void onclick(ImageView iv) {
    }
}

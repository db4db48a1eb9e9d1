/*
 * Shows a grid of image ids from its arguments and lets the user select them up to a limit, with
 * the selection held by the hosting ChooseImageActivity. onCreate sorts the ids as numbers, builds
 * one unselected Image per id and clears the activity's selection. Each tap flips one Image's
 * flag, tells the activity and updates the "(selected/max)" title. It then redraws the grid. The
 * back button pops the back stack, and the confirm button asks the activity to finish with its
 * result.
 */
package com.torvilor.weimai.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.ChooseImageActivity;
import com.torvilor.weimai.adapter.ImageChooserAdapter;
import com.torvilor.weimai.model.Image;
import com.torvilor.weimai.ui.BaseFragment;
import com.torvilor.weimai.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择图片Fragment
 *
 */
public class ImageChooseFragment extends BaseFragment {

    private View rootView;

    private GridView gridView;

    private List<String> imageIds;

    /**
     * Kept parallel to the sorted imageIds, so index i in both lists is the same image; both lists
     * go to the adapter.
     */
    private List<Image> images = new ArrayList<Image>();

    private Animation shakeAnimation;

    /**
     * Read from the "max" argument with a default of 0, in which case every selection attempt
     * shows the limit toast.
     */
    private int maxCount;

    /**
     * Set only when the host is ChooseImageActivity; onCreate and every tap call into it, so the
     * fragment needs that host.
     */
    private ChooseImageActivity activity;

    int itemWidth = 0;
    int itemHeight = 0;

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof ChooseImageActivity) {
            this.activity = (ChooseImageActivity) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        // The "images" list must be present, and each id must parse as an int, since the
        // comparator parses both; the order is by value, so "10" follows "9".
        imageIds = (List<String>) args.getSerializable("images");
        Collections.sort(imageIds, new Comparator<String>() {
            @Override
            public int compare(String id1, String id2) {
                return Integer.parseInt(id1) - Integer.parseInt(id2);
            }
        });
        maxCount = args.getInt("max", 0);
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        for (String id : imageIds) {
            images.add(new Image(id, false));
        }
        // Makes the activity's count match the all-unselected images list built just above.
        activity.clearSelection();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and kept, so going back to this fragment keeps the grid and the selection
        // flags.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_choose_image, container, false);

            View leftButtonView = rootView.findViewById(R.id.title_left_button);
            leftButtonView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            View rightButtonView = rootView.findViewById(R.id.title_right_button);
            rightButtonView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    activity.finishWithResult();
                }
            });

            // 计算Item宽度
            int screenWidth = AppUtils.getScreenWidth(AppUtils.getContext());
            itemWidth = screenWidth;
            // Square cells 30% of the screen width: for 720px, 720 * 4 / 10 = 288, then (720 -
            // 288) / 2 = 216px.
            itemWidth = (screenWidth - screenWidth * 4 / 10) / 2;
            itemHeight = itemWidth;

            final TextView titleTextView = (TextView) rootView.findViewById(android.R.id.title);
            titleTextView.setText("商品图片 (" + activity.getSelectedCount() + "/" + maxCount + ")");

            gridView = (GridView)rootView.findViewById(R.id.album_grid_view);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            final ImageChooserAdapter imageChooserAdapter = new ImageChooserAdapter(activity, gridView
                    , new RelativeLayout.LayoutParams(itemWidth, itemHeight), imageIds, images);
            gridView.setAdapter(imageChooserAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final View imageSelected = view.findViewById(R.id.image_selected);
                    // Deselecting is always allowed; only adding checks the limit.
                    if (images.get(position).isSelected()) {
                        images.get(position).setSelected(false);
                        activity.deselectImage(images.get(position).getImageId());
                    } else {
                        // 选择照片超出上限
                        if (activity.getSelectedCount() >= maxCount) {
                            Toast.makeText(getActivity(), "你最多能选择" + maxCount + "张照片", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The shake plays only when selecting, on the marker view of the tapped
                        // cell.
                        imageSelected.startAnimation(shakeAnimation);
                        images.get(position).setSelected(true);
                        activity.selectImage(images.get(position).getImageId());
                    }
                    titleTextView.setText("商品图片 (" + activity.getSelectedCount() + "/" + maxCount + ")");


                    // Below Honeycomb the grid gets a new adapter over the same lists; from
                    // Honeycomb on, the existing adapter is told its data changed.
                    if (AppUtils.getSdkVersion()<Build.VERSION_CODES.HONEYCOMB){
                        ImageChooserAdapter imageChooserAdapter1=new ImageChooserAdapter(activity, gridView
                                , new RelativeLayout.LayoutParams(itemWidth, itemHeight), imageIds, images);
                        gridView.setAdapter(imageChooserAdapter1);
                    }else{
                        imageChooserAdapter.notifyDataSetChanged();
                    }


                }
            });
        }
        return rootView;
    }

    @Override
    public void onTabSelected(String tag) {
        // Do nothing
    }

}

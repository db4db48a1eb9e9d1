/*
 * Shows the photo albums passed in its arguments as a grid ordered by getTaken, and hands the path
 * of a tapped album to the hosting ChooseImageActivity. onAttach keeps the host only when it is
 * that activity. onCreate turns the "albums" map into a sorted list. onCreateView builds the grid
 * on its first call and returns the same view on later calls.
 */
package com.torvilor.weimai.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.ChooseImageActivity;
import com.torvilor.weimai.adapter.AlbumAdapter;
import com.torvilor.weimai.model.Album;
import com.torvilor.weimai.ui.BaseFragment;
import com.torvilor.weimai.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 相册列表Fragment
 *
 */
public class AlbumListFragment extends BaseFragment {

    private View rootView;

    private GridView gridView;

    private HashMap<String, Album> albums;

    private ArrayList<Album> albumList = new ArrayList<Album>();

    /**
     * Stays null when the host is another activity, and grid taps then do nothing.
     */
    private ChooseImageActivity activity;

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
        // The argument bundle must exist; a missing "albums" entry leaves the list empty and the
        // grid shows no cells.
        albums = (HashMap<String, Album>) args.getSerializable("albums");
        if (albums != null) {
            for (Iterator<String> it = albums.keySet().iterator(); it.hasNext(); ) {
                String album = it.next();
                albumList.add(albums.get(album));
            }
        }
        // 对相册按照拍摄日期升序排序
        Collections.sort(albumList, new Comparator<Album>() {
            @Override
            public int compare(Album album1, Album album2) {
                // Uses < and > rather than subtraction, so the result is always -1, 0 or 1
                // whatever the size of the values; equal values keep the map's iteration order,
                // since Collections.sort is stable.
                return album1.getTaken() < album2.getTaken() ? -1 : (album1.getTaken() > album2.getTaken() ? 1 : 0);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once and kept in rootView, so coming back to this fragment reuses
        // the same grid and adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_album, container, false);

            TextView titleTextView = (TextView) rootView.findViewById(android.R.id.title);
            titleTextView.setText("相册");

            View leftButtonView = rootView.findViewById(R.id.title_left_button);
            leftButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            gridView = (GridView)rootView.findViewById(R.id.album_grid_view);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

            // 计算Item宽度
            int screenWidth = AppUtils.getScreenWidth(AppUtils.getContext());
            // Each square cell is 30% of the screen width: for 1080px, 1080 * 4 / 10 = 432, then
            // (1080 - 432) / 2 = 324px.
            int itemWidth = (screenWidth - screenWidth * 4 / 10) / 2;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            AlbumAdapter albumAdapter = new AlbumAdapter(getActivity(), gridView, layoutParams, albumList);
            gridView.setAdapter(albumAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes albumList, the same sorted list the adapter was given, so
                    // the tapped cell and the album match.
                    Album album = albumList.get(position);
                    String albumName = album.getAlbumPath();
                    if (activity != null) {
                        activity.showAlbumImages(albumName);
                    }
                }
            });
        }

        // A reused rootView may still sit in its previous container; clearing that parent detaches
        // it so it can be attached again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }

    @Override
    public void onTabSelected(String tag) {
        // Do nothing...
    }

}

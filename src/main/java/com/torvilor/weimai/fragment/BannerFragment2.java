/*
 * Shows one banner image and opens the banner's link when it is tapped. The banner given to
 * newInstance is kept only in a field, not in the arguments. onSaveInstanceState writes it to the
 * saved state, and onCreate reads it back when that state holds the content key. onCreateView
 * loads the image and attaches a click handler. When the link is non-empty, the handler reports a
 * stats event, fills the user's id and token and the device name into the link, and then launches
 * it.
 */
package com.torvilor.weimai.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.SimpleWebActivity;
import com.torvilor.weimai.dto.BannerDTO;
import com.torvilor.weimai.util.StatsUtil;
import com.torvilor.weimai.util.UserPrefs;

public class BannerFragment2 extends Fragment {
    private static final String KEY_CONTENT = "BannerPager:Content";
    private static final String KEY_BANNER = "BannerPager:Banner";


    protected static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared across instances; ic_default_banner is shown while loading, for an empty URI and on
     * failure, and images are cached in memory but not on disk.
     */
    protected static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_default_banner).showImageForEmptyUri(R.drawable.ic_default_banner)
            .showImageOnFail(R.drawable.ic_default_banner).cacheInMemory(true).cacheOnDisk(false)
            .considerExifParams(true).build();

    private String content = "";
    private BannerDTO banner;


    public static BannerFragment2 newInstance(BannerDTO bannerDTO) {
        BannerFragment2 fragment = new BannerFragment2();
        if (bannerDTO != null) {
            fragment.banner = bannerDTO;
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are written together in onSaveInstanceState, so if the content key is
        // present, the banner was saved too.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            content = savedInstanceState.getString(KEY_CONTENT);
            banner = (BannerDTO) savedInstanceState.getSerializable(KEY_BANNER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_banner, container, false);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.view_banner);
        // Without a banner, the view is returned with no image load and no click handler.
        if (banner != null) {
            imageLoader.displayImage(banner.getImage(), imageView, displayOptions);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(banner.getHref())) {
                        System.out.println("----cccccc  :BannerPager:" + banner.getHref());
                        StatsUtil.reportStats(getActivity(), "13");
                        // Type 7 hands the link to whatever app handles ACTION_VIEW; every other
                        // type opens it inside SimpleWebActivity through the href extra.
                        if (banner.getType() != 7) {
                            Intent intent = new Intent(getActivity(), SimpleWebActivity.class);
                            // Regex replacement swaps {id}, {token} and {device} for real values.
                            // For user id 42, a link ending in ?u={id}&d={device} becomes
                            // ?u=42&d=android.
                            intent.putExtra("href", banner.getHref().replaceAll("\\{id\\}", UserPrefs.getUserId()).replaceAll("\\{token\\}", UserPrefs.getUserToken()).replaceAll("\\{device\\}", "android"));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(banner.getHref().replaceAll("\\{id\\}", UserPrefs.getUserId()).replaceAll("\\{token\\}", UserPrefs.getUserToken()).replaceAll("\\{device\\}", "android")));
                            startActivity(intent);
                        }

                    }
                }
            });


        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Because newInstance does not put the banner into the arguments, saving it here is the
        // only way it survives re-creation.
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, content);
        outState.putSerializable(KEY_BANNER, banner);
    }

}

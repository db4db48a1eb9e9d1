/*
 * Lets the user browse device images by album. A background thread asks MediaStore for one row per
 * bucket and fills the filter list, and picking an album in that list starts a second thread that
 * loads that album's image paths into the grid. Both threads hand their results back through one
 * Handler whose callback switches on what: 0 for the album list and 1 for an album's pictures, so
 * the adapters are only touched on the thread that built the activity. Tapping the title slides
 * the filter panel in, tapping the panel hides it, and tapping a grid cell flips that picture's
 * selected flag. Albums already read are kept in albumCache by bucket id, so reopening one skips
 * the query.
 */
package com.torvilor.weimai.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.adapter.FilterAdapter;
import com.torvilor.weimai.adapter.PictureGridAdapter;
import com.torvilor.weimai.model.PicData;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.widget.image.loader.DisplayOptions;
import com.torvilor.weimai.widget.image.loader.DisplayOptionsBuilder;
import com.torvilor.weimai.widget.image.loader.ImageDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PictureActivity extends BaseActivity {

    private GridView gridView;
    private ListView filterList;
    /**
     * Picture lists already read, keyed by bucket id; an album with no images is stored as an
     * empty list, so it is not queried again either.
     */
    private HashMap<Integer, ArrayList<PicData>> albumCache = new HashMap<Integer, ArrayList<PicData>>();
    private DisplayOptions displayOptions;
    private ImageDisplayer imageLoader = ImageDisplayer.getInstance();
    LinearLayout filterPanel;

    private Animation showAnimation;
    private Animation hideAnimation;
    
    FilterAdapter filterAdapter;
    PictureGridAdapter gridAdapter;
    
    private TextView titleView;
    
    /**
     * Returns the cached list for bucket_id, or else queries the image paths in that bucket,
     * highest _ID first, and caches the result; a null cursor gives an empty list that is cached
     * too. Called from PictureLoadThread, not the UI thread.
     */
    private ArrayList<PicData> loadPictures(int bucket_id) {
    	ArrayList<PicData> ret;
        if (albumCache.get(bucket_id) != null) {
            ret = albumCache.get(bucket_id);
        } else {
        	ret = new ArrayList<PicData>();
            String[] proj = {MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID };
            // The bucket id is written straight into the selection, e.g. 12345 gives
            // bucket_id=12345.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,"bucket_id=" + bucket_id, null,MediaStore.Images.Media._ID + " DESC");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                	PicData picData = new PicData();
                    picData.setSdcardPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    ret.add(picData);
                } while (cursor.moveToNext());
            }
            // Closed on every path where query returned a cursor, including an empty one where
            // moveToFirst failed.
            if (cursor != null) {
                cursor.close();
            }
            albumCache.put(bucket_id, ret);
        }
        return ret;
    }

    /**
     * Runs loadPictures off the UI thread and posts the list as a what=1 message; the list sent is
     * the same object held in albumCache.
     */
    private class PictureLoadThread extends Thread {
    	
    	private int bucket_id;
    	
    	public PictureLoadThread(int bucket_id) {
    		super();
    		this.bucket_id = bucket_id;
		}
    	
        public void run() {
        	ArrayList<PicData> datas = loadPictures(bucket_id);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = datas;
            handler.sendMessage(msg);
        }
    }


    final void loadAlbumInBackground(int bucket) {
        (new PictureLoadThread(bucket)).start();
    }

    /**
     * Receives both loaders' results on the handler's thread; a null obj leaves the adapter as it
     * is.
     */
    private final class MessageCallback implements Callback {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
		    switch (msg.what) {
		        case 0:
		            if (msg.obj != null) {
		            	filterAdapter.setData((List<PicData>) msg.obj);
		            }
		            break;
		        case 1:
		            if (msg.obj != null) {
		            	List<PicData> pd = (List<PicData>) msg.obj;
		            	gridAdapter.setPictures(pd);
		                // The title shows the adapter count minus one, e.g. 13 items give "12
		                // 未选择分类", followed by three spaces and "通过".
		                int currentTotal = gridAdapter.getCount();
		                titleView.setText((currentTotal - 1) + " 未选择分类");
		    	        titleView.append("   ");
		    	        titleView.append("通过");
	    	        }
		            break;
		    }
		    // Returning false lets the Handler go on to its own handleMessage, which a plain
		    // Handler leaves empty.
		    return false;
		}
	}
    
    /**
     * Must stay declared above handler: field initializers run in textual order, and a Handler
     * built before this line would receive a null callback.
     */
    private Callback callback = new MessageCallback();
    
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread constructing the
     * activity, and messages from both loader threads are handled there.
     */
    Handler handler = new Handler(callback);
    
    /**
     * Returns one PicData per image bucket with the album id, a label of display name plus image
     * count, and one image path from that bucket; called from AlbumLoadThread.
     */
    final List<PicData> queryAlbums() {
        List<PicData> ret = new ArrayList<PicData>();
        // The selection closes the parentheses wrapped around it and appends GROUP BY on the first
        // projected column, bucket_id, so each row stands for one bucket and the COUNT column
        // gives its number of images.
        Cursor cursor = getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA,"COUNT(" + MediaStore.Images.Media.BUCKET_ID + ")", MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
            "1" + ") GROUP BY (" + "1",
            null,
            MediaStore.Images.Media.BUCKET_ID + " DESC");

        if (cursor != null && cursor.moveToFirst()) {
           do {
        	   PicData picData = new PicData();
                int fileColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                // Reads column 2 of the projection, which holds the COUNT value itself, not a
                // column index.
                int countColumn = cursor.getInt(2);
                picData.setAlbumId(cursor.getInt(bucketIdColumn));
                // E.g. a bucket named Screenshots with 7 images gets the label "Screenshots (7)".
                picData.setSdcardName(cursor.getString(nameColumn) + " (" + countColumn + ")");
                picData.setSdcardPath(cursor.getString(fileColumn));
                // Buckets named Camera in any letter case go to the front; if several match, the
                // last one read ends up first.
                if ("Camera".equalsIgnoreCase(cursor.getString(nameColumn))) {
                    ret.add(0, picData);
                } else {
                    ret.add(picData);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return ret;
    }
    
    /**
     * Needs displayOptions already built, since the adapter is given them here.
     */
    private void setupGrid() {
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setFastScrollEnabled(true);
        gridView.setSelector(android.R.color.transparent);
        gridAdapter = new PictureGridAdapter(PictureActivity.this, imageLoader,displayOptions);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new GridItemClickListener(this));
    }

    /**
     * Without animation the panel simply becomes GONE; with it, the hide animation is started in
     * the same call that sets the panel GONE.
     */
    private void hideFilterPanel(boolean withAnimation) {
        if (withAnimation) {
            filterPanel.startAnimation(hideAnimation);
        }
        filterPanel.setVisibility(View.GONE);
    }

    /**
     * Show animation of filter panel layout.
     */
     final void showFilterPanel() {
        // Made visible first so the view the animation runs on is drawn.
        filterPanel.setVisibility(View.VISIBLE);
        filterPanel.startAnimation(showAnimation);
    }

    /**
     * Loads both panel animations, wires the panel and list listeners, then starts
     * AlbumLoadThread; filterAdapter is created before the thread starts, so a what=0 message
     * always finds it set.
     */
    private void setupFilterList() {

        showAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_bounce_in);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_bounce_out);

        filterPanel = (LinearLayout) findViewById(R.id.filter_panel);
        filterList = (ListView) findViewById(R.id.filter_list);

        // view trigger to hide filter panel layout.
        filterPanel.setOnClickListener(new FilterPanelClickListener(this));

        filterAdapter = new FilterAdapter(this, imageLoader, displayOptions);
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(new FilterItemClickListener(this));
        AlbumLoadThread albumLoadThread = new AlbumLoadThread(this);
        albumLoadThread.start();
    }
    
    /**
     * displayOptions is built before setupGrid and setupFilterList because both adapters take it,
     * and setupGrid runs first so gridAdapter exists before any album can be picked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_pic);
        
        displayOptions = new DisplayOptionsBuilder()
		.showImageForEmptyUri(R.drawable.ic_default_img)
		.showImageOnFail(R.drawable.ic_default_img)
		.showImageOnLoading(R.drawable.ic_default_img)
		.cacheInMemory(true)
		.cacheOnDisc(false)
		.redecode(true)
		.build();
        
        setTitleText("图片相册");
        
        // android.R.id.title is looked up in the content view set above; tapping it opens the
        // filter panel.
        titleView = (TextView) findViewById(android.R.id.title);
        titleView.setOnClickListener(new TitleClickListener(this));
        
        TextView title = (TextView) findViewById(R.id.title_left_button);
        title.setVisibility(View.VISIBLE);
        title.setText("返回");
        title.setOnClickListener(new BackClickListener(this));
        
        setupGrid();
        setupFilterList();
    }

    /**
     * 在后台查询相册列表，结果交给 handler（what = 0）
     */
    static class AlbumLoadThread extends Thread {
        private final PictureActivity activity;

        AlbumLoadThread(PictureActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 0;
            // queryAlbums runs on this background thread; only delivery of the message goes back
            // to the handler's thread.
            msg.obj = activity.queryAlbums();
            activity.handler.sendMessage(msg);
        }
    }

    static class BackClickListener implements View.OnClickListener {
        private final PictureActivity activity;

        BackClickListener(PictureActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    static class TitleClickListener implements View.OnClickListener {
        private final PictureActivity activity;

        TitleClickListener(PictureActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showFilterPanel();
        }
    }

    static class FilterPanelClickListener implements View.OnClickListener {
        private final PictureActivity activity;

        FilterPanelClickListener(PictureActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.hideFilterPanel(true);
        }
    }

    /**
     * 选中一个相册：收起相册列表并加载其中的图片
     */
    static class FilterItemClickListener implements AdapterView.OnItemClickListener {
        private final PictureActivity activity;

        FilterItemClickListener(PictureActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row's PicData carries the bucket id set in queryAlbums; the panel is
            // hidden even when the item is null.
            PicData album = (PicData) parent.getItemAtPosition(position);
            activity.hideFilterPanel(true);
            if (album != null) {
                activity.loadAlbumInBackground(album.getAlbumId());
            }
        }
    }

    /**
     * 点击图片切换选中状态
     */
    static class GridItemClickListener implements AdapterView.OnItemClickListener {
        private final PictureActivity activity;

        GridItemClickListener(PictureActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items that are not PicData, including null, are ignored.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof PicData) {
                PicData picture = (PicData) item;
                picture.setSeleted(!picture.isSeleted());
                // Redraws the grid so the flipped flag becomes visible.
                activity.gridAdapter.notifyDataSetChanged();
            }
        }
    }
}

/*
 * Feeds a list with items loaded page by page, plus one status row after the data that is a
 * loading row, an error row with a retry button, or an empty row. Subclasses supply loadPage,
 * which fetches a page, and createItemView, which draws data rows. setPage merges a loaded page
 * and setErrorMessage records a failure, and both refresh the list. Drawing the loading row asks
 * for the next page, so scrolling to the end drives paging. The page counters from the last
 * PageDTO decide whether the status row is still shown.
 */
package com.torvilor.weimai.widget;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.widget.PagingListView.PagingCallback;

import java.util.ArrayList;
import java.util.List;

abstract public class PagedAdapter<T> extends BaseAdapter implements PagingCallback {
    /**
     * Marker objects that getItem returns for the status row. They are compared by identity and
     * are also set as view tags, so a recycled view is reused only for the same kind of row.
     */
    public static final Object EMPTY = new Object();
    public static final Object ERROR = new Object();
    public static final Object DATA = new Object();
    public static final Object LOADING = new Object();

    /**
     * Rows gathered across pages; setPage clears it when a page numbered 1 arrives and skips items
     * the list already contains by equals.
     */
    protected List<T> items = new ArrayList<>();
    protected String errorMessage;
    /**
     * setPage sets this to an empty string and reset sets it to null; getView passes it to the
     * empty row as its description, and both values leave that row's layout text unchanged.
     */
    protected String cursor;
    /**
     * 0 means no page is loaded yet; hasMore treats 0 as more to load, so the status row shows
     * before the first page.
     */
    protected int pageNo;
    protected int pageSize;
    protected int totalCount;
    protected int totalPages;
    // 第一页由页面自己（loadData）加载，reset 之后才由加载行加载
    private boolean resetDone;

    protected com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageDisplayer = new SimpleImageLoadingListener();

    /**
     * convertView is reused only when it carries the LOADING tag that this method sets; any other
     * view is dropped and view_loading is inflated again.
     */
    protected View loadingView(View convertView, ViewGroup parent) {
        if (convertView != null && convertView.getTag() != LOADING)
            convertView = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loading, parent, false);
            convertView.setTag(LOADING);
        }
        return convertView;
    }

    /**
     * The description is parsed as HTML. An image of 0 or an empty description leaves the existing
     * image or text as it is, so a recycled empty view keeps values from an earlier call.
     */
    protected View emptyView(String description, int image, View convertView, ViewGroup parent) {
        if (convertView != null && convertView.getTag() != EMPTY)
            convertView = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_empty, parent, false);
            convertView.setTag(EMPTY);
        }

        if (image != 0) {
            ImageView imageView = (ImageView) convertView.findViewById(R.id.empty_img);
            imageView.setImageResource(image);
        }
        if (!TextUtils.isEmpty(description)) {
            TextView textView = (TextView) convertView.findViewById(R.id.empty_text);
            textView.setText(Html.fromHtml(description));
        }
        return convertView;
    }

    /**
     * A null retryListener hides the retry button and also clears its click listener; otherwise
     * the button is shown and gets the focus.
     */
    protected View errorView(String errorMessage, View.OnClickListener retryListener, View convertView, ViewGroup parent) {
        if (convertView != null && convertView.getTag() != ERROR)
            convertView = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_error, parent, false);
            convertView.setTag(ERROR);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.error_text);
        textView.setText(errorMessage);

        View retryButton = convertView.findViewById(R.id.retry);
        if (retryListener == null) {
            retryButton.setVisibility(View.GONE);
        } else {
            retryButton.setVisibility(View.VISIBLE);
        }
        retryButton.setOnClickListener(retryListener);
        retryButton.requestFocus();

        return convertView;
    }

    abstract public void loadPage(int pageNo);

    /**
     * A null pageDTO is ignored and triggers no refresh. Example with totalPages 3: after page 2,
     * pageNo is 2 and hasMore stays true; after page 3, pageNo is 3, so hasMore turns false and
     * the status row goes away unless an error is set.
     */
    public void setPage(PageDTO<T> pageDTO) {
        if(pageDTO != null) {
            this.pageNo = pageDTO.getPageNo();
            this.pageSize = pageDTO.getPageSize();
            this.totalCount = pageDTO.getTotalCount();
            this.totalPages = pageDTO.getTotalPages();
            this.cursor = "";
            this.errorMessage = null;

            // Checks the pageNo field that was just copied from the DTO, so only a first page
            // replaces the rows already held.
            if (pageNo == 1) {
                items.clear();
            }

            for (T item : pageDTO.getResult()) {
                // contains is a linear scan, so merging a page costs about the held item count
                // times the page size in comparisons.
                if (!items.contains(item))
                    items.add(item);
            }

            notifyDataSetChanged();
        }
    }

    public void setErrorMessage(String message) {
        errorMessage = message;
        notifyDataSetChanged();
    }

    /**
     * Also sets resetDone, so from now on the loading row requests page 1 by itself. changed picks
     * notifyDataSetChanged when true and notifyDataSetInvalidated when false.
     */
    public void reset(boolean changed) {
        items.clear();
        errorMessage = null;
        cursor = null;
        pageNo = 0;
        pageSize = 0;
        totalCount = 0;
        totalPages = 0;
        resetDone = true;
        if (changed)
            notifyDataSetChanged();
        else
            notifyDataSetInvalidated();
    }

    protected String getCursor() {
        return cursor;
    }

    protected boolean hasMore() {
        // True before any page is loaded, or while another page exists. For example, pageNo 2 with
        // totalPages 3 gives true, and pageNo 3 gives false.
        return pageNo == 0 || pageNo + 1 <= totalPages;
    }

    public int getDataCount() {
        return items.size();
    }

    /**
     * Returns 1 before the first page, pageNo + 1 when another page exists, and otherwise the
     * current pageNo again.
     */
    protected int getNextPageNo() {
        int nextPageNo = pageNo;
        if (nextPageNo == 0) {
            nextPageNo = 1;
        } else if (hasNextPage()) {
            nextPageNo = pageNo + 1;
        }
        return nextPageNo;
    }

    protected boolean hasNextPage() {
        return pageNo + 1 <= totalPages;
    }

    @Override
    public int getCount() {
        // Adds one status row while more pages remain or an error is set. With 20 items on page 2
        // of 2, the count is 20 without an error and 21 with one; right after reset it is 1.
        return !hasMore() && TextUtils.isEmpty(errorMessage) ? getDataCount() : getDataCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The checks run in this order: data rows, then EMPTY when no more pages remain and there
        // is no data, then ERROR, then LOADING. So with no data and no pages left, EMPTY wins over
        // a set error.
        if (position < getDataCount())
            return items.get(position);

        if (!hasMore() && getDataCount() == 0)
            return EMPTY;

        if (!TextUtils.isEmpty(errorMessage))
            return ERROR;

        return LOADING;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type for each value that getItemViewType returns, 0 to 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        if (item == ERROR)
            return 0;
        if (item == LOADING)
            return 1;
        if (item == EMPTY)
            return 2;
        return 3;
    }

    abstract public View createItemView(int position, View convertView, ViewGroup parent);

    @Override
    final public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item == ERROR) {
            return errorView(errorMessage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry asks again for pageNo, which is the last page set, or 0 if no page has
                    // been set.
                    loadPage(pageNo);
                }
            }, convertView, parent);
        } else if (item == LOADING) {
            // Drawing the loading row is what requests the next page. getView may run more than
            // once for the same row, so loadPage can get the same page number repeatedly.
            if (pageNo > 0 || resetDone) {
                loadPage(getNextPageNo());
            }
            return loadingView(convertView, parent);
        } else if (item == EMPTY) {
            // The cursor is used as the empty row's description text.
            return emptyView(getCursor(), 0, convertView, parent);
        }else{
            return createItemView(position, convertView, parent);
        }
    }
}

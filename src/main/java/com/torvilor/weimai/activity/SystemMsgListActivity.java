/*
 * Shows a paged list of system messages with pull-to-refresh at both ends. loadMessages builds a
 * request for the current page, and its handler merges each non-empty reply into the shared
 * messages list and tells the adapter to redraw. The page counter and the list are the state
 * shared by the refresh listeners, the handler and the adapter. Pull-down resets the counter to 1
 * so the next reply replaces the list, while pull-up asks for the counter's page and appends it.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.SystemMessage;
import com.torvilor.weimai.net.acc.SystemMessageListAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.SystemMessageListParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.ResultDataResult;
import com.torvilor.weimai.widget.SystemMessageItemView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgListActivity extends SwipeBackActivity {

    protected PullToRefreshListView refreshList;
    /**
     * Backing data for the adapter; only the success handler changes it, so the adapter shows
     * exactly what has been loaded so far.
     */
    private List<SystemMessage> messages = new ArrayList<SystemMessage>();
    private SystemMsgAdapter adapter;

    /**
     * Page to request next; it stays unchanged after an empty or failed reply, so pulling up again
     * asks for the same page.
     */
    private int page = 1;

    private void loadMessages() {
        SystemMessageListParams params = new SystemMessageListParams();
        params.setPage(page);
        WeimaiHttpResponseHandler<CommonApiResult<ResultDataResult<SystemMessage>>> handler = new WeimaiHttpResponseHandler<CommonApiResult<ResultDataResult<SystemMessage>>>() {

            public void handleSuccess(CommonApiResult<ResultDataResult<SystemMessage>> result) {
                // An empty page changes nothing: neither the list nor the page counter moves, and
                // an empty reply to a pull-down leaves the old messages on screen.
                if (result.getData() != null && result.getData().getResult() != null && result.getData().getResult().size() != 0) {
                    // Worked: the first load asks for page 1, gets items and page becomes 2;
                    // pull-up appends page 2 and page becomes 3; pull-down sets page to 1, the
                    // reply clears the list and replaces it, and page becomes 2 again.
                    if (page == 1) {
                        messages.clear();
                    }
                    page++;
                    messages.addAll(result.getData().getResult());
                    adapter.notifyDataSetChanged();
                }
            }

            ;

            public void handleFailure(int status, CommonApiResult<ResultDataResult<SystemMessage>> result) {

            }

            ;

            @Override
            public void onSuccess(CommonApiResult<ResultDataResult<SystemMessage>> result) {
                handleSuccess(result);
            }

            @Override
            public void onFailure(int status, CommonApiResult<ResultDataResult<SystemMessage>> result) {
                handleFailure(status, result);
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the refresh indicator stops either way.
                refreshList.onRefreshComplete();
            }
        };
        SystemMessageListAcc resourceAcc = new SystemMessageListAcc(params, handler);
        resourceAcc.access();
    }

    protected void initViews() {
        findViewById(R.id.msg_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshList = (PullToRefreshListView) findViewById(R.id.lst_msg);
        // BOTH enables the pull-down (reload from page 1) and pull-up (request the counter's page)
        // callbacks below.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadMessages();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMessages();
            }
        });
        adapter = new SystemMsgAdapter();
        refreshList.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sysmsg_list);
        // Must come before loadMessages, since the handler uses refreshList and adapter, which
        // initViews creates.
        initViews();
        loadMessages();
    }

    private class SystemMsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list supplies one; the cast holds because this
            // adapter only ever returns SystemMessageItemView rows.
            SystemMessageItemView view = (SystemMessageItemView) convertView;
            if (view == null) {
                view = new SystemMessageItemView(SystemMsgListActivity.this);
            }
            view.setMessage(messages.get(position), position);
            return view;
        }
    }
}

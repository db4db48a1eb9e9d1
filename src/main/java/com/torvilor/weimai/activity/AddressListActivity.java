/*
 * Shows the user's saved addresses in a pull-to-refresh list. Tapping a row returns that address
 * to the calling screen, long-pressing asks to delete it, and the add button opens
 * CreateAddressActivity. The `addresses` list backs the adapter, and both network handlers change
 * it and then notify the adapter. Each WeimaiHttpResponseHandler takes onSuccess/onFailure, casts
 * the base result and passes it to a typed helper. The list reloads on every resume and on every
 * pull, so addresses created elsewhere appear on return.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.DelAddressDialog;
import com.torvilor.weimai.dto.v4.Address;
import com.torvilor.weimai.dto.v4.AddressList;
import com.torvilor.weimai.net.acc.AddressDeleteAcc;
import com.torvilor.weimai.net.acc.AddressListAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.AddressDeleteParams;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.util.DebugLog;
import com.torvilor.weimai.widget.AddressItemView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public class AddressListActivity extends SwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private PullToRefreshListView listView;

    private AddressAdapter adapter;

    /**
     * Backing store read directly by AddressAdapter; every change is followed by
     * notifyDataSetChanged so the ListView never shows a stale count.
     */
    private List<Address> addresses = new ArrayList<Address>();

    /**
     * Sends empty FairyParams. On success the list is cleared and refilled rather than appended
     * to, so repeated loads from onResume and pulls never duplicate rows. A null result, null data
     * or null address list leaves the shown rows as they are.
     */
    private void loadAddresses() {
        AddressListAcc acc = new AddressListAcc(new FairyParams(), new WeimaiHttpResponseHandler() {
            public void handleLoadSuccess(CommonApiResult<AddressList> result) {
                if (result == null || result.getData() == null) {
                    return;
                }

                AddressList addrList = result.getData();

                if (addrList.getAddresses() != null) {
                    addresses.clear();
                    addresses.addAll(addrList.getAddresses());

                    adapter.notifyDataSetChanged();
                }
            }

            public void handleLoadFailure(int statusCode, CommonApiResult<AddressList> result) {
                handleCommonFailure(getApplicationContext(), statusCode, result);
            }

            @Override
            public void onFailure(int statusCode, BaseApiResult result) {
                handleLoadFailure(statusCode, (CommonApiResult) result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success and failure alike, so the pull header stops spinning whatever
                // the outcome.
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(BaseApiResult result) {
                handleLoadSuccess((CommonApiResult) result);
            }
        });

        acc.access();
    }

    /**
     * Held in a field so the anonymous confirm listener can dismiss the dialog it belongs to; each
     * long press replaces it.
     */
    private DelAddressDialog deleteDialog;

    private void showDeleteDialog(final Address address) {
        deleteDialog = new DelAddressDialog(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row is not removed here; it disappears only when the server reports success
                // in deleteAddress.
                deleteAddress(address);

                deleteDialog.dismiss();
            }

        });

        deleteDialog.show();
    }

    private void deleteAddress(final Address address) {
        AddressDeleteParams params = new AddressDeleteParams();
        // A null or non-numeric id becomes 0 through the default, e.g. "42" gives 42 and "abc"
        // gives 0.
        params.setAddressId(NumberUtils.toInt(address.getId(), 0));

        AddressDeleteAcc acc = new AddressDeleteAcc(params, new WeimaiHttpResponseHandler() {
            public void handleDeleteSuccess(FairyApiResult baseResult) {
                // The captured Address is the same instance taken from `addresses`, so
                // remove(Object) finds that row.
                addresses.remove(address);

                adapter.notifyDataSetChanged();
            }

            public void handleDeleteFailure(int statusCode, FairyApiResult result) {
                handleCommonFailure(getApplication(), statusCode, result);
            }

            @Override
            public void onFailure(int statusCode, BaseApiResult result) {
                handleDeleteFailure(statusCode, (FairyApiResult) result);
            }

            @Override
            public void onSuccess(BaseApiResult result) {
                handleDeleteSuccess((FairyApiResult) result);
            }
        });

        acc.access();
    }

    @Override
    public void onClick(View v) {
        // Only the add button is registered here; the new address shows up through the reload in
        // onResume.
        switch (v.getId()) {
            case R.id.tv_add_new:
                Intent intent = new Intent(this, CreateAddressActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_address_list);

        this.findViewById(R.id.title_left_button).setVisibility(View.VISIBLE);
        this.findViewById(R.id.title_left_button).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AddressListActivity.this.finish();
                    }
                });

        setTitleText(getString(R.string.manage_address));

        listView = (PullToRefreshListView) findViewById(R.id.lv_address);

        // Assigned inline because the load and delete handlers call adapter.notifyDataSetChanged.
        listView.setAdapter(adapter = new AddressAdapter());

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadAddresses();
            }
        });

        // Listeners go on the inner ListView, since the pull-to-refresh wrapper is not itself an
        // AdapterView.
        listView.getRefreshableView().setOnItemLongClickListener(this);
        listView.getRefreshableView().setOnItemClickListener(this);

        findViewById(R.id.tv_add_new).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DebugLog.log("iiiiiiiiiiii");

        // `id` comes from getItemId, which returns the adapter position. That keeps the index
        // right even when the ListView adds header rows, which shift `position` but not the id.
        Address item = addresses.get((int) id);
        Intent data = new Intent();
        data.putExtra("ADDR_INFO", item);

        // A caller that started this screen for a result receives the chosen address under
        // "ADDR_INFO" with RESULT_OK.
        setResult(RESULT_OK, data);

        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showDeleteDialog(addresses.get((int) id));

        // Returning true consumes the long press, so onItemClick does not also fire and close the
        // screen.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Also covers the first display after onCreate, since onResume follows it.
        loadAddresses();
    }

    private class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because getView is the only place rows are created, and every row it
            // creates is an AddressItemView.
            AddressItemView addrView = (AddressItemView) convertView;

            if (addrView == null) {
                addrView = new AddressItemView(AddressListActivity.this);
            }

            addrView.bindAddress(addresses.get(position));

            return addrView;
        }
    }
}

/*
 * Lets the user reorder and delete product categories on a local copy of the list, while each
 * change that needs the server is queued as a PendingOperation. The list comes from the "list"
 * extra, or from the server when no extra is given. Saving replays the queued operations in order
 * as separate asynchronous requests, then returns the edited list as "list" with RESULT_OK without
 * waiting for any response. Leaving with the back button finishes without setting a result, so the
 * queued operations are dropped.
 */
package com.torvilor.weimai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.ListDataDTO;
import com.torvilor.weimai.dto.v4.ListProductCateInfo;
import com.torvilor.weimai.dto.v4.ProductCateInfo;
import com.torvilor.weimai.net.acc.CateDelAcc;
import com.torvilor.weimai.net.acc.CateSortAcc;
import com.torvilor.weimai.net.acc.ProductCateListAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.CateDelParams;
import com.torvilor.weimai.net.requestparams.CateSortParams;
import com.torvilor.weimai.net.requestparams.ProductSearchParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.widget.CateActionListener;
import com.torvilor.weimai.widget.CateInfoItemView;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

public class ProductCategoryEditActivity extends SwipeBackActivity {

    // A server request queued until the user saves
    public class PendingOperation {
        public PendingOperation(int type, String payload) {
            this.type = type;
            this.payload = payload;
        }

        public int type;
        public String payload;
    }

    private ListView listView;
    private TextView rightButton;
    private ImageView rightButton2;
    private CategoryEditAdapter adapter;

    private List<ProductCateInfo> categories = new ArrayList<ProductCateInfo>();

    private ListProductCateInfo categoryInfo;

    private List<PendingOperation> pendingOps = new ArrayList<PendingOperation>();

    /**
     * saveAndFinish compares these with ==, which compares references. It matches only because
     * both sides are boxed from small values that Integer.valueOf caches, so values should stay
     * within -128..127.
     */
    private static final Integer TYPE_SORT = 1;
    private static final Integer TYPE_DELETE = 2;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left_button:
                    finish();
                    break;
                case R.id.title_right_button:
                    saveAndFinish();
                    break;
            }
        }
    };

    private CateActionListener itemListener = new CateActionListener() {
        @Override
        public void onMove(int index) {
            // Swaps the item at index with the one below it by building a new list. For [A,B,C],
            // onMove(0) adds B then A at i=0, skips i=1 and adds C, giving [B,A,C]. The index must
            // have a next item, or get(i + 1) throws.
            List<ProductCateInfo> cates = new ArrayList<ProductCateInfo>();
            for (int i = 0; i < categories.size(); i++) {
                if (i == index) {
                    ProductCateInfo cate1 = categories.get(i);
                    // The two sequence values are swapped along with the items, so sortSeq still
                    // equals each item's position, which onRemove relies on.
                    cate1.setSortSeq(cate1.getSortSeq() + 1);
                    ProductCateInfo cate2 = categories.get(i + 1);
                    cate2.setSortSeq(cate2.getSortSeq() - 1);
                    cates.add(cate2);
                    cates.add(cate1);
                    StringBuilder builder = new StringBuilder("[");
                    // The queued request names only the item that moved down, with the literal seq
                    // value "-1", for example [{"group_id":"7","seq":"-1"}].
                    builder.append("{\"group_id\"").append(":\"").append(cate1.getId()).append("\",").append("\"seq\"")
                            .append(":\"").append("-1\"}");
                    builder.append("]");
                    pendingOps.add(new PendingOperation(TYPE_SORT, builder.toString()));
                } else if (i != index + 1) {
                    cates.add(categories.get(i));
                }
            }
            // A new list object replaces categories, so categoryInfo's list is only brought up to
            // date in saveAndFinish.
            categories = cates;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSelect(int index) {
            // Removes locally and renumbers but queues nothing, so the server is not told about
            // this removal.
            categories.remove(index);
            for (int i = 0; i < categories.size(); i++) {
                categories.get(i).setSortSeq(i);
                categories.get(i).setOrgSeq(i);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRemove(Object obj) {
            if (obj instanceof ProductCateInfo) {
                ProductCateInfo cateInfo = (ProductCateInfo) obj;
                // The delete is queued before the removal, while the id is still at hand. It is
                // sent only if the user saves.
                pendingOps.add(new PendingOperation(TYPE_DELETE, String.valueOf(cateInfo.getId())));
                // The position is taken from sortSeq, which must equal the item's index. The
                // renumbering below keeps that true for later moves and removals.
                categories.remove(cateInfo.getSortSeq());
                for (int i = 0; i < categories.size(); i++) {
                    categories.get(i).setSortSeq(i);
                    categories.get(i).setOrgSeq(i);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void deleteCategory(String groupId) {
        CateDelParams params = new CateDelParams();
        // The id is parsed back from the string that onRemove queued with String.valueOf.
        params.setGroupid(Integer.parseInt(groupId));
        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

            public void handleSuccess(FairyApiResult obj) {
                // Success shows a toast; a failure is silent.
                ToastUtils.showToast(ProductCategoryEditActivity.this, 0, "删除成功");
            }

            public void handleFailure(int errno, FairyApiResult obj) {
            }

            @Override
            public void onFailure(int errno, BaseApiResult result) {
                handleFailure(errno, (FairyApiResult) result);
            }

            @Override
            public void onSuccess(BaseApiResult result) {
                handleSuccess((FairyApiResult) result);
            }
        };
        CateDelAcc acc = new CateDelAcc(params, handler);
        acc.access();
    }

    private void sortCategories(String sorts) {
        CateSortParams params = new CateSortParams();
        params.setSorts(sorts);
        // The request is sent without checking its result: both handlers do nothing.
        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
            public void handleSuccess(FairyApiResult obj) {
            }

            public void handleFailure(int errno, FairyApiResult obj) {

            }

            @Override
            public void onFailure(int errno, BaseApiResult result) {
                handleFailure(errno, (FairyApiResult) result);
            }

            @Override
            public void onSuccess(BaseApiResult result) {
                handleSuccess((FairyApiResult) result);
            }
        };
        CateSortAcc acc = new CateSortAcc(params, handler);
        acc.access();
    }

    private void loadCategories() {
        ProductSearchParams params = new ProductSearchParams();
        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
            public void handleSuccess(CommonApiResult<ListDataDTO<ProductCateInfo>> obj) {
                // As on the list screen, a response without data or a list leaves the current list
                // unchanged, and positions become the sequence values.
                if (obj.getData() != null && obj.getData().getList() != null) {
                    categories.clear();
                    categories.addAll(obj.getData().getList());
                    for (int i = 0; i < categories.size(); i++) {
                        categories.get(i).setSortSeq(i);
                        categories.get(i).setOrgSeq(i);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            public void handleFailure(int errno, CommonApiResult<ListDataDTO<ProductCateInfo>> obj) {

            }

            @Override
            public void onFailure(int errno, BaseApiResult result) {
                handleFailure(errno, (CommonApiResult) result);
            }

            @Override
            public void onSuccess(BaseApiResult result) {
                handleSuccess((CommonApiResult) result);
            }
        };
        ProductCateListAcc acc = new ProductCateListAcc(params, handler);
        acc.access();
    }

    private void saveAndFinish() {
        // Operations are sent in the order they were queued, so a move and a later delete reach
        // the server in that order. Each request is asynchronous, and the screen closes without
        // waiting for any of them.
        int sz = pendingOps.size();
        for (int i = 0; i < sz; i++) {
            Integer type = pendingOps.get(i).type;
            String payload = pendingOps.get(i).payload;
            if (type == TYPE_SORT) {
                sortCategories(payload);
            } else if (type == TYPE_DELETE) {
                deleteCategory(payload);
            }
        }
        Intent intent = new Intent();
        // The caller receives the locally edited list through the same wrapper object that arrived
        // in the intent.
        categoryInfo.setmCates(categories);
        intent.putExtra("list", categoryInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_product_category_edit);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.title_product_cate));

        View left = findViewById(R.id.title_left_button);
        left.setOnClickListener(clickListener);
        listView = (ListView) findViewById(R.id.cate_lst);
        rightButton = (TextView) findViewById(R.id.title_right_button);
        rightButton2 = (ImageView) findViewById(R.id.title_right_button2);
        rightButton.setOnClickListener(clickListener);
        rightButton2.setOnClickListener(clickListener);
        adapter = new CategoryEditAdapter();

        listView.setAdapter(adapter);

        // When a list is passed in, that list object is edited directly. Otherwise the list is
        // fetched from the server.
        categoryInfo = (ListProductCateInfo) getIntent().getSerializableExtra("list");

        if (categoryInfo != null) {
            categories = categoryInfo.getmCates();
        } else {
            loadCategories();
        }

    }

    private class CategoryEditAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            CateInfoItemView view = (CateInfoItemView) convertView;
            if (view == null) {
                view = new CateInfoItemView(ProductCategoryEditActivity.this);
            }
            // The item view is given the category, the list size and the shared listener, which it
            // uses to report moves and removals.
            view.setData(categories.get(pos), categories.size(), itemListener);
            return view;
        }

    }

}

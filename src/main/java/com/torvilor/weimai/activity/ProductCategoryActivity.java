/*
 * Shows the server's product categories in a list, with a footer giving the number of ungrouped
 * products. The list is fetched by loadCategories, which renumbers each entry's sortSeq and orgSeq
 * to match its position. The second title button sends the current list to
 * ProductCategoryEditActivity (request 100), and the edited list that comes back replaces the
 * shown one. A 10090 result updates one category's total. A confirm tap from the create dialog
 * records its tagged name and reloads, and the adapter then flags any category with that name.
 */
package com.torvilor.weimai.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.CateCreateDialog;
import com.torvilor.weimai.dto.ListDataDTO;
import com.torvilor.weimai.dto.v4.ListProductCateInfo;
import com.torvilor.weimai.dto.v4.ProductCateInfo;
import com.torvilor.weimai.net.acc.ProductCateListAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ProductSearchParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.widget.CateActionListener;
import com.torvilor.weimai.widget.CategoryItemView;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

public class ProductCategoryActivity extends SwipeBackActivity {

    private ListView listView;
    private TextView footerView;
    private CategoryAdapter adapter;

    private ImageView rightButton;
    private ImageView rightButton2;
    private CateCreateDialog actionPopup;

    /**
     * This is the adapter's backing list. The adapter reads this field on every call, so swapping
     * in a new list in onActivityResult takes effect after notifyDataSetChanged.
     */
    private List<ProductCateInfo> categories = new ArrayList<ProductCateInfo>();
    /**
     * Serializable wrapper used to carry the list to and from the edit screen.
     */
    private ListProductCateInfo categoryInfo = new ListProductCateInfo();

    /**
     * Names taken from the confirm view's tag. Nothing here clears the list, so a flagged name
     * stays flagged for the life of the activity.
     */
    private List<String> deletedNames = new ArrayList<String>();

    /**
     * One listener serves the title buttons and the create dialog (it is passed to
     * CateCreateDialog) and dispatches on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left_button:
                    goBack(v);
                    break;
                case R.id.title_right_button:
                    actionPopup.show();
                    break;
                case R.id.title_right_button2:
                    Intent intent = new Intent(ProductCategoryActivity.this, ProductCategoryEditActivity.class);
                    // The wrapper is refreshed with the current list just before it is sent, so
                    // the edit screen starts from what is shown here.
                    categoryInfo.setmCates(categories);
                    intent.putExtra("list", categoryInfo);
                    startActivityForResult(intent, 100);
                    break;
                case R.id.pop_confirm:
                    // Clicks without a tag are ignored. Otherwise the name is recorded before
                    // reloading, so getView can flag it when the fresh list is bound.
                    if (v.getTag() != null) {
                        deletedNames.add(v.getTag().toString());
                        loadCategories();
                    }
                    break;
            }
        }
    };

    private CateActionListener itemListener = new CateActionListener() {
        @Override
        public void onMove(int index) {
        }

        @Override
        public void onSelect(int index) {
            // Removes by list position, on the local list only; no request is sent.
            categories.remove(index);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRemove(Object obj) {
            if (obj instanceof ProductCateInfo) {
                ProductCateInfo cateInfo = (ProductCateInfo) obj;
                // sortSeq serves as the list position. loadCategories sets sortSeq equal to each
                // entry's index, so after one removal the later entries' values are off by one
                // until the next reload.
                categories.remove(cateInfo.getSortSeq());
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void loadCategories() {
        ProductSearchParams params = new ProductSearchParams();
        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
            public void handleSuccess(CommonApiResult<ListDataDTO<ProductCateInfo>> obj) {
                // A response with no data or no list leaves the current list and the footer
                // unchanged.
                if (obj.getData() != null && obj.getData().getList() != null) {
                    categories.clear();
                    categories.addAll(obj.getData().getList());
                    // Both sequence fields are set to the position, so items arrive in server
                    // order numbered 0, 1, 2, and so on.
                    for (int i = 0; i < categories.size(); i++) {
                        categories.get(i).setSortSeq(i);
                        categories.get(i).setOrgSeq(i);
                    }
                    footerView.setText(obj.getData().getUngroup_num() + "件商品未分类");
                    adapter.notifyDataSetChanged();
                }
            }

            // Failures are ignored, and the screen keeps whatever it showed before.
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

    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int pos) {
            // Item views are bound straight from categories, so getItem is not used to supply
            // data.
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            CategoryItemView view = (CategoryItemView) convertView;
            if (view == null) {
                view = new CategoryItemView(ProductCategoryActivity.this);
            }
            ProductCateInfo cate = categories.get(pos);
            // The flag is only ever set to true here. A category whose name was recorded stays
            // marked on every later bind.
            if (deletedNames.contains(cate.getName())) {
                cate.setShowDel(true);
            }
            view.bind(cate, pos, itemListener);
            return view;
        }

    }

    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                // The edit screen returns the whole list. A null extra leaves the current list in
                // place.
                categoryInfo = (ListProductCateInfo) intent.getSerializableExtra("list");
                if (categoryInfo != null) {
                    categories = categoryInfo.getmCates();
                    adapter.notifyDataSetChanged();
                }
            }else if(requestCode==10090){
                // Both values default to 0 when absent. A pos beyond the list is ignored, but the
                // list is still refreshed.
                int  ours = intent.getIntExtra("count", 0);
                int  pos = intent.getIntExtra("pos",0);
                System.out.println("stric22222   ours"+ours +"   pos"+pos);
                if(pos<categories.size()){
                    categories.get(pos).setTotal(ours);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_product_category);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.title_product_cate));

        View left = findViewById(R.id.title_left_button);
        left.setOnClickListener(clickListener);
        listView = (ListView) findViewById(R.id.cate_lst);
        rightButton = (ImageView) findViewById(R.id.title_right_button);
        rightButton2 = (ImageView) findViewById(R.id.title_right_button2);
        rightButton.setOnClickListener(clickListener);
        rightButton2.setOnClickListener(clickListener);
        actionPopup = new CateCreateDialog(this, clickListener);
        adapter = new CategoryAdapter();

        listView.setAdapter(adapter);

        // The footer is built in code at 49dp high and shows a zero count until the first load
        // replaces the text.
        footerView = new TextView(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil
                .dpToPx(this, 49.0F)));
        footerView.setText("0件商品未分类");
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(Color.parseColor("#6f727b"));
        footerView.setTextSize(15);
        listView.addFooterView(footerView);
        // The load runs last because its success handler writes to both the footer and the
        // adapter, which must already exist.
        loadCategories();
    }

}

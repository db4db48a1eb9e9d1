/*
 * Lets the user tick any number of product categories from a list fetched over the network and
 * hands the ticked ones to the caller. Each fetch replaces the list and pre-ticks the entries
 * whose id appears in the product's groups. Row taps then toggle the tick flag stored on the
 * ProductCateInfo objects themselves, and the adapter draws from that flag. Confirm passes the
 * ticked entries as the tag of the clicked view to the caller's listener. The add button opens
 * CateCreateDialog, whose listener triggers a fresh fetch.
 */
package com.torvilor.weimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.ListDataDTO;
import com.torvilor.weimai.dto.v4.ProductCateInfo;
import com.torvilor.weimai.dto.v4.ProductInfoMiddle;
import com.torvilor.weimai.net.acc.ProductCateListAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ProductSearchParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.widget.CategoryItemView;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectDialog extends Dialog {

    private CategorySelectAdapter adapter;

    private ListView listView;
    private Button confirmButton;
    private Button cancelButton, addButton;

    private CateCreateDialog addDialog;
    /**
     * Last tapped row; it serves only as the index for the toggle in the item click listener.
     */
    private int selectedIndex = 0;

    /**
     * Backing list of the adapter. It is refilled in place on each successful fetch, so the
     * adapter keeps the same reference.
     */
    private List<ProductCateInfo> items = new ArrayList<ProductCateInfo>();
    /**
     * Handed to CateCreateDialog; whenever that dialog calls it, the category list is fetched
     * again.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadCategories();
        }
    };
    private View.OnClickListener confirmListener;
    /**
     * Product whose groups decide which entries start ticked. It may be null, in which case
     * nothing is pre-ticked.
     */
    private ProductInfoMiddle productInfo;

    public CategorySelectDialog(Context context, View.OnClickListener confirmListener, ProductInfoMiddle productInfo) {
        super(context, R.style.FullScreenDialogTheme);
        this.confirmListener = confirmListener;
        this.productInfo = productInfo;
    }

    private void loadCategories() {
        ProductSearchParams params = new ProductSearchParams();

        WeimaiHttpResponseHandler responseHandler = new WeimaiHttpResponseHandler() {

            @Override
            public void onSuccess(BaseApiResult result) {
                // The cast expects ProductCateListAcc to deliver a CommonApiResult wrapping a
                // ListDataDTO of ProductCateInfo.
                handleCategories((CommonApiResult<ListDataDTO<ProductCateInfo>>) result);
            }

            @Override
            public void onFailure(int errorNo, BaseApiResult result) {
                handleFailure(errorNo, (CommonApiResult<ListDataDTO<ProductCateInfo>>) result);
            }

            public void handleCategories(CommonApiResult<ListDataDTO<ProductCateInfo>> result) {
                // A result without data or without a list leaves the current items untouched.
                if (result.getData() != null && result.getData().getList() != null) {
                    // Clearing drops every tick the user made, since the new entries get ticks
                    // only from productInfo's groups below.
                    items.clear();

                    // 定向设置选中项
                    if (productInfo != null && productInfo.getGroups() != null && productInfo.getGroups().length != 0) {
                        // Marks each fetched entry whose id equals the id of any of the product's
                        // groups; the inner scan stops at the first match. With group ids 3 and 7
                        // and fetched ids 1, 3 and 5, only the entry with id 3 starts ticked.
                        for (int i = 0, size = result.getData().getList().size(); i < size; i++) {
                            int j = 0;
                            while (j < productInfo.getGroups().length) {
                                if (productInfo.getGroups()[j].getId() == result.getData().getList().get(i).getId()) {
                                    result.getData().getList().get(i).setSel(true);
                                    break;
                                }
                                j++;
                            }
                        }
                    }

                    items.addAll(result.getData().getList());
                    // The adapter exists by now, because onCreate creates it before its own
                    // loadCategories call.
                    adapter.notifyDataSetChanged();
                }
            }

            // A failed fetch keeps whatever list is showing.
            public void handleFailure(int errorNo, CommonApiResult<ListDataDTO<ProductCateInfo>> result) {
                // 不做任何处理
            }
        };

        ProductCateListAcc acc = new ProductCateListAcc(params, responseHandler);
        acc.access();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_category_select_opr);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        confirmButton = (Button) findViewById(R.id.pop_confirm);
        cancelButton = (Button) findViewById(R.id.pop_cancel);
        // Created once here and reused for every tap on the add button.
        addDialog = new CateCreateDialog(getContext(), itemClickListener);
        addButton = (Button) findViewById(R.id.pop_add);
        listView = (ListView) findViewById(R.id.pop_list);

        listView.setDivider(null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
                System.out.println("gggggg  arg2:" + arg2);
                // Flips the tick of the tapped entry and redraws. The flag lives on the item
                // object, so it survives scrolling and view reuse.
                selectedIndex = arg2;

                if (items.get(selectedIndex).isSel()) {
                    items.get(selectedIndex).setSel(false);
                } else {
                    items.get(selectedIndex).setSel(true);
                }

                adapter.notifyDataSetChanged();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.show();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects ticked entries in list order. An empty list is still passed when
                // nothing is ticked.
                List<ProductCateInfo> tags = new ArrayList<ProductCateInfo>();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSel()) {
                        tags.add(items.get(i));
                    }
                }

                // The list travels as the clicked button's tag, so the listener reads it with
                // v.getTag(). The dialog stays open unless the listener dismisses it.
                if (confirmListener != null) {
                    v.setTag(tags);
                    confirmListener.onClick(v);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The adapter must exist before loadCategories, because the success path calls
        // notifyDataSetChanged on it.
        adapter = new CategorySelectAdapter();
        listView.setAdapter(adapter);
        // 加载分类
        loadCategories();
    }

    private class CategorySelectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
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
            CategoryItemView itemView = (CategoryItemView) convertView;
            if (itemView == null) {
                itemView = new CategoryItemView(CategorySelectDialog.this.getContext());
            }
            // A non-clickable row leaves touch handling to the ListView, so its
            // OnItemClickListener still fires.
            itemView.setClickable(false);
            itemView.setRightViewEnable(false);
            ProductCateInfo category = items.get(position);
            itemView.bind(category, position, null);
            // Both branches set the right icon because a recycled row still shows the icon of the
            // row it last held.
            if (category.isSel()) {
                itemView.setRightView(R.drawable.ic_cate_sel);
            } else {
                itemView.setRightView(R.drawable.ic_cate_nosel);
            }
            return itemView;
        }

    }

}

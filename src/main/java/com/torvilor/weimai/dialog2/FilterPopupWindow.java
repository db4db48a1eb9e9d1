/*
 * Full-screen filter popup that lets the user pick one attribute, one product type and one
 * category, then reports them through OrderOperationListener. The constructor inflates and wires
 * the views, then starts an asynchronous category request. When the request returns, the list is
 * stored and the grid is shown either collapsed to the first three entries or in full, and the
 * values in the passed ProductMiddleListParams are applied as preselections. Choices live in
 * selectedAttr, selectedType and selectedCate, plus the isSel flag on each category, which the
 * adapter reads to style each cell. Confirm reports the choices, and dismissing restores the
 * activity window alpha and calls onConfirm.
 */
package com.torvilor.weimai.dialog2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.ListDataDTO;
import com.torvilor.weimai.dto.v4.ProductCateInfo;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.net.acc.ProductCateListAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ProductMiddleListParams;
import com.torvilor.weimai.net.requestparams.ProductSearchParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.widget.OrderOperationListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class FilterPopupWindow extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private Context context;
    private TextView resetView, confirmView;
    private OrderOperationListener callback;
    private TextView recommView, topView, proxyView, selfView;
    private WindowManager.LayoutParams windowParams;
    private ImageView expandIcon;
    private FrameLayout expandLayout;
    private GridView gridView;
    private CategoryAdapter adapter;
    /**
     * cateList holds every loaded category, and previewList holds its first three entries as the
     * same objects, so an isSel change made through either list shows in both.
     */
    private List<ProductCateInfo> cateList = new ArrayList<>(), previewList = new ArrayList<>();
    /**
     * Both stay null until a button or a preset sets them; reset sets them to empty strings
     * instead, so the confirm callback can receive either.
     */
    private String selectedType, selectedAttr;
    private View groupViewA, groupViewB, groupViewC;
    /**
     * Taken from the grid once and reused; the expand toggle only changes the height and reapplies
     * these params.
     */
    LinearLayout.LayoutParams gridParams;
    /**
     * Preset filter values; when null, nothing is preselected.
     */
    private ProductMiddleListParams params;
    /**
     * Category chosen in the grid or by preset; null means none, which confirm reports as id -1.
     */
    private ProductCateInfo selectedCate;

    public FilterPopupWindow(Activity context, WindowManager.LayoutParams params, OrderOperationListener listener, ProductMiddleListParams values) {
        super(context);
        this.params = values;
        this.callback = listener;
        this.windowParams = params;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.vw_pop_filter, null);
        resetView = (TextView) contentView.findViewById(R.id.filter_reset);
        confirmView = (TextView) contentView.findViewById(R.id.filter_confirm);
        recommView = (TextView) contentView.findViewById(R.id.recomm_attr);
        topView = (TextView) contentView.findViewById(R.id.top_attr);
        proxyView = (TextView) contentView.findViewById(R.id.proxy_type);
        selfView = (TextView) contentView.findViewById(R.id.self_type);
        expandIcon = (ImageView) contentView.findViewById(R.id.expends);
        expandLayout = (FrameLayout) contentView.findViewById(R.id.expendsly);
        groupViewA = contentView.findViewById(R.id.vvvvv5);
        groupViewB = contentView.findViewById(R.id.vvvvv6);
        groupViewC = contentView.findViewById(R.id.vvvvv7);
        gridView = (GridView) contentView.findViewById(R.id.grid_view);
        // clickListener is assigned by a field initializer, so it is already set when the
        // constructor body runs even though it is declared further down.
        confirmView.setOnClickListener(clickListener);
        resetView.setOnClickListener(clickListener);
        expandIcon.setOnClickListener(clickListener);
        expandLayout.setOnClickListener(clickListener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes cateList even while the grid shows previewList, which lines up
                // because previewList is the first three entries of cateList in order. Afterwards
                // exactly one category has isSel 1.
                selectedCate = cateList.get(position);
                for (int i = 0; i < cateList.size(); i++) {
                    if (i == position) {
                        cateList.get(i).setIsSel(1);
                    } else {
                        cateList.get(i).setIsSel(0);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        recommView.setOnClickListener(clickListener);
        topView.setOnClickListener(clickListener);
        proxyView.setOnClickListener(clickListener);
        selfView.setOnClickListener(clickListener);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        adapter = new CategoryAdapter(this.context);
        // The cast requires the grid's parent to be a LinearLayout; any other parent type throws
        // ClassCastException here.
        gridParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        gridView.setAdapter(adapter);
        // The request starts only after the adapter and gridParams exist, because the response
        // handler uses both.
        loadCategories();
    }

    /**
     * Copies the preset params into the selection state and button styles. is_recommend is checked
     * after is_top, so when both are 1 the recommend attribute wins. param 1 selects the self type
     * and 2 the proxy type; any other value leaves the type unselected. The group id is matched
     * against the loaded categories, so this has to run after cateList is filled; only the first
     * match is marked, and the method returns there.
     */
    private void applyDefaults() {
        if (params != null) {
            if (params.getIs_top() != null && params.getIs_top() == 1) {
                selectedAttr = "置顶商品";
                deselectButton(recommView);
                selectButton(topView);
            }
            if (params.getIs_recommend() != null && params.getIs_recommend() == 1) {
                selectedAttr = "店长推荐";
                selectButton(recommView);
                deselectButton(topView);
            }
            if (params.getParam() != null) {
                if (params.getParam() == 1) {
                    selectedType="自营商品";
                    deselectButton(proxyView);
                    selectButton(selfView);
                }else if (params.getParam() == 2) {
                    selectedType="代理商品";
                    selectButton(proxyView);
                    deselectButton(selfView);
                }
            }
            if (params.getGroupid()!=null){
                int size=cateList.size();
                for (int i=0;i<size;i++){
                    if (cateList.get(i).getId()==params.getGroupid()){
                        cateList.get(i).setIsSel(1);
                        selectedCate=cateList.get(i);
                        return;
                    }
                }
            }
        }
    }

    private void selectButton(TextView view) {
        view.setTextColor(Color.parseColor("#fffffe"));
        view.setBackgroundResource(R.drawable.bg_type_sel_pressed);
    }

    /**
     * true hides the three grouped views and false shows them.
     */
    private void setGroupVisibility(boolean flag) {
        if (flag) {
            groupViewA.setVisibility(View.GONE);
            groupViewB.setVisibility(View.GONE);
            groupViewC.setVisibility(View.GONE);
        } else {
            groupViewA.setVisibility(View.VISIBLE);
            groupViewB.setVisibility(View.VISIBLE);
            groupViewC.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A fresh ProductSearchParams is sent, and this local shadows the params field inside this
     * method.
     */
    private void loadCategories() {
        ProductSearchParams params = new ProductSearchParams();
        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
            public void onLoadFailed(int statusCode, CommonApiResult<ListDataDTO<ProductCateInfo>> result) {

            }

            public void onLoaded(CommonApiResult<ListDataDTO<ProductCateInfo>> result) {
                // A response without data or without a list leaves cateList and the grid as they
                // were.
                if (result.getData() != null && result.getData().getList() != null) {
                    cateList.clear();
                    cateList.addAll(result.getData().getList());
                    // With more than three categories the grid starts collapsed: seven categories,
                    // for example, give a preview of entries 0 to 2 and show the expand control.
                    // With three or fewer, the full list is shown and the control is hidden.
                    if (cateList.size() > 3) {
                        expandLayout.setVisibility(View.VISIBLE);
                        previewList.clear();
                        for (int i = 0; i < 3; i++) {
                            previewList.add(cateList.get(i));
                        }
                        adapter.setItems(previewList);
                    } else {
                        expandLayout.setVisibility(View.GONE);
                        adapter.setItems(cateList);
                    }
                    // Defaults are applied after the items are set and before
                    // notifyDataSetChanged, so the preselected cell is already styled when the
                    // grid redraws.
                    applyDefaults();
                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onFailure(int statusCode, BaseApiResult result) {
                // Failure is forwarded to onLoadFailed, which does nothing, so the grid keeps
                // whatever it held.
                onLoadFailed(statusCode, (CommonApiResult) result);
            }

            @Override
            public void onFinish() {
                // An empty cateList hides the three grouped views, and a non-empty one shows them.
                if (cateList == null || cateList.size() == 0) {
                    setGroupVisibility(true);
                } else {
                    setGroupVisibility(false);
                }
            }

            @Override
            public void onSuccess(BaseApiResult result) {
                onLoaded((CommonApiResult) result);
            }
        };

        new ProductCateListAcc(params, handler).access();
    }

    /**
     * Grid adapter over whichever list setItems was last given. It keeps that list by reference,
     * so later changes to cateList or previewList appear on the next notifyDataSetChanged. Each
     * cell is styled as selected or not from the item's isSel flag.
     */
    public class CategoryAdapter extends BaseAdapter {
        private Context context;
        private List<ProductCateInfo> items = new ArrayList<ProductCateInfo>();
        LayoutInflater inflater;

        public CategoryAdapter(Context c) {
            this.context = c;
            this.inflater = LayoutInflater.from(c);
        }

        public void setItems(List<ProductCateInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size() == 0 ? 0 : items.size();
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
            CategoryHolder holder = null;
            // Cells are recycled through the tag holder, and the style is set on every call
            // because a reused view may still carry another item's selection style.
            ProductCateInfo item = this.items.get(position);

            if (convertView == null) {
                convertView = View.inflate(this.context, R.layout.view_hlv_tv_item, null);
                holder = new CategoryHolder();
                holder.label = (TextView) convertView.findViewById(R.id.just_div);
                convertView.setTag(holder);
            } else {
                holder = (CategoryHolder) convertView.getTag();
            }
            holder.label.setText(item.getName());
            if (item.getIsSel() == 0) {
                deselectButton(holder.label);
            } else {
                selectButton(holder.label);
            }
            return convertView;
        }
    }

    /**
     * Every dismissal resets the activity window alpha to 1 through the params passed in and then
     * calls onConfirm. The Activity cast holds because the constructor only accepts an Activity.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        this.windowParams.alpha = 1f;
        ((Activity) context).getWindow().setAttributes(windowParams);
        callback.onConfirm();
    }

    private void deselectButton(TextView view) {
        view.setTextColor(Color.parseColor("#6f727b"));
        view.setBackgroundResource(R.drawable.bg_type_sel_default);
    }

    public static class CategoryHolder {
        public TextView label;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Handles every button wired in the constructor; the popup's own onClick is not used for them.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // The icon and its surrounding layout both toggle between the preview and the full
                // list. The icon must already carry a tag before the first click, since
                // getTag().toString() is called on it.
                case R.id.expends:
                case R.id.expendsly:
                    // tag "lt" means collapsed to the preview rows, "gt" means all categories are shown
                    if (expandIcon.getTag().toString().equals("lt")) {
                        // Expanding seven categories gives (7 + 2) / 3 = 3 rows, so the height is
                        // (3 - 1) * 34 + 40 = 108dp, which is then converted to pixels.
                        expandIcon.setTag("gt");
                        adapter.setItems(cateList);
                        expandIcon.setImageResource(R.drawable.ic_markect_expended);
                        // 40dp for the first row plus 34dp for each further row of three
                        gridParams.height = DensityUtil.dpToPx(FilterPopupWindow.this.context,
                                ((cateList.size() + 2) / 3 - 1) * 34 + 40);
                        gridView.setLayoutParams(gridParams);
                    } else if (expandIcon.getTag().toString().equals("gt")) {
                        expandIcon.setTag("lt");
                        adapter.setItems(previewList);
                        expandIcon.setImageResource(R.drawable.ic_expend_all);
                        // Collapsing returns to the single 40dp row that holds the three preview
                        // cells.
                        gridParams.height = DensityUtil.dpToPx(FilterPopupWindow.this.context, 40);
                        gridView.setLayoutParams(gridParams);
                    }
                    break;
                // Attribute and type are each a pair of exclusive buttons: selecting one deselects
                // its partner.
                case R.id.recomm_attr:
                    selectedAttr = "店长推荐";
                    selectButton(recommView);
                    deselectButton(topView);
                    break;
                case R.id.top_attr:
                    selectedAttr = "置顶商品";
                    deselectButton(recommView);
                    selectButton(topView);
                    break;
                case R.id.proxy_type:
                    selectedType = "代理商品";
                    selectButton(proxyView);
                    deselectButton(selfView);
                    break;
                case R.id.self_type:
                    selectedType = "自营商品";
                    deselectButton(proxyView);
                    selectButton(selfView);
                    break;
                case R.id.filter_reset:
                    // Reset clears the choices to empty strings and null, unmarks every category
                    // and restyles all four buttons, but it keeps the popup open and reports
                    // nothing.
                    selectedAttr = "";
                    selectedType = "";
                    selectedCate = null;
                    int size = cateList.size();
                    for (int i = 0; i < size; i++) {
                        cateList.get(i).setIsSel(0);
                    }
                    adapter.notifyDataSetChanged();
                    deselectButton(recommView);
                    deselectButton(topView);
                    deselectButton(proxyView);
                    deselectButton(selfView);
                    break;
                case R.id.filter_confirm:
                    // -1 stands for no category chosen. The popup stays open after reporting, and
                    // onConfirm follows only when it is dismissed.
                    int selectedCateId = -1;
                    if (selectedCate != null) {
                        selectedCateId = selectedCate.getId();
                    }
                    callback.onResult(selectedType, selectedCateId, selectedAttr);
                    break;
            }
        }
    };
}

package com.torvilor.weimai.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.adapter.ItemAdapter;
import com.torvilor.weimai.api.ItemApi;
import com.torvilor.weimai.model.Item;
import com.torvilor.weimai.ui.BaseFragment;
import com.torvilor.weimai.utils.AppSession;
import com.torvilor.weimai.widget.b.b.e_2;

@TargetApi(11)
public class ItemFragmentV3 extends BaseFragment {

    static final String TAG = ItemFragmentV3.class.getName();

    int selectedPosition;
    Item selectedItem;
    TextView itemCountView;
    ItemAdapter itemAdapter;
    private View emptyView;

    Dialog actionDialog;
    AlertDialog.Builder deleteDialogBuilder;

    final void showForbiddenToast(){
        Toast.makeText(d(), "您的商品操作已被禁止，如有问题请联系我们：4000000000",Toast.LENGTH_LONG).show();
    }

    private ItemLoadCallback loadCallback = new ItemLoadCallback(this);
    ItemActionCallback actionCallback = new ItemActionCallback(this);

    @Override
    protected void loadData() {
        ItemApi.loadItems(loadCallback, AppSession.getUserId(), AppSession.getToken(), 1);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        displayOptions = new e_2().a(R.drawable.ic_default_img)
                .b(R.drawable.ic_default_img)
                .c(R.drawable.ic_default_img)
                .a(true)
                .b(false)
                .c(true)
                .a();
        return inflater.inflate(R.layout.fragment_items_v3, container, false);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        setTitle(view,"货架管理");
        TextView btnBack = (TextView) view.findViewById(R.id.title_left_button);
        TextView btnAdd = (TextView)view.findViewById(R.id.title_right_button);

        btnBack.setText("返回");
        btnAdd.setText("添加");

        btnBack.setVisibility(View.VISIBLE);
        btnAdd.setVisibility(View.VISIBLE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                d().finish();
            }
        });

        ((TextView) view.findViewById(R.id.title_right_button)).setText("添加");
        view.findViewById(R.id.title_right_button).setOnClickListener(new AddItemClickListener(this));

        itemCountView = (TextView) view.findViewById(R.id.item_counts);

        emptyView = LayoutInflater.from(d()).inflate(R.layout.view_empty, (ViewGroup) view, false);
        setEmptyView(emptyView);
        ((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.ic_item_not_found);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText("暂无商品");
        itemAdapter = new ItemAdapter(d(), loadCallback, imageLoader, displayOptions);

        listView.setOnItemClickListener(this);
        listView.setAdapter(itemAdapter);

        actionDialog = new Dialog(d(), R.style.DefaultDialogTheme);
        actionDialog.setContentView(R.layout.dialog_item);
        actionDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
        actionDialog.getWindow().setGravity(Gravity.BOTTOM);
        actionDialog.getWindow().setLayout(-1, -2);

        deleteDialogBuilder = new AlertDialog.Builder(d()).setTitle("删除").setMessage("您确定要删除这个商品吗？").setPositiveButton("是", new DeleteItemConfirmListener(this)).setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        actionDialog.findViewById(R.id.dialog_weibo).setOnClickListener(new ItemWeiboClickListener(this));
        actionDialog.findViewById(R.id.dialog_sms).setOnClickListener(new ItemSmsClickListener(this));
        actionDialog.findViewById(R.id.dialog_copy).setOnClickListener(new ItemCopyClickListener(this));
        actionDialog.findViewById(R.id.dialog_preview).setOnClickListener(new ItemPreviewClickListener(this));
        actionDialog.findViewById(R.id.dialog_edit).setOnClickListener(new ItemEditClickListener(this));
        actionDialog.findViewById(R.id.dialog_delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionDialog.dismiss();
                deleteDialogBuilder.show();
            }
        });
        actionDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            actionDialog.dismiss();
            }
        });
    }

    @Override
    public void onTabSelected(String tag) {
        if ("货架管理".equals(tag) && itemAdapter != null) {
            itemAdapter.refresh(true);
        }
    }

    public void removeItem(String itemId) {
        if (!TextUtils.isEmpty(itemId)) {
            itemAdapter.removeItem(itemId);
            String counts = String.format(e().getString(R.string.item_counts), selectedPosition - 1);
            itemCountView.setText(counts);
            itemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}

/*
 * Shows the seller's item shelf as a refreshable list with a count header, plus a bottom action
 * sheet for sharing, previewing, editing or deleting the selected item. loadData requests the
 * first page through ItemService, and ItemLoadCallback fills the adapter and the count; the
 * adapter is also given that same callback. The action sheet and the delete confirmation are built
 * once in onViewCreated, and their listeners read selectedItem at click time. A confirmed delete
 * goes to ItemService, and ItemActionCallback then removes the item locally and lowers the count
 * without reloading. Forbidden users get a toast instead of add, edit, delete or share, and shares
 * are also refused for a null item or one in state 2.
 */
package com.torvilor.weimai.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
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
import com.torvilor.weimai.activity.ItemActivity;
import com.torvilor.weimai.activity.ItemPreviewWebActivity;
import com.torvilor.weimai.activity.WeiBoShareActivity;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.model.Item;
import com.torvilor.weimai.ui.BaseListFragment;
import com.torvilor.weimai.service.ItemService;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ItemFragmentV3 extends BaseListFragment {

    static final String TAG = ItemFragmentV3.class.getName();

    int selectedPosition;
    /**
     * Total from the last loaded page, lowered locally by removeItem after each successful delete.
     */
    long totalCount;
    /**
     * Item the action sheet and delete dialog act on; each action checks it for null before using
     * it.
     */
    Item selectedItem;
    TextView itemCountView;
    ItemAdapter itemAdapter;
    private View emptyView;

    /**
     * Bottom sheet built once in onViewCreated; each action handler dismisses it before doing
     * anything else.
     */
    Dialog actionDialog;
    AlertDialog.Builder deleteDialogBuilder;

    /**
     * Shared refusal toast, used for forbidden users and for shares of a null or state-2 item.
     */
    final void showForbiddenToast(){
        Toast.makeText(getActivity(), "您的商品操作已被禁止，如有问题请联系我们：4000000000",Toast.LENGTH_LONG).show();
    }

    /**
     * Also handed to the adapter, so both this request and the adapter deliver into the same
     * handler.
     */
    private ItemLoadCallback loadCallback = new ItemLoadCallback(this);
    ItemActionCallback actionCallback = new ItemActionCallback(this);

    @Override
    protected void loadData() {
        // Requests page 1 using the stored user id and token.
        ItemService.getShopItems(loadCallback, UserPrefs.getUserId(), UserPrefs.getUserToken(), 1);
    }

    @Override
    protected View createFrame(LayoutInflater inflater, ViewGroup container) {
        // Every case shows the same default drawable: loading, an empty URL, or a failed load.
        // createFrame sets imageOptions, which onViewCreated later passes to the adapter.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_img)
                .showImageForEmptyUri(R.drawable.ic_default_img)
                .showImageOnFail(R.drawable.ic_default_img)
                .cacheInMemory(true)
                .cacheOnDisc(false)
                .cacheOnDisk(true)
                .build();
        return inflater.inflate(R.layout.fragment_items_v3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(view,"货架管理");
        TextView btnBack = (TextView) view.findViewById(R.id.title_left_button);
        TextView btnAdd = (TextView)view.findViewById(R.id.title_right_button);

        btnBack.setText("返回");
        btnAdd.setText("添加");

        btnBack.setVisibility(View.VISIBLE);
        btnAdd.setVisibility(View.VISIBLE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        ((TextView) view.findViewById(R.id.title_right_button)).setText("添加");
        view.findViewById(R.id.title_right_button).setOnClickListener(new AddItemClickListener(this));

        itemCountView = (TextView) view.findViewById(R.id.item_counts);

        // Inflated with the root as parent so it gets layout params, but not attached;
        // setEmptyView places it.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_empty, (ViewGroup) view, false);
        setEmptyView(emptyView);
        ((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.ic_item_not_found);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText("暂无商品");
        // Relies on imageOptions from createFrame and on loadCallback, so this must run after the
        // frame is created.
        itemAdapter = new ItemAdapter(getActivity(), loadCallback, imageLoader, imageOptions);

        listView.setOnItemClickListener(this);
        listView.setAdapter(itemAdapter);

        // Configured to slide in at the bottom of the screen, full width and as tall as its
        // content.
        actionDialog = new Dialog(getActivity(), R.style.DefaultDialogTheme);
        actionDialog.setContentView(R.layout.dialog_item);
        actionDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
        actionDialog.getWindow().setGravity(Gravity.BOTTOM);
        actionDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Built once and shown on demand; the positive button runs DeleteItemConfirmListener and
        // the negative button only closes the dialog.
        deleteDialogBuilder = new AlertDialog.Builder(getActivity()).setTitle("删除").setMessage("您确定要删除这个商品吗？").setPositiveButton("是", new DeleteItemConfirmListener(this)).setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        actionDialog.findViewById(R.id.dialog_weibo).setOnClickListener(new ItemWeiboClickListener(this));
        actionDialog.findViewById(R.id.dialog_sms).setOnClickListener(new ItemSmsClickListener(this));
        actionDialog.findViewById(R.id.dialog_copy).setOnClickListener(new ItemCopyClickListener(this));
        actionDialog.findViewById(R.id.dialog_preview).setOnClickListener(new ItemPreviewClickListener(this));
        actionDialog.findViewById(R.id.dialog_edit).setOnClickListener(new ItemEditClickListener(this));
        // Delete replaces the action sheet with the confirmation; calling show() on the builder
        // creates a fresh dialog each time.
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
        // Reset only when this tab is selected by its title. The null check covers a tab switch
        // before onViewCreated has built the adapter.
        if ("货架管理".equals(tag) && itemAdapter != null) {
            itemAdapter.reset(true);
        }
    }

    /**
     * Ignores an empty or null id. The count never goes below 0: a total of 5 becomes 4, while 0
     * stays 0. The header is then rebuilt from the item_counts format string.
     */
    public void removeItem(String itemId) {
        if (!TextUtils.isEmpty(itemId)) {
            itemAdapter.removeItem(itemId);
            totalCount = Math.max(0, totalCount - 1);
            String counts = String.format(getResources().getString(R.string.item_counts), totalCount);
            itemCountView.setText(counts);
            itemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    static class ItemLoadCallback extends MessageHandler {
        private final ItemFragmentV3 fragment;

        ItemLoadCallback(ItemFragmentV3 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onMessageReceived(Message msg) {
            // Unchecked cast of msg.obj. A detached fragment or a null page skips all UI work,
            // including ending the refresh animation.
            PageDTO<Item> page = (PageDTO<Item>) msg.obj;
            if (fragment.getActivity() == null || page == null) {
                return;
            }
            fragment.listView.onRefreshComplete();
            // Stored so removeItem can decrement it later.
            fragment.totalCount = page.getTotalCount();
            fragment.itemCountView.setText(String.format(fragment.getResources().getString(R.string.item_counts), page.getTotalCount()));
            fragment.itemAdapter.setPage(page);
        }

        @Override
        public void onMessageError(Message msg) {
            if (fragment.getActivity() == null) {
                return;
            }
            fragment.listView.onRefreshComplete();
            // The error text is shown only when interceptLogout returns true.
            if (interceptLogout(fragment.getActivity(), msg)) {
                fragment.itemAdapter.setErrorMessage("加载失败");
            }
        }
    }

    static class ItemActionCallback extends MessageHandler {
        private final ItemFragmentV3 fragment;

        ItemActionCallback(ItemFragmentV3 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onMessageReceived(Message msg) {
            // On a successful delete, the selected item's id is converted to a string and removed
            // from the list locally.
            if (fragment.getActivity() != null && fragment.selectedItem != null) {
                fragment.removeItem(String.valueOf(fragment.selectedItem.getItemId()));
            }
        }

        @Override
        public void onMessageError(Message msg) {
            // Shows the failure toast only when attached and when interceptLogout returns true.
            if (fragment.getActivity() != null && interceptLogout(fragment.getActivity(), msg)) {
                Toast.makeText(fragment.getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    static class AddItemClickListener implements View.OnClickListener {
        private final ItemFragmentV3 fragment;

        AddItemClickListener(ItemFragmentV3 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Forbidden users get the contact toast instead of the item editor.
            if (UserPrefs.isUserForbidden()) {
                fragment.showForbiddenToast();
            } else {
                fragment.startActivity(new Intent(fragment.getActivity(), ItemActivity.class));
            }
        }
    }

    static class DeleteItemConfirmListener implements DialogInterface.OnClickListener {
        private final ItemFragmentV3 fragment;

        DeleteItemConfirmListener(ItemFragmentV3 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Returns quietly with nothing selected; forbidden users see the toast and no delete
            // request is sent.
            if (fragment.selectedItem == null) {
                return;
            }
            if (UserPrefs.isUserForbidden()) {
                fragment.showForbiddenToast();
            } else {
                ItemService.deleteItem(fragment.actionCallback, UserPrefs.getUserId(), UserPrefs.getUserToken(),
                        fragment.selectedItem.getItemId());
            }
        }
    }

    static class ItemWeiboClickListener implements View.OnClickListener {
        private final ItemFragmentV3 fragment;

        ItemWeiboClickListener(ItemFragmentV3 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Captured before the sheet is dismissed. A null item, a forbidden user or an item in
            // state 2 gets the forbidden toast.
            Item item = fragment.selectedItem;
            fragment.actionDialog.dismiss();
            if (item == null || UserPrefs.isUserForbidden() || item.getState() == 2) {
                fragment.showForbiddenToast();
                return;
            }
            // Passes title, price, image, id and description to WeiBoShareActivity; no Sina token
            // check is made here.
            Intent intent = new Intent(fragment.getActivity(), WeiBoShareActivity.class);
            intent.putExtra("title", item.getItemName());
            intent.putExtra("price", item.getPrice());
            intent.putExtra("img", item.getImg());
            intent.putExtra("id", item.getItemId());
            intent.putExtra("desc", item.getDescription());
            fragment.startActivity(intent);
        }
    }

    static class ItemSmsClickListener implements View.OnClickListener {
        private final ItemFragmentV3 fragment;

        ItemSmsClickListener(ItemFragmentV3 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            Item item = fragment.selectedItem;
            fragment.actionDialog.dismiss();
            if (item == null || UserPrefs.isUserForbidden() || item.getState() == 2) {
                fragment.showForbiddenToast();
                return;
            }
            // Uses the same share text as the copy action, built from the item's id, name and
            // price.
            AppUtils.sendSms(fragment.getActivity(), "", AppUtils.buildShareText(item.getItemId(), item.getItemName(), item.getPrice(), true));
        }
    }

    static class ItemCopyClickListener implements View.OnClickListener {
        private final ItemFragmentV3 fragment;

        ItemCopyClickListener(ItemFragmentV3 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            Item item = fragment.selectedItem;
            fragment.actionDialog.dismiss();
            if (item == null || UserPrefs.isUserForbidden() || item.getState() == 2) {
                fragment.showForbiddenToast();
                return;
            }
            // Uses the same item_copy label and text format as SuccessActivity's copy button.
            ClipboardManager clipboard = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("item_copy",
                    AppUtils.buildShareText(item.getItemId(), item.getItemName(), item.getPrice(), true)));
            Toast.makeText(fragment.getActivity(), "商品信息已复制", Toast.LENGTH_LONG).show();
        }
    }

    static class ItemPreviewClickListener implements View.OnClickListener {
        private final ItemFragmentV3 fragment;

        ItemPreviewClickListener(ItemFragmentV3 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.actionDialog.dismiss();
            // Preview needs only a selection; neither the forbidden flag nor the item state is
            // checked.
            if (fragment.selectedItem != null) {
                Intent intent = new Intent(fragment.getActivity(), ItemPreviewWebActivity.class);
                intent.putExtra("itemId", fragment.selectedItem.getItemId());
                fragment.startActivity(intent);
            }
        }
    }

    static class ItemEditClickListener implements View.OnClickListener {
        private final ItemFragmentV3 fragment;

        ItemEditClickListener(ItemFragmentV3 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.actionDialog.dismiss();
            if (fragment.selectedItem == null) {
                return;
            }
            if (UserPrefs.isUserForbidden()) {
                fragment.showForbiddenToast();
            } else {
                // Edit opens ItemActivity with the item id under the key id, whereas adding opens
                // it with no extras.
                Intent intent = new Intent(fragment.getActivity(), ItemActivity.class);
                intent.putExtra("id", fragment.selectedItem.getItemId());
                fragment.startActivity(intent);
            }
        }
    }
}

/*
 * Shows the signed-in user's items as a paged list of rows and offers a bottom action sheet of
 * share, copy, preview, edit and delete actions for the row that was tapped. loadItems asks
 * ItemService for one page, and LoadItemsHandler builds a row for each item, tags the row with its
 * Item and reports the load state to the ShelfFragment. Tapping a row stores its Item in
 * selectedItem before the sheet opens, and every sheet action reads that shared field. Share
 * actions run only when the user is not forbidden and the item's state is not 2; edit and delete
 * check only the forbidden flag, and preview checks neither.
 */
package com.torvilor.weimai.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.ItemActivity;
import com.torvilor.weimai.activity.ItemPreviewWebActivity;
import com.torvilor.weimai.activity.WeiBoShareActivity;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.model.Item;
import com.torvilor.weimai.service.ItemService;
import com.torvilor.weimai.ui.BaseFragment;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.BitmapUtil;
import com.torvilor.weimai.util.DateUtil;
import com.torvilor.weimai.util.UserPrefs;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The runtime SDK check in the copy action guards the newer clipboard API, and this annotation
 * lets it compile against a lower minimum version.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ItemListFragmentV2 extends BaseFragment {
	/**
	 * Looked up in onViewCreated and given the load state after every page; it must be present
	 * before any load result arrives.
	 */
	private ShelfFragment pageListener;
	private LinearLayout itemContainer;
	private View emptyView;
	private Dialog itemDialog;
	/**
	 * A builder rather than a dialog, so each show() call builds a fresh confirmation dialog.
	 */
	private AlertDialog.Builder deleteConfirmDialog;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreateView, before any row image is displayed.
	 */
	private DisplayImageOptions displayOptions;
	/**
	 * Set by itemClickListener just before the sheet opens; the sheet's actions act on whatever
	 * item was tapped last.
	 */
	private Item selectedItem;
	private ImageLoadingListener imageListener = new SimpleImageLoadingListener();

	private Tencent tencentAuth;
	private QQShare qqShare;
	private QzoneShare qzoneShare;

	/**
	 * The result arrives later on loadHandler, which renders it; page numbers start at 1, since
	 * the handler clears the list only for page 1.
	 */
	public void loadItems(int pageNo) {
		ItemService.getItemList(loadHandler, UserPrefs.getUserId(), UserPrefs.getUserToken(), pageNo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The default image shows while loading, for an empty URL and on failure; images are
		// cached in memory only, not on disk.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_img).showImageForEmptyUri(R.drawable.ic_default_img).showImageOnFail(R.drawable.ic_default_img)
				.cacheInMemory(true).cacheOnDisc(false).considerExifParams(true).build();
		return inflater.inflate(R.layout.fragment_items_list_v2, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The rows go into the child of the inflated layout that carries the platform content id,
		// not the activity's content frame.
		itemContainer = (LinearLayout) view.findViewById(android.R.id.content);
		emptyView = view.findViewById(R.id.empty_view);
		emptyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserPrefs.isUserForbidden()) {
					showOperationForbidden();
				} else {
					// Opens ItemActivity without an "id" extra, unlike the edit action, so it
					// starts on a blank item.
					startActivity(new Intent(getActivity(), ItemActivity.class));
				}
			}
		});
		emptyView.setBackgroundColor(getResources().getColor(R.color.white));
		ImageView emptyImg = (ImageView) emptyView.findViewById(R.id.empty_img);
		emptyImg.setImageResource(R.drawable.ic_item_not_found);
		((TextView) emptyView.findViewById(R.id.empty_text)).setText("添加商品");

		tencentAuth = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
		qqShare = new QQShare(getActivity(), tencentAuth.getQQToken());
		qzoneShare = new QzoneShare(getActivity(), tencentAuth.getQQToken());

		// The sheet is built once and reused; it is anchored to the bottom of the screen at full
		// width and only shown or dismissed afterwards.
		itemDialog = new Dialog(getActivity(), R.style.DefaultDialogTheme);
		itemDialog.setContentView(R.layout.dialog_item);
		itemDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
		itemDialog.getWindow().setGravity(Gravity.BOTTOM);
		itemDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		deleteConfirmDialog = new AlertDialog.Builder(this.getActivity()).setTitle("删除").setMessage("您确定要删除这个商品吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (UserPrefs.isUserForbidden()) {
							showOperationForbidden();
						} else {
							// Rows are tagged with their Item, so this finds the tapped row; it is
							// hidden at once, before the server call returns, and
							// DeleteItemHandler does nothing on success, so the row stays hidden.
							View item = itemContainer.findViewWithTag(selectedItem);
							if (item != null) {
								item.setVisibility(View.GONE);
							}
							itemDialog.dismiss();
							dialog.dismiss();
							// Both dialogs are dismissed first, so the request goes out with
							// nothing left on screen for this item.
							ItemService.deleteItem(deleteHandler, UserPrefs.getUserId(), UserPrefs.getUserToken(), selectedItem
									.getItemId());
						}
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		itemDialog.findViewById(R.id.dialog_weibo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both conditions must hold to share; a forbidden user or an item in state 2 gets
				// the forbidden message instead.
				if (!UserPrefs.isUserForbidden() && selectedItem.getState() != 2) {
					Intent intent = new Intent(getActivity(), WeiBoShareActivity.class);
					intent.putExtra("title", selectedItem.getItemName());
					intent.putExtra("price", selectedItem.getPrice());
					intent.putExtra("img", selectedItem.getImg());
					intent.putExtra("id", selectedItem.getItemId());
					intent.putExtra("desc", selectedItem.getDescription());
					startActivity(intent);
					itemDialog.dismiss();
				} else {
					showOperationForbidden();
				}
			}
		});
		itemDialog.findViewById(R.id.dialog_sms).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedItem == null) {
					Toast.makeText(getActivity().getApplicationContext(), "商品不存在",
							Toast.LENGTH_LONG).show();
				} else {
					if (!UserPrefs.isUserForbidden() && selectedItem.getState() != 2) {
						// Opens the SMS composer with no recipient and the share text built from
						// id, name and price.
						AppUtils.sendSms(getActivity(), "", AppUtils.buildShareText(selectedItem.getItemId(), selectedItem.getItemName(), selectedItem.getPrice(), true));
						itemDialog.dismiss();
					} else {
						showOperationForbidden();
					}
				}
			}
		});
		itemDialog.findViewById(R.id.dialog_copy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedItem == null) {
					Toast.makeText(getActivity().getApplicationContext(), "商品不存在",
							Toast.LENGTH_LONG).show();
				} else {
					if (!UserPrefs.isUserForbidden() && selectedItem.getState() != 2) {
						// Before Honeycomb only the older text clipboard exists; newer versions
						// need a ClipData labelled "item_copy".
						if (AppUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
							android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
									.getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(AppUtils.buildShareText(selectedItem.getItemId(), selectedItem.getItemName(), selectedItem.getPrice(), true));
							itemDialog.dismiss();
						} else {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
									.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("item_copy", AppUtils.buildShareText(selectedItem.getItemId(), selectedItem.getItemName(), selectedItem.getPrice(), true));
							clipboard.setPrimaryClip(clip);
							itemDialog.dismiss();
						}
						// Shown after either clipboard branch, once the text is copied.
						Toast.makeText(getActivity().getApplicationContext(), "商品信息已复制",
								Toast.LENGTH_LONG).show();
					} else {
						showOperationForbidden();
					}
				}
			}
		});
		itemDialog.findViewById(R.id.dialog_preview).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedItem == null) {
					Toast.makeText(getActivity().getApplicationContext(), "商品不存在",
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(getActivity(), ItemPreviewWebActivity.class);
					intent.putExtra("itemId", selectedItem.getItemId());
					startActivity(intent);
					// The slide animation must be set right after startActivity to apply to this
					// transition.
					getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					itemDialog.dismiss();
				}
			}
		});
		itemDialog.findViewById(R.id.dialog_edit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedItem == null) {
					Toast.makeText(getActivity().getApplicationContext(), "没有可以编辑的商品",
							Toast.LENGTH_LONG).show();
				} else {
					if (UserPrefs.isUserForbidden()) {
						showOperationForbidden();
					} else {
						Intent intent = new Intent(getActivity(), ItemActivity.class);
						intent.putExtra("id", selectedItem.getItemId());
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
						itemDialog.dismiss();
					}
				}
			}
		});
		itemDialog.findViewById(R.id.dialog_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedItem == null) {
					Toast.makeText(getActivity().getApplicationContext(), "没有可以删除的商品",
							Toast.LENGTH_LONG).show();
				} else {
					if (UserPrefs.isUserForbidden()) {
						showOperationForbidden();
					} else {
						// Only opens the confirmation; the deletion itself happens in its positive
						// button.
						deleteConfirmDialog.show();
					}
				}
			}
		});
		itemDialog.findViewById(R.id.dialog_weixin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UserPrefs.isUserForbidden() && selectedItem.getState() != 2) {
					// Passes 1, which shareToWeixin maps to a chat session; the friends action
					// passes 2, which maps to the timeline.
					shareToWeixin(1);
					itemDialog.dismiss();
				} else {
					showOperationForbidden();
				}
			}
		});
		itemDialog.findViewById(R.id.dialog_friends).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UserPrefs.isUserForbidden() && selectedItem.getState() != 2) {
					shareToWeixin(2);
					itemDialog.dismiss();
				} else {
					showOperationForbidden();
				}
			}
		});
		itemDialog.findViewById(R.id.dialog_qq).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked before the forbidden and state rules, so without QQ only the install
				// message appears.
				if (!AppUtils.isQqInstalled()) {
					Toast.makeText(getActivity(), "您尚未安装手机QQ", Toast.LENGTH_SHORT).show();
				} else {
					if (!UserPrefs.isUserForbidden() && selectedItem.getState() != 2) {
						Bundle params = new Bundle();
						params.putString("title", selectedItem.getItemName());
						// The link points at the item's page built from its id, and the summary is
						// the prefix plus the formatted price.
						params.putString("targetUrl", AppUtils.getItemUrl(selectedItem.getItemId()));
						params.putString("summary", "微卖价:" + AppUtils.formatPrice(selectedItem.getPrice()));
						params.putString("imageUrl", selectedItem.getImg());
						params.putInt("req_type", 1);
						params.putInt("cflag", 0);
						// The result callbacks are empty, so cancel, success and error are all
						// ignored here.
						qqShare.shareToQQ(getActivity(), params, new IUiListener() {
							@Override
							public void onCancel() {
							}

							@Override
							public void onComplete(Object arg0) {
							}

							@Override
							public void onError(UiError arg0) {
							}
						});
					} else {
						showOperationForbidden();
					}
				}
			}
		});
		itemDialog.findViewById(R.id.dialog_qzone).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppUtils.isQqInstalled()) {
					Toast.makeText(getActivity(), "您尚未安装手机QQ", Toast.LENGTH_SHORT).show();
				} else {
					if (!UserPrefs.isUserForbidden() && selectedItem.getState() != 2) {
						Bundle params = new Bundle();
						params.putInt("req_type", 1);
						params.putString("title", selectedItem.getItemName());
						params.putString("summary", "微卖价:" + AppUtils.formatPrice(selectedItem.getPrice()));
						params.putString("targetUrl", AppUtils.getItemUrl(selectedItem.getItemId()));
						// Qzone takes its images as a list, here holding the single item image,
						// where the QQ share uses one string.
						ArrayList<String> imgs = new ArrayList<String>();
						imgs.add(selectedItem.getImg());
						params.putStringArrayList("imageUrl", imgs);
						qzoneShare.shareToQzone(getActivity(), params, new IUiListener() {
							@Override
							public void onCancel() {
							}

							@Override
							public void onComplete(Object arg0) {
							}

							@Override
							public void onError(UiError arg0) {
							}
						});
					} else {
						showOperationForbidden();
					}
				}
			}
		});
		itemDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				itemDialog.dismiss();
			}
		});

		// The cast makes a fragment of another type in that container fail here rather than at
		// load time.
		pageListener = (ShelfFragment) getFragmentManager().findFragmentById(R.id.container);
	}

	/**
	 * The share objects are created in onViewCreated, so this cleanup expects the view to have
	 * been created.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		qqShare.releaseResource();
		qzoneShare.releaseResource();
	}

	/**
	 * Appends the current milliseconds to the prefix, so "item_" at millisecond 42 gives "item_42"
	 * and a null prefix gives "42".
	 */
	private String createUniqueKey(String unique) {
		return unique == null ? String.valueOf(System.currentTimeMillis()) : unique + System.currentTimeMillis();
	}

	private void showOperationForbidden() {
		Toast.makeText(getActivity(), "您的商品操作已被禁止，如有问题请联系我们：4000000000", Toast.LENGTH_LONG).show();
	}

	// scene 1 sends to a chat session, any other value to the moments timeline
	private void shareToWeixin(int scene) {
		// Checked first; without WeChat ready, no image is loaded and nothing is sent.
		if (!AppUtils.isWxReady()) {
			Toast.makeText(getActivity(), "您尚未安装微信", Toast.LENGTH_SHORT).show();
		} else {
			WXWebpageObject webpageObject = new WXWebpageObject();
			webpageObject.webpageUrl = AppUtils.getItemUrl(selectedItem.getItemId());
			final WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
			mediaMessage.title = selectedItem.getItemName();
			mediaMessage.description = "微卖价:" + AppUtils.formatPrice(selectedItem.getPrice());
			// The request is sent only inside this callback, so sharing waits for the 100x100
			// thumbnail to load or fail; a cancelled load sends nothing.
			imageLoader.loadImage(selectedItem.getImg(), new ImageSize(100, 100), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						// Without a bitmap the message still goes out, just with no thumbnail.
						mediaMessage.thumbData = BitmapUtil.bitmapToBytes(loadedImage, true);
					}
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = createUniqueKey("item_");
					req.message = mediaMessage;
					// Maps the caller's scene to the value the SDK request expects: 1 gives 0 and
					// any other value gives 1.
					req.scene = (scene == 1) ? 0 : 1;
					AppUtils.getWxApi().sendReq(req);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed load sends the share anyway, by reusing the complete path with a
					// null bitmap.
					onLoadingComplete(imageUri, view, null);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}

	private void showEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCallbackEmpty(String msg) {

	}

	/**
	 * Renders a page reply into rows, appending to earlier pages, and shows the empty view when
	 * there is nothing to show.
	 */
	public class LoadItemsHandler extends MessageHandler {
		@Override
		public void onMessageReceived(Message msg) {
			PageDTO page = (PageDTO) msg.obj;
			// Rows are built for a non-null page unless it is page 0 with a null result, or page 1
			// with an empty result; page 1 with no items thus shows the empty view and reports -1.
			if (page != null && (page.getPageNo() != 0 || page.getResult() != null)
					&& !(page.getPageNo() == 1 && page.getResult().size() == 0)) {
				// When the page number passes the total, for example page 4 of 3, the user is told
				// there is no more and state 0 is reported.
				if (page.getTotalPages() < page.getPageNo()) {
					Toast.makeText(getActivity(), "已无更多", Toast.LENGTH_SHORT).show();
					pageListener.showLoadState(0);
				}
				// Page 1 replaces the list, so a refresh starts clean, while any later page
				// appends below the existing rows.
				if (itemContainer.getChildCount() > 0 && page.getPageNo() == 1)
					itemContainer.removeAllViews();
				for (Item item : (List<Item>) page.getResult()) {
					LinearLayout itemView = (LinearLayout) getActivity().getLayoutInflater().inflate(
							R.layout.view_item_info1, null);
					final ImageView imgView = (ImageView) itemView.findViewById(R.id.item_img);
					TextView titleView = (TextView) itemView.findViewById(R.id.item_title);
					TextView priceView = (TextView) itemView.findViewById(R.id.item_price);
					TextView fixedPriceView = (TextView) itemView.findViewById(R.id.item_fixed_price);
					TextView salesView = (TextView) itemView.findViewById(R.id.item_sales);
					TextView updateTimeView = (TextView) itemView.findViewById(R.id.item_update_time);
					TextView stockView = (TextView) itemView.findViewById(R.id.item_stock);

					String priceText = String.format(getActivity().getResources().getString(
							R.string.item_price_text), AppUtils.formatPrice(item.getPrice()));
					SpannableString spanText = new SpannableString(priceText);
					// The orange colour runs from index 3 to the end of the formatted text, so
					// with a 10-character string indexes 3 to 9 are coloured.
					spanText.setSpan(new ForegroundColorSpan(getActivity().getResources()
							.getColor(R.color.text_color_orange)), 3, priceText.length(),
							SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
					priceView.setText(spanText);

					String lineThroughText = getActivity().getResources().getString(
							R.string.item_fixed_price_text);
					// With no fixed price, 0 or less, the current price fills the struck-through
					// slot instead.
					if (item.getFixedPrice() > 0) {
						lineThroughText = String.format(lineThroughText, AppUtils.formatPrice(item.getFixedPrice()));
					} else {
						lineThroughText = String.format(lineThroughText, AppUtils.formatPrice(item.getPrice()));
					}
					SpannableString lineThroughSpanText = new SpannableString(lineThroughText);
					// The strike runs from index 4 to the end, leaving the first four characters
					// of the label plain.
					lineThroughSpanText.setSpan(new StrikethroughSpan(), 4, lineThroughText.length(),
							SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
					fixedPriceView.setText(lineThroughSpanText);

					salesView.setText("销量:" + item.getSales() + "件");
					stockView.setText("库存:" + item.getStock() + "件");
					// Names may hold HTML entities; unescaping turns "&amp;" into "&" before
					// display.
					titleView.setText(StringEscapeUtils.unescapeHtml4(item.getItemName()));
					// Only month and day are shown, for example "03-07".
					updateTimeView.setText(DateUtil.formatWithPattern("MM-dd", item.getEtime()));

					String url = item.getImg();
					imageLoader.displayImage(url, imgView, displayOptions, imageListener);

					// The tag links the row to its item, for the click listener and for
					// findViewWithTag in delete.
					itemView.setTag(item);

					itemView.setOnClickListener(itemClickListener);

					itemContainer.addView(itemView);
				}
				// Hidden here so a page with rows covers a previously shown empty view, and state
				// 1 then reports success.
				emptyView.setVisibility(View.GONE);
				pageListener.showLoadState(1);
			} else {
				showEmptyView();
				pageListener.showLoadState(-1);
			}
		}

		@Override
		public void onMessageError(Message msg) {
			// interceptLogout handles a logged-out reply; any other error is ignored and the list
			// stays as it was.
			if (interceptLogout(getActivity(), msg))
				return;
		}
	}

	private View.OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rows without an Item tag are ignored, so the sheet never opens with a stale or
			// missing selection.
			Item item = (Item) v.getTag();
			if (item != null) {
				selectedItem = item;
				itemDialog.show();
			}
		}
	};

	public class DeleteItemHandler extends MessageHandler {
		@Override
		public void onMessageReceived(Message msg) {
		}

		@Override
		public void onMessageError(Message msg) {
			if (interceptLogout(getActivity(), msg))
				return;
		}

	}

	/**
	 * Both handlers are created with the fragment, so loadItems can be called before any view
	 * exists.
	 */
	private DeleteItemHandler deleteHandler = new DeleteItemHandler();
	private LoadItemsHandler loadHandler = new LoadItemsHandler();
}

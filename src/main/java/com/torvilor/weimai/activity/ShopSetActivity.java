/*
 * Lets a shop owner edit the shop passed in the "dto" extra: its name, notice, hotline, WeChat, QQ
 * and Weibo bindings, guarantee flags, portrait and background image. onCreate sorts the shop's
 * third-party list into three holders and draws the screen at once. It then fetches the guarantee
 * terms and the user record, and each reply redraws through refreshViews. Clicks open editor
 * screens under fixed request codes, and onActivityResult writes each result back into shop or a
 * holder before redrawing. Images go from the camera or gallery into tempFile, through the cropper
 * and on to ShopService.addShop, and finish broadcasts the final shop.
 */
package com.torvilor.weimai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dialog.PhotoOprDialog;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.dto.ThirdPartDTO;
import com.torvilor.weimai.dto.UserDTO;
import com.torvilor.weimai.service.IncomeService;
import com.torvilor.weimai.service.PassportService;
import com.torvilor.weimai.service.ShopService;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.LoadingDialog;
import com.torvilor.weimai.widget.crop.CropImage;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ShopSetActivity extends SwipeBackActivity implements View.OnClickListener {

    private RelativeLayout portraitLayout;

    private LinearLayout shopNameLayout;

    private LinearLayout shopBgLayout;

    private TextView nameView;

    private TextView sloganView;

    private TextView verifyView;

    private TextView telView;

    private TextView weixinView;

    private TextView qqView;

    private TextView weiboView;

    private ImageView weiboArrow, verifyArrow;

    private TextView danbaoView;

    private TextView sevenDayView;

    private ImageView portraitView;

    /**
     * Only read in this code: it picks the guarantee label and is sent as "g1" to the seven-day
     * guarantee screen.
     */
    private boolean danbaoEnabled = true;

    /**
     * Set from term "2" in loadShopInfo or from the "g2" result of request 1015; it drives the
     * seven-day label.
     */
    private boolean sevenDayGuarantee;

    /**
     * Set from term "3" in loadShopInfo and forwarded as "g3"; no view shows it.
     */
    private boolean thirdGuarantee;

    /**
     * The shop being edited. It must be non-null from onCreate on, because refreshViews and the
     * click and result handlers dereference it; replies from addShop replace it.
     */
    private ShopDTO shop;

    /**
     * The shop's "weibo" entry found in onCreate, or one added after authorization; Weibo counts
     * as bound when its id is non-empty.
     */
    private ThirdPartDTO weiboInfo;

    /**
     * Both uploads use this 640x320 frame, so the crop aspect is 640:320, which is 2:1.
     */
    private final int cropWidth = 640;

    private final int cropHeight = 320;

    private PhotoOprDialog photoChoiceDialog;

    /**
     * Current capture or copy target. Each createTempFile deletes the old file and replaces this
     * one, and the upload after cropping reads this same path.
     */
    private File tempFile;

    /**
     * Set to tempFile once a crop returns an image path; it is the file handed to addShop.
     */
    private File croppedFile;

    /**
     * User record from loadUser. It stays null until the reply arrives, and while null the verify
     * row is neither drawn nor clickable.
     */
    private UserDTO user;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions imageOptions;

    /**
     * Holds the WeChat account id, which refreshViews shows as text.
     */
    private ThirdPartDTO weixinInfo;

    private ThirdPartDTO qqInfo;

    /**
     * Set when the photo dialog opens: true for the background row, false for the portrait.
     * cropImage maps it to request 10007 or 1007.
     */
    boolean editingBackground = false;

    private LoadingDialog loadingDialog;

    /**
     * Fetches the user record through IncomeService.getBankCard with the stored id and token,
     * takes the reply's obj as a UserDTO and redraws. Errors are ignored, so user keeps its
     * previous value.
     */
    private void loadUser() {

        IncomeService.getBankCard(new MessageHandler() {

            @Override
            public void onMessageReceived(Message message) {
                user = (UserDTO) message.obj;
                refreshViews();
            }

            @Override
            public void onMessageError(Message message) {
            }
        }, UserPrefs.getUserId(), UserPrefs.getUserToken());

    }

    /**
     * save picked image to temp file
     * 
     * @param data selected image exxtra
     */
    private void saveChosenImage(Intent data) {
        InputStream in = null;
        FileOutputStream out = null;
        // Copies the picked content URI byte for byte into tempFile so the cropper can open it by
        // file path; pickImage has already created tempFile.
        try {
            in = getContentResolver().openInputStream(data.getData());
            out = new FileOutputStream(tempFile);
            // The buffer is at least 4096 bytes, and available() can only make it larger: a result
            // of 0 gives 4096, a result of 10000 gives 10000.
            byte[] buffer = new byte[Math.max(in.available(), 4096)];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Cropping starts only after the whole copy succeeds; any exception is logged and no
            // crop is launched.
            cropImage(editingBackground);
        } catch (Exception e) {
            Log.e("", "Error while creating temp file", e);
        } finally {
            // Output is closed before input, and a failure while closing is swallowed.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Launches CropImage on tempFile with a fixed 2:1 frame and a 640x320 output. The flag only
     * picks the request code, 10007 for the background and 1007 for the portrait, and
     * onActivityResult uses that code to choose which addShop argument gets the file.
     */
    private void cropImage(boolean isElipse) {
        final Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", tempFile.getPath());
        intent.putExtra("outputX", cropWidth);
        intent.putExtra("outputY", cropHeight);
        intent.putExtra("aspectX", cropWidth);
        intent.putExtra("aspectY", cropHeight);
        intent.putExtra("scale", true);
        if (isElipse) {
            startActivityForResult(intent, 10007);
        } else {
            startActivityForResult(intent, 1007);
        }

    }

    /**
     * Redraws every row from shop, user and the three holders, and may be called again after each
     * async reply. Null or empty strings become "" so stale text is cleared. Assumes shop is
     * non-null.
     */
    private void refreshViews() {
        String name = shop.getName();
        nameView.setText(StringUtils.isNotEmpty(name) ? name : "");

        String slogan = shop.getSlogan();
        sloganView.setText(StringUtils.isNotEmpty(slogan) ? slogan : "");

        // The verify row stays unchanged until the user record arrives; an empty identity means
        // not verified and shows the arrow.
        if (null != user) {
            if (TextUtils.isEmpty(user.getIdentity())) {
                verifyView.setText(R.string.shop_not_verified);
                verifyArrow.setVisibility(View.VISIBLE);
            } else {
                verifyView.setText(R.string.shop_verified);
                verifyArrow.setVisibility(View.INVISIBLE);
            }
        }

        String tel = shop.getHotline();
        telView.setText(StringUtils.isNotEmpty(tel) ? tel : "");

        // Weibo shows as bound only with a non-empty id; the id is also kept as the view's tag.
        if (null != weiboInfo && !TextUtils.isEmpty(weiboInfo.getThirdPartId())) {
            weiboView.setText(weiboInfo.getThirdPartName());
            weiboView.setTag(weiboInfo.getThirdPartId());
            weiboArrow.setVisibility(View.INVISIBLE);
        } else {
            weiboView.setText("");
            weiboArrow.setVisibility(View.VISIBLE);
        }
        if (null != weixinInfo && !TextUtils.isEmpty(weixinInfo.getThirdPartId())) {
            weixinView.setText(weixinInfo.getThirdPartId());
        } else {
            weixinView.setText("");
        }
        if (null != qqInfo && !TextUtils.isEmpty(qqInfo.getThirdPartId())) {
            qqView.setText(qqInfo.getThirdPartId());
        } else {
            qqView.setText("");
        }
        // An empty icon leaves whatever image the portrait view already shows.
        String icon = shop.getIcon();
        if (StringUtils.isNotEmpty(icon)) {
            imageLoader.displayImage(icon, portraitView, imageOptions);
        }
        danbaoView.setText(danbaoEnabled ? R.string.shop_open : R.string.shop_closed);
        sevenDayView.setText(sevenDayGuarantee ? R.string.shop_open : R.string.shop_closed);
    }

    /**
     * tempFile must exist before the gallery opens, because saveChosenImage copies into it. If it
     * can't be created, a toast appears and nothing launches; otherwise the result arrives as
     * request 1001.
     */
    private void pickImage() {
        if (!createTempFile()) {
            Toast.makeText(this, R.string.sdcard_unavailable_error, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "请选择照片"), 1001);
    }

    /**
     * The camera writes straight into tempFile through EXTRA_OUTPUT, so request 1000 can crop that
     * file without reading the returned data.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (!createTempFile()) {
            Toast.makeText(this, R.string.sdcard_unavailable_error, Toast.LENGTH_LONG).show();
        } else {
            try {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 1000);
            } catch (Exception e) {
                Log.e("", "change shop background error.", e);
            }
        }
    }

    /**
     * create tempFile
     * 
     * @return return false if tempFile creation is failed
     */
    private boolean createTempFile() {
        // Without mounted external storage nothing is deleted or created, and the method returns
        // false.
        String state = Environment.getExternalStorageState();
        boolean mounted = Environment.MEDIA_MOUNTED.equals(state);
        // Deletes the previous temp image so repeated picks don't pile up files.
        if (mounted && tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
        if (mounted) {
            String dir = Environment.getExternalStorageDirectory() + File.separator + "weimai";
            File tmpDirFile = new File(dir);
            if (!tmpDirFile.exists()) {
                // mkdir creates only the last directory level; if it fails, createNewFile below
                // throws and the method returns false.
                tmpDirFile.mkdir();
            }
            // A millisecond timestamp names each file, for example tmp_123456.jpg.
            tempFile = new File(tmpDirFile, "tmp_" + System.currentTimeMillis() + ".jpg");
            try {
                // createNewFile returns false if a file with that name already exists.
                return tempFile.createNewFile();
            } catch (Exception e) {
                Log.e("", "create output file error", e);
            }
        }
        return false;
    }

    /**
     * Fetches the terms map, keyed by term number as a string, where a value of 1 means on. For
     * {"2":1,"3":0} this turns seven-day on and the third term off. A missing key keeps the
     * current value, and a null map changes nothing but still redraws.
     */
    private void loadShopInfo() {
        ShopService.getTermsOfService(new MessageHandler() {

@SuppressWarnings("unchecked")
@Override
            public void onMessageReceived(final Message message) {
                Map<String, Integer> map = (Map<String, Integer>) message.obj;
                if (map != null) {
                    if (map.containsKey("2")) {
                        int guarantee2 = map.get("2");
                        sevenDayGuarantee = guarantee2 == 1;
                    }
                    if (map.containsKey("3")) {
                        int guarantee3 = map.get("3");
                        thirdGuarantee = guarantee3 == 1;
                    }
                }
                refreshViews();

            }

            @Override
            public void onMessageError(final Message message) {
            }
        }, UserPrefs.getUserId(), UserPrefs.getUserToken());
    }

    /**
     * Every exit, goBack included, broadcasts the current shop on the app event action with marker
     * 3 before closing, so receivers get the edits.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.setAction("com.torvilor.weimai.action.appevent");
        intent.putExtra("shop_info", shop);
        intent.putExtra(Constants.Marker.class.getName(), 3);
        sendBroadcast(intent);
        super.finish();
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Request codes: 1000 camera, 1001 gallery, 1007 and 10007 crop, 1011 WeChat, 1012 QQ, 1014
     * hotline, 1015 guarantees, 1019 name, 1020 notice, 10020 identity. Results other than OK are
     * ignored apart from the Weibo callback.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Weibo SSO handler receives every result first, whatever its code, so its
        // authorization flow can finish.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1000:
                cropImage(editingBackground);
                break;
            case 1001:
                saveChosenImage(data);
                break;
            case 1007:
            case 10007:
                // A crop result without an image path returns at once and skips the redraw.
                if (data.getStringExtra("image-path") == null)
                    return;
                croppedFile = tempFile;
                final String name = shop.getName();
                final String slogan = shop.getSlogan();
                final String tel = shop.getHotline();
                // Request 1007 (portrait) shows the cropped bitmap at once and passes the file in
                // the argument right after name; 10007 (background) passes it one position later.
                // Both replies replace shop and redraw.
                if (croppedFile != null && requestCode == 1007) {
                    portraitView.setImageBitmap(BitmapFactory.decodeFile(croppedFile.getPath()));
                    MessageHandler handler = new MessageHandler() {

                        @Override
                        public void onMessageReceived(final Message message) {
                            if (message.obj != null && message.obj instanceof ShopDTO) {
                                ShopSetActivity.this.shop = (ShopDTO) message.obj;
                                refreshViews();
                            }
                        }

                        @Override
                        public void onMessageError(final Message message) {
                        }
                    };
                    ShopService.addShop(handler, UserPrefs.getUserId(), UserPrefs.getUserToken(), name, croppedFile, null, slogan, tel, shop.getThirdParts());
                } else {
                    MessageHandler handler = new MessageHandler() {

                        @Override
                        public void onMessageReceived(final Message message) {
                            if (message.obj != null && message.obj instanceof ShopDTO) {
                                ShopSetActivity.this.shop = (ShopDTO) message.obj;
                                refreshViews();
                            }
                        }

                        @Override
                        public void onMessageError(final Message message) {
                        }
                    };
                    ShopService.addShop(handler, UserPrefs.getUserId(), UserPrefs.getUserToken(), name, null, croppedFile, slogan, tel, shop.getThirdParts());
                }
                break;
            case 1011:
                // The WeChat editor returns the shop it received plus the new id. A newly created
                // holder lives only in this field and is not added to shop's third-party list.
                shop = (ShopDTO) data.getSerializableExtra("shop_info");
                String content = data.getStringExtra("content");
                if (weixinInfo == null) {
                    weixinInfo = new ThirdPartDTO();
                }
                weixinInfo.setThirdPartId(content);
                break;
            case 1012:
                shop = (ShopDTO) data.getSerializableExtra("shop_info");
                String content2 = data.getStringExtra("content");
                if (qqInfo == null) {
                    qqInfo = new ThirdPartDTO();
                }
                qqInfo.setThirdPartId(content2);
                break;
            // Hotline, name and notice edits change only the local shop; nothing is sent to the
            // server here, and the change leaves with the finish broadcast.
            case 1014:
                String content3 = data.getStringExtra("content");
                shop.setHotline(content3);
                break;
            case 1015:
                // Only "g2" is read back; the other flags keep their values.
                boolean guarantee2 = data.getBooleanExtra("g2", false);
                sevenDayGuarantee = guarantee2;
                break;
            case 1019:
                String content4 = data.getStringExtra("content");
                shop.setName(content4);
                break;
            case 1020:
                String content5 = data.getStringExtra("content");
                shop.setSlogan(content5);
                break;
            case 10020:
                // The identity screen has returned, so the user is reloaded. loadUser redraws on
                // its reply, which is why the shared redraw below is skipped.
                loadUser();
                return;
            }
            // Runs for every OK code except 10020 and an aborted crop, including codes no case
            // handles.
            refreshViews();
        }
    }

    /**
     * Does nothing until a shop is present. Editor rows open BindThirdPartActivity with a title,
     * the current value as "content" when non-empty, the shop, and a bind_type from 1 to 5, each
     * under its own request code.
     */
    @Override
    public void onClick(final View v) {
        if (shop == null)
            return;
        switch (v.getId()) {
        // Both image rows share one dialog; editingBackground remembers which image it is for
        // until the crop returns.
        case R.id.iv_shop_bg:
            editingBackground = true;
            photoChoiceDialog.show();
            break;
        case R.id.rv_portrait:
        case R.id.iv_portrait:
            editingBackground = false;
            photoChoiceDialog.show();
            break;
        case R.id.ly_shop_name:
        case R.id.tv_shop_name:
            Intent intent = new Intent(this, BindThirdPartActivity.class);
            intent.putExtra("title", getString(R.string.shop_name));
            String name = shop.getName();
            if (StringUtils.isNotEmpty(name)) {
                intent.putExtra("content", name);
            }
            intent.putExtra("shop_info", shop);
            intent.putExtra("bind_type", 1);
            startActivityForResult(intent, 1019);
            break;
        case R.id.ly_shop_notice:
            intent = new Intent(this, BindThirdPartActivity.class);
            intent.putExtra("title", getString(R.string.shop_notice));
            String slogan = shop.getSlogan();
            if (StringUtils.isNotEmpty(slogan)) {
                intent.putExtra("content", slogan);
            }
            intent.putExtra("shop_info", shop);
            intent.putExtra("bind_type", 2);
            startActivityForResult(intent, 1020);
            break;
        case R.id.ly_shop_verify:
            if (null != user) {
                // Opens identity verification only while the user is unverified; for a verified
                // user the row does nothing.
                if (TextUtils.isEmpty(user.getIdentity())) {
                    intent = new Intent();
                    if (TextUtils.isEmpty(user.getIdentity())) {
                        intent.setClass(this, IdentityActivity.class);
                        intent.putExtra("source", -1);
                        startActivityForResult(intent, 10020);
                    }
                }
            }
            break;
        case R.id.ly_shop_tel:
            intent = new Intent(this, BindThirdPartActivity.class);
            intent.putExtra("title", getString(R.string.shop_tel));
            String tel = shop.getHotline();
            if (StringUtils.isNotEmpty(tel)) {
                intent.putExtra("content", tel);
            }
            // Only the hotline editor receives "strict".
            intent.putExtra("strict", 1);
            intent.putExtra("shop_info", shop);
            intent.putExtra("bind_type", 3);
            startActivityForResult(intent, 1014);
            break;
        case R.id.ly_shop_weixin:
            intent = new Intent(this, BindThirdPartActivity.class);
            intent.putExtra("title", getString(R.string.shop_weixin));
            if (null != weixinInfo) {
                String content = weixinInfo.getThirdPartId();
                if (StringUtils.isNotEmpty(content)) {
                    intent.putExtra("content", content);
                }
            }
            intent.putExtra("shop_info", shop);
            intent.putExtra("bind_type", 4);
            startActivityForResult(intent, 1011);
            break;

        case R.id.ly_shop_qq:
            intent = new Intent(this, BindThirdPartActivity.class);
            intent.putExtra("title", getString(R.string.shop_qq));
            if (null != qqInfo) {
                String content = qqInfo.getThirdPartId();
                if (StringUtils.isNotEmpty(content)) {
                    intent.putExtra("content", content);
                }
            }
            intent.putExtra("shop_info", shop);
            intent.putExtra("bind_type", 5);
            startActivityForResult(intent, 1012);
            break;
        case R.id.ly_shop_weibo:
            // Authorization starts only when no Weibo name is bound, so a bound row does nothing.
            // The new SsoHandler is kept so onActivityResult can forward results to it.
            if (weiboInfo == null || StringUtils.isEmpty(weiboInfo.getThirdPartName())) {
                ssoHandler = new SsoHandler(this, authInfo);
                ssoHandler.authorize(new WeiboLoginListener());
            }
            break;

        // Both guarantee rows return through 1015; only the seven-day row passes the current
        // flags.
        case R.id.ly_shop_danbao:
            intent = new Intent(this, GuaranteeActivity.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, 1015);
            break;
        case R.id.ly_shop_7tian:
            intent = new Intent(this, GuaranteeActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("g1", danbaoEnabled);
            intent.putExtra("g2", sevenDayGuarantee);
            intent.putExtra("g3", thirdGuarantee);
            startActivityForResult(intent, 1015);
            break;
        case R.id.tv_preview:
            if (shop != null) {
                intent = new Intent(this, ShopPreviewActivity.class);
                intent.putExtra("href", shop.getUrl());
                intent.putExtra("shop", shop);
                startActivity(intent);
            }
            break;
        case R.id.tv_barcode:
            if (shop != null) {
                intent = new Intent(this, ShopQRCodeActivity.class);
                intent.putExtra("href", shop.getUrl());
                intent.putExtra("shop", shop);
                startActivity(intent);
            }
            break;
        case R.id.tv_share:
            if (shop != null) {

                intent = new Intent(this, SuccessActivityV2.class);
                intent.putExtra("shareUrl", shop.getUrl());
                intent.putExtra("itemName", shop.getName());
                // Falls back to a fixed default image URL when the shop has no icon.
                String iconUrl = TextUtils.isEmpty(shop.getIcon()) ? "http://static.shopapp.example/icon/ic_default_person.png"
                        : shop.getIcon();
                intent.putExtra("itemImg", iconUrl);
                intent.putExtra("source", 5);
                startActivity(intent);
            }
            break;
        // These ids are buttons of photoChoiceDialog, which was built with this activity as its
        // listener.
        case R.id.from_photo:
            pickImage();
            photoChoiceDialog.dismiss();
            break;
        case R.id.from_take:
            takePhoto();
            photoChoiceDialog.dismiss();
            break;
        }
    }

    /**
     * Handles the Weibo SSO result. On success it stores the uid and user name in weiboInfo,
     * adding a new "weibo" entry to the shop's list only the first time. It then saves the third
     * parts through addShop with both images null and redraws from the reply. Cancel and error
     * only show a toast.
     */
    class WeiboLoginListener implements WeiboAuthListener {
        @Override
        public void onComplete(final Bundle values) {
            // The label is set before the server reply so the name appears immediately.
            weiboView.setText(values.getString("userName"));
            PassportService.followUser(values.getString("access_token"));
            if (weiboInfo == null) {
                weiboInfo = new ThirdPartDTO();
                weiboInfo.setThirdPartType("weibo");
                shop.getThirdParts().add(weiboInfo);
            }
            weiboInfo.setThirdPartId(values.getString("uid"));
            weiboInfo.setThirdPartName(values.getString("userName"));
            String name = shop.getName();
            String slogan = shop.getSlogan();
            String tel = shop.getHotline();
            MessageHandler handler = new MessageHandler() {
                @Override
                public void onMessageReceived(final Message message) {
                    if (message.obj != null && message.obj instanceof ShopDTO) {
                        ShopSetActivity.this.shop = (ShopDTO) message.obj;
                        refreshViews();
                    }
                }

                @Override
                public void onMessageError(final Message message) {
                }
            };
            ShopService.addShop(handler, UserPrefs.getUserId(), UserPrefs.getUserToken(), name, null, null, slogan, tel, shop.getThirdParts());

        }

        @Override
        public void onCancel() {
            Toast.makeText(ShopSetActivity.this, "微博授权取消", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(final WeiboException wbException) {
            Toast.makeText(ShopSetActivity.this, "微博授权出错:" + wbException.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Built in onCreate and handed to each new SsoHandler.
     */
    private AuthInfo authInfo;

    /**
     * Stays null until the Weibo row is clicked; onActivityResult checks for that.
     */
    private SsoHandler ssoHandler;

    @Override
        @SuppressLint("NewApi")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_shop);
        TextView tittle = (TextView) findViewById(R.id.webViewTitle);
        tittle.setText(getString(R.string.title_shop_set));
        View leftView = findViewById(R.id.title_left_button);
        leftView.setClickable(true);

        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_img).showImageForEmptyUri(R.drawable.ic_default_img)
                .showImageOnFail(R.drawable.ic_default_img).cacheInMemory(true).cacheOnDisk(false).considerExifParams(true).build();
        loadingDialog = new LoadingDialog(this, 1, true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // The caller must supply a shop whose third-party list is non-null. Entries are sorted by
        // type into the holders, and a later entry of a type overrides an earlier one.
        shop = (ShopDTO) getIntent().getSerializableExtra("dto");
        for (ThirdPartDTO part : shop.getThirdParts()) {
            if (part.getThirdPartType().equals("weibo")) {
                weiboInfo = part;
            } else if (part.getThirdPartType().equals("weixin")) {
                weixinInfo = part;
            } else if (part.getThirdPartType().equals("qq")) {
                qqInfo = part;
            }
        }
        authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://oauth.example/oauth2/default.html", "all");
        portraitView = (ImageView) findViewById(R.id.iv_portrait);
        nameView = (TextView) findViewById(R.id.tv_shop_name);
        portraitLayout = (RelativeLayout) findViewById(R.id.rv_portrait);
        shopNameLayout = (LinearLayout) findViewById(R.id.ly_shop_name);
        sloganView = (TextView) findViewById(R.id.tv_shop_notice);
        verifyView = (TextView) findViewById(R.id.tv_shop_verify);
        telView = (TextView) findViewById(R.id.tv_shop_tel);
        weixinView = (TextView) findViewById(R.id.tv_shop_weixin);
        qqView = (TextView) findViewById(R.id.tv_shop_qq);
        weiboView = (TextView) findViewById(R.id.tv_shop_weibo);
        weiboArrow = (ImageView) findViewById(R.id.weibo_arrow);
        verifyArrow = (ImageView) findViewById(R.id.verify_arrow);
        danbaoView = (TextView) findViewById(R.id.tv_shop_danbao);
        sevenDayView = (TextView) findViewById(R.id.tv_shop_7tian);
        shopBgLayout = (LinearLayout) findViewById(R.id.iv_shop_bg);

        // The first draw uses only the passed shop; the guarantee flags and verify state fill in
        // when the two requests below return.
        refreshViews();

        findViewById(R.id.iv_portrait).setOnClickListener(this);
        findViewById(R.id.tv_shop_name).setOnClickListener(this);
        findViewById(R.id.ly_shop_notice).setOnClickListener(this);
        findViewById(R.id.ly_shop_verify).setOnClickListener(this);
        findViewById(R.id.ly_shop_tel).setOnClickListener(this);
        findViewById(R.id.ly_shop_weixin).setOnClickListener(this);
        findViewById(R.id.ly_shop_qq).setOnClickListener(this);
        findViewById(R.id.ly_shop_weibo).setOnClickListener(this);
        findViewById(R.id.ly_shop_danbao).setOnClickListener(this);
        findViewById(R.id.ly_shop_7tian).setOnClickListener(this);
        findViewById(R.id.tv_preview).setOnClickListener(this);
        findViewById(R.id.tv_barcode).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);

        portraitLayout.setOnClickListener(this);
        shopNameLayout.setOnClickListener(this);
        shopBgLayout.setOnClickListener(this);

        loadShopInfo();
        loadUser();
        photoChoiceDialog = new PhotoOprDialog(this, this);
    }
}

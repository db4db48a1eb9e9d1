/*
 * Shows and edits the signed-in user's shop account: nickname, sex, avatar and default address. On
 * create it fetches the shop through ShopService and fills the views in refreshInfo, and every
 * resume refetches the default address. Avatar changes go through one shared temp file on external
 * storage: a gallery pick is copied into it or the camera writes into it, then CropImage is
 * started on it, and a crop result with request code 1007 uploads that file. Nickname and sex
 * edits update the shop and resend it through saveShopInfo. The shop field is null until the first
 * fetch returns, so several paths return early on it.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dialog.PhotoOprDialog;
import com.torvilor.weimai.dialog.SexSelectDialog;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.dto.v4.Address;
import com.torvilor.weimai.net.acc.AddressDefaultAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.AdrrDefaultParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.service.ShopService;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.CircleImageView;
import com.torvilor.weimai.widget.crop.CropImage;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

public class AccountInfoActivity extends SwipeBackActivity implements
		View.OnClickListener, SexSelectDialog.SexSelectListener {

	/**
	 * Both values serve as the output size and as the aspect ratio, so crops always come out
	 * square, 320 by 320.
	 */
	private int cropWidth = 320;
	private int cropHeight = 320;

	/**
	 * Replaced by createTempImageFile on each avatar pick, then read by startCrop and by the
	 * upload in onActivityResult, so it must stay in place until the crop result arrives.
	 */
	private File tempImageFile;

	private CircleImageView avatarView;
	private TextView sexView;
	private TextView nickView;
	private TextView addressView;

	private SexSelectDialog sexDialog;
	private PhotoOprDialog portraitDialog;

	private ShopDTO shop;

	private void refreshInfo() {
		nickView.setText(shop.getName());
		if (StringUtils.isNotEmpty(shop.getIcon())) {
			ImageLoader.getInstance().displayImage(shop.getIcon(), avatarView);
		}

		// Sex code 2 shows the male string, and any other value, including 0, shows the female
		// string.
		sexView.setText(shop.getSex() == 2 ? R.string.male : R.string.female);
	}

	private void copyUriToTempFile(Intent data) {
		InputStream reader = null;
		FileOutputStream writer = null;
		try {
			// data.getData() is the content URI that the gallery chooser returns for request 1001.
			reader = this.getContentResolver().openInputStream(data.getData());

			writer = new FileOutputStream(tempImageFile);
			// available() may report 0 for content streams, so keep a minimum buffer size
			byte[] buffer = new byte[Math.max(reader.available(), 4096)];
			int readLength;
			while ((readLength = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, readLength);
			}

			// The crop starts only after the whole copy has succeeded; an exception skips it and
			// leaves the temp file as it was created.
			startCrop(false);

		} catch (Exception e) {
			Log.e("", "Error while creating temp file", e);

		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}

	}

	/**
	 * The flag only picks the request code: false gives 1007, which onActivityResult uploads, and
	 * true gives 10007, which it accepts but does not upload. Both pickers pass false.
	 */
	private void startCrop(boolean crop) {
		Intent intent = new Intent(AccountInfoActivity.this, CropImage.class);
		intent.putExtra("image-path", tempImageFile.getPath());
		intent.putExtra("outputX", cropWidth);
		intent.putExtra("outputY", cropHeight);
		intent.putExtra("aspectX", cropWidth);
		intent.putExtra("aspectY", cropHeight);
		intent.putExtra("scale", true);

		if (crop) {
			startActivityForResult(intent, 10007);
		} else {
			startActivityForResult(intent, 1007);
		}
	}

	private void loadShopInfo() {
		ShopService.getShopInfo(new MessageHandler() {

			@Override
			public void onMessageReceived(Message msg) {

				// Assigned even when null, so a failed fetch leaves the views untouched and the
				// shop field null.
				shop = (ShopDTO) msg.obj;
				if (shop != null) {
					refreshInfo();
				}
			}

			@Override
			public void onMessageError(Message msg) {

			}
		}, UserPrefs.getUserId(), UserPrefs.getUserToken());

	}

	private void loadDefaultAddress() {
		AdrrDefaultParams params = new AdrrDefaultParams();
		// The base callbacks receive a BaseApiResult and cast it to CommonApiResult before
		// delegating; failures are ignored, so the address view keeps its previous text.
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			public void handleResult(CommonApiResult<Address> response) {
				if (response != null && response.getData() != null) {
					addressView.setText(Address.toStr(response.getData()));
				}
			}

			public void handleFailure(int code,
					CommonApiResult<Address> error) {

			}

			@Override
			public void onFailure(int code, BaseApiResult result) {
				handleFailure(code, (CommonApiResult) result);
			}

			@Override
			public void onSuccess(BaseApiResult result) {
				handleResult((CommonApiResult) result);
			}

		};

		AddressDefaultAcc acc = new AddressDefaultAcc(params, handler);
		acc.access();
	}

	private void pickFromGallery() {
		// The temp file is created before the chooser opens so that copyUriToTempFile has a
		// destination.
		if (!createTempImageFile()) {
			Toast.makeText(this, R.string.sdcard_unavailable_error,
					Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent();

		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		this.startActivityForResult(
				Intent.createChooser(intent, "请选择照片"),
				1001);
	}

	private void takePhoto() {
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		if (!createTempImageFile()) {
			Toast.makeText(this, R.string.sdcard_unavailable_error,
					Toast.LENGTH_LONG).show();
			return;
		}

		try {
			// The camera writes the full image into the temp file, and the 1000 result then crops
			// that same file without reading the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(tempImageFile));
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 1000);
		} catch (Exception e) {
			Log.e("", "change shop background error.", e);
		}
	}

	private boolean createTempImageFile() {

		boolean sdExist = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());

		// The previous temp file is deleted so each pick leaves one file; the new name is tmp_
		// followed by System.currentTimeMillis().
		if (sdExist && tempImageFile != null && tempImageFile.exists()) {
			tempImageFile.delete();
		}

		if (sdExist) {
			String dir = Environment.getExternalStorageDirectory()
					+ File.separator + "weimai";
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdir();
			}

			tempImageFile = new File(folder, "tmp_" + System.currentTimeMillis()
					+ ".jpg");
			try {
				// createNewFile returns false when the name already exists, which counts as
				// failure here, and an unmounted card also ends in false.
				return tempImageFile.createNewFile();
			} catch (Exception e) {

				Log.e("", "create output file error", e);
			}
		}

		return false;
	}

	private void saveShopInfo() {
		if (shop == null) {
			return;
		}
		// Sends sex as 1 when the sex text equals the literal and 2 otherwise, so it follows
		// sexView's text rather than the shop's own sex field; the remaining arguments pass null.
		ShopService.addShop(new MessageHandler() {

			@Override
			public void onMessageReceived(Message msg) {

			}

			@Override
			public void onMessageError(Message msg) {

			}
		}, UserPrefs.getUserId(), UserPrefs.getUserToken(), shop.getName(),
				null, null, shop.getSlogan(), shop.getHotline(), null,
				sexView.getText().toString().equals("女") ? 1 : 2);

	}

	@Override
	public void onSexSelected(String sex) {

		sexView.setText(sex);

		// Saved at once; the shop's own sex field is not updated here.
		saveShopInfo();
	}

	public void goBack(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker, camera or crop leaves tempImageFile created but unused.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 1001:
			copyUriToTempFile(data);
			break;
		case 1000:
			startCrop(false);
			break;
		case 1007:
		case 10007:
			String path = data.getStringExtra("image-path");
			if (path == null || shop == null) {
				return;
			}

			String name = shop.getName();
			String slogan = shop.getSlogan();
			String hotline = shop.getHotline();

			// Only request 1007 previews the cropped file and uploads it, while 10007 passes the
			// checks and stops. On success the returned shop replaces the local one and the views
			// refresh.
			if (tempImageFile != null && requestCode == 1007) {
				avatarView.setImageBitmap(BitmapFactory.decodeFile(tempImageFile.getPath()));
				ShopService.addShopWithThirdParts(new MessageHandler() {

					@Override
					public void onMessageReceived(Message msg) {
						if (msg.obj != null && msg.obj instanceof ShopDTO) {

							shop = (ShopDTO) msg.obj;
							refreshInfo();
						}
					}

					@Override
					public void onMessageError(Message msg) {

					}
				}, UserPrefs.getUserId(), UserPrefs.getUserToken(), name,
						tempImageFile, null, slogan, hotline,
						shop.getThirdParts());
			}

			break;
		case 1019:
			String nick = data.getStringExtra("content");
			// The nickname screen is only opened when shop is non-null, as checked in onClick.
			shop.setName(nick);
			nickView.setText(shop.getName());
			saveShopInfo();
			break;
		case 1020:
			String descript = data.getStringExtra("content");
			// The slogan is stored locally only and goes out with the next nickname or sex save.
			shop.setSlogan(descript);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ly_portrait:
			portraitDialog.show();
			break;
		case R.id.ly_nick:
			if (shop == null) {
				break;
			}

			Intent intent = new Intent(this, NickModifyActivity.class);
			intent.putExtra("ORG_NICK", shop.getName());

			startActivityForResult(intent, 1019);
			break;
		case R.id.ly_sex:
			sexDialog.show();
			break;
		case R.id.ly_address:
			startActivity(new Intent(this, AddressListActivity.class));
			break;
		case R.id.from_photo:
			pickFromGallery();
			// The dialog closes after the chooser launches, and also after the storage toast.
			portraitDialog.dismiss();
			break;
		case R.id.from_take:
			takePhoto();
			portraitDialog.dismiss();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);

        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitleText(getResources().getString(R.string.title_account_info));

		avatarView = (CircleImageView) findViewById(R.id.v_portrait);
		sexView = (TextView) findViewById(R.id.tv_sex);
		nickView = (TextView) findViewById(R.id.tv_nick);
		addressView = (TextView) findViewById(R.id.tv_address); 

		findViewById(R.id.ly_address).setOnClickListener(this);
		findViewById(R.id.ly_sex).setOnClickListener(this);
		findViewById(R.id.ly_portrait).setOnClickListener(this);
		findViewById(R.id.ly_nick).setOnClickListener(this);

		sexDialog = new SexSelectDialog(this, this);
		portraitDialog = new PhotoOprDialog(this, this);

		// Views and dialogs must already exist here, since refreshInfo and the listeners use them.
		loadShopInfo();

	}

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a default changed in AddressListActivity shows on return.
        loadDefaultAddress();
    }

}

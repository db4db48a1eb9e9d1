/*
 * Encodes a string as a QR code with ZXing, optionally draws a logo over its centre, and writes
 * the result to a file as JPEG. saveQrCode builds a black-and-white ARGB bitmap from the bit
 * matrix and calls overlayLogo only when a logo is given. It returns true only if compression to
 * the file succeeds.
 */
package com.torvilor.weimai.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrCodeGenerator {

	/**
	 * Returns null when the code bitmap is null, zero-sized or fails to compose. It returns the
	 * code unchanged when the logo is null or zero-sized, and otherwise returns a new bitmap with
	 * the logo on top.
	 */
	private static Bitmap overlayLogo(Bitmap qrcode, Bitmap logo)
	{
		if (null==qrcode)
			return null;
		if (null==logo)
			return qrcode;
		
		int qrcodeW = qrcode.getWidth();
		int qrcodeH = qrcode.getHeight();
		int logoW = logo.getWidth();
		int logoH = logo.getHeight();
		
		if (0==qrcodeW || 0==qrcodeH)
			return null;
		if (0==logoW || 0==logoH)
			return qrcode;
		
		// The scale makes the logo one fifth of the code's width. For example, a 500 px code and a
		// 200 px logo give 500/5/200 = 0.5, so the logo is drawn 100 px wide.
		float ratio = qrcodeW*1.0f/5/logoW;
		
		Bitmap newmap = Bitmap.createBitmap(qrcodeW, qrcodeH, Bitmap.Config.ARGB_8888);
		
		try {
			Canvas canvas = new Canvas(newmap);
			canvas.drawBitmap(qrcode, 0, 0, null); //画出二维码图
			// Scaling is done around the centre, and the logo is placed at its centred unscaled
			// position, so it stays centred after scaling.
			canvas.scale(ratio, ratio, qrcodeW/2, qrcodeH/2); //scale logo
			canvas.drawBitmap(logo, (qrcodeW-logoW)/2, (qrcodeH-logoH)/2, null); //画logo
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		} catch (Exception e) {
			newmap = null;
			e.getStackTrace();
		}

		return newmap;
	}
	
	public static boolean saveQrCode(String str, int width, int height, Bitmap logo, String filepath)
	{
		boolean ret = false;
		// A null or empty string returns false without creating the file.
		if(null==str || "".equals(str)){
			return false;
		}
		
		try { 
			Map<EncodeHintType, Object> hst = new HashMap<EncodeHintType, Object>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Level H is the highest error correction ZXing offers, which leaves the code readable
			// even when the logo covers part of it.
			hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			BitMatrix bitMatrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, width, height, hst); 
			// Pixels are stored row by row, so a module at (x, y) goes to index y*width+x. For
			// example, x 3 and y 2 with width 100 give index 203.
			int[] pixels = new int[width * height]; 

			for (int y = 0; y < height; y++) { 
				for (int x = 0; x < width; x++) { 
					if (bitMatrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000; //QRCODE_COLOR_BLACK;
					} else {
						pixels[y * width + x] = 0xffffffff; //QRCODE_COLOR_WHITE; 
					}
				} 
			} 

			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height); 
			if(null!=logo){
				bitmap = overlayLogo(bitmap, logo); //bitmap合成
			}
			if(null!=bitmap){
				// JPEG at quality 100; it stores no alpha, which is harmless here because every
				// pixel written is opaque.
				ret =  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(filepath));
			}
		} catch (WriterException e) { 
			e.printStackTrace(); 
		} catch (IOException e) {
			e.printStackTrace(); 
		}
		return ret;
	}
}

/*
 * Turns prices into styled SpannableStrings for display. Float yuan amounts are first rounded to
 * whole fen, then split into a yuan part and a two-digit fen part and prefixed with ¥. Spans then
 * enlarge the yuan digits, color parts of the text, or both. Each method builds its own text and
 * hard-codes its own span offsets, so an offset must change whenever the label text in front of
 * the price changes.
 */
package com.torvilor.weimai.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class PriceFormatter {
	public static SpannableString yuanPrice(float price) {
		// Rounding to whole fen avoids float artifacts. For example, 3.05f * 100 is close to 305
		// and rounds to 305, which gives yuan "3" and fen "5".
		int fen = Math.round(price * 100);
		
		String yuan = String.valueOf(fen/100);
		String f= String.valueOf(fen%100);
		// Pads a single-digit fen value so that 305 fen prints as "3.05" rather than "3.5".
		if( f.length() == 1)
			f = "0"+f;
		
		 String priceDesc =  "¥"+yuan+"." + f;
		 
		 SpannableString ss = new SpannableString(priceDesc);
		 
		 AbsoluteSizeSpan aspan1 = new AbsoluteSizeSpan(18, true);
		 // Offset 1 skips the ¥ sign, so for "¥12.50" only "12" is drawn at 18 dip.
		 ss.setSpan(aspan1, 1, 1+yuan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 return ss;
	}
	
	public static SpannableString salesStatus(float price, String sales) {
		int fen = Math.round(price * 100);
		
		String yuan = String.valueOf(fen/100);
		String f= String.valueOf(fen%100);
		if( f.length() == 1)
			f = "0"+f;
		
		String priceDesc = yuan +"." + f;
		 
		String desc = "¥"+priceDesc + " " + sales + "人正在分销";
		// ¥ sits at index 0 and the price fills 1 to priceDesc.length(), so fromPos is the index
		// of the space. The colored span covers that space plus the sales text: "¥12.50 37…"
		// colors indices 6 to 8.
		int fromPos = priceDesc.length()+1;
		
		 SpannableString ss = new SpannableString(desc);
		 ss.setSpan(new ForegroundColorSpan(Color.parseColor("#db2013")), fromPos, fromPos+sales.length()+1,
		            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 return ss;
	}
	
	/**
	 * Takes an amount already in fen, so there is no rounding step; 1250 gives "12" and "50".
	 */
	public static SpannableString totalPrice(int fen ) {
		
		String yuan = String.valueOf(fen/100);
		String f= String.valueOf(fen%100);
		if( f.length() == 1)
			f = "0"+f;
		
		 String priceDesc =  "合计：¥" + yuan+"." + f;
		 
		 SpannableString ss = new SpannableString(priceDesc);
		 // The label before ¥ is three characters long, so index 3 is ¥. The color runs from ¥ to
		 // the end, and the size span from 4 covers only the yuan digits: 1250 fen colors "¥12.50"
		 // and enlarges "12".
		 ss.setSpan(new ForegroundColorSpan(Color.parseColor("#db2013")), 3, priceDesc.length(),
		            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 AbsoluteSizeSpan aspan = new AbsoluteSizeSpan(18, true);
		 ss.setSpan(aspan, 4, 4+yuan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 return ss;
	}
	
	public static SpannableString distributorCount( String count) {

		String priceDesc =  count + "人正在分销";
		 
		 SpannableString ss = new SpannableString(priceDesc);
		 // Only the count characters are colored; the suffix keeps the view's default color.
		 ss.setSpan(new ForegroundColorSpan(Color.parseColor("#db2013")), 0, count.length(),
		            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 return ss;
	}
	
	public static SpannableString profitText(float price) {
		
		int fen = Math.round(price * 100);
		
		String yuan = String.valueOf(fen/100);
		String f= String.valueOf(fen%100);
		if( f.length() == 1)
			f = "0"+f;
		
		String priceDesc = "利润:"+ "¥"+yuan+"." + f+"/件";
		 
		 SpannableString ss = new SpannableString(priceDesc);
		 // Uses the same offsets as totalPrice because this label is also three characters long.
		 // The color here also covers the trailing per-piece suffix.
		 ss.setSpan(new ForegroundColorSpan(Color.parseColor("#db2013")), 3, priceDesc.length(),
		            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 AbsoluteSizeSpan aspan = new AbsoluteSizeSpan(18, true);
		 ss.setSpan(aspan, 4, 4+yuan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 return ss;
	}
	
	public static SpannableString priceText(float price) {
		int fen = Math.round(price * 100);
		
		String yuan = String.valueOf(fen/100);
		String f= String.valueOf(fen%100);
		if( f.length() == 1)
			f = "0"+f;
		
		 String priceDesc = "¥"+yuan+"." + f ;
		 
		 SpannableString ss = new SpannableString(priceDesc);
		 // Colors the whole string, then enlarges only the yuan digits starting after ¥.
		 ss.setSpan(new ForegroundColorSpan(Color.parseColor("#db2013")), 0, priceDesc.length(),
		            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 AbsoluteSizeSpan aspan = new AbsoluteSizeSpan(18, true);
		 ss.setSpan(aspan, 1, 1+yuan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 return ss;
	}

}

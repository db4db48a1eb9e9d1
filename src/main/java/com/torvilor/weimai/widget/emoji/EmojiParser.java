/*
 * Turns emoji codes in text into inline images. convertToEmoji finds each bracketed token, looks
 * up its drawable name in EmojiUtils, and places an ImageSpan over the token's characters, so the
 * text itself is unchanged. One shared instance holds the application context, and creating it
 * loads the emoji table.
 */
package com.torvilor.weimai.widget.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字中的表情文字（如“[微笑]”）换成表情图片
 */
public class EmojiParser {

    /**
     * Matches "[", then one or more characters that are not brackets, then "]"; in "[[a]" only
     * "[a]" matches.
     */
    private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");
    private static EmojiParser instance;

    private final Context context;

    public static synchronized EmojiParser getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the long-lived singleton does not keep an
            // activity alive.
            instance = new EmojiParser(context.getApplicationContext());
        }
        return instance;
    }

    private EmojiParser(Context context) {
        this.context = context;
        EmojiUtils.getInstace().getFileText(context);
    }

    public SpannableStringBuilder convertToEmoji(String text) {
        // Null text is treated as empty and produces an empty builder.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        Matcher matcher = EMOJI_PATTERN.matcher(builder);
        while (matcher.find()) {
            Drawable drawable = getEmojiDrawable(matcher.group());
            if (drawable != null) {
                // Unknown tokens stay as plain text; matched ones keep their code characters
                // underneath the image span.
                builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /** 表情文字对应的图片（已设好大小），不是表情或没有图片时为 null */
    Drawable getEmojiDrawable(String character) {
        String faceName = EmojiUtils.getInstace().getFaceName(character);
        if (faceName == null) {
            return null;
        }
        // The drawable is found by name at runtime; 0 means no drawable has that name.
        int resId = context.getResources().getIdentifier(faceName, "drawable", context.getPackageName());
        if (resId == 0) {
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(resId);
        // Images are 20dp square (60px at density 3); the bounds are set here because ImageSpan
        // draws a drawable at its bounds.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}

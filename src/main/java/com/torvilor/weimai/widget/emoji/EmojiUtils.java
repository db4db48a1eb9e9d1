/*
 * Reads the emoji table from an asset into a list of ChatEmoji in file order, plus a map from code
 * text to drawable name. getFileText must run before lookups, and both EmojiParser and
 * FaceRelativeLayout call it first; once the list holds entries, later calls return at once. All
 * access is synchronized on the single instance, so loading and reading cannot interleave.
 */
package com.torvilor.weimai.widget.emoji;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情表：从 assets/emoji 读入，每行“图片名,[文字]”，如 “emoji_1.png,[微笑]”；
 * 图片为同名（去掉扩展名）的 drawable 资源。
 */
public class EmojiUtils {

    private static final String EMOJI_FILE = "emoji";
    private static final EmojiUtils INSTANCE = new EmojiUtils();

    private final List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
    private final Map<String, String> faceNames = new HashMap<String, String>();

    public static EmojiUtils getInstace() {
        return INSTANCE;
    }

    private EmojiUtils() {
    }

    /** 读入表情表（只读一次） */
    public synchronized void getFileText(Context context) {
        // The table counts as loaded once the list is non-empty; if the asset is missing or has no
        // valid lines, each call tries to read it again.
        if (!emojis.isEmpty()) {
            return;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(EMOJI_FILE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int comma = line.indexOf(',');
                // Lines are skipped when they have no comma, when the comma is first (empty file
                // name), or when it is last (empty code).
                if (comma <= 0 || comma == line.length() - 1) {
                    continue;
                }
                String fileName = line.substring(0, comma).trim();
                int dot = fileName.lastIndexOf('.');
                // Only the last extension is removed: "emoji_1.png" becomes "emoji_1", and a name
                // with no dot or a leading dot is kept whole.
                String faceName = dot > 0 ? fileName.substring(0, dot) : fileName;
                // The code is everything after the first comma, trimmed.
                String character = line.substring(comma + 1).trim();
                ChatEmoji emoji = new ChatEmoji();
                // The id is 0 when no drawable has this name.
                emoji.setId(context.getResources().getIdentifier(faceName, "drawable", context.getPackageName()));
                emoji.setFaceName(faceName);
                emoji.setCharacter(character);
                emojis.add(emoji);
                // For a duplicate code, the map keeps the last name while the list keeps every
                // entry.
                faceNames.put(character, faceName);
            }
        } catch (IOException e) {
            // 没有表情表时不显示表情
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    synchronized List<ChatEmoji> getEmojis() {
        // Callers get a read-only copy, so neither they nor later loads can change each other's
        // view of the list.
        return Collections.unmodifiableList(new ArrayList<ChatEmoji>(emojis));
    }

    /** 表情文字对应的图片名，不是表情时为 null */
    synchronized String getFaceName(String character) {
        return faceNames.get(character);
    }
}

/*
 * Emoji picker built entirely in code: a 7-column grid with one cell per loaded emoji plus a final
 * delete cell. Tapping an emoji inserts its code, turned into an image span, at the cursor of the
 * EditText passed to setEditText. The delete cell removes the character before the cursor, or the
 * whole emoji code when the cursor follows one. Taps do nothing until setEditText is called.
 */
package com.torvilor.weimai.widget.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 表情面板：表格列出所有表情，点击把表情插入输入框，最后一格为删除键。
 * 面板内容在代码中生成，布局文件中只需放一个空的 FaceRelativeLayout。
 */
public class FaceRelativeLayout extends RelativeLayout {

    /**
     * Label for the delete cell; the cell is identified by its position, not by this text.
     */
    private static final String DELETE_KEY = "⌫";

    private EditText editText;
    private List<ChatEmoji> emojis;
    private final GridView gridView;

    public FaceRelativeLayout(Context context) {
        this(context, null);
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        EmojiUtils.getInstace().getFileText(context);
        // A snapshot taken once; changes to the table later are not reflected in the grid.
        emojis = EmojiUtils.getInstace().getEmojis();

        int spacing = (int) (6 * getResources().getDisplayMetrics().density);
        gridView = new GridView(context);
        gridView.setNumColumns(7);
        gridView.setVerticalSpacing(spacing);
        gridView.setHorizontalSpacing(spacing);
        gridView.setPadding(spacing, spacing, spacing, spacing);
        gridView.setAdapter(new FaceAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size is the extra last cell that getCount adds.
                if (position == emojis.size()) {
                    deleteBeforeCursor();
                } else {
                    insertEmoji(emojis.get(position));
                }
            }
        });
        addView(gridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    private void insertEmoji(ChatEmoji emoji) {
        if (editText == null) {
            return;
        }
        // With no selection, getSelectionStart returns -1; clamping it to 0 inserts at the start
        // of the text.
        int start = Math.max(0, editText.getSelectionStart());
        // The code is inserted at the selection start, so any selected text is kept rather than
        // replaced.
        editText.getText().insert(start,
                EmojiParser.getInstance(getContext()).convertToEmoji(emoji.getCharacter()));
    }

    /** 删除光标前一个字符；光标前是表情文字时整个删掉 */
    private void deleteBeforeCursor() {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int end = editText.getSelectionStart();
        // With the cursor at the start there is nothing to delete.
        if (end <= 0) {
            return;
        }
        int start = end - 1;
        // In "hi[smile]" with the cursor at 9, index 8 is "]", the search back finds "[" at 2, and
        // if "[smile]" is a known code, characters 2 to 9 are deleted; otherwise only the "]" is
        // removed.
        if (text.charAt(start) == ']') {
            int open = text.toString().lastIndexOf('[', start);
            if (open >= 0 && EmojiUtils.getInstace().getFaceName(text.subSequence(open, end).toString()) != null) {
                start = open;
            }
        }
        text.delete(start, end);
    }

    private class FaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return emojis.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position < emojis.size() ? emojis.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, so any compound drawable from their previous use is
            // cleared first.
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setCompoundDrawables(null, null, null, null);
            if (position == emojis.size()) {
                cell.setText(DELETE_KEY);
                return cell;
            }
            ChatEmoji emoji = emojis.get(position);
            Drawable drawable = EmojiParser.getInstance(getContext()).getEmojiDrawable(emoji.getCharacter());
            if (drawable != null) {
                // The text is cleared when an image is shown, so a recycled cell's old label does
                // not remain.
                cell.setText("");
                cell.setCompoundDrawables(null, drawable, null, null);
            } else {
                // When no drawable exists, the cell shows the code text instead.
                cell.setText(emoji.getCharacter());
            }
            return cell;
        }
    }
}

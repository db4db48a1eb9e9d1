/*
 * One choice row in the sort filter popup, made of a text label and a check icon. It keeps its own
 * selected flag, and setSelected recolors the label and shows the icon only when selected.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.weimai.R;

public class SearchFilterPopItemView extends FrameLayout{

    private TextView titleView;
    private ImageView iconView;
    private String filterChoice;
    /**
     * isSelected and setSelected read and write only this field; super.setSelected is never
     * called, so View's own selected state is left as it was.
     */
    private boolean selected;

    public SearchFilterPopItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public SearchFilterPopItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchFilterPopItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public SearchFilterPopItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }


    private void initViews(){
        inflate(getContext(), R.layout.vw_search_filter_pop_item, this);
        titleView = (TextView)findViewById(R.id.tv_filter_choice);
        iconView = (ImageView)findViewById(R.id.iv_filter_choice);
    }

    public String getFilterChoice() {
        return filterChoice;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Stores the label text that SearchFilterPopView reports as the chosen sort option.
     */
    public void setFilterChoice(String filterChoice) {
        this.filterChoice = filterChoice;
        titleView.setText(this.filterChoice);
    }

    @Override
    public void setSelected(boolean selected) {

        this.selected = selected;
        // Selected rows get the selected color and a VISIBLE icon. Others get the unselected color
        // and GONE, which also removes the icon's space from the layout.
        if(this.selected ){
            titleView.setTextColor(getResources().getColor(R.color.search_filter_selected));
            iconView.setVisibility(View.VISIBLE);
        }else{
            titleView.setTextColor(getResources().getColor(R.color.search_filter_unselected));
            iconView.setVisibility(View.GONE);
        }
    }
}

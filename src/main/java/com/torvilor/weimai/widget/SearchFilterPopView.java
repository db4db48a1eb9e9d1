/*
 * A dropdown panel offering five sort orders, with at most one selected. initViews inflates the
 * five item views, labels them from string resources, routes their clicks and clicks on the panel
 * background to onClick, and preselects the zonghe item. Tapping an item selects it by view id;
 * the panel then hides itself and tells the listener it was dismissed. Tapping the background only
 * hides the panel and reports the dismissal. Selection changes are reported as the item's label
 * text, not its id.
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

import com.torvilor.weimai.R;

import org.apache.commons.lang3.StringUtils;

public class SearchFilterPopView extends FrameLayout implements View.OnClickListener {

    private SearchFilterPopItemView zongheItem;
    private SearchFilterPopItemView xinpinItem;
    private SearchFilterPopItemView favItem;
    private SearchFilterPopItemView priceAscItem;
    private SearchFilterPopItemView priceDescItem;

    private ChoiceChangeListener choiceChangeListener;

    /**
     * View id of the selected item, or 0 for none; getCurrentChoice looks the item up by this id.
     */
    private int currentChoiceId;

    public SearchFilterPopView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public SearchFilterPopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchFilterPopView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public SearchFilterPopView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews(){
        inflate(getContext(), R.layout.vw_search_filter_pop, this);
        zongheItem = (SearchFilterPopItemView)findViewById(R.id.spv_zonghe);
        xinpinItem = (SearchFilterPopItemView)findViewById(R.id.spv_xinpin);
        favItem = (SearchFilterPopItemView)findViewById(R.id.spv_fav);
        priceAscItem = (SearchFilterPopItemView)findViewById(R.id.spv_prive_asc);
        priceDescItem = (SearchFilterPopItemView)findViewById(R.id.spv_price_desc);

        zongheItem.setFilterChoice(getResources().getString(R.string.order_zonghe));
        xinpinItem.setFilterChoice(getResources().getString(R.string.order_xinpin));
        favItem.setFilterChoice(getResources().getString(R.string.order_fav));
        priceAscItem.setFilterChoice(getResources().getString(R.string.order_price_asc));
        priceDescItem.setFilterChoice(getResources().getString(R.string.order_price_desc));

        zongheItem.setOnClickListener(this);
        xinpinItem.setOnClickListener(this);
        favItem.setOnClickListener(this);
        priceAscItem.setOnClickListener(this);
        priceDescItem.setOnClickListener(this);
        this.setOnClickListener(this);

        // Runs before any listener can be set, so this initial selection is never reported through
        // onChoiceChanged.
        this.setCurrentChoiceId(R.id.spv_zonghe);
    }

    public String getCurrentChoice(){
        // A nonzero id must belong to a SearchFilterPopItemView inside this panel, because the
        // looked-up view is cast and used directly.
        if(currentChoiceId != 0){
            SearchFilterPopItemView t = (SearchFilterPopItemView)this.findViewById(currentChoiceId);
            return t.getFilterChoice();
        }
        return "";
    }

    public ChoiceChangeListener getOnChoiceChangeListener() {
        return choiceChangeListener;
    }

    @Override
    public void onClick(View view) {
        // A click on the panel itself, outside the items, dismisses without changing the choice.
        if(view != this){
            setCurrentChoiceId(view.getId());
        }
        // The selection change and its callback come before hiding, so a listener receives
        // onChoiceChanged and then onDismissed.
        this.setVisibility(View.GONE);

        if(this.choiceChangeListener != null){
            this.choiceChangeListener.onDismissed();
        }
    }

    public void setCurrentChoiceId(int currentChoiceId) {
        // Clearing all five first keeps at most one item selected. An id that matches no case is
        // still stored, but it leaves every item unselected.
        zongheItem.setSelected(false);
        xinpinItem.setSelected(false);
        favItem.setSelected(false);
        priceAscItem.setSelected(false);
        priceDescItem.setSelected(false);
        this.currentChoiceId = currentChoiceId;
        switch (currentChoiceId){
            case R.id.spv_zonghe:
                zongheItem.setSelected(true);
                break;
            case R.id.spv_xinpin:
                xinpinItem.setSelected(true);
                break;
            case R.id.spv_fav:
                favItem.setSelected(true);
                break;
            case R.id.spv_prive_asc:
                priceAscItem.setSelected(true);
                break;
            case R.id.spv_price_desc:
                priceDescItem.setSelected(true);
                break;
        }

        // The listener fires on every call whose label is non-empty, even when the same item is
        // chosen again.
        String currentChoise = this.getCurrentChoice();
        if(StringUtils.isNotEmpty(currentChoise) && this.choiceChangeListener != null){
            this.choiceChangeListener.onChoiceChanged(currentChoise);
        }
    }

    public void setOnChoiceChangeListener(ChoiceChangeListener choiceChangeListener) {
        this.choiceChangeListener = choiceChangeListener;
    }

    /**
     * onChoiceChanged receives the label text of the chosen item; onDismissed fires after each tap
     * that hides the panel.
     */
    public interface ChoiceChangeListener{
        void onChoiceChanged(String choiceName);
        void onDismissed();
    }
}

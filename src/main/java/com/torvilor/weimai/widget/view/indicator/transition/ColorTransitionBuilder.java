/*
 * Tints the first TextView inside each tab with a color between the unselected and selected
 * colors, using the selection fraction the indicator reports. No color is applied until setColor
 * has been called.
 */
package com.torvilor.weimai.widget.view.indicator.transition;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvilor.weimai.widget.view.color.ColorEvaluator;
import com.torvilor.weimai.widget.view.indicator.IndicatorView;

/**
 * 标签文字颜色随选中程度在未选中色和选中色之间渐变
 */
public class ColorTransitionBuilder implements IndicatorView.OnTransitionListener {

    private ColorEvaluator colorEvaluator;

    public ColorTransitionBuilder setColor(int selectColor, int unSelectColor) {
        // The evaluator runs from the unselected color to the selected one over 100 steps, so
        // fraction 0 gives the unselected color. Returns this so calls can be chained.
        colorEvaluator = new ColorEvaluator(unSelectColor, selectColor, 100);
        return this;
    }

    @Override
    public void onTransition(View view, int position, float selectPercent) {
        TextView textView = findTextView(view);
        if (textView != null && colorEvaluator != null) {
            // The cast truncates, so 0.999 becomes step 99, one step short of the selected color.
            textView.setTextColor(colorEvaluator.getColor((int) (selectPercent * 100)));
        }
    }

    private static TextView findTextView(View view) {
        // Searches depth-first and returns the first TextView found, or null if there is none.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView textView = findTextView(group.getChildAt(i));
                if (textView != null) {
                    return textView;
                }
            }
        }
        return null;
    }
}

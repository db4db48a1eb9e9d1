/*
 * Custom-drawn toggle: a rounded track, green when on and light grey when off, with a white round
 * thumb at the right or left end. A click flips the state through setChecked and then notifies the
 * listener. setChecked and init change the state without any callback. If the hosting context
 * implements OnCheckedListener, it becomes the listener by default, and init replaces it.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开/关，用户切换时回调 OnCheckedListener
 */
public class SwitchButton extends View implements View.OnClickListener {

    public interface OnCheckedListener {
        void onCheckedChanged(boolean isChecked, View view);
    }

    private static final int ON_COLOR = 0xFF4CD964;
    private static final int OFF_COLOR = 0xFFE5E5E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked = false;
    private OnCheckedListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        // With this, a hosting screen that implements the interface receives toggles without any
        // explicit wiring.
        if (context instanceof OnCheckedListener) {
            // 所在界面实现了监听时由它接收切换（init 可另设）
            listener = (OnCheckedListener) context;
        }
    }

    /** 设置初始状态和监听（不回调） */
    public void init(boolean checked, OnCheckedListener listener) {
        this.listener = listener;
        // setChecked never calls the listener, so init can restore a saved state without firing a
        // change.
        setChecked(checked);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        // The state is flipped before the callback, so the listener receives the new value.
        setChecked(!checked);
        if (listener != null) {
            listener.onCheckedChanged(checked, this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 50x30dp; resolveSize keeps that under an AT_MOST spec and uses the
        // given size under EXACTLY.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A corner radius of half the height makes both ends of the track semicircles.
        float radius = height / 2;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        paint.setColor(checked ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The thumb is inset by 8% of the height: with a 60px height, radius 30 and inset 4.8 give
        // a thumb radius of 25.2, leaving a 4.8px ring of track colour around it.
        float inset = height * 0.08f;
        float thumbRadius = radius - inset;
        // Centring the thumb one radius in from the chosen end lines it up with that end's
        // semicircle.
        float cx = checked ? rect.right - radius : rect.left + radius;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, rect.centerY(), thumbRadius, paint);
    }
}

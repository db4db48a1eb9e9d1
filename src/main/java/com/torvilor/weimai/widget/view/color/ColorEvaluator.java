/*
 * Computes colors between two ARGB values by blending each 8-bit channel separately, at a fraction
 * given as a step out of a fixed step count.
 */
package com.torvilor.weimai.widget.view.color;

/**
 * 两个颜色之间按步数做 ARGB 线性插值
 */
public class ColorEvaluator {

    private final int startColor;
    private final int endColor;
    private final int steps;

    public ColorEvaluator(int startColor, int endColor, int steps) {
        this.startColor = startColor;
        this.endColor = endColor;
        // Guards the later division; a count of zero or less acts as a single step.
        this.steps = steps <= 0 ? 1 : steps;
    }

    /** 第 step 步的颜色：0 为起始色，steps 为结束色 */
    public int getColor(int step) {
        // Steps outside 0..steps are clamped. For example, white to black over 100 steps at step
        // 50 gives each channel round(127.5) = 128, so the result is 0xFF808080.
        float fraction = Math.max(0, Math.min(steps, step)) / (float) steps;
        // The unsigned shift keeps the alpha byte in 0..255 even when the top bit is set.
        int a = blend(startColor >>> 24, endColor >>> 24, fraction);
        int r = blend((startColor >> 16) & 0xff, (endColor >> 16) & 0xff, fraction);
        int g = blend((startColor >> 8) & 0xff, (endColor >> 8) & 0xff, fraction);
        int b = blend(startColor & 0xff, endColor & 0xff, fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int blend(int from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }
}

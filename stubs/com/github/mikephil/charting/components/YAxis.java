/* Stand-in for MPAndroidChart 2.x's YAxis (not served by any registry): the value axis; whether it starts at zero. */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    private int labelCount = 6;
    private boolean startAtZero = true;

    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isStartAtZeroEnabled() {
        return startAtZero;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }
}

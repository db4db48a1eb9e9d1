/* Stand-in for MPAndroidChart 2.x's ILineDataSet (not served by any registry): what the line chart reads from a line's data. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    float getLineWidth();

    float getCircleRadius();

    int getCircleColor(int index);

    boolean isDrawFilledEnabled();

    int getFillColor();

    int getFillAlpha();

    ValueFormatter getValueFormatter();
}

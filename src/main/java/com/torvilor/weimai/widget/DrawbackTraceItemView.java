/*
 * Draws one step of a refund progress timeline: title, time, optional detail text, a marker and a
 * connecting line. setTrace stores the position and binds the trace. The first position gets a
 * distinct marker, and the last position hides the line below it. The total step count is read
 * from the view's tag, which must be set before setTrace.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.DrawbackTraceInfo;

import org.apache.commons.lang3.StringUtils;

public class DrawbackTraceItemView extends RelativeLayout {

	private ImageView flagView;
	private TextView traceTitleView;
	private TextView traceTimeView;
	private TextView traceDescView;
	private View lineView;
	
	private int position;
	private DrawbackTraceInfo trace;
	
	public DrawbackTraceItemView(Context context) {
		super(context);
		initView();
	}
	
	private void bindTrace() {
		traceTitleView.setText(trace.getTitle());
		traceTimeView.setText(trace.getAdd_time());
		
		// Only position 0 gets the new-step marker; every other position gets the plain round one.
		if (position == 0) {
			flagView.setImageResource(R.drawable.ic_drawback_newround);
		} else {
			flagView.setImageResource(R.drawable.ic_drawback_round);
		}
		
		if (StringUtils.isEmpty(trace.getInfo())) {
			traceDescView.setVisibility(GONE);
		} else {
			traceDescView.setVisibility(VISIBLE);
			traceDescView.setText(trace.getInfo());
		}
		
		// The tag must hold an integer string; with no tag the line keeps its previous visibility.
		// With tag "5", position 4 hides the line.
		if (getTag() != null) {
			int count = Integer.parseInt(getTag().toString());
			
			if (position == count-1) {
				lineView.setVisibility(GONE);
			} else {
				lineView.setVisibility(VISIBLE);
			}
		}
	}
	
	private void initView() {
		inflate(getContext(), R.layout.vw_drawback_trace, this);
		setBackgroundColor(getResources().getColor(R.color.bg_drawback_trace_red));
		
		flagView = (ImageView) findViewById(R.id.flag_drawback_item);
		traceTitleView = (TextView) findViewById(R.id.title_drawback_item);
		traceDescView = (TextView) findViewById(R.id.desc_drawback_item);
		traceTimeView = (TextView) findViewById(R.id.time_drawback_item);
		lineView = findViewById(R.id.line_drawback_item);
	}
	
	public void setTrace(DrawbackTraceInfo trace, int position) {
		this.position = position;
		
		// Passing the same trace object again skips rebinding, so a change of position alone does
		// not refresh the marker or the line.
		if (trace != null && this.trace != trace) {
			this.trace = trace;
			bindTrace();
		}
	}
}

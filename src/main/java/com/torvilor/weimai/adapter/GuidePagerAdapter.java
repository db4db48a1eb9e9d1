/*
 * Pages a fixed list of guide views in a view pager and leads from the last page to the main
 * screen. When the last page is instantiated, it records the first open and wires a leftward swipe
 * on that page and a tap on the entrance text to navigateToMain. navigateToMain starts the main
 * activity with a slide transition and then finishes this activity.
 */
package com.torvilor.weimai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.MainActivityV3;
import com.torvilor.weimai.util.UserPrefs;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
	private float touchStartX;
	private List<View> pages;
	private Activity activity;

	public GuidePagerAdapter(Activity activity, List<View> pages) {
		this.activity = activity;
		this.pages = pages;
	}

	private void navigateToMain() {
		// This guard stops the main screen from starting twice: a swipe fires many move events,
		// and once finish() has run, those later events return here.
		if (this.activity.isFinishing()) {
			return;
		}
		Intent intent = new Intent(this.activity, MainActivityV3.class);
		this.activity.startActivity(intent);
		this.activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		this.activity.finish();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(this.pages.get(position));
	}

	@Override
	public int getCount() {
		return this.pages == null ? 0 : this.pages.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(this.pages.get(position));

		// This runs every time the pager instantiates the last page, not just once, so the
		// listeners are set again and firstOpenned is called again.
		if (position == getCount() - 1) {
			UserPrefs.firstOpenned();

			// swiping left on the last page opens the main screen
			container.findViewById(R.id.guide_last_page).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						GuidePagerAdapter.this.touchStartX = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						break;
					case MotionEvent.ACTION_MOVE:
						// A swipe counts once the finger is more than 10 pixels left of where it
						// went down; for example, down at x=300 and now at 285 gives 15, which
						// opens the main screen.
						if (GuidePagerAdapter.this.touchStartX - event.getX() > 10) {
							navigateToMain();
						}
						v.performClick();
						break;
					}

					return true;
				}
			});

			((TextView) container.findViewById(R.id.guide_entrance)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigateToMain();
				}
			});

			container.findViewById(R.id.guide_last_page).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		return this.pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

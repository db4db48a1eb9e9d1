/*
 * Hosts the market screen: a ViewPager of tabs bound to a scrolling tab indicator, plus an image
 * and a search area that react to clicks. onCreateView inflates the layout, caches the activity's
 * support FragmentManager and registers this fragment's handler in HandlerRegistry under key -1.
 * initViews then reads rootView and fragmentManager, so it must run only after onCreateView. The
 * pager adapter, both click listeners and the handler are each given this fragment.
 */
package com.torvilor.weimai.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvilor.weimai.R;
import com.torvilor.weimai.service.HandlerRegistry;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.widget.view.indicator.ScrollIndicatorView;
import com.torvilor.weimai.widget.view.indicator.slidebar.ColorScrollBar;
import com.torvilor.weimai.widget.view.indicator.transition.ColorTransitionBuilder;
import com.torvilor.weimai.widget.view.indicator.ScrollIndicatorViewPager;

@SuppressLint("HandlerLeak")
public class MarketFragmentV4 extends Fragment {
	
	 	public static MarketFragmentV4 instance = null;


		protected ViewPager viewPager;	

        protected MarketPagerAdapter adapter= null;
		private MarketPagerAdapter pagerAdapter;
		private FragmentManager fragmentManager;
        protected ScrollIndicatorView indicatorView;
        private ImageView pagerAllImage;
        private RelativeLayout searchDefaultLayout;

		private View rootView;
		LayoutInflater layoutInflater;
		ScrollIndicatorViewPager indicatorBinder;

       
		/**
		 * Needs rootView from onCreateView; called earlier, the first findViewById call throws a
		 * NullPointerException.
		 */
		final void initViews(){

			
		    	 pagerAllImage=(ImageView)rootView.findViewById(R.id.pagerall);
		    	 searchDefaultLayout=(RelativeLayout)rootView.findViewById(R.id.market_search_default);
		    	 
		    	 // Builds the adapter with the FragmentManager that onCreateView took from the
		    	 // activity.
		    	 pagerAdapter=new MarketPagerAdapter(this,fragmentManager);
		    	 viewPager = (ViewPager)rootView.findViewById(R.id.markect_pager);
		    	 indicatorView=(ScrollIndicatorView)rootView.findViewById(R.id.pagerindicator);
		    	 
		     			 
		    	 indicatorView.setScrollBar(new ColorScrollBar(getActivity(),indicatorView,
		    			 Color.parseColor("#FFdb2013"), 5));
		    	 
			    //自定义indicatorView过渡颜色
			    indicatorView.setOnTransitionListener(new ColorTransitionBuilder()
			    				.setColor(Color.parseColor("#FFdb2013"),Color.parseColor("#FF6f727b")));
			    // Keeps two pages on each side of the current one alive, so nearby tabs are not
			    // rebuilt on every swipe.
			    viewPager.setOffscreenPageLimit(2); 
			    // Links the indicator and pager so that each one tracks the other's selected page.
			    indicatorBinder = new ScrollIndicatorViewPager(indicatorView, viewPager);   
			    layoutInflater = LayoutInflater.from(getActivity());
			    // The adapter goes through the binder so the indicator and the pager get their
			    // pages from the same source.
			    indicatorBinder.setAdapter(pagerAdapter);
			    indicatorView.setSplitAuto(false);
			    indicatorView.setPinnedTabView(true);

			    // The 5 dp shadow height is turned into pixels for the current screen density.
			    indicatorView.setPinnedShadow(R.drawable.tabshadow, DensityUtil.dipToPx(getActivity(), 5.0F)); 
			    indicatorView.setPinnedTabBgColor(Color.WHITE);

		    	 
			    pagerAllImage.setOnClickListener(new PagerAllClickListener(this));
			    searchDefaultLayout.setOnClickListener(new SearchDefaultClickListener(this));
			    
		}

		 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		        rootView = inflater.inflate(R.layout.fragment_market4, container, false);
		        this.fragmentManager =this.getActivity().getSupportFragmentManager();
		        // The handler field is already set here, because field initializers run when the
		        // fragment is constructed, before any lifecycle callback.
		        HandlerRegistry.register(-1, handler);
		        return rootView;
		    }
		
		

		Handler handler = new MarketHandler(this);
		
		

}

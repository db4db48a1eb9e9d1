/*
 * Builds a horizontal strip of agent item cards from a list of ItemAgent records. newInstance
 * stores the list on the instance and also puts a serialized copy into the arguments. onCreate
 * reads that copy back and looks up an ItemAgentFragment by the item_agent id. onCreateView then
 * inflates one fixed-width card per record. A record with a nonzero id shows its image, name,
 * profit and price, and its clicks go to the ItemAgentFragment's listener; a record with a zero id
 * becomes a placeholder card that opens MarketActivityV2.
 */
package com.torvilor.weimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.MarketActivityV2;
import com.torvilor.weimai.model.ItemAgent;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class AgentListFragment extends Fragment {

    /**
     * Shared by all instances, like the options below.
     */
    protected static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Each image slot shows ic_default_img while loading, for an empty URI and on failure, and
     * loaded images are cached both in memory and on disk.
     */
    protected static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_default_img).showImageForEmptyUri(R.drawable.ic_default_img)
            .showImageOnFail(R.drawable.ic_default_img).cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).build();

    /**
     * Resolved in onCreate from the fragment manager; every real item card uses its click
     * listener, so it has to be found before onCreateView runs.
     */
    private ItemAgentFragment agentFragment;

    private List<ItemAgent> agents = new ArrayList<ItemAgent>();

    /**
     * With a null list no arguments are set, so the field keeps its empty list and the view has no
     * cards. The ArrayList copy is what gets put into the Bundle as a Serializable, and that copy
     * is what survives re-creation.
     */
    public static AgentListFragment newInstance(List<ItemAgent> agents) {
        AgentListFragment fragment = new AgentListFragment();
        if (agents != null) {
            fragment.agents = agents;
            Bundle args = new Bundle();
            args.putSerializable("agents", new ArrayList<ItemAgent>(agents));
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Replaces the list assigned by newInstance with the Bundle copy, so a fragment
            // recreated by the system still has its data.
            agents = (List<ItemAgent>) getArguments().getSerializable("agents");
        }
        agentFragment = (ItemAgentFragment)getFragmentManager().findFragmentById(R.id.item_agent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams rootViewParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootView.setOrientation(Gravity.LEFT | Gravity.TOP);
        rootView.setLayoutParams(rootViewParams);

        // An empty list returns the bare container, so agentFragment is never used in that case.
        if (agents.size() == 0) {
            return rootView;
        }

        for (ItemAgent agent : agents) {
            LinearLayout layout = null;
            // Each card is 108dp wide with an 8dp left margin, so n cards take n*116dp across;
            // three cards, for example, take 348dp.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(getActivity(), 108),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            itemParams.setMargins(DensityUtil.dpToPx(getActivity(), 8), 0, 0, 0);
            if (agent.getId() != 0) {
                layout = (LinearLayout)inflater.inflate(R.layout.view_item_agent, container, false);
                layout.setOnClickListener(agentFragment.getItemClickListener());

                ImageView imageView = (ImageView)layout.findViewById(R.id.item_img);
                TextView itemNameText = (TextView)layout.findViewById(R.id.item_name_text);
                TextView itemProfit = (TextView)layout.findViewById(R.id.item_profit);
                TextView itemPrice = (TextView)layout.findViewById(R.id.item_price);
                imageLoader.displayImage(agent.getImgs(), imageView, displayOptions);
                itemNameText.setText(agent.getItemname());
                String itemProfitString = String.format(getResources().getString(R.string.item_profit_text), AppUtils.formatPrice(agent.getProfit()));
                SpannableString itemProfitSpanText = new SpannableString(itemProfitString);
                // Only the text from index 2 to the end is colored orange. For a 10-character
                // string, characters 2 through 9 change color and the first two keep the default
                // color.
                itemProfitSpanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_orange)), 2, itemProfitString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                itemProfit.setText(itemProfitSpanText);
                itemPrice.setText("售价:￥" + AppUtils.formatPrice(agent.getPrice()));

                // Storing the record as the view's tag lets a listener that receives this view
                // read the agent back.
                layout.setTag(agent);

            } else {
                // A zero id marks a placeholder slot. Its card starts MarketActivityV2 rather than
                // using the shared listener.
                layout = (LinearLayout)inflater.inflate(R.layout.view_empty_item_agent, container, false);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MarketActivityV2.class);
                        startActivity(intent);
                    }
                });
            }
            rootView.addView(layout, itemParams);
        }
        return rootView;
    }

}

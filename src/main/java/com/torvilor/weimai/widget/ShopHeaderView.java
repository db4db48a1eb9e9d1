/*
 * Header panel for the shop page that fills itself from three asynchronous requests started in
 * initView: a bank-card lookup that shows or hides the verified badge, an overview request that
 * fills income, today's visitors and order count, and a news request that shows the first headline
 * and starts a Timer that cycles through the rest. Shop profile data arrives separately through
 * bindShop, which loads the avatar, name and background and switches on the icons of linked
 * accounts. newsItems and newsIndex are shared by the timer thread and onClick, so a tap on the
 * headline opens the item the timer last moved to. The timer runs on its own thread until
 * stopNewsRotation is called.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.IncomeActivity;
import com.torvilor.weimai.activity.SimpleWebActivity;
import com.torvilor.weimai.activity.StatisticsActivity;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.dto.ThirdPartDTO;
import com.torvilor.weimai.dto.UserDTO;
import com.torvilor.weimai.dto.v4.ListData;
import com.torvilor.weimai.dto.v4.ShopNewItem;
import com.torvilor.weimai.dto.v4.ShopOverview;
import com.torvilor.weimai.net.acc.ShopNewsAcc;
import com.torvilor.weimai.net.acc.ShopOverviewAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.requestparams.ShopNewsParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.service.IncomeService;
import com.torvilor.weimai.util.UserPrefs;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class ShopHeaderView extends FrameLayout implements View.OnClickListener {
    private ImageView backgroundImage;
    private CircleImageView personImage;
    private TextView nameText;
    private TextView topLineText;
    private View verifyBadge;
    private TextView guestTodayText;
    private TextView incomeText;
    private TextView orderCountText;
    private ImageView weixinIcon;
    private ImageView weiboIcon;
    private ImageView qqIcon;
    private ShopDTO shop;
    /**
     * One Timer per view, created with the instance; java.util.Timer starts its own background
     * thread, and once cancelled it cannot schedule tasks again.
     */
    private Timer newsTimer = new Timer();
    /**
     * Index of the headline on screen. It starts at 0 to match the first title that showNews sets;
     * the timer thread writes it and onClick reads it.
     */
    private int newsIndex = 0;
    /**
     * Stays null until a news response arrives with a non-empty list, which is why the timer task
     * and onClick both check for null and empty before reading it.
     */
    private List<ShopNewItem> newsItems;
    /**
     * Set from msg.obj in the getUser callback.
     */
    private UserDTO user;

    /**
     * Every constructor ends in initView, so each way of creating the view inflates the layout and
     * fires the same three requests.
     */
    public ShopHeaderView(Context context) {
        super(context);
        initView();
    }

    public ShopHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShopHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Attaches the layout to this FrameLayout; every findViewById below depends on it having
        // run first.
        inflate(getContext(), R.layout.view_shop_header, this);
        setBackgroundColor(getResources().getColor(R.color.bg_gray_comm));

        verifyBadge = findViewById(R.id.shop_is_verify);
        backgroundImage = (ImageView) findViewById(R.id.iv_shop_bg);
        personImage = (CircleImageView) findViewById(R.id.shop_person_img);
        nameText = (TextView) findViewById(R.id.shop_name);
        weixinIcon = (ImageView) findViewById(R.id.weixin_bind);
        weiboIcon = (ImageView) findViewById(R.id.weibo_bind);
        qqIcon = (ImageView) findViewById(R.id.qq_bind);
        guestTodayText = (TextView) findViewById(R.id.tv_guest_today);
        incomeText = (TextView) findViewById(R.id.tv_income_amount);
        orderCountText = (TextView) findViewById(R.id.tv_order_count);
        topLineText = (TextView) findViewById(R.id.tv_shop_top_line);

        // The clickable containers and the headline all share this listener, and onClick tells
        // them apart by view id.
        findViewById(R.id.ly_income_amont).setOnClickListener(this);
        findViewById(R.id.ly_guest_today).setOnClickListener(this);
        findViewById(R.id.ly_order_count).setOnClickListener(this);
        topLineText.setOnClickListener(this);

        // The three requests start in this order but finish in any order; each callback writes
        // only to its own views, so the order does not matter.
        getUser();
        getShopOverview();
        getShopNews();

    }

    // Shows the next news headline every two seconds.
    private void startNewsRotation() {
        // The first run comes after 2000 ms and then every 2000 ms. Because showNews has already
        // displayed item 0, the first tick shows item 1; with three items the index goes 0, 1, 2,
        // 0.
        newsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked on every tick because the task runs on the timer thread and makes no
                // assumption about the list's state.
                if (newsItems != null && newsItems.size() != 0) {
                    newsIndex = (newsIndex + 1) % newsItems.size();
                    final ShopNewItem item = newsItems.get(newsIndex);
                    // The task runs on the Timer's thread, so the text change is posted to the UI
                    // thread, where views must be updated.
                    topLineText.post(new Runnable() {
                        @Override
                        public void run() {
                            topLineText.setText(item.getTitle());
                        }
                    });
                }
            }
        }, 2000, 2000);
    }

    private void getShopNews() {
        ShopNewsParams params = new ShopNewsParams();
        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
            public void showNews(CommonApiResult<ListData<ShopNewItem>> messageData) {
                // All four checks have to pass; a null or empty list leaves the headline text
                // untouched and starts no rotation.
                if (messageData != null && messageData.getData() != null && messageData.getData().getList() != null && !messageData.getData().getList().isEmpty()) {
                    newsItems = messageData.getData().getList();
                    ShopNewItem item = newsItems.get(0);
                    topLineText.setText(item.getTitle());
                    // Rotation starts only here, after a successful non-empty response. Each call
                    // schedules another task on the same timer.
                    startNewsRotation();
                }
            }

            public void handleNewsFailure(int statusCode, CommonApiResult<ListData<ShopNewItem>> response) {
                // Passes the application context to the base handler's shared failure handling, so
                // that handling does not hold on to this view's context.
                handleCommonFailure(ShopHeaderView.this.getContext().getApplicationContext(), statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, BaseApiResult result) {
                // Unchecked cast from the base result; the generic element type is not checked at
                // runtime.
                handleNewsFailure(statusCode, (CommonApiResult) result);
            }

            @Override
            public void onSuccess(BaseApiResult result) {
                showNews((CommonApiResult) result);
            }
        };
        new ShopNewsAcc(params, handler).access();
    }

    private void getShopOverview() {
        FairyParams params = new FairyParams();
        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
            public void showOverview(CommonApiResult<ShopOverview> shopOverview) {
                if (shopOverview != null && shopOverview.getData() != null) {
                    ShopOverview overview = shopOverview.getData();
                    // Two decimal places in the default locale, e.g. 12.5 becomes "12.50".
                    incomeText.setText(String.format("%.2f", overview.getIncome()));
                    // Concatenating with "" turns the count into a String before setText, e.g. 37
                    // becomes "37".
                    guestTodayText.setText(overview.getUv() + "");
                    orderCountText.setText(overview.getOrderCount() + "");

                }
            }

            public void handleOverviewFailure(int statusCode, CommonApiResult<ShopOverview> response) {

            }

            @Override
            public void onFailure(int statusCode, BaseApiResult result) {
                handleOverviewFailure(statusCode, (CommonApiResult) result);
            }

            @Override
            public void onSuccess(BaseApiResult result) {
                showOverview((CommonApiResult) result);
            }
        };
        new ShopOverviewAcc(params, handler).access();
    }

    private void getUser() {
        // Sends the stored user id and token; the reply comes back as a Message whose obj is cast
        // to UserDTO.
        IncomeService.getBankCard(new MessageHandler() {
            @Override
            public void onMessageReceived(Message msg) {
                user = (UserDTO) msg.obj;
                // A non-empty identity shows the badge. Otherwise it is set INVISIBLE rather than
                // GONE, so the header layout keeps its space.
                if (!TextUtils.isEmpty(user.getIdentity())) {
                    verifyBadge.setVisibility(View.VISIBLE);
                } else {
                    verifyBadge.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onMessageError(Message msg) {
            }
        }, UserPrefs.getUserId(), UserPrefs.getUserToken());

    }

    /**
     * Cancels the timer and ends its thread. Since the timer cannot be reused, this view cannot
     * restart rotation afterwards.
     */
    public void stopNewsRotation() {
        newsTimer.cancel();
    }

    /**
     * A null shop is ignored and the earlier one is kept. Empty icon, name or background values
     * are skipped, so they leave the previous content in place.
     */
    public void bindShop(ShopDTO shop) {
        if (shop != null) {
            this.shop = shop;
            if (!TextUtils.isEmpty(this.shop.getIcon())) {
                ImageLoader.getInstance().displayImage(this.shop.getIcon(), personImage);
            }
            if (!TextUtils.isEmpty(this.shop.getName())) {
                nameText.setText(this.shop.getName());
            }
            String background = this.shop.getBackground();
            if (StringUtils.isNotEmpty(background)) {
                ImageLoader.getInstance().displayImage(background, backgroundImage);
            }

            // A matching type only switches that icon to its linked drawable; nothing here resets
            // icons. Types are matched case-sensitively, and unrecognised types are skipped.
            List<ThirdPartDTO> thirdParts = this.shop.getThirdParts();
            if (thirdParts != null) {
                for (ThirdPartDTO part : thirdParts) {
                    String thirdPartType = part.getThirdPartType();
                    if (thirdPartType.equals("weibo")) {
                        weiboIcon.setImageResource(R.drawable.ic_shop_edit_weibo_small);
                    } else if (thirdPartType.equals("weixin")) {
                        weixinIcon.setImageResource(R.drawable.ic_shop_edit_weixin_small);
                    } else if (thirdPartType.equals("qq")) {
                        qqIcon.setImageResource(R.drawable.ic_shop_edit_qq_small);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_shop_top_line:
                // Opens the item at newsIndex, which the timer advances just before it posts the
                // title, and passes its url as the "href" extra.
                if (newsItems != null && !newsItems.isEmpty()) {
                    ShopNewItem item = newsItems.get(newsIndex);
                    if (item != null) {
                        Intent intent = new Intent(getContext(), SimpleWebActivity.class);
                        intent.putExtra("href", item.getUrl());
                        getContext().startActivity(intent);
                    }
                }
                break;
            case R.id.ly_income_amont:
                getContext().startActivity(new Intent(getContext(), IncomeActivity.class));
                break;
            // The visitor and order containers fall through to the same statistics screen.
            case R.id.ly_guest_today:
            case R.id.ly_order_count:
                getContext().startActivity(new Intent(getContext(), StatisticsActivity.class));
                break;

        }
    }
}

/*
 * Hosts the five main tabs by pairing a TabHost, whose tabs carry only indicators and empty
 * content views, with one fragment per tab in R.id.main_tab_content that is shown or hidden on tab
 * change. A tab can be selected from the launching intent, onNewIntent, the app-event broadcast or
 * goToShopFragment. The message tab's red dot is raised by new-message broadcasts and by contact
 * events from HermesEventBus, and it is cleared when that tab is selected. At start the activity
 * also loads categories and, when logged in, counts unread notices against the user's inbox
 * record.
 */
package com.torvilor.weimai.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.app.TabIndicator;
import com.torvilor.weimai.app.receiver.LogoutReceiver;
import com.torvilor.weimai.dto.NoticeDTO;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.dto.v4.ListContactData;
import com.torvilor.weimai.fragment.CateFragment;
import com.torvilor.weimai.fragment.LikesFragment;
import com.torvilor.weimai.fragment.MarketFragment2;
import com.torvilor.weimai.fragment.MessageFragment;
import com.torvilor.weimai.fragment.ShopFragment;
import com.torvilor.weimai.service.CategoryService;
import com.torvilor.weimai.service.ItemService;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.ui.BaseFragment;
import com.torvilor.weimai.util.AppEvent;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.UserPrefs;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Date;
import java.util.List;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * 首页：市场、分类、消息、我、店铺 五个标签
 */
public class MainActivityV3 extends BaseActivity {

    public static final String ACTION_NEW_MESSAGE = "com.torvilor.weimai.action.newmessage";

    /**
     * The titles double as tab tags and fragment tags; their order must match TAB_FRAGMENTS,
     * TAB_MESSAGE and TAB_SHOP.
     */
    private static final String[] TAB_TITLES = { "市场", "分类", "消息", "我", "店铺" };

    private static final Class<?>[] TAB_FRAGMENTS = { MarketFragment2.class, CateFragment.class,
            MessageFragment.class, LikesFragment.class, ShopFragment.class };

    /**
     * Index into TAB_TITLES of the tab whose indicator carries the red dot.
     */
    private static final int TAB_MESSAGE = 2;

    private static final int TAB_SHOP = 4;

    /**
     * Written by countNotices with the number of unread notices newer than the inbox's last read
     * time.
     */
    public static int noticeCounts;

    public static int orderCounts;

    public static boolean sPreventEventByOther;

    /**
     * Shared inbox record: onCreate seeds an empty UserInbox object if none exists, and
     * countNotices replaces it with the server copy or a new object tagged with the user id.
     */
    public static AVObject userInbox;

    private TabHost tabHost;

    /** the tabs' fragments, made up front and shown or hidden as the tabs change */
    private final Fragment[] fragments = new Fragment[TAB_TITLES.length];

    /** the tabs' own content: none, the fragments are in R.id.main_tab_content */
    private final TabHost.TabContentFactory noContent = new TabHost.TabContentFactory() {
        @Override
        public View createTabContent(String tag) {
            return new View(MainActivityV3.this);
        }
    };

    private View messageDot;

    private LogoutReceiver logoutReceiver;

    /**
     * New-message broadcasts only raise the dot. Other app events switch tabs only when the
     * AppEvent.Marker extra is 1 and a non-empty tab tag is given.
     */
    private BroadcastReceiver appEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_NEW_MESSAGE.equals(intent.getAction())) {
                setNoticeNewMsg();
                return;
            }
            if (intent.getIntExtra(AppEvent.Marker.class.getName(), 0) == 1) {
                String tab = intent.getStringExtra("tab");
                if (!TextUtils.isEmpty(tab)) {
                    tabHost.setCurrentTabByTag(tab);
                }
            }
        }
    };

    /**
     * Any component can raise the message dot through this broadcast while this activity's
     * receiver is registered.
     */
    public static void sendNewMessageBroadCast(Context context) {
        context.sendBroadcast(new Intent(ACTION_NEW_MESSAGE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_v3);
        if (userInbox == null) {
            userInbox = new AVObject("UserInbox");
        }
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_TITLES.length; i++) {
            View indicator = new TabIndicator(this, TAB_TITLES[i], R.layout.view_main_tab)
                    .createTabView(tabHost);
            // Tags equal the titles, so setCurrentTabByTag, findFragmentByTag and the fragment
            // tags all use the same strings.
            tabHost.addTab(tabHost.newTabSpec(TAB_TITLES[i]).setIndicator(indicator).setContent(noContent));
            if (i == TAB_MESSAGE) {
                messageDot = indicator.findViewById(R.id.main_tab_dot);
            }
            fragments[i] = getSupportFragmentManager().findFragmentByTag(TAB_TITLES[i]); // kept over a re-creation
            // Fragments are created and added only when the manager does not already hold them, so
            // re-creation does not stack duplicates over restored fragments.
            if (fragments[i] == null) {
                fragments[i] = Fragment.instantiate(this, TAB_FRAGMENTS[i].getName());
                transaction.add(R.id.main_tab_content, fragments[i], TAB_TITLES[i]);
            }
            // On first run the current tab is 0, so every other fragment starts hidden;
            // onTabChanged then keeps exactly one fragment visible.
            if (i != tabHost.getCurrentTab()) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Selecting the message tab clears its dot.
                if (TAB_TITLES[TAB_MESSAGE].equals(tabId)) {
                    messageDot.setVisibility(View.GONE);
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                for (int i = 0; i < TAB_TITLES.length; i++) {
                    if (TAB_TITLES[i].equals(tabId)) {
                        transaction.show(fragments[i]);
                    } else {
                        transaction.hide(fragments[i]);
                    }
                }
                transaction.commit();
                // Only fragments extending BaseFragment are told about the selection.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabId);
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onTabSelected(tabId);
                }
            }
        });

        logoutReceiver = new LogoutReceiver(this);
        registerReceiver(logoutReceiver, new IntentFilter("com.torvilor.weimai.action.logout"));
        IntentFilter filter = new IntentFilter("com.torvilor.weimai.action.appevent");
        filter.addAction(ACTION_NEW_MESSAGE);
        registerReceiver(appEventReceiver, filter);
        HermesEventBus.getDefault().register(this);

        // openTarget runs after the tabs exist because it selects one of them by index.
        openTarget(getIntent());
        CategoryService.load();
        countNotices();
    }

    /**
     * 通知数：未读通知里晚于收件箱（UserInbox）上次阅读时间 last 的条数
     */
    private void countNotices() {
        if (!UserPrefs.isLoggedIn()) {
            return;
        }
        // A logged-in user id must be numeric, because parseLong throws otherwise.
        final long userId = Long.parseLong(UserPrefs.getUserId());
        AVQuery<AVObject> query = new AVQuery<AVObject>("UserInbox");
        query.whereEqualTo("weimai_id", userId);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> userInboxs, AVException e) {
                // If the query fails, noticeCounts keeps its previous value.
                if (e != null) {
                    return;
                }
                // A user without a stored inbox gets a fresh object that is not saved here, so
                // last is null and every unread notice is counted.
                if (userInboxs.isEmpty()) {
                    userInbox = new AVObject("UserInbox");
                    userInbox.put("weimai_id", userId);
                } else {
                    userInbox = userInboxs.get(0);
                }
                ItemService.getUnreadNotices(new MessageHandler() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onMessageReceived(Message msg) {
                        Date last = (Date) userInbox.get("last");
                        int count = 0;
                        for (NoticeDTO notice : ((PageDTO<NoticeDTO>) msg.obj).getResult()) {
                            // A notice is counted when no last time exists or when its date is
                            // greater than last.getTime(); with last at 1000, a notice dated 1000
                            // is skipped and one dated 1001 is counted.
                            if (last == null || notice.getDate() > last.getTime()) {
                                count++;
                            }
                        }
                        noticeCounts = count;
                    }

                    @Override
                    public void onMessageError(Message msg) {
                    }
                });
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent.
        setIntent(intent);
        openTarget(intent);
        // The intent goes to whichever tab is current after openTarget may have switched tabs.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the three registrations made in onCreate.
        unregisterReceiver(logoutReceiver);
        unregisterReceiver(appEventReceiver);
        HermesEventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void openTarget(Intent intent) {
        // directTabIndex wins over target, and target falls back to 0; an out-of-range index
        // leaves the tab unchanged, while OpenShopActivity's value 4 selects the shop tab.
        int index = intent.getIntExtra("directTabIndex", intent.getIntExtra("target", 0));
        if (index >= 0 && index < TAB_TITLES.length) {
            tabHost.setCurrentTab(index);
        }
        // An href also opens SimpleWebActivity on top of the selected tab.
        String href = intent.getStringExtra("href");
        if (!TextUtils.isEmpty(href)) {
            Intent web = new Intent(this, SimpleWebActivity.class);
            web.putExtra("href", href);
            startActivity(web);
        }
    }

    /**
     * 聊天：登录时服务器给的未读会话（MessageParser.handleLogin）和 ImService 刚存下的会话，排在消息页最前，
     * 消息标签上显示红点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContacts(ListContactData data) {
        // Contacts accumulate in the shared AppUtils.contactMsgs list. The message fragment
        // refreshes only once its view exists; otherwise the list is read when the fragment is
        // built.
        AppUtils.contactMsgs.addAll(data.getList());
        setNoticeNewMsg();
        MessageFragment messages = (MessageFragment) fragments[TAB_MESSAGE];
        if (messages.getView() != null) {
            messages.forceRefresh();
        }
    }

    public void goToShopFragment() {
        tabHost.setCurrentTab(TAB_SHOP);
    }

    public void setNoticeNewMsg() {
        // No dot appears while the message tab is open.
        if (tabHost.getCurrentTab() != TAB_MESSAGE) {
            messageDot.setVisibility(View.VISIBLE);
        }
    }
}

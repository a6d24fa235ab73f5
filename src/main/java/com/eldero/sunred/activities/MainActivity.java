package com.eldero.sunred.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.MainContract;
import com.eldero.sunred.activities.presenter.MainPresenter;
import com.eldero.sunred.adapters.ViewPagerAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.fragments.FriendFragment;
import com.eldero.sunred.fragments.MainFragment;
import com.eldero.sunred.fragments.MeFragment;
import com.eldero.sunred.fragments.OldFragment;
import com.eldero.sunred.service.BadgeIntentService;
import com.eldero.sunred.service.LocationService;
import com.eldero.sunred.utils.SharedpUtil;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.luck.picture.lib.permissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

/**
 * The launcher: four tabs, home (MainFragment), friends and chat (FriendFragment), news
 * (OldFragment) and me (MeFragment). At start it loads the option lists, adverts and service
 * number every screen reads from the local cache and, when logged in, the user's own profile,
 * real-name state and red-packet setting. The friends and me tabs need a login; logged out, they
 * open LoginActivity instead. The friends tab shows the chat unread count.
 */
public class MainActivity extends BaseActivity<MainPresenter> implements MainContract.View, EMMessageListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.main_pager)
    ViewPager main_pager;
    @ViewInject(R.id.main_tabs)
    TabLayout main_tabs;

    private int[] titles = {R.string.screens_tab_main, R.string.screens_tab_friend, R.string.screens_tab_old, R.string.screens_tab_me};
    private FriendFragment friendFragment = new FriendFragment();
    /**
     * The unread count on the friends tab.
     */
    private TextView unreadLabel;
    /**
     * The tab shown; a tab that needs a login falls back to it while logged out.
     */
    private int current = 0;
    /**
     * The tab asked for before the login screen, -1 for none.
     */
    private int pending = -1;
    /**
     * The count last shown on the launcher badge.
     */
    private int badgeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initView();
        // The position is read only with a location permission; refused, no service starts.
        new RxPermissions(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            startService(new Intent(MainActivity.this, LocationService.class));
                        }
                    }
                });
        // Public lists (getOtherInfo also fetches the service number) and adverts, logged in or
        // not: other screens read them from the cache.
        presenter.getOtherInfo();
        presenter.getBannerAdvert();
        if (KeyBean.getLoginState()) {
            loadMine();
        }
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    protected void setPresenter() {
        presenter = MainPresenter.getPresenter();
    }

    private void initView() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MainFragment());
        fragments.add(friendFragment);
        fragments.add(new OldFragment());
        fragments.add(new MeFragment());
        List<String> names = new ArrayList<>();
        for (int title : titles) {
            names.add(getString(title));
        }
        main_pager.setOffscreenPageLimit(fragments.size() - 1);
        main_pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments, names));
        main_tabs.setupWithViewPager(main_pager);
        for (int i = 0; i < main_tabs.getTabCount(); i++) {
            TabLayout.Tab tab = main_tabs.getTabAt(i);
            tab.setCustomView(R.layout.item_main_tab);
            View view = tab.getCustomView();
            ((TextView) view.findViewById(R.id.main_tab_text)).setText(names.get(i));
            if (i == 1) {
                unreadLabel = (TextView) view.findViewById(R.id.main_tab_unread);
            }
        }
        main_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (needsLogin(position) && !KeyBean.getLoginState()) {
                    pending = position;
                    main_pager.setCurrentItem(current);
                    startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), 1234);
                } else {
                    current = position;
                }
            }
        });
    }

    /**
     * The friends (1) and me (3) tabs show the user's own data.
     */
    private boolean needsLogin(int position) {
        return position == 1 || position == 3;
    }

    /**
     * The logged-in start: own profile (10002 leads to completing it), real-name state and the
     * red-packet setting.
     */
    private void loadMine() {
        presenter.getMyInfo();
        presenter.getRealName();
        presenter.getZero();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a logout elsewhere the user's own tabs close.
        if (needsLogin(current) && !KeyBean.getLoginState()) {
            current = 0;
            main_pager.setCurrentItem(0);
        }
        updateUnreadLabel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1235: logged in. The tab that asked for the login opens.
        if (requestCode == 1234 && resultCode == 1235) {
            loadMine();
            if (pending >= 0) {
                current = pending;
                main_pager.setCurrentItem(pending);
            }
        }
        pending = -1;
    }

    @Override
    protected void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(this);
        super.onDestroy();
    }

    /**
     * Shows the chat unread count on the friends tab and hands a changed count to the launcher
     * badge: a higher count through BadgeIntentService, which also tells of new messages (when the
     * new-message setting is on), a lower one straight to the badge.
     */
    public void updateUnreadLabel() {
        int count = 0;
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                count += conversation.getUnreadMsgCount();
            }
        }
        if (count > 0) {
            unreadLabel.setText(count > 99 ? "99+" : String.valueOf(count));
            unreadLabel.setVisibility(View.VISIBLE);
        } else {
            unreadLabel.setVisibility(View.INVISIBLE);
        }
        if (count != badgeCount) {
            if (count > badgeCount && SharedpUtil.getBoolean(KeyBean.user_notification, true)) {
                startService(new Intent(this, BadgeIntentService.class).putExtra("badgeCount", count));
            } else {
                ShortcutBadger.applyCount(this, count);
            }
            badgeCount = count;
        }
    }

    @Override
    public void getMyInfoSuccess(int status, JSONObject result) {
        if (status == 10002) {
            startActivity(new Intent(this, MyInfoSetActivity.class));
        } else if (status == 0) {
            LoginActivity.initMyInfo(result);
        }
    }

    /**
     * Keeps the real-name state for the screens that check it: the status, or -1 when there is no
     * application.
     */
    @Override
    public void getRealNameSuccess(int status, JSONObject result) {
        if (status == 0) {
            if (TextUtils.isEmpty(result.optString("name")) || TextUtils.isEmpty(result.optString("status"))) {
                SharedpUtil.putInt(KeyBean.user_real, -1);
            } else {
                SharedpUtil.putInt(KeyBean.user_real, result.optInt("status"));
            }
        }
    }

    /**
     * No screen reads the red-packet setting, so nothing of it is kept.
     */
    @Override
    public void getZeroSuccess(int status, JSONObject result) {
    }

    //聊天消息：新消息更新未读数和会话列表
    // The chat client calls its listeners on its own thread, so the views change on the main thread.
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        runOnUiThread(() -> {
            updateUnreadLabel();
            friendFragment.refrshChat();
        });
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
        runOnUiThread(this::updateUnreadLabel);
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
    }
}

/*
 * Runs the main screen after login: it starts the icon-download and core services, acts on server
 * orders sent to the user, and switches between three tab fragments from a bottom button bar. Each
 * tab change builds one FragmentTransaction that hides every visible tab fragment and then shows
 * or creates the chosen one. Fragments are added with their class name as tag, so after the
 * activity is recreated onCreate finds them again by that tag instead of adding copies. A back
 * press needs a second press within 2000 ms to leave, and destroying the activity stops the core
 * service.
 */
package com.valravia.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.valravia.R;
import com.valravia.domain.TbOrder;
import com.valravia.domain.TbUser;
import com.valravia.service.CoreService;
import com.valravia.service.DownloadIconService;
import com.valravia.utils.SPUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.widget.MainButtonWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 *
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "HomeActivity";

    /**
     * Tab ids passed to callFragment; any other value only hides the visible fragments and shows
     * none.
     */
    private static final int TAG_FRAGMENT_CHAT = 1;     //消息
    private static final int TAG_FRAGMENT_MAIN = 2;     //主页
    private static final int TAG_FRAGMENT_MYSELF = 3;   //我的

    /**
     * Points to the most recently created HomeActivity; it is set in initData.
     */
    public static HomeActivity instance = null;

    private ChatFragment chatFragment;
    private MainFragment mainFragment;
    private MyselfFragment myselfFragment;

    private FragmentManager manager;
    /**
     * The transaction that callFragment is building, shared with hideFragment and showFragment, so
     * those two may only run after callFragment has begun it.
     */
    private FragmentTransaction transaction;

    private MainButtonWidget mbtChat;
    private MainButtonWidget mbtMain;
    private MainButtonWidget mbtMyself;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show it.
     */
    private long backTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initData();

        // Orders are only checked for users who are in a class; the query runs asynchronously
        // while setup continues.
        if (!TextUtils.isEmpty(mUser.getiClassId())) {
            receiveOrder();         //进入后先接收信息
        }

        initBottomButton();         //初始化底部按钮

        // On a fresh start the main tab is shown, matching the main button that initBottomButton
        // marks as selected.
        if (savedInstanceState == null) { //判断是否重建了BaseActivity
            manager = getFragmentManager();
            callFragment(TAG_FRAGMENT_MAIN);
        } else { //重建时找回系统恢复的Fragment，切换时才能隐藏它们
            manager = getFragmentManager();
            // The tag looked up here is the class name that showFragment uses when it adds each
            // fragment; a tab never opened before stays null and is created on first use.
            chatFragment = (ChatFragment) manager.findFragmentByTag(ChatFragment.class.getName());
            mainFragment = (MainFragment) manager.findFragmentByTag(MainFragment.class.getName());
            myselfFragment = (MyselfFragment) manager.findFragmentByTag(MyselfFragment.class.getName());
        }

        // A user with no class and the no-class user type is sent to InitChooseActivity on top of
        // this screen.
        if (TextUtils.isEmpty(mUser.getiClassId()) && mUserType == SPUtil.SP_VALUE_TYPE_NO_CLASS) {
            startActivity(new Intent(mContext, InitChooseActivity.class));
        }
    }

    private void initData() {
        instance = this;

        Intent intent = new Intent(this, DownloadIconService.class);
        // The user's class id goes to DownloadIconService under the extra key "HomeActivity";
        // CoreService started below is stopped again in onDestroy.
        intent.putExtra("HomeActivity", mUser.getiClassId());
        startService(intent);

        Intent serviceIntent = new Intent(mContext, CoreService.class);
        startService(serviceIntent);
    }

    /**
     * 接收服务器信息,在HomeActivity里
     */
    private void receiveOrder() {
        BmobQuery<TbOrder> query = new BmobQuery<>();
        // Fetches every order whose receiver is the current username.
        query.addWhereEqualTo("receiver", mUser.getUsername());
        query.findObjects(mContext, new FindListener<TbOrder>() {
            @Override
            public void onSuccess(final List<TbOrder> tbOrders) {
                if (tbOrders != null && !tbOrders.isEmpty()) {
                    for (final TbOrder order : tbOrders) {
                        // Only "order_expel_class" is handled; other orders are left on the server
                        // unchanged.
                        switch (order.getOrder()) {
                            case "order_expel_class": {     //表示用户被移除班级
                                // A TbUser carrying only the empty class id is written to the
                                // current user's objectId, so the expulsion is stored on the
                                // server before anything changes locally.
                                final TbUser user = new TbUser();
                                user.setiClassId("");
                                user.update(mContext, mUser.getObjectId(), new UpdateListener() {
                                    @Override
                                    public void onSuccess() {
                                        ToastUtil.showShort(mContext, "您已被强制移出班级");
                                        // Local state is reset only after the server update
                                        // succeeds: the in-memory user, user type, permission "0"
                                        // and the stored class name.
                                        mUser.setiClassId("");      //更新本地变量
                                        SPUtil.setInt(mContext, "sp_int_key_user_type", SPUtil.SP_VALUE_TYPE_NO_CLASS);
                                        SPUtil.setString(mContext, "sp_srt_key_permission", "0");
                                        SPUtil.setString(mContext, "sp_str_class_name", null);
                                        List<BmobObject> list = new ArrayList<>();
                                        list.add(order);     //只删除已处理的这条指令
                                        // Deleting the handled order keeps the next receiveOrder
                                        // run from acting on it again; if the delete fails, only
                                        // an error is logged.
                                        new BmobObject("TbOrder").deleteBatch(mContext, list, new DeleteListener() {
                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onFailure(int i, String s) {
                                                showErrorLog(TAG, i, s);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        showErrorLog(TAG, i, s);
                                    }
                                });
                                // Each expel order in the list starts its own update and delete,
                                // so two such orders give two updates.
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                showErrorLog(TAG, i, s);
            }
        });
    }

    private void initBottomButton() {
        mbtChat = (MainButtonWidget) findViewById(R.id.btn_chat_home);
        mbtMain = (MainButtonWidget) findViewById(R.id.btn_main_home);
        mbtMyself = (MainButtonWidget) findViewById(R.id.btn_myself_home);

        mbtChat.setIcon(R.drawable.bottom_chat_normal, R.drawable.bottom_chat_pressed);
        mbtChat.setTitle("会话").setTabSelected(false);
        mbtMain.setIcon(R.drawable.bottom_home_normal, R.drawable.bottom_home_pressed);
        // Main starts selected because onCreate shows the main fragment first.
        mbtMain.setTitle("主页").setTabSelected(true);
        mbtMyself.setIcon(R.drawable.bottom_myself_normal, R.drawable.bottom_myself_pressed);
        mbtMyself.setTitle("我的").setTabSelected(false);

        mbtChat.setOnClickListener(this);
        mbtMain.setOnClickListener(this);
        mbtMyself.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All three buttons are cleared first so that only the clicked one ends up selected.
        mbtChat.setTabSelected(false);
        mbtMain.setTabSelected(false);
        mbtMyself.setTabSelected(false);
        switch (v.getId()) {
            case R.id.btn_chat_home:
                mbtChat.setTabSelected(true);
                callFragment(TAG_FRAGMENT_CHAT);
                break;
            case R.id.btn_main_home:
                mbtMain.setTabSelected(true);
                callFragment(TAG_FRAGMENT_MAIN);
                break;
            case R.id.btn_myself_home:
                mbtMyself.setTabSelected(true);
                callFragment(TAG_FRAGMENT_MYSELF);
                break;
            default:
                break;
        }
    }

    /**
     * Public, so the manager is fetched here if it is still unset. Example: going from main to
     * chat for the first time hides mainFragment, creates a ChatFragment, adds it with its class
     * name as tag and commits once; going back to main hides chat and shows the existing
     * mainFragment.
     */
    public void callFragment(int fragmentId) {
        if (manager == null) {
            manager = getFragmentManager();
        }

        transaction = manager.beginTransaction();
        hideFragment(chatFragment);
        hideFragment(mainFragment);
        hideFragment(myselfFragment);

        switch (fragmentId) {
            case TAG_FRAGMENT_CHAT:
                chatFragment = (ChatFragment) showFragment(chatFragment, ChatFragment.class);
                break;
            case TAG_FRAGMENT_MAIN:
                mainFragment = (MainFragment) showFragment(mainFragment, MainFragment.class);
                break;
            case TAG_FRAGMENT_MYSELF:
                myselfFragment = (MyselfFragment) showFragment(myselfFragment, MyselfFragment.class);
                break;
            default:
                break;
        }
        transaction.commit();
    }

    private void hideFragment(Fragment f) {
        // Null means the tab was never created; fragments that are already hidden are skipped.
        if (f != null && !f.isHidden()) {
            transaction.hide(f);
        }
    }

    /**
     * Shows an existing fragment, or creates one through its no-argument constructor and adds it
     * to the content container. If creation throws, the stack trace is printed and null is
     * returned, so the field stays null and nothing is shown.
     */
    private Fragment showFragment(Fragment f, Class classStr) {
        try {
            if (f != null) {
                transaction.show(f);
            } else {
                f = (Fragment) classStr.newInstance();
                transaction.add(R.id.fl_fragment_content_home, f, classStr.getName());
            }
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return f;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "---->>>HomeActivity被销毁了");
        // Stops the service that initData started.
        stopService(new Intent(HomeActivity.this, CoreService.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {    //屏蔽返回按钮
        boolean isBack = true;
        // Example: presses at 10000 and 11500 ms. The first gives 10000 − 0 > 2000, so it shows
        // the toast, stores 10000 and consumes the key. The second gives 1500 ≤ 2000 and goes to
        // the default handling. Keys other than back always go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && System.currentTimeMillis() - backTime > 2000) {
            backTime = System.currentTimeMillis();
            ToastUtil.showShort(mContext, "再按一次退出程序");
            isBack = false;
        } else {
            isBack = super.onKeyDown(keyCode, event);
        }
        return isBack;
    }
}

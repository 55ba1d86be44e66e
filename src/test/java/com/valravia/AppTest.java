package com.valravia;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valravia.service.CoreService;
import com.valravia.view.HomeActivity;
import com.valravia.view.create.CreateClassActivity;
import com.valravia.view.LoginActivity;
import com.valravia.widget.ItemBarWidget;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app through its own screens, as a person would, with Robolectric as the host:
 * the host's part (starting the next screen, handing a result back) is done here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void mountSdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the work posted to the main thread (the backend's answers among it). */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Moves the clock on, past animations and delays. */
    protected static void wait(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static <A extends Activity> A start(Class<A> cls, Intent intent) {
        A activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that {@code from} started last, as the host does. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started by " + from.getClass().getSimpleName(), intent);
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    protected static void deliver(Activity caller, Activity callee) {
        handResultBack(caller, callee);
        idle();
    }

    /** As deliver, but what the caller asks of the backend then is not answered yet. */
    protected static void handResultBack(Activity caller, Activity callee) {
        ShadowActivity shadow = shadowOf(callee);
        shadowOf(caller).receiveResult(callee.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void clickItem(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Starts the app from the launcher and waits for the login screen's fade-ins. */
    protected static LoginActivity launch() {
        LoginActivity login = start(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        wait(3);
        return login;
    }

    /** Registers through 注册 on the login screen; the form gets the new name and password back. */
    protected static LoginActivity register(String user, String password) {
        LoginActivity login = launch();
        click(login, R.id.btn_register_login);
        Activity register = next(login);
        registerWith(register, user, password, password);
        assertEquals(true, register.isFinishing());
        deliver(login, register);
        return login;
    }

    /** Fills in the register screen and submits it; returns the toast it shows, if any. */
    protected static String registerWith(Activity register, String user, String password, String again) {
        type(register, R.id.et_user_name_register, user);
        type(register, R.id.et_password_register, password);
        type(register, R.id.et_pswd_again_register, again);
        click(register, R.id.ibtn_right_top_bar);
        return toast();
    }

    /** Logs in on the login screen and opens the home screen. */
    protected static HomeActivity login(LoginActivity login, String user, String password) {
        type(login, R.id.et_user_name_login, user);
        type(login, R.id.et_password_login, password);
        click(login, R.id.btn_login);
        return (HomeActivity) next(login);
    }

    /** A new user, registered and logged in, on the home screen. */
    protected static HomeActivity newUser(String user) {
        return login(register(user, "secret1"), user, "secret1");
    }

    /** Clicks the visible view that shows {@code label}. */
    protected static void clickText(Activity activity, String label) {
        View view = find(activity.getWindow().getDecorView(), label);
        assertNotNull("no view shows " + label, view);
        view.performClick();
        idle();
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Answers the last dialog with its positive button. */
    protected static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks row {@code position} on the chooser that a row of {@code caller} opens. */
    protected static void choose(Activity caller, int rowId, int listId, int position) {
        click(caller, rowId);
        Activity chooser = next(caller);
        clickItem((AdapterView<?>) chooser.findViewById(listId), position);
        deliver(caller, chooser);
    }

    /** A user without a class creates one from the screen the home screen offers (创建班级). */
    protected static Activity createClass(HomeActivity home, String className, String realName) {
        Activity initChoose = next(home);
        clickText(initChoose, "创建班级");
        return createClass((CreateClassActivity) next(initChoose), className, realName);
    }

    /** Fills in 创建班级 (first province, school and year, anyone may join) and submits it. */
    protected static Activity createClass(CreateClassActivity create, String className, String realName) {
        type(create, R.id.et_name_create_class, className);
        type(create, R.id.et_real_name_create_class, realName);
        choose(create, R.id.ibw_province_create_class, R.id.lv_create_class_choose, 0);
        choose(create, R.id.ibw_university_create_class, R.id.lv_create_class_choose, 0);
        choose(create, R.id.ibw_entry_year_create_class, R.id.lv_create_class_choose, 0);
        choose(create, R.id.ibw_condition_create_class, R.id.lv_create_class_choose, 0);
        click(create, R.id.ibtn_right_top_bar);
        return next(create);
    }

    /** Logs out from 我的 and returns to the login screen. */
    protected static LoginActivity logout(HomeActivity home) {
        click(home, R.id.btn_myself_home);
        click(home, R.id.btn_exit_myself);
        LoginActivity login = (LoginActivity) next(home);
        wait(3);
        return login;
    }

    /** Logs out and logs {@code user} in again. */
    protected static HomeActivity switchTo(HomeActivity home, String user) {
        return login(logout(home), user, "secret1");
    }

    /** A new user who created {@code className} as {@code realName}, on his home screen. */
    protected static HomeActivity creator(String user, String className, String realName) {
        HomeActivity home = newUser(user);
        createClass(home, className, realName);
        return home;
    }

    /** A user without a class joins {@code className} through 加入班级 → 搜索班级, giving his real name first. */
    protected static void join(HomeActivity home, String className, String realName) {
        Activity initChoose = next(home);
        clickText(initChoose, "加入班级");
        Activity search = next(initChoose);
        type(search, R.id.et_content_search_class, className);
        click(search, R.id.btn_search_class);
        Activity detail = open(search, R.id.lv_search_class, 0);
        edit(detail, R.id.btn_apply_search_class_detail, realName);
        click(detail, R.id.btn_apply_search_class_detail);
        assertEquals("入班成功", toast());
    }

    /** {@code prev} logs out; a new user joins {@code className} (see join) and is on his home screen. */
    protected static HomeActivity member(HomeActivity prev, String user, String className, String realName) {
        logout(prev);
        HomeActivity home = newUser(user);
        join(home, className, realName);
        return home;
    }

    /** Opens item {@code position} of the 主页 grid (0 班级投票 … 8 班级相关). */
    protected static Activity open(HomeActivity home, int position) {
        click(home, R.id.btn_main_home);
        return open(home, R.id.gv_func_main, position);
    }

    /** Taps row {@code position} of a list and opens the screen it starts. */
    protected static Activity open(Activity activity, int listId, int position) {
        clickItem((AdapterView<?>) activity.findViewById(listId), position);
        return next(activity);
    }

    /** The list of the popup menu (a PWMenu) shown last. */
    protected static ListView popup() {
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Picks item {@code position} of the top-bar menu. */
    protected static void menu(Activity activity, int position) {
        click(activity, R.id.ibtn_right_top_bar);
        clickItem(popup(), position);
    }

    /** Types {@code value} on the EditTextActivity that view {@code rowId} opens, and hands it back. */
    protected static void edit(Activity caller, int rowId, String value) {
        click(caller, rowId);
        Activity editor = next(caller);
        type(editor, R.id.et_edit_text, value);
        click(editor, R.id.ibtn_right_top_bar);
        deliver(caller, editor);
    }

    /** Taps view {@code rowId}, which opens a date dialog, and sets the date there. */
    protected static void date(Activity activity, int rowId, int year, int month, int day) {
        click(activity, rowId);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Forgets the screens started so far, so that a later check sees only new ones. */
    protected static void forgetStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    protected static String content(Activity activity, int id) {
        return ((ItemBarWidget) activity.findViewById(id)).getContent();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The title of 我的's class row: 创建班级 without a class, 退出班级 with one. */
    protected static String classRow(HomeActivity home) {
        return ((ItemBarWidget) home.findViewById(R.id.ibw_leave_myself)).getTitle();
    }

    /** The title of 会话's top bar. */
    protected static String chatTitle(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.tbw_chat_room).findViewById(R.id.tv_title_top_bar)).getText().toString();
    }

    protected static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    protected static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The text of view {@code id} on row {@code position} of a list. */
    protected static String rowText(AdapterView<?> list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The texts of each row of a list, trimmed. */
    protected static List<String> rows(Activity activity, int listId) {
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(texts(row(list, i)).trim());
        return rows;
    }

    /** The texts of the visible, non-empty text views in {@code view}, each followed by a space. */
    protected static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).length() > 0 ? ((TextView) view).getText() + " " : "";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Scrolls a list to its last row and lets it come to rest, as a person's fling does. */
    protected static void scrollToBottom(ListView list) {
        scrollToBottom(list, 1);
    }

    /** Scrolls a list to its last row and flings it there {@code flings} times before the backend answers. */
    protected static void scrollToBottom(ListView list, int flings) {
        list.setSelection(list.getCount() - 1);
        wait(1);
        for (int i = 0; i < flings; i++) {
            shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        idle();
    }

    /** Pulls the list in {@code layoutId} down, as a person does to refresh it. */
    protected static void pull(Activity activity, int layoutId) {
        startPull(activity, layoutId);
        idle();
    }

    /** As pull, but the reload is not answered yet. */
    protected static void startPull(Activity activity, int layoutId) {
        try {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(activity.findViewById(layoutId))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The list was told of each change of its rows, so a tap finds the row it shows. */
    protected static void assertShowsItsRows(ListView list) {
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    /** Does the host's part for the CoreService the last home screen started, and hands it back to be stopped. */
    protected static ServiceController<CoreService> startCoreService() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent core = null;
        for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
            if (CoreService.class.getName().equals(i.getComponent().getClassName())) core = i;
        }
        assertNotNull("CoreService not started", core);
        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class, core).create().startCommand(0, 1);
        idle();
        return service;
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The first row whose {@code column} is {@code value}, as another phone finds it. */
    protected static <T> T find(Found<T> found, String column, String value) {
        BmobQuery<T> query = new BmobQuery<>();
        query.addWhereEqualTo(column, value);
        query.findObjects(app(), found);
        idle();
        return found.rows.get(0);
    }

    protected abstract static class Found<T> extends FindListener<T> {
        final List<T> rows = new ArrayList<>();

        @Override
        public void onSuccess(List<T> list) {
            rows.addAll(list);
        }

        @Override
        public void onError(int code, String msg) {
        }
    }
}

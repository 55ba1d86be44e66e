package com.valravia;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valravia.view.HomeActivity;
import com.valravia.view.create.CreateClassActivity;
import com.valravia.view.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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
        ShadowActivity shadow = shadowOf(callee);
        shadowOf(caller).receiveResult(callee.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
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
        type(register, R.id.et_user_name_register, user);
        type(register, R.id.et_password_register, password);
        type(register, R.id.et_pswd_again_register, password);
        click(register, R.id.ibtn_right_top_bar);
        assertEquals(true, register.isFinishing());
        deliver(login, register);
        return login;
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
        CreateClassActivity create = (CreateClassActivity) next(initChoose);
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
}

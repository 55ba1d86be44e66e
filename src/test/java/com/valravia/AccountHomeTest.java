package com.valravia;

import android.app.Activity;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valravia.dialog.LoadDialog;
import com.valravia.domain.TbClass;
import com.valravia.service.CoreService;
import com.valravia.service.DownloadIconService;
import com.valravia.view.HomeActivity;
import com.valravia.view.InitChooseActivity;
import com.valravia.view.LoginActivity;
import com.valravia.view.account.AccountHomeActivity;
import com.valravia.view.alumni.AlumniHomeActivity;
import com.valravia.view.create.CreateClassActivity;
import com.valravia.view.integral.IntegralHomeActivity;
import com.valravia.view.join.SearchClassActivity;
import com.valravia.view.manage.ManageHomeActivity;
import com.valravia.view.note.NoteHomeActivity;
import com.valravia.view.notify.NotifyActivity;
import com.valravia.view.seatwork.SeatworkActivity;
import com.valravia.view.vote.VoteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: account, login and the home screen (J01–J08). */
public class AccountHomeTest extends AppTest {

    /** J01: 注册 hands the new name and password back to the login form, and keeps no password. */
    @Test
    public void registerFillsTheLoginForm() {
        LoginActivity login = register("alice01", "secret1");
        assertEquals("alice01", text(login, R.id.et_user_name_login));
        assertEquals("secret1", text(login, R.id.et_password_login));
        assertFalse(settings().contains("secret1"));
    }

    /** What the app keeps in its settings file, as text. */
    private static String settings() {
        return app().getSharedPreferences("config", Context.MODE_PRIVATE).getAll().toString();
    }

    /** J01 checks: each wrong input answers with its toast and the screen stays; a taken name (202) too. */
    @Test
    public void registerChecksItsInput() {
        register("alice01", "secret1");
        LoginActivity login = launch();
        click(login, R.id.btn_register_login);
        Activity register = next(login);
        assertEquals("账号不能为空", registerWith(register, " ", "secret1", "secret1"));
        assertEquals("账号已存在", registerWith(register, "ValRavia", "secret1", "secret1"));
        assertEquals("用户名不能少于六位数", registerWith(register, "bob01", "secret1", "secret1"));
        assertEquals("密码不能少于六位数", registerWith(register, "bobby01", "12345", "12345"));
        assertEquals("两次密码不相同", registerWith(register, "bobby01", "secret1", "secret2"));
        assertEquals("账号已存在", registerWith(register, "alice01", "secret1", "secret1"));
        assertFalse(register.isFinishing());
    }

    /** J02 checks: empty name, empty password, a wrong password (101) keep the login screen. */
    @Test
    public void loginChecksItsInput() {
        LoginActivity login = register("alice01", "secret1");
        assertEquals("用户名不能为空", loginWith(login, " ", "secret1"));
        assertEquals("密码不能为空", loginWith(login, "alice01", " "));
        assertEquals("账号或密码错误", loginWith(login, "alice01", "secret2"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // the class of the user is gone: 登录失败, not a login that never ends
        login = logout(creator("boss001", "Alpha", "Boss"));
        TbClass gone = find(new Found<TbClass>() { }, "className", "Alpha");
        gone.delete(app(), gone.getObjectId(), null);
        assertEquals("登录失败", loginWith(login, "boss001", "secret1"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static String loginWith(LoginActivity login, String user, String password) {
        type(login, R.id.et_user_name_login, user);
        type(login, R.id.et_password_login, password);
        click(login, R.id.btn_login);
        return toast();
    }

    /** J02: the home screen opens and the login screen closes. */
    @Test
    public void loginOpensHome() {
        LoginActivity login = register("alice01", "secret1");
        HomeActivity home = login(login, "alice01", "secret1");
        assertTrue(login.isFinishing());
        click(home, R.id.btn_myself_home);
        assertEquals("艾班号：alice01", text(home, R.id.tv_valravia_myself));
    }

    /** J02: login sets each user's type: without a class 0, the class creator 2, a member 1 with his post's permission, which logout forgets. */
    @Test
    public void loginGivesEachUserHisTypeAndPermission() {
        HomeActivity home = member(creator("boss001", "Alpha", "Boss"), "mate001", "Alpha", "Mate");

        home = switchTo(home, "boss001");
        Activity manage = open(home, 8);
        assertTrue(shown(manage, R.id.ibtn_right_top_bar));
        Activity person = open(manage, R.id.lv_manage_home, 0);
        choose(person, R.id.ibw_post_manage_person, R.id.lv_common_list, 1);
        click(person, R.id.ibtn_right_top_bar);
        assertEquals("保存成功", toast());

        home = switchTo(home, "mate001");
        assertEquals("职位改变", feed(home).get(0)[0]);
        clickItem(feedList(home), 0);
        manage = next(home);
        assertTrue(manage instanceof ManageHomeActivity);
        assertFalse(shown(manage, R.id.ibtn_right_top_bar));
        assertTrue(shown(open(home, 7), R.id.ibtn_right_top_bar));
        assertFalse(shown(open(home, 1), R.id.ibtn_right_top_bar));

        logout(home);
        assertFalse(shown(open(newUser("loner01"), 7), R.id.ibtn_right_top_bar));
    }

    /** J03: started again, the app logs in by itself on the kept login, with no password kept. */
    @Test
    public void startAgainLogsInByTheKeptLogin() {
        newUser("alice01");
        assertFalse(settings().contains("secret1"));
        LoginActivity login = launch();
        HomeActivity home = (HomeActivity) next(login);
        assertTrue(login.isFinishing());
        click(home, R.id.btn_myself_home);
        assertEquals("艾班号：alice01", text(home, R.id.tv_valravia_myself));
    }

    /** J04: 退出登录 goes back to the login screen, and the next start asks for the password again. */
    @Test
    public void logoutForgetsThePassword() {
        HomeActivity home = newUser("alice01");
        forgetStarted(home);
        LoginActivity login = logout(home);
        assertTrue(home.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        login = launch();
        assertNull(shadowOf(login).getNextStartedActivity());
        login(login, "alice01", "secret1");
    }

    /** J05: 我的 → 修改密码 checks its input, then only the new password logs in. */
    @Test
    public void changePassword() {
        HomeActivity home = newUser("alice01");
        click(home, R.id.btn_myself_home);
        click(home, R.id.ibw_pswd_myself);
        Activity change = next(home);
        assertEquals("旧密码不能为空", changeWith(change, " ", "secret2", "secret2"));
        assertEquals("密码少于六位数", changeWith(change, "secret1", "12345", "12345"));
        assertEquals("两次新密码不相同", changeWith(change, "secret1", "secret2", "secret3"));
        assertEquals("密码错误，修改失败", changeWith(change, "secret9", "secret2", "secret2"));
        assertFalse(change.isFinishing());
        assertEquals("修改成功", changeWith(change, "secret1", "secret2", "secret2"));
        assertTrue(change.isFinishing());
        assertFalse(settings().contains("secret2"));

        LoginActivity login = logout(home);
        assertEquals("账号或密码错误", loginWith(login, "alice01", "secret1"));
        login(login, "alice01", "secret2");
    }

    private static String changeWith(Activity change, String old, String password, String again) {
        type(change, R.id.et_old_change_pswd, old);
        type(change, R.id.et_new_change_pswd, password);
        type(change, R.id.et_new_again_change_pswd, again);
        click(change, R.id.ibtn_right_top_bar);
        return toast();
    }

    /** J06: the home screen starts the services, its tabs switch fragments, Back twice exits. */
    @Test
    public void homeShell() {
        HomeActivity home = newUser("alice01");
        assertEquals(DownloadIconService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertEquals(CoreService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());

        assertTrue(home.findViewById(R.id.gv_func_main).isShown());
        click(home, R.id.btn_chat_home);
        assertTrue(home.findViewById(R.id.btn_send_chat_room).isShown());
        assertFalse(home.findViewById(R.id.gv_func_main).isShown());
        click(home, R.id.btn_myself_home);
        assertTrue(home.findViewById(R.id.btn_exit_myself).isShown());
        assertFalse(home.findViewById(R.id.btn_send_chat_room).isShown());
        click(home, R.id.btn_main_home);
        assertTrue(home.findViewById(R.id.gv_func_main).isShown());
        assertFalse(home.findViewById(R.id.btn_exit_myself).isShown());

        // made again (the screen turned on 我的): the fragments it gets back switch too, none stays over another
        ActivityController<HomeActivity> turned = Robolectric.buildActivity(HomeActivity.class).setup();
        click(turned.get(), R.id.btn_myself_home);
        turned.recreate();
        idle();
        click(turned.get(), R.id.btn_chat_home);
        assertTrue(turned.get().findViewById(R.id.btn_send_chat_room).isShown());
        assertFalse(turned.get().findViewById(R.id.btn_exit_myself).isShown());

        pressBack(home);
        assertEquals("再按一次退出程序", toast());
        assertFalse(home.isFinishing());
        pressBack(home);
        assertTrue(home.isFinishing());
    }

    /** J07: each start without a class offers InitChoose: 以后再说 closes it, 加入班级 and 创建班级 open their screens. */
    @Test
    public void initChooseOffersTheFirstStep() {
        HomeActivity home = newUser("alice01");
        Activity choose = next(home);
        assertTrue(choose instanceof InitChooseActivity);
        clickText(choose, "以后再说");
        assertNull(shadowOf(choose).getNextStartedActivity());
        assertTrue(choose.isFinishing());

        home = switchTo(home, "alice01");
        choose = next(home);
        clickText(choose, "加入班级");
        assertTrue(next(choose) instanceof SearchClassActivity);
        assertTrue(choose.isFinishing());

        home = switchTo(home, "alice01");
        choose = next(home);
        clickText(choose, "创建班级");
        assertTrue(next(choose) instanceof CreateClassActivity);
        assertTrue(choose.isFinishing());
    }

    /** J08: the grid's nine items open their screens. */
    @Test
    public void homeGridOpensItsScreens() {
        HomeActivity home = creator("boss001", "Alpha", "Boss");
        Class<?>[] screens = {VoteActivity.class, SeatworkActivity.class, AccountHomeActivity.class,
                AlumniHomeActivity.class, SearchClassActivity.class, IntegralHomeActivity.class,
                NoteHomeActivity.class, NotifyActivity.class, ManageHomeActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i], open(home, i).getClass());
        }
    }

    /** J08: the feed lists what goes to my class, to me or from the system, newest first, ten at a time. */
    @Test
    public void homeFeedListsMyNoticesNewestFirstTenAtATime() {
        logout(creator("boss001", "Alpha", "Boss"));
        HomeActivity home = member(creator("other01", "Beta", "Other"), "mate001", "Alpha", "Mate");

        home = switchTo(home, "boss001");
        Activity notify = open(home, 7);
        for (int i = 1; i <= 9; i++) {
            sendNotice(notify, null, "通知" + i);
        }
        sendNotice(notify, 0, "只给Mate");

        home = switchTo(home, "mate001");
        List<String[]> feed = feed(home);
        assertEquals(10, feed.size());
        assertEquals("管理员通知", feed.get(0)[0]);
        assertEquals("只给Mate", feed.get(0)[1]);
        assertEquals("通知9", feed.get(1)[1]);
        assertEquals("通知2", feed.get(8)[1]);
        scrollToBottom(feedList(home), 2); // a second fling before the page comes loads it once
        feed = feed(home);
        assertEquals(12, feed.size());
        assertEquals("通知1", feed.get(9)[1]);
        assertEquals("欢迎 Mate 进入班级", feed.get(10)[1]);
        assertEquals("系统通知", feed.get(11)[0]);
        assertEquals("【Alpha】创建成功", feed.get(11)[1]);

        click(home, R.id.btn_myself_home);
        click(home, R.id.ibw_leave_myself);
        confirm();
        assertEquals("退出成功", toast());
        home = switchTo(home, "other01");
        feed = feed(home);
        assertEquals(1, feed.size());
        assertEquals("【Beta】创建成功", feed.get(0)[1]);
    }

    /** J08/J13: the home screen started again after leaving the class empties the feed, then pages a new class's from its start. */
    @Test
    public void homeFeedStartsAgainAfterLeaving() {
        member(creator("boss001", "Alpha", "Boss"), "mate001", "Alpha", "Mate");
        ActivityController<HomeActivity> shown = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = shown.get();
        assertEquals(2, feed(home).size());
        click(home, R.id.btn_myself_home);
        click(home, R.id.ibw_leave_myself);
        confirm();
        assertEquals("退出成功", toast());
        shown.pause().stop().restart().start().resume();
        assertShowsItsRows(feedList(home));
        assertEquals(0, feedList(home).getCount());

        click(home, R.id.ibw_leave_myself);
        createClass((CreateClassActivity) next(home), "Gamma", "Mate");
        click(home, R.id.btn_main_home);
        scrollToBottom(feedList(home));
        assertEquals("【Gamma】创建成功", feed(home).get(0)[1]);
    }

    /** J08: a notice opens its detail by type; a 作业 deleted since answers "作业已被删除"; a 系统通知 opens nothing. */
    @Test
    public void homeFeedOpensNoticesByType() {
        HomeActivity home = creator("boss001", "Alpha", "Boss");
        sendNotice(open(home, 7), null, "明天开班会");
        Activity seatwork = open(home, 1);
        click(seatwork, R.id.ibtn_right_top_bar);
        Activity add = next(seatwork);
        type(add, R.id.et_content_add_seatwork, "第一章习题");
        choose(add, R.id.ibw_subject_seatwork_add, R.id.lv_seatwork_subject, 0);
        click(add, R.id.ibtn_right_top_bar);
        assertTrue(add.isFinishing());

        home = (HomeActivity) next(launch());
        List<String[]> feed = feed(home);
        assertEquals("作业", feed.get(0)[0]);
        assertEquals("管理员通知", feed.get(1)[0]);
        assertEquals("系统通知", feed.get(2)[0]);

        clickItem(feedList(home), 0);
        Activity detail = next(home);
        assertEquals("第一章习题", text(detail, R.id.tv_content_detail_seatwork));
        clickItem(feedList(home), 1);
        assertEquals("明天开班会", text(next(home), R.id.tv_content_notify_detail));
        forgetStarted(home);
        clickItem(feedList(home), 2);
        assertNull(shadowOf(home).getNextStartedActivity());

        click(detail, R.id.ibtn_right_top_bar);
        confirm();
        clickItem(feedList(home), 0);
        assertEquals("作业已被删除", toast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The loading dialog's timeout ends with its load: it cannot close the next load's dialog. */
    @Test
    public void loadingTimeoutEndsWithItsLoad() throws InterruptedException {
        LoadDialog dialog = new LoadDialog(launch());
        dialog.setDuration(100);
        dialog.show("上传中");
        dialog.dismiss();
        dialog.show("获取中");
        Thread.sleep(400);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        dialog.dismiss();
    }

    /** Sends a 管理员通知 from 班级通知's "+": to the whole class, or to the classmate in row {@code row}. */
    private static void sendNotice(Activity notify, Integer row, String content) {
        click(notify, R.id.ibtn_right_top_bar);
        Activity add = next(notify);
        if (row != null) {
            click(add, R.id.ll_object_notify_add);
            Activity pick = next(add);
            clickItem((AdapterView<?>) pick.findViewById(R.id.lv_notify_import), row);
            click(pick, R.id.ibtn_right_top_bar);
            deliver(add, pick);
        }
        edit(add, R.id.ll_content_notify_add, content);
        click(add, R.id.ibtn_right_top_bar);
        assertEquals("发送成功", toast());
    }

    private static ListView feedList(HomeActivity home) {
        return list(home, R.id.lv_main);
    }

    /** The rows of the 主页 feed as shown: {type, content}. */
    private static List<String[]> feed(HomeActivity home) {
        ListView list = feedList(home);
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(new String[]{rowText(list, i, R.id.tv_type_notify_main), rowText(list, i, R.id.tv_content_notify_main)});
        }
        return rows;
    }
}

/*
 * Walks class creation, search, joining, leaving and expulsion through the real screens under
 * Robolectric, with several users sharing one device through logout and switchTo. The helper
 * creator() builds a class through the create screens with a chosen province, university and join
 * condition. The join tests then find that class from the screen a home without a class opens.
 * Results are read from toasts, list rows and labels; member counts and home-feed lines are read
 * again after switching users, to show that a change reached the backend and not just the open
 * screen.
 */
package com.valravia;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.valravia.domain.TbUser;
import com.valravia.view.HomeActivity;
import com.valravia.view.create.CreateClassActivity;
import com.valravia.view.join.SearchClassDetailActivity;
import com.valravia.view.note.NoteAddActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.bmob.v3.BmobUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J09–J14: creating, finding, joining and leaving a class. */
public class ClassMembershipTest extends AppTest {

    /**
     * A new user dismisses the first-run prompt and creates a class from the myself tab. The new
     * class must come with 7 posts, 10 points rules and 10 seatwork subjects, reached through
     * indexes into the home grid.
     */
    @Test
    public void createClassFromMyself() {
        HomeActivity home = newUser("creator");
        clickText(next(home), "以后再说");
        click(home, R.id.btn_myself_home);
        assertEquals("创建班级", classRow(home));
        click(home, R.id.ibw_leave_myself);
        CreateClassActivity create = (CreateClassActivity) next(home);
        type(create, R.id.et_name_create_class, "软件一班");
        type(create, R.id.et_real_name_create_class, "张三");
        // These indexes (province 1, university 1, entry year 2) are what make the info line below
        // read 天津大学 and 2016 级.
        choose(create, R.id.ibw_province_create_class, CHOOSE, 1);
        choose(create, R.id.ibw_university_create_class, CHOOSE, 1);
        choose(create, R.id.ibw_entry_year_create_class, CHOOSE, 2);
        ask(create, "王老师");
        assertEquals("仅允许正确回答问题", content(create, R.id.ibw_condition_create_class));
        // Submitting finishes the create screen and opens a success screen; its button finishes it
        // and opens the manage screen.
        click(create, R.id.ibtn_right_top_bar);
        Activity success = next(create);
        assertTrue(create.isFinishing());
        click(success, R.id.btn_class_create_success);
        assertTrue(success.isFinishing());

        Activity manage = next(success);
        // The pattern expects each text followed by one space; the creation date varies, so only
        // its yyyy-MM-dd shape is matched.
        assertTrue(texts(manage.findViewById(R.id.ll_class_info_manage_home))
                .matches("软件一班 2016 级 1 人 张三 天津大学 \\d{4}-\\d\\d-\\d\\d "));
        menu(manage, 0);
        assertEquals(7, rows(next(manage), R.id.lv_manage_post).size());
        Activity points = open(home, 5);
        menu(points, 2);
        assertEquals(10, rows(next(points), R.id.lv_integral_rule).size());
        Activity seatwork = open(home, 1);
        click(seatwork, R.id.ibtn_right_top_bar);
        Activity add = next(seatwork);
        click(add, R.id.ibw_subject_seatwork_add);
        assertEquals(10, rows(next(add), R.id.lv_seatwork_subject).size());

        // A fresh start as the same user must show the creation line in the home feed and the
        // leave row on myself.
        home = switchTo(home, "creator");
        assertTrue(rows(home, R.id.lv_main).toString().contains("【软件一班】创建成功"));
        click(home, R.id.btn_myself_home);
        assertEquals("退出班级", classRow(home));
    }

    /**
     * Each missing field is reported in form order, by submitting again after each field is
     * filled.
     */
    @Test
    public void createClassChecks() {
        HomeActivity home = newUser("creator");
        Activity init = next(home);
        clickText(init, "创建班级");
        CreateClassActivity create = (CreateClassActivity) next(init);
        submit(create, "班级名称不能为空");
        type(create, R.id.et_name_create_class, "软件一班");
        submit(create, "真实名称不能为空");
        type(create, R.id.et_real_name_create_class, "张三");
        submit(create, "请选择省份");
        // Picking a university before a province is refused, and no chooser screen is started.
        click(create, R.id.ibw_university_create_class);
        assertEquals("请先选择省份", toast());
        assertNull(shadowOf(create).getNextStartedActivity());
        choose(create, R.id.ibw_province_create_class, CHOOSE, 0);
        submit(create, "请选择学校");
        choose(create, R.id.ibw_university_create_class, CHOOSE, 0);
        submit(create, "请选择入学年份");
        choose(create, R.id.ibw_entry_year_create_class, CHOOSE, 0);
        submit(create, "请选择加入条件");

        click(create, R.id.ibw_condition_create_class);
        Activity chooser = next(create);
        Activity question = open(chooser, CHOOSE, 1);
        ((Spinner) question.findViewById(R.id.sp_create_class_question)).setSelection(5);
        idle();
        type(question, R.id.et_answer_create_class_question, "王老师");
        click(question, R.id.ibtn_right_top_bar);
        assertEquals("问题不能为空", toast());
        type(question, R.id.et_question_create_class_question, "班长是谁？");
        type(question, R.id.et_answer_create_class_question, " ");
        click(question, R.id.ibtn_right_top_bar);
        assertEquals("答案不能为空", toast());
        type(question, R.id.et_answer_create_class_question, "王老师");
        click(question, R.id.ibtn_right_top_bar);
        // Results go back innermost first: from the question screen to the chooser, then from the
        // chooser to the create screen.
        deliver(chooser, question);
        deliver(create, chooser);
        click(create, R.id.ibtn_right_top_bar);
        Activity success = next(create);
        clickText(success, "完成");
        assertTrue(success.isFinishing());
    }

    @Test
    public void searchClassesByName() {
        // One math class at university index 1, then 21 software classes numbered 10 to 30, all at
        // index 0 and entry year index 0 (2018级).
        HomeActivity home = creator("creator", "数学一班", 0, 1, 0);
        for (int i = 10; i <= 30; i++) {
            logout(home);
            home = creator("user" + i, "软件" + i + "班", 0, 0, 0);
        }
        Activity search = open(home, 4);
        click(search, R.id.btn_search_class);
        assertEquals("请输入搜索内容", toast());
        type(search, R.id.et_content_search_class, "软件");
        click(search, R.id.btn_search_class);
        // A name search returns 20 rows per page, so the 21st class comes only from scrolling to
        // the bottom.
        assertEquals(20, rows(search, R.id.lv_search_class).size());
        assertEquals("软件10班 2018级 北京市 北京大学", rows(search, R.id.lv_search_class).get(0));
        type(search, R.id.et_content_search_class, "数学"); // typed, not searched: the next page is still 软件's
        scrollToBottom(list(search, R.id.lv_search_class));
        assertEquals("软件30班 2018级 北京市 北京大学", rows(search, R.id.lv_search_class).get(20));
        // A second scroll finds nothing more, toasts that loading is done and keeps 21 rows.
        scrollToBottom(list(search, R.id.lv_search_class));
        assertEquals("获取数据完毕", toast());
        assertEquals(21, rows(search, R.id.lv_search_class).size());

        // A real search replaces the list with the single math class, and tapping its row opens
        // its detail.
        type(search, R.id.et_content_search_class, "数学");
        click(search, R.id.btn_search_class);
        assertEquals(Arrays.asList("数学一班 2018级 北京市 清华大学"), rows(search, R.id.lv_search_class));
        clickItem((AdapterView<?>) search.findViewById(R.id.lv_search_class), 0);
        assertEquals("数学一班", content(next(search), R.id.ibw_class_name_search_class_detail));
    }

    /**
     * Three classes at (province, university) indexes (0,0), (0,1) and (1,1); precise search opens
     * on the first province and university and lists that pair's class.
     */
    @Test
    public void preciseSearch() {
        logout(creator("creator1", "北大一班", 0, 0, 0));
        logout(creator("creator2", "清华一班", 0, 1, 0));
        HomeActivity home = creator("creator3", "天大一班", 1, 1, 0);
        Activity search = open(home, 4);
        click(search, R.id.btn_precise_search_class);
        Activity precise = next(search);
        assertEquals("北京市", content(precise, R.id.ibw_province_precise_search));
        assertEquals("北京大学", content(precise, R.id.ibw_university_precise_search));
        assertEquals(Arrays.asList("北大一班 2018级 北京市 北京大学"), rows(precise, R.id.lv_class_precise_search));
        choose(precise, R.id.ibw_university_precise_search, R.id.lv_common_list, 1);
        assertEquals(Arrays.asList("清华一班 2018级 北京市 清华大学"), rows(precise, R.id.lv_class_precise_search));
        // Changing the province resets the university to the new province's first school, which
        // has no class; its second school holds the (1,1) class.
        choose(precise, R.id.ibw_province_precise_search, R.id.lv_common_list, 1);
        assertEquals("南开大学", content(precise, R.id.ibw_university_precise_search));
        assertTrue(rows(precise, R.id.lv_class_precise_search).isEmpty());
        choose(precise, R.id.ibw_university_precise_search, R.id.lv_common_list, 1);
        assertEquals(1, rows(precise, R.id.lv_class_precise_search).size());
        clickItem((AdapterView<?>) precise.findViewById(R.id.lv_class_precise_search), 0);
        assertEquals("天大一班", content(next(precise), R.id.ibw_class_name_search_class_detail));
    }

    /**
     * The detail screen's labels are matched in order; the creation date is matched only by shape.
     */
    @Test
    public void joinClass() {
        logout(creator("creator", "软件一班", 0, 0, 0));
        HomeActivity home = newUser("member");
        Activity detail = open(searchFromInit(home), "软件");
        assertTrue(texts(detail.getWindow().getDecorView()).matches("班级详情 班级名称 软件一班 年级 2018级 人数 1 人 "
                + "创建时间 \\d{4}-\\d\\d-\\d\\d 创建者 张三 省份 北京市 学校 北京大学 申请加入 "));

        // edit sets the real name through the apply button without joining, so the count stays at
        // 1 person.
        edit(detail, R.id.btn_apply_search_class_detail, "李四");
        assertEquals("真实名称设置成功", toast());
        assertEquals("1 人", content(detail, R.id.ibw_count_search_class_detail));
        // a 公开 note written while without a class (班级便签 → +); the host ends the screen's draft timer
        Activity notes = open(home, 6);
        click(notes, R.id.rl_add_note_home);
        // Built from the intent the notes screen started, so the test can save the note and then
        // end this screen itself.
        ActivityController<NoteAddActivity> add = Robolectric.buildActivity(NoteAddActivity.class,
                shadowOf(notes).getNextStartedActivity()).setup();
        click(add.get(), R.id.ib_type_note_add);
        type(add.get(), R.id.et_content_note_add, "周五下午交班费");
        click(add.get(), R.id.ibtn_right_top_bar);
        add.pause().stop().destroy();
        // The next tap joins, raises the count to 2 and hides the apply button.
        click(detail, R.id.btn_apply_search_class_detail);
        assertEquals("入班成功", toast());
        assertEquals("2 人", content(detail, R.id.ibw_count_search_class_detail));
        assertFalse(detail.findViewById(R.id.btn_apply_search_class_detail).isShown());

        home = switchTo(home, "member");
        assertTrue(rows(home, R.id.lv_main).toString().contains("欢迎 李四 进入班级"));
        click(home, R.id.btn_myself_home);
        assertEquals("退出班级", classRow(home));
        assertEquals("2 人", text(open(home, 8), R.id.tv_count_manage_home));

        // joining moved the note into the class as 私人: made 公开 again, the class sees it
        Activity note = open(open(home, 6), R.id.lv_note_home, 0);
        // Toggling the type button and saving makes the moved note public again, so the creator's
        // public list shows it under the member's name.
        click(note, R.id.ib_type_note_detail);
        click(note, R.id.ibtn_right_top_bar);
        home = switchTo(home, "creator");
        notes = open(home, 6);
        click(notes, R.id.btn_right_title_top_bar);
        ListView shared = list(notes, R.id.lv_note_public);
        assertEquals(1, shared.getCount());
        assertEquals("李四", rowText(shared, 0, R.id.tv_name_item_note_public));
        assertEquals("周五下午交班费", rowText(shared, 0, R.id.tv_content_item_note_public));

        // when the server refuses the join, a second tap tries again
        logout(home);
        detail = open(searchFromInit(newUser("member2")), "软件");
        edit(detail, R.id.btn_apply_search_class_detail, "王五");
        // Deleting the current user on the backend makes the join fail. The reset shows that the
        // second tap raised its own failure toast rather than leaving the first one showing.
        TbUser me = BmobUser.getCurrentUser(app(), TbUser.class);
        me.delete(app(), me.getObjectId(), null);
        click(detail, R.id.btn_apply_search_class_detail);
        assertEquals("提交数据失败", toast());
        ShadowToast.reset();
        click(detail, R.id.btn_apply_search_class_detail);
        assertEquals("提交数据失败", toast());
    }

    /**
     * Three classes with conditions 1 (question), 2 (nobody) and 0 (anyone) test each join rule in
     * turn.
     */
    @Test
    public void joinConditions() {
        logout(creator("creator1", "问答班", 0, 0, 1));
        logout(creator("creator2", "封闭班", 0, 0, 2));
        logout(creator("creator3", "开放班", 0, 0, 0));
        HomeActivity home = newUser("member");
        Activity search = searchFromInit(home);
        Activity detail = open(search, "封闭班");
        edit(detail, R.id.btn_apply_search_class_detail, "李四");
        // A class that admits nobody is refused with a toast, and no answer screen is started.
        click(detail, R.id.btn_apply_search_class_detail);
        assertEquals("该班管理员不允许任何人加入", toast());
        assertNull(shadowOf(detail).getNextStartedActivity());
        detail.finish();

        detail = open(search, "问答班");
        // A question class opens the answer screen; a wrong answer keeps it open and leaves the
        // count at 1.
        click(detail, R.id.btn_apply_search_class_detail);
        Activity check = next(detail);
        assertEquals("班主任的名字是？", text(check, R.id.tv_question_apply_check));
        type(check, R.id.et_answer_apply_check, "李老师");
        click(check, R.id.ibtn_right_top_bar);
        assertEquals("答案错误", toast());
        assertFalse(check.isFinishing());
        assertEquals("1 人", content(detail, R.id.ibw_count_search_class_detail));
        check.finish();
        detail.finish();

        // a second tap before the answer of the first: already in a class
        detail = open(search, "开放班");
        // Both clicks run before any backend reply, so the second one's toast comes first. idle()
        // then lets the first join finish, and its toast and the count of 2 follow.
        View apply = detail.findViewById(R.id.btn_apply_search_class_detail);
        apply.performClick();
        apply.performClick();
        assertEquals("已经有班级了", toast());
        idle();
        assertEquals("入班成功", toast());
        assertEquals("2 人", content(detail, R.id.ibw_count_search_class_detail));

        // the question class is joined with the right answer (by another user)
        logout(home);
        detail = open(searchFromInit(newUser("member2")), "问答班");
        // The right answer is delivered back from the answer screen to the detail screen, which
        // then joins.
        edit(detail, R.id.btn_apply_search_class_detail, "王五");
        click(detail, R.id.btn_apply_search_class_detail);
        check = next(detail);
        type(check, R.id.et_answer_apply_check, "王老师");
        click(check, R.id.ibtn_right_top_bar);
        deliver(detail, check);
        assertEquals("入班成功", toast());
        assertEquals("2 人", content(detail, R.id.ibw_count_search_class_detail));
    }

    /**
     * The creator cannot leave before handing the class over; a member is then added, given a post
     * and a points award, and made to leave.
     */
    @Test
    public void leaveClass() {
        HomeActivity home = creator("creator", "软件一班", 0, 0, 0);
        click(home, R.id.btn_myself_home);
        click(home, R.id.ibw_leave_myself);
        confirm();
        assertEquals("请先转让班级后再执行此操作", toast());
        home = member(home, "member", "软件一班", "李四");

        // the creator makes him 班长 and gives him points
        home = switchTo(home, "creator");
        // Row 0 of the manage list is the member; post index 1 is what the row later shows as 班长.
        Activity person = open(open(home, 8), R.id.lv_manage_home, 0);
        choose(person, R.id.ibw_post_manage_person, R.id.lv_common_list, 1);
        click(person, R.id.ibtn_right_top_bar);
        assertEquals("保存成功", toast());
        Activity points = open(home, 5);
        menu(points, 6);
        Activity award = next(points);
        choose(award, R.id.ibw_user_integral_apply, R.id.lv_common_list, 1);
        choose(award, R.id.ibw_rule_integral_apply, R.id.lv_common_list, 0);
        // confirm() accepts the time picker's default.
        click(award, R.id.ibw_time_integral_apply);
        confirm();
        type(award, R.id.et_content_integral_apply, "竞赛获奖");
        click(award, R.id.ibtn_right_top_bar);
        assertEquals("申请上传成功", toast());
        assertTrue(rows(open(home, 5), R.id.lv_integral_home).get(0).contains("李四"));
        assertEquals("李四 班长", rows(open(home, 8), R.id.lv_manage_home).get(0));

        home = switchTo(home, "member");
        click(home, R.id.btn_myself_home);
        click(home, R.id.ibw_leave_myself);
        confirm();
        // After the member leaves, the creator sees the exit line in the feed and a count of 1.
        // The member's post and points are gone too, leaving both lists empty.
        assertEquals("退出成功", toast());
        home = switchTo(home, "creator");
        assertTrue(rows(home, R.id.lv_main).toString().contains("李四 已退出本班"));
        Activity manage = open(home, 8);
        assertEquals("1 人", text(manage, R.id.tv_count_manage_home));
        assertTrue(rows(manage, R.id.lv_manage_home).isEmpty());
        assertTrue(rows(open(home, 5), R.id.lv_integral_home).isEmpty());
    }

    /**
     * The expel tap only sends an order; the member's next start applies it, toasts and leaves him
     * without a class.
     */
    @Test
    public void expelledAtNextStart() {
        HomeActivity home = member(creator("creator", "软件一班", 0, 0, 0), "member", "软件一班", "李四");
        home = switchTo(home, "creator");
        Activity person = open(open(home, 8), R.id.lv_manage_home, 0);
        click(person, R.id.btn_del_manage_person);
        confirm();
        assertEquals("已发出通告", toast());
        assertTrue(person.isFinishing());

        home = switchTo(home, "member");
        assertEquals("您已被强制移出班级", toast());
        click(home, R.id.btn_chat_home);
        // Without a class, the chat title falls back to the generic room name.
        assertEquals("班级聊天室", chatTitle(home));
        click(home, R.id.btn_myself_home);
        assertEquals("创建班级", classRow(home));

        // the order was used up: after joining again the next start keeps the class
        Activity detail = open(open(home, 4), "软件一班");
        click(detail, R.id.btn_apply_search_class_detail);
        assertEquals("入班成功", toast());
        home = switchTo(home, "member");
        click(home, R.id.btn_myself_home);
        assertEquals("退出班级", classRow(home));
    }

    /**
     * Unlike expelledAtNextStart, the member's service is running, so the order is applied at once
     * without a restart.
     */
    @Test
    public void expelledWhileRunning() {
        HomeActivity home = member(creator("creator", "软件一班", 0, 0, 0), "member", "软件一班", "李四");
        home = switchTo(home, "creator");
        Activity person = open(open(home, 8), R.id.lv_manage_home, 0); // stays open on the creator's device

        // the member's device: home screen with its core service, on 我的
        home = switchTo(home, "member");
        startCoreService();
        click(home, R.id.btn_myself_home);
        assertEquals("退出班级", classRow(home));

        click(person, R.id.btn_del_manage_person);
        confirm();
        assertTrue(ShadowToast.showedToast("你已被强制移出班级"));
        // After the live expel, the manage screen hides its class info, and trying to leave
        // reports that there is no class.
        assertFalse(open(home, 8).findViewById(R.id.ll_class_info_manage_home).isShown());
        click(home, R.id.ibw_leave_myself);
        confirm();
        assertEquals("你还没有班级", toast());

        // the order was used up: after joining again the next start keeps the class
        click(open(open(home, 4), "软件一班"), R.id.btn_apply_search_class_detail);
        home = switchTo(home, "member");
        click(home, R.id.btn_myself_home);
        assertEquals("退出班级", classRow(home));
    }

    // ---------------------------------------------------------------------------------------

    private static final int CHOOSE = R.id.lv_create_class_choose;

    /** A new user creates a class: condition 0 anyone, 1 the first question (answer 王老师), 2 nobody. */
    private static HomeActivity creator(String user, String name, int province, int university, int condition) {
        // The real name is always 张三 and the entry year is always index 0. Condition 1 goes
        // through ask(), because index 1 of the condition chooser opens the question screen;
        // conditions 0 and 2 are picked straight from the list.
        HomeActivity home = newUser(user);
        Activity init = next(home);
        clickText(init, "创建班级");
        CreateClassActivity create = (CreateClassActivity) next(init);
        type(create, R.id.et_name_create_class, name);
        type(create, R.id.et_real_name_create_class, "张三");
        choose(create, R.id.ibw_province_create_class, CHOOSE, province);
        choose(create, R.id.ibw_university_create_class, CHOOSE, university);
        choose(create, R.id.ibw_entry_year_create_class, CHOOSE, 0);
        if (condition == 1) {
            ask(create, "王老师");
        } else {
            choose(create, R.id.ibw_condition_create_class, CHOOSE, condition);
        }
        click(create, R.id.ibtn_right_top_bar);
        clickText(next(create), "完成");
        return home;
    }

    /** Picks 仅允许正确回答问题 with the first preset question and {@code answer}. */
    private static void ask(Activity create, String answer) {
        // The condition chooser is its own screen; its index 1 opens the question screen, where
        // the preset first question is kept and only the answer is typed.
        click(create, R.id.ibw_condition_create_class);
        Activity chooser = next(create);
        Activity question = open(chooser, CHOOSE, 1);
        type(question, R.id.et_answer_create_class_question, answer);
        click(question, R.id.ibtn_right_top_bar);
        deliver(chooser, question);
        deliver(create, chooser);
    }

    /** SearchClass through 加入班级 on the screen the home screen offers a user without a class. */
    private static Activity searchFromInit(HomeActivity home) {
        Activity init = next(home);
        // The screen home started is taken to be the no-class prompt; its join entry opens the
        // search screen.
        clickText(init, "加入班级");
        return next(init);
    }

    /** Searches by name and opens the first row. */
    private static SearchClassDetailActivity open(Activity search, String name) {
        // The wanted class is expected to be the first result for its name.
        type(search, R.id.et_content_search_class, name);
        click(search, R.id.btn_search_class);
        return (SearchClassDetailActivity) open(search, R.id.lv_search_class, 0);
    }

    private static void submit(Activity create, String expected) {
        // Taps submit and expects exactly this toast, which shows that the form stopped at the
        // expected field.
        click(create, R.id.ibtn_right_top_bar);
        assertEquals(expected, toast());
    }
}

/*
 * Exercises the class management screens under Robolectric: 张三 creates a class and 李四 joins it.
 * The tests then move through the class page, person detail, post list, join condition and
 * transfer screens, asserting rows, toasts, dialogs and what each role can see. The two users'
 * homes are swapped with switchTo, so that notices and read-only views are checked from the other
 * side. Choosers are driven by pick(), which finds an entry by its label rather than its position,
 * and rights() ticks permission boxes from a string of digits.
 */
package com.valravia;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valravia.view.HomeActivity;
import com.valravia.view.manage.ManageClassActivity;
import com.valravia.view.manage.ManageConditionActivity;
import com.valravia.view.manage.ManageHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Class management (issue 8): 张三 (boss01) creates the class, 李四 (mate01) joins it through 搜索班级. */
public class ManageTest extends AppTest {

    /**
     * The top-right button acts as save, add or delete depending on the screen. Its visibility is
     * how these tests tell the creator's editable views from a member's.
     */
    private static final int OK = R.id.ibtn_right_top_bar;

    /** J15: the class page of a member and of the creator, and the class card. */
    @Test
    public void classPageShowsCardPostsAndMembers() {
        // 李四 opens the class page first and gets no add button and an empty list showing its
        // placeholder text.
        HomeActivity mate = classOfTwo();
        Activity manage = open(mate, 8);
        assertFalse(shown(manage, OK));
        assertTrue(rows(manage, R.id.lv_manage_home).isEmpty());
        assertEquals("没有班委信息", ((TextView) list(manage, R.id.lv_manage_home).getEmptyView()).getText().toString());

        // The creator sees 李四 listed without a post, and a class size of two.
        manage = open(switchTo(mate, "boss01"), 8);
        assertTrue(shown(manage, OK));
        assertEquals(asList("李四 未任职"), rows(manage, R.id.lv_manage_home));
        assertEquals("2 人", text(manage, R.id.tv_count_manage_home));
        assertEquals("张三", text(manage, R.id.tv_creater_manage_home));
        click(manage, R.id.ll_class_info_manage_home);
        Activity card = next(manage);
        assertTrue(card instanceof ManageClassActivity);
        assertEquals("软件一班", content(card, R.id.ibw_class_manage_class));
        // The card writes the size without a space ("2人"), while the class page writes "2 人".
        assertEquals("2人", content(card, R.id.ibw_count_manage_class));
        assertEquals("张三", content(card, R.id.ibw_creater_manage_class));
    }

    /** J17, J16: the creator gives 李四 a post; he gets the notice and sees his post read only. */
    @Test
    public void creatorAssignsPostMemberSeesItReadOnly() {
        HomeActivity boss = switchTo(classOfTwo(), "boss01");
        Activity manage = open(boss, 8);
        Activity person = open(manage, R.id.lv_manage_home, 0);
        // Without a post, the permission row is hidden.
        assertEquals("无", content(person, R.id.ibw_post_manage_person));
        assertFalse(shown(person, R.id.ibw_permission_manage_person));
        // The chooser title is checked on each pick. Picking 班长 after 团支书 replaces the choice, and
        // 班长's permissions then show, each label followed by a space.
        assertEquals("选择职位", title(pick(person, R.id.ibw_post_manage_person, "团支书(无人担任)")));
        assertEquals("选择职位", title(pick(person, R.id.ibw_post_manage_person, "班长(无人担任)")));
        assertEquals("积分榜 班级通知 ", content(person, R.id.ibw_permission_manage_person));
        date(person, R.id.ibw_start_time_manage_person, 2018, 9, 1);
        // An end date before the start date is refused on save.
        date(person, R.id.ibw_end_time_manage_person, 2018, 3, 1);
        click(person, OK);
        assertEquals("两次时间不正确", toast());
        date(person, R.id.ibw_end_time_manage_person, 2019, 7, 1);
        // "4" ticks only the fourth box, which leaves 班级通知.
        rights(person, R.id.ibw_permission_manage_person, "4");
        assertEquals("班级通知 ", content(person, R.id.ibw_permission_manage_person));
        edit(person, R.id.ll_content_manage_person, "收发作业");
        click(person, OK);
        assertEquals("保存成功", toast());
        deliver(manage, person);
        assertEquals(asList("李四 班长"), rows(manage, R.id.lv_manage_home));

        HomeActivity mate = switchTo(boss, "mate01");
        // The first home row is a post-change notice; the middle of its text varies, hence the
        // regex.
        assertTrue(rows(mate, R.id.lv_main).get(0).matches("职位改变 .* 职位内容已被修改，权限将在下次登录时生效"));
        // That notice opens the class page, which is read only for 李四.
        manage = open(mate, R.id.lv_main, 0);
        assertTrue(manage instanceof ManageHomeActivity);
        assertFalse(shown(manage, OK));
        assertEquals(asList("李四 班长"), rows(manage, R.id.lv_manage_home));
        person = open(manage, R.id.lv_manage_home, 0);
        assertEquals("班长", content(person, R.id.ibw_post_manage_person));
        assertEquals("班级通知 ", content(person, R.id.ibw_permission_manage_person));
        assertEquals("2018-09-01", content(person, R.id.ibw_start_time_manage_person));
        assertEquals("2019-07-01", content(person, R.id.ibw_end_time_manage_person));
        assertEquals("收发作业", text(person, R.id.tv_content_manage_person));
        // A member sees his own post's details but gets neither delete nor save.
        assertFalse(shown(person, R.id.btn_del_manage_person));
        assertFalse(shown(person, OK));
    }

    /** J17 rules: moving 李四 to another post empties his old one; "无" takes him off his post. */
    @Test
    public void creatorMovesAndClearsPost() {
        HomeActivity boss = switchTo(classOfTwo(), "boss01");
        Activity manage = open(boss, 8);
        Activity person = open(manage, R.id.lv_manage_home, 0);
        // 团支书 is saved first, then 李四 is moved to 班长 on a second visit.
        pick(person, R.id.ibw_post_manage_person, "团支书(无人担任)");
        click(person, OK);
        deliver(manage, person);
        person = open(manage, R.id.lv_manage_home, 0);
        pick(person, R.id.ibw_post_manage_person, "班长(无人担任)");
        click(person, OK);
        assertEquals("保存成功", toast());
        deliver(manage, person);
        // Only one row remains, so the move took him off 团支书.
        assertEquals(asList("李四 班长"), rows(manage, R.id.lv_manage_home));

        person = open(manage, R.id.lv_manage_home, 0);
        // Choosing 无 hides the permission row again.
        pick(person, R.id.ibw_post_manage_person, "无");
        assertFalse(shown(person, R.id.ibw_permission_manage_person));
        click(person, OK);
        assertEquals("保存成功", toast());
        deliver(manage, person);
        assertEquals(asList("李四 未任职"), rows(manage, R.id.lv_manage_home));
    }

    /** J18: the creator expels 李四: order, post emptied, his points and votes deleted. */
    @Test
    public void creatorExpelsMember() {
        HomeActivity mate = classOfTwo();
        // Grid position 0 is the vote screen; 李四 creates a vote so that its removal on expulsion
        // can be checked.
        Activity votes = open(mate, 0);
        click(votes, OK);
        Activity create = next(votes);
        type(create, R.id.et_title_vote_create, "春游地点");
        // Both pickers are accepted with their defaults, and idle() runs after each button so that
        // the next dialog is shown before it is read.
        click(create, R.id.ibw_end_time_vote_create);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The candidate texts are set directly on the first two child rows.
        ListView candidates = list(create, R.id.lv_vote_create);
        ((TextView) candidates.getChildAt(0).findViewById(R.id.et_lv_item_vote_create)).setText("西湖");
        ((TextView) candidates.getChildAt(1).findViewById(R.id.et_lv_item_vote_create)).setText("黄山");
        click(create, OK);
        deliver(votes, create);
        assertTrue(rows(votes, R.id.lv_vote_activity).toString().contains("春游地点"));

        HomeActivity boss = switchTo(mate, "boss01");
        // The creator gives 李四 points with 校奖 from grid position 5, so the ranking has a row for
        // him.
        Activity points = open(boss, 5);
        menu(points, 6);
        Activity reward = next(points);
        pick(reward, R.id.ibw_user_integral_apply, "李四（mate01）");
        pick(reward, R.id.ibw_rule_integral_apply, "校奖");
        date(reward, R.id.ibw_time_integral_apply, 2018, 9, 1);
        type(reward, R.id.et_content_integral_apply, "数学竞赛");
        click(reward, OK);
        deliver(points, reward);
        assertTrue(rows(points, R.id.lv_integral_home).toString().contains("李四"));

        Activity manage = open(boss, 8);
        Activity person = open(manage, R.id.lv_manage_home, 0);
        // 李四 gets 班长 first, so the expulsion also has a post to empty.
        pick(person, R.id.ibw_post_manage_person, "班长(无人担任)");
        click(person, OK);
        deliver(manage, person);
        person = open(manage, R.id.lv_manage_home, 0);
        click(person, R.id.btn_del_manage_person);
        // The dialog says the member leaves at his next login.
        assertEquals("确定要执行此操作？执行后，该同学将在下次登录时，自动退出此班！", dialogMessage());
        confirm();
        assertEquals("已发出通告", toast());
        assertTrue(person.isFinishing());
        deliver(manage, person);
        // He is still listed, now without a post, while his votes and points are already gone.
        assertEquals(asList("李四 未任职"), rows(manage, R.id.lv_manage_home));
        assertTrue(rows(open(boss, 0), R.id.lv_vote_activity).isEmpty());
        assertTrue(rows(open(boss, 5), R.id.lv_integral_home).isEmpty());

        // The next login as 李四 shows the removal toast.
        switchTo(boss, "mate01");
        assertEquals("您已被强制移出班级", toast());
    }

    /** J19: 职位管理 → add posts; the holder is one of the members without a post. */
    @Test
    public void creatorAddsPosts() {
        HomeActivity boss = switchTo(classOfTwo(), "boss01");
        Activity manage = open(boss, 8);
        menu(manage, 0);
        Activity posts = next(manage);
        // A new class starts with seven posts.
        assertEquals(7, list(posts, R.id.lv_manage_post).getAdapter().getCount());
        click(posts, OK);
        Activity add = next(posts);
        click(add, OK);
        assertEquals("请先填写职位", toast());
        edit(add, R.id.ibw_post_manage_add_post, "纪律委员");
        // An empty code ticks no box, which is shown as 无.
        rights(add, R.id.ibw_permission_manage_add_post, "");
        assertEquals("无", content(add, R.id.ibw_permission_manage_add_post));
        Activity chooser = pick(add, R.id.ibw_user_manage_add_post, "李四(mate01)");
        assertEquals("选择任职同学", title(chooser));
        // Both members are offered, since neither holds a post yet.
        assertEquals(asList("张三(boss01)", "李四(mate01)"), rows(chooser, R.id.lv_common_list));
        date(add, R.id.ibw_start_time_manage_add_post, 2018, 9, 1);
        // Equal start and end dates are refused too, with a different message from the person
        // screen's.
        date(add, R.id.ibw_end_time_manage_add_post, 2018, 9, 1);
        click(add, OK);
        assertEquals("两次时间有误", toast());
        date(add, R.id.ibw_end_time_manage_add_post, 2019, 7, 1);
        type(add, R.id.et_content_manage_add_post, "维持纪律");
        click(add, OK);
        deliver(posts, add);
        // New posts are appended, so this one lands at index 7, after the seven built-in posts.
        assertEquals("纪律委员", rows(posts, R.id.lv_manage_post).get(7));

        click(posts, OK);
        add = next(posts);
        edit(add, R.id.ibw_post_manage_add_post, "文艺委员");
        // With 李四 holding 纪律委员, only 张三 is offered.
        assertEquals(asList("张三(boss01)"), rows(pick(add, R.id.ibw_user_manage_add_post, "张三(boss01)"), R.id.lv_common_list));
        click(add, OK);
        deliver(posts, add);
        click(posts, OK);
        add = next(posts);
        edit(add, R.id.ibw_post_manage_add_post, "卫生委员");
        // No member is left without a post, so a toast explains instead of a chooser opening. The
        // post is still saved without a holder, as index 9 shows.
        click(add, R.id.ibw_user_manage_add_post);
        assertEquals("没有未担任班委的同学", toast());
        click(add, OK);
        deliver(posts, add);
        assertEquals("卫生委员", rows(posts, R.id.lv_manage_post).get(9));

        manage = open(boss, 8);
        // Both holders appear on the class page with their new posts.
        assertEquals(asList("李四 纪律委员", "张三 文艺委员"), rows(manage, R.id.lv_manage_home));
        Activity person = open(manage, R.id.lv_manage_home, 0);
        assertEquals("2019-07-01", content(person, R.id.ibw_end_time_manage_person));
        assertEquals("维持纪律", text(person, R.id.tv_content_manage_person));
    }

    /** J20: a post's detail: holder, dates and duties edited and saved, then the post deleted. */
    @Test
    public void creatorEditsAndDeletesPost() {
        HomeActivity boss = switchTo(classOfTwo(), "boss01");
        Activity manage = open(boss, 8);
        menu(manage, 0);
        Activity posts = next(manage);
        Activity detail = open(posts, R.id.lv_manage_post, 0);
        // Post 0 is 班长, with the permissions 积分榜 and 班级通知.
        assertEquals("班长", content(detail, R.id.ibw_name_manage_post_detail));
        assertEquals("积分榜 班级通知 ", content(detail, R.id.ibw_permission_manage_post_detail));
        assertEquals("选择任职对象", title(pick(detail, R.id.ibw_user_manage_post_detail, "李四(mate01)")));
        date(detail, R.id.ibw_start_time_manage_post_detail, 2018, 9, 1);
        date(detail, R.id.ibw_end_time_manage_post_detail, 2018, 3, 1);
        click(detail, OK);
        assertEquals("两次时间不正确", toast());
        // A valid end date lets the save go through.
        date(detail, R.id.ibw_end_time_manage_post_detail, 2019, 7, 1);
        click(detail, OK);
        assertEquals("修改成功，部分修改内容将在对方下次登录时起效", toast());
        deliver(posts, detail);

        detail = open(posts, R.id.lv_manage_post, 0);
        // This second save changes only the duties.
        edit(detail, R.id.ll_content_manage_post_detail, "组织班会");
        click(detail, OK);
        assertEquals("修改成功，部分修改内容将在对方下次登录时起效", toast());
        deliver(posts, detail);
        detail = open(posts, R.id.lv_manage_post, 0);
        assertEquals("李四", content(detail, R.id.ibw_user_manage_post_detail));
        assertEquals("2019-07-01", content(detail, R.id.ibw_end_time_manage_post_detail));
        assertEquals("组织班会", text(detail, R.id.tv_content_manage_post_detail));

        click(detail, OK);
        assertEquals("确定要删除该职位？", dialogMessage());
        confirm();
        assertTrue(detail.isFinishing());
        deliver(posts, detail);
        // Deleting 班长 leaves six posts.
        assertEquals(6, list(posts, R.id.lv_manage_post).getAdapter().getCount());
        assertFalse(rows(posts, R.id.lv_manage_post).toString().contains("班长"));

        HomeActivity mate = switchTo(boss, "mate01");
        // 李四, who held the deleted post, gets a post-change notice.
        assertTrue(rows(mate, R.id.lv_main).get(0).matches("职位改变 .* 职位内容已被修改，权限将在下次登录时生效"));
    }

    /** J21: 入班条件: the mark follows the saved choice; the question condition keeps its question. */
    @Test
    public void creatorSetsJoinCondition() {
        HomeActivity boss = creator("boss01", "软件一班", "张三");
        // Started directly, this screen has not read the class, so any choice fails with a network
        // message.
        Activity early = Robolectric.buildActivity(ManageConditionActivity.class).create().start().resume().get();
        click(early, R.id.tv_anybody_manage_condition); // before the class has been read
        assertEquals("处理数据失败，请检查网络", toast());

        Activity manage = open(boss, 8);
        menu(manage, 1);
        Activity condition = next(manage);
        // A new class allows anyone to join by default.
        assertEquals("允许任何人加入", marked(condition));
        // The mark moves at once on a tap.
        click(condition, R.id.tv_nobody_manage_condition);
        assertEquals("不允许加入", marked(condition));

        menu(manage, 1);
        condition = next(manage);
        // Reopening the screen shows the choice was kept.
        assertEquals("不允许加入", marked(condition));
        // The question option opens a form, and the mark moves only after that form is saved.
        click(condition, R.id.tv_question_manage_condition);
        Activity question = next(condition);
        type(question, R.id.et_question_create_class_question, "班主任是谁？");
        type(question, R.id.et_answer_create_class_question, "王老师");
        click(question, OK);
        deliver(condition, question);
        assertEquals("仅允许正确回答问题", marked(condition));

        menu(manage, 1);
        condition = next(manage);
        assertEquals("仅允许正确回答问题", marked(condition));
        click(condition, R.id.tv_question_manage_condition);
        question = next(condition);
        // Reopening the form shows the saved question and answer.
        assertEquals("班主任是谁？", text(question, R.id.et_question_create_class_question));
        assertEquals("王老师", text(question, R.id.et_answer_create_class_question));
    }

    /** J22: 转让班级 to 李四: he becomes the creator, I become an ordinary member. */
    @Test
    public void creatorTransfersClass() {
        HomeActivity boss = switchTo(classOfTwo(), "boss01");
        Activity manage = open(boss, 8);
        menu(manage, 2);
        Activity chooser = next(manage);
        assertEquals("选择转让对象", title(chooser));
        // The chooser lists every member except the creator.
        assertEquals(asList("李四(mate01)"), rows(chooser, R.id.lv_common_list));
        clickItem(list(chooser, R.id.lv_common_list), 0);
        // Picking 李四 leads to a confirm dialog that names him.
        deliver(manage, chooser);
        assertEquals("确定要转让班级给【李四】？", dialogMessage());
        confirm();
        assertEquals("转让成功", toast());
        assertTrue(manage.isFinishing());
        // The former creator loses the add button and sees 李四 as creator.
        manage = open(boss, 8);
        assertFalse(shown(manage, OK));
        assertEquals("李四", text(manage, R.id.tv_creater_manage_home));

        HomeActivity mate = switchTo(boss, "mate01");
        assertTrue(rows(mate, R.id.lv_main).get(0).matches("系统通知 .* 班级创建者更改为：李四"));
        manage = open(mate, 8);
        assertTrue(shown(manage, OK));
        // 李四 now has the creator's view, and 张三 is listed as a member without a post.
        assertEquals(asList("张三 未任职"), rows(manage, R.id.lv_manage_home));
    }

    // ---- helpers ----

    /** 张三 creates 软件一班; 李四 registers and joins it through 搜索班级; his home is returned. */
    private static HomeActivity classOfTwo() {
        // Returns 李四's home, so tests that act as the creator call switchTo first.
        return member(creator("boss01", "软件一班", "张三"), "mate01", "一班", "李四");
    }

    /** The conditions whose mark shows on the 入班条件 screen. */
    private static String marked(Activity condition) {
        // Each pair is a condition's label and its mark icon.
        int[][] rows = {{R.id.tv_anybody_manage_condition, R.id.iv_anybody_manage_condition},
                {R.id.tv_question_manage_condition, R.id.iv_question_manage_condition},
                {R.id.tv_nobody_manage_condition, R.id.iv_nobody_manage_condition}};
        String marked = "";
        // The labels of all shown marks are joined with no separator, so a check for one label
        // also fails if two marks show; when no mark shows, the result is "".
        for (int[] row : rows) marked += shown(condition, row[1]) ? text(condition, row[0]) : "";
        return marked;
    }

    /** Opens the chooser of a row and picks the entry {@code label}. */
    private static Activity pick(Activity caller, int rowId, String label) {
        click(caller, rowId);
        Activity chooser = next(caller);
        ListView list = list(chooser, R.id.lv_common_list);
        // The label must be one of the chooser's entries, since the search stops only on a match.
        int position = 0;
        while (!label.equals(list.getAdapter().getItem(position))) position++;
        clickItem(list, position);
        deliver(caller, chooser);
        // The chooser is returned after the pick so that callers can still read its title and
        // rows.
        return chooser;
    }

    private static String title(Activity activity) {
        return text(activity, R.id.tv_title_top_bar);
    }

    /** Ticks the boxes of the rights screen a row opens: "14" is 积分榜 and 班级通知. */
    private static void rights(Activity caller, int rowId, String code) {
        click(caller, rowId);
        Activity screen = next(caller);
        // Box i is ticked when the code contains digit i+1: "4" ticks only the last box, and ""
        // ticks none.
        int[] boxes = {R.id.cb_integral_manage_permission, R.id.cb_account_manage_permission,
                R.id.cb_seatwork_manage_permission, R.id.cb_history_manage_permission};
        // Every box is set, ticked or not, so earlier ticks are cleared.
        for (int i = 0; i < 4; i++) ((CheckBox) screen.findViewById(boxes[i])).setChecked(code.contains("" + (i + 1)));
        click(screen, OK);
        deliver(caller, screen);
    }
}

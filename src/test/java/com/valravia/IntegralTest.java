/*
 * Drives the class points feature end to end under Robolectric. Each test builds a class from a
 * creator and members, then moves from the ranking screen's menu into the reward, application,
 * filter, progress and rule screens. It asserts the rows, toasts and visibility those screens
 * render. The field home holds whichever user's home screen is current, and every helper that
 * creates, joins or switches user reassigns it, so later calls act as that user. Small readers
 * turn a list, or a set of item bars, into one space-joined string, so each assertion compares a
 * single literal.
 */
package com.valravia;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valravia.view.HomeActivity;
import com.valravia.view.integral.IntegralApplyDetailActivity;
import com.valravia.view.integral.IntegralPersonDetailActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points (积分榜, J36–J45): ranking, details, filter, applications and rules, through the app's screens. */
public class IntegralTest extends AppTest {

    /**
     * View ids that rows() reads together. RULE gives a rule row as title then signed points,
     * APPLY an application row as applicant then status, and NOTICE a home notice as type then
     * content.
     */
    private static final int[] RULE = {R.id.tv_title_lv_item_integral_rule, R.id.tv_point_lv_item_integral_rule};
    private static final int[] APPLY = {R.id.tv_applicant_lv_item_integral_apply_list, R.id.tv_type_lv_item_integral_apply_list};
    private static final int[] NOTICE = {R.id.tv_type_notify_main, R.id.tv_content_notify_main};
    /**
     * Reassigned by creator(), member() and as(). points() and the notice checks read from it, so
     * it must hold the home of the user the next step should act as.
     */
    private HomeActivity home;

    /** The creator (type 2, all rights) makes class 三班 as 王老师. */
    private void creator() {
        home = creator("teacher1", "三班", "王老师");
    }

    /** A new user joins 三班 under {@code realName} and stays logged in. */
    private void member(String user, String realName) {
        home = member(home, user, "三班", realName);
    }

    private void as(String user) {
        // Replaces home, so the next points() or notice read happens under the given user.
        home = switchTo(home, user);
    }

    /** Home grid 积分榜. */
    private Activity points() {
        // The tests rely on home grid position 5 opening the ranking screen.
        return open(home, 5);
    }

    /** Opens the top-right menu (a PWMenu) of {@code activity} and returns its items. */
    private static List<String> menu(Activity activity) {
        // The item list is read after the top-right click, so popup() must then hold the menu just
        // opened. The count differs by user: 7 for the creator and 5 for a plain member.
        click(activity, R.id.ibtn_right_top_bar);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < popup().getCount(); i++) items.add((String) popup().getItemAtPosition(i));
        return items;
    }

    private static void menu(Activity activity, String item) {
        // The item has to be one of the entries the current user sees, because indexOf gives -1
        // otherwise. Looking it up by text keeps the click right even though each role's menu has
        // a different order.
        int position = menu(activity).indexOf(item);
        clickItem(popup(), position);
    }

    private static Activity go(Activity activity, String item) {
        menu(activity, item);
        // Returns the screen the menu item started, so the caller can fill it in.
        return next(activity);
    }

    /** The rows of a list, each as the texts of views {@code ids} joined by a space. */
    private static List<String> rows(Activity activity, int listId, int... ids) {
        // The adapter's count bounds the loop, and row() supplies the view for each position.
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            StringBuilder text = new StringBuilder();
            // A space is added only once something has been written, so an empty first text adds
            // no separator. Names "李四" and points "12" give "李四 12", while the rank column alone
            // on a top-three row gives "".
            for (int id : ids) text.append(text.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
            rows.add(text.toString());
        }
        return rows;
    }

    /** The contents of item bars {@code ids}, joined by a space. */
    private static String bars(Activity activity, int... ids) {
        StringBuilder text = new StringBuilder();
        // Joins the same way as rows(): bars holding "总分第一", "5" and "2024-05-02" give "总分第一 5
        // 2024-05-02".
        for (int id : ids) text.append(text.length() > 0 ? " " : "").append(content(activity, id));
        return text.toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String header(Activity ranking) {
        // The current user's rank, then their points: "2 3" is second place with 3 points, and "无
        // 0" means the user has no counted record.
        return text(ranking, R.id.tv_ranking_integral_home) + " " + text(ranking, R.id.tv_point_integral_home);
    }

    private static String ranks(Activity ranking) {
        return rows(ranking, R.id.lv_integral_home, R.id.tv_name_lv_item_integral_home, R.id.tv_point_lv_item_integral_home).toString();
    }

    private static void query(Activity ranking, Activity filter) {
        click(filter, R.id.btn_query_integral_query);
        // deliver follows the query click, and the ranking assertions made after query() rely on
        // that order.
        deliver(ranking, filter);
    }

    /** 奖罚同学: classmate and rule by position, event day in May 2024. */
    private static void reward(Activity ranking, int classmate, int rule, int day) {
        // Classmate and rule are positions in the shared chooser list. Their meaning therefore
        // depends on the class's rule order and on joining order, both noted in the comment above
        // the first test.
        Activity form = go(ranking, "奖罚同学");
        choose(form, R.id.ibw_user_integral_apply, R.id.lv_common_list, classmate);
        choose(form, R.id.ibw_rule_integral_apply, R.id.lv_common_list, rule);
        // The month is 1-based here: 5 means May, as the expected dates such as 2024-05-02 show.
        date(form, R.id.ibw_time_integral_apply, 2024, 5, day);
        type(form, R.id.et_content_integral_apply, "表现");
        click(form, R.id.ibtn_right_top_bar);
        // No toast is checked here; callers assert the ranking after deliver instead.
        deliver(ranking, form);
    }

    /** 申请积分: rule by position, event day in June 2024, certifier 王五. */
    private static void apply(Activity ranking, int rule, int day) {
        // Unlike reward(), this form has no classmate chooser but needs a certifier, and success
        // is confirmed by the toast alone.
        Activity form = go(ranking, "申请积分");
        choose(form, R.id.ibw_rule_integral_apply, R.id.lv_common_list, rule);
        date(form, R.id.ibw_time_integral_apply, 2024, 6, day);
        edit(form, R.id.ibw_certifier_integral_apply, "王五");
        type(form, R.id.et_content_integral_apply, "拿了奖");
        click(form, R.id.ibtn_right_top_bar);
        assertEquals("申请上传成功", toast());
    }

    // Class rules, newest first: 0 重大违纪 -8, 2 普通违纪 -2, 3 单科第一 +1, 4 总分第一 +5, 6 国奖 +12.
    // Classmates in joining order: 0 王老师, 1 李四, ...

    @Test
    public void rankingSumsApprovedPointsHighestFirst() {
        // 王老师 creates the class, and 李四, 张三 and 赵六 join in that order, giving classmate positions
        // 0 to 3. as() then returns to the creator, because a plain member's menu lacks 奖罚同学.
        creator();
        member("student1", "李四");
        member("student2", "张三");
        member("student3", "赵六");
        as("teacher1");
        Activity ranking = points();
        // Before any reward, the creator has no rank (shown as 无) and 0 points.
        assertEquals("无 0", header(ranking));
        // Worked totals: 李四 gets 国奖 +12; 王老师 gets 总分第一 +5, then 普通违纪 -2, for 3 in all; 张三 gets
        // 重大违纪 -8; 赵六 gets 单科第一 +1.
        reward(ranking, 1, 6, 1);
        reward(ranking, 0, 4, 2);
        reward(ranking, 0, 2, 3);
        reward(ranking, 2, 0, 4);
        reward(ranking, 3, 3, 5);
        // Rows are sorted by total, highest first, so 赵六's 1 sits above 张三's -8 although 张三 was
        // rewarded earlier.
        assertEquals("[李四 12, 王老师 3, 赵六 1, 张三 -8]", ranks(ranking));
        // Only the fourth row writes its rank as text; the first three rows leave the rank text
        // empty.
        assertEquals("[, , , 4]", rows(ranking, R.id.lv_integral_home, R.id.tv_rank_lv_item_integral_home).toString());
        AdapterView<?> list = (AdapterView<?>) ranking.findViewById(R.id.lv_integral_home);
        // The third row shows the icon view and the fourth hides it, which marks where icon ranks
        // end and number ranks begin.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.iv_lv_item_integral_home).getVisibility());
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.iv_lv_item_integral_home).getVisibility());
        // The creator, with 3 points, is second.
        assertEquals("2 3", header(ranking));
    }

    @Test
    public void menuNeedsClassAndManagersGetMore() {
        creator();
        // The creator's menu has seven entries, two more than the member's five listed next; it
        // also offers 奖罚同学 and 处理申请, which later tests use.
        assertEquals(7, menu(points()).size());
        member("student1", "李四");
        assertEquals("[申请积分, 申请进度, 奖罚规则, 筛选数据, 清除筛选]", menu(points()).toString());
        logout(home);
        // A fresh user who skips class joining with 以后再说 reaches the ranking screen without a
        // class.
        home = newUser("student9");
        clickText(next(home), "以后再说");
        Activity ranking = points();
        menu(ranking, "申请积分");
        // Both paths refuse a classless user, with two slightly different messages, and the header
        // click starts no screen.
        assertEquals("请先加入班级吧", toast());
        click(ranking, R.id.rl_ranking_integral_home);
        assertEquals("请先加个班级吧", toast());
        assertNull(shadowOf(ranking).getNextStartedActivity());
    }

    @Test
    public void personDetailListsSignedRecordsAndOpensOne() {
        creator();
        Activity ranking = points();
        // These give the creator two records: +5 on May 2 and -2 on May 3. That is a total of 3,
        // and rank 1 as the only classmate.
        reward(ranking, 0, 4, 2);
        reward(ranking, 0, 2, 3);
        Activity person = open(ranking, R.id.lv_integral_home, 0);
        assertEquals("王老师 1 3", text(person, R.id.tv_title_top_bar) + " " + text(person, R.id.tv_ranking_integral_person_detail)
                + " " + text(person, R.id.tv_point_integral_person_detail));
        int[] ids = {R.id.tv_rule_lv_item_integral_person_detail, R.id.tv_time_lv_item_integral_person_detail, R.id.tv_point_lv_item_integral_person_detail};
        // The default order is by event time, newest first.
        String byTime = "[普通违纪 2024-05-03 -2, 总分第一 2024-05-02 5]";
        assertEquals(byTime, rows(person, R.id.lv_integral_person_detail, ids).toString());
        // Tapping the points header reorders the rows by points, highest first.
        click(person, R.id.tv_point_title_integral_person_detail);
        assertEquals("[总分第一 2024-05-02 5, 普通违纪 2024-05-03 -2]", rows(person, R.id.lv_integral_person_detail, ids).toString());
        // A second tap gives the time order again. With these two records that is also ascending
        // points, so this test does not tell the two orders apart.
        click(person, R.id.tv_point_title_integral_person_detail);
        assertEquals(byTime, rows(person, R.id.lv_integral_person_detail, ids).toString());
        // Tapping the time header switches the column to application time, and the rows then show
        // the day the records were saved, which is today.
        click(person, R.id.tv_time_title_integral_person_detail);
        assertEquals("申请时间", text(person, R.id.tv_time_title_integral_person_detail));
        Calendar now = Calendar.getInstance();
        // %tF formats a date as yyyy-MM-dd, the same shape as the row dates.
        assertEquals(String.format("%tF", now), rows(person, R.id.lv_integral_person_detail, R.id.tv_time_lv_item_integral_person_detail).get(0));
        // The reward's record shows the creator as both handler and applicant. It shows the
        // manager label and hides the certifier row, which matches the reward form having no
        // certifier field.
        Activity record = open(person, R.id.lv_integral_person_detail, 0);
        assertTrue(record instanceof IntegralApplyDetailActivity);
        assertEquals("总分第一 5 2024-05-02 王老师", bars(record, R.id.ibw_rule_integral_apply_detail, R.id.ibw_point_integral_apply_detail,
                R.id.ibw_event_time_integral_apply_detail, R.id.ibw_handler_integral_apply_detail));
        assertEquals("王老师 表现", text(record, R.id.tv_applicant_integral_apply_detail) + " " + text(record, R.id.tv_content_integral_apply_detail));
        assertEquals(View.VISIBLE, visibility(record, R.id.tv_manager_integral_apply_detail));
        assertEquals(View.GONE, visibility(record, R.id.ibw_certifier_integral_apply_detail));
        // Tapping the ranking screen's header also opens the person detail screen.
        click(ranking, R.id.rl_ranking_integral_home);
        assertTrue(next(ranking) instanceof IntegralPersonDetailActivity);
    }

    @Test
    public void filterRecomputesRankingAndChecksRanges() {
        creator();
        member("student1", "李四");
        as("teacher1");
        Activity ranking = points();
        // These are the same three rewards as in the first test: 李四 +12 on May 1, and 王老师 +5 on
        // May 2 and -2 on May 3.
        reward(ranking, 1, 6, 1);
        reward(ranking, 0, 4, 2);
        reward(ranking, 0, 2, 3);
        // Clearing when no filter is active only shows a warning.
        menu(ranking, "清除筛选");
        assertEquals("你并没有进行筛选", toast());
        Activity filter = go(ranking, "筛选数据");
        date(filter, R.id.tv_apply_start_time_integral_query, 2024, 5, 10);
        // A start of May 10 after an end of May 1 is refused before any query runs.
        date(filter, R.id.tv_apply_end_time_integral_query, 2024, 5, 1);
        click(filter, R.id.btn_query_integral_query);
        assertEquals("申请时间区间有误", toast());
        // After the reset, the next refusal names the event range, so the bad application range is
        // no longer applied.
        click(filter, R.id.btn_reset_integral_query);
        date(filter, R.id.tv_event_start_time_integral_query, 2024, 5, 3);
        date(filter, R.id.tv_event_end_time_integral_query, 2024, 5, 2);
        click(filter, R.id.btn_query_integral_query);
        assertEquals("事件时间区间有误", toast());
        // An event range of May 2 to May 2 keeps only the +5 record, so the ranking is 王老师 5 and
        // the creator ranks 1.
        date(filter, R.id.tv_event_start_time_integral_query, 2024, 5, 2);
        query(ranking, filter);
        assertEquals("[王老师 5]", ranks(ranking));
        assertEquals("1 5", header(ranking));
        filter = go(ranking, "筛选数据");
        // Position 3 of this chooser is 国奖, while 国奖 is position 6 in the application form's
        // chooser, so the two lists are ordered differently.
        choose(filter, R.id.tv_rule_integral_query, R.id.lv_common_list, 3);
        assertEquals("国奖", text(filter, R.id.tv_rule_integral_query));
        query(ranking, filter);
        // 李四's May 1 record appears although it lies outside the earlier event range, so each
        // newly opened filter starts without the previous choices. The creator has no 国奖 record,
        // hence 无 0.
        assertEquals("[李四 12]", ranks(ranking));
        assertEquals("无 0", header(ranking));
        filter = go(ranking, "筛选数据");
        Calendar now = Calendar.getInstance();
        // Calendar months are 0-based, so 1 is added to match date()'s 1-based month. Starting the
        // application range today keeps every record, since all were saved today.
        date(filter, R.id.tv_apply_start_time_integral_query, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        query(ranking, filter);
        assertEquals("[李四 12, 王老师 3]", ranks(ranking));
        filter = go(ranking, "筛选数据");
        // The test expects every record to have been saved after May 1, 2024, so an application
        // end on that day leaves the ranking empty.
        date(filter, R.id.tv_apply_end_time_integral_query, 2024, 5, 1);
        query(ranking, filter);
        assertEquals("[]", ranks(ranking));
        // Clearing restores the unfiltered totals.
        menu(ranking, "清除筛选");
        assertEquals("[李四 12, 王老师 3]", ranks(ranking));
    }

    @Test
    public void applicationChecksFieldsAndNotifiesHolders() {
        creator();
        // 班级相关 → 职位管理 → 班长 (rights "14"): the creator takes it himself.
        Activity post = open(go(open(home, 8), "职位管理"), R.id.lv_manage_post, 0);
        // At this point the class has one member, so classmate position 0 is the creator.
        choose(post, R.id.ibw_user_manage_post_detail, R.id.lv_common_list, 0);
        click(post, R.id.ibtn_right_top_bar);
        member("student1", "李四");
        Activity form = go(points(), "申请积分");
        // A member applying for himself gets no classmate row.
        assertEquals(View.GONE, visibility(form, R.id.ibw_user_integral_apply));
        // Each save attempt is refused for the next missing field in turn: rule, then event time,
        // then certifier, then description.
        click(form, R.id.ibtn_right_top_bar);
        assertEquals("请选择规则", toast());
        choose(form, R.id.ibw_rule_integral_apply, R.id.lv_common_list, 6);
        assertEquals("国奖", bars(form, R.id.ibw_rule_integral_apply));
        click(form, R.id.ibtn_right_top_bar);
        assertEquals("请选择事件发生时间", toast());
        date(form, R.id.ibw_time_integral_apply, 2024, 6, 1);
        click(form, R.id.ibtn_right_top_bar);
        assertEquals("请填写证明人", toast());
        edit(form, R.id.ibw_certifier_integral_apply, "王五");
        click(form, R.id.ibtn_right_top_bar);
        assertEquals("请填写事件描述", toast());
        type(form, R.id.et_content_integral_apply, "拿了奖");
        click(form, R.id.ibtn_right_top_bar);
        assertEquals("申请上传成功", toast());
        // A successful application closes the form.
        assertTrue(form.isFinishing());
        as("teacher1");
        // The creator, who now holds 班长, sees an application notice naming the applicant.
        assertTrue(rows(home, R.id.lv_main, NOTICE).contains("积分申请 积分申请，来自于 李四"));
    }

    @Test
    public void progressListsMyApplicationsAndDeletesPendingOne() {
        creator();
        member("student1", "李四");
        Activity ranking = points();
        // Rule position 6 is 国奖, with an event date of June 1.
        apply(ranking, 6, 1);
        Activity mine = go(ranking, "申请进度");
        assertEquals("[李四 未处理]", rows(mine, R.id.lv_integral_apply_list, APPLY).toString());
        Activity record = open(mine, R.id.lv_integral_apply_list, 0);
        assertEquals("国奖 王五 2024-06-01 未处理", bars(record, R.id.ibw_rule_integral_deal_apply, R.id.ibw_certifier_integral_deal_apply,
                R.id.ibw_event_time_integral_deal_apply, R.id.ibw_type_integral_deal_apply));
        // For the applicant, the ll_integral_deal_apply block is hidden, and the top-right button
        // deletes the pending application once the dialog is confirmed.
        assertEquals(View.GONE, visibility(record, R.id.ll_integral_deal_apply));
        click(record, R.id.ibtn_right_top_bar);
        confirm();
        assertEquals("删除成功", toast());
        deliver(mine, record);
        assertEquals("[]", rows(mine, R.id.lv_integral_apply_list, APPLY).toString());
    }

    @Test
    public void managerApprovesOrRefusesAndApplicantIsTold() {
        creator();
        member("student1", "李四");
        Activity ranking = points();
        // 李四 makes two applications: 国奖 +12 first, then 总分第一 +5.
        apply(ranking, 6, 1);
        apply(ranking, 4, 2);
        as("teacher1");
        Activity pending = go(points(), "处理申请");
        // The manager sees both as pending, with the later one, 总分第一, listed first.
        assertEquals("[李四 未处理, 李四 未处理]", rows(pending, R.id.lv_integral_apply_list, APPLY).toString());
        Activity record = open(pending, R.id.lv_integral_apply_list, 0);
        assertEquals("总分第一", bars(record, R.id.ibw_rule_integral_deal_apply));
        // The top-right button is hidden for the manager, leaving only agree and refuse.
        assertEquals(View.GONE, visibility(record, R.id.ibtn_right_top_bar));
        click(record, R.id.btn_refuse_integral_deal_apply);
        confirm();
        assertEquals("处理成功", toast());
        deliver(pending, record);
        // Refusing 总分第一 removed it from the pending list, so position 0 is now 国奖.
        record = open(pending, R.id.lv_integral_apply_list, 0);
        assertEquals("国奖", bars(record, R.id.ibw_rule_integral_deal_apply));
        click(record, R.id.btn_agree_integral_deal_apply);
        confirm();
        assertEquals("处理成功", toast());
        deliver(pending, record);
        assertEquals("[]", rows(pending, R.id.lv_integral_apply_list, APPLY).toString());
        // Only the agreed 国奖 counts: 李四 has 12, and nothing comes from the refused +5.
        assertEquals("[李四 12]", ranks(points()));
        as("student1");
        List<String> notices = rows(home, R.id.lv_main, NOTICE);
        // Each handled application sends the applicant one notice, so the two newest notices read
        // the same.
        assertEquals("[申请积分 你的积分申请已被处理, 申请积分 你的积分申请已被处理]", notices.subList(0, 2).toString());
        // The newest notice opens the applicant's progress list, where both outcomes appear.
        Activity mine = open(home, R.id.lv_main, 0);
        List<String> list = rows(mine, R.id.lv_integral_apply_list, APPLY);
        assertTrue(list.contains("李四 已拒绝"));
        // An agreed record no longer offers the top-right button.
        assertEquals(View.GONE, visibility(open(mine, R.id.lv_integral_apply_list, list.indexOf("李四 已同意")), R.id.ibtn_right_top_bar));
    }

    @Test
    public void rewardNeedsClassmateAndCountsAtOnce() {
        creator();
        member("student1", "李四");
        as("teacher1");
        Activity ranking = points();
        Activity form = go(ranking, "奖罚同学");
        // The screen title reads 奖惩同学, while the menu entry reads 奖罚同学.
        assertEquals("奖惩同学", text(form, R.id.tv_title_top_bar));
        // A reward needs no certifier, so that row is hidden.
        assertEquals(View.GONE, visibility(form, R.id.ibw_certifier_integral_apply));
        choose(form, R.id.ibw_rule_integral_apply, R.id.lv_common_list, 0);
        date(form, R.id.ibw_time_integral_apply, 2024, 5, 1);
        type(form, R.id.et_content_integral_apply, "打架");
        // Every other field is filled, so the only refusal is for the missing classmate.
        click(form, R.id.ibtn_right_top_bar);
        assertEquals("请选择同学名称", toast());
        choose(form, R.id.ibw_user_integral_apply, R.id.lv_common_list, 1);
        // Chooser entries show the real name with the username in full-width parentheses.
        assertEquals("李四（student1）", bars(form, R.id.ibw_user_integral_apply));
        click(form, R.id.ibtn_right_top_bar);
        deliver(ranking, form);
        // A reward counts at once, with no approval step: 重大违纪 gives 李四 -8.
        assertEquals("[李四 -8]", ranks(ranking));
    }

    @Test
    public void rulesListWithSignedPointsAndReadOnlyDetailForMembers() {
        creator();
        member("student1", "李四");
        Activity rules = go(points(), "奖罚规则");
        // A plain member gets no add button on the rules list.
        assertEquals(View.GONE, visibility(rules, R.id.ibtn_right_top_bar));
        List<String> list = rows(rules, R.id.lv_integral_rule, RULE);
        // The class has ten rules, newest first, and each row puts a sign and spaces around the
        // points, so -8 reads "- 8 分".
        assertEquals(10, list.size());
        assertEquals("重大违纪 - 8 分", list.get(0));
        assertEquals("国奖 + 12 分", list.get(6));
        Activity rule = open(rules, R.id.lv_integral_rule, 6);
        // The detail rows show the title, the type 奖励 for a positive rule, the points without a
        // sign, and the uploader 艾班.
        assertEquals("国奖 奖励 12 艾班", bars(rule, R.id.ibw_title_integral_rule_detail, R.id.ibw_type_integral_rule_detail,
                R.id.ibw_point_integral_rule_detail, R.id.ibw_uploader_integral_rule_detail));
        assertEquals(View.GONE, visibility(rule, R.id.ibtn_right_top_bar));
        // For a member, the title row starts no editor.
        click(rule, R.id.ibw_title_integral_rule_detail);
        assertNull(shadowOf(rule).getNextStartedActivity());
    }

    @Test
    public void addRuleNeedsTitleAndPoints() {
        creator();
        Activity ranking = points();
        Activity rules = go(ranking, "奖罚规则");
        click(rules, R.id.ibtn_right_top_bar);
        Activity making = next(rules);
        // The rule form checks the title first, then the points.
        click(making, R.id.ibtn_right_top_bar);
        assertEquals("标题不能为空", toast());
        type(making, R.id.et_title_integral_rule_making, "迟到");
        click(making, R.id.ibtn_right_top_bar);
        assertEquals("分数不能为空", toast());
        // 30000000000 is larger than Integer.MAX_VALUE (2147483647) and is refused as malformed.
        type(making, R.id.et_point_integral_rule_making, "30000000000");
        click(making, R.id.ibtn_right_top_bar);
        assertEquals("分数不规范", toast());
        // Choosing punish makes the 3 count negatively, shown as "- 3 分".
        click(making, R.id.rb_punish_integral_rule_making);
        type(making, R.id.et_point_integral_rule_making, "3");
        type(making, R.id.et_content_integral_rule_making, "上课迟到");
        click(making, R.id.ibtn_right_top_bar);
        deliver(rules, making);
        // The new rule heads the list and is also position 0 in the application form's chooser.
        assertEquals("迟到 - 3 分", rows(rules, R.id.lv_integral_rule, RULE).get(0));
        Activity form = go(ranking, "申请积分");
        choose(form, R.id.ibw_rule_integral_apply, R.id.lv_common_list, 0);
        assertEquals("迟到", bars(form, R.id.ibw_rule_integral_apply));
    }

    @Test
    public void ruleDetailEditsAndDeletesWithItsPoints() {
        creator();
        member("student1", "李四");
        as("teacher1");
        Activity ranking = points();
        // 李四 gets +12 from 国奖, and 王老师 gets +5 from 总分第一, the rule edited below.
        reward(ranking, 1, 6, 1);
        reward(ranking, 0, 4, 2);
        Activity rules = go(ranking, "奖罚规则");
        // Position 4 of the rule list is 总分第一.
        Activity rule = open(rules, R.id.lv_integral_rule, 4);
        edit(rule, R.id.ibw_title_integral_rule_detail, "总分冠军");
        edit(rule, R.id.ibw_point_integral_rule_detail, "6分");
        // Points written with a unit are refused, and the shown points stay 5.
        assertEquals("分数不规范", toast());
        assertEquals("5", bars(rule, R.id.ibw_point_integral_rule_detail));
        edit(rule, R.id.ibw_point_integral_rule_detail, "6");
        edit(rule, R.id.ll_content_integral_rule_detail, "期末总分第一");
        assertEquals("总分冠军 6 teacher1", bars(rule, R.id.ibw_title_integral_rule_detail, R.id.ibw_point_integral_rule_detail,
                R.id.ibw_uploader_integral_rule_detail));
        assertEquals("期末总分第一", text(rule, R.id.tv_content_integral_rule_detail));
        // Each row reopens the text editor, filled with the current value.
        click(rule, R.id.ibw_title_integral_rule_detail);
        assertEquals("总分冠军", text(next(rule), R.id.et_edit_text));
        click(rule, R.id.ll_content_integral_rule_detail);
        assertEquals("期末总分第一", text(next(rule), R.id.et_edit_text));
        deliver(rules, rule);
        assertTrue(rows(rules, R.id.lv_integral_rule, RULE).contains("总分冠军 + 6 分"));
        // The earlier +5 reward now counts as 6 for the creator, so totals follow a rule's current
        // points, not its points at reward time.
        assertEquals("[李四 12, 王老师 6]", ranks(points()));
        // The rule list has just changed, so 国奖 is found by its title rather than by position.
        rule = open(rules, R.id.lv_integral_rule, rows(rules, R.id.lv_integral_rule, R.id.tv_title_lv_item_integral_rule).indexOf("国奖"));
        click(rule, R.id.ibtn_right_top_bar);
        assertEquals("确定要删除该规则？删除过后，所有同学申请到的该规则的积分和记录都将消失", dialogMessage());
        confirm();
        assertEquals("删除成功", toast());
        deliver(rules, rule);
        assertFalse(rows(rules, R.id.lv_integral_rule, R.id.tv_title_lv_item_integral_rule).contains("国奖"));
        // Deleting 国奖 removes 李四's only record, and he drops out of the ranking instead of showing
        // 0.
        assertEquals("[王老师 6]", ranks(points()));
    }
}

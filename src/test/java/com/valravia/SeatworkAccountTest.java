/*
 * Exercises the homework and class-fund screens through the AppTest helpers, mostly as the creator
 * of a fresh class. The private helpers wrap the repeated flows: each opens an add form from its
 * list, fills it, saves, and delivers the form's result back to the list, which must happen before
 * the list is read. Tests then check order, paging, totals, filters, details, edits, deletes and
 * the notices these actions post, and reopen screens with open to see that changes outlive the
 * screen that made them. The last test checks that a plain member can read but not change.
 */
package com.valravia;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.valravia.view.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: homework (J29–J32, home grid 课堂作业) and class funds (J33–J35, 班费管理). */
public class SeatworkAccountTest extends AppTest {

    /** Publishes homework of subject row {@code subject} with no due date. */
    private static void publish(Activity seatwork, int subject, String text) {
        click(seatwork, R.id.ibtn_right_top_bar);
        Activity add = next(seatwork);
        // subject is a row position in the subject picker: rows 0, 1 and 2 come back as 数学, 语文 and
        // 英语 in these tests.
        choose(add, R.id.ibw_subject_seatwork_add, R.id.lv_seatwork_subject, subject);
        type(add, R.id.et_content_add_seatwork, text);
        // No due date is set, so the item saves as 不上交.
        click(add, R.id.ibtn_right_top_bar);
        assertTrue(add.isFinishing());
        // The list shows the new item only after the finished form's result is delivered to it.
        deliver(seatwork, add);
    }

    /**
     * Reads one text view of a homework row, looking the list up again on each call.
     */
    private static String work(Activity seatwork, int position, int id) {
        return rowText(list(seatwork, R.id.lv_seatwork), position, id);
    }

    /**
     * Counts the top-bar popup's entries; a member sees three, while the creator also has entry 3,
     * the bill form.
     */
    private static int menuSize(Activity account) {
        click(account, R.id.ibtn_right_top_bar);
        return popup().getCount();
    }

    /** Opens 添加账单 and fills title, type, date 2024-05-01 and amount. */
    private static Activity billForm(Activity account, String title, boolean expense, String money) {
        // Entry 3 opens the bill form; entries 0, 1 and 2 are the all, income and expense filters
        // used in the tests.
        menu(account, 3);
        Activity add = next(account);
        edit(add, R.id.ibw_title_account_add, title);
        // A new bill is income until this field is clicked once, which turns it into an expense
        // shown with "- ".
        if (expense) click(add, R.id.ibw_type_account_add);
        date(add, R.id.ibw_event_time_account_add, 2024, 5, 1);
        type(add, R.id.et_money_account_add, money);
        return add;
    }

    private static void addBill(Activity account, String title, boolean expense, String money) {
        Activity add = billForm(account, title, expense, money);
        click(add, R.id.ibtn_right_top_bar);
        assertEquals("上传成功", toast());
        // Delivering the form's result is what makes the list and totals pick up the bill.
        deliver(account, add);
    }

    /**
     * Each total has one decimal plus " 元": 100 in and 30.5 out give a balance of 100 − 30.5 =
     * "69.5 元".
     */
    private static void totals(Activity account, String income, String expense, String balance) {
        assertEquals(income, content(account, R.id.ibw_income_account));
        assertEquals(expense, content(account, R.id.ibw_outcome_account));
        assertEquals(balance, content(account, R.id.ibw_balance_account));
    }

    private static String bill(Activity account, int position, int id) {
        return rowText(list(account, R.id.lv_account_home), position, id);
    }

    /** J29: the class's homework, latest first, twenty a page; the next page at the list's end. */
    @Test
    public void homeworkLatestFirstTwentyAPage() {
        HomeActivity home = creator("creator1", "一班", "张老师");
        Activity seatwork = open(home, 1);
        // Twenty-one items are one more than a page, so the first one published, being oldest,
        // lands alone on page two.
        for (int i = 1; i <= 21; i++) publish(seatwork, 0, "作业" + i);
        // A freshly opened screen loads only the first page of twenty.
        seatwork = open(home, 1);
        ListView list = list(seatwork, R.id.lv_seatwork);
        assertEquals(20, list.getCount());
        assertEquals("数学", work(seatwork, 0, R.id.tv_subject_lv_item_seatwork));
        assertEquals("不上交", work(seatwork, 0, R.id.tv_time_lv_item_seatwork));
        assertEquals("作业21", work(seatwork, 0, R.id.tv_content_lv_item_seatwork));
        // Reaching the list's end appends that page, taking the count to 21.
        scrollToBottom(list);
        assertEquals(21, list.getCount());
        assertEquals("作业1", work(seatwork, 20, R.id.tv_content_lv_item_seatwork));
        // The item is published from another, new screen, so the old list shows it only after a
        // pull refresh.
        publish(open(home, 1), 0, "作业22");
        pull(seatwork, R.id.srl_seatwork);
        assertEquals("作业22", work(seatwork, 0, R.id.tv_content_lv_item_seatwork));
    }

    /** J30: content and subject are required; no date saves 不上交; the item tops the list; 作业 notice. */
    @Test
    public void publishHomework() {
        HomeActivity home = creator("creator1", "一班", "张老师");
        Activity seatwork = open(home, 1);
        click(seatwork, R.id.ibtn_right_top_bar);
        Activity add = next(seatwork);
        // The checks run in order, content first and then subject, each refused with its own
        // toast.
        click(add, R.id.ibtn_right_top_bar);
        assertEquals("作业内容不能为空", toast());
        type(add, R.id.et_content_add_seatwork, "背诵课文");
        click(add, R.id.ibtn_right_top_bar);
        assertEquals("请选择学科", toast());
        choose(add, R.id.ibw_subject_seatwork_add, R.id.lv_seatwork_subject, 1);
        click(add, R.id.ibtn_right_top_bar);
        deliver(seatwork, add);
        assertEquals("语文", work(seatwork, 0, R.id.tv_subject_lv_item_seatwork));
        assertEquals("不上交", work(seatwork, 0, R.id.tv_time_lv_item_seatwork));
        assertEquals("背诵课文", work(seatwork, 0, R.id.tv_content_lv_item_seatwork));

        click(seatwork, R.id.ibtn_right_top_bar);
        add = next(seatwork);
        choose(add, R.id.ibw_subject_seatwork_add, R.id.lv_seatwork_subject, 2);
        // A chosen due date replaces 不上交 in the list and shows as yyyy-MM-dd.
        date(add, R.id.ibw_time_seatwork_add, 2030, 6, 1);
        type(add, R.id.et_content_add_seatwork, "抄单词");
        click(add, R.id.ibtn_right_top_bar);
        deliver(seatwork, add);
        // The newer item tops the list, so the list is latest first here too.
        assertEquals(2, list(seatwork, R.id.lv_seatwork).getCount());
        assertEquals("英语", work(seatwork, 0, R.id.tv_subject_lv_item_seatwork));
        assertEquals("2030-06-01", work(seatwork, 0, R.id.tv_time_lv_item_seatwork));

        ListView notices = list(open(home, 7), R.id.lv_notify);
        // Publishing also posts a 作业 notice naming the subject, at the top of the notice list.
        assertEquals("作业", rowText(notices, 0, R.id.tv_type_notify));
        assertEquals("新增作业，科目为【英语】", rowText(notices, 0, R.id.tv_content_notify));
    }

    /** J31: add subjects, delete one, pick one; the store keeps the change. */
    @Test
    public void subjectList() {
        Activity seatwork = open(creator("creator1", "一班", "张老师"), 1);
        click(seatwork, R.id.ibtn_right_top_bar);
        Activity add = next(seatwork);
        click(add, R.id.ibw_subject_seatwork_add);
        Activity subjects = next(add);
        ListView list = list(subjects, R.id.lv_seatwork_subject);
        // Ten subjects exist before any is added; each added one goes to the top of this screen's
        // list.
        assertEquals(10, list.getCount());
        edit(subjects, R.id.rl_add_seatwork_subject, "音乐");
        edit(subjects, R.id.rl_add_seatwork_subject, "美术");
        assertEquals(12, list.getCount());
        assertEquals("美术", rowText(list, 0, R.id.tv_item_seatwork_subject));
        // Delete buttons stay hidden until the top-bar button is pressed.
        assertFalse(row(list, 0).findViewById(R.id.ib_delete_item_seatwork_subject).isShown());
        click(subjects, R.id.ibtn_right_top_bar);
        View delete = row(list, 0).findViewById(R.id.ib_delete_item_seatwork_subject);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The removal is counted only after idle lets the pending work finish.
        idle();
        assertEquals(11, list.getCount());
        assertEquals("音乐", rowText(list, 0, R.id.tv_item_seatwork_subject));

        // A new picker still has 11 subjects, so the delete was kept, but the added subject now
        // sits last, at row 10, not first.
        click(add, R.id.ibw_subject_seatwork_add);
        subjects = next(add);
        list = list(subjects, R.id.lv_seatwork_subject);
        assertEquals(11, list.getCount());
        assertEquals("音乐", rowText(list, 10, R.id.tv_item_seatwork_subject));
        clickItem(list, 10);
        // Picking a row and delivering the picker's result writes that subject into the form.
        deliver(add, subjects);
        assertEquals("音乐", content(add, R.id.ibw_subject_seatwork_add));
    }

    /** J32: the detail shows the item; its date and content change, the list reloads; delete warns. */
    @Test
    public void homeworkDetail() {
        Activity seatwork = open(creator("creator1", "一班", "张老师"), 1);
        publish(seatwork, 0, "做习题");
        Activity detail = open(seatwork, R.id.lv_seatwork, 0);
        assertEquals("数学", content(detail, R.id.ibw_subject_detail_seatwork));
        assertEquals("不上交", content(detail, R.id.ibw_time_detail_seatwork));
        assertEquals("张老师", content(detail, R.id.ibw_uploader_detail_seatwork));
        // Only the upload date's shape is checked, since its value depends on when the test runs.
        assertTrue(content(detail, R.id.ibw_upload_time_detail_seatwork).matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals("做习题", text(detail, R.id.tv_content_detail_seatwork));
        // The detail changes the due date in place and shows it as yyyy-MM-dd at once.
        date(detail, R.id.ibw_time_detail_seatwork, 2030, 1, 2);
        assertEquals("2030-01-02", content(detail, R.id.ibw_time_detail_seatwork));
        // Tapping the content opens an editor filled with the current text; its saved result
        // replaces the detail's content.
        click(detail, R.id.ll_detail_seatwork);
        Activity edit = next(detail);
        assertEquals("做习题", text(edit, R.id.et_edit_text));
        type(edit, R.id.et_edit_text, "做习题第二页");
        click(edit, R.id.ibtn_right_top_bar);
        deliver(detail, edit);
        assertEquals("做习题第二页", text(detail, R.id.tv_content_detail_seatwork));
        click(detail, R.id.ibtn_left_top_bar);
        // Going back hands the detail's result to the list, which reloads; the rows must stay on
        // screen while it does.
        handResultBack(seatwork, detail);
        assertShowsItsRows(list(seatwork, R.id.lv_seatwork));
        idle();
        assertEquals(1, list(seatwork, R.id.lv_seatwork).getCount());
        assertEquals("2030-01-02", work(seatwork, 0, R.id.tv_time_lv_item_seatwork));
        assertEquals("做习题第二页", work(seatwork, 0, R.id.tv_content_lv_item_seatwork));

        detail = open(seatwork, R.id.lv_seatwork, 0);
        click(detail, R.id.ibtn_right_top_bar);
        // Deleting asks first; confirming finishes the detail, and its delivered result empties
        // the list.
        assertEquals("是否确定要删除该作业", dialogMessage());
        confirm();
        assertTrue(detail.isFinishing());
        deliver(seatwork, detail);
        assertEquals(0, list(seatwork, R.id.lv_seatwork).getCount());
    }

    /** J33/J34: bills newest first, income/expense/balance totals, the three filters; totals from the store. */
    @Test
    public void billsTotalsAndFilters() {
        HomeActivity home = creator("creator1", "一班", "张老师");
        Activity account = open(home, 2);
        // A class with no bills shows zeros with one decimal.
        totals(account, "0.0 元", "0.0 元", "0.0 元");
        addBill(account, "收班费", false, "100");
        addBill(account, "买奖品", true, "30.5");
        assertEquals("买奖品", bill(account, 0, R.id.tv_title_lv_item_account));
        // The type column is a sign and a space, "- " for expense and "+ " for income, while the
        // row's amount shows as typed.
        assertEquals("- ", bill(account, 0, R.id.tv_type_lv_item_account));
        assertEquals("30.5", bill(account, 0, R.id.tv_money_lv_item_account));
        totals(account, "100.0 元", "30.5 元", "69.5 元");
        // Filters replace the list in place: 1 keeps income, 2 keeps expense and 0 shows both
        // again.
        menu(account, 1);
        assertEquals(1, list(account, R.id.lv_account_home).getCount());
        assertEquals("收班费", bill(account, 0, R.id.tv_title_lv_item_account));
        menu(account, 2);
        assertEquals(1, list(account, R.id.lv_account_home).getCount());
        assertEquals("买奖品", bill(account, 0, R.id.tv_title_lv_item_account));
        menu(account, 0);
        assertEquals(2, list(account, R.id.lv_account_home).getCount());

        // A reopened screen shows the same totals and order, so both come from stored data.
        account = open(home, 2);
        totals(account, "100.0 元", "30.5 元", "69.5 元");
        assertEquals(2, list(account, R.id.lv_account_home).getCount());
        assertEquals("买奖品", bill(account, 0, R.id.tv_title_lv_item_account));
        assertEquals("+ ", bill(account, 1, R.id.tv_type_lv_item_account));
    }

    /** J34: title, date and amount are required; every field reaches the bill's detail; 班费 notice. */
    @Test
    public void addBill() {
        HomeActivity home = creator("creator1", "一班", "张老师");
        Activity account = open(home, 2);
        menu(account, 3);
        Activity add = next(account);
        // Required fields are checked in order: title, then time, then amount.
        click(add, R.id.ibtn_right_top_bar);
        assertEquals("请输入标题", toast());
        edit(add, R.id.ibw_title_account_add, "收班费");
        click(add, R.id.ibtn_right_top_bar);
        assertEquals("请选择时间", toast());
        date(add, R.id.ibw_event_time_account_add, 2024, 5, 1);
        click(add, R.id.ibtn_right_top_bar);
        assertEquals("请输入数额", toast());
        // An amount of only "." is refused like an empty one.
        type(add, R.id.et_money_account_add, ".");
        click(add, R.id.ibtn_right_top_bar);
        assertEquals("请输入数额", toast());
        type(add, R.id.et_money_account_add, "100");
        // Manager, place and note are optional; they are filled here to trace them to the detail.
        edit(add, R.id.ibw_manager_account_add, "王班长");
        edit(add, R.id.ibw_address_account_add, "教室");
        edit(add, R.id.ll_content_account_add, "每人十元");
        click(add, R.id.ibtn_right_top_bar);
        assertEquals("上传成功", toast());
        deliver(account, add);
        assertEquals("收班费", bill(account, 0, R.id.tv_title_lv_item_account));
        assertEquals("+ ", bill(account, 0, R.id.tv_type_lv_item_account));
        totals(account, "100.0 元", "0.0 元", "100.0 元");

        Activity detail = open(account, R.id.lv_account_home, 0);
        assertEquals("收班费", content(detail, R.id.ibw_title_account_detail));
        assertEquals("收入", content(detail, R.id.ibw_type_account_detail));
        assertEquals("2024-05-01", content(detail, R.id.ibw_event_time_account_detail));
        // The detail shows the amount with one decimal and " 元", unlike the list row.
        assertEquals("100.0 元", content(detail, R.id.ibw_money_account_detail));
        assertEquals("王班长", content(detail, R.id.ibw_manager_account_detail));
        assertEquals("教室", content(detail, R.id.ibw_address_account_detail));
        // The uploader is the signed-in account, not a form field.
        assertEquals("张老师", content(detail, R.id.ibw_uploader_account_detail));
        assertEquals("每人十元", text(detail, R.id.tv_content_account_detail));

        ListView notices = list(open(home, 7), R.id.lv_notify);
        assertEquals("班费", rowText(notices, 0, R.id.tv_type_notify));
        // The 班费 notice repeats the amount as typed, 100, not as 100.0.
        assertEquals("班费增加 100 元", rowText(notices, 0, R.id.tv_content_notify));
    }

    /** J35: deleting a bill after its warning; the totals and the list follow. */
    @Test
    public void deleteBill() {
        Activity account = open(creator("creator1", "一班", "张老师"), 2);
        addBill(account, "收班费", false, "100");
        addBill(account, "买奖品", true, "30.5");
        // Row 0 is the newer bill, the expense.
        Activity detail = open(account, R.id.lv_account_home, 0);
        assertEquals("买奖品", content(detail, R.id.ibw_title_account_detail));
        click(detail, R.id.ibtn_right_top_bar);
        assertEquals("确定要删除此账单？", dialogMessage());
        confirm();
        assertEquals("删除成功", toast());
        assertTrue(detail.isFinishing());
        deliver(account, detail);
        // Removing the 30.5 expense leaves income 100, expense 0 and balance 100.
        totals(account, "100.0 元", "0.0 元", "100.0 元");
        assertEquals(1, list(account, R.id.lv_account_home).getCount());
        assertEquals("收班费", bill(account, 0, R.id.tv_title_lv_item_account));
    }

    /** J29/J32/J34/J35 permissions: a plain member reads homework and bills but cannot change them. */
    @Test
    public void memberReadsOnly() {
        HomeActivity creator = creator("creator1", "一班", "张老师");
        publish(open(creator, 1), 0, "做习题");
        addBill(open(creator, 2), "收班费", false, "100");
        // The rest of the test reads through the home screen member returns for the new account.
        HomeActivity home = member(creator, "member1", "一班", "李同学");

        Activity seatwork = open(home, 1);
        // The add button is hidden for a member.
        assertFalse(shown(seatwork, R.id.ibtn_right_top_bar));
        assertEquals("做习题", work(seatwork, 0, R.id.tv_content_lv_item_seatwork));
        Activity detail = open(seatwork, R.id.lv_seatwork, 0);
        assertEquals("做习题", text(detail, R.id.tv_content_detail_seatwork));
        assertFalse(shown(detail, R.id.ibtn_right_top_bar));
        // The due date opens no picker for a member: the latest dialog is the same object before
        // and after the tap.
        Dialog before = ShadowDialog.getLatestDialog();
        click(detail, R.id.ibw_time_detail_seatwork);
        assertSame(before, ShadowDialog.getLatestDialog());
        click(detail, R.id.ll_detail_seatwork);
        // Nor does tapping the content start the editor.
        assertNull(shadowOf(detail).getNextStartedActivity());

        Activity account = open(home, 2);
        totals(account, "100.0 元", "0.0 元", "100.0 元");
        // The member's menu has three entries, so it lacks entry 3, the bill form the creator
        // uses.
        assertEquals(3, menuSize(account));
        Activity bill = open(account, R.id.lv_account_home, 0);
        assertEquals("收班费", content(bill, R.id.ibw_title_account_detail));
        assertFalse(shown(bill, R.id.ibtn_right_top_bar));
    }
}

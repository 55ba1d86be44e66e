/*
 * Exercises the class-vote screens through the AppTest helpers: listing and paging, the create
 * form and its checks, casting votes, closing by end time, and the voter list of a 实名制 vote. The
 * private helpers share one flow. form opens the create screen from the list and types a title and
 * candidates, endTime sets the end through a date dialog and then a time dialog, and createVote
 * adds the options, saves and delivers the form's result so the list shows the new vote before it
 * is read.
 */
package com.valravia;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valravia.view.HomeActivity;
import com.valravia.view.vote.VotePersonActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 10: class votes (J25–J28), from the home grid's 班级投票. */
public class VoteTest extends AppTest {

    /**
     * Takes the most recent dialog, which must be the time picker opened after the date is chosen,
     * and confirms it; idle runs what the click posts.
     */
    private static void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens 发起投票 from the vote list and types the title and the first candidates. */
    private static Activity form(Activity votes, String title, String... candidates) {
        click(votes, R.id.ibtn_right_top_bar);
        Activity create = next(votes);
        type(create, R.id.et_title_vote_create, title);
        ListView rows = list(create, R.id.lv_vote_create);
        // Candidates are typed into the form's existing rows by position; the form opens with
        // three, as createVoteChecks shows by deleting two and keeping one.
        for (int i = 0; i < candidates.length; i++) {
            ((EditText) row(rows, i).findViewById(R.id.et_lv_item_vote_create)).setText(candidates[i]);
        }
        return create;
    }

    private static void endTime(Activity create, int year) {
        // Every vote here ends at 23:59 on 31 Dec of the given year.
        date(create, R.id.ibw_end_time_vote_create, year, 12, 31);
        pickTime(23, 59);
    }

    /** Creates a vote ending on 31 Dec of {@code year} and hands the result back to the list. */
    private static void createVote(Activity votes, String title, int year, boolean realName, int perPerson,
                                   String... candidates) {
        Activity create = form(votes, title, candidates);
        endTime(create, year);
        // One click sets 实名制, as the detail shows in createVote.
        if (realName) click(create, R.id.ibw_anonymity_vote_create);
        // The type picker's row n allows n + 1 votes each, so two per person picks row 1, shown as
        // 每人可投 2 票.
        if (perPerson > 1) choose(create, R.id.ibw_type_vote_create, R.id.lv_vote_type, perPerson - 1);
        click(create, R.id.ibtn_right_top_bar);
        assertTrue(create.isFinishing());
        deliver(votes, create);
    }

    private static Activity detail(Activity votes, int position) {
        return open(votes, R.id.lv_vote_activity, position);
    }

    private static String ticket(Activity detail, int position) {
        return rowText(list(detail, R.id.lv_vote_detail), position, R.id.tv_ticket_lv_item_vote_detail);
    }

    /**
     * A candidate counts as voted when the row's voted marker is visible.
     */
    private static boolean voted(Activity detail, int position) {
        return row(list(detail, R.id.lv_vote_detail), position)
                .findViewById(R.id.tv_voted_lv_item_vote_detail).getVisibility() == View.VISIBLE;
    }

    /** J25: the class's votes, newest first, ten a page; the next page at the list's end. */
    @Test
    public void voteListNewestFirstTenAPage() {
        Activity votes = open(creator("creator1", "一班", "张老师"), 0);
        // Eleven votes ending in 2099: one past a page of ten, and all still running.
        for (int i = 1; i <= 11; i++) createVote(votes, "投票" + i, 2099, false, 1, "甲", "乙");
        ListView list = list(votes, R.id.lv_vote_activity);
        assertEquals(10, list.getCount());
        assertEquals("投票11", rowText(list, 0, R.id.tv_title_lv_item_vote));
        // The list's end time omits the year: MM-dd HH:mm.
        assertEquals("12-31 23:59", rowText(list, 0, R.id.tv_time_lv_item_vote));
        assertEquals("进行中", rowText(list, 0, R.id.tv_status_lv_item_vote));
        scrollToBottom(list);
        assertEquals(11, list.getCount());
        assertEquals("投票1", rowText(list, 10, R.id.tv_title_lv_item_vote));
        // Another end with nothing left to fetch only raises the 获取投票完毕 toast.
        scrollToBottom(list);
        assertEquals("获取投票完毕", toast());
    }

    /** J25/J26 without a class: no list, and no vote can be made. */
    @Test
    public void noClassNoVotes() {
        HomeActivity home = newUser("loner1");
        // The account is left without a class by answering 以后再说 on the screen that opens next.
        clickText(next(home), "以后再说");
        Activity votes = open(home, 0);
        // Opening the list warns of no class, yet the form still opens; only saving is refused,
        // and the form stays open.
        assertEquals("还没有班级", toast());
        Activity create = form(votes, "班长选举", "甲", "乙");
        endTime(create, 2099);
        click(create, R.id.ibtn_right_top_bar);
        assertEquals("没有班级无法建立投票", toast());
        assertFalse(create.isFinishing());
    }

    /** J26: candidates imported from classmates and added by hand, votes per person, 实名制; notice sent. */
    @Test
    public void createVote() {
        HomeActivity home = creator("creator1", "一班", "张老师");
        Activity votes = open(home, 0);
        // No candidates are typed, so the three starting rows stay empty.
        Activity create = form(votes, "班长选举");
        click(create, R.id.btn_import_vote_create);
        Activity pick = next(create);
        // Confirming the import with nobody ticked is refused.
        click(pick, R.id.ibtn_right_top_bar);
        assertEquals("至少选一个才能提交", toast());
        clickItem(list(pick, R.id.lv_vote_import), 0);
        click(pick, R.id.ibtn_right_top_bar);
        deliver(create, pick);
        ListView rows = list(create, R.id.lv_vote_create);
        // Importing one classmate leaves a single row holding that name, so the empty starting
        // rows are replaced.
        assertEquals(1, rows.getCount());
        assertEquals("张老师", ((EditText) row(rows, 0).findViewById(R.id.et_lv_item_vote_create)).getText().toString());
        // The add button appends an empty row at index 1 for a hand-typed candidate.
        click(create, R.id.btn_add_vote_create);
        ((EditText) row(rows, 1).findViewById(R.id.et_lv_item_vote_create)).setText("李同学");
        choose(create, R.id.ibw_type_vote_create, R.id.lv_vote_type, 1);
        endTime(create, 2099);
        click(create, R.id.ibw_anonymity_vote_create);
        click(create, R.id.ibtn_right_top_bar);
        assertTrue(create.isFinishing());
        deliver(votes, create);

        ListView list = list(votes, R.id.lv_vote_activity);
        assertEquals(1, list.getCount());
        assertEquals("班长选举", rowText(list, 0, R.id.tv_title_lv_item_vote));
        Activity detail = detail(votes, 0);
        assertEquals("主题：班长选举", text(detail, R.id.tv_title_vote_detail));
        assertEquals("发起人：张老师", text(detail, R.id.tv_name_vote_detail));
        // The detail's end time keeps the list's MM-dd HH:mm form after a label.
        assertEquals("截止时间：12-31 23:59", text(detail, R.id.tv_end_time_vote_detail));
        assertEquals("实名制", text(detail, R.id.tv_anonymity_vote_detail));
        assertEquals("每人可投 2 票", text(detail, R.id.tv_type_vote_detail));
        ListView candidates = list(detail, R.id.lv_vote_detail);
        assertEquals(2, candidates.getCount());
        assertEquals("张老师", rowText(candidates, 0, R.id.tv_candidate_lv_item_vote_detail));
        assertEquals("李同学", rowText(candidates, 1, R.id.tv_candidate_lv_item_vote_detail));

        Activity notices = open(home, 7);
        ListView notes = list(notices, R.id.lv_notify);
        assertEquals("投票", rowText(notes, 0, R.id.tv_type_notify));
        // Saving also posts a 投票 notice with the title.
        assertEquals("新增投票，主题为：班长选举", rowText(notes, 0, R.id.tv_content_notify));
    }

    /** J26: the form's checks, in the order they are made; nothing is saved. */
    @Test
    public void createVoteChecks() {
        Activity votes = open(creator("creator1", "一班", "张老师"), 0);
        // An empty title is checked first; the checks then go end time, candidate count, non-blank
        // count and votes per person.
        Activity create = form(votes, "");
        click(create, R.id.ibtn_right_top_bar);
        assertEquals("标题不能为空", toast());
        type(create, R.id.et_title_vote_create, "春游地点");
        click(create, R.id.ibtn_right_top_bar);
        assertEquals("未设置投票结束时间", toast());
        endTime(create, 2099);
        ListView rows = list(create, R.id.lv_vote_create);
        // Rows are deleted from the back so the remaining rows keep their positions.
        row(rows, 2).findViewById(R.id.ibt_delete_lv_item_vote_create).performClick();
        row(rows, 1).findViewById(R.id.ibt_delete_lv_item_vote_create).performClick();
        assertEquals(1, rows.getCount());
        click(create, R.id.ibtn_right_top_bar);
        assertEquals("候选项不能少于两个", toast());
        click(create, R.id.btn_add_vote_create);
        ((EditText) row(rows, 0).findViewById(R.id.et_lv_item_vote_create)).setText("公园");
        ((EditText) row(rows, 1).findViewById(R.id.et_lv_item_vote_create)).setText("  ");
        // A candidate of only spaces counts as empty, leaving one real candidate.
        click(create, R.id.ibtn_right_top_bar);
        assertEquals("非空的候选项不能少于两个", toast());
        ((EditText) row(rows, 1).findViewById(R.id.et_lv_item_vote_create)).setText("海边");
        // Row 2 allows three votes each, more than the two candidates.
        choose(create, R.id.ibw_type_vote_create, R.id.lv_vote_type, 2);
        click(create, R.id.ibtn_right_top_bar);
        assertEquals("每人可投票数量大于候选项数量", toast());
        assertFalse(create.isFinishing());
        // Leaving with back after the failed checks saves nothing.
        click(create, R.id.ibtn_left_top_bar);
        deliver(votes, create);
        assertEquals(0, list(votes, R.id.lv_vote_activity).getCount());
    }

    /** J27: casting votes raises the counts; 已投 and 投票次数已用尽 stop more; the tally comes back. */
    @Test
    public void castVotes() {
        Activity votes = open(creator("creator1", "一班", "张老师"), 0);
        // Two votes per person over two candidates.
        createVote(votes, "春游地点", 2099, false, 2, "公园", "海边");
        Activity detail = detail(votes, 0);
        ListView candidates = list(detail, R.id.lv_vote_detail);
        clickItem(candidates, 0);
        assertEquals("1 票", ticket(detail, 0));
        assertTrue(voted(detail, 0));
        assertEquals("共投 1 票", text(detail, R.id.tv_sum_ticket_vote_detail));
        // A second vote for the same candidate is refused with 已投 while votes remain.
        clickItem(candidates, 0);
        assertEquals("已投", toast());
        clickItem(candidates, 1);
        assertEquals("共投 2 票", text(detail, R.id.tv_sum_ticket_vote_detail));
        // Both votes are now used, so a further click is refused and the counts stay.
        clickItem(candidates, 1);
        assertEquals("投票次数已用尽", toast());
        assertEquals("1 票", ticket(detail, 0));

        // A reopened detail reads the sum back; a pull must keep the rows shown while it reloads,
        // after which the second candidate shows its vote and marker.
        Activity again = detail(votes, 0);
        assertEquals("共投 2 票", text(again, R.id.tv_sum_ticket_vote_detail));
        startPull(again, R.id.srl_vote_detail);
        assertShowsItsRows(list(again, R.id.lv_vote_detail));
        idle();
        assertEquals("1 票", ticket(again, 1));
        assertTrue(voted(again, 1));
    }

    /** J27: past the end time the vote is refused and turns 已结束, in the list too. */
    @Test
    public void voteAfterEndTime() {
        Activity votes = open(creator("creator1", "一班", "张老师"), 0);
        // An end in 2001 is already past when the test runs.
        createVote(votes, "去年的投票", 2001, false, 1, "公园", "海边");
        Activity detail = detail(votes, 0);
        // The refused vote also flips the detail's status to 已结束 without a reload.
        clickItem(list(detail, R.id.lv_vote_detail), 0);
        assertEquals("投票已结束", toast());
        assertEquals("已结束", text(detail, R.id.tv_status_vote_detail));
        assertEquals("0 票", ticket(detail, 0));
        click(detail, R.id.ibtn_left_top_bar);
        // The detail's result makes the list reload, and its row turns 已结束 too.
        handResultBack(votes, detail);
        assertShowsItsRows(list(votes, R.id.lv_vote_activity));
        idle();
        assertEquals("已结束", rowText(list(votes, R.id.lv_vote_activity), 0, R.id.tv_status_lv_item_vote));
        Activity again = detail(votes, 0);
        assertEquals("已结束", text(again, R.id.tv_status_vote_detail));
        clickItem(list(again, R.id.lv_vote_detail), 1);
        assertEquals("投票已结束", toast());
        // No vote was counted on either try.
        assertEquals("共投 0 票", text(again, R.id.tv_sum_ticket_vote_detail));
    }

    /** J28: in a 实名制 vote, a candidate I can no longer vote for lists who voted for it. */
    @Test
    public void realNameVoters() {
        Activity votes = open(creator("creator1", "一班", "张老师"), 0);
        // 实名制, one vote per person.
        createVote(votes, "班长选举", 2099, true, 1, "公园", "海边");
        Activity detail = detail(votes, 0);
        ListView candidates = list(detail, R.id.lv_vote_detail);
        clickItem(candidates, 0);
        assertEquals("共投 1 票", text(detail, R.id.tv_sum_ticket_vote_detail));
        // With the single vote used, clicking a candidate opens its voter list instead of a toast,
        // showing the count and each voter as name with account id in full-width brackets.
        clickItem(candidates, 0);
        Activity voters = next(detail);
        assertTrue(voters instanceof VotePersonActivity);
        assertEquals("1 票", content(voters, R.id.ibw_count_vote_person));
        ListView people = list(voters, R.id.lv_vote_person);
        assertEquals(1, people.getCount());
        assertEquals("张老师（creator1）", rowText(people, 0, R.id.tv_name_lv_item_vote_person));
        // The other candidate, with no votes, opens an empty voter list.
        clickItem(candidates, 1);
        assertEquals(0, list(next(detail), R.id.lv_vote_person).getCount());
    }
}

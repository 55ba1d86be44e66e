/*
 * Robolectric tests for the class notes screen, opened through open(home, 6). The note editor is
 * built from the intent the list screen starts and is kept as a controller, so each test can end
 * its life cycle after its result has been delivered back to the list. The tests check the list's
 * titles in order, its empty-view text, paging by tens, the public list a classmate sees, and the
 * editor's draft timer thread. They also check that a failed save is kept as a local draft and
 * uploaded when the list is next opened.
 */
package com.valravia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valravia.view.HomeActivity;
import com.valravia.view.note.NoteAddActivity;
import com.valravia.view.note.NoteDetailPublicActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 13: notes (J46–J49), from the home grid's 班级便签. */
public class NoteTest extends AppTest {

    /** 新建便签; the host keeps the screen's controller to end it once it has finished. */
    private static ActivityController<NoteAddActivity> openAdd(Activity notes) {
        click(notes, R.id.rl_add_note_home);
        Intent intent = shadowOf(notes).getNextStartedActivity();
        // setup takes the editor from create through resume in one call.
        ActivityController<NoteAddActivity> add = Robolectric.buildActivity(NoteAddActivity.class, intent).setup();
        // Lets work the editor queued while starting run before any typing begins.
        idle();
        return add;
    }

    /** Writes a note and sends it with ✓; the list gets the result and the host ends the screen. */
    private static void addNote(Activity notes, String title, String content, boolean open) {
        ActivityController<NoteAddActivity> add = openAdd(notes);
        type(add.get(), R.id.et_title_note_add, title);
        type(add.get(), R.id.et_content_note_add, content);
        // The type button turns the note 公开; callers pass true for notes the class should see.
        if (open) click(add.get(), R.id.ib_type_note_add);
        click(add.get(), R.id.ibtn_right_top_bar);
        deliver(notes, add.get());
        // The editor is destroyed only after its result reaches the list, which also ends its
        // draft timer.
        add.pause().stop().destroy();
    }

    private static List<String> titles(ListView list, int textId) {
        List<String> titles = new ArrayList<>();
        // Reads each row's title from first to last, so assertions can compare the order as a
        // single list string.
        for (int i = 0; i < list.getCount(); i++) titles.add(rowText(list, i, textId));
        return titles;
    }

    /** The text of the list's empty view, or null while rows (or nothing) are shown. */
    private static String empty(ListView list) {
        View view = list.getEmptyView();
        // Visibility decides the result: a hidden empty view means rows are shown, even though its
        // text is still set.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        // java.util.Timer names its threads "Timer-" plus a number, so timer threads are found by
        // name in a snapshot of live threads.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) timers.add(t);
        return timers;
    }

    /** J47 write a note; J46 my list shows it, latest first. */
    @Test
    public void writeANote() throws InterruptedException {
        Activity notes = open(newUser("writer1"), 6);
        ListView list = list(notes, R.id.lv_note_home);
        assertEquals("没有便签", empty(list));

        Set<Thread> before = timers();
        ActivityController<NoteAddActivity> add = openAdd(notes);
        Set<Thread> draftTimer = timers();
        // Comparing the thread snapshots taken before and after opening the editor isolates the
        // timer thread the editor starts.
        draftTimer.removeAll(before);
        click(add.get(), R.id.ibtn_right_top_bar);
        // An empty note is refused and the editor stays open.
        assertEquals("先写点内容再提交吧", toast());
        assertFalse(add.get().isFinishing());
        type(add.get(), R.id.et_content_note_add, "明天上午八点交实验报告");
        // Counts the characters of the content: the eleven characters typed give 11.
        assertEquals("已输入 11 字", text(add.get(), R.id.tv_count_note_add));
        click(add.get(), R.id.ibtn_right_top_bar);
        assertTrue(add.get().isFinishing());
        deliver(notes, add.get());
        add.pause().stop().destroy();
        // The screen's 30-second draft timer ends with the screen, so the sent note is not written back
        // as a draft and uploaded again (the timer runs on real time, so its thread is what can be seen).
        assertEquals(1, draftTimer.size());
        for (Thread t : draftTimer) {
            // Waits up to five seconds for the thread to end after destroy.
            t.join(5000);
            assertFalse("the draft timer outlives its screen", t.isAlive());
        }
        // With no title typed, the row title is the first seven characters of the content.
        assertEquals("明天上午八点交", rowText(list, 0, R.id.tv_title_lv_item_note_home));
        // The row time is today's date as month/day.
        assertEquals(new SimpleDateFormat("MM/dd", Locale.US).format(new Date()), rowText(list, 0, R.id.tv_time_lv_item_note_home));

        addNote(notes, "班会", "周五下午开班会", false);
        // The newest note is listed first.
        assertEquals("[班会, 明天上午八点交]", titles(list, R.id.tv_title_lv_item_note_home).toString());

        // Back with unsaved text asks; 取消 leaves without the note, 确定 sends it.
        ActivityController<NoteAddActivity> left = openAdd(notes);
        type(left.get(), R.id.et_content_note_add, "草稿");
        click(left.get(), R.id.ibtn_left_top_bar);
        assertEquals("是否保存便签", dialogMessage());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button (取消) finishes the editor without a note; the list later holds three
        // rows, not four.
        idle();
        assertTrue(left.get().isFinishing());
        left.pause().stop().destroy();
        ActivityController<NoteAddActivity> kept = openAdd(notes);
        type(kept.get(), R.id.et_title_note_add, "买书");
        type(kept.get(), R.id.et_content_note_add, "去书店买参考书");
        pressBack(kept.get());
        assertEquals("是否保存便签", dialogMessage());
        // Confirming the dialog finishes the editor with the note, which then appears first in the
        // list.
        confirm();
        assertTrue(kept.get().isFinishing());
        deliver(notes, kept.get());
        kept.pause().stop().destroy();
        assertEquals("[买书, 班会, 明天上午八点交]", titles(list, R.id.tv_title_lv_item_note_home).toString());

        // Back with nothing written just closes.
        ActivityController<NoteAddActivity> blank = openAdd(notes);
        // With nothing typed, Back finishes the editor directly.
        pressBack(blank.get());
        assertTrue(blank.get().isFinishing());
        blank.pause().stop().destroy();
    }

    /** J48 edit my note (title, type) and delete it. */
    @Test
    public void editAndDeleteMyNote() {
        // A class creator, so the note made public below has a class to be shared with.
        HomeActivity home = creator("editor1", "便签二班", "李四");
        Activity notes = open(home, 6);
        ListView list = list(notes, R.id.lv_note_home);
        addNote(notes, "周五班会", "讨论运动会报名", false);

        clickItem(list, 0);
        Activity detail = next(notes);
        assertEquals("周五班会", text(detail, R.id.et_title_note_detail));
        assertEquals("讨论运动会报名", text(detail, R.id.et_content_note_detail));
        assertEquals("已输入 7 字", text(detail, R.id.tv_count_note_detail));
        // Only the title changes; ✓ saves and finishes the detail screen.
        type(detail, R.id.et_title_note_detail, "周五班会改期");
        click(detail, R.id.ibtn_right_top_bar);
        assertTrue(detail.isFinishing());
        deliver(notes, detail);
        assertEquals("[周五班会改期]", titles(list, R.id.tv_title_lv_item_note_home).toString());

        // Made 公开 and left with Back: saved, so the class sees it.
        clickItem(list, 0);
        detail = next(notes);
        // Turning the note 公开 and leaving with Back still saves it; the public tab then lists it.
        click(detail, R.id.ib_type_note_detail);
        pressBack(detail);
        assertTrue(detail.isFinishing());
        deliver(notes, detail);
        // The top bar's right title switches to the public list, and its left title switches back.
        click(notes, R.id.btn_right_title_top_bar);
        ListView open = list(notes, R.id.lv_note_public);
        assertEquals("[周五班会改期]", titles(open, R.id.tv_title_item_note_public).toString());
        click(notes, R.id.btn_left_title_top_bar);

        clickItem(list, 0);
        detail = next(notes);
        // On the detail screen the top bar's right button deletes, after asking first.
        click(detail, R.id.ibtn_right_top_bar);
        assertEquals("确定删除该便签", dialogMessage());
        confirm();
        assertEquals("删除成功", toast());
        deliver(notes, detail);
        assertEquals("没有便签", empty(list));
    }

    /** J46 a draft left in the settings (by a save that failed) is uploaded before the list loads. */
    @Test
    public void draftIsUploadedFirst() {
        HomeActivity home = newUser("drafter1");
        Activity notes = open(home, 6);
        ListView list = list(notes, R.id.lv_note_home);
        addNote(notes, "买书", "去书店买参考书", false);
        clickItem(list, 0);
        Activity stale = next(notes);
        // Two detail screens open on the same note; the second deletes it, so the first one's
        // later save has no note left to update.
        clickItem(list, 0);
        Activity other = next(notes);
        click(other, R.id.ibtn_right_top_bar);
        confirm();
        deliver(notes, other);
        type(stale, R.id.et_title_note_detail, "买参考书");
        click(stale, R.id.ibtn_right_top_bar);
        // The failed save is kept locally as a draft, and the list stays empty.
        assertEquals("网络异常，将保存副本于本地", toast());
        assertEquals("没有便签", empty(list));

        // Leaving and reopening the notes screen uploads the draft before the list loads, so the
        // edited title appears.
        click(notes, R.id.ibtn_left_top_bar);
        notes = open(home, 6);
        assertEquals("[买参考书]", titles(list(notes, R.id.lv_note_home), R.id.tv_title_lv_item_note_home).toString());
        // A second visit still shows a single row, so the draft is not uploaded again.
        notes = open(home, 6);
        assertEquals("[买参考书]", titles(list(notes, R.id.lv_note_home), R.id.tv_title_lv_item_note_home).toString());
    }

    /** J49 the class's 公开 notes, ten at a time, with a read-only detail; J46 my own list pages too. */
    @Test
    public void classReadsPublicNotes() {
        HomeActivity home = creator("author1", "便签三班", "张三");
        Activity notes = open(home, 6);
        // Eleven public notes and one private note make twelve in all, more than one page of ten.
        for (int i = 1; i <= 11; i++) addNote(notes, "公告" + i, "第" + i + "条班级公告", true);
        addNote(notes, "日记", "只给自己看", false);
        ListView mine = list(notes, R.id.lv_note_home);
        // Only the first ten load at first, newest first.
        assertEquals(10, mine.getCount());
        assertEquals("日记", rowText(mine, 0, R.id.tv_title_lv_item_note_home));
        // Scrolling to the bottom loads the other two; the oldest, 公告1, ends up last at row 11.
        scrollToBottom(mine);
        assertEquals(12, mine.getCount());
        assertEquals("公告1", rowText(mine, 11, R.id.tv_title_lv_item_note_home));

        home = newUser("reader1");
        Activity outside = open(home, 6);
        click(outside, R.id.btn_right_title_top_bar);
        // A user outside the class sees the public list's empty text.
        assertEquals("没有同学共享便签", empty(list(outside, R.id.lv_note_public)));
        join(home, "便签三班", "王五");
        notes = open(home, 6);
        click(notes, R.id.btn_right_title_top_bar);
        ListView shared = list(notes, R.id.lv_note_public);
        // Only the eleven public notes are shared; the first page holds ten and scrolling adds the
        // eleventh.
        assertEquals(10, shared.getCount());
        scrollToBottom(shared);
        List<String> titles = titles(shared, R.id.tv_title_item_note_public);
        assertEquals(11, titles.size());
        // Membership is checked instead of order.
        for (int i = 1; i <= 11; i++) assertTrue(titles.contains("公告" + i));
        int row = titles.indexOf("公告3");
        // The public list shows dates as MM-dd, unlike the MM/dd of the user's own list.
        String today = new SimpleDateFormat("MM-dd", Locale.US).format(new Date());
        assertEquals("张三", rowText(shared, row, R.id.tv_name_item_note_public));
        assertEquals(today, rowText(shared, row, R.id.tv_time_item_note_public));
        assertEquals("第3条班级公告", rowText(shared, row, R.id.tv_content_item_note_public));

        clickItem(shared, row);
        Activity detail = next(notes);
        assertTrue(detail instanceof NoteDetailPublicActivity);
        assertEquals("公告3", text(detail, R.id.tv_title_note_detail_public));
        assertEquals("张三", text(detail, R.id.tv_name_note_detail_public));
        // The detail time begins with the same date, followed by a space and more text.
        assertTrue(text(detail, R.id.tv_time_note_detail_public).startsWith(today + " "));
        assertEquals("第3条班级公告", text(detail, R.id.tv_content_note_detail_public));
    }
}

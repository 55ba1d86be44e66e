/*
 * Drives the class-notice screens through the AppTest helpers. sendNotices puts three accounts in
 * one class, sends as the creator one notice to everyone and one to a single picked member, then
 * switches account to check who sees which notice and what its detail shows. browseNotices checks
 * newest-first pages of ten, loading more at the list's end, pull to refresh, and which rows open
 * a detail.
 */
package com.valravia;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.valravia.view.HomeActivity;
import com.valravia.view.notify.NotifyDetailActivity;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 14: class notices (J50-J52). */
public class NotifyTest extends AppTest {

    /** J51, J52: a notice to the whole class and one to a picked classmate; each finds his own. */
    @Test
    public void sendNotices() {
        // Three accounts share the class, yet the member picker later holds only two rows, led by
        // the first member.
        HomeActivity home = member(creator("zhang001", "三年二班", "张三"), "lisi0001", "三年二班", "李四");
        home = member(home, "zhao0001", "三年二班", "赵六");
        // switchTo hands back the home screen for that account, so home is reassigned before each
        // use.
        home = switchTo(home, "zhang001");

        Activity notices = open(home, 7);
        click(notices, R.id.ibtn_right_top_bar);
        Activity add = next(notices);
        // Sending with empty content is refused with a toast.
        click(add, R.id.ibtn_right_top_bar);
        assertEquals("通知内容不能为空", toast());
        edit(add, R.id.ll_content_notify_add, "明天八点开会");
        assertEquals("全班同学", content(add, R.id.ibw_obj_notify_add));
        click(add, R.id.ibtn_right_top_bar);
        assertEquals("发送成功", toast());
        // A successful send finishes the add screen, so the second notice starts again from the
        // same list screen.
        assertTrue(add.isFinishing());

        click(notices, R.id.ibtn_right_top_bar);
        add = next(notices);
        edit(add, R.id.ll_content_notify_add, "请李四来办公室");
        click(add, R.id.ll_object_notify_add);
        Activity pick = next(add);
        // Confirming the picker with nobody ticked is refused.
        click(pick, R.id.ibtn_right_top_bar);
        assertEquals("请先选择一个同学，再发送通知吧", toast());
        ListView classmates = list(pick, R.id.lv_notify_import);
        assertEquals(2, classmates.getCount());
        assertEquals("李四(lisi0001)", rowText(classmates, 0, R.id.tv_name_notify_import));
        clickItem(classmates, 0);
        click(pick, R.id.ibtn_right_top_bar);
        // The picker's result reaches the add screen only through deliver; after it the recipient
        // reads 部分同学 and names the picked member.
        deliver(add, pick);
        assertEquals("部分同学", content(add, R.id.ibw_obj_notify_add));
        assertEquals("李四", text(add, R.id.tv_object_notify_add));
        click(add, R.id.ibtn_right_top_bar);
        assertEquals("发送成功", toast());

        // After the refresh, row 0 is the class-wide notice rather than the later single-member
        // one, so the sender's list does not lead with that notice.
        pull(notices, R.id.srl_notify);
        ListView list = list(notices, R.id.lv_notify);
        assertEquals("明天八点开会", rowText(list, 0, R.id.tv_content_notify));
        assertEquals("发送人：张三", rowText(list, 0, R.id.tv_sender_notify));

        home = switchTo(home, "lisi0001");
        notices = open(home, 7);
        assertEquals(View.GONE, notices.findViewById(R.id.ibtn_right_top_bar).getVisibility());
        list = list(notices, R.id.lv_notify);
        // The addressed member sees that notice first, above the older class-wide one, with its
        // own type label.
        assertEquals("请李四来办公室", rowText(list, 0, R.id.tv_content_notify));
        assertEquals("管理员通知", rowText(list, 0, R.id.tv_type_notify));
        assertEquals("明天八点开会", rowText(list, 1, R.id.tv_content_notify));
        clickItem(list, 0);
        Activity detail = next(notices);
        assertTrue(detail instanceof NotifyDetailActivity);
        assertEquals("请李四来办公室", text(detail, R.id.tv_content_notify_detail));
        assertEquals("张三", content(detail, R.id.ibw_sender_notify_detail));
        String time = content(detail, R.id.ibw_time_notify_detail);
        // Only the yyyy-MM-dd HH:mm:ss shape is checked; the actual value serves as the failure
        // message.
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        home = switchTo(home, "zhao0001");
        list = list(open(home, 7), R.id.lv_notify);
        assertEquals("明天八点开会", rowText(list, 0, R.id.tv_content_notify));
        // The third member must not see the single-member notice in any row.
        for (int i = 0; i < list.getCount(); i++) {
            assertTrue(!"请李四来办公室".equals(rowText(list, i, R.id.tv_content_notify)));
        }
    }

    /** J50: newest first, ten at a time, more at the bottom, pull to refresh; rows open by type. */
    @Test
    public void browseNotices() {
        HomeActivity home = creator("zhang001", "三年二班", "张三");
        Activity notices = open(home, 7);
        ListView list = list(notices, R.id.lv_notify);
        // A new class starts with one notice, which paging later shows to be the system notice of
        // the class's creation.
        assertEquals(1, list.getCount());
        for (int i = 1; i <= 10; i++) {
            click(notices, R.id.ibtn_right_top_bar);
            Activity add = next(notices);
            edit(add, R.id.ll_content_notify_add, "通知" + i);
            click(add, R.id.ibtn_right_top_bar);
        }
        // The ten sends show only after a refresh, which loads the newest ten and pushes the
        // creation notice to page two; row i holds 通知(10 − i).
        pull(notices, R.id.srl_notify);
        assertEquals(10, list.getCount());
        for (int i = 0; i < 10; i++) assertEquals("通知" + (10 - i), rowText(list, i, R.id.tv_content_notify));

        // Reaching the end loads the next page, here the one older row, making eleven.
        scrollToBottom(list);
        assertEquals(11, list.getCount());
        View last = row(list, 10);
        assertEquals("系统通知", rowText(list, 10, R.id.tv_type_notify));
        assertEquals("【三年二班】创建成功", rowText(list, 10, R.id.tv_content_notify));
        assertEquals(View.GONE, last.findViewById(R.id.tv_sender_notify).getVisibility());
        // Rebinding row 0 into the view of row 10 must show the sender again, so a reused view
        // does not keep the hidden sender.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, last, list).findViewById(R.id.tv_sender_notify).getVisibility());
        // System rows open nothing; row 3 opens 通知7, since newest first gives 10 − 3.
        clickItem(list, 10);
        assertNull(shadowOf(notices).getNextStartedActivity());
        clickItem(list, 3);
        Activity detail = next(notices);
        assertEquals("通知7", text(detail, R.id.tv_content_notify_detail));

        // While the refresh runs the list must still show its rows; once idle it is back to the
        // first page of ten.
        startPull(notices, R.id.srl_notify);
        assertShowsItsRows(list);
        idle();
        assertEquals(10, list.getCount());
        assertEquals("通知10", rowText(list, 0, R.id.tv_content_notify));
    }
}

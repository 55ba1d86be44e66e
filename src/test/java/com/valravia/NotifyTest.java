package com.valravia;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.valravia.view.HomeActivity;
import com.valravia.view.notify.NotifyDetailActivity;

import org.junit.Test;

import java.lang.reflect.Field;

import static com.valravia.ChatLiveTest.classOf;
import static com.valravia.ChatLiveTest.join;
import static com.valravia.ChatLiveTest.open;
import static com.valravia.ChatLiveTest.pull;
import static com.valravia.ChatLiveTest.row;
import static com.valravia.ChatLiveTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 14: class notices (J50-J52). */
public class NotifyTest extends AppTest {

    /** J51, J52: a notice to the whole class and one to a picked classmate; each finds his own. */
    @Test
    public void sendNotices() {
        classOf("zhang001", "三年二班", "张三");
        HomeActivity home = newUser("lisi0001");
        join(home, "三年二班", "李四");
        logout(home);
        home = newUser("zhao0001");
        join(home, "三年二班", "赵六");
        home = login(logout(home), "zhang001", "secret1");

        Activity notices = open(home, 7);
        click(notices, R.id.ibtn_right_top_bar);
        Activity add = next(notices);
        click(add, R.id.ibtn_right_top_bar);
        assertEquals("通知内容不能为空", toast());
        write(add, "明天八点开会");
        assertEquals("全班同学", shown(add.findViewById(R.id.ibw_obj_notify_add), R.id.tv_content_item_bar));
        click(add, R.id.ibtn_right_top_bar);
        assertEquals("发送成功", toast());
        assertTrue(add.isFinishing());

        click(notices, R.id.ibtn_right_top_bar);
        add = next(notices);
        write(add, "请李四来办公室");
        click(add, R.id.ll_object_notify_add);
        Activity pick = next(add);
        click(pick, R.id.ibtn_right_top_bar);
        assertEquals("请先选择一个同学，再发送通知吧", toast());
        ListView classmates = (ListView) pick.findViewById(R.id.lv_notify_import);
        assertEquals(2, classmates.getCount());
        assertEquals("李四(lisi0001)", shown(row(classmates, 0), R.id.tv_name_notify_import));
        clickItem(classmates, 0);
        click(pick, R.id.ibtn_right_top_bar);
        deliver(add, pick);
        assertEquals("部分同学", shown(add.findViewById(R.id.ibw_obj_notify_add), R.id.tv_content_item_bar));
        assertEquals("李四", text(add, R.id.tv_object_notify_add));
        click(add, R.id.ibtn_right_top_bar);
        assertEquals("发送成功", toast());

        pull(notices, R.id.srl_notify);
        ListView list = (ListView) notices.findViewById(R.id.lv_notify);
        assertEquals("明天八点开会", shown(row(list, 0), R.id.tv_content_notify));
        assertEquals("发送人：张三", shown(row(list, 0), R.id.tv_sender_notify));

        home = login(logout(home), "lisi0001", "secret1");
        notices = open(home, 7);
        assertEquals(View.GONE, notices.findViewById(R.id.ibtn_right_top_bar).getVisibility());
        list = (ListView) notices.findViewById(R.id.lv_notify);
        assertEquals("请李四来办公室", shown(row(list, 0), R.id.tv_content_notify));
        assertEquals("管理员通知", shown(row(list, 0), R.id.tv_type_notify));
        assertEquals("明天八点开会", shown(row(list, 1), R.id.tv_content_notify));
        clickItem(list, 0);
        Activity detail = next(notices);
        assertTrue(detail instanceof NotifyDetailActivity);
        assertEquals("请李四来办公室", text(detail, R.id.tv_content_notify_detail));
        assertEquals("张三", shown(detail.findViewById(R.id.ibw_sender_notify_detail), R.id.tv_content_item_bar));
        String time = shown(detail.findViewById(R.id.ibw_time_notify_detail), R.id.tv_content_item_bar);
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        home = login(logout(home), "zhao0001", "secret1");
        list = (ListView) open(home, 7).findViewById(R.id.lv_notify);
        assertEquals("明天八点开会", shown(row(list, 0), R.id.tv_content_notify));
        for (int i = 0; i < list.getCount(); i++) {
            assertTrue(!"请李四来办公室".equals(shown(row(list, i), R.id.tv_content_notify)));
        }
    }

    /** J50: newest first, ten at a time, more at the bottom, pull to refresh; rows open by type. */
    @Test
    public void browseNotices() {
        HomeActivity home = newUser("zhang001");
        createClass(home, "三年二班", "张三");
        Activity notices = open(home, 7);
        ListView list = (ListView) notices.findViewById(R.id.lv_notify);
        assertEquals(1, list.getCount());
        for (int i = 1; i <= 10; i++) {
            click(notices, R.id.ibtn_right_top_bar);
            Activity add = next(notices);
            write(add, "通知" + i);
            click(add, R.id.ibtn_right_top_bar);
        }
        pull(notices, R.id.srl_notify);
        assertEquals(10, list.getCount());
        for (int i = 0; i < 10; i++) assertEquals("通知" + (10 - i), shown(row(list, i), R.id.tv_content_notify));

        scrollToEnd(list);
        assertEquals(11, list.getCount());
        View last = row(list, 10);
        assertEquals("系统通知", shown(last, R.id.tv_type_notify));
        assertEquals("【三年二班】创建成功", shown(last, R.id.tv_content_notify));
        assertEquals(View.GONE, last.findViewById(R.id.tv_sender_notify).getVisibility());
        clickItem(list, 10);
        assertNull(shadowOf(notices).getNextStartedActivity());
        clickItem(list, 3);
        Activity detail = next(notices);
        assertEquals("通知7", text(detail, R.id.tv_content_notify_detail));

        pull(notices, R.id.srl_notify);
        assertEquals(10, list.getCount());
        assertEquals("通知10", shown(row(list, 0), R.id.tv_content_notify));
    }

    /** Fills in the notice text through its editor. */
    private static void write(Activity add, String content) {
        click(add, R.id.ll_content_notify_add);
        Activity edit = next(add);
        type(edit, R.id.et_edit_text, content);
        click(edit, R.id.ibtn_right_top_bar);
        deliver(add, edit);
    }

    /** Scrolls the list to its last row and lets it come to rest there. */
    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        wait(1);
        try {
            Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
            f.setAccessible(true);
            ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }
}

/*
 * Runs the class chat and the background core service under Robolectric, with a second user's
 * changes written straight to the Bmob backend. classChat and sendChecks walk the chat room's
 * paging, per-row timestamps and send rules. noticesRaiseNotifications saves notices and checks
 * the single notification each raises and the intent its tap starts. liveRoleChanges updates a
 * post, the class and an expel order, then checks toasts and top-bar buttons. Each test starts the
 * core service only after switching to the login whose device is modelled, and steps the clock a
 * second between sends, since sendChecks shows that two sends within a second are refused.
 */
package com.valravia;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valravia.domain.TbAccount;
import com.valravia.domain.TbClass;
import com.valravia.domain.TbNotify;
import com.valravia.domain.TbOrder;
import com.valravia.domain.TbPost;
import com.valravia.domain.TbSeatwork;
import com.valravia.domain.TbUser;
import com.valravia.domain.TbVote;
import com.valravia.view.HomeActivity;
import com.valravia.view.account.AccountDetailActivity;
import com.valravia.view.integral.IntegralApplyListActivity;
import com.valravia.view.manage.ManageHomeActivity;
import com.valravia.view.notify.NotifyActivity;
import com.valravia.view.notify.NotifyDetailActivity;
import com.valravia.view.seatwork.SeatworkDetailActivity;
import com.valravia.view.vote.VoteDetailActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobUser;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 9: class chat (J23, J24) and what CoreService does with live changes (J53). A device holds one
 * session, so what a classmate's phone sends while I run is written here through the backend, as his app does.
 */
// The chat reads the wall clock; instrumenting the screens makes it the host's clock, moved by wait().
@Config(instrumentedPackages = "com.valravia.view")
public class ChatLiveTest extends AppTest {

    /** J23, J24: a classmate's messages page in four at a time; mine comes back through the live echo. */
    @Test
    public void classChat() {
        // The classmate joins the creator's class and sends five messages one second apart, so
        // each has its own time and none is refused as too frequent.
        HomeActivity home = member(creator("zhang001", "三年二班", "张三"), "lisi0001", "三年二班", "李四");
        for (int i = 1; i <= 5; i++) {
            say(home, "消息" + i);
            wait(1);
        }
        // Back on the creator's device the service is started after the switch, so it runs under
        // this login when the chat opens.
        home = switchTo(home, "zhang001");
        startCoreService();
        click(home, R.id.btn_chat_home);
        assertEquals("三年二班", chatTitle(home));
        ListView list = list(home, R.id.lv_chat_room);
        // Five messages in pages of four: the first page is the newest four in time order, and the
        // oldest waits for a pull.
        assertEquals(asList("消息2", "消息3", "消息4", "消息5"), messages(list));
        View first = row(list, 0);
        assertEquals("李四", rowText(list, 0, R.id.tv_username_item_chat_room));
        // This row is the classmate's, so its avatar must not be the last child of its line.
        assertFalse(mine(first));
        assertNotNull(first.findViewById(R.id.iv_icon_item_chat_room).getBackground());
        String time = rowText(list, 0, R.id.tv_time_item_chat_room);
        // The pattern is MM-dd HH:mm:ss, 14 characters; the first row always shows its time.
        assertTrue(time, time.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_time_item_chat_room).getVisibility());
        // Each row is compared with the row before it, because time is reassigned at the end of
        // the loop. When both share the first 11 characters, the MM-dd HH:mm part, the later row
        // must hide its time. Rows in different minutes are not checked either way.
        for (int i = 1; i < list.getCount(); i++) {
            View row = row(list, i);
            if (rowText(list, i, R.id.tv_time_item_chat_room).startsWith(time.substring(0, 11))) {
                assertEquals(View.GONE, row.findViewById(R.id.tv_time_item_chat_room).getVisibility());
            }
            time = rowText(list, i, R.id.tv_time_item_chat_room);
        }

        // The first pull loads the one remaining message at the top. The second finds nothing
        // older, toasts that all records are fetched and leaves five rows.
        pull(home, R.id.srl_chat_room);
        assertEquals(asList("消息1", "消息2", "消息3", "消息4", "消息5"), messages(list));
        pull(home, R.id.srl_chat_room);
        assertEquals("已获取全部记录", toast());
        assertEquals(5, list.getCount());

        // After sending, the input box is emptied and the new row is appended last, with the
        // avatar on the right and the creator's real name.
        say(home, "收到");
        assertEquals("", text(home, R.id.et_msg_chat_content));
        assertEquals(asList("消息1", "消息2", "消息3", "消息4", "消息5", "收到"), messages(list));
        assertTrue(mine(row(list, 5)));
        assertEquals("张三", rowText(list, 5, R.id.tv_username_item_chat_room));
    }

    /** J24: no class, empty text, and a second message within a second. */
    @Test
    public void sendChecks() {
        // With no class yet, opening the chat and sending is refused with a toast.
        HomeActivity home = newUser("wang0001");
        click(home, R.id.btn_chat_home);
        say(home, "在吗");
        assertEquals("阁下还是无班人士，请先加入班级吧", toast());
        createClass(home, "三年三班", "王五");
        // Switching to the same login again gives a fresh home screen after the class exists, and
        // only then is the service started.
        home = switchTo(home, "wang0001");
        startCoreService();
        click(home, R.id.btn_chat_home);
        ListView list = list(home, R.id.lv_chat_room);
        // Reset so that a null toast() below proves that an empty message shows no toast, rather
        // than passing on an old one.
        ShadowToast.reset();
        say(home, "");
        assertNull(toast());
        assertEquals(0, list.getCount());
        // Two sends in the same second: the second is refused, its text stays in the box and it is
        // not listed. After wait(1), tapping send alone sends the text still in the box.
        say(home, "一");
        say(home, "二");
        assertEquals("发送消息过于频繁", toast());
        assertEquals("二", text(home, R.id.et_msg_chat_content));
        assertEquals(asList("一"), messages(list));
        wait(1);
        click(home, R.id.btn_send_chat_room);
        assertEquals(asList("一", "二"), messages(list));
    }

    /** J53: a notice from someone else to my class or to me raises a notification that opens its screen. */
    @Test
    public void noticesRaiseNotifications() {
        // The creator logs out, so notices sent as that user come from someone other than the
        // member. The service runs before the join, and the join's own notice must raise nothing.
        logout(creator("zhang001", "三年二班", "张三"));
        HomeActivity home = newUser("lisi0001");
        startCoreService();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        join(home, "三年二班", "李四");
        assertEquals("my own notice", 0, shadowOf(nm).size());
        // Class-wide notices use the member's class id as receiver, while personal ones use his
        // username.
        String cls = BmobUser.getCurrentUser(app(), TbUser.class).getiClassId();

        // The vote, seatwork and account are saved so that each has an objectId. notice() points
        // its event id at v1, s1 or a1, and the tapped intent must carry an object with the same
        // objectId.
        TbVote vote = new TbVote();
        vote.setVoteId("v1");
        TbSeatwork seatwork = new TbSeatwork();
        seatwork.setSeatworkId("s1");
        TbAccount account = new TbAccount();
        account.setAccountId("a1");
        vote.save(app());
        seatwork.save(app());
        account.save(app());
        // Each row holds the notice type, the receiver, the activity the tap must start and, for
        // three types, the intent extra key and the saved object it must carry.
        Object[][] cases = {
                {"申请积分", "lisi0001", IntegralApplyListActivity.class},
                {"积分申请", "lisi0001", IntegralApplyListActivity.class},
                {"职位改变", "lisi0001", ManageHomeActivity.class},
                {"投票", cls, VoteDetailActivity.class, "VoteActivity", vote},
                {"作业", cls, SeatworkDetailActivity.class, "SeatworkActivity", seatwork},
                {"管理员通知", cls, NotifyDetailActivity.class},
                {"班费", cls, AccountDetailActivity.class, "AccountHomeActivity", account},
                {"系统通知", cls, NotifyActivity.class}};
        for (Object[] c : cases) {
            String type = (String) c[0];
            TbNotify notify = notice(type, (String) c[1], "zhang001");
            // only() demands exactly one posted notification, which is why every case ends with
            // cancelAll.
            Notification n = only(nm);
            assertEquals(type, n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(type + "内容", n.extras.getString(Notification.EXTRA_TEXT));
            Intent open = tap(n);
            assertEquals(type, ((Class<?>) c[2]).getName(), open.getComponent().getClassName());
            // Only the 积分申请 type sets this extra to true; every other type must read false or
            // absent.
            assertEquals("积分申请".equals(type), open.getBooleanExtra("IntegralHomeActivity", false));
            if ("管理员通知".equals(type)) {
                // The admin notice's detail screen is started with the tapped intent, to show that
                // the intent carries enough to display the content.
                Activity detail = start(NotifyDetailActivity.class, open);
                assertEquals("管理员通知内容", text(detail, R.id.tv_content_notify_detail));
            }
            if (c.length > 3) {
                assertEquals(((BmobObject) c[4]).getObjectId(), ((BmobObject) open.getSerializableExtra((String) c[3])).getObjectId());
            }
            nm.cancelAll();
            // An update to a notice that was already notified must not notify again.
            if ("系统通知".equals(type)) {
                notify.update(app(), notify.getObjectId(), null);
                idle();
                assertEquals("the same notice again", 0, shadowOf(nm).size());
            }
        }
        // A notice for another user, and one the member sent to himself, must both stay silent.
        notice("管理员通知", "someone", "zhang001");
        notice("管理员通知", "lisi0001", "lisi0001");
        assertEquals("not mine, or from me", 0, shadowOf(nm).size());
    }

    /** J53: my post, the class's creator and an expel order change what I may do while I run. */
    @Test
    public void liveRoleChanges() {
        HomeActivity home = member(creator("zhang001", "三年二班", "张三"), "lisi0001", "三年二班", "李四");
        startCoreService().destroy(); // the home screen of an earlier login closed, and stopped it
        // The member's own service is now the one running. Before any change, the screen at grid
        // item 7 hides its right top-bar button for him.
        home = switchTo(home, "lisi0001");
        startCoreService();
        assertEquals(View.GONE, open(home, 7).findViewById(R.id.ibtn_right_top_bar).getVisibility());

        // The post is given to the member with permission 4 through the backend. The service must
        // toast exactly once (count 1) and the button must appear.
        TbPost post = find(new Found<TbPost>() { }, "postName", "班长");
        post.setUserName("lisi0001");
        post.setRealName("李四");
        post.setPermission("4");
        ShadowToast.reset();
        post.update(app(), post.getObjectId(), null);
        idle();
        assertEquals("职位权限已被修改", toast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, open(home, 7).findViewById(R.id.ibtn_right_top_bar).getVisibility());

        // Screen 8's button follows the class creator, not the post: it stays hidden until the
        // class record names the member as creator.
        assertEquals(View.GONE, open(home, 8).findViewById(R.id.ibtn_right_top_bar).getVisibility());
        TbClass cls = find(new Found<TbClass>() { }, "className", "三年二班");
        cls.setCreaterId("lisi0001");
        cls.setCreater("李四");
        cls.update(app(), cls.getObjectId(), null);
        idle();
        assertEquals(View.VISIBLE, open(home, 8).findViewById(R.id.ibtn_right_top_bar).getVisibility());

        // An expel order saved for the member makes the running service toast, hide the post
        // button again and leave the myself tab offering class creation.
        TbOrder order = new TbOrder();
        order.setOrder("order_expel_class");
        order.setSender("zhang001");
        order.setReceiver("lisi0001");
        order.save(app());
        idle();
        assertEquals("你已被强制移出班级", toast());
        assertEquals(View.GONE, open(home, 7).findViewById(R.id.ibtn_right_top_bar).getVisibility());
        click(home, R.id.btn_myself_home);
        assertEquals("创建班级", classRow(home));
    }

    /**
     * Opens the chat tab first, then types into the message box and taps send; callers may pass
     * empty text.
     */
    private static void say(HomeActivity home, String msg) {
        click(home, R.id.btn_chat_home);
        type(home, R.id.et_msg_chat_content, msg);
        click(home, R.id.btn_send_chat_room);
    }

    /** True when the avatar stands at the right end of the row. */
    private static boolean mine(View row) {
        // The avatar and bubble must share one ViewGroup for the cast and the index test; an
        // avatar at the left end gives false.
        View icon = row.findViewById(R.id.iv_icon_item_chat_room);
        ViewGroup line = (ViewGroup) icon.getParent();
        return line.indexOfChild(icon) == line.getChildCount() - 1;
    }

    private static List<String> messages(ListView list) {
        List<String> out = new ArrayList<>();
        // Row texts in list order, from the message view of each row.
        for (int i = 0; i < list.getCount(); i++) out.add(rowText(list, i, R.id.tv_msg_item_chat_room));
        return out;
    }

    /** Another member's phone saves a notice of {@code type} for {@code receiverId}. */
    private static TbNotify notice(String type, String receiverId, String senderId) {
        // Steps the clock a second before each save, then idles so the service handles the new row
        // before the caller asserts.
        wait(1);
        TbNotify notify = new TbNotify();
        // The id joins type, receiver and sender, so each case and the two silent notices at the
        // end get distinct ids.
        notify.setNotifyId(type + receiverId + senderId);
        notify.setType(type);
        notify.setContent(type + "内容");
        notify.setSender("张三");
        notify.setSenderId(senderId);
        notify.setReceiverId(receiverId);
        // Votes point at v1 and seatwork at s1; every other type points at a1, the saved account.
        notify.setEventId(type.equals("投票") ? "v1" : type.equals("作业") ? "s1" : "a1");
        notify.save(app());
        idle();
        return notify;
    }

    private static Notification only(NotificationManager nm) {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Fails unless exactly one notification is posted.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** Taps the notification; returns the screen it opens. */
    private static Intent tap(Notification n) {
        try {
            // Sends the content PendingIntent as a tap would; a failed send becomes a test
            // failure.
            n.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Idling lets the start run, then the shadow application hands back the intent of the
        // activity that was started.
        idle();
        return shadowOf(app()).getNextStartedActivity();
    }
}

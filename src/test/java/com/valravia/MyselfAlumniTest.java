/*
 * Robolectric tests for the 我的 tab and the classmate list (同学录). Each test registers users through
 * inherited helpers, drives the screens by clicking views, and checks what the next screen, a
 * toast or a stored value shows. Within a test, data written under one user is read later under
 * another: a profile filled by the class creator shows up on a classmate's card. The avatar tests
 * feed fake camera, gallery and content-resolver results into the home screen and compare bitmap
 * sizes and identities. One test deletes a saved picture and runs DownloadIconService by hand to
 * see it fetched back.
 */
package com.valravia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valravia.service.DownloadIconService;
import com.valravia.tag.LocalTag;
import com.valravia.view.HomeActivity;
import com.valravia.view.LoginActivity;
import com.valravia.view.myself.AboutUsActivity;
import com.valravia.view.myself.FeedbackActivity;
import com.valravia.view.myself.HandbookActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 15: classmates (同学录) and 我的 (J54–J60). */
public class MyselfAlumniTest extends AppTest {

    /** 我的 → a row or button that opens a screen. */
    private static Activity fromMyself(HomeActivity home, int id) {
        // Opens the 我的 tab before clicking the given id, then returns the screen that click
        // started.
        click(home, R.id.btn_myself_home);
        click(home, id);
        return next(home);
    }

    /** Picks row {@code position} of a row's list and returns the text it showed. */
    private static String pick(Activity person, int rowId, int position) {
        click(person, rowId);
        Activity chooser = next(person);
        ListView list = list(chooser, R.id.lv_common_list);
        // The row's text is read before the click, so a test can compare it with what the profile
        // or card shows later without hard-coding the chooser's contents.
        String shown = rowText(list, position, R.id.tv_content_lv_common);
        clickItem(list, position);
        // The chooser's result goes back to the profile screen, which then shows the picked value
        // in that row.
        deliver(person, chooser);
        return shown;
    }

    /**
     * Fails the test unless the background is a BitmapDrawable, then returns its bitmap so that
     * sizes and object identity can be compared.
     */
    private static Bitmap picture(Drawable drawable) {
        assertTrue("no picture shown", drawable instanceof BitmapDrawable);
        return ((BitmapDrawable) drawable).getBitmap();
    }

    private static Bitmap avatar(HomeActivity home) {
        // The avatar is read from the background of the 我的 tab's photo button, not from an image
        // source.
        return picture(home.findViewById(R.id.ib_photo_myself).getBackground());
    }

    /** 我的 → avatar → one of the dialog's buttons (相机, 相册, 艾班头像). */
    private static void avatarChoice(HomeActivity home, int buttonId) {
        click(home, R.id.btn_myself_home);
        click(home, R.id.ib_photo_myself);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).findViewById(buttonId).performClick();
        // Idling the main looper lets whatever the button's click queued run before the caller
        // inspects started intents.
        idle();
    }

    /** The host's gallery hands back a cropped square picture under "data". */
    private static void galleryPicture(HomeActivity home) {
        avatarChoice(home, R.id.btn_local_photo_myself);
        Intent gallery = shadowOf(home).getNextStartedActivity();
        // Checks that the gallery is asked for with ACTION_GET_CONTENT before a result is faked
        // for that same intent.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A ready 300×300 bitmap under "data" is the shape a cropping gallery returns; the avatar
        // tests expect it to end up 100 pixels wide.
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        idle();
    }

    /** J54 my classmates; J55 a classmate's card, phone and email masked. */
    @Test
    public void classmatesAndTheirCards() {
        // The first user creates the class and fills every profile row, so the second user can
        // later read these values on a classmate card.
        HomeActivity home = creator("alumnia", "同学录一班", "张三");
        Activity person = fromMyself(home, R.id.rl_person_myself);
        // Row 1 of the sex chooser; its displayed text is kept and compared on the card instead of
        // being hard-coded.
        String sex = pick(person, R.id.ibw_sex_person, 1);
        date(person, R.id.ibw_birthday_person, 1998, 3, 7);
        edit(person, R.id.ibw_stu_no_person, "2016001");
        edit(person, R.id.ibw_phone_person, "+8613800138000");
        edit(person, R.id.ibw_email_person, "zhangsan@example.com");
        String province = pick(person, R.id.ibw_address_person, 0);
        edit(person, R.id.ll_remark_person, "爱好篮球");

        // The second user has no class yet, so the classmate tab shows its empty view rather than
        // rows.
        home = newUser("alumnib");
        Activity none = open(home, 3);
        assertEquals("没有同学", ((TextView) list(none, R.id.lv_alumni_home).getEmptyView()).getText().toString());
        assertEquals(View.VISIBLE, list(none, R.id.lv_alumni_home).getEmptyView().getVisibility());
        join(home, "同学录一班", "李四");
        person = fromMyself(home, R.id.rl_person_myself);
        // An email whose local part is short, used at the end to show that such an address is not
        // masked.
        edit(person, R.id.ibw_email_person, "li@a.cn");

        Activity classmates = open(home, 3);
        ListView list = list(classmates, R.id.lv_alumni_home);
        // Both members are listed, the creator first.
        assertEquals(2, list.getCount());
        // Rows show the real name followed by the username in full-width parentheses.
        assertEquals("张三（alumnia）", rowText(list, 0, R.id.tv_name_lv_item_alumni));
        assertEquals("李四（alumnib）", rowText(list, 1, R.id.tv_name_lv_item_alumni));
        // Only checks that some bitmap is shown; which picture it is gets checked in
        // classmatesAvatarsAreFetched.
        picture(row(list, 0).findViewById(R.id.iv_photo_lv_item_alumni).getBackground());

        clickItem(list, 0);
        Activity card = next(classmates);
        assertEquals("alumnia", content(card, R.id.ibw_user_alumni_detail));
        assertEquals("张三", content(card, R.id.ibw_real_name_alumni_detail));
        assertEquals(sex, content(card, R.id.ibw_sex_alumni_detail));
        // The date picked as 1998, 3, 7 is shown zero-padded as year-month-day.
        assertEquals("1998-03-07", content(card, R.id.ibw_birthday_alumni_detail));
        assertEquals("2016001", content(card, R.id.ibw_stu_no_alumni_detail));
        // The last four digits are masked: "+8613800138000" keeps its first ten characters and
        // then shows "****".
        assertEquals("+861380013****", content(card, R.id.ibw_phone_alumni_detail));
        // The eight-letter part before "@" keeps its first five letters and the rest becomes
        // "***"; the domain is unchanged.
        assertEquals("zhang***@example.com", content(card, R.id.ibw_email_alumni_detail));
        assertEquals(province, content(card, R.id.ibw_hometown_alumni_detail));
        assertEquals("爱好篮球", text(card, R.id.tv_content_alumni_detail));

        // A short address before the "@" is shown whole.
        clickItem(list, 1);
        card = next(classmates);
        assertEquals("li@a.cn", content(card, R.id.ibw_email_alumni_detail));
    }

    /** J56 each row of my profile saves by itself; phone and email refusals; the real name only once. */
    @Test
    public void editMyProfile() {
        // A first user claims a phone number and an email, so the second user's attempts to reuse
        // them are refused as duplicates.
        HomeActivity home = newUser("taken01");
        Activity person = fromMyself(home, R.id.rl_person_myself);
        edit(person, R.id.ibw_phone_person, "+8613800000001");
        edit(person, R.id.ibw_email_person, "taken@example.com");

        home = newUser("profile1");
        click(home, R.id.btn_myself_home);
        // With no real name set, the 我的 tab shows the 未填写 placeholder.
        assertEquals("未填写", text(home, R.id.tv_real_name_myself));
        person = fromMyself(home, R.id.rl_person_myself);
        assertEquals("profile1", content(person, R.id.ibw_username_person));
        assertEquals("无班级", content(person, R.id.ibw_class_person));
        // The unset real-name row shows a hint that it can be filled in only once.
        assertEquals("只能填写一次", content(person, R.id.ibw_real_name_person));
        edit(person, R.id.ibw_real_name_person, "赵六");
        assertEquals("赵六", content(person, R.id.ibw_real_name_person));

        // The phone editor is driven by hand instead of through edit so that the "+86" it opens
        // with can be checked.
        click(person, R.id.ibw_phone_person);
        Activity editor = next(person);
        assertEquals("+86", text(editor, R.id.et_edit_text));
        type(editor, R.id.et_edit_text, "+8613800000001");
        click(editor, R.id.ibtn_right_top_bar);
        deliver(person, editor);
        // Refused because the first user already has this number.
        assertEquals("号码已存在", toast());
        edit(person, R.id.ibw_phone_person, "+86123");
        // Too short to be a number once the "+86" prefix is taken off.
        assertEquals("号码不可用或格式有误", toast());
        // A refused value leaves the row empty rather than showing the rejected text.
        assertEquals("", content(person, R.id.ibw_phone_person));
        edit(person, R.id.ibw_phone_person, "+8613912345678");
        assertEquals("+8613912345678", content(person, R.id.ibw_phone_person));

        edit(person, R.id.ibw_email_person, "zhaoliu");
        // A malformed address and an address already in use get the same toast.
        assertEquals("邮箱格式有误或已存在", toast());
        edit(person, R.id.ibw_email_person, "taken@example.com");
        assertEquals("邮箱格式有误或已存在", toast());
        assertEquals("", content(person, R.id.ibw_email_person));
        edit(person, R.id.ibw_email_person, "zhaoliu@example.com");

        date(person, R.id.ibw_birthday_person, 2000, 5, 20);
        assertEquals("2000-05-20", content(person, R.id.ibw_birthday_person));
        // Row 2 of the sex chooser reads 保密.
        assertEquals("保密", pick(person, R.id.ibw_sex_person, 2));
        edit(person, R.id.ibw_stu_no_person, "20160102");
        String province = pick(person, R.id.ibw_address_person, 1);
        edit(person, R.id.ll_remark_person, "好好学习");

        // Each row reached the store: a new visit shows them, and the real name can no longer be changed.
        person = fromMyself(home, R.id.rl_person_myself);
        assertEquals("赵六", content(person, R.id.ibw_real_name_person));
        assertEquals("2000-05-20", content(person, R.id.ibw_birthday_person));
        assertEquals("保密", content(person, R.id.ibw_sex_person));
        assertEquals("20160102", content(person, R.id.ibw_stu_no_person));
        assertEquals("+8613912345678", content(person, R.id.ibw_phone_person));
        assertEquals("zhaoliu@example.com", content(person, R.id.ibw_email_person));
        assertEquals(province, content(person, R.id.ibw_address_person));
        assertEquals("好好学习", text(person, R.id.tv_remark_person));
        // Started intents are cleared first, so the null check below sees only what this click
        // starts: nothing, because the real name is already set.
        forgetStarted(person);
        click(person, R.id.ibw_real_name_person);
        assertNull(shadowOf(person).getNextStartedActivity());
    }

    /** J57 change my avatar: a bundled picture, a camera picture, a gallery picture; failure. */
    @Test
    public void changeMyAvatar() throws Exception {
        HomeActivity home = creator("avatar1", "头像一班", "张三");

        // The camera choice asks for ACTION_IMAGE_CAPTURE with an output file; the test writes a
        // 640×480 PNG at that path itself and then reports success with an empty result.
        avatarChoice(home, R.id.btn_camera_photo_myself);
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // mkdirs makes sure that ImageIO can create the file at the camera's output path.
        shot.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", shot);
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
        Bitmap fromCamera = avatar(home);
        // A 640×480 shot comes out 100×100, so it is not scaled in proportion but made square.
        assertEquals(100, fromCamera.getWidth());
        assertEquals(100, fromCamera.getHeight());

        galleryPicture(home);
        Bitmap fromGallery = avatar(home);
        // A new bitmap object is shown, not the camera one reused.
        assertNotSame(fromCamera, fromGallery);
        assertEquals(100, fromGallery.getWidth());

        // a gallery that ignores the crop extras hands back only the picture's address
        avatarChoice(home, R.id.btn_local_photo_myself);
        Intent gallery = shadowOf(home).getNextStartedActivity();
        // The URI only acts as a key: the shadow content resolver serves the registered PNG bytes
        // when the app opens this address.
        Uri address = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(app().getContentResolver()).registerInputStream(address, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(address));
        idle();
        assertNotSame(fromGallery, avatar(home));
        // The 200×150 picture read through the resolver also ends up 100 wide.
        assertEquals(100, avatar(home).getWidth());

        avatarChoice(home, R.id.btn_valravia_photo_myself);
        Activity choose = next(home);
        AdapterView<?> grid = (AdapterView<?>) choose.findViewById(R.id.gv_myself_choose_photo);
        // The grid of bundled pictures holds five choices.
        assertEquals(5, grid.getCount());
        clickItem(grid, 2);
        deliver(home, choose);
        // Bundled pictures are 96 wide, which tells them apart from the 100-wide custom avatars.
        assertEquals(96, avatar(home).getWidth());

        // The choice was stored: the next visit shows the bundled picture, the one before a custom one.
        home = switchTo(home, "avatar1");
        click(home, R.id.btn_myself_home);
        assertEquals(96, avatar(home).getWidth());
        galleryPicture(home);
        home = switchTo(home, "avatar1");
        click(home, R.id.btn_myself_home);
        assertEquals(100, avatar(home).getWidth());

        // When the card cannot take the picture: 更换失败, and the avatar stays.
        Bitmap before = avatar(home);
        // The picture folder is replaced by a plain file of the same name, so saving the new
        // picture fails.
        File folder = new File(LocalTag.SD_CARD_IMAGE_PATH);
        for (File f : folder.listFiles()) f.delete();
        // Both steps must succeed, or the failure case would not be set up.
        assertTrue(folder.delete() && folder.createNewFile());
        galleryPicture(home);
        assertEquals("更换失败", toast());
        // The very same bitmap object is still shown, so a failed save leaves the avatar
        // untouched.
        assertSame(before, avatar(home));
        // Removes the plain file so that the folder can be created again.
        folder.delete();
    }

    /** J57 classmates' own avatars are fetched to the card by DownloadIconService and shown in 同学录 and chat. */
    @Test
    public void classmatesAvatarsAreFetched() {
        // Two members of one class; the first then sets a gallery avatar and posts a chat message,
        // so the classmate list and the chat room each carry a row with that avatar.
        HomeActivity home = creator("fetcha1", "头像二班", "张三");
        home = newUser("fetchb1");
        join(home, "头像二班", "李四");
        home = switchTo(home, "fetcha1");
        File folder = new File(LocalTag.SD_CARD_IMAGE_PATH);
        // The folder's contents before the pick, so the single file the pick adds can be found by
        // difference.
        List<String> before = folder.exists() ? Arrays.asList(folder.list()) : new ArrayList<String>();
        galleryPicture(home);
        List<String> names = new ArrayList<>(Arrays.asList(folder.list()));
        names.removeAll(before);
        // Exactly one new file appears: the saved avatar.
        assertEquals(1, names.size());
        File picture = new File(folder, names.get(0));
        click(home, R.id.btn_chat_home);
        type(home, R.id.et_msg_chat_content, "大家好");
        click(home, R.id.btn_send_chat_room);

        // On B's phone the picture is not on the card yet.
        LoginActivity login = logout(home);
        // Deleting the saved file means the second user's login starts from a card without it.
        assertTrue(picture.delete());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Cleared so that the search below sees only services started by this login.
        app.clearStartedServices();
        home = login(login, "fetchb1", "secret1");
        Intent started;
        // Skips started services until the download service's intent turns up; this login is
        // expected to start one.
        do {
            started = app.getNextStartedService();
        } while (!started.getComponent().getClassName().equals(DownloadIconService.class.getName()));
        // The service is built and started by hand with that intent, because Robolectric records
        // started services without running them.
        Robolectric.buildService(DownloadIconService.class, started).create().startCommand(0, 1);
        // Idles every looper, not only the main one, so that work the service posts elsewhere
        // finishes.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        idle();
        // The deleted file is back at the same path, fetched by the service.
        assertTrue(picture.exists());

        ListView list = list(open(home, 3), R.id.lv_alumni_home);
        // Robolectric's shadow bitmap description names the file the bitmap was decoded from, so
        // the suffix check shows the row's picture was read from the fetched path.
        String shown = shadowOf(picture(row(list, 0).findViewById(R.id.iv_photo_lv_item_alumni).getBackground())).getDescription();
        assertTrue(shown, shown.endsWith(picture.getPath()));
        click(home, R.id.btn_chat_home);
        ListView chat = list(home, R.id.lv_chat_room);
        assertEquals("大家好", rowText(chat, 0, R.id.tv_msg_item_chat_room));
        // The chat row for the first user's message shows the same fetched file.
        shown = shadowOf(picture(row(chat, 0).findViewById(R.id.iv_icon_item_chat_room).getBackground())).getDescription();
        assertTrue(shown, shown.endsWith(picture.getPath()));
    }

    /** J58 feedback: empty refused, draft kept when the screen is left, sent. */
    @Test
    public void sendFeedback() {
        HomeActivity home = newUser("feedback1");
        Activity feedback = fromMyself(home, R.id.ibw_feedback_myself);
        assertTrue(feedback instanceof FeedbackActivity);
        click(feedback, R.id.btn_submit_feedback);
        assertEquals("请先写点什么吧...", toast());
        type(feedback, R.id.et_content_feedback, "希望增加夜间模式");
        // Leaving by the top bar's back button finishes the screen; the reopened screen below
        // shows the typed text, so the draft was kept.
        click(feedback, R.id.ibtn_left_top_bar);
        assertTrue(feedback.isFinishing());

        feedback = fromMyself(home, R.id.ibw_feedback_myself);
        assertEquals("希望增加夜间模式", text(feedback, R.id.et_content_feedback));
        type(feedback, R.id.et_content_feedback, "希望增加夜间模式和字体设置");
        // The system Back key keeps the edited draft as well.
        pressBack(feedback);
        feedback = fromMyself(home, R.id.ibw_feedback_myself);
        assertEquals("希望增加夜间模式和字体设置", text(feedback, R.id.et_content_feedback));
        click(feedback, R.id.btn_submit_feedback);
        assertEquals("提交成功，感谢您的反馈", toast());
        assertTrue(feedback.isFinishing());
        feedback = fromMyself(home, R.id.ibw_feedback_myself);
        // A feedback that was sent clears the draft, so the next visit opens empty.
        assertEquals("", text(feedback, R.id.et_content_feedback));
    }

    /** J59 the handbook and J60 关于我们 open from 我的 and show their text. */
    @Test
    public void handbookAndAboutUs() {
        HomeActivity home = newUser("reader01");
        Activity handbook = fromMyself(home, R.id.ibw_handbook_myself);
        assertTrue(handbook instanceof HandbookActivity);
        // The whole window is searched because the handbook's text is checked without a specific
        // text view id.
        assertTrue(shows(handbook.getWindow().getDecorView(), "班级"));
        Activity about = fromMyself(home, R.id.ibw_valravia_myself);
        assertTrue(about instanceof AboutUsActivity);
        assertFalse(text(about, R.id.tv_content_about_us).isEmpty());
    }

    private static boolean shows(View view, String part) {
        // Depth-first search for a visible TextView whose text contains part; only each view's own
        // visibility is checked, not its parents'.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().toString().contains(part)) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), part)) return true;
        }
        return false;
    }
}

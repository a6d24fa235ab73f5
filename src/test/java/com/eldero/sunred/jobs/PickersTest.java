/*
 * Drives the media and picker screens through the screens that open them, then checks what each
 * picker hands back. Most tests start on a profile edit screen: `editProfile` logs in a new user,
 * opens the profile and follows the edit button. A test clicks a field, opens the next started
 * intent as the picker, selects items and presses the title-bar confirm button. It then reads the
 * picker's result code and extras, and sometimes feeds them back through `receiveResult` to check
 * the field's new text. The photo tests also check the full-screen viewer's page count, save and
 * share menu, and a photo grid backed by a content provider registered in the test.
 */
package com.eldero.sunred.jobs;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldero.sunred.Jobs;
import com.eldero.sunred.R;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.activities.CSPhotoActivity;
import com.eldero.sunred.activities.ChooseCityActivity;
import com.eldero.sunred.activities.ChooseTagActivity;
import com.eldero.sunred.activities.ClickImage;
import com.eldero.sunred.activities.CreateActivity;
import com.eldero.sunred.activities.MainActivity;
import com.eldero.sunred.activities.MyInfoActivity;
import com.eldero.sunred.activities.MyInfoEditActivity;
import com.eldero.sunred.activities.VideoUrlActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * §2.15 media (full-screen pictures, picking photos) and §2.17 pickers (city, tags), reached from
 * the screens that use them.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * Applies the shared rule from `Jobs` to every test in the class.
     */
    @Rule
    public final TestRule quiet = Jobs.quiet();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** My profile's edit screen, where the city and tag pickers are used. */
    private static MyInfoEditActivity editProfile(String name) throws Exception {
        // `myInfo` logs in and waits for the profile header. The title-bar right button then
        // starts the edit screen, and `follow` asserts that the started intent targets
        // `MyInfoEditActivity` before opening it.
        MyInfoActivity my = PostsTest.myInfo(TabsTest.newUser(name), name);
        my.findViewById(R.id.titlebar_right).performClick();
        return PostsTest.follow(my, MyInfoEditActivity.class);
    }

    /** The chip of a tag in the tag picker. */
    private static TextView chip(ChooseTagActivity tags, String name) {
        // Searches every tag group and each chip in its flow layout, and returns the first chip
        // whose text matches exactly. Only chips that are attached as children are searched.
        ViewGroup groups = tags.findViewById(R.id.choose_tags);
        for (int g = 0; g < groups.getChildCount(); g++) {
            ViewGroup flow = groups.getChildAt(g).findViewById(R.id.flow_flow);
            for (int i = 0; i < flow.getChildCount(); i++) {
                TextView text = flow.getChildAt(i).findViewById(R.id.textView);
                if (name.equals(text.getText().toString())) {
                    return text;
                }
            }
        }
        // Fails the test with the tag name, rather than returning null, so a changed tag list
        // shows up at once.
        throw new AssertionError("no tag " + name);
    }

    @Test
    public void chooseCityReturnsCodeAndCity() throws Exception {
        MyInfoEditActivity edit = editProfile("秦大爷");
        edit.findViewById(R.id.tv_live_city).performClick();
        // The intent the edit screen started for the city picker is kept, because `receiveResult`
        // needs the same request intent to route the answer back.
        Intent asked = shadowOf(edit).getNextStartedActivity();
        ChooseCityActivity cities = Jobs.open(ChooseCityActivity.class, asked);
        RecyclerView list = cities.findViewById(R.id.list_recycler);
        // Only rows that are already attached children are scanned below, so the test waits for
        // more than four of them. If the wanted city is not among them, nothing is clicked and the
        // result assertions fail.
        Jobs.await("cities", () -> list.getChildCount() > 4);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.item_text);
            if ("杭州市".equals(row.getText().toString())) {
                row.performClick();
            }
        }
        cities.findViewById(R.id.titlebar_right).performClick();
        // The picker is expected to finish with result code 1237, carrying the chosen city's code
        // and name as string extras.
        assertEquals(1237, shadowOf(cities).getResultCode());
        Intent picked = shadowOf(cities).getResultIntent();
        assertEquals("5", picked.getStringExtra("code"));
        assertEquals("杭州市", picked.getStringExtra("city"));
        // Hands the picker's answer back to the edit screen under the same request intent and
        // code, so the edit screen's result handling puts the city into its field.
        shadowOf(edit).receiveResult(asked, 1237, picked);
        assertEquals("杭州市", ((TextView) edit.findViewById(R.id.tv_live_city)).getText().toString());
    }

    @Test
    public void cityPickerOffersNoLimitFirst() throws Exception {
        Jobs.open(MainActivity.class, new Intent(app(), MainActivity.class));
        // Opening the main screen first and waiting until the `use_city` preference is non-empty
        // makes sure the stored city list exists before the picker is opened.
        Jobs.await("city list", () -> !SharedpUtil.getString(KeyBean.use_city, "").isEmpty());
        ChooseCityActivity cities = Jobs.open(ChooseCityActivity.class, new Intent(app(), ChooseCityActivity.class)
                .putExtra("city", "").putExtra("isCanZore", true));
        RecyclerView list = cities.findViewById(R.id.list_recycler);
        Jobs.await("cities", () -> list.getChildCount() > 0);
        TextView first = list.getChildAt(0).findViewById(R.id.item_text);
        assertEquals("不限", first.getText().toString());
        first.performClick();
        cities.findViewById(R.id.titlebar_right).performClick();
        // Choosing the no-limit row returns the code "0".
        assertEquals("0", shadowOf(cities).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void chooseTagsReturnsTags() throws Exception {
        MyInfoEditActivity edit = editProfile("尤阿姨");
        edit.findViewById(R.id.tv_user_lable).performClick();
        Intent asked = shadowOf(edit).getNextStartedActivity();
        ChooseTagActivity tags = Jobs.open(ChooseTagActivity.class, asked);
        chip(tags, "开朗").performClick();
        chip(tags, "书法").performClick();
        tags.findViewById(R.id.titlebar_right).performClick();
        // The tag picker finishes with result code 1235. The chosen ids come back as one
        // comma-joined string, and the names come back joined in click order.
        assertEquals(1235, shadowOf(tags).getResultCode());
        Intent picked = shadowOf(tags).getResultIntent();
        String[] ids = picked.getStringExtra("tags_ids").split(",");
        // The id order in the extra is not fixed, so the ids are sorted before comparing. String
        // sorting suits these two-digit values: "11" sorts before "23".
        Arrays.sort(ids);
        assertEquals("[11, 23]", Arrays.toString(ids));
        assertEquals("开朗,书法", picked.getStringExtra("names"));
        shadowOf(edit).receiveResult(asked, 1235, picked);
        assertEquals("开朗,书法", ((TextView) edit.findViewById(R.id.tv_user_lable)).getText().toString());
    }

    @Test
    public void fourthTagOfAGroupIsRefused() throws Exception {
        MyInfoEditActivity edit = editProfile("何师傅");
        edit.findViewById(R.id.tv_user_lable).performClick();
        ChooseTagActivity tags = Jobs.open(ChooseTagActivity.class, shadowOf(edit).getNextStartedActivity());
        // All four chips belong to the same group. The first three are accepted, and the fourth
        // triggers the at-most-three toast and stays unselected.
        for (String name : new String[]{"开朗", "稳重", "热心", "幽默"}) {
            chip(tags, name).performClick();
        }
        assertEquals("最多选择三个标签", ShadowToast.getTextOfLatestToast());
        assertTrue(chip(tags, "热心").isSelected());
        assertFalse(chip(tags, "幽默").isSelected());
    }

    @Test
    public void postPicturesOpenFullScreen() throws Exception {
        String mobile = TabsTest.newUser("施奶奶");
        PostsTest.post(TabsTest.idOf(mobile), "两张照片");
        MyInfoActivity my = PostsTest.myInfo(mobile, "施奶奶");
        RecyclerView pictures = PostsTest.postRow(my, "两张照片").findViewById(R.id.quan_images);
        // The seeded post has two attachments, so the image grid should bind exactly two cells.
        // Clicking the second one should open the viewer on index 1.
        Jobs.await("pictures", () -> pictures.getChildCount() == 2);
        pictures.getChildAt(1).findViewById(R.id.photo_image).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(ClickImage.class.getName(), intent.getComponent().getClassName());
        ClickImage viewer = Jobs.open(ClickImage.class, intent);
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.click_pager)).getAdapter().getCount());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.click_pager)).getCurrentItem());
        // The counter reads "current/total" with a 1-based page, so index 1 of 2 shows "2/2".
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.click_number)).getText().toString());
        ((ViewPager) viewer.findViewById(R.id.click_pager)).getChildAt(0).findViewById(R.id.image).performLongClick();
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        menu.getContentView().findViewById(R.id.click_save).performClick();
        // The save result arrives later as a toast, so the test waits for it. `String.valueOf`
        // turns a missing toast into "null" instead of throwing.
        Jobs.await("saved", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存成功\n"));
        // The toast text is the 4-character prefix plus a newline, followed by the saved file's
        // path. `substring(5)` leaves just the path, and a length above zero means the file was
        // written.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(5)).length() > 0);
        ((ViewPager) viewer.findViewById(R.id.click_pager)).getChildAt(0).findViewById(R.id.image).performLongClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.click_send).performClick();
        // The started activity wraps the actual send intent in `EXTRA_INTENT`, as a chooser does.
        // The shared image is read from that inner intent's `EXTRA_STREAM`.
        Intent sent = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());     // another app can open it
        // `read()` returns -1 only at end of stream, so a value of 0 or more proves the URI opens
        // and holds at least one byte.
        assertTrue(app().getContentResolver().openInputStream(stream).read() >= 0);
    }

    @Test
    public void videoMenuOpensForALoggedInUser() throws Exception {
        Jobs.login("13800000004");
        VideoUrlActivity video = Jobs.open(VideoUrlActivity.class, new Intent(app(), VideoUrlActivity.class)
                .putExtra("filePath", Jobs.server().baseUrl() + "/upload/v.mp4"));
        // Long-clicking the video container should show a popup menu that includes the send item.
        video.findViewById(R.id.ll).performLongClick();
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing() && menu.getContentView().findViewById(R.id.click_send) != null);
    }

    @Test
    public void aNewPhotoChosenAsTheAvatarIsSavedAsIt() throws Exception {
        MyInfoEditActivity edit = editProfile("柳婆婆");
        String me = SharedpUtil.getString(KeyBean.id, "");
        // Adds one photo through the pick flow in `GroupsTest`, so the photo list holds the
        // server's photo at row 0 and the new one at row 1.
        GroupsTest.pickPhotos(edit, R.id.recyclerView, 1);
        RecyclerView photos = edit.findViewById(R.id.recyclerView);
        GroupsTest.row(photos, 1).findViewById(R.id.fl_all).performClick();     // the new photo, after the one on the server
        edit.findViewById(R.id.titlebar_right).performClick();
        Jobs.await("saved", edit::isFinishing);
        // The avatar must no longer equal the value the store held before, and the store must now
        // hold two photo rows for this user.
        assertFalse("avatar_2001.png".equals(Jobs.server().store.user(me).get("avatar")));
        assertEquals(2, Jobs.server().store.where("photos", "uid", me).size());
    }

    @Test
    public void pickPhotosFromTheAlbum() throws Exception {
        // Writes a three-byte file so the album entry points at a real, non-empty path.
        File photo = new File(app().getCacheDir(), "album1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The device album: the media store holds one picture.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The cursor is built with whatever projection the picker asks for, but each row
                // holds a single value, the file path. The query is therefore expected to request
                // exactly one column.
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[]{photo.getAbsolutePath()});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // Grants the image-read permission so the photo picker queries the media provider instead
        // of stopping at a permission check.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Jobs.login("13800000004");
        CreateActivity create = Jobs.open(CreateActivity.class, new Intent(app(), CreateActivity.class));
        ((RecyclerView) create.findViewById(R.id.create_images)).getChildAt(0).findViewById(R.id.fl_all).performClick();
        CSPhotoActivity picker = Jobs.open(CSPhotoActivity.class, shadowOf(create).getNextStartedActivity());
        RecyclerView grid = picker.findViewById(R.id.photo_grid);
        // The registered provider returns one row for any query, so exactly one grid cell is
        // expected.
        Jobs.await("album", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        Jobs.settle();
        // After one tap, the check badge shows the selection order number, "1".
        assertEquals("1", ((TextView) grid.getChildAt(0).findViewById(R.id.csphoto_check)).getText().toString());
        picker.findViewById(R.id.titlebar_right).performClick();
        // The picker reports through result code 3001 and the static `CSPhotoActivity.selectList`,
        // not through result extras.
        assertEquals(3001, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList(photo.getAbsolutePath()), CSPhotoActivity.selectList);
    }
}

/*
 * Drives the files screens with simulated remote-control keys against one shared temporary box
 * folder, and checks what the top window shows. box() writes that folder once into the static
 * folder and passes it to TestStandIns.start on every call; signIn opens Files for a user, and
 * every test starts from there. shown walks the visible view tree for texts, and focus, open and
 * tab use the same walk to find a view by its text, climb to a focusable ancestor and press keys.
 * JUnit runs the tests in ascending name order, so filesOpenInTheirPlayerOrAnotherApp runs first
 * and tabsAndSpacesFollowRoleFirmwareAndPermissions runs before
 * tabsShowEachSpaceAndFoldersOpenAndClose; the former lowers the box's firmware and restores it in
 * a finally block.
 */
package com.lenovo.tv.v3.ui.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.tv.R;
import com.lenovo.tv.TestStandIns;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.eventbus.EventFileMsg;
import com.lenovo.tv.model.eventbus.EventIMusicMsg;
import com.lenovo.tv.ui.media.VideoPlayerActivity;
import com.lenovo.tv.v3.ui.NewMainActivity;
import com.lenovo.tv.v3.ui.audio.MusicPlayerActivity;
import com.lenovo.tv.v3.ui.pic.PicViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.Start;
import standin.Tv;

/** The files module (V3): the box's spaces as tabs, browsing, sort and view mode, opening files. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // filesOpen... first: the app's download folder is a static taken from the first app's storage
public class FilesTest {

    /**
     * Null until the first box() call; after that every test reuses the same files, so no test may
     * expect a fresh folder.
     */
    public static File folder;

    /** The box's folder: several kinds of files, sub-folders, an empty one, a group, a USB drive. */
    public static Start.StandIns box() throws IOException {
        if (folder == null) {
            folder = Files.createTempDirectory("box").toFile();
            // Each file's content is its own path text, so a file's size equals its path's length
            // in characters.
            for (String p : new String[]{"private/Photos/a.jpg", "private/Photos/b.png", "private/Films/movie.mp4",
                    "private/Music/Artist - Song.mp3", "private/Docs/readme.txt", "private/top.txt",
                    "public/Shared/p.jpg", "public/pub.txt", "group/Family/fam.jpg", "usb/Stick/usbfile.txt",
                    "usb/Stick/Sub/inner.txt", "download/dl.mp4", "owdownload/ow.txt", "storage/st.txt"}) {
                File f = new File(folder, p);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), p.getBytes());
            }
            // Empty folders hold no file and so are made apart from the loop; the tests open them
            // to get the empty-folder text.
            new File(folder, "private/Empty").mkdirs();
            new File(folder, "group/Family/Empty").mkdirs();
        }
        // Runs on every call, also when the folder already exists.
        return TestStandIns.start(folder);
    }

    public static Tv signIn(String uid) throws IOException {
        // Calling box() here makes sure the folder exists before the sign-in and supplies the
        // serial number to sign in to.
        Tv tv = TestStandIns.signIn(uid, box().box.getSn());
        open(tv, "Files");
        // Either the private listing (top.txt) or the permission-denied tip counts as loaded, so
        // users with and without access to My space can share this helper.
        assertTrue(tv.waitFor(() -> shown(tv).contains("top.txt") || shown(tv).contains(text(R.string.tip_perm_deny)), 10));
        return tv;
    }

    public static String text(int id) {
        // Expected texts come from the app's own string resources, so the assertions follow
        // whatever those strings hold.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** The texts on show in the top window, in order. */
    public static List<String> shown(Tv tv) {
        List<String> out = new ArrayList<>();
        // A null find never matches, so the walk covers the whole tree and gathers every text in
        // depth-first order.
        collect(tv.topWindow(), out, null);
        return out;
    }

    /**
     * Returns the first TextView whose text equals find, or null; every text met before that match
     * is appended to out as well.
     */
    private static View collect(View v, List<String> out, String find) {
        // A hidden view or one with no on-screen rectangle is skipped together with all its
        // children, so scrolled-off items are not counted.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        // TextViews with empty text add nothing and can never be found.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
            if (((TextView) v).getText().toString().equals(find)) {
                return v;
            }
        }
        // A non-group view skips the loop; in a group, the first child subtree that returns a
        // match ends the walk.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = collect(((ViewGroup) v).getChildAt(i), out, find);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Moves the focus to the item showing the text (as the D-pad would) and presses OK. */
    public static void open(Tv tv, String name) {
        focus(tv, name);
        tv.key("DPAD_CENTER");
        tv.waitSeconds(0.5);
    }

    public static void focus(Tv tv, String name) {
        // This first walk only waits for the text to appear and its result is dropped; the next
        // walk fetches the view itself.
        tv.waitFor(() -> collect(tv.topWindow(), new ArrayList<>(), name) != null, 5);
        View v = collect(tv.topWindow(), new ArrayList<>(), name);
        // The text view is often inside a focusable row or tile, so the walk climbs parents until
        // one can take focus, ending with null at the root, whose parent is not a View.
        while (v != null && !v.isFocusable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        // Fails on a missing text and also when the focusable ancestor refuses focus, listing the
        // texts on show to help diagnose it.
        assertTrue("no " + name + " on show: " + shown(tv), v != null && v.requestFocus());
        tv.step();
    }

    /** Goes left to the column of tabs and onto the tab. */
    static void tab(Tv tv, String name) {
        // At most four LEFT presses, stopping as soon as the tab's text is on show; if it never
        // appears, focus fails the test.
        for (int i = 0; i < 4 && !shown(tv).contains(name); i++) {
            tv.key("DPAD_LEFT");
        }
        focus(tv, name);
    }

    public static boolean showsAll(Tv tv, String... names) {
        // Order and repeats are ignored: true when every name appears somewhere on show.
        return shown(tv).containsAll(Arrays.asList(names));
    }

    @Test
    public void tabsShowEachSpaceAndFoldersOpenAndClose() throws IOException {
        Tv tv = signIn("10001");
        // The admin on recent firmware: every space has its tab; My space lists private/.
        assertTrue(showsAll(tv, text(R.string.tab_space_my), text(R.string.tab_space_public), text(R.string.tab_space_group),
                text(R.string.tab_space_usb), text(R.string.tab_space_offline), text(R.string.tab_space_wanwu)));
        assertTrue(showsAll(tv, "Docs", "Empty", "Films", "Music", "Photos", "top.txt"));

        open(tv, "Photos");
        // Back shows only inside a sub-folder and top.txt only at the private root, so together
        // they prove the folder changed.
        assertTrue(tv.waitFor(() -> showsAll(tv, "a.jpg", "b.png", text(R.string.back)) && !shown(tv).contains("top.txt"), 5));
        tv.key("BACK");
        assertTrue(tv.waitFor(() -> showsAll(tv, "Photos", "top.txt") && !shown(tv).contains(text(R.string.back)), 5));
        open(tv, "Empty");
        // private/Empty holds no files, so the empty-folder text replaces the list.
        assertTrue(tv.waitFor(() -> shown(tv).contains(text(R.string.file_empty)), 5));

        tab(tv, text(R.string.tab_space_public));
        assertTrue(tv.waitFor(() -> showsAll(tv, "Shared", "pub.txt"), 5));
        tab(tv, text(R.string.tab_space_offline));
        assertTrue(tv.waitFor(() -> shown(tv).contains("dl.mp4"), 5));
        tab(tv, text(R.string.tab_space_wanwu));
        assertTrue(tv.waitFor(() -> shown(tv).contains("ow.txt"), 5));
        // Back on another tab leaves the screen, whatever folder My space was left in.
        tv.key("BACK");
        assertTrue(tv.waitFor(() -> tv.top() instanceof NewMainActivity, 5));
    }

    @Test
    public void groupAndUsbSpacesOpenInTheFileScreen() throws IOException {
        Tv tv = signIn("10001");
        tab(tv, text(R.string.tab_space_group));
        assertTrue(tv.waitFor(() -> shown(tv).contains("Family"), 5));
        open(tv, "Family");
        // Group folders open in a separate file screen rather than in place.
        assertTrue(tv.waitFor(() -> tv.top() instanceof NewFileActivity && shown(tv).contains("fam.jpg"), 5));
        open(tv, "Empty");
        assertTrue(tv.waitFor(() -> shown(tv).contains(text(R.string.file_empty)), 5));
        assertTrue(tv.screen().contains("* " + text(R.string.back))); // the focus goes onto Back
        tv.key("BACK");
        assertTrue(tv.waitFor(() -> shown(tv).contains("fam.jpg"), 5));
        tv.key("BACK");
        // The first BACK leaves Empty, the second leaves the file screen for the spaces screen.
        assertTrue(tv.waitFor(() -> tv.top() instanceof SpaceMainActivity, 5));

        tab(tv, text(R.string.tab_space_usb));
        // An X1 at 5030011 with a non-empty storage disk lists it after the drives.
        assertTrue(tv.waitFor(() -> showsAll(tv, "Stick", text(R.string.item_tool_storage)), 5));
        open(tv, "Stick");
        assertTrue(tv.waitFor(() -> tv.top() instanceof NewFileActivity && showsAll(tv, "Sub", "usbfile.txt"), 5));
        // By keys: down to the files and up to Sort again, the sort row opened, on to List and down into the list.
        tv.key("DPAD_DOWN");
        tv.key("DPAD_UP");
        assertEquals(text(R.string.sort_collapse), TestStandIns.focused(tv));
        tv.key("DPAD_CENTER");
        tv.key("DPAD_DOWN");
        // 21 B is usbfile.txt's size: its content is its path usb/Stick/usbfile.txt, which has 21
        // characters.
        listModeByKeys(tv, "usbfile.txt", "21 B");
        focus(tv, "Sub");
        open(tv, "Sub");
        assertTrue(tv.waitFor(() -> shown(tv).contains("inner.txt") && !shown(tv).contains("usbfile.txt"), 5));
        tv.key("BACK");
        assertTrue(tv.waitFor(() -> shown(tv).contains("usbfile.txt"), 5));
        tv.key("BACK");
        assertTrue(tv.waitFor(() -> tv.top() instanceof SpaceMainActivity, 5));
        // The storage tile opens the storage folder, which holds st.txt.
        open(tv, text(R.string.item_tool_storage));
        assertTrue(tv.waitFor(() -> tv.top() instanceof NewFileActivity && shown(tv).contains("st.txt"), 5));
    }

    @Test
    public void sortAndListModeApplyAndAreKept() throws IOException {
        Tv tv = signIn("10001");
        // By keys: from the tabs to the files, up to Sort, which opens the sort row.
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_UP");
        assertEquals(text(R.string.sort_collapse), TestStandIns.focused(tv));
        tv.key("DPAD_CENTER");
        assertTrue(shown(tv).contains(text(R.string.sort_expand)));
        // Focuses the descending-name tile by its text and presses OK.
        open(tv, text(R.string.manage_sort_name_desc));
        assertTrue(tv.waitFor(() -> {
            List<String> s = shown(tv);
            // Descending names put Photos before Music and Music before Docs.
            return s.indexOf("Photos") < s.indexOf("Music") && s.indexOf("Music") < s.indexOf("Docs");
        }, 5));
        // The chosen tile again turns the order round.
        open(tv, text(R.string.manage_sort_name_desc));
        assertTrue(tv.waitFor(() -> {
            List<String> s = shown(tv);
            // The tile now carries the ascending label, and Docs, Empty, Films come in ascending
            // order.
            return s.contains(text(R.string.manage_sort_name_asc)) && s.indexOf("Docs") < s.indexOf("Empty") && s.indexOf("Empty") < s.indexOf("Films");
        }, 5));
        // The choice is kept in shared preferences; the case-insensitive compare allows for the
        // stored value's case.
        assertEquals("name_asc", SharedPreferencesHelper.get("order_type_space", "").toLowerCase());

        // The list shows Docs with its modification day in this format; reading it from the folder
        // on disk makes the expectation follow the local time zone.
        String docsDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(new File(folder, "private/Docs").lastModified()));
        // The sorted files have the focus: UP reaches the sort row again.
        tv.key("DPAD_UP");
        listModeByKeys(tv, "Docs", docsDate);
        // In list mode the grid is hidden and the choice is kept in preferences too.
        assertEquals(View.GONE, tv.top().findViewById(R.id.vertical_grid_view).getVisibility());
        assertTrue(SharedPreferencesHelper.get("space_show_mode_list", false));
    }

    /** From a tile of the open sort row: RIGHT past the last sort tile to List, OK, and DOWN into the list, which shows the texts. */
    private static void listModeByKeys(Tv tv, String... texts) {
        // Up to five RIGHT presses, stopping once List has focus; otherwise OK lands on another
        // tile and the visibility check below fails.
        for (int i = 0; i < 5 && !TestStandIns.focused(tv).equals(text(R.string.show_mode_list)); i++) {
            tv.key("DPAD_RIGHT");
        }
        tv.key("DPAD_CENTER");
        // List mode uses its own view, apart from the grid checked elsewhere.
        View list = tv.top().findViewById(R.id.vertical_grid_view_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        tv.key("DPAD_DOWN");
        // DOWN must move the focus into the list itself, not only make it visible.
        assertTrue(list.hasFocus());
        // The failure message carries the texts on show.
        assertTrue(shown(tv).toString(), tv.waitFor(() -> showsAll(tv, texts), 5));
    }

    @Test
    public void filesOpenInTheirPlayerOrAnotherApp() throws IOException {
        Tv tv = signIn("10001");
        open(tv, "Photos");
        assertTrue(tv.waitFor(() -> shown(tv).contains("b.png"), 5));
        open(tv, "b.png");
        assertTrue(tv.waitFor(() -> tv.top() instanceof PicViewActivity, 5));
        EventFileMsg pics = EventBus.getDefault().getStickyEvent(EventFileMsg.class);
        // The sticky message carries the whole folder's pictures, here a.jpg and b.png, with the
        // start index on the one opened, not only that one file.
        assertEquals("b.png", pics.getOneFileList().get(pics.getStartIndex()).getName());
        assertEquals(2, pics.getOneFileList().size());
        tv.key("BACK");
        // Two BACKs: out of the viewer, then out of Photos.
        tv.key("BACK");

        open(tv, "Films");
        assertTrue(tv.waitFor(() -> shown(tv).contains("movie.mp4"), 5));
        open(tv, "movie.mp4");
        assertTrue(tv.waitFor(() -> tv.top() instanceof VideoPlayerActivity, 5));
        // The player's message puts the opened video first.
        assertEquals("movie.mp4", EventBus.getDefault().getStickyEvent(EventFileMsg.class).getOneFileList().get(0).getName());
        tv.key("BACK");
        assertTrue(tv.waitFor(() -> tv.top() instanceof SpaceMainActivity, 5));
        // Set to another player: the video goes to another app, streamed from the box.
        SharedPreferencesHelper.put("DEFAULT_PLAYER_VIDEO", false);
        open(tv, "movie.mp4");
        Intent view = tv.outside().get(tv.outside().size() - 1);
        // The path is URL-encoded in the intent's data: /Films/movie.mp4, relative to the private
        // space.
        assertTrue(view.getDataString().contains("path=%2FFilms%2Fmovie.mp4"));
        assertEquals("video/mp4", view.getType());
        tv.key("BACK");

        open(tv, "Music");
        assertTrue(tv.waitFor(() -> shown(tv).contains("Artist - Song.mp3"), 5));
        open(tv, "Artist - Song.mp3");
        assertTrue(tv.waitFor(() -> tv.top() instanceof MusicPlayerActivity, 5));
        // Music holds one mp3, so the player's list has exactly one track.
        assertEquals(1, EventBus.getDefault().getStickyEvent(EventIMusicMsg.class).getiMusics().size());
        tv.key("BACK");
        tv.key("BACK");

        // Any other kind is downloaded, then handed to another app.
        open(tv, "Docs");
        assertTrue(tv.waitFor(() -> shown(tv).contains("readme.txt"), 5));
        // Counting first makes the new intent the one at this index.
        int before = tv.outside().size();
        open(tv, "readme.txt");
        // Longer wait: the file is downloaded before it is handed on.
        assertTrue(tv.waitFor(() -> tv.outside().size() > before, 10));
        Intent doc = tv.outside().get(before);
        assertEquals(Intent.ACTION_VIEW, doc.getAction());
        assertEquals("text/plain", doc.getType());
        assertTrue(doc.getDataString().endsWith("readme.txt"));
    }

    @Test
    public void tabsAndSpacesFollowRoleFirmwareAndPermissions() throws IOException {
        Start.StandIns s = box();
        // User 10002 gets "-" on private and usbdisk, which the later checks see as the
        // permission-denied tip in both spaces.
        s.box.setAdmin("10001", true).setPerm("10002", "private", "-").setPerm("10002", "usbdisk", "-");
        s.cloud.addAccount("10002", "Guest", "13800000001", "", "", "");
        s.cloud.bind("10002", s.box.getSn(), false);
        // The finally block puts back the version the other tests expect, even if an assertion
        // fails.
        s.box.setVersion("5.2.0", 5020000);
        try {
            Tv tv = signIn("10002");
            // Not an admin: no offline downloads; firmware below 5030000 on this model: no Wanwu folder.
            assertTrue(showsAll(tv, text(R.string.tab_space_my), text(R.string.tab_space_public), text(R.string.tab_space_group),
                    text(R.string.tab_space_usb)));
            assertFalse(shown(tv).contains(text(R.string.tab_space_offline)));
            assertFalse(shown(tv).contains(text(R.string.tab_space_wanwu)));
            assertTrue(shown(tv).contains(text(R.string.tip_perm_deny)));
            assertFalse(shown(tv).contains("top.txt"));
            tab(tv, text(R.string.tab_space_public));
            assertTrue(tv.waitFor(() -> shown(tv).contains("pub.txt"), 5));
            tab(tv, text(R.string.tab_space_usb));
            assertTrue(tv.waitFor(() -> shown(tv).contains(text(R.string.tip_perm_deny)) && !shown(tv).contains("Stick"), 5));
        } finally {
            s.box.setVersion("5.3.0", 5030011);
        }
    }
}

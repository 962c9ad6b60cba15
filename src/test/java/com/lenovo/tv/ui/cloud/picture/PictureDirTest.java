/*
 * Drives the older picture screens: all pictures grouped by day, the albums tab with its gallery
 * folders, and the picture pager. The shared folder is built only once, with four dated pictures
 * and one video; each test then starts a box over it, turns ui3 off, signs in, opens
 * PictureDirActivity with two rights and a center, and waits for the lists to load. Helpers find a
 * fragment by class, map files to names, open the focused item and read the pager's current
 * picture from the sticky EventFileMsg. Tests that add files to the folder remove them in finally,
 * so later tests still see only the original four pictures.
 */
package com.lenovo.tv.ui.cloud.picture;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lenovo.tv.R;
import com.lenovo.tv.TestStandIns;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.eventbus.EventFileMsg;
import com.lenovo.tv.ui.media.PicViewerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BoxServer;
import standin.Tv;

import static com.lenovo.tv.v3.ui.pic.PicturesTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older photo screens (box without the v3 media UI): all pictures by date, gallery folders, the picture pager. */
@RunWith(RobolectricTestRunner.class)
public class PictureDirTest {

    /**
     * Static because JUnit makes a new instance for each test; box and tv below are set again by
     * every setUp.
     */
    private static File folder;
    private BoxServer box;
    private Tv tv;

    @Before
    public void setUp() throws IOException {
        // Only the first setUp writes the files.
        if (folder == null) {
            folder = Files.createTempDirectory("gallery").toFile();
            // Red and green fall on the same day, green two hours later, so green comes first
            // within that day and overall.
            picture(new File(folder, "private/Photos/red.jpg"), 320, 240, "2024-05-03T10:00");
            picture(new File(folder, "private/Photos/green.png"), 320, 240, "2024-05-03T12:00");
            picture(new File(folder, "private/Trip/blue.jpg"), 240, 320, "2023-08-20T09:00");
            picture(new File(folder, "public/Pics/yellow.jpg"), 300, 300, "2022-01-15T09:00");
            // A video in the Photos folder: the picture lists must leave it out, while the video
            // gallery case at the end lists only it.
            Files.write(new File(folder, "private/Photos/clip.mp4").toPath(), new byte[4096]);
        }
        // Each test gets a new box over the same folder.
        box = TestStandIns.start(folder).box;
        box.setFeature("ui3", false, "{\"media\":false}");
        tv = TestStandIns.signIn("10001", box.getSn());
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof PictureDirActivity, 5));
        // Fixed pause so the pictures and thumbnails have loaded before a test reads the screen.
        tv.waitSeconds(3);
    }

    /**
     * Returns the first fragment of the given class held by the top activity, or null; the top
     * screen must be a PictureDirActivity or the cast fails.
     */
    private <T extends Fragment> T fragment(Class<T> cls) {
        for (Fragment f : ((PictureDirActivity) tv.top()).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    private static List<String> names(List<OneFile> files) {
        List<String> out = new ArrayList<>();
        for (OneFile f : files) {
            out.add(f.getName());
        }
        return out;
    }

    private void open(Class<?> screen) {
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> screen.isInstance(tv.top()), 5));
        tv.waitSeconds(3);
    }

    /** The picture the pager shows. */
    private String viewing() {
        ViewPager pager = tv.top().findViewById(R.id.switch_viewer);
        return EventBus.getDefault().getStickyEvent(EventFileMsg.class).getOneFileList().get(pager.getCurrentItem()).getName();
    }

    @Test
    public void allPicturesByDayOpenThePagerWhichLeftAndRightMoveThrough() {
        // Day and month show as separate lines under each year: 3 and 5 for the May 3rd pictures,
        // 20 and 8 for the August 20th one.
        assertTrue(tv.screen().contains("* Photos\n  Albums\n  3\n  5\n  2024\n  20\n  8\n  2023\n"));
        List<List<String>> days = new ArrayList<>();
        // mFileLists holds one list per day: green and red, then blue, then yellow.
        for (List<OneFile> day : fragment(PictureDbFragment.class).mFileLists) {
            days.add(names(day));
        }
        assertEquals(Arrays.asList(Arrays.asList("green.png", "red.jpg"), Arrays.asList("blue.jpg"), Arrays.asList("yellow.jpg")), days);
        // Opening the screen requests thumbnails from the box for the first day's pictures.
        assertTrue(box.getServed().containsAll(Arrays.asList("thumbnail private/Photos/green.png", "thumbnail private/Photos/red.jpg")));

        tv.key("DPAD_DOWN");
        open(PicViewerActivity.class);
        // The pager receives every picture as one flat list, newest first.
        assertEquals(Arrays.asList("green.png", "red.jpg", "blue.jpg", "yellow.jpg"),
                names(EventBus.getDefault().getStickyEvent(EventFileMsg.class).getOneFileList()));
        assertEquals("green.png", viewing());
        tv.key("DPAD_RIGHT");
        tv.waitSeconds(1);
        assertEquals("red.jpg", viewing());
        // Moving to red makes the pager fetch the full file, not just its thumbnail.
        assertTrue(box.getServed().contains("file private/Photos/red.jpg"));
        tv.key("DPAD_LEFT");
        tv.key("DPAD_LEFT");
        tv.waitSeconds(1);
        assertEquals("green.png", viewing());
        // The second DPAD_LEFT finds no earlier picture, so a toast is shown instead.
        assertEquals("This is the first picture", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDayOnTwoPagesStaysOneGroup() throws IOException {
        File day = new File(folder, "private/Day");
        try {
            for (int i = 0; i < 110; i++) {
                // 110 pictures on one new day, a minute apart from 10:00: i / 60 is the hour
                // offset and i % 60 the minute, so i = 75 gives 11:15.
                picture(new File(day, String.format("p%03d.jpg", i)), 8, 8, String.format("2025-02-01T%02d:%02d", 10 + i / 60, i % 60));
            }
            tv.key("BACK");
            // Leaving and reopening the screen makes it load the list again with the new pictures.
            open(PictureDirActivity.class);
            // down to the end of the first page, which loads the next
            for (int i = 0; i < 40 && fragment(PictureDbFragment.class).mFileList.size() < 114; i++) {
                tv.key("DPAD_DOWN");
            }
            assertTrue(tv.waitFor(() -> fragment(PictureDbFragment.class).mFileList.size() == 114, 5));
            // All 110 pictures of that day stay in the first group even though they came across
            // two pages.
            assertEquals(110, fragment(PictureDbFragment.class).mFileLists.get(0).size());
        } finally {
            for (File f : day.listFiles()) {
                f.delete();
            }
            day.delete();
        }
    }

    @Test
    public void galleryFoldersListTheFolderOfTheirTypeAndOpenThePager() {
        // DPAD_RIGHT moves to the albums tab, which lists each folder with its picture count.
        tv.key("DPAD_RIGHT");
        tv.waitSeconds(3);
        assertTrue(tv.screen().contains("* Albums\n  Photos\n  2 photos\n  Trip\n  1 photos\n  Pics\n  1 photos\n"));
        tv.key("DPAD_DOWN");
        open(GalleryDetailActivity.class);
        assertTrue(tv.screen().contains("Photos"));
        // Only the two pictures of Photos are listed; clip.mp4 is left out.
        assertEquals(Arrays.asList("green.png", "red.jpg"), names(((GalleryDetailActivity) tv.top()).mFileList));

        open(PicViewerActivity.class);
        assertEquals("green.png", viewing());
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_RIGHT");
        tv.waitSeconds(1);
        assertEquals("red.jpg", viewing());
        // The second DPAD_RIGHT is past the last picture of the folder, so a toast is shown.
        assertEquals("This is the last picture", ShadowToast.getTextOfLatestToast());
        tv.key("BACK");

        // the same folder as a video gallery lists its videos
        tv.top().startActivity(new Intent(tv.top(), GalleryDetailActivity.class)
                .putExtra("ftype", "video").putExtra("titleTxt", "Photos").putExtra("mCurPath", "/Photos/"));
        tv.waitSeconds(3);
        assertEquals(Arrays.asList("clip.mp4"), names(((GalleryDetailActivity) tv.top()).mFileList));
    }

    @Test
    public void aFolderGoneBeforeTheFoldersPicturesCameLeavesTheOthersRight() throws IOException {
        File extra = new File(folder, "private/Extra");
        try {
            // A fourth folder with one picture, deleted further down while its lists are still
            // loading.
            picture(new File(extra, "a.jpg"), 8, 8, "2021-01-01T10:00");
            tv.key("DPAD_RIGHT");
            tv.waitSeconds(3);
            // the list view: the folders again, their pictures on the way while the folder goes
            box.hold("listdb");
            tv.key("MENU");
            tv.key("DPAD_CENTER");
            tv.waitSeconds(1);
            new File(extra, "a.jpg").delete();
            extra.delete();
            // back to the grid: the shorter list comes first
            tv.key("MENU");
            // MENU and center switch the view again, back to the grid, whose request now sees only
            // three folders.
            tv.key("DPAD_CENTER");
            tv.waitSeconds(1);
            box.release();
            tv.waitSeconds(3);
            // Even with the held, longer reply answered afterwards, the grid must show the three
            // remaining folders with their counts.
            assertTrue(tv.screen(), tv.screen().contains("* Albums\n  Photos\n  2 photos\n  Trip\n  1 photos\n  Pics\n  1 photos\n"));
        } finally {
            // Released again and the files removed here as well, so a failure above does not leave
            // the box holding or the folder changed for later tests.
            box.release();
            new File(extra, "a.jpg").delete();
            extra.delete();
        }
    }
}

/*
 * Checks the photo section by keys, reading the screens' leanback object adapters rather than
 * drawn views. setUp writes the picture folder once into a static field, and before each test
 * starts the box on it and turns on the ui3 and app_album features; the folder's .box/box.json
 * lists albums, shares, people, things and places over those pictures. openPhotos signs in and
 * reaches the photo screen, open presses OK and waits for a screen class, shown flattens the
 * current grid into one string, and viewing reports the viewer's page and strip focus. Every
 * helper but openPhotos needs tv, which openPhotos sets.
 */
package com.lenovo.tv.v3.ui.pic;

import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lenovo.tv.R;
import com.lenovo.tv.TestStandIns;
import com.lenovo.tv.model.deviceapi.bean.Media;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.deviceapi.bean.pic.SmartClustering;
import com.lenovo.tv.model.deviceapi.bean.pic.SmartLocation;
import com.lenovo.tv.model.eventbus.EventFileMsg;
import com.lenovo.tv.ui.base.BaseEasyFragment;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.v3.ui.NewMainActivity;
import com.lenovo.tv.v3.ui.pic.smart.ClusteringActivity;
import com.lenovo.tv.v3.ui.pic.smart.LocationListActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;

import standin.BoxServer;
import standin.Tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The photo section: timeline, albums, smart albums, shared albums and the full-screen viewer. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /**
     * Static, so the folder and its box.json are written only for the first test and shared after
     * that.
     */
    private static File folder;
    /**
     * Replaced in each setUp by the box started on the shared folder; tests read the files it
     * served and can make it hold replies.
     */
    private BoxServer box;
    private Tv tv;

    /** Writes a solid picture (JPEG or PNG by its name) with the mtime given. */
    public static void picture(File f, int w, int h, String mtime) throws IOException {
        f.getParentFile().mkdirs();
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(img, f.getName().endsWith(".png") ? "png" : "jpg", f);
        // Set after the write, since writing the file updates its modification time.
        f.setLastModified(LocalDateTime.parse(mtime).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    @Before
    public void setUp() throws IOException {
        if (folder == null) {
            folder = Files.createTempDirectory("pictures").toFile();
            picture(new File(folder, "private/Photos/red.jpg"), 320, 240, "2024-05-03T10:00");
            picture(new File(folder, "private/Photos/green.png"), 320, 240, "2024-05-03T12:00");
            picture(new File(folder, "private/Trip/blue.jpg"), 240, 320, "2023-08-20T09:00");
            picture(new File(folder, "public/Pics/yellow.jpg"), 300, 300, "2022-01-15T09:00");
            // Not a picture: the timeline and the viewer's list must leave it out.
            Files.write(new File(folder, "private/Photos/notes.txt").toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
            new File(folder, ".box").mkdirs();
            // Ann has two pictures and five more people share green.png, six people in all, so the
            // people row shows five names and a more tile.
            StringBuilder people = new StringBuilder("{\"name\":\"Ann\",\"files\":[\"/Photos/red.jpg\",\"/Trip/blue.jpg\"]}");
            for (String name : new String[]{"Bob", "Cy", "Di", "Ed", "Flo"}) {
                people.append(",{\"name\":\"").append(name).append("\",\"files\":[\"/Photos/green.png\"]}");
            }
            // Own sheet paths start with "/" and are relative to private (served as
            // private/Trip/blue.jpg); the shared-in sheet names public/Pics/yellow.jpg with its
            // space.
            Files.write(new File(folder, ".box/box.json").toPath(), ("{\"sn\":\"SN1\",\"sheets\":["
                    + "{\"name\":\"Trip album\",\"type\":\"pic\",\"files\":[\"/Trip/blue.jpg\",\"/Photos/red.jpg\"]},"
                    + "{\"name\":\"From Bob\",\"type\":\"pic\",\"share\":\"in\",\"owner\":\"bob\",\"files\":[\"public/Pics/yellow.jpg\"]},"
                    + "{\"name\":\"To Ann\",\"type\":\"pic\",\"share\":\"out\",\"files\":[\"/Photos/green.png\"]}],"
                    + "\"people\":[" + people + "],\"things\":[{\"name\":\"Cat\",\"files\":[\"/Photos/green.png\"]}],"
                    + "\"places\":[{\"country\":\"CN\",\"province\":\"Sichuan\",\"city\":\"Chengdu\",\"files\":[\"/Trip/blue.jpg\"]}]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        box = TestStandIns.start(folder).box;
        // The tubo kernel gives the Smart albums tab; the last test switches to smartkit, which
        // hides it.
        box.setFeature("ui3", true, "{\"media\":true}");
        box.setFeature("app_album", true, "{\"kernel\":\"tubo\"}");
    }

    /** Signs in and opens Photos from the home screen (focus starts on Videos). */
    private void openPhotos() {
        // Two RIGHT presses from Videos reach Photos.
        tv = TestStandIns.signIn("10001", "SN1");
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof PicMainActivity, 5));
        // Leaves time for the grids to load before any reading.
        tv.waitSeconds(3);
    }

    private void open(Class<?> screen) {
        tv.key("DPAD_CENTER");
        // isInstance also accepts subclasses of the expected screen.
        assertTrue(tv.waitFor(() -> screen.isInstance(tv.top()), 5));
        tv.waitSeconds(3);
    }

    /** What the screen's grids hold (the current tab's on the photo screen): row headers ("Day:") and item names, in order. */
    private String shown() {
        // Starts from the activity's own adapter; each resumed BaseEasyFragment then replaces it,
        // the last one found winning, so the photo screen yields its current tab's grid.
        ObjectAdapter grid = ((MyBaseActivity) tv.top()).objectAdapter;
        for (Fragment f : ((MyBaseActivity) tv.top()).getSupportFragmentManager().getFragments()) {
            grid = f instanceof BaseEasyFragment && f.isResumed() ? ((BaseEasyFragment) f).objectAdapter : grid;
        }
        return names(grid).trim();
    }

    /**
     * Recurses into each ListRow, writing its header name and a colon before its items; an item of
     * another kind, with no name, becomes "(more)". The people row gives "People: Ann Bob Cy Di Ed
     * (more) ", and trailing spaces are trimmed by shown.
     */
    private static String names(ObjectAdapter items) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            String name = item instanceof OneFile ? ((OneFile) item).getName() : item instanceof Media ? ((Media) item).getName()
                    : item instanceof SmartClustering ? ((SmartClustering) item).getItemName()
                    : item instanceof SmartLocation ? ((SmartLocation) item).getCity() : null;
            // A ListRow matched none of the name casts, so its name is null, yet it must not
            // become "(more)".
            if (item instanceof ListRow) {
                HeaderItem header = ((ListRow) item).getHeaderItem();
                out.append(header == null ? "" : header.getName() + ": ").append(names(((ListRow) item).getAdapter()));
            } else {
                out.append(name == null ? "(more)" : name).append(' ');
            }
        }
        return out.toString();
    }

    /** The picture the viewer shows, and the one its thumbnail strip has the focus on. */
    private String viewing() {
        PicViewActivity viewer = (PicViewActivity) tv.top();
        EventFileMsg msg = EventBus.getDefault().getStickyEvent(EventFileMsg.class);
        // The pager's current page indexes the sticky message's file list.
        int page = ((ViewPager2) viewer.findViewById(R.id.view_pager)).getCurrentItem();
        RecyclerView strip = viewer.findViewById(R.id.vertical_grid_view);
        View focused = strip.getFocusedChild();
        // The focused child of the strip gives its item, or null when nothing in the strip has
        // focus; the result reads like "red.jpg / red.jpg" when page and strip agree.
        Object inStrip = focused == null ? null : ((ItemBridgeAdapter.ViewHolder) strip.getChildViewHolder(focused)).getItem();
        return msg.getOneFileList().get(page).getName() + " / " + (inStrip == null ? null : ((OneFile) inStrip).getName());
    }

    @Test
    public void timelineShowsPicturesByDayAndOpensTheViewerWhereTheStripLeads() {
        openPhotos();
        assertTrue(tv.screen().contains("* Timeline\n  Albums\n  Smart albums\n  Shared\n"));
        // Days newest first; within a day green.png, with the later mtime, comes before red.jpg,
        // and notes.txt is absent.
        assertEquals("2024年05月03日: green.png red.jpg 2023年08月20日: blue.jpg 2022年01月15日: yellow.jpg", shown());
        assertTrue(box.getServed().containsAll(Arrays.asList("thumbnail private/Photos/green.png", "thumbnail private/Photos/red.jpg",
                "thumbnail private/Trip/blue.jpg", "thumbnail public/Pics/yellow.jpg")));

        tv.key("DPAD_RIGHT");
        assertTrue("the focused tile is on screen", tv.topWindow().findFocus().getGlobalVisibleRect(new Rect()));
        // The first RIGHT reached green.png, the second red.jpg, so the viewer opens on red.jpg.
        tv.key("DPAD_RIGHT");
        open(PicViewActivity.class);
        // The viewer gets all four timeline pictures in timeline order, not only that day's.
        assertEquals(Arrays.asList("green.png", "red.jpg", "blue.jpg", "yellow.jpg"),
                EventBus.getDefault().getStickyEvent(EventFileMsg.class).getOneFileList().stream().map(OneFile::getName).collect(java.util.stream.Collectors.toList()));
        assertEquals("red.jpg / red.jpg", viewing());
        assertTrue(box.getServed().contains("file private/Photos/red.jpg"));
        tv.key("DPAD_DOWN");
        assertEquals("blue.jpg / blue.jpg", viewing());
        tv.key("DPAD_DOWN");
        // The first DOWN reaches yellow.jpg, the last picture; the second leaves it there.
        tv.key("DPAD_DOWN");
        assertEquals("yellow.jpg / yellow.jpg", viewing());
        tv.key("DPAD_UP");
        assertEquals("blue.jpg / blue.jpg", viewing());
    }

    @Test
    public void albumsListTheSheetsAndOpenTheirPictures() {
        openPhotos();
        tv.key("DPAD_DOWN");
        tv.waitSeconds(3);
        tv.key("DPAD_RIGHT");
        assertEquals("我收藏的图片 Trip album", shown());
        tv.key("DPAD_DOWN");
        open(PicsActivity.class);
        assertTrue(tv.screen().contains("Trip album"));
        // The pictures are not in the sheet's listed order, which has blue.jpg first.
        assertEquals("red.jpg blue.jpg", shown());
        assertTrue(box.getServed().contains("thumbnail private/Trip/blue.jpg"));
        tv.key("DPAD_RIGHT");
        open(PicViewActivity.class);
        // RIGHT moved to blue.jpg, so the viewer starts on it.
        assertEquals("blue.jpg / blue.jpg", viewing());
    }

    @Test
    public void smartAlbumsShowPeoplePlacesAndThingsWithMoreBeyondFive() {
        openPhotos();
        tv.key("DPAD_DOWN");
        tv.key("DPAD_DOWN");
        tv.waitSeconds(3);
        tv.key("DPAD_RIGHT");
        // The people row stops at five names and ends with the more tile.
        assertEquals("People: Ann Bob Cy Di Ed (more) Places: Chengdu Things: Cat", shown());

        open(ClusteringActivity.class);
        // Ann's screen holds her two pictures.
        assertEquals("red.jpg blue.jpg", shown());
        tv.key("DPAD_RIGHT");
        open(PicViewActivity.class);
        assertEquals("blue.jpg / blue.jpg", viewing());
        tv.key("BACK");
        tv.key("BACK");

        // Back on Ann, five RIGHTs reach the sixth tile, the more tile.
        for (int i = 0; i < 5; i++) {
            tv.key("DPAD_RIGHT");
        }
        open(MoreActivity.class);
        // The more screen lists all six people.
        assertEquals("Ann Bob Cy Di Ed Flo", shown());
        tv.key("BACK");

        // DOWN moves to the places row and Chengdu.
        tv.key("DPAD_DOWN");
        open(LocationListActivity.class);
        assertTrue(tv.screen().contains("CN Sichuan Chengdu"));
        assertEquals("2023年08月20日: blue.jpg", shown());
        tv.key("BACK");
        // DOWN moves to the things row; Cat holds only green.png.
        tv.key("DPAD_DOWN");
        open(ClusteringActivity.class);
        assertEquals("green.png", shown());
    }

    @Test
    public void sharedAlbumsInAndOutAndNoSmartTabWithoutTheSmartAlbumKernel() {
        box.setFeature("app_album", true, "{\"kernel\":\"smartkit\"}");
        openPhotos();
        // With smartkit the Smart albums tab is gone.
        assertTrue(tv.screen().contains("* Timeline\n  Albums\n  Shared\n"));
        tv.key("DPAD_DOWN");
        // Without the smart tab, two DOWNs from Timeline reach Shared.
        tv.key("DPAD_DOWN");
        tv.waitSeconds(3);
        tv.key("DPAD_RIGHT");
        assertEquals("Shared with me: From Bob Shared by me: To Ann", shown());
        open(PicsActivity.class);
        assertEquals("yellow.jpg", shown());
        assertTrue(box.getServed().contains("thumbnail public/Pics/yellow.jpg"));
        tv.key("BACK");
        // DOWN moves to the shared-by-me row.
        tv.key("DPAD_DOWN");
        open(PicsActivity.class);
        assertEquals("green.png", shown());
        tv.key("BACK");
        tv.key("DPAD_LEFT");
        assertTrue("back on the tabs", tv.screen().contains("* Shared\n"));

        // left while the shared albums load: their late replies find the screen gone
        tv.key("BACK");
        assertTrue(tv.waitFor(() -> !(tv.top() instanceof PicMainActivity), 5));
        // OK on the still-focused home tile reopens the photo screen.
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof PicMainActivity, 5));
        tv.key("DPAD_DOWN");
        tv.waitSeconds(3);
        // Replies for media_sheet are held, so the shared albums are still loading when BACK
        // leaves.
        box.hold("media_sheet");
        try {
            tv.key("DPAD_DOWN");
            tv.waitSeconds(1);
            tv.key("BACK");
            assertTrue(tv.waitFor(() -> tv.top() instanceof NewMainActivity, 5));
        } finally {
            // Held replies are let go even if an assertion fails, so they reach a screen that is
            // already gone.
            box.release();
        }
        // Gives the late replies time to arrive while the test still runs.
        tv.waitSeconds(2);
    }
}

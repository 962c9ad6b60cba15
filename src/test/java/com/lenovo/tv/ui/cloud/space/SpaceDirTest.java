/*
 * Tests the older files module on a box with ui3 turned off: the tabs of each space and the
 * storage disk, the file menu opened by MENU, the attributes screen and USB eject. The box comes
 * from FilesTest.box() and is created on the first files() call, then reused by every test in the
 * class. files() signs in, gives the home screen time to find the storage disk, opens the Files
 * tile and waits for SpaceDirActivity to list top.txt. The focus, open, shown, showsAll and text
 * helpers are shared with FilesTest.
 */
package com.lenovo.tv.ui.cloud.space;

import static com.lenovo.tv.v3.ui.file.FilesTest.focus;
import static com.lenovo.tv.v3.ui.file.FilesTest.open;
import static com.lenovo.tv.v3.ui.file.FilesTest.shown;
import static com.lenovo.tv.v3.ui.file.FilesTest.showsAll;
import static com.lenovo.tv.v3.ui.file.FilesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.tv.R;
import com.lenovo.tv.TestStandIns;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.adapter.SpaceGridAdapter;
import com.lenovo.tv.ui.cloud.FileAttrActivity;
import com.lenovo.tv.v3.ui.NewMainActivity;
import com.lenovo.tv.v3.ui.file.FilesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.Start;
import standin.Tv;

/** The files module of devices without the ui3 feature: tabs, the MENU key's file menu, attributes, USB eject. */
@RunWith(RobolectricTestRunner.class)
public class SpaceDirTest {

    /**
     * Static, so the box and its folder are shared by all tests in the class, including any
     * changes a test makes such as an ejected drive.
     */
    private static Start.StandIns s;

    private static Tv files() throws IOException {
        // Only the first call creates the box and turns ui3 off.
        if (s == null) {
            s = FilesTest.box();
            s.box.setFeature("ui3", false, "{\"media\":false}");
        }
        Tv tv = TestStandIns.signIn("10001", s.box.getSn());
        // The admin of an X1 at 5030011: the home screen looks for a storage disk.
        tv.waitFor(() -> NewMainActivity.isShowExt, 5);
        open(tv, "Files");
        assertTrue(tv.waitFor(() -> tv.top() instanceof SpaceDirActivity && shown(tv).contains("top.txt"), 10));
        return tv;
    }

    @Test
    public void tabsListEachSpaceAndTheStorageDisk() throws IOException {
        Tv tv = files();
        // The first tab shows the tab labels together with the private space's folders and
        // top.txt.
        assertTrue(showsAll(tv, text(R.string.item_type_myFile), text(R.string.item_type_public), text(R.string.item_type_group),
                text(R.string.item_tool_usb), "Docs", "Empty", "Films", "Music", "Photos", "top.txt"));
        // Each pair is a tab label and a file only that tab shows; the rows must follow the tabs'
        // left-to-right order, since each pass presses DPAD_RIGHT once.
        String[][] tabs = {{text(R.string.item_type_public), "pub.txt"}, {text(R.string.item_type_group), "Family"},
                {text(R.string.item_tool_usb), "Stick"}, {text(R.string.item_type_aria2), "dl.mp4"},
                {text(R.string.item_tool_wanwu), "ow.txt"}, {text(R.string.item_tool_storage), "st.txt"}};
        for (String[] t : tabs) {
            tv.key("DPAD_RIGHT");
            assertTrue(t[0], tv.waitFor(() -> showsAll(tv, t[0], t[1]), 5));
        }
        tv.key("BACK");
        assertTrue(tv.waitFor(() -> tv.top() instanceof NewMainActivity, 5));
    }

    @Test
    public void menuShowsAttributesSwitchesViewAndSorts() throws IOException {
        Tv tv = files();
        focus(tv, "top.txt");
        tv.key("MENU");
        assertTrue(tv.waitFor(() -> showsAll(tv, text(R.string.file_manage_sort), text(R.string.file_manage_gridview),
                text(R.string.file_manage_attr)), 5));
        open(tv, text(R.string.file_manage_attr));
        File top = new File(FilesTest.folder, "private/top.txt");
        // lastModified is cut to whole seconds before formatting, e.g. 12345 ms becomes 12000,
        // matching the seconds shown on screen; the default locale is used to format it as the
        // screen would.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(top.lastModified() / 1000 * 1000));
        // The attributes screen must show the name, the path inside the space, the size in bytes
        // and the modified time.
        assertTrue(tv.waitFor(() -> tv.top() instanceof FileAttrActivity && showsAll(tv, "top.txt", "/top.txt", top.length() + " B", time), 5));
        tv.key("BACK");

        assertTrue(tv.waitFor(() -> tv.top() instanceof SpaceDirActivity, 5));
        focus(tv, "top.txt");
        tv.key("MENU");
        open(tv, text(R.string.file_manage_gridview));
        // Switching to the grid is saved as isListShow false, and the list then uses
        // SpaceGridAdapter.
        assertFalse(SharedPreferencesHelper.get("isListShow", true));
        assertTrue(((RecyclerView) tv.top().findViewById(R.id.vertical_grid_view)).getAdapter() instanceof SpaceGridAdapter);

        tv.key("MENU");
        // After MENU, DPAD_RIGHT moves into the sort options.
        tv.key("DPAD_RIGHT");
        open(tv, text(R.string.manage_sort_name_asc));
        assertTrue(tv.waitFor(() -> {
            List<String> l = shown(tv);
            // Sorted by name, Docs comes before Empty and the Photos folder before top.txt;
            // indexOf is -1 for a missing name, which the first check rules out for Docs.
            return l.indexOf("Docs") >= 0 && l.indexOf("Docs") < l.indexOf("Empty") && l.indexOf("Photos") < l.indexOf("top.txt");
        }, 5));
        // The chosen order is saved under order_type.
        assertEquals("NAME_ASC", SharedPreferencesHelper.get("order_type", ""));
    }

    @Test
    public void usbDriveIsEjectedFromTheMenu() throws IOException {
        Tv tv = files();
        focus(tv, text(R.string.item_tool_usb));
        // Focusing the USB tab loads its list, which must show the drive Stick before it can be
        // focused.
        assertTrue(tv.waitFor(() -> shown(tv).contains("Stick"), 5));
        focus(tv, "Stick");
        tv.key("MENU");
        open(tv, text(R.string.file_manage_remove));
        // The confirm text is the delete-USB string with the drive name filled in.
        assertTrue(tv.waitFor(() -> shown(tv).contains(String.format(text(R.string.txt_delete_usb), "Stick")), 5));
        open(tv, text(R.string.confirm));
        // After confirming, the box has recorded the eject and the tab shows its empty-list text.
        assertTrue(tv.waitFor(() -> s.box.getEjected().contains("Stick") && shown(tv).contains(text(R.string.file_empty)), 5));
    }
}

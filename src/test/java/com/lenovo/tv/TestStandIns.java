package com.lenovo.tv;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.lenovo.octopus.smartapp.upgradelib.api.UpdateApiClient;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.Constants;
import com.lenovo.tv.ui.base.MyApplication;
import com.lenovo.tv.ui.start.LauncherActivity;
import com.lenovo.tv.ui.start.LoginActivity;
import com.lenovo.tv.ui.start.PrivacyActivity;
import com.lenovo.tv.v3.ui.NewMainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowEnvironment;

import standin.Start;
import standin.Tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The stand-ins for the app's tests, as the start runs them: started once per test JVM (surefire
 * forks one for each test class) over the folder the test class fills.
 */
public final class TestStandIns {

    /** A 4x2 picture, for an account's avatar. */
    public static final String AVATAR = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAQAAAACCAIAAADwyuo0AAAAEElEQVR4nGP4z8AARwzIHABvqgf5gNwAKAAAAABJRU5ErkJggg==";

    private static Start.StandIns standIns;

    private TestStandIns() {
    }

    public static Start.StandIns start(File folder) throws IOException {
        if (standIns == null) {
            standIns = Start.standUp(folder);
        }
        UpdateApiClient.encryptedBaseUrl = System.getProperty("start.upgrade");
        if (MyApplication.getAppContext() != null) {
            sameStorage();
        }
        return standIns;
    }

    /** The app fixed its folders (Constants) when the JVM's first test loaded it: the same external storage, as in one process. */
    private static void sameStorage() {
        String dirs = Constants.DEFAULT_APP_ROOT_DIR_NAME;
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(dirs.substring(0, dirs.length() - Constants.TV_APP_DIR_NAME.length())));
    }

    /** A first start up to the home screen: storage permission, consent, the QR code approved by the phone. */
    public static Tv signIn(String uid, String sn) {
        return signIn(new Tv(null), uid, sn);
    }

    /** The same on a TV set up by the caller (e.g. one that refuses VPN consent). */
    public static Tv signIn(Tv tv, String uid, String sn) {
        sameStorage();
        Set<String> earlier = codesLookedUp();
        tv.launch(LauncherActivity.class.getName());
        assertTrue(tv.waitFor(() -> tv.top() instanceof PrivacyActivity, 10));
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof LoginActivity, 10));
        approveNewCode(tv, earlier, uid, sn);
        assertTrue(tv.waitFor(() -> tv.top() instanceof NewMainActivity, 20));
        return tv;
    }

    /** The QR codes the TV has looked up so far. */
    public static Set<String> codesLookedUp() {
        return standIns.cloud.requests("v2/auth/code").stream().map(r -> r.get("code")).collect(Collectors.toSet());
    }

    /**
     * The phone scans the new code on the TV's screen (one not among earlier) once the TV has had two answers for it
     * (it looks it up as it shows it and as its poll goes on, at once): approved before both were answered, both
     * answers would start a sign-in. The code is read from the screen, as a sign-in screen that an earlier test left
     * in the same JVM may still ask for and poll codes of its own.
     */
    public static void approveNewCode(Tv tv, Set<String> earlier, String uid, String sn) {
        String[] code = new String[1];
        assertTrue("a new QR code", tv.waitFor(() -> (code[0] = shownCode(tv)) != null && !earlier.contains(code[0]), 10));
        assertTrue("the new code polled", tv.waitFor(() -> standIns.cloud.requests("v2/auth/code").stream()
                .filter(r -> code[0].equals(r.get("code"))).count() >= 2, 10));
        assertEquals("the code approved", code[0], standIns.cloud.approve(uid, sn, code[0]));
    }

    /** The code in the sign-in screen's QR image ("auth_code=" and the code), or null while it shows none. */
    private static String shownCode(Tv tv) {
        ImageView qr = tv.top() instanceof LoginActivity ? tv.top().findViewById(R.id.invite_code) : null;
        if (qr == null || !(qr.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap image = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                            new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
            return text.substring("auth_code=".length());
        } catch (ReaderException e) {
            return null;
        }
    }

    /** An APK on offer from the upgrade stand-in (version 2.0.1), sent at rate bytes a second. */
    public static void offerUpgrade(String apkText, int rate) throws IOException {
        standIns.upgradeFolder.mkdirs();
        Files.write(new File(standIns.upgradeFolder, "tv.apk").toPath(), apkText.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(standIns.upgradeFolder, "version.properties").toPath(),
                ("versionCode=2\nversionName=2.0.1\nnotes=Faster start\napk=tv.apk\nrate=" + rate + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The text of the focused view on the TV's screen (its first text), or "". */
    public static String focused(Tv tv) {
        for (String line : tv.screen().split("\n")) {
            if (line.startsWith("* ")) {
                return line.substring(2);
            }
        }
        return "";
    }

    /** The texts shown in the view. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}

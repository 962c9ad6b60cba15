package com.lenovo.tv.ui.start;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Tv;

/** The first start: storage permission, privacy consent, then the QR sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void firstStartAsksForConsentThenNextStartGoesStraightToSignIn() {
        Tv tv = new Tv(null);
        tv.launch(LauncherActivity.class.getName());
        assertTrue(tv.waitFor(() -> tv.top() instanceof PrivacyActivity, 5));

        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof LoginActivity, 5));

        // Consent is stored and no user is remembered: the next start skips the privacy page.
        tv.launch(LauncherActivity.class.getName());
        assertTrue(tv.waitFor(() -> tv.top() instanceof LoginActivity
                && !tv.top().isFinishing(), 5));
    }
}

/*
 * Stand-in for androidx.leanback.tab.LeanbackViewPager (leanback-tab; no version is served): a
 * ViewPager for a TV screen. Its pages are switched by the screen (a tab list beside it), so the
 * D-pad keys are not taken for paging: they move focus inside the current page and out of it to
 * the views around (the tabs), as anywhere else on the screen.
 */
package androidx.leanback.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

public class LeanbackViewPager extends ViewPager {

    public LeanbackViewPager(Context context) {
        super(context);
    }

    public LeanbackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        return false;
    }
}

/*
 * Drives the main activity under Robolectric and checks which fragment is on screen after header
 * buttons, bottom-bar buttons, flings, local broadcasts and help-page links. STEPS fixes the
 * expected order of the installation and adjustment screens. The header and swipe tests index into
 * STEPS, and the first test also matches it against the screen names in the tracker's hits. Each
 * test starts its own activity through the base-class helpers. Checks on the latest analytics hit
 * depend on the actions that came just before them.
 */
package com.bririnex.astra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.bririnex.astra.gui.AstraMainActivity;
import com.bririnex.astra.gui.fm.AdjustAzimuthInfoFragment;
import com.bririnex.astra.gui.fm.AdjustAzimuthToolFragment;
import com.bririnex.astra.gui.fm.AdjustElevationInfoFragment;
import com.bririnex.astra.gui.fm.AdjustInclinationInfoFragment;
import com.bririnex.astra.gui.fm.AdjustSuccessFragment;
import com.bririnex.astra.gui.fm.BaseFragment.NavigationItem;
import com.bririnex.astra.gui.fm.HelpFragment;
import com.bririnex.astra.gui.fm.InstallationARViewFragment;
import com.bririnex.astra.gui.fm.InstallationAdjustLevelTipsFragment;
import com.bririnex.astra.gui.fm.InstallationAdjustLevelToolFragment;
import com.bririnex.astra.gui.fm.InstallationInfoFragment;
import com.bririnex.astra.gui.fm.InstallationLocalizationFragment;
import com.bririnex.astra.gui.fm.InstallationTipsFragment;
import com.bririnex.astra.gui.fm.PlusFragment;
import com.bririnex.astra.gui.fm.Security2Fragment;
import com.bririnex.astra.utils.Common;
import com.cyrotor.installationparabole.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class NavigationTest extends AppTestCase {

    /**
     * Expected order of the step screens, from localization at index 0 to success at index 8.
     * Neighbouring entries are one header click or one swipe apart. Its nine entries line up
     * one-to-one with the nine screen-name strings checked in headerButtonsWalkTheSteps.
     */
    private static final List<Class<?>> STEPS = Arrays.asList(InstallationLocalizationFragment.class,
            InstallationARViewFragment.class, InstallationAdjustLevelTipsFragment.class,
            InstallationAdjustLevelToolFragment.class, AdjustElevationInfoFragment.class,
            AdjustAzimuthInfoFragment.class, AdjustAzimuthToolFragment.class, AdjustInclinationInfoFragment.class,
            AdjustSuccessFragment.class);

    /**
     * Looks the button up in the view of the currently shown fragment, not the activity, so it
     * always presses the header of the step on screen now.
     */
    private static void header(AstraMainActivity activity, int button) {
        click(shown(activity).getView().findViewById(button));
    }

    // The header buttons walk the installation steps forward and back, each step sending
    // its screen view; the localization screen's left button opens Security, Success's right Help.
    @Test
    public void headerButtonsWalkTheSteps() {
        AstraMainActivity activity = startMainAtParis();
        // The first right click must land on index 2, the level tips. Seven clicks, for indexes 2
        // to 8, reach the success screen.
        for (int i = 2; i < STEPS.size(); i++) {
            header(activity, R.id.rightBtn);
            assertSame(STEPS.get(i), shown(activity).getClass());
        }
        // Walks back from index 7 to 0, eight left clicks in all, and ends on the localization
        // screen.
        for (int i = STEPS.size() - 2; i >= 0; i--) {
            header(activity, R.id.leftBtn);
            assertSame(STEPS.get(i), shown(activity).getClass());
        }
        header(activity, R.id.leftBtn);
        assertSame(Security2Fragment.class, shown(activity).getClass());

        List<String> screens = new ArrayList<String>();
        // Keeps every hit's "screen" value in arrival order, so hits without that key add null.
        for (Map<String, String> hit : tracker().getHits()) {
            screens.add(hit.get("screen"));
        }
        // Only the first nine hits are compared, in STEPS order. The hits from walking back are
        // not checked one by one; only the final one must be Security's.
        assertEquals(Arrays.asList(R.string.ga_step1, R.string.ga_step2, R.string.ga_step3a, R.string.ga_step3b,
                R.string.ga_step4, R.string.ga_step5a, R.string.ga_step5b, R.string.ga_step6, R.string.ga_success)
                .stream().map(app::getString).toList(), screens.subList(0, STEPS.size()));
        assertEquals(app.getString(R.string.ga_security), screens.get(screens.size() - 1));
    }

    // The bottom bar: Satellites and Adjustment stay off until Next found a saved position.
    @Test
    public void bottomBarOpensItsScreens() {
        // No position is set here, unlike the Paris start used elsewhere, so the two bottom-bar
        // buttons begin disabled.
        AstraMainActivity activity = startMain();
        assertFalse(activity.findViewById(R.id.navSatellitesBtn).isEnabled());
        assertFalse(activity.findViewById(R.id.navAdjustBtn).isEnabled());
        click(activity.findViewById(R.id.navPlusBtn));
        assertSame(PlusFragment.class, shown(activity).getClass());
        click(activity.findViewById(R.id.navHelpBtn));
        assertSame(HelpFragment.class, shown(activity).getClass());
        // Returns to installation so that the header's right button used below belongs to the
        // installation screen.
        click(activity.findViewById(R.id.navInstallationBtn));

        // Paris, at 48.85 N and 2.35 E, must be set on the installation model before Next for the
        // adjust button to become enabled.
        installation().setUserLatitude(48.85);
        installation().setUserLongitude(2.35);
        header(activity, R.id.rightBtn);
        assertTrue(activity.findViewById(R.id.navAdjustBtn).isEnabled());
        click(activity.findViewById(R.id.navAdjustBtn));
        assertSame(AdjustElevationInfoFragment.class, shown(activity).getClass());
        // The activity reports elevation info as the adjustment item picked from the menu.
        assertEquals(NavigationItem.ADJUST_ELEVATION_INFO, activity.getAdjustNavItemFromMenu());
        click(activity.findViewById(R.id.navSatellitesBtn));
        assertSame(InstallationARViewFragment.class, shown(activity).getClass());
    }

    // Swipes: a fling on a touch that no view takes, and the web views' local broadcasts.
    @Test
    public void swipesMoveBetweenSteps() {
        AstraMainActivity activity = startMainAtParis();
        // Moves from the AR view to the level tips, so both swipe directions have a neighbour.
        header(activity, R.id.rightBtn);
        // A right-to-left drag from 300 to 50 moves one step forward, and 50 to 300 moves one step
        // back.
        fling(activity, 300, 50);
        assertSame(InstallationAdjustLevelToolFragment.class, shown(activity).getClass());
        fling(activity, 50, 300);
        assertSame(InstallationAdjustLevelTipsFragment.class, shown(activity).getClass());

        // The broadcasts follow the finger direction: SWIPE_RIGHT goes back one step and
        // SWIPE_LEFT goes forward. LocalBroadcastManager delivers on the main looper, so idle()
        // must run before each check.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(Common.SWIPE_RIGHT));
        idle();
        assertSame(InstallationARViewFragment.class, shown(activity).getClass());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(Common.SWIPE_LEFT));
        idle();
        assertSame(InstallationAdjustLevelTipsFragment.class, shown(activity).getClass());
    }

    /**
     * Sends one horizontal gesture at y = 250 sharing one downTime: down at fromX, a move at the
     * midpoint after 50 ms, and up at toX after 100 ms. For example, 300 to 50 puts the move at x
     * = 175.
     */
    private static void fling(AstraMainActivity activity, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        float y = 250;
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    // Help's links open Security, Installation info and Installation tips (whose back
    // returns to Help); the installer link and the others open outside.
    @Test
    public void helpLinksOpenTheirPages() {
        AstraMainActivity activity = startMain();
        click(activity.findViewById(R.id.navHelpBtn));
        WebView help = (WebView) shown(activity).getView().findViewById(R.id.helpWv);
        // The help HTML must be loaded through loadDataWithBaseURL and carry the 12pt font size.
        assertTrue(shadowOf(help).getLastLoadDataWithBaseURL().data.contains("font-size:12pt"));

        openLink(activity, "astra://help/0");
        assertSame(Security2Fragment.class, shown(activity).getClass());
        // After Security is opened from Help, the activity's shouldTrackGA flag must be false.
        assertFalse(activity.shouldTrackGA);
        // Help is reopened each time because openLink reads the web view from the fragment shown
        // now.
        click(activity.findViewById(R.id.navHelpBtn));
        openLink(activity, "astra://help/1");
        assertSame(InstallationInfoFragment.class, shown(activity).getClass());
        click(activity.findViewById(R.id.navHelpBtn));
        openLink(activity, "astra://help/2");
        assertSame(InstallationTipsFragment.class, shown(activity).getClass());
        header(activity, R.id.leftBtn);
        assertSame(HelpFragment.class, shown(activity).getClass());

        // This link opens the installers' site outside the app and sends an event whose label must
        // be ga_annuarie_conceils.
        openLink(activity, app.getString(R.string.help_point7_url));
        assertEquals(Uri.parse(app.getString(R.string.site_year_install_url)),
                shadowOf(activity).getNextStartedActivity().getData());
        List<Map<String, String>> hits = tracker().getHits();
        assertEquals(app.getString(R.string.ga_annuarie_conceils), hits.get(hits.size() - 1).get("label"));
        // Any other URL goes unchanged to an outside activity.
        openLink(activity, "https://www.example.com/faq");
        assertEquals(Uri.parse("https://www.example.com/faq"), shadowOf(activity).getNextStartedActivity().getData());
    }

    // The help text takes a drag without scrolling the page.
    @Test
    public void helpTextDoesNotScroll() {
        AstraMainActivity activity = startMain();
        click(activity.findViewById(R.id.navHelpBtn));
        WebView help = (WebView) shown(activity).getView().findViewById(R.id.helpWv);
        long down = SystemClock.uptimeMillis();
        help.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // The move drags 200 px upward. The test only needs the web view to consume the move,
        // which dispatchTouchEvent returning true shows.
        assertTrue(help.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 100, 100, 0)));
    }

    /**
     * Calls the web view's client directly instead of loading a page. A true result means the
     * client handled the URL itself rather than leaving it to the WebView.
     */
    private static void openLink(AstraMainActivity activity, String url) {
        WebView webView = (WebView) shown(activity).getView().findViewById(R.id.helpWv);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        idle();
    }
}

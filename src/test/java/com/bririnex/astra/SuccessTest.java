/*
 * Opens the adjustment success screen at the Paris position and checks the three displayed angles,
 * the PDF summary written in the background, the screen's links and the rate popup. openSuccess
 * jumps straight to the screen and keeps the activity in a field. The @After method uses that
 * field to navigate away, so the screen's timer cannot outlive the test. finishBackgroundWork must
 * run before anything reads the PDF. It waits for AsyncTasks on the serial executor, then idles
 * the main looper.
 */
package com.bririnex.astra;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bririnex.astra.gui.AstraMainActivity;
import com.bririnex.astra.gui.IAppGlobalFacade;
import com.bririnex.astra.gui.fm.AdjustSuccessFragment;
import com.bririnex.astra.gui.fm.BaseFragment.NavigationItem;
import com.bririnex.astra.utils.Util;
import com.bririnex.astrabl.entities.Emplacement;
import com.cyrotor.installationparabole.R;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

public class SuccessTest extends AppTestCase {

    /**
     * Null until openSuccess runs, so tests that never open the screen skip the cleanup.
     */
    private AstraMainActivity activity;

    /** Leaves the screen, which cancels its rate timer so it cannot fire into later tests. */
    @After
    public void leaveSuccess() {
        // Uses the same two items as openSuccess with their positions swapped.
        if (activity != null) {
            ((IAppGlobalFacade) activity).navigateTo(NavigationItem.ADJUST_INCLINATION_INFO,
                    NavigationItem.ADJUST_SUCCESS);
            idle();
        }
    }

    // The success screen shows the three angles and writes them into the PDF summary.
    @Test
    public void showsValuesAndWritesPdf() throws Exception {
        openSuccess();
        View view = shown(activity).getView();
        Emplacement e = installation().getSelectedEmplacement();
        // Each value is rounded to two decimals, so 32.456 becomes "32.46°". These strings are
        // compared with the text views and searched for in the PDF. String.format uses the default
        // locale here.
        String elevation = String.format("%.2f°", e.elevation);
        String azimuth = String.format("%.2f°", e.azimuth);
        String polarization = String.format("%.2f°", e.polarization);
        // Only values from 30.00° to 39.99° match.
        assertTrue(elevation, elevation.matches("3\\d\\.\\d\\d°")); // Paris sees Astra about 32° up
        assertEquals(elevation, text(view, R.id.successElevValueTxt));
        assertEquals(azimuth, text(view, R.id.successAzimValueTxt));
        assertEquals(polarization, text(view, R.id.successInclValueTxt));

        // The PDF is written in the background, so it must be finished before the file is read.
        finishBackgroundWork();
        File pdf = new File(app.getExternalFilesDir(null), app.getString(R.string.pdf_file_name));
        // PDFBox on Android needs its resource loader set up before a document is loaded.
        PDFBoxResourceLoader.init(app);
        String pdfText;
        try (PDDocument document = PDDocument.load(pdf)) {
            pdfText = new PDFTextStripper().getText(document);
        }
        // The PDF must hold the French labels and the same formatted values shown on screen.
        for (String expected : new String[] {"Élévation :", "Azimut :", "Polarisation :",
                elevation, azimuth, polarization}) {
            assertTrue(expected + " in " + pdfText, pdfText.contains(expected));
        }
    }

    // The e-mail link sends the PDF through the FileProvider; the two links open their pages.
    @Test
    public void linksStartTheirIntents() throws Exception {
        openSuccess();
        View view = shown(activity).getView();
        // Waits for the background work so the PDF exists before the e-mail link attaches it.
        finishBackgroundWork();

        click(view.findViewById(R.id.successEmailTxt));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment must be a content URI under the app's FileProvider authority, with a path
        // ending in the PDF's file name.
        assertEquals("content", pdf.getScheme());
        assertEquals("com.cyrotor.installationparabole.provider", pdf.getAuthority());
        assertTrue(pdf.toString(), pdf.getPath().endsWith(app.getString(R.string.pdf_file_name)));

        click(view.findViewById(R.id.successLinkTxt));
        assertViewOf(R.string.site_url_list_tv_radio);
        click(view.findViewById(R.id.installLinksLinkText));
        assertViewOf(R.string.site_url_contact_professional);

        // Event labels in click order: e-mail, learn more, installers.
        assertEquals(Arrays.asList(app.getString(R.string.ga_email),
                app.getString(R.string.ga_success_savoir_plus),
                app.getString(R.string.ga_annuarie_installation)), eventLabels());
    }

    // 10 s after the screen opens the rate popup shows; its Yes falls back to the store web
    // page when no app handles market://, and records the "Notez" screen view.
    @Test
    public void ratePopupFallsBackToStorePage() throws Exception {
        openSuccess();
        shadowOf(app).checkActivities(true);
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, filter);

        // Waiting 10500 ms passes the 10-second popup timer.
        waitAndIdle(10500);
        Fragment popup = activity.getSupportFragmentManager()
                .findFragmentByTag(Util.AstraDialogFragment.class.getName());
        assertNotNull("rate popup", popup);
        click(popup.getView().findViewById(R.id.popupYesBtn));

        Intent store = shadowOf(activity).getNextStartedActivity();
        // The fallback must be the Play Store web page built from this app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                store.getDataString());
        // The last hit must be the "Notez" screen view.
        Map<String, String> last = tracker().getHits().get(tracker().getHits().size() - 1);
        assertEquals("screenview", last.get("type"));
        assertEquals(app.getString(R.string.ga_notez), last.get("screen"));
    }

    private void openSuccess() {
        // Starts at Paris and jumps straight to success as if coming from inclination info,
        // without walking the earlier steps.
        activity = startMainAtParis();
        ((IAppGlobalFacade) activity).navigateTo(NavigationItem.ADJUST_SUCCESS,
                NavigationItem.ADJUST_INCLINATION_INFO);
        idle();
        assertTrue(shown(activity) instanceof AdjustSuccessFragment);
    }

    /** Waits until the AsyncTasks started so far are done, then delivers their results. */
    private static void finishBackgroundWork() throws InterruptedException {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the countdown runs only after
        // every task queued before it on that executor. Tasks sent to another executor are not
        // waited for. The 60-second bound turns a stuck task into a failure instead of a hang.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(60, SECONDS));
        idle();
    }

    private void assertViewOf(int urlId) {
        // Requires the next started intent to be ACTION_VIEW with the URL from the given string
        // resource.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(app.getString(urlId), intent.getDataString());
    }

    /**
     * Labels of the "event" hits in arrival order; other hit types are skipped.
     */
    private List<String> eventLabels() {
        List<String> labels = new ArrayList<>();
        for (Map<String, String> hit : tracker().getHits()) {
            if ("event".equals(hit.get("type"))) {
                labels.add(hit.get("label"));
            }
        }
        return labels;
    }
}

/*
 * Opens the Plus screen from the bottom bar and checks the intent each of its buttons starts, the
 * analytics events they send, and what rating does when nothing can handle it. Started intents are
 * taken one at a time from the Robolectric shadow queue, so each check must follow its own click.
 */
package com.bririnex.astra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bririnex.astra.gui.AstraMainActivity;
import com.bririnex.astra.gui.fm.PlusFragment;
import com.cyrotor.installationparabole.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PlusTest extends AppTestCase {

    // Each Plus button starts its intent and sends its analytics event.
    @Test
    public void buttonsStartTheirIntents() {
        AstraMainActivity activity = startMain();
        click(activity.findViewById(R.id.navPlusBtn));
        assertTrue(shown(activity) instanceof PlusFragment);
        View view = shown(activity).getView();

        click(view.findViewById(R.id.contactBtn));
        // Contact goes through a chooser that wraps a SENDTO intent with a mailto: address.
        Intent contact = chosen(activity);
        assertEquals(Intent.ACTION_SENDTO, contact.getAction());
        assertEquals("mailto:" + app.getString(R.string.contact_email), contact.getDataString());

        click(view.findViewById(R.id.shareBtn));
        Intent share = chosen(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The shared plain text must contain the Play Store link; the text itself is the message
        // shown if the check fails.
        assertTrue(text, text.contains(app.getString(R.string.share_googleplay_link)));

        click(view.findViewById(R.id.visitBtn));
        assertView(activity, app.getString(R.string.site_url));
        click(view.findViewById(R.id.rateBtn));
        assertView(activity, "market://details?id=" + app.getPackageName());
        click(view.findViewById(R.id.installBtn));
        assertView(activity, app.getString(R.string.site_url_contact_professional));

        // Only hits of type "event" are checked. Each must carry the shared category and action
        // strings, and their labels must follow click order: contact, share, visit, rate, install.
        List<String> labels = new ArrayList<>();
        for (Map<String, String> hit : tracker().getHits()) {
            if ("event".equals(hit.get("type"))) {
                assertEquals(app.getString(R.string.google_analitics_category), hit.get("category"));
                assertEquals(app.getString(R.string.google_analitics_action), hit.get("action"));
                labels.add(hit.get("label"));
            }
        }
        assertEquals(Arrays.asList(app.getString(R.string.ga_plus_contact),
                app.getString(R.string.ga_plus_share), app.getString(R.string.ga_plus_visit),
                app.getString(R.string.ga_plus_notez), app.getString(R.string.ga_annuarie_plus)), labels);
    }

    // Rule: with neither a store app nor a browser, rating shows a toast instead of crashing.
    @Test
    public void rateWithoutStoreOrBrowserShowsToast() {
        AstraMainActivity activity = startMain();
        click(activity.findViewById(R.id.navPlusBtn));
        // With activity checking on, starting an intent that no registered activity resolves
        // throws ActivityNotFoundException instead of being recorded.
        shadowOf(app).checkActivities(true);

        click(shown(activity).getView().findViewById(R.id.rateBtn));

        // Nothing may be started, and the toast text must begin with the "Could not open Android
        // market" message.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not open Android market"));
    }

    /**
     * Takes the next started intent, requires it to be a chooser, and returns the intent it wraps
     * in EXTRA_INTENT.
     */
    private static Intent chosen(AstraMainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Requires the next started intent to be ACTION_VIEW with exactly this data string.
     */
    private static void assertView(AstraMainActivity activity, String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}

/*
 * Robolectric tests of the start screen, Main. They cover the ten category rows and the sign-in
 * request, and the offline case that skips sign-in. They check the token and its SHA-1 after
 * sign-in, the cancelled sign-in, and a tap when no account is held. They also check the intent a
 * category tap sends, the settings defaults, and both buttons of the vote dialog. Each test starts
 * Main through Flow.startMain, which clears the static token buffers and sets the account flag
 * that earlier tests may have changed.
 */
package com.jalsania.nutritionalvalues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.SwitchPreference;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.jalsania.nutritionalvalues.activities.ItemList;
import com.jalsania.nutritionalvalues.activities.Main;
import com.jalsania.nutritionalvalues.activities.SettingsActivity;
import com.jalsania.nutritionalvalues.asynctask.MagicTokenGen;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void startShowsTheTenCategoriesAndAsksToSignIn() {
        Main main = Flow.startMain();

        List<View> rows = Flow.rows(main.findViewById(R.id.rvMenu));
        // One row per food category, with titles from the g01 to g10 strings.
        assertEquals(10, rows.size());
        assertEquals(main.getString(R.string.g01), ((TextView) rows.get(0).findViewById(R.id.tvSuperclass)).getText().toString());
        assertEquals(main.getString(R.string.g10), ((TextView) rows.get(9).findViewById(R.id.tvSuperclass)).getText().toString());
        CharSequence subclass = ((TextView) rows.get(0).findViewById(R.id.tvSubclass)).getText();
        // The subclass text is parsed from HTML, so it shows no literal "<b>" tag and carries
        // exactly one bold span.
        assertFalse(subclass.toString().contains("<b>"));
        assertEquals(1, ((Spanned) subclass).getSpans(0, subclass.length(), StyleSpan.class).length);
        // Sign-in starts as an activity for result with Google's sign-in action, answered later by
        // Flow.signIn.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN",
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void startWithoutNetworkSaysOfflineInsteadOfSigningIn() {
        ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkAvailabilityCheck returns false for Main.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Main main = Flow.startMain();

        assertEquals(main.getString(R.string.networkOffline), ShadowToast.getTextOfLatestToast());
        // Offline, Main shows the toast and starts no sign-in.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void signInFetchesTheTokenAndItsSha1() throws Exception {
        Main main = Flow.startMain();
        Flow.signIn(main, "user@example.com");

        assertTrue(Main.token.length() > 0);
        // Lowercase hex with two digits per byte, which gives 40 characters for SHA-1. That is the
        // length Flow.signIn waits for.
        StringBuilder sha = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(Main.token.toString().getBytes())) {
            sha.append(String.format("%02x", b));
        }
        assertEquals(sha.toString(), Main.tokenSHA.toString());
        assertEquals(main.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledSignInSaysLoggedOut() throws Exception {
        Main main = Flow.startMain();
        // A null email answers RESULT_OK with no data, which Main treats as signed out, leaving
        // the token empty.
        Flow.signIn(main, null);

        assertEquals(main.getString(R.string.auth_logout), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Main.token.length());
    }

    @Test
    public void tapWithoutAccountFailsOnceAndOpensNoList() throws Exception {
        Main main = Flow.startMain();
        Flow.signIn(main, null);
        // acct is a private static field, so reflection sets it to null on no instance to simulate
        // a missing account.
        Field account = Main.class.getDeclaredField("acct");
        account.setAccessible(true);
        account.set(null, null);

        shadowOf(main.getApplication()).clearNextStartedActivities();
        // The toast count before the tap, so only the toasts this tap causes are counted.
        int shown = ShadowToast.shownToastCount();
        Flow.rows(main.findViewById(R.id.rvMenu)).get(3).performClick();
        Flow.waitFor(() -> main.getString(R.string.errortoken).equals(ShadowToast.getTextOfLatestToast()));
        // Keeps idling the main looper for about half a second, so any repeated attempt would have
        // time to show another toast.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // One "generating" and one failure message, then nothing more.
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        // The failure clears the flag, which Flow.startMain sets back to true for later tests.
        assertFalse(MagicTokenGen.ACCOUNT_FOUND);
        assertEquals(0, Main.tokenSHA.length());
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
    }

    @Test
    public void tappingACategoryOpensItsListWithTheTokens() throws Exception {
        Intent list = Flow.tapCategory(3);

        assertEquals(ItemList.class.getName(), list.getComponent().getClassName());
        // Category 3 spans two food groups, joined into one condition string.
        assertEquals("FoodGroup = 1100 OR FoodGroup = 200", list.getStringExtra("foodgroup"));
        assertEquals(3, list.getIntExtra("category", -1));
        assertEquals(Main.token.toString(), list.getStringExtra("token"));
        assertEquals(Main.tokenSHA.toString(), list.getStringExtra("tokenSHA"));
    }

    @Test
    public void settingsMenuOpensTheSwitchesWithTheirDefaults() {
        Main main = Flow.startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.settings));

        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        // Sound and vibration default on, and DRI defaults off, so DatosItem shows group averages
        // unless the user changes it.
        assertTrue(((SwitchPreference) activity.findPreference("sound")).isChecked());
        assertTrue(((SwitchPreference) activity.findPreference("vibration")).isChecked());
        assertFalse(((SwitchPreference) activity.findPreference("DRI")).isChecked());
    }

    @Test
    public void voteOpensTheStoreAndLaterClosesTheDialog() {
        Main main = Flow.startMain();
        // Drops the sign-in started by startMain, so the next started activity read below is the
        // store's.
        shadowOf(main).clearNextStartedActivities();

        main.onOptionsItemSelected(new RoboMenuItem(R.id.vote));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonVote).performClick();
        // Vote opens the app's store page through a market URI, then the dialog closes.
        assertEquals("market://details?id=com.jalsania.nutritionalvalues",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.vote));
        Dialog later = ShadowDialog.getLatestDialog();
        // Later only closes the dialog and starts nothing.
        later.findViewById(R.id.buttonLater).performClick();
        assertFalse(later.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}

package com.jalsania.nutritionalvalues;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsania.nutritionalvalues.activities.ItemList;
import com.jalsania.nutritionalvalues.activities.Main;
import com.jalsania.nutritionalvalues.asynctask.MagicTokenGen;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What a user does through the app, and the server stand-in that the app talks to. */
public final class Flow {

    /**
     * Static, so one server process serves every test in the JVM.
     */
    private static String server;

    /**
     * Starts the server stand-in once, trusting its certificate as a device trusts its server's,
     * and points the app's setting at it.
     */
    public static synchronized void useServer() throws Exception {
        if (server == null) {
            server = startServer(true);
        }
        setServer(server);
    }

    /** Starts a server stand-in in its own process, trusting its key if told so: its address. */
    public static String startServer(boolean trusted) throws Exception {
        int port;
        // Port 0 lets the system pick a free port. The socket is closed so the child process can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Runs the server with the same java binary and classpath as the tests.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "foodserver.FoodServer", String.valueOf(port),
                "src/test/resources/more_foods.sql").redirectErrorStream(true).start();
        // Kills the server process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // The server's output is echoed until it reports that it is listening, so callers get the
        // address only once it accepts connections.
        for (String line = out.readLine(); !line.contains("listening"); line = out.readLine()) {
            System.out.println(line);
            if (trusted && line.startsWith("FoodServer key store ")) {
                // Only a trusted start points the JVM's default trust store at the server's key
                // store. An untrusted server is therefore refused during TLS.
                System.setProperty("javax.net.ssl.trustStore", line.substring("FoodServer key store ".length()));
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                System.setProperty("javax.net.ssl.trustStorePassword", "foodserver");
            }
        }
        return "127.0.0.1:" + port;
    }

    public static void setServer(String address) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("server", address).commit();
    }

    /** Idles the main looper until the condition holds, while replies and tasks arrive. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails the test after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the queued main-thread tasks, where Volley delivers its replies.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives the network threads time before the next check.
            Thread.sleep(20);
        }
    }

    /** Starts Main afresh, as the launcher does. */
    public static Main startMain() {
        // The token builders and ACCOUNT_FOUND are static and outlive each test, so they are reset
        // before every start.
        Main.token.setLength(0);
        Main.tokenSHA.setLength(0);
        MagicTokenGen.ACCOUNT_FOUND = true;
        return Robolectric.setupActivity(Main.class);
    }

    /** Answers Main's sign-in screen with an account, as the user picking it does. */
    public static void signIn(Main main, String email) throws InterruptedException {
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        // A null email returns RESULT_OK with no data, which Main treats as a cancelled sign-in.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, email == null ? null
                : new Intent().putExtra("authAccount", email));
        if (email != null) {
            // A SHA-1 digest is 20 bytes, written as 40 hex characters, so a length of 40 means
            // the token has been hashed.
            waitFor(() -> Main.tokenSHA.length() == 40);
        }
    }

    /** Signs in and taps a category of Main: the intent that opens its list. */
    public static Intent tapCategory(int position) throws Exception {
        useServer();
        Main main = startMain();
        signIn(main, "user@example.com");
        rows(main.findViewById(R.id.rvMenu)).get(position).performClick();
        // The list is started asynchronously after the tap, so this waits until an activity has
        // been started.
        waitFor(() -> shadowOf(main.getApplication()).peekNextStartedActivity() != null);
        Intent list = shadowOf(main.getApplication()).getNextStartedActivity();
        // Cleared so that later getNextStartedActivity calls see only what starts after this
        // point.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        return list;
    }

    /** Opens the list of a category of Main, as a user does, once its first page has come. */
    public static ItemList openList(int category) throws Exception {
        ItemList list = list(tapCategory(category));
        // tvInfo begins with navDetails once the first page has been shown.
        waitFor(() -> text(list, R.id.tvInfo).startsWith(list.getString(R.string.navDetails)));
        return list;
    }

    /** Starts ItemList; Robolectric's media player plays its sounds once told that they are media. */
    public static ItemList list(Intent intent) {
        // Without media info for a source, the shadow media player cannot prepare it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        return Robolectric.buildActivity(ItemList.class, intent).setup().get();
    }

    /** The rows that a list shows. */
    public static List<View> rows(View recyclerView) {
        // Rows are the children of the view's first child. Only the rows currently attached are
        // returned.
        ViewGroup rows = (ViewGroup) ((ViewGroup) recyclerView).getChildAt(0);
        List<View> list = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            list.add(rows.getChildAt(i));
        }
        return list;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

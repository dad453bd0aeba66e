/*
 * Base class for the UI tests: before each test it starts a fresh test server on port 8093 over
 * stubs/server/data and launches MainActivity, and afterwards stops the server. Steps act on views
 * by id, then call await, which drives the main looper until the app's tasks end, seen through
 * their progress dialogs closing. holdTasks and runHeldTasks queue tasks instead, so a test can
 * leave a screen mid-request and run its work afterwards.
 */
package fr.miriza.miriza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import fr.miriza.miriza.database.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubserver.MirizaServer;

/**
 * Runs MainActivity under Robolectric against a fresh server stand-in (stubs/server) per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MirizaTestSupport {

    protected MirizaServer server;
    protected MainActivity activity;
    /**
     * Static like the executor override it feeds; cleared at setup so a test never runs tasks
     * queued by an earlier one.
     */
    private static final List<Runnable> heldTasks = new ArrayList<>();
    /**
     * While true, await idles only once, since held tasks never close their dialogs.
     */
    private static boolean holding;

    @Before
    public void startServerAndApp() throws Exception {
        heldTasks.clear();
        holding = false;
        server = MirizaServer.start(8093, Paths.get("stubs/server/data"));
        // setup() takes the activity through create, start and resume, so the news screen is
        // placed and its load begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every test then starts with the start-up news load finished.
        await();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until no progress dialog shows, i.e. every AsyncTask has ended; while
     * tasks are held, runs it once.
     */
    protected static void await() throws InterruptedException {
        if (holding) {
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        // A 20-second limit: a dialog that never closes fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Only the latest dialog is checked, so a task that shows no progress dialog is not
            // waited for.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                return;
            }
            assertTrue("a task did not end", System.currentTimeMillis() < end);
            // The pause gives the background work time to progress before the looper is idled
            // again.
            Thread.sleep(10);
        }
    }

    /** From now on the app's tasks wait, so that a screen can be left while its request runs. */
    protected static void holdTasks() {
        holding = true;
        // The executor only stores each task's runnable, so no background work runs until
        // runHeldTasks.
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
    }

    /** Runs the held tasks in the order they were started, then lets the app go on as usual. */
    protected static void runHeldTasks() throws InterruptedException {
        holding = false;
        // Clearing the override first means tasks started while draining run normally instead of
        // joining the queue.
        ShadowPausedAsyncTask.overrideExecutor(null);
        while (!heldTasks.isEmpty()) {
            // Each task runs on this thread; idling afterwards delivers its result on the main
            // looper before the next one starts.
            heldTasks.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        await();
    }

    protected Fragment shown() {
        // Every screen lives in nav_host_fragment, so this is the current screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    protected void show(Fragment fragment) throws InterruptedException {
        // Puts a new screen in without the bottom navigation, which reloads it from scratch.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commit();
        await();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // The caller's target type decides the cast; a wrong type throws ClassCastException where
        // the value is used.
        return (T) activity.findViewById(id);
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) throws InterruptedException {
        view(id).performClick();
        await();
    }

    /** Selects a bottom navigation item as a tap does. */
    protected void select(int navigationId, int itemId) throws InterruptedException {
        ((BottomNavigationView) view(navigationId)).setSelectedItemId(itemId);
        await();
    }

    protected void back() throws InterruptedException {
        activity.getOnBackPressedDispatcher().onBackPressed();
        await();
    }

    protected int rowCount(int listId) {
        ListView list = view(listId);
        // A list with no adapter yet counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The row view at a list's position, built by its adapter. */
    protected View row(int listId, int position) {
        ListView list = view(listId);
        // Passing no convertView builds a fresh row, not the one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    protected void tapRow(int listId, int position) throws InterruptedException {
        ListView list = view(listId);
        // performItemClick calls the list's item click listener as a tap would.
        list.performItemClick(row(listId, position), position, list.getAdapter().getItemId(position));
        await();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static void offline() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the active network means the app's connection checks find none.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static DataSource database() {
        // Opens a new DataSource on the application context, the same storage the app writes to.
        return new DataSource(RuntimeEnvironment.getApplication());
    }

    protected void login(String email, String password) throws InterruptedException {
        // Opens the login form from the bottom navigation first, so login works from any screen.
        select(R.id.nav_view, R.id.navigation_espace_client);
        type(R.id.username, email);
        type(R.id.password, password);
        click(R.id.login);
    }
}

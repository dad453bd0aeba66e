/*
 * Checks the news screen against the test server and SQLite: the list online and offline, no new
 * download when the version is unchanged, a sync that ends after the screen is left, and going to
 * the details and back.
 */
package fr.miriza.miriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.miriza.miriza.model.Version;
import fr.miriza.miriza.ui.actualites.ActualiteDetailsFragment;
import fr.miriza.miriza.ui.actualites.ActualitesFragment;
import fr.miriza.miriza.ui.apropos.AproposFragment;

import android.view.View;

import org.junit.Test;

public class ActualitesTest extends MirizaTestSupport {

    @Test
    public void onlineListShowsTheServersNews() {
        // The app opens on the news, and the setup already waited for their load, so the list is
        // filled from the server.
        assertEquals(3, rowCount(R.id.myListActualites));
        // Position 1 is the second news item, whose id text is 2.
        View row = row(R.id.myListActualites, 1);
        assertEquals("2026-10-02", text(row, R.id.textViewActualiteDetailsDate));
        assertEquals("Maintenance du serveur", text(row, R.id.textViewActualiteDetailsTitre));
        assertEquals("2", text(row, R.id.textViewActualiteDetailsIdActualite));
        assertEquals("Paul Bernard", text(row, R.id.textViewAuteur));
    }

    @Test
    public void unchangedVersionDoesNotDownloadAgain() throws Exception {
        // With SQLite emptied and the stored version unchanged, coming back must show no rows,
        // proving the screen did not fetch the news again.
        database().deleteAllActualite();
        // Leaving and reselecting the tab builds a new ActualitesFragment, which runs its load
        // again.
        select(R.id.nav_view, R.id.navigation_apropos);
        select(R.id.nav_view, R.id.navigation_actualites);
        assertEquals(0, rowCount(R.id.myListActualites));
    }

    /**
     * Writes the given number into the version row with id 1, the row getVersionActualite reads
     * back.
     */
    private static void storeVersion(String numVersion) {
        Version version = new Version();
        version.setIdVersion(1);
        version.setNumVersion(numVersion);
        database().updateVersionActualite(version);
    }

    @Test
    public void storedVersionReadsBackAsWritten() {
        // A value like 1.10 must come back unchanged, trailing zero included.
        storeVersion("1.10");
        assertEquals("1.10", database().getVersionActualite().getNumVersion());
    }

    @Test
    public void leavingTheNewsDuringTheSyncStillStoresThem() throws Exception {
        // Version 0 makes the stored number differ, so entering the news must start a download.
        storeVersion("0");
        database().deleteAllActualite();
        select(R.id.nav_view, R.id.navigation_espace_client);
        // From here tasks are queued, not run, so the news screen is left before its task does
        // anything; running them afterwards must still write all three news to SQLite.
        holdTasks();
        select(R.id.nav_view, R.id.navigation_actualites);
        select(R.id.nav_view, R.id.navigation_espace_client);
        runHeldTasks();
        assertEquals(3, database().getAllActualites().size());
    }

    @Test
    public void offlineListShowsWhatSqliteHolds() throws Exception {
        // Server stopped and no active network: the list can only come from the rows stored by the
        // start-up sync.
        server.stop();
        offline();
        select(R.id.nav_view, R.id.navigation_apropos);
        select(R.id.nav_view, R.id.navigation_actualites);
        assertEquals(3, rowCount(R.id.myListActualites));
        assertEquals("Horaires de fin d'année", text(row(R.id.myListActualites, 2), R.id.textViewActualiteDetailsTitre));
    }

    @Test
    public void tappingARowShowsItsDetailsAndBackReturnsToTheList() throws Exception {
        tapRow(R.id.myListActualites, 0);
        // shown() reads nav_host_fragment, so the details screen has replaced the list in the same
        // container.
        assertTrue(shown() instanceof ActualiteDetailsFragment);
        assertEquals("2026-09-14", text(R.id.textViewDateArticle));
        assertEquals("Nouveau site client", text(R.id.textViewTitreArticle));
        assertTrue(text(R.id.textViewDetailsArticle).startsWith("L'espace client permet"));
        assertEquals("Rédigé par Claire Martin", text(R.id.textViewAuteurArticle));

        // Back must bring the list back, with its three rows rebuilt.
        back();
        assertTrue(shown() instanceof ActualitesFragment);
        assertEquals(3, rowCount(R.id.myListActualites));
    }

    @Test
    public void backOnAnotherScreenNoLongerOpensTheNews() throws Exception {
        tapRow(R.id.myListActualites, 0);
        // After switching tabs from the details, back must leave the about page in place rather
        // than return to the news details.
        select(R.id.nav_view, R.id.navigation_apropos);
        back();
        assertTrue(shown() instanceof AproposFragment);
    }
}

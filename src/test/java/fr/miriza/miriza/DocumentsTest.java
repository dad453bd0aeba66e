/*
 * Checks the documents list after login: rows from the server, saving a tapped document in
 * Download, keeping stored rows when the server is down, surviving a request that ends after
 * leaving, and not showing one user's documents to the next.
 */
package fr.miriza.miriza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import fr.miriza.miriza.ui.apropos.AproposFragment;
import fr.miriza.miriza.ui.espaceclient.ListDocumentsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DocumentsTest extends MirizaTestSupport {

    @Test
    public void listShowsTheUsersDocumentsAndATapSavesOneInDownload() throws Exception {
        login("jean.dupont@example.com", "secret1");
        click(R.id.imageViewDocument);
        // Two rows: the server's list for this user.
        assertEquals(2, rowCount(R.id.myListDocuments));
        View row = row(R.id.myListDocuments, 1);
        assertEquals("facture-2026-11.txt", text(row, R.id.textViewDocumentDetailsTitre));
        assertEquals("2026-11-30", text(row, R.id.textViewDocumentDetailsDate));
        assertEquals("Facture", text(row, R.id.textViewDocumentDetailsType));
        // The id column shows the document id as text.
        assertEquals("2", text(row, R.id.textViewDocumentDetailsIdDocument));

        tapRow(R.id.myListDocuments, 1);
        // The tap saves the file in the public Download folder and confirms with this toast.
        assertEquals("Le document est présent dans Download", ShadowToast.getTextOfLatestToast());
        File saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/facture-2026-11.txt");
        // The saved bytes must equal the file in the folder the test server serves from.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/documents/facture-2026-11.txt")), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void unreachableServerKeepsTheStoredDocuments() throws Exception {
        login("jean.dupont@example.com", "secret1");
        click(R.id.imageViewDocument);
        server.stop();
        // With the server down, a new list screen must still show the two documents stored by the
        // first visit.
        show(new ListDocumentsFragment());
        assertEquals(2, rowCount(R.id.myListDocuments));
    }

    @Test
    public void leavingTheListDuringItsRequestDoesNotStopTheApp() throws Exception {
        login("jean.dupont@example.com", "secret1");
        holdTasks();
        click(R.id.imageViewDocument);
        select(R.id.nav_view, R.id.navigation_apropos);
        runHeldTasks();
        // The held request ends after the list is gone; the app must keep the about page without
        // crashing.
        assertTrue(shown() instanceof AproposFragment);
    }

    @Test
    public void anotherUserDoesNotSeeThePreviousUsersDocuments() throws Exception {
        login("jean.dupont@example.com", "secret1");
        click(R.id.imageViewDocument);
        assertEquals(2, rowCount(R.id.myListDocuments));

        // Logging in as another user must not show the first user's stored documents; this user
        // gets no rows.
        login("marie.durand@example.com", "secret2");
        click(R.id.imageViewDocument);
        assertEquals(0, rowCount(R.id.myListDocuments));
    }
}

/*
 * Exercises the client ticket screens from end to end. Each test starts logged in with the ticket
 * list open and drives the fragments through the helpers of MirizaTestSupport. It then checks what
 * the list rows and forms show, the toasts, which fragment ends up shown, and the tickets that
 * database() returns. Some tests stop the server to reach the failure paths. Others hold queued
 * tasks so the test can leave a screen while its request is still pending, then let the request
 * finish.
 */
package fr.miriza.miriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import fr.miriza.miriza.model.Ticket;
import fr.miriza.miriza.ui.apropos.AproposFragment;
import fr.miriza.miriza.ui.espaceclient.ConnectFragment;
import fr.miriza.miriza.ui.espaceclient.CreerTicketFragment;
import fr.miriza.miriza.ui.espaceclient.ListTicketsFragment;
import fr.miriza.miriza.ui.espaceclient.ModifDetailsTicketFragment;
import fr.miriza.miriza.ui.espaceclient.TicketDetailsFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TicketsTest extends MirizaTestSupport {

    /**
     * Runs before every test, so each test starts on the screen that imageViewReglage opens after
     * this login. The tests below expect that screen to list this account's two tickets.
     */
    @Before
    public void openTheTicketsList() throws Exception {
        login("jean.dupont@example.com", "secret1");
        click(R.id.imageViewReglage);
    }

    /**
     * Reads the title of each row in display order, so comparing the result with a list also
     * checks the order of the rows.
     */
    private List<String> subjects() {
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < rowCount(R.id.myListTickets); i++) {
            subjects.add(text(row(R.id.myListTickets, i), R.id.textViewTicketDetailsTitre));
        }
        return subjects;
    }

    /**
     * Matches the subject exactly and takes the first stored ticket that has it. A miss fails the
     * test with the subject named, instead of handing a null to the assertions.
     */
    private Ticket stored(String objet) {
        for (Ticket ticket : database().getAllTickets()) {
            if (ticket.getObjet().equals(objet)) {
                return ticket;
            }
        }
        throw new AssertionError("no stored ticket " + objet);
    }

    @Test
    public void listShowsTheUsersTicketsAndOpensDetailsAndCreation() throws Exception {
        // Row index 1 is the second ticket, "Messagerie bloquée", whose id is 2.
        assertEquals(2, rowCount(R.id.myListTickets));
        View row = row(R.id.myListTickets, 1);
        assertEquals("2026-11-20", text(row, R.id.textViewTicketDetailsDate));
        assertEquals("Messagerie bloquée", text(row, R.id.textViewTicketDetailsTitre));
        assertEquals("2", text(row, R.id.textViewTicketDetailsIdTicket));

        tapRow(R.id.myListTickets, 1);
        assertTrue(shown() instanceof TicketDetailsFragment);

        // A fresh list is shown because the details fragment is on screen after the tap.
        show(new ListTicketsFragment());
        select(R.id.navigation_list, R.id.ajouter);
        assertTrue(shown() instanceof CreerTicketFragment);
    }

    @Test
    public void unreachableServerKeepsTheStoredTickets() throws Exception {
        // The server is stopped before the list is built, so the two rows can only come from what
        // was already stored.
        server.stop();
        show(new ListTicketsFragment());
        assertEquals(2, rowCount(R.id.myListTickets));
    }

    @Test
    public void leavingTheListDuringItsRequestDoesNotStopTheApp() throws Exception {
        // Tasks are held before the list is shown, so its request is still pending when the test
        // navigates away. Running them afterwards must leave AproposFragment on screen.
        holdTasks();
        show(new ListTicketsFragment());
        select(R.id.nav_view, R.id.navigation_apropos);
        runHeldTasks();
        assertTrue(shown() instanceof AproposFragment);
    }

    @Test
    public void createdTicketReachesTheServerAndTheList() throws Exception {
        select(R.id.navigation_list, R.id.ajouter);
        // The creation form is prefilled with today's date in yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(R.id.editTextDateCreer));
        type(R.id.editTextObjetCreer, "Écran noir");
        type(R.id.editTextTextMultiLineDescriptionCreer, "Le poste 12 ne démarre plus.");
        ((Spinner) view(R.id.prioritespinnerCreer)).setSelection(2);
        // The spinner position set just above, index 2, is expected to be stored as the priority
        // "Eleve".
        click(R.id.buttonCreate);

        assertEquals("L'incident a été créé", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof ListTicketsFragment);
        assertTrue(subjects().contains("Écran noir"));
        Ticket created = stored("Écran noir");
        assertEquals("Le poste 12 ne démarre plus.", created.getMessage());
        assertEquals("Eleve", created.getPriorite());
    }

    @Test
    public void failedCreationSaysSo() throws Exception {
        select(R.id.navigation_list, R.id.ajouter);
        type(R.id.editTextObjetCreer, "Écran noir");
        // The server stops after the subject is typed but before the click, so only the send fails
        // and the form stays shown.
        server.stop();
        click(R.id.buttonCreate);
        assertEquals("L'incident n'a pas été créé", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof CreerTicketFragment);
    }

    @Test
    public void leavingATicketFormDuringItsRequestStillSendsIt() throws Exception {
        select(R.id.navigation_list, R.id.ajouter);
        type(R.id.editTextObjetCreer, "Écran noir");
        // Going back while the create request is held must not drop it. Once it runs, the new
        // ticket appears last, after the two existing ones.
        holdTasks();
        click(R.id.buttonCreate);
        back();
        runHeldTasks();
        assertEquals(List.of("Imprimante hors ligne", "Messagerie bloquée", "Écran noir"), subjects());

        tapRow(R.id.myListTickets, 0);
        select(R.id.navigation, R.id.modifier);
        type(R.id.editTextObjetModif, "Imprimante réparée ?");
        holdTasks();
        click(R.id.modifierDetail);
        back();
        runHeldTasks();
        assertEquals("Imprimante réparée ?", subjects().get(0));

        tapRow(R.id.myListTickets, 0);
        // Holding starts before the menu selection, because choosing supprimer itself sends the
        // request.
        holdTasks();
        select(R.id.navigation, R.id.supprimer);
        back();
        runHeldTasks();
        assertEquals(List.of("Messagerie bloquée", "Écran noir"), subjects());
    }

    @Test
    public void detailsAreReadOnlyAndDeleteRemovesTheTicket() throws Exception {
        tapRow(R.id.myListTickets, 0);
        assertEquals("INC-1", text(R.id.editTextRefIncident));
        assertEquals("Imprimante hors ligne", text(R.id.editTextObjet));
        assertEquals("L'imprimante du deuxième étage ne répond plus.", text(R.id.editTextTextMultiLineDescription));
        Spinner priorite = view(R.id.priorite_spinner);
        // The details screen shows the stored priority, "Normal", in a disabled spinner, so the
        // value is not editable there.
        assertEquals("Normal", priorite.getSelectedItem());
        assertFalse(priorite.isEnabled());

        select(R.id.navigation, R.id.supprimer);
        assertEquals("L'incident a été supprimé", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof ListTicketsFragment);
        // Deleting row 0 leaves only the second ticket.
        assertEquals(List.of("Messagerie bloquée"), subjects());
    }

    @Test
    public void modifiedTicketReachesTheServerAndTheList() throws Exception {
        tapRow(R.id.myListTickets, 0);
        select(R.id.navigation, R.id.modifier);
        assertTrue(shown() instanceof ModifDetailsTicketFragment);
        assertEquals("INC-1", text(R.id.editTextNumIncident));
        assertEquals("Imprimante hors ligne", text(R.id.editTextObjetModif));

        type(R.id.editTextObjetModif, "Imprimante réparée ?");
        type(R.id.editTextTextMultiLineDescriptionModif, "Elle imprime de nouveau, à vérifier.");
        // The date is typed freely and is expected back unchanged in the stored ticket.
        type(R.id.editTextDateModif, "2026-12-01");
        ((Spinner) view(R.id.prioritespinnerModif)).setSelection(0);
        click(R.id.modifierDetail);

        assertEquals("L'incident a été modifié", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof ListTicketsFragment);
        Ticket modified = stored("Imprimante réparée ?");
        assertEquals("Elle imprime de nouveau, à vérifier.", modified.getMessage());
        assertEquals("2026-12-01", modified.getDate());
        // Spinner index 0 is stored as "Faible". The incident reference stays "INC-1", because the
        // modification keeps the ticket's reference.
        assertEquals("Faible", modified.getPriorite());
        assertEquals("INC-1", modified.getTicketNumero());
    }
}

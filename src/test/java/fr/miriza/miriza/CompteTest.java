/*
 * Checks the account screens after login: the shown and stored values come from the server, the
 * edit form is prefilled, a change is sent and then shown, and a change is still saved when the
 * user leaves during the requests.
 */
package fr.miriza.miriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.miriza.miriza.model.Utilisateur;
import fr.miriza.miriza.ui.apropos.AproposFragment;
import fr.miriza.miriza.ui.espaceclient.ModifDetailsCompteFragment;
import fr.miriza.miriza.ui.espaceclient.MonCompteFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CompteTest extends MirizaTestSupport {

    /**
     * Runs before each test: logs in with a known account, then opens the account screen from the
     * hub picture.
     */
    @Before
    public void openTheAccount() throws Exception {
        login("jean.dupont@example.com", "secret1");
        click(R.id.imageViewAccount);
    }

    @Test
    public void accountShowsAndStoresTheServersValuesAndOpensTheEditForm() throws Exception {
        assertEquals("Jean", text(R.id.editTextPrenom));
        assertEquals("Dupont", text(R.id.editTextNom));
        assertEquals("jean.dupont@example.com", text(R.id.editTextEmail));
        assertEquals("Lyon", text(R.id.editTextVille));
        assertEquals("69001", text(R.id.editTextCodePostal));
        assertEquals("France", text(R.id.editTextPays));
        // The same values must also be in SQLite, read back as the connected user.
        Utilisateur stored = database().getUtilisateurConnected();
        assertEquals("Jean", stored.getPrenom());
        assertEquals("Dupont", stored.getNom());

        // The edit form opens from the account screen's own menu, not the bottom navigation, and
        // starts with the same values.
        select(R.id.navigation, R.id.buttonModifierMenu);
        assertTrue(shown() instanceof ModifDetailsCompteFragment);
        assertEquals("Jean", text(R.id.editTextPrenom));
        assertEquals("69001", text(R.id.editTextCodePostal));
    }

    @Test
    public void modifiedAccountReachesTheServerAndIsShown() throws Exception {
        select(R.id.navigation, R.id.buttonModifierMenu);
        type(R.id.editTextPrenom, "Jeanne");
        type(R.id.editTextVille, "Grenoble");
        type(R.id.editTextCodePostal, "38000");
        // A successful save shows a toast and returns to the account screen with the new values.
        click(R.id.modifierMonCompte);

        assertEquals("Le compte a été modifié", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof MonCompteFragment);
        assertEquals("Jeanne", text(R.id.editTextPrenom));
        assertEquals("Grenoble", text(R.id.editTextVille));
        assertEquals("38000", text(R.id.editTextCodePostal));
    }

    @Test
    public void leavingDuringTheRequestsStillSavesTheChange() throws Exception {
        select(R.id.navigation, R.id.buttonModifierMenu);
        type(R.id.editTextPrenom, "Jeanne");
        // Tasks are held so that back and the tab change both happen before any request runs.
        holdTasks();
        click(R.id.modifierMonCompte);
        back();
        select(R.id.nav_view, R.id.navigation_apropos);
        // The held requests end against screens that are gone; the app must stay on the about page
        // rather than navigate.
        runHeldTasks();
        assertTrue(shown() instanceof AproposFragment);

        // A new account screen loads from scratch, so the new first name proves the change was
        // kept.
        show(new MonCompteFragment());
        assertEquals("Jeanne", text(R.id.editTextPrenom));
    }
}

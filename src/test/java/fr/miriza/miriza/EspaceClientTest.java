/*
 * Checks the login: a known user is stored as connected and reaches the hub, a wrong password
 * shows an error, a check that ends after leaving does not crash, and the hub pictures open the
 * three client screens.
 */
package fr.miriza.miriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.miriza.miriza.ui.apropos.AproposFragment;
import fr.miriza.miriza.ui.espaceclient.ConnectFragment;
import fr.miriza.miriza.ui.espaceclient.EspaceClientFragment;
import fr.miriza.miriza.ui.espaceclient.ListDocumentsFragment;
import fr.miriza.miriza.ui.espaceclient.ListTicketsFragment;
import fr.miriza.miriza.ui.espaceclient.MonCompteFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EspaceClientTest extends MirizaTestSupport {

    @Test
    public void knownUserIsStoredAsConnectedAndOpensTheHub() throws Exception {
        login("jean.dupont@example.com", "secret1");
        // ConnectFragment is the hub reached after a successful login; the typed email and
        // password are stored as the connected user.
        assertTrue(shown() instanceof ConnectFragment);
        assertEquals("jean.dupont@example.com", database().getUtilisateurConnected().getEmail());
        assertEquals("secret1", database().getUtilisateurConnected().getPassword());
    }

    @Test
    public void wrongPasswordShowsAnErrorAndStaysOnTheForm() throws Exception {
        // Right email, wrong password: a toast reports the failure and the login form stays.
        login("jean.dupont@example.com", "secret2");
        assertEquals("Erreur de connexion", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof EspaceClientFragment);
    }

    @Test
    public void leavingDuringTheVerificationDoesNotStopTheApp() throws Exception {
        holdTasks();
        // The check is still pending when the tab changes; running it afterwards must leave the
        // about page shown.
        login("jean.dupont@example.com", "secret2");
        select(R.id.nav_view, R.id.navigation_apropos);
        runHeldTasks();
        assertTrue(shown() instanceof AproposFragment);
    }

    @Test
    public void hubPicturesOpenTicketsDocumentsAndAccount() throws Exception {
        login("jean.dupont@example.com", "secret1");
        click(R.id.imageViewReglage);
        assertTrue(shown() instanceof ListTicketsFragment);

        // Each hub picture replaces the hub, so a new hub is put back before the next click.
        show(new ConnectFragment());
        click(R.id.imageViewDocument);
        assertTrue(shown() instanceof ListDocumentsFragment);

        show(new ConnectFragment());
        click(R.id.imageViewAccount);
        assertTrue(shown() instanceof MonCompteFragment);
    }
}

/*
 * Checks that the app starts on the news and that the bottom navigation swaps in the client login
 * and the about screens.
 */
package fr.miriza.miriza;

import static org.junit.Assert.assertTrue;

import fr.miriza.miriza.ui.actualites.ActualitesFragment;
import fr.miriza.miriza.ui.apropos.AproposFragment;
import fr.miriza.miriza.ui.espaceclient.EspaceClientFragment;

import org.junit.Test;

public class MainActivityTest extends MirizaTestSupport {

    @Test
    public void startsOnNewsAndNavigatesToLoginAndAbout() throws Exception {
        assertTrue(shown() instanceof ActualitesFragment);

        select(R.id.nav_view, R.id.navigation_espace_client);
        assertTrue(shown() instanceof EspaceClientFragment);

        select(R.id.nav_view, R.id.navigation_apropos);
        assertTrue(shown() instanceof AproposFragment);
    }
}

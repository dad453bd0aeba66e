/*
 * Checks row recycling in the three row adapters: a row view passed back as convertView must be
 * reused and filled with the item at its new position.
 */
package fr.miriza.miriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.miriza.miriza.model.Actualite;
import fr.miriza.miriza.model.Document;
import fr.miriza.miriza.model.Ticket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {

    /** Row 0 built, then handed back for row 1: it must show row 1's title. */
    private static String reusedRowTitle(ArrayAdapter<?> adapter, int titleId) {
        // getView inflates the row layout against a parent, so a bare FrameLayout is supplied.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View first = adapter.getView(0, null, parent);
        View reused = adapter.getView(1, first, parent);
        // assertSame proves the adapter reused the given view instead of inflating a new one, so
        // the title check really tests rebinding.
        assertSame(first, reused);
        return ((TextView) reused.findViewById(titleId)).getText().toString();
    }

    @Test
    public void reusedRowShowsTheItemAtItsOwnPosition() {
        Actualite a1 = new Actualite();
        a1.setTitre("Premier");
        Actualite a2 = new Actualite();
        a2.setTitre("Second");
        // Each model has its own title field (titre here, objet for TicketAdapter, nomDocument for
        // documents), and only the second item's value may appear.
        assertEquals("Second", reusedRowTitle(new ActualiteAdapter(RuntimeEnvironment.getApplication(),
                R.layout.content_actualite_details, List.of(a1, a2)), R.id.textViewActualiteDetailsTitre));

        Ticket t1 = new Ticket();
        t1.setObjet("Premier");
        Ticket t2 = new Ticket();
        t2.setObjet("Second");
        assertEquals("Second", reusedRowTitle(new TicketAdapter(RuntimeEnvironment.getApplication(),
                R.layout.content_ticket_details, List.of(t1, t2)), R.id.textViewTicketDetailsTitre));

        Document d1 = new Document();
        d1.setNomDocument("premier.txt");
        Document d2 = new Document();
        d2.setNomDocument("second.txt");
        assertEquals("second.txt", reusedRowTitle(new DocumentAdapter(RuntimeEnvironment.getApplication(),
                R.layout.content_document_details, List.of(d1, d2)), R.id.textViewDocumentDetailsTitre));
    }
}

/*
 * Turns a list of Ticket objects into list rows. getView reuses or inflates a row from the item
 * layout and fills its date, getObjet and id text views from the ticket at that position. getCount
 * reports the list's size, or zero when the list is null. The constructor gives the same list to
 * ArrayAdapter and keeps it for these two methods.
 */
package fr.miriza.miriza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.miriza.miriza.model.Ticket;

import java.util.List;

public class TicketAdapter extends ArrayAdapter<Ticket> {

    /**
     * Held so getView can reach the layout inflater service.
     */
    private Context context ;
    private List<Ticket> listTickets;
    private int listItemResLayout;

    public TicketAdapter(Context context , int listItemResLayout, List<Ticket> listTickets) {
        super(context,listItemResLayout,listTickets);

        this.listTickets = listTickets;
        this.listItemResLayout = listItemResLayout;
        this.context=context;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

            // attachToRoot is false because the list attaches the returned row itself, and the
            // parent is still passed so the row's layout parameters are resolved.
            view = layoutInflater.inflate(listItemResLayout, viewGroup, false);
        }

            Ticket ticket = listTickets.get(position);


            // A null entry leaves the row's texts as they are: the default texts of its layout
            // in a freshly inflated row.
            if (ticket!= null) {
                // On récupère la date  de ticket
                TextView textViewDate = view.findViewById(R.id.textViewTicketDetailsDate);
                // On récupère l'objet du ticket
                TextView textViewNomTicket = view.findViewById(R.id.textViewTicketDetailsTitre);
                //On récupère l'id du ticket
                TextView textviewIdTicket = view.findViewById(R.id.textViewTicketDetailsIdTicket);

                textViewDate.setText(ticket.getDate());
                textViewNomTicket.setText(ticket.getObjet());
                // If the id is an int, setText given it directly would treat it as a resource id,
                // so String.valueOf turns it into text first.
                textviewIdTicket.setText(String.valueOf(ticket.getIdTicket()));

            }
        return view;
    }

    @Override
    public int getCount() {
        if (listTickets != null) {
            return listTickets.size();
        }

        return 0;
    }
}

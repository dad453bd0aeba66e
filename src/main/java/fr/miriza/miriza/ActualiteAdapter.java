/*
 * Turns a list of Actualite objects into list rows. getCount reports how many rows there are, and
 * getView reuses or inflates a row from the item layout, then fills its date, author, title and id
 * text views from the item at that position. The same list is given to ArrayAdapter and kept in a
 * field, so both use one list object.
 */
package fr.miriza.miriza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.miriza.miriza.model.Actualite;

import java.util.List;

public class ActualiteAdapter extends ArrayAdapter<Actualite> {
    /**
     * The context is kept to fetch the layout inflater when a new row has to be created.
     */
    private Context context ;
    private List<Actualite> listActualites;
    private int listItemResLayout;

    public ActualiteAdapter(Context context , int listItemResLayout, List<Actualite> listActualites) {
        super(context,listItemResLayout,listActualites);

        this.listActualites = listActualites;
        this.listItemResLayout = listItemResLayout;
        this.context=context;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

        // Passing the parent with attachToRoot false gives the row the parent's layout parameters,
        // while the list adds the row itself.
        view = layoutInflater.inflate(listItemResLayout, viewGroup, false);
        }

            // position indexes this list directly and stays below getCount, which is the list's
            // size.
            Actualite actualite = listActualites.get(position);


            // A null entry leaves the row's texts as they are: the default texts of its layout
            // in a freshly inflated row.
            if (actualite!= null) {
                // On récupère la date  de l'actualité
                TextView textViewDate = view.findViewById(R.id.textViewActualiteDetailsDate);
                // On récupère le titre de l'actualité
                TextView textViewTitre = view.findViewById(R.id.textViewActualiteDetailsTitre);
                //On récupère l'id de l'actualité
                TextView textviewIdActualite = view.findViewById(R.id.textViewActualiteDetailsIdActualite);
                //On récupère l'auteur de l'actualité
                TextView textviewAuteur = view.findViewById(R.id.textViewAuteur);

                textViewDate.setText(actualite.getDate());
                textviewAuteur.setText(actualite.getAuteur());
                textViewTitre.setText(actualite.getTitre());
                // If the id is an int, passing it straight to setText would make setText look it
                // up as a string resource instead of showing the number.
                textviewIdActualite.setText(String.valueOf(actualite.getIdActualite()));

            }
        return view;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing on size().
        if (listActualites != null) {
            return listActualites.size();
        }

        return 0;
    }
}

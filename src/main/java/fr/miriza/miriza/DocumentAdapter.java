/*
 * Turns a list of Document objects into list rows. getCount gives the row count, and getView
 * reuses the recycled row or inflates the item layout, then writes the document's date, name, id
 * and type into that row's text views. The list passed to the constructor is given to ArrayAdapter
 * and also kept in a field that getView and getCount read.
 */
package fr.miriza.miriza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.miriza.miriza.model.Document;

import java.util.List;

public class DocumentAdapter extends ArrayAdapter<Document> {
    /**
     * Only used to obtain the LayoutInflater for new rows.
     */
    private Context context ;
    private List<Document> listDocuments;
    private int listItemResLayout;

    public DocumentAdapter(Context context , int listItemResLayout, List<Document> listDocuments) {
        super(context,listItemResLayout,listDocuments);

        this.listDocuments = listDocuments;
        this.listItemResLayout = listItemResLayout;
        this.context=context;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // A non-null view is a row the list is reusing, and its text views are overwritten below,
        // so it is not inflated again.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

            view = layoutInflater.inflate(listItemResLayout, viewGroup, false);
        }

            Document document = listDocuments.get(position);


            // A null entry leaves the row's texts as they are: the default texts of its layout
            // in a freshly inflated row.
            if (document!= null) {
                // On récupère la date  de document
                TextView textViewDate = view.findViewById(R.id.textViewDocumentDetailsDate);
                // On récupère le nom du document
                TextView textViewNomDocument = view.findViewById(R.id.textViewDocumentDetailsTitre);
                //On récupère l'id du document
                TextView textviewIdDocument = view.findViewById(R.id.textViewDocumentDetailsIdDocument);
                TextView textViewType = view.findViewById(R.id.textViewDocumentDetailsType);

                textViewDate.setText(document.getDate());
                textViewNomDocument.setText(document.getNomDocument());
                textviewIdDocument.setText(String.valueOf(document.getIdDocument()));
                // The id and type go through String.valueOf so that setText receives text,
                // whatever their declared types.
                textViewType.setText(String.valueOf(document.getTypeDocument()));

            }
        return view;
    }

    @Override
    public int getCount() {
        // When the list is null, the adapter reports no rows.
        if (listDocuments != null) {
            return listDocuments.size();
        }

        return 0;
    }
}

/*
 * Shows the customer-area menu as three images. Each one swaps the content of nav_host_fragment
 * for the ticket list, the document list or the account screen, using the parent fragment manager.
 * While the menu is on screen, a back-press callback swallows the back button. The three click
 * listeners share one pattern: check that the fragment is still attached, build a transaction, add
 * the new fragment under a tag, place it in the host container, then commit.
 */
package fr.miriza.miriza.ui.espaceclient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fr.miriza.miriza.R;

public class ConnectFragment extends Fragment {

    FragmentManager fragmentManager;
    //Composante Graphique
    TextView textViewTickets;
    TextView textViewDocument;
    TextView textViewMonCompte;
    ImageView imageViewTickets;
    ImageView imageViewDocument;
    ImageView imageViewMonCompte;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Cached here so the click listeners can use it later. Being the parent manager, it works
        // on the same container that holds this menu.
        fragmentManager = getParentFragmentManager();
        // The callback is enabled and its body is empty, so it consumes back presses and back does
        // nothing on this screen.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // un toast si voulez

            }
        };
        // Registered with this fragment as lifecycle owner, so the callback only applies while the
        // fragment is started and is dropped when it is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

        View root = inflater.inflate(R.layout.fragment_connect, container, false);
        //Association aux composantes graphiques
        textViewTickets = root.findViewById(R.id.textViewReglage);
        textViewDocument = root.findViewById(R.id.textViewDocument);
        textViewMonCompte = root.findViewById(R.id.textViewAccount);
        // The "Tickets" image is bound to the reglage view id, and the ticket-list listener below
        // hangs on that view.
        imageViewTickets = root.findViewById(R.id.imageViewReglage);
        imageViewDocument = root.findViewById(R.id.imageViewDocument);
        imageViewMonCompte = root.findViewById(R.id.imageViewAccount);

        //Listener sur l'imageview Tickets
        imageViewTickets.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // getContext() returns null once the fragment is detached; in that case the click
                // does nothing instead of touching a dead screen.
                if(getContext()!=null && getContext().getApplicationContext()!=null){
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    ListTicketsFragment fragmentListTicket = new ListTicketsFragment();
                    // The same instance is added under a tag and then put into nav_host_fragment,
                    // replacing whatever that container showed.
                    fragmentTransaction.add(fragmentListTicket,"listTicketsFragment");
                    fragmentTransaction.replace(R.id.nav_host_fragment,fragmentListTicket);
                    // commit() is asynchronous: the swap happens on a later pass of the main
                    // thread, not during the click.
                    fragmentTransaction.commit();
                }
            }
        });

        //Listener sur l'imageView Document
        imageViewDocument.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(getContext()!=null && getContext().getApplicationContext()!=null){
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    ListDocumentsFragment fragmentListDocuments = new ListDocumentsFragment();
                    // Same sequence as the tickets listener, here for the document list under its
                    // own tag.
                    fragmentTransaction.add(fragmentListDocuments,"listDocumentsFragment");
                    fragmentTransaction.replace(R.id.nav_host_fragment,fragmentListDocuments);
                    fragmentTransaction.commit();
                }
            }
        });

        //Listener sur l'imageView Compte
        imageViewMonCompte.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(getContext()!=null && getContext().getApplicationContext()!=null){
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    MonCompteFragment fragmentMonCompte = new MonCompteFragment();
                    // Same sequence again for the account screen.
                    fragmentTransaction.add(fragmentMonCompte,"monCompteFragment");
                    fragmentTransaction.replace(R.id.nav_host_fragment,fragmentMonCompte);
                    fragmentTransaction.commit();
                }
            }
        });

        return root;
    }
}

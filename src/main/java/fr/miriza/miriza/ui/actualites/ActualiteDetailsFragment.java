package fr.miriza.miriza.ui.actualites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import fr.miriza.miriza.R;
import fr.miriza.miriza.database.DataSource;

public class ActualiteDetailsFragment extends Fragment {

    private ActualiteDetailsViewModel actualiteDetailsViewModel;
    DataSource mDataSource;

    String date;
    String titre;
    String details;
    String auteur;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The prefix is set before the arguments are read, and the author argument is appended to
        // it, e.g. "Rédigé par " + name. Without that argument the label shows only the prefix.
        auteur = "Rédigé par ";

        //Bouton de retour physique de quitter l'application.
        //Gère le replace et retourne au fragment actualisé ainsi que sa page scrollview.
        final FragmentManager fragmentManager = getParentFragmentManager();

        //Connexion à la base.
        mDataSource = new DataSource(getActivity().getBaseContext());
        mDataSource.open();

        // Back replaces this screen with a new ActualitesFragment in nav_host_fragment instead of
        // popping the back stack. That fragment rebuilds the list and may sync again. The callback
        // is tied to this fragment's lifecycle, so it goes when the user leaves the details.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ActualitesFragment actualitesFragment = new ActualitesFragment();
                ft.add(actualitesFragment, "galleryFragment1");
                ft.replace(R.id.nav_host_fragment, actualitesFragment);
                ft.commit();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);


        actualiteDetailsViewModel =
                new ViewModelProvider(this).get(ActualiteDetailsViewModel.class);
        View root = inflater.inflate(R.layout.fragment_actualite_details, container, false);

        // The arguments bundle must be present; it is filled by ActualitesFragment on item click.
        // A missing key leaves its field null and the TextView empty.
        if(getArguments().containsKey("date")){
            date = getArguments().getString("date");
        }

        if(getArguments().containsKey("titre")){
            titre = getArguments().getString("titre");
        }

        if(getArguments().containsKey("details")){
            details = getArguments().getString("details");
        }

        if(getArguments().containsKey("auteur")){
            auteur = auteur + getArguments().getString("auteur");
        }

        TextView dateTextView = root.findViewById(R.id.textViewDateArticle);
        TextView titreTextView = root.findViewById(R.id.textViewTitreArticle);
        TextView detailsView = root.findViewById(R.id.textViewDetailsArticle);
        TextView auteurView = root.findViewById(R.id.textViewAuteurArticle);

        dateTextView.setText(date);
        titreTextView.setText(titre);
        detailsView.setText(details);
        auteurView.setText(auteur);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDataSource.close();
    }

}

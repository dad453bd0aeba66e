/*
 * Lets the connected user edit their account details and sends them to the server. onCreateView
 * fills six EditTexts from the argument bundle and copies the same values into
 * UtilisateurMonCompte; the button copies the edited text back into it and starts AppelWs. In the
 * background, SynchronisationServeur checks the network and executionRequeteUtilisateur sends the
 * utilisateur SOAP request with the stored credentials and the new values, putting the server's
 * answer code into the validation field. onPostExecute reads that field: 2 leads back to
 * MonCompteFragment, and any other value shows a failure toast.
 */
package fr.miriza.miriza.ui.espaceclient;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fr.miriza.miriza.R;
import fr.miriza.miriza.database.DataSource;
import fr.miriza.miriza.model.Utilisateur;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ModifDetailsCompteFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ModifDetailsCompteFragment extends Fragment {

    private Button buttonModif;

    DataSource mDataSource;
    /**
     * The connected user from the local database. Its email and password identify the account in
     * the request, not the email typed in the form.
     */
    private Utilisateur utilisateur;
    /**
     * Holds the form's values: filled from the arguments in onCreateView, then overwritten with
     * the EditText contents on each click just before the task starts.
     */
    Utilisateur UtilisateurMonCompte;

    FragmentManager fragmentManager;
    ProgressDialog progression;

    //déclaration des élements utiles aux intéractions avec la bd
    String URL;
    String NAMESPACE;
    final String METHODNAME_MODIFICATION_COMPTE = "utilisateur";
    /**
     * Names by position as used in executionRequeteUtilisateur: 0 email, 1 password, 2 validation,
     * 3 prenom, 4 nom, 5 ville, 6 pays, 7 codePostal. Reordering the array changes which value
     * goes under which name.
     */
    final String [] PARAMETRES_MON_COMPTE = {"email","password","validation","prenom","nom","ville","pays","codePostal"};
    /**
     * Set only when an answer row carries a numeric validation property. Otherwise it keeps its
     * previous value, which is null before the first answer.
     */
    Integer validation;

    String email;
    String prenom;
    String nom;
    String ville;
    String pays;
    String codePostal;


    public ModifDetailsCompteFragment() {
        // Required empty public constructor
    }

    /**
     * The parameters are not put in the bundle, so a fragment built here finds none of the keys in
     * onCreateView and starts with all fields null.
     */
    public static ModifDetailsCompteFragment newInstance(String param1, String param2) {
        ModifDetailsCompteFragment fragment = new ModifDetailsCompteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //déclaration des chaines de caractères utiles aux requêtes vers le serveur
        URL = getString(R.string.URL);
        NAMESPACE = getString(R.string.NAMESPACE);

        //link de la vue du fragment
        View root = inflater.inflate(R.layout.fragment_modif_details_compte, container, false);

        fragmentManager = getParentFragmentManager();

        // Back shows a fresh MonCompteFragment in nav_host_fragment instead of popping the back
        // stack. The callback is tied to this fragment's lifecycle.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                FragmentTransaction transaction= fragmentManager.beginTransaction();
                final Fragment fragment = new MonCompteFragment();
                transaction.add(fragment,"monCompteFragment");
                transaction.replace(R.id.nav_host_fragment, fragment);
                transaction.commit();

            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

        //déclaration et ouveture de la DB
        mDataSource = new DataSource (getActivity().getBaseContext());
        // Must be open before the connected user is read.
        mDataSource.open();

        utilisateur = mDataSource.getUtilisateurConnected();

        //Initialisation des élements de la vue
        buttonModif = root.findViewById(R.id.modifierMonCompte);
        EditText editPrenom = root.findViewById(R.id.editTextPrenom);
        EditText editNom = root.findViewById(R.id.editTextNom);
        EditText editEmail = root.findViewById(R.id.editTextEmail);
        EditText editVille = root.findViewById(R.id.editTextVille);
        EditText editCodePostal = root.findViewById(R.id.editTextCodePostal);
        EditText editPays = root.findViewById(R.id.editTextPays);

        //initialisation utilisateur et récupération de ces infos du bundle
        UtilisateurMonCompte = new Utilisateur();


        // getArguments() must not be null here. A missing key leaves its field null, and
        // setText(null) shows an empty box.
        if (getArguments().containsKey("prenom")) {
            prenom = getArguments().getString("prenom");
        }
        if (getArguments().containsKey("nom")) {
            nom= getArguments().getString("nom");
        }
        if (getArguments().containsKey("email")) {
            email = getArguments().getString("email");
        }
        if (getArguments().containsKey("ville")) {
            ville= getArguments().getString("ville");
        }
        if (getArguments().containsKey("codePostal")) {
            codePostal = getArguments().getString("codePostal");
        }
        if (getArguments().containsKey("pays")) {
            pays = getArguments().getString("pays");
        }

        // remplissage des informations de l'utilisateur provenant du bundle
        UtilisateurMonCompte.setPrenom(prenom);
        UtilisateurMonCompte.setNom(nom);
        UtilisateurMonCompte.setEmail(email);
        UtilisateurMonCompte.setVille(ville);
        UtilisateurMonCompte.setCodePostal(codePostal);
        UtilisateurMonCompte.setPays(pays);

        //détail du compte utilisateur
        editPrenom.setText(prenom);
        editNom.setText(nom);
        editEmail.setText(email);
        editVille.setText(ville);
        editCodePostal.setText(codePostal);
        editPays.setText(pays);

        //initialisation du bouton de modification du compte
        buttonModif.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                // Values are read at click time, so the request carries what is on screen; an
                // emptied Ville box sends an empty string.
                UtilisateurMonCompte.setPrenom(editPrenom.getText().toString());
                UtilisateurMonCompte.setNom(editNom.getText().toString());
                UtilisateurMonCompte.setEmail(editEmail.getText().toString());
                UtilisateurMonCompte.setVille(editVille.getText().toString());
                UtilisateurMonCompte.setCodePostal(editCodePostal.getText().toString());
                UtilisateurMonCompte.setPays(editPays.getText().toString());

                LaunchModification();
            }
        });


        return root;
    }

    // The dialog goes with the screen, even while its task still runs.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progression != null) {
            progression.dismiss();
        }
    }

    //fonction permettant de lancer la modification du compte
    private void LaunchModification() {

        // Each click starts its own AppelWs, and each task creates its own dialog in onPreExecute.
        new AppelWs().execute();

    }

    //Classe asynchrone AppelWs gérant la modification du compte
    private class AppelWs extends AsyncTask<String, String, Utilisateur> {

        @Override
        protected Utilisateur doInBackground(String... params) {

            publishProgress("Modification en cours...");

            // Returns UtilisateurMonCompte when online, or an empty Utilisateur when offline.
            // onPostExecute decides from the validation field, not from this result.
            return SynchronisationServeur();
        }


        @Override
        protected void onPreExecute() {

            // Created on the UI thread before doInBackground runs, so SynchronisationServeur can
            // take its context.
            progression = new ProgressDialog(getActivity());
            progression.setTitle("Modification en cours");
            progression.show();

        }

        @Override
        protected void onProgressUpdate(String... text) {
            progression.setMessage(text[0]);
        }


        @Override
        protected void onPostExecute(Utilisateur result) {
            // The user left the screen while the task ran: its dialog went with the view.
            if (!isAdded()) return;


            progression.dismiss();
            // The null check comes before unboxing. An answer row with validation "2" shows the
            // success toast and goes back. A "1", no answer or no network (validation still null)
            // shows the failure toast, unless an earlier attempt already left 2.
            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state.
            if(validation != null && validation==2){
                Toast.makeText(getContext().getApplicationContext(), "Le compte a été modifié", Toast.LENGTH_LONG).show();
                FragmentTransaction transaction= fragmentManager.beginTransaction();
                final Fragment fragment = new MonCompteFragment();
                transaction.add(fragment,"monCompteFragment");
                transaction.replace(R.id.nav_host_fragment, fragment);
                transaction.commitAllowingStateLoss();

            } else {
                Toast.makeText(getContext().getApplicationContext(), "Le compte n'a pas été modifié", Toast.LENGTH_LONG).show();
            }
        }

    }

    //fonction gérant la synchronisation de la bd cliente à la bd serveur
    public final Utilisateur SynchronisationServeur() {
        Utilisateur leUtilisateur = new Utilisateur();

        // The dialog's context, since getActivity() is null once the user has left the screen.
        ConnectivityManager connMgr = (ConnectivityManager)progression.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Offline, no request is sent and validation stays as it was.
        if (networkInfo != null && networkInfo.isConnected()) {

            leUtilisateur = executionRequeteUtilisateur(URL, NAMESPACE, METHODNAME_MODIFICATION_COMPTE, PARAMETRES_MON_COMPTE);
        }
        return leUtilisateur;

    }

    //envoi de la modification du compte au serveur
    public final Utilisateur executionRequeteUtilisateur (String URL, String NAMESPACE, String METHODNAME, String [] PARAMETRES){
        //définir la requête
        SoapObject request = new SoapObject(NAMESPACE, METHODNAME);
        //insertion des données utilisateurs

        try {
            // If a getter throws, for instance on a null utilisateur, no more properties are added
            // from that point; the request is still sent with those added before.
            request.addProperty(PARAMETRES[0], utilisateur.getEmail());
            request.addProperty(PARAMETRES[1], utilisateur.getPassword());
            // The request always sends "1" under validation; success is judged by the server
            // answering 2.
            request.addProperty(PARAMETRES[2], "1");
            request.addProperty(PARAMETRES[3], UtilisateurMonCompte.getPrenom());
            request.addProperty(PARAMETRES[4], UtilisateurMonCompte.getNom());
            request.addProperty(PARAMETRES[5], UtilisateurMonCompte.getVille());
            request.addProperty(PARAMETRES[6], UtilisateurMonCompte.getPays());
            request.addProperty(PARAMETRES[7], UtilisateurMonCompte.getCodePostal());
        } catch (Exception e) {
            Log.e("ModifDetailsCompte Fragment", e.toString());
        }
        //transtyper la requête
        SoapSerializationEnvelope envelope =new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        //envoi de la requête
        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        try{
            // A blocking network call, made from AppelWs.doInBackground.
            httpTransport.call(NAMESPACE + METHODNAME, envelope);
            KvmSerializable result = (KvmSerializable)envelope.bodyIn;
            //récupération du code de validation
            if(result.getPropertyCount()>0)
            {
                for(int i=0; i<result.getPropertyCount(); i++)
                {
                    // Every row is read, and each numeric validation value overwrites the previous
                    // one, so with several rows the last one wins. A row that is not a SoapObject,
                    // or a non-numeric value, throws and is logged, leaving validation as it was
                    // before that row.
                    SoapObject row = (SoapObject) result.getProperty(i);
                    if(row.getProperty("validation").toString() != null){
                        validation = Integer.valueOf( row.getProperty("validation").toString());
                    }

                }
            }
        }catch(Exception e){
            Log.e("Erreur lors de l'envoi de la requête : ", e.toString());
        }
        // UtilisateurMonCompte is returned whatever the outcome; success or failure shows only in
        // validation.
        return  UtilisateurMonCompte;
    }
}

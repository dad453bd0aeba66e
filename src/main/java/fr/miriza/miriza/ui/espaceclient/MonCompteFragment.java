/*
 * Loads the connected user's account details from a SOAP web service and shows them in six text
 * fields. onCreateView reads the stored user from the local DataSource and starts AppelWs at once;
 * the background step sends that user's credentials and stored details with validation "0", builds
 * a new Utilisateur from the reply rows, saves it locally with updateUtilisateur, and
 * onPostExecute copies it into the fields. The bottom navigation's modify item hands the current
 * field texts to ModifDetailsCompteFragment as arguments, and back goes to ConnectFragment.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import fr.miriza.miriza.R;
import fr.miriza.miriza.TicketAdapter;
import fr.miriza.miriza.database.DataSource;
import fr.miriza.miriza.model.Ticket;
import fr.miriza.miriza.model.Utilisateur;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MonCompteFragment extends Fragment {

    private int nbSelection = 0;
    private int valueItem = 0;
    DataSource mDataSource;
    private Button buttonModif;
    private Utilisateur utilisateur;
    private ListView myListView;
    private ArrayList<Ticket> listTickets;
    private TicketAdapter ticketAdapter;
    String textResult;
    String URL;
    String NAMESPACE;
    String nom;
    String prenom;
    String email;
    String ville;
    EditText editTextVille;
    EditText editTextPays;
    EditText editTextNom;
    EditText editTextPrenom;
    EditText editTextEmail;
    EditText editTextCodePostal;
    String codePostal;
    String pays;


    final String METHODNAME_MON_COMPTE = "utilisateur";
    /**
     * executionRequeteUtilisateur adds these by index, so their order fixes which value goes under
     * which name.
     */
    final String[] PARAMETRES_MON_COMPTE={"email", "password", "validation","prenom" ,"nom","ville","pays","codePostal"};
    ProgressDialog progression;
    /**
     * Last id parsed from a reply row; it is also set on the returned Utilisateur.
     */
    Integer idUtilisateur;
    Integer validation;
    FragmentManager fragmentManager;

    BottomNavigationView navigationView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mon_compte, container, false);
        URL = getString(R.string.URL);
        NAMESPACE = getString(R.string.NAMESPACE);

        navigationView = view.findViewById(R.id.navigation);
        // selectedListener is a field initializer, so it already exists when onCreateView runs.
        navigationView.setOnNavigationItemSelectedListener(selectedListener);
        fragmentManager = getParentFragmentManager();
        // Back does not pop the back stack; it puts a new ConnectFragment into nav_host_fragment.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                ConnectFragment connectFragment=new ConnectFragment();
                fragmentTransaction.add(connectFragment,"connectFragment");
                fragmentTransaction.replace(R.id.nav_host_fragment,connectFragment);
                fragmentTransaction.commit();
            }

        };
        // Passing this as lifecycle owner ties the callback to the fragment, so it stops
        // intercepting back once the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
        mDataSource=new DataSource(getActivity().getBaseContext());
        mDataSource.open();
        // The stored user supplies the credentials and details sent in the request.
        utilisateur = mDataSource.getUtilisateurConnected();
        editTextPrenom = view.findViewById(R.id.editTextPrenom);
        editTextNom = view.findViewById(R.id.editTextNom);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        editTextVille = view.findViewById(R.id.editTextVille);
        editTextCodePostal = view.findViewById(R.id.editTextCodePostal);
        editTextPays = view.findViewById(R.id.editTextPays);
        // The request starts each time the view is created, before any user action.
        LaunchActualise();

        return view;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener selectedListener = new BottomNavigationView.OnNavigationItemSelectedListener(){
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item){
            int id=item.getItemId();
            // Only the modify item is handled; returning true marks it selected, any other item
            // returns false.
            if(id==R.id.buttonModifierMenu){
                FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                ModifDetailsCompteFragment modifDetailsCompteFragment=new ModifDetailsCompteFragment();
                fragmentTransaction.add(modifDetailsCompteFragment,"modifMonCompteFragment");
                fragmentTransaction.replace(R.id.nav_host_fragment,modifDetailsCompteFragment);
                // The arguments come from the text fields, so if pressed before the reply arrives
                // they carry whatever the fields hold at that moment.
                Bundle arguments = new Bundle();
                arguments.putString("prenom", editTextPrenom.getText().toString());
                arguments.putString("nom", editTextNom.getText().toString());
                arguments.putString("email", editTextEmail.getText().toString());
                arguments.putString("ville", editTextVille.getText().toString());
                arguments.putString("codePostal", editTextCodePostal.getText().toString());
                arguments.putString("pays", editTextPays.getText().toString());
                modifDetailsCompteFragment.setArguments(arguments);
                fragmentTransaction.commit();
                return true;
            }
            return false;
        }
    };

    // The dialog goes with the screen, even while its task still runs.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progression != null) {
            progression.dismiss();
        }
    }

    private void LaunchActualise()
    {
        new AppelWs().execute();
    }

    private class AppelWs extends AsyncTask<String,String,Utilisateur> {

        @Override
        protected Utilisateur doInBackground(String... strings) {
            // publishProgress hands the message to onProgressUpdate on the main thread, where the
            // dialog already exists.
            this.publishProgress("Modification en cours...");
            return SynchronisationServeur();
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground, so progression is set
            // before SynchronisationServeur reads its context.
            progression=new ProgressDialog(MonCompteFragment.this.getActivity());
            progression.setTitle("Modification en cours");
            progression.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progression.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(Utilisateur utilisateur) {
            // The user left the screen while the task ran: its dialog went with the view.
            if (!isAdded()) return;
            // The parameter shadows the field utilisateur: it is the object built from the reply,
            // or an empty Utilisateur when offline or when the call failed early.
            editTextPrenom.setText(utilisateur.getPrenom());
            editTextNom.setText(utilisateur.getNom());
            editTextEmail.setText(utilisateur.getEmail());
            editTextVille.setText(utilisateur.getVille());
            editTextCodePostal.setText(utilisateur.getCodePostal());
            editTextPays.setText(utilisateur.getPays());
            // The dialog is dismissed only after the fields are filled.
            progression.dismiss();
        }
    }

    public Utilisateur SynchronisationServeur(){
        // The dialog's context, since getActivity() is null once the user has left the screen.
        ConnectivityManager cm = (ConnectivityManager) progression.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Utilisateur utilisateurRetour=new Utilisateur();
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active connection no request is sent and an empty Utilisateur is returned.
        if (netInfo != null && netInfo.isConnected()) {
            utilisateurRetour=executionRequeteUtilisateur(URL,NAMESPACE,METHODNAME_MON_COMPTE,PARAMETRES_MON_COMPTE);
        }
        return utilisateurRetour;
    }

    /**
     * Sends the locally stored values of the connected user, not the form contents, with the
     * validation property fixed at "0".
     */
    public Utilisateur executionRequeteUtilisateur(String url, String nameSpace, String methodName, String[] parametres){
        SoapObject requeteSoap=new SoapObject(nameSpace,methodName);
        try {
            requeteSoap.addProperty(parametres[0],utilisateur.getEmail());
            requeteSoap.addProperty(parametres[1],utilisateur.getPassword());
            requeteSoap.addProperty(parametres[2],"0");
            requeteSoap.addProperty(parametres[3],utilisateur.getPrenom());
            requeteSoap.addProperty(parametres[4],utilisateur.getNom());
            requeteSoap.addProperty(parametres[5],utilisateur.getVille());
            requeteSoap.addProperty(parametres[6],utilisateur.getPays());
            requeteSoap.addProperty(parametres[7],utilisateur.getCodePostal());
        }
        catch (Exception ex) {
            Log.e("MonCompte Fragment",ex.toString());
        }
        SoapSerializationEnvelope enveloppe = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        enveloppe.setOutputSoapObject(requeteSoap);
        HttpTransportSE httpTransport = new HttpTransportSE(url);
        // This local shadows the field, so from here utilisateur is the new object, which is
        // returned even when the call fails.
        Utilisateur utilisateur = new Utilisateur();
        try {
            httpTransport.call(nameSpace + methodName, enveloppe);
            KvmSerializable reponse = (KvmSerializable) enveloppe.bodyIn;
            SoapObject row;
            if(reponse.getPropertyCount()>0){
                // Every row writes into the same object, so with several rows the last row's
                // values win.
                for(int compteur=0;compteur<reponse.getPropertyCount();compteur++){
                    row= (SoapObject) reponse.getProperty(compteur);
                    if(row.getProperty("idUtilisateur").toString()!=null) {
                        idUtilisateur=Integer.valueOf(row.getProperty("idUtilisateur").toString());
                        utilisateur.setIdUtilisateur(idUtilisateur);
                    }
                    if(row.getProperty("prenom").toString()!=null)
                        utilisateur.setPrenom(row.getProperty("prenom").toString());
                    if(row.getProperty("nom").toString()!=null)
                        utilisateur.setNom(row.getProperty("nom").toString());
                    if(row.getProperty("email").toString()!=null)
                        utilisateur.setEmail(row.getProperty("email").toString());
                    if(row.getProperty("ville").toString()!=null)
                        utilisateur.setVille(row.getProperty("ville").toString());
                    if(row.getProperty("codePostal").toString()!=null)
                        utilisateur.setCodePostal(row.getProperty("codePostal").toString());
                    if(row.getProperty("pays").toString()!=null)
                        utilisateur.setPays(row.getProperty("pays").toString());

                    // Saves the built user to the local database on the background thread, once
                    // per row.
                    mDataSource.updateUtilisateur(utilisateur);
                }
            }
        }
        catch (Exception ex) {
            Log.e("Erreur lors de l'envoi de la requête : ", ex.toString());
        }
        return  utilisateur;
    }

}

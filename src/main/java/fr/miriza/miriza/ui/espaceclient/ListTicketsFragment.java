/*
 * Shows the connected user's support tickets in a list and keeps the local database's copy in step
 * with the server. onCreateView opens the DataSource and reads the connected user. When a network
 * is up it starts AppelWs, whose background step sends the listIncidents SOAP request with the
 * user's email and password, parses each answer row into a Ticket and rewrites the stored tickets;
 * onPostExecute then rebuilds the list from the database. Offline, the list is filled straight
 * from the database. Tapping a row opens TicketDetailsFragment, and the bottom bar's add item
 * opens CreerTicketFragment.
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
import android.widget.AdapterView;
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
import fr.miriza.miriza.model.Version;

import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ListTicketsFragment extends Fragment {

    /**
     * Opened in onCreateView before any query. The background task also writes through it, so it
     * is used from both the UI thread and the AsyncTask thread.
     */
    DataSource mDataSource;
    /**
     * The connected user as stored locally; its email and password become the listIncidents
     * parameters. If it is null, the first getEmail() throws inside the try in
     * executionRequeteTicket, which logs the error and sends the request with no parameters.
     */
    private Utilisateur utilisateur;

    //liste de la base de donnée locale
    private ArrayList<Ticket> listTickets;
    private TicketAdapter ticketAdapter;

    //variables utiles à la gestion de la liste
    private int valueItem=0;
    private int nbSelection=0;

    //barre de navigation
    BottomNavigationView navigationView;
    FragmentManager fragmentManager;

    //chargement
    ProgressDialog progression;

    //déclaration des élements utiles aux intéractions avec la bd
    String textResult;
    /**
     * Both are read from string resources in onCreateView. Each call uses NAMESPACE + method name
     * as the SOAP action, so both must be set before a task starts.
     */
    String URL;
    String NAMESPACE;
    final String METHODNAME_LISTINCIDENTS = "listIncidents";
    /**
     * Parameter names by position: in executionRequeteTicket, index 0 carries the email and index
     * 1 the password.
     */
    final String[] PARAMETRES_LISTINCIDENTS ={"email","password"};

    //liste
    private ListView myListView;

    // intialisation de la liste
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        //déclaration des chaines de caractères utiles aux requêtes vers le serveur
        URL = getString(R.string.URL);
        NAMESPACE = getString(R.string.NAMESPACE);

        //Bind du layout
        View root = inflater.inflate(R.layout.fragment_list_tickets, container, false);

        // Every transaction in this fragment replaces whatever the parent manager shows in
        // nav_host_fragment.
        fragmentManager = getParentFragmentManager();

        // Back does not pop the stack: it swaps in a fresh ListTicketsFragment tagged ticketsList.
        // Registering with this fragment as lifecycle owner keeps the callback active only while
        // the fragment is started, and removes it when the fragment is destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                FragmentTransaction transaction= fragmentManager.beginTransaction();
                ListTicketsFragment ticketFragment = new ListTicketsFragment();
                transaction.add(ticketFragment,"ticketsList");
                transaction.replace(R.id.nav_host_fragment, ticketFragment);
                transaction.commit();

            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

        //déclaration et ouverture accès BD
        mDataSource = new DataSource (getActivity().getBaseContext());
        // Must be open before the user, version and ticket queries that follow.
        mDataSource.open();

        utilisateur = mDataSource.getUtilisateurConnected();

        //initialisation liste
        myListView = root.findViewById(R.id.myListTickets);

        //insérer version si la table est vide
        if (mDataSource.getVersionActualite().getNumVersion() == null) {
            Version uneVersion = new Version();
            uneVersion.setDateVersion(new Date());
            uneVersion.setNumVersion("0");
            uneVersion.setIdVersion(1);
            uneVersion.setNomVersion("listeTickets");
            mDataSource.createVersion(uneVersion);
        }


        // si le téléphone est connecté à internet
        ConnectivityManager connMgr = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected().
        if (networkInfo != null && networkInfo.isConnected()) {

            // Online, the list stays empty until the task's onPostExecute sets the adapter.
            LaunchActualise();

        //si le téléphone n'est pas connecté à internet

        } else {

            //remplissage de la liste avec les données de la bd interne
            if (mDataSource.getVersionActualite().getNumVersion() != null) {
                listTickets = mDataSource.getAllTickets();
                ticketAdapter = new TicketAdapter(getActivity(),R.layout.content_ticket_details,listTickets);
                myListView.setAdapter(ticketAdapter);
            }

        }

        //initialisation bottom navigation
        navigationView = root.findViewById(R.id.navigation_list);
        // selectedListener is a field initialized when the fragment is constructed, so it is
        // already set here.
        navigationView.setOnNavigationItemSelectedListener(selectedListener);

        //initialiser l'apparition du détail d'un ticket au clic d'un item de la liste
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The row's Ticket only supplies the id. Every detail passed on is read again from
                // the database with getTicket, using the id as a string, e.g. id 42 becomes "42".
                Ticket leSelectionne = (Ticket) adapterView.getItemAtPosition(i);


                FragmentTransaction transaction= fragmentManager.beginTransaction();
                final Fragment fragment = new TicketDetailsFragment();

                transaction.add(fragment,"ticketsDetails");
                Ticket unTicket = mDataSource.getTicket(String.valueOf(leSelectionne.getIdTicket()));
                Bundle args = new Bundle();
                // The bundle keys do not match the Ticket names: message goes under details,
                // priorite under gravite and ticketNumero under idRefBug.
                args.putString("idTicket", String.valueOf(leSelectionne.getIdTicket()));
                args.putString("date",unTicket.getDate());
                args.putString("objet", unTicket.getObjet());
                args.putString("details", unTicket.getMessage());
                args.putString("gravite", unTicket.getPriorite());
                args.putString("idRefBug", unTicket.getTicketNumero());
                fragment.setArguments(args);

                transaction.replace(R.id.nav_host_fragment, fragment);
                transaction.commit();

            }
        });

        return root;

    }

    //Classe gérant l'interaction avec la barre de navigation
    private BottomNavigationView.OnNavigationItemSelectedListener selectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // Only the ajouter item is handled; returning false for any other id tells
            // BottomNavigationView not to show that item as selected.
            switch (item.getItemId()) {

                case R.id.ajouter:
                    FragmentTransaction transaction= fragmentManager.beginTransaction();
                    final Fragment fragment = new CreerTicketFragment();
                    transaction.add(fragment,"creerTicketFragment");
                    transaction.replace(R.id.nav_host_fragment, fragment);
                    transaction.commit();
                    return true;


                default:
                    return false;
            }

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

    //fonction permettant de lancer la synchronisation
    private void LaunchActualise() {

        // Each call starts a new AsyncTask. The task keeps running if the view is destroyed, which
        // is why onPostExecute checks isAdded().
        new AppelWs().execute();

    }

    //Classe asynchrone AppelWs gérant la récupération des tickets
    private class AppelWs extends AsyncTask<String, String, ArrayList<Ticket>> {

        /**
         * Runs off the UI thread; the String params are not read, and the returned list is handed
         * to onPostExecute.
         */
        @Override
        protected ArrayList<Ticket> doInBackground(String... params) {

            publishProgress("Récupération en cours...");

            return SynchronisationServeur();
        }


        @Override
        protected void onPreExecute() {

            // onPreExecute runs on the UI thread before doInBackground, so progression is set by
            // the time SynchronisationServeur asks it for a context.
            progression = new ProgressDialog(getActivity());
            progression.setTitle("Récupération en cours");
            progression.show();

        }

        @Override
        protected void onProgressUpdate(String... text) {
            // Only one message is published, so text[0] is all there is.
            progression.setMessage(text[0]);
        }


        @Override
        protected void onPostExecute(ArrayList<Ticket> result) {
            // The user left the screen while the task ran: its dialog went with the view.
            if (!isAdded()) return;
            // The list is rebuilt from the database that executionRequeteTicket has just
            // rewritten, not from result. Offline, or after a failed call, it shows whatever was
            // already stored.
            listTickets = mDataSource.getAllTickets();
            ticketAdapter = new TicketAdapter(getActivity(),R.layout.content_ticket_details,listTickets);
            myListView.setAdapter(ticketAdapter);
            // Dismissed here only after the adapter is set. If the view went away first,
            // onDestroyView has already dismissed the dialog.
            progression.dismiss();

        }

    }

    //requête de récupération de la version
    public final String executionRequeteVersion (String URL, String NAMESPACE, String METHODNAME, String [] PARAMETRES){

        //définir la requête
        SoapObject request = new SoapObject(NAMESPACE, METHODNAME);

        //transtyper la requête
        SoapSerializationEnvelope envelope =new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        //envoi de la requête
        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        try{
            // Sends a request with no properties and expects a single SoapPrimitive answer,
            // returned as text. On any exception, including a non-primitive answer, the error is
            // logged and textResult keeps its previous value, which is null if no call has
            // succeeded yet.
            httpTransport.call(NAMESPACE + METHODNAME, envelope);
            textResult = ((SoapPrimitive) envelope.getResponse()).toString();
        }catch(Exception e){
            Log.e("Erreur lors de l'envoi de la requête : ", e.toString());
        }
        return textResult;

    }

    /**
     * Fetches tickets like executionRequeteTicket, but sends no credentials, reads the id from the
     * idTicket property and leaves the local database untouched. It returns an empty list when the
     * call fails or the answer has no rows.
     */
    public final ArrayList<Ticket> verificationRequeteTicket (String URL, String NAMESPACE, String METHODNAME, String [] PARAMETRES) {
        ArrayList<Ticket> listResultats = new ArrayList<>();

        SoapObject request = new SoapObject(NAMESPACE, METHODNAME);


        //transtyper la requête
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        //envoi de la requête
        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        try {
            httpTransport.call(NAMESPACE + METHODNAME, envelope);
            KvmSerializable result = (KvmSerializable) envelope.bodyIn;
            if (result.getPropertyCount() > 0) {
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    // Each top-level property of the answer body must be a SoapObject row.
                    // Otherwise the cast throws, the loop stops, and the rows parsed so far are
                    // returned.
                    SoapObject row = (SoapObject) result.getProperty(i);

                    Ticket unIncident = new Ticket();
                    if (row.getProperty("idTicket").toString() != null) {
                        // A non-numeric id makes Integer.valueOf throw NumberFormatException,
                        // which ends the loop in the same way.
                        unIncident.setIdTicket(Integer.valueOf(row.getProperty("idTicket").toString()));
                    }
                    if (row.getProperty("objet").toString() != null) {
                        unIncident.setObjet(row.getProperty("objet").toString());
                    }
                    if (row.getProperty("description").toString() != null) {
                        unIncident.setMessage(row.getProperty("description").toString());
                    }
                    if (row.getProperty("gravite").toString() != null) {
                        unIncident.setPriorite(row.getProperty("gravite").toString());
                    }
                    if (row.getProperty("date").toString() != null) {
                        unIncident.setDate(row.getProperty("date").toString());
                    }
                    if (row.getProperty("idRefBug").toString() != null) {
                        unIncident.setTicketNumero(row.getProperty("idRefBug").toString());
                    }

                    listResultats.add(unIncident);
                }
            }
        } catch (Exception e) {
            Log.e("Erreur lors de l'envoi de la requête : ", e.toString());
        }

        return listResultats;
    }

    //récupération des tickets de l'utilisateur connecté
    public final ArrayList<Ticket> executionRequeteTicket (String URL, String NAMESPACE, String METHODNAME, String [] PARAMETRES){
        ArrayList<Ticket> listResultats = new ArrayList<>();
        //définir la requête
        SoapObject request = new SoapObject(NAMESPACE, METHODNAME);

        try {
            // Parameter names come from PARAMETRES by position, so the array must list email
            // before password.
            request.addProperty(PARAMETRES[0], utilisateur.getEmail());
            request.addProperty(PARAMETRES[1], utilisateur.getPassword());
        }catch(Exception e){
            Log.e("ListTicketsFragment", e.toString());}
        //transtyper la requête
        SoapSerializationEnvelope envelope =new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        //envoi de la requête
        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        try{
            // A blocking network call, so this method must run off the UI thread, as it does from
            // AppelWs.doInBackground.
            httpTransport.call(NAMESPACE + METHODNAME, envelope);

            System.out.println("info");
            // bodyIn holds the answer, and each of its properties is one ticket row; a body with 3
            // rows yields 3 Tickets.
            KvmSerializable result = (KvmSerializable)envelope.bodyIn;

            if(result.getPropertyCount()>0)
            {
                for(int i=0; i<result.getPropertyCount(); i++)
                {
                    SoapObject row = (SoapObject) result.getProperty(i);

                    Ticket unIncident = new Ticket();
                    if (row.getProperty("idBug").toString() != null) {
                        // This answer names the id idBug, e.g. idBug "17" gives setIdTicket(17). A
                        // non-numeric value throws and jumps to the catch below before any
                        // database change.
                        unIncident.setIdTicket(Integer.valueOf(row.getProperty("idBug").toString()));
                    }
                    if (row.getProperty("gravite").toString() != null) {
                        unIncident.setPriorite(row.getProperty("gravite").toString());
                    }
                    if (row.getProperty("date").toString() != null) {
                        unIncident.setDate(row.getProperty("date").toString());
                    }
                    if (row.getProperty("objet").toString() != null) {
                        unIncident.setObjet(row.getProperty("objet").toString());
                    }
                    if (row.getProperty("description").toString() != null) {
                        unIncident.setMessage(row.getProperty("description").toString());
                    }
                    if (row.getProperty("idRefBug").toString() != null) {
                        unIncident.setTicketNumero(row.getProperty("idRefBug").toString());
                    }
                    listResultats.add(unIncident);
                }
            }
            // The stored tickets are replaced only once the whole answer was read.
            mDataSource.deleteAllTicket();
            // An answer with no rows still reaches deleteAllTicket, which leaves the table empty.
            // If createTicket throws midway, the catch logs it and only the tickets written so far
            // remain.
            for (Ticket unIncident : listResultats) {
                mDataSource.createTicket(unIncident);
            }
        }catch(Exception e){
            Log.e("Erreur lors de l'envoi de la requête : ", e.toString());
        }
        return listResultats;

    }

    //fonction gérant la synchronisation de la bd cliente à la bd serveur
    public final ArrayList<Ticket> SynchronisationServeur() {
        // Runs on the AsyncTask thread and checks the network again there, so a connection lost
        // since onCreateView skips the request.
        ArrayList<Ticket> listResultats = new ArrayList<>();

        // The dialog's context, since getActivity() is null once the user has left the screen.
        ConnectivityManager connMgr = (ConnectivityManager)progression.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {

            // Fetches and stores the tickets. The list the screen shows is read back from the
            // database in onPostExecute.
            listResultats = executionRequeteTicket(URL, NAMESPACE, METHODNAME_LISTINCIDENTS, PARAMETRES_LISTINCIDENTS);

        }
        // The value returned is the listTickets field, which onPostExecute then replaces from the
        // database.
        return listTickets;
    }



}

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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import fr.miriza.miriza.R;
import fr.miriza.miriza.database.DataSource;
import fr.miriza.miriza.model.Ticket;
import fr.miriza.miriza.model.Utilisateur;


import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Fragment qui affiche les details d'un ticket et les actions de modification
 * et de suppression associées
 */

public class TicketDetailsFragment extends Fragment {

    //attributs
    //attributs du ticket
    String date;
    String objet;
    String gravite;
    String details;
    String idTicket;
    String idRefBug;

    //attributs pour la gestion de la navigation entre les fragments
    FragmentManager fragmentManager;
    BottomNavigationView navigationView;

    //elements de la base de données
    DataSource mDataSource;
    Utilisateur utilisateur;
    Ticket ticket;

    //elements de la base de connexion
    String URL;
    String NAMESPACE;
    ProgressDialog progression;
    Integer validation;
    final String METHODNAME_SUPPRESSION_TICKET = "ticket";
    /**
     * The order of these names matters: executionRequeteTicket binds index 0 to the email, 1 to
     * the password, 2 to "validation", and so on up to 7 for the subject, so reordering them sends
     * values under the wrong names.
     */
    final String[] PARAMETRES_TICKETS = {"email","password","validation","idRefBug","gravite","date","description","objet"};

    public TicketDetailsFragment() {
        // constructeur public empty
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_details, container, false);

        URL = getString(R.string.URL);
        NAMESPACE = getString(R.string.NAMESPACE);

        //récupération de l'utilisateur en base de données
        mDataSource = new DataSource(getActivity().getBaseContext());
        mDataSource.open();

        utilisateur = mDataSource.getUtilisateurConnected();

        //instanciation du gestionnaire de fragment pour la navigation
        fragmentManager = getParentFragmentManager();

        // Gère le bouton de retour arrière en dirigeant vers la liste des tickets
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                ListTicketsFragment listTicketsFragment = new ListTicketsFragment();
                transaction.add(listTicketsFragment,"ticketsList");
                transaction.replace(R.id.nav_host_fragment, listTicketsFragment);
                transaction.commit();
            }
        };
        // Passing this as the owner ties the callback to this fragment's lifecycle, so it stops
        // handling back presses once the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

        //instanciation du ticket actuel
        ticket = new Ticket();

        //récupération du ticket que l'on travaille lors du passage vers la vue
        if(getArguments().containsKey("date")) date = getArguments().getString("date");
        if(getArguments().containsKey("objet")) objet = getArguments().getString("objet");
        if(getArguments().containsKey("details")) details = getArguments().getString("details");
        if(getArguments().containsKey("gravite")) gravite = getArguments().getString("gravite");
        if(getArguments().containsKey("idTicket")) idTicket = getArguments().getString("idTicket");
        if(getArguments().containsKey("idRefBug")) idRefBug = getArguments().getString("idRefBug");
        ticket.setDate(date);
        ticket.setMessage(details);
        ticket.setObjet(objet);
        ticket.setPriorite(gravite);
        ticket.setTicketNumero(idRefBug);
        // idTicket must be present and numeric, or parseInt throws and the view is never built.
        ticket.setIdTicket(Integer.parseInt(idTicket));


        EditText detailsField = view.findViewById(R.id.editTextTextMultiLineDescription);
        EditText objetField = view.findViewById(R.id.editTextObjet);
        EditText dateField = view.findViewById(R.id.editTextDate);
        EditText numBugField = view.findViewById(R.id.editTextRefIncident);
        Spinner priorityDropdown = view.findViewById(R.id.priorite_spinner);
        numBugField.setText(idRefBug);
        dateField.setText(date);
        objetField.setText(objet);
        detailsField.setText(details);

        //création du spinner pour la sélection de la priorité
        ArrayAdapter<CharSequence> prioriteAdapter = ArrayAdapter.createFromResource(getContext(), R.array.priorite_array, android.R.layout.simple_spinner_item);
        prioriteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        priorityDropdown.setAdapter(prioriteAdapter);

        //création du bottomNavigationView pour la navigation entre les fragments
        navigationView = view.findViewById(R.id.navigation);
        navigationView.setOnNavigationItemSelectedListener(selectedListener);


        //réglage de la sélection par défaut du choix de priorité du format de ticket
        String[] criticiteList = {"Faible", "Normal", "Eleve"};
        int i = 0;
        while ( i < criticiteList.length ){
            // gravite must not be null here. The index picked is its position in criticiteList, so
            // this list must follow the order of priorite_array. If nothing matches, the spinner
            // stays on its first entry.
            if(gravite.equals(criticiteList[i])){
                priorityDropdown.setSelection(i);
            }
            i++;
        }
        // The priority is shown read-only here and is changed in ModifDetailsTicketFragment.
        priorityDropdown.setEnabled(false);
        return view;
    }

    //gestion du choix de l'onglet
    private BottomNavigationView.OnNavigationItemSelectedListener selectedListener = new BottomNavigationView.OnNavigationItemSelectedListener(){
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()){
                //cas pour la modification ou la suppression du ticket
                case R.id.modifier:
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    ModifDetailsTicketFragment fragmentTicket = new ModifDetailsTicketFragment();
                    transaction.add(fragmentTicket, "modifDetailsTicketFragment");
                    transaction.replace(R.id.nav_host_fragment,fragmentTicket);

                    //transmission du ticket actuel au prochain fragment à afficher
                    Bundle args = new Bundle();
                    args.putString("date",ticket.getDate());
                    args.putString("objet",ticket.getObjet());
                    args.putString("details",ticket.getMessage());
                    args.putString("gravite",ticket.getPriorite());
                    args.putString("idTicket",String.valueOf(ticket.getIdTicket()));
                    // The reference number goes out under the key "numBug", not the "idRefBug" key
                    // read in onCreateView.
                    args.putString("numBug",String.valueOf(ticket.getTicketNumero()));
                    fragmentTicket.setArguments(args);
                    transaction.commit();
                    break;
                case R.id.supprimer:
                    LaunchSuppression();
                    break;
                default:
                    return false;
            }
            return true;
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

    /**
     * An AsyncTask can be executed only once, so each tap on delete needs a new instance.
     */
    private void LaunchSuppression() {
        new AppelWs().execute();
    }

    //gestion de la connexion à la base externe
    public final Ticket SynchronisationServeur(){
        // This blank ticket is what is returned when the device is offline.
        Ticket ticketsMisAJour = new Ticket();
        // The dialog's context, since getActivity() is null once the user has left the screen.
        ConnectivityManager connectivityManager = (ConnectivityManager) progression.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, no request is made and validation keeps its previous value,
        // which is null if no call has run yet.
        if (networkInfo != null && networkInfo.isConnected()){
            //appel au Web Service TIckets
            ticketsMisAJour = executionRequeteTicket(URL,NAMESPACE,METHODNAME_SUPPRESSION_TICKET,PARAMETRES_TICKETS);
        }
        return ticketsMisAJour;
    }

    //GERE L'EXECUTION DE LA REQUETE SOAP
    public final Ticket executionRequeteTicket(String url, String namespace, String METHOD_NAME, String[] parametres)
    {
        SoapObject soapObject = new SoapObject(namespace, METHOD_NAME);
        try{
            soapObject.addProperty(parametres[0], utilisateur.getEmail());
            soapObject.addProperty(parametres[1], utilisateur.getPassword());
            soapObject.addProperty(parametres[2], "1");
            soapObject.addProperty(parametres[3], ticket.getTicketNumero());
            soapObject.addProperty(parametres[4], ticket.getPriorite());
            soapObject.addProperty(parametres[5], ticket.getDate());
            soapObject.addProperty(parametres[6], ticket.getMessage());
            soapObject.addProperty(parametres[7], ticket.getObjet());
        }catch (Exception e)
        {
            // If adding a property fails, the error is only logged and the request is still sent
            // with the properties added so far.
            Log.e("SupprimerTicket Fragment",e.toString());

        }

        SoapSerializationEnvelope enveloppe = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        enveloppe.setOutputSoapObject(soapObject);

        HttpTransportSE httpTransport = new HttpTransportSE(url);

        ////////////////////////// APPEL ENVELOPPE //////////////////////////
        validation = 0;
        try {
            // The SOAP action is the namespace and method name joined with nothing in between.
            httpTransport.call(namespace + METHOD_NAME, enveloppe);
            KvmSerializable reponse = (KvmSerializable) enveloppe.bodyIn;
            if(reponse.getPropertyCount()>0)
            {
                // When the reply holds several entries, the last one carrying a validation value
                // decides the result.
                for(int i=0; i<reponse.getPropertyCount(); i++)
                {
                    SoapObject row = (SoapObject) reponse.getProperty(i);
                    if (null!=row.getProperty("validation").toString()){
                        validation = Integer.valueOf(row.getProperty("validation").toString());
                    }
                }
            }

        } catch (Exception e)
        {
            Log.e("Erreur lors de l'envoi de la requête : ", e.toString());
        }
        // The ticket field is returned unchanged, so the server's answer reaches the caller only
        // through the validation field.
        return ticket;
    }

    private class AppelWs extends AsyncTask<String, String, Ticket> {
        @Override
        protected Ticket doInBackground(String... strings) {
            // This runs on the background thread; the message is shown by onProgressUpdate on the
            // UI thread.
            publishProgress("Suppression en cours...");
            // SynchronisationServeur runs off the UI thread, and its result is read by
            // onPostExecute only after it returns.
            return SynchronisationServeur();
        }

        @Override
        protected void onPreExecute() {
            progression = new ProgressDialog(getActivity());
            progression.setTitle("Suppression en cours");
            progression.show();
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            progression.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(Ticket ticket)
        {
            // The user left the screen while the task ran: its dialog went with the view.
            if (!isAdded()) return;
            progression.dismiss();
            // Only a validation value of 6 counts as a completed deletion. Any other value,
            // including the 0 set before the call or null when no call was made, leaves the user
            // on this screen with an error message.
            if(validation != null && validation==6) {
                Toast.makeText(getContext().getApplicationContext(), "L'incident a été supprimé", Toast.LENGTH_LONG).show();
                //retour sur la liste de tickets
                FragmentTransaction transactionListTickets = fragmentManager.beginTransaction();
                ListTicketsFragment listTicketFragment = new ListTicketsFragment();
                transactionListTickets.add(listTicketFragment,"ticketsList");
                transactionListTickets.replace(R.id.nav_host_fragment, listTicketFragment);
                transactionListTickets.commitAllowingStateLoss();
            } else {
                Toast.makeText(getContext().getApplicationContext(), "L'incident n'a pas été supprimé", Toast.LENGTH_LONG).show();
            }
        }
    }
}

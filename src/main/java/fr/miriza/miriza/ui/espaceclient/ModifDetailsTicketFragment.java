/*
 * Shows an existing ticket's fields for editing and sends the edited ticket to a SOAP web service.
 * onCreateView reads the date, subject, details, severity, ticket id and bug number from the
 * fragment arguments into the shared ticket field, fills the form and preselects the spinner by
 * matching the severity against tabGravite. The button copies the form back into that ticket and
 * starts AppelWs, whose background step runs SynchronisationServeur and then
 * executionRequeteTicket. The reply's validation value is stored in a field that onPostExecute
 * reads: 9 shows a success toast and returns to ListTicketsFragment, and anything else shows a
 * failure toast.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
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

public class ModifDetailsTicketFragment extends Fragment {

    String gravite;
    String date;
    String objet;
    String details;
    String idTicket;
    String numBug;
    FragmentManager fragmentManager;
    DataSource mDataSource;
    private Utilisateur utilisateur;
    private ListView myListView;
    private ArrayList<Ticket> listTickets;
    private TicketAdapter ticketAdapter;
    Ticket ticket;
    String textResult;
    String URL;
    String NAMESPACE;
    BottomNavigationView navigationView;

    private Button buttonModif;
    private int nbSelection = 0;
    private int valueItem = 0;
    /**
     * Written by executionRequeteTicket on the background thread and read by onPostExecute; it is
     * never reset, so a value from an earlier request stays if a later one gets no usable reply.
     */
    Integer validation;
    String idRefBug;

    /**
     * executionRequeteTicket adds PARAMETRES_TICKETS by index, so their order fixes which value
     * goes under which name: index 0 gets the email and index 7 the subject.
     */
    final String METHODNAME_MODIFICATION_TICKET = "ticket";
    final String[] PARAMETRES_TICKETS={"email","password","validation","idRefBug","gravite","date","description","objet"};
    ProgressDialog progression;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        URL = getString(R.string.URL);
        NAMESPACE = getString(R.string.NAMESPACE);
        View view = inflater.inflate(R.layout.fragment_modif_details_ticket, container, false);
        fragmentManager = getParentFragmentManager();
        // Back does not pop the back stack; it puts a new ListTicketsFragment into
        // nav_host_fragment.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ListTicketsFragment listeTicketsFragment = new ListTicketsFragment();
                // The same instance is both added under the tag "ticketsList" and placed in
                // nav_host_fragment by replace, in one transaction.
                fragmentTransaction.add(listeTicketsFragment, "ticketsList");
                fragmentTransaction.replace(R.id.nav_host_fragment, listeTicketsFragment);
                fragmentTransaction.commit();
            }

        };
        // Passing this as lifecycle owner ties the callback to the fragment, so it stops
        // intercepting back once the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
        mDataSource=new DataSource(getActivity().getBaseContext());
        mDataSource.open();
        // The connected user's email and password are what executionRequeteTicket sends with each
        // request.
        utilisateur = mDataSource.getUtilisateurConnected();
        buttonModif = view.findViewById(R.id.modifierDetail);
        final EditText editTextTextMultiLineDescription = view.findViewById(R.id.editTextTextMultiLineDescriptionModif);
        final EditText editTextObjet = view.findViewById(R.id.editTextObjetModif);
        final EditText editTextDate = view.findViewById(R.id.editTextDateModif);
        final EditText editTextNumIncident = view.findViewById(R.id.editTextNumIncident);
        Spinner prioriteSpinner=view.findViewById(R.id.prioritespinnerModif);
        ticket=new Ticket();
        // A missing key leaves its field null; idTicket and gravite are then used without a null
        // check when parsed and compared below.
        if(getArguments().containsKey("date")){
            date = getArguments().getString("date");
        }
        if(getArguments().containsKey("objet")){
            objet = getArguments().getString("objet");
        }
        if(getArguments().containsKey("details")){
            details = getArguments().getString("details");
        }
        if(getArguments().containsKey("gravite")){
            gravite = getArguments().getString("gravite");
        }
        if(getArguments().containsKey("idTicket")){
            idTicket = getArguments().getString("idTicket");
        }
        if(getArguments().containsKey("numBug")){
            numBug = getArguments().getString("numBug");
        }
        ticket.setDate(date);
        ticket.setTicketNumero(numBug);
        ticket.setObjet(objet);
        ticket.setPriorite(gravite);
        ticket.setMessage(details);
        // idTicket must hold a decimal integer, for example "42" gives 42.
        ticket.setIdTicket(Integer.parseInt(idTicket));
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(getContext(),R.array.priorite_array,android.R.layout.simple_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prioriteSpinner.setAdapter(spinnerArrayAdapter);
        // Selects the index whose label equals gravite, for example "Normal" selects 1; with no
        // match the spinner keeps its first item. This relies on priorite_array listing its
        // entries in the same order as tabGravite.
        for(int k=0;k<tabGravite.length;k++){
            if(gravite.equals(tabGravite[k])){
                prioriteSpinner.setSelection(k);
            }
        }


        buttonModif.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ticket.setDate(editTextDate.getText().toString());
                ticket.setObjet(editTextObjet.getText().toString());
                ticket.setMessage(editTextTextMultiLineDescription.getText().toString());
                // For an ArrayAdapter the item id is the position, so it indexes tabGravite
                // directly: the second entry gives 1 and sends "Normal".
                int selPosition = (int) prioriteSpinner.getSelectedItemId();
                ticket.setPriorite(tabGravite[selPosition]);
                // The bug number is not read back from editTextNumIncident, so the request always
                // carries the number from the arguments.
                LaunchModification();
            }
        });
        editTextNumIncident.setText(numBug);
        editTextDate.setText(date);
        editTextObjet.setText(objet);
        editTextTextMultiLineDescription.setText(details);
        return view;
    }


    // The dialog goes with the screen, even while its task still runs.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progression != null) {
            progression.dismiss();
        }
    }

    /**
     * execute() queues tasks on AsyncTask's default serial executor, so repeated clicks send one
     * request after another.
     */
    private void LaunchModification()
    {
        new AppelWs().execute();
    }

    /**
     * Labels sent as the priority; their index must match the spinner position.
     */
    String[] tabGravite = {"Faible","Normal","Eleve"};

    /**
     * The Ticket result is ignored by onPostExecute, which decides on the validation field
     * instead.
     */
    private class AppelWs extends AsyncTask<String,String,Ticket>{

        @Override
        protected Ticket doInBackground(String... strings) {
            // publishProgress hands the message to onProgressUpdate on the main thread, where the
            // dialog already exists.
            this.publishProgress("Modification en cours...");
            return SynchronisationServeur();
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground, so progression is set
            // before SynchronisationServeur reads its context.
            progression=new ProgressDialog(ModifDetailsTicketFragment.this.getActivity());
            progression.setTitle("Modification en cours");
            progression.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progression.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(Ticket ticket) {
            // The user left the screen while the task ran: its dialog went with the view.
            if (!isAdded()) return;
            progression.dismiss();
            // validation is null when no reply was ever parsed; only the value 9 counts as
            // success.
            if (validation != null && validation == 9) {
                Toast.makeText(getContext().getApplicationContext(), "L'incident a été modifié", Toast.LENGTH_LONG).show();
                FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                ListTicketsFragment listeTicketsFragment=new ListTicketsFragment();
                fragmentTransaction.add(listeTicketsFragment,"ticketsList");
                fragmentTransaction.replace(R.id.nav_host_fragment,listeTicketsFragment);
                // commitAllowingStateLoss lets the switch go through even after the activity has
                // saved its state, unlike the plain commit used on back.
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                Toast.makeText(getContext().getApplicationContext(), "L'incident n'a pas été modifié", Toast.LENGTH_LONG).show();
            }
        }
    }

    public Ticket SynchronisationServeur(){
        // The dialog's context, since getActivity() is null once the user has left the screen.
        ConnectivityManager cm = (ConnectivityManager) progression.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Ticket ticketRetour=new Ticket();
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active connection no request is sent: an empty Ticket is returned and validation
        // keeps its previous value.
        if (netInfo != null && netInfo.isConnected()) {
            ticketRetour=executionRequeteTicket(URL,NAMESPACE,METHODNAME_MODIFICATION_TICKET,PARAMETRES_TICKETS);
        }
        return ticketRetour;
    }

    /**
     * Builds the request from the connected user's credentials and the shared ticket's current
     * fields, then returns that same ticket field unchanged.
     */
    public Ticket executionRequeteTicket(String url, String nameSpace, String methodName, String[] parametres){
        SoapObject requeteSoap=new SoapObject(nameSpace,methodName);
        try {
            requeteSoap.addProperty(parametres[0],utilisateur.getEmail());
            requeteSoap.addProperty(parametres[1],utilisateur.getPassword());
            // The validation property is always sent as the fixed string "8".
            requeteSoap.addProperty(parametres[2],"8");
            requeteSoap.addProperty(parametres[3],ticket.getTicketNumero());
            requeteSoap.addProperty(parametres[4],ticket.getPriorite());
            requeteSoap.addProperty(parametres[5],ticket.getDate());
            requeteSoap.addProperty(parametres[6],ticket.getMessage());
            requeteSoap.addProperty(parametres[7],ticket.getObjet());
        }
        catch (Exception ex) {
            Log.e("ModifDetailsTicket Fragment",ex.toString());
        }
        SoapSerializationEnvelope enveloppe = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        enveloppe.setOutputSoapObject(requeteSoap);
        HttpTransportSE httpTransport = new HttpTransportSE(url);
        try {
            // The SOAP action is the namespace followed directly by the method name "ticket".
            httpTransport.call(nameSpace + methodName, enveloppe);
            KvmSerializable reponse = (KvmSerializable) enveloppe.bodyIn;
            SoapObject row;
            // Each child of the response body is cast to SoapObject and its validation read; with
            // several rows the last one wins, and a failed cast or parse jumps to the catch,
            // leaving validation as it was.
            if(reponse.getPropertyCount()>0){
                for(int compteur=0;compteur<reponse.getPropertyCount();compteur++){
                    row= (SoapObject) reponse.getProperty(compteur);
                    if(row.getProperty("validation").toString()!=null)
                        validation=Integer.valueOf(row.getProperty("validation").toString());
                }
            }
        }
        catch (Exception ex) {
            Log.e("Erreur lors de l'envoi de la requête : ", ex.toString());
        }
        return  ticket;
    }
}

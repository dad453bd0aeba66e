/*
 * Builds a support ticket from a form and sends it to a SOAP service on an AsyncTask. Afterwards
 * it either returns to the ticket list or reports that creation failed. A button click fills the
 * ticket field and starts the task. onPreExecute creates the progress dialog in progression, and
 * the background step needs that dialog's context. The request reads the ticket and the connected
 * user and writes the validation field, which onPostExecute checks for the value 5. These fields
 * are shared between the main thread and the worker thread, so the order of the task callbacks
 * must hold.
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
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fr.miriza.miriza.R;
import fr.miriza.miriza.database.DataSource;
import fr.miriza.miriza.model.Ticket;
import fr.miriza.miriza.model.Utilisateur;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CreerTicketFragment extends Fragment {

    FragmentManager fragmentManager;
    private Button buttonCreate;
    /**
     * Rebuilt by each click on the main thread, then read by the background request through
     * executionRequeteTicket.
     */
    Ticket ticket;
    private Utilisateur utilisateur;
    /**
     * Must exist before SynchronisationServeur runs, because it takes its ConnectivityManager from
     * this dialog's context.
     */
    ProgressDialog progression;

    String URL;
    String NAMESPACE;
    final String METHODNAME_CREATE_TICKET ="ticket";
    /**
     * Used by index 0 to 7 in executionRequeteTicket, so this order must match the order of the
     * values added there.
     */
    final String PARAMETRES_TICKETS[] = {"email", "password","validation","idRefBug","gravite","date","description","objet"};
    /**
     * Filled from the server response; onPostExecute treats 5 as success and anything else,
     * including null, as failure.
     */
    Integer validation;
    String gravite;
    DataSource mDataSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // SOAP calls use URL as the endpoint and NAMESPACE plus the method name as the action.
        URL = getString(R.string.URL);
        NAMESPACE = getString(R.string.NAMESPACE);

        View root = inflater.inflate(R.layout.fragment_creer_ticket, container, false);
        fragmentManager = getParentFragmentManager();

        // Back leads explicitly to a fresh ticket list, whatever the back stack holds.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ListTicketsFragment fragmentTicketsList = new ListTicketsFragment();
                fragmentTransaction.add(fragmentTicketsList,"ticketsList");
                fragmentTransaction.replace(R.id.nav_host_fragment,fragmentTicketsList);
                fragmentTransaction.commit();

            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
        //récupération des valeurs de base de données
        mDataSource = new DataSource(getActivity().getBaseContext());
        mDataSource.open();

        // recupération de l'utilisateur connecté pour l'envoi du ticket
        utilisateur = mDataSource.getUtilisateurConnected();
        buttonCreate = root.findViewById(R.id.buttonCreate);
        EditText editTextTextMultiLineDescription = root.findViewById(R.id.editTextTextMultiLineDescriptionCreer);
        EditText editTextObjet = root.findViewById(R.id.editTextObjetCreer);
        EditText editTextDate = root.findViewById(R.id.editTextDateCreer);
        Spinner dropDown = root.findViewById(R.id.prioritespinnerCreer);

        // Ajoutez la date actuelle comme valeur par défaut
        Date date = new Date();
        // Defaults to today as a four-digit year, month and day joined by hyphens; the user may
        // edit it.
        editTextDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));

        // Choix de la priorité, utilisation d'une liste déroulante depuis ressources strings.xml
        final String[] tabGravite = new String[3];
        // The sent priority comes from this array, indexed by spinner position, not from the
        // displayed resource text; position 1 sends "Normal".
        tabGravite[0] = "Faible";
        tabGravite[1] = "Normal";
        tabGravite[2] = "Eleve";

        //remplir spinner depuis strings.xml
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.priorite_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dropDown.setAdapter(adapter);

        buttonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Ticket per click, so fields from an earlier attempt never carry over.
                ticket = new Ticket();
                ticket.setDate(editTextDate.getText().toString());
                ticket.setObjet(editTextObjet.getText().toString());
                ticket.setMessage(editTextTextMultiLineDescription.getText().toString());
                // Remplir la requête avec la valeur choisi par l'utilisateur
                int position = dropDown.getSelectedItemPosition();
                ticket.setPriorite(tabGravite[position]);
                // Each click starts another task, whatever the state of a previous one.
                launchCreation();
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

    //lancement de l'enregistrement sur appel Web Service
    private void launchCreation() {
        // AsyncTask.execute runs tasks one after another on the shared serial executor.
        new AppelWs().execute();
    }

    //fonction permettant d'envoyer le ticket au serveur
    public final Ticket SynchronisationServeur(){
        // This local shadows the field: when offline, an empty ticket is returned and validation
        // keeps whatever value it already had.
        Ticket ticket = new Ticket();
        //Controle de la connexion
        // The dialog's context, since getActivity() is null once the user has left the screen.
        ConnectivityManager cm = (ConnectivityManager) progression.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if(isConnected) {
            //On envoie la création du ticket sous la forme d'une requetre SOAP.
            ticket = executionRequeteTicket(URL, NAMESPACE, METHODNAME_CREATE_TICKET, PARAMETRES_TICKETS);
        }
        return ticket;
    }

    public final Ticket executionRequeteTicket(String URL,String NAMESPACE,String METHODNAME,String[] PARAMETRE) {

        SoapObject request = new SoapObject(NAMESPACE,METHODNAME);

        // If utilisateur is null, the first line throws before any property is added; the catch
        // only logs it, and the request is still sent.
        try{
            request.addProperty(PARAMETRE[0],utilisateur.getEmail());
            request.addProperty(PARAMETRE[1],utilisateur.getPassword());
            // validation and idRefBug are always sent as the string "0".
            request.addProperty(PARAMETRE[2],"0");
            request.addProperty(PARAMETRE[3],"0");
            request.addProperty(PARAMETRE[4], ticket.getPriorite());
            request.addProperty(PARAMETRE[5],ticket.getDate());
            request.addProperty(PARAMETRE[6],ticket.getMessage());
            request.addProperty(PARAMETRE[7],ticket.getObjet());

        } catch (Exception e){
            Log.e("CreerTicket Fragment",e.toString());
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(NAMESPACE+METHODNAME,envelope);

            // If bodyIn is not a KvmSerializable, the cast throws, is caught below and only
            // logged, leaving validation unchanged.
            KvmSerializable sObj = (KvmSerializable) envelope.bodyIn;

            if(sObj.getPropertyCount()>0){
                // Each row overwrites validation, so the last row wins; with row values 0 then 5,
                // validation ends at 5.
                for (int i = 0; i < sObj.getPropertyCount();i++){
                    SoapObject row = (SoapObject) sObj.getProperty(i);
                    if(row.getProperty("validation").toString()!=null) {
                        validation = Integer.valueOf(row.getProperty("validation").toString());
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e("Erreur lors de l'envoi de la requête : ", e.toString());
        }
        // Returns the form-filled ticket field, not anything read from the response.
        return ticket;
    }

    private class AppelWs extends AsyncTask<String,String,Ticket> {

        @Override
        protected Ticket doInBackground(String... strings) {
            // publishProgress hands the text to onProgressUpdate on the main thread, where the
            // dialog may be touched.
            publishProgress("Création en cours...");
            return SynchronisationServeur();
        }

        @Override
        protected void onPreExecute(){
            // Runs on the main thread before doInBackground, which is why the background code can
            // rely on progression.
            progression = new ProgressDialog(getActivity());
            progression.setTitle("Création en cours");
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
            // Dismissed before the result is checked, so the dialog closes on success and on
            // failure alike.
            progression.dismiss();
            // validation reste null si le serveur n'a pas répondu
            if (validation != null && validation==5)
            {
                Toast.makeText(getContext().getApplicationContext(),
                        "L'incident a été créé", Toast.LENGTH_LONG).show();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ListTicketsFragment fragmentTicketsList = new ListTicketsFragment();
                fragmentTransaction.add(fragmentTicketsList,"ticketsList");
                fragmentTransaction.replace(R.id.nav_host_fragment,fragmentTicketsList);
                // The task can finish after the activity saved its state; commit would then throw
                // IllegalStateException, while this variant goes ahead anyway.
                fragmentTransaction.commitAllowingStateLoss();
            }
            else
            {
                // Also shown when offline or when the request failed, since validation is then not
                // 5.
                Toast.makeText(getContext().getApplicationContext(),
                        "L'incident n'a pas été créé", Toast.LENGTH_LONG).show();
            }
        }
    }
}

/*
 * Logs a user in against a SOAP web service and, on success, stores the credentials locally and
 * swaps in the connected screen. A click on the login button starts the inner AsyncTask. Its
 * onPreExecute shows a progress dialog on the main thread, doInBackground checks the network and
 * sends the typed email and password, and onPostExecute acts on the integer the service returns.
 * Any non-zero answer counts as success, while zero, no network or a failed call lead to a toast
 * instead. The dialog is shared through a field, so it has to exist before the background step
 * reads its context.
 */
package fr.miriza.miriza.ui.espaceclient;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import fr.miriza.miriza.R;
import fr.miriza.miriza.database.DataSource;
import fr.miriza.miriza.model.Utilisateur;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EspaceClientFragment extends Fragment {

    private EspaceClientViewModel espaceClientViewModel;

    private EditText username;
    private EditText password;
    private Button buttonSend;
    /**
     * Opened in onCreateView and used by onPostExecute to replace the stored user.
     */
    DataSource mDataSource;
    String URL;
    String NAMESPACE;
    FragmentManager fragmentManager;
    /**
     * Created anew by onPreExecute for each run; SynchronisationServeur reads its context on the
     * background thread, so it must be set before that step runs.
     */
    ProgressDialog progression;

    final String METHODNAME_VERIFICATION_AUTHENTE = "verificationAuthente";
    /**
     * Property names of the SOAP request, in order: index 0 gets the username field, index 1 the
     * password field.
     */
    final String[] PARAMETRES_VERIFICATION = { "email", "password" };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        URL = getString(R.string.URL);
        NAMESPACE = getString(R.string.NAMESPACE);
        espaceClientViewModel =
                new ViewModelProvider(this).get(EspaceClientViewModel.class);
        View root = inflater.inflate(R.layout.fragment_espace_client, container, false);

        fragmentManager = getParentFragmentManager();
        username = root.findViewById(R.id.username);
        password = root.findViewById(R.id.password);
        mDataSource = new DataSource(getActivity().getBaseContext());
        mDataSource.open();

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL comes from the Enter key; returning true marks both actions as handled,
                // so the keyboard's done key neither submits nor moves focus, and only the button
                // starts a login.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    return true;
                }
                return false;
            }
        });

        buttonSend = root.findViewById(R.id.login);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                launchVerification();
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

    private void launchVerification() {
        // A fresh task per click, since an AsyncTask instance can be executed only once.
        new AppelWs().execute();
    }

    public final Integer SynchronisationServeur() {
        Integer resultat = 0;
        // The dialog's context, since getActivity() is null once the user has left the screen.
        ConnectivityManager connMgr = (ConnectivityManager)progression.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Offline, the call is skipped and 0 is returned, which onPostExecute treats as a failed
        // login.
        if (networkInfo != null && networkInfo.isConnected()) {
            resultat = executionVerificationAuthente(URL, NAMESPACE, METHODNAME_VERIFICATION_AUTHENTE, PARAMETRES_VERIFICATION);

        }
        return resultat;
    }

    public final Integer executionVerificationAuthente(String pURL, String pNAMESPACE, String pMETHODNAME, String[] pPARAMETRES) {
        // Stays 0 unless the service answers with a parseable number, so a network error, a SOAP
        // fault or a non-numeric reply all read as a refusal.
        Integer result = 0;
        SoapObject request = new SoapObject(pNAMESPACE, pMETHODNAME);

        try{
            // Runs on the background thread and reads the text fields as they are at that moment.
            request.addProperty(pPARAMETRES[0], username.getText().toString());
            request.addProperty(pPARAMETRES[1], password.getText().toString());
        } catch (Exception ex) {
            Log.e("Authente Fragment", ex.toString());
        }

        SoapSerializationEnvelope envelope =
                new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(pURL);

        SoapPrimitive resultSoap;
        try {
            // The SOAP action is the namespace and the method name joined with no separator.
            transport.call(pNAMESPACE + pMETHODNAME, envelope);
            resultSoap = (SoapPrimitive) envelope.getResponse();
            // The reply is read as a decimal string: "1" gives 1 and a successful login, while
            // "ok" throws NumberFormatException, which the catch below logs, leaving 0.
            result = Integer.valueOf(resultSoap.toString());
        } catch (Exception ex) {
            Log.e("Erreur lors de l'envoi de la requête : ", ex.toString());
        }
        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_connect_drawer, menu);
    }

    private class AppelWs extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            publishProgress("Vérification en cours...");

            return SynchronisationServeur();
        }

        @Override
        protected void onPreExecute() {
            progression = new ProgressDialog(getActivity());
            progression.setTitle("Vérification en cours");
            progression.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progression.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismissed first, so the dialog goes away whatever the outcome.
            progression.dismiss();
            if (result != 0) {
                // Only one user is kept: the previous one is removed before the new one is stored
                // as connected.
                mDataSource.deleteUtilisateur();
                Utilisateur newUtilisateur = new Utilisateur();
                newUtilisateur.setEmail(username.getText().toString());
                newUtilisateur.setPassword(password.getText().toString());
                newUtilisateur.setUtilisateurConnect("true");
                mDataSource.createUtilisateur(newUtilisateur);
                // The fragment may be detached by now; without a context the user is still stored
                // but the screen is not changed.
                if (getContext() != null && getContext().getApplicationContext() != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    ConnectFragment connectFragment = new ConnectFragment();
                    transaction.add(connectFragment, "connectFragment");
                    transaction.replace(R.id.nav_host_fragment, connectFragment);
                    // commitAllowingStateLoss lets the swap run even after the activity has saved
                    // its state, where commit would throw.
                    transaction.commitAllowingStateLoss();
                }
            } else if (getContext() != null) {
                Toast.makeText(getContext().getApplicationContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            }
        }
    }
}

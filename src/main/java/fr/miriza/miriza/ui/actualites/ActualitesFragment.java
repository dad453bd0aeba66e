package fr.miriza.miriza.ui.actualites;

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
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import fr.miriza.miriza.ActualiteAdapter;
import fr.miriza.miriza.R;
import fr.miriza.miriza.database.DataSource;
import fr.miriza.miriza.model.Actualite;
import fr.miriza.miriza.model.Version;

import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Shows the news list. Online, it syncs from the SOAP service in the background and then reloads
 * from SQLite. Offline, it shows only what SQLite already holds.
 */
public class ActualitesFragment extends Fragment {

    private ActualitesViewModel actualitesViewModel;
    DataSource mDataSource;
    String URL;
    String NAMESPACE;
    String textResult;

    private int nbSelection = 0;
    private int valueItem = 0;

    private ListView myListView;

    private ArrayList<Actualite> listActualites;
    private ActualiteAdapter actualiteAdapter;
    ProgressDialog progression;

     final String METHODNAME_ACTUALITES  = "listActualites";
     final String[] PARAMETRES_ACTUALITES = {};

    final String METHODNAME_ACTUALITE_VERSION = "verificationVersion";
    final String[] PARAMETRES_ACTUALITE_VERSION = {};

    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        URL = getString(R.string.URL);
        NAMESPACE = getString(R.string.NAMESPACE);

        //Sert au changement de fragment lors du clic sur une actualité.
        final FragmentManager fragmentManager = getParentFragmentManager();

        mDataSource = new DataSource(getActivity().getBaseContext());
        mDataSource.open();

        actualitesViewModel = new ViewModelProvider(this).get(ActualitesViewModel.class);
        View root = inflater.inflate(R.layout.fragment_actualites, container, false);

        myListView = root.findViewById(R.id.myListActualites);

        // A null version number means no version row exists yet. Row 1 is seeded with "0", so the
        // first online sync sees a different server version and downloads the list.
        if (mDataSource.getVersionActualite().getNumVersion() == null) {
            Version version = new Version();
            version.setDateVersion(new Date());
            version.setNumVersion("0");
            version.setIdVersion(1);
            version.setNomVersion("listeActualite");
            mDataSource.createVersion(version);
        }

        //Vérification de la connexion internet
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo(); //Retourne des informations détaillées sur le réseau actuellement actif
        // A null active network counts as offline.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        //Si la connexion internet n'est pas active on affiche la liste de la BDD SQLite : on alimente la liste.
        if (!isConnected) {
            // Offline, no request is made and the list comes only from the local table.
            if (mDataSource.getVersionActualite().getNumVersion() != null) {
                listActualites = mDataSource.getAllActualites();
                actualiteAdapter = new ActualiteAdapter(getActivity(), R.layout.content_actualite_details, listActualites);
                myListView.setAdapter(actualiteAdapter);
            }
        } else {
            // Online, the list is filled later in onPostExecute, after the sync.
            LaunchActualise();
        }

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, android.view.View view, int position, long id) {
                final Actualite actualite = (Actualite) adapterView.getItemAtPosition(position);

                //Changement de fragment.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ActualiteDetailsFragment actualiteDetailsFragment = new ActualiteDetailsFragment();
                ft.add(actualiteDetailsFragment, "actualitesDetails");

                // The clicked item is read again from SQLite by its id, so the details show the
                // stored values.
                Actualite actualiteDetails = mDataSource.getActualite(String.valueOf(actualite.getIdActualite()));

                Bundle bundle = new Bundle();
                bundle.putString("date", actualiteDetails.getDate());
                bundle.putString("titre", actualiteDetails.getTitre());
                bundle.putString("details", actualiteDetails.getDetails());
                bundle.putString("auteur", actualiteDetails.getAuteur());

                actualiteDetailsFragment.setArguments(bundle);

                ft.replace(R.id.nav_host_fragment, actualiteDetailsFragment);
                ft.commit();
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

    private void LaunchActualise()
    {
        AppelWs appelWs = new AppelWs();
        appelWs.execute();
    }

    /**
     * Calls a parameterless SOAP 1.1 method that answers with one primitive. The SOAPAction is
     * namespace and method name joined with no separator. On any error it logs and returns the
     * previous textResult, which is null before the first success.
     */
    public final String executionRequeteVersion(String urlWs, String namespace, String methodName, String[] param) {

        //Création du soapobject
        SoapObject request = new SoapObject(namespace, methodName);
        //Création de l'enveloppe
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //Ajout de la requete à l'enveloppe
        envelope.setOutputSoapObject(request);
        //Création du http transport
        HttpTransportSE transport = new HttpTransportSE(urlWs);

        try {
            transport.call(namespace + methodName, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            textResult = response.toString();
        } catch (Exception e) {
            Log.e("Erreur lors de l'envoi de la requête : ", e.toString());
        }
        return textResult;
    }

    /**
     * Fetches the list without touching SQLite. It is used only to check that the server has at
     * least one item before the local table is cleared. Any error yields the items read so far,
     * possibly none.
     */
    public final ArrayList<Actualite> verificationRequeteActualite(String urlWs, String namespace, String methodName, String[] nameArg) {

        ArrayList<Actualite> listActualites = new ArrayList<>();

        //Création du soapobject
        SoapObject request = new SoapObject(namespace, methodName);

        //Création de l'enveloppe
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        //Ajout de la requete à l'enveloppe
        envelope.setOutputSoapObject(request);

        //Création du http transport
        HttpTransportSE transport = new HttpTransportSE(urlWs);

        try {
            transport.call(namespace + methodName, envelope);
            KvmSerializable ks = (KvmSerializable) envelope.bodyIn;

            //On vérifie qu'elle n'est pas vide avant de la parcourir (évite une erreur).
            if (ks.getPropertyCount() > 0) {
                for (int i = 0; i < ks.getPropertyCount(); i++) {
                    // Each body property must be a complex object holding idActualite, titre,
                    // details, date and auteur. A non-numeric idActualite throws, and the catch
                    // returns only the items read before it.
                    SoapObject soapObject = (SoapObject) ks.getProperty(i);
                    Actualite actualite = new Actualite();
                    if (soapObject.getProperty("idActualite").toString() != null) {
                        actualite.setIdActualite(Integer.valueOf(soapObject.getProperty("idActualite").toString()));
                    }

                    if (soapObject.getProperty("titre").toString() != null) {
                        actualite.setTitre(soapObject.getProperty("titre").toString());
                    }

                    if (soapObject.getProperty("details").toString() != null) {
                        actualite.setDetails(soapObject.getProperty("details").toString());
                    }

                    if (soapObject.getProperty("date").toString() != null) {
                        actualite.setDate(soapObject.getProperty("date").toString());
                    }

                    if (soapObject.getProperty("auteur").toString() != null) {
                        actualite.setAuteur(soapObject.getProperty("auteur").toString());
                    }

                    listActualites.add(actualite);

                }

            }

        } catch (Exception e) {
            Log.e("Erreur lors de l'envoi de la requête : ", e.toString());
        }
        return listActualites;
    }

    /**
     * Same request and parsing as verificationRequeteActualite, but each item is inserted as it is
     * read. A failure midway leaves the earlier items stored and drops the rest.
     */
    public final ArrayList<Actualite> executionRequeteActualite(String urlWs, String namespace, String methodName, String[] nameArg) {

        ArrayList<Actualite> listActualites = new ArrayList<>();

        //Création du soapobject
        SoapObject request = new SoapObject(namespace, methodName);

        //Création de l'enveloppe
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        //Ajout de la requete à l'enveloppe
        envelope.setOutputSoapObject(request);

        //Création du http transport
        HttpTransportSE transport = new HttpTransportSE(urlWs);

        try {
            transport.call(namespace + methodName, envelope);
            KvmSerializable ks = (KvmSerializable) envelope.bodyIn;

            if (ks.getPropertyCount() > 0) {
                for (int i = 0; i < ks.getPropertyCount(); i++) {
                    SoapObject soapObject = (SoapObject) ks.getProperty(i);
                    Actualite actualite = new Actualite();

                    if (soapObject.getProperty("idActualite").toString() != null) {
                        actualite.setIdActualite(Integer.valueOf(soapObject.getProperty("idActualite").toString()));
                    }

                    if (soapObject.getProperty("titre").toString() != null) {
                        actualite.setTitre(soapObject.getProperty("titre").toString());
                    }

                    if (soapObject.getProperty("details").toString() != null) {
                        actualite.setDetails(soapObject.getProperty("details").toString());
                    }

                    if (soapObject.getProperty("date").toString() != null) {
                        actualite.setDate(soapObject.getProperty("date").toString());
                    }

                    if (soapObject.getProperty("auteur").toString() != null) {
                        actualite.setAuteur(soapObject.getProperty("auteur").toString());
                    }

                    // The insert happens before the item is added to the returned list.
                    mDataSource.createActualite(actualite);

                    listActualites.add(actualite);

                }


            }
        } catch (Exception e) {
            Log.e("Erreur lors de l'envoi de la requête : ", e.toString());
        }


        return listActualites;
    }


    /**
     * doInBackground runs off the main thread. The other callbacks run on the main thread, which
     * is why the dialog and the list are handled there.
     */
    private class AppelWs extends AsyncTask<String,String, ArrayList<Actualite>> {

        @Override
        protected ArrayList<Actualite> doInBackground(String... strings) {
            //Affiche une zone de progression commme ça animation ou autre puisque c'est le Sync asyncrone.
            publishProgress("Récupération en cours...");
            return SynchronisationServeur();
        }

        //Avant le traitement
        @Override
        protected void onPreExecute() {
            progression = new ProgressDialog(getActivity());
            progression.setTitle("Récupération en cours");
            progression.show();
        }

        //Au cours du traitement.
        @Override
        protected void onProgressUpdate(String... values) {
            // values[0] is the single message published in doInBackground.
            progression.setMessage(values[0]);
        }

        //A la fin de la requête.
        @Override
        protected void onPostExecute(ArrayList<Actualite> result) {
            // The user left the screen while the sync ran: its dialog went with the view.
            if (!isAdded()) return;
            // The returned list is ignored and the whole table is reloaded. The screen therefore
            // shows local data even when the sync was skipped or failed.
            listActualites = mDataSource.getAllActualites();
            actualiteAdapter = new ActualiteAdapter(getActivity(), R.layout.content_actualite_details, listActualites);
            myListView.setAdapter(actualiteAdapter);
            progression.dismiss();
        }
    }

    /**
     * Runs on the AppelWs background thread. The list is downloaded only when the server version
     * differs from the stored one and the server list is not empty.
     */
    public final ArrayList<Actualite> SynchronisationServeur(){
        ArrayList<Actualite> listActualites = new ArrayList<>();
        ArrayList<Actualite> listActualiteServeur = new ArrayList<>();

        //Vérification de la connexion internet
        // The dialog's context, since getActivity() is null once the user has left the screen.
        ConnectivityManager cm = (ConnectivityManager) progression.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo(); //Retourne des informations détaillées sur le réseau actuellement actif
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        //Si la connexion internet est active : on alimente la liste à partir du serveur.
        if (isConnected) {
            //Récupération de la version pour la comparer avec celle en BDD SQLite :
            // doublon inutile sinon.
            String retourVersion = executionRequeteVersion(URL, NAMESPACE, METHODNAME_ACTUALITE_VERSION, PARAMETRES_ACTUALITE_VERSION);
            System.out.println("Informations double connexion :" + retourVersion);

            //Si nouvelle version dans le serveur
            if (retourVersion != null && !retourVersion.equals(mDataSource.getVersionActualite().getNumVersion())) {

                listActualiteServeur = verificationRequeteActualite(URL, NAMESPACE, METHODNAME_ACTUALITES, PARAMETRES_ACTUALITES);
                //S'il n'y a pas d'actualités sur le webservice, on ne vide pas la BDD SQLite !!
                if (listActualiteServeur.size() != 0) {

                    //On vide la table actualités sur la base SQLite
                    mDataSource.deleteAllActualite();

                    // Second download of the same list. This one writes each item to the table
                    // that was just cleared.
                    listActualites = executionRequeteActualite(URL, NAMESPACE, METHODNAME_ACTUALITES, PARAMETRES_ACTUALITES);

                    //On modifie la version de la table version.
                    Version version = new Version();
                    // The stored version changes only on this path, and only when the whole list
                    // was stored. A later sync against the same server version downloads nothing.
                    version.setNumVersion(retourVersion);
                    // Reusing the current row id makes this an update of the existing version row.
                    version.setIdVersion(mDataSource.getVersionActualite().getIdVersion());
                    if (listActualites.size() == listActualiteServeur.size()) {
                        mDataSource.updateVersionActualite(version);
                    }

                }
            }
        }
        // The result is empty when offline, when the version is unchanged, when the version
        // request failed or when the server list was empty.
        return listActualites;
    }

}

/*
 * Shows the connected user's documents, refreshing them from a SOAP service when a network is
 * available and falling back to the local store offline. onCreateView makes sure a version record
 * exists, then either starts the inner AsyncTask or fills the list straight from DataSource. The
 * task fetches the list with the stored email and password, replaces the stored documents with it,
 * and on the main thread rebuilds the adapter from the store. A tap on a document downloads it on
 * a separate thread, waits for it, and reports whether the file is in the Downloads folder.
 */
package fr.miriza.miriza.ui.espaceclient;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import fr.miriza.miriza.DocumentAdapter;
import fr.miriza.miriza.R;
import fr.miriza.miriza.database.DataSource;
import fr.miriza.miriza.model.Document;
import fr.miriza.miriza.model.Utilisateur;
import fr.miriza.miriza.model.Version;
import fr.miriza.miriza.thread.ThreadDownloadDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ListDocumentsFragment extends Fragment {

    final String METHODNAME_LISTDOCUMENTS = "listDocuments";
    /**
     * Property names for the listDocuments request: index 0 is filled with the connected user's
     * email, index 1 with the password.
     */
    final String[] PARAMETRES_LISTDOCUMENTS = { "email", "password" };
    /**
     * Base address handed to the download thread, kept apart from the SOAP endpoint in URL.
     */
    String URL_DOCUMENTS;
    FragmentManager fragmentManager;

    private ArrayList<Document> listDocuments;
    /**
     * Set by executionRequeteVersion on each successful reply and returned by it; a failed call
     * leaves the previous value in place.
     */
    String textResult;
    private ListView myListView;
    private int valueItem = 0;
    DataSource mDataSource;
    /**
     * Read from the store once per view; it supplies the credentials for both the document request
     * and the download.
     */
    private Utilisateur utilisateur;
    String URL;
    String NAMESPACE;
    private DocumentAdapter documentAdapter;
    ProgressDialog progression;

    private int nbSelection = 0;
    BottomNavigationView navigationView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        URL = getString(R.string.URL);
        NAMESPACE = getString(R.string.NAMESPACE);
        URL_DOCUMENTS = getString(R.string.URL_DOCUMENTS);

       //objet racine

        View root = inflater.inflate(R.layout.fragment_list_documents, container, false);

        //objet manager
        fragmentManager = getParentFragmentManager();
        // Back is intercepted: instead of leaving, it replaces this screen with a new copy of
        // itself, which runs the whole load again.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                ListDocumentsFragment listDocumentsFragment = new ListDocumentsFragment();
                transaction.add(listDocumentsFragment, "documentsList");
                transaction.replace(R.id.nav_host_fragment, listDocumentsFragment);
                transaction.commit();
            }
        };

        // Bound to this fragment's lifecycle, so the callback only acts while the fragment is
        // started and is removed once it is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

        mDataSource = new DataSource(getActivity().getBaseContext());
        mDataSource.open();

        utilisateur = mDataSource.getUtilisateurConnected();

        myListView = root.findViewById(R.id.myListDocuments);

        // A version with no number means none is stored yet; one numbered "0", named
        // listeDocuments and with id 1, is created.
        if (mDataSource.getVersionActualite().getNumVersion() == null) {
            Version versionActualite = new Version();
            versionActualite.setDateVersion(new Date());
            versionActualite.setNumVersion("0");
            versionActualite.setIdVersion(1);
            versionActualite.setNomVersion("listeDocuments");
            mDataSource.createVersion(versionActualite);
        }

        ConnectivityManager connMgr = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Online, the adapter is set later by the task; offline, it is set here from the stored
        // documents, and only when the stored version has a number.
        if (networkInfo != null && networkInfo.isConnected()) {
            LaunchActualise();
        } else {
            if (mDataSource.getVersionActualite().getNumVersion() != null) {
                listDocuments = mDataSource.getAllDocuments();
                documentAdapter = new DocumentAdapter(getActivity(), R.layout.content_document_details, listDocuments);
                myListView.setAdapter(documentAdapter);
            }
        }

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the Document the adapter holds at that position.
                Document selectedDocument = (Document) parent.getItemAtPosition(position);
                ConnectivityManager connMgr = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // Offline, a tap does nothing and shows no message.
                if (networkInfo != null && networkInfo.isConnected()) {
                    ThreadDownloadDocument threadDownloadDocument = new ThreadDownloadDocument(utilisateur, selectedDocument.getNomDocument(), URL_DOCUMENTS);
                    Thread thread = new Thread(threadDownloadDocument);
                    thread.start();
                    try {
                        // join waits on the calling thread until the download has finished, so the
                        // file check below sees its outcome.
                        thread.join();
                    } catch (InterruptedException e) {
                        Log.e("ListDocumentsFragment", e.toString());
                    }
                    // The file is looked up by the document's name in the public Downloads folder:
                    // a document named report.pdf is expected at Download/report.pdf on external
                    // storage.
                    String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + selectedDocument.getNomDocument();
                    File file = new File(path);
                    if (file.exists()) {
                        Toast.makeText(getContext().getApplicationContext(),"Le document est présent dans Download", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext().getApplicationContext(),"Erreur", Toast.LENGTH_LONG).show();
                    }
                }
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

    /**
     * A new task per call, since an AsyncTask instance can be executed only once.
     */
    private void LaunchActualise() {
        new AppelWs().execute();
    }


    /**
     * Sends the method with no properties and returns the reply as text.
     */
    public final String executionRequeteVersion(String pURL, String pNAMESPACE, String pMETHODNAME, String[] pPARAMETRES) {

        SoapObject request = new SoapObject(pNAMESPACE, pMETHODNAME);

        SoapSerializationEnvelope envelope =
                new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(pURL);

        SoapPrimitive resultSoap;
        try {

            transport.call(pNAMESPACE + pMETHODNAME, envelope);
            resultSoap = (SoapPrimitive) envelope.getResponse();
            // On any exception textResult is not touched, so the method returns the value of an
            // earlier call, or null if none succeeded.
            textResult = resultSoap.toString();

        } catch (Exception ex) {
            Log.e("Erreur lors de l'envoi de la requête : ", ex.toString());
        }
        return textResult;
    }

    /**
     * Parses a reply whose body holds one child per document, each with idDocument, description,
     * nomDocument, typeDocument and date, and sends the request without properties.
     */
    public final ArrayList<Document> verificationRequeteDocument(String pURL, String pNAMESPACE, String pMETHODNAME, String[] pPARAMETRES) {

        ArrayList<Document> resultatDocuments = new ArrayList<>();

        SoapObject request = new SoapObject(pNAMESPACE, pMETHODNAME);

        SoapSerializationEnvelope envelope =
                new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(pURL);

        try {

            transport.call(pNAMESPACE + pMETHODNAME, envelope);
            KvmSerializable resultsRequestSOAP = (KvmSerializable) envelope.bodyIn;
            SoapObject soapDocument;

            // An empty body gives an empty list.
            if(resultsRequestSOAP.getPropertyCount() > 0 ){
                for(int i = 0; i < resultsRequestSOAP.getPropertyCount() ; i++){
                    soapDocument = (SoapObject) resultsRequestSOAP.getProperty(i);

                    Document document = new Document();

                    if (soapDocument.getProperty("idDocument").toString() != null) {
                        // A non-numeric id throws here; the catch then ends the loop, and the
                        // documents read before it are still returned.
                        document.setIdDocument(Integer.valueOf(soapDocument.getProperty("idDocument").toString()));
                    }
                    if (soapDocument.getProperty("description").toString() != null) {
                        document.setDescription(soapDocument.getProperty("description").toString());
                    }
                    if (soapDocument.getProperty("nomDocument").toString() != null) {
                        document.setNomDocument(soapDocument.getProperty("nomDocument").toString());
                    }
                    if (soapDocument.getProperty("typeDocument").toString() != null) {
                        document.setTypeDocument(soapDocument.getProperty("typeDocument").toString());
                    }
                    if (soapDocument.getProperty("date").toString() != null) {
                        document.setDate(soapDocument.getProperty("date").toString());
                    }


                    resultatDocuments.add(document);
                }
            }

        } catch (Exception ex) {
            Log.e("Erreur lors de l'envoi de la requête : ", ex.toString());
        }
        return resultatDocuments;
    }

    /**
     * Fetches the user's documents and mirrors them into the store, returning the parsed list, or
     * the part of it read before a failure.
     */
    public final ArrayList<Document> executionRequeteDocument(String pURL, String pNAMESPACE, String pMETHODNAME, String[] pPARAMETRES) {

        ArrayList<Document> listDocument = new ArrayList<>();
        SoapObject request = new SoapObject(pNAMESPACE, pMETHODNAME);

        try{
            // With no connected user, getEmail throws here; the catch logs it and the request is
            // sent with neither property.
            request.addProperty(pPARAMETRES[0], utilisateur.getEmail());
            request.addProperty(pPARAMETRES[1], utilisateur.getPassword());
        } catch (Exception ex) {
            Log.e("ListDocumentsFragment", ex.toString());
        }

        SoapSerializationEnvelope envelope =
                new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(pURL);

        try {

            // The SOAP action is the namespace and the method name joined with no separator.
            transport.call(pNAMESPACE + pMETHODNAME, envelope);
            KvmSerializable resultsRequestSOAP = (KvmSerializable) envelope.bodyIn;
            SoapObject soapDocument;

            // Each child of the body is cast to SoapObject; any other kind of child throws and
            // stops the parsing.
            if(resultsRequestSOAP.getPropertyCount() > 0 ){
                for(int i = 0; i < resultsRequestSOAP.getPropertyCount() ; i++){
                    soapDocument = (SoapObject) resultsRequestSOAP.getProperty(i);

                    Document document = new Document();

                    if (soapDocument.getProperty("idDocument").toString() != null) {
                        // A non-numeric id throws, which skips the store update below, so the
                        // previously stored documents stay untouched.
                        document.setIdDocument(Integer.valueOf(soapDocument.getProperty("idDocument").toString()));
                    }
                    if (soapDocument.getProperty("description").toString() != null) {
                        document.setDescription(soapDocument.getProperty("description").toString());
                    }
                    if (soapDocument.getProperty("nomDocument").toString() != null) {
                        document.setNomDocument(soapDocument.getProperty("nomDocument").toString());
                    }
                    if (soapDocument.getProperty("typeDocument").toString() != null) {
                        document.setTypeDocument(soapDocument.getProperty("typeDocument").toString());
                    }
                    if (soapDocument.getProperty("date").toString() != null) {
                        document.setDate(soapDocument.getProperty("date").toString());
                    }

                    listDocument.add(document);
                }
            }
            // The stored documents are replaced only once the whole answer was read.
            mDataSource.deleteAllDocument();
            // Each parsed document is inserted in reply order; an empty reply leaves the store
            // empty.
            for (Document document : listDocument) {
                mDataSource.createDocument(document);
            }

        } catch (Exception ex) {
            Log.e("Erreur lors de l'envoi de la requête : ", ex.toString());
        }
        return listDocument;
    }


    /**
     * Runs on the background thread and returns an empty list offline, leaving the stored
     * documents as they are.
     */
    public final ArrayList<Document> SynchronisationServeur() {
        ArrayList<Document> resultat = new ArrayList<>();
        // The dialog's context, since getActivity() is null once the user has left the screen.
        ConnectivityManager connMgr = (ConnectivityManager)progression.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            resultat = executionRequeteDocument(URL, NAMESPACE, METHODNAME_LISTDOCUMENTS, PARAMETRES_LISTDOCUMENTS);
        }
        return resultat;
    }

    private class AppelWs extends AsyncTask<String, String, ArrayList<Document>> {

        @Override
        protected ArrayList<Document> doInBackground(String... strings) {
            // Sets the dialog's message through onProgressUpdate, which runs on the main thread.
            publishProgress("Récupération en cours...");

            return SynchronisationServeur();
        }

        @Override
        protected void onPreExecute() {
            // Built on the main thread before doInBackground starts, because that step reads the
            // dialog's context.
            progression = new ProgressDialog(getActivity());
            progression.setTitle("Récupération en cours");
            progression.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // values[0] is the only string published by doInBackground.
            progression.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<Document> result) {
            // The user left the screen while the task ran: its dialog went with the view.
            if (!isAdded()) return;

            // The list comes from the store, not from result: after a failed or skipped refresh,
            // the documents stored earlier still show.
            listDocuments = mDataSource.getAllDocuments();
            documentAdapter = new DocumentAdapter(getActivity(), R.layout.content_document_details, listDocuments);
            myListView.setAdapter(documentAdapter);

            // Dismissed after the list is in place; when the fragment is no longer added,
            // onDestroyView has already dismissed it.
            progression.dismiss();
        }
    }
}

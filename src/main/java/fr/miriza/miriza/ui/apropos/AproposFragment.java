package fr.miriza.miriza.ui.apropos;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import fr.miriza.miriza.R;
import fr.miriza.miriza.database.DataSource;
import fr.miriza.miriza.model.Publicite;
import fr.miriza.miriza.model.Version;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AproposFragment extends Fragment {

    private AproposViewModel aproposViewModel;
    DataSource mDataSource;

    String URL;
    String URL_IMAGES;
    String NAMESPACE;
    ProgressDialog progression;
    //composantes views
    ImageView imageViewPublicite;

    final String METHODNAME_PUBLICITE ="publicite";
    final String PARAMETRES_PUBLICITE[] = {
    };

    final String METHODNAME_PUBLICITE_VERSION ="verificationVersion";
    final String PARAMETRES_PUBLICITE_VERSION[] = {
    };

    String textResult;
    String picturePub;
    Publicite publicite;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        URL = getString(R.string.URL);
        URL_IMAGES = getString(R.string.URL_IMAGES);
        NAMESPACE = getString(R.string.NAMESPACE);
        aproposViewModel =
                new ViewModelProvider(this).get(AproposViewModel.class);
        View root = inflater.inflate(R.layout.fragment_a_propos, container, false);
        //création du dossier image
        File dossier = new File(Environment.getDataDirectory()+File.separator+"data"+File.separator+"fr.miriza.miriza"+File.separator+"images"+File.separator);
        dossier.mkdirs();
        //récupération des valeurs de base de données
        mDataSource = new DataSource(getActivity().getBaseContext());
        mDataSource.open();

        //Insertion du premier numéro de version si rien n'a été trouvé en base de données
        if(mDataSource.getVersionPublicite().getNumVersion()==null)
        {
            Version versionAEnregistrer = new Version();
            versionAEnregistrer.setDateVersion(new Date());
            versionAEnregistrer.setNumVersion("0");
            versionAEnregistrer.setIdVersion(2);
            versionAEnregistrer.setNomVersion("publicite");
            mDataSource.createVersion(versionAEnregistrer);
        }
        //composantes graphique
        imageViewPublicite = root.findViewById(R.id.imageViewPublicite);
        //vérification de la connexion
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if (isConnected){
            LaunchActualise();
        }
        else{
            //Si on n'est pas connecté on vérifie si on a un numéro de version dans la base de données
            //Si on en a un on récupère les informations dans le base de données.
            if(mDataSource.getVersionPublicite().getNumVersion()!=null)
            {

                Publicite publiciteview = mDataSource.getPublicite();
                if(publiciteview != null) {
                    Bitmap myBitmap = BitmapFactory.decodeFile("/data/data/fr.miriza.miriza/images/"+publiciteview.getPicturePublicite());
                    imageViewPublicite.setImageBitmap(myBitmap);
                }
            }
        }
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

    //lancemenet des appels Web Service
    private void LaunchActualise() {
        new AppelWs().execute();
    }

    //Execution d'une requête SOAP visant à récupérer la version de la publicité et la retourné sous la forme d'une chaine
    public final String executionRequeteVersionPublicite(String URL,String NAMESPACE,String METHODNAME,String[] PARAMETRE) {
        SoapObject request = new SoapObject(NAMESPACE,METHODNAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(NAMESPACE+METHODNAME, envelope);
            SoapPrimitive result=(SoapPrimitive)envelope.getResponse();
            textResult = result.toString();
        } catch (Exception e) {
            Log.e("Erreur lors de l'envoi de la requête : ", e.toString());
        }
        return textResult;
    }
    //Execution d'une requête SOAP visant à récupérer la publicité et la retourné sous la forme d'un objet Publicite
    public final Publicite executionRequetePublicite(String URL,String NAMESPACE,String METHODNAME,String[] PARAMETRE) {
        publicite = new Publicite();
        publicite.setPicturePublicite("null");
        SoapObject request = new SoapObject(NAMESPACE,METHODNAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        //supression des données présentent
        mDataSource.deleteAllPublicite();

        try {
            androidHttpTransport.call(NAMESPACE+METHODNAME,envelope);

            KvmSerializable sObj = (KvmSerializable) envelope.bodyIn;

            if(sObj.getPropertyCount()>0){
                for (int i = 0; i < sObj.getPropertyCount();i++){
                    SoapObject soapObject = (SoapObject) sObj.getProperty(i);
                    if(soapObject.getProperty("idPublicite").toString()!=null) {
                        publicite.setIdPublicite(Integer.valueOf(soapObject.getProperty("idPublicite").toString()));
                    }
                    if(soapObject.getProperty("nomPublicite").toString()!=null) {
                        publicite.setNomPublicite(soapObject.getProperty("nomPublicite").toString());
                    }
                    if(soapObject.getProperty("picturePublicite").toString()!=null) {
                        publicite.setPicturePublicite(soapObject.getProperty("picturePublicite").toString());
                    }
                    if(soapObject.getProperty("positionPublicite").toString()!=null) {
                        publicite.setPositionPublicite(soapObject.getProperty("positionPublicite").toString());
                    }
                    if(soapObject.getProperty("statut").toString()!=null) {
                        publicite.setStatut(soapObject.getProperty("statut").toString());
                    }
                    mDataSource.createPublicite(publicite);
                }
            }
        } catch (Exception e) {
            Log.e("Erreur lors de l'envoi de la requête : ", e.toString());
        }

        // The dialog's context, since getActivity() is null once the user has left the screen.
        ConnectivityManager cm = (ConnectivityManager) progression.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        if(isConnected) {
            try {
                if(!publicite.getPicturePublicite().equals("null")){
                    //Téléchargement de l'image vers le dossier images
                    URL url = new URL(URL_IMAGES+publicite.getPicturePublicite());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    String path = Environment.getDataDirectory()+File.separator+"data"+File.separator+"fr.miriza.miriza"+File.separator+"images";
                    File file = new File(path,publicite.getPicturePublicite());
                    if(!estDansDossier(new File(path), file)) {
                        urlConnection.disconnect();
                        throw new IOException("Nom de fichier invalide : "+publicite.getPicturePublicite());
                    }
                    // Decoded before the file is opened, so a picture that can't be read leaves
                    // the stored one as it was.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if(bitmap == null) {
                        urlConnection.disconnect();
                        throw new IOException("Image illisible : "+publicite.getPicturePublicite());
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG,85,out);
                    out.close();
                    System.out.println("INFO PATH"+path+publicite.getPicturePublicite());
                    urlConnection.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return publicite;
    }

    //Vérifie que le fichier se trouve bien dans le dossier indiqué
    private static boolean estDansDossier(File dossier, File fichier) throws IOException {
        String base = dossier.getCanonicalPath() + File.separator;
        return fichier.getCanonicalPath().startsWith(base);
    }

    public final Publicite SynchronisationServeur(){
        Publicite publiciteView = new Publicite();
        //Vérification de la connexion
        ConnectivityManager cm = (ConnectivityManager) progression.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if(isConnected) {
            //On récupère le numéro de version du web service
            String result = executionRequeteVersionPublicite(URL, NAMESPACE, METHODNAME_PUBLICITE_VERSION, PARAMETRES_PUBLICITE_VERSION);
            System.out.println("Informations double connexion :"+result);
            //Si il n'est pas nul et que l'objet de la base de données retourne un objet ou le numéro de version ne correspond pas on exécute la requête
            if(result!=null && !result.equals(mDataSource.getVersionPublicite().getNumVersion())) {
                publiciteView = executionRequetePublicite(URL, NAMESPACE, METHODNAME_PUBLICITE, PARAMETRES_PUBLICITE);
                //On met à jour le numéro de version dans la base de données SQLITE
                Version versionAEnregistrer = new Version();
                versionAEnregistrer.setNumVersion(result);
                versionAEnregistrer.setIdVersion(mDataSource.getVersionPublicite().getIdVersion());
                // Only once an advert was read, so a failed request is tried again next time.
                if(publiciteView.getIdPublicite() != null) {
                    mDataSource.updateVersionPublicite(versionAEnregistrer);
                }
            }
        }
        return publiciteView;
    }

    private class AppelWs extends AsyncTask<String,String,Publicite> {

        @Override
        protected Publicite doInBackground(String... strings) {
            publishProgress("Récupération en cours...");
            return SynchronisationServeur();
        }

        @Override
        protected void onPreExecute(){
            progression = new ProgressDialog(getActivity());
            progression.setTitle("Appel au service web");
            progression.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progression.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(Publicite publicite) {
            // The user left the screen while the task ran: its dialog went with the view.
            if (!isAdded()) return;
            // récupération des données issues du service web
            System.out.println("ATTENTION");
            if(publicite.getPicturePublicite()!=null) {
                picturePub = publicite.getPicturePublicite();
                System.out.println("info picture publicite:"+picturePub);
                System.out.println("info picture publicite:/data/data/fr.miriza.miriza/images/"+picturePub);
                Bitmap myBitmap = BitmapFactory.decodeFile("/data/data/fr.miriza.miriza/images/"+publicite.getPicturePublicite());
                imageViewPublicite.setImageBitmap(myBitmap);
                progression.dismiss();
            }
            else {
                System.out.println("info picture publicite null:"+picturePub);
                Bitmap myBitmap = BitmapFactory.decodeFile("/data/data/fr.miriza.miriza/images/"+mDataSource.getPublicite().getPicturePublicite());
                imageViewPublicite.setImageBitmap(myBitmap);
                progression.dismiss();
            }
            progression.dismiss();
        }

    }
}

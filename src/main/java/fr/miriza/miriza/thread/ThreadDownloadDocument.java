/*
 * run() blocks on the HTTP download and the file write. Any failure is only logged, so whoever
 * starts it gets neither a result nor an error back.
 */
package fr.miriza.miriza.thread;

import android.os.Environment;
import android.util.Log;

import fr.miriza.miriza.model.Utilisateur;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads one of the user's documents from the documents server (base address + email + "/" +
 * name) and saves it under its name in the public Download folder. A document that the server
 * refuses leaves no file.
 */
public class ThreadDownloadDocument implements Runnable {

    /**
     * Only its email is read, to build the path of the user's folder on the server.
     */
    private final Utilisateur utilisateur;
    private final String nomDocument;
    private final String urlDocuments;

    public ThreadDownloadDocument(Utilisateur utilisateur, String nomDocument, String urlDocuments) {
        this.utilisateur = utilisateur;
        this.nomDocument = nomDocument;
        this.urlDocuments = urlDocuments;
    }

    @Override
    public void run() {
        // mkdirs creates the folder and any missing parents; when it already exists nothing
        // changes.
        File dossier = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS);
        dossier.mkdirs();
        try {
            URL url = new URL(urlDocuments + URLEncoder.encode(utilisateur.getEmail(), "UTF-8") + "/" + URLEncoder.encode(nomDocument, "UTF-8"));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // try-with-resources closes both streams even when the copy fails, and finally
            // releases the connection afterwards.
            try (InputStream in = urlConnection.getInputStream();
                 OutputStream out = new FileOutputStream(new File(dossier, nomDocument))) {
                // Copies in 8 KB chunks; write uses only the lu bytes just read, since the last
                // chunk is usually partial.
                byte[] buffer = new byte[8192];
                int lu;
                while ((lu = in.read(buffer)) != -1) {
                    out.write(buffer, 0, lu);
                }
            } finally {
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            Log.e("Erreur lors du téléchargement : ", e.toString());
        }
    }
}

/*
 * Holds one row of the utilisateur table and maps it to ContentValues for SQLite writes. The id
 * and utilisateurConnect can be set but have no getter, so they leave the object only through
 * toValues.
 */
package fr.miriza.miriza.model;

import android.content.ContentValues;

//Model de la table utilisateur.
public class Utilisateur {
    /**
     * Integer so it can be null; toValues is its only reader.
     */
    private Integer idUtilisateur;
    /**
     * A plain String that this class passes on to its column without reading it.
     */
    private String utilisateurConnect;
    private String email;
    /**
     * Written as given to the motDePasse column by toValues.
     */
    private String password;
    private String prenom;
    private String nom;
    private String ville;
    /**
     * Kept as text, so a postal code with leading zeros or letters survives unchanged.
     */
    private String codePostal;
    private String pays;

    public void setIdUtilisateur(Integer idUtilisateur) {
        this.idUtilisateur = idUtilisateur;
    }

    public void setUtilisateurConnect(String utilisateurConnect) {
        this.utilisateurConnect = utilisateurConnect;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public String getCodePostal() {
        return codePostal;
    }

    public void setCodePostal(String codePostal) {
        this.codePostal = codePostal;
    }

    public String getPays() {
        return pays;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }

    /**
     * The keys follow the utilisateur column names (utilisateurId, motDePasse, ...), not the field
     * names. A null id lets SQLite assign the id.
     */
    public ContentValues toValues() {

        // A capacity of 9 matches the nine columns put below.
        ContentValues values = new ContentValues(9);

        values.put("utilisateurId", idUtilisateur);
        values.put("utilisateurConnect", utilisateurConnect);
        values.put("email", email);
        values.put("motDePasse", password);
        values.put("prenom", prenom);
        values.put("nom", nom);
        values.put("ville", ville);
        values.put("codePostal", codePostal);
        values.put("pays", pays);

        return values;
    }
}

/*
 * Holds one row of the actualite table as plain fields and turns it into ContentValues for SQLite
 * writes.
 */
package fr.miriza.miriza.model;

import android.content.ContentValues;

//Model de la table actualite.
public class Actualite {
    /**
     * Integer rather than int, so it can stay null until a row id exists.
     */
    private Integer idActualite;
    private String titre;
    private String details;
    /**
     * Kept as text and written to its column unchanged, with no parsing.
     */
    private String date;
    private String auteur;

    public Integer getIdActualite() {
        return idActualite;
    }

    public void setIdActualite(Integer idActualite) {
        this.idActualite = idActualite;
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAuteur() {
        return auteur;
    }

    public void setAuteur(String auteur) {
        this.auteur = auteur;
    }

    /**
     * The keys follow the actualite column names. A null id lets SQLite assign the id.
     */
    public ContentValues toValues() {

        // A capacity of 5 matches the five columns put below.
        ContentValues values = new ContentValues(5);

        values.put("idActualite", idActualite);
        values.put("titre", titre);
        values.put("details", details);
        values.put("date", date);
        values.put("auteur", auteur);

        return values;
    }
}

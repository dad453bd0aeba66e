/*
 * Holds one row of the publicite table in memory, and toValues turns it into ContentValues keyed
 * by that table's column names. The statut field maps to the statutPublicite column.
 */
package fr.miriza.miriza.model;

import android.content.ContentValues;

//Model de la table publicité.
public class Publicite {
    private Integer idPublicite;
    private String nomPublicite;
    private String picturePublicite;
    private String positionPublicite;
    private String statut;

    public Integer getIdPublicite() {
        return idPublicite;
    }

    public void setIdPublicite(Integer idPublicite) {
        this.idPublicite = idPublicite;
    }

    public String getNomPublicite() {
        return nomPublicite;
    }

    public void setNomPublicite(String nomPublicite) {
        this.nomPublicite = nomPublicite;
    }

    public String getPicturePublicite() {
        return picturePublicite;
    }

    public void setPicturePublicite(String picturePublicite) {
        this.picturePublicite = picturePublicite;
    }

    public String getPositionPublicite() {
        return positionPublicite;
    }

    public void setPositionPublicite(String positionPublicite) {
        this.positionPublicite = positionPublicite;
    }

    public String getStatut() {
        return statut;
    }

    public void setStatut(String statut) {
        this.statut = statut;
    }

    public ContentValues toValues() {

        // The capacity of 5 matches the five puts below.
        ContentValues values = new ContentValues(5);

        // A null id puts a SQL NULL, and inserting NULL into an integer primary key lets SQLite
        // assign the next id. The other four columns are declared not null, so each one must be
        // set before an insert.
        values.put("publiciteId", idPublicite);
        values.put("picturePublicite", picturePublicite);
        values.put("nomPublicite", nomPublicite);
        values.put("positionPublicite", positionPublicite);
        values.put("statutPublicite", statut);

        return values;
    }
}

/*
 * Holds one row of the version table, which records a version number and name for a list, and
 * toValues maps it to that table's columns.
 */
package fr.miriza.miriza.model;

import android.content.ContentValues;

import java.util.Date;

//Model de la table version.
public class Version {


    Integer idVersion;
    String numVersion;
    Date dateVersion;
    String nomVersion;

    public Integer getIdVersion() {
        return idVersion;
    }

    public void setIdVersion(Integer idVersion) {
        this.idVersion = idVersion;
    }

    public String getNumVersion() {
        return numVersion;
    }

    public void setNumVersion(String version) {
        this.numVersion = version;
    }

    public Date getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(Date date) {
        this.dateVersion = date;
    }

    public String getNomVersion() {
        return nomVersion;
    }

    public void setNomVersion(String nomVersion) {
        this.nomVersion = nomVersion;
    }

    public ContentValues toValues() {

        ContentValues values = new ContentValues(4);

        // A null id lets SQLite assign one on insert.
        values.put("versionId", idVersion);
        values.put("numVersion", numVersion);
        // Stores the text form of Date.toString(). dateVersion must be set first, since a null
        // date throws NullPointerException here.
        values.put("dateVersion", dateVersion.toString());
        values.put("nomVersion", nomVersion);
        return values;
    }
}

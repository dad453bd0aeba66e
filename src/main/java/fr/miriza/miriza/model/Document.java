package fr.miriza.miriza.model;

import android.content.ContentValues;

//Model de la table document.
public class Document {
    private Integer idDocument;
    private String nomDocument;
    private String description;
    private String typeDocument;
    private String date;

    public Integer getIdDocument() {
        return idDocument;
    }

    public void setIdDocument(Integer idDocument) {
        this.idDocument = idDocument;
    }

    public String getNomDocument() {
        return nomDocument;
    }

    public void setNomDocument(String nomDocument) {
        this.nomDocument = nomDocument;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTypeDocument() {
        return typeDocument;
    }

    public void setTypeDocument(String typeDocument) {
        this.typeDocument = typeDocument;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The keys follow the document column names (documentId, nomDocument, descriptionDocument,
     * typeDocument, dateDocument), not the field names. A null id lets SQLite assign the id.
     */
    public ContentValues toValues() {

        ContentValues values = new ContentValues(5);

        values.put("documentId", idDocument);
        values.put("nomDocument", nomDocument);
        values.put("descriptionDocument", description);
        values.put("typeDocument", typeDocument);
        values.put("dateDocument", date);

        return values;
    }
}

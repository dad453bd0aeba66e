/*
 * Holds one row of the ticket table in memory, and toValues turns it into ContentValues keyed by
 * that table's columns. The message, objet and priorite fields map to messageTicket, objetTicket
 * and prioriteTicket.
 */
package fr.miriza.miriza.model;

import android.content.ContentValues;

//Model de la table ticket.
public class Ticket {

    private Integer idTicket;
    private String ticketNumero;
    private String message;
    private String objet;
    private String priorite;
    private String date;

    public String getTicketNumero() {
        return ticketNumero;
    }

    public void setTicketNumero(String ticketNumero) {
        this.ticketNumero = ticketNumero;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPriorite() {
        return priorite;
    }

    public void setPriorite(String priorite) {
        this.priorite = priorite;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getIdTicket() {
        return idTicket;
    }

    public void setIdTicket(Integer idTicket) {
        this.idTicket = idTicket;
    }

    public String getObjet() {
        return objet;
    }

    public void setObjet(String objet) {
        this.objet = objet;
    }

    public ContentValues toValues() {

        // The capacity of 6 matches the six puts below.
        ContentValues values = new ContentValues(6);

        // A null id puts a SQL NULL, so SQLite assigns the id on insert.
        values.put("ticketId", idTicket);
        values.put("ticketNumero", ticketNumero);
        values.put("messageTicket", message);
        values.put("prioriteTicket", priorite);
        values.put("objetTicket", objet);
        // dateTicket is the only nullable column besides the id. ticketNumero, message, objet and
        // priorite must be set, or the insert breaks the not-null constraints.
        values.put("dateTicket", date);

        return values;
    }
}

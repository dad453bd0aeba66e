/*
 * Gathers the SQL schema for six tables as static string constants. Each table and column name is
 * a constant, and the create statements, drop statements and per-table column arrays are built by
 * concatenating or listing those constants, so a changed name flows into all of them. The create
 * statements use SQLite syntax (integer primary key autoincrement) and mark which columns must be
 * non-null on insert. The column arrays list each table's columns in an order that does not always
 * match the create statements, so a cursor read by index must follow whichever order the query
 * used. The class holds only constants and cannot be instantiated.
 */
package fr.miriza.miriza.database;

/**
 * Constantes de la base
 */
public class MirizaBase {

    // Table actualite
    public static final String TABLE_ACTUALITE = "actualite";
    // Colonnes de la table actualite
    public static final String COLUMN_ACTUALITE_ID = "idActualite";
    /**
     * Column names feed every query. MirizaHelper creates the tables with these names written
     * out, so a rename must be made there too, and existing databases keep the old name.
     */
    public static final String COLUMN_ACTUALITE_TITRE = "titre";
    public static final String COLUMN_ACTUALITE_DETAILS = "details";
    public static final String COLUMN_ACTUALITE_DATE = "date";
    public static final String COLUMN_ACTUALITE_AUTEUR = "auteur";

    // Table ticket
    public static final String TABLE_TICKET = "ticket";
    // Colonnes de la table ticket
    public static final String COLUMN_TICKET_ID = "ticketId";
    /**
     * ticketNumero is a required text column separate from the autoincrement ticketId, so the
     * ticket number is whatever the inserting code supplies, and the database does not generate
     * it.
     */
    public static final String COLUMN_TICKET_NUMERO = "ticketNumero";
    public static final String COLUMN_TICKET_OBJET = "objetTicket";
    public static final String COLUMN_TICKET_MESSAGE = "messageTicket";
    public static final String COLUMN_TICKET_PRIORITE = "prioriteTicket";
    public static final String COLUMN_TICKET_DATE = "dateTicket";

    // Table version
    public static final String TABLE_VERSION = "version";
    // Colonnes de la table Version
    public static final String COLUMN_VERSION_ID = "versionId";
    public static final String COLUMN_VERSION_NUM = "numVersion";
    /**
     * ALL_COLUMNS_VERSION puts dateVersion at index 2 and nomVersion at index 3, while the create
     * statement declares nomVersion before dateVersion. Only numVersion and nomVersion are
     * required.
     */
    public static final String COLUMN_VERSION_DATE = "dateVersion";
    public static final String COLUMN_VERSION_NOM = "nomVersion";

    // Table utilisateur
    public static final String TABLE_UTILISATEUR = "utilisateur";
    // Colonnes de la table Utilisateur
    public static final String COLUMN_UTILISATEUR_ID = "utilisateurId";
    /**
     * utilisateurConnect, motDePasse and email are the only utilisateur columns declared not null.
     * prenom, nom, ville, codePostal and pays may be left out of an insert and are then read back
     * as null.
     */
    public static final String COLUMN_UTILISATEUR_CONNECT = "utilisateurConnect";
    public static final String COLUMN_UTILISATEUR_MOT_DE_PASSE = "motDePasse";
    public static final String COLUMN_UTILISATEUR_EMAIL = "email";
    public static final String COLUMN_UTILISATEUR_NOM = "nom";
    public static final String COLUMN_UTILISATEUR_PRENOM = "prenom";
    public static final String COLUMN_UTILISATEUR_PAYS = "pays";
    public static final String COLUMN_UTILISATEUR_VILLE = "ville";
    /**
     * codePostal is a text column, so a code with a leading zero such as "01000" is stored as
     * written instead of as the number 1000.
     */
    public static final String COLUMN_UTILISATEUR_CODEPOSTAL = "codePostal";


    // Table publicite
    public static final String TABLE_PUBLICITE = "publicite";
    // Colonnes de la table Publicité
    public static final String COLUMN_PUBLICITE_ID = "publiciteId";
    public static final String COLUMN_PUBLICITE_NOM = "nomPublicite";
    public static final String COLUMN_PUBLICITE_PICTURE = "picturePublicite";
    /**
     * positionPublicite is text, so sorting or comparing by it is textual, and "10" sorts before
     * "9".
     */
    public static final String COLUMN_PUBLICITE_POSITION = "positionPublicite";
    public static final String COLUMN_PUBLICITE_STATUT = "statutPublicite";

    // Table document
    public static final String TABLE_DOCUMENT = "document";
    // Colonnes de la table document
    public static final String COLUMN_DOCUMENT_ID = "documentId";
    public static final String COLUMN_DOCUMENT_NOM = "nomDocument";
    public static final String COLUMN_DOCUMENT_DESCRIPTION = "descriptionDocument";
    public static final String COLUMN_DOCUMENT_TYPE = "typeDocument";
    /**
     * dateDocument and descriptionDocument are the nullable columns of document, while nomDocument
     * and typeDocument are required.
     */
    public static final String COLUMN_DOCUMENT_DATE = "dateDocument";

    // Commandes pour la création des tables
    public static final String DATABASE_CREATE_UTILISATEUR = "create table "
            + TABLE_UTILISATEUR + " (" + COLUMN_UTILISATEUR_ID +" integer primary key autoincrement, "+ COLUMN_UTILISATEUR_PRENOM +" text, "
            + COLUMN_UTILISATEUR_NOM + " text, " + COLUMN_UTILISATEUR_VILLE + " text, " + COLUMN_UTILISATEUR_CODEPOSTAL + " text, "
            + COLUMN_UTILISATEUR_PAYS + " text, " + COLUMN_UTILISATEUR_CONNECT + " text not null, " + COLUMN_UTILISATEUR_MOT_DE_PASSE + " text not null, " + COLUMN_UTILISATEUR_EMAIL + " text not null);";

    /**
     * Every publicite column except the generated id is not null, so an insert missing the name,
     * picture, position or status fails.
     */
    public static final String DATABASE_CREATE_PUBLICITE = "create table "
            + TABLE_PUBLICITE + " (" + COLUMN_PUBLICITE_ID +" integer primary key autoincrement, "+ COLUMN_PUBLICITE_NOM +" text not null, "
            + COLUMN_PUBLICITE_POSITION + " text not null, " + COLUMN_PUBLICITE_STATUT + " text not null, "+ COLUMN_PUBLICITE_PICTURE + " text not null );";

    public static final String DATABASE_CREATE_DOCUMENT = "create table "
            + TABLE_DOCUMENT + " (" + COLUMN_DOCUMENT_ID +" integer primary key autoincrement, "+ COLUMN_DOCUMENT_DESCRIPTION +" text, "
            + COLUMN_DOCUMENT_NOM + " text not null, " + COLUMN_DOCUMENT_TYPE + " text not null, "+ COLUMN_DOCUMENT_DATE + " date );";

    /**
     * All actualite columns are required. The create statement orders them titre, auteur, details,
     * date, while ALL_COLUMNS_ACTUALITE lists auteur before titre, so with that projection a
     * cursor has auteur at index 1 and titre at index 2.
     */
    public static final String DATABASE_CREATE_ACTUALITE = "create table "
            + TABLE_ACTUALITE + " (" + COLUMN_ACTUALITE_ID +" integer primary key autoincrement, "+ COLUMN_ACTUALITE_TITRE +" text not null, "
            + COLUMN_ACTUALITE_AUTEUR + " text not null, "+ COLUMN_ACTUALITE_DETAILS + " text not null, " + COLUMN_ACTUALITE_DATE + " date not null);";

    /**
     * ticket stores dateTicket before prioriteTicket and lets the date be null. ALL_COLUMNS_TICKET
     * puts priority at index 4 and date at index 5, the reverse of the table.
     */
    public static final String DATABASE_CREATE_TICKET = "create table "
            + TABLE_TICKET + " (" + COLUMN_TICKET_ID +" integer primary key autoincrement, "+ COLUMN_TICKET_NUMERO +" text not null, "
            + COLUMN_TICKET_OBJET + " text not null, "+ COLUMN_TICKET_MESSAGE + " text not null, "
            + COLUMN_TICKET_DATE + " date, " + COLUMN_TICKET_PRIORITE + " text not null );";

    /**
     * numVersion is text, so a version such as "1.10" is read back as it was written.
     */
    public static final String DATABASE_CREATE_VERSION = "create table "
            + TABLE_VERSION + " (" + COLUMN_VERSION_ID +" integer primary key autoincrement, "+ COLUMN_VERSION_NUM +" text not null, "
            + COLUMN_VERSION_NOM + " text not null, "+ COLUMN_VERSION_DATE + " date );";

    // Commandes pour supprimer les tables
    public static final String DATABASE_DELETE_ACTUALITE = "DROP TABLE " + TABLE_ACTUALITE;
    /**
     * None of the drop statements uses IF EXISTS, so running one for a table that does not exist
     * raises an SQL error, and on success the table and all its rows are gone.
     */
    public static final String DATABASE_DELETE_UTILISATEUR = "DROP TABLE " + TABLE_UTILISATEUR;
    public static final String DATABASE_DELETE_DOCUMENT= "DROP TABLE " + TABLE_DOCUMENT;
    public static final String DATABASE_DELETE_PUBLICITE= "DROP TABLE " + TABLE_PUBLICITE;
    public static final String DATABASE_DELETE_TICKET = "DROP TABLE " + TABLE_TICKET;
    public static final String DATABASE_DELETE_VERSION= "DROP TABLE " + TABLE_VERSION;


    // Liste des colonnes de actualite
    public static final String[] ALL_COLUMNS_ACTUALITE = new String[] {
            COLUMN_ACTUALITE_ID, COLUMN_ACTUALITE_AUTEUR, COLUMN_ACTUALITE_TITRE, COLUMN_ACTUALITE_DETAILS, COLUMN_ACTUALITE_DATE
    };

    // Liste des colonnes de ticket
    public static final String[] ALL_COLUMNS_TICKET = new String[] {
            COLUMN_TICKET_ID, COLUMN_TICKET_NUMERO, COLUMN_TICKET_OBJET, COLUMN_TICKET_MESSAGE, COLUMN_TICKET_PRIORITE, COLUMN_TICKET_DATE
    };

    // Liste des colonnes de version
    public static final String[] ALL_COLUMNS_VERSION = new String[] {
            COLUMN_VERSION_ID, COLUMN_VERSION_NUM, COLUMN_VERSION_DATE, COLUMN_VERSION_NOM
    };


    // Liste des colonnes de utilisateur
    public static final String[] ALL_COLUMNS_UTILISATEUR = new String[] {
            COLUMN_UTILISATEUR_ID, COLUMN_UTILISATEUR_CONNECT, COLUMN_UTILISATEUR_EMAIL, COLUMN_UTILISATEUR_MOT_DE_PASSE, COLUMN_UTILISATEUR_NOM, COLUMN_UTILISATEUR_PRENOM,
            COLUMN_UTILISATEUR_PAYS, COLUMN_UTILISATEUR_VILLE, COLUMN_UTILISATEUR_CODEPOSTAL
    };

    // Liste des colonnes de publicite
    public static final String[] ALL_COLUMNS_PUBLICITE= new String[] {
            COLUMN_PUBLICITE_ID, COLUMN_PUBLICITE_NOM, COLUMN_PUBLICITE_PICTURE, COLUMN_PUBLICITE_POSITION, COLUMN_PUBLICITE_STATUT
    };

    // Liste des colonnes de document
    public static final String[] ALL_COLUMNS_DOCUMENT= new String[] {
            COLUMN_DOCUMENT_ID, COLUMN_DOCUMENT_NOM, COLUMN_DOCUMENT_DESCRIPTION, COLUMN_DOCUMENT_TYPE, COLUMN_DOCUMENT_DATE
    };

    private MirizaBase() {
    	/* cannot be instantiated */
    }
}

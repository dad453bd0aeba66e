/*
 * Creates miriza.db with six tables the first time it is opened, and on any version change, up or
 * down, drops all six and recreates them empty, so every stored row is lost. The keys that the
 * Publicite, Ticket and Version models put in their toValues match the column names declared here,
 * so a renamed column must be renamed in both places.
 */
package fr.miriza.miriza.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//Création de tables ou modification de tables.
public class MirizaHelper extends SQLiteOpenHelper {

    /**
     * Bumping DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade (or onDowngrade) on devices
     * that already have miriza.db.
     */
    private static final String DATABASE_NAME = "miriza.db";
    /**
     * onUpgrade below wipes every table, so raising this number clears all local data on existing
     * installs.
     */
    private static final int DATABASE_VERSION = 1;

    public MirizaHelper(Context context) {
        // A null cursor factory makes queries return the default SQLiteCursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This runs only when miriza.db does not exist yet. Schema edits here reach existing
     * installs only through a version change.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Requêtes SQL
        String sqlCreateTableUtilisateur = "create table utilisateur (utilisateurId integer primary key autoincrement," +
                " prenom text, nom text, ville text, codePostal text, pays text," +
                " utilisateurConnect text not null, motDePasse text not null, email text not null);";

        // SQLite has no date type, so a "date" column gets NUMERIC affinity, and date text such as
        // Version.toValues writes stays stored as text.
        String sqlCreateTableActualite = "create table actualite " +
                "(idActualite integer primary key autoincrement," +
                " titre text not null, " +
                "auteur text not null, " +
                "details text not null, " +
                "date date not null);";

        // Only dateVersion may be null here; inserting without numVersion or nomVersion fails the
        // not-null constraint.
        String sqlCreateTableVersion = "create table version " +
                "(versionId integer primary key autoincrement," +
                " numVersion text not null, " +
                "nomVersion text not null, " +
                "dateVersion date );";

        String sqlCreateTablePublicite = "create table publicite " +
                "(publiciteId integer primary key autoincrement, " +
                "nomPublicite text not null," +
                " positionPublicite text not null," +
                " statutPublicite text not null," +
                " picturePublicite text not null );";

        String sqlCreateTableTicket = "create table ticket " +
                "(ticketId integer primary key autoincrement, " +
                "ticketNumero text not null, " +
                "messageTicket text not null, " +
                "objetTicket text not null," +
                " dateTicket date, " +
                "prioriteTicket text not null );";

        String sqlCreateTableDocument = "create table document " +
                "(documentId integer primary key autoincrement, " +
                "descriptionDocument text, " +
                "nomDocument text not null," +
                " typeDocument text not null," +
                " dateDocument date );";

        //Exécution des requêtes.
        db.execSQL(sqlCreateTableUtilisateur);
        // No table references another, so the order of these creates does not matter.
        db.execSQL(sqlCreateTableActualite);
        db.execSQL(sqlCreateTableVersion);
        db.execSQL(sqlCreateTablePublicite);
        db.execSQL(sqlCreateTableTicket);
        db.execSQL(sqlCreateTableDocument);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each table created in onCreate must be dropped here too; otherwise the onCreate call at
        // the end fails because that table already exists.
        db.execSQL("DROP TABLE utilisateur");
        db.execSQL("DROP TABLE actualite");
        db.execSQL("DROP TABLE version");
        db.execSQL("DROP TABLE publicite");
        db.execSQL("DROP TABLE ticket");
        db.execSQL("DROP TABLE document");
        // SQLiteOpenHelper runs onUpgrade inside a transaction, so the drops and the recreate
        // succeed or fail together.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override, SQLiteOpenHelper's default onDowngrade throws, so a lower version
        // would make the database fail to open; here it is wiped and rebuilt instead.
        onUpgrade(db, oldVersion, newVersion);
    }
}

/*
 * Stores receipt totals in a local SQLite table of text columns. Each public data call opens its
 * own helper and writable database and closes it before returning, so callers need not call open
 * or close themselves. Reads return MillObj entries filled column by column.
 */
package com.fenvarix.salonessence.integration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class LastReceiptDB {
    private static String DB_Name = "receipt.db";
    private DBHelper dbh;
    private SQLiteDatabase sdb;
    private final Context ctx;
    private static int DB_Version = 1;

    private static String DB_Table_MyAccount = "MyAccount";

    private static String KEY_ROW_ID = "_id";
    private static String MY_Gc_Bal = "gc_bal";
    private static String MY_Loyalty_Pts = "loyalty_pts";
    private static String MY_SubTotal = "subtotal";
    private static String MY_Total = "total";
    private static String MY_Tax = "tax";
    private static String MY_Tender = "tender";

    /**
     * Every value column is TEXT, so amounts come back exactly as the strings were inserted.
     */
    private static final String Create_Table_MyAccount = "create table " +
            DB_Table_MyAccount + " (" + KEY_ROW_ID + " integer primary key autoincrement, "
            + MY_Gc_Bal + " TEXT,"
            + MY_Loyalty_Pts + " TEXT,"
            + MY_SubTotal + " TEXT,"
            + MY_Total + " TEXT,"
            + MY_Tax + " TEXT,"
            + MY_Tender + " TEXT);";

    public LastReceiptDB(Context ctx) {
        this.ctx = ctx;
    }

    private static class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context context) {
            super(context, DB_Name, null, DB_Version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Create_Table_MyAccount);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading drops the table, so all stored receipt rows are lost on a version change.
            db.execSQL("DROP TABLE IF EXISTS " + DB_Table_MyAccount);
            onCreate(db);
        }
    }

    /**
     * Each call builds a new helper, and close only closes the most recently built one.
     */
    public LastReceiptDB open() throws SQLException {
        dbh = new DBHelper(ctx);
        sdb = dbh.getWritableDatabase();
        return this;
    }

    public void close() {
        dbh.close();
    }


    /**
     * Adds one row per call; no method here removes rows, so the table grows with each stored
     * receipt.
     */
    public void InsertMyAccountData(String gcBal, String loyaltyPts, String subtotal, String total, String tax, String tender) {
        this.open();
        ContentValues cv = new ContentValues();
        cv.put(MY_Gc_Bal, gcBal);
        cv.put(MY_Loyalty_Pts, loyaltyPts);
        cv.put(MY_SubTotal, subtotal);
        cv.put(MY_Total, total);
        cv.put(MY_Tax, tax);
        cv.put(MY_Tender, tender);
        sdb.insert(DB_Table_MyAccount, null, cv);
        this.close();
    }

    public ArrayList<MillObj> getMyAccountData() {
        this.open();
        ArrayList<MillObj> accountData = new ArrayList<MillObj>();
        // The column order in this array fixes the getString indexes 0 to 6 used below.
        Cursor cc = sdb.query(true, DB_Table_MyAccount, new String[]{KEY_ROW_ID,
                        MY_Gc_Bal, MY_Loyalty_Pts, MY_SubTotal, MY_Total,MY_Tax,MY_Tender}, null,
                null, null, null, null, null);

        // Walking from the last row back to the first puts the list in reverse of the query's
        // order; an empty table gives an empty list.
        if (cc.moveToLast()) {
            do {
                MillObj ci = new MillObj();
                ci.id = cc.getString(0);
                ci.gcbal = cc.getString(1);
                ci.loyaltyPts = cc.getString(2);
                ci.subTotal = cc.getString(3);
                ci.total = cc.getString(4);
                ci.tax = cc.getString(5);
                ci.tender = cc.getString(6);
                accountData.add(ci);

            } while (cc.moveToPrevious());
        }

        if (cc != null && !cc.isClosed())
            cc.close();

        this.close();
        return accountData;
    }

    /**
     * Overwrites all six values of the row whose _id equals rowid; if no row has that id, nothing
     * changes.
     */
    public void update(String gcBal, String loyaltyPts,String subtotal,String total, String tax, String tender,String rowid) {
        this.open();
        ContentValues cv = new ContentValues();
        cv.put(MY_Gc_Bal, gcBal);
        cv.put(MY_Loyalty_Pts, loyaltyPts);
        cv.put(MY_SubTotal, subtotal);
        cv.put(MY_Total, total);
        cv.put(MY_Tax, tax);
        cv.put(MY_Tender, tender);
        sdb.update(DB_Table_MyAccount, cv, KEY_ROW_ID + "=" + rowid, null);
        this.close();
    }

}

/*
 * Writes a version 1 database at the app's file name and marks it version 1. It stores company ids
 * and amounts as text, and has no account id column and no accounts table. It then opens the file
 * through InvestmentDatabaseHelper. Old rows must read back newest first with the amount text
 * parsed, the account name kept and account id -1. The new accounts table takes inserts, an old
 * row can be updated, and the stored version is then 4.
 */
package com.melvirex.investments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void aVersionOneDatabaseGetsTheNewColumnsAndTableAndStaysReadable() {
        Context context = RuntimeEnvironment.getApplication();
        File path = context.getDatabasePath("investments.sqlite");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("create table investments(id integer primary key autoincrement, companyID text, "
                + "month integer, year integer, account text, amount text, memo text)");
        old.execSQL("create table companies(id integer primary key autoincrement, compName text)");
        old.execSQL("insert into companies(compName) values ('Acme')");
        old.execSQL("insert into investments(companyID, month, year, account, amount, memo) values "
                + "('1', 5, 2019, 'IRA', '10.5', 'a'), ('1', 7, 2020, 'IRA', '12', 'b')");
        old.setVersion(1);
        old.close();

        InvestmentDatabaseHelper db = new InvestmentDatabaseHelper(context);
        db.updateCompanySort();
        ArrayList<Investment> investments = db.queryEvents();
        assertEquals(2, investments.size());
        Investment newest = investments.get(0);
        assertEquals(2020, newest.getYear());
        assertEquals(12, newest.getAmount(), 0);
        assertEquals("IRA", newest.getAccount());
        assertEquals(-1, newest.getAccountID());
        // The accounts table is new after the upgrade, so its first id is 1.
        assertEquals(1, db.addAccount(Seed.named("IRA")));
        assertEquals(1, db.updateEvent(newest));
        assertEquals(4, db.getReadableDatabase().getVersion());
    }
}

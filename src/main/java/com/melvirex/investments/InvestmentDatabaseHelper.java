/*
 * Stores investment events, companies and accounts in a local SQLite database and maps their rows
 * to Investment and Company objects. Events refer to a company and an account by id, held in text
 * columns, and also carry copies of the company name (companySort) and the account name;
 * updateCompanySort and updateAccountName rewrite those copies from the other two tables, and
 * event ordering depends on them. Most reads handle the first row after moveToFirst and the rest
 * in a moveToNext loop, reading columns by their index in table-creation order. exportCSV writes
 * the three tables to CSV files in external storage. importCSV empties the tables, reloads them
 * from those files and remaps the old company and account ids in events to the newly assigned
 * ones.
 */
package com.melvirex.investments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Extends SQLiteOpenHelper, so the platform creates or upgrades the database on the first
 * getWritableDatabase call; each method calls getWritableDatabase itself rather than keeping a
 * database reference.
 */
class InvestmentDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this makes the platform call onUpgrade with the stored version, and each step there
	 * is gated on oldVersion, so any schema change needs a matching step.
	 */
	private static final int VERSION = 4;
	private static final String DB_NAME = "investments.sqlite";
	private static final String TABLE_EVENTS = "investments";
	private static final String TABLE_COMPANIES = "companies";
	private static final String TABLE_ACCOUNTS = "accounts";
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_COMPANY = "companyID";
	private static final String COLUMN_MONTH = "month";
	private static final String COLUMN_YEAR = "year";
	private static final String COLUMN_ACCOUNT = "account";
	/**
	 * Account id stored as text; queryEvents reads an empty value back as -1.
	 */
	private static final String COLUMN_ACCOUNTID = "accountID";
	/**
	 * Amounts sit in a text column and are read back with Double.parseDouble, so each stored value
	 * must parse as a number for the list reads to succeed.
	 */
	private static final String COLUMN_AMOUNT = "amount";
	private static final String COLUMN_COMPANYNAME = "compName";
	private static final String COLUMN_ACCOUNTNAME = "accName";
	private static final String COLUMN_MEMO = "memo";
	/**
	 * Copy of the company name, so events can be sorted by name without a join; addEvent writes an
	 * empty string and updateEvent or updateCompanySort fills it in.
	 */
	private static final String COLUMN_COMPANYSORT = "companySort";
	
	//SQL to create table 

	private static final String DATABASEEVENT_CREATE = "create table " 
		+ TABLE_EVENTS + "(" + COLUMN_ID
		+ " integer primary key autoincrement, "
	     + COLUMN_COMPANY + " text, "
	     + COLUMN_MONTH + " integer, "
		 + COLUMN_YEAR + " integer, "
	     + COLUMN_ACCOUNT + " text, "
	     + COLUMN_AMOUNT + " text, "
		 + COLUMN_MEMO + " text, "
	     + COLUMN_COMPANYSORT + " text, "
	     + COLUMN_ACCOUNTID + " text" 
	     + " )";
	
	/**
	 * Companies and accounts have the same id/name shape, which is why both are read into Company
	 * objects.
	 */
	private static final String DATABASECOMPANY_CREATE = "create table " 
			+ TABLE_COMPANIES + "(" + COLUMN_ID
			+ " integer primary key autoincrement, "
		     + COLUMN_COMPANYNAME + " text" + " )";
	private static final String DATABASEACCOUNT_CREATE = "create table " 
			+ TABLE_ACCOUNTS + "(" + COLUMN_ID
			+ " integer primary key autoincrement, "
		     + COLUMN_ACCOUNTNAME + " text" + " )";
	
	private Context ctx = null;

	InvestmentDatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		ctx = context;
		
	}

	/**
	 * Runs only when the database file does not exist yet. The column order of the event table
	 * fixes the indexes 0 to 8 that every cursor read uses, and onUpgrade appends companySort and
	 * then accountID, so upgraded databases keep indexes 7 and 8.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		
		//Execute create statement
		db.execSQL(DATABASEEVENT_CREATE);
		db.execSQL(DATABASECOMPANY_CREATE);
		db.execSQL(DATABASEACCOUNT_CREATE);
		
	}
	
	/**
	 * Inserts a new event and returns its row id, or -1 if insert fails. An empty companySort
	 * sorts before any name in ascending order, so the event lists first within its month until
	 * updateEvent or updateCompanySort sets the name.
	 */
	public long addEvent(Investment investment) {
		ContentValues content = new ContentValues();
		content.put(COLUMN_COMPANY, investment.getCompany());
		content.put(COLUMN_MONTH, investment.getMonth());
		content.put(COLUMN_YEAR, investment.getYear());
		content.put(COLUMN_ACCOUNT, investment.getAccount());
		content.put(COLUMN_ACCOUNTID, investment.getAccountID());
		content.put(COLUMN_AMOUNT, investment.getAmount());
		content.put(COLUMN_MEMO, investment.getMemo());
		content.put(COLUMN_COMPANYSORT, "");
	
		return getWritableDatabase().insert(TABLE_EVENTS, null,
				content);

	}
	
	public long addCompany(Company company) {
		ContentValues content = new ContentValues();
		content.put(COLUMN_COMPANYNAME, company.getName());
	
		return getWritableDatabase().insert(TABLE_COMPANIES, null,
				content);

	}
	
	/**
	 * Accounts reuse the Company type as an id and name holder; only the name is written, and
	 * autoincrement assigns the id.
	 */
	public long addAccount(Company account) {
		ContentValues content = new ContentValues();
		content.put(COLUMN_ACCOUNTNAME, account.getName());

		return getWritableDatabase().insert(TABLE_ACCOUNTS, null,
				content);

	}
	
	/**
	 * Looks up one company by primary key and returns null when no row matches; the id is read as
	 * a string and parsed, and the cursor is closed on both paths.
	 */
	public Company getCompany(int search) {
		Cursor cursor1 = getWritableDatabase().query(TABLE_COMPANIES, null,
				COLUMN_ID + " = ?",
				new String[] { String.valueOf(search) }, null, null, null, null);
		if (cursor1 != null) {
		    cursor1.moveToFirst();
		}
		Company company = new Company();
		if (cursor1 != null && cursor1.getCount()>0) {
			company.setId(Integer.parseInt(cursor1.getString(0)));
			company.setName(cursor1.getString(1));
			cursor1.close();
			return company;
		} else { 
			if (cursor1 != null) cursor1.close();
			return null;
		}
	}
	
	/**
	 * Returns the zero-based index of the company among all companies sorted by name, or -1 if the
	 * id is absent. For Acme (id 3), Beta (id 1) and Cobalt (id 7), id 1 gives 1 and id 9 gives
	 * -1.
	 */
	public int getCompanyPosition(int myCompanyID) {
		Cursor cursor1 = getWritableDatabase().query(TABLE_COMPANIES, null,
				null,
				null, null, null, COLUMN_COMPANYNAME + " asc", null);
		if (cursor1 != null) {
		    cursor1.moveToFirst();
		}
		Company company = new Company();
		int i = 0;
		int companyLocation = -1;
		if (cursor1.getCount() > 0) {
			company.setId(Integer.parseInt(cursor1.getString(0)));
			company.setName(cursor1.getString(1));
			if (myCompanyID == company.getId())
				companyLocation = i;
			i++;
		}
		
		
		while (cursor1.moveToNext()) {
			company = new Company();
		if (cursor1.getCount() > 0) {
			company.setId(Integer.parseInt(cursor1.getString(0)));
			company.setName(cursor1.getString(1));
			if (myCompanyID == company.getId())
				companyLocation = i;
			i++;
			
		}
		}
		cursor1.close();
		return companyLocation;
	}
	
	/**
	 * Same walk as getCompanyPosition, over the accounts table sorted by account name, giving the
	 * account's zero-based index or -1.
	 */
	public int getAccountPosition(int myAccountID) {
		Cursor cursor1 = getWritableDatabase().query(TABLE_ACCOUNTS, null,
				null,
				null, null, null, COLUMN_ACCOUNTNAME + " asc", null);
		if (cursor1 != null) {
		    cursor1.moveToFirst();
		}
		Company company = new Company();
		int i = 0;
		int accountLocation = -1;
		if (cursor1.getCount() > 0) {
			company.setId(Integer.parseInt(cursor1.getString(0)));
			company.setName(cursor1.getString(1));
			if (myAccountID == company.getId())
				accountLocation = i;
			i++;
		}
		
		
		while (cursor1.moveToNext()) {
			company = new Company();
		if (cursor1.getCount() > 0) {
			company.setId(Integer.parseInt(cursor1.getString(0)));
			company.setName(cursor1.getString(1));
			if (myAccountID == company.getId())
				accountLocation = i;
			i++;
			
		}
		}
		cursor1.close();
		return accountLocation;
	}
	
	/**
	 * Loads every event, newest year and month first, then by company name copy and account name
	 * ascending; an empty table gives an empty list.
	 */
	public ArrayList<Investment> queryEvents() {

		ArrayList<Investment> eventList = new ArrayList<Investment>();

		Cursor cursor = getWritableDatabase().query(TABLE_EVENTS, null,
				null,
				null, null, null, COLUMN_YEAR + " desc, " + COLUMN_MONTH + " desc, " + COLUMN_COMPANYSORT + " asc, " + COLUMN_ACCOUNT + " asc", null);
		if (cursor != null) {
		    cursor.moveToFirst();
		}
		Investment investment = new Investment();
		if (cursor.getCount() > 0) {

			// Indexes follow the creation order: 1 company id, 2 month, 3 year, 4 account name, 5
			// amount, 6 memo, 8 accountID; column 7 (companySort) is not read.
			investment.setId(Integer.parseInt(cursor.getString(0)));
			investment.setCompany(Integer.parseInt(cursor.getString(1)));
			investment.setMonth(Integer.parseInt(cursor.getString(2)));
			investment.setYear(Long.parseLong(cursor.getString(3)));
			investment.setAccount(cursor.getString(4));
			investment.setAmount(Double.parseDouble(cursor.getString(5)));
			investment.setMemo(cursor.getString(6));
			if (cursor.getString(8).length() != 0) {
				investment.setAccountID(Long.parseLong(cursor.getString(8)));
			} else {
				investment.setAccountID(-1);
			}
			
			eventList.add(investment);
		}
		
		// With the first row handled above, each moveToNext steps to the next row and returns
		// false once past the last one.
		while (cursor.moveToNext()) {
			investment = new Investment();
		if (cursor.getCount() > 0) {
			investment.setId(Integer.parseInt(cursor.getString(0)));
			investment.setCompany(Integer.parseInt(cursor.getString(1)));
			investment.setMonth(Integer.parseInt(cursor.getString(2)));
			investment.setYear(Long.parseLong(cursor.getString(3)));
			investment.setAccount(cursor.getString(4));
			investment.setAmount(Double.parseDouble(cursor.getString(5)));
			investment.setMemo(cursor.getString(6));
			if (cursor.getString(8).length() != 0) {
				investment.setAccountID(Long.parseLong(cursor.getString(8)));
			} else {
				investment.setAccountID(-1);
			}
			
			eventList.add(investment);
			
		}
		}
		cursor.close();
		return eventList;
	}
	
	/**
	 * Collects distinct account names from the events in order of first appearance under the same
	 * newest-first sort, so recently used accounts come first. Events ordered IRA, Brokerage, IRA
	 * give [IRA, Brokerage].
	 */
	public ArrayList<String> queryAccountNames() {
		ArrayList<String> accountList = new ArrayList<String>();
		
		Cursor cursor = getWritableDatabase().query(TABLE_EVENTS, null,
				null,
				null, null, null, COLUMN_YEAR + " desc, " + COLUMN_MONTH + " desc, " + COLUMN_COMPANYSORT + " asc, " + COLUMN_ACCOUNT + " asc", null);
		if (cursor != null) {
		    cursor.moveToFirst();
		}
		Investment investment = new Investment();
		if (cursor.getCount() > 0) {

			investment.setId(Integer.parseInt(cursor.getString(0)));
			investment.setCompany(Integer.parseInt(cursor.getString(1)));
			investment.setMonth(Integer.parseInt(cursor.getString(2)));
			investment.setYear(Long.parseLong(cursor.getString(3)));
			investment.setAccount(cursor.getString(4));
			investment.setAmount(Double.parseDouble(cursor.getString(5)));
			investment.setMemo(cursor.getString(6));
			
			// ArrayList.contains compares with equals, so names that differ only in letter case
			// are kept as separate entries.
			if (accountList.contains(investment.getAccount()) != true) {
				accountList.add(investment.getAccount());
			}
		}
		
		while (cursor.moveToNext()) {
			investment = new Investment();
		if (cursor.getCount() > 0) {
			investment.setId(Integer.parseInt(cursor.getString(0)));
			investment.setCompany(Integer.parseInt(cursor.getString(1)));
			investment.setMonth(Integer.parseInt(cursor.getString(2)));
			investment.setYear(Long.parseLong(cursor.getString(3)));
			investment.setAccount(cursor.getString(4));
			investment.setAmount(Double.parseDouble(cursor.getString(5)));
			investment.setMemo(cursor.getString(6));
			
			
			if (accountList.contains(investment.getAccount()) != true) {
				accountList.add(investment.getAccount());
			}
			
		}
		}
		cursor.close();
		return accountList;
	}
	
	/**
	 * Finds the latest event, by year and then month, for the same company and account as the
	 * given one, and returns a new Investment built from that row alone. When nothing matches, an
	 * Investment from the no-argument constructor is returned rather than null.
	 */
	public Investment getMostRecentInvestment(Investment investment) {

		long companyID = investment.getCompany();
		// COLLATE NOCASE applies to the account comparison, so account names match regardless of
		// ASCII letter case, while the company id must match exactly.
		Cursor cursor = getWritableDatabase().query(TABLE_EVENTS, null,
				COLUMN_COMPANY + " = ? AND " + COLUMN_ACCOUNT + " = ? COLLATE NOCASE",
				new String[] { String.valueOf(companyID), investment.getAccount() }, null, null, COLUMN_YEAR + " desc, " + COLUMN_MONTH + " desc", null);
		if (cursor != null) {
		    cursor.moveToFirst();
		}
		Investment workinginvestment = new Investment();
		if (cursor.getCount() > 0) {

			workinginvestment.setId(Integer.parseInt(cursor.getString(0)));
			workinginvestment.setCompany(Integer.parseInt(cursor.getString(1)));
			workinginvestment.setMonth(Integer.parseInt(cursor.getString(2)));
			workinginvestment.setYear(Long.parseLong(cursor.getString(3)));
			workinginvestment.setAccount(cursor.getString(4));
			workinginvestment.setAmount(Double.parseDouble(cursor.getString(5)));
			workinginvestment.setMemo(cursor.getString(6));
			// There is no empty-string check before this parse, so the matched row's accountID
			// must hold a number.
			workinginvestment.setAccountID(Long.parseLong(cursor.getString(8)));
						
		}
		cursor.close();
		return workinginvestment;
	}
	
	/**
	 * Returns all companies sorted by name ascending, each as a new Company with its id and name;
	 * an empty table gives an empty list.
	 */
	public ArrayList<Company> queryTags() {

		ArrayList<Company> companyList = new ArrayList<Company>();

		Cursor cursor = getWritableDatabase().query(TABLE_COMPANIES, null,
				null,
				null, null, null, COLUMN_COMPANYNAME + " asc", null);
		if (cursor != null) {
		    cursor.moveToFirst();
		}
		Company company = new Company();
		if (cursor.getCount() > 0) {

			company.setId(Integer.parseInt(cursor.getString(0)));
			company.setName(cursor.getString(1));
			companyList.add(company);
		}
		
		
		while (cursor.moveToNext()) {
			company = new Company();
		if (cursor.getCount() > 0) {
			company.setId(Integer.parseInt(cursor.getString(0)));
			company.setName(cursor.getString(1));
			
			companyList.add(company);
			
		}
		}
		cursor.close();
		return companyList;
	}
	
	/**
	 * Same as queryTags, for the accounts table sorted by account name.
	 */
	public ArrayList<Company> queryAccounts() {

		ArrayList<Company> accountList = new ArrayList<Company>();

		Cursor cursor = getWritableDatabase().query(TABLE_ACCOUNTS, null,
				null,
				null, null, null, COLUMN_ACCOUNTNAME + " asc", null);
		if (cursor != null) {
		    cursor.moveToFirst();
		}
		Company company = new Company();
		if (cursor.getCount() > 0) {

			company.setId(Integer.parseInt(cursor.getString(0)));
			company.setName(cursor.getString(1));
			accountList.add(company);
		}
		
		
		while (cursor.moveToNext()) {
			company = new Company();
		if (cursor.getCount() > 0) {
			company.setId(Integer.parseInt(cursor.getString(0)));
			company.setName(cursor.getString(1));
			
			accountList.add(company);
			
		}
		}
		cursor.close();
		return accountList;
	}
	
	
	
	/**
	 * Rewrites every stored field of the event with the given id and returns the number of rows
	 * changed, 0 if the id is absent. The company is looked up first so companySort follows its
	 * current name; if that company no longer exists, the put is skipped and the old companySort
	 * stays.
	 */
	public int updateEvent(Investment investment) {
		ContentValues content = new ContentValues();
		Company company1 = getCompany((int) investment.getCompany());
		
		content.put(COLUMN_COMPANY, investment.getCompany());
		content.put(COLUMN_MONTH, investment.getMonth());
		content.put(COLUMN_YEAR, investment.getYear());
		content.put(COLUMN_ACCOUNT, investment.getAccount());
		content.put(COLUMN_AMOUNT, investment.getAmount());
		content.put(COLUMN_MEMO, investment.getMemo());
		if (company1 != null)
		content.put(COLUMN_COMPANYSORT, company1.getName());
		content.put(COLUMN_ACCOUNTID, investment.getAccountID());
		
		
		return getWritableDatabase().update(TABLE_EVENTS, content,
				COLUMN_ID + " = ?",
				new String[] { String.valueOf(investment.getId()) });
	}
	
	/**
	 * Renames a company; events keep their old companySort copy until updateCompanySort runs, so a
	 * rename alone does not change event ordering.
	 */
	public int updateCompany(Company company) {
		ContentValues content = new ContentValues();
	
		content.put(COLUMN_COMPANYNAME, company.getName());
	
		
	
		return getWritableDatabase().update(TABLE_COMPANIES, content,
				COLUMN_ID + " = ?",
				new String[] { String.valueOf(company.getId()) });
	}
	
	/**
	 * Renames an account; the account name copied into events changes only when updateAccountName
	 * runs.
	 */
	public int updateAccount(Company account) {
		ContentValues content = new ContentValues();
	
		content.put(COLUMN_ACCOUNTNAME, account.getName());
	
		
	
		return getWritableDatabase().update(TABLE_ACCOUNTS, content,
				COLUMN_ID + " = ?",
				new String[] { String.valueOf(account.getId()) });
	}
	
	/**
	 * Copies each company's name into companySort of every event with a matching company id.
	 * Companies with an empty name are skipped, so their events keep their previous sort value,
	 * and events whose id matches no company are left unchanged.
	 */
	public void updateCompanySort() {
		Cursor cursor1 = getWritableDatabase().query(TABLE_COMPANIES, null,
				null,
				null, null, null, COLUMN_COMPANYNAME + " asc", null);
		if (cursor1 != null) {
		    cursor1.moveToFirst();
		}
		Company company1 = new Company();
		if (cursor1.getCount() > 0) {
			company1.setId(Integer.parseInt(cursor1.getString(0)));
			company1.setName(cursor1.getString(1));
			// The id is bound as a string to compare with the text companyID column; for company 4
			// named Acme, every event with companyID 4 gets companySort Acme.
			if (cursor1.getString(1).length() != 0)
				getWritableDatabase().execSQL("UPDATE "+(TABLE_EVENTS) + "" +
						" SET "+(COLUMN_COMPANYSORT)+" = ? WHERE " + (COLUMN_COMPANY) + " = ?",
						new Object[] { cursor1.getString(1), cursor1.getString(0) });
			
		}
		while (cursor1.moveToNext()) {
			company1 = new Company();
		if (cursor1.getCount() > 0) {
			company1.setId(Integer.parseInt(cursor1.getString(0)));
			company1.setName(cursor1.getString(1));
			
			if (cursor1.getString(1).length() != 0)
				getWritableDatabase().execSQL("UPDATE "+(TABLE_EVENTS) + "" +
						" SET "+(COLUMN_COMPANYSORT)+" = ? WHERE " + (COLUMN_COMPANY) + " = ?",
						new Object[] { cursor1.getString(1), cursor1.getString(0) });
		}
		}
		cursor1.close();
	}
	
	/**
	 * Copies each account's name into the account column of every event whose accountID equals
	 * that account's id, so event lists and queryAccountNames show current names; accounts with
	 * empty names are skipped.
	 */
	public void updateAccountName() {
		Cursor cursor1 = getWritableDatabase().query(TABLE_ACCOUNTS, null,
				null,
				null, null, null, COLUMN_ACCOUNTNAME + " asc", null);
		if (cursor1 != null) {
		    cursor1.moveToFirst();
		}
		Company company1 = new Company();
		if (cursor1.getCount() > 0) {
			company1.setId(Integer.parseInt(cursor1.getString(0)));
			company1.setName(cursor1.getString(1));
			if (cursor1.getString(1).length() != 0)
				getWritableDatabase().execSQL("UPDATE "+(TABLE_EVENTS) + "" +
						" SET "+(COLUMN_ACCOUNT)+" = ? WHERE " + (COLUMN_ACCOUNTID) + " = ?",
						new Object[] { cursor1.getString(1), cursor1.getString(0) });
			
		}
		while (cursor1.moveToNext()) {
			company1 = new Company();
		if (cursor1.getCount() > 0) {
			company1.setId(Integer.parseInt(cursor1.getString(0)));
			company1.setName(cursor1.getString(1));
			
			if (cursor1.getString(1).length() != 0)
				getWritableDatabase().execSQL("UPDATE "+(TABLE_EVENTS) + "" +
						" SET "+(COLUMN_ACCOUNT)+" = ? WHERE " + (COLUMN_ACCOUNTID) + " = ?",
						new Object[] { cursor1.getString(1), cursor1.getString(0) });
		}
		}
		cursor1.close();
	}
	
	// Line breaks are written as ":::" and commas as ";;;" so each record stays on one CSV line
	public void exportCSV() throws IOException{
		
		// Declared outside the try so the finally block can reach whichever streams were opened.
		FileOutputStream os = null, os2 = null, os3 = null;
		 
      try
      {
   	   
   	   
          // mkdir creates only the last directory level; each export overwrites the three files
          // because FileOutputStream truncates by default.
          File exportDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Investmentscsv/");
          if (!exportDir.exists()) 
         
         exportDir.mkdir();
          File file = new File(exportDir, "DBInvestments.csv");
          File file2 = new File(exportDir, "DBCompanies.csv");
          File file3 = new File(exportDir, "DBAccounts.csv");
          Log.v("App2", "path is " + file);
          Log.v("App2", "1");
          os = new FileOutputStream(file);
          os2 = new FileOutputStream(file2);
          os3 = new FileOutputStream(file3);
          // Without a charset, OutputStreamWriter uses the platform default encoding, the same one
          // FileReader uses when importCSV reads the files back.
          OutputStreamWriter outputwriter = new OutputStreamWriter(os); 
          OutputStreamWriter outputwriter2 = new OutputStreamWriter(os2); 
          OutputStreamWriter outputwriter3 = new OutputStreamWriter(os3); 
          
            Log.v("App2", "path is " + file.getAbsolutePath() );
        	Cursor cursor = getWritableDatabase().query(TABLE_EVENTS, null,
    				null, null, null, null,
    				COLUMN_ID + " asc", null);
                   if (cursor != null) { 
                         if (cursor.moveToFirst()) { 
                               do {  
                                                          // Writes six fields per event in the order importCSV
                                                          // expects: company id, month, year, accountID
                                                          // (column 8), amount, memo; the account name and
                                                          // companySort are not written. A memo of a,b then CR
                                                          // LF then c becomes a;;;b:::c, since a run of tabs
                                                          // and line breaks collapses to one :::.
                                                          outputwriter.append(cursor.getString(1) + "," + cursor.getString(2) + "," + cursor.getString(3) + "," + cursor.getString(8) + "," + cursor.getString(5) + "," + cursor.getString(6).replaceAll("[\\t\\n\\r]+",":::").replaceAll(",", ";;;"));
                                                          outputwriter.append("\n");
                                                          
                                    } while (cursor.moveToNext());
                                     
                                     }
                                     cursor.close();
                                     outputwriter.close();
                                     os.close();
                                 
                            }
            Cursor cursor2 = getWritableDatabase().query(TABLE_COMPANIES, null,
    				null, null, null, null,
    				COLUMN_ID + " asc", null);
            
                   if (cursor2 != null) { 
                         if (cursor2.moveToFirst()) { 
                               do {  
                                                          // Company rows are written as id,name so importCSV
                                                          // can map each old id to the id assigned on
                                                          // reinsertion.
                                                          outputwriter2.append(cursor2.getString(0) + "," + cursor2.getString(1).replaceAll("[\\t\\n\\r]+",":::").replaceAll(",", ";;;"));
                                                          outputwriter2.append("\n");
                                                          
                                    } while (cursor2.moveToNext());
                                     
                                     }
                                     cursor2.close();
                                     outputwriter2.close();
                                     os2.close();
                                 
                            }
            Cursor cursor3 = getWritableDatabase().query(TABLE_ACCOUNTS, null,
    				null, null, null, null,
    				COLUMN_ID + " asc", null);
            
                   if (cursor3 != null) { 
                         if (cursor3.moveToFirst()) { 
                               do {  
                                                          outputwriter3.append(cursor3.getString(0) + "," + cursor3.getString(1).replaceAll("[\\t\\n\\r]+",":::").replaceAll(",", ";;;"));
                                                          outputwriter3.append("\n");
                                                          
                                    } while (cursor3.moveToNext());
                                     
                                     }
                                     cursor3.close();
                                     outputwriter3.close();
                                     os3.close();
                                 
                            }
      }
      catch (SQLiteException e) {
          // Only SQLiteException is caught; an IOException from opening or writing a file reaches
          // the caller after the finally block has run.
          Log.v("App2", "Could not write file");
          Log.e(getClass().getSimpleName(),"Could not create or Open the database");
         
         
        }
      finally {
          // Closing again after the normal path is harmless; after an error it frees the files.
          if (os != null) os.close();
          if (os2 != null) os2.close();
          if (os3 != null) os3.close();
      }
		
	}

// Replaces all tables with the exported CSV data and remaps old company and account ids to the newly inserted ones
public void importCSV() throws FileNotFoundException {
	// Reads from the same directory and file names that exportCSV writes.
	File exportDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Investmentscsv/");
   File file = new File(exportDir, "DBInvestments.csv");
   File file2 = new File(exportDir, "DBCompanies.csv");
   File file3 = new File(exportDir, "DBAccounts.csv");
   FileReader fileReader;
   BufferedReader buffreader;
   String str;
	
	 Log.v("App2", "path is " + file);
	 Log.v("App2", "1");
	// All three files must be there before any table is emptied.
	if (!file2.exists() || !file3.exists()) throw new FileNotFoundException();
	// Opening the events file throws FileNotFoundException if that file is missing, and this
	// happens before the deletes below, so the tables are left untouched.
	FileReader fileReader1 = new FileReader(file);
	Log.v("App2", "2");
	BufferedReader buffreader1 = new BufferedReader(fileReader1);
	ContentValues cv = new ContentValues();
	
            // All three tables are emptied before any line is read. With AUTOINCREMENT, deleting
            // rows does not reset the id counter, so reinserted rows get ids above any id used
            // before in this database.
            getWritableDatabase().delete(TABLE_EVENTS, null, null);
            getWritableDatabase().delete(TABLE_COMPANIES, null, null);
            getWritableDatabase().delete(TABLE_ACCOUNTS, null, null);
        try {
			while ((str = buffreader1.readLine()) != null) {
			
				Log.v("App2", "2.5");
				// TextUtils.split keeps trailing empty strings, so an event with an empty memo
				// still gives six fields. Lines with fewer fields or non-numeric values in the
				// first five are skipped silently.
				String[] temp = TextUtils.split(str, ",");
				if (temp.length < 6 || !isInteger(temp[0]) || !isInteger(temp[1])
						|| !isInteger(temp[2]) || !isInteger(temp[3]) || !isDouble(temp[4])) {
					continue;
				}
				// Reverses the export encoding; each ::: becomes a single newline, so a CR LF pair
				// or a tab run in the original memo comes back as one newline.
				temp[5] = temp[5].replaceAll(";;;", ",");
				temp[5] = temp[5].replaceAll(":::", "\n");
				// cv is reused on every line, but each put overwrites the same six keys, so no
				// value carries over. The company id stays the file's old id until the company
				// phase remaps it.
				cv.put(COLUMN_COMPANY, (temp[0]));
				cv.put(COLUMN_MONTH, temp[1]);
				cv.put(COLUMN_YEAR, temp[2]);
				cv.put(COLUMN_ACCOUNTID, temp[3]);
				cv.put(COLUMN_AMOUNT, temp[4]);
				cv.put(COLUMN_MEMO, temp[5]);
				Log.v("App2", temp[0] + "," + temp[1] + "," + temp[2] + "," + temp[3]);
				getWritableDatabase().insert(TABLE_EVENTS, null, cv);
				Log.v("App2", "3");
			}
			buffreader1.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	// Second phase: each company line is reinserted, and every event still holding that line's old
	// id is pointed at the new one.
	fileReader = new FileReader(file2);
	buffreader = new BufferedReader(fileReader);
	cv = new ContentValues();
	// Events already given a new id; a new id may equal an old id of a later line.
	HashSet<Long> remapped = new HashSet<Long>();
	
	
	
        try {
			while ((str = buffreader.readLine()) != null) {
			
				
				String[] temp = TextUtils.split(str, ",");
				if (temp.length < 2 || !isInteger(temp[0])) {
					continue;
				}
				temp[1] = temp[1].replaceAll(";;;", ",");
				temp[1] = temp[1].replaceAll(":::", "\n");
				
				cv.put(COLUMN_COMPANYNAME, temp[1]);
				// newID is the row id that insert assigned, or -1 if the insert failed.
				long newID = getWritableDatabase().insert(TABLE_COMPANIES, null, cv);
				int oldID = Integer.parseInt(temp[0]);
				
				// The whole events table is scanned once per company line, so the work grows with
				// companies times events.
				Cursor cursor2 = getWritableDatabase().query(TABLE_EVENTS, null,
						null, null, null, null,
						COLUMN_ID + " asc", null);
				if (cursor2 != null) {
				    cursor2.moveToFirst();
				}
				Investment investment = new Investment();
				if (cursor2.getCount() > 0) {
		 
					investment.setId(Integer.parseInt(cursor2.getString(0)));
					investment.setCompany(Integer.parseInt(cursor2.getString(1)));
					investment.setMonth(Integer.parseInt(cursor2.getString(2)));
					investment.setYear(Long.parseLong(cursor2.getString(3)));
					investment.setAccountID(Long.parseLong(cursor2.getString(8)));
					investment.setAmount(Double.parseDouble(cursor2.getString(5)));
					investment.setMemo(cursor2.getString(6));
					if ((int) investment.getCompany() == oldID && remapped.add(investment.getId())) {
						investment.setCompany(newID);
						updateEvent(investment);
					} 
				}
				
				
				while (cursor2.moveToNext()) {
				if (cursor2.getCount() > 0) {
					investment = new Investment();
					investment.setId(Integer.parseInt(cursor2.getString(0)));
					investment.setCompany(Integer.parseInt(cursor2.getString(1)));
					investment.setMonth(Integer.parseInt(cursor2.getString(2)));
					investment.setYear(Long.parseLong(cursor2.getString(3)));
					investment.setAccountID(Long.parseLong(cursor2.getString(8)));
					investment.setAmount(Double.parseDouble(cursor2.getString(5)));
					investment.setMemo(cursor2.getString(6));
					if ((int) investment.getCompany() == oldID && remapped.add(investment.getId())) {
					investment.setCompany(newID);
					updateEvent(investment);
					}
				}
				}
				cursor2.close();
			}
			buffreader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // Third phase repeats the remapping for accounts, matching on accountID, with a fresh
        // remapped set because account ids and company ids are independent.
        fileReader = new FileReader(file3);
    	buffreader = new BufferedReader(fileReader);
    	cv = new ContentValues();
    	remapped = new HashSet<Long>();
    	
    	
    	
            try {
    			while ((str = buffreader.readLine()) != null) {
    			
    				
    				String[] temp = TextUtils.split(str, ",");
    				if (temp.length < 2 || !isInteger(temp[0])) {
    					continue;
    				}
    				temp[1] = temp[1].replaceAll(";;;", ",");
    				temp[1] = temp[1].replaceAll(":::", "\n");
    				
    				cv.put(COLUMN_ACCOUNTNAME, temp[1]);
    				long newID = getWritableDatabase().insert(TABLE_ACCOUNTS, null, cv);
    				int oldID = Integer.parseInt(temp[0]);
    				
    				Cursor cursor2 = getWritableDatabase().query(TABLE_EVENTS, null,
    						null, null, null, null,
    						COLUMN_ID + " asc", null);
    				if (cursor2 != null) {
    				    cursor2.moveToFirst();
    				}
    				Investment investment = new Investment();
    				if (cursor2.getCount() > 0) {
    		 
    					investment.setId(Integer.parseInt(cursor2.getString(0)));
    					investment.setCompany(Integer.parseInt(cursor2.getString(1)));
    					investment.setMonth(Integer.parseInt(cursor2.getString(2)));
    					investment.setYear(Long.parseLong(cursor2.getString(3)));
    					investment.setAccountID(Long.parseLong(cursor2.getString(8)));
    					investment.setAmount(Double.parseDouble(cursor2.getString(5)));
    					investment.setMemo(cursor2.getString(6));
    					// The cast lets the long accountID be compared with the int old id from
    					// the file; updateEvent also refreshes companySort from the event's
    					// current company id.
    					if ((int) investment.getAccountID() == oldID && remapped.add(investment.getId())) {
    						investment.setAccountID(newID);
    						updateEvent(investment);
    					} 
    				}
    				
    				
    				while (cursor2.moveToNext()) {
    				if (cursor2.getCount() > 0) {
    					investment = new Investment();
    					investment.setId(Integer.parseInt(cursor2.getString(0)));
    					investment.setCompany(Integer.parseInt(cursor2.getString(1)));
    					investment.setMonth(Integer.parseInt(cursor2.getString(2)));
    					investment.setYear(Long.parseLong(cursor2.getString(3)));
    					investment.setAccountID(Long.parseLong(cursor2.getString(8)));
    					investment.setAmount(Double.parseDouble(cursor2.getString(5)));
    					investment.setMemo(cursor2.getString(6));
    					if ((int) investment.getAccountID() == oldID && remapped.add(investment.getId())) {
    					investment.setAccountID(newID);
    					updateEvent(investment);
    					}
    				}
    				}
    				cursor2.close();
    			}
    			buffreader.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
		
	
}
	/**
	 * Counts event rows by stepping a cursor over the whole table; the result equals the table's
	 * row count, 0 when empty.
	 */
	public int eventCount() {
		Cursor cursor = getWritableDatabase().query(TABLE_EVENTS, null,
				null, null, null, null,
				COLUMN_ID + " asc", null);
		if (cursor != null) {
		    cursor.moveToFirst();
		}
		int count = 0;
		if (cursor.getCount() > 0) {
			count++;
		}
		
		while (cursor.moveToNext()) {
		if (cursor.getCount() > 0) {
			count++;
			
		}
		}
		cursor.close();
		return count;
	}
	

	
	/**
	 * Deletes the event whose id equals the argument; the int is concatenated into the WHERE
	 * clause rather than bound.
	 */
	public void delete(int position) {

		getWritableDatabase().delete(TABLE_EVENTS, COLUMN_ID + "=" + position,
				null);
	}
	
	/**
	 * Removes only the company row; events that refer to its id keep that id.
	 */
	public void deleteCompany(int position) {

		getWritableDatabase().delete(TABLE_COMPANIES, COLUMN_ID + "=" + position,
				null);
	}
	
	/**
	 * Removes only the account row; events keep their accountID and their copied account name.
	 */
	public void deleteAccount(int position) {

		getWritableDatabase().delete(TABLE_ACCOUNTS, COLUMN_ID + "=" + position,
				null);
	}
	

	
	/**
	 * Empties only the events table; companies and accounts are kept.
	 */
	public void resetDatabase() {
		getWritableDatabase().delete(TABLE_EVENTS, null, null);
		
	}

	/**
	 * Steps add up. A version 1 database gets companySort defaulting to '', accountID defaulting
	 * to '-1' and the accounts table, while a version 3 database gets only the accounts table.
	 * Existing rows take the column defaults, so queryEvents reads their accountID as -1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 2) {

			db.execSQL("ALTER TABLE " + TABLE_EVENTS + " ADD COLUMN " + COLUMN_COMPANYSORT + " TEXT DEFAULT ''");
		}
		if (oldVersion < 3) {

			db.execSQL("ALTER TABLE " + TABLE_EVENTS + " ADD COLUMN " + COLUMN_ACCOUNTID + " TEXT DEFAULT '-1'");
		}
		if (oldVersion < 4) {
			
		db.execSQL(DATABASEACCOUNT_CREATE);
		}

		
	}
	
	/**
	 * True when the string parses as a 32-bit int; 3000000000, 1.5 and null all give false, since
	 * any exception counts as failure.
	 */
	public boolean isInteger(String input)  
	{  
	   try  
	   {  
	      Integer.parseInt( input );  
	      return true;  
	   }  
	   catch( Exception e)  
	   {  
	      return false;  
	   }  
	}
	
	/**
	 * True when Double.parseDouble accepts the string, which includes forms such as 1e3 and NaN
	 * and values with surrounding whitespace; null gives false.
	 */
	public boolean isDouble(String input)  
	{  
	   try  
	   {  
	      Double.parseDouble( input );  
	      return true;  
	   }  
	   catch( Exception e)  
	   {  
	      return false;  
	   }  
	}

}

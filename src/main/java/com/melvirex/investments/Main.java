/*
 * Edits one investment record on an Android screen and saves it to the database after every
 * change. onCreate takes the record from the launching intent's "investment" extra, or starts a
 * blank one with id 0. It then fills the company, month and account spinners and wires text
 * watchers and spinner callbacks. Each of those copies one field into the shared record temp and
 * calls updateEvent. Dialogs let the user add a company or account, after which that spinner's
 * list is rebuilt. The options menu either compares this record with the one from
 * getMostRecentInvestment, including a percentage change, or confirms deletion and closes the
 * screen.
 */
package com.melvirex.investments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Main extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    /**
     * Created once in onCreate; every listener reads and writes records through this one helper.
     */
    private InvestmentDatabaseHelper db;

    private Toolbar detailToolbar;

    private EditText eYear, eAmount, eAccount, eMemo;

    private Button addCompany, addAccount;

    /**
     * The record being edited. Every spinner callback and text watcher writes into this object and
     * then saves it, so it must be set before any listener is attached.
     */
    private Investment temp;

    private Spinner sCompany, sMonth, sAccount;

    /**
     * Holds the activity so the anonymous click listeners can build dialogs and views without
     * spelling out Main.this.
     */
    private Context context;

    /**
     * Record id used by the delete action. It is assigned only when a record arrives in the
     * intent; for a blank record it keeps its default of 0.
     */
    private int id;

    /**
     * Order matters here: temp is set before the widgets are wired, and each watcher is attached
     * before its field's setText call, so the initial text also runs the watcher and saves.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main1);

        context = this;

        db = new InvestmentDatabaseHelper(this);
        temp = getIntent().getParcelableExtra("investment");
        if(temp != null) {
            // The stored id is a long and is narrowed to int for this field and for db.delete.
            id = (int)temp.getId();
        }
        else {
            // With no extra there is nothing to load, so a fresh record with id 0 is edited and
            // saved instead.
            temp = new Investment();
            temp.setId(0);
        }
        Log.d("myApp2", "running!");

        detailToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(detailToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sCompany = (Spinner)findViewById(R.id.spinnerCompany);
        ArrayList companyList = db.queryTags();

        ArrayAdapter<Company> dataAdapter = new ArrayAdapter<Company>(this,
                android.R.layout.simple_spinner_item, companyList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sCompany.setAdapter(dataAdapter);
        sCompany.setOnItemSelectedListener(this);
        // getCompanyPosition turns the stored company id into an index in the list just loaded.
        // Setting the selection later fires onItemSelected, which writes that company back into
        // temp.
        sCompany.setSelection(db.getCompanyPosition((int) temp.getCompany()));

        addCompany = (Button)findViewById(R.id.buttonAddComp);
        addCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                alert.setTitle("Add new company");

                // Set an EditText view to get user input
                final EditText input = new EditText(context);
                input.setPadding(10,0,10,0);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                alert.setView(input);

                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Company company = new Company();
                        company.setName(input.getText().toString());
                        // Stores the typed name, with no check on the text, before the list is
                        // re-queried below so the new row is included.
                        db.addCompany(company);

                        // Reloads the full list and swaps in a new adapter so the company just
                        // added appears in the spinner; the record's own company stays selected.
                        ArrayList companyList = db.queryTags();

                        ArrayAdapter<Company> dataAdapter = new ArrayAdapter<Company>(context,
                                android.R.layout.simple_spinner_item, companyList);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sCompany.setAdapter(dataAdapter);
                        sCompany.setSelection(db.getCompanyPosition((int) temp.getCompany()));
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        dialog.cancel();
                    }
                });

                alert.create();
                alert.show();
            }
        });

        sMonth = (Spinner)findViewById(R.id.spinnerMonth);
        ArrayAdapter<CharSequence> m_adapter = ArrayAdapter.createFromResource(this,
                R.array.string_array_months, android.R.layout.simple_spinner_item);
        m_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sMonth.setAdapter(m_adapter);
        sMonth.setOnItemSelectedListener(this);
        // Months are stored 1 to 12, but spinner positions start at 0, so March (3) selects
        // position 2. onItemSelected adds the 1 back.
        sMonth.setSelection(((int) temp.getMonth()) - 1);

        eYear = (EditText)findViewById(R.id.editYear);
        eYear.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text and text that is not a whole number, such as "20x", both store year
                // 0. Either way, every keystroke saves the record.
                if(s.length() == 0) {
                    temp.setYear(0);
                }
                else {
                    try {
                        temp.setYear(Long.parseLong(s.toString()));
                    }
                    catch (NumberFormatException nfe) {
                        temp.setYear(0);
                    }
                }
                db.updateEvent(temp);
            }
        });
        // Runs after the watcher is attached, so this call parses the year back and saves the
        // record once at startup.
        eYear.setText(Long.toString(temp.getYear()));

        sAccount = (Spinner)findViewById(R.id.spinnerAccount);
        ArrayList accountList = db.queryAccounts();

        ArrayAdapter<Company> accountAdapter = new ArrayAdapter<Company>(this,
                android.R.layout.simple_spinner_item, accountList);
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sAccount.setAdapter(accountAdapter);
        sAccount.setOnItemSelectedListener(this);
        // Maps the stored account id to its position in the account list; the selection callback
        // then copies both id and name into temp.
        sAccount.setSelection(db.getAccountPosition((int) temp.getAccountID()));

        addAccount = (Button)findViewById(R.id.buttonAddAccount);
        addAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                alert.setTitle("Add new account");

                // Set an EditText view to get user input
                final EditText input = new EditText(context);
                input.setPadding(10,0,10,0);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                alert.setView(input);

                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Company account = new Company();
                        account.setName(input.getText().toString());
                        // Accounts are built as Company objects too; only the name is set before
                        // saving.
                        db.addAccount(account);

                        // Reloads the full list and swaps in a new adapter so the account just
                        // added appears in the spinner; the record's own account stays selected.
                        ArrayList accountList = db.queryAccounts();

                        ArrayAdapter<Company> accountAdapter = new ArrayAdapter<Company>(context,
                                android.R.layout.simple_spinner_item, accountList);
                        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sAccount.setAdapter(accountAdapter);
                        sAccount.setSelection(db.getAccountPosition((int) temp.getAccountID()));
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        dialog.cancel();
                    }
                });

                alert.create();
                alert.show();
            }
        });

        eAmount = (EditText)findViewById(R.id.editAmount);
        eAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Parsed as a double, so "12.5" stores 12.5. Empty or unparsable text such as
                // "1.2.3" stores 0, and every change saves.
                if(s.length() == 0) {
                    temp.setAmount(0);
                }
                else {
                    try {
                        temp.setAmount(Double.parseDouble(s.toString()));
                    }
                    catch (NumberFormatException nfe) {
                        temp.setAmount(0);
                    }
                }
                db.updateEvent(temp);
            }
        });
        // Only a nonzero amount is written back. A record with amount 0 therefore shows an empty
        // field rather than "0.0", and the watcher does not fire here.
        if(temp.getAmount() != 0) eAmount.setText(Double.toString(temp.getAmount()));

        eMemo = (EditText)findViewById(R.id.editMemo);
        eMemo.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The memo is copied verbatim, empty text included, and saved on every change.
                temp.setMemo(s.toString());
                db.updateEvent(temp);
            }
        });
        eMemo.setText(temp.getMemo());
    }

    String company, account, memo, amount;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // Store the value of whichever spinner changed and save the investment
        Company selectedCompany;


        // One listener serves all three spinners, so the spinner's view id picks which field to
        // update.
        switch (parent.getId()) {
            case R.id.spinnerCompany:
                // Reads the Company object from the spinner itself and stores only its id as the
                // record's company.
                selectedCompany = (Company) sCompany.getSelectedItem();
                temp.setCompany(selectedCompany.getId());
                db.updateEvent(temp);
                break;
            case R.id.spinnerMonth:
                // Converts the 0-based position back to the stored month, so position 0 becomes 1.
                temp.setMonth(pos + 1);
                db.updateEvent(temp);
                break;
            case R.id.spinnerAccount:
                selectedCompany = (Company) sAccount.getSelectedItem();
                temp.setAccountID(selectedCompany.getId());
                // Unlike company, the account's name is copied alongside its id. The comparison
                // dialog builds its title from that name.
                temp.setAccount(selectedCompany.getName());
                db.updateEvent(temp);
                break;
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the field of the same name, which is why the delete callback below
        // reaches the field as Main.this.id.
        int id = item.getItemId();

        if (id == R.id.compare_investment) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            // Looks the company up by the id stored in temp; the name, possibly empty, heads the
            // dialog title.
            Company companyName = db.getCompany((int) temp.getCompany());
            String title, message, amountFormatted;

            // A record whose company is gone (or that never had one) gets an empty company name.
            String name = companyName != null ? companyName.getName() : "";

            // The account name is appended only when non-empty, giving a title such as "Acme,
            // Savings" or just "Acme".
            if(temp.getAccount().length() != 0)
                title = name + ", " + temp.getAccount();
            else
                title = name;
            message = "";

            String month;
            // Only 1 to 11 are matched explicitly. Every other value, including 0 or anything
            // above 12, falls through to "Dec".
            if(temp.getMonth() == 1) month = "Jan";
            else if(temp.getMonth() == 2) month = "Feb";
            else if(temp.getMonth() == 3) month = "Mar";
            else if(temp.getMonth() == 4) month = "Apr";
            else if(temp.getMonth() == 5) month = "May";
            else if(temp.getMonth() == 6) month = "Jun";
            else if(temp.getMonth() == 7) month = "Jul";
            else if(temp.getMonth() == 8) month = "Aug";
            else if(temp.getMonth() == 9) month = "Sep";
            else if(temp.getMonth() == 10) month = "Oct";
            else if(temp.getMonth() == 11) month = "Nov";
            else month = "Dec";

            // A fixed US locale is used, so amounts always read like "$1,234.50" regardless of the
            // device's locale.
            NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("en","US"));
            amountFormatted = currencyFormatter.format(temp.getAmount());

            message += month + ", " + temp.getYear() + ": " + amountFormatted + "\n";

            // The record chosen here supplies the second line of the message and the base of the
            // percent change. Its month, year and amount are read directly.
            Investment previousInvestment = db.getMostRecentInvestment(temp);

            // Same mapping as for the current record: any month outside 1 to 11 shows as "Dec".
            if(previousInvestment.getMonth() == 1) month = "Jan";
            else if(previousInvestment.getMonth() == 2) month = "Feb";
            else if(previousInvestment.getMonth() == 3) month = "Mar";
            else if(previousInvestment.getMonth() == 4) month = "Apr";
            else if(previousInvestment.getMonth() == 5) month = "May";
            else if(previousInvestment.getMonth() == 6) month = "Jun";
            else if(previousInvestment.getMonth() == 7) month = "Jul";
            else if(previousInvestment.getMonth() == 8) month = "Aug";
            else if(previousInvestment.getMonth() == 9) month = "Sep";
            else if(previousInvestment.getMonth() == 10) month = "Oct";
            else if(previousInvestment.getMonth() == 11) month = "Nov";
            else month = "Dec";

            amountFormatted = currencyFormatter.format(previousInvestment.getAmount());

            message += month + ", " + previousInvestment.getYear() + ": " + amountFormatted + "\n";

            double percentChange = 0;

            //Because of those investments where there is no amount entered
            if(temp.getAmount() != 0) {
                // The change is measured from the current record to the earlier one, divided by
                // the current amount's absolute value. For example, current 300 and earlier 400
                // give (400 - 300) / 300 * 100 = 33.333, shown as "33.33%".
                percentChange = ((previousInvestment.getAmount() - temp.getAmount()) / Math.abs(temp.getAmount())) * 100;
            }

            // When the current amount is 0 but the earlier one is not, no ratio exists and "N/A"
            // is shown. When both are 0, percentChange stays 0 and a zero change is shown.
            if(temp.getAmount() == 0 && previousInvestment.getAmount() != 0) {
                message += "Change: N/A";
            }
            else {
                // The pattern allows at most two decimal places, so 33.333 is shown as "33.33".
                DecimalFormat df = new DecimalFormat("##.##");
                message += "Change: " + df.format(percentChange) + "%";
            }


            // The dialog has only a Close button and can also be dismissed with Back, since
            // cancelable is true.
            alert.setTitle(title).setMessage(message)
                    .setCancelable(true)
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alert.create();
            alert.show();
            return true;
        }
        else if (id == R.id.delete_item) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(R.string.delete_confirm).setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Deletes by the id taken from the intent at startup, not by temp's
                            // id. finish() then closes the screen, so nothing edits the deleted
                            // record afterwards.
                            db.delete(Main.this.id);
                            //Simulate the Back button
                            Main.this.finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alert.create();
            alert.show();

            return true;
        }

        // Items not matched above, including the Up arrow enabled in onCreate, are left to the
        // default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Only the superclass call runs; nothing is released here, and the helper in db is not
        // closed.
        super.onDestroy();

    }

    @Override
    public void onResume() {
        // Only the superclass call runs; lists and fields are not reloaded on return to this
        // screen.
        super.onResume();

    }
}

/*
 * Lets the user pick an account from a spinner and then rename or delete it through dialogs.
 * onCreate loads the accounts with queryAccounts, puts a placeholder entry with id -1 in front of
 * them and binds the list to the spinner. Choosing any real entry opens an edit dialog: OK writes
 * the new name with updateAccount, and Delete opens a confirm dialog that calls deleteAccount.
 * After each change the accounts are queried again and a new adapter replaces the old one, so the
 * spinner shows the current rows.
 */
package com.melvirex.investments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

public class AccountEditer extends AppCompatActivity {

    private Toolbar detailToolbar;
    /**
     * Holds the activity so the anonymous listeners can build dialogs and views, because inside
     * them this refers to the listener.
     */
    private Context context;

    /**
     * Every read, update and delete in this screen goes through this one helper.
     */
    InvestmentDatabaseHelper db;
    Spinner tagSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_company);
        db = new InvestmentDatabaseHelper(this);
        context = this;

        detailToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(detailToolbar);

        // getSupportActionBar returns the toolbar only after setSupportActionBar has run, so these
        // calls must come after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tagSpinner = (Spinner) findViewById(R.id.tagspinner);

        //display default tag
        Company defaultTag = new Company();
        // The id -1 is the sentinel that the selection listener checks, so the entry the spinner
        // shows first never opens a dialog.
        defaultTag.setName("Choose Account to Edit");
        defaultTag.setId(-1);

        //get custom tags from database
        ArrayList<Company> dbTags = db.queryAccounts();

        // The placeholder comes first, then the database rows in query order; with no accounts the
        // spinner holds only the placeholder.
        ArrayList<Company> tags = new ArrayList<Company>();
        tags.add(defaultTag);

        for(int i = 0; i < dbTags.size(); i++){
            tags.add(dbTags.get(i));
        }

        // ArrayAdapter labels each row with the item's toString(), so what the user sees depends
        // on Company.toString().
        ArrayAdapter<Company> adapter = new ArrayAdapter<Company>(this, android.R.layout.simple_spinner_item, tags);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tagSpinner.setAdapter(adapter);

        tagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Declared final so the nested button listeners can rename or delete this same
                // object.
                final Company tag = (Company) tagSpinner.getSelectedItem();

                //if user chose something other than default
                if(tag.getId() != -1){
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Edit account " + tag.getName() );

                    // The field starts empty rather than filled with the current name.
                    final EditText input = new EditText(context);
                    input.setPadding(10, 0, 10, 0);

                    input.setInputType(InputType.TYPE_CLASS_TEXT);//set input type to text
                    builder.setView(input); //set input

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Whatever text is in the field, including an empty string, becomes
                            // the name; this also changes the object held by the current adapter
                            // before the row is written.
                            tag.setName(input.getText().toString());
                            db.updateAccount(tag);

                            //get custom tags from database
                            ArrayList<Company> dbTags = db.queryAccounts();

                            // The list is rebuilt the same way as in onCreate, with the same
                            // placeholder first, and it gets a new adapter so the renamed entry is
                            // shown.
                            ArrayList<Company> tags = new ArrayList<Company>();
                            tags.add(defaultTag);

                            for(int i = 0; i < dbTags.size(); i++){
                                tags.add(dbTags.get(i));
                            }

                            ArrayAdapter<Company> adapter = new ArrayAdapter<Company>(context, android.R.layout.simple_spinner_item, tags);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            tagSpinner.setAdapter(adapter);
                        }
                    });

                    // Delete does not remove anything itself; it opens a second dialog, so one tap
                    // cannot delete an account.
                    builder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("Delete account " + tag.getName() + "?");

                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The id is narrowed to int because that is the type
                                    // deleteAccount takes.
                                    db.deleteAccount( (int) tag.getId());

                                    //get custom tags from database
                                    ArrayList<Company> dbTags = db.queryAccounts();

                                    // Re-querying after the delete leaves the removed account out
                                    // of the new list.
                                    ArrayList<Company> tags = new ArrayList<Company>();
                                    tags.add(defaultTag);

                                    for(int i = 0; i < dbTags.size(); i++){
                                        tags.add(dbTags.get(i));
                                    }

                                    ArrayAdapter<Company> adapter = new ArrayAdapter<Company>(context, android.R.layout.simple_spinner_item, tags);
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    tagSpinner.setAdapter(adapter);
                                }
                            });

                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel only closes the confirm dialog; the database is
                                    // untouched.
                                    dialog.cancel();
                                }
                            });

                            builder.create().show();
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing the edit dialog this way leaves the name unchanged.
                            dialog.cancel();
                        }
                    });

                    builder.create().show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}

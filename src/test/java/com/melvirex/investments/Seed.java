package com.melvirex.investments;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test data, put in through the app's own database helper, and ways to start and read the screens. */
final class Seed {

    static long acme, zeta, ira, roth;

    /** Acme and Zeta; accounts IRA and Roth; Acme/IRA Mar 2024 and Feb 2024, Zeta/Roth Jan 2025. */
    static InvestmentDatabaseHelper three() {
        InvestmentDatabaseHelper db = new InvestmentDatabaseHelper(RuntimeEnvironment.getApplication());
        acme = db.addCompany(named("Acme"));
        zeta = db.addCompany(named("Zeta"));
        ira = db.addAccount(named("IRA"));
        roth = db.addAccount(named("Roth"));
        investment(db, acme, ira, "IRA", 3, 2024, 1234.5, "first");
        investment(db, zeta, roth, "Roth", 1, 2025, 200, "second, with\ncomma");
        investment(db, acme, ira, "IRA", 2, 2024, 1000, "");
        return db;
    }

    /** Starts the launcher screen, as Android does. */
    static EventListActivity list() {
        EventListActivity list = Robolectric.buildActivity(EventListActivity.class).setup().get();
        idle();
        return list;
    }

    /** The list screen's rows, each "title / date" as the user reads them. */
    static List<String> rows(EventListActivity activity) {
        ListView view = activity.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            rows.add(((TextView) row.findViewById(R.id.item_list_item_titleTextView)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.item_list_item_tagTextView)).getText());
        }
        return rows;
    }

    static Company named(String name) {
        Company company = new Company();
        company.setName(name);
        return company;
    }

    static long investment(InvestmentDatabaseHelper db, long company, long accountID, String account,
                           int month, int year, double amount, String memo) {
        Investment investment = new Investment();
        investment.setCompany(company);
        investment.setAccountID(accountID);
        investment.setAccount(account);
        investment.setMonth(month);
        investment.setYear(year);
        investment.setAmount(amount);
        investment.setMemo(memo);
        return db.addEvent(investment);
    }

    /** Presses a dialog's button; the dialog hands the click on through the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

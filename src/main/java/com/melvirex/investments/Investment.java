/*
 * Carries one investment between screens as a Parcelable: the ids of its company and its account,
 * the account name, month, year, amount and memo. The private Parcel constructor and writeToParcel
 * must keep one field order, and CREATOR rebuilds an object from that stream.
 */
package com.melvirex.investments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One investment record. A new one has no company and no account (id -1 for both), an empty
 * account name and memo, and 0 for the rest.
 */
public class Investment implements Parcelable {

    private long id;
    private long company = -1;
    private long month;
    private long year;
    /**
     * The account name is kept next to accountID, so a record can hold a name without an account
     * id. Rows read from an upgraded version 1 database come back with a name and -1.
     */
    private String account = "";
    private long accountID = -1;
    private double amount;
    private String memo = "";

    public Investment() {
    }

    /**
     * Reads long, long, long, long, string, long, double, string, matching writeToParcel. One
     * mismatch shifts every field read after it.
     */
    private Investment(Parcel in) {
        id = in.readLong();
        company = in.readLong();
        month = in.readLong();
        year = in.readLong();
        account = in.readString();
        accountID = in.readLong();
        amount = in.readDouble();
        memo = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCompany() {
        return company;
    }

    public void setCompany(long company) {
        this.company = company;
    }

    public long getMonth() {
        return month;
    }

    public void setMonth(long month) {
        this.month = month;
    }

    public long getYear() {
        return year;
    }

    public void setYear(long year) {
        this.year = year;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getAccountID() {
        return accountID;
    }

    public void setAccountID(long accountID) {
        this.accountID = accountID;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A new field must be written here and read in the Parcel constructor at the same
        // position.
        out.writeLong(id);
        out.writeLong(company);
        out.writeLong(month);
        out.writeLong(year);
        out.writeString(account);
        out.writeLong(accountID);
        out.writeDouble(amount);
        out.writeString(memo);
    }

    public static final Parcelable.Creator<Investment> CREATOR = new Parcelable.Creator<Investment>() {
        public Investment createFromParcel(Parcel in) {
            return new Investment(in);
        }

        public Investment[] newArray(int size) {
            return new Investment[size];
        }
    };
}

/*
 * Holds an id and a name for a company or an account, and carries them between components as a
 * Parcelable. toString returns the name, so an adapter of these shows the names.
 */
package com.melvirex.investments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A company or an account: an id and a name. Spinners show it through its name.
 */
public class Company implements Parcelable {

    private long id;
    private String name;

    public Company() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. If one order changes and the
     * other does not, id and name are read back wrong.
     */
    private Company(Parcel in) {
        id = in.readLong();
        name = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(name);
    }

    public static final Parcelable.Creator<Company> CREATOR = new Parcelable.Creator<Company>() {
        public Company createFromParcel(Parcel in) {
            return new Company(in);
        }

        public Company[] newArray(int size) {
            return new Company[size];
        }
    };
}

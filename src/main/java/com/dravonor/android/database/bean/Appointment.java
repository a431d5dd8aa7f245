package com.dravonor.android.database.bean;

import com.google.gson.annotations.SerializedName;
import java.util.Date;

/** Dates travel as ISO 8601 text (e.g. "2025-01-18T10:00:00+01:00"), which Gson's default Date adapter reads. */
public class Appointment {
    @SerializedName("id")
    private int id;
    @SerializedName("espositore")
    private String espositore;
    @SerializedName("data")
    private Date data;
    @SerializedName("note")
    private String note;

    public int getId() {
        return id;
    }

    public String getEspositore() {
        return espositore;
    }

    public Date getData() {
        return data;
    }

    public String getNote() {
        return note;
    }
}

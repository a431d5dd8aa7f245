/*
 * Alarm value that pairs a title with a trigger time. Code builds it through the constructor, or
 * Gson reads it from titolo and trigger_at.
 */
package com.dravonor.android.database.bean;

import com.google.gson.annotations.SerializedName;
import java.util.Objects;

public class EventAlarm {
    @SerializedName("titolo")
    private String titolo;
    @SerializedName("trigger_at")
    private long triggerAt;

    public EventAlarm(String titolo, long triggerAt) {
        this.titolo = titolo;
        this.triggerAt = triggerAt;
    }

    public String getTitolo() {
        return titolo;
    }

    public long getTriggerAt() {
        return triggerAt;
    }

    /** Value equality: MainActivity removes an alarm with a new instance rebuilt from title and time. */
    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) returns false without a separate check.
        if (!(o instanceof EventAlarm)) return false;
        EventAlarm other = (EventAlarm) o;
        return triggerAt == other.triggerAt && Objects.equals(titolo, other.titolo);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal alarms produce equal hash
        // codes.
        return Objects.hash(titolo, triggerAt);
    }
}

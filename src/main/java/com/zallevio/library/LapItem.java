/*
 * Holds one lap's start and end timestamps and lets it travel between Android components inside a
 * Parcel.
 */
package com.zallevio.library;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LapItem implements Parcelable, Serializable, Cloneable {
    private long startTime = 0;
    private long endTime = 0;
    private long elapsed = 0;

    LapItem(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
    public LapItem(Parcel in) {
        readFromParcel(in);
    }
    public long getStartTime() {
        return this.startTime;
    }
    public long getEndTime() {
        return this.endTime;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes start then end; readFromParcel must read the values back in this same order.
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }
    private void readFromParcel(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
    }

    /**
     * Android uses this CREATOR to rebuild LapItem instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<LapItem> CREATOR = new Parcelable.Creator<LapItem>() {
        @Override
        public LapItem createFromParcel(Parcel in) {
            return new LapItem(in);
        }
        @Override
        public LapItem[] newArray(int size) {
            return new LapItem[size];
        }
    };
}

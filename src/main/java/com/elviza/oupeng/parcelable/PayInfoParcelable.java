/*
 * Carries a purchase to the pay screen across an intent, as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the six fields in the same order, or values land in the wrong
 * fields.
 */
package com.elviza.oupeng.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the pay screen sells: type 1 diamonds, 2 a membership, 3 keys.
 */
public class PayInfoParcelable implements Parcelable {
    public String serviceId;
    public String price;
    public int type;
    public String serviceName;
    public String serviceDescTwo;
    public String paySource;

    public PayInfoParcelable(String serviceId, String price, int type, String serviceName, String serviceDescTwo,
                             String paySource) {
        this.serviceId = serviceId;
        this.price = price;
        this.type = type;
        this.serviceName = serviceName;
        this.serviceDescTwo = serviceDescTwo;
        this.paySource = paySource;
    }

    protected PayInfoParcelable(Parcel in) {
        // Java evaluates arguments left to right, so the reads follow the write order: serviceId,
        // price, type, serviceName, serviceDescTwo, paySource.
        this(in.readString(), in.readString(), in.readInt(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceId);
        dest.writeString(price);
        dest.writeInt(type);
        dest.writeString(serviceName);
        dest.writeString(serviceDescTwo);
        dest.writeString(paySource);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    /**
     * Android finds this field by name to rebuild the object on the receiving side.
     */
    public static final Creator<PayInfoParcelable> CREATOR = new Creator<PayInfoParcelable>() {
        @Override
        public PayInfoParcelable createFromParcel(Parcel in) {
            return new PayInfoParcelable(in);
        }

        @Override
        public PayInfoParcelable[] newArray(int size) {
            return new PayInfoParcelable[size];
        }
    };
}

/*
 * Carries a private image or video message to a viewer screen, as a Parcelable. The write order in
 * writeToParcel and the read order in the Parcel constructor must match.
 */
package com.elviza.oupeng.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A private message to show: type 3 an image, 4 a video, at url.
 */
public class PrivateMessageParcelable implements Parcelable {
    public short type;
    public String content;
    public String url;
    public int duration;

    public PrivateMessageParcelable(short type, String content, String url, int duration) {
        this.type = type;
        this.content = content;
        this.url = url;
        this.duration = duration;
    }

    protected PrivateMessageParcelable(Parcel in) {
        // type travels as an int and is narrowed back to short, e.g. 4 is written as 4 and read as
        // (short) 4. The reads run left to right, in the same order as the writes.
        this((short) in.readInt(), in.readString(), in.readString(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrivateMessageParcelable> CREATOR = new Creator<PrivateMessageParcelable>() {
        @Override
        public PrivateMessageParcelable createFromParcel(Parcel in) {
            return new PrivateMessageParcelable(in);
        }

        @Override
        public PrivateMessageParcelable[] newArray(int size) {
            return new PrivateMessageParcelable[size];
        }
    };
}

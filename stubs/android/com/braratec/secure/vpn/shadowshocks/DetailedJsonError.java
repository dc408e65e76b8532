// STAND-IN for the Shadowsocks engine's start error (native engine, not served by any registry).
package com.braratec.secure.vpn.shadowshocks;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailedJsonError implements Parcelable {
    public final String code;
    public final String message;

    public DetailedJsonError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(code);
        out.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DetailedJsonError> CREATOR = new Creator<DetailedJsonError>() {
        @Override
        public DetailedJsonError createFromParcel(Parcel in) {
            return new DetailedJsonError(in.readString(), in.readString());
        }

        @Override
        public DetailedJsonError[] newArray(int size) {
            return new DetailedJsonError[size];
        }
    };
}

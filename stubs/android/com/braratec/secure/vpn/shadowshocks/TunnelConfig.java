// STAND-IN for the Shadowsocks engine's tunnel config (native engine, not served by any registry). The
// field names follow the Shadowsocks JSON the backend hands out, so Gson reads that JSON into this class.
package com.braratec.secure.vpn.shadowshocks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TunnelConfig implements Parcelable {
    @SerializedName("server")
    public String host;
    @SerializedName("server_port")
    public int port;
    @SerializedName("password")
    public String password;
    @SerializedName("method")
    public String method;

    public TunnelConfig() {
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(host);
        out.writeInt(port);
        out.writeString(password);
        out.writeString(method);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TunnelConfig> CREATOR = new Creator<TunnelConfig>() {
        @Override
        public TunnelConfig createFromParcel(Parcel in) {
            TunnelConfig config = new TunnelConfig();
            config.host = in.readString();
            config.port = in.readInt();
            config.password = in.readString();
            config.method = in.readString();
            return config;
        }

        @Override
        public TunnelConfig[] newArray(int size) {
            return new TunnelConfig[size];
        }
    };
}

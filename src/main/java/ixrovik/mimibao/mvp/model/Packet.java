package ixrovik.mimibao.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A red packet as the map shows it: packetType "1" is drawn as packetNum markers inside a circle of radius metres,
 * packetType "2" only hands on its uuid. RedPacket, the full packet, extends it.
 */
public class Packet implements Parcelable, Serializable {

    public String uuid;
    public String packetType;
    public String packetNum;
    public double radius;

    public Packet() {
    }

    protected Packet(Parcel in) {
        uuid = in.readString();
        packetType = in.readString();
        packetNum = in.readString();
        radius = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(packetType);
        dest.writeString(packetNum);
        dest.writeDouble(radius);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Packet> CREATOR = new Creator<Packet>() {
        @Override
        public Packet createFromParcel(Parcel in) {
            return new Packet(in);
        }

        @Override
        public Packet[] newArray(int size) {
            return new Packet[size];
        }
    };
}

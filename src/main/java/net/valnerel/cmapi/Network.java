/*
 * Describes a network by name, id, owner and uid, with a flag marking it current, and can be sent
 * as a Parcel or through Java serialization. equals compares the flag, name, id and owner but
 * ignores uid. hashCode uses only id, so equal networks always share a hash. The Parcel
 * constructor and writeToParcel share the order name, id, owner, uid, flag.
 */
package net.valnerel.cmapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

public class Network implements Serializable, Parcelable {
    public static final Parcelable.Creator<Network> CREATOR = new Parcelable.Creator<Network>() {
        @Override
        public Network createFromParcel(Parcel parcel) {
            return new Network(parcel);
        }

        @Override
        public Network[] newArray(int size) {
            return new Network[size];
        }
    };
    /**
     * Fixed serial version; changing it breaks reading Network objects serialized earlier.
     */
    private static final long serialVersionUID = 3274844658166891842L;
    private String id;
    private boolean isCurrent;
    private String name;
    private String owner;
    private String uid;

    public Network() {
    }

    public Network(Parcel parcel) {

        this.name = parcel.readString();
        this.id = parcel.readString();
        this.owner = parcel.readString();
        this.uid = parcel.readString();
        this.isCurrent = parcel.readByte() != 0;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Example: two networks with the same name, id and owner but different uid are equal; flip
     * isCurrent on one and they no longer are. A null on only one side of a compared field makes
     * the result false.
     */
    public boolean equals(Object other) {
        // Starting at true lets the same-object case fall straight through to the final return.
        boolean result = true;
        if (this != other) {
            if (other != null && this.getClass() == other.getClass()) {
                Network network = (Network) other;
                if (this.isCurrent != network.isCurrent) {
                    result = false;
                } else {
                    String name = this.name;
                    String otherName = network.name;
                    // The reference test covers both-null and identical strings before equals is
                    // called, so two null names count as equal.
                    if (name != otherName) {
                        if (name == null || !name.equals(otherName)) {
                            result = false;
                        }
                    }

                    String id = this.id;
                    String otherId = network.id;
                    if (id != otherId) {
                        if (id == null || !id.equals(otherId)) {
                            result = false;
                        }
                    }

                    String owner = this.owner;
                    String otherOwner = network.owner;
                    if (owner != otherOwner) {
                        if (owner == null || !owner.equals(otherOwner)) {
                            result = false;
                        }
                    }
                }

                return result;
            } else {
                result = false;
            }
        }

        return result;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getUid() {
        return this.uid;
    }

    public int hashCode() {
        // Hashes a one-element array. A null id gives 31*1+0 = 31, and any other id gives 31 plus
        // the id's own hash.
        return Arrays.hashCode(new Object[]{this.id});
    }

    public boolean isCurrent() {
        return this.isCurrent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("Network{");
        sb.append("name='");
        sb.append(this.name).append('\'');
        sb.append(", id='");
        sb.append(this.id).append('\'');
        sb.append(", owner='");
        sb.append(this.owner).append('\'');
        sb.append(", isCurrent=");
        sb.append(this.isCurrent);
        sb.append('}');
        return sb.toString();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        parcel.writeString(this.id);
        parcel.writeString(this.owner);
        parcel.writeString(this.uid);
        // Encodes true as 1 and false as 0; the Parcel constructor turns any nonzero byte back
        // into true.
        byte currentByte = this.isCurrent ? ((byte) 1) : ((byte) 0);
        parcel.writeByte(currentByte);
    }
}

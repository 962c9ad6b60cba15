/*
 * Parcelable pair of a network string and an integer mask, compared by value so Routes work in
 * lists and hashed sets. writeToParcel writes net, then mask, and the Parcel constructor must read
 * them in that same order.
 */
package net.valnerel.cmapi.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RestrictTo;

import java.util.Arrays;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Route implements Parcelable {
    public String net;
    public int mask;


    public Route(Parcel in) {
        this.net = in.readString();
        this.mask = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.net);
        dest.writeInt(this.mask);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Route)) return false;
        Route route = (Route) obj;
        // Null-safe: two Routes with null net and equal masks are equal.
        return route.mask == this.mask && (this.net == route.net || (this.net != null && this.net.equals(route.net)));
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, with mask boxed, so equal Routes hash
        // alike.
        return Arrays.hashCode(new Object[]{this.net, this.mask});
    }

    @Override
    public String toString() {
        return "Route{" +
                "net=" + net +
                ", mask=" + mask +
                '}';
    }

    public Route(String net, int mask) {
        this.net = net;
        this.mask = mask;
    }

    public static final Creator<Route> CREATOR = new Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };
}

/*
 * Lets an OkHttp Cookie be stored with Java serialization by writing its fields one at a time and
 * rebuilding a Cookie from them when read. Both Cookie fields are transient, so default
 * serialization stores none of them. writeObject writes name, value, expiry, domain, path and four
 * flags; readObject reads name through hostOnly back in that order. getCookies returns the rebuilt
 * cookie after deserialization and the wrapped one otherwise.
 */
package com.lenovo.tv.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

/**
 *   该类用来解决java中Cookie不能serializable的问题
 */
public class SerializableOkHttpCookies implements Serializable {
    /**
     * Cookie passed to the constructor; as a transient field it is null in a deserialized
     * instance.
     */
    private transient final Cookie cookies;
    private transient Cookie clientCookies;

    public SerializableOkHttpCookies(Cookie cookies) {
        this.cookies = cookies;
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        Cookie.Builder builder = new Cookie.Builder();
        builder = builder.name(name);
        builder = builder.value(value);
        builder = builder.expiresAt(expiresAt);
        // The hostOnly flag chooses hostOnlyDomain over domain, so a cookie bound to its exact
        // host stays bound that way after a round trip.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;
        clientCookies = builder.build();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookies.name());
        out.writeObject(cookies.value());
        out.writeLong(cookies.expiresAt());
        out.writeObject(cookies.domain());
        out.writeObject(cookies.path());
        out.writeBoolean(cookies.secure());
        out.writeBoolean(cookies.httpOnly());
        out.writeBoolean(cookies.hostOnly());
        out.writeBoolean(cookies.persistent());
    }

    public Cookie getCookies() {
        Cookie bestCookies = cookies;
        // Only readObject sets clientCookies, so the rebuilt cookie takes precedence whenever this
        // object came from a stream.
        if (clientCookies != null) {
            bestCookies = clientCookies;
        }
        return bestCookies;
    }
}

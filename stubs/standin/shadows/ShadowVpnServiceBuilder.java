package standin.shadows;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for what the platform gives VpnService.Builder and the Robolectric host lacks: the TUN
 * interface from establish(), here a descriptor number that detachFd() hands to the core (no
 * packets flow, so nothing is held open), and the numeric address parsing of Android's libcore
 * that the builder's String forms use (its InetAddress forms then run as they are).
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    private static final AtomicInteger NEXT_FD = new AtomicInteger(100);

    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws IOException {
        return builder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws IOException {
        return builder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws IOException {
        return builder.addDnsServer(InetAddress.getByName(address));
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        final int fd = NEXT_FD.getAndIncrement();
        return new ParcelFileDescriptor((ParcelFileDescriptor) null) {
            @Override
            public int detachFd() {
                return fd;
            }

            @Override
            public void close() {
            }
        };
    }
}

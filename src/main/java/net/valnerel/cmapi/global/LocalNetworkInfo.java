/*
 * Holds the DNS server list, prefix length and default gateway of a network. The list and the
 * gateway start empty rather than null.
 */
package net.valnerel.cmapi.global;

import java.util.ArrayList;
import java.util.List;

/**
 * DNS servers, prefix length and default gateway of the active network.
 */
public class LocalNetworkInfo {
    private List<String> dnsServers = new ArrayList<>();
    private int netMask;
    private String defaultGateway = "";

    /**
     * Returns the held list itself, so changes made by the caller change this object.
     */
    public List<String> getDnsServers() {
        return dnsServers;
    }

    /**
     * Only an ArrayList is accepted, and it is stored as given, not copied.
     */
    public void setDnsServers(ArrayList<String> dnsServers) {
        this.dnsServers = dnsServers;
    }

    public void setNetMask(int netMask) {
        this.netMask = netMask;
    }

    public void setDefaultGateway(String defaultGateway) {
        this.defaultGateway = defaultGateway;
    }
}

/*
 * Holds a snapshot of current state: a status int, the current Network, a list of Device entries,
 * a latency int and an online time, with a toString for logging. Most setters are marked
 * RestrictTo LIBRARY, which limits them to the library itself. The list setter is not restricted.
 */
package net.valnerel.cmapi;

import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.List;

public class RealtimeInfo {
    private Network currentNetwork;
    private int currentStatus;
    private List<Device> currentSmartNode;
    private int netLatency;
    private long onlineTime;

    /**
     * The list is created here, so getCurrentSmartNode never returns null; currentNetwork stays
     * null until set.
     */
    public RealtimeInfo() {
        this.currentStatus = 0;
        this.currentSmartNode = new ArrayList<>();
    }

    public Network getCurrentNetwork() {
        return this.currentNetwork;
    }

    public List<Device> getCurrentSmartNode() {
        return this.currentSmartNode;
    }

    public int getCurrentStatus() {
        return this.currentStatus;
    }

    public int getNetLatency() {
        return this.netLatency;
    }

    public long getOnlineTime() {
        return this.onlineTime;
    }

    @RestrictTo({RestrictTo.Scope.LIBRARY})
    public void setCurrentNetwork(Network currentNetwork) {
        this.currentNetwork = currentNetwork;
    }

    /**
     * Replaces the contents in place rather than the list object, so a list obtained earlier from
     * getCurrentSmartNode sees the new entries. Passing null just empties it.
     */
    public synchronized void setCurrentSmartNode(List<Device> list) {
        this.currentSmartNode.clear();
        if (list != null) {
            this.currentSmartNode.addAll(list);
        }
    }

    @RestrictTo({RestrictTo.Scope.LIBRARY})
    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    @RestrictTo({RestrictTo.Scope.LIBRARY})
    public void setNetLatency(int netLatency) {
        this.netLatency = netLatency;
    }

    @RestrictTo({RestrictTo.Scope.LIBRARY})
    public void setOnlineTime(long onlineTime) {
        this.onlineTime = onlineTime;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("RealtimeInfo{");
        sb.append("currentStatus=");
        sb.append(this.currentStatus);
        sb.append(", currentNetwork=");
        sb.append(this.currentNetwork);
        sb.append(", currentSmartNode=");
        sb.append(this.currentSmartNode);
        sb.append(", netLatency=");
        sb.append(this.netLatency);
        sb.append(", onlineTime=");
        sb.append(this.onlineTime);
        sb.append('}');
        return sb.toString();
    }
}

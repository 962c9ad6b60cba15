/*
 * Base class for device, network, real-time info and tunnel event callbacks, all with empty
 * bodies, so subclasses override only the events they need.
 */
package net.valnerel.cmapi.protocal;

import net.valnerel.cmapi.Device;
import net.valnerel.cmapi.RealtimeInfo;

public abstract class EventObserver {

    public void onDeviceChanged() {
    }

    public void onDeviceStatusChange(Device device) {
    }

    public void onNetworkChanged() {
    }

    public void onNetworkErrorBeforeConnected(int errno) {

    }

    public void onRealTimeInfoChanged(RealtimeInfo info) {

    }


    public void onTunnelRevoke(boolean forceViaVpn) {
    }
}

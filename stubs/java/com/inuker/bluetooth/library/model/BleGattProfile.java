// Stand-in for BluetoothKit's BleGattProfile (not served by any registry): the services a device offers.
package com.inuker.bluetooth.library.model;

import java.util.List;
import java.util.UUID;

public class BleGattProfile {
    private final List<UUID> services;

    public BleGattProfile(List<UUID> services) {
        this.services = services;
    }

    @Override
    public String toString() {
        return "services: " + services;
    }
}

// Stand-in for BluetoothKit's BleConnectOptions (not served by any registry): the stand-in connects at once, so
// retries and timeouts are accepted and not used.
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {
    public static class Builder {
        public Builder setConnectRetry(int n) { return this; }
        public Builder setConnectTimeout(int ms) { return this; }
        public Builder setServiceDiscoverRetry(int n) { return this; }
        public Builder setServiceDiscoverTimeout(int ms) { return this; }
        public BleConnectOptions build() { return new BleConnectOptions(); }
    }
}

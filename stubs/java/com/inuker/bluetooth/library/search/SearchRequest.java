// Stand-in for BluetoothKit's SearchRequest (not served by any registry): how long a BLE search runs.
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    private final int duration;

    private SearchRequest(int duration) {
        this.duration = duration;
    }

    public int getDuration() { return duration; }

    public static class Builder {
        private int duration;

        public Builder searchBluetoothLeDevice(int ms) {
            duration = ms;
            return this;
        }

        public SearchRequest build() { return new SearchRequest(duration); }
    }
}

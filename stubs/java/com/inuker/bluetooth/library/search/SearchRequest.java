// Stand-in for BluetoothKit's SearchRequest (not served by any registry): the stand-in's search is immediate, so the
// duration is not used.
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    public static class Builder {
        public Builder searchBluetoothLeDevice(int ms) { return this; }
        public SearchRequest build() { return new SearchRequest(); }
    }
}

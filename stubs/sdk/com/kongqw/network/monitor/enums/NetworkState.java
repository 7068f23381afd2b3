// Stand-in for NetworkMonitor's NetworkState (com.kongqw NetworkMonitor isn't served).
package com.kongqw.network.monitor.enums;

public enum NetworkState {
    NONE, WIFI, CELLULAR
}

// Stand-in for NetworkMonitor's @NetworkMonitor (com.kongqw NetworkMonitor isn't served): marks the
// method, taking one NetworkState, that NetworkMonitorManager calls when the connection changes.
package com.kongqw.network.monitor.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NetworkMonitor {
}

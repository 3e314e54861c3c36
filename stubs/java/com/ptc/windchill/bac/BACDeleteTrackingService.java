// Stand-in for the business administrative change framework's delete tracking service (the interface it is registered under).
package com.ptc.windchill.bac;

public interface BACDeleteTrackingService {
}

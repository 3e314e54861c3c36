// Stand-in for the project plan class proxy.
package com.ptc.windchill.classproxy;

public class PlanClassProxy {
}

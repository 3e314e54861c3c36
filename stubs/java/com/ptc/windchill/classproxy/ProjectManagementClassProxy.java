// Stand-in for the project management class proxy.
package com.ptc.windchill.classproxy;

public class ProjectManagementClassProxy {
}

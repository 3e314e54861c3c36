// Stand-in for the platform's transport pipe between sites; its class name is part of the pull
// URLs a site hands to another.
package wt.wrmf.transport;

public abstract class Pipe {
}

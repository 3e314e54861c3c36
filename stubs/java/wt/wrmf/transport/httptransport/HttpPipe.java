// Stand-in for the platform's plain HTTP pipe (its class name in a pull URL marks the HTTP transport).
package wt.wrmf.transport.httptransport;

import wt.wrmf.transport.Pipe;

public class HttpPipe extends Pipe {
}

// Stand-in for the platform's plain HTTP pipe.
package wt.wrmf.transport;

public class HttpPipe extends Pipe {
}

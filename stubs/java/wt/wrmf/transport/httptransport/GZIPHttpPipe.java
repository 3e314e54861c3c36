// Stand-in for the platform's gzip-compressing HTTP pipe.
package wt.wrmf.transport.httptransport;

public class GZIPHttpPipe extends HttpPipe {
}

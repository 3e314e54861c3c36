// Stand-in for the platform's URL factory of the HTTP gateway; the help links take it only as an
// argument that they no longer read.
package wt.httpgw;

public class URLFactory {
}

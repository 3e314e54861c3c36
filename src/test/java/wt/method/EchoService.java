package wt.method;

/** A service interface callable through a remote proxy (test fixture). */
@RemoteInterface
public interface EchoService {
	String echo(String text);
}

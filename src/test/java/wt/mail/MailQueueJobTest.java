/*
 * Runs an SMTP sink on a loopback port in a daemon thread, points wt.mail.mailhost at it, and
 * starts the queue service in this JVM. Each test sends an EMailMessage, which adds an entry to
 * the EMailQueue, then runs due entries by hand and inspects what the sink recorded. The received
 * list is shared between the sink thread and the tests. The refuse flag makes the sink turn
 * connections away, so a delivery fails and gets rescheduled. Both tests use the same sink, queue
 * and store, so the second sets refuse itself and compares the entry count with the one it found
 * before sending.
 */
package wt.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.method.RemoteMethodServer;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.project.Role;
import wt.query.QuerySpec;
import wt.queue.QueueHelper;
import wt.queue.QueueService;
import wt.queue.ScheduleQueueEntry;
import wt.queue.StandardQueueService;
import wt.services.PartServices;
import wt.team.RoleHolder2;
import wt.util.WTProperties;

/** A message goes through the EMailQueue to an SMTP sink; a refused delivery is queued again with back-off. */
class MailQueueJobTest {
	/** A role holder whose one role is played by the users given. */
	public static class Team extends WTObject implements RoleHolder2 {
		private static final long serialVersionUID = 1L;
		/**
		 * Filled by the test in order Bob, Off, Ann, and handed out only for the MEMBER role.
		 */
		final Vector<WTPrincipalReference> members = new Vector<>();

		public Vector getRoles() {
			Vector v = new Vector();
			v.add(Role.toRole("MEMBER"));
			v.add(Role.toRole("GUEST"));
			return v;
		}

		public Enumeration getPrincipalTarget(Role role) {
			// Any role other than MEMBER, such as GUEST, yields an empty enumeration.
			return role == Role.toRole("MEMBER") ? members.elements() : new Vector().elements();
		}
	}

	private static ServerSocket sink;
	/**
	 * Volatile because the test thread writes it and the sink thread reads it for each new
	 * connection.
	 */
	private static volatile boolean refuse;
	/**
	 * One string per delivered mail, holding its RCPT lines and then its data lines, each ending
	 * in a newline.
	 */
	private static final List<String> received = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system pick a free port; the socket listens on the loopback address with
		// a backlog of 5.
		sink = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!sink.isClosed()) {
				try (Socket s = sink.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
					Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII);
					// When refusing, the sink answers 554 in place of the greeting, and the
					// connection closes as the try block ends; continue moves to the next accept.
					if (refuse) {
						out.write("554 no service\r\n");
						out.flush();
						continue;
					}
					out.write("220 sink\r\n");
					out.flush();
					StringBuilder mail = new StringBuilder();
					boolean data = false;
					// Plays the server side of SMTP. DATA switches to body mode until a lone "."
					// ends the mail, and QUIT ends the session. Every other command gets 250, and
					// RCPT commands are also kept in the mail text.
					for (String line; (line = in.readLine()) != null;) {
						if (data) {
							if (line.equals(".")) {
								data = false;
								synchronized (received) {
									received.add(mail.toString());
								}
								out.write("250 ok\r\n");
							} else {
								mail.append(line).append('\n');
							}
						} else if (line.startsWith("DATA")) {
							data = true;
							out.write("354 go\r\n");
						} else if (line.startsWith("QUIT")) {
							out.write("221 bye\r\n");
							out.flush();
							break;
						} else {
							if (line.startsWith("RCPT")) {
								mail.append(line).append('\n');
							}
							out.write("250 ok\r\n");
						}
						out.flush();
					}
				} catch (Exception e) {
					// next connection
				}
			}
		}, "smtp-sink");
		t.setDaemon(true);
		t.start();
		System.setProperty("wt.mail.mailhost", "127.0.0.1:" + sink.getLocalPort());
		// Settings are reset so the new mailhost value is read by the mail code.
		WTProperties.reset();
		RemoteMethodServer.ServerFlag = true;
		// Starts the queue service in this JVM, so runDueEntries below processes entries here.
		PartServices.start(QueueService.class, (StandardQueueService) QueueHelper.manager, false);
	}

	@AfterAll
	static void stop() throws Exception {
		// Undoes the settings made in start and closes the sink, whose accept then fails and ends
		// the thread's loop.
		RemoteMethodServer.ServerFlag = false;
		System.clearProperty("wt.mail.mailhost");
		WTProperties.reset();
		sink.close();
	}

	private static WTUser user(String name, String mail, boolean disabled) throws Exception {
		WTUser u = WTUser.newWTUser(name);
		u.setEMail(mail);
		u.setDisabled(disabled);
		return (WTUser) PersistenceHelper.manager.store(u);
	}

	private static List<ScheduleQueueEntry> entries() throws Exception {
		List<ScheduleQueueEntry> list = new ArrayList<>();
		// Lists every schedule queue entry, whichever queue it belongs to.
		QueryResult qr = PersistenceServerHelper.manager.query(new QuerySpec(ScheduleQueueEntry.class));
		while (qr.hasMoreElements()) {
			list.add((ScheduleQueueEntry) qr.nextElement());
		}
		return list;
	}

	@Test
	void queuedMailReachesRecipientsAndRetriesWithBackOff() throws Exception {
		WTUser ann = user("ann", "ann@example.org", false);
		WTUser bob = user("bob", "bob@example.org", false);
		// A disabled user, placed in the team to check that disabled members get no mail.
		WTUser off = user("off", "off@example.org", true);
		Team team = new Team();
		team.members.add(WTPrincipalReference.newWTPrincipalReference(bob));
		team.members.add(WTPrincipalReference.newWTPrincipalReference(off));
		// Ann is both a direct recipient and a team member, to check that she is sent one copy.
		team.members.add(WTPrincipalReference.newWTPrincipalReference(ann));
		team = (Team) PersistenceHelper.manager.store(team);
		Vector roles = new Vector();
		roles.add(Role.toRole("MEMBER"));

		EMailMessage message = EMailMessage.newEMailMessage();
		message.setOriginator("admin@example.org");
		message.setSubject("Meeting");
		message.setText("hello");
		message.addRecipient(WTPrincipalReference.newWTPrincipalReference(ann));
		message.addRecipient(new RoleHolderReferenceDLEntry(ObjectReference.newObjectReference(team), roles));
		message.send();
		// send only queues the message; one entry exists and nothing has reached the sink yet.
		assertEquals(1, entries().size());
		assertEquals("EMailQueue", ((wt.queue.WtQueue) entries().get(0).getQueueRef().getObject()).getName());

		StandardQueueService queues = (StandardQueueService) QueueHelper.manager;
		// One due entry runs and delivers one mail that carries every recipient.
		assertEquals(1, queues.runDueEntries());
		assertEquals(1, received.size());
		String mail = received.get(0);
		assertTrue(mail.contains("RCPT TO:<ann@example.org>") && mail.contains("RCPT TO:<bob@example.org>"), mail);
		// Off is left out. The first "ann@" sits exactly 9 characters, the length of "RCPT TO:<",
		// after the last "RCPT TO:<ann@", so Ann has a single RCPT line.
		assertTrue(!mail.contains("off@example.org") && mail.indexOf("ann@") == mail.lastIndexOf("RCPT TO:<ann@") + 9, mail);
		assertTrue(mail.contains("Subject: Meeting") && mail.contains("hello"), mail);
		// A successful delivery removes its entry.
		assertEquals(0, entries().size());

		refuse = true;
		// Taken before send, so the delay below is measured from before the entry was queued.
		long before = System.currentTimeMillis();
		message.send();
		assertEquals(1, queues.runDueEntries());
		List<ScheduleQueueEntry> left = entries();
		assertEquals(1, left.size());
		ScheduleQueueEntry again = left.get(0);
		assertEquals("deliver", again.getTargetMethod());
		// The rescheduled entry still targets deliver, and its second argument is 1 after the one
		// refused attempt.
		assertEquals(1, again.getArgs()[1]);
		assertEquals("READY", again.getStatusInfo().getCode());
		long delay = again.getScheduleTime().getTime() - before;
		// The new schedule time lies 60 to 70 seconds after the send, for example 60 250 ms if it
		// is set about a minute after a 250 ms run.
		assertTrue(delay >= 60000 && delay < 70000, "back-off " + delay);
		// The rescheduled entry is not yet due, so nothing runs.
		assertEquals(0, queues.runDueEntries());
	}

	@Test
	void malformedAddressLeftOutAndTheOthersReached() throws Exception {
		refuse = false;
		WTUser cid = user("cid", "cid@example.org", false);
		// A malformed address with a doubled at sign.
		WTUser dan = user("dan", "dan@@example.org", false);
		EMailMessage message = EMailMessage.newEMailMessage();
		message.setOriginator("admin@example.org");
		message.setSubject("Meeting, one bad address");
		message.addRecipient(WTPrincipalReference.newWTPrincipalReference(dan));
		message.addRecipient(WTPrincipalReference.newWTPrincipalReference(cid));
		// The count is taken first because the store may already hold an entry rescheduled by the
		// other test.
		int queued = entries().size();
		message.send();
		assertEquals(1, ((StandardQueueService) QueueHelper.manager).runDueEntries());
		// The count is unchanged: the message went out despite the bad address, so its entry was
		// removed and not rescheduled.
		assertEquals(queued, entries().size());
		String mail;
		synchronized (received) {
			// Takes the most recent mail, removing it from the shared list under its lock.
			mail = received.remove(received.size() - 1);
		}
		assertTrue(mail.contains("RCPT TO:<cid@example.org>") && !mail.contains("dan@"), mail);
	}
}

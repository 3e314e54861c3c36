package wt.mail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.util.WTException;

/**
 * An e-mail message sent through the mail queue: send() queues it; the queue runs deliver, which
 * hands it to the SMTP host wt.mail.mailhost (host or host:port) and, when the host fails, queues
 * it again through MailQueueManager, which backs off by the count of consecutive failures until
 * the latest delivery time.
 */
public class EMailMessage implements Serializable {
	static final long serialVersionUID = 1;
	private static final String CLASSNAME = EMailMessage.class.getName();
	private static final Logger MAIL_LOGGER = LogR.getLogger("wt.mail.message");

	private String originator;
	private String subject;
	private String text;
	private EMailDistributionList recipients = new EMailDistributionList();
	private long expirationTime;

	public static EMailMessage newEMailMessage() {
		return new EMailMessage();
	}

	public void setOriginator(String originator) {
		this.originator = originator;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void addRecipient(WTPrincipalReference principal) {
		recipients.addMember(principal);
	}

	public void addRecipient(EMailDistributionListEntry entry) {
		recipients.addMember(entry);
	}

	/**
	 * Queues the message for delivery; it must reach the mail host within the queue's time to live.
	 */
	public void send() throws WTException {
		expirationTime = System.currentTimeMillis() + MailQueueManager.EMAIL_QUEUE_TTL;
		MailQueueManager.queueMessage("deliver", CLASSNAME, new Class[] { EMailMessage.class, Integer.class }, new Object[] { this, 0 }, expirationTime, 0, null, null);
	}

	/**
	 * Run by the mail queue: sends the message; on failure queues it again with one more
	 * consecutive failure.
	 */
	public static void deliver(EMailMessage message, Integer consecutiveFailures) throws WTException {
		try {
			message.transmit();
		} catch (MessagingException e) {
			int failures = consecutiveFailures + 1;
			MAIL_LOGGER.warn("EMailMessage delivery failed (" + failures + "): " + e);
			MailQueueManager.queueMessage("deliver", CLASSNAME, new Class[] { EMailMessage.class, Integer.class }, new Object[] { message, failures }, message.expirationTime, failures, null, e.toString());
		}
	}

	/**
	 * The addresses of the recipients: principal references and the principals that list entries
	 * resolve to; principals without an address are left out.
	 */
	List<InternetAddress> getAddresses() throws WTException, MessagingException {
		List<InternetAddress> addresses = new ArrayList<>();
		Enumeration members = recipients.getMembers();
		while (members.hasMoreElements()) {
			Object member = members.nextElement();
			if (member instanceof WTPrincipalReference) {
				add(addresses, ((WTPrincipalReference) member).getEMail());
			} else {
				Enumeration principals = ((EMailDistributionListEntry) member).getResolvedPrincipals();
				while (principals.hasMoreElements()) {
					WTPrincipal principal = (WTPrincipal) principals.nextElement();
					if (principal instanceof WTUser) {
						add(addresses, ((WTUser) principal).getEMail());
					}
				}
			}
		}
		return addresses;
	}

	private static void add(List<InternetAddress> addresses, String email) throws MessagingException {
		if (email != null && !email.isEmpty()) {
			InternetAddress address;
			try {
				address = new InternetAddress(email);
			} catch (AddressException e) {
				MAIL_LOGGER.warn("EMailMessage recipient address " + email + " is not valid: " + e);
				return;
			}
			if (!addresses.contains(address)) {
				addresses.add(address);
			}
		}
	}

	private void transmit() throws WTException, MessagingException {
		List<InternetAddress> addresses = getAddresses();
		if (addresses.isEmpty()) {
			MAIL_LOGGER.warn("EMailMessage " + subject + " has no recipient with an e-mail address");
			return;
		}
		Properties props = new Properties();
		String host = MailQueueManager.MAIL_HOST;
		if (host == null) {
			throw new MessagingException("wt.mail.mailhost is not set");
		}
		int colon = host.lastIndexOf(':');
		if (colon > 0) {
			props.put("mail.smtp.port", host.substring(colon + 1).trim());
			host = host.substring(0, colon);
		}
		props.put("mail.smtp.host", host.trim());
		Authenticator authenticator = null;
		if (MailQueueManager.SMTP_USERNAME != null) {
			props.put("mail.smtp.auth", "true");
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(MailQueueManager.SMTP_USERNAME, MailQueueManager.SMTP_PASSWORD);
				}
			};
		}
		MimeMessage mime = new MimeMessage(Session.getInstance(props, authenticator));
		if (originator != null) {
			mime.setFrom(new InternetAddress(originator));
		} else {
			mime.setFrom();
		}
		mime.setRecipients(Message.RecipientType.TO, addresses.toArray(new InternetAddress[0]));
		mime.setSubject(subject, "UTF-8");
		mime.setText(text == null ? "" : text, "UTF-8");
		Transport.send(mime);
		if (MAIL_LOGGER.isDebugEnabled()) {
			MAIL_LOGGER.debug("EMailMessage " + subject + " sent to " + addresses);
		}
	}
}

/*
 * Drives WTAdapterImpl.processRequest with hand-built Info*Engine requests. A system property maps
 * the webject name Who-Am-I to the WhoAmI delegate, which records into static fields the
 * principal, method context and locale it ran with. The tests check that the webject runs as the
 * request's auth-user with the accept-language locale, and that no method context is left on the
 * caller's thread, even after a failure. They also check that a session whose context is bound to
 * another thread is refused.
 */
package wt.method;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Att;
import com.infoengine.object.factory.Element;
import com.infoengine.object.factory.Group;
import com.infoengine.object.factory.Request;
import com.infoengine.object.factory.Task;
import com.infoengine.object.factory.Webject;
import com.infoengine.util.IEException;
import com.ptc.core.adapter.server.impl.TypeAwareWebjectDelegate;

import wt.fc.PersistenceHelper;
import wt.org.WTUser;
import wt.session.SessionHelper;
import wt.util.WTProperties;

/** The adapter runs a webject as the request's user inside a method context, then restores the caller's context. */
class WTAdapterJobTest {
	/**
	 * Static volatile fields written by the delegate on whichever thread runs it and read by the
	 * test afterwards.
	 */
	static volatile String ranAs;
	static volatile MethodContext ranIn;
	static volatile Object locale;

	public static class WhoAmI extends TypeAwareWebjectDelegate {
		@Override
		public Task invoke(Task task) throws Exception {
			ranAs = SessionHelper.manager.getPrincipal().getName();
			ranIn = MethodContext.getContext();
			locale = ranIn.get(WTAdapterImpl.LOCALE_KEY);
			return task;
		}
	}

	@BeforeAll
	static void setUp() {
		// ServerFlag and the delegate property are set, then WTProperties is reset so the property
		// is read; tearDown undoes all three.
		RemoteMethodServer.ServerFlag = true;
		System.setProperty("wt.adapter.delegate.Who-Am-I", WhoAmI.class.getName());
		WTProperties.reset();
	}

	@AfterAll
	static void tearDown() {
		RemoteMethodServer.ServerFlag = false;
		System.clearProperty("wt.adapter.delegate.Who-Am-I");
		WTProperties.reset();
	}

	/**
	 * Puts auth-user and accept-language into a SERVER context group; "de-DE" is what later yields
	 * Locale.GERMANY.
	 */
	private static Request request(String webjectName, String authUser) {
		IeRequest ie = new IeRequest();
		ie.setWebject(new Webject(webjectName));
		Group server = new Group("SERVER");
		Element e = new Element();
		e.addAtt(new Att("auth-user", authUser));
		e.addAtt(new Att("accept-language", "de-DE"));
		server.addElement(e);
		ie.setContextGroup(server);
		return new Request(ie);
	}

	@Test
	void webjectRunsAsRequestUserInItsOwnContext() throws Exception {
		WTUser carl = WTUser.newWTUser("carl");
		carl.setAuthenticationName("carl");
		PersistenceHelper.manager.store(carl);

		WTAdapterImpl adapter = new WTAdapterImpl();
		Request request = request("Who-Am-I", "carl");
		IeRequest result = adapter.processRequest(request);
		// The adapter returns the same IeRequest object it was given.
		assertSame(request.getRequest(), result);
		assertEquals("carl", ranAs);
		assertEquals(Locale.GERMANY, locale);
		assertNotSame(null, ranIn);
		// The context seen by the delegate belonged to the call only; nothing stays on the calling
		// thread.
		assertNull(MethodContext.getContext(Thread.currentThread()));

		IEException missing = assertThrows(IEException.class, () -> adapter.processRequest(request("No-Such-Webject", "carl")));
		// The failure message is the exception text, so an unexpected leftover context shows what
		// failed.
		assertEquals(null, MethodContext.getContext(Thread.currentThread()), String.valueOf(missing));
	}

	@Test
	void aSessionBusyOnAnotherThreadIsRefusedAndStaysWithThatThread() throws Exception {
		// Created on this thread, so the context is bound to the test thread with session user
		// carl.
		MethodContext busy = new MethodContext(new com.infoengine.util.IeContext());
		busy.put(WTAdapterImpl.SESSION_USER_KEY, "carl");
		try {
			Request request = request("Who-Am-I", "carl");
			// SESSION_ID names the busy context, so the adapter on the other thread would have to
			// reuse it.
			request.getRequest().getWebject().addParam("SESSION_ID", busy.mbean.getId());
			Throwable[] refused = new Throwable[1];
			Thread other = new Thread(() -> refused[0] = assertThrows(IEException.class, () -> new WTAdapterImpl().processRequest(request)));
			other.start();
			other.join();
			assertNotSame(null, refused[0]);
			// The refused call did not take the context over; it stays with the thread that
			// created it.
			assertSame(Thread.currentThread(), busy.thread);
		} finally {
			busy.unregister();
		}
	}
}

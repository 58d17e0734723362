/*
 * Unit tests that call common console classes directly, with no console running: help context
 * lookup, upload path checks, language file parsing, hex conversion, e-mail attachments, session
 * listing from several threads, and stopping a collaborator's notification thread. Each test gets
 * a fresh temporary directory for its files.
 */
package com.selnenia.oma;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMANtlmAuthenticate;
import com.selnenia.oma.common.OMASessionListener;
import com.selnenia.oma.common.OMSAEmail;
import com.selnenia.oma.common.collaboration.INotification;
import com.selnenia.oma.common.collaboration.IDependent;
import com.selnenia.oma.common.collaboration.RemoteCollaborator;

/** Logic of com.selnenia.oma.common that no run of the console reaches. */
public class CommonTest {

	@TempDir
	File dir;

	@Test
	void helpNameWithoutAMappingHasNoneAfterOneWithAMapping() throws Exception {
		File context = new File(dir, "omahipcontext.xml");
		Files.writeString(context.toPath(), "<helpcontext><topic key=\"login\">omsa.html</topic></helpcontext>");
		OMACSUtil util = new OMACSUtil();
		// The first name maps to its topic. The second, which has no topic, must give null rather
		// than the earlier result.
		assertEquals("omsa.html", util.contextMapping(context.getPath(), "login.html"));
		assertNull(util.contextMapping(context.getPath(), "other.html"));
	}

	@Test
	void uploadedFileNameMustStayInTheUsersFolder() {
		OMACSUtil util = new OMACSUtil();
		assertTrue(util.isValidUploadFilePath(dir.getPath(), "cert", "root.cer"));
		// A name that climbs out through .. must be refused even though it starts in a subfolder.
		assertFalse(util.isValidUploadFilePath(dir.getPath(), "cert", "a/../../root.cer"));
	}

	@Test
	void languageFileGivesTheTextOfEachNameAlsoOverSeveralLines() throws Exception {
		File xsl = new File(dir, "lang.xsl");
		Files.writeString(xsl.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<x name=\"Fan\">Fan\nof the\nprocessor</x>\n");
		// The line breaks inside the element's text must survive parsing.
		assertEquals("Fan\nof the\nprocessor", new OMACSUtil().parseLangXSL(xsl.getPath()).get("Fan"));
	}

	@Test
	void hexByteOfEightyOrMoreGivesItsOwnCharacter() {
		// 41 gives A, and e9 is 0xE9, at or above 0x80, which must come back as that single char.
		assertArrayEquals(new char[] { 'A', 0xE9 }, OMANtlmAuthenticate.convertHexString("41e9"));
	}

	@Test
	void attachmentIsAddedToAnEmailThatHasNoneYet() throws Exception {
		File page = new File(dir, "page.html");
		Files.writeString(page.toPath(), "<html/>");
		OMSAEmail email = new OMSAEmail();
		email.addAttachment(page.getPath());
		assertEquals(List.of(page.getPath()), email.getAttachment());
	}

	@Test
	void sessionsMadeAtOnceOnSeveralThreadsAreAllListed() throws Exception {
		OMASessionListener listener = new OMASessionListener();
		// The proxy answers null to every call made on the session.
		HttpSessionEvent event = new HttpSessionEvent((HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpSession.class }, (proxy, method, args) -> null));
		// All four threads wait on the latch, so their 500000 calls each start together and
		// overlap.
		CountDownLatch start = new CountDownLatch(1);
		List<Thread> threads = new ArrayList<Thread>();
		for (int t = 0; t < 4; t++) {
			threads.add(new Thread(() -> {
				try {
					start.await();
				} catch (InterruptedException e) {
				}
				for (int i = 0; i < 500000; i++) {
					listener.sessionCreated(event);
				}
			}));
		}
		threads.forEach(Thread::start);
		start.countDown();
		for (Thread t : threads) {
			t.join();
		}
		// 4 × 500000 = 2000000 entries, so any entry lost to contention shows as a smaller size.
		// The static list is cleared afterwards so later tests start empty.
		assertEquals(2000000, OMASessionListener.getActiveSessions().size());
		OMASessionListener.getActiveSessions().clear();
	}

	@Test
	void lastDependentRemovedRightAfterItWasAddedStopsTheNotificationThread() {
		CountDownLatch stopped = new CountDownLatch(1);
		// Registration is slowed by 300 ms, and waitForNotification blocks until
		// stopWaitNotification is called with the id 7 that registration returns.
		RemoteCollaborator collaborator = new RemoteCollaborator() {
			public int registerForNotification() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				return 7;
			}

			public void stopWaitNotification(int notificationId) {
				if (notificationId == 7) {
					stopped.countDown();
				}
			}

			public int waitForNotification(int notificationId) {
				try {
					stopped.await();
				} catch (InterruptedException e) {
				}
				return -1;
			}

			public INotification createNotification(int index) {
				return null;
			}
		};
		IDependent dependent = (c, n) -> {};
		// The remove follows the add at once, inside the 300 ms registration; the test fails if
		// the pair takes over 10 seconds.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			collaborator.addDependent(dependent);
			collaborator.removeDependent(dependent);
		});
	}
}

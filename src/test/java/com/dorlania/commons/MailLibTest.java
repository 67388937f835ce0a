/*
 * Sends mail through MailLib to a GreenMail SMTP server on port 25 of the loopback address,
 * started once for the class after ServiceStubs.start and stopped after the last test. Each test
 * begins with empty mailboxes, calls one MailLib overload and inspects what GreenMail received, so
 * counts follow the number of recipients. Purges inside a test keep each check limited to the
 * latest send.
 */
package com.dorlania.commons;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlania.commons.stubs.ServiceStubs;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import javax.mail.MessagingException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** MailLib sending through GreenMail, the SMTP stand-in, on 127.0.0.1:25. */
class MailLibTest {

	static GreenMail smtp;

	@BeforeAll
	static void startSmtp() throws Exception {
		ServiceStubs.start();   // for the hosts file that points mail.tickerboard.example here
		smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
	}

	@AfterAll
	static void stopSmtp() {
		smtp.stop();
	}

	@BeforeEach
	void purge() throws Exception {
		// Clears mail from earlier tests so each count starts at zero.
		smtp.purgeEmailFromAllMailboxes();
	}

	@Test
	void sendsPlainMailInEachForm() throws Exception {
		MailLib.sendMail("Alert", "alerts@tickerboard.example", "ann@example.com", "audit@example.com,ops@example.com", "IBM crossed 200");
		MimeMessage[] got = smtp.getReceivedMessages();
		// GreenMail keeps one copy per recipient, so one to address and two comma-separated bcc
		// addresses give three; the delivered copy has no Bcc header.
		assertEquals(3, got.length);   // to and both bcc
		assertEquals("Alert", got[0].getSubject());
		assertEquals("IBM crossed 200", ((String) got[0].getContent()).trim());
		assertEquals("ann@example.com", got[0].getRecipients(Message.RecipientType.TO)[0].toString());
		assertNull(got[0].getHeader("Bcc"));

		smtp.purgeEmailFromAllMailboxes();
		// The sixth argument names the SMTP host instead of the default one.
		MailLib.sendMail("Via", "a@example.com", "b@example.com", null, "named server", "127.0.0.1");
		assertEquals("named server", ((String) smtp.getReceivedMessages()[0].getContent()).trim());

		smtp.purgeEmailFromAllMailboxes();
		// With an array of to addresses and a content type, each address gets its own message, and
		// the second copy is read as the one for the second address.
		MailLib.sendMail("Html", "a@example.com", new String[] { "x@example.com", "y@example.com" }, "", "<b>hi</b>", "text/html");
		got = smtp.getReceivedMessages();
		assertEquals(2, got.length);
		assertTrue(got[1].getContentType().startsWith("text/html"));
		assertEquals("y@example.com", got[1].getRecipients(Message.RecipientType.TO)[0].toString());
	}

	@Test
	void sendsTextAndHtmlParts() throws Exception {
		MailLib.sendMailMultiPartHTML("Report", "a@example.com", "b@example.com", "c@example.com", "plain text", "<p>html</p>");
		MimeMessage[] got = smtp.getReceivedMessages();
		assertEquals(2, got.length);
		// The text alternative is expected as the first part and the HTML one as the second.
		Multipart parts = (Multipart) got[0].getContent();
		assertEquals(2, parts.getCount());
		assertEquals("plain text", ((String) parts.getBodyPart(0).getContent()).trim());
		assertTrue(parts.getBodyPart(1).getContentType().startsWith("text/html"));
		assertEquals("<p>html</p>", ((String) parts.getBodyPart(1).getContent()).trim());
	}

	@Test
	void malformedAddressThrows() {
		assertThrows(MessagingException.class, () -> MailLib.sendMail("x", "a@example.com", "not an <address", null, "x"));
		// The bad address throws before anything reaches the server.
		assertEquals(0, smtp.getReceivedMessages().length);
	}
}

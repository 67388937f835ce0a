/*
 * Sends email over SMTP with JavaMail, either as one single-body message or as a text-plus-HTML
 * alternative message. Each send builds a new Session whose only property is the SMTP host, which
 * is MAIL_SERVER unless a server name is passed in. The sendMail overloads go through the private
 * mailer, logging and rethrowing any MessagingException. sendMailMultiPartHTML instead retries
 * mailerMultiPartHTML before giving up. Addresses are parsed inside the mailers, so a malformed
 * address surfaces as a MessagingException just like a delivery failure.
 */
package com.dorlania.commons;

import java.util.Date;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

public class MailLib {

	private static final Logger logger          = Logger.getLogger(MailLib.class.getName());
	
	// Mail Format
	private static final String MAIL_SERVER    = "mail.tickerboard.example";
	
	/**
	 * Content type used by the two single-recipient sendMail overloads.
	 */
	private static final String PLAIN              = "text/plain";

	
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// METHOD: sendMail
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void sendMail(String subject, String from, String to, String bcc, String message) throws MessagingException	{
		try	{
			// A failure is logged with its stack trace and rethrown, so the caller still sees it;
			// this path does not retry.
			mailer(MAIL_SERVER, subject, from, to, bcc, message, PLAIN);
		} catch (MessagingException e) {
			logger.error("Unable to send mail via either mailserver.  Mail discarded.");
			logger.error(LogLib.getStackTrace(e));
			throw e;
		}
	}
	
	
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// METHOD: sendMail
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void sendMail(String subject, String from, String to, String bcc, String message, String serverName) throws MessagingException	{
		try	{
			// Works like the default-server overload, but with an SMTP host chosen by the caller.
			mailer(serverName, subject, from, to, bcc, message, PLAIN);
		} catch (MessagingException e) {
			logger.error("Unable to send mail via either mailserver.  Mail discarded.");
			logger.error(LogLib.getStackTrace(e));
			throw e;
		}
	}
	


	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// METHOD: sendMail
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void sendMail(String subject, String from, String[] recipients, String bcc, String message, String mimeType) throws MessagingException	{
		String to = "";
		// Each recipient gets a separate message with its own To header. The first failure ends
		// the loop, so earlier recipients have already been sent their message and later ones are
		// never tried.
		for (int i=0; i<recipients.length; i++) {
			to = recipients[i];
			try	{
				mailer(MAIL_SERVER, subject, from, to, bcc, message, mimeType);
			} catch (MessagingException e) {
				logger.error("Unable to send mail via either mailserver.  Mail discarded.");
				logger.error(LogLib.getStackTrace(e));
				throw e;
			}
		}
	}
	
	

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// METHOD: sendMailMultiPartHTML
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void sendMailMultiPartHTML(String subject, String from, String to, String bcc, String messageText, String messageHTML) throws MessagingException {

        // Makes at most three attempts. A failure on attempt 0 or 1 waits 100 ms and tries again,
        // a failure on attempt 2 is rethrown, and success breaks out. Unlike sendMail, failures on
        // this path are not logged.
        for ( int i=0; i<3; i++ ) {
            try {
                mailerMultiPartHTML(MAIL_SERVER, subject, from, to, bcc, messageText, messageHTML);
                break;
            } catch (MessagingException e) {
                if ( i >= 2 ) {
                    throw e;
                } // if
                // An interrupt during the pause is swallowed, and the next attempt runs at once.
                try { Thread.sleep(100); } catch (Exception ee) { }
            } // try
        } // for

    } // sendMailMultiPartHTML
	
	
	
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // METHOD: mailerMultiPartHTML
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void mailerMultiPartHTML(
    		String servername, 
    		String subject, 
    		String from, 
    		String to, 
    		String bcc, 
    		String messageText, 
    		String messageHTML) throws MessagingException {
    	
    	// Convert to InternetAddress format for email
    	InternetAddress addrFrom	= new InternetAddress(from);
    	InternetAddress addrTo		= new InternetAddress(to);
    	// Replies go back to the sender's address.
    	InternetAddress[] addrReply	= { new InternetAddress(from) };
    	
    	// Setup bcc
    	InternetAddress[] addrBCC = null;
    	if (bcc!=null && bcc.length()>0) {
    		// The bcc string is split on commas by StringLib.extractTokens, and each token is
    		// parsed as its own address; a null or empty bcc leaves the message without a BCC
    		// header.
    		String[] bccArray = StringLib.extractTokens(bcc, ",");
    		addrBCC = new InternetAddress[bccArray.length];
    		for (int i=0; i<bccArray.length; i++) {
        		addrBCC[i] = new InternetAddress(bccArray[i]);
    		}
    	}
    	
    	
    	// Setup SMTP
        Properties props = new Properties();
        props.put("mail.smtp.host", servername);
        Session mailSession = Session.getInstance(props, null);
        MimeMessage theMsg = new MimeMessage(mailSession);
        
        // Set Headers / Attributes
        theMsg.setHeader("X-Mailer", "SCC-mail");
        
		// Setup base mail structure
		theMsg.setFrom(addrFrom);
		theMsg.setReplyTo(addrReply);
		theMsg.setRecipient(Message.RecipientType.TO,addrTo);
    	if (addrBCC!=null) {
    		theMsg.setRecipients(Message.RecipientType.BCC,addrBCC);
    	}
		theMsg.setSentDate(new Date());
		theMsg.setSubject(subject);
    	
        // The "alternative" subtype marks the parts as versions of the same content. Mail clients
        // conventionally show the last version they can render, so the HTML part is added after
        // the plain text.
        MimeMultipart content = new MimeMultipart("alternative");

        BodyPart textBP = new MimeBodyPart();
        textBP.setText(messageText);
        content.addBodyPart(textBP);

        BodyPart htmlBP = new MimeBodyPart();
        htmlBP.setContent(messageHTML, "text/html");
        content.addBodyPart(htmlBP);

        theMsg.setContent(content, "multipart/alternative");

		// Logged at info level with both addresses, whereas mailer logs at debug.
		logger.info("Sending mail message from " + from + " to " + to + " using " + servername);
        // Transport.send saves the message's changes and connects to the session's host. A
        // MessagingException thrown here is what makes sendMailMultiPartHTML retry.
        Transport.send(theMsg);

    } // mailerMultiPartHTML

	
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// METHOD: mailer
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static void mailer(String servername, String subject, String from, String to, String bcc, String message, String mimeType) throws MessagingException{
    	
    	// Convert to InternetAddress format for email
    	InternetAddress addrFrom	= new InternetAddress(from);
    	InternetAddress addrTo		= new InternetAddress(to);
    	InternetAddress[] addrReply	= { new InternetAddress(from) };
    	
    	// Setup bcc
    	InternetAddress[] addrBCC = null;
    	if (bcc!=null && bcc.length()>0) {
    		String[] bccArray = StringLib.extractTokens(bcc, ",");
    		addrBCC = new InternetAddress[bccArray.length];
    		for (int i=0; i<bccArray.length; i++) {
        		addrBCC[i] = new InternetAddress(bccArray[i]);
    		}
    	}
    	
    	
    	// Setup SMTP
        Properties props = new Properties();
        props.put("mail.smtp.host", servername);
        
        Session mailSession = Session.getInstance(props, null);
        MimeMessage theMsg = new MimeMessage(mailSession);
        
		
        // Set Headers / Attributes
        theMsg.setHeader("X-Mailer", "SCC-mail");
        
		// Setup base mail structure
		theMsg.setFrom(addrFrom);
		theMsg.setReplyTo(addrReply);
		theMsg.setRecipient(Message.RecipientType.TO,addrTo);
    	if (addrBCC!=null) {
    		theMsg.setRecipients(Message.RecipientType.BCC,addrBCC);
    	}
		theMsg.setSentDate(new Date());
		theMsg.setSubject(subject);
		// A single body is labelled with mimeType: PLAIN from the single-recipient sendMail
		// overloads, or the caller's type from the recipient-array overload.
		theMsg.setContent(message, mimeType);
		
		logger.debug("Sending mail message from " + from + " to " + to + " using " + servername);
		// Failures propagate to the sendMail overload that called in, which logs them and
		// rethrows.
		Transport.send(theMsg);
	
	}
	
}

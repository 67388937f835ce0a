package com.dorlania.commons.log4j;

import com.dorlania.commons.net.RestRequest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts each event to a Slack incoming webhook as a color-coded attachment. Works on the raw
 * message, so no layout is needed.
 */
public class SlackAppender extends AppenderSkeleton {

  private final String SLACK_URL = "https://hooks.slack.com/services/";
  private String accessPath = "REPLACE_WITH_WEBHOOK_PATH";  // Default webhook path
  private String servletName = "no-servlet-name-given";
  private String myIPAddress;
  private String hostName;

  public void activateOptions() {

    System.out.println("=============================================");
    System.out.println("SLACK APPENDER ACTIVATED");
    // Masks the webhook path; null or empty is printed as is so a missing path is visible.
    System.out.println("Access Path: " + (accessPath == null || accessPath.isEmpty() ? accessPath : "********"));
    System.out.println("Servlet:     " + this.servletName);
    System.out.println("=============================================");


    try {
      myIPAddress = InetAddress.getLocalHost().getHostAddress();
      hostName = InetAddress.getLocalHost().getHostName().split("\\.")[0];
    } catch (UnknownHostException|NullPointerException e) {
      hostName = "localhost";
      System.out.println("Unable to determine HostName. Using 'localhost'");

    }

    if(myIPAddress == null) myIPAddress = "127.0.0.1";
    if(hostName == null) hostName = "localhost";

    hostName = hostName.split("\\.")[0];
    System.setProperty("hostname",hostName);
    System.setProperty("ipaddress",myIPAddress);


  }

  @Override
  protected void append(LoggingEvent loggingEvent)  {

    // Any message object, such as an exception, is rendered to its text.
    String logMessage = loggingEvent.getRenderedMessage();

    // Suppresses posting based on the host name computed at activation.
    if(hostName.toLowerCase().contains("macbook") || hostName.contains("on localhost")) return;  // Don't post messages from local machines to Slack

    if(logMessage.contains("customPayload")) {
      // A JSON message with a "customPayload" object is sent unchanged as the Slack payload; any
      // other message that mentions the word is sent as plain text below.
      try {
        JSONObject customMessagePayload = new JSONObject(logMessage).getJSONObject("customPayload");
        sendJsonToSlack(customMessagePayload);
        return;
      }
      catch (JSONException ex) {
        // Not a custom payload
      }
    }

    // Build and send a Slack message payload based on the log message

    JSONObject messagePayload = new JSONObject();

    // Set the username for the message
    messagePayload.put("username",this.servletName);

    // Build the attachment, colored by log level
    JSONObject attachment = new JSONObject();
    attachment.put("fallback","");
    // The cases match the log4j DEBUG, INFO, WARN and ERROR int levels; other levels such as FATAL
    // get no color.
    switch(loggingEvent.getLevel().toInt()) {
      case Level.DEBUG_INT:
        attachment.put("color","#4286f4");  // Blue
        break;
      case Level.INFO_INT:
        attachment.put("color","#41db36");  // Green
        break;
      case Level.WARN_INT:
        attachment.put("color","#f4df42");  // Gold
        break;
      case Level.ERROR_INT:
        attachment.put("color", "#fc2d2d");  // Red
        break;
    }

    // Only log messages that are title/text style JSON objects get that style in the attachment.
    // Anything else, including malformed objects, is sent as plain text.

    JSONObject logMessageJO = null;
    try {
      logMessageJO = new JSONObject(logMessage);
    }
    catch (JSONException ex) {
      // Do nothing just proceed
    }


    if(logMessageJO == null) {
      attachment.put("text", logMessage);
    }
    else {
      try {
        attachment.put("title", logMessageJO.getString("title"));
        attachment.put("text", logMessageJO.getString("text"));
      }
      catch (JSONException ex) {
        // If "title" was set but "text" was missing, the title is removed and the whole raw
        // message is sent as plain text.
        attachment.remove("title");
        attachment.put("text", logMessage);
      }
    }

    // Add the exception if there is one

    ThrowableInformation errorInfo = loggingEvent.getThrowableInformation();
    if(errorInfo != null) {


      Throwable error = errorInfo.getThrowable();

      JSONObject errorJO = new JSONObject();
      // Only the exception's toString is sent, not the stack trace.
      errorJO.put("value", error.toString());
      JSONArray errorArray = new JSONArray();
      errorArray.put(errorJO);
      attachment.put("fields", errorArray);
    }

    JSONArray attachmentArray = new JSONArray();
    attachmentArray.put(attachment);

    messagePayload.put("attachments",attachmentArray);

    // Send the message
    sendJsonToSlack(messagePayload);

  }

  private void sendJsonToSlack(JSONObject messagePayload) {
    // Post the message.  If we get an error, just move on.
    try {
      // Body is the payload's JSON text; failures are ignored silently so logging never stops on
      // Slack errors.
      new RestRequest(SLACK_URL + accessPath)
        .addJsonRequestBody(messagePayload.toString())
        .doPost();
    }
    catch (IOException ex) {
      // Failures posting to Slack are ignored
    }
  }

  public void close() {
    // Does nothing - required method override
  }

  public boolean requiresLayout() {
    return false;
  }

  // Getters and setters for log4j properties

  public void setAccessPath(String accessPath) {
    this.accessPath = accessPath;
  }

  public void setServletName(String servletName) {
    this.servletName = servletName;
  }

}

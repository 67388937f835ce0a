package com.dorlania.commons.log4j;

import com.dorlania.commons.net.RestRequest;
import com.dorlania.commons.net.RestResponse;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 *  log4j appender to send logging messages to a specific HipChat room
 */

public class HipChatAppender extends AppenderSkeleton {

  /**
   * All settings and host values are static, so they are shared by every HipChatAppender instance.
   */
  private static String sender = "";
  private static String roomId = "";
  private static String accessToken = "";
  private static String myIPAddress = "";
  private static String hostName = "";

  public void activateOptions() {

    System.out.println("HIPCHAT APPENDER ACTIVATED!");
    System.out.println("sender=" + sender);
    System.out.println("roomId=" + roomId);
    // Masks the token in console output; null or empty is printed as is so a missing token is
    // visible.
    System.out.println("accessToken=" + (accessToken == null || accessToken.isEmpty() ? accessToken : "********"));


    try {
      myIPAddress = InetAddress.getLocalHost().getHostAddress();
      hostName = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      System.out.println("Unable to determine HostName. Using 'localhost'");
    }

    if(myIPAddress == null) myIPAddress = "127.0.0.1";
    if(hostName == null) hostName = "localhost";

    // Keeps only the first label of the host name, e.g. "web1.example.com" becomes "web1".
    hostName = hostName.split("\\.")[0];
    System.setProperty("hostname",hostName);
    System.setProperty("ipaddress",myIPAddress);


    System.out.println("hostname '" + hostName + "' and ipaddress '" + myIPAddress + "' added to System properties.");

  }

  @Override
  protected void append(LoggingEvent loggingEvent)  {

    String data;

    if(this.layout == null) {
      data = (String) loggingEvent.getMessage();
    }
    else {
      data = layout.format(loggingEvent);
    }

    // Checks the formatted text, not the host name, so any message containing "macbook" in any
    // case is dropped.
    if(data.toLowerCase().contains("macbook")) return;  // Don't post messages from local machines to HipChat

    // Post the message.  If we get an error, just print it out and move on.
    try {
      // Names over 15 characters are cut to 14 and the shared static field itself is shortened.
      if(sender.length() > 15) sender = sender.substring(0,14);  // Max length for name

      RestResponse restResponse = new RestRequest("https://api.hipchat.com/v1/rooms/message")
              .addField("auth_token",accessToken)
              .addField("room_id",roomId)
              .addField("from",sender)
              .addField("notify","1")
              .addField("message",data)
              .doPost();

      // Logs the raw message, not the formatted one that was posted.
      System.out.println("Sent message to HipChat (" + restResponse.statusCode() + "): " + loggingEvent.getMessage());

      if(restResponse.statusCode() != 200) {
        System.out.println("Error message: " + restResponse.getBody());
      }
    }
    catch (IOException ex) {
      // If HipChat can't be reached or posting fails, just print the stack trace
      System.out.println("Unable to post message to HipChat:");
      // Only IOException is caught; other runtime errors from the request reach log4j.
      ex.printStackTrace();
    }

  }

  public void close() {
    // Does nothing - required method override
  }

  public boolean requiresLayout() {
    return true;
  }

  // Getters and setters for log4j properties

  public String accessToken() { return accessToken; }

  public void setAccessToken(String accessToken) { this.accessToken = accessToken; }

  public String sender() { return sender; }

  public void setSender(String sender) { this.sender = sender; }

  public String roomId() { return roomId; }

  public void setRoomId(String roomId) { this.roomId = roomId; }

}

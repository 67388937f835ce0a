package com.dorlania.commons.log4j;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.kinesisfirehose.AmazonKinesisFirehose;
import com.amazonaws.services.kinesisfirehose.AmazonKinesisFirehoseClientBuilder;
import com.amazonaws.services.kinesisfirehose.model.PutRecordRequest;
import com.amazonaws.services.kinesisfirehose.model.Record;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * log4j appender that sends each formatted event as one JSON record to a Kinesis Firehose delivery
 * stream. Region, profile, stream name and debug flag are static, so every instance shares the
 * last values set by any instance.
 */
public class FirehoseAppender extends AppenderSkeleton {

  private static String region = "us-east-1";
  private static String credentialsProfile = "default";
  private static String firehoseStreamName = "Not Set!";
  private static boolean debugLogging = false;

  // Instance properties
  private String myIPAddress = "";
  private String hostName = "";
  /**
   * Random tag in 0..999 prefixed to console output so lines from different appender instances can
   * be told apart.
   */
  private int rand = (int)(Math.random() * 1000);
  private AmazonKinesisFirehose firehose;

  public void activateOptions() {
    // A region detected from the running environment overrides any configured region.
    Region reg = Regions.getCurrentRegion();
    if(reg != null) region = reg.toString();


    System.out.println(rand + ": FIREHOSE APPENDER ACTIVATED!");
    System.out.println(rand + ": region=" + region);
    System.out.println(rand + ": credentialsProfile=" + credentialsProfile);
    System.out.println(rand + ": firehostStreamName=" + firehoseStreamName);

    getAndSetHostProperties();
    // Must be set before the client is built below so the builder picks up this credential
    // profile.
    System.setProperty("aws.profile", credentialsProfile);   // Selects the profile in the AWS credential store

    System.out.println(rand + ": hostname '" + hostName + "' and ipaddress '" + myIPAddress + "' added to System properties.");

    firehose = AmazonKinesisFirehoseClientBuilder.standard().withRegion(region).build();
    System.out.println(rand + ": FIREHOSE INITIALIZED!");

  }

  @Override
  protected void append(LoggingEvent loggingEvent)  {

    PutRecordRequest putRecordRequest = new PutRecordRequest();
    putRecordRequest.setDeliveryStreamName(firehoseStreamName);

    String data;

    if(this.layout == null) {
      data = (String) loggingEvent.getMessage();
    }
    else {
      data = layout.format(loggingEvent);


      // Get message delimiters
      int msg = data.indexOf("message\":\"");

      // Only rewrites when the tag is found past index 0, so a layout that starts with it is left
      // alone. Assumes the record ends in '"}' right after the message value.
      if(msg > 0) {
        msg += 10;  // Fast forward past the tag

        String message = data.substring(msg,data.length()-2);  // Strip trailing '"}' chars
        message = message.replace("\n"," ");  // Replace linefeeds with space
        // Unescape then re-escape so quotes come out escaped exactly once, whether or not the
        // layout already escaped them.
        message = message.replace("\\\"","\"");  // Replace escaped quotes with actual quotes
        message = message.replace("\"", "\\\"");  // Escape the quotes again

        // Rebuild the json string
        data = data.substring(0,msg) + message + "\"}";
      }

      // Look for hostname placeholders in log records and put actual values there.

      if(data.contains("\"hostName\":\"\"")) {
        // Host lookup is repeated here so records get the current values when the layout left the
        // fields empty.
        getAndSetHostProperties();
        data = data.replace("\"hostName\":\"\"","\"hostName\":\"" + this.hostName + "\"");
        data = data.replace("\"serverIP\":\"\"","\"serverIP\":\"" + this.myIPAddress + "\"");
      }


      // The code below inserts a latency attribute in records that have a ###ms string
      // in the log message.

      // Find the ####ms string if it exists and insert latency into record
      boolean found = false;
      // Scans every "ms" until one is preceded by digits; only the digits are taken.
      int end = 0;
      while(!found && end > -1) {
        end = data.indexOf("ms", end);
        if(end != -1) {

          // Collect the number
          int start = end-1;
          while(start > 0 && "0123456789".contains("" + data.charAt(start))) {
            start--;
          }
          if(start < end-1) {
            String ms = data.substring(start+1,end);
            // Drops the record's last character, assumed to be the closing '}', before appending.
            data = data.substring(0,data.length()-1) + ",\"latency\":" +  ms +"}"; // Append the latency and close the record
            found = true;
          }
          // Moves past this match so indexOf finds the next "ms" instead of looping forever.
          end++;  //Fast forward to next character
        }
      }

      // Format exception
      ThrowableInformation info = loggingEvent.getThrowableInformation();
      if(info != null) {
        Throwable exception = info.getThrowable();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        exception.printStackTrace(pw);
        String trace = sw.getBuffer().toString();
        // Backslashes are escaped first, so the trace reads the same inside the JSON string.
        trace = trace.replace("\\","\\\\");
        trace = trace.replace("\r","");
        trace = trace.replace("\n"," ");
        trace = trace.replace("\t","");
        // Quotes become single quotes, so they need no escaping inside the JSON string.
        trace = trace.replace("\"","\'");
        data =  data.substring(0,data.length()-1) + ",\"exception\":\"" + trace + "\"}"; // Append the exception and close the record
      }


      // Replace any remaining carriage returns with blanks so they don't break the JSON.
      data = data.replace("\n"," ");

    }


    if(debugLogging) System.out.println(rand + ": " + data);


    // Make sure we build a valid JSON object before sending the data.
    try {
      // Parsed only to validate; records that are not valid JSON are dropped rather than sent.
      new JSONObject(data);
    }
    catch(JSONException ex) {
      System.out.println(rand + ": Invalid JSON, log entry ignored - " + data);
      return;
    }

    // Uses the platform default charset for the bytes.
    Record record = new Record().withData(ByteBuffer.wrap(data.getBytes()));

    putRecordRequest.setRecord(record);

    // Synchronous call on the logging thread; exceptions from the client are not caught here.
    firehose.putRecord(putRecordRequest);
  }

  public void close() {
    // Releases the Firehose client's connections and threads
    if(firehose != null) firehose.shutdown();
  }

  public boolean requiresLayout() {
    return true;
  }

  // Getters and setters for log4j properties

  public String getDebugLogging() {
    return this.debugLogging?"true":"false";
  }

  /**
   * Any value other than "true" (case-insensitive) turns debug output off; a null argument throws.
   */
  public void setDebugLogging(String debugLogging) {
    this.debugLogging = debugLogging.equalsIgnoreCase("true");
  }

  public String getRegion() { return region; }

  public void setRegion(String region) { this.region = region; }

  public String getCredentialsProfile() { return credentialsProfile; }

  public void setCredentialsProfile(String credentialsProfile) { this.credentialsProfile = credentialsProfile; }

  public String getFirehoseStreamName() { return firehoseStreamName; }

  public void setFirehoseStreamName(String firehoseStreamName) { this.firehoseStreamName = firehoseStreamName; }

  /**
   * Fills host name and IP and publishes them as the "hostname" and "ipaddress" system properties.
   * Host name is cut to its first dot-separated label, e.g. "web1.example.com" becomes "web1". On
   * lookup failure the previous values stay.
   */
  private void getAndSetHostProperties() {
    try {
      myIPAddress = InetAddress.getLocalHost().getHostAddress();
      hostName = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      System.out.println(rand + ": Unable to determine HostName. Using 'localhost'");
    }

    if(myIPAddress == null) myIPAddress = "127.0.0.1";
    if(hostName == null) hostName = "localhost";

    hostName = hostName.split("\\.")[0];
    System.setProperty("hostname",hostName);
    System.setProperty("ipaddress",myIPAddress);
  }

}

package de.fenvino.jsf.messaging;

import de.fenvino.jsf.util.FacesUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstraction of a message sent from one portlet to another.
 * A plain String is sent as message, holding command and param
 * separated by "~".
 */
public class Message {

  private static final Log log = LogFactory.getLog(Message.class);

  private String command;

  private String param;

  /**
   * Instances are only built through valueOf.
   */
  private Message(String command, String param) {
    this.command = command;
    this.param = param;
  }

  /**
   * Puts the message into the request as "WireOutput".
   * 
   * @param message
   */
  private static void sendMessage(String message){
    // The message is stored as the request attribute "WireOutput".
    FacesUtil.putRequestObject("WireOutput", message);
  }

  /**
   * @return command name
   */
  public String getCommand() {
    return command;
  }

  /**
   * @return param name
   */
  public String getParam() {
    return param;
  }

  /**
   * Create message from a plain message (String)
   * 
   * @param message requested message
   * @return the message
   */
  public static Message valueOf(String message) {
    log.debug(new StringBuffer().append("parsing message: ").append(message).toString());
    return new Message(part(message, 0), part(message, 1));
  }

  /**
   * send message
   * 
   * @param command message to send
   */
  public static void send(String command) {
    sendMessage(command);
  }

  /**
   * send extended message
   * 
   * @param command command
   * @param param param
   */
  public static void send(String command, String param) {
    // Command and param are joined by "~", so a "~" inside param yields extra parts that valueOf
    // ignores.
    sendMessage(new StringBuffer().append(command).append("~").append(param).toString());
  }

  /**
   * Get part string representation of message
   * 
   * @param message message
   * @param index requested part
   * @return null if not requested part exists
   */
  private static String part(String message, int index) {
    // Splits on "~": "open~42" gives "open" and "42"; "open" or "open~" gives param null; "a~b~c"
    // drops "c".
    return message.split("~").length > index ? message.split("~")[index] : null;
  }

  /** 
   * @return string representation same as given as argument in valueOf(string)
   */
  public String toString(){
    // A message without param renders as the bare command, as valueOf was given it.
    return param == null ? command : new StringBuffer()
      .append(command)
      .append("~")
      .append(param)
      .toString();
  }

}

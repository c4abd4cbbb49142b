/*
 * Checked exception that carries an integer error code and an optional message, both folded into
 * the exception text; errMsg stays empty when only the code is given.
 */
package com.jalralin.instashot.videoengine;

public class VideoEngineException extends Exception {
  private String errMsg = "";

  private int errorCode;

  public VideoEngineException(int error) {
    super("Error occurred: " + error);
    errorCode = error;
  }

  public VideoEngineException(int error, String errMsg) {
    super("Error occurred: " + error + " /errMsg:" + errMsg);
    errorCode = error;
    this.errMsg = errMsg;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrMsg() {
    return errMsg;
  }
}

/*
 * Pairs a billing response code with a readable message built from IabHelper's description of that
 * code.
 */
package com.jalralin.billing;

public class IabResult {
  String message;
  int responseCode;

  public IabResult(int responseCode, String message) {
    this.responseCode = responseCode;
    // A null or blank message yields just the description; otherwise the message is followed by
    // the description in parentheses after "response: ".
    if (message == null || message.trim().length() == 0) {
      this.message = IabHelper.getResponseDesc(responseCode);
    } else {
      this.message = message + " (response: " + IabHelper.getResponseDesc(responseCode) + ")";
    }
  }

  public String getMessage() {
    return this.message;
  }

  @Override
  public String toString() {
    return "IabResult: " + getMessage();
  }
}

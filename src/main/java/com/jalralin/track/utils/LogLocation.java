/*
 * Holds one stack frame's file, method and line in shared static fields, and prefixes messages
 * with "(file:line)".
 */
package com.jalralin.track.utils;

public class LogLocation {
  public static volatile String fileName;
  public static volatile String methodName;
  public static volatile int lineNumber;

  public static String formatMessage(String message) {
    return "(" + LogLocation.fileName + ":" + LogLocation.lineNumber + ")" + message;
  }

  public static void captureLocation(StackTraceElement[] stackTrace) {
    // Index 1 is the caller of the method that created the trace; an array shorter than two
    // throws.
    LogLocation.fileName = stackTrace[1].getFileName();
    LogLocation.methodName = stackTrace[1].getMethodName();
    LogLocation.lineNumber = stackTrace[1].getLineNumber();
  }
}

/* Stand-in for the screen-notch helper library under its other package name
   (com.screen.result.ResultCallbacks): the same types as com.displayresult.core.ResultCallbacks
   (Result and OnResultListener are inherited from it). */
package com.screen.result;

/** The notch result types, inherited from com.displayresult.core.ResultCallbacks. */
public interface ResultCallbacks extends com.displayresult.core.ResultCallbacks {
}

/*
 * Exception type extending LogException with no members of its own.
 */
package com.jalralin.utils;

import com.jalralin.baseutils.LogException;

public class NoValidLineBreakFoundException extends LogException {

}

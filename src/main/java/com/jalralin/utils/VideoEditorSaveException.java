/*
 * LogException subclass whose only constructor wraps a causing throwable.
 */
package com.jalralin.utils;

import com.jalralin.baseutils.LogException;

/**
 * 文件描述：保存过程中会抛出的异常
 */
public class VideoEditorSaveException extends LogException {

    public VideoEditorSaveException(Throwable throwable) {
        super(throwable);
    }

}

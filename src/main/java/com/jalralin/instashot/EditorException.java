package com.jalralin.instashot;

/**
 * The editor's name for {@link ErrorCodeException}.
 */
public class EditorException extends ErrorCodeException {

    public EditorException(int errorCode) {
        super(errorCode);
    }

    public EditorException(int errorCode, String message) {
        super(errorCode, message);
    }
}

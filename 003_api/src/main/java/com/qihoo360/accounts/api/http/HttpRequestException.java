package com.qihoo360.accounts.api.http;

/**
 * A failed HTTP request. The error code is the HTTP status of a non-200 reply, or one of the
 * 201xx transport codes (20101 protocol, 20102 reading the reply, 20103 connect timeout, 20104
 * read timeout, 20107 other).
 */
public class HttpRequestException extends Exception {

    private static final long serialVersionUID = -2893470931651244263L;

    /**
     * HTTP statuses and 201xx transport codes share this one int.
     */
    private final int mErrorCode;

    public HttpRequestException(int errorCode, String message) {
        super(message);
        // The code is stored as given; nothing checks it against the listed codes.
        mErrorCode = errorCode;
    }

    public HttpRequestException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}

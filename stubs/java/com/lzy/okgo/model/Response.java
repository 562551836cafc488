// Stand-in for OkGo 3.x Response: the converted body of a call, or what made it fail.
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final Throwable exception;
    private final okhttp3.Response rawResponse;

    public Response(T body, Throwable exception, okhttp3.Response rawResponse) {
        this.body = body;
        this.exception = exception;
        this.rawResponse = rawResponse;
    }

    /** Success means an HTTP 2xx whose body was converted. */
    public boolean isSuccessful() {
        return exception == null && rawResponse.isSuccessful();
    }

    public T body() {
        return body;
    }

    /** The failure's message, or else the HTTP status message. */
    public String message() {
        if (exception != null) {
            return exception.getMessage() != null ? exception.getMessage() : exception.toString();
        }
        return rawResponse.message().isEmpty() ? "HTTP " + rawResponse.code() : rawResponse.message();
    }
}

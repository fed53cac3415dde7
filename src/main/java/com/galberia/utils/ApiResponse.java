package com.galberia.utils;

/**
 * What the server answered a request: the body as it came and the HTTP status.
 */
public class ApiResponse {

    public String message;
    public int statusCode;

    public ApiResponse(String message, int statusCode) {
        this.message = message;
        this.statusCode = statusCode;
    }
}

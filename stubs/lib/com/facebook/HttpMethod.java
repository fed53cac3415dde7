package com.facebook;

/**
 * Stand-in for the Facebook SDK's HTTP method (a sign-in service that can't be had here): how a
 * Graph request is sent.
 */
public enum HttpMethod {
    GET, POST, DELETE
}

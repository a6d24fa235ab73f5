package com.eldero.sunred.server;

// Part of the stand-in for the app's backend API (not here): an error reply {code, msg, data:""}.
public class ApiException extends RuntimeException {
    public final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}

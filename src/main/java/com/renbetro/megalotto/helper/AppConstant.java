package com.renbetro.megalotto.helper;

/**
 * Retrofit's builder rejects a BASE_URL that does not end in a slash.
 */
public class AppConstant {
    public static final String COUNTRY_CODE = "+91";
    // The results server; the stand-in in stubs/server listens here
    public static final String BASE_URL = "http://localhost:8080/";
}

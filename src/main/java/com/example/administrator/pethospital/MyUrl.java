/*
 * Holds the base server URL, taken from the server.url system property when set.
 */
package com.example.administrator.pethospital;

public class MyUrl {
    public static final String SEVER_URL=System.getProperty("server.url", "http://203.0.113.52:8088/");
}

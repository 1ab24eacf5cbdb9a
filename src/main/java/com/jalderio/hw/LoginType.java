/*
 * Integer ids of sign-in providers that HwSdk.login switches on.
 */
package com.jalderio.hw;

public class LoginType {
    public static final int GOOGLE =1;
    public static final int FACEBOOK =2;
    public static final int APPLE =3;
    public static final int WE_CHAT =4;
}

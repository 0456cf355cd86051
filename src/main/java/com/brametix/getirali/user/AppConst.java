/*
 * Holds a single compile-time string constant, VERSION_CODE.
 */
package com.brametix.getirali.user;

public class AppConst {
    public static final String VERSION_CODE = "2786F4NXJYAW915IA90LO1FVSLULZPFA19DH864391D2H7461DH";
}

/*
 * Stand-in for the sign-in library's account type settings, which can't be had here: the account
 * type under which this app keeps its ids.
 */
package com.nhn.android.login.proguard;

/**
 * 계정 타입. NLoginConfigurator.setAccountTypeName sets both fields.
 */
public class AccountTypeConfig {
    /**
     * Names the store of kept ids (see AddIdPolicy), so each account type has its own list.
     */
    public static String accountType = "nlogin";
    public static String accountTypeName = "nlogin";
}

/*
 * Hook that receives raw response text before object binding and returns the text to bind.
 */
package com.nhn.android.appstore.common.api.result;

public interface ResponseFilter {

    public String beforeObjectBinding(String data);
}

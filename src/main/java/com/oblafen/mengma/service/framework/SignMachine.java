/*
 * Offers a static Sign method that takes an Android Context and has an empty body.
 */
package com.oblafen.mengma.service.framework;

import android.content.Context;

public class SignMachine {
    public static void Sign(Context context){
    }
}

// Stand-in for the app store's billing service (no payment provider here): every purchase answers unpaid,
// unless a test has called setPaidForTest(true).
package com.pay.stub;

import android.content.Context;

public class PayClient {
    private static boolean paidForTest;

    public static boolean pay(Context context, String vipId, int months) {
        return paidForTest;
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}

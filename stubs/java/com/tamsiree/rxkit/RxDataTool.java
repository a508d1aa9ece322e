// Stand-in for RxTool's RxDataTool (com.tamsiree.rxkit, not served by any registry): blank-string check.
package com.tamsiree.rxkit;

public class RxDataTool {
    public static boolean isNullString(String s) {
        return s == null || s.trim().isEmpty();
    }
}

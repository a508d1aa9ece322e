// Stand-in for RxTool's RxTimeTool (com.tamsiree.rxkit, not served by any registry): current time as text.
package com.tamsiree.rxkit;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RxTimeTool {
    public static String getCurTimeString(SimpleDateFormat format) {
        return format.format(new Date());
    }
}

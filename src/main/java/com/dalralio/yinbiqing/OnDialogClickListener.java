/*
 * Callback pair for a dialog's confirm choice, which carries a string, and its cancel choice.
 */
package com.dalralio.yinbiqing;

public interface OnDialogClickListener {
    //选择"确定"后，回调的方法
    public void onConfirmClick(String srcBookUrl);
    //选择"取消"后，回调的方法
    public void onCancelClick();
}

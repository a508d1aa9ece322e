/*
 * Membership payment page. The text shows the expiry taken from the cached member record, and the
 * action button calls PayClient.pay with the member id and 12. On success it asks the application
 * to reload member info; on failure it appends a note to the text.
 */
package com.dalralio.yinbiqing.activity;

import Bean.VipVo_Entity;

import android.os.Bundle;
import android.widget.Toast;

import com.dalralio.yinbiqing.MyApplication;
import com.dalralio.yinbiqing.utils.DateTimeUtil;
import com.pay.stub.PayClient;
import com.tamsiree.rxkit.view.RxToast;

/**
 * 会员充值
 */
public class HuiYuanChongZhiActivity extends SimplePageActivity {
    @Override
    protected String title() { return "会员充值"; }

    @Override
    protected String content() {
        VipVo_Entity vip = MyApplication.getInstance().getVipVo_entity();
        if (vip == null) return "请先登录";
        // vip_status 0 reads as expired; any other value formats vip_time as yyyy-MM-dd.
        return "会员到期: " + (vip.getVip_status() == 0 ? "已过期"
                : DateTimeUtil.transferLongToDate("yyyy-MM-dd", vip.getVip_time()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAction("立即支付", v -> {
            if (PayClient.pay(this, MyApplication.getInstance().getVipId(), 12)) {
                RxToast.success(this, "支付成功", Toast.LENGTH_SHORT, true).show();
                MyApplication.getInstance().RequestVipInfo(null);
            } else {
                RxToast.error(this, "支付未完成", Toast.LENGTH_SHORT, true).show();
                tv_content.setText(content() + "\n支付未完成，会员状态未变");
            }
        });
    }
}

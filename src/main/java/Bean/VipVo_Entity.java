/*
 * Read-only member record. It is Serializable so it can be passed as an Intent extra, which is how
 * MyRecordActivity receives it. SimplePageActivity.member shows nick and mobile.
 * HuiYuanChongZhiActivity treats vip_status 0 as expired and otherwise formats vip_time as a date.
 */
package Bean;

import java.io.Serializable;

/** Member info as the server sends it (vip_time / test_time in ms). */
public class VipVo_Entity implements Serializable {
    private String vipId, token, icon, nick, mobile;
    private int vip_status, need_evaluate, play_minuteEx, type;
    private long vip_time, test_time;

    public String getVipId() { return vipId; }
    public String getToken() { return token; }
    public String getIcon() { return icon; }
    public String getNick() { return nick; }
    public String getMobile() { return mobile; }
    public int getVip_status() { return vip_status; }
    public int getNeed_evaluate() { return need_evaluate; }
    public int getPlay_minuteEx() { return play_minuteEx; }
    public int getType() { return type; }
    public long getVip_time() { return vip_time; }
    public long getTest_time() { return test_time; }
}

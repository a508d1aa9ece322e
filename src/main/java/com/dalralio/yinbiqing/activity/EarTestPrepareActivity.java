/*
 * Runs a two-step hearing test. The action button starts EarTestingActivity2 for ear 0, and a
 * valid reply for ear 0 starts ear 1 straight away. Each ear's readings are stored in ears,
 * indexed by the request code, and the text line is rebuilt from both lists after every reply.
 */
package com.dalralio.yinbiqing.activity;

import Bean.HZandDBInfoListContainer_Entity;

import android.content.Intent;
import android.os.Bundle;

import com.dalralio.yinbiqing.model.HZandDBInfo;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 听力测试: 先测左耳(currentEar 0, 请求码 0), 再测右耳(1), 显示两耳的 Hz/dB 阈值
 */
public class EarTestPrepareActivity extends SimplePageActivity {
    /**
     * The pattern 0.# keeps at most one decimal and drops a trailing zero: 1000.0 prints 1000 and
     * 12.5 prints 12.5.
     */
    private static final DecimalFormat NUM = new DecimalFormat("0.#");
    @SuppressWarnings("unchecked")
    private final List<HZandDBInfo>[] ears = new List[2];

    @Override
    protected String title() { return "听力测试"; }

    @Override
    protected String content() { return "左耳:" + list(0) + "\n右耳:" + list(1); }

    /**
     * An ear not yet tested yields an empty string; two readings give, for example, " 1000Hz/20dB
     * 2000Hz/25dB".
     */
    private String list(int ear) {
        StringBuilder sb = new StringBuilder();
        if (ears[ear] != null) {
            for (HZandDBInfo info : ears[ear]) {
                sb.append(' ').append(NUM.format(info.getHz())).append("Hz/").append(NUM.format(info.getDb())).append("dB");
            }
        }
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAction("开始测试", v -> startEar(0));
    }

    private void startEar(int ear) {
        Intent intent = new Intent(this, EarTestingActivity2.class);
        intent.putExtra("currentEar", ear);
        startActivityForResult(intent, ear);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 with data, and only request codes 0 and 1, are accepted; any other
        // reply, such as a cancelled test, leaves the stored lists unchanged.
        if (resultCode != 100 || data == null || requestCode < 0 || requestCode > 1) return;
        HZandDBInfoListContainer_Entity container =
                (HZandDBInfoListContainer_Entity) data.getSerializableExtra("earTestRecordList");
        if (container == null) return;
        ears[requestCode] = container.getRecord();
        tv_content.setText(content());
        if (requestCode == 0) startEar(1);
    }
}

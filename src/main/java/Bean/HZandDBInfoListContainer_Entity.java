/*
 * Wraps one ear's list of HZandDBInfo readings in a Serializable object so the whole list travels
 * as a single Intent extra; setRecord returns this so it can be chained.
 */
package Bean;

import com.dalralio.yinbiqing.model.HZandDBInfo;

import java.io.Serializable;
import java.util.ArrayList;

/** Hearing-test thresholds of one ear, passed between screens. */
public class HZandDBInfoListContainer_Entity implements Serializable {
    private ArrayList<HZandDBInfo> record;

    public HZandDBInfoListContainer_Entity setRecord(ArrayList<HZandDBInfo> record) {
        this.record = record;
        return this;
    }

    public ArrayList<HZandDBInfo> getRecord() { return record; }
}

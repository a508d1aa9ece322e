package com.dalralio.yinbiqing.model;

import java.io.Serializable;

/** Hearing threshold: the quietest level (dB) heard at a frequency (Hz). */
public class HZandDBInfo implements Serializable {
    private final double hz, db;

    public HZandDBInfo(double hz, double db) {
        this.hz = hz;
        this.db = db;
    }

    public double getHz() { return hz; }
    public double getDb() { return db; }
}

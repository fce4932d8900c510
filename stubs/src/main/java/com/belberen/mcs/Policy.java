// Plain stand-in for the common services host that cannot be had: one row of the policy table.
package com.belberen.mcs;

public class Policy {

    private final String polCod;
    private final String polVar;
    private final String polVal;
    private final int srtSeq;
    private final String rtStr1;
    private final String rtStr2;
    private final int rtNum1;
    private final int rtNum2;
    private final double rtFlt1;
    private final double rtFlt2;

    public Policy(String polCod, String polVar, String polVal, int srtSeq, String rtStr1, String rtStr2,
            int rtNum1, int rtNum2, double rtFlt1, double rtFlt2) {
        this.polCod = polCod;
        this.polVar = polVar;
        this.polVal = polVal;
        this.srtSeq = srtSeq;
        this.rtStr1 = rtStr1;
        this.rtStr2 = rtStr2;
        this.rtNum1 = rtNum1;
        this.rtNum2 = rtNum2;
        this.rtFlt1 = rtFlt1;
        this.rtFlt2 = rtFlt2;
    }

    public String getPolCod() {
        return polCod;
    }

    public String getPolVar() {
        return polVar;
    }

    public String getPolVal() {
        return polVal;
    }

    public int getSrtSeq() {
        return srtSeq;
    }

    public String getRtStr1() {
        return rtStr1;
    }

    public String getRtStr2() {
        return rtStr2;
    }

    public int getRtNum1() {
        return rtNum1;
    }

    public int getRtNum2() {
        return rtNum2;
    }

    public double getRtFlt1() {
        return rtFlt1;
    }

    public double getRtFlt2() {
        return rtFlt2;
    }
}

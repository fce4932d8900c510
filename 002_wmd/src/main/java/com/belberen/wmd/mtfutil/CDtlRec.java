/*
 * Holds a detail number paired with a catch quantity as a mutable value, set through the
 * constructors or setters without any checks.
 */
package com.belberen.wmd.mtfutil;

/*************************************************************************
 *  Simple detail record holding a detail number and catch quantity.
 *
 ************************************************************************/

public class CDtlRec
{
    private String   dtlNum;
    private double   catchQty;

    /**
     * The no-argument form leaves the detail number null and the catch quantity zero until the
     * setters fill them.
     */
    public CDtlRec()   { dtlNum = null; catchQty = 0.0; } 

    public CDtlRec(String detailnum, double qty)
    { dtlNum = detailnum; catchQty = qty; }

    public String getDtlNum() { return dtlNum; }
    public double getCatchQty() { return catchQty; }


    public void setDtlNum(String _dtlNum) { dtlNum = _dtlNum; }
    public void setCatchQty(double qty) { catchQty = qty; }

}

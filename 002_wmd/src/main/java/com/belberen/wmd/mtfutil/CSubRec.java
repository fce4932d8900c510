package com.belberen.wmd.mtfutil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class constitutes an inventory sub record.
 * 
 * 
 */

public class CSubRec {

    /*
     * Default constructor
     */
    public CSubRec() {
        subNum = null;
        catchQty = 0.0;
        assetTyp = null;
        // Both constructors start with an empty detail list, so dtlArr is never null after
        // construction. The catch quantity defaults to 0.0.
        dtlArr = new ArrayList<CDtlRec>();
    }

    /*
     * Constructor
     * 
     * @param subNum      >>> The sub ID.
     * @param catchQty    >>> The catch quantity.
     * @param subAssetTyp >>> The asset type.
     */
    public CSubRec (String subNum, double catchQty, String subAssetTyp) {
        this.subNum = subNum;
        this.catchQty = catchQty;
        this.assetTyp = subAssetTyp;
        dtlArr = new ArrayList<CDtlRec>();
    }
    
    /*
     * Find detail with the given ID.
     * 
     * @param _dtlNum     >>> The detail ID.
     * 
     * @return The detail record of the given ID.
     */
    public CDtlRec findDetail(String _dtlNum) {
        // This is a linear scan that returns the first detail whose ID equals _dtlNum. It returns
        // null when none matches or the list is empty.
        Iterator<CDtlRec> i = dtlArr.iterator();
        while (i.hasNext()) {
            CDtlRec myDtl = i.next();
            if (myDtl.getDtlNum().equals(_dtlNum)) {
                return myDtl;
            }
        }
        return null;
    }

    
    
    /*
     * Get sub num.
     * 
     * @return The sub ID.
     */
    public String getSubNum() {
        return subNum;
    }

    /*
     * Get catch quantity.
     * 
     * @return The catch quantity.
     */
    public double getCatchQty() {
        return catchQty;
    }

    /*
     * Set sub num.
     * 
     * @param subNum    >>> The sub ID.
     */
    public void setSubNum(String subNum) {
        this.subNum = subNum;
    }
    /*
     * Set catch quantity.
     * 
     * @param catchQty    >>> The catch quantity.
     */
    public void setCatchQty(double catchQty) {
        this.catchQty = catchQty;
    }
    /*
     * Getter for detail array list.
     * 
     * @return The details of this sub record.
     */
    public ArrayList<CDtlRec> getDtlArr() {
        // This returns the live list rather than a copy, so callers add or remove details on this
        // record through it.
        return dtlArr;
    }
    
    /*
     * Get asset type.
     * 
     * @return The assetTyp.
     */
    public String getAssetType() {
        return assetTyp;
    }

    /*
     * Set asset type.
     * 
     * @param subAssetTyp    >>> The asset type.
     */
    public void setAssetType(String subAssetTyp) {
        this.assetTyp = subAssetTyp;
    }
    
    // Instance fields:
    private String subNum;
    private double catchQty;
    private String assetTyp;
    private ArrayList<CDtlRec> dtlArr;
}

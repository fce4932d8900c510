/*
 * Wraps one inventory detail row read from the current position of a result set, keeping its
 * identifying fields and a remaining quantity that allocation code draws down. remQty starts equal
 * to untQty; addQty, subtractQty and setRemQty change only the remaining amount, while untQty
 * stays as read unless setUntQty is called.
 */
package com.belberen.wmd.distro;

import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;

/* 
 *This class is holding information of each available inventory. It comes from "list distro candidates".
 * 
 */
public class DistroCandidate {
    /**
     * Quantity of this detail not yet assigned; hasRemainingQty treats zero or any value below it
     * as used up.
     */
    private int remQty;
    /**
     * Unit quantity of the detail as read from the untqty column.
     */
    private int untQty;
    private String dtlnum;
    private String prtnum;
    private String prtClientId;
    private String clientId;
    private String trknum;
    private String supnum;
    private String invnum;
    private String invlin;
    private String invsln;
    private String lotnum;
    private String orgcod;
    private String revlvl;
    private String invsts;
    private String whId;
    private String rcvkey;
    
    /**
     * Reads the row the result set is currently positioned on, so the caller must already have
     * advanced it with next().
     */
    public DistroCandidate(MocaResults rs) {
        if (rs == null) {
            MocaUtils.currentContext().logError("DistroPlan: was constructed with an empty result set");
        }
        this.untQty = rs.getInt("untqty");
        // Nothing is assigned yet, so the whole unit quantity is available: a detail of 12 units
        // starts with remQty 12.
        this.remQty = this.untQty;
        this.dtlnum = rs.getString("dtlnum");
        this.prtnum = rs.getString("prtnum");
        this.prtClientId = rs.getString("prt_client_id");
        this.clientId = rs.getString("client_id");
        this.trknum = rs.getString("trknum");
        this.supnum = rs.getString("supnum");
        this.invnum = rs.getString("invnum");
        this.invlin = rs.getString("invlin");
        this.invsln = rs.getString("invsln");
        this.lotnum = rs.getString("lotnum");
        this.orgcod = rs.getString("orgcod");
        this.revlvl = rs.getString("revlvl");
        this.invsts = rs.getString("invsts");
        this.whId = rs.getString("wh_id");
        this.rcvkey = rs.getString("rcvkey");
    }
    
    public boolean hasRemainingQty() {
        return this.remQty > 0;
    }
    
    public int getRemQty() {
        return remQty;
    }
    
    /**
     * Both adjusters return the new remaining quantity; subtracting 5 from 12 returns 7, and no
     * bound is checked, so a result below zero is returned as is.
     */
    public int addQty(int qty) {
        remQty += qty;
        return remQty;
    }
    
    public int subtractQty(int qty) {
        remQty -= qty;
        return remQty;
    }
    
    public void setRemQty(int qty) {
        remQty=qty;
    }
    public void setUntQty(int qty) {
        untQty=qty;
    }
    
    /**
     * Text showing total and remaining quantity, for example Detail: D1 / Total Qty: 12 /
     * Remaining Qty: 7.
     */
    public String getInfo() {
        return "Detail: " + dtlnum + " / Total Qty: " + untQty + " / Remaining Qty: " + remQty;
    }
    
    public String getDtlnum() {
        return dtlnum;
    }

    public int getUntQty() {
        return untQty;
    }

    public String getPrtnum() {
        return prtnum;
    }

    public String getPrtClientId() {
        return prtClientId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getSupnum() {
        return supnum;
    }

    public String getInvnum() {
        return invnum;
    }

    public String getInvlin() {
        return invlin;
    }

    public String getInvsln() {
        return invsln;
    }

    public String getLotnum() {
        return lotnum;
    }

    public String getOrgcod() {
        return orgcod;
    }

    public String getRevlvl() {
        return revlvl;
    }

    public String getInvsts() {
        return invsts;
    }

    public String getWhId() {
        return whId;
    }

    public String getTrknum() {
        return trknum;
    }

    public String getRcvkey() {
        return rcvkey;
    }
    
}

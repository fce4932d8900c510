/*
 * Holds one distro row read from a result set: its identity, its unit and applied quantities, and
 * a planned quantity that the caller sets before allocation. The trknum, client_id, supnum,
 * invnum, invlin and invsln values are joined into a key that is used to group plans sharing all
 * six.
 */
package com.belberen.wmd.distro;

import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;

/* 
 *This class is holding information of each row of table 'distro'. 
 * 
 */
public class DistroPlan {
    /**
     * Quantity still to be allocated; it starts at 0 and stays there until setPlnQty is called.
     */
    private int plnQty;        
    private int untQty;
    /**
     * Quantity already applied, read from appqty and raised as inventory is assigned.
     */
    private int appQty;
    private String distroId;
    private String planKey;
    private String whId;
    private String trknum;
    private String invnum;
    private String supnum;
    private String invlin;
    private String invsln;
    private String clientId;
    
    /**
     * Reads the current row of the result set, which must already be positioned.
     */
    public DistroPlan(MocaResults rs) {
        if (rs == null) {
            MocaUtils.currentContext().logError("DistroPlan: was constructed with an empty result set");
        }
        this.plnQty = 0;
        this.distroId = rs.getString("distro_id");
        this.trknum = rs.getString("trknum");
        this.clientId = rs.getString("client_id");
        this.supnum = rs.getString("supnum");
        this.invnum = rs.getString("invnum");
        this.invlin = rs.getString("invlin");
        this.invsln = rs.getString("invsln");
        this.whId = rs.getString("wh_id");
        this.untQty = rs.getInt("untqty");
        this.appQty = rs.getInt("appqty");
        // Fields are joined with '|' in a fixed order, for example T1|C1|S1|I1|L1|S0; a null field
        // appears as the text null, so two plans with matching nulls still share a key.
        this.planKey = this.trknum+'|'+this.clientId+'|'+this.supnum+'|'+this.invnum+'|'+this.invlin+'|'+this.invsln;
    }
    
    public String getInfo() {
        return "DistroID: " + distroId + " / UntQty: " + untQty
                + " / AppQty: " + appQty + " / PlnQty: " + plnQty;
    }

    public void setAppQty(int appQty) {
        this.appQty = appQty;
    }

    public void setPlnQty(int plnQty) {
        this.plnQty = plnQty;
    }

    public void setUntQty(int untQty) {
        this.untQty = untQty;
    }

    public int getUntQty() {
        return untQty;
    }

    public int getPlnQty() {
        return plnQty;
    }

    public int getAppQty() {
        return appQty;
    }

    public String getDistroId() {
        return distroId;
    }
    public String getDistroPlanKey() {
        return planKey;
    }
    
    public String getWhId() {
        return whId;
    }

    public String getTrknum() {
        return trknum;
    }

    public String getInvnum() {
        return invnum;
    }

    public String getSupnum() {
        return supnum;
    }

    public String getInvlin() {
        return invlin;
    }

    public String getInvsln() {
        return invsln;
    }

    public String getClientId() {
        return clientId;
    }
    
    
}

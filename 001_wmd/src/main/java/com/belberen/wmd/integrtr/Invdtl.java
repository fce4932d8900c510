package com.belberen.wmd.integrtr;

import com.belberen.moca.MocaResults;

/**
 * This utility class represents an inventory detail object
 *
 */
public class Invdtl implements Comparable<Invdtl>
{
    ////////////////////////////////////////////////////////////////////////////
    // Private attributes
    ////////////////////////////////////////////////////////////////////////////
    private String    trntyp;                                        
    /**
     * Fields mirror columns of the receiving query. Strings are trimmed, with blank values stored
     * as null, and integer columns that are null are stored as 0. Only dtlnum takes part in
     * ordering.
     */
    private String    age_pflnam;                                        
    /**
     * A null asnflg column reads as 0, the same as a stored 0.
     */
    private int       asnflg;                                            
    private String    asset_typ;                                        
    private String    catch_qty;                                        
    private String    client_id;                                        
    private String    cnsg_flg;                                          
    private String    distro_id;                                         
    /**
     * dstloc, dstlod and dstsub are never read from the results; the constructor sets them to null
     * and only the setters fill them.
     */
    private String    dstloc;                                            
    private String    dstlod;                                            
    private String    dstsub;                                            
    /**
     * dtlnum has no setter, so a detail's position in a TreeSet cannot shift after it is added.
     */
    private String    dtlnum;                                            
    private String    expdte;                                            
    private String    fifdte;                                            
    private String    ftpcod;                                            
    private String    invlin;                                            
    private String    invnum;                                            
    private String    invsln;                                            
    /**
     * A null flag column reads as 0.
     */
    private int       load_attr1_flg;                                    
    private int       load_attr2_flg;                                    
    private int       load_attr3_flg;                                    
    private int       load_attr4_flg;                                    
    private int       load_attr5_flg;                                    
    private String    lodnum;                                            
    private String    lotnum;                                            
    private String    mandte;                                            
    private String    orgcod;                                            
    /**
     * plat_id, sub_asset_typ and srcloc, like trntyp, start as null and are set only through
     * setters.
     */
    private String    plat_id;                                           
    private String    sub_asset_typ;                                     
    private String    subnum;                                            
    private String    supnum;                                            
    private int       untcas;                                            
    private int       untpak;                                            
    private int       untqty;                                            
    private String    srcloc;                                            
    private String    prtnum;                                            
    private String    prt_client_id;                                     
    private String    revlvl;                                            
    private String    invsts;                                            
    /**
     * Holds the receive line's ship_line_id, selected under this alias; ship_line_id below holds
     * the column of that name from invdtl.
     */
    private String    rcvlin_ship_line_id;                               
    private String    ship_line_id;                                      
    private String    usr_id;                                            
    /**
     * Starts false. Post-processing deletes every cached detail whose flag is still false, so a
     * detail must be flagged to survive a refresh.
     */
    private boolean   editFlag = false;                                      

    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////
    private Invdtl()
    {
        
    }
    
    /**
     * Constructor
     *
     * @param res
     */
    public Invdtl(MocaResults res)
    {
        this();
        
        // Every string goes through getResString, so later code sees null, never an empty or
        // padded value.
        age_pflnam = getResString(res,"age_pflnam");
        asnflg = getResInt(res,"asnflg");
        asset_typ = getResString(res,"asset_typ");
        catch_qty = getResString(res,"catch_qty");
        client_id = getResString(res,"client_id");
        cnsg_flg = getResString(res,"cnsg_flg");
        distro_id = getResString(res,"distro_id");
        // Explicit nulls for fields the receiving query does not supply.
        dstloc = null;
        dstlod = null;
        dstsub = null;
        dtlnum = getResString(res,"dtlnum");
        // The field and column names differ: expdte is read from expire_dte.
        expdte = getResString(res,"expire_dte");
        fifdte = getResString(res,"fifdte");
        ftpcod = getResString(res,"ftpcod");
        invlin = getResString(res,"invlin");
        invnum = getResString(res,"invnum");
        invsln = getResString(res,"invsln");
        invsts = getResString(res,"invsts");
        load_attr1_flg = getResInt(res,"load_attr1_flg");
        load_attr2_flg = getResInt(res,"load_attr2_flg");
        load_attr3_flg = getResInt(res,"load_attr3_flg");
        load_attr4_flg = getResInt(res,"load_attr4_flg");
        load_attr5_flg = getResInt(res,"load_attr5_flg");
        lodnum = getResString(res,"lodnum");
        lotnum = getResString(res,"lotnum");
        mandte = getResString(res,"mandte");
        orgcod = getResString(res,"orgcod");
        plat_id = null;
        prt_client_id = getResString(res,"prt_client_id");
        prtnum = getResString(res,"prtnum");
        // Read under the alias set in the receiving query.
        rcvlin_ship_line_id = getResString(res,"rcvlin_ship_line_id");
        revlvl = getResString(res,"revlvl");
        ship_line_id = getResString(res,"ship_line_id");
        srcloc = null;
        sub_asset_typ = null;
        subnum = getResString(res,"subnum");
        supnum = getResString(res,"supnum");
        trntyp = null;
        untcas = getResInt(res,"untcas");
        untpak = getResInt(res,"untpak");
        untqty = getResInt(res,"untqty");
        usr_id = getResString(res,"lst_usr_id");//usr_id for invdtl is lst_usr_id in db   
    }

    ////////////////////////////////////////////////////////////////////////////
    // Private methods
    ////////////////////////////////////////////////////////////////////////////    
    
    /**
     * @param rs
     * @param column
     * @return int The integer extracted from the MocaResults. If column is null,
     * we return 0.
     */
    private int getResInt(MocaResults rs, String column)
    {
        // A null column gives 0, so callers cannot tell null from zero.
        if (!rs.isNull(column))
            return rs.getInt(column);
        else
            return 0;
    }
    
    /**
     * @param rs
     * @param column
     * @return String The trimmed String extracted from the MocaResults. If column
     * is null or blank, we return null.
     */
    private String getResString(MocaResults rs, String column)
    {
        // Trims before the emptiness test, so an all-space value also yields null. For example "
        // A1 " becomes "A1" and "   " becomes null.
        if (!rs.isNull(column)) 
        {
            String value = rs.getString(column).trim();
            if (!value.isEmpty())
                return value;
        }
        return null;
    }    

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Invdtl arg0)
    {
        // Orders by dtlnum only, with null before any non-null value and two nulls equal; for
        // example null < "D1" < "D2". Other fields are ignored, so two details with the same
        // dtlnum compare as 0 and a TreeSet keeps just one.
        if (getDtlnum() == null)
        {
            if (arg0.getDtlnum() == null)
                return 0;
            else
                return -1;
        }
        else if (arg0.getDtlnum() == null)
            return 1;
            
        return getDtlnum().compareTo(arg0.getDtlnum());
    }

    ////////////////////////////////////////////////////////////////////////////
    // Public methods
    ////////////////////////////////////////////////////////////////////////////

    /**
     * @return String Returns the dtlnum.
     */
    public String getDtlnum()
    {
        // The sole comparison key, and the dtlnum argument of the deletion in post-processing.
        return dtlnum;
    }    

    /**
     * @return Returns the age_pflnam.
     */
    public String getAge_pflnam()
    {
        return age_pflnam;
    }

    /**
     * @param age_pflnam The age_pflnam to set.
     */
    public void setAge_pflnam(String age_pflnam)
    {
        this.age_pflnam = age_pflnam;
    }

    /**
     * @return Returns the asnflg.
     */
    public int getAsnflg()
    {
        return asnflg;
    }

    /**
     * @param asnflg The asnflg to set.
     */
    public void setAsnflg(int asnflg)
    {
        this.asnflg = asnflg;
    }

    /**
     * @return Returns the asset_typ.
     */
    public String getAsset_typ()
    {
        return asset_typ;
    }

    /**
     * @param asset_typ The asset_typ to set.
     */
    public void setAsset_typ(String asset_typ)
    {
        this.asset_typ = asset_typ;
    }

    /**
     * @return Returns the catch_qty.
     */
    public String getCatch_qty()
    {
        return catch_qty;
    }

    /**
     * @param catch_qty The catch_qty to set.
     */
    public void setCatch_qty(String catch_qty)
    {
        this.catch_qty = catch_qty;
    }

    /**
     * @return Returns the client_id.
     */
    public String getClient_id()
    {
        return client_id;
    }

    /**
     * @param client_id The client_id to set.
     */
    public void setClient_id(String client_id)
    {
        this.client_id = client_id;
    }

    /**
     * @return Returns the cnsg_flg.
     */
    public String getCnsg_flg()
    {
        return cnsg_flg;
    }

    /**
     * @param cnsg_flg The cnsg_flg to set.
     */
    public void setCnsg_flg(String cnsg_flg)
    {
        this.cnsg_flg = cnsg_flg;
    }

    /**
     * @return Returns the distro_id.
     */
    public String getDistro_id()
    {
        return distro_id;
    }

    /**
     * @param distro_id The distro_id to set.
     */
    public void setDistro_id(String distro_id)
    {
        this.distro_id = distro_id;
    }

    /**
     * @return Returns the dstloc.
     */
    public String getDstloc()
    {
        return dstloc;
    }

    /**
     * @param dstloc The dstloc to set.
     */
    public void setDstloc(String dstloc)
    {
        this.dstloc = dstloc;
    }

    /**
     * @return Returns the dstlod.
     */
    public String getDstlod()
    {
        return dstlod;
    }

    /**
     * @param dstlod The dstlod to set.
     */
    public void setDstlod(String dstlod)
    {
        this.dstlod = dstlod;
    }

    /**
     * @return Returns the dstsub.
     */
    public String getDstsub()
    {
        return dstsub;
    }

    /**
     * @param dstsub The dstsub to set.
     */
    public void setDstsub(String dstsub)
    {
        this.dstsub = dstsub;
    }

    /**
     * @return Returns the editFlag.
     */
    public boolean isEditFlag()
    {
        // Read by post-processing to decide whether to keep the detail.
        return editFlag;
    }

    /**
     * @param editFlag The editFlag to set.
     */
    public void setEditFlag(boolean editFlag)
    {
        // Must be set on the cached instance returned by getInvdtlSet for the flag to reach
        // post-processing.
        this.editFlag = editFlag;
    }

    /**
     * @return Returns the expdte.
     */
    public String getExpdte()
    {
        return expdte;
    }

    /**
     * @param expdte The expdte to set.
     */
    public void setExpdte(String expdte)
    {
        this.expdte = expdte;
    }

    /**
     * @return Returns the fifdte.
     */
    public String getFifdte()
    {
        return fifdte;
    }

    /**
     * @param fifdte The fifdte to set.
     */
    public void setFifdte(String fifdte)
    {
        this.fifdte = fifdte;
    }

    /**
     * @return Returns the ftpcod.
     */
    public String getFtpcod()
    {
        return ftpcod;
    }

    /**
     * @param ftpcod The ftpcod to set.
     */
    public void setFtpcod(String ftpcod)
    {
        this.ftpcod = ftpcod;
    }

    /**
     * @return Returns the invlin.
     */
    public String getInvlin()
    {
        return invlin;
    }

    /**
     * @param invlin The invlin to set.
     */
    public void setInvlin(String invlin)
    {
        this.invlin = invlin;
    }

    /**
     * @return Returns the invnum.
     */
    public String getInvnum()
    {
        return invnum;
    }

    /**
     * @param invnum The invnum to set.
     */
    public void setInvnum(String invnum)
    {
        this.invnum = invnum;
    }

    /**
     * @return Returns the invsln.
     */
    public String getInvsln()
    {
        return invsln;
    }

    /**
     * @param invsln The invsln to set.
     */
    public void setInvsln(String invsln)
    {
        this.invsln = invsln;
    }

    /**
     * @return Returns the invsts.
     */
    public String getInvsts()
    {
        return invsts;
    }

    /**
     * @param invsts The invsts to set.
     */
    public void setInvsts(String invsts)
    {
        this.invsts = invsts;
    }

    /**
     * @return Returns the load_attr1_flg.
     */
    public int getLoadAttr1Flg()
    {
        return load_attr1_flg;
    }

    /**
     * @param load_attr1_flg The load_attr1_flg to set.
     */
    public void setLoadAttr1Flg(int load_attr1_flg)
    {
        this.load_attr1_flg = load_attr1_flg;
    }

    /**
     * @return Returns the load_attr2_flg.
     */
    public int getLoadAttr2Flg()
    {
        return load_attr2_flg;
    }

    /**
     * @param load_attr2_flg The load_attr2_flg to set.
     */
    public void setLoadAttr2Flg(int load_attr2_flg)
    {
        this.load_attr2_flg = load_attr2_flg;
    }

    /**
     * @return Returns the load_attr3_flg.
     */
    public int getLoadAttr3Flg()
    {
        return load_attr3_flg;
    }

    /**
     * @param load_attr3_flg The load_attr3_flg to set.
     */
    public void setLoadAttr3Flg(int load_attr3_flg)
    {
        this.load_attr3_flg = load_attr3_flg;
    }

    /**
     * @return Returns the load_attr4_flg.
     */
    public int getLoadAttr4Flg()
    {
        return load_attr4_flg;
    }

    /**
     * @param load_attr4_flg The load_attr4_flg to set.
     */
    public void setLoadAttr4Flg(int load_attr4_flg)
    {
        this.load_attr4_flg = load_attr4_flg;
    }

    /**
     * @return Returns the load_attr5_flg.
     */
    public int getLoadAttr5Flg()
    {
        return load_attr5_flg;
    }

    /**
     * @param load_attr5_flg The load_attr5_flg to set.
     */
    public void setLoadAttr5Flg(int load_attr5_flg)
    {
        this.load_attr5_flg = load_attr5_flg;
    }

    /**
     * @return Returns the lodnum.
     */
    public String getLodnum()
    {
        return lodnum;
    }

    /**
     * @param lodnum The lodnum to set.
     */
    public void setLodnum(String lodnum)
    {
        this.lodnum = lodnum;
    }

    /**
     * @return Returns the lotnum.
     */
    public String getLotnum()
    {
        return lotnum;
    }

    /**
     * @param lotnum The lotnum to set.
     */
    public void setLotnum(String lotnum)
    {
        this.lotnum = lotnum;
    }

    /**
     * @return Returns the mandte.
     */
    public String getMandte()
    {
        return mandte;
    }

    /**
     * @param mandte The mandte to set.
     */
    public void setMandte(String mandte)
    {
        this.mandte = mandte;
    }

    /**
     * @return Returns the orgcod.
     */
    public String getOrgcod()
    {
        return orgcod;
    }

    /**
     * @param orgcod The orgcod to set.
     */
    public void setOrgcod(String orgcod)
    {
        this.orgcod = orgcod;
    }

    /**
     * @return Returns the plat_id.
     */
    public String getPlat_id()
    {
        return plat_id;
    }

    /**
     * @param plat_id The plat_id to set.
     */
    public void setPlat_id(String plat_id)
    {
        this.plat_id = plat_id;
    }

    /**
     * @return Returns the prt_client_id.
     */
    public String getPrt_client_id()
    {
        return prt_client_id;
    }

    /**
     * @param prt_client_id The prt_client_id to set.
     */
    public void setPrt_client_id(String prt_client_id)
    {
        this.prt_client_id = prt_client_id;
    }

    /**
     * @return Returns the prtnum.
     */
    public String getPrtnum()
    {
        return prtnum;
    }

    /**
     * @param prtnum The prtnum to set.
     */
    public void setPrtnum(String prtnum)
    {
        this.prtnum = prtnum;
    }

    /**
     * @return Returns the rcvlin_ship_line_id.
     */
    public String getRcvlin_ship_line_id()
    {
        return rcvlin_ship_line_id;
    }

    /**
     * @param rcvlin_ship_line_id The rcvlin_ship_line_id to set.
     */
    public void setRcvlin_ship_line_id(String rcvlin_ship_line_id)
    {
        this.rcvlin_ship_line_id = rcvlin_ship_line_id;
    }

    /**
     * @return Returns the revlvl.
     */
    public String getRevlvl()
    {
        return revlvl;
    }

    /**
     * @param revlvl The revlvl to set.
     */
    public void setRevlvl(String revlvl)
    {
        this.revlvl = revlvl;
    }

    /**
     * @return Returns the ship_line_id.
     */
    public String getShip_line_id()
    {
        return ship_line_id;
    }

    /**
     * @param ship_line_id The ship_line_id to set.
     */
    public void setShip_line_id(String ship_line_id)
    {
        this.ship_line_id = ship_line_id;
    }

    /**
     * @return Returns the srcloc.
     */
    public String getSrcloc()
    {
        return srcloc;
    }

    /**
     * @param srcloc The srcloc to set.
     */
    public void setSrcloc(String srcloc)
    {
        this.srcloc = srcloc;
    }

    /**
     * @return Returns the sub_asset_typ.
     */
    public String getSub_asset_typ()
    {
        return sub_asset_typ;
    }

    /**
     * @param sub_asset_typ The sub_asset_typ to set.
     */
    public void setSub_asset_typ(String sub_asset_typ)
    {
        this.sub_asset_typ = sub_asset_typ;
    }

    /**
     * @return Returns the subnum.
     */
    public String getSubnum()
    {
        return subnum;
    }

    /**
     * @param subnum The subnum to set.
     */
    public void setSubnum(String subnum)
    {
        this.subnum = subnum;
    }

    /**
     * @return Returns the supnum.
     */
    public String getSupnum()
    {
        return supnum;
    }

    /**
     * @param supnum The supnum to set.
     */
    public void setSupnum(String supnum)
    {
        this.supnum = supnum;
    }

    /**
     * @return Returns the trntyp.
     */
    public String getTrntyp()
    {
        return trntyp;
    }

    /**
     * @param trntyp The trntyp to set.
     */
    public void setTrntyp(String trntyp)
    {
        this.trntyp = trntyp;
    }

    /**
     * @return Returns the untcas.
     */
    public int getUntcas()
    {
        return untcas;
    }

    /**
     * @param untcas The untcas to set.
     */
    public void setUntcas(int untcas)
    {
        this.untcas = untcas;
    }

    /**
     * @return Returns the untpak.
     */
    public int getUntpak()
    {
        return untpak;
    }

    /**
     * @param untpak The untpak to set.
     */
    public void setUntpak(int untpak)
    {
        this.untpak = untpak;
    }

    /**
     * @return Returns the untqty.
     */
    public int getUntqty()
    {
        return untqty;
    }

    /**
     * @param untqty The untqty to set.
     */
    public void setUntqty(int untqty)
    {
        this.untqty = untqty;
    }

    /**
     * @return Returns the usr_id.
     */
    public String getUsr_id()
    {
        return usr_id;
    }

    /**
     * @param usr_id The usr_id to set.
     */
    public void setUsr_id(String usr_id)
    {
        this.usr_id = usr_id;
    }
}

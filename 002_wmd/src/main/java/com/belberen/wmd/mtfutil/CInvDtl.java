/*
 * Holds one detail inventory record as a set of private fields with plain getters and setters, and
 * does no checking and keeps no link between fields. The constructor calls clear, so every String
 * field starts as "" and both counts start at 0; a getter returns null only after a setter has
 * stored null. The two counts, untQty and untCas, are kept as int and have both int and String
 * accessors that convert with Integer.toString and Integer.parseInt. An instance can be reused by
 * calling clear between records.
 */
package com.belberen.wmd.mtfutil;

/**
 * Class encapsulating the detail inventory data to allow passing between
 * functions.
 */
public class CInvDtl {

    /**
     * All text fields, including the ones holding dates, are kept exactly as given, with no
     * format, length or trimming rules applied here.
     */
    private String dtlNum;
    private String subNum;
    private String pndSub;
    private String ultSub;
    private String phyFlg;
    private String prtNum;
    private String orgCod;
    private String revLvl;
    private String invSts;
    private String fifDte;
    private String manDte;
    private String lotNum;
    private String supLotNum;
    /**
     * The two counts are the only numeric fields; every other value is held as a String.
     */
    private int    untQty;
    private int    untCas;
    private String supNum;
    private String invNum;
    private String invLin;
    private String invSln;
    private String wrkRef;
    private String shipId;
    private String ordNum;
    private String ordLin;
    private String ordSln;
    private String addDte;
    private String lstMov;
    private String lstDte;
    private String lstCod;
    private String lstUsrId;

    public CInvDtl() {
        // Delegating to clear keeps the starting values in one place, so any change to the
        // defaults belongs in clear.
        clear();
    }

    /**
     * Resets every String to "" and both counts to 0, so a reused instance carries nothing over
     * from its previous record. CInvLod and CInvSub differ here: their no-arg constructors start
     * with null, and only their clear methods set "".
     */
    public void clear() {
        dtlNum = "";
        subNum = "";
        pndSub = "";
        ultSub = "";
        phyFlg = "";
        prtNum = "";
        orgCod = "";
        revLvl = "";
        invSts = "";
        fifDte = "";
        manDte = "";
        lotNum = "";
        supLotNum = "";
        untQty = 0;
        untCas = 0;
        supNum = "";
        invNum = "";
        invLin = "";
        invSln = "";
        wrkRef = "";
        shipId = "";
        ordNum = "";
        ordLin = "";
        ordSln = "";
        addDte = "";
        lstMov = "";
        lstDte = "";
        lstCod = "";
        lstUsrId = "";
    }

    //
    // Getter functions.
    //
    public String getDtlNum() {
        return (dtlNum);
    }

    public String getSubNum() {
        return (subNum);
    }

    public String getPndSub() {
        return (pndSub);
    }

    public String getUltSub() {
        return (ultSub);
    }

    public String getPhyFlg() {
        return (phyFlg);
    }

    public String getPrtNum() {
        return (prtNum);
    }

    public String getOrgCod() {
        return (orgCod);
    }

    public String getRevLvl() {
        return (revLvl);
    }

    public String getInvSts() {
        return (invSts);
    }

    public String getFifDte() {
        return (fifDte);
    }

    public String getManDte() {
        return (manDte);
    }

    public String getLotNum() {
        return (lotNum);
    }

    public String getSupLotNum() {
        return (supLotNum);
    }

    /**
     * Returns the stored count unchanged; getUntQty below returns the same value as decimal text.
     */
    public int getUntQtyInt() {
        return (untQty);
    }

    public String getUntQty() {
        // For example, 12 becomes "12", -3 becomes "-3" and the default 0 becomes "0", so this
        // never returns null or an empty string.
        return (Integer.toString(untQty));
    }

    public int getUntCasInt() {
       return (untCas);
    }

    public String getUntCas() {
       // Works the same way as getUntQty: the stored int is turned into decimal text, so a cleared
       // instance gives "0".
       return (Integer.toString(untCas));
    }

    public String getSupNum() {
        return (supNum);
    }

    public String getInvNum() {
        return (invNum);
    }

    public String getInvLin() {
        return (invLin);
    }

    public String getInvSln() {
        return (invSln);
    }

    public String getWrkRef() {
        return (wrkRef);
    }

    public String getShipId() {
        return (shipId);
    }

    public String getOrdNum() {
        return (ordNum);
    }

    public String getOrdLin() {
        return (ordLin);
    }

    public String getOrdSln() {
        return (ordSln);
    }

    public String getAddDte() {
        return (addDte);
    }

    public String getLstMov() {
        return (lstMov);
    }

    public String getLstDte() {
        return (lstDte);
    }

    public String getLstCod() {
        return (lstCod);
    }

    public String getLstUsrId() {
        return (lstUsrId);
    }

    //
    // Setter functions.
    //
    public void setDtlNum( String dtlNum ) {
        // Like every String setter here, this stores the reference as given, null included, which
        // replaces the "" default set by clear.
        this.dtlNum = dtlNum;
    }

    public void setSubNum( String subNum ) {
        this.subNum = subNum;
    }

    public void setPndSub( String pndSub ) {
        this.pndSub = pndSub;
    }

    public void setUltSub( String ultSub ) {
        this.ultSub = ultSub;
    }

    public void setPhyFlg( String phyFlg ) {
        this.phyFlg = phyFlg;
    }

    public void setPrtNum( String prtNum ) {
        this.prtNum = prtNum;
    }

    public void setOrgCod( String orgCod ) {
        this.orgCod = orgCod;
    }

    public void setRevLvl( String revLvl ) {
        this.revLvl = revLvl;
    }

    public void setInvSts( String invSts ) {
        this.invSts = invSts;
    }

    public void setFifDte( String fifDte ) {
        this.fifDte = fifDte;
    }

    public void setManDte( String manDte ) {
        this.manDte = manDte;
    }

    public void setLotNum( String lotNum ) {
        this.lotNum = lotNum;
    }

    public void setSupLotNum( String supLotNum ) {
        this.supLotNum = supLotNum;
    }

    public void setUntQty( int untQty ) {
        this.untQty = untQty;
    }

    public void setUntQty( String untQty ) {
        // Integer.parseInt accepts an optional sign and decimal digits only, so "12" gives 12 and
        // "-3" gives -3. Input such as "", null, " 12", "1.5" or a value above 2147483647 throws
        // NumberFormatException. In that case the field keeps its previous value, because the
        // assignment happens only after the parse succeeds.
        this.untQty = Integer.parseInt(untQty);
    }

    public void setUntCas( int untCas ) {
        this.untCas = untCas;
    }

    public void setUntCas( String untCas ) {
       // Parses the same way as setUntQty(String), with the same NumberFormatException cases; on a
       // failed parse the old count is kept.
       this.untCas = Integer.parseInt(untCas);
    }

    public void setSupNum( String supNum ) {
        this.supNum = supNum;
    }

    public void setInvNum( String invNum ) {
        this.invNum = invNum;
    }

    public void setInvLin( String invLin ) {
        this.invLin = invLin;
    }

    public void setInvSln( String invSln ) {
        this.invSln = invSln;
    }

    public void setWrkRef( String wrkRef ) {
        this.wrkRef = wrkRef;
    }

    public void setShipId( String shipId ) {
        this.shipId = shipId;
    }

    public void setOrdNum( String ordNum ) {
        this.ordNum = ordNum;
    }

    public void setOrdLin( String ordLin ) {
        this.ordLin = ordLin;
    }

    public void setOrdSln( String ordSln ) {
        this.ordSln = ordSln;
    }

    public void setAddDte( String addDte ) {
        this.addDte = addDte;
    }

    public void setLstMov( String lstMov ) {
        this.lstMov = lstMov;
    }

    public void setLstDte( String lstDte ) {
        this.lstDte = lstDte;
    }

    public void setLstCod( String lstCod ) {
        this.lstCod = lstCod;
    }

    public void setLstUsrId( String lstUsrId ) {
        this.lstUsrId = lstUsrId;
    }

}

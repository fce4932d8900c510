/*
 * Holds one subload inventory record: String fields, one float weight and plain getters and
 * setters, with no checks and no link between fields. It has the same three starting states as
 * CInvLod. The no-arg constructor leaves every String null and subWgt 0. The thirteen-argument
 * constructor copies values by position. clear sets every String to "" and the weight to 0. The
 * String fields lodNum, pndLod and ultLod are stored independently; nothing here keeps them
 * consistent with each other or with any CInvLod instance.
 */
package com.belberen.wmd.mtfutil;

/**
 * Class encapsulating the subload inventory data to allow passing between
 * functions.
 */
public class CInvSub {

    private String subNum;
    private String lodNum;
    private String pndLod;
    private String ultLod;
    /**
     * The only numeric field; setSubWgt stores any float, including negative values and NaN.
     */
    private float  subWgt;
    private String prmFlg;
    private String phyFlg;
    private String wrkRef;
    private String addDte;
    private String lstMov;
    private String lstDte;
    private String lstCod;
    private String lstUsrId;

    public CInvSub() {
        // Explicit nulls match Java's defaults, so every String getter returns null until its
        // setter runs, while getSubWgt returns 0.
        subNum = null;
        lodNum = null;
        pndLod = null;
        ultLod = null;
        subWgt = 0;
        prmFlg = null;
        phyFlg = null;
        wrkRef = null;
        addDte = null;
        lstMov = null;
        lstDte = null;
        lstCod = null;
        lstUsrId = null;
    }

    /**
     * Arguments are assigned by position: twelve Strings with the float subWgt fifth. Because most
     * arguments share the String type, a misordered call compiles without error and fills the
     * wrong fields.
     */
    public CInvSub(
        String subNum,
        String lodNum,
        String pndLod,
        String ultLod,
        float  subWgt,
        String prmFlg,
        String phyFlg,
        String wrkRef,
        String addDte,
        String lstMov,
        String lstDte,
        String lstCod,
        String lstUsrId
        ) {
        this.subNum = subNum;
        this.lodNum = lodNum;
        this.pndLod = pndLod;
        this.ultLod = ultLod;
        this.subWgt = subWgt;
        this.prmFlg = prmFlg;
        this.phyFlg = phyFlg;
        this.wrkRef = wrkRef;
        this.addDte = addDte;
        this.lstMov = lstMov;
        this.lstDte = lstDte;
        this.lstCod = lstCod;
        this.lstUsrId = lstUsrId;
    }

    public void clear() {
        // Uses "" rather than the constructor's null, so code that tests for null cannot tell a
        // cleared field from one that was set to "".
        subNum = "";
        lodNum = "";
        pndLod = "";
        ultLod = "";
        subWgt = 0;
        prmFlg = "";
        phyFlg = "";
        wrkRef = "";
        addDte = "";
        lstMov = "";
        lstDte = "";
        lstCod = "";
        lstUsrId = "";
    }

    //
    // Getter functions.
    //
    public String getSubNum() {
        return (subNum);
    }

    public String getLodNum() {
        return (lodNum);
    }

    public String getPndLod() {
        return (pndLod);
    }

    public String getUltLod() {
        return (ultLod);
    }

    public float getSubWgt() {
        return (subWgt);
    }

    public String getPrmFlg() {
        return (prmFlg);
    }

    public String getPhyFlg() {
        return (phyFlg);
    }

    public String getWrkRef() {
        return (wrkRef);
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
    public void setSubNum( String subNum ) {
        // Like every setter in this class, this stores the value unchanged, so passing null brings
        // back the null state of the no-arg constructor.
        this.subNum = subNum;
    }

    public void setLodNum( String lodNum ) {
        this.lodNum = lodNum;
    }

    public void setPndLod( String pndLod ) {
        this.pndLod = pndLod;
    }

    public void setUltLod( String ultLod ) {
        this.ultLod = ultLod;
    }

    public void setSubWgt( float  subWgt ) {
        this.subWgt = subWgt;
    }

    public void setPrmFlg( String prmFlg ) {
        this.prmFlg = prmFlg;
    }

    public void setPhyFlg( String phyFlg ) {
        this.phyFlg = phyFlg;
    }

    public void setWrkRef( String wrkRef ) {
        this.wrkRef = wrkRef;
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

/*
 * Holds one load inventory record: several String fields, one float weight, and plain getters and
 * setters with no validation. An instance can start in three states. The no-arg constructor leaves
 * every String null and the weight 0. The full constructor copies twelve values in a fixed order.
 * clear sets every String to "" and the weight to 0. A new empty instance and a cleared one
 * therefore read differently, null against "", and callers must handle both.
 */
package com.belberen.wmd.mtfutil;

/**
 * Class encapsulating the load inventory data to allow passing between
 * functions.
 */
public class CInvLod {

    private String lodNum;
    private String stoLoc;
    private String pndLoc;
    private String ultLoc;
    /**
     * The weight is the only numeric field; its setter accepts any float, including negative
     * values and NaN.
     */
    private float  lodWgt;
    private String prmFlg;
    private String unkFlg;
    private String addDte;
    private String lstMov;
    private String lstDte;
    private String lstCod;
    private String lstUsrId;

    public CInvLod() {
        // Setting the fields to null matches Java's own defaults. Any getter called before a
        // setter, other than getLodWgt, returns null.
        lodNum = null;
        stoLoc = null;
        pndLoc = null;
        ultLoc = null;
        lodWgt = 0;
        prmFlg = null;
        unkFlg = null;
        addDte = null;
        lstMov = null;
        lstDte = null;
        lstCod = null;
        lstUsrId = null;
    }

    /**
     * Arguments are assigned by position: eleven Strings with the float weight fifth. Swapping two
     * String arguments still compiles and silently puts values in the wrong fields.
     */
    public CInvLod(
        String lodNum,
        String stoLoc,
        String pndLoc,
        String ultLoc,
        float  lodWgt,
        String prmFlg,
        String unkFlg,
        String addDte,
        String lstMov,
        String lstDte,
        String lstCod,
        String lstUsrId
        ) {
        this.lodNum = lodNum;
        this.stoLoc = stoLoc;
        this.pndLoc = pndLoc;
        this.ultLoc = ultLoc;
        this.lodWgt = lodWgt;
        this.prmFlg = prmFlg;
        this.unkFlg = unkFlg;
        this.addDte = addDte;
        this.lstMov = lstMov;
        this.lstDte = lstDte;
        this.lstCod = lstCod;
        this.lstUsrId = lstUsrId;
    }

    public void clear() {
        // Unlike the no-arg constructor, this uses "" rather than null, so after clear no String
        // getter returns null until a setter stores one.
        lodNum = "";
        stoLoc = "";
        pndLoc = "";
        ultLoc = "";
        lodWgt = 0;
        prmFlg = "";
        unkFlg = "";
        addDte = "";
        lstMov = "";
        lstDte = "";
        lstCod = "";
        lstUsrId = "";
    }

    //
    // Getter functions.
    //
    public String getLodNum() {
        return (lodNum);
    }

    public String getStoLoc() {
        return (stoLoc);
    }

    public String getPndLoc() {
        return (pndLoc);
    }

    public String getUltLoc() {
        return (ultLoc);
    }

    public float getLodWgt() {
        return (lodWgt);
    }

    public String getPrmFlg() {
        return (prmFlg);
    }

    public String getUnkFlg() {
        return (unkFlg);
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
    public void setLodNum( String lodNum ) {
        // Each setter stores its argument as given, null included, with no trimming or checks.
        this.lodNum = lodNum;
    }

    public void setStoLoc( String stoLoc ) {
        this.stoLoc = stoLoc;
    }

    public void setPndLoc( String pndLoc ) {
        this.pndLoc = pndLoc;
    }

    public void setUltLoc( String ultLoc ) {
        this.ultLoc = ultLoc;
    }

    public void setLodWgt( float  lodWgt ) {
        this.lodWgt = lodWgt;
    }

    public void setPrmFlg( String prmFlg ) {
        this.prmFlg = prmFlg;
    }

    public void setUnkFlg( String unkFlg ) {
        this.unkFlg = unkFlg;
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

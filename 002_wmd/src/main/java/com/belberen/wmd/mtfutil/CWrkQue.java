/*
 * A mutable data holder with eighteen fields: one integer request number and seventeen strings,
 * including the date fields, which are kept as text and never parsed. Callers fill it through
 * either constructor or the setters and read it back through the getters. The class does no
 * validation; the only conversion happens in the integer/string request-number accessors.
 */
package com.belberen.wmd.mtfutil;

public class CWrkQue {
    /**
     * The only numeric field; every other value is kept as the caller supplied it.
     */
    private int reqNum;
    private String oprCod;
    private String wrkSts;
    private String wrkPri;
    private String srcLoc;
    private String dstLoc;
    private String usrId;
    private String devCls;
    private String devCod;
    private String lodNum;
    private String lodLvl;
    private String issDte;
    private String ackDte;
    private String pckDte;
    private String depDte;
    private String wrkRef;
    private String refLoc;
    private String clientId;
    
    /**
     * Starts every string as "" and the request number as 0, so the getters return non-null values
     * until a setter or the other constructor stores a null.
     */
    public CWrkQue(){
        reqNum = 0;
        wrkSts = "";
        wrkPri = "";
        oprCod = "";
        srcLoc = "";
        dstLoc = "";
        usrId = "";
        devCls = "";
        devCod = "";
        lodNum = "";
        lodLvl = "";
        issDte = "";
        ackDte = "";
        pckDte = "";
        depDte = "";
        wrkRef = "";
        refLoc = "";
        clientId = "";
    }
        
    /**
     * Parameter order differs from field order: wrkSts and wrkPri come before oprCod, so
     * positional callers must follow this signature.
     */
    public CWrkQue(int reqNum, String wrkSts, String wrkPri, String oprCod,
                   String srcLoc, String dstLoc, String usrId, String devCls,
                   String devCod, String lodNum, String lodLvl, String issDte,
                   String ackDte, String pckDte, String depDte, String wrkRef,
                   String refLoc, String clientId){
        this.reqNum = reqNum;
        this.wrkSts = wrkSts;
        this.wrkPri = wrkPri;
        this.oprCod = oprCod;
        this.srcLoc = srcLoc;
        this.dstLoc = dstLoc;
        this.usrId = usrId;
        this.devCls = devCls;
        this.devCod = devCod;
        this.lodNum = lodNum;
        this.lodLvl = lodLvl;
        this.issDte = issDte;
        this.ackDte = ackDte;
        this.pckDte = pckDte;
        this.depDte = depDte;
        this.wrkRef = wrkRef;
        this.refLoc = refLoc;
        this.clientId = clientId;
    }
    
    /**
     * Returns the raw number, while getReqNum returns the same value as text, for example 42 and
     * "42".
     */
    public int getReqNumInt(){
        return reqNum;
    }
    public String getReqNum(){
        return Integer.toString(reqNum);
    }
    public String getWrkSts(){
        return wrkSts;
    }
    public String getWrkPri(){
        return wrkPri;
    }
    public String getOprCod(){
        return oprCod;
    }
    public String getSrcLoc(){
        return srcLoc;
    }
    public String getDstLoc(){
        return dstLoc;
    }
    public String getUsrId(){
        return usrId;
    }
    public String getDevCls(){
        return devCls;
    }
    public String getDevCod(){
        return devCod;
    }
    public String getLodNum(){
        return lodNum;
    }
    public String getLodLvl(){
        return lodLvl;
    }
    public String getIssDte(){
        return issDte;
    }
    public String getAckDte(){
        return ackDte;
    }
    public String getPckDte(){
        return pckDte;
    }
    public String getDepDte(){
        return depDte;
    }
    public String getWrkRef(){
        return wrkRef;
    }
    public String getRefLoc(){
        return refLoc;
    }
    public String getClientId(){
        return clientId;
    }
    public void setReqNum(int reqNum){
        this.reqNum = reqNum;
    }
    /**
     * Uses Integer.parseInt, which throws NumberFormatException for null, empty or non-numeric
     * text such as " 7"; the field then keeps its previous value.
     */
    public void setReqNum(String reqNum){
        this.reqNum = Integer.parseInt(reqNum);
    }
    public void setWrkSts(String wrkSts){
        this.wrkSts = wrkSts;
    }
    public void setWrkPri(String wrkPri){
        this.wrkPri = wrkPri;
    }
    public void setOprCod(String oprCod){
        this.oprCod = oprCod;
    } 
    public void setSrcLoc(String srcLoc){
        this.srcLoc = srcLoc;
    }
    public void setDstLoc(String dstLoc){
        this.dstLoc = dstLoc;
    }
    public void setUsrId(String usrId){
        this.usrId = usrId;
    }
    public void setDevCls(String devCls){
        this.devCls = devCls;
    }  
    public void setDevCod(String devCod){
        this.devCod = devCod;
    }   
    public void setLodNum(String lodNum){
        this.lodNum = lodNum;
    }
    public void setLodLvl(String lodLvl){
        this.lodLvl = lodLvl;
    }
    public void setIssDte(String issDte){
        this.issDte = issDte;
    }
    public void setAckDte(String ackDte){
        this.ackDte = ackDte;
    }
    public void setPckDte(String pckDte){
        this.pckDte = pckDte;
    }
    public void setDepDte(String depDte){
        this.depDte = depDte;
    }
    public void setWrkRef(String wrkRef){
        this.wrkRef = wrkRef;
    }
    public void setRefLoc(String refLoc){
        this.refLoc = refLoc;
    }
    public void setClientId(String clientId){
        this.clientId = clientId;
    }
}

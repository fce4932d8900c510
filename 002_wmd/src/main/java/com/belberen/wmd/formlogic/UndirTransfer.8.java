package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

public class UndirTransfer extends AFormLogic {
    public IEntryField efAssetMove;
    public IEntryField efInvsts;
    public IEntryField efLotnum;
    public IEntryField efSupLotnum;
    public IEntryField efOrgcod;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    public IEntryField efRevlvl;
    
    public IEntryField efSrcId;
    public IEntryField efSrcInvtid;
    public IEntryField efSupnum;
    public IEntryField efUntqty;
    public IEntryField efUomCod;
    
    public IEntryField efPrevform;
    
    public IEntryField efDteCode;
    public IEntryField efManDte;
    public IEntryField efExpireDte;
    
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");
    
    private boolean isUdiaCaptureNeeded;
    
    /**
     * B shows both dates, M only the manufacture date, and E only the expiry date. An empty code
     * clears and hides both, and any other code leaves them untouched. A prefilled date is locked,
     * an empty one is editable, and neither is ever required.
     */
    private void performDateCodeActions() throws Exception {
        if (efDteCode.getText().length() > 0) {
            if (efDteCode.getText().equals("B") ||
                efDteCode.getText().equals("M")) {
                if (efManDte.getText().length() > 0) {
                    efManDte.setEnabled(false);
                    efManDte.setVisible(true);
                    efManDte.setEntryRequired(false);
                }
                else {
                    efManDte.setEnabled(true);
                    efManDte.setVisible(true);
                    efManDte.setEntryRequired(false);
                }
                
                if (efDteCode.getText().equals("M")) {
                    efExpireDte.clear();
                    efExpireDte.setVisible(false);
                }
            }
            
            if (efDteCode.getText().equals("B") ||
                efDteCode.getText().equals("E")) {
                if (efExpireDte.getText().length() > 0) {
                    efExpireDte.setEnabled(false);
                    efExpireDte.setVisible(true);
                    efExpireDte.setEntryRequired(false);
                }
                else {
                    efExpireDte.setEnabled(true);
                    efExpireDte.setVisible(true);
                    efExpireDte.setEntryRequired(false);
                }
                
                if (efDteCode.getText().equals("E")) {
                    efManDte.clear();
                    efManDte.setVisible(false);
                }
            }
        }
        else {
            efManDte.clear();
            efManDte.setVisible(false);
            
            efExpireDte.clear();
            efExpireDte.setVisible(false);
        }
    }
       
    /**
     * Text is not trimmed, so whitespace-only counts as non-empty.
     */
    private static boolean isEntryFieldEmpty(IEntryField ef) {
        if ((ef.getText() == null) || (ef.getText().isEmpty())) {
            return true;
        }
        return false;
    }
    private void loadUdia(MocaResults rs) throws com.belberen.moca.MocaException {
        // reset the isUdiaCaptureNeeded flag
        isUdiaCaptureNeeded = false;
        
        // return if UDIA capture is not needed on the facility
        if (!wmdMtf.getUdia().isUdiaCaptureNeeded()) {
            return;
        }
        
        // get UDIA configs of each UDIA related field
        boolean udia_ena_vis_flags[] = {false, false};
        // The call fills both flags; capture is needed only if both are true.
        wmdMtf.getUdia().loadUdiaDisplayForTransfer(display, rs, udia_ena_vis_flags);

        // if the UDIA fields are enabled and visible, then capture UDIA
        if (udia_ena_vis_flags[0] && 
            udia_ena_vis_flags[1]) {
            isUdiaCaptureNeeded = true;    
        } 
    }
    
    /**
     * Returns false only when the user backed out of the UDIA form. If capture isn't needed, the
     * move is an asset move, or id is empty, it returns true without showing the form. The form
     * opens only once no later field in the list is still enabled and visible.
     */
    private boolean displayUdia(String id) throws Exception {
        if (isUdiaCaptureNeeded &&
            !efAssetMove.getText().equals("1")) {
            if (id == null || id.isEmpty()) {
                return true;
            }
            
            IEntryField fields[] = {
                efSrcId, efPrtnum, efPrtClientId, efInvsts, efLotnum,
                efSupLotnum, efOrgcod, efRevlvl, efManDte, efExpireDte,
                efSupnum
            };
     
            boolean foundCurrentField = false;
            for (IEntryField field : fields) {
                if (foundCurrentField) {
                    log.debug("~~~~ Checking: " + field.getIdentifier() + ": ena=" + field.isEnabled()
                              + ", vis=" + field.isVisible());
                    if (field.isEnabled() && field.isVisible()) {
                        return true;
                    }   
                }
                else if (field.getIdentifier().equals(id)) {
                    foundCurrentField = true;
                }
            }  
            
            // Cleared before the form opens so it is shown once per lookup; loadUdia sets the flag
            // again.
            isUdiaCaptureNeeded = false;
            display.setVariable("UDIA_DISPLAY.prevForm", "UNDIR_TRANSFER");
            display.setVariable("UDIA_DISPLAY.invtid", efSrcInvtid.getText());
            display.setVariable("UDIA_DISPLAY.untqty", efUntqty.getText());
            display.setVariable("UDIA_DISPLAY.uomcod", efUomCod.getText());
            display.setVariable("UDIA_DISPLAY.prtnum", efPrtnum.getText());
            display.setVariable("UDIA_DISPLAY.prt_client_id", efPrtClientId.getText());
            display.setVariable("UDIA_DISPLAY.displayMode", "0");
            AFormLogic newFrm = display.createFormLogic("UDIA_DISPLAY", 
                                                        MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            
            String formBackExecuted = display.getVariable("UDIA_DISPLAY.formBackExecuted");
            if (formBackExecuted.equals("Y")) {
                return false;
            }
            else {
                return true;
            }
        }
        else {
            return true;
        }
    }
    
    /**
     * A null or false flag clears and hides the field. A true flag shows it, locked if it already
     * has text and editable if empty, but never required.
     */
    private void setFieldState(MocaResults rs, String flgnam, IEntryField ef) {
        if (!rs.isNull(flgnam) && rs.getBoolean(flgnam)) 
        {
            if(!ef.getText().isEmpty()) {
                ef.setEnabled(false);
                ef.setVisible(true);
                ef.setEntryRequired(false);
            }
            else {
                ef.setEnabled(true);
                ef.setVisible(true);  
                ef.setEntryRequired(false);
            }
        } 
        else {
            ef.clear();
            ef.setVisible(false);
        }
    }

    private void loadFromResults(MocaResults rs) throws Exception {
        IEntryField fields[] = {
            efPrtnum, efPrtClientId, efInvsts, efLotnum, efSupLotnum,
            efOrgcod, efRevlvl, efManDte, efExpireDte,
            efSupnum, efUntqty, efUomCod
        };
        
        for (IEntryField field : fields) {
            String id = field.getIdentifier();  
            
            String new_text = "";
    
            // The quantity is left as it stands when the previous form was THRESH_SPLIT; every
            // other field is overwritten, with a null column becoming an empty string.
            if (!id.equals("untqty") || !efPrevform.getText().equals("THRESH_SPLIT")) {
                new_text = rs.getString(id);
                new_text = (new_text == null) ? "" : new_text.trim();
    
                field.setText(new_text);
            }
        }
        
        loadUdia(rs);
    }
    
    private boolean validateRfTransferSource(IInteractiveWidget iw) throws Exception {
        IEntryField ef = (IEntryField)iw;
        
        String efText = ef.getText();
        efText = (efText == null) ? "" : efText.trim();
        
        // Blank input after trimming is accepted without a lookup.
        if (efText.isEmpty()) {
            return true;
        }
        
        String efId = ef.getIdentifier();
        
        IEntryField fields[] = {
            efPrtnum, efPrtClientId, efInvsts, efLotnum, efSupLotnum,
            efOrgcod, efRevlvl, efManDte, efExpireDte,
            efSupnum
        };
        
        String srcInvtid = efSrcInvtid.getText();
        // Quotes are doubled so the ID stays inside the command's string literal.
        srcInvtid = (srcInvtid == null) ? null : srcInvtid.replace("'", "''");
        
        String cmd;
        cmd = String.format("validate rf transfer source    where wh_id = '%s'      and invtid = '%s'",
            display.getVariable("global.wh_id"),
            srcInvtid);  
        
        // Filters are added only for fields up to and including the one just entered, in screen
        // order, so later fields with stale text don't narrow the lookup; if the entered field
        // isn't in the list, every non-blank field is added.
        for (IEntryField field : fields) {
            String id = field.getIdentifier();
            
            String text = field.getText();
            text = (text == null) ? "" : text.trim();
            
            if (!text.isEmpty()) {
                // Dates are put in standard format before being compared, since the entered text
                // may use the screen's format.
                if (id.equals("mandte") || id.equals("expire_dte")) {
                    text = wmdMtf.getDateInStandardFormat(id, text, "UNDIR_TRANSFER");
                }
                // quotes in entered values are doubled so they stay inside the literal
                cmd += " and " + id + " = '" + (text == null ? null : text.replace("'", "''")) + "'";
            }
            
            if (id.equals(efId)) {
                break;
            }
        }
        
        try {
            MocaResults rs = session.executeDSQL(cmd);
            rs.next();
            loadFromResults(rs);
            
            // Lot, origin, revision and date-code rules come from the part, so field states are
            // recalculated only when the part or client changes.
            if (efId.equals("prtnum") || efId.equals("prt_client_id")) {
                setFieldState(rs,"lotflg",efLotnum);
                setFieldState(rs,"sup_lot_flg",efSupLotnum);
                setFieldState(rs,"orgflg",efOrgcod);
                setFieldState(rs,"revflg",efRevlvl);
                
                efDteCode.setText(rs.getString("dte_code"));
                performDateCodeActions();
                
                frmMain.refresh();
            }
            
            rs.close();
            
            displayUdia(efId);
        }
        catch (MocaException e) {
            display.beep();
            frmMain.displayErrorMessage();
            return false;
        }
        return true;
    }
    
    /**
     * Stores the load number as the device context value xrf_src_stg for this device and
     * warehouse.
     */
    private void pushXfrSrcStgLoad(String lodnum) throws MocaException {
        String cmd =
            " push device context value   where devcod = '" +
            display.getVariable("global.devcod") + "'" +
            "    and wh_id = '" +
            display.getVariable("global.wh_id") + "'" +
            "    and dev_varnam = '" +
            "xrf_src_stg" + "' " +
            "    and value = '" + (lodnum == null ? null : lodnum.replace("'", "''")) + "'";
        
        session.executeCommand(cmd);
    }
    
    /**
     * Returns true if the command succeeds and false on any MocaException.
     */
    private boolean checkPermanentLoad(String lodnum) throws MocaException {
        try {
            String lodcmd =
                " list permanent loads      where lodnum = '" +
                (lodnum == null ? null : lodnum.replace("'", "''")) + "'" +
                "       and wh_id = '" +
                display.getVariable("global.wh_id") + "'";
            
            session.executeCommand(lodcmd);
            return true;
        }
        catch (MocaException e) {
            return false;
        }
    } 
    
	private static final Logger log = Logger.getLogger(UndirTransfer.class);
}

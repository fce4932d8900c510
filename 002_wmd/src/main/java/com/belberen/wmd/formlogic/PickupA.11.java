package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.gs1.CGs1Values;

/*
 * Form logic for the pickup form: field-entry, field-exit and validation
 * handlers for the lot, quantity, part, storage location and unit-of-measure
 * entries, together with the form's shared fields.
 */
public class PickupA extends AFormLogic {
    
    // List of segments  
    public IFormSegment segDef;   
    
    // List of field definitions  
    public IEntryField efDspftp;
    public IEntryField efDsploc;
    public IEntryField efDsplot;
    public IEntryField efDspprt;
    public IEntryField efDspprtcli;
    public IEntryField efDspqty;
    public IEntryField efDspuom;
    public IEntryField efLodnum;
    public IEntryField efLotnum;
    public IEntryField efMovprt;
    public IEntryField efMovprtcli;
    public IEntryField efMovqty;
    public IEntryField efParmList;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    public IEntryField efStoloc;
    public IEntryField efUntqty;
    public IEntryField efUomcod;
    public IEntryField efWrkref;
    public IEntryField efCplx_flg;
    public IEntryField efValidateFail;
    
    // WMD MTF Utility class 
    public CWmdMtfUtil wmdMtf 
        = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");  
    
    private String mlsMxdLot = "";
    private String cs_orvpck_qty;
    private boolean cs_ovrpck_flg = false;
    private boolean str_cs_ovrpck_rpl_flg = false;
    private Boolean valflg = false;
    private Boolean prt_val_fail_flg = false;
    
    // Doubles embedded single quotes so a value stays within its quoted literal.
    private static String quoteText(String value) {
        // Null passes through unchanged. For example, O'Neil becomes O''Neil.
        return value == null ? null : value.replace("'", "''");
    }
    
    // ActionAdapter for the Lotnum field.               
    private class LotnumActions extends CWidgetActionAdapter {
        
        @Override
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
            // Check if GS1-128 key information exists in the session
            // and load it into a CGs1Values variable if it does.
        CGs1Values gs1Values = (CGs1Values) session.getGlobalObjMap().get("gs1Key");

        // The flag is reset to "0" before GS1 processing resumes, so a later entry to this field
        // does not resume it again.
        if (display.getVariable("global.fromGs1Component") != null &&
            display.getVariable("global.fromGs1Component").equals("1"))
        {
            // If the global variable indicates that the field has already completed GS1-128 processing,
            //  reset the flag and continue GS1-128 processing.
            display.setVariable("global.fromGs1Component","0");
            
            // As long as the GS1-128 key exists, continue the GS1-128 process.
            if (gs1Values != null)
                gs1Values.continueGs1(frmMain,segDef, false); 
            
            // If validation failed, reset the flag and re-enable the field.
            if (efValidateFail.getText().equals("1"))
            {
                display.setVariable("PICKUP_A.ValidateFail","0"); 
                // The lot field is re-enabled only when the quantity field is disabled.
                if(!efUntqty.isEnabled())
                	efLotnum.setEnabled(true);
            }

            return true;
        }
        else
        {
            return true;
        }
            
        }
        
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {            
            // Returns once without validating when the GS1 component in the B flow has already set
            // the field. The flag is reset to "0" so the next exit validates again.
            if (display.getVariable("global.fromGs1ComponentInB") != null &&
                display.getVariable("global.fromGs1ComponentInB").equals("1")) {
                display.setVariable("global.fromGs1ComponentInB","0"); 
                return true;
               }
            
            MocaResults rs = session.getGlobalMocaResults();
            // The following block of code is used for Direct GS1-128 data entry, 
            // entering the entire string in the field and pressing next.
            if (efLotnum.isGs1Enabled())
            {
                // A failed template lookup is ignored. rs then still holds the session's global
                // results, and those decide the branch below.
                try
                {
                    // Determine if a barcode template ID is listed for this field.
                    rs = session.executeDSQL(CWmdMtfUtil.getBarCodeTemplateCmd(display));
                }
                catch (MocaException e) 
                { }
                
                // If the result set has a record, then a GS1-128 template ID exists for the field,
                //  so invoke GS1-128 processing.
                if (rs.hasNext())
                {
                    rs.next();
                    CGs1Values gs1 = new CGs1Values(frmMain,segDef,efLotnum.getGs1Value(),rs.getString("bar_code_tmpl_id"));
                    // If the result object is null (no template ID or the template ID has no string segments), 
                    //  then do not perform GS1-128 processing.
                    if (gs1.isNothing())
                    {
                        return validate(_ef);
                    }
                    
                    // Save the fields GS1-128 values in the session information.
                    session.setGlobalObjMap("gs1Key",gs1);
                    // Continue with the GS1-128 processing.
                    if (!gs1.continueGs1(frmMain,segDef,false))
                    {
                        // GS1-128 processing failed, so clear the saved values
                        //  from the session information and exit the method.
                        session.setGlobalObjMap("gs1Key",null);
                        return false;
                    }
                             // After GS1 processing, a pending validation failure is acknowledged.
                             // Auto-accept is turned off so the operator must confirm the lot.
                             if (efValidateFail.getText().equals("1"))
                    {
                        display.setVariable("PICKUP_A.ValidateFail","0");  
                        efLotnum.setAutoAccept(false);       
                    }
                    return true;
                }
                
                
            return validate(_ef);
            }
        return validate(_ef); 
        }   


        @Override
        public boolean validate(IInteractiveWidget _ef) throws XFormAlreadyOnStack {
            int retStatus = 0;
            // With the complex flag at "1", the attribute rule alone decides the lot. The
            // displayed-lot and pick-attribute checks are skipped.
            if (efCplx_flg.getText().equals("1")) {
                if (! validateAttributeForComplexRule(false)) {
                    if ((display.getVariable("global.fromGs1Component") != null) &&
                            display.getVariable("global.fromGs1Component").equals("1")){
                        display.setVariable("global.fromGs1Component","0");
                        // Clear the saved values and exit method.
                        session.setGlobalObjMap("gs1Key",null);  
                        return false;
                    }                   
                    else {
                        frmMain.promptMessageAnyKey("errInvalidLotnum");
                        session.setGlobalObjMap("gs1Key",null);
                        return false;
                    }
                } else  {    
                    return true;
                }
            } else if (CMtfUtil.length(efDsplot) != 0 && 
                    (!efDsplot.getText().equals(mlsMxdLot))) {
                // A lot that fails verification against the displayed lot is rejected. From GS1
                // the rejection is silent; typed entry prompts the operator and asks for re-entry.
                if (CMtfUtil.verify(efDsplot.getText(),
                        efLotnum.getText()) == 0) {
                    if ((display.getVariable("global.fromGs1Component") != null) &&
                            display.getVariable("global.fromGs1Component").equals("1")){                        
                        
                        display.setVariable("global.fromGs1Component","0");
                        // If the value is not valid and the field is set by GS1-128,
                        //  clear the saved values and exit method.
                        session.setGlobalObjMap("gs1Key",null);  
                        return false;
                    } else {
                        frmMain.promptMessageAnyKey("errInvalidLotnum");
                        session.setGlobalObjMap("gs1Key",null);
                        return CMtfUtil.reenter("");
                    }
                }  
            } else {
                //-- Validate Attrib
                try {
                    retStatus = 0;
                    String cmd = CWmdMtfUtil.getValidatePickAttributesCmd(display);
                    // The entered lot is added as an extra condition to the pick-attribute
                    // command. Quotes are doubled so the value stays inside its literal.
                    cmd += " and lotnum = '" + quoteText(efLotnum.getText()) + "'";
                    session.executeDSQL(cmd);
                } catch (MocaException _e) {
                    retStatus = _e.getErrorCode();
                }

                if (retStatus != 0) {
                    if ((display.getVariable("global.fromGs1Component") != null) &&
                            display.getVariable("global.fromGs1Component").equals("1")){
                        
                        display.setVariable("global.fromGs1Component","0");
                        // If the value is not valid and the field is set by GS1-128,
                        //  exit method.
                        return false;
                    }  else {
                        frmMain.promptMessageAnyKey("errInvalidLotnum");
                        session.setGlobalObjMap("gs1Key",null);
                        efLotnum.setFocus();
                        return false;
                    }
                }  
            }
        return true;
        }   
    }
    // ActionAdapter for the Untqty field.     
    private class UntqtyActions extends CWidgetActionAdapter {
        
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
           try {
               // Whole numbers of 1 or more pass. Zero or negatives prompt an invalid-quantity
               // message. Text that is not an int, such as "2.5", "abc" or a value beyond int
               // range, is rejected without a message.
               int input = Integer.parseInt(efUntqty.getText());
               if (input >= 1) {
                   return true;
               } else {
                   frmMain.promptMessageAnyKey("errInvalidQty");
                   return false;
               }
           } catch (NumberFormatException e) {
               return false;  
           }
        }   
    }
    // ActionAdapter for the Prtnum field.    
    private class PrtnumActions extends CWidgetActionAdapter {
        
      @Override
      public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
          // Check if GS1-128 key information exists in the session
          // and load it into a CGs1Values variable if it does.     

          CGs1Values gs1Values = (CGs1Values) session.getGlobalObjMap().get("gs1Key");

          if (display.getVariable("global.fromGs1ComponentInB") != null &&
                  display.getVariable("global.fromGs1ComponentInB").equals("1")) {
              display.setVariable("global.fromGs1Component","0"); 
              if (gs1Values != null)                
                  gs1Values.continueGs1(frmMain,segDef, false); 

          } 
          if (efValidateFail.getText().equals("1"))
          {
              display.setVariable("PICKUP_A.ValidateFail","0");  
              // The part field is re-enabled only when both the lot and quantity fields are
              // disabled.
              if(!efLotnum.isEnabled() &&
                      !efUntqty.isEnabled())
              {
                  efPrtnum.setEnabled(true);
              }
          }
            return true;
        }
        
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {            
            MocaResults rs = session.getGlobalMocaResults();
            boolean retFlg = true;
            // The following block of code is used for Direct GS1-128 data entry, 
            // entering the entire string in the field and pressing next.
            if (efPrtnum.isGs1Enabled())
            {
                try
                {
                    // Determine if a barcode template ID is listed for this field.
                    rs = session.executeDSQL(CWmdMtfUtil.getBarCodeTemplateCmd(display));
                }
                catch (MocaException e) 
                { }
                
                // If the result set has a record, then a GS1-128 template ID exists for the field,
                //  so invoke GS1-128 processing.
                if (rs.hasNext())
                {
                    rs.next();
                    CGs1Values gs1 = new CGs1Values(frmMain,segDef,efPrtnum.getGs1Value(),rs.getString("bar_code_tmpl_id"));
                    // If the result object is null (no template ID or the template ID has no string segments), 
                    //  then do not perform GS1-128 processing.
                    if (gs1.isNothing())
                    {
                        return validate(_ef);
                    }
                    
                    // Save the fields GS1-128 values in the session information.
                    session.setGlobalObjMap("gs1Key",gs1);
                    // Continue with the GS1-128 processing.
                    if (!gs1.continueGs1(frmMain,segDef,false))
                    {
                        // GS1-128 processing failed, so clear the saved values
                        //  from the session information.
                        session.setGlobalObjMap("gs1Key",null);
                        retFlg = false;
                    }
               
                    if (efValidateFail.getText().equals("1"))
                    {
                        display.setVariable("PICKUP_A.ValidateFail","0"); 
                        efPrtnum.setAutoAccept(false);
                    }
                    
                    if(!valflg)
                        retFlg = validate(_ef);
                    
                    if(valflg && prt_val_fail_flg)
                        retFlg = false;
                    
                    if(retFlg == true)
                        retFlg = false;
                    
                    return retFlg;
                   }
                return validate(_ef);
               }
            return validate(_ef); 
        }
       
      @Override
        public boolean validate(IInteractiveWidget _ef)     throws XFormAlreadyOnStack, 
                                                                          NullPointerException, 
                                                                          ClassNotFoundException, 
                                                                          XInvalidState, 
                                                                          XInvalidRequest, 
                                                                          XInvalidArg, 
                                                                          XFailedRequest, 
                                                                          MocaException {
          
            // A part already handled by the GS1 component in the B flow passes once. The flag is
            // reset so the next validation runs in full.
            if (display.getVariable("global.fromGs1ComponentInB") != null &&
                    display.getVariable("global.fromGs1ComponentInB").equals("1")) {
                    display.setVariable("global.fromGs1ComponentInB","0");
                    return true;
                }
            
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();            
            int retStatus = 0;
            
            Boolean skipOver = false;
            String tmpPrtClientID = null;
            
            // Records that part validation has run, so a GS1 exit in onFieldExit does not call
            // validate again.
            valflg = true;
            
            if(display.getVariable("INIT_POLICIES.is3plinstalled").equals("Y")){                
            tmpPrtClientID = efDspprtcli.getText();
            try {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL("list rf client count for part where prtnum = '" + quoteText(efPrtnum.getText()) + "' and " +
                                          "wh_id = '" + quoteText(display.getVariable("global.wh_id")) + "'");
             } catch (MocaException _e) {
                 // Sets prt_val_fail_flg so a GS1 exit that has already validated still reports
                 // failure.
                 prt_val_fail_flg = true;
                 display.beep();
                 frmMain.promptMessageAnyKey("stsInvalidPrtnum");
                 return false;
             }
            rs.next();
                
            // A part that the lookup ties to a client fixes the client field, locks it and allows
            // the checks below. With no client found, the operator must enter one, and the earlier
            // text is put back.
            if(!rs.isNull("prt_client_id") && !(rs.getString("prt_client_id").isEmpty())){
                skipOver = true;
                efDspprtcli.setEnabled(false);
                efDspprtcli.setVisible(true);
                efDspprtcli.setEntryRequired(false);
                efDspprtcli.setText(rs.getString("prt_client_id"));
            }
            else{
                skipOver = false;
                efDspprtcli.setEnabled(true);
                efDspprtcli.setVisible(true);
                efDspprtcli.setEntryRequired(true);
                efDspprtcli.setText(tmpPrtClientID);

            }}
           
            // Part checks and UOM processing run only when 3PL is reported as "N" or the client
            // was resolved above. Otherwise validation passes without them.
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "N")  == 1 || 
                    skipOver ) {                        
                
                // The translated-part check runs when CMtfUtil.length of Wrkref is 1, and the
                // pickup-prtnum check when it is 0. Any other value skips both and goes straight
                // to UOM processing.
                if (CMtfUtil.length (efWrkref) == 1) {
                          
                    //Validate translated part number 
                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("get translated part number " + 
                                                  "where inpval = '" + quoteText(efPrtnum.getText()) + "' " + 
                                                  "and matprt = '" + quoteText(efDspprt.getText()) + "' " +
                                                  "and prt_client_id = '" + quoteText(efDspprtcli.getText()) + "' " +
                                                  "and wh_id = '" + quoteText(display.getVariable("global.wh_id")) + "' " + 
                                                  "into :dummy, :prtnum, :prt_client_id " );
                                                   
                    } catch (MocaException _e) {
                        retStatus = _e.getErrorCode();
                    }
                    // When the command succeeded, the status from getResults replaces retStatus. A
                    // failure in either step rejects the part.
                    if (rs != null) {
                        if (retStatus == 0) {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                    }
                    
                    if(retStatus != 0){
                        prt_val_fail_flg = true;
                        display.beep();
                        frmMain.promptMessageAnyKey("stsInvalidPrtnum");
                        return CMtfUtil.reenter(""); 
                     }  

                }
                else if(CMtfUtil.length(efWrkref) == 0){
                    
                    try {
                        rs = null;
                        retStatus = 0;

                        rs = session.executeDSQL("validate rf pickup prtnum " +
                                                 "where invtid = '" + quoteText(efLodnum.getText()) + "'" + 
                                                 " and prtnum = '" + quoteText(efPrtnum.getText()) + "'" +
                                                 " and prt_client_id = '" + quoteText(efDspprtcli.getText()) + "'" +
                                                 " and wh_id = '" + quoteText(display.getVariable("global.wh_id")) + "' " + 
                                                 "into :dummy, :dummy, :prtnum, :prt_client_id ");
                                                   
                    } catch (MocaException _e) {
                        retStatus = _e.getErrorCode();
                    }
                    if (rs != null) {
                        if (retStatus == 0) {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                    }
                    
                    if(retStatus != 0){
                        display.beep();
                        frmMain.displayErrorMessage();
                        return CMtfUtil.reenter(""); 
                    }
                } 
                
                // The moved part client is taken from PrtClientId, not from the displayed client
                // field set above.
                efMovprt.setText(efPrtnum.getText()); 
                efMovprtcli.setText(efPrtClientId.getText());  

                // PRCS_UOM runs twice in this order. Mode 0 runs first. Mode 1 runs only after
                // prtnum, client, quantity, unit and wrkref are set. The converted quantity is
                // then read back from PRCS_UOM.untqty. Setting the variables after the second run
                // would leave it working on stale values.
                display.setVariable("PRCS_UOM.mode", "0");
                newFrm = display.createFormLogic("PRCS_UOM",MtfConstants.EFlow.SHOW_FORM);            
                newFrm.run();  
  
                display.setVariable("PRCS_UOM.mode","1");
                display.setVariable("PRCS_UOM.prtnum", efPrtnum.getText());
                display.setVariable("PRCS_UOM.prt_client_id", efDspprtcli.getText());
                setQtyAndUomcod(efUntqty.getText(), efUomcod.getText());
                display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                newFrm = display.createFormLogic("PRCS_UOM",
                              MtfConstants.EFlow.SHOW_FORM); 
                newFrm.run();
                efMovqty.setText(display.getVariable("PRCS_UOM.untqty"));
            }
        return true;
        }   
    }
    // ActionAdapter for the Stoloc field.   
    private class StolocActions extends CWidgetActionAdapter {
        
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            // Only when a display location (Dsploc) is set
            if (CMtfUtil.verify(efDsploc.getText(),"") == 0) {
                 //Check if value in field is valid location
                 try {
                     rs = null;
                     retStatus = 0;
                     rs = session.executeDSQL("get translated storage location " + 
                                              "where matloc='" + quoteText(efDsploc.getText()) + "'" + 
                                              " and inpval='" + quoteText(efStoloc.getText()) + "'" +
                                              " and wh_id = '" + quoteText(display.getVariable("global.wh_id")) + "'");
                 } catch (MocaException _e) {
                     retStatus = _e.getErrorCode();
                 }
                 if (rs != null) {
                     if (retStatus == 0) {
                         retStatus = CMtfUtil.getResults(display);
                         rs = session.getGlobalMocaResults();
                     }
                 }

                 if (retStatus != 0) {
                     display.beep();
                     frmMain.promptMessageAnyKey("errInvalidLocnum");
                     return CMtfUtil.reenter("");
                 }                 
                // Update the device's current storage location
                 try {
                     rs = null;
                     retStatus = 0;
                     // The device update's status is not checked. Leaving the field succeeds once
                     // the location has been validated.
                     rs = session.executeDSQL("change rf device " + 
                                              "where devcod = '" + quoteText(display.getVariable("global.devcod")) + "'" + 
                                              " and curstoloc = '" + quoteText(efDsploc.getText()) + "'" + 
                                              " and wh_id = '" + quoteText(display.getVariable("global.wh_id")) + "'");
                 } catch (MocaException _e) {
                     retStatus = _e.getErrorCode();
                 }   
            }
            return true;      
        }   
    }

    // ActionAdapter for the Uomcod field.      
    private class UomcodActions extends CWidgetActionAdapter {
        
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
                
            // Quantity and unit validation, and the bulk-pick conversion, run only when
            // CMtfUtil.length of Wrkref is 1. The over-pick and zero checks below run either way.
            if (CMtfUtil.length(efWrkref) == 1) {
                try {
                    //-- Validate untqty
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("validate rf untqty " + 
                                             "where lodnum = '" + quoteText(efLodnum.getText()) + "' and " + 
                                             " dspqty = '" + quoteText(efDspqty.getText()) + "' and" + 
                                             " dspuom = '" + quoteText(efDspuom.getText()) + "' and" + 
                                             " untqty = '" + quoteText(efUntqty.getText()) + "' and" + 
                                             " uomcod = '" + quoteText(efUomcod.getText()) + "' and" + 
                                             " wrkref = '" + quoteText(efWrkref.getText()) + "' and" + 
                                             " movqty = '" + quoteText(efMovqty.getText()) + "' and" + 
                                             " dspftp = '" + quoteText(efDspftp.getText()) + "' " + 
                                             "into :movqty, :cmpwrk");
                } catch (MocaException _e) {
                    retStatus = _e.getErrorCode();
                }
                if (rs != null) {
                        if (retStatus == 0) {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                }
                // Error code 11131 is reported as an invalid unit of measure. Any other nonzero
                // status is reported as an invalid quantity.
                if (retStatus == 11131) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidUomcod");
                    return CMtfUtil.reenter(""); 
                } else if (retStatus != 0) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidQty");
                    return CMtfUtil.reenter(""); 
                }  
                
                // The flag is only ever raised here, never lowered. It stays set until the prompt
                // below clears it.
                if (rs.getBoolean("ovrpck_rpl_flg"))
                    cs_ovrpck_flg = rs.getBoolean("ovrpck_rpl_flg");
                // Keeps the movqty returned by validation so it can replace Movqty if the operator
                // accepts the over-pick.
                cs_orvpck_qty = rs.getString("movqty");
                 
                // For bulk picks, the same two-pass PRCS_UOM conversion runs. The result becomes
                // BULK_PICK_ENT.pckqty.
                if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1")  == 1) {
                   
                    display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = display.createFormLogic("PRCS_UOM",MtfConstants.EFlow.SHOW_FORM);            
                    newFrm.run(); 
                    
                    display.setVariable("PRCS_UOM.mode","1"); 
                    display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                    setQtyAndUomcod(efUntqty.getText(), efUomcod.getText());
                    
                    newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                
                    display.setVariable("BULK_PICK_ENT.pckqty", display.getVariable("PRCS_UOM.untqty"));
                }
            } 
        // Builds the prompt parameters in the form NAME=value|NAME=value. For example, Dspqty 12
        // and Dspuom CS give "PKCQTY=12|PKCUOM=CS". Clearing the field first keeps an earlier
        // prompt's text out of it.
        if (cs_ovrpck_flg) {
            efParmList.clear();
            efParmList.setText(efParmList.getText() + "PKCQTY=");
            efParmList.setText(efParmList.getText() + efDspqty.getText()); 
            efParmList.setText(efParmList.getText() + "|PKCUOM=");
            efParmList.setText(efParmList.getText() + efDspuom.getText());
           // Any answer other than 1 refuses the over-pick. The flag is then dropped, the quantity
           // goes back to the displayed quantity, and the operator re-enters it. Accepting clears
           // the flag too, so the prompt only comes back after a new validation sets it.
           if (frmMain.promptMessageYNWParms("dlgOkToOverReplenishmentCase", efParmList.getText()) != 1) {
                cs_ovrpck_flg = false;
                efUntqty.setText(efDspqty.getText()); 
                efUntqty.setFocus(); 
                return CMtfUtil.reenter(""); 
           }            
           efMovqty.setText(cs_orvpck_qty); 
           cs_ovrpck_flg = false;
           str_cs_ovrpck_rpl_flg = true;
        }
           // A quantity of "0" is refused even after the over-pick prompt.
           if( CMtfUtil.verify(efUntqty.getText(), "0") == 1) {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidQty");
                return CMtfUtil.reenter(""); 
           } 
        return true;
        }   
    }

}

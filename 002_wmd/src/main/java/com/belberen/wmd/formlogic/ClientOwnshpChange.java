/*
 * Collects an inventory identifier and then the new part, client, footprint and reason code to
 * give it. The identifier's exit handler resolves it with MOCA commands for the warehouse in
 * display variable global.wh_id, fills the current part, client and footprint fields (MIXED where
 * the listed rows differ) and the hidden dtlnum_list, and only then reveals the new-owner fields.
 * Exit handlers on the new part, client and footprint fields check entries with more commands; a
 * rejected value gets a message, a cleared field and a false return. Leaving the form needs a yes
 * answer and then runs the CHANGE_RESULTS form logic, while entering it resets the field layout.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import java.util.Locale;

/**
 * frmMain, display and session are used but not declared in this class, so they come from
 * AFormLogic; frmMain is assigned at the start of the constructor, before any field or action is
 * created on it.
 */
public class ClientOwnshpChange extends AFormLogic {

    /**
     * Global Variables
     */

    // Actions
    private IWidgetActionValidator actClientOwnshipChange;
    /**
     * Each validator is attached to exactly one entry field and does its checking in onFieldExit.
     */
    private IWidgetActionValidator actInvtId;
    private IWidgetActionValidator actToPrtNum;
    private IWidgetActionValidator actToPrtClientId;
    private IWidgetActionValidator actToFtpCod;
    // Commands
    private ACommand cmdFkeyBack;

    // Entry Fields
    private IFormSegment segDef;
    /**
     * The from fields (efInvtId through efFtpCod) hold the inventory's current attributes; the to
     * fields hold the new owner values and stay hidden and disabled until an identifier resolves
     * to inventory.
     */
    private IEntryField efInvtId;
    private IEntryField efPrtNum;
    private IEntryField efPrtClientId;
    private IEntryField efFtpCod;
    private IEntryField efToPrtNum;
    private IEntryField efToPrtClientId;
    private IEntryField efToFtpCod;
    private IEntryField efToReasonCod;
    private IEntryField efInvtColNam;
    /**
     * Hidden field that setDetailList fills with the dtlnum values of the inventory found,
     * comma-joined when there are several.
     */
    private IEntryField dtlnum_list;

    /**
     * Constructor
     * 
     * @param _display
     * @throws Exception
     */
    public ClientOwnshpChange(IDisplay _display) throws Exception {
        super(_display);

        // Create the main frame
        frmMain = display.createForm("CLIENT_OWNSHP_CHG");

        // Define Actions
        actClientOwnshipChange = new ClientOwnshipChangeActions();
        // This adapter handles entry into and exit from the whole form, not a single field.
        frmMain.addWidgetAction(actClientOwnshipChange);
        frmMain.setTitle("ttlClientOwnShpChg");

        // Define Entry Fields

        segDef = frmMain.createSegment("segDef", false);
        efInvtColNam = segDef.createEntryField("invtColNam");
        efInvtColNam.setEnabled(false);
        efInvtColNam.setVisible(false);
        // Only the identifier is required at start; part, client and footprint stay editable until
        // a resolved identifier fills them and locks them.
        efInvtId = segDef.createEntryField("invtid", "lblInvtId");
        efInvtId.setEnabled(true);
        efInvtId.setVisible(true);
        efInvtId.setEntryRequired(true);
        actInvtId = new InvtIdActions();
        efInvtId.addWidgetAction(actInvtId);

        efPrtNum = segDef.createEntryField("prtNum", "lblPrtNum");
        efPrtNum.setEnabled(true);
        efPrtNum.setVisible(true);
        efPrtNum.setEntryRequired(false);

        efPrtClientId = segDef.createEntryField("prtClientId", "lblPrtClientId");
        efPrtClientId.setEnabled(true);
        efPrtClientId.setVisible(true);
        efPrtClientId.setEntryRequired(false);

        efFtpCod = segDef.createEntryField("ftpCod", "lblFtpCod");
        efFtpCod.setEnabled(true);
        efFtpCod.setVisible(true);
        efFtpCod.setEntryRequired(false);

        // The to fields start hidden, disabled and optional; InvtIdActions reveals them after a
        // lookup and onFormEntry hides them again.
        efToPrtNum = segDef.createEntryField("toPrtNum", "lblToPrtNum");
        efToPrtNum.setEnabled(false);
        efToPrtNum.setVisible(false);
        efToPrtNum.setEntryRequired(false);
        actToPrtNum = new ToPartNumActions();
        efToPrtNum.addWidgetAction(actToPrtNum);

        efToPrtClientId = segDef.createEntryField("to_prt_client_id", "lblToPrtClientId");
        efToPrtClientId.setEnabled(false);
        efToPrtClientId.setVisible(false);
        efToPrtClientId.setEntryRequired(false);
        actToPrtClientId = new ToPartClientIdActions();
        efToPrtClientId.addWidgetAction(actToPrtClientId);

        efToFtpCod = segDef.createEntryField("r_to_ftpcod", "lblToFtpCod");
        efToFtpCod.setEnabled(false);
        efToFtpCod.setVisible(false);
        efToFtpCod.setEntryRequired(false);
        actToFtpCod = new ToFtpCodActions();
        efToFtpCod.addWidgetAction(actToFtpCod);

        efToReasonCod = segDef.createEntryField("toReasonCod", "lblToReasonCod");
        efToReasonCod.setEnabled(false);
        efToReasonCod.setVisible(false);
        efToReasonCod.setEntryRequired(false);
        
        // Define Commands
        frmMain.unbind(frmMain.getCancelCommand());
        // The default cancel command is unbound and replaced by this invisible command on the back
        // function key, so backing out always clears the form first.
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        
        // Hidden field
        dtlnum_list = segDef.createEntryField("dtlnum_list");
        dtlnum_list.setVisible(false);

    }

    /**
     * Run
     */

    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack {
        // Hands control to the form; the field and form actions registered in the constructor are
        // driven from within this call.
        frmMain.interact();
    }

    /**
     * Classes
     */

    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        public void execute(IContainer _container) throws XFormAlreadyOnStack {
            // Clearing before formBack means a later visit to this form starts with empty fields.
            frmMain.clearForm();
            frmMain.formBack();

        }
    }

    private class ClientOwnshipChangeActions extends CWidgetActionAdapter {

        @Override
        public boolean onFormEntry(IForm _frm) throws Exception {
            // A value of "1" in display variable CHANGE_RESULTS.ClientOwnTrn clears every field;
            // any other value, including null, keeps earlier entries. Calling equals on the
            // literal keeps a null variable from throwing.
            if("1".equals(display.getVariable("CHANGE_RESULTS" + '.' + "ClientOwnTrn"))) {
                frmMain.clearForm();
            }
            
            // Whether or not the form was cleared, the layout is reset: from fields editable with
            // the identifier required, to fields hidden, disabled and optional.
            efInvtId.setEnabled(true);
            efInvtId.setVisible(true);
            efInvtId.setEntryRequired(true);

            efPrtNum.setEnabled(true);
            efPrtNum.setVisible(true);

            efPrtClientId.setEnabled(true);
            efPrtClientId.setVisible(true);

            efFtpCod.setEnabled(true);
            efFtpCod.setVisible(true);

            efToPrtNum.setEnabled(false);
            efToPrtNum.setVisible(false);
            efToPrtNum.setEntryRequired(false);

            efToPrtClientId.setEnabled(false);
            efToPrtClientId.setVisible(false);
            efToPrtClientId.setEntryRequired(false);
            // Only the to-client text is cleared here; the other to fields keep any earlier text
            // while hidden.
            efToPrtClientId.clear();

            efToFtpCod.setEnabled(false);
            efToFtpCod.setVisible(false);
            efToFtpCod.setEntryRequired(false);

            efToReasonCod.setEnabled(false);
            efToReasonCod.setVisible(false);
            efToReasonCod.setEntryRequired(false);
            return true;
        }

        public boolean onFormExit(IForm _frm) throws Exception {
            // retRes stays false unless the user answers the dlgOkToChangeClient prompt with 1;
            // only then is the CHANGE_RESULTS form logic created and run, and true returned once
            // its run call comes back.
            boolean retRes = false;
            if (frmMain.promptMessageYN("dlgOkToChangeClient") == 1) {
                AFormLogic newFrm;
                newFrm = display.createFormLogic("CHANGE_RESULTS");
                newFrm.run();
                retRes = true;
            }
            return retRes;

        }
    }

    private class InvtIdActions extends CWidgetActionAdapter {

        /**
         * Returns false only when a MOCA command throws, after showing its message and clearing
         * the identifier; an unknown identifier with no listed inventory still returns true but
         * leaves the to fields hidden.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            // check inputs for inventory identifier exit
            MocaResults rs = session.getGlobalMocaResults();
            MocaResults rs1 = null;

            // An empty identifier passes the exit without any lookup.
            if (efInvtId.getText() != null && efInvtId.getText().length() != 0) {
                // process inventory id

                try {
                    // check for valid identifier
                    rs = null;
                    String invtIdType = null;
                    // Quotes in the typed identifier are doubled by escapeQuotes so the value
                    // stays one literal inside the command text.
                    rs = session
	                    .executeCommand("get translated inventory identifier where id = '"
                                + escapeQuotes(efInvtId.getText())
                                + "' and wh_id ='"
                                + display.getVariable("global.wh_id")
                                + "'");

                    // With no columns returned, rs1 stays null and everything below is skipped.
                    if (rs.getColumnCount() > 0) {

                        // get inventory identifier
                        rs.next();
                        // colnam names the kind of identifier; the same row is expected to carry a
                        // column of that name holding the resolved value.
                        invtIdType = rs.getString("colnam");

                        // get inventory detail
                        String invIdClause = "";
                        // Only lodnum, subnum or dtlnum narrow the listing, e.g. colnam LODNUM
                        // with value L1 gives " and lodnum = 'L1' "; for any other colnam the
                        // clause stays empty and the list covers the whole warehouse. Lowercasing
                        // with Locale.ENGLISH avoids locale-specific case rules.
                        if ("lodnum".equalsIgnoreCase(invtIdType)
                                || "subnum".equalsIgnoreCase(invtIdType)
                                || "dtlnum".equalsIgnoreCase(invtIdType)) {
                            invIdClause = String
                                    .format(" and %s = '%s' ", invtIdType.toLowerCase(Locale.ENGLISH),
                                            rs.getString(invtIdType.toLowerCase(Locale.ENGLISH)));
                        }
                        // A NotFoundException is swallowed and leaves rs1 null, so the fields stay
                        // as they are; any other MocaException reaches the outer catch.
                        try {
                            rs1 = session
                                    .executeCommand("list inventory change information     where wh_id = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "' " + invIdClause);
                        } catch (NotFoundException nfEx) {
                            // it is okay
                        }
                    }

                    // check if identifier is bad or no inventory was returned.
                    if (rs1 != null) {

                        // setDetailList advances rs1's cursor through the rows, so the results are
                        // reset before and after it and the attribute pass below starts at the
                        // first row again.
                        rs1.reset();
                        setDetailList(rs1);
	   				        
                        rs1.reset();
                        String itemToSet, clientToSet , ftpCodeToSet;
                        String mixedStr = "MIXED";
                        
                        // With several rows, each attribute is compared case-insensitively with
                        // the first row's value and becomes MIXED on the first difference.
                        // Example: rows (P1,C1,F1), (p1,C2,F1) give P1, MIXED, F1.
                        if(rs1 != null && rs1.getRowCount() > 1) {
                        	// use strings for the first row of data to check against
                        	// and compare it to all rows of data.
                            boolean itemMixed = false;
                            boolean clientMixed = false;
                            boolean ftpCodMixed = false;
                        	rs1.next();
                        	itemToSet = rs1.getString("prtnum");
                        	clientToSet = rs1.getString("prt_client_id");
                        	ftpCodeToSet = rs1.getString("ftpcod");
                        	
                        	// The loop stops once all three attributes are MIXED, since later rows
                        	// can no longer change what is shown.
                        	while(rs1.next() && !(itemMixed && clientMixed && ftpCodMixed)) {
                        		if (!itemMixed && !itemToSet.equalsIgnoreCase(rs1.getString("prtnum"))) {
                        			itemToSet = mixedStr;
                        			itemMixed = true;
                        		}
                        		if (!clientMixed && !clientToSet.equalsIgnoreCase(rs1.getString("prt_client_id"))) {
                        			clientToSet = mixedStr;
                        			clientMixed = true;
                        		}
                        		if(!ftpCodMixed && !ftpCodeToSet.equalsIgnoreCase(rs1.getString("ftpcod"))) {
                        			ftpCodeToSet = mixedStr;
                        			ftpCodMixed = true;
                        		}
                        	}
                        	                        	                
                        	// populate entry fields on screen
                        	efPrtNum.setText(itemToSet);
                        	efPrtClientId.setText(clientToSet);
                        	efFtpCod.setText(ftpCodeToSet);
	   	        	}       	
                        else {
                        	// only one inventory returned - set inventory attributes
                        	// populate entry fields on screen
                        	if (rs1 != null) {
                        		rs1.next();
                            }
	   	        	// With a single row its values are copied straight into the from fields.
	   	        	efPrtNum.setText(rs1.getString("prtnum"));
	   	        	efPrtClientId.setText(rs1.getString("prt_client_id"));
	   	        	efFtpCod.setText(rs1.getString("ftpcod"));
                        }   

                        // show the current attributes read-only
                        efPrtNum.setVisible(true);
                        efPrtNum.setEnabled(false);
                        efPrtClientId.setVisible(true);
                        efPrtClientId.setEnabled(false);
                        efFtpCod.setVisible(true);
                        efFtpCod.setEnabled(false);

                        // enable the new owner screen elements
                        efToPrtNum.setEnabled(true);
                        efToPrtNum.setVisible(true);
                        efToPrtClientId.setEnabled(true);
                        efToPrtClientId.setVisible(true);
                        efToFtpCod.setEnabled(true);
                        efToFtpCod.setVisible(true);
                        efToReasonCod.setEnabled(true);
                        efToReasonCod.setVisible(true);

                    }

                } catch (MocaException e) {
                    // Show the error, clear and refocus the field, and report the failed validation
                    frmMain.promptMessageAnyKey(e.getMessage());
                    efInvtId.setFocus();
                    efInvtId.clear();
                    return false;
                }

            } else {
                // nothing in the field

                return true;
            }

            // return true if all validations passed
            return true;
        }
    }
    
    /**
     * Writes the dtlnum of each remaining row into dtlnum_list, e.g. D1, D2, D3 give "D1,D2,D3";
     * with one row any '[' and ']' are stripped from its value. It reads from rs1's current cursor
     * position and leaves the cursor moved, so the caller resets it; a null rs1 leaves the field
     * untouched.
     */
    private void setDetailList(MocaResults rs1) {
           // Reset the dtlnum list to accommodate changes
           if(rs1 != null && rs1.getRowCount() > 1) {
        	   StringBuilder builder = new StringBuilder();
        	   boolean firstToken = true;
        	   while(rs1.hasNext()) {
        		   rs1.next();
        		   if(!firstToken) {
        			   builder.append("," + rs1.getString("dtlnum"));
        		   }
        		   else {
        			   firstToken = false;
        			   builder.append(rs1.getString("dtlnum"));
        		   }
        	   }
        	   if(dtlnum_list != null) {
    		       dtlnum_list.setText(builder.toString());
        	   }
           }
           else if(rs1 != null){
        	   rs1.next();
        	   if(dtlnum_list != null) {
        		   dtlnum_list.setText(rs1.getString("dtlnum").replace("]", "").replace("[", ""));
        	   }
           }            
    }

    // Doubles single quotes so entered text stays inside a quoted command literal
    private static String escapeQuotes(String value) {
        // Example: O'Neil becomes O''Neil; null comes back as null.
        return value == null ? null : value.replace("'", "''");
    }

    private class ToPartNumActions extends CWidgetActionAdapter {

        /**
         * The part is looked up only when entered and different from the current part; its results
         * are ignored and only a MocaException rejects it with errInvalidPrtnum, a cleared field
         * and focus back on it.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            if (efToPrtNum.getText().length() != 0
                    && !efToPrtNum.getText().equals(efPrtNum.getText())) {
                // get to part num info
                try {
                    session
                            .executeCommand("get translated part number where inpval = '"
                                    + escapeQuotes(efToPrtNum.getText())
                                    + "' and wh_id='"
                                    + display
                                            .getVariable("global.wh_id")
                                    + "'");
                } catch (MocaException e) {
                    frmMain.promptMessageAnyKey("errInvalidPrtnum");
                    efToPrtNum.setFocus();
                    efToPrtNum.clear();
                    return false;
                }
            }
            return true;
        }
    }

    private class ToPartClientIdActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            /*
             * to client validation : at least one of to part number and
             * to client id must be entered
             */
            if ((efToPrtNum.getText() == null || efToPrtNum.getText().length() == 0)
                    && ((efToPrtClientId.getText() == null || efToPrtClientId.getText()
                            .length() == 0))) {
                frmMain.promptMessageAnyKey("dlgInvAttRequired");
                efToPrtNum.setFocus();
                efToPrtNum.clear();
                efToPrtClientId.clear();
                return false;
            }
            // validate client for user
            else if (efToPrtClientId.getText() != null && efToPrtClientId.getText().length() > 0) {
                try {
                    session.executeCommand("get client id     where client_id = '"
                            + escapeQuotes(efToPrtClientId.getText()) + "' "
                            + "      and wh_id     = '"
                            + display.getVariable("global.wh_id") + "'");
                    session.executeCommand("validate client for user    where usr_id    = '"
                            + display.getVariable("global.usr_id") + "' "
                            + "     and client_id = '" + escapeQuotes(efToPrtClientId.getText()) + "' "
                            + "     and wh_id     = '" + display.getVariable("global.wh_id") + "'");
                } catch (MocaException ex) {
                    frmMain.promptMessageAnyKey("errInvalidClientId");
                    efToPrtClientId.setFocus();
                    efToPrtClientId.clear();
                    return false;
                }

            }
            return true;
        }
    }

    private class ToFtpCodActions extends CWidgetActionAdapter {
        /**
         * The footprint is checked only when one is entered and neither the current part nor the
         * current client reads MIXED; in every other case the exit passes.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            // if the to ftpcod is entered and the from part num and from
            // part client is not mixed
            if (!(efToFtpCod.getText().length() == 0)
                    && !(efPrtNum.getText().equals("MIXED") || (efPrtClientId.getText()
                            .equals("MIXED"))) ) {

               // fall back to the current part and client when no new one is entered
            	String itemNumber = efToPrtNum.getText();
                // When no new part is entered, only the part falls back to the current one and the
                // client stays as typed in the to-client field; when a new part is entered without
                // a client, the current client is used instead.
                String itemClientId = efToPrtClientId.getText();
                if(itemNumber == null || itemNumber.length() == 0) {
                	itemNumber = efPrtNum.getText();
                }
                else {
                	if(itemClientId == null || itemClientId.length() == 0) {
                		itemClientId = efPrtClientId.getText();
                	}
                }
                
                try {
                    // validate new footprint
                    if (efToPrtNum.getText().length() == 0) {
                         session.executeCommand("list part footprints  where prtnum ='" + escapeQuotes(itemNumber) + "'" +
                        		"and prt_client_id = '" + escapeQuotes(itemClientId) + "' and wh_id ='" +
                                display.getVariable("global.wh_id") + "'" +
                                "and ftpcod = '" + escapeQuotes(efToFtpCod.getText()) + "'");                       
                    } 

                } catch (NotFoundException e) {
                    frmMain.promptMessageAnyKey("errInvalidFtpcod");
                    efToFtpCod.setFocus();
                    efToFtpCod.clear();
                    return false;

                }
            } else {

                return true;
            }
            return true;
        }
    }
}

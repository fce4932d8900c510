/*
 * Drives a bulk-pick deposit screen built on form BULK_PICK_DEP. On form entry it asks the server
 * for the next carton and fills the read-only fields. When the user leaves the one enterable
 * field, it validates the scanned value and runs the serial-number capture form. It then posts the
 * carton pick, lowers the remaining quantity and may start a near-zero count. Finally it reruns
 * this form or returns to UNDIR_CLUSTER_PICK. State passes between forms through display variables
 * named "FORM.field", chiefly BULK_PICK_ENT.*, UNDIR_CLUSTER_PICK.*, PICKUP_A.* and
 * PRCS_SER_NUM_CAP.*.
 */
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
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

// --[Class Definition]---------------------------------------------------------
public class BulkPickDep extends AFormLogic {

	// --[Members]------------------------------------------------------------------
	public IFormSegment segDef;
	/**
	 * Hidden fields in this group hold working values for the exit handler and are never shown;
	 * dspsub and dsppckqty are visible but read-only.
	 */
	public IEntryField efDsppckqty;
	public IEntryField efDspsub;
	public IEntryField efInlineCntOprcod;
	public IEntryField efMovlod;
	public IEntryField efMovsub;
	public IEntryField efSernumOutcap;
	public IEntryField efSernumPrtlmov;
	public IEntryField efSernumSublmov;
	public IEntryField efSubnum;

	/**
	 * Exit handler attached to efSubnum; it runs the whole deposit sequence.
	 */
	public IWidgetActionValidator actSubnum;



	// --[Custom Members]------------------------------------------------------------
	public IWidgetActionValidator actBulkPickDep;

	/**
	 * Shows the work reference from BULK_PICK_ENT.wrkref and is refreshed from the server on each
	 * form entry.
	 */
	public IEntryField efWrkref;
	/**
	 * Hidden flag set to "0" on each form entry; the carton pick is posted only while it reads
	 * "0".
	 */
	public IEntryField efInvMovedFlg;

	public ICommand cmdFkeyBack;

	/**
	 * Read from the session's global object map under "WMDMTF" when the instance is built; only
	 * its work queue's operation code is used, in the carton pick command.
	 */
	public CWmdMtfUtil wmdMtf =
			(CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");

	public static final String ERR_BAD_LOCATION = "errInvStoloc";

	// Doubles embedded single quotes so a value stays inside its quoted literal.
	private static String literal(String value) {
		// Null is returned as null; for example the text A'B becomes A''B, so the value cannot
		// close the quoted literal early.
		return value == null ? null : value.replace("'", "''");
	}

	// --[Constructors]-------------------------------------------------------------
	public BulkPickDep(IDisplay _display) throws Exception {
		// The base constructor must run first because the field initializer above and every later
		// step use the session and display it provides.
		super(_display);

		// A form-level action validator is attached here, so onFormEntry runs each time this form
		// is shown.
		frmMain = display.createForm("BULK_PICK_DEP");
		actBulkPickDep = new BulkPickDepActions();
		frmMain.addWidgetAction(actBulkPickDep);

		segDef = frmMain.createSegment("segDef", false);

		// The hidden fields are created before the visible ones and exist only to carry values
		// into the server commands.
		efInlineCntOprcod = segDef.createEntryField("inline_cnt_oprcod");
		efInlineCntOprcod.setVisible(false);
		efMovsub = segDef.createEntryField("movsub");
		efMovsub.setVisible(false);
		efSernumPrtlmov = segDef.createEntryField("sernum_prtlmov");
		efSernumPrtlmov.setVisible(false);
		efSernumOutcap = segDef.createEntryField("sernum_outcap");
		efSernumOutcap.setVisible(false);
		efSernumSublmov = segDef.createEntryField("sernum_sublmov");
		efSernumSublmov.setVisible(false);
		efMovlod = segDef.createEntryField("movlod");
		efMovlod.setVisible(false);

		frmMain.setTitle("ttlBlkClstrPckDep");
				// Display-only fields are disabled and not required, so the cursor cannot stop on
				// them.
				efDspsub = segDef.createEntryField("dspsub", "DspsubLabel");
				efDspsub.setEnabled(false);
		efDspsub.setVisible(true);
		efDspsub.setEntryRequired(false);

				efDsppckqty = segDef.createEntryField("dsppckqty", "DsppckqtyLabel");
				efDsppckqty.setEnabled(false);
		efDsppckqty.setVisible(true);
		efDsppckqty.setEntryRequired(false);

				efWrkref = segDef.createEntryField("wrkref", "WrkrefLabel");
				efWrkref.setEnabled(false);
		efWrkref.setVisible(true);
		efWrkref.setEntryRequired(false);

				// Of the fields built here, only this one is explicitly enabled and required, so
				// its exit handler is where user input triggers work.
				efSubnum = segDef.createEntryField("subnum", "SubnumLabel");
				efSubnum.setEnabled(true);
		efSubnum.setVisible(true);
		efSubnum.setEntryRequired(true);
		actSubnum = new SubnumActions();
		efSubnum.addWidgetAction(actSubnum);
				efInvMovedFlg = segDef.createEntryField("invmovedflg");
				efInvMovedFlg.setEnabled(false);
		efInvMovedFlg.setVisible(false);
		efInvMovedFlg.setEntryRequired(false);

		// The framework cancel command is replaced by FkeyBackCommand on the back function key, so
		// leaving the form always goes through the quantity reset in that command.
		frmMain.unbind(frmMain.getCancelCommand());
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);

		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
	}

	// --[Methods]------------------------------------------------------------------
  public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
      XFailedRequest, XFormAlreadyOnStack {
		// Hands control to the form; the entry and exit handlers below fire during this
		// interaction.
		frmMain.interact();
	}


	/**
	 * Back-key command: abandons the bulk pick by zeroing the remaining quantity and running
	 * UNDIR_CLUSTER_PICK.
	 */
	private class FkeyBackCommand extends ACommand {

		private static final long serialVersionUID = 0L;

		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

        public void execute(IContainer _container)
            throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {

			AFormLogic newFrm = null;

            // Zeroing BULK_PICK_ENT.pckqty makes any later zero-quantity check treat the bulk pick
            // as finished.
            display.setVariable("BULK_PICK_ENT.pckqty","0");

			newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
			newFrm.run();
		}
	}

	/**
	 * Field-level handler for efSubnum; entry does nothing, exit runs the deposit.
	 */
	private class SubnumActions extends CWidgetActionAdapter {
		// +-----------------------------------------------------
		// + Action Routines
		// +-----------------------------------------------------
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
			return true;
		}

        /**
         * Returns false only when carton validation fails, after clearing the field; every other
         * path returns true, including when CMtfUtil.length of efSubnum is not 1, which skips all
         * the work.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			AFormLogic newFrm = null;

            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            try {
                rs = null;
                retStatus = 0;
                // The entered value is checked against the carton in UNDIR_CLUSTER_PICK.subnum; a
                // MocaException is caught and its error code becomes retStatus, so no exception
                // escapes.
                rs = session.executeDSQL("" +
                		"validate rf bulk picking carton where " +
                		"actual_subnum = '" + literal(display.getVariable("UNDIR_CLUSTER_PICK.subnum")) + "' and " +
                		"subnum = '" + literal(efSubnum.getText()) + "'");
            } catch (MocaException e) { retStatus = e.getErrorCode(); }
            // Any nonzero status rejects the scan: a prompt, a cleared field and a refresh, so the
            // user can scan again.
            if (retStatus != 0) {
                frmMain.promptMessageAnyKey("errInvalidInvtid");
                efSubnum.clear();
                frmMain.refresh();
                return false;
            } else if (retStatus == 0 && CMtfUtil.length(efSubnum) == 1) {

            	// If the length of PICKUP_A.dspprt is neither 1 nor 0, neither branch runs and the
            	// PRCS_SER_NUM_CAP part variables keep their earlier values.
            	if (CMtfUtil.length(display.getEntryField("PICKUP_A.dspprt")) == 1){
            		// Use the displayed part when it is set, otherwise the moved part.
            		display.setVariable("PRCS_SER_NUM_CAP.prtnum", display.getVariable("PICKUP_A.dspprt"));
            		display.setVariable("PRCS_SER_NUM_CAP.prt_client_id", display.getVariable("PICKUP_A.dspprtcli"));
            	} else if (CMtfUtil.length(display.getEntryField("PICKUP_A.dspprt")) == 0){
                    display.setVariable("PRCS_SER_NUM_CAP.prtnum", display.getVariable("PICKUP_A.movprt"));
                    display.setVariable("PRCS_SER_NUM_CAP.prt_client_id", display.getVariable("PICKUP_A.movprtcli"));
            	}
                // These variables are the inputs the serial-number capture form receives, copied
                // from PICKUP_A before that form is shown.
                display.setVariable("PRCS_SER_NUM_CAP.cur_frm_typ", "OUTBOUND");
                display.setVariable("PRCS_SER_NUM_CAP.untcas", display.getVariable("PICKUP_A.dspuntcas"));
                display.setVariable("PRCS_SER_NUM_CAP.untpak", display.getVariable("PICKUP_A.dspuntpak"));
                display.setVariable("PRCS_SER_NUM_CAP.wrkref", display.getVariable("PICKUP_A.wrkref"));
                display.setVariable("PRCS_SER_NUM_CAP.srcloc", display.getVariable("PICKUP_A.dsploc"));

                try {
                    rs = null;
                    retStatus = 0;
                    // The displayed quantity text is converted with to_number and written into
                    // PRCS_SER_NUM_CAP.pckqty; on success CMtfUtil.getResults is called and its
                    // status replaces retStatus.
                    rs = session.executeDSQL("[select to_number('" + literal(efDsppckqty.getText()) + "') result from dual] " +
                        	"into :PRCS_SER_NUM_CAP.pckqty");
                } catch (MocaException e) { retStatus = e.getErrorCode(); }
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                display.setVariable("PRCS_SER_NUM_CAP.invsts", display.getVariable("PICKUP_A.dspsts"));
                // Fixed values for the capture form: dtlflg "1" and load level "D".
                display.setVariable("PRCS_SER_NUM_CAP.dtlflg", "1");

                display.setVariable("PRCS_SER_NUM_CAP.lodlvl", "D");

                // The serial-number fields start at "0" before capture; sernum_outcap and
                // sernum_sublmov are later passed into process carton pick.
                efSernumPrtlmov.setText("0");
                efSernumSublmov.setText("0");
                efSernumOutcap.setText("0");
    			// Records this form as the previous form for INIT_POLICIES.
    			display.setVariable("INIT_POLICIES.prvfrm", "BULK_PICK_DEP");

    			// Cleared so the fallback below copies load and sub from BULK_PICK_ENT, unless
    			// something fills them while the capture form runs.
    			efMovlod.clear();
    			efMovsub.clear();

            	// The capture form runs with the SHOW_FORM flow, and this handler continues once
            	// it returns.
            	newFrm = display.createFormLogic("PRCS_SER_NUM_CAP", MtfConstants.EFlow.SHOW_FORM);
            	newFrm.run();

                // When PICKUP_A.sernum_cancel_flg is "1", PICKUP_A is run; afterwards execution
                // still continues with the deposit steps below.
                if (CMtfUtil.verify(display.getVariable("PICKUP_A.sernum_cancel_flg"), "1") == 1) {
                	newFrm = display.createFormLogic("PICKUP_A");
                	newFrm.run();
                }

                // The carton pick is posted only while the hidden flag is "0", the value
                // onFormEntry gives it.
                if (efInvMovedFlg.getText().equals("0")) {

                    if (CMtfUtil.length(efMovlod) == 0) {
                        efMovlod.setText(display.getVariable("BULK_PICK_ENT.movlod"));
                    }

                    if (CMtfUtil.length(efMovsub) == 0) {
                        efMovsub.setText(display.getVariable("BULK_PICK_ENT.movsub"));
                    }

                    try {
                        rs = null;
                        retStatus = 0;
                        // Source values come from BULK_PICK_ENT plus the moved load and sub.
                        // global.devcod is used as stoloc, dstloc and devcod, and
                        // UNDIR_CLUSTER_PICK.subnum is used as both kitnum and dstsub.
                        rs = session.executeDSQL(
                            "process carton pick " +
                            "   where crelod         = '" + literal(display.getVariable("UNDIR_CLUSTER_PICK.crelod")) + "'" +
                            "     and crekit         = '" + literal(display.getVariable("UNDIR_CLUSTER_PICK.crekit")) + "'" +
                            "     and actcod         = '" + literal(display.getVariable("INIT_POLICIES.active_actcod")) + "'" +
                            "     and oprcod         = '" + literal(wmdMtf.getWrkQue().getOprCod()) + "'" +
                            "     and stoloc         = '" + literal(display.getVariable("global.devcod")) + "'" +
                            "     and lodnum         = '" + literal(display.getVariable("UNDIR_CLUSTER_PICK.lodnum")) + "'" +
                            "     and kitnum         = '" + literal(display.getVariable("UNDIR_CLUSTER_PICK.subnum")) + "'" +
                            "     and srcloc         = '" + literal(display.getVariable("BULK_PICK_ENT.dsploc")) + "'" +
                            "     and srclod         = '" + literal(efMovlod.getText()) + "'" +
                            "     and srcsub         = '" + literal(efMovsub.getText()) + "'" +
                            "     and srcdtl         = '" + literal(display.getVariable("BULK_PICK_ENT.movdtl")) + "'" +
                            "     and prtnum         = '" + literal(display.getVariable("BULK_PICK_ENT.movprt")) + "'" +
                            "     and prt_client_id  = '" + literal(display.getVariable("BULK_PICK_ENT.movprtcli")) + "'" +
                            "     and srcqty         = '" + literal(efDsppckqty.getText()) + "'" +
                            "     and src_catch_qty  = '" + literal(display.getVariable("BULK_PICK_ENT.catch_qty")) + "'" +
                            "     and dstloc         = '" + literal(display.getVariable("global.devcod")) + "'" +
                            "     and usr_id         = '" + literal(display.getVariable("global.usr_id")) + "'" +
                            "     and dstsub         = '" + literal(display.getVariable("UNDIR_CLUSTER_PICK.subnum")) + "'" +
                            "     and wrkref         = '" + literal(efWrkref.getText()) + "'" +
                            "     and devcod         = '" + literal(display.getVariable("global.devcod")) + "'" +
                            "     and untcas         = '" + literal(display.getVariable("PICKUP_A.dspuntcas")) + "'" +
                            "     and sernum_outcap  = '" + literal(efSernumOutcap.getText()) + "'" +
                            "     and sernum_sublmov = '" + literal(efSernumSublmov.getText()) + "'" +
                            "     and wh_id          = '" + literal(display.getVariable("global.wh_id")) + "'");
    			    } catch (MocaException e) { retStatus = e.getErrorCode(); }
    			    // On failure the error is shown and this form is run again; when that returns,
    			    // execution goes on to the quantity decrement below.
    			    if (retStatus != 0) {
                        frmMain.displayErrorMessage();
    					newFrm = display.createFormLogic("BULK_PICK_DEP");
    					newFrm.run();
    			    }
                }
            	try {
            		// Reduce the remaining pick quantity by the deposited quantity
            		rs = null;
                    retStatus = 0;
                    // For example, a BULK_PICK_ENT.pckqty of "10" and a displayed quantity of "4"
                    // store "6" back into BULK_PICK_ENT.pckqty through the into clause.
                    rs = session.executeDSQL(
                    	"[select to_number('" + literal(display.getVariable("BULK_PICK_ENT.pckqty")) + "') - to_number('" + literal(efDsppckqty.getText()) + "') result from dual] " +
                    	"into :BULK_PICK_ENT.pckqty");
            	} catch (MocaException e) { retStatus = e.getErrorCode(); }
            	if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // Cleared so the next carton can be scanned.
                efSubnum.clear();

                try {
                    rs = null;
                    retStatus = 0;

                    // Asks whether the source location and part need a near-zero count, writing
                    // the answer into BULK_PICK_ENT.prf_cnt_flg.
                    rs = session.executeDSQL("get count near zero status " +
                    		"into :BULK_PICK_ENT.prf_cnt_flg " +
                    		"where stoloc = '" + literal(display.getVariable("BULK_PICK_ENT.dsploc")) + "' and " +
                    		"prtnum = '"  + literal(display.getVariable("BULK_PICK_ENT.movprt")) + "' and " +
                    		"prt_client_id = '" + literal(display.getVariable("BULK_PICK_ENT.movprtcli")) + "' and " +
                    		"wh_id = '" + literal(display.getVariable("global.wh_id")) + "'");
        	    } catch (MocaException e) { retStatus = e.getErrorCode(); }

            	if (retStatus == 0) {
	                if (rs != null && retStatus == 0) {
	                    retStatus = CMtfUtil.getResults(display);
	                    rs = session.getGlobalMocaResults();
	                }

	                // When the flag is "1", the operation code for count type 'Z' is looked up and
	                // the user is checked against it. CNT_NEAR_ZERO is then called whether or not
	                // those steps succeed.
	                if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.prf_cnt_flg"),"1") == 1) {
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(" [select oprcod     from cnttyp    where cnttyp = 'Z'] ");
	        		    } catch (MocaException e) { retStatus = e.getErrorCode(); }

	                    if (retStatus == 0) {
	                        if (rs != null && retStatus == 0) {
	                			// Only the first row's oprcod is read; it goes into the hidden
	                			// field used by the user check below.
	                			rs.next();
	                			efInlineCntOprcod.setText(rs.getString("oprcod"));
	                		}

	                        try {
	                            rs = null;
	                            retStatus = 0;
	                            rs = session.executeDSQL("validate user for operation code                                              " +
	                            		"where wh_id = '" + literal(display.getVariable("global.wh_id")) + "'                                                  " +
	                                    "and devcod = '" + literal(display.getVariable("global.devcod")) + "'                                                " +
	                                    "and usr_id = '" + literal(display.getVariable("global.usr_id")) + "'                                               " +
	                                    "and oprcod = '" + literal(efInlineCntOprcod.getText()) + "'");
	        		    } catch (MocaException e) { retStatus = e.getErrorCode(); }

	        		    // The cycle-count prompt appears only when the user passes validation for
	        		    // the count operation code.
	        		    if (retStatus == 0) {
	        		    	frmMain.promptMessageAnyKey("stsCycleCountRequired");
	        		    }
	                    } else if (retStatus != 0) {
	                        // A failed count-type lookup gives a beep and the server's error, but
	                        // the count form is still called.
	                        display.beep();
	                        frmMain.displayErrorMessage();
	                    }

	                // Points the count form back to this form and to the source location as it
	                // runs.
	                display.setVariable("PICKUP_A.nxtcntfrm", "BULK_PICK_DEP");
	                display.setVariable("PICKUP_A.dsploc", display.getVariable("BULK_PICK_ENT.dsploc"));

                	// Runs with the CALL_FORM flow; when it returns, the remaining-quantity check
                	// below runs.
                	newFrm = display.createFormLogic("CNT_NEAR_ZERO", MtfConstants.EFlow.CALL_FORM);
                	newFrm.run();

    	        }
            }


            // A remaining quantity of exactly "0" clears BULK_PICK_ENT.bulk_pick and returns to
            // UNDIR_CLUSTER_PICK. A verify result of 0, such as "6" remaining, reruns this form
            // for the next carton.
            if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.pckqty"),"0") == 1) {
            	display.setVariable("BULK_PICK_ENT.bulk_pick","0");
    	    	newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
    	    	newFrm.run();
            } else if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.pckqty"),"0") == 0) {
	        	newFrm = display.createFormLogic("BULK_PICK_DEP");
	            newFrm.run();
            }

            }
            // Reached after every path that passed validation, including when the length of
            // efSubnum was not 1.
            return true;
		}
	}

	/**
	 * Form-level handler: on each entry it loads the next carton for the current work reference.
	 */
	private class BulkPickDepActions extends CWidgetActionAdapter {
		// +-----------------------------------------------------
		// + Action Routines
		// +-----------------------------------------------------
        public boolean onFormEntry(IForm _frm) throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

        	// Both fields are reset on each entry, so a rerun of this form starts from the saved
        	// work reference with the carton pick enabled.
        	efWrkref.setText(display.getVariable("BULK_PICK_ENT.wrkref"));
        	efInvMovedFlg.setText("0");
            // When the near-zero count flag is still "1", a zero remaining quantity sends the user
            // to UNDIR_CLUSTER_PICK first. The flag is then reset to "0" in every case, so the
            // check happens once.
            if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.prf_cnt_flg"),"1") == 1) {

            	if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.pckqty"),"0") == 1) {
                	display.setVariable("BULK_PICK_ENT.bulk_pick","0");
    		    	newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
    		    	newFrm.run();
                }
            	display.setVariable("BULK_PICK_ENT.prf_cnt_flg", "0");
            }


            try {
                rs = null;
                retStatus = 0;
                // The command's results are written into the UNDIR_CLUSTER_PICK variables listed
                // in the into clause and into :dsppckqty; success also passes the results through
                // CMtfUtil.getResults.
                rs = session.executeDSQL("get rf next carton for bulk pick " +
                		"where wrkref = '" + literal(efWrkref.getText()) + "' " +
                		"and pckqty = '" + literal(display.getVariable("BULK_PICK_ENT.pckqty")) + "' " +
                		"and devcod = '" + literal(display.getVariable("global.devcod")) + "' " +
                		"and lodnum = '" + literal(display.getVariable("UNDIR_CLUSTER_PICK.lodnum")) + "' " +
                		"and wh_id = '" + literal(display.getVariable("global.wh_id")) + "' " +
                		"into :UNDIR_CLUSTER_PICK.wrkref, :UNDIR_CLUSTER_PICK.dspsub, :UNDIR_CLUSTER_PICK.crelod, :UNDIR_CLUSTER_PICK.crekit, :UNDIR_CLUSTER_PICK.lodnum, :dsppckqty, :UNDIR_CLUSTER_PICK.subnum");
            } catch (MocaException e) { retStatus = e.getErrorCode(); }
            if (rs != null && retStatus == 0) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            // On failure the error is shown and the scan field is cleared. On success the
            // displayed sub and work reference are refreshed, and the work reference is saved in
            // BULK_PICK_ENT.wrkref for the next entry.
            if (retStatus != 0) {
        		frmMain.displayErrorMessage();
        	    efSubnum.clear();
            } else if (retStatus == 0) {
                efDspsub.setText(display.getVariable("UNDIR_CLUSTER_PICK.dspsub"));
                efWrkref.setText(display.getVariable("UNDIR_CLUSTER_PICK.wrkref"));
            	display.setVariable("BULK_PICK_ENT.wrkref", efWrkref.getText());
            }
            // Clears any message left by an earlier step before the user starts scanning.
            frmMain.resetMessageLine();
            return true;
        }
        /**
         * Nothing is done on exit; returning true lets the form close.
         */
        public boolean onFormExit(IForm _frm) throws Exception {
            return true;
        }
	}
}

/*
 * Runs one of two inventory changes prepared on earlier screens and shows the outcome: a status
 * change set up on TOOLS_STS_CHANGE, or a part and client ownership change set up on
 * CLIENT_OWNSHP_CHG. Nearly all the work is in the entry handler. It builds MOCA commands from
 * display variables, runs them through the session, and turns error codes into prompts, calls to
 * other forms, or rows in the list. The status branch can also look up a distro's status
 * progression, deassign the detail, and then route to PRCS_PTS_DTL or PUT_TO_STORE. Hidden fields
 * carry flags between these steps, and exit restarts whichever form prepared the change.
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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDErrors;

public class ChangeResults extends AFormLogic {
	public IWidgetActionValidator actChangeResults;
	public IFormSegment segDef;
	private IStaticText labLblIdExcsts;
	/**
	 * Hidden flag; set to "1" by the distro step and read at the end of the status branch to
	 * choose PRCS_PTS_DTL over PUT_TO_STORE.
	 */
	public IEntryField efReassignFlg;
	public IEntryField efErrorText;
	/**
	 * Hidden; its text is used as the invsts_prg filter of the progression lookup, after the
	 * select into :invsts_prg and the following getResults call.
	 */
	public IEntryField efInvstsPrg;
	/**
	 * Auto-accepting list that shows the list column of the ownership change results; only the
	 * CLIENT_OWNSHP_CHG branch fills it.
	 */
	public ITextSelection efList;
	public ICommand cmdFkeyBack;
	public IEntryField efClientOwnTrn;

	
	public ChangeResults(final IDisplay dsp) throws Exception {
		super(dsp);

		
		frmMain = display.createForm("CHANGE_RESULTS");
		actChangeResults = new ChangeResultsActions();
		frmMain.addWidgetAction(actChangeResults);
		segDef = frmMain.createSegment("segDef", false);
		efErrorText = segDef.createEntryField("error_text");
		efErrorText.setVisible(false);
		efReassignFlg = segDef.createEntryField("Reassign_flg");
		efReassignFlg.setVisible(false);
		efInvstsPrg = segDef.createEntryField("invsts_prg");
		efInvstsPrg.setVisible(false);
		efClientOwnTrn = segDef.createEntryField("ClientOwnTrn");
		efClientOwnTrn.setVisible(false);
		frmMain.setTitle("ttlChangeResults");
		labLblIdExcsts = segDef.createStaticText("LblIdExcsts");
		efList = segDef.createTextSelection("list");
		efList.setEnabled(true);
		efList.setVisible(true);
		efList.setCompact(false);
		efList.setShowSelection(false);
		efList.setAutoAccept(true);
		
		frmMain.unbind(frmMain.getToolsCommand());
		frmMain.unbind(frmMain.getCancelCommand());
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
	}

	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack {
		frmMain.interact();
	}

	/**
	 * Doubles each single quote so a value can sit inside the quoted literals of the command
	 * strings, e.g. A'B becomes A''B; null is returned as null and then concatenates as the text
	 * null.
	 */
	private static String quoteLiteral(final String value) {
		return value == null ? null : value.replace("'", "''");
	}

	
	private class ChangeResultsActions extends CWidgetActionAdapter {
		@Override
		public boolean onFormEntry(final IForm frm) throws Exception {
			AFormLogic newFrm = null;
			// rs starts as the session's global results, and each command below first resets it to
			// null.
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			
			// Status-change branch, taken when CMtfUtil.length of the TOOLS_STS_CHANGE.invtid
			// entry field is 1; the command values themselves are read from variables.
			if(CMtfUtil.length(display.getEntryField("TOOLS_STS_CHANGE.invtid")) == 1){
				
				try {
					
					rs = null;
					retStatus = 0;
					
					// Four display variables, each passed through quoteLiteral, fill the command;
					// a MocaException is turned into its error code rather than passed on.
					rs = session.executeDSQL("process rf inventory status change " +
						   "where wh_id = '" + quoteLiteral(display.getVariable("global.wh_id")) + "' " +
	 					   "and invtid = '" + quoteLiteral(display.getVariable("TOOLS_STS_CHANGE.invtid")) + "' " +
	 					   "and to_invsts = '" + quoteLiteral(display.getVariable("TOOLS_STS_CHANGE.newsts")) + "' " +
	 					   "and prc_reacod = '" + quoteLiteral(display.getVariable("TOOLS_STS_CHANGE.reacod")) + "' into :list ");
						  
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				
				if (retStatus != 0){
					display.beep();
					
					// 510 and -1403 both mean no rows were found
					if (retStatus == WMDErrors.eSRV_NO_ROWS_AFFECTED || retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED){
						frmMain.promptMessageAnyKey("dlgNothingFound");
						// TOOLS_STS_CHANGE is started from inside the handler so the user can
						// choose again; when it returns, control still reaches the put-to-store
						// check below.
						newFrm = display.createFormLogic("TOOLS_STS_CHANGE");
		                newFrm.run();
					} else{
						// Other codes show the framework's current error message and stay on this
						// form.
						frmMain.displayErrorMessage();
					}
					// After any failure, a user who came from put-to-store has the flag reset and
					// PUT_TO_STORE is run. This handler then returns without the following checks.
					if (CMtfUtil.verify(display.getVariable("TOOLS_STS_CHANGE.ComeFromPutToStore"), "1") == 1){
					display.setVariable("TOOLS_STS_CHANGE.ComeFromPutToStore", "0");
                    newFrm = display.createFormLogic("PUT_TO_STORE");
                    newFrm.run();
					}
					return true;
				}
				
				if (rs != null && retStatus == 0){ //get errors, if any
					// getResults overwrites retStatus, so from here on a nonzero value comes from
					// result handling, not from the command.
					retStatus = CMtfUtil.getResults(display);	
					rs = session.getGlobalMocaResults();
				}
				
				// A failed change returns above, so this prompt shows only after a change whose
				// results have no row to list.
				if( retStatus != 0) {
					frmMain.promptMessageAnyKey("stsStatusChanged");
					// Callers that did not come from put-to-store go back to TOOLS_STS_CHANGE;
					// put-to-store callers go on to the routing at the end of this branch.
					if(CMtfUtil.verify(display.getVariable("TOOLS_STS_CHANGE.ComeFromPutToStore"),"1") == 0){
						newFrm = display.createFormLogic("TOOLS_STS_CHANGE");
						newFrm.run();
					}
				}

				// Distro step, run when CMtfUtil.verify of ProcessForDistro_flg against "1" gives
				// 1; the reassign flag is set before any lookup, so this branch always leaves it
				// at "1".
				if(CMtfUtil.verify(display.getVariable("TOOLS_STS_CHANGE.ProcessForDistro_flg"),"1") == 1) {
				
					efReassignFlg.setText("1");
				
					try {
					
						rs = null;
						retStatus = 0;
					
						rs = session.executeDSQL(
							"[select ord_line.invsts_prg into :invsts_prg" +
		                      "                                       from invdtl,ord_line" +
		                      "                                                            where dtlnum = '" + quoteLiteral(display.getVariable("TOOLS_STS_CHANGE.invtid")) + "'" +
		                      "                                                           and invdtl.distro_id = ord_line.distro_id ]" +
		                      "                                   catch(-1403)");	
								
					} catch (MocaException e) {
						retStatus = e.getErrorCode(); 
					}	
					   
	                // On failure the error is shown and formBack is called, yet the handler still
	                // goes on to the put-to-store routing below.
	                if (retStatus != 0){
	                	
	                	display.beep();
	                	frmMain.displayErrorMessage();
						frmMain.formBack();
	                }
			
					else if(retStatus == 0) {
				
						//if there is a result
						
						if (rs != null && retStatus == 0){ //get errors, if any
							retStatus = CMtfUtil.getResults(display);		
							rs = session.getGlobalMocaResults();
						}
							
						try {
						
							rs = null;
							retStatus = 0;
						
							// Checks whether the new status appears in the distro's status
							// progression; a no-rows code leads to deassigning the detail.
							rs = session.executeDSQL("list inventory status progression details" +
													 "                                       where invsts_prg = '" + quoteLiteral(efInvstsPrg.getText()) + "'" +
													 "                                                  and invsts = '" + quoteLiteral(display.getVariable("TOOLS_STS_CHANGE.newsts")) + "'");	
									
						} catch (MocaException e) {
							retStatus = e.getErrorCode(); 
						}	
						
						//if no result deassign
						if(retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) {
							
							try {
								rs = null;
								retStatus = 0;
								
								// Deassign runs only on the no-rows code; any other nonzero code
								// from the progression lookup falls to the error branch further
								// down.
								rs = session.executeDSQL("deassign distro detail where dtlnum = '" + quoteLiteral(display.getVariable("TOOLS_STS_CHANGE.invtid")) + "'");
									
							} catch (MocaException e) {
								retStatus = e.getErrorCode(); 
							}	
					   
							if (retStatus != 0) {
					   	 	
								display.beep();
								frmMain.displayErrorMessage();
								frmMain.formBack();
							}
						
							efReassignFlg.setText("1");
						}
				
						else if(retStatus != 0) {
						
							display.beep();
							frmMain.displayErrorMessage();
							frmMain.formBack();
						}
					
					} // if (retStatus == 0)
			
				} // if(CMtfUtil.verify(display.getVariable("TOOLS_STS_CHANGE.ProcessForDistro_flg"),"1") == 1)
			
				// Put-to-store callers have their flag cleared and are sent on: to PRCS_PTS_DTL
				// when verify of the reassign flag gives 1, to PUT_TO_STORE when it gives 0.
				if (CMtfUtil.verify(display.getVariable("TOOLS_STS_CHANGE.ComeFromPutToStore"), "1") == 1){
	
		            display.setVariable("TOOLS_STS_CHANGE.ComeFromPutToStore", "0");
	
		            if (CMtfUtil.verify(efReassignFlg.getText(), "1") == 1){
		                newFrm = display.createFormLogic("PRCS_PTS_DTL");
		                newFrm.run();
		            } else if(CMtfUtil.verify(efReassignFlg.getText(), "1") == 0){
		                newFrm = display.createFormLogic("PUT_TO_STORE");
		                newFrm.run();
		            }
	
				}
				
			}
			
			// Ownership branch, tested separately from the status branch, so both can run on one
			// entry when the status branch does not return early.
			if (CMtfUtil.length(display.getVariable("CLIENT_OWNSHP_CHG.invtid"))==1){
			
					try {
						
						rs = null;
						retStatus = 0;
						
						// Changes part, client, footprint and reason for the detail list, then
						// pipes into a block that lists change results only where @exec_sts is
						// nonzero; the rows come from that listing.
						rs = session.executeDSQL("change inventory property " +
							   "  where dtlnum_list = '" + quoteLiteral(display.getVariable("CLIENT_OWNSHP_CHG.dtlnum_list")) +"'" +
		  					   "   and to_prtnum = '" + quoteLiteral(display.getVariable("CLIENT_OWNSHP_CHG.toPrtNum")) + "'" +
		 					   "  and to_client_id = '" + quoteLiteral(display.getVariable("CLIENT_OWNSHP_CHG.to_prt_client_id")) + "'" +
		 					   "   and to_ftpcod = '" + quoteLiteral(display.getVariable("CLIENT_OWNSHP_CHG.r_to_ftpcod")) + "'" +
		 					   "   and reacod = '" + quoteLiteral(display.getVariable("CLIENT_OWNSHP_CHG.toReasonCod")) + "'" +
		 					   "   and wh_id = '" + quoteLiteral(display.getVariable("global.wh_id")) + "'" +
		 					   "|" +
		 					   "if (@exec_sts != 0 ) " +
		 					   "{ " +
		 					   "    list rf change results " +
		 					   "        where dtlnum = @dtlnum " +
		 					   "          and exec_sts = @exec_sts }");
					
						// Records that an ownership transaction ran; it is set before the row
						// count is checked, so it holds in both outcomes below.
						display.setVariable("CHANGE_RESULTS.ClientOwnTrn", "1");
					
						// No rows to list: CLIENT_OWNSHP_CHG is started again for the next change.
						if(rs.getRowCount()==0){
							
							newFrm = display.createFormLogic("CLIENT_OWNSHP_CHG");
							newFrm.run();
							
						}else{
							// The cursor is advanced and the list column read before the whole
							// result set is handed to addItemsMocaRs; the value read is not kept.
							rs.next();
							efList.setDspFields("list");
		
							rs.getString("list");
										
							efList.addItemsMocaRs(rs);
							efList.setVisible(true);		
							
						}
								  
					} catch (MocaException e) {
						// Any MOCA error from the change or the listing shows the message and goes
						// back.
						display.beep();		
						frmMain.displayErrorMessage();
						frmMain.formBack();
					}				

			}

		return true;
		}
		
		@Override
		public boolean onFormExit(IForm frm) throws Exception {
			// TOOLS_STS_CHANGE is the default target; CLIENT_OWNSHP_CHG replaces it when the same
			// length test as the entry handler's ownership branch gives 1.
			String formName = "TOOLS_STS_CHANGE";   
			if(CMtfUtil.length(display.getVariable("CLIENT_OWNSHP_CHG.invtid")) == 1){
				formName = "CLIENT_OWNSHP_CHG";
			
			}
			
			display.createFormLogic(formName).run();
			return false;
		}
		
	}
	
	
	/**
	 * Same back command as on other forms: it only calls formBack on this form.
	 */
	private class FkeyBackCommand extends ACommand {

		private static final long serialVersionUID = 0L;

		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		@Override
		public void execute(final IContainer container)
				throws XFormAlreadyOnStack {

			frmMain.formBack();

		}
	}
	

	
}

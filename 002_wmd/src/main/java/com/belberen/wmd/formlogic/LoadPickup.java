/*
 * Drives a handheld form that picks up loads for a pick list. It shows the location, load, part
 * and description reached through the list's pick work, checks the scanned load and moves it to
 * the device. It then either reopens itself for the next load or hands the list back to
 * UNDIR_LIST_PICK. LoadPickupActions fills the screen on entry and does the move on exit,
 * LodnumActions checks each scan, and two function-key commands handle back and item detail. Forms
 * share state through display variables such as UNDIR_LIST_PICK.list_id, LOAD_PICKUP.pallet_id and
 * global.wh_id, and through the session's global MOCA results.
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
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

/**
 * Hidden fields (list_id, prt_client_id, pallet_id, junk, numrows, pallet_loc, temp_flg) hold
 * working values that the handlers pass to one another; only lodnum accepts operator entry, and
 * the rest are filled by queries.
 */
public class LoadPickup extends AFormLogic
{

	public boolean formReturn;
	
    public IWidgetActionValidator actLoadPickup;
    public IFormSegment segDef;
    public IEntryField efDsplod;
    public IEntryField efJunk;
    public IEntryField efListId;
    public IEntryField efLngdsc;
    public IEntryField efLodnum;
    public IWidgetActionValidator actLodnum;
    public IEntryField efNumrows;
    public IEntryField efPalletId;
    public IEntryField efPalletLoc;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    public IWidgetActionValidator actPrtnum;
    public IEntryField efPrtnumInd;
    public IEntryField efStoloc;
    public IEntryField efTempFlg;
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyItmDtl;

    /**
	 * Gets a reference to the CWmdMtfUtil object stored in the session's
	 * global object map for use in this procedure.
	 */
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get(
			"WMDMTF");

	/**
	 * Warehouse id read once in the constructor from global.wh_id; the back command uses this
	 * copy, while the other handlers read global.wh_id again each time they build a query.
	 */
	private String whId;

	/**
	 * Device code read once in the constructor from global.devcod; the back command uses it to
	 * deassign this device's picks, while onFormExit reads global.devcod directly as the move
	 * destination.
	 */
	private String devCode;

    /**
     * Builds the form tree and wires handlers in a fixed order: each widget action is added right
     * after its widget is created, and the commands are bound to the form before their keys are
     * bound.
     */
    public LoadPickup(IDisplay _display) throws Exception
    {
        super(_display);
        // The identifier LOAD_PICKUP is also the key used by createFormLogic("LOAD_PICKUP") in
        // this class to start a fresh copy of this form, and its prefix matches the
        // LOAD_PICKUP.pallet_id and LOAD_PICKUP.pallet_loc variables.
        frmMain = display.createForm("LOAD_PICKUP");
        actLoadPickup = new LoadPickupActions();
        frmMain.addWidgetAction(actLoadPickup);
        // All fields go into the single segment segDef; the hidden working fields are created
        // first, so later handlers can write to them before anything is shown.
        segDef = frmMain.createSegment("segDef",false);
        efListId = segDef.createEntryField("list_id");
        efListId.setVisible(false);
        efPrtClientId = segDef.createEntryField("prt_client_id");
        efPrtClientId.setVisible(false);
        efPalletId = segDef.createEntryField("pallet_id");
        efPalletId.setVisible(false);
        efJunk = segDef.createEntryField("junk");
        efJunk.setVisible(false);
        efNumrows = segDef.createEntryField("numrows");
        efNumrows.setVisible(false);
        efPalletLoc = segDef.createEntryField("pallet_loc");
        efPalletLoc.setVisible(false);
        efTempFlg = segDef.createEntryField("temp_flg");
        efTempFlg.setVisible(false);
        frmMain.setTitle("ttlLoadPickup");
        // Location, load, part and description are display-only outputs; onFormEntry writes them,
        // starting each as MULTI (description blank) until a query narrows them to one value.
        efStoloc = segDef.createEntryField("stoloc","LblStoloc");
        efStoloc.setEnabled(false);
        efStoloc.setVisible(true);
        efStoloc.setEntryRequired(false);
        efDsplod = segDef.createEntryField("dsplod","LblDsplod");
        efDsplod.setEnabled(false);
        efDsplod.setVisible(true);
        efDsplod.setEntryRequired(false);
        efPrtnum = segDef.createEntryField("prtnum","LblPrtnum");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);
        actPrtnum = new PrtnumActions();
        efPrtnum.addWidgetAction(actPrtnum);
        efLngdsc = segDef.createEntryField("lngdsc");
        efLngdsc.setEnabled(false);
        efLngdsc.setVisible(true);
        efLngdsc.setEntryRequired(false);
        // The load number is the one enabled, required field, so the operator must scan a load
        // before the form can be left; LodnumActions checks that scan.
        efLodnum = segDef.createEntryField("lodnum","LblLodnum");
        efLodnum.setEnabled(true);
        efLodnum.setVisible(true);
        efLodnum.setEntryRequired(true);
        actLodnum = new LodnumActions();
        efLodnum.addWidgetAction(actLodnum);
        // The indicator holds a fixed "*" and starts hidden; setPrtnumIndicator shows it only when
        // the part number is too long for its field.
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        // The item detail command stays off screen but can still be triggered through its bound
        // key.
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
        // The stock cancel command is removed so that the back key goes through FkeyBackCommand,
        // which has to clean up pallet and list-pick state before leaving.
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        // Cached once per form instance, so a change to these globals while this form is open is
        // not seen by the back command.
        whId = display.getVariable("global.wh_id");
		devCode = display.getVariable("global.devcod");
		
        log.trace("Succesfully instantiated [" + getClass().getName() + "] form class.");
    }

    /**
     * Shows the form built in the constructor; the widget actions registered there supply its
     * entry, field and exit behaviour.
     */
    public void run() throws XInvalidState,XInvalidRequest,XInvalidArg,XFailedRequest,XFormAlreadyOnStack
    {
        frmMain.interact();
    }

    /**
     * Back key handler: it resets pallet mode and, when this form was reached from
     * UNDIR_LIST_PICK, releases the device's picks and the current work before going back.
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack","FkeyBack","lblFkeyBack",'1');
        }

        /**
         * Ends in one of two ways: any MOCA error except no-rows-affected in the UNDIR_LIST_PICK
         * branch shows the error and returns, leaving this form open; every other path reaches
         * formBack at the end.
         */
        public void execute(IContainer _container) throws XFormAlreadyOnStack, NullPointerException, ClassNotFoundException, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
        	// Holds whichever follow-on form the UNDIR_LIST_PICK branch starts.
        	AFormLogic newFrm = null;
        	MocaResults rs = session.getGlobalMocaResults();
        	
        	// When a pallet is set, clear the pallet_id and pallet_loc
        	// fields and enable the prtnum field again.
        	if (CMtfUtil.length(efPalletId) == 1)
        	{
        	    efPalletId.clear();
        	    efPalletLoc.clear();
        	    // The part field is enabled again but stays optional, the same reset onFormExit
        	    // does after a pallet pickup.
        	    efPrtnum.setEnabled(true);
        	    efPrtnum.setVisible(true);
        	    efPrtnum.setEntryRequired(false);
        	}
            
        	// Return to the previous form when the last form was PICKUP_A
        	if(CMtfUtil.verifyLastForm(display,"PICKUP_A") == 0)
        	{
        	    // Execution continues past this call, so the UNDIR_LIST_PICK check below still
        	    // runs.
        	    frmMain.formReturn();
        	}
        	
        	// Coming from UNDIR_LIST_PICK: deassign the device's picks,
        	// nack the work and go back to the list pick flow
			IForm frm = display.getPreviousFormOnStack();
			// The previous form may be absent, so it is null-checked before its identifier is
			// read.
			if (frm != null && frm.getIdentifier().equals("UNDIR_LIST_PICK")) 
			{
				try 
				{
					// rs is cleared before each call, so if the call throws it stays null and no
					// result from an earlier query is read by mistake.
					rs = null;

					// Uses the cached devCode and whId rather than reading the globals again.
					rs = session.executeDSQL("deassign user from picks "
							+ "    where devcod = '" + devCode + "'"
							+ "      and wh_id = '" + whId + "'");
				} 
				catch (MocaException e) 
				{
					// No rows affected only means the device had no picks assigned, so it is
					// tolerated; any other error stops the back action with this form still open.
					if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED)
					{
						frmMain.displayErrorMessage();
						return;
					}
				}

				// The request number comes from the work-queue object shared through the WMDMTF
				// global map entry; the value "0" sends it to the database lookup below.
				String reqNum = wmdMtf.getWrkQue().getReqNum();
				String listId = display.getVariable("UNDIR_LIST_PICK.list_id");
				// The lookup needs a list id, so when UNDIR_LIST_PICK.list_id is empty a reqNum of
				// "0" is passed on to the nack as is.
				if (!(listId.isEmpty())) 
				{
					// The list id is stored in the hidden field because the query below reads it
					// back from there.
					efListId.setText(listId);

					if (reqNum.equals("0")) 
					{

						try 
						{
							rs = null;

							// Finds the request number of the list's work in ACK status; when the
							// query returns several rows only the first row's reqnum is used.
							rs = session
									.executeDSQL(" [select reqnum "
											+ "    from wrkque "
											+ "   where list_id = '"
											+ efListId.getText()
											+ "'"
											+ "     and wrksts  = '"
											+ "ACK"
											+ "'"
											+ "     and wh_id   = '"
											+ whId
											+ "']");
						} 
						catch (MocaException e) 
						{
							// As with the deassign, only no-rows-affected is tolerated; in that
							// case rs stays null and reqNum keeps its current value.
							if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED)
							{
								frmMain.displayErrorMessage();
								return;
							}
						}

						// Example: work in status ACK for the list yields one row, so reqNum
						// becomes that row's reqnum; no such work leaves reqNum at "0", and the
						// nack still runs.
						if (rs != null) 
						{
							if (rs.next()) 
							{
								reqNum = rs.getString("reqnum");
							}
						}
					}
				}

				try 
				{
					rs = null;

					// Puts the work with this request number back through process work nack; the
					// same no-rows tolerance applies.
					rs = session.executeDSQL("process work nack "
							+ "  where reqnum = '" + reqNum + "' "
							+ "    and wh_id  = '" + whId + "'");

				} 
				catch (MocaException e) 
				{
					if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED)
					{
						frmMain.displayErrorMessage();
						return;
					}
				}

				// These UNDIR_LIST_PICK variables are cleared so the next list pick starts without
				// this list's id, work list id or pick mode.
				display.clearField("UNDIR_LIST_PICK.list_id");
				display.clearField("UNDIR_LIST_PICK.wrklst_id");
				display.clearField("UNDIR_LIST_PICK.pckmod");

				// In directed mode control goes to the form named by UNDIR_LIST_PICK.back_form;
				// otherwise a fresh UNDIR_LIST_PICK is started.
				if (display.getVariable("global.directed_mode").equals(
						"Y")) 
				{
					// back_form is not cleared above, so it must still hold a form identifier that
					// createFormLogic accepts.
					newFrm = display
							.createFormLogic(display
									.getVariable("UNDIR_LIST_PICK.back_form"));
					newFrm.run();
				} 
				else 
				{
					newFrm = display.createFormLogic("UNDIR_LIST_PICK");
					newFrm.run();
				}
			}
			// Reached after the UNDIR_LIST_PICK branch as well, once any follow-on form's run call
			// has returned.
			frmMain.formBack();
        }
    }

    /**
     * Item detail key handler: it starts a new LOAD_PICKUP seeded with pallet values, then
     * ITEM_DETAIL for the part shown on this screen.
     */
    private class FkeyItmDtlCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;
        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl","FkeyItmDtl","lblFkeyItmDtl",'2');
        }

        /**
         * The part values are read from this instance's fields after the inner LOAD_PICKUP run
         * returns, so they are whatever this form showed when the key was pressed.
         */
        public void execute(IContainer _container) throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            // The variable names match this form's hidden pallet_id and pallet_loc fields; seeding
            // them puts the new LOAD_PICKUP instance in the pallet branch of onFormEntry, which
            // shows these values as load and location and hides the part.
            display.setVariable("LOAD_PICKUP.pallet_id","----");
            display.setVariable("LOAD_PICKUP.pallet_loc","1CASA103");
            // A separate LOAD_PICKUP instance is created; this one stays on the stack underneath
            // it.
            AFormLogic  newFrm =
                display.createFormLogic("LOAD_PICKUP");
            newFrm.run();
            // ITEM_DETAIL is created only after the inner LOAD_PICKUP run call has returned; its
            // inputs are set before it runs.
            newFrm = display.createFormLogic("ITEM_DETAIL");
            display.setVariable("ITEM_DETAIL.prt_num",efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id",efPrtClientId.getText());
            newFrm.run();
        }
    }

    /**
     * Recomputes the overflow indicator whenever focus leaves the part field, so the "*" keeps up
     * with the text.
     */
    private class PrtnumActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef)throws Exception
        {
            setPrtnumIndicator();
            return true;
        }
    }

    /**
     * Validates the scanned load number; the branch depends on whether the form is in pallet mode.
     */
    private class LodnumActions extends CWidgetActionAdapter
    {
        /**
         * Clearing on entry makes each visit start empty, so a rejected or earlier scan is never
         * validated again by accident.
         */
        public boolean onFieldEntry(IInteractiveWidget _ef)throws Exception
        {
            efLodnum.clear();
            return true;
        }

        /**
         * Returns through CMtfUtil.reenter on a rejected scan and true otherwise; a
         * CMtfUtil.length result other than 1 or 0 for pallet_id skips both checks and accepts the
         * scan.
         */
        public boolean onFieldExit(IInteractiveWidget _ef)throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Pallet branch: the scan is checked only against the pallet id given to this form,
            // with no database call.
            if (CMtfUtil.length(efPalletId) == 1 )
            {
                // When verify reports 0 for the scanned value against the pallet id, the operator
                // must acknowledge errInvalidLodnum and scan again.
                if (CMtfUtil.verify(efPalletId.getText(),efLodnum.getText()) == 0)
                {
                    frmMain.promptMessageAnyKey("errInvalidLodnum");
                    return CMtfUtil.reenter("");
                }
            }
            else if (CMtfUtil.length(efPalletId) == 0 )
            {
                // List branch: the server command checks that the load belongs to the uncompleted
                // list in this warehouse.
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Every value is passed through escapeQuotes so that a quote in the list id,
                    // warehouse or scan stays inside its literal; the into-list names the hidden
                    // junk and temp_flg fields, and onFormExit reads temp_flg.
                    rs = session.executeDSQL("validate loads for uncompleted list into " +
                                             ":junk, :junk, :temp_flg where list_id = " +
                                             "'" + escapeQuotes(efListId.getText()) + "' and wh_id = " +
                                             "'" + escapeQuotes(display.getVariable("global.wh_id")) + "' " +
                                             "and lodnum = '" + escapeQuotes(efLodnum.getText()) + "'");
                }
                catch(MocaException e)
                {
                    // Any MOCA error, including no rows, counts as a rejection here.
                    retStatus = e.getErrorCode();
                }

                if (retStatus != 0)
                {
                    // The error is shown, then the field is cleared so the operator re-enters a
                    // fresh scan.
                    frmMain.displayErrorMessage();
                    efLodnum.clear();
                    return CMtfUtil.reenter("");
                }
                else if (retStatus == 0)
                {
                    if (rs != null)
                    {
                        if (retStatus == 0)
                        {
                            // On success the command's results are taken through
                            // CMtfUtil.getResults and the global result set is re-read; the
                            // returned status is not checked afterwards.
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Form-level handlers: entry fills the screen from the list or pallet, and exit moves the
     * scanned load and decides which form comes next.
     */
    private class LoadPickupActions extends CWidgetActionAdapter
    {
        /**
         * Always returns true. The order matters: defaults first, then the pallet or list source,
         * then queries that overwrite a default only when they narrow it to one value.
         */
        public boolean onFormEntry(IForm _frm)throws Exception
        {
            // Both variables start from the global result set; each query below sets them to null
            // before it runs.
            MocaResults rs = session.getGlobalMocaResults();
            MocaResults rsItem = session.getGlobalMocaResults();
            int retStatus = 0;
            // MULTI is the shown value for any field that no query narrows to a single row, so a
            // list that spans two locations keeps showing MULTI for location.
            efStoloc.setText("MULTI");
            efDsplod.setText("MULTI");
            efPrtnum.setText("MULTI");
            // temp_flg is reset to "0" on every entry, so a value from an earlier scan cannot
            // trigger the bulk-picked prompt in onFormExit.
            efTempFlg.setText("0");
            efListId.setText("");
            efLngdsc.setText("");
            efLodnum.setText("");
            // List mode copies the list id from UNDIR_LIST_PICK only when CMtfUtil.length reports
            // 1 for it; otherwise list_id stays blank and all queries are skipped.
            if (CMtfUtil.length(efPalletId) == 0 )
            {
                if (CMtfUtil.length(display.getVariable("UNDIR_LIST_PICK.list_id")) == 1)
                {
                    efListId.setText(display.getVariable("UNDIR_LIST_PICK.list_id"));
                }
            }
            else if (CMtfUtil.length(efPalletId) == 1 )
            {
                // Pallet mode shows the pallet id as the load and the pallet location as the
                // location, and hides the part because a pallet is not narrowed to one part here.
                efDsplod.setText(efPalletId.getText());
                efStoloc.setText(efPalletLoc.getText());
                efPrtnum.setVisible(false);
            }
            // Every query below depends on a list id, so pallet mode with no list id leaves the
            // screen as set above.
            if (CMtfUtil.length(efListId.getText()) == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    // First pass: distinct load and location pairs for the list's work, restricted
                    // to areas with praflg, shpflg and rdtflg 0 and pdflg 1. The union covers work
                    // joined to inventory by wrkref and work joined by subnum.
                    rs = session.executeDSQL( "[select distinct invlod.lodnum, "+
                                                               "        invlod.stoloc " +
                                                               "   from pckwrk_view ," +
                                                               "        invlod " +
                                                               "   join locmst " +
                                                               "     on locmst.stoloc  = invlod.stoloc " +
                                                               "    and locmst.wh_id   = invlod.wh_id " +
                                                               "   join aremst " +
                                                               "     on aremst.arecod  = locmst.arecod " +
                                                               "    and aremst.wh_id   = locmst.wh_id " +
                                                               "   join invsub " +
                                                               "     on invlod.lodnum  = invsub.lodnum " +
                                                               "   join invdtl  " +
                                                               "     on invsub.subnum  = invdtl.subnum " +
                                                               "  where pckwrk_view.appqty <= pckwrk_view.pckqty " +
                                                               "    and pckwrk_view.wrkref = invdtl.wrkref " +
                                                               "    and aremst.praflg  = 0 " +
                                                               "    and aremst.shpflg  = 0 " +
                                                               "    and aremst.rdtflg  = 0 " +
                                                               "    and aremst.pdflg  =  1" +
                                                               "    and pckwrk_view.list_id = '" +
                                                               efListId.getText() + "' "+
                                                               "    and pckwrk_view.wh_id = '" +
                                                               display.getVariable("global.wh_id") + "' " +
                                                               " union " +
                                                               " select distinct invlod.lodnum, " +
                                                               "        invlod.stoloc " +
                                                               "   from pckwrk_view ," +
                                                               "        invlod " +
                                                               "   join locmst " +
                                                               "     on locmst.stoloc = invlod.stoloc " +
                                                               "    and locmst.wh_id = invlod.wh_id " +
                                                               "   join aremst " +
                                                               "     on aremst.arecod = locmst.arecod " +
                                                               "    and aremst.wh_id = locmst.wh_id " +
                                                               "   join invsub " +
                                                               "     on invlod.lodnum = invsub.lodnum " +
                                                               "   join invdtl  " +
                                                               "     on invsub.subnum = invdtl.subnum " +
                                                               "  where pckwrk_view.appqty <= pckwrk_view.pckqty " +
                                                               "    and pckwrk_view.subnum = invdtl.subnum " +
                                                               "    and aremst.praflg = 0 " +
                                                               "    and aremst.shpflg = 0 " +
                                                               "    and aremst.rdtflg = 0 " +
                                                               "    and aremst.pdflg =  1" +
                                                               "    and pckwrk_view.list_id = '" +
                                                               efListId.getText() + "' " +
                                                               "    and pckwrk_view.wh_id = '" +
                                                               display.getVariable("global.wh_id") +
                                                               "']");
                    // Moves to the first row so the single-row case below can read lodnum and
                    // stoloc without another call.
                    rs.next();
                }
                catch(MocaException e)
                {
                    // Any error here, including an empty result, sends control to the else branch,
                    // which runs the three broader per-column queries.
                    retStatus = e.getErrorCode();
                }
                // Success with several rows leaves every shown field at MULTI, but the two flags
                // below are still set.
                if (retStatus == 0)
                {
                    if (rs != null)
                    {
                        // Example: two distinct load and location pairs give "2", so the fields
                        // stay MULTI; one pair gives "1" and fills them.
                        efNumrows.setText(Integer.toString(rs.getRowCount()));
                    }
                    else
                    {
                        efNumrows.setText(Integer.toString(0));
                    }
                    // These flags are written into the UNDIR_LIST_PICK and PICKUP_A variable
                    // spaces only on this successful first pass, never in the fallback branch.
                    display.setVariable("UNDIR_LIST_PICK.assetPickedFlg","1");
                    display.setVariable("PICKUP_A.partial_pck_flg","1");
                    // Only a match with "1" fills the load and location from the current row,
                    // which is the first row because of the earlier rs.next().
                    if (CMtfUtil.compare(efNumrows.getText(),"1") == 0)
                    {
                        efDsplod.setText(rs.getString("lodnum"));
                        efStoloc.setText(rs.getString("stoloc"));
                        try
                        {
                            rsItem = null;
                            retStatus = 0;
                            // Finds the part numbers held on that load at that location; rsItem is
                            // reset first so a failed call leaves it null.
                            rsItem = session.executeDSQL("[select invdtl.prtnum, " +
                                                                       "        invdtl.prt_client_id " +
                                                                       "   from invdtl " +
                                                                       "   join invsub " +
                                                                       "     on invsub.subnum  = invdtl.subnum " +
                                                                       "   join invlod  " +
                                                                       "     on invlod.lodnum  = invsub.lodnum " +
                                                                       "  where invlod.lodnum = '" + efDsplod.getText()  + "'" +
                                                                       "    and invlod.stoloc   = '" + efStoloc.getText() + "']" );
                            // Positions on the first row; the row-count check below decides
                            // whether the values are used.
                            rsItem.next();
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        // Exactly one part row fills the part and client; zero or several rows
                        // leave MULTI, and the description stays blank.
                        if (rsItem != null && rsItem.getRowCount() == 1)
                        {
                            efPrtnum.setText(rsItem.getString("prtnum"));
                            // The indicator is set right after the part text changes and before
                            // the description lookup.
                            setPrtnumIndicator();
                            efPrtClientId.setText(rsItem.getString("prt_client_id"));
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // Looks up the long description in the operator's locale through a
                                // left join, so a part with no prtdsc row in that locale still
                                // returns its row.
                                rs = session.executeDSQL("  [select lngdsc " +
                                                                        "     from prtmst_view " +
                                                                        "  left outer join prtdsc " +
                                                                        "    on prtdsc.colnam='prtnum|prt_client_id|wh_id_tmpl' " +
                                                                        "   and prtdsc.colval=/*=varchar(*/nvl(prtmst_view.prtnum,rtrim(' '))||'|'||" +
                                                                        "nvl(prtmst_view.prt_client_id,rtrim(' ')) ||'|'||nvl(prtmst_view.wh_id_tmpl,rtrim(' '))/*=)*/" +
                                                                        "   and prtdsc.locale_id = '" + display.getVariable("global.locale_id") + "'" +
                                                                        " where prtmst_view.prtnum = '" + efPrtnum.getText() + "'" +
                                                                        "   and prtmst_view.prt_client_id = '" + efPrtClientId.getText() + "'" +
                                                                        "   and prtmst_view.wh_id = '" + display.getVariable("global.wh_id") + "']" );
                                rs.next();
                                // The description is read straight from the first row; if the
                                // lookup throws, the description stays blank.
                                efLngdsc.setText(rs.getString("lngdsc"));
                            }
                            catch(MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                        }
                    }
                }
                else
                {
                    // Fallback when the first pass failed: three separate queries narrow location,
                    // load and part on their own. They drop the pdflg condition and add
                    // invlod.stoloc = pckwrk_view.srcloc.
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Distinct source locations for the list's work, built with the same
                        // two-part union as the first pass.
                        rs = session.executeDSQL("[select distinct invlod.stoloc "+
                                                                   "   from pckwrk_view , " +
                                                                   "        invlod " +
                                                                   "   join locmst " +
                                                                   "     on locmst.stoloc  = invlod.stoloc " +
                                                                   "    and locmst.wh_id   = invlod.wh_id " +
                                                                   "   join aremst " +
                                                                   "     on aremst.arecod  = locmst.arecod " +
                                                                   "    and aremst.wh_id   = locmst.wh_id " +
                                                                   "   join invsub " +
                                                                   "     on invlod.lodnum  = invsub.lodnum " +
                                                                   "   join invdtl " +
                                                                   "     on invsub.subnum  = invdtl.subnum " +
                                                                   "  where pckwrk_view.appqty <=  pckwrk_view.pckqty " +
                                                                   "    and pckwrk_view.wrkref = invdtl.wrkref " +
                                                                   "    and aremst.praflg = 0 " +
                                                                   "    and aremst.shpflg = 0 " +
                                                                   "    and aremst.rdtflg = 0 " +
                                                                   "    and invlod.stoloc = pckwrk_view.srcloc " +
                                                                   "    and pckwrk_view.list_id = '" + efListId.getText() + "' " +
                                                                   "    and pckwrk_view.wh_id = '" + display.getVariable("global.wh_id") + "' " +
                                                                   "union " +
                                                                   " select distinct invlod.stoloc " +
                                                                   "   from pckwrk_view , " +
                                                                   "        invlod " +
                                                                   "   join locmst " +
                                                                   "     on locmst.stoloc = invlod.stoloc " +
                                                                   "    and locmst.wh_id = invlod.wh_id " +
                                                                   "   join aremst " +
                                                                   "     on aremst.arecod = locmst.arecod " +
                                                                   "    and aremst.wh_id = locmst.wh_id " +
                                                                   "   join invsub " +
                                                                   "     on invlod.lodnum = invsub.lodnum " +
                                                                   "   join invdtl " +
                                                                   "     on invsub.subnum = invdtl.subnum " +
                                                                   "  where pckwrk_view.appqty <= " +
                                                                   " pckwrk_view.pckqty " +
                                                                   "    and pckwrk_view.subnum = invdtl.subnum " +
                                                                   "    and aremst.praflg = 0 " +
                                                                   "    and aremst.shpflg = 0 " +
                                                                   "    and aremst.rdtflg = 0 " +
                                                                   "    and invlod.stoloc = pckwrk_view.srcloc " +
                                                                   "    and pckwrk_view.list_id = '" + efListId.getText() + "' " +
                                                                   "    and pckwrk_view.wh_id = '" + display.getVariable("global.wh_id") + "']" );
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    // A failure shows the error but does not stop the load and part queries below.
                    if (retStatus != 0)
                    {
                        frmMain.displayErrorMessage();
                    }
                    else if (retStatus == 0)
                    {
                        if (rs != null)
                        {
                            if (retStatus == 0)
                            {
                                // Results are taken through CMtfUtil.getResults and rs is replaced
                                // by the session's global results; that object's row count drives
                                // numrows.
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }
                        }
                        if (rs != null)
                        {
                            // efNumrows is overwritten by each fallback query, so after this
                            // branch it holds the count from the last query that succeeded.
                            efNumrows.setText(Integer.toString(rs.getRowCount()));
                        }
                        else
                        {
                            efNumrows.setText(Integer.toString(0));
                        }
                        // One distinct location fills the location; otherwise it stays MULTI.
                        if (CMtfUtil.compare(efNumrows.getText(),"1") == 0)
                        {
                            efStoloc.setText(CMtfUtil.getValue(rs,"stoloc"));
                        }
                    }

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Distinct load numbers for the list's work at their source locations; a
                        // single row fills the shown load.
                        rs = session.executeDSQL("[select distinct invlod.lodnum "+
                                                                   "   from pckwrk_view , " +
                                                                   "        invlod " +
                                                                   "   join locmst " +
                                                                   "     on locmst.stoloc  = invlod.stoloc " +
                                                                   "    and locmst.wh_id   = invlod.wh_id " +
                                                                   "   join aremst " +
                                                                   "     on aremst.arecod  = locmst.arecod " +
                                                                   "    and aremst.wh_id   = locmst.wh_id " +
                                                                   "   join invsub " +
                                                                   "     on invlod.lodnum  = invsub.lodnum " +
                                                                   "   join invdtl  " +
                                                                   "     on invsub.subnum  = invdtl.subnum " +
                                                                   "  where pckwrk_view.appqty <=  pckwrk_view.pckqty " +
                                                                   "    and pckwrk_view.wrkref = invdtl.wrkref " +
                                                                   "    and aremst.praflg  = 0 " +
                                                                   "    and aremst.shpflg  = 0 " +
                                                                   "    and aremst.rdtflg  = 0 " +
                                                                   "    and invlod.stoloc = pckwrk_view.srcloc " +
                                                                   "    and pckwrk_view.list_id = '" + efListId.getText() + "' " +
                                                                   "    and pckwrk_view.wh_id = '" + display.getVariable("global.wh_id") + "' " +
                                                                   "union " +
                                                                   " select distinct invlod.lodnum " +
                                                                   "   from pckwrk_view , " +
                                                                   "        invlod " +
                                                                   "   join locmst " +
                                                                   "     on locmst.stoloc = invlod.stoloc " +
                                                                   "    and locmst.wh_id = invlod.wh_id " +
                                                                   "   join aremst " +
                                                                   "     on aremst.arecod = locmst.arecod " +
                                                                   "    and aremst.wh_id = locmst.wh_id " +
                                                                   "   join invsub " +
                                                                   "     on invlod.lodnum = invsub.lodnum " +
                                                                   "   join invdtl  " +
                                                                   "     on invsub.subnum = invdtl.subnum " +
                                                                   "  where pckwrk_view.appqty <= " +
                                                                   " pckwrk_view.pckqty " +
                                                                   "    and pckwrk_view.subnum = invdtl.subnum " +
                                                                   "    and aremst.praflg = 0 " +
                                                                   "    and aremst.shpflg = 0 " +
                                                                   "    and aremst.rdtflg = 0 " +
                                                                   "    and invlod.stoloc = pckwrk_view.srcloc " +
                                                                   "    and pckwrk_view.list_id = '" + efListId.getText() + "' " +
                                                                   "    and pckwrk_view.wh_id  = '" + display.getVariable("global.wh_id") + "']" );
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0)
                    {
                        frmMain.displayErrorMessage();
                    }
                    else if (retStatus == 0)
                    {
                        if (rs != null)
                        {
                            if (retStatus == 0)
                            {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }
                        }
                        if (rs != null)
                        {
                            efNumrows.setText(Integer.toString(rs.getRowCount()));
                        }
                        else
                        {
                            efNumrows.setText(Integer.toString(0));
                        }
                        // One distinct load fills the load; otherwise it stays MULTI, and the
                        // operator must still scan one.
                        if (CMtfUtil.compare(efNumrows.getText(),"1") == 0)
                        {
                            efDsplod.setText(CMtfUtil.getValue(rs,"lodnum"));
                        }
                    }

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Distinct part and client pairs for the list's work; a single pair fills
                        // the part and starts the description lookup.
                        rs = session.executeDSQL("[select distinct invdtl.prtnum," +
                                                                   "        invdtl.prt_client_id " +
                                                                   "   from pckwrk_view , " +
                                                                   "        invlod " +
                                                                   "   join locmst  " +
                                                                   "     on locmst.stoloc  = invlod.stoloc " +
                                                                   "    and locmst.wh_id   = invlod.wh_id  " +
                                                                   "   join aremst " +
                                                                   "     on aremst.arecod  = locmst.arecod " +
                                                                   "    and aremst.wh_id   = locmst.wh_id " +
                                                                   "   join invsub " +
                                                                   "     on invlod.lodnum  = invsub.lodnum " +
                                                                   "   join invdtl " +
                                                                   "     on invsub.subnum  = invdtl.subnum  " +
                                                                   "  where pckwrk_view.appqty <=  pckwrk_view.pckqty " +
                                                                   "    and pckwrk_view.wrkref = invdtl.wrkref " +
                                                                   "    and aremst.praflg = 0 " +
                                                                   "    and aremst.shpflg = 0 " +
                                                                   "    and aremst.rdtflg = 0 " +
                                                                   "    and invlod.stoloc = pckwrk_view.srcloc " +
                                                                   "    and pckwrk_view.list_id = '" + efListId.getText() + "'" +
                                                                   "    and pckwrk_view.wh_id = '" + display.getVariable("global.wh_id") + "'" +
                                                                   " union " +
                                                                   " select distinct invdtl.prtnum," +
                                                                   "        invdtl.prt_client_id " +
                                                                   "   from pckwrk_view , " +
                                                                   "        invlod " +
                                                                   "   join locmst  " +
                                                                   "     on locmst.stoloc = invlod.stoloc " +
                                                                   "    and locmst.wh_id = invlod.wh_id  " +
                                                                   "   join aremst " +
                                                                   "     on aremst.arecod = locmst.arecod " +
                                                                   "    and aremst.wh_id = locmst.wh_id " +
                                                                   "   join invsub " +
                                                                   "     on invlod.lodnum = invsub.lodnum " +
                                                                   "   join invdtl " +
                                                                   "     on invsub.subnum = invdtl.subnum  "+
                                                                   "  where pckwrk_view.appqty  <= " +
                                                                   " pckwrk_view.pckqty " +
                                                                   "    and pckwrk_view.subnum = invdtl.subnum " +
                                                                   "    and aremst.praflg = 0 " +
                                                                   "    and aremst.shpflg = 0 " +
                                                                   "    and aremst.rdtflg = 0 " +
                                                                   "    and invlod.stoloc = pckwrk_view.srcloc " +
                                                                   "    and pckwrk_view.list_id = '" + efListId.getText() + "'" +
                                                                   "    and pckwrk_view.wh_id = '" + display.getVariable("global.wh_id") + "']" );
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0)
                    {
                        frmMain.displayErrorMessage();
                    }
                    else if (retStatus == 0)
                    {
                        if (rs != null)
                        {
                            if (retStatus == 0)
                            {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }
                        }
                        if (rs != null)
                        {
                            efNumrows.setText(Integer.toString(rs.getRowCount()));
                        }
                        else
                        {
                            efNumrows.setText(Integer.toString(0));
                        }
                        // Example: every pick on the list is for one part, so one row gives "1",
                        // and the part, its indicator, the client and the description are filled.
                        if (CMtfUtil.compare(efNumrows.getText(),"1") == 0)
                        {
                            efPrtnum.setText(CMtfUtil.getValue(rs,"prtnum"));
                            setPrtnumIndicator();
                            efPrtClientId.setText(CMtfUtil.getValue(rs,"prt_client_id"));
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // The into-target lngdsc matches the description field's name;
                                // results are taken through CMtfUtil.getResults, not read from rs
                                // directly.
                                rs = session.executeDSQL("[select lngdsc into :lngdsc" +
                                                                         "                                           from prtmst_view" +
                                                                         "                                      left outer join prtdsc" +
                                                                         "                                        on prtdsc.colnam='prtnum|prt_client_id|wh_id_tmpl'" +
                                                                         "                                       and prtdsc.colval=/*=varchar(*/nvl(prtmst_view.prtnum,rtrim(' '))||'|'||" +
                                                                         "nvl(prtmst_view.prt_client_id,rtrim(' ')) ||'|'||nvl(prtmst_view.wh_id_tmpl,rtrim(' '))/*=)*/" +
                                                                         "                                       and prtdsc.locale_id = '" + display.getVariable("global.locale_id") +
                                                                         "'                                     where prtmst_view.prtnum = '" + efPrtnum.getText() +
                                                                         "'                                       and prtmst_view.prt_client_id = '" + efPrtClientId.getText() +
                                                                         "'                                      and prtmst_view.wh_id = '" + display.getVariable("global.wh_id") + "']" );
                            }
                            catch(MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            // A lookup error is only recorded; the description stays blank and
                            // entry still finishes.
                            if (retStatus == 0)
                            {
                                if (rs != null)
                                {
                                    if (retStatus == 0)
                                    {
                                        retStatus = CMtfUtil.getResults(display);
                                        rs = session.getGlobalMocaResults();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Entry always finishes with true, whatever the query outcomes, so the form opens even
            // when every field shows MULTI.
            return true;
        }

        /**
         * Runs after a valid load scan: it warns about bulk-picked content, moves the load to the
         * device, then picks the next form from whether the list still has loads. Returns true
         * only when the previous form is LOCATION_DISPLAY and no loads remain; every other path
         * returns false.
         */
        public boolean onFormExit(IForm _frm)throws Exception
        {
            AFormLogic newFrm = null;
            int retStatus = 0;
            // A temp_flg of "1" from the scan validation leads to a message the operator must
            // acknowledge; the message line is reset afterwards.
            if (CMtfUtil.verify(efTempFlg.getText(),"1") == 1)
            {
                frmMain.promptMessageAnyKey("stsLodContBulkPickedInv");
                frmMain.resetMessageLine();
            }
            try
            {
                retStatus = 0;
                // The destination location is the device code, so the load travels with the
                // device; the activity code comes from INIT_POLICIES and the operation code from
                // the shared work queue. Every value is quote-escaped.
                session.executeDSQL("move inventory " +
                                    "  where lodnum = '" + escapeQuotes(efLodnum.getText()) + "' " +
                                    "    and dstloc = '" + escapeQuotes(display.getVariable("global.devcod")) + "' " +
                                    "    and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                    "    and actcod = '" + escapeQuotes(display.getVariable("INIT_POLICIES.active_actcod")) + "'" +
                                    "    and oprcod = '" + escapeQuotes(wmdMtf.getWrkQue().getOprCod()) + "'");
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            // A move failure is shown but does not stop the steps below.
            if (retStatus != 0)
            {
                frmMain.displayErrorMessage();
            }
            // Pallet mode resets the pallet fields and part field the same way the back key does,
            // then returns or goes back.
            if (CMtfUtil.length(efPalletId) == 1)
            {
                efLodnum.clear();
                efPalletId.clear();
                efPalletLoc.clear();
                efPrtnum.setEnabled(true);
                efPrtnum.setVisible(true);
                efPrtnum.setEntryRequired(false);
                if (CMtfUtil.verifyLastForm(display,"PICKUP_A") == 0)
                {
                    frmMain.formReturn();
                }
                // The code continues after this call, so the list lookup below still runs with the
                // current list id.
                frmMain.formBack();
            }
            try
            {
                retStatus = 0;
                // Checks whether the list still has uncompleted loads; only the error code is
                // used, not the rows.
                session.executeDSQL("list loads for uncompleted list where list_id = '" +
                                    efListId.getText() + "' and wh_id = '" + display.getVariable("global.wh_id") + "'");
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            // -1403: no loads left on the list
            if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)  
            {
                // When the list is done and this form was opened from LOCATION_DISPLAY, the exit
                // ends here without starting UNDIR_LIST_PICK.
                if (display.getPreviousFormOnStack().getIdentifier().equals(
                        "LOCATION_DISPLAY") )
                {
                    return true;
                }
                // Pick mode defaults to "0" and becomes "1" only when the work type is K and the
                // operation code is RLPCK.
                display.setVariable("UNDIR_LIST_PICK.pckmod","0");
                if ( (display.getVariable("UNDIR_LIST_PICK.wrktyp").equals(
                                "K")) &&
                     (wmdMtf.getWrkQue().getOprCod().equals(
                         "RLPCK")) )
                {
                    display.setVariable("UNDIR_LIST_PICK.pckmod","1");
                }  
                // The scanned load becomes the to-id, and the list id becomes the work list id, on
                // the waiting UNDIR_LIST_PICK form; both are locked so they cannot be changed
                // there.
                display.getEntryField("UNDIR_LIST_PICK.to_id").
                        setText(efLodnum.getText());

                display.getEntryField("UNDIR_LIST_PICK.to_id").
                        setEnabled(false);

                display.getEntryField("UNDIR_LIST_PICK.wrklst_id").
                    	setText(efListId.getText());

                display.getEntryField("UNDIR_LIST_PICK.wrklst_id").
                        setEnabled(false);

                // Marks that UNDIR_LIST_PICK is being started from this form.
                display.setVariable("UNDIR_LIST_PICK.from_load_pickup", "1");

                newFrm = display.createFormLogic("UNDIR_LIST_PICK");

                // Any MOCA error other than no-rows or success falls through both branches, so no
                // follow-on form starts and the exit returns false.
                newFrm.run();
            }
            else if (retStatus == 0)
            {
                // Loads remain on the list: the field is cleared and a fresh LOAD_PICKUP runs,
                // whose onFormEntry queries the list again for the next load.
                efLodnum.clear();
                newFrm = display.createFormLogic("LOAD_PICKUP");
                newFrm.run();
            }
            return false;
        }
    }

    // Doubles single quotes so a value stays inside its quoted literal
    private static String escapeQuotes(String value)
    {
        // Example: a scan of AB'12 becomes AB''12 inside the quoted literal; null is returned
        // unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    // Shows the indicator when the part number is wider than its field
    private void setPrtnumIndicator()
    {
        // Compares the text length with the field width. Example: a width of 10 and a 14-character
        // part number show the "*"; a 10-character one hides it.
        if (efPrtnum.getText().length() > efPrtnum.getWidth())
        {
            efPrtnumInd.setVisible(true);
        }
        else
        {
            efPrtnumInd.setVisible(false);
        }
    }

	/**
	 * Used by the constructor to trace that the form class was created.
	 */
	private static final Logger log = Logger.getLogger(LoadPickup.class);
}

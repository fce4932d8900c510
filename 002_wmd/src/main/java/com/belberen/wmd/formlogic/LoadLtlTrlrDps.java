/*
 * Runs one handheld RF form that deposits loads onto LTL trailers, one load per pass. On each
 * entry it asks the server for the next load to deposit from the device's location, then fills the
 * fields and picks between single-scan mode and confirmation-scan mode from the
 * INIT_POLICIES.issglscnlodenabled variable. The user enters a destination, and a load scan is
 * also needed outside single-scan mode. On exit the load is either assigned to a trailer and
 * loaded, or moved to a staging lane, according to the area's shipping-dock flag. Configured
 * GET_SERVICES exit points then run, and the form restarts itself for the next load. When the
 * server reports no rows left, it removes the vehicle load limit override and opens LOAD_LTL_TRLR.
 * The inner handlers share curLoad, lblMany, isSingleLoadMany, dockDoorFlag and the notes keys, so
 * each handler relies on the values the others left behind.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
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
import com.belberen.wmd.mtfutil.COrderNotesDsp;
import com.belberen.wmd.mtfutil.CVehLodLimit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class LoadLtlTrlrDps extends AFormLogic{

    public boolean formReturn;
    public IWidgetActionValidator actLoadLtlTrlrDps;
    public IFormSegment segDef;
    public IEntryField efSCAC;
    public IEntryField efDock;
    public IEntryField efTrlrId;
    public IEntryField efTrlrNum;
    public IEntryField efDstLoc;
    public IEntryField efLodnum;
    public IEntryField efScanLodnum;
    public IEntryField efIndicator;
    public IWidgetActionValidator actDstLoc;
    public IWidgetActionValidator actLodnum;
    public IWidgetActionValidator actScanLodnum;
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyOvrdVehLodLim;
    public ICommand cmdFkeyShowNotes;
    /**
     * Device code and warehouse are read once in the constructor and used in every server command;
     * the device code also serves as the source storage location.
     */
    private String devCod;
    private String whId;
    /**
     * Null until onFormEntry first runs, which sets it to "" and then to the server's load number;
     * LodnumActions compares the scan against it, and every exit command passes it on.
     */
    private String curLoad = null;
    /**
     * Label from the server's lblMany column; when it is non-blank in single-scan mode, it is
     * shown in efLodnum in place of a single load number.
     */
    private String lblMany ="";
    /**
     * True only while efLodnum shows lblMany in single-scan mode; the back key, a keyed load,
     * failed moves and trailer completion all reset it.
     */
    private boolean isSingleLoadMany = false;
    /**
     * Starts true and is overwritten only when the destination's area flag is read; if that read
     * fails, the value from the previous destination stays and chooses the onFormExit path.
     */
    private Boolean dockDoorFlag = true;
    /**
     * The notes key is either a load with an empty location, or the device location with an empty
     * load (the lblMany case); both setups pass the same pair to COrderNotesDsp.
     */
    private String notesLoad ="";
    private String notesStoloc ="";
    /**
     * Builds a quoted, comma-separated list of the four exit points that onFormExit can run:
     * "'MOVEFRMPRCARE','MVLSTFRMPRCORD','FSTLOADTRLR','LOADTRLR'", wrapped in double quotes, which
     * is handed to the order-notes helpers.
     */
    private String exitpnt_lst = new StringBuffer("\"")
    	.append("'")
    	.append("MOVEFRMPRCARE")
    	.append("',")
    	.append("'")
		.append("MVLSTFRMPRCORD")
		.append("',").append("'")
		.append("FSTLOADTRLR")
		.append("',").append("'")
		.append("LOADTRLR")
		.append("'").append("\"").toString();

	/**
	 * Builds the widgets in order on one segment, attaches each field's validator, and swaps the
	 * standard cancel and refresh keys for the form's own commands.
	 */
	public LoadLtlTrlrDps(IDisplay _display) throws Exception {
        // Initialize the form/logic.
        super(_display);


        // onFormExit restarts by creating form logic with this same identifier, so the two must
        // match.
        this.frmMain = display.createForm("LOAD_LTL_TRLR_DEPOSIT");

        // Bind the actions to the form.
        this.actLoadLtlTrlrDps = new LoadLtlTrlrDpsActions();
        this.frmMain.addWidgetAction(actLoadLtlTrlrDps);

        // Create the segment.
        this.segDef = frmMain.createSegment("segDef", false);

        // Create the widgets.
        frmMain.setTitle("ttlLoadTrlrDps");

        // Hidden holder for the trailer id returned by assignAndLoadTrailer; the load trailer
        // command reads it as its destination.
        this.efTrlrId = this.segDef.createEntryField("trlr_id");
        this.efTrlrId.setVisible(false);

        this.efTrlrNum = this.segDef.createEntryField("trlr_num",
                                    "LabelTrlrNum");
        this.efTrlrNum.setEnabled(false);
        this.efTrlrNum.setVisible(true);
        this.efTrlrNum.setEntryRequired(false);

        this.efSCAC = this.segDef.createEntryField("scacod",
                "LabelSCAC");
        this.efSCAC.setEnabled(false);
        this.efSCAC.setVisible(true);
        this.efSCAC.setEntryRequired(false);

        // Shown read-only at first; DstLocActions.onFieldEntry enables it when a lblMany label
        // exists, so a specific load can be keyed in place of the label.
        this.efLodnum = this.segDef.createEntryField("lodnum",
                "LabelLodnum");
        this.efLodnum.setEnabled(false);
        this.efLodnum.setVisible(true);
        this.efLodnum.setEntryRequired(false);

        // The class names cross over: Lodnum2Actions validates the lodnum field, while
        // LodnumActions validates the lodnum2 scan field.
        this.actLodnum = new Lodnum2Actions();
        this.efLodnum.addWidgetAction(actLodnum);

        this.efDock = this.segDef.createEntryField("dock",
                "LabelDck");
        this.efDock.setEnabled(false);
        this.efDock.setVisible(true);
        this.efDock.setEntryRequired(false);

        // The only field that always takes input; its exit handler sets dockDoorFlag, which
        // decides whether onFormExit loads a trailer or moves to a lane.
        this.efDstLoc = this.segDef.createEntryField("dstloc",
                "LabelDstLoc");
        this.efDstLoc.setEnabled(true);
        this.efDstLoc.setVisible(true);
        this.efDstLoc.setEntryRequired(true);

        this.actDstLoc = new DstLocActions();
        this.efDstLoc.addWidgetAction(actDstLoc);

        // Confirmation scan of the current load; onFormEntry hides and disables it in single-scan
        // mode.
        this.efScanLodnum = this.segDef.createEntryField("lodnum2",
                "LabelScanLodnum");
        this.efScanLodnum.setEnabled(true);
        this.efScanLodnum.setVisible(true);
        this.efScanLodnum.setEntryRequired(true);

        this.actScanLodnum = new LodnumActions();
        this.efScanLodnum.addWidgetAction(actScanLodnum);

        // Hidden until setNotesAvailable shows it; its "*" text is also the flag
        // FkeyShowNotesCommand checks before opening notes.
        this.efIndicator = this.segDef.createEntryField("indicator");
        this.efIndicator.setVisible(false);

        // Bind the commands to the form.
		this.frmMain.unbind(this.frmMain.getCancelCommand());

        // Invisible but still bound to the back key, so it works without being listed on screen.
        this.cmdFkeyBack = new FkeyBackCommand();
        this.cmdFkeyBack.setVisible(false);
        this.frmMain.bind(this.cmdFkeyBack);
        this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        this.cmdFkeyShowNotes = new FkeyShowNotesCommand();
        this.cmdFkeyShowNotes.setVisible(false);
        this.cmdFkeyShowNotes.setEnabled(false);
        this.frmMain.bind(this.cmdFkeyShowNotes);
        this.cmdFkeyShowNotes.bind(WMDConstants.VK_FKEY_SHOW_NOTES);

        // Bind Refresh and Override Veh Lod Limit to hidden command.
        this.frmMain.unbind(this.frmMain.getRefreshCommand());
        this.cmdFkeyOvrdVehLodLim = new FkeyOvrdVehLodLimCommand();
        this.cmdFkeyOvrdVehLodLim.setVisible(false);
        this.frmMain.bind(this.cmdFkeyOvrdVehLodLim);
        this.cmdFkeyOvrdVehLodLim.bind(WMDConstants.VK_FKEY_OVRD_VEH_LOD_LIM);

        // Global variables are read only here, so a later change to global.devcod or global.wh_id
        // is not seen by this instance.
        this.devCod = display.getVariable("global.devcod");
        this.whId = display.getVariable("global.wh_id");
    }

    /**
     * Shows the form; all further work happens in the widget actions and commands bound in the
     * constructor.
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
                              XFormAlreadyOnStack {
        this.frmMain.interact();
    } // run

    /**************************************************************************
     * FkeyBackCommand class - clears the destination and goes back.
     *
     *************************************************************************/
    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack",
                  "FkeyBack",
                  "lblFkeyBack",
                  '1');
        } // FkeyBackCommand

        /**
         * Clearing the destination and single-load mode first means the next onFormEntry reloads
         * lblMany and does not treat the old destination as kept.
         */
        public void execute(IContainer _container) throws XFormAlreadyOnStack {

            efDstLoc.clear();
            isSingleLoadMany = false;

            frmMain.formBack();

        } // execute

    } // FkeyBackCommand

    /**************************************************************************
     * FkeyShowNotesCommand class - shows the order notes when available.
     *
     *************************************************************************/
    private class FkeyShowNotesCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyShowNotesCommand() {
            super("cmdFkeyShowNotes",
                  "FkeyShowNotes",
                  "lblFkeyShowNotes",
                  '1');
        } // FkeyShowNotesCommand

        /**
         * Uses the indicator's text as the gate, which setNotesAvailable sets to "*" or ""; the
         * manual-trigger flag is set before the notes display is shown.
         */
        public void execute(IContainer _container) throws XInvalidState,
        XInvalidRequest, XInvalidArg, XFailedRequest, NullPointerException,
        ClassNotFoundException, XFormAlreadyOnStack, MocaException {

        	if(efIndicator.getText() != null && efIndicator.getText().length() > 0)
			{
        		display.setVariable("ORD_NOTES_DSP.mantriggerflg", "1");
        		COrderNotesDsp.showOrderNotDsp(frmMain,display,session,exitpnt_lst,notesLoad,"",notesStoloc,"","");
			}
        } // execute

    } // FkeyShowNotesCommand


    /**************************************************************************
     * FkeyOvrdVehLodLimCommand class - hidden command to process the
     *                          "Override Veh Lod Limit" key.
     *
     **************************************************************************/
    private class FkeyOvrdVehLodLimCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyOvrdVehLodLimCommand()
        {
            super("cmdFkeyVehLimOverride",
                  "FkeyOvrdVehLodLim",
                  "lblFkeyOvrdVehLodLim",
                  '9');
        } // FkeyOvrdVehLodLimCommand

        /**
         * Adds an override only when a previous form exists that is neither INIT_POLICIES nor
         * LOGOUT_FORM, and checkVehLoadLimit returns non-zero; in every case it then goes back a
         * form. A failed add beeps, shows the error and writes a trace line, but does not stop the
         * return.
         */
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
        	 int retStatus = 0;
            IForm frm = display.getPreviousFormOnStack();

            if( (frm != null) && !frm.getIdentifier().equals("INIT_POLICIES")
            	    && (!frm.getIdentifier().equals("LOGOUT_FORM")))
            {
            	 retStatus = CVehLodLimit.checkVehLoadLimit(
            			 					display.getVariable("INIT_POLICIES.veh_lod_limit"),
            	                 			display.getVariable("global.wh_id"),
            	                 			display.getVariable("global.devcod"),
            	                 			session);

                 if (retStatus != 0)
                 {
                     try
                     {
                         CVehLodLimit.addVehLodLimitOverride(session, display);
                     }
                     catch (MocaException unableToAddOverride)
                     {
                         display.beep();
                         frmMain.displayErrorMessage();
                         log.trace("Unable to add a veh_lod_limit_ovrd device context entry " +
                                 "for devcod '" +
                                 display.getVariable("global.devcod") +
                                 "' and wh_id '" +
                                 display.getVariable("global.wh_id") +
                                 "'.");
                     } // end catch()
                 } // end if()
            } // end if()

            frmMain.formBack();
        } // execute()
    } // FkeyOvrdVehLodLimCommand


/**
 * Validates the destination, translating it to its area and recording whether that area is a
 * shipping dock.
 */
private class DstLocActions extends CWidgetActionAdapter
{

    /**
     * Unlocks the load field whenever a lblMany label is set, so the user can replace the label
     * with one load from this screen.
     */
    public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
    {
    	if(!StringUtils.isBlank(lblMany))
    	{
    		efLodnum.setEnabled(true);
    	}
        frmMain.refresh();
        return true;
    } // end onFieldEntry()


	/**
	 * Rejects the entry with errInvalidDockDoor only when translating the location fails; a
	 * failure while reading the area's dock flag is ignored and the entry is accepted.
	 */
	public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
	{
		MocaResults rs = null;
		try
	    {
		    rs = session.executeCommand("get translated storage location "
					+ " where inpval = '" + escapeLiteral(efDstLoc.getText()) + "' "
							+ "and wh_id = '" + escapeLiteral(whId) + "'");

			rs.next();
			String translatedArea =  rs.getString("actare");

			try{
				//Start added to check the Shipping dock flag for the area
				rs = session.executeCommand("[select shp_dck_flg "
						+ "   from aremst  "
						+ " where wh_id = '" + escapeLiteral(whId) + "'"
						+ "    and arecod = '" + escapeLiteral(translatedArea) + "' ]");
				rs.next();
				// Only "1" counts as a dock door; any other value sends onFormExit down the
				// staging-lane move.
				dockDoorFlag = rs.getString("shp_dck_flg").equals("1");
			}
			catch(MocaException readShipDockFlag)
			{
				//Could not able to read the shipping Dock Flag
			}
			//Ends added to check the Shipping dock flag for the area

		    return true;
	    }
		catch (MocaException invalidDockDoor)
		{
			// Invalid Transaction Dock Door
			display.beep();
            frmMain.promptMessageAnyKey("errInvalidDockDoor");
		    return false;
		}
	}
}

/**
 * Checks the confirmation scan against curLoad after turning the scanned id into a load or
 * sub-load number.
 */
private class LodnumActions extends CWidgetActionAdapter
{


	/**
	 * Example: curLoad L100, and the scan is the load's UCC; colnam is loducc, so the text becomes
	 * L100 and matches. A sub-load scan becomes its subnum, which passes only if it equals
	 * curLoad.
	 */
	public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
	{
		MocaResults rs = null;
		int retStatus = 0;

        // Translation is skipped when curLoad is empty, and the text is then compared as typed.
        if (curLoad.length() > 0)
        {
 		   try
 		   {
 			   // Cleared before the call so that, if the command fails, no result from an earlier
 			   // lookup can be read.
 			   rs = null;  // clear out the result set from the previous command

				rs = session.executeDSQL("get translated inventory identifier " +
										"    where id    = '" + escapeLiteral(efScanLodnum.getText()) + "' " +
										"      and wh_id = '" + escapeLiteral(whId) + "'");
 			   if ((rs != null)  &&  (retStatus == 0))
 			   {
 			   	  // determine where the data was found
 				  rs.next();

 				  if ((rs.getString("colnam").equals("lodnum") == true) || (rs.getString("colnam").equals("loducc") == true))
 				  {
 					 efScanLodnum.setText(rs.getString("lodnum"));
 				  }
 				  else if ((rs.getString("colnam").equals("subnum") == true)  ||  (rs.getString("colnam").equals("subucc") == true))
 				  {
 					 efScanLodnum.setText(rs.getString("subnum"));
 				  }
 			   } // end if()
 		   }
 		   catch (MocaException invalidLodnum) {
 			   // Invalid Load Number
 			   display.beep();
 			   frmMain.promptMessageAnyKey("errInvalidLodnum");
 			   return false;
 		   } // end catch()

		} // end if()

		// The check is exact and case-sensitive after translation, so any value other than curLoad
		// is rejected with errInvalidLodnum.
		if (!efScanLodnum.getText().equals(curLoad))
		{
			// Invalid Load Number
			display.beep();
			frmMain.promptMessageAnyKey("errInvalidLodnum");
			return false;
		} // end if()

        return true;

	}

}


/**
 * Accepts a load number keyed over the label and makes it the current load, provided it sits at
 * the device's location.
 */
private class Lodnum2Actions extends CWidgetActionAdapter
{

    public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
    {
	// Leaving the field with the label unchanged in single-load mode skips the lookup, so the
	// label is never treated as a load number.
	if (isSingleLoadMany && efLodnum.getText().equals(lblMany))
	{
	    return true;
	}

        // The lookup's result is not read; any MocaException it raises, such as one for no
        // matching row, rejects the entry.
        try
         {
     	    // verify load in staging lane
     	    session.executeDSQL("[select 'x' " +
    							"from invlod " +
    							"  where stoloc = '" + escapeLiteral(display.getVariable("global.devcod")) + "'" +
    							"    and wh_id = '" + escapeLiteral(display.getVariable("global.wh_id")) + "'" +
    							"    and lodnum = '" + escapeLiteral(efLodnum.getText()) + "' ]");

         } // end try()
         catch (MocaException invalidLoad)
         {
    	     // Invalid Load
    	     display.beep();
    	     frmMain.promptMessageAnyKey("errInvalidLodnum");
    	     return false;
         } // end catch()

         // The keyed load becomes curLoad and the notes key; clearing the destination and
         // single-load mode makes the user choose a destination for this load.
         curLoad = efLodnum.getText();

         notesLoad = curLoad;
         notesStoloc = "";

         if (COrderNotesDsp.checkOrderNotConfig(frmMain,display,session,exitpnt_lst,notesLoad,"",notesStoloc,"",""))
         {
        	 setNotesAvailable(true);
         }
         else
         {
        	 setNotesAvailable(false);
         }

         efDstLoc.clear();
         isSingleLoadMany = false;

         return true;
    } // end onFieldExit()
}

/**
 * Drives one deposit cycle: entry fetches and shows the next load, and exit deposits it and
 * restarts the form.
 */
private class LoadLtlTrlrDpsActions extends CWidgetActionAdapter{

	/**
	 * Returns true once a load is shown. It returns false when no load is left, after opening
	 * LOAD_LTL_TRLR, and also on any other server error, with no message shown.
	 */
	public boolean onFormEntry(IForm _frm) throws Exception {
        // Declare data members.
        AFormLogic newFrm = null;
        MocaResults rs = null;
        String command = null;
        String stagingLane = null;
		// Initialize the widgets.
        efLodnum.setEnabled(false);
        efLodnum.setEntryRequired(false);
        efSCAC.setText
        	(display.getVariable("LOAD_LTL_TRLR.carcod"));
        // Reset before the server call, so a failed call leaves curLoad empty and never holds the
        // previous load.
        curLoad = "";

        try
        {
        	// The server returns the load to deposit (lodnum), its staging lane (stgln) and the
        	// lblMany label in one row.
        	command = "get rf next deposit load for trailer where devcod = '"
        					 + escapeLiteral(devCod) + "'"
        					 + "  and wh_id  = '" + escapeLiteral(whId) + "'";
            rs = session.executeCommand(command);
            rs.next();
            curLoad = rs.getString("lodnum");
            stagingLane = rs.getString("stgln");

            // A non-empty destination is kept only when it equals the dock field or the returned
            // staging lane. Example: the destination is LANE3 and stgln is LANE3, so it is kept;
            // with stgln LANE4 it is cleared and must be entered again.
            if((!(efDstLoc.getText()).isEmpty() && (efDstLoc.getText()).equals(efDock.getText()))
            		|| (!(efDstLoc.getText()).isEmpty() && (efDstLoc.getText()).equals(stagingLane)))
            {
            	// A kept destination is locked in single-load mode. Otherwise it stays editable,
            	// and with single-scan off the scan field is cleared and focused for the new load.
            	if (isSingleLoadMany)
                {
                	efDstLoc.setEnabled(false);
                }
            	else
            	{
            		efDstLoc.setEnabled(true);
            		if(display.getVariable("INIT_POLICIES.issglscnlodenabled").equals("0"))
            		{
            			efScanLodnum.clear();
            			efScanLodnum.setEnabled(true);
            			efScanLodnum.setFocus();
            		}
            	}
            } // end if()
            else
            {
            	efDstLoc.setEnabled(true);
            	efDstLoc.clear();
            } // end else()


            // In single-load mode the label from the first pass is kept, so later loads do not
            // replace it.
            if (!isSingleLoadMany)
            {
            	lblMany = rs.getString("lblMany");
            }

            // Policy "1" means single scan. The load field shows the label (with notes keyed by
            // device location) or the load itself, and the scan field is hidden; any other value
            // shows the load and requires a scan.
            if(display.getVariable("INIT_POLICIES.issglscnlodenabled").equals("1"))
            {
            	if(!StringUtils.isBlank(lblMany))
            	{
            		efLodnum.setText(lblMany);
            		isSingleLoadMany = true;

            		notesStoloc = devCod;
            		notesLoad = "";
            	}
            	else
            	{
		            efLodnum.setText(curLoad);

		            notesLoad = curLoad;
		            notesStoloc = "";
            	}
            	efScanLodnum.setEnabled(false);
            	efScanLodnum.setVisible(false);

            }
            else
            {
            	efLodnum.setText(curLoad);
            	efScanLodnum.setEnabled(true);
            	efScanLodnum.setVisible(true);
            	efScanLodnum.clear();

            	notesLoad = curLoad;
            	notesStoloc = "";
            }

            if (COrderNotesDsp.checkOrderNotConfig(frmMain,display,session,exitpnt_lst,notesLoad,"",notesStoloc,"",""))
            {
           	 setNotesAvailable(true);
            }
            else
            {
           	 setNotesAvailable(false);
            }

            return true;
        }
        catch (MocaException nextDepositLoad)
        {
        	// eDB_NO_ROWS_AFFECTED is taken to mean the trailer has no loads left; the state is
        	// reset and the override removed before LOAD_LTL_TRLR runs.
        	int retStatus = nextDepositLoad.getErrorCode();

        	if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
        	{
                // trailer complete, return to load trailer
        		isSingleLoadMany = false;
        		isSingleLoadMany = false;

        		efDstLoc.setEnabled(true);
        		efDstLoc.clear();
        		efScanLodnum.setEnabled(true);
        		efScanLodnum.setVisible(true);
        		efScanLodnum.clear();
        		removeVehLodLimitOverride();

                newFrm = display.createFormLogic("LOAD_LTL_TRLR");
                newFrm.run();
        		return false;
        	}
            else
            {
            	return false;
            }
        }

	}


	/**
	 * Deposits curLoad according to the destination, runs the exit points whose policy variables
	 * are "1", and always returns false after restarting the deposit form for the next load.
	 */
	public boolean onFormExit(IForm _frm) throws Exception
    {

        // Declare data members.
		AFormLogic newFrm = null;
        frmMain.displayMessage("stsProcessing");
        // Cleared first so a trailer id from an earlier load never reaches this load's LOADTRLR
        // exit point.
        efTrlrId.clear();
        // The equality with the dock field is tested first. Example: destination LANE2 with
        // dockDoorFlag false moves the load to the lane; a destination equal to the dock field
        // always goes through assignAndLoadTrailer.
        if(!(efDstLoc.getText()).equals(efDock.getText()))
        {
        	if(efDstLoc.getText().length() > 0)
        	{
        		if(dockDoorFlag)
        		{
        			//Validate the valid Dock Doors
        			if (!assignAndLoadTrailer())
        			{
        				return false;
        			}
        		}
        		else
        		{
        			// Not a Dock Door, Might be a staging lane. Move the load to staging lane
        			moveInventoryToStagingLane();
        		}
        	}// Destination location is not shptrl
        	else if(efDstLoc.getText().length() == 0)
        	{

	  			display.beep(); // Invalid Transaction Dock Door
                frmMain.promptMessageAnyKey("errInvalidDockDoor");
                frmMain.resetMessageLine();
                return false;
        	}
        }
        else if((efDstLoc.getText()).equals(efDock.getText()))	//Destination location is shipping trailer
        {
            frmMain.displayMessage("stsProcessing");

			if (!assignAndLoadTrailer())
			{
				return false;
			}
        }

        try
        {
        	// Both processing-area exit points run only if this validation succeeds; an error here
        	// skips them silently, and processing continues.
        	session.executeCommand("validate rf processing area for location "
									+ " where stoloc = '" + escapeLiteral(devCod) + "' " +
									"and wh_id = '" + escapeLiteral(whId) + "' ");

        	// Execute show forms if variables are set
        	if(display.getVariable("INIT_POLICIES.exitpntmovfrmprcare").equals("1"))
        	{
        		display.setVariable("GET_SERVICES.invtid", curLoad);
        		display.setVariable("GET_SERVICES.stoloc", devCod);
        		display.setVariable("GET_SERVICES.exitpnt_typ",
                "SERVICE-OUTBOUND");
        		display.setVariable("GET_SERVICES.exitpnt", "MOVEFRMPRCARE");
        		newFrm = display.createFormLogic("GET_SERVICES",
                MtfConstants.EFlow.SHOW_FORM);
        		newFrm.run();
        	}

        	if(display.getVariable("INIT_POLICIES.exitpntmvlstfrmprcord").equals("1"))
        	{
        		display.setVariable("GET_SERVICES.invtid", curLoad);
        		display.setVariable("GET_SERVICES.stoloc", devCod);
        		display.setVariable("GET_SERVICES.exitpnt_typ",
                "SERVICE-OUTBOUND");
        		display.setVariable("GET_SERVICES.exitpnt", "MVLSTFRMPRCORD");
        		newFrm = display.createFormLogic("GET_SERVICES",
                MtfConstants.EFlow.SHOW_FORM);
        		newFrm.run();
        	}
        }
        catch (MocaException processingareanotdefined)
        {
          	// Processing areas&lanes are not defined for the location

        }


        try
        {
		    // Normal completion means this is not the first load of the order line; the
		    // eDB_NO_ROWS_AFFECTED error is the first-load case that can trigger the FSTLOADTRLR
		    // exit point.
		    session.executeCommand("check for first loading of order line "
		    			+  "  where lodnum = '" + escapeLiteral(curLoad) + "' "
		    			+  "  and wh_id = '" + escapeLiteral(display.getVariable("global.wh_id")) + "'");
        }
        catch (MocaException notFirstLoad)
        {

        	if(notFirstLoad.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
        	{// First Load
        		// Execute show form if variable is set
        		if(display.getVariable("INIT_POLICIES.exitpntfstloadtrlr").equals("1"))
        		{

        			display.setVariable("GET_SERVICES.invtid", curLoad);
        			display.setVariable("GET_SERVICES.exitpnt_typ",
                                    "SERVICE-OUTBOUND");

        			display.setVariable("GET_SERVICES.exitpnt", "FSTLOADTRLR");
        			newFrm = display.createFormLogic("GET_SERVICES",
                                                 MtfConstants.EFlow.SHOW_FORM);
        			newFrm.run();
        		}
        	} // end if()
        } // end catch()


    	if(display.getVariable("INIT_POLICIES.exitpntloadtrlr").equals("1"))
    	{
    		display.setVariable("GET_SERVICES.invtid", curLoad);
    		// The trailer id is only set by assignAndLoadTrailer, so on the staging-lane path this
    		// passes an empty value.
    		display.setVariable("GET_SERVICES.stoloc", efTrlrId.getText());
    		display.setVariable("GET_SERVICES.exitpnt_typ",
            				"SERVICE-OUTBOUND");
    		display.setVariable("GET_SERVICES.exitpnt", "LOADTRLR");
    		newFrm = display.createFormLogic("GET_SERVICES",
            				 MtfConstants.EFlow.SHOW_FORM);
    		newFrm.run();
    	}

		// Restarting with the same identifier makes onFormEntry fetch the next load; the loop ends
		// only when that fetch reports no rows.
		newFrm = display.createFormLogic("LOAD_LTL_TRLR_DEPOSIT");
        newFrm.run();
        return false;
	}

	/**
	 * On success it returns to onFormExit, which runs the exit-point steps and then restarts
	 * the deposit form.
	 */
	private void moveInventoryToStagingLane() throws Exception
	{
		// A failed move resets the entry fields and throws XFormAlreadyOnStack with EXECUTE_FORM.
		// That exception leaves onFormExit before any exit point runs and before the restart.
		MocaResults rs = null;
		AFormLogic newFrm = null;

	  try
     {
 		   // Execute move inventory command
 		   rs = session.executeDSQL(
 		   					"move inventory " +
 		   					" where lodnum= '" + escapeLiteral(curLoad) + "'" +
 		   					" and srcloc = '" + escapeLiteral(devCod) + "'" +
 		   					" and dstloc = '" + escapeLiteral(efDstLoc.getText()) + "'" +
 		   					" and wh_id = '" + escapeLiteral(whId) + "'" +
 		   					" and spcind = '" + "PRA-REVERSE" + "' ");
 		   // advance through the result set
            rs.next();
     } // end try()
     catch (MocaException invtMove) {

  	     display.beep();
   	     frmMain.displayErrorMessage(invtMove);
  	     frmMain.displayErrorMessage(invtMove);
  	     efDstLoc.setEnabled(true);
 	     efDstLoc.clear();
 	     efScanLodnum.setEnabled(true);
 	     efScanLodnum.setVisible(true);
 	     efScanLodnum.clear();
 	     efDstLoc.setFocus();
 	     isSingleLoadMany = false;
  	     throw new XFormAlreadyOnStack(frmMain.getIdentifier(),
                                       MtfConstants.EFlow.EXECUTE_FORM);
     } // end catch()

     // Clears the stsProcessing message that onFormExit showed before the move.
     frmMain.resetMessageLine();
	}

	/**
	 * Returns true only after three server steps succeed in order: assign the load to a trailer at
	 * the dock, find that no service is required, and load it onto the returned trailer.
	 */
	private boolean assignAndLoadTrailer() throws Exception
	{
		MocaResults rs = null;

		try
        {
            rs = session.executeCommand("assign inventory to trailer "
            				+ " where invtid = '" + escapeLiteral(curLoad) + "' " +
            				"and dckloc = '" + escapeLiteral(efDstLoc.getText()) + "' " +
            				"and wh_id = '" + escapeLiteral(whId) + "' ");
            rs.next();

            // The trailer id from the assignment is the destination for the load trailer command
            // below and is read by the LOADTRLR exit point.
            efTrlrId.setText( rs.getString("trlr_id"));
        }
        catch (MocaException trailerAssign)
        {
        	//Unable to assign load to trailer
        	display.beep();
            frmMain.displayErrorMessage(trailerAssign);
            frmMain.displayErrorMessage(trailerAssign);
       	    efDstLoc.setEnabled(true);
    	    efDstLoc.clear();
    	    efScanLodnum.setEnabled(true);
    	    efScanLodnum.setVisible(true);
    	    efScanLodnum.clear();
			isSingleLoadMany = false;
    	    efDstLoc.setFocus();
    	    return false;
        }

		try
		{
			// The logic is inverted: if this command completes normally, the load still needs
			// service and is refused, while its exception means the load may go onto the trailer.
			rs = session.executeCommand("validate rf required service for load "
										+ " where invtid = '" + escapeLiteral(curLoad) + "'");

			//If the load require service, do not load it on the truck
			display.beep();
			frmMain.promptMessageAnyKey("errServiceRequired");
			return false;

		}
		catch (MocaException serviceNotRequired)
		{
			//The load does not require any service... Good to load the trailer
			// load load onto trailer
			try
			{
				// Moves the load from the device location to the trailer id recorded above, using
				// activity code TRLR_LOAD.
				rs = session.executeCommand("load trailer "
                                             + " where lodnum = '"+escapeLiteral(curLoad)+"' "
                                             + "and dstloc = '"+ escapeLiteral(efTrlrId.getText())+"' "
                                             + "and srcloc = '"+ escapeLiteral(devCod)+"' "
                                             + "and wh_id = '" + escapeLiteral(whId) + "' "
                                             + "and actcod = '"+"TRLR_LOAD"+"' ");

				return true;
			}
			catch (MocaException loadLoadToTrailer) {

				display.beep();
                frmMain.displayErrorMessage();
                frmMain.promptMessageAnyKey("errMoveLoad");
                frmMain.displayErrorMessage(loadLoadToTrailer);
           	    efDstLoc.setEnabled(true);
        	    efDstLoc.clear();
        	    efScanLodnum.setEnabled(true);
        	    efScanLodnum.setVisible(true);
        	    efScanLodnum.clear();
        	    efDstLoc.setFocus();
     			isSingleLoadMany = false;
                return false;
			}

		} // end catch()
	}


    /**
     * A failed removal is shown and traced but not rethrown, so the trailer-complete path still
     * goes on to LOAD_LTL_TRLR.
     */
    private void removeVehLodLimitOverride() throws Exception
   {
       try
       {
           CVehLodLimit.removeVehLodLimitOverride(session, display);
       } // end try()
       catch (MocaException unableToRemove)
       {
           display.beep();
           frmMain.displayErrorMessage(unableToRemove);
           log.trace("Unable to remove veh_lod_limit_ovrd device " +
                     "context entries for devcod '" +
                     display.getVariable("global.devcod") +
                     "' and wh_id '" +
                     display.getVariable("global.wh_id") +
                     "'.");
       } // end catch()
   }


}

    /**
     * The indicator is always left disabled so it cannot be edited; its "*" or "" text is what
     * FkeyShowNotesCommand checks to decide whether to open notes.
     */
    private void setNotesAvailable(boolean notesAvail)
    {
     	efIndicator.setVisible(notesAvail);
		efIndicator.setEnabled(false);
		efIndicator.setText(notesAvail ? "*" : "");
		cmdFkeyShowNotes.setVisible(notesAvail);
		cmdFkeyShowNotes.setEnabled(notesAvail);
    }

    /**
     * Doubles each single quote so a value stays inside the quoted literals of the server
     * commands. Example: A'B becomes A''B; null is passed through unchanged.
     */
    private static String escapeLiteral(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

   /**
    * The static logger is shared by the inner command classes for their trace messages about
    * override failures.
    */
   private static final Logger log = Logger.getLogger(LoadLtlTrlrDps.class);

}  // end LoadLtlTrlrDps class

/*
 * Loads or unloads assets against a shipment by building a MOCA command from the entered ship id,
 * asset type, asset id, status and quantity. The constructor builds the form and attaches a
 * handler object to the form and to several fields, and run starts the interaction. Form entry
 * picks the mode from the UNDIR_MENU.exec_parm display variable. Field exits check the ship id,
 * type and asset id against the database, and form exit assembles and runs the load or unload
 * command. Hidden fields mode, parm_list, ser_flg and idn_ser_flg carry state between these
 * handlers, so form exit depends on ser_flg having been set by an earlier type or asset id exit.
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
import com.belberen.wmd.mtfutil.CNonInventoryWrkflw;

import org.apache.log4j.Logger;

public class AssetShipment extends AFormLogic
{
    /**
     * Used only by the ship id exit handler, to record a failed trailer lookup before the error is
     * shown.
     */
    private static final Logger log = Logger.getLogger(AssetShipment.class);

    public boolean formReturn;

    public IWidgetActionValidator actAssetShipment;
    public IFormSegment segDef;
    public IEntryField efTitlefield;
    public IEntryField efAssetId;
    public IWidgetActionValidator actAssetId;
    public IEntryField efAssetStat;
    public IWidgetActionValidator actAssetStat;
    public IEntryField efAssetTyp;
    public IWidgetActionValidator actAssetTyp;
    public IEntryField efIdnSerFlg;
    public IEntryField efMode;
    public IEntryField efParmList;
    public IEntryField efSerFlg;
    public IEntryField efShipId;
    public IWidgetActionValidator actShipId;
    public IEntryField efUntqty;
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyDone;
    
    /*----------------------------------------------------------------------
     * Constant Fields
     *---------------------------------------------------------------------*/
    public static final String MSG_ERR_FRM = "errExeFormEntry";

    /*----------------------------------------------------------------------
     * Doubles single quotes so a value stays inside its quoted literal
     *---------------------------------------------------------------------*/
    private static String quoteLiteral(String _value)
    {
        // Each single quote becomes two, so AB'C turns into AB''C and the value cannot end the
        // surrounding quoted literal early. A null input returns null, which string concatenation
        // at the call sites renders as the text null.
        return _value == null ? null : _value.replace("'", "''");
    }

    /*----------------------------------------------------------------------
     * Constructors
     *---------------------------------------------------------------------*/
    public AssetShipment(
        IDisplay _display)
        throws Exception
    {
        /*------------------------------
         * Initialize super form logic
         *-----------------------------*/
        super(_display);

        /*------------------------------
         * Create Form
         *-----------------------------*/
        this.frmMain = display.createForm(
            "ASSET_SHIPMENT");

        // The form-level handler supplies onFormEntry and onFormExit, which set the mode and run
        // the load or unload command.
        this.actAssetShipment = new AssetShipmentActions();
        this.frmMain.addWidgetAction(
            this.actAssetShipment);

        // Every field below is created in this one segment.
        this.segDef = frmMain.createSegment("segDef", false);
        
        // mode, parm_list, ser_flg and idn_ser_flg are hidden fields used as shared state: mode
        // holds LOAD or UNLOAD, parm_list holds the command text being built, ser_flg holds the
        // type's serialized flag and idn_ser_flg holds a marker that the Done command reads.
        this.efMode = this.segDef.createEntryField(
            "mode");
        this.efMode.setVisible(
            false);

        this.efParmList = this.segDef.createEntryField(
            "parm_list");
        this.efParmList.setVisible(
            false);

        this.efSerFlg = this.segDef.createEntryField(
            "ser_flg");
        this.efSerFlg.setVisible(
            false);

        this.efIdnSerFlg = this.segDef.createEntryField(
            "idn_ser_flg");
        this.efIdnSerFlg.setVisible(
            false);

        // The title is display-only (disabled and not required); its text is filled on form entry.
        this.efTitlefield = this.segDef.createEntryField(
            "TITLEFIELD");
        this.efTitlefield.setEnabled(
                false);
        this.efTitlefield.setVisible(
            true);
        this.efTitlefield.setEntryRequired(
            false);
        
        // Ship id is required; its exit handler looks up the trailer and checks its services
        // before the user can move on.
        this.efShipId = this.segDef.createEntryField(
            "ship_id", "Lblshipid");
        this.efShipId.setEnabled(
            true);
        this.efShipId.setVisible(
            true);
        this.efShipId.setEntryRequired(
            true);
        this.actShipId = new ShipIdActions();
        this.efShipId.addWidgetAction(
            this.actShipId);

        // Asset type starts optional; its exit handler reads the type's ser_flg and then makes
        // either asset id or quantity the input the user must give.
        this.efAssetTyp = this.segDef.createEntryField(
            "asset_typ", "Lblassettyp");
        this.efAssetTyp.setEnabled(
            true);
        this.efAssetTyp.setVisible(
            true);
        this.efAssetTyp.setEntryRequired(
            false);
        this.actAssetTyp = new AssetTypActions();
        this.efAssetTyp.addWidgetAction(
            this.actAssetTyp);
        

        // Asset id starts optional. Its entry handler or a serialized type makes it required, and
        // its exit handler checks it and fills in type and status.
        this.efAssetId = this.segDef.createEntryField(
            "asset_id", "Lblassetid");
        this.efAssetId.setEnabled(
            true);
        this.efAssetId.setVisible(
            true);
        this.efAssetId.setEntryRequired(
            false);
        this.actAssetId = new AssetIdActions();
        this.efAssetId.addWidgetAction(
            this.actAssetId);

        // Its entry handler makes status required each time the field is entered.
        this.efAssetStat = this.segDef.createEntryField(
            "asset_stat", "Lblassetstatus");
        this.efAssetStat.setEnabled(
            true);
        this.efAssetStat.setVisible(
            true);
        this.efAssetStat.setEntryRequired(
            false);
        this.actAssetStat = new AssetStatActions();
        this.efAssetStat.addWidgetAction(
            this.actAssetStat);

        // Quantity is created as required, but form entry resets it to optional, and the type and
        // asset id exits overwrite its value and state.
        this.efUntqty = this.segDef.createEntryField(
            "untqty", "Lbluntqty");
        this.efUntqty.setEnabled(
            true);
        this.efUntqty.setVisible(
            true);
        this.efUntqty.setEntryRequired(
            true);

       // Done and Back are hidden commands, reached only through their function keys.
       this.cmdFkeyDone = new FkeyDoneCommand();
       this.cmdFkeyDone.setVisible(
           false);
       this.frmMain.bind(this.cmdFkeyDone);
       this.cmdFkeyDone.bind(
            WMDConstants.VK_FKEY_DONE);

       // The form's default cancel command is removed, so leaving through the Back key goes
       // through FkeyBackCommand, bound below.
       this.frmMain.unbind(this.frmMain.getCancelCommand());
       this.cmdFkeyBack = new FkeyBackCommand();
       this.cmdFkeyBack.setVisible(
            false);
       this.frmMain.bind(this.cmdFkeyBack);
       this.cmdFkeyBack.bind(
            MtfConstants.VK_FKEY_BACK);
    }

     /**
      * Hands control to the form; the handlers attached in the constructor are called during this
      * interaction.
      */
     public void run()
        throws XInvalidState,
               XInvalidRequest,
               XInvalidArg,
               XFailedRequest,
               XFormAlreadyOnStack
     {
         frmMain.interact();
     }

    /*----------------------------------------------------------------------
     * Inner Class Definition: FkeyBackCommand
     *---------------------------------------------------------------------*/
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;
        
        /*=====================================
         * Constructors
         *====================================*/
        public FkeyBackCommand()
        {
            super(
                "cmdFkeyBack",
                "FkeyBack",
                "lblFkeyBack",
            		'1');
        }

        /*=====================================
         * Methods
         *====================================*/
        public void execute(
            IContainer _container)
            throws
                XFormAlreadyOnStack
        {
            /*------------------------------
             * Clear Form
             *-----------------------------*/
            frmMain.clearForm();

            // -------------------------
            // Go back to prev form
            // -------------------------
            frmMain.formBack();
        }
    }

    /*----------------------------------------------------------------------
     * Inner Class Definition: FkeyDoneCommand
     *---------------------------------------------------------------------*/
    private class FkeyDoneCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;
        
        /*=====================================
         * Constructors
         *====================================*/
        public FkeyDoneCommand()
        {
            super(
                "cmdFkeyDone",
                "FkeyDone",
                "lblFkeyDone",
            		'6');
        }

        /**
         * When verify returns 1 for idn_ser_flg against "1", this first runs DEPOSIT_ASSET. It
         * then clears the form and runs UNDIR_MENU.
         */
        public void execute(
            IContainer _container)
            throws
                NullPointerException,
            ClassNotFoundException,
            XFormAlreadyOnStack,
            XInvalidState,
            XInvalidRequest,
            XInvalidArg,
            XFailedRequest,
            MocaException
        {
        	AFormLogic newFrm = null;
        	
            // idn_ser_flg is set to 1 only on the unload path for a serialized type in onFormExit,
            // and it is read here before clearForm runs below.
            if (CMtfUtil.verify(efIdnSerFlg.getText(), "1") == 1)
            {
            	newFrm = display.createFormLogic("DEPOSIT_ASSET");
            	newFrm.run();
            }
            
            // ------------------
            // Clear Form
            // ------------------
            frmMain.clearForm();

        	// newFrm is reused, so the menu runs only after any deposit form's run has returned.
        	newFrm = display.createFormLogic("UNDIR_MENU");
        	newFrm.run();
        }
    }


    /**
     * Handles the asset id field: entering makes it required, and leaving checks the id against
     * the INV assets.
     */
    private class AssetIdActions extends CWidgetActionAdapter
    {
        /**
         * Each entry into the field makes it enabled, visible and required, so once visited it
         * stays required until the type exit changes it.
         */
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            efAssetId.setEnabled(
                true);
            efAssetId.setVisible(
                true);
            efAssetId.setEntryRequired(
                true);
           return true;
                }

        /**
         * Checks the asset id only when length reports 1 for the field; otherwise nothing is
         * queried and true is returned.
         */
        public boolean onFieldExit(IInteractiveWidget _ef)
        throws
            Exception
        {
            // This initial value is never used: rs is reset to null and reassigned inside the try
            // before anything reads it.
            MocaResults rs = session.getGlobalMocaResults();
                        int retStatus = 0;

                if (CMtfUtil.length(efAssetId) == 1)
                {
                        // --------------------------------------------
                        // Go out and see if this is a valid asset id
                        // --------------------------------------------
                        efParmList.setText(
                                " [select " +
                                "ser_asset.asset_typ, " +
                                "         ser_asset.asset_stat " +
                                "    from ser_asset, " +
                                "         asset_typ " +
                                "   where ser_asset.asset_typ = asset_typ.asset_typ " +
                                "     and asset_typ.asset_cat = 'INV' " +
                                "     and ser_asset.asset_id = '" + quoteLiteral(efAssetId.getText()) + "'");
                        // Example: with asset id A1 and type PAL, the finished text selects type
                        // and status joined on asset_typ with asset_cat 'INV', asset_id = 'A1' and
                        // asset_typ = 'PAL', closed by ' ] '. Without a type, only the id filters.
                        if (CMtfUtil.length(efAssetTyp) == 1)
                        {
                            efParmList.setText(
                                efParmList.getText() +
                                " and asset_typ.asset_typ = '" + quoteLiteral(efAssetTyp.getText()) + "'");

                        }
                        // The closing bracket is appended last so the optional type filter stays
                        // inside the bracketed query.
                        efParmList.setText(
                                efParmList.getText() + " ] ");

                        try
                        {
                                // Resetting rs to null means a thrown MocaException leaves it
                                // null, which skips the fetch step below.
                                rs=null;
                                retStatus = 0;
                                rs = session.executeDSQL(efParmList.getText());
                }
                catch(MocaException e)
                {
                    // The error code becomes the status that selects the rejection branch.
                    retStatus = e.getErrorCode();
                }

                // -----------------------------------------------------------
                // If the query succeeded, fetch its results.
                // -----------------------------------------------------------
                if (rs != null &&
                    retStatus == 0)
                {
                    // The status from getResults replaces retStatus, and the session's global
                    // results are then read again as the rows to use.
                    retStatus = CMtfUtil.getResults(display);
                    // -------------------------
                    // Get new results set
                    // --------------------------
                    rs = session.getGlobalMocaResults();
                }

                // Any non-zero status, whether from the query or from fetching, rejects the id: it
                // beeps, shows errInvalidAssetID, clears parm_list and returns reenter's result as
                // the exit outcome.
                if (retStatus != 0)
                {
    	            display.beep();
    	            frmMain.displayMessage("errInvalidAssetID");

    				// -------------------------
    				// Clear field
    				// -------------------------
    				efParmList.clear();

    				return CMtfUtil.reenter("");
                }
                else
                {
    				// -------------------------
    				// Update window variables
    				// -------------------------
    				efAssetTyp.setText(
    					CMtfUtil.getValue(rs, "asset_typ"));
    				// Type and status both come from the matched row, so form exit builds its
    				// command from the database values rather than from typed ones.
    				efAssetStat.setText(
    					CMtfUtil.getValue(rs, "asset_stat"));

                    // A found asset id counts as one serialized unit: quantity is fixed at 1 and
                    // locked, and ser_flg is set to 1 so that form exit adds the asset_id clause.
                    efUntqty.setText("1");
    				efUntqty.setEnabled(false);
    				efUntqty.setVisible(true);
    				efUntqty.setEntryRequired(false);

                    efSerFlg.setText("1");
            }
    }
                // Also reached when length is not 1, so leaving the field without a checked id is
                // accepted here.
                return true;
        }


    }
    /**
     * Defines only an entry handler; with no exit handler here, the typed status goes straight
     * into the command.
     */
    private class AssetStatActions extends CWidgetActionAdapter
    {
        /**
         * Each entry into the status field makes it enabled, visible and required.
         */
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            efAssetStat.setEnabled(
                true);
            efAssetStat.setVisible(
                true);
            efAssetStat.setEntryRequired(
                true);
           return true;
            }

    }
    /**
     * Checks the asset type and switches the form between serialized input (asset id) and
     * non-serialized input (quantity).
     */
    private class AssetTypActions extends CWidgetActionAdapter
    {
        /**
         * Runs the lookup only when length reports 1 for the type field; otherwise it returns true
         * and leaves the other fields as they were.
         */
        public boolean onFieldExit(IInteractiveWidget _ef)
        throws
            Exception
        {
            // Replaced before use, as in the asset id exit.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            if (CMtfUtil.length(efAssetTyp) == 1)
            {
                // Asset id is reset to enabled and optional before the lookup, so a rejected type
                // leaves it in that state.
                efAssetId.setEnabled(
                    true);
                efAssetId.setVisible(
                    true);
                efAssetId.setEntryRequired(
                    false);

                                // --------------------------------------------
                                // Go out and see if this is a valid asset type
                                // --------------------------------------------
                                try
                                {
                                        // Null before the call so a thrown exception skips the
                                        // fetch step.
                                        rs=null;
                                        retStatus = 0;
                                        // Example: for type PAL the bracketed query selects
                                        // ser_flg from asset_typ where asset_typ = 'PAL' and
                                        // asset_cat = 'INV'.
                                        rs = session.executeDSQL(
                                                " [select ser_flg " +
                                                "    from asset_typ " +
                                                "   where asset_typ = '" +
                                                quoteLiteral(efAssetTyp.getText()) +
                                                "'    " +
                                                "     and asset_cat = '" +
                                                "INV" +
                                                "']");
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                        // -----------------------------------------------------------
                        // If the query succeeded, fetch its results.
                        // -----------------------------------------------------------
                        if (rs != null &&
                            retStatus == 0)
                        {
                            // Same fetch as the asset id exit: on success the session's global
                            // results replace rs.
                            retStatus = CMtfUtil.getResults(display);
                            // -------------------------
                            // Get new results set
                            // --------------------------
                            rs = session.getGlobalMocaResults();
                        }

                        // A non-zero status rejects the type with errInvalidAssetTyp; ser_flg and
                        // the other fields keep their earlier values.
                        if (retStatus != 0)
                        {
            	            display.beep();
            	            frmMain.displayMessage("errInvalidAssetTyp");
                            return CMtfUtil.reenter("");
                }
                        else
                        {

                            // The ser_flg stored here decides, in onFormExit, whether the command
                            // filters by asset_id or by shpqty.
                            efSerFlg.setText(
                            CMtfUtil.getValue(rs, "ser_flg"));

                            // Serialized type: asset id becomes required and quantity is fixed at
                            // 1 and locked.
                            if (
                                CMtfUtil.verify(efSerFlg.getText(),"1") == 1)
                            {
                                efAssetId.setEnabled(
                                    true);
                                efAssetId.setVisible(
                                    true);
                                efAssetId.setEntryRequired(
                                    true);

                                efUntqty.setText("1");
                                efUntqty.setEnabled(false);
                                efUntqty.setVisible(true);
                                efUntqty.setEntryRequired(false);
                            }
                            else
                            if (
                                CMtfUtil.verify(efSerFlg.getText(),"1") == 0)
                            {
                                // Non-serialized type: asset id is cleared and disabled, and
                                // quantity starts at 0 for the user to replace. If verify gives
                                // neither 1 nor 0, neither branch runs.
                                efAssetId.clear();
                                efAssetId.setEnabled(false);
                                efAssetId.setVisible(true);
                                efAssetId.setEntryRequired(false);

                                efUntqty.setText("0");
                                efUntqty.setEnabled(true);
                                efUntqty.setVisible(true);
                                efUntqty.setEntryRequired(true);
                }

                    // Status is cleared after each accepted type, so a status left from an earlier
                    // asset is not reused.
                    efAssetStat.clear();
            }
    }
                // Reached both after a successful lookup and when length is not 1.
                return true;

        }


    }
    /**
     * Form-level handler: sets up the form on entry and performs the load or unload on exit.
     */
    private class AssetShipmentActions extends CWidgetActionAdapter
    {
        /**
         * Runs each time the form is entered. It first handles a return from DEPOSIT_ASSET, then
         * sets the title and mode and resets which fields are required.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {
        	AFormLogic newFrm = null;
        	
            //-----------------------------------------
            // Is dispaly var DEPOSIT_ASSET.prevForm set
            // Then must have come from DEPOSIT_ASSET
            // so cleanup and go back to appropriate menu.
            // via UNDIR_MENU
            //-----------------------------------------
            if ((CMtfUtil.verify(
            		display.getVariable("DEPOSIT_ASSET.prevForm"), "ASSET_SHIPMENT") == 1))
            {
            	// The marker is cleared first so that the next entry to this form does not take
            	// this path again.
            	display.clearField("DEPOSIT_ASSET.prevForm");
          	
                frmMain.clearForm();
            
            	// After the menu's run returns, this method does not return early; it goes on to
            	// set up the fields below.
            	newFrm = display.createFormLogic("UNDIR_MENU");
                newFrm.run();
            }
            

            
            // Mode follows UNDIR_MENU.exec_parm: a 1 from verify against LOD_EMP_AST gives LOAD, a
            // 0 gives UNLOAD, and any other result leaves title and mode unchanged.
            if ((CMtfUtil.verify(
                    display.getVariable("UNDIR_MENU.exec_parm"),"LOD_EMP_AST") == 1))
            {
                efTitlefield.setText("LOAD EMPTY ASSET");  
                efMode.setText("LOAD");              
            }
            else
            if ((CMtfUtil.verify(
                    display.getVariable("UNDIR_MENU.exec_parm"),"LOD_EMP_AST") == 0))
            {
                efTitlefield.setText("UNLOAD EMPTY ASSET");  
                efMode.setText("UNLOAD");
            }
                            

			// Ship id is required, while asset id and quantity start optional on every entry,
			// which undoes quantity's required setting from the constructor.
			efShipId.setEnabled(
				true);
			efShipId.setVisible(
				true);
			efShipId.setEntryRequired(
				true);

			efAssetId.setEnabled(
				true);
			efAssetId.setVisible(
				true);
			efAssetId.setEntryRequired(
				false);

			efUntqty.setEnabled(
					true);
					efUntqty.setVisible(
						true);
					efUntqty.setEntryRequired(
						false);

                return true;
        }

        /**
         * Validates the quantity, builds the load or unload command in parm_list and runs it, then
         * clears the asset fields and starts a new ASSET_SHIPMENT form logic.
         */
        public boolean onFormExit(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;

            // For a non-serialized type, the trimmed quantity must be digits only: " 12 " passes,
            // while "1.5", "-3" or empty text show MSG_ERR_FRM and return false.
            if (CMtfUtil.verify(efSerFlg.getText(),"1") == 0 &&
                (efUntqty.getText() == null ||
                 !efUntqty.getText().trim().matches("\\d+")))
            {
                display.beep();
                frmMain.displayMessage(MSG_ERR_FRM);
                return false;
            }
            
            // LOAD example: ship S1, type PAL, status A and warehouse W1 give load asset for
            // shipment where ship_id = 'S1' and asset_typ = 'PAL' and asset_stat = 'A' and wh_id =
            // 'W1', followed by one of the clauses below.
            if ((CMtfUtil.verify(efMode.getText(),"LOAD") == 1))
            {
            efParmList.setText(
			"load asset for shipment " +
			"                              where ship_id    = '" + quoteLiteral(efShipId.getText()) + "' " +
			"                                and asset_typ  = '" + quoteLiteral(efAssetTyp.getText()) + "' " +
			"                                and asset_stat = '" + quoteLiteral(efAssetStat.getText()) + "'" +
            "                               and wh_id      = '" + quoteLiteral(display.getVariable("global.wh_id")) + "'");


			// Serialized: the command names the single asset and sets ser_flg = 1.
			if (
					CMtfUtil.verify(efSerFlg.getText(),"1") == 1)
					{
						efParmList.setText(
							efParmList.getText() +
							" and asset_id = '" + quoteLiteral(efAssetId.getText()) + "' " +
							"                                         and ser_flg  = 1");
						}
					else
					if (
					CMtfUtil.verify(efSerFlg.getText(),"1") == 0)
					{
						// shpqty is added without quotes. The digits check above tests the same
						// ser_flg condition, so the value here has passed it; for example, 12
						// gives shpqty = 12.
						efParmList.setText(
							efParmList.getText() +
							" and shpqty  = " + efUntqty.getText() + " " +
							"                                         and ser_flg = 0");
			}
}
            else
            if ((CMtfUtil.verify(efMode.getText(),"LOAD") == 0))
           {
                // UNLOAD builds the same base clauses with the unload verb.
                efParmList.setText(
                    "unload asset for shipment "+
                    "                              where ship_id    = '" +
                    quoteLiteral(efShipId.getText())+"' " +
                    "                                and asset_typ  = '" +
                    quoteLiteral(efAssetTyp.getText())+"' " +
                    "                                and asset_stat = '" +
                    quoteLiteral(efAssetStat.getText())+"'" +
                    "                               and wh_id      = '" +
                    quoteLiteral(display.getVariable("global.wh_id")) +"'");

            if (
                CMtfUtil.verify(efSerFlg.getText(),"1") == 1)
                {
                // Serialized unload also passes rf_flg = 1 and the device code from global.devcod.
                efParmList.setText(
                    efParmList.getText() +
                    " and asset_id = '" +
                    quoteLiteral(efAssetId.getText())+"' " +
                    "                                           and rf_flg   = 1 "+
                    "                                           and ser_flg  = 1 "+
                    "                                          and devcod   = '" +
                    quoteLiteral(display.getVariable("global.devcod"))+"'");
                // The only place idn_ser_flg is set; FkeyDoneCommand reads it to run DEPOSIT_ASSET
                // before the menu.
                efIdnSerFlg.setText("1");

            }
                else
            if (
                CMtfUtil.verify(efSerFlg.getText(),"1") == 0)
            {
                // Non-serialized unload adds the same unquoted shpqty clause as load.
                efParmList.setText(
                    efParmList.getText() +
                    " and shpqty  = " +
                    efUntqty.getText() +
                    " " +
                    "                                          and ser_flg = 0");
                }
           }

           // No result set is kept from this call; only whether it throws decides what happens
           // next.
           try
           {
               session.executeDSQL(efParmList.getText());
           }
           catch (MocaException gen)
           {
               // Report errors from the load/unload command and stay on the form
               display.beep();
               // Shows the MOCA error and returns false, leaving the entered fields in place so
               // the user can correct them.
               frmMain.displayErrorMessage(gen);
               return false;
           }



            				// Only type, asset id, status and quantity are cleared here; ship id
            				// and mode are not.
            				efAssetTyp.clear();
            				efAssetId.clear();
            				efAssetStat.clear();
            				efUntqty.clear();
            				
			    	// A new ASSET_SHIPMENT form logic is created and run for the next asset, and
			    	// false is returned once that run comes back.
			    	newFrm = display.createFormLogic("ASSET_SHIPMENT");
			    	newFrm.run();
			    	
			    	return false;
        }

    }
    /**
     * Checks the entered ship id by finding its trailer and that trailer's service state.
     */
    private class ShipIdActions extends CWidgetActionAdapter
    {
        /**
         * Looks up the trailer for the ship id in the global.wh_id warehouse and returns the
         * boolean from checkIncompleteTrlrServices for it.
         */
        public boolean onFieldExit(IInteractiveWidget _ef)
        throws
            Exception
        {      	
        	// Replaced by the lookup result inside the try before it is read.
        	MocaResults rs = session.getGlobalMocaResults();
        	
        	try
        	{           	
        		// Initialize Result set variable		
        		rs = session.executeDSQL(
        			"get trailer id from identifier " +  
        			"     where wh_id = '" + display.getVariable("global.wh_id") + "'" + 
        			"      and id = '" + quoteLiteral(efShipId.getText()) + "'");
																
        		// The first row is taken, and its trlr_id goes to the services check together with
        		// the warehouse id.
        		rs.next();

        		/* Check whether all required trailer services have been completed */
        		if (CNonInventoryWrkflw.checkIncompleteTrlrServices(frmMain, display, session, rs.getString("trlr_id"), display.getVariable("global.wh_id")))
        		{
        			return true;
        		}
        		else
        		{
        			return false;
        		}
        		        		
        	}
        	catch (MocaException e)
        	{
        		// Could not find trailer associated with this ship id, 
        		// display an error and return false.
        		log.error("Could not find a trailer id associated with the ship id'" +
        			efShipId.getText() + "'. Exception: " + e);
        		
        		// Any MocaException in the try logs the ship id, beeps, shows the error and
        		// returns false so the ship id can be entered again.
        		display.beep();
        		
        		// Display an error message on the form
        		frmMain.displayErrorMessage(e);
        		
        		// Let the user re-enter the ship id
        		return false;
        	}
        }
    }
}

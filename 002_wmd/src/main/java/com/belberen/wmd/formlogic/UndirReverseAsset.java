/*
 * Builds and runs the UNDIR_REVERSE_ASSET form, which reverses a received asset by sending MOCA
 * commands assembled as strings, with every value spliced into a command passed through quoteText.
 * Each field's exit handler feeds a later step: the tracking number is checked for incomplete
 * trailer services, the invoice number fills the hidden supplier and client fields, the asset type
 * fills the hidden serial flag and switches which of asset id, status and quantity are enabled and
 * required, and the asset id looks up its status. On form exit a yes/no prompt gates one of two
 * reverse-receipt commands, chosen by CMtfUtil.length of the asset id field. After that the fields
 * are cleared and a new instance of the form logic is run. The handlers share state only through
 * the entry fields, so later commands read what earlier exits wrote.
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
import com.belberen.wmd.mtfutil.CNonInventoryWrkflw;

/*
 * Reverses the receipt of the specified asset.
 *
 * Reads the display variable global.wh_id to identify the warehouse.
 *
 * Assets may be tracked serially or by quantity.  For serial assets, one
 * asset is reversed per transaction by its asset id; for quantity tracked
 * assets, the user enters the quantity and status to reverse.
 *
 * After an asset type is entered, the fields that apply to its tracking
 * method are enabled and the others are disabled.
 */
public class UndirReverseAsset extends AFormLogic
{

    /**
     * Form-level actions: onFormEntry decides whether to clear the entries, and onFormExit asks
     * for confirmation and runs the reversal.
     */
    public IWidgetActionValidator actUndirReverseAsset;

    public IFormSegment segDef;

    public IEntryField efAssetId;

    public IWidgetActionValidator actAssetId;

    public IEntryField efAssetStat;

    public IEntryField efAssetTyp;

    public IWidgetActionValidator actAssetTyp;

    /**
     * Hidden client id, filled from the invoice lookup and sent only with the quantity reversal.
     */
    public IEntryField efClientId;

    public IEntryField efInvnum;

    public IWidgetActionValidator actInvnum;

    public IEntryField efQty;

    /**
     * Hidden flag set to "1" when the user declines the confirmation, so onFormEntry keeps the
     * entered values instead of clearing them.
     */
    public IEntryField efReenterFlg;

    /**
     * Hidden copy of ser_flg from the asset type lookup; AssetTypActions tests it against "1" to
     * pick serial or quantity mode.
     */
    public IEntryField efSerFlg;

    /**
     * Hidden supplier number, filled from the invoice lookup and sent with both reversal commands.
     */
    public IEntryField efSupnum;

    public IEntryField efTrknum;

    public IWidgetActionValidator actTrknum;

    /**
     * Back command; it is hidden and bound to the back function key, because the constructor
     * unbinds the form's default cancel command.
     */
    public ICommand cmdFkeyBack;

    /*
     * Confirmation prompt shown before reversing
     */
    public static final String DLG_OK_TO_REVERSE = "dlgOkToReverse";

    /*
     * Constructor
     */
    public UndirReverseAsset(IDisplay _display) throws Exception
    {
        // The four hidden fields created first are never shown, but they carry lookup results from
        // one field exit handler to the next and into the reversal commands.
        super(_display);

        // Create the form and all necessary subcomponents
        this.frmMain = display.createForm("UNDIR_REVERSE_ASSET");

        // ** Create form actions
        this.actUndirReverseAsset = new UndirReverseAssetActions();
        this.frmMain.addWidgetAction(actUndirReverseAsset);

        // Segment
        this.segDef = frmMain.createSegment("segDef", false);

        // Non-displayable
        // Serial Flag
        this.efSerFlg = segDef.createEntryField("ser_flg");
        efSerFlg.setVisible(false);

        // Supplier Number
        this.efSupnum = segDef.createEntryField("supnum");
        this.efSupnum.setVisible(false);

        // Reenter Flag
        this.efReenterFlg = segDef.createEntryField("reenter_flg");
        this.efReenterFlg.setVisible(false);

        // Client Id
        this.efClientId = segDef.createEntryField("client_id");
        this.efClientId.setVisible(false);

        // Title
        frmMain.setTitle("ttlUndirReverseAsset");

        // Trknum
        this.efTrknum = segDef.createEntryField("trknum", "LblTrknum");

        // Tracking number is optional here, but its value is sent as both trknum and dstloc in
        // each reversal command.
        this.efTrknum.setEnabled(true);
        this.efTrknum.setVisible(true);
        this.efTrknum.setEntryRequired(false);

        // ** Create field actions
        this.actTrknum = new TrknumActions();
        this.efTrknum.addWidgetAction(actTrknum);

        // Invnum
        this.efInvnum = segDef.createEntryField("invnum", "LblInvnum");

        this.efInvnum.setEnabled(true);
        this.efInvnum.setVisible(true);
        // Invoice number is the only field required from the start; its exit handler fills supnum
        // and client_id.
        this.efInvnum.setEntryRequired(true);

        // ** Create field actions
        this.actInvnum = new InvnumActions();
        this.efInvnum.addWidgetAction(actInvnum);

        // Asset Type - once entered, the fields for its tracking method
        // become active.
        this.efAssetTyp = segDef.createEntryField("asset_typ", "LblAssetTyp");

        this.efAssetTyp.setEnabled(true);
        this.efAssetTyp.setVisible(true);
        this.efAssetTyp.setEntryRequired(false);

        // ** Create field actions
        this.actAssetTyp = new AssetTypActions();
        this.efAssetTyp.addWidgetAction(actAssetTyp);

        // Asset Id
        this.efAssetId = segDef.createEntryField("asset_id", "LblAssetId");
        // Asset id, status and quantity all start enabled and optional; AssetTypActions later
        // makes either asset id, or status and quantity, required.
        this.efAssetId.setEnabled(true);
        this.efAssetId.setVisible(true);
        this.efAssetId.setEntryRequired(false);

        // ** Create field actions
        this.actAssetId = new AssetIdActions();
        this.efAssetId.addWidgetAction(actAssetId);

        // Asset Status
        this.efAssetStat = segDef.createEntryField("asset_stat", "LblAssetStat");

        this.efAssetStat.setEnabled(true);
        this.efAssetStat.setVisible(true);
        this.efAssetStat.setEntryRequired(false);

        // Asset Qty
        this.efQty = segDef.createEntryField("qty", "LblQty");

        this.efQty.setEnabled(true);
        this.efQty.setVisible(true);
        this.efQty.setEntryRequired(false);

        // Command aliases
        this.frmMain.unbind(frmMain.getCancelCommand());

        // Back
        this.cmdFkeyBack = new FkeyBackCommand();
        // With the stock cancel command unbound, this hidden command is the way back; its execute
        // clears the fields before leaving.
        cmdFkeyBack.setVisible(false);
        this.frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    /*
     * Method to run the form
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack
    {
        // Hands control to the form; all further behaviour comes from the actions registered in
        // the constructor.
        frmMain.interact();
    }

    /*
     * Doubles embedded single quotes so a value stays within its quoted
     * string literal in a command
     */
    private static String quoteText(String value)
    {
        // Null passes through unchanged. Example: A'B becomes A''B, so inside '...' the quote is
        // read as a literal character rather than the end of the string.
        return value == null ? null : value.replace("'", "''");
    }

    /*
     * Command for Back
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');

        }

        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            // Clears the visible fields and blanks the hidden supplier and client ids; ser_flg and
            // reenter_flg keep their values.
            efTrknum.clear();
            efInvnum.clear();
            efSupnum.setText("");
            efClientId.setText("");
            efAssetTyp.clear();
            efAssetId.clear();
            efQty.clear();
            efAssetStat.clear();

            frmMain.formBack();
        }

    }

    /*
     * Field actions for Asset Id
     */
    private class AssetIdActions extends CWidgetActionAdapter
    {
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Serialized Asset
            if (CMtfUtil.length(efAssetId) == 1)
            {

                // Check to see if the Asset exists and is in the appropriate
                // status
                try
                {
                    // The lookup runs only when CMtfUtil.length of the asset id field returns 1,
                    // the same test onFormExit uses for a serial reversal.
                    rs = null;
                    retStatus = 0;
                    // Looks up the asset among received serial assets for the current tracking
                    // number, invoice number and warehouse; the handler uses the result only to
                    // fill fields.
                    rs = session.executeDSQL("list received assets                                      where ser_flg  = 1                                         and trknum   = '"
                            + quoteText(efTrknum.getText())
                            + "'                                         and invnum   = '"
                            + quoteText(efInvnum.getText())
                            + "'                                        and asset_id = '"
                            + quoteText(efAssetId.getText())
                            + "'                                       and wh_id    = '"
                            + quoteText(display.getVariable("global.wh_id"))
                            + "'");
                }
                catch (MocaException e)
                {
                    // The MOCA error code becomes retStatus, and any non-zero code routes to the
                    // error display below.
                    retStatus = e.getErrorCode();
                }

                // if there was a moca exception, display the error to the
                // user
                if (retStatus != 0)
                {
                    // moca exception - display the error message
                    display.beep();
                    // After showing the error, the handler still returns true, the same as on
                    // success.
                    frmMain.displayErrorMessage();
                }
                else
                {
                    if (retStatus == 0)
                    { // success
                        // if Moca results now assign them to the field
                        if (rs != null && retStatus == 0)
                        {
                            // CMtfUtil.getResults is called, and rs is then re-read from the
                            // session's global results, which is where asset_stat is taken from.
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                        // The looked-up status fills the disabled status field, and quantity is
                        // set to 1 for the serial asset.
                        efAssetStat.setText(CMtfUtil.getValue(rs, "asset_stat"));
                        // set quantity to 1 for quantity entry
               efQty.setText( "1" );
                    }
                }
            }
            return true;
        }
    }

    /*
     * Field actions for Asset Typ
     */
    private class AssetTypActions extends CWidgetActionAdapter
    {
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
     
            try
     {
                 // rs is cleared first, so a failed command leaves it null rather than holding the
                 // global results read above.
                 rs = null;
                 retStatus = 0;
                 // Reads ser_flg for the entered asset type, limited to asset category INV.
                 rs = session.executeDSQL(
                       "[select ser_flg "
                         + "   from asset_typ "
                         + "  where asset_cat = 'INV' "
                         + "    and asset_typ = '" + quoteText(efAssetTyp.getText()) + "']"
                 );
     }
     catch (MocaException e)
     {
                 retStatus = e.getErrorCode();
              }

           if (retStatus != 0)
 {
                 // dsql exception - invalid
                display.beep();
                 frmMain.displayMessage( "errInvalidAssetTyp" );
              // On a failed lookup the user is sent back through CMtfUtil.reenter, and the field
              // switching below is skipped.
              return CMtfUtil.reenter( "" );
     }
           else
     {
              if ( rs != null && retStatus == 0)
              {
                 retStatus = CMtfUtil.getResults(display);
                 rs = session.getGlobalMocaResults();
              }
              // The flag is stored in the hidden field, where the branch below reads it back.
              efSerFlg.setText( CMtfUtil.getValue( rs, "ser_flg" ) );
     }

           // Serial tracked asset - turn off stat and qty, require asset id
           if ( CMtfUtil.verify(efSerFlg.getText(), "1") == 1)
     {
              // Serial mode, e.g. ser_flg "1": verify returns 1, so status and quantity are
              // disabled but stay visible, and asset id becomes required; AssetIdActions then
              // fills status and quantity.
              efAssetStat.setEnabled(false);
              efAssetStat.setVisible(true);
              efAssetStat.setEntryRequired(false);
 
             efQty.setEnabled(false);
              efQty.setVisible(true);
              efQty.setEntryRequired(false);
 
             efAssetId.setEnabled(true);
              efAssetId.setVisible(true);
              efAssetId.setEntryRequired(true);
     }

           // Not serial tracked - turn off asset id, require stat and qty
           else if ( CMtfUtil.verify( efSerFlg.getText(), "1") == 0)
     {
              // Quantity mode, when verify returns 0: status and quantity become required and
              // asset id is disabled, which onFormExit tests through CMtfUtil.length of the asset
              // id field.
              efAssetStat.setEnabled(true);
              efAssetStat.setVisible(true);
              efAssetStat.setEntryRequired(true);
 
             efQty.setEnabled(true);
              efQty.setVisible(true);
              efQty.setEntryRequired(true);
 
             efAssetId.setEnabled(false);
              efAssetId.setVisible(true);
              efAssetId.setEntryRequired(false);
  
          }
           // If verify returns neither 1 nor 0, the field states are left as they were.
           return true;
 
         }
   }

     
   /**
     * Field actions for Trknum
     */
    private class TrknumActions extends CWidgetActionAdapter
    {
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            try
            {
                // Resolves the entered id to a trailer id for the warehouse; only the row reached
                // by the single rs.next call is read.
                MocaResults rs = session.executeDSQL(
                        "get trailer id from identifier "
                      + "    where wh_id = '"
                      + quoteText(display.getVariable("global.wh_id"))
                      + "'"
                      + "      and id = '"
                      + quoteText(efTrknum.getText()) + "'");
                rs.next();
                // The trailer services check gets the trailer id and warehouse, and its false
                // result becomes this handler's false result.
                if (!CNonInventoryWrkflw.checkIncompleteTrlrServices(frmMain,
                        display, session, rs.getString("trlr_id"),
                        display.getVariable("global.wh_id")))
                {
                    return false;
                }
            }
            catch (MocaException e)
            {
                // Unlike the other handlers, this one shows the exception's own message and
                // returns false instead of calling reenter.
                frmMain.displayErrorMessage(e);
               return false ;
            }
            return true;
        }
    }

    /*
     * Field actions for Invoice Number
     */
    private class InvnumActions extends CWidgetActionAdapter
    {
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Check and populate supnum and client id
            try
            {
                rs = null;
                retStatus = 0;
                // Looks up the invoice for the entered tracking and invoice numbers in this
                // warehouse.
                rs = session.executeDSQL(
                    "get rf receive invoice info                            where trknum = '"
                       + quoteText(efTrknum.getText()) + "'                              and invnum = '"
                       + quoteText(efInvnum.getText()) + "'                             and wh_id = '"
                       + quoteText(display.getVariable("global.wh_id"))
                       + "'");

            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            // retstatus of 0 means the invoice was found
            if (retStatus == 0)
            {
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // Populate the supplier and client fields
                efSupnum.setText(CMtfUtil.getValue(rs, "supnum"));
                // Both values go into hidden fields that the reversal commands read later;
                // client_id is sent only by the quantity reversal.
                efClientId.setText(CMtfUtil.getValue(rs, "client_id"));
            }
            else if (retStatus != 0)
            {
                // dsql exception - invalid
                frmMain.displayErrorMessage();
                // On failure the user is sent back to reenter, and supnum and client_id keep
                // whatever they held before.
                return CMtfUtil.reenter("");
            }

            return true;
        }
    }

    /*
     * Form actions for UndirReverseAsset
     */
    private class UndirReverseAssetActions extends CWidgetActionAdapter
    {
        @Override
        public boolean onFormEntry(IForm _frm) throws Exception
        {

            // verify returns 0 when reenter_flg is not "1", so a fresh entry clears every field,
            // while a reentry after a declined prompt keeps them.
            if (CMtfUtil.verify(efReenterFlg.getText(), "1") == 0)
            {
                efTrknum.clear();
                efInvnum.clear();
                efSupnum.setText("");
                efClientId.setText("");
                efAssetTyp.clear();
                efAssetId.clear();
                efQty.clear();
                efAssetStat.clear();
            }

            return true;
        }

        @Override
        public boolean onFormExit(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            int retStatus = 0;

            // A prompt answer of 1 runs a reversal; any other answer takes the else branch, which
            // sets the reenter flag.
            if (frmMain.promptMessageYN( DLG_OK_TO_REVERSE ) == 1) {

               // Serialized Asset
               if ( CMtfUtil.length(efAssetId) == 1 )
      {

                 // Reverse the receipt of the serialized asset
                 try
                  {
                     retStatus = 0;
                     // Serial reversal keyed by asset id; dstloc takes the tracking number, so
                     // with trknum T100 both dstloc and trknum are sent as T100.
                     session.executeDSQL(
                          "process asset reverse receipt                                       where asset_id  = '" + quoteText(efAssetId.getText())
                           + "'                                         and asset_typ = '" + quoteText(efAssetTyp.getText())
                           + "'                                         and dstloc    = '" + quoteText(efTrknum.getText())
                           + "'                                         and trknum    = '" + quoteText(efTrknum.getText())
                           + "'                                         and supnum    = '" + quoteText(efSupnum.getText())
                           + "'                                         and invnum    = '" + quoteText(efInvnum.getText())
                           + "'                                        and wh_id     = '"
                           + quoteText(display.getVariable("global.wh_id"))
                           + "' "
                   		  );
                   }
  
                 catch (MocaException e)
                  {
                     // The error code is kept only to decide whether to show the error message; it
                     // is not returned.
                     retStatus = e.getErrorCode();
                 }

                 // if there was a moca exception, display the error message to
               // the
                 // user
                 if (retStatus != 0)
               {
                     // moca exception - display the error message
                     frmMain.displayErrorMessage();
                 }
  
              }

               // Quantity tracked asset
               else if ( CMtfUtil.length(efAssetId) == 0 )
      {
                 try
                  {
                     retStatus = 0;
                     // Quantity reversal with no asset id; reverse_qty, asset_stat and client_id
                     // are sent instead, and the quantity goes as a quoted string, e.g. '5'.
                     session.executeDSQL(
                          "process asset reverse receipt                                       where asset_typ   = '" + quoteText(efAssetTyp.getText())
                           + "'                                         and reverse_qty = '" + quoteText(efQty.getText())
                           + "'                                         and wh_id       = '" + quoteText(display.getVariable("global.wh_id"))
                           + "'                                         and client_id   = '" + quoteText(efClientId.getText())
                           + "'                                         and trknum      = '" + quoteText(efTrknum.getText())
                           + "'                                         and supnum      = '" + quoteText(efSupnum.getText())
                           + "'                                         and dstloc    = '" + quoteText(efTrknum.getText())
                           + "'                                         and invnum      = '" + quoteText(efInvnum.getText())
                           + "'                                        and asset_stat  = '" + quoteText(efAssetStat.getText())
                           + "' "
                   		  );
                   }
  
                 catch (MocaException e)
                  {
                     retStatus = e.getErrorCode();
                 }

                 // Errors are shown but not returned, so the fields are still cleared and the form
                 // is restarted below.
                 if (retStatus != 0)
               {
                     // moca exception - display the error message
                     frmMain.displayErrorMessage();
                 }
  
              }

          }
  
          else
           {
              // Set reenter flag and reenter
              efReenterFlg.setText("1");
              // Declining returns through CMtfUtil.reenter with this form's identifier; the flag
              // set just before keeps onFormEntry from clearing the entries.
              return CMtfUtil.reenter(frmMain.getIdentifier());
          }

                // reset fields
                efTrknum.clear();
	                // Reached after either reversal attempt, whether or not it succeeded, and also
	                // when confirmed with neither length branch matching.
	                efInvnum.clear();
	                efSupnum.setText("");
	                efClientId.setText("");
	                efAssetTyp.clear();
	                efAssetId.clear();
	                efQty.clear();
	                efAssetStat.clear();

          // Repeat the form
          newFrm = display.createFormLogic("UNDIR_REVERSE_ASSET");
          // Repeats the workflow by running a new logic instance for UNDIR_REVERSE_ASSET; false is
          // returned from this exit once run comes back.
          newFrm.run();

           return false;
  
      }

}

}

/*
 * Runs a handheld scanning screen that breaks each scanned bar code into named fields, using the
 * supplier, client and warehouse, and lists them, newest first. The constructor builds the widgets
 * and key commands, and run() hands control to the form's interaction loop. On form entry, the
 * hidden previous-form and tracking-number fields decide which inputs are prefilled, locked or
 * required. Each bar code leaves its field through BarCodeActions, which calls the parse command,
 * fills scannedFields and scannedItems, and redraws the list. The Back, Identify and Done commands
 * publish scannedFields to the session's global object map as "htScannedFields" before starting
 * the next form logic.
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
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Form logic whose state lives in the widget fields and in the two scan collections, which every
 * inner action class reads and changes through the enclosing instance.
 */
public class ScanBarCode extends AFormLogic
{
    /**
     * logger
     */
    private final static Logger log = Logger.getLogger(ScanBarCode.class);

    // Widgets on form: segDef
    private IWidgetActionValidator actScanBarCode;
    private IFormSegment segDef;
    private IEntryField efBarCode;
    private IWidgetActionValidator actBarCode;
    private ITextSelection tsList;
    private IWidgetActionValidator actList;
    private IEntryField efClientId;
    private IWidgetActionValidator actClientId;
    /**
     * Hidden field holding the name of the form to return to; onFormEntry branches on it, and Back
     * and Done launch the form it names.
     */
    private IEntryField efPrevForm;
    /**
     * Hidden tracking number; when set on entry it drives the client and supplier lookup, and it
     * is the default receipt id for the receipt display command.
     */
    private IEntryField efTrkNum;
    private IEntryField efInvtid;
    private IEntryField efSupNum;
    private IWidgetActionValidator actSupNum;
    private ICommand cmdFkeyBack;
    private ICommand cmdFkeyIdentify;
    private ICommand cmdFkeyDone;
    private ICommand cmdFkeyReceiptDisplay;

    // Variables
    private HashMap<String, String> scannedFields;
    /**
     * Display lines for every scan since the last form entry, newest scan block first.
     * scannedFields, declared just above, maps each parsed column name to the most recent raw
     * value seen for it, so a later scan overwrites earlier values for the same column.
     */
    private List<String> scannedItems;

    /**
     * Builds the SCAN_BARCODE form in widget order: hidden carriers, supplier, client, bar code,
     * then the result list. Each widget gets its action adapter, and the four function-key
     * commands are bound.
     */
    public ScanBarCode( IDisplay _display ) throws Exception
    {
        // Standard Constructor for all form logics.
        super(_display);
        frmMain = display.createForm( "SCAN_BARCODE" );
        frmMain.setTitle( "ttlScanBarCode" );

        // Logic for Form
        actScanBarCode = new ScanBarCodeFormActions();
        frmMain.addWidgetAction( actScanBarCode );

        // Widgets on form
        segDef = frmMain.createSegment( "segDef", false );
        efPrevForm = segDef.createEntryField( "prev_form" );
        efPrevForm.setVisible( false );
        efTrkNum = segDef.createEntryField( "trknum" );
        efTrkNum.setVisible( false );
        efInvtid = segDef.createEntryField( "invtid" );
        efInvtid.setVisible( false );
        efSupNum = segDef.createEntryField( "supnum", "lblSupNum" );
        efSupNum.setEnabled( true );
        efSupNum.setVisible( true );
        efSupNum.setEntryRequired( false );

        // Logic for efSupNum
        actSupNum = new SupNumActions();
        efSupNum.addWidgetAction( actSupNum );

        efClientId = segDef.createEntryField( "client_id", "lblClientId" );
        efClientId.setEnabled( true );
        efClientId.setVisible( true );

        // Logic for efClientId
        actClientId = new ClientIdActions();
        efClientId.addWidgetAction( actClientId );

        efBarCode = segDef.createEntryField( "bar_code", "lblBarCode" );
        efBarCode.setEnabled( true );
        efBarCode.setVisible( true );
        efBarCode.setEntryRequired( true );

        // Logic for efBarCode
        actBarCode = new BarCodeActions();
        efBarCode.addWidgetAction( actBarCode );

        tsList = segDef.createTextSelection( "list" );
        tsList.setEnabled( true );
        tsList.setVisible( true );
        tsList.setCompact( false );
        tsList.setShowSelection( false );
        // Auto-accept with no selection shown makes the list read-only output; ListActions sends
        // focus straight back to the bar code field.
        tsList.setAutoAccept( true );

        // Logic for tsList
        actList = new ListActions();
        tsList.addWidgetAction( actList );

        // With the form's cancel command unbound, leaving the screen goes through the bound
        // function-key commands, or through formBack when parsing reports no inventory.
        frmMain.unbind( frmMain.getCancelCommand() );

        // Commands
        // STD_FKEY_BACK
        cmdFkeyBack = new FkeyBackCommand();
        // Each command is hidden from the visible menu yet stays reachable through the key code
        // bound two lines below.
        cmdFkeyBack.setVisible( false );
        frmMain.bind( cmdFkeyBack );
        cmdFkeyBack.bind( MtfConstants.VK_FKEY_BACK );

        // STD_FKEY_INBQLT
        cmdFkeyIdentify = new FkeyIdentifyCommand();
        cmdFkeyIdentify.setVisible( false );
        frmMain.bind( cmdFkeyIdentify );
        cmdFkeyIdentify.bind( WMDConstants.VK_FKEY_IDENTIFY );

        // STD_FKEY_DONE
        cmdFkeyDone = new FkeyDoneCommand();
        cmdFkeyDone.setVisible( false );
        frmMain.bind( cmdFkeyDone );
        cmdFkeyDone.bind( WMDConstants.VK_FKEY_DONE );

        // STD_FKEY_RECEIPTDSP
        cmdFkeyReceiptDisplay = new FkeyReceiptDisplayCommand();
        cmdFkeyReceiptDisplay.setVisible( false );
        frmMain.bind( cmdFkeyReceiptDisplay );
        cmdFkeyReceiptDisplay.bind( WMDConstants.VK_FKEY_RECEIPTDSP );

        log.trace( "Succesfully instantiated [" + this.getClass().getName() + "] form class." );
    }

    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
    XFormAlreadyOnStack
    {
        // Blocks in the form's interaction loop; all work happens in the action adapters and
        // commands while this call is active.
        frmMain.interact();
    }

    private String formatForDisplay(String valueStr)
    {
        // Pad the value with spaces up to the next multiple of the display width
        // so that every entry starts on its own line.
        int valueLength = valueStr.length();

        int width = display.getWidth();

        // Rounds the length up to the next multiple of the display width, always adding at least
        // one space. For example, width 20 and length 5 give (0+1)*20-5 = 15 spaces (20 chars
        // total), and length 20 gives (1+1)*20-20 = 20 spaces (40 total). So a value that exactly
        // fills a line gets a whole blank line after it, and an empty value becomes one blank
        // line.
        int padding = ((valueLength / width) + 1) * width - valueLength;

        StringBuilder paddedValue = new StringBuilder(valueStr);

        for (int i = 0; i < padding; i++)
        {
            paddedValue.append(' ');
        }
        return paddedValue.toString();
    }

    /**
     * Doubles each single quote so a value like O'Neil becomes O''Neil inside the quoted literals
     * built for the commands below; a null value passes through as null.
     */
    private static String quoteLiteral(String value)
    {
        // Double embedded quotes so the value stays inside its string literal
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Looks up the localized label for a parsed column name using the session's locale. On any
     * command failure it beeps and returns the raw column name, so a caller always gets a usable
     * label.
     */
    private String translateColumnName(String columnName) throws Exception
    {
        try
        {
            MocaResults translatedColumnNameResults =
                session.executeDSQL("get mls text   where mls_id = '" +
                        quoteLiteral(columnName) + "' " +
                        "    and prod_id = 'LES' " +
                        "    and vartn = 'LES' " +
                        "    and locale_id = '" +
                        quoteLiteral(display.getVariable("global.locale_id")) + "' " +
                        "    and appl_id = 'LES' " +
                        "    and frm_id = 'LES'");

            // Reads only the first row and the first column of the lookup result.
            translatedColumnNameResults.next();
            return translatedColumnNameResults.getString(0);
        }
        catch (MocaException e)
        {
            display.beep();
            // -1403: no MLS text exists, fall back to the column name
            if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
            {
                log.trace("Couldn't find MLS text for [" + columnName + "] ");
            }
            else
            {
                // Failures other than "no rows" are shown to the user, but the list still gets
                // built using the raw name.
                frmMain.displayErrorMessage(e);
            }
            return columnName;
        }
    }

    /**
     * Form-level adapter that resets scan state and sets up the entry fields each time the form is
     * entered.
     */
    private class ScanBarCodeFormActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();

            // New collections on every entry, so scans from an earlier visit never appear in the
            // list again.
            scannedFields = new HashMap<String, String>();
            scannedItems = new LinkedList<String>();

            // If scanned fields were shared before, reset them and clear the list
            if (session.getGlobalObjMap().get("htScannedFields") != null)
            {
                // Replaces any previously shared map with the new empty one, so forms that read
                // "htScannedFields" see no stale values. If no map was shared yet, nothing is
                // published until a command runs.
                session.setGlobalObjMap("htScannedFields", scannedFields);
                tsList.clear();
            }

            log.trace( "Starting onFormEntry action of form [" + frmMain.getIdentifier() + "]" );

            /* If a tracking number was passed in, look up its client and supplier;
            * when exactly one match exists, fill them in and lock the fields.
            */
            if (efTrkNum.getText().length() > 0)
            {
                try
                {
                    // Finds the distinct client and supplier pairs that received inventory on this
                    // tracking number; only a single unambiguous pair is used.
                    rs = session.executeDSQL("[ select distinct s.client_id,                   s.supnum     from rcvtrk m     join rcvinv r       on m.trknum    = r.trknum     join supmst s       on s.client_id = r.client_id      and s.supnum    = r.supnum    where m.trknum    = '" +
                            quoteLiteral(efTrkNum.getText()) + "']");
                    if (rs.getRowCount() == 1)
                    {
                        rs.next();
                        efClientId.setText(rs.getString("client_id"));
                        efClientId.setVisible(true);
                        efClientId.setEnabled(false);
                        efSupNum.setText(rs.getString("supnum"));
                        efSupNum.setVisible(true);
                        efSupNum.setEnabled(false);
                        // Early return: with a unique match, the previous-form branches and the
                        // client policy block below are skipped, and both fields stay locked. Zero
                        // or several matches, or a failed query, fall through to the normal setup.
                        return true;
                    }
                }
                catch (MocaException e)
                {
                    display.beep();
                    frmMain.displayErrorMessage(e);
                }
            }

            // Coming from IDENTIFY_LOAD keeps the supplier that was passed in and locks it;
            // without one, the supplier must be entered before scanning.
            if (efPrevForm.getText().equals("IDENTIFY_LOAD"))
            {
                if (efSupNum.getText().length() > 0)
                {
                    efSupNum.setEnabled(false);
                    efSupNum.setVisible(true);
                    efBarCode.setFocus();
                }
                else
                {
                    efSupNum.setEnabled(true);
                    efSupNum.setVisible(true);
                    efSupNum.setEntryRequired(true);
                    efSupNum.setFocus();
                }
            }
            else if (efPrevForm.getText().equals("UNDIR_IDENTIFY"))
            {
                // UNDIR_IDENTIFY starts a fresh scan: every carried and visible entry field is
                // emptied and the user begins at the supplier.
                efTrkNum.clear();
                efInvtid.clear();
                efSupNum.clear();
                efClientId.clear();
                efBarCode.clear();
                efSupNum.setEnabled(true);
                efSupNum.setFocus();
            }
            else
            {
                // Any other previous form clears the whole form, keeping only the previous-form name.
                String prevForm = efPrevForm.getText();
                frmMain.clearForm();
                // clearForm also empties the hidden previous-form field, so it is restored here.
                // Without this, Back and Done would have no target form.
                efPrevForm.setText(prevForm);
                efSupNum.setEnabled(true);
                efSupNum.setFocus();
            }

            // set the client_id
            if (efClientId.getText().length() <= 0)
            {
                // An empty client id takes the default from INIT_POLICIES.client_id.
                efClientId.setText(display.getVariable("INIT_POLICIES.client_id"));
            }

            // set client_id fields displays
            if (!display.getVariable("INIT_POLICIES.is3plinstalled").equals("Y"))
            {
                efClientId.setVisible(false);
            }
            else if (efClientId.getText().length() > 0)
            {
                efClientId.setEnabled(false);
                efClientId.setVisible(true);
                efClientId.setEntryRequired(false);
            }
            else
            {
                efClientId.setEnabled(true);
                efClientId.setVisible(true);
                efClientId.setEntryRequired(true);
            }

            return true;
        }


        public boolean onFormExit(IForm _frm) throws Exception
        {
            // Does no cleanup on exit; the scan results are shared only by the commands that
            // publish scannedFields.
            return false;
        }
    }

    private class ListActions extends CWidgetActionAdapter
    {
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            // Entering the list moves focus straight to the bar code field, so the cursor never
            // rests on the list.
            efBarCode.setFocus();
            return true;
        }
    }

    private class SupNumActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // Accepts any supplier value, including an empty one, without validation.
            return true;
        }
    }

    private class ClientIdActions extends CWidgetActionAdapter
    {
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            return true;
        }

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // After the client is entered, a filled supplier is locked and focus jumps to the bar
            // code. An empty supplier stays editable and becomes required.
            if (efSupNum.getText().length() > 0)
            {
                efSupNum.setEnabled(false);
                efSupNum.setVisible(true);
                efSupNum.setEntryRequired(false);
                efBarCode.setFocus();
            }
            else
            {
                efSupNum.setEnabled(true);
                efSupNum.setVisible(true);
                efSupNum.setEntryRequired(true);
            }
            return true;
        }
    }

    // Logic for Command
    // STD_FKEY_BACK
    private class FkeyBackCommand extends ACommand
    {

        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super( "cmdFkeyBack", "FkeyBack" , "lblFkeyBack" , '1');
        }

        public void execute( IContainer _frm ) throws NullPointerException,
        ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
        XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;

            // The map is published before the next form starts, so the previous form can read the
            // parsed values.
            session.setGlobalObjMap("htScannedFields", scannedFields);

            // Go back to previous screen
            String strPrevForm = efPrevForm.getText();
            // Tells the returning form that it was reached from this screen, through its
            // "<form>.prev_form" variable.
            display.setVariable(strPrevForm + ".prev_form", "SCAN_BARCODE");
            newFrm = display.createFormLogic(strPrevForm);
            newFrm.run();
        }
    }

    // STD_FKEY_INBQLT
    private class FkeyIdentifyCommand extends ACommand
    {

        private static final long serialVersionUID = 0L;

        public FkeyIdentifyCommand()
        {
            super( "cmdFkeyIdentify", "FkeyIdentify" , "lblFkeyInbQlt" , '4');
        }

        public void execute( IContainer _frm ) throws NullPointerException,
        ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
        XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;

            // IDENTIFY_LOAD receives the scanned fields, the hidden inventory id and this form as
            // its return point.
            session.setGlobalObjMap("htScannedFields", scannedFields);

            display.setVariable("IDENTIFY_LOAD.invtid", efInvtid.getText());

            display.setVariable("IDENTIFY_LOAD.prev_form", "SCAN_BARCODE");
            newFrm = display.createFormLogic("IDENTIFY_LOAD");
            newFrm.run();
        }
    }

    // STD_FKEY_DONE
    private class FkeyDoneCommand extends ACommand
    {

        private static final long serialVersionUID = 0L;

        public FkeyDoneCommand()
        {
            super( "cmdFkeyDone", "FkeyDone" , "lblFkeyDone" , '6');
        }

        public void execute( IContainer _frm ) throws NullPointerException,
        ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
        XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;

            // Same steps as the Back command: publish the scans, mark this form as the caller,
            // then run the previous form.
            session.setGlobalObjMap("htScannedFields", scannedFields);

            // Go back to previous screen
            String strPrevForm = efPrevForm.getText();
            display.setVariable(strPrevForm + ".prev_form", "SCAN_BARCODE");
            newFrm = display.createFormLogic(strPrevForm);
            newFrm.run();
        }
    }

    // STD_FKEY_RECEIPTDSP
    private class FkeyReceiptDisplayCommand extends ACommand
    {

        private static final long serialVersionUID = 0L;

        public FkeyReceiptDisplayCommand()
        {
            super( "cmdFkeyReceiptDisplay", "FkeyReceiptDisplay" , "lblFkeyReceiptDsp" , '5');
        }

        public void execute( IContainer _frm ) throws NullPointerException,
        ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
        XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;

            // Unlike the other commands, this one does not publish scannedFields.
            display.setVariable("RECEIPT_DSP.prevform", "SCAN_BARCODE");
            display.setVariable("RECEIPT_DSP.rcv_id", efTrkNum.getText());
            // When reached from IDENTIFY_LOAD, the receipt id comes from that form's trknum
            // variable instead of the hidden tracking number.
            if (efPrevForm.getText().equals("IDENTIFY_LOAD"))
            {
                display.setVariable("RECEIPT_DSP.rcv_id", display
                        .getVariable("IDENTIFY_LOAD.trknum"));
            }
            newFrm = display.createFormLogic("RECEIPT_DSP");
            newFrm.run();
        }
    }

    private class BarCodeActions extends CWidgetActionAdapter
    {
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            return true;
        }

        /**
         * Parses the entered bar code, appends its fields to the list and always returns focus to
         * the bar code field. An empty entry only refreshes the form.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // Always 0, so each new scan block is placed at the head of scannedItems.
            int insertIndex = 0;
            MocaResults rs = session.getGlobalMocaResults();
            // Get the text contained in the Bar Code Field
            final String barCode = efBarCode.getText();
            if (!barCode.isEmpty())
            {
                try
                {
                    // The field is cleared before parsing, so it is empty even when parsing fails;
                    // the text is kept in barCode.
                    efBarCode.clear();
                    rs = null;

                    String parseCommand = "parse bar code    where supnum  = '" +
                            quoteLiteral(efSupNum.getText()) + "'" +
                            "     and client_id = '" +
                            quoteLiteral(efClientId.getText()) + "'" +
                            "     and wh_id = '" +
                            quoteLiteral(display.getVariable("global.wh_id")) + "'" +
                            "     and prt_spc_flg = '1'" +
                            "     and bar_code_str = '" +
                            quoteLiteral(barCode) + "'";

                    // Parse the barcode against its layout template
                    rs = session.executeDSQL(parseCommand);
                    // rs contains all of the fields that the barcode was broken up into per the template
                    if (rs.hasNext())
                    {
                        rs.next();
                        // The barcode should be first on the display
                        final String displayBarCode = formatForDisplay(barCode);

                        List<String> items =
                            new ArrayList<String>();
                        // The raw bar code heads each block, padded to its own line(s).
                        items.add(displayBarCode);

                        // Build up our list, excluding the bar_code_str and bar_code_tmpl_id
                        for (int columnIndex = 0;
                        columnIndex < rs.getColumnCount();
                        columnIndex++)
                        {
                            String fieldId = rs.getColumnName(columnIndex);

                            // The echoed input string and template id are not shown or stored.
                            if (!"bar_code_str".equals(fieldId) &&
                                    !"bar_code_tmpl_id".equals(fieldId))
                            {
                                String field = translateColumnName(fieldId);
                                String formattedField = formatForDisplay(field);

                                String value;
                                // If we have a date field, we want to try to change the formatting around
                                Object valueAsObject = rs.getValue(columnIndex);
                                if (valueAsObject instanceof Date)
                                {
                                    DateFormat simpleDateFormat =
                                        new SimpleDateFormat("yyyyMMddHHmmss");
                                    // Dates are shown as 14-digit yyyyMMddHHmmss text, and the
                                    // same text is stored in scannedFields.
                                    value = simpleDateFormat.format(valueAsObject);
                                }
                                else
                                {
                                    // A null column becomes an empty string, which
                                    // formatForDisplay turns into one blank line.
                                    value = valueAsObject == null ? "" : valueAsObject.toString();
                                }
                                String formattedValue = formatForDisplay(value);

                                // Each entry is the translated label on its own padded line(s),
                                // followed by the value on its own padded line(s).
                                StringBuilder item =
                                    new StringBuilder(formattedField.length() +
                                            formattedValue.length());
                                item.append(formattedField);
                                item.append(formattedValue);
                                items.add(item.toString());
                                scannedFields.put(fieldId, value);
                            }
                        }

                        // Newest scan goes to the top of the list
                        for (int i = items.size() - 1; i >= 0; i--)
                        {
                            scannedItems.add(insertIndex, items.get(i));
                        }
                    }
                    // The list is rebuilt from scannedItems even when the parse returned no rows,
                    // so the display always matches the stored history.
                    tsList.clear();
                    for (String item : scannedItems)
                    {
                        tsList.addItem(item, null);
                    }
                }
                catch (MocaException e)
                {
                    display.beep();

                    // A server "no rows" result prompts the user and takes the form back. Any
                    // other error is only shown, and scanning continues.
                    if (e.getErrorCode() == WMDErrors.eSRV_NO_ROWS_AFFECTED)
                    {
                        frmMain.promptMessageAnyKey("errNoInventoryAtDevice");
                        frmMain.formBack();
                    }
                    else
                    {
                        frmMain.displayErrorMessage(e);
                    }
                }
            }
            frmMain.refresh();
            efBarCode.setFocus();
            return true;
        }
    }
}

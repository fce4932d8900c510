package com.belberen.wmd.formlogic;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.formlogic.ItemSelection;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.CWidgetEvent;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

/**
 * Form logic that displays discrepancies/Receipts for an arrived trailer. After
 * receiving, RF user can filter and view discrepancies by displaying item
 * details. Also, RF users can visually track a discrepancy to its destination
 * putaway location using a rack quizzer.
 * 
 */

public class ReceiptDisplay extends AFormLogic
{

    /**
     * An action that implements the logic on any form
     */
    private IWidgetActionValidator actReceiptDisplay;

    // Declare All Segments

    /**
     * A Form Segment
     */
    private IFormSegment segDef;
    
    // Declare All Fields
    /**
     * An entry field for Display Columns
     */
    private IEntryField efDspColumns;

    /**
     * An entry field for Return Columns
     */
    private IEntryField efRetColumns;

    /**
     * An entry field for Receipt ID
     */
    private IEntryField efRcvId;

    /**
     * An entry field for Yard Location
     */
    private IEntryField efYardLoc;

    /**
     * An entry field for Tracking Number
     */
    private IEntryField efTrkNum;

    /**
     * An entry field for Invoice Number
     */
    private IEntryField efInvNum;

    /**
     * An entry field for Client ID
     */
    private IEntryField efClientId;

    /**
     * An entry field for Supplier Number
     */
    private IEntryField efSupNum;

    /**
     * An entry field for Invoice Line
     */
    private IEntryField efInvLin;

    /**
     * A static text to display either Discrepancy or All Receipts mode
     */
    private IStaticText lblDiscrepancyMode;
    
    /**
     * Value list for displaying rows from "list rf receipt lines" based on what the user wants
     */
    private ITextSelection tsValueList;
    
    /**
     * An action that implements the logic on tsValueList widget
     */
    private IWidgetActionValidator actValueList;
    
    /**
     * An entry field that shows current selection number
     */
    private IEntryField efCurSelected;
    
    /**
     * An entry field to show how many rows in list.
     */
    private IEntryField efTotalQty;
    
    /**
     * Total number of rows in tsValueList
     */
    private int curTotal;
    
    /**
     * Number of the currently selected row in tsValueList
     */
    private int curNumber;
    
    // Declare All Commands
    /**
     * A button for Back Command
     */
    private ICommand cmdFkeyBack;

    /**
     * A  button for Toggling between Discrepancy and All Receipts mode
     */
    private ICommand cmdFkeyDiscrepancy;

    /**
     * A button for Item Detail Command
     */
    private ICommand cmdFkeyItmDtl;
    
    /**
     * A button for Rack Quizzer
     */
    private ICommand cmdFkeyInvDsp;

    /**
     * An object of CWmdMtfUtil class
     */
    private final CWmdMtfUtil wmdMtf;

    
    // Declare flag
    /**
     * Boolean flag set to true when discrepancy mode is selected else false
     */
    private boolean discrepancyFlag;
    
    /**
     * Boolean flag set when the rack quizzer has been opened from this form
     */
    private boolean browserInventoryFlag;
    
    /**
     * keeps track of the total number of columns
     */
    private int totalColumns;
    
    /**
     * keeps track of what row to return to
     */
    private int currentPosition;
    
    /**
     * Log4j Logger
     */
    private static final Logger LOG = 
        Logger.getLogger(ItemSelection.class);
    
    /**
     * Constructor
     * 
     * @param display
     *            the display
     * @throws Exception
     *             the exception
     */
    public ReceiptDisplay(IDisplay display) throws Exception
    {
        // Set the Display
        super(display);

        // Create a form
        this.frmMain = display.createForm("RECEIPT_DSP");
        this.frmMain.setTitle("ttlReceiptDsp");

        // Install the ReceiptDisplay
        this.actReceiptDisplay = new ReceiptDisplayAction();
        // onFormEntry in this action loads the list each time the form is entered.
        this.frmMain.addWidgetAction(this.actReceiptDisplay);

        // Create the definition segment
        this.segDef = this.frmMain.createSegment("segDef", false);
        // These hidden fields hold the filter values that setRFDisplayFormat reads into the
        // receipt line query. They are never shown to the user.
        this.efDspColumns = this.segDef.createEntryField("dspColumns");
        this.efDspColumns.setVisible(false);
        this.efRetColumns = this.segDef.createEntryField("retColumns");
        this.efRetColumns.setVisible(false);
        this.efRcvId = this.segDef.createEntryField("rcv_id");
        this.efRcvId.setVisible(false);
        this.efYardLoc = this.segDef.createEntryField("yard_loc");
        this.efYardLoc.setVisible(false);
        this.efTrkNum = this.segDef.createEntryField("trknum");
        this.efTrkNum.setVisible(false);
        this.efInvNum = this.segDef.createEntryField("invnum");
        this.efInvNum.setVisible(false);
        this.efClientId = this.segDef.createEntryField("client_id");
        this.efClientId.setVisible(false);
        this.efSupNum = this.segDef.createEntryField("supnum");
        this.efSupNum.setVisible(false);
        this.efInvLin = this.segDef.createEntryField("invlin");
        this.efInvLin.setVisible(false);
        
        this.tsValueList = this.segDef.createTextSelection("valueList");
        
        this.actValueList = new ValueListActions();
        // This keeps the "n of total" counter in step as the user scrolls the list.
        this.tsValueList.addWidgetAction(this.actValueList);
        
        // The label is hidden at start. setRFDisplayFormat shows it only in discrepancy mode.
        this.lblDiscrepancyMode = this.segDef.createStaticText("lblDiscrepancyMode");
        this.lblDiscrepancyMode.setEnabled(false);
        this.lblDiscrepancyMode.setVisible(false);
        
        // The counter fields are display only. They are updated by the scroll events and by each
        // reload of the list.
        this.efCurSelected = this.segDef.createEntryField("curSelected",
                "lblOf");
        this.efCurSelected.setEnabled(false);
        this.efCurSelected.setVisible(true);
        this.efCurSelected.setEntryRequired(false);
        
        this.efTotalQty = this.segDef.createEntryField("totalQty", "lblOf");
        this.efTotalQty.setEnabled(false);
        this.efTotalQty.setVisible(true);
        this.efTotalQty.setEntryRequired(false);

        // Now remove the cancel command so we can take over functionality
        this.frmMain.unbind(this.frmMain.getCancelCommand());

        // This replaces the unbound cancel command and also clears browserInventoryFlag on the way
        // out.
        this.cmdFkeyBack = new FkeyBackCommand();
        this.cmdFkeyBack.setVisible(false);
        this.frmMain.bind(this.cmdFkeyBack);
        this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        this.cmdFkeyDiscrepancy = new FkeyDiscrepancyCommand();
        this.cmdFkeyDiscrepancy.setVisible(false);
        this.frmMain.bind(this.cmdFkeyDiscrepancy);
        this.cmdFkeyDiscrepancy.bind(WMDConstants.VK_FKEY_DISCREPANCY);

        this.cmdFkeyItmDtl = new FkeyItmDtlCommand();
        this.cmdFkeyItmDtl.setVisible(false);
        this.frmMain.bind(this.cmdFkeyItmDtl);
        this.cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
        
        // The Rack Quizzer key saves the selected row and sets browserInventoryFlag, so that
        // returning here keeps the position.
        this.cmdFkeyInvDsp = new FkeyInvDspCommand();
        this.cmdFkeyInvDsp.setVisible(false);
        this.frmMain.bind(this.cmdFkeyInvDsp);
        this.cmdFkeyInvDsp.bind(WMDConstants.VK_FKEY_INV_DSP);

        // For Starting the mode will
        // always be discrepancy
        this.discrepancyFlag = true;

        // by default we are not coming back from the rack quizzer
        this.browserInventoryFlag = false;

        // Get the WMD MTF from global obj map
        this.wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belberen.mtf.foundation.presentation.AFormLogic#run()
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack
    {
        // Interact the Application
        this.frmMain.interact();
    }

    /**
     * Doubles the given quote character so that the value can be placed
     * inside a literal delimited by that character.
     * 
     * @param value the value to place inside the literal
     * @param quote the delimiting quote character
     * @return the value with every quote character doubled
     */
    private static String escapeLiteral(String value, char quote)
    {
        if (value == null)
        {
            return null;
        }
        String q = String.valueOf(quote);
        // A null value comes back as null, and string concatenation then puts the text "null" into
        // the command. For example, it's becomes it''s when the quote is a single quote.
        return value.replace(q, q + q);
    }

    /**
     * The Back Command is executed when we click kFkeyBack
     */
    private class FkeyBackCommand extends ACommand
    {
        /**
         * Constructor
         */
        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack",
                    "lblFkeyBack", '1');
        }

        private static final long serialVersionUID = 0L;

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.belberen.mtf.foundation.presentation.ACommand#execute(com.
         * belberen.mtf.foundation.presentation.IContainer)
         */
        @Override
        public void execute(IContainer container) throws XFormAlreadyOnStack
        {
            /*
             * reset browserInventoryFlag so the next entry into this form
             * starts again in discrepancy mode at the first row. The rack
             * quizzer is only reached through the Inventory Display key.
             */
            
            ReceiptDisplay.this.browserInventoryFlag = false;
            // This is set before formBack, so the variable already names this form when the
            // previous form resumes.
            ReceiptDisplay.this.display.setVariable("INIT_POLICIES.prvfrm", "RECEIPT_DSP");
            ReceiptDisplay.this.frmMain.formBack();
        }
    }

    /**
     * The Item Detail Command is executed when we clik on kFkeyItmDtl
     */
    private class FkeyItmDtlCommand extends ACommand
    {
        /**
         * Constructor
         */
        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl", "FkeyItmDtl",
                    "lblFkeyItmDtl", '2');
        }

        private static final long serialVersionUID = 0L;

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.belberen.mtf.foundation.presentation.ACommand#execute(com.belberen
         * .mtf.foundation.presentation.IContainer)
         */
        @Override
        public void execute(IContainer container) throws NullPointerException,
                ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
                XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            // Create Reference of Form Logic
            AFormLogic newForm;
            // Get the Values of the selected row in the value list
            String values = tsValueList.getSelectedItem();
            // The same field layout as setRFDisplayFormat's return fields applies here. Index 6 is
            // the part number and index 7 is the description.
            final String[] valueList = values.split("\\|", -1);
            // Create a new instance of ITEM_DETAIL
            newForm = ReceiptDisplay.this.display
                    .createFormLogic("ITEM_DETAIL");
            // Set the prt_num and prt_desc Variable for ITEM_DETAIL using the
            // values of the selected row
            ReceiptDisplay.this.display.setVariable("ITEM_DETAIL.prt_num",
                    valueList[6]);
            ReceiptDisplay.this.display.setVariable("ITEM_DETAIL.prt_desc",
                    valueList[7]);
            // Run ITEM_DETAIL
            newForm.run();
        }
    }

    /**
     * The Discrepancy Command that is executed on pressing kFkeyDiscrepancy
     */
    private class FkeyDiscrepancyCommand extends ACommand
    {
        /**
         * Constructor
         */
        public FkeyDiscrepancyCommand()
        {
            super("cmdFkeyDiscrepancy", "FkeyDiscrepancy",
                    "lblFkeyDiscrepancy", '4');
        }

        private static final long serialVersionUID = 0L;

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.belberen.mtf.foundation.presentation.ACommand#execute(com.
         * belberen.mtf.foundation.presentation.IContainer)
         */
        @Override
        public void execute(IContainer container)
                throws XFormAlreadyOnStack
        {
            // Switching mode starts again at the first row, because the saved position belongs to
            // the other list.
            ReceiptDisplay.this.discrepancyFlag = !ReceiptDisplay.this.discrepancyFlag;
            currentPosition = 0;
            setRFDisplayFormat();
        }
    }
    
    /** Rack Quizzer command is executed on pressing kFKeyInvDsp
     * 
     */
    private class FkeyInvDspCommand extends ACommand
    {
        /**
         * Constructor
         */
        public FkeyInvDspCommand()
        {
            super("cmdFkeyInvDsp", "FkeyInvDsp",
                    "lblInvDsp", '5');
        }

        private static final long serialVersionUID = -7072077872996640850L;

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.belberen.mtf.foundation.presentation.ACommand#execute(com.
         * belberen.mtf.foundation.presentation.IContainer)
         */
        @Override
        public void execute(IContainer container)
                throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                 XInvalidArg, XFailedRequest
        {
            AFormLogic newFrm = null;
            // This initial value is replaced by the query result before it is read.
            MocaResults rs = ReceiptDisplay.this.session.getGlobalMocaResults();
            String values = tsValueList.getSelectedItem();
            int row = 0;
            // Save the current position
            currentPosition = tsValueList.getSelectedIndex();
            ReceiptDisplay.LOG.trace("ReceiptDsp: Values returned = " + values);

            // split takes a regular expression, so the pipe is escaped. Index 6 must be the
            // displayed part number and indexes 1 to 5 the receipt line keys.
            final String[] valueList = values.split("\\|", -1);
            // When the field count does not match the column count, a trace is written, the
            // message is shown and the command stops.
            if (valueList.length != totalColumns)
            {
                ReceiptDisplay.LOG.trace("Can not split the values " + values
                        + " into two tokens. Wrong format!");
                ReceiptDisplay.this.frmMain
                        .promptMessageAnyKey("errNoInventoryRcv");
                return;
            }
            // The chain resolves the displayed part number to prtnum, finds the receipt line key,
            // and fetches its inventory. valueList[1] is passed both as trknum and as
            // actual_invid.
            try
            {
                // Look up the receipt line of the selected row and get its
                // inventory for display
                rs = ReceiptDisplay.this.session.executeDSQL(
                        "    [select prtnum from prtmst_view "
                                + "      where dsp_prtnum = '"
                                + escapeLiteral(valueList[6], '\'') + "'"
                                + "        and wh_id = '" 
                                + escapeLiteral(ReceiptDisplay.this.display
                                        .getVariable("global.wh_id"), '\'')
                                + "']"
                                + "    | "
                                + "    [select rcvkey from rcvlin "
                                + "      where trknum = '"
                                + escapeLiteral(valueList[1], '\'')
                                + "'"
                                + "        and client_id = '"
                                + escapeLiteral(valueList[2], '\'')
                                + "'"
                                + "        and supnum = '"
                                + escapeLiteral(valueList[3], '\'')
                                + "'"
                                + "        and invnum = '"
                                + escapeLiteral(valueList[4], '\'')
                                + "'"
                                + "        and invlin = '"
                                + escapeLiteral(valueList[5], '\'')
                                + "'"
                                + "        and prtnum = @prtnum "
                                + "        and wh_id = '"
                                + escapeLiteral(ReceiptDisplay.this.display
                                        .getVariable("global.wh_id"), '\'')
                                + "'] catch(-1403)"
                                + "    | "
                                + "    get inventory for display "
                                + "            where wh_id = '"
                                + escapeLiteral(ReceiptDisplay.this.display
                                        .getVariable("global.wh_id"), '\'')
                                + "'"
                                + "              and rcvkey = @rcvkey "
                                + "              and colnam = 'stoloc' "
                                + "              and actual_invid = '"
                                + escapeLiteral(valueList[1], '\'')
                                + "'"
                                + "              and usr_id = '"
                                + escapeLiteral(ReceiptDisplay.this.display
                                        .getVariable("global.usr_id"), '\'')
                                + "' catch(-1403)");

                // An empty result only prompts the user. The numbering below then finds no rows,
                // and the Rack Quizzer still opens.
                if (rs.getRowCount() == 0)
                {
                    ReceiptDisplay.this.frmMain
                            .promptMessageAnyKey("errNoInventoryRcv");
                }

                // We are deliberately creating a resultset using recnum and
                // totrec for the Rack Quizzer.
                // totrec contains the number of rows in the current result set.

                final EditableResults returnResults = (EditableResults) rs;
                // The cast assumes executeDSQL returned editable results. The rewind lets the loop
                // below visit every row from the first.
                returnResults.reset();
                while (rs.next())
                {
                    row++;
                    // This numbers the rows for the Rack Quizzer. With 3 rows, recnum becomes 1, 2
                    // and 3, and totrec is 3 on every row.
                    returnResults.setIntValue("recnum", row);
                    returnResults.setIntValue("totrec", rs.getRowCount());

                }
                // Reset again so the Rack Quizzer starts from the first row.
                returnResults.reset();

                // This is set before RACKQUIZ runs, so onFormEntry on return skips the reset and
                // keeps the current mode and the position saved from getSelectedIndex.
                ReceiptDisplay.this.browserInventoryFlag = true;
                
                // Clean and Reset the Message Line
                ReceiptDisplay.this.frmMain.resetMessageLine();
                // setting Result Set in WMD MTF
                ReceiptDisplay.this.wmdMtf.setRackQuizRS(returnResults);
                
                // RACKQUIZ reads the result set stored in wmdMtf just before this, so the store
                // must come first.
                newFrm = ReceiptDisplay.this.display
                        .createFormLogic("RACKQUIZ");

                // The message line was reset above so that no earlier message is carried into the
                // Rack Quizzer.
                newFrm.run();



            }
            catch (MocaException e)
            {
                // Show only one message on errors not the moca error
                // Just Show the message from the form.
                ReceiptDisplay.this.frmMain
                        .promptMessageAnyKey("errNoInventoryRcv");

            }

        }
    }


    /**
     * This has the implementation of the logic to process the widget on which
     * the value list action is installed. It keeps the current selection
     * number in step with Scroll Up/Down.
     */
    private class ValueListActions extends CWidgetActionAdapter
    {

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.belberen.mtf.foundation.presentation.CWidgetActionAdapter#onFieldExit
         * (com.belberen.mtf.foundation.presentation.IInteractiveWidget)
         */
        @Override
        public boolean onFieldExit(IInteractiveWidget ef) throws Exception
        {
            // Returning false means do continue exiting widget
            // Returning true means do not allow appliction to exit widget
            return false;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.belberen.mtf.foundation.presentation.CWidgetActionAdapter#onProcessEvent
         * (com.belberen.mtf.foundation.presentation.IInteractiveWidget,
         * com.belberen.mtf.foundation.presentation.CWidgetEvent)
         */
        @Override
        public boolean onProcessEvent(IInteractiveWidget ef, CWidgetEvent ev)
                throws Exception
        {

            // Only scrollUp and scrollDown change the counter. Every other event passes through
            // unchanged.
            String evCode = ev.getCode();
            // whenever we scroll up we want to decrement
            // current selected, but not below the first row
            if ("scrollUp".equals(evCode))
            {
                ReceiptDisplay.LOG.debug(String.format(
                        "onProcesEvent %s perform up action", ef.getUniqueId()));
                // curNumber stays within 1..curTotal. Scrolling past either end leaves the counter
                // unchanged.
                if (curNumber > 1)
                {
                    curNumber = curNumber - 1;
                    efCurSelected.setText(Integer.toString(curNumber));
                }
            }

            // Whenever we scroll down we want to increment current
            // selected, but not beyond the total
            else if ("scrollDown".equals(evCode))
            {
                ReceiptDisplay.LOG.debug(String.format(
                        "onProcesEvent %s perform down action", ef
                                .getUniqueId()));
                if (curNumber < curTotal)
                {
                    curNumber = curNumber + 1;
                    efCurSelected.setText(Integer.toString(curNumber));
                }
            }
            return true;

        }
    }
    
    /*
     * Private Class that implements the logic for ReceiptDisplay Action
     *
     */
    private class ReceiptDisplayAction extends CWidgetActionAdapter
    {

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.belberen.mtf.foundation.presentation.CWidgetActionAdapter#onFormEntry
         * (com.belberen.mtf.foundation.presentation.IForm)
         */
        @Override
        public boolean onFormEntry(IForm frm) throws Exception
        {
        	// Unless we are coming back from the rack quizzer, start again
        	// in discrepancy mode at the first row. When coming back from the
        	// rack quizzer, keep the mode and the saved position.
        	
        	
            if (!browserInventoryFlag)
            {
                ReceiptDisplay.this.discrepancyFlag = true;
                ReceiptDisplay.this.browserInventoryFlag = false;
                currentPosition = 0;
            }
            
            // This refresh runs on every entry, including the return from the Rack Quizzer. There
            // it reselects the saved row, so currentPosition must still hold a 0-based index.
            setRFDisplayFormat();
           
            return true;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.belberen.mtf.foundation.presentation.CWidgetActionAdapter#onFormExit
         * (com.belberen.mtf.foundation.presentation.IForm)
         */
        @Override
        public boolean onFormExit(IForm frm) throws Exception
        {
            // Leaving the form always calls formReturn. Returning false lets the exit go ahead.
            ReceiptDisplay.this.frmMain.formReturn();
            return false;
        }
    }
    /**
     * Sets the RF Display format for Discrepancy and All Receipts.
     * 
     * @throws XFormAlreadyOnStack
     *             gets thrown if the form is already on the stack.
     */
    private void setRFDisplayFormat() throws XFormAlreadyOnStack
    {
        
        MocaResults rs = this.session.getGlobalMocaResults();
        String cmd = "";
        String termTyp;
        int itemLine = 0;
        // This is the default shown if the query fails. It is replaced by currentPosition + 1 once
        // rows load.
        curNumber = 1 ;
        
        if (discrepancyFlag)
        {
        	lblDiscrepancyMode.setVisible(true);
        }
        else
        {
        	lblDiscrepancyMode.setVisible(false);
        }

        // Only the exact value "vehicle" selects mode V. Any other terminal type uses H.
        if(display.getVariable("global.TERMINAL_TYPE").equals("vehicle"))
        {
            termTyp = "V";
        }
        else
        {
            termTyp = "H";
        }
        tsValueList.setDspFields("resultstring");
        // The order of these return fields fixes the indexes used after splitting a selected row
        // on "|": 0 resultstring, 1 trknum, 2 client_id, 3 supnum, 4 invnum, 5 invlin, 6 prtnum, 7
        // prtdsc. Reordering them would break the Item Detail and Rack Quizzer commands.
        tsValueList.setRetFields("resultstring,trknum,client_id,supnum,invnum,invlin,prtnum,prtdsc");
        
       
        try
        {
            cmd = (
                    "   list rf receipt lines "
                            + "     where wh_id = '"
                            + escapeLiteral(this.display
                                    .getVariable("global.wh_id"), '\'')
                            + "'"
                            + "       and trknum = '"
                            + escapeLiteral(this.efTrkNum.getText(), '\'')
                            + "'"
                            + "       and yard_loc = '"
                            + escapeLiteral(this.efYardLoc.getText(), '\'')
                            + "'"
                            + "       and invnum = '"
                            + escapeLiteral(this.efInvNum.getText(), '\'')
                            + "'"
                            + "       and dis_flg = "
                            + (this.discrepancyFlag ? 1 : 0)
                            + "       and rcv_id = '"
                            + escapeLiteral(this.efRcvId.getText(), '\'') + "'");

           
            
            // The global results fetched at the top of the method are never read. They are
            // replaced by the query result.
            rs = null;

            // The content command is nested inside a double-quoted literal, so its double quotes
            // are doubled here, while its single quotes were already doubled when cmd was built.
            // Each level of quoting gets its own escape pass.
            rs = this.session
                    .executeDSQL("        set rf list display format "
                            + "      where content_command = \""
                            + escapeLiteral(cmd, '"')
                            + "\""
                            + "        and dspcolumn_command = "
                            + "'list rf receipt query display columns' "
                            + "        and mode = '"
                            + termTyp
                            + "' "
                            + "        and identifier_column = "
                            + "'trknum,client_id,supnum,invnum,invlin,prtnum,prtdsc' "
                            + "        and frm_id = 'RECEIPT_DSP' ");
           
            
            // Number of lines per item follows from the length of the first
            // row and the terminal width
            if ((rs.next()))
            {
        	    if (termTyp.equals("V"))
                {
            	    // Integer division truncates. An 85-character row on a vehicle terminal gives
            	    // 2 lines, and a 15-character row on a handheld gives 0.
            	    itemLine = rs.getString("resultstring").length()/40;
                }
                else 
                {
                	 itemLine = rs.getString("resultstring").length()/20;
                }            
            }
            
           
           
            tsValueList.clear();
            tsValueList.addItemsMocaRs(rs);
            tsValueList.setItemLines(itemLine);
            // selectItem takes a 0-based index while the counter shows a 1-based number. A saved
            // position of 4 displays as 5.
            tsValueList.selectItem(currentPosition);
            curNumber = currentPosition +1;
            curTotal = rs.getRowCount();
            // FkeyInvDspCommand compares the field count of a split row against this column count.
            totalColumns = rs.getColumnCount();
           
           
        }
        catch (NotFoundException e)
        {
            // No rows: in discrepancy mode fall back to all receipts,
            // otherwise leave the form.
            if (this.discrepancyFlag)
            {
                this.frmMain
                        .promptMessageAnyKey("errNoDiscrepancyFound");
                // This flips to all-receipts mode and reloads. The recursion goes at most one
                // level deep, because a not-found result in that mode leaves the form instead of
                // recursing.
                this.discrepancyFlag = !this.discrepancyFlag;
                setRFDisplayFormat();
            }
            else
            {
                // In all-receipts mode, no rows means nothing is left to show, so the form is left
                // after the message.
                this.frmMain.promptMessageAnyKey(this.frmMain.getTitle()
                        + ": " + e.getLocalizedMessage());
                this.frmMain.formBack();
            }
        }
        catch (MocaException e)
        {
            // Any other MOCA error also shows the message and leaves the form.
            this.frmMain.promptMessageAnyKey(this.frmMain.getTitle() + ": "
                    + e.getLocalizedMessage());
            
            this.frmMain.formBack();
        }
        // These lines also run after either catch. After an error, curNumber stays at 1 and
        // curTotal keeps the value from the last successful load, or 0 if no load has succeeded.
        efCurSelected.setText(Integer.toString(curNumber));
        efTotalQty.setText(Integer.toString(curTotal));
        
        
    }
}

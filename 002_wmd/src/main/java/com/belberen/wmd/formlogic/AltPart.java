package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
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

public class AltPart extends AFormLogic
{
    //This class allows a user to choose
    //either a LocationID or Item to do an
    //Alternate Part Inventory Update Transaction

    //***************************************************************************
    //
    // Define the container interfaces used by this form.
    //
    //***************************************************************************
    public IWidgetActionValidator actAltPart;

    //***************************************************************************
    //
    // Define the container interfaces used by this form.
    //
    //***************************************************************************
    public IFormSegment segDef;

    //***************************************************************************
    //
    // Define the interactive widget interfaces used by this form.
    //
    //***************************************************************************
    public IEntryField efChangePart;

    //***************************************************************************
    //
    // Define the interactive widget interfaces used by this form.
    //
    //***************************************************************************
    public IEntryField efFromAltPartFlg;

    //***************************************************************************
    //
    // Define the interactive widget interfaces used by this form.
    //
    //***************************************************************************
    public IEntryField efSinglePart;

    //***************************************************************************
    //
    // Define the interactive widget interfaces used by this form.
    //
    //***************************************************************************
    public IEntryField efIndex;

    //***************************************************************************
    //
    // Define the interactive widget interfaces used by this form.
    //
    //***************************************************************************
    public IEntryField efPrtClientId;

    //***************************************************************************
    //
    // Define the container interfaces used by this form.
    //
    //***************************************************************************
    public IWidgetActionValidator actPrtClientId;

    //***************************************************************************
    //
    // Define the interactive widget interfaces used by this form.
    //
    //***************************************************************************
    public IEntryField efPrtnum;

    //***************************************************************************
    //
    // Define the container interfaces used by this form.
    //
    //***************************************************************************
    public IWidgetActionValidator actPrtnum;

    //***************************************************************************
    //
    // Define the interactive widget interfaces used by this form.
    //
    //***************************************************************************
    public IEntryField efPrtnumInd;

    //***************************************************************************
    //
    // Define the interactive widget interfaces used by this form.
    //
    //***************************************************************************
    public IEntryField efStoloc;

    //***************************************************************************
    //
    // Define the container interfaces used by this form.
    //
    //***************************************************************************
    public IWidgetActionValidator actStoloc;

    //***************************************************************************
    //
    // Define the commands used by this form.
    //
    //***************************************************************************
    public ICommand cmdFkeyBack;

    //***************************************************************************
    //
    // Define the commands used by this form.
    //
    //***************************************************************************
    public ICommand cmdFkeyItmDtl;

    //***************************************************************************
    //
    // Construct the form and perform any initialization necessary.
    //
    //***************************************************************************
    public AltPart(IDisplay _display) throws Exception
    {
        super(_display);

        // The form must exist before any action, segment or command is attached to it.
        this.frmMain = display.createForm("ALT_PART");

        //The parent form create the list of actions in (addWidgetAction)
        //to handle events.
        this.actAltPart = new AltPartActions();
        // Form-level actions handle the form entry and exit events for the whole form.
        this.frmMain.addWidgetAction(actAltPart);

        //Create a segment which is a list of fields.
        this.segDef = this.frmMain.createSegment("segDef", false);

        // Create the hidden entry field 'efFromAltPartFlg'.
        efFromAltPartFlg = segDef.createEntryField("From_ALT_PART_flg");
        // The hidden fields carry state for the capture form and are never shown to the user.
        efFromAltPartFlg.setVisible(false);

        // Create the hidden entry field 'efChangePart'.
        efChangePart = segDef.createEntryField("Change_Part");
        efChangePart.setVisible(false);


        // Create the hidden entry field 'efIndex'.
        efIndex = segDef.createEntryField("index");
        efIndex.setVisible(false);

        // Create the hidden entry field 'efSinglePart'.
        efSinglePart = segDef.createEntryField("Single_Part");
        efSinglePart.setVisible(false);

        //Set form title
        frmMain.setTitle("ttlAltPart");


        //Create the location entry field.
        this.efStoloc = segDef.createEntryField("stoloc",
                "LblLocCaption");
            this.efStoloc.setEnabled(true);
            this.efStoloc.setVisible(true);
            // Location is optional so the user can enter either a location or a part number
            // instead.
            this.efStoloc.setEntryRequired(false);

        //Create a widget actions object with the field actions on it.
        this.actStoloc = new StolocActions();
        //Bind event driven actions against this widget
        this.efStoloc.addWidgetAction(actStoloc);


        //Create the part number entry field.
        this.efPrtnum = segDef.createEntryField("prtnum",
                "LblPrtCaption");
            this.efPrtnum.setEnabled(true);
            this.efPrtnum.setVisible(true);
            // Part number starts optional. An empty part is rejected by its exit handler, not by
            // the field itself.
            this.efPrtnum.setEntryRequired(false);

        //Create a widget actions object with the field actions on it.
        this.actPrtnum = new PrtnumActions();
        //Bind event driven actions against this widget
        this.efPrtnum.addWidgetAction(actPrtnum);

        //Create the part client id entry field.
        this.efPrtClientId = segDef.createEntryField("prt_client_id",
                "LblClientIdCaption");
        this.efPrtClientId.setEnabled(true);
            this.efPrtClientId.setVisible(true);
            // The client id starts optional. The part number handler may hide it or make it
            // required, depending on the 3PL policy.
            this.efPrtClientId.setEntryRequired(false);

        //Create a widget actions object with the field actions on it.
        this.actPrtClientId = new PrtClientIdActions();
        //Bind event driven actions against this widget
        this.efPrtClientId.addWidgetAction(actPrtClientId);


        //Creates the hidden '*' indicator which is shown when the part
        //number is longer than the entry field.
        this.efPrtnumInd =
            segDef.createEntryField("PrtnumInd");
            this.efPrtnumInd.setEnabled(false);
            this.efPrtnumInd.setVisible(false);
            // The indicator is disabled and hidden by default. setPrtnumIndicator only toggles its
            // visibility.
            this.efPrtnumInd.setText("*");


        //Create the hidden item detail command.
        this.cmdFkeyItmDtl = new FkeyItmDtlCommand();
        this.cmdFkeyItmDtl.setVisible(false);
        this.frmMain.bind(this.cmdFkeyItmDtl);
        // The item detail command is hidden on screen but still runs from its function key.
        this.cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);


        //Remove the default cancel command.
        this.frmMain.unbind(frmMain.getCancelCommand());

        //Create an FKeyBack command button
        this.cmdFkeyBack = new FkeyBackCommand();
        this.cmdFkeyBack.setVisible(false);
        this.frmMain.bind(this.cmdFkeyBack);
        // The back command stays hidden but is still reachable through the back key binding.
        this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    //***************************************************************************
    //
    // Define the void run() method.  This method is used to launch the presentation
    // layer form at runtime.  The interact method is used to process input and
    // validate fields.
    //
    //***************************************************************************
    public void run()
        throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack
    {
        // This blocks in the form's interaction loop, and the field and form actions run from
        // there.
        this.frmMain.interact();
    }

    //***************************************************************************
    //
    // Define the CommandAdapter used on the cmdFkeyBack button.
    //
    //***************************************************************************
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack",
                  "FkeyBack",
                  "lblFkeyBack",
                  '1');
        }

        public void execute(IContainer _container)
            throws XFormAlreadyOnStack
        {
                //Clear the form on this exit so it's not back the next time.
                AltPart.this.frmMain.clearForm();
                // The indicator text is restored after clearing, matching the form entry handler.
                AltPart.this.efPrtnumInd.setText("*");
                //Revert back to parent form/screen
                AltPart.this.frmMain.formBack();

        }
    }

    //***************************************************************************
    //
    // Define the command which opens the item detail form for the entered
    // part number and client id.
    //
    //***************************************************************************
    private class FkeyItmDtlCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl",
                  "FkeyItmDtl",
                  "lblFkeyItmDtl",
                  '2');
        }

        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
            XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            // The item detail variables are set after the form logic is created but before it
            // runs.
            display.setVariable("ITEM_DETAIL.prt_num", AltPart.this.efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id", AltPart.this.efPrtClientId.getText());
            //run the new form.
            newForm.run();
        }
    }

    //***************************************************************************
    //
    // Define the actions used on the part client id field.
    //
    //***************************************************************************
    private class PrtClientIdActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {
            AFormLogic newFrm = null;
            int     retStatus = 0;

            try
            {
                //reset to success before the call
                retStatus = 0;
                //Determine if the part and client are valid.
                AltPart.this.session.executeDSQL("validate part client                              where prtnum        = '" +
                                        escapeQuotes(AltPart.this.efPrtnum.getText()) +
                                        "'                                and prt_client_id = '" +
                                        escapeQuotes(AltPart.this.efPrtClientId.getText()) +
                                        "'                               and wh_id         = '" +
                                        AltPart.this.display.getVariable("global.wh_id") + "'");
            }

            catch (MocaException e)
            {
                // Any MocaException replaces the success status with its error code, so a nonzero
                // code takes the invalid client branch.
                retStatus = e.getErrorCode();
            }

            if (retStatus == 0)
            {
                //Set the single part flag so we know to skip capturing the
                // item number
                AltPart.this.efSinglePart.setText("1");

                //Place the values into the variables of the
                // ALT_PART_CAPTURE form.
                AltPart.this.display.setVariable("ALT_PART_CAPTURE.prtnum",
                                        AltPart.this.efPrtnum.getText());

                // Both capture variables are set before the capture form is created and run, so
                // they are in place when it starts.
                AltPart.this.display.setVariable("ALT_PART_CAPTURE.prt_client_id",
                                        AltPart.this.efPrtClientId.getText());

                //Go to the capture form.
                newFrm =
                    AltPart.this.display.createFormLogic("ALT_PART_CAPTURE");

                //run the new form.
                newFrm.run();
            }
            else if (retStatus != 0)
            {
                //The client id entered is not valid for this part.
                AltPart.this.frmMain.displayMessage(
                    "errInvalidClientId");
                AltPart.this.frmMain.refresh();
                //return fail to stay on field
                return CMtfUtil.reenter("");
            }

            //return from this onFieldExit method
            return true;
        }
    }

    //***************************************************************************
    //
    // Define the actions used on the part number field.
    //
    //***************************************************************************
    private class PrtnumActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {
            AFormLogic newFrm = null;
            int     retStatus = 0;

            // If there is a part number entered...
              if (CMtfUtil.length(AltPart.this.efPrtnum) == 1)
              {
                 try
                 {
                    //reset to success before the call
                    retStatus = 0;
                    //Determine if the part number is valid i.e. can be found in
                    //database.
                    AltPart.this.session.executeDSQL("list parts for lookup                              where prtnum = '" +
                                        escapeQuotes(AltPart.this.efPrtnum.getText()) +
                                        "'                               and wh_id  = '" +
                                        AltPart.this.display.getVariable("global.wh_id") + "'");
                 }

                 catch (MocaException e)
                 {
                     retStatus = e.getErrorCode();
                 }
                 // Only error code -1403 is treated as an unknown part. Any other failure code
                 // from the lookup falls through to the policy branch below, the same as a
                 // successful lookup.
                 if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                 {
                     //No part was found for the number entered.
                     AltPart.this.frmMain.displayMessage(
                         "errInvalidPrtnum");
                     return CMtfUtil.reenter("");
                 }
                 else
                 {
                     //Decide on the client id handling from the 3PL policy.
                     if ( CMtfUtil.verify(AltPart.this.display.getVariable("INIT_POLICIES.is3plinstalled"),
                                          "Y") == 0)
                     {
                        //hide the client id and use the default one
                        AltPart.this.efPrtClientId.setVisible(false);
                        // This must be set before the query below, because the query reads the
                        // client id back from this field's text.
                        AltPart.this.efPrtClientId.setText("----");

                        try
                        {
                            //reset to success before the call
                            retStatus = 0;
                            //Validate the part number with the default client.
                            AltPart.this.session.executeDSQL(
                                "validate part number                                      where prtnum        = '" +
                                escapeQuotes(AltPart.this.efPrtnum.getText()) +
                                "'                                        and prt_client_id = '" +
                                escapeQuotes(AltPart.this.efPrtClientId.getText()) +
                                "'                                       and wh_id         = '" +
                                AltPart.this.display.getVariable("global.wh_id") + "'");
                        }

                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        if (retStatus == 0)
                        {
                            //Set the single part flag so we know to skip capturing the
                            // item number
                            AltPart.this.efSinglePart.setText("1");

                            //Place the values into the variables of the
                            // ALT_PART_CAPTURE form.
                            AltPart.this.display.setVariable("ALT_PART_CAPTURE.prtnum",
                                                    AltPart.this.efPrtnum.getText());

                            AltPart.this.display.setVariable("ALT_PART_CAPTURE.prt_client_id",
                                                    AltPart.this.efPrtClientId.getText());

                            //Go to the capture form.
                            newFrm =
                                AltPart.this.display.createFormLogic("ALT_PART_CAPTURE");

                            //run the new form.
                            newFrm.run();
                        }
                        else if (retStatus != 0)
                        {
                            //show the error of the failed validation
                            AltPart.this.frmMain.displayErrorMessage();
                            // A failed default-client validation keeps the user on the part field
                            // instead of opening the capture form.
                            return CMtfUtil.reenter("");
                        }
                     }
                     else if ( CMtfUtil.verify(AltPart.this.display.getVariable("INIT_POLICIES.is3plinstalled"),
                                               "Y") == 1 )
                     {
                        //make the client id field visible and required,
                        //so the user has to enter a value.
                        AltPart.this.efPrtClientId.setEnabled(true);
                        AltPart.this.efPrtClientId.setVisible(true);
                        // Client entry becomes required only when the 3PL policy verify returns 1.
                        // The constructor leaves it optional.
                        AltPart.this.efPrtClientId.setEntryRequired(true);
                     }

                 }
             }
              else if (CMtfUtil.length(AltPart.this.efPrtnum) == 0)
              {
                     AltPart.this.frmMain.displayMessage
                         ("errLocationOrPartRequired");
                     //return fail to stay on field
                     return CMtfUtil.reenter("");
              }
             // This runs only when the part field was not rejected above, so the indicator tracks
             // the accepted text.
             setPrtnumIndicator();
          //return a good finish to onFieldExit.
          return true;
        }
    }

    //***************************************************************************
    //
    // Define the actions used on the Stoloc field.
    //
    //***************************************************************************
    private class StolocActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {
            AFormLogic newFrm = null;

            // A location alone opens the capture form. Unlike the part paths, no ALT_PART_CAPTURE
            // variables are set here, only the hidden flag and index fields.
            if (CMtfUtil.length(AltPart.this.efStoloc) == 1)
            {
                //put flag into field to know which caller from
                AltPart.this.efFromAltPartFlg.setText("1");

                //put a zero into the index
                AltPart.this.efIndex.setText("0");

                //Go to the capture form.
                newFrm =
                    AltPart.this.display.createFormLogic("ALT_PART_CAPTURE");
                //run the new form.
                newFrm.run();
            }

            //return success
            return true;
        }
    }

    //***************************************************************************
    //
    //Define the CommandAdapter used for form logic.
    //
    //***************************************************************************
    private class AltPartActions extends CWidgetActionAdapter
    {
        //        Clear the form - empty the fields on the form
        public boolean onFormEntry(IForm _frm)
        throws Exception
        {
            // Every entry to the form starts from empty fields, including after returning from a
            // child form.
            AltPart.this.frmMain.clearForm();
            // The '*' text is restored after the fields are emptied, so the indicator has its text
            // whenever it is made visible.
            AltPart.this.efPrtnumInd.setText("*");
            // This re-evaluates visibility against the cleared part field.
            setPrtnumIndicator();
            return true;
        }

        //        Disable exit processing
        public boolean onFormExit(IForm _frm)
            throws Exception
        {
            // This handler returns false for every form exit.
            return false;
        }
    }

    //***************************************************************************
    //
    // This method is used to determine whether there are more characters in
    // the Part field than the Part field is wide.  If there are, then the
    // '*' indicator is shown.
    //
    //***************************************************************************
    private void setPrtnumIndicator()
    {
        // The indicator shows only when the text is strictly longer than the field. With width 10,
        // a 12 character part shows the '*' and a 10 character part hides it. This assumes getText
        // returns non-null.
        if (efPrtnum.getText().length() > efPrtnum.getWidth())
        {
            efPrtnumInd.setVisible(true);
        }
        else
        {
            efPrtnumInd.setVisible(false);
        }
    }

    //***************************************************************************
    //
    // Doubles single quotes so entered text stays inside its quoted value.
    //
    //***************************************************************************
    private static String escapeQuotes(String value)
    {
        // Doubles each single quote so entered text cannot end the quoted DSQL value early, e.g.
        // AB'C becomes AB''C. A null value is passed through as null.
        return value == null ? null : value.replace("'", "''");
    }
}

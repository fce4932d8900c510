/*
 * Shows a read-only screen for one return code. The constructor builds the DISPLAY_RETURN_CODE
 * form with disabled tracking, inventory, load, supplier, part and return-code fields, one enabled
 * prsrtn field and two key-bound commands. On form entry the adapter does three things: it toggles
 * a part-number overflow marker, reveals the client field when the 3PL policy variable is Y, and
 * runs a dscmst query that selects the long description into retdsc for the shown return code and
 * the global locale, passing success on to CMtfUtil.getResults. run() starts the form. The back
 * key calls formBack, and the item-detail key opens ITEM_DETAIL with the shown part number.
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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;

public class DisplayReturnCode extends AFormLogic {
    
    /**
     * Adapter whose onFormEntry and onFormExit hooks hold this form's per-visit logic; the
     * constructor registers it on frmMain.
     */
    public IWidgetActionValidator actDisplayReturnCode;
    public IFormSegment segDef;
    private IStaticText labLabel10;
    private IStaticText labLabel9;
    
    public IEntryField efClientId;
    public IEntryField efInvnum;
    public IEntryField efLodnum;
    public IEntryField efPrsrtn;
    public IEntryField efPrtnum;
    public IEntryField efPrtnumInd;
    public IEntryField efRetcod;
    public IEntryField efRetdsc;
    public IEntryField efSupnum;
    public IEntryField efTrknum;
    
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyItmDtl;

    public DisplayReturnCode(IDisplay _display) throws Exception {
        super(_display);
        
        // frmMain is inherited from AFormLogic and is created first because every segment, action
        // and command below attaches to it.
        frmMain = display.createForm("DISPLAY_RETURN_CODE");
        
        actDisplayReturnCode = new DisplayReturnCodeActions();
        frmMain.addWidgetAction(actDisplayReturnCode);
        
        segDef = frmMain.createSegment("segDef", false);
        
        frmMain.setTitle("ttlDisplayReturnCode");
        
        // Each data field here is disabled with entry not required, so the screen only displays
        // values.
        efTrknum = segDef.createEntryField("trknum", "Label2");
        efTrknum.setEnabled(false);
        efTrknum.setVisible(true);
        efTrknum.setEntryRequired(false);
        
        efInvnum = segDef.createEntryField("invnum", "Label3");
        efInvnum.setEnabled(false);
        efInvnum.setVisible(true);
        efInvnum.setEntryRequired(false);
        
        efLodnum = segDef.createEntryField("lodnum", "Label4");
        efLodnum.setEnabled(false);
        efLodnum.setVisible(true);
        efLodnum.setEntryRequired(false);
        
        efSupnum = segDef.createEntryField("supnum", "Label5");
        efSupnum.setEnabled(false);
        efSupnum.setVisible(true);
        efSupnum.setEntryRequired(false);
        
        efPrtnum = segDef.createEntryField("prtnum", "Label6");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);
        
        // client_id starts hidden and is only shown, still disabled, when onFormEntry finds the
        // 3PL policy set to Y.
        efClientId = segDef.createEntryField("client_id", "Label7");
        efClientId.setVisible(false);
        
        efRetcod = segDef.createEntryField("retcod", "Label8");
        efRetcod.setEnabled(false);
        efRetcod.setVisible(true);
        efRetcod.setEntryRequired(false);
        
        labLabel9 = segDef.createStaticText("Label9");
        
        // retdsc and prsrtn are created without a label argument; each follows its own static
        // text, Label9 and Label10.
        efRetdsc = segDef.createEntryField("retdsc");
        efRetdsc.setEnabled(false);
        efRetdsc.setVisible(true);
        efRetdsc.setEntryRequired(false);
        
        labLabel10 = segDef.createStaticText("Label10");
        
        // prsrtn is the only field created enabled on this form.
        efPrsrtn = segDef.createEntryField("prsrtn");
        efPrsrtn.setEnabled(true);
        efPrsrtn.setVisible(true);
        efPrsrtn.setEntryRequired(false);
        
        // Hidden marker holding a fixed '*'; setPrtnumIndicator shows it when the part number is
        // longer than its field's width.
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");    
        
        // The item-detail command is set invisible but is still bound to the form and to
        // WMDConstants.VK_FKEY_ITMDTL.
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
        
        // Removes the framework's tools and cancel commands before the back command is bound.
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
        // run only starts the form's interaction; the lookup work is in the adapter's onFormEntry.
        frmMain.interact();
    }
    
    private class FkeyBackCommand extends ACommand {

        private static final long serialVersionUID = 0L;


        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack {
            // Goes back to the previous form; XFormAlreadyOnStack from formBack propagates to the
            // caller.
            frmMain.formBack();
        }
    }

    private class FkeyItmDtlCommand extends ACommand {

        private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand() {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

        @Override
        public void execute(IContainer _container) throws NullPointerException,
                ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
                XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
            // Creates the ITEM_DETAIL logic and stores the displayed part number in
            // ITEM_DETAIL.prt_num before run, so the value is set when that form starts.
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());// passing
                                                                           // the
                                                                           // part
                                                                           // no...
            newForm.run();
        }
    }

    private class DisplayReturnCodeActions extends CWidgetActionAdapter {
        @Override
        public boolean onFormEntry(IForm _frm) throws Exception {
            // rs is reset to null before the query, so only the outcome of executeDSQL decides
            // whether results are pulled.
            MocaResults rs = session.getGlobalMocaResults();
            
            int retStatus = 0;
            // Recomputed on every entry so the marker matches the part number shown this time.
            setPrtnumIndicator(); 
            // Only a verify result of 1 against "Y" reveals client_id, read-only and optional.
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1){
                efClientId.setEnabled(false);
                efClientId.setVisible(true);
                efClientId.setEntryRequired(false);
            }
            
            try {
                rs = null;

                // If the command fails to execute successfully or
                // it fails to produce results, the previous values will be used.
                retStatus = 0;
                // Both the return code and the locale go through escapeSql, so a code such as O'K
                // reaches the statement as 'O''K'.
                rs = session
                        .executeDSQL("[select lngdsc into :retdsc from dscmst where colnam='retcod' and colval='"
                                + escapeSql(efRetcod.getText()) + "' and locale_id = '"
                                + escapeSql(display.getVariable("global.locale_id"))
                                + "']");
            }
            catch (MocaException e) {
                // The error code is kept instead of rethrown; rs is still null, so the results
                // step below is skipped and entry still returns true.
                retStatus = e.getErrorCode();
            }
            if ((retStatus == 0) && (rs != null)
                    && (retStatus == 0)) {

                // Runs only after a successful query with a non-null result; its status replaces
                // retStatus, and the hook returns true whatever the lookup outcome.
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            return true;
        } 
        @Override
        public boolean onFormExit(IForm _frm) throws Exception {
            // Leaving the form calls formReturn and then returns false to the framework.
            frmMain.formReturn();
            return false;
        } 
    }
    
    // Doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeSql(Object value) {
        // String.valueOf turns a null argument into the text null instead of throwing, and each '
        // becomes '', so O'K becomes O''K.
        return String.valueOf(value).replace("'", "''");
    }
    
    private void setPrtnumIndicator() {
        // Compares the part number's character count with the field width: a 20-character part in
        // a 15-wide field shows the '*', while exactly 15 characters keeps it hidden.
        if(efPrtnum.getText().length() > efPrtnum.getWidth()) {
            efPrtnumInd.setVisible(true);
        } else {
            efPrtnumInd.setVisible(false);
        }
    }
}

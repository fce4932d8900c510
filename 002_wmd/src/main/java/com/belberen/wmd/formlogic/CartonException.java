/*
 * Drives the CARTON_EXCEPTION screen. The screen shows up to four menu options for a carton and
 * launches the form the operator picks. On form entry, CartonExceptionActions sums the carton's
 * applied pick quantity, fetches the carton code description and fills the four option slots from
 * menu group mtfmnuCtnFull, rearranging them when that quantity is zero. OptionActions checks the
 * typed option against efCount, maps it to a form name in efNxtfrm and publishes carton values as
 * display variables for that form; an option whose form is CARTON_EXCEPTION splits the carton
 * first. The hidden entry fields carry state between these handlers, and the carton fields are
 * disabled on carton-code entry and re-enabled before each launch or return.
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

public class CartonException extends AFormLogic {

    public IWidgetActionValidator actCartonException;
    public IFormSegment segDef;
    public IEntryField efCount;
    private IEntryField efDevcod;
    public IEntryField efExecNam;
    private IEntryField efInvnum;
    private IEntryField efInvtyp;
    public IEntryField efItmDesc;
    private IEntryField efLblflg;
    private IEntryField efLodnum;
    private IEntryField efLodnumdisplay;
    private IEntryField efLodnumlabel;
    private IEntryField efLotnum;
    public IEntryField efNumrows;
    public IEntryField efNxtfrm;
    public IEntryField efOptloadedflg;
    public IEntryField efOptdsc1;
    public IEntryField efOptdsc2;
    public IEntryField efOptdsc3;
    public IEntryField efOptdsc4;
    public IEntryField efOptfrm1;
    public IEntryField efOptfrm2;
    public IEntryField efOptfrm3;
    public IEntryField efOptfrm4;
    /**
     * Receives the operator's menu choice; OptionActions validates it on field exit by comparing
     * its text, not a parsed number, against efCount.
     */
    public IEntryField efOption;
    public IWidgetActionValidator actOption;
    public IEntryField efOptnum1;
    public IEntryField efOptnum2;
    public IEntryField efOptnum3;
    public IEntryField efOptnum4;
    private IEntryField efOrgcod;
    private IEntryField efPrtClientId;
    private IEntryField efPrtnum;
    private IEntryField efPrtnumCount;
    private IEntryField efRevlvl;
    public IEntryField efSrtSeq;
    public IEntryField efSubrows;
    private IEntryField efSupnum;
    private IEntryField efTermTypFld;
    private IEntryField efTmptrk;
    private IEntryField efTrknum;
    private IEntryField efTrlrStat;
    private IEntryField efUntcas;
    private IEntryField efUntpak;
    private IEntryField efUntqty;
    private IEntryField efWkoflg;
    public IEntryField efCtnCod;
    public IEntryField efCtnNum;
    public IEntryField efCtnDsc;
    public IEntryField efPrvFrm;
    public IEntryField efJunk;
    
    public IWidgetActionValidator actCtnDsc;
    
    /**
     * efTmpOpt1 and efTmpOpt2 hold the menu numbers of the first two menu rows when those rows are
     * held back from slots 1 and 2 (zero applied quantity); the third and fourth rows later reuse
     * these numbers.
     */
    public IEntryField efTmpOpt1;
    public IEntryField efTmpOpt2;
    
    public ICommand cmdFkeyBack;
    
    /**
     * Carton number captured at form entry before any fallback to PICKUP_A.dsplod, so it can
     * differ from efCtnNum; the resize, split and remove-picks paths send this value rather than
     * the field text.
     */
    public String cartonNum = "";
    
    /**
     * Message id shown for every option rejection in OptionActions: below 1, above the loaded
     * count, or mapping to an empty form name.
     */
    public static final String ERR_INV_OPTION = "errInvalidOption";

    /**
     * Doubles each single quote so the value can sit inside the quoted literals of the DSQL
     * strings built below, for example O'Neil becomes O''Neil. A null passes through as null,
     * which Java string concatenation renders as the text null.
     */
    private static String escapeQuotes(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    public CartonException(IDisplay _display) throws Exception
    {
      super(_display);
      
      //
      // Create the form
      //
      
      frmMain = display.createForm("CARTON_EXCEPTION");
      // Form-level handler: its onFormEntry loads the description and menu each time the form is
      // entered, so the option slots depend on the carton values present at that moment.
      actCartonException = new CartonExceptionActions();
      
      frmMain.addWidgetAction(actCartonException);
      
      //
      // Create form segment and contents
      //
      
      segDef = frmMain.createSegment("segDef", false);
      frmMain.setTitle("ttlCtnException");
      
      efCtnCod = segDef.createEntryField("ctncod", "lblCtnCod");
      efCtnCod.setEnabled(true);
      efCtnCod.setVisible(true);
      efCtnCod.setEntryRequired(false);
      
      // Runs on entry to the carton code field, refreshes the description and then locks all three
      // carton fields.
      actCtnDsc = new ActCtnDscActions();
      efCtnCod.addWidgetAction(actCtnDsc);
      
      efCtnNum = segDef.createEntryField("ctnnum", "lblCtnNum");
      efCtnNum.setEnabled(true);
      efCtnNum.setVisible(true);
      efCtnNum.setEntryRequired(false);
      
      efCtnDsc = segDef.createEntryField("ctndsc", "lblCtnDescription");
      efCtnDsc.setEnabled(true);
      efCtnDsc.setVisible(true);
      efCtnDsc.setEntryRequired(false);

      // The hidden optfrm1 to optfrm4 fields hold the target form name for each option slot;
      // OptionActions copies one of them into efNxtfrm.
      efOptfrm2 = segDef.createEntryField("optfrm2");
      efOptfrm2.setVisible(false);
      
      // Hidden counter of menu rows read so far; its text ("1" to "4") selects which slot a row
      // goes to and is the upper bound for the option.
      efCount = segDef.createEntryField("count");
      efCount.setVisible(false);
      
      // efItmDesc, and efExecNam below, are read after each CMtfUtil.getResults call in the menu
      // loop and copied into a slot's description and form name.
      efItmDesc = segDef.createEntryField("itm_desc");
      efItmDesc.setVisible(false);
      
      efOptfrm4 = segDef.createEntryField("optfrm4");
      efOptfrm4.setVisible(false);
      
      efSrtSeq = segDef.createEntryField("srt_seq");
      efSrtSeq.setVisible(false);
      
      efJunk = segDef.createEntryField("junk");
      efJunk.setVisible(false);
      
      efNumrows = segDef.createEntryField("numrows");
      efNumrows.setVisible(false);
      
      efOptfrm1 = segDef.createEntryField("optfrm1");
      efOptfrm1.setVisible(false);

      efOptfrm3 = segDef.createEntryField("optfrm3");
      efOptfrm3.setVisible(false);
      
      // Loop-control flag for the menu load: "0" means rows still need reading, "1" ends the
      // do-while loop.
      efOptloadedflg = segDef.createEntryField("optLoadedflg");
      efOptloadedflg.setVisible(false);

      efSubrows = segDef.createEntryField("subrows");
      efSubrows.setVisible(false);
      
      efExecNam = segDef.createEntryField("exec_nam");
      efExecNam.setVisible(false);

      efNxtfrm = segDef.createEntryField("nxtfrm");
      efNxtfrm.setVisible(false);
 
      // The option number and description fields are visible but disabled, so they only display
      // the menu; the operator types into efOption.
      efOptnum1 = segDef.createEntryField("optnum1");
      efOptnum1.setEnabled(false);
      efOptnum1.setVisible(true);
      efOptnum1.setEntryRequired(false);
 
      efOptdsc1 = segDef.createEntryField("optdsc1");
      efOptdsc1.setEnabled(false);
      efOptdsc1.setVisible(true);
      efOptdsc1.setEntryRequired(false);
      
      efOptnum3 = segDef.createEntryField("optnum3");
      efOptnum3.setEnabled(false);
      efOptnum3.setVisible(true);
      efOptnum3.setEntryRequired(false);

      efOptdsc3 = segDef.createEntryField("optdsc3");
      efOptdsc3.setEnabled(false);
      efOptdsc3.setVisible(true);
      efOptdsc3.setEntryRequired(false);
      
      efOptnum2 = segDef.createEntryField("optnum2");
      efOptnum2.setEnabled(false);
      efOptnum2.setVisible(true);
      efOptnum2.setEntryRequired(false);
 
      efOptdsc2 = segDef.createEntryField("optdsc2");
      efOptdsc2.setEnabled(false);
      efOptdsc2.setVisible(true);
      efOptdsc2.setEntryRequired(false);
      
      efOptnum4 = segDef.createEntryField("optnum4");
      efOptnum4.setEnabled(false);
      efOptnum4.setVisible(true);
      efOptnum4.setEntryRequired(false);

      efOptdsc4 = segDef.createEntryField("optdsc4");
      efOptdsc4.setEnabled(false);
      efOptdsc4.setVisible(true);
      efOptdsc4.setEntryRequired(false);
      
      // With auto-tab, filling the option field moves on and triggers onFieldExit in OptionActions
      // without an extra key press.
      efOption = segDef.createEntryField("option");
      efOption.setAutoTab(true);
      actOption = new OptionActions();
      efOption.addWidgetAction(actOption);
      
      efPrvFrm = segDef.createEntryField("prvfrm");
      efPrvFrm.setVisible(false);
      
      efTmpOpt1 = segDef.createEntryField("tmpopt1");
      efTmpOpt1.setVisible(false);

      efTmpOpt2 = segDef.createEntryField("tmpopt2");
      efTmpOpt2.setVisible(false);

      // With the cancel command unbound, leaving through the back key goes through
      // FkeyBackCommand, which re-enables the carton fields before returning.
      frmMain.unbind(frmMain.getCancelCommand());
      
      cmdFkeyBack = new FkeyBackCommand();
      cmdFkeyBack.setVisible(false);
      frmMain.bind(cmdFkeyBack);
      cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

    }

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
      XFailedRequest, XFormAlreadyOnStack
    {
        // Blocks in the form's interaction loop; the work happens in the widget actions registered
        // in the constructor.
        frmMain.interact();
    }
    
    /************************************************************************
     * Process FKEY_BACK
     * 
     ************************************************************************/
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        /**
         * Callback to set up the command information
         */
        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        /**
         * Re-enables the carton fields and returns from the form
         * 
         * @param _container Container from which this command is invoked
         */
        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            // The carton fields may still be disabled from ActCtnDscActions, so they are
            // re-enabled before control returns to the calling form.
            CartonException.this.efCtnCod.setEnabled(true);
            CartonException.this.efCtnNum.setEnabled(true);
            CartonException.this.frmMain.formReturn();
        }
    }    

    private class OptionActions extends CWidgetActionAdapter {
        /**
         * Callback to process menu selector on field exit
         * 
         * @param _ef
         *            the field with the menu selector
         * @return true if this execution was processed, false otherwise
         */
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            AFormLogic newFrm = null;
            int retStatus = 0;
            
            // Plain string comparison: an empty option or "0" sorts before "1" and is rejected
            // here.
            if (CartonException.this.efOption.getText().compareTo("1") < 0) {
                CartonException.this.display.beep();
                CartonException.this.frmMain.promptMessageAnyKey(ERR_INV_OPTION);
                return false;
            }
            
            // Also a string comparison against the row count, e.g. option "3" with count "2" is
            // rejected. With zero applied quantity the count can be "4" while slots 3 and 4 are
            // blank; option "3" passes here but fails the empty-form check below.
            if (CartonException.this.efOption.getText().compareTo(CartonException.this.efCount.getText()) > 0) {
                CartonException.this.display.beep();
                CartonException.this.frmMain.displayMessage(ERR_INV_OPTION);
                return false;
            }
            
            // Cleared first so that an option matching none of "1" to "4" (such as "1a", which
            // passes both checks above) leaves it empty and is rejected.
            CartonException.this.efNxtfrm.setText("");
            
            if (CartonException.this.efOption.getText().equals("1"))
            {
                CartonException.this.efNxtfrm.setText(CartonException.this.efOptfrm1
                        .getText());
            }

            if (CartonException.this.efOption.getText().equals("2"))
            {
                CartonException.this.efNxtfrm.setText(CartonException.this.efOptfrm2
                        .getText());
            }

            if (CartonException.this.efOption.getText().equals("3"))
            {
                CartonException.this.efNxtfrm.setText(CartonException.this.efOptfrm3
                        .getText());
            }

            if (CartonException.this.efOption.getText().equals("4"))
            {
                CartonException.this.efNxtfrm.setText(CartonException.this.efOptfrm4
                        .getText());
            }

            // Catches options whose slot has no form name, including slots blanked during the menu
            // load.
            if (CartonException.this.efNxtfrm.getText().equals("")) {
                CartonException.this.display.beep();
                CartonException.this.frmMain.displayMessage(ERR_INV_OPTION);
                return false;
            }

            // Hands the carton code, captured carton number and description to the resize form
            // through display variables it reads by name.
            if (CartonException.this.efNxtfrm.getText()
                    .equals("CARTON_RESIZE"))
            {
                CartonException.this.display.setVariable("CARTON_RESIZE.ctncod"
                        , CartonException.this.efCtnCod.getText());
                CartonException.this.display.setVariable("CARTON_RESIZE.ctnnum"
                        , CartonException.this.cartonNum);
                CartonException.this.display.setVariable("CARTON_RESIZE.ctndsc"
                        , CartonException.this.efCtnDsc.getText());
            }
            //
            // split full carton
            //
            if (CartonException.this.efNxtfrm.getText()
                    .equals("CARTON_EXCEPTION"))
            {
                try
                {
                    // Status is reset so that only a MocaException from this split sets a non-zero
                    // code.
                    retStatus = 0;
                    CartonException.this.efCtnCod.setEnabled(true);
                    CartonException.this.efCtnNum.setEnabled(true);
                    CartonException.this.efCtnDsc.setEnabled(true);
                    // Splits the carton identified by cartonNum in the current warehouse; a
                    // MocaException here is turned into its error code rather than propagated.
                    CartonException.this.session.executeDSQL("split full carton " +
                                    "    where ctnnum = '" + escapeQuotes(CartonException.this.cartonNum) + "' " +
                                    "      and wh_id = '"+escapeQuotes(CartonException.this.display.getVariable("global.wh_id"))+"'");
                }

                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                // A failed split stops here and returns false, and no form is launched.
                if (retStatus != 0)
                {
                    CartonException.this.frmMain.promptMessageAnyKey("errInvalidCarton");
                    return false;
                }

                // After a split, the follow-up form goes through optfrm2: the previous form when
                // it was UNDIR_CASE_CONFIRM, otherwise UNDIR_CLUSTER_PICK. This overwrites slot
                // 2's form name for the rest of this form's life.
                if (retStatus == 0)
                {
                    if (CartonException.this.efPrvFrm.getText()
                            .equals("UNDIR_CASE_CONFIRM"))
                    {
                        CartonException.this.efOptfrm2.setText(CartonException.this.efPrvFrm.getText());
                        // Clears the case-confirm fields and passes the carton number to DEPOSIT_A
                        // as its load number before running it; DEPOSIT_A runs to completion
                        // before UNDIR_CASE_CONFIRM is launched at the end of this method.
                        CartonException.this.display.clearField("UNDIR_CASE_CONFIRM.invtid");
                        CartonException.this.display.clearField("UNDIR_CASE_CONFIRM.subnum");
                        CartonException.this.display.setVariable("DEPOSIT_A.lodnum", CartonException.this.efCtnNum.getText());
                        CartonException.this.display.setVariable("INIT_POLICIES.prvfrm", CartonException.this.efOptfrm2.getText());
                        
                        newFrm = CartonException.this.display.createFormLogic("DEPOSIT_A");
                        newFrm.run();
                    } 
                    else
                    {
                        CartonException.this.efOptfrm2.setText("UNDIR_CLUSTER_PICK");
                    }
                }

                // Redirects the final launch below to the form chosen above, and resets the
                // cluster-pick sub number and previous form variables.
                CartonException.this.efNxtfrm.setText(CartonException.this.efOptfrm2.getText());
                CartonException.this.display.setVariable("UNDIR_CLUSTER_PICK.subnum", "");
                CartonException.this.display.setVariable("UNDIR_CLUSTER_PICK.prvfrm", "CARTON_EXCEPTION");
            }

            // The remove-picks forms re-enable all three carton fields, including the description,
            // and receive the same three carton variables as the resize form.
            if (CartonException.this.efNxtfrm.getText()
                    .equals("REM_PCKS_BY_PART"))
            {
                CartonException.this.efCtnCod.setEnabled(true);
                CartonException.this.efCtnNum.setEnabled(true);
                CartonException.this.efCtnDsc.setEnabled(true);
                CartonException.this.display.setVariable("REM_PCKS_BY_PART.ctncod"
                        , CartonException.this.efCtnCod.getText());
                CartonException.this.display.setVariable("REM_PCKS_BY_PART.ctnnum"
                        , CartonException.this.cartonNum);
                CartonException.this.display.setVariable("REM_PCKS_BY_PART.ctndsc"
                        , CartonException.this.efCtnDsc.getText());
            }

            if (CartonException.this.efNxtfrm.getText()
                    .equals("REM_PCKS_BY_CUBE"))
            {
                CartonException.this.efCtnCod.setEnabled(true);
                CartonException.this.efCtnNum.setEnabled(true);
                CartonException.this.efCtnDsc.setEnabled(true);
                CartonException.this.display.setVariable("REM_PCKS_BY_CUBE.ctncod"
                        , CartonException.this.efCtnCod.getText());
                CartonException.this.display.setVariable("REM_PCKS_BY_CUBE.ctnnum"
                        , CartonException.this.cartonNum);
                CartonException.this.display.setVariable("REM_PCKS_BY_CUBE.ctndsc"
                        , CartonException.this.efCtnDsc.getText());
            }

            // Every successful path ends here: re-enable the carton fields, show a processing
            // status, then run the form named in efNxtfrm and report the exit as handled.
            CartonException.this.efCtnCod.setEnabled(true);
            CartonException.this.efCtnNum.setEnabled(true);
            CartonException.this.frmMain.displayMessage("stsProcessing");
            
            newFrm = CartonException.this.display.createFormLogic(CartonException.this.efNxtfrm.getText());
            newFrm.run();
            
            return true;
        }
    }


    /**
     * Repeat Form Code
     * 
     */
    private class CartonExceptionActions extends CWidgetActionAdapter
    {
        /**
         * Callback to process CARTON_EXCEPTION form code
         * 
         * @param _frm the main form we are on
         * @return true if this execution was processed, false otherwise
         */
        @Override
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            // This initial global result set is discarded; rs is set to null inside the try so a
            // failed query leaves it null.
            MocaResults rs = CartonException.this.session.getGlobalMocaResults();
            int retStatus = 0;
            int appqty = 0;
            
            // Captured before the empty carton-number fallback further down, so cartonNum stays
            // empty when efCtnNum was empty on entry.
            CartonException.this.cartonNum = CartonException.this.efCtnNum.getText();
            
            
            try
            {
              //
              // get appqty
              //
              rs = null;
              retStatus = 0;
              // Sums the applied quantity of the carton's pick work in this warehouse. Zero
              // decides whether the first two menu rows are held back.
              rs = CartonException.this.session
                 .executeDSQL("[select sum(appqty) as appqty " +
                              "    from pckwrk_hdr where ctnnum = '" + escapeQuotes(CartonException.this.efCtnNum.getText()) + "'" +
                              "    and wh_id ='"+escapeQuotes(CartonException.this.display.getVariable("global.wh_id"))+"']");
            }
            catch (MocaException e) 
            {
              retStatus = e.getErrorCode();
            }

            // Only a successful query resets the loaded flag and count to "0". If it fails, appqty
            // stays 0 and the menu is reloaded only when the flag already reads "0".
            if (rs != null && retStatus == 0)
            {
                rs.next();
                appqty = rs.getInt("appqty");
                CartonException.this.efOptloadedflg.setText("0");
                CartonException.this.efCount.setText("0");
            }

            //
            // list carton codes
            //
            
            try
            {
               rs = null;
               retStatus = 0;
               
               // Looks up the carton code from the display variable "ctncod", not from efCtnCod,
               // scoped to the current warehouse.
               rs = CartonException.this.session.executeDSQL("list carton codes " +
                                           "    where ctncod =   '"+escapeQuotes(CartonException.this.display
                                                  .getVariable("ctncod"))+"'" +
                                           "      and wh_id = "+" '"+escapeQuotes(CartonException.this.display.getVariable("global.wh_id"))+"'");               
            }

            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            // A failed lookup beeps and shows the error but does not stop the rest of the entry
            // processing.
            if (retStatus != 0)
            {
                CartonException.this.display.beep();
                CartonException.this.frmMain.displayErrorMessage();
            }

            if (rs != null && retStatus == 0)
            {
                rs.next();
                // Form entry shows the long description (lngdsc); the carton-code field entry
                // handler shows short_dsc instead.
                CartonException.this.efCtnDsc.setText(rs.getString("lngdsc"));
            }

            if (CartonException.this.efOptloadedflg.getText().equals("0"))
            {
                //
                // get addon_id
                //
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Falls back to the PICKUP_A display load number only when the field is an
                    // empty string; the carton code is always taken from PICKUP_A.ctncod here.
                    if (CartonException.this.efCtnNum.getText() != null && CartonException.this.efCtnNum.getText().equals("")) {
                        CartonException.this.efCtnNum.setText(CartonException.this.display.getVariable("PICKUP_A.dsplod"));
                    }
                    CartonException.this.efCtnCod.setText(CartonException.this.display.getVariable("PICKUP_A.ctncod"));
                    
                    // Lists the operator's menu options for group mtfmnuCtnFull in their locale
                    // into the form; the leading addon lookup tolerates the no-rows code -1403.
                    rs = CartonException.this.session.executeDSQL("get addon_id catch(-1403) | list mtf menu config "
                                    + "into :FORM " + "    where usr_id = '"+escapeQuotes(CartonException.this.display
                                            .getVariable("global.usr_id"))   +"'"
                                    + "      and locale_id = '"+escapeQuotes(CartonException.this.display
                                            .getVariable("global.locale_id"))+"'"
                                    + "      and mnu_grp = 'mtfmnuCtnFull' "
                                    + "      and opt_typ = 'O'");
                }

                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                // Reads one menu row per pass. A non-zero status, from the query or from
                // CMtfUtil.getResults, clears bookmarks and sets the flag to "1", which ends the
                // loop.
                do
                {
                    if (rs != null && retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(CartonException.this.display);
                        rs = CartonException.this.session.getGlobalMocaResults();
                    }

                    if (retStatus != 0)
                    {
                        CartonException.this.session.clearAllBookMarks();
                        CartonException.this.efOptloadedflg.setText("1");
                    }

                    else if (retStatus == 0)
                    {
                        // After addString, the text of efCount is matched against "1" to "4"
                        // below, so at most four rows reach a slot.
                        CartonException.this.efCount.addString("1");
                        if (CartonException.this.efCount.getText().equals("1"))
                        {
                            // Zero applied quantity with at least two rows: row 1 is not shown;
                            // its number goes to efTmpOpt1 and slot 1 is blanked. Example: rows
                            // A,B,C,D with appqty 0 end as slot 1 = C numbered "1", slot 2 = D
                            // numbered "2", slots 3 and 4 blank; with appqty 5 they fill slots 1
                            // to 4 as A,B,C,D.
                            if ((appqty == 0) && (rs.getRowCount() >= 2))
                            {
                                CartonException.this.efTmpOpt1.setText(CartonException.this.efCount.getText());
                                CartonException.this.efOptnum1.setText("");
                                CartonException.this.efOptdsc1.setText("");
                                CartonException.this.efOptfrm1.setText("");
                            } else
                            {
                                CartonException.this.efOptnum1.setText(CartonException.this.efCount.getText());
                                CartonException.this.efOptdsc1.setText(CartonException.this.efItmDesc.getText());
                                CartonException.this.efOptfrm1.setText(CartonException.this.efExecNam.getText());
                            }
                        }

                        if (CartonException.this.efCount.getText().equals("2"))
                        {
                            if ((appqty == 0) && (rs.getRowCount() >= 2))
                            {
                                CartonException.this.efTmpOpt2.setText(CartonException.this.efCount.getText());
                                CartonException.this.efOptnum2.setText("");
                                CartonException.this.efOptdsc2.setText("");
                                CartonException.this.efOptfrm2.setText("");
                            } else
                            {
                                CartonException.this.efOptnum2.setText(CartonException.this.efCount.getText());
                                CartonException.this.efOptdsc2.setText(CartonException.this.efItmDesc.getText());
                                CartonException.this.efOptfrm2.setText(CartonException.this.efExecNam.getText());
                            }
                        }

                        // Third row: with zero quantity it moves into slot 1 under the number
                        // saved in efTmpOpt1 and slot 3 is blanked; otherwise it fills slot 3.
                        if (CartonException.this.efCount.getText().equals("3")) {
                            if (appqty == 0) {
                                CartonException.this.efOptnum1.setText(CartonException.this.efTmpOpt1.getText());
                                CartonException.this.efOptdsc1.setText(CartonException.this.efItmDesc.getText());
                                CartonException.this.efOptfrm1.setText(CartonException.this.efExecNam.getText());
                                CartonException.this.efOptnum3.setText("");
                                CartonException.this.efOptdsc3.setText("");
                                CartonException.this.efOptfrm3.setText("");
                            } else {
                                CartonException.this.efOptnum3.setText(CartonException.this.efCount.getText());
                                CartonException.this.efOptdsc3.setText(CartonException.this.efItmDesc.getText());
                                CartonException.this.efOptfrm3.setText(CartonException.this.efExecNam.getText());
                            }
                        }

                        // Fourth row: with zero quantity it moves into slot 2 under the number
                        // saved in efTmpOpt2 and slot 4 is blanked; otherwise it fills slot 4.
                        if (CartonException.this.efCount.getText().equals("4")) {
                            if (appqty == 0) {
                                CartonException.this.efOptnum2.setText(CartonException.this.efTmpOpt2.getText());
                                CartonException.this.efOptdsc2.setText(CartonException.this.efItmDesc.getText());
                                CartonException.this.efOptfrm2.setText(CartonException.this.efExecNam.getText());
                                CartonException.this.efOptnum4.setText("");
                                CartonException.this.efOptdsc4.setText("");
                                CartonException.this.efOptfrm4.setText("");
                            } else {
                                CartonException.this.efOptnum4.setText(CartonException.this.efCount.getText());
                                CartonException.this.efOptdsc4.setText(CartonException.this.efItmDesc.getText());
                                CartonException.this.efOptfrm4.setText(CartonException.this.efExecNam.getText());
                            }
                        }
                    }
                } while (!CartonException.this.efOptloadedflg.getText().equals("1"));
            }

            // With exactly one menu row, the screen is skipped and that option's form is launched
            // directly.
            if (CartonException.this.efCount.getText().compareTo("1") == 0) {
                // When CMtfUtil.verify returns 1 for the previous form against the single option's
                // form, the form returns instead of launching anything.
                if (CMtfUtil.verify(CartonException.this.efPrvFrm.getText(), CartonException.this.efOptfrm1.getText()) == 1) {
                    CartonException.this.efCtnCod.setEnabled(true);
                    CartonException.this.efCtnNum.setEnabled(true);
                    CartonException.this.frmMain.formReturn();
                    return true;
                }

                CartonException.this.efNxtfrm.setText(CartonException.this.efOptfrm1.getText());
                // Variables are named after efExecNam, which with one row holds that row's form
                // name, so the target form reads its own ctncod, ctnnum and ctndsc.
                CartonException.this.display.setVariable(CartonException.this.efExecNam.getText() + ".ctncod"
                                , CartonException.this.efCtnCod.getText());
                CartonException.this.display.setVariable(CartonException.this.efExecNam.getText() + ".ctnnum"
                                , CartonException.this.efCtnNum.getText());
                CartonException.this.display.setVariable(CartonException.this.efExecNam.getText() + ".ctndsc"
                                , CartonException.this.efCtnDsc.getText());
                
                CartonException.this.efCtnCod.setEnabled(true);
                CartonException.this.efCtnNum.setEnabled(true);
                
                // A single option pointing back at CARTON_EXCEPTION is not relaunched; the entry
                // handler just finishes.
                if (CartonException.this.efNxtfrm.getText().equals("CARTON_EXCEPTION"))
                {
                    return true;
                }

                CartonException.this.frmMain.displayMessage("stsProcessing");
                
                newFrm = CartonException.this.display.createFormLogic(CartonException.this.efNxtfrm.getText());
                newFrm.run();
           }

            // When every option slot is blank, PICKUP_A is run. This check also runs after the
            // single-option launch above has returned.
            if (CartonException.this.efOptnum1.getText().equals("")
                    && CartonException.this.efOptnum2.getText().equals("")
                    && CartonException.this.efOptnum3.getText().equals("")
                    && CartonException.this.efOptnum4.getText().equals(""))
            {
              newFrm = CartonException.this.display.createFormLogic("PICKUP_A");
              newFrm.run();
            }
            return true;
        }
       
        @Override
        public boolean onFormExit(IForm _frm) throws Exception
        {
            // Returning false leaves form exit handling to the framework.
            return false;
        }
    }


    /**
     * Processing for the Carton Description field
     * 
     */
    private class ActCtnDscActions extends CWidgetActionAdapter
    {

        /**
         * @param _ef
         *            field whose entry prompted this execution
         * @return true
         */
        @Override
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            // This initial global result set is discarded; rs is set to null inside the try so a
            // failed lookup leaves it null.
            MocaResults rs = CartonException.this.session.getGlobalMocaResults();
            int retStatus = 0;
            

            try
            {
               rs = null;
               retStatus = 0;
               
               rs = CartonException.this.session.executeDSQL("list carton codes " +
                                           "    where ctncod =   '"+escapeQuotes(CartonException.this.display
                                                  .getVariable("ctncod"))+"'" +
                                           "      and wh_id = "+" '"+escapeQuotes(CartonException.this.display.getVariable("global.wh_id"))+"'");               
            }

            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if (rs != null && retStatus == 0)
            {
                rs.next();
                // On success the description becomes the short description; on failure the field
                // keeps its previous text.
                CartonException.this.efCtnDsc.setText(rs.getString("short_dsc"));
            }
            
            // All three carton fields are locked on every entry, even when the lookup fails; the
            // back key, option exit and form entry paths re-enable them.
            CartonException.this.efCtnCod.setEnabled(false);
            CartonException.this.efCtnNum.setEnabled(false);
            CartonException.this.efCtnDsc.setEnabled(false);
            return true;
        }
    }
}

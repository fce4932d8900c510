/*
 * Captures counted quantities for one part by unit of measure, one footprint at a time, and hands
 * a result back to the form that opened it. On entry, QuantityCaptureActions finds the footprints
 * to count and keeps them as a cursor in _footprintRes. Entering UOM row 1 fills up to eight rows
 * from the part's valid UOMs. Leaving the last row converts the rows to units, picks a capture UOM
 * and moves to the next footprint. On exit or F6, the form either reports a count mismatch to
 * CYCLE_COUNT, possibly forcing a recount, or converts every row through PRCS_UOM and asks the
 * server for a return UOM and quantity.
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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.FormUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Screen logic built on AFormLogic. The constructor builds every widget once and run() shows the
 * form. All behaviour after that comes from the widget-action adapters and F-key commands
 * registered in the constructor.
 */
public class QuantityCapture extends AFormLogic
{
     // MTF WIDGET ACTIONS
     private IWidgetActionValidator _actQuantityCapture;

     // FORM SEGMENTS
     private IFormSegment           _segDef;

     // ENTRY FIELDS
     private IEntryField            _efPrtNum;
     private IEntryField            _efPrtClientId;
     private IEntryField            _efPrtDsc;
     private IEntryField            _efFtpCod;
     /**
      * Attached only to the footprint field. Leaving that field shows UOM row 1 again and clears
      * the capture-underway flag, so the next entry into row 1 reloads rows for the footprint now
      * shown.
      */
     private IWidgetActionValidator _actFtpCod;
     private IEntryField            _efStoLoc;
     /**
      * Rows 1 to 8 each have a quantity field that the user types into, plus a code field and a
      * unit-quantity field that populateUomFields fills. UomQtyActions reads the row number from
      * the last character of the quantity field's identifier.
      */
     private IEntryField            _efUomQty1;
     private IEntryField            _efUomCod1;
     private IEntryField            efUntQty1 ;
     private IEntryField            _efUomQty2;
     private IEntryField            _efUomCod2;
     private IEntryField            efUntQty2;
     private IEntryField            _efUomQty3;
     private IEntryField            _efUomCod3;
     private IEntryField            efUntQty3;
     private IEntryField            _efUomQty4;
     private IEntryField            _efUomCod4;
     private IEntryField            efUntQty4;
     private IEntryField            _efUomQty5;
     private IEntryField            _efUomCod5;
     private IEntryField            efUntQty5;
     private IEntryField            _efUomQty6;
     private IEntryField            _efUomCod6;
     private IEntryField            efUntQty6;
     private IEntryField            _efUomQty7;
     private IEntryField            _efUomCod7;
     private IEntryField            efUntQty7;
     private IEntryField            _efUomQty8;
     private IEntryField            _efUomCod8;
     private IEntryField            efUntQty8;
     /**
      * One adapter instance is shared by all eight quantity fields; it tells the rows apart by the
      * trailing digit of the field identifier.
      */
     private IWidgetActionValidator _actUomQty;
     /**
      * _efCurrentNum and _efTotalNums show which footprint is being counted and how many
      * footprints the lookup found; _lblNumOf sits between them.
      */
     private IEntryField            _efCurrentNum;
     private IEntryField            _efTotalNums;
     public IStaticText         _lblNumOf;
     private IEntryField            _efLodNum;
     /**
      * Scratch field that holds the unit quantity PRCS_UOM returned for one row before it is added
      * to efTotqty.
      */
     private IEntryField            efTmplQty;
     /**
      * Field "retuntqty" holds the quantity built by calculateQty. It is later overwritten with
      * the server's returned uomqty, or with efTempQty on the fallback paths.
      */
     private IEntryField            efTotqty;
     /**
      * efTempQty and efTempUomCod hold fallback values. They are copied into the return fields
      * when the form exits without a server conversion, and are then cleared.
      */
     private IEntryField            efTempQty;
     /**
      * Hidden, disabled field "retuomcod" that carries the UOM code handed back on return.
      */
     private IEntryField            efRetUomCod;
     private IEntryField            efTempUomCod;
     /**
      * Holds the unit total from calculateUnitQuantity. onFormExit compares its text with
      * CYCLE_COUNT.untqty_org to decide whether there is a discrepancy. It is cleared on form
      * entry and before a recount, because calculateUnitQuantity adds to it rather than replacing
      * it.
      */
     private IEntryField            _efUntQty;

     // COMMANDS
     private ICommand     _cmdFkeyBack;
     private ICommand     _cmdFkeyPrtFtpDsp;
     private ICommand cmdFkeyDone;

     // PRIVATE MEMBERS
     private String                  _whId;
     /**
      * Compared case-insensitively with TERMINAL_TYPE_VEHICLE to decide whether the row 5 label
      * stays visible.
      */
     private String                  _terminalType;
     /**
      * Footprint cursor set by onFormEntry. loadNextFootprint advances it after each completed
      * footprint, and the recount path rewinds it with reset(). It stays null when both footprint
      * lookups fail.
      */
     private MocaResults            _footprintRes;
     /**
      * This is the number of valid UOMs for the current footprint. The row whose number equals it,
      * capped at UOMS_PER_SCREEN, is the last capture row.
      */
     private int                     _numOfUoms;
     /**
      * True while the user is between row 1 and the last row of one footprint. It stops a return
      * to row 1 from clearing and reloading rows that already hold entries.
      */
     private boolean                 _isQtyCaptureUnderwayForFtp;
     /**
      * This counts forced recounts against global.cycle_cnt_usr_cnt_trshld. It is set back to 0
      * when a count is finished and the form returns, and on the blank-threshold path.
      */
     private int                     _numCounts;
     /**
      * Set when onFormExit has forced a recount. With a blank threshold it limits the forced
      * recount to one: the next mismatch sees it true and lets the form return.
      */
     private boolean                 _reenterFlg = false ;
     
     // CONSTANTS
     private static final Logger log =
          Logger.getLogger(QuantityCapture.class);
     /**
      * Number of UOM rows the form has. Lookup rows beyond this are counted in _numOfUoms but
      * never shown.
      */
     private static final int UOMS_PER_SCREEN    = 8;
     
     /**
      * Only vehicle terminals keep the row 5 label visible.
      */
     private static final String     TERMINAL_TYPE_VEHICLE = "VEHICLE";

     /**
      * Message key shown through FormUtils when a cycle count does not match and a recount is
      * forced.
      */
     public static final String      ERR_UNK_ENTRY               = "errUnexpectedEntry";
     
     /**
      * Reads the warehouse and terminal type from globals. It then creates the form, its hidden
      * carrier fields, the read-only part fields, eight hidden UOM rows and the F-key commands.
      * Widgets are made only here; later methods change only their text, visibility and enabled
      * state.
      */
     public QuantityCapture(IDisplay dsp) throws Exception{
         super(dsp);
         _whId              =  display.getVariable("global.wh_id");
         _terminalType      = display.getVariable("global.TERMINAL_TYPE");
         _footprintRes      = null;
         _numOfUoms         = 0;
         _isQtyCaptureUnderwayForFtp = false;

         frmMain = display.createForm("QUANTITY_CAPTURE");
         frmMain.setTitle("ttlQuantityCapture");
         
         // WIDGET ACTIONS
         _actQuantityCapture = new QuantityCaptureActions();
         frmMain.addWidgetAction(_actQuantityCapture);
         
         // SEGMENTS
         _segDef = frmMain.createSegment("segDef" , false);
         // These fields are never shown; they hold values that other forms set or read by name.
         efTmplQty = _segDef.createEntryField("tmplqty"  );
         efTmplQty.setVisible(false);
         efTotqty = _segDef.createEntryField("retuntqty"  );
         efTotqty.setVisible(false);
         efTempQty = _segDef.createEntryField("tempqty"  );
         efTempQty.setVisible(false);
         efTempUomCod = _segDef.createEntryField("tempuomcod");
         efTempUomCod.setVisible(false);
         efRetUomCod = _segDef.createEntryField("retuomcod");
         efRetUomCod.setEnabled(false);
         efRetUomCod.setVisible(false);
         efRetUomCod.setEntryRequired(false);

         // ENTRY FIELDS
         _efPrtNum = _segDef.createEntryField("prtnum", "lblPrtnum");
         _efPrtNum.setEnabled(false);
         _efPrtNum.setVisible(true);
         _efPrtNum.setEntryRequired(false);
         
         // PRT_CLIENT_ID should be displayed only when 3PL in installed.
         _efPrtClientId = _segDef.createEntryField("prt_client_id", "lblPrtClientId");
         _efPrtClientId.setEnabled(false);
         _efPrtClientId.setVisible(false);
         _efPrtClientId.setEntryRequired(false);
         
         _efPrtDsc = _segDef.createEntryField("prtdsc");
         _efPrtDsc.setEnabled(false);
         _efPrtDsc.setVisible(true);
         _efPrtDsc.setEntryRequired(false); 
         
         _efFtpCod = _segDef.createEntryField("ftpcod", "lblFtpCod");
         _efFtpCod.setEnabled(false);
         _efFtpCod.setVisible(true);
         _efFtpCod.setEntryRequired(false);
         _actFtpCod = new FootprintCodeActions();
         _efFtpCod.addWidgetAction(_actFtpCod);
         
         // Location and load number are hidden inputs filled before the form is shown; onFormEntry
         // uses them to narrow the footprint lookup.
         _efStoLoc = _segDef.createEntryField("stoloc");
         _efStoLoc.setVisible(false);
         _efStoLoc.setEntryRequired(false);
         
         _actUomQty = new UomQtyActions();
         
         // Only rows 1 and 5 get labels. The row 5 label may be hidden again in populateUomFields
         // on non-vehicle terminals.
         _efUomQty1 = _segDef.createEntryField("uomqty1", "lblUomQty1");
         _efUomQty1.setVisible(false);
         _efUomQty1.setEntryRequired(false);
         _efUomQty1.addWidgetAction(_actUomQty);
         _efUomCod1 = _segDef.createEntryField("uomcod1");
         _efUomCod1.setVisible(false);
         _efUomCod1.setEntryRequired(false);
         // The unit-quantity fields are display-only. populateUomFields fills them, and
         // resetFields clears and hides them.
         efUntQty1 = _segDef.createEntryField("untqty1");
         efUntQty1.setVisible(false);
         efUntQty1.setEntryRequired(false);
         efUntQty1.setEnabled(false);
         
         _efUomQty2 = _segDef.createEntryField("uomqty2");
         _efUomQty2.setVisible(false);
         _efUomQty2.setEntryRequired(false);
         _efUomQty2.addWidgetAction(_actUomQty);
         _efUomCod2 = _segDef.createEntryField("uomcod2");
         _efUomCod2.setVisible(false);
         _efUomCod2.setEntryRequired(false);
         efUntQty2 = _segDef.createEntryField("untqty2");
         efUntQty2.setVisible(false);
         efUntQty2.setEntryRequired(false);
         efUntQty2.setEnabled(false);
         
         _efUomQty3 = _segDef.createEntryField("uomqty3");
         _efUomQty3.setVisible(false);
         _efUomQty3.setEntryRequired(false);
         _efUomQty3.addWidgetAction(_actUomQty);
         _efUomCod3 = _segDef.createEntryField("uomcod3");
         _efUomCod3.setVisible(false);
         _efUomCod3.setEntryRequired(false);
         efUntQty3 = _segDef.createEntryField("untqty3");
         efUntQty3.setVisible(false);
         efUntQty3.setEntryRequired(false);
         efUntQty3.setEnabled(false);
         
         _efUomQty4 = _segDef.createEntryField("uomqty4");
         _efUomQty4.setVisible(false);
         _efUomQty4.setEntryRequired(false);
         _efUomQty4.addWidgetAction(_actUomQty);
         _efUomCod4 = _segDef.createEntryField("uomcod4");
         _efUomCod4.setVisible(false);
         _efUomCod4.setEntryRequired(false);
         efUntQty4 = _segDef.createEntryField("untqty4");
         efUntQty4.setVisible(false);
         efUntQty4.setEntryRequired(false);
         efUntQty4.setEnabled(false);
         
         _efUomQty5 = _segDef.createEntryField("uomqty5", "lblUomQty2");
         _efUomQty5.setVisible(false);
         _efUomQty5.setEntryRequired(false);
         _efUomQty5.addWidgetAction(_actUomQty);
         _efUomCod5 = _segDef.createEntryField("uomcod5");
         _efUomCod5.setVisible(false);
         _efUomCod5.setEntryRequired(false);
         efUntQty5 = _segDef.createEntryField("untqty5");
         efUntQty5.setVisible(false);
         efUntQty5.setEntryRequired(false);
         efUntQty5.setEnabled(false);
         
         _efUomQty6 = _segDef.createEntryField("uomqty6");
         _efUomQty6.setVisible(false);
         _efUomQty6.setEntryRequired(false);
         _efUomQty6.addWidgetAction(_actUomQty);
         _efUomCod6 = _segDef.createEntryField("uomcod6");
         _efUomCod6.setVisible(false);
         _efUomCod6.setEntryRequired(false);
         efUntQty6 = _segDef.createEntryField("untqty6");
         efUntQty6.setVisible(false);
         efUntQty6.setEntryRequired(false);
         efUntQty6.setEnabled(false);
         
         _efUomQty7 = _segDef.createEntryField("uomqty7");
         _efUomQty7.setVisible(false);
         _efUomQty7.setEntryRequired(false);
         _efUomQty7.addWidgetAction(_actUomQty);
         _efUomCod7 = _segDef.createEntryField("uomcod7");
         _efUomCod7.setVisible(false);
         _efUomCod7.setEntryRequired(false);
         efUntQty7 = _segDef.createEntryField("untqty7");
         efUntQty7.setVisible(false);
         efUntQty7.setEntryRequired(false);
         efUntQty7.setEnabled(false);

         _efUomQty8 = _segDef.createEntryField("uomqty8");
         _efUomQty8.setVisible(false);
         _efUomQty8.setEntryRequired(false);
         _efUomQty8.addWidgetAction(_actUomQty);
         _efUomCod8 = _segDef.createEntryField("uomcod8"); 
         _efUomCod8.setVisible(false);
         _efUomCod8.setEntryRequired(false);
         efUntQty8 = _segDef.createEntryField("untqty8");
         efUntQty8.setVisible(false);
         efUntQty8.setEntryRequired(false);
         efUntQty8.setEnabled(false);

         // Hidden field that holds the unit total compared against the cycle count's original
         // quantity.
         _efUntQty = _segDef.createEntryField("untqty");
         _efUntQty.setVisible(false);
         _efUntQty.setEntryRequired(false);
         
         // The progress fields are visible but read-only; onFormEntry and loadNextFootprint fill
         // them.
         _efCurrentNum = _segDef.createEntryField("current_num");
         _efCurrentNum.setVisible(true);
         _efCurrentNum.setEnabled(false);
         _efCurrentNum.setEntryRequired(false);
         
         _lblNumOf = _segDef.createStaticText("lblNumOf");
         
         _efTotalNums = _segDef.createEntryField("total_nums");
         _efTotalNums.setVisible(true);
         _efTotalNums.setEnabled(false);
         _efTotalNums.setEntryRequired(false);
         
         _efLodNum = _segDef.createEntryField("lodnum");
         _efLodNum.setVisible(false);
         _efLodNum.setEntryRequired(false);
         

         // shd be F1 not function-ESC
         frmMain.unbind(frmMain.getCancelCommand());
         
         //Bind F1-back
         _cmdFkeyBack = new FkeyBackCommand();
         // The commands are hidden from the on-screen command list but stay bound to their keys.
         _cmdFkeyBack.setVisible(false);
         frmMain.bind(_cmdFkeyBack);
         _cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

         _cmdFkeyPrtFtpDsp = new FkeyPrtFtpDspCommand();
         _cmdFkeyPrtFtpDsp.setVisible(false);
         frmMain.bind(_cmdFkeyPrtFtpDsp);
         _cmdFkeyPrtFtpDsp.bind(WMDConstants.VK_FKEY_PRTFTP_DSP);
         
         cmdFkeyDone = new FkeyDoneCommand();
         cmdFkeyDone.setVisible(false);
         frmMain.bind(cmdFkeyDone);
         cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);  
             
         log.trace("Succesfully instantiated [" 
                    + getClass().getName() + "] form class.");

     }

    /**
     * Shows the form and hands control to interact(); everything else happens in the registered
     * callbacks.
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
       XFailedRequest, XFormAlreadyOnStack {
       frmMain.interact();
    }
     
    /**
     * F6 handler that ends a capture. It converts each row through PRCS_UOM, then returns either
     * the fallback values or the UOM and quantity the server chooses.
     */
    private class FkeyDoneCommand extends ACommand 
    {

        private static final long serialVersionUID = 297838882800238040L;

        public FkeyDoneCommand() 
        {
            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
        }
        
        @Override
        public void execute(IContainer container) 
            throws XFormAlreadyOnStack, XInvalidState, XInvalidRequest, 
            XInvalidArg, XFailedRequest, NullPointerException, ClassNotFoundException, 
            MocaException 
        
        {
            //F6-Done Action
            
            MocaResults rs = session.getGlobalMocaResults();
            int   retStatus = 0;
            // The previous form's identifier is sent with the return-UOM command. A null previous
            // form takes the fallback path before that call is reached.
            IForm         frm = display.getPreviousFormOnStack();
            
            // Rebuilds efTotqty from the current rows; the checks below read its result.
            calculateQty();
            
            log.trace("User hit F6 to get out of form ");
            
            // With no previous form, or a total of "0", the fallback UOM and quantity in the temp
            // fields become the return values and the server is not asked.
            if ((frm == null) || (efTotqty.getText().equals("0")))
            {
                efRetUomCod.setText(efTempUomCod.getText());
                efTotqty.setText(efTempQty.getText());
                efTempUomCod.clear();
                efTempQty.clear();
                resetFields();
                resetUomFields();
                frmMain.formReturn();
                
                return;
            }

             try
             {
                rs = null;
                retStatus = 0;
                // Asks the server to express efTotqty, for this part and footprint, as a UOM and
                // quantity for the calling form.
                rs = session.executeDSQL("get rf uomcod based on qty "
                                           + " where prtnum = '"
                                           + escapeQuotes(_efPrtNum.getText()) + "'"
                                           + "   and prt_client_id = '"
                                           + escapeQuotes(_efPrtClientId.getText()) + "'"
                                           + "   and wh_id = '"
                                           + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                                           + "   and ftpcod = '"
                                           + escapeQuotes(_efFtpCod.getText()) + "'"
                                           + "   and totqty = '"
                                           + escapeQuotes(efTotqty.getText()) + "'"
                                           + "   and form = '"
                                           + escapeQuotes(frm.getIdentifier()) + "'"); 
              }
              catch (MocaException ex)
              {
                  // A MOCA error becomes a non-zero status, so the block below is skipped and the
                  // form stays open with its fields as they are.
                  retStatus = ex.getErrorCode();
              }
              if ((rs != null) && (retStatus == 0))
              {
                 
                  // The values are read from the session's global results after
                  // CMtfUtil.getResults, not from rs.
                  retStatus = CMtfUtil.getResults(display);
                  rs = session.getGlobalMocaResults();
                  efRetUomCod.setText(rs.getString("uomcod"));
                  efTotqty.setText(rs.getString("uomqty"));
                  resetFields();
                  resetUomFields();
                  frmMain.formReturn();
              }   
        }     
        
        
    }
    
    /**
     * Clears efTotqty, then converts each of the eight rows whose code field has text through
     * setScreenInfoToProcessUom, which adds that row's units to efTotqty. Rows are taken in order
     * 1 to 8, and the method always returns true. Example: if PRCS_UOM turns row 1 into 24 units
     * and row 2 into 3, efTotqty gets 24 and then 3 added in turn.
     */
    public boolean calculateQty() throws XInvalidState, XInvalidRequest, 
                                         XInvalidArg, XFailedRequest, 
                                         NullPointerException, ClassNotFoundException, 
                                         XFormAlreadyOnStack, MocaException
    {
        efTotqty.clear();
        
        if (!(_efUomCod1.getText().isEmpty()) || !(_efUomCod1.getText().contentEquals("")))
        {
            setScreenInfoToProcessUom(_efUomQty1, _efUomCod1, _efPrtNum, _efPrtClientId, _efFtpCod);
        }
        
        if (!(_efUomCod2.getText().isEmpty()) || !(_efUomCod2.getText().contentEquals("")))
        {
            setScreenInfoToProcessUom(_efUomQty2, _efUomCod2, _efPrtNum, _efPrtClientId, _efFtpCod);
        }
        
        if (!(_efUomCod3.getText().isEmpty()) || !(_efUomCod3.getText().contentEquals("")))
        {
        setScreenInfoToProcessUom(_efUomQty3, _efUomCod3, _efPrtNum, _efPrtClientId, _efFtpCod);
        }
        
        if (!(_efUomCod4.getText().isEmpty()) || !(_efUomCod4.getText().contentEquals("")))
        {
        setScreenInfoToProcessUom(_efUomQty4, _efUomCod4, _efPrtNum, _efPrtClientId, _efFtpCod);
        }

        if (!(_efUomCod5.getText().isEmpty()) || !(_efUomCod5.getText().contentEquals("")))
        {
        setScreenInfoToProcessUom(_efUomQty5, _efUomCod5, _efPrtNum, _efPrtClientId, _efFtpCod);
        }

        if (!(_efUomCod6.getText().isEmpty()) || !(_efUomCod6.getText().contentEquals("")))
        {
        setScreenInfoToProcessUom(_efUomQty6, _efUomCod6, _efPrtNum, _efPrtClientId, _efFtpCod);
        }

        if (!(_efUomCod7.getText().isEmpty()) || !(_efUomCod7.getText().contentEquals("")))
        {
        setScreenInfoToProcessUom(_efUomQty7, _efUomCod7, _efPrtNum, _efPrtClientId, _efFtpCod);
        }

        if (!(_efUomCod8.getText().isEmpty()) || !(_efUomCod8.getText().contentEquals("")))
        {
        setScreenInfoToProcessUom(_efUomQty8, _efUomCod8, _efPrtNum, _efPrtClientId, _efFtpCod);
        }

        return true;
    }
    
    /**
     * Returns early for a row with an empty code or an empty quantity. Otherwise it runs PRCS_UOM
     * twice: first with mode "0", then with mode "1" after setting the part, client, footprint and
     * the row's quantity and code. The converted unit quantity is read back from PRCS_UOM.untqty
     * into efTmplQty and added to efTotqty. The order matters: the inputs are set between the two
     * runs, and the result is read only after the second.
     */
    private void setScreenInfoToProcessUom(IEntryField uomQty, 
              IEntryField uomCod, IEntryField efPrtnum, 
          IEntryField efPrtClientId,IEntryField efFtpcod)  
                      throws NullPointerException, ClassNotFoundException,
                      XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                      XInvalidArg, XFailedRequest, MocaException
    {
        AFormLogic newFrm = null;
        
        if ((uomCod.getText().isEmpty()) && (uomCod.getText().contentEquals("")))
        {
            return;
        }
        if ((uomQty.getText().isEmpty()) && (uomQty.getText().contentEquals("")))
        {
            return;
        }
        
        display.setVariable("PRCS_UOM.mode","0");
        newFrm = display.createFormLogic("PRCS_UOM",
                MtfConstants.EFlow.SHOW_FORM);
        newFrm.run();
        
        display.setVariable("PRCS_UOM.ftpcod",efFtpcod.getText());
        display.setVariable("PRCS_UOM.prtnum",efPrtnum.getText());
        display.setVariable("PRCS_UOM.prt_client_id",efPrtClientId.getText());
        display.setVariable("PRCS_UOM.untqty",uomQty.getText());
        display.setVariable("PRCS_UOM.uomcod",uomCod.getText());
        display.setVariable("PRCS_UOM.mode","1");
        
        newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
        newFrm.run();

        efTmplQty.setText(display.getVariable("PRCS_UOM.untqty"));
        efTotqty.addString(efTmplQty.getText());
        
        log.trace("Total Qty is now " + efTotqty.getText()); 
    }


    /**
     * Form-level handling. Entry finds the footprints to count. Exit chooses between returning to
     * cycle count, forcing a recount, or returning a converted quantity.
     */
    private class QuantityCaptureActions extends CWidgetActionAdapter
    {

        /**
         * Prepares one capture session. When called from CYCLE_COUNT it needs part, client and
         * location. It loads the part description, looks up footprints in two steps and shows row
         * 1 for the first footprint found. Every path returns true.
         */
        public boolean onFormEntry(IForm frm) throws Exception {
            
            MocaResults rs = null;
            // A new session starts with no capture underway and no unit total, so the first entry
            // into row 1 loads the UOM rows.
            _isQtyCaptureUnderwayForFtp = false;
            
            _efUntQty.clear();
            if ((display.getPreviousFormOnStack().getIdentifier().equals("CYCLE_COUNT")) &&
                     ((_efPrtNum.getText().isEmpty()) || 
                      (_efPrtClientId.getText().isEmpty()) ||
                      (_efStoLoc.getText().isEmpty())))
            {
              // we should not get to this form without sufficient info
              // we need at least prtnum , prt_client_id , and stoloc
              frmMain.formReturn();
              return true;
            }
            
            // PRT_CLIENT_ID should be displayed only when 3PL is installed.
            if (display.getVariable("INIT_POLICIES.is3plinstalled").equals("Y"))
            {
                _efPrtClientId.setVisible(true);
            }
            else
            {
                _efPrtClientId.setVisible(false);
            }
            
            // retrieve the part description
            try
            {
               // If the description lookup fails, the error is ignored and the field keeps its
               // previous text.
               rs = session.executeCommand("get rf part description "
                                             + "   where prtnum        = '"
                                             + escapeQuotes(_efPrtNum.getText()) + "'"
                                             + "     and prt_client_id = '"
                                             + escapeQuotes(_efPrtClientId.getText()) + "'"
                                             + "     and wh_id         = '"
                                             + escapeQuotes(_whId) + "'");
               
               // Only the first row's lngdsc is used.
               rs.next(); 
               
               _efPrtDsc.setText(rs.getString("lngdsc"));
                 
           }
           catch (MocaException ex)
           {
           }
           
           // BUILD FOOTPRINT COMMAND
           StringBuilder footprintCommand = new StringBuilder(
                           " [select distinct invdtl.ftpcod "
                         + "    from invdtl, "
                         + "         invsub, "
                         + "         invlod, "
                         + "         prtftp "
                         + "    where invlod.stoloc        = '"
                         + escapeQuotes(_efStoLoc.getText()) + "'"
                         + "     and invlod.wh_id         = '"
                         + escapeQuotes(_whId) + "'"
                         + "     and invdtl.prtnum        = '"
                         + escapeQuotes(_efPrtNum.getText()) + "'"
                         + "     and invdtl.prt_client_id = '"
                         + escapeQuotes(_efPrtClientId.getText()) + "'"
                         + "     and invlod.lodnum        = invsub.lodnum "
                         + "     and invsub.subnum        = invdtl.subnum "
                         + "     and invdtl.ftpcod        = prtftp.ftpcod"
                         + "     and invdtl.prtnum        = prtftp.prtnum"
                         + "     and invdtl.prt_client_id = prtftp.prt_client_id"
                         + "     and prtftp.wh_id         = invlod.wh_id  ");
           
           // The optional load filter carries the closing bracket, so both branches end the
           // statement. Example: load "L1" yields " and invlod.lodnum = 'L1']"; an empty load
           // yields just "]".
           StringBuilder lodNumWhereClause = 
              !(_efLodNum.getText().isEmpty()) ?
              new StringBuilder(" and invlod.lodnum = '"+escapeQuotes(_efLodNum.getText())+ "']") : 
              new StringBuilder("]");
              
           footprintCommand.append(lodNumWhereClause);
           _footprintRes = null;
           
           
           try
           {
              _footprintRes = session.executeDSQL(footprintCommand
                                                  .toString());
           }
           catch (MocaException mEx)
           {
              // ORA-01403 OR MEARB-ERROR-510 RAISES EXCEPTION
              if ((mEx.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED) || (mEx.getErrorCode() == WMDErrors.eSRV_NO_ROWS_AFFECTED))
              {
                 // SINCE WE CANT SEE INTO THE LOCATION FOR FTPCOD
                 // WE CHECK TO SEE IF PRTFTP HAS ONLY ONE
                 try
                 {
                     // ATTEMPT AGAIN USING DIFFERENT WHERE CLAUSE
                     _footprintRes = 
                     session.executeDSQL(
                           " [select ftpcod "
                         + "    from prtftp"
                         + "    where prtnum        = '"
                         + escapeQuotes(_efPrtNum.getText()) + "'"
                         + "     and prt_client_id = '"
                         + escapeQuotes(_efPrtClientId.getText()) + "'"
                         + "     and wh_id         = '" + escapeQuotes(_whId) + "'"
                         + "     and exists "
                         + "      (select 1 "
                         + "         from prtftp "
                         + "        where prtnum        = '"
                         + escapeQuotes(_efPrtNum.getText()) + "'"
                         + "          and prt_client_id = '"
                         + escapeQuotes(_efPrtClientId.getText()) + "'"
                         + "          and wh_id         = '"
                         + escapeQuotes(_whId) + "'"
                         + "       having count(ftpcod) = 1)] ");
                 }
                 catch (MocaException ex)
                 {
                     //if we are here set default Values for Footprint Code
                     //this way it will allow us to process it
                     
                     if (!(_efFtpCod.getText().isEmpty()))
                     {
                         _efTotalNums.addString("1");
                         _efCurrentNum.addString("1");
                         _efUomQty1.setVisible(true);
                         _efUomQty1.setEnabled(true);
                     }
                     else
                     {
                         //still shows nothing prompt for footprint code
                         _efFtpCod.setEnabled(true);
                         _efFtpCod.setFocus();
                     }
                     // Returns here so the cursor code below is not reached while _footprintRes is
                     // still null.
                     return true;
                 }
              }
           }
           
           // Any error code other than the two handled above leaves _footprintRes null.
           if ( _footprintRes != null )
           {
               // we found a valid footprint code
               _footprintRes.next();
               _efFtpCod.setText(_footprintRes.getString("ftpcod"));
               _efTotalNums.setText(Integer.toString(_footprintRes
                     .getRowCount()));
               _efCurrentNum.addString("1");
               _efUomQty1.setVisible(true);
               _efUomQty1.setEnabled(true);

           }
           return true;    
        }

        /**
         * Takes one of two paths depending on the previous form. From CYCLE_COUNT it compares the
         * counted units with the original and either forces a recount, which keeps the form open,
         * or clears the fields and returns. From any other form it repeats the F6 logic. It
         * returns false in every path; the form is left only through the explicit formReturn
         * calls.
         */
        public boolean onFormExit(IForm frm) throws Exception {
            
            MocaResults  rs     = session.getGlobalMocaResults();
            int    retStatus = 0;

           // if we came from cycle count
           if (display.getPreviousFormOnStack().getIdentifier().equals("CYCLE_COUNT")) 
           {
              // This is a string comparison, so the two values must have identical text to count
              // as a match.
              if (display.getVariable("CYCLE_COUNT.untqty_org").equals(_efUntQty.getText()))
              {
                 display.setVariable("CYCLE_COUNT.discrepancy_flg", "0");
                 _reenterFlg = false;
              }
              else
              {
                 display.setVariable("CYCLE_COUNT.discrepancy_flg", "1");
                 // Recounts are forced only when the global retry flag is "1". Otherwise a
                 // mismatch is reported through discrepancy_flg and the form returns.
                 if (display.getVariable("global.cycle_cnt_sum_retry_flg").equals("1"))
                 {
                     // A recount is allowed when there is no threshold and none has been forced
                     // yet, or when a threshold is set and fewer recounts than it have been
                     // forced. Example with threshold "2": the first and second mismatches raise
                     // _numCounts to 1 and 2 and force recounts; the third finds 2 < 2 false and
                     // returns. A non-blank threshold must parse as an int.
                     if ((display.getVariable("global.cycle_cnt_usr_cnt_trshld").equals("") &&
                            (_reenterFlg == false)) ||
                           (!(display.getVariable("global.cycle_cnt_usr_cnt_trshld").equals(""))
                              && (_numCounts < Integer.parseInt(display.getVariable(
                                    "global.cycle_cnt_usr_cnt_trshld")))))
                     {
                       // Only increment NUMCOUNT if global.cycle_cnt_usr_cnt_trshld
                       // is populated
                       if (!display.getVariable("global.cycle_cnt_usr_cnt_trshld").equals(""))
                       {
                          _numCounts++;
                          log.trace("Quantity Capture NUMCOUNT = " + _numCounts 
                                       + " usr_cnt_trshld = " 
                                       + display.getVariable("global.cycle_cnt_usr_cnt_trshld"));
                       }
                       else
                       {
                          // With a blank threshold the counter stays at 0, and _reenterFlg alone
                          // limits the recount.
                          _numCounts = 0;
                       }
                       
                       display.beep();
                       FormUtils.showErrorDisplayForm(display, ERR_UNK_ENTRY);
                       _reenterFlg = true;
                     }
                     else
                     {
                       _reenterFlg = false;
                     }
                }
                 else
                 {
                   _reenterFlg = false;
                 }
              }              
              // A recount clears the rows and the unit total, rewinds the footprint cursor and
              // shows the first footprint again, so counting restarts from the beginning.
              if (_reenterFlg == true)
              {
                 resetUomFields();
                 _efUntQty.clear();
                 if ( _footprintRes != null )
                 {
                    _footprintRes.reset();
                 }
                 if (( _footprintRes != null ) && _footprintRes.next() )
                 {
                    // we found a valid footprint code
                    _efFtpCod.setText(_footprintRes.getString("ftpcod"));
                    _efTotalNums.setText(Integer.toString(_footprintRes
                          .getRowCount()));
                    _efCurrentNum.clear();
                    _efCurrentNum.addString("1");
                    _efUomQty1.setVisible(true);
                    _efUomQty1.setEnabled(true);
                    _efUomQty1.setFocus();
                 }
                 else
                 {
                    //still shows nothing prompt for footprint code
                    _efFtpCod.setEnabled(true);
                    _efFtpCod.setFocus();
                 }
              }
              else
              {
                 // clear the fields and return
                 _numCounts = 0;
                 resetFields();
                 resetUomFields();
                 frmMain.formReturn();
              }
           }
           else
            {
               // Same sequence as FkeyDoneCommand.execute: convert the rows, use the fallback
               // values when there is no caller or the total is zero, and otherwise ask the
               // server.
               calculateQty();
               frm = display.getPreviousFormOnStack();
               
               if ((frm == null) || (efTotqty.getText().equals("0")))
               {
                   efRetUomCod.setText(efTempUomCod.getText());
                   efTotqty.setText(efTempQty.getText());
                   efTempUomCod.clear();
                   efTempQty.clear();
                   resetFields();
                   resetUomFields();
                   frmMain.formReturn();
                   
                   return false;
               }

                try
                {
                   rs = null;
                   retStatus = 0;
                   rs = session.executeDSQL("get rf uomcod based on qty "
                                              + " where prtnum = '" + escapeQuotes(_efPrtNum.getText()) + "' "
                                              + " and prt_client_id = '" + escapeQuotes(_efPrtClientId.getText()) + "' "
                                              + " and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' "
                                              + " and ftpcod = '" + escapeQuotes(_efFtpCod.getText()) + "' "
                                              + " and totqty = '" + escapeQuotes(efTotqty.getText()) + "' "
                                              + " and form = '" + escapeQuotes(frm.getIdentifier()) + "'"); 
                 }
                 catch (MocaException ex)
                 {
                     // A MOCA error leaves the form open, with the return fields as calculateQty
                     // left them.
                     retStatus = ex.getErrorCode();
                 }
                 if ((rs != null) && (retStatus == 0))
                 {
                    
                     retStatus = CMtfUtil.getResults(display);
                     rs = session.getGlobalMocaResults();
                     efRetUomCod.setText(rs.getString("uomcod"));
                     efTotqty.setText(rs.getString("uomqty"));
                     resetFields();
                     resetUomFields();
                     frmMain.formReturn();
                 }
            }
            return false;
        }
    }
    /**
     * F1 handler. Toward CYCLE_COUNT it sets the global cyc_cnt_flg to "1" and goes back with
     * formBack. Toward any other form it returns the fallback values from the temp fields, as the
     * zero-total path does.
     */
    private class FkeyBackCommand extends ACommand {
       
       private static final long serialVersionUID = 0L;
       
       public FkeyBackCommand() {
          super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
       }
       
       public void execute(IContainer container) throws XFormAlreadyOnStack {
          if (display.getPreviousFormOnStack()
                 .getIdentifier().equals("CYCLE_COUNT")) 
          {
             session.setGlobalVar("cyc_cnt_flg", "1");
             resetFields();
             resetUomFields();
             frmMain.formBack();
          }
          else
          {
            efRetUomCod.setText(efTempUomCod.getText());
            efTotqty.setText(efTempQty.getText());
            efTempUomCod.clear();
            efTempQty.clear();
            resetFields();
            resetUomFields();
            frmMain.formReturn();
          }
       }
    }
     
    /**
     * F8 handler. It passes the current part, client and footprint through PRTFTPDISP variables
     * and runs that form; this form's fields are not changed afterwards.
     */
    private class FkeyPrtFtpDspCommand extends ACommand {
          private static final long serialVersionUID = 0L;
          
          public FkeyPrtFtpDspCommand() {
             super("cmdFkeyPrtftpDsp",
                   "FkeyPrtftpDsp",
                   "lblFkeyDsp",
                   '8');
          }
          public void execute(IContainer container) throws NullPointerException, 
                                                ClassNotFoundException, 
                                                XFormAlreadyOnStack, 
                                                XInvalidState,
                                                XInvalidRequest,
                                                XInvalidArg,
                                                XFailedRequest,
                                               MocaException {
             // Prtftp Display
             // F8 - DISPLAY VALID PARTS
             display.setVariable("PRTFTPDISP.prtnum", _efPrtNum.getText());
             display.setVariable("PRTFTPDISP.prt_client_id", _efPrtClientId.getText());
             display.setVariable("PRTFTPDISP.ftpcod", _efFtpCod.getText());
             AFormLogic newFrm = display.createFormLogic("PRTFTPDISP", MtfConstants.EFlow.SHOW_FORM);
             newFrm.run();
          }
       }
    
    /**
     * Clears the part, description, location, load and progress fields, clears and hides all eight
     * unit-quantity fields, and disables the footprint field. It leaves the UOM quantity and code
     * rows and the hidden carrier fields alone; resetUomFields handles the rows.
     */
    private void resetFields()
    {
       _efPrtNum.clear();
       _efPrtClientId.clear();
       _efPrtDsc.clear();
       _efStoLoc.clear();
       
       _efCurrentNum.clear();
       _efTotalNums.clear();

       _efLodNum.clear();

       //clearing the UNT QTY ENTRY FIELDS
       efUntQty1.clear();
       efUntQty1.setVisible(false);
       efUntQty2.clear();
       efUntQty2.setVisible(false);
       efUntQty3.clear();
       efUntQty3.setVisible(false);
       efUntQty4.clear();
       efUntQty4.setVisible(false);
       efUntQty5.clear();
       efUntQty5.setVisible(false);
       efUntQty6.clear();
       efUntQty6.setVisible(false);
       efUntQty7.clear();
       efUntQty7.setVisible(false);
       efUntQty8.clear();
       efUntQty8.setVisible(false);
       
       //disabling the footprint code
       _efFtpCod.setEnabled(false);
       
       return ;

    }

    /**
     * Per-row handling for the quantity fields: entering row 1 loads the rows, and leaving the
     * last row finishes the footprint.
     */
    private class UomQtyActions extends CWidgetActionAdapter {

       /**
        * Entering row 1 with no capture underway reloads the rows for the footprint now shown. The
        * old rows are cleared first, using the old _numOfUoms, and then populateUomFields sets the
        * new count. Entering any other row, or row 1 during a capture, changes nothing.
        */
       public boolean onFieldEntry(IInteractiveWidget ef) throws Exception {
          String strUomqtyId = ef.getIdentifier();
          int currUom = 0;
          // Identifiers end in a single digit from 1 to 8, so the last character is the row
          // number; "uomqty3" gives 3.
          currUom = Integer.parseInt(strUomqtyId.substring(strUomqtyId.length() - 1));

          if ((currUom == 1) && (_isQtyCaptureUnderwayForFtp == false))
          {
             resetUomFields();
             populateUomFields(_efPrtNum.getText(),
                              _efPrtClientId.getText(),
                              _efFtpCod.getText(),
                              _whId);   
          }

          return true;    
       };

       public boolean onFieldExit(IInteractiveWidget ef) throws Exception {
          String strUomqtyId = ef.getIdentifier();
          int currUom = 0;
          currUom = Integer.parseInt(strUomqtyId.substring(strUomqtyId.length() - 1));

          // Leaving row 1 when more rows follow marks the capture as underway. Leaving the last
          // shown row, min(_numOfUoms, 8), finishes the footprint. Example: 3 UOMs make row 3 the
          // last, and 10 UOMs make row 8 the last. With one UOM, row 1 is also the last and takes
          // the second branch; with zero, neither branch runs.
          if ((currUom == 1) && 
             (currUom != Math.min(_numOfUoms, UOMS_PER_SCREEN)))
          {
             _isQtyCaptureUnderwayForFtp = true;
          }
          else if (currUom == Math.min(_numOfUoms, UOMS_PER_SCREEN))
          {
             // Converts all rows to units and sets CATCH_QTY_CAP.capuom before the rows are
             // reloaded for another footprint.
             calculateUnitQuantity(_efPrtNum.getText(),
                                   _efPrtClientId.getText(),
                                   _efFtpCod.getText(),
                                   _whId);

             _isQtyCaptureUnderwayForFtp = false;

             // autoaccept
             if (loadNextFootprint() == true) 
             {
                if ( display.getEntryField(strUomqtyId).isAutoAccept() == true) {
                   display.getEntryField(strUomqtyId).setAutoAccept(false);
                }
                _efUomQty1.setFocus();
             }   
          }

          return true;    
       };
    }

    /**
     * Clears, unfocuses and hides the quantity and code fields of the rows in use, then sets
     * _numOfUoms to 0. The loop is bounded by _numOfUoms, so this must run before the count
     * changes; once it has run, a second call does nothing. The unit-quantity fields of those rows
     * stay as they are until resetFields.
     */
    private void resetUomFields()
    {
       String uomQtyId = "";
       String uomCodId = "";

       for (int uom = 1; ((uom <= _numOfUoms) && (uom <= UOMS_PER_SCREEN)); uom++)
       {
          uomQtyId = "QUANTITY_CAPTURE.uomqty" + uom;
          uomCodId = "QUANTITY_CAPTURE.uomcod" + uom;

          if (display.getEntryField(uomQtyId).isVisible() == true)
          {
             display.getEntryField(uomQtyId).clear();
             ((IInteractiveWidget) display.getEntryField(uomQtyId)).loseFocus();
             display.getEntryField(uomQtyId).setVisible(false);
          }

          if (display.getEntryField(uomCodId).isVisible() == true)
          {
             display.getEntryField(uomCodId).clear();
             display.getEntryField(uomCodId).setVisible(false);
          }                                              
       }

       _numOfUoms = 0;
    }

    /**
     * Loads the part's valid UOMs for the footprint and fills the first eight rows, writing each
     * code and units-per-UOM through QUANTITY_CAPTURE variables. _numOfUoms takes the full row
     * count, even beyond eight; the loops elsewhere cap it with UOMS_PER_SCREEN. If the lookup
     * raises an error, the user is told no UOM codes were found, and the form returns after
     * resetFields.
     */
    private void populateUomFields(String prtNum, 
                                   String prtClientId, 
                                   String ftpCod, 
                                   String whId) throws Exception
    {
       try
       {         
             String uomQtyId = "";
             String uomCodId = "";
             String untQtyId = "";
             
             MocaResults rs = session.executeCommand("get valid part uom "
                                           + "    where prtnum        = '" + escapeQuotes(prtNum) + "'"
                                           + "      and prt_client_id = '" + escapeQuotes(prtClientId) + "'"
                                           + "      and ftpcod        = '" + escapeQuotes(ftpCod) + "'"
                                           + "      and wh_id         = '" + escapeQuotes(whId) + "'");
             
             if ( rs != null )
             {
                _numOfUoms = rs.getRowCount();

                for (int uom = 1; ((uom <= _numOfUoms) && (uom <= UOMS_PER_SCREEN)); uom++)
                {
                   // Results are used in the order the command returns them, so screen row n gets
                   // result row n.
                   rs.next();

                   uomQtyId = "QUANTITY_CAPTURE.uomqty" + uom;
                   uomCodId = "QUANTITY_CAPTURE.uomcod" + uom;
                   untQtyId = "QUANTITY_CAPTURE.untqty" + uom;

                   display                 .setVariable    (uomCodId, rs.getString("uomcod"));
                   display                 .setVariable    (untQtyId, rs.getString("untqty"));
                   display.getEntryField   (uomQtyId)      .setVisible     (true);
                   display.getEntryField   (uomQtyId)      .setEnabled     (true);
                   display.getEntryField   (uomCodId)      .setVisible     (true);
                   // Only the quantity is editable; the code and units shown come from the lookup.
                   display.getEntryField   (uomCodId)      .setEnabled     (false);
                   display.getEntryField   (untQtyId)      .setVisible     (true);
                   display.getEntryField   (untQtyId)      .setEnabled     (false);
                   
                   // Row 5 carries the second label created in the constructor; it is hidden
                   // unless the terminal is a vehicle.
                   if (uom == 5)
                   {
                      // ONLY FOR VEHICLES
                      if (!_terminalType.equalsIgnoreCase(TERMINAL_TYPE_VEHICLE))        
                      { 
                         display.getEntryField(uomQtyId).getAssociatedLabel()
                                .setVisible(false);         
                      }
                   }
                }
             }
       }
       catch (MocaException ex)
       {
          display.beep();
          frmMain.promptMessageAnyKey("errNoUOMCodesFound");
          resetFields();
          frmMain.formReturn();
       }
    }

    // Calculates the unit quantity and picks the capture UOM
    private void calculateUnitQuantity(String prtNum, 
                                       String prtClientId,
                                       String ftpCod, 
                                       String whId)
    {

         // For each shown row, two lookups run. The first turns the row's typed quantity of its
         // UOM into units and adds them to untqty. The second asks for the units in one of that
         // UOM and stores them in uomQtyMap, keyed by the code field's id, such as
         // "QUANTITY_CAPTURE.uomcod2". Lookup errors are ignored, so a failed row adds nothing to
         // the total or is left out of the map.
         String uomCodId = "";
         String uomQtyId = "";
         
         // The keys are field ids, not codes; display.getVariable on a key gives the code, which
         // is what capuom receives.
         HashMap<String, Integer> uomQtyMap = new HashMap<String, Integer>();
         
         String uom1 = "";
         String uom2 = "";
         
         Integer uom2Qty= 0;
         Integer uom1Qty= 0;
         
         
         int untqty = 0;

         for (int uom = 1; ((uom <= _numOfUoms) && (uom <= UOMS_PER_SCREEN)); uom++)
         {
          
          // build command to get untqty based on uomcod and uomqty
          StringBuilder command = new StringBuilder("get quantity by uom for part "
              + "    where prtnum       = '" + escapeQuotes(prtNum) + "'"
              + "     and prt_client_id = '" + escapeQuotes(prtClientId) + "'"
              + "     and ftpcod        = '" + escapeQuotes(ftpCod) + "'"
              + "     and wh_id         = '" + escapeQuotes(whId) + "'"
            );
          // The copy is taken before the code and quantity clauses are appended, so the second
          // lookup can add its own clauses with uomqty = 1.
          StringBuilder orgCommand = new StringBuilder(command);
          StringBuilder uomCodWhereClause = new StringBuilder(" and uomcod = ");
          StringBuilder uomQtyWhereClause = new StringBuilder(" and uomqty = ");
          
          uomQtyId = "QUANTITY_CAPTURE.uomqty" + uom;
          uomCodId = "QUANTITY_CAPTURE.uomcod" + uom;

          // quantityLiteral turns the typed quantity into a plain decimal: " 2.50 " becomes
          // "2.50", and "1E+1" becomes "10".
          uomQtyWhereClause.append(quantityLiteral(display.getVariable(uomQtyId)));
          uomCodWhereClause.append("'" + escapeQuotes(display.getVariable(uomCodId)) + "'");

          command.append(uomCodWhereClause);
          command.append(uomQtyWhereClause);
          
          try {
            MocaResults rs = session.executeCommand(command.toString());
            rs.next();
                    
            // Running unit total over all rows. Example: if two rows' lookups return 24 and 3,
            // untqty ends at 27.
            untqty +=  rs.getInt("untqty");

          } catch (MocaException e) {
             // do nothing
          }
            
          // Create a map of <UOM code,Quantity>
          try 
           {  
              // update uomQtyMap
              orgCommand.append(" and uomcod = '" + escapeQuotes(display.getVariable(uomCodId)) + "'"
                            + " and uomqty = 1");

              MocaResults rs = session.executeCommand(orgCommand.toString());
            
              rs.next();
            
              uomQtyMap.put(uomCodId, rs.getInt("untqty"));  
           } 
           catch (MocaException mex) 
           {
             // do nothing
           }

      }

         
        // pick the UOM that fits the captured quantity
        List<Map.Entry<String, Integer>> uomEntries =
            new ArrayList<Map.Entry<String, Integer>>(uomQtyMap.entrySet());
        // Sorted by units per UOM, largest first, so the walk below tries bigger UOMs before
        // smaller ones.
        Collections.sort(uomEntries, new Comparator<Map.Entry<String, Integer>>() {
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue().compareTo(a.getValue());
            }
        });
        Iterator it = uomEntries.iterator();
        
        // uomQtyMap = {UOMCOD,Quantity Value}
        while (it.hasNext()) 
        {
          // Entries come from the largest units-per-UOM down. Each pass takes one entry
          // as the first UOM and, when there is one, the next as the second. For example, with
          // units-per-UOM of 12 and 1 and a captured total of 5, the first test (5 >= 12) fails
          // and the second (5 < 12 and 5 >= 1) picks the UOM worth 1.
          Map.Entry mpair = (Map.Entry)it.next();

          uom1Qty = (Integer)mpair.getValue();
          uom1 = (String)mpair.getKey();

          // if the quantity falls between the previous pair, take the first one
          if (!uom2.isEmpty() && (untqty < uom2Qty && untqty >= uom1Qty)) {
            display.setVariable("CATCH_QTY_CAP.capuom", display.getVariable(uom1));
            break;
          }
          
          // grab the next entry if available
          if (it.hasNext()){
            mpair = (Map.Entry)it.next();
            
            uom2Qty = (Integer)mpair.getValue();
            uom2 = (String)mpair.getKey();
          }
          else if (uom2.isEmpty() && !it.hasNext()) {
            display.setVariable("CATCH_QTY_CAP.capuom", display.getVariable(uom1));
            break;
          }
          else{
            display.setVariable("CATCH_QTY_CAP.capuom", display.getVariable(uom1));
          }
          
          // if the quantity reaches the first UoM, we break and
          // just go with the first uom.
          if (untqty >= uom1Qty)  
          {
            display.setVariable("CATCH_QTY_CAP.capuom", display.getVariable(uom1));
            break;
          }

          // if the quantity is below the first UoM but reaches the second,
          // we take the second
          if (untqty < uom1Qty && untqty >= uom2Qty)
          {
              display.setVariable("CATCH_QTY_CAP.capuom", display.getVariable(uom2));
              break;
          }

        }

          // The total is added to _efUntQty rather than replacing it, which is why callers clear
          // that field first. When the map is empty, capuom is not set at all.
          _efUntQty.addString(Integer.toString(untqty));

    }
      
    /**
     * Advances the footprint cursor, shows the next code and returns true. Returns false when
     * there is no cursor or no further row. The total-footprints field keeps the value set on
     * entry.
     */
    private boolean loadNextFootprint() throws Exception
    {

       if (( _footprintRes != null) && ( _footprintRes.hasNext() ))
       {
          _footprintRes.next();
          
          _efFtpCod.setText(_footprintRes.getString("ftpcod"));
          _efCurrentNum.addString("1");
          return true;
       }
       return false;
    }

    /**
     * Doubles single quotes so a value can sit inside the single-quoted literals of the commands;
     * A'B becomes A''B. A null value becomes the text null through String.valueOf.
     */
    private static String escapeQuotes(String value)
    {
       return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns the value as a plain decimal without an exponent. For null, or text BigDecimal
     * cannot parse such as "abc", it returns an empty string.
     */
    private static String quantityLiteral(String value)
    {
       if (value == null)
       {
          return "";
       }
       try
       {
          return new BigDecimal(value.trim()).toPlainString();
       }
       catch (NumberFormatException ex)
       {
          return "";
       }
    }
     
    
    
    /**
     * Runs when the user leaves the footprint field, which is enabled only when no footprint could
     * be found. It shows row 1 and clears the underway flag, so entering row 1 loads the UOM rows
     * for the typed footprint.
     */
    private class FootprintCodeActions extends CWidgetActionAdapter
    {
       
       public boolean onFieldExit(IInteractiveWidget ef) throws Exception 
       {
          _efUomQty1.setVisible(true);
          _efUomQty1.setEnabled(true);
          _isQtyCaptureUnderwayForFtp = false;
          return true;
       }
     
    }
}

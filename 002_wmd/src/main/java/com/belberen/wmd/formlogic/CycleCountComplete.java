/*
 * Runs the handheld form that closes out counting at one storage location. On entry it fills the
 * location and count number from DIR_COUNT variables, picks LPN-count or cycle-count mode from the
 * form beneath it on the stack, and loads a localized title. When the user leaves the
 * next-character field and answers yes, it checks the count-work table for that mode, registers
 * zero counts if that check raises no error, and opens COMPLETE_CYCLE_COUNT; answering no reopens
 * the previous form. The hidden lpncntflg field carries the mode from form entry to the field-exit
 * handler.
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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class CycleCountComplete extends AFormLogic
{

    // Fields
    public IWidgetActionValidator actCycleCountComplete;
    public IFormSegment segDef;
    public IStaticText labLabel3;
    private IStaticText labLabel4;
    public IStaticText labLabel5;
    public IEntryField efNxtchr;
    public IWidgetActionValidator actNxtchr;
    public IEntryField efNumcnt;
    public IEntryField efStoloc;
    public IEntryField efLpncntflg;
    /**
     * One message id serves two purposes: it is the prompt shown to the user and the text handed
     * to ERROR_LOGOUT through its errstr variable.
     */
    public static final String ERR_REG_COUNT = "errRegisterCycleCount";
    public ICommand cmdFkeyBack;

    // Methods

    @SuppressWarnings("unused")
	public CycleCountComplete(IDisplay _display)
        throws Exception
    {
        super(_display);

        frmMain = display.createForm("CYCLE_COUNT_COMPLETE");
        // Form-level actions repopulate the fields and set the title each time the form is
        // entered.
        actCycleCountComplete = new CycleCountCompleteActions();
        frmMain.addWidgetAction(actCycleCountComplete);
        segDef = frmMain.createSegment("segDef", false);
        frmMain.setTitle("ttlCycleCount");
        
        efStoloc = segDef.createEntryField("stoloc", "Label2");
		// Location and count number are display-only here; onFormEntry fills them from DIR_COUNT
		// variables.
		efStoloc.setEnabled(false);
		efStoloc.setVisible(true);
		efStoloc.setEntryRequired(false);
		
        labLabel3 = segDef.createStaticText("Label3");
		labLabel3.setVisible(true);
		
        efNumcnt = segDef.createEntryField("numcnt");
        efNumcnt.setEnabled(false);
		efNumcnt.setVisible(true);
		efNumcnt.setEntryRequired(false);
		
        labLabel4 = segDef.createStaticText("Label4");
		
        // This is the only enabled entry field, so exiting it is what triggers the completion
        // prompt in NxtchrActions.
        efNxtchr = segDef.createEntryField("nxtchr");
		efNxtchr.setEnabled(true);
		efNxtchr.setVisible(true);
		efNxtchr.setEntryRequired(false);
		
        actNxtchr = new NxtchrActions();
        efNxtchr.addWidgetAction(actNxtchr);
        
        labLabel5 = segDef.createStaticText("Label5");
		labLabel5.setVisible(false);
		
        // The field stays hidden and holds "1" in LPN mode and "0" otherwise. It selects the work
        // table to query and is passed on to zero-count registration.
        efLpncntflg = segDef.createEntryField("lpncntflg");
		efLpncntflg.setVisible(false);
		
		
		// Replace the cancel command with a hidden back command
        // bound to the back function key
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

    }
    
    // Execution entry point for form.
    @Override
    public void run()
        throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
        XFormAlreadyOnStack
    {
        // Hands control to the form; from here the widget actions registered in the constructor
        // drive the behaviour.
        frmMain.interact();
    }
    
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
            // The hidden back key returns to the previous form on the stack instead of cancelling.
            frmMain.formBack();
        }
    }

    private class NxtchrActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;
            int retStatus = 0;
            // The identifier is captured before prompting because it serves two purposes: it names
            // the batch variable (for example, "LPN_COUNT.cntbat" when the previous form is
            // LPN_COUNT) and it is the form reopened if the user declines.
            String previousForm = display.getPreviousFormOnStack()
                .getIdentifier();

            // Only a return of 1 counts as yes; every other value takes the else branch back to
            // the previous form.
            if (frmMain.promptMessageYN("dlgOKToCompleteCycleCount") == 1)
            {
                // Check whether counts that are not completed remain for
                // this count batch at this location
                try
                {
                	retStatus = 0;
					// The query looks for rows in this batch, location and warehouse whose status
					// is not 'C'. Its results are discarded; only whether it throws a
					// MocaException matters, and that is recorded in retStatus.
					session.executeDSQL(
							new StringBuilder(" [select 1")
					.append("     from ").append(efLpncntflg.getText().equals("1")? "lpncntwrk":"cntwrk")
					.append("   where cntbat = '")
					.append(display.getVariable(previousForm + ".cntbat"))
					.append("'")
					.append("    and stoloc = '").append(efStoloc.getText())
					.append("'")
					.append("     and wh_id = '")
					.append(display.getVariable("global.wh_id"))
					.append("'")
					.append("     and cntsts != '").append("C")
					.append("']").toString());
                }
                catch (MocaException e)
                {
                	// A non-zero code skips zero-count registration, but COMPLETE_CYCLE_COUNT is
                	// still opened below.
                	retStatus = e.getErrorCode();
                }
                if (retStatus == 0)
                {
                   // The following registration call will register any counts
                   // for this location that are less than the expected count as
                   // zero.
                  try
                  {
                	  retStatus = 0;
                	  // The lpncntflg value is passed along with the batch, location, user, device
                	  // and warehouse, so registration runs in the same mode as the check above.
                	  session.executeDSQL("register zero counts at location "
                       + " where cntbat = '"
                       + display.getVariable(previousForm + ".cntbat")
                       + "'" + " and stoloc = '" + efStoloc.getText() + "'"
                       + " and usr_id = '"
                       + display.getVariable("global.usr_id")
                       + "'" + " and devcod = '"
                       + display.getVariable("global.devcod")
                       + "'" + " and wh_id  = '" + display.getVariable("global.wh_id") + "'"
                       + " and lpncntflg = '" + efLpncntflg.getText() + "'"
                       );
                  }
                  catch(MocaException e)
                  {
                	  retStatus = e.getErrorCode();
                  }

                  // We shouldn't fail, but if we do, let's prompt the user about
                  // it
                  if(retStatus != 0)
                  {
                    display.beep();
                   frmMain.promptMessageAnyKey(ERR_REG_COUNT);
                   // Tell the error form which message to show
                   display.setVariable("ERROR_LOGOUT.errstr", ERR_REG_COUNT);
                   // Once ERROR_LOGOUT's run returns, execution falls through to
                   // COMPLETE_CYCLE_COUNT like the success path.
                   newFrm = display.createFormLogic("ERROR_LOGOUT");
                   newFrm.run();
                  }
                
               }
               // This runs on every yes answer, whatever retStatus ended up as.
               newFrm = display.createFormLogic("COMPLETE_CYCLE_COUNT");
               newFrm.run();
               }
               else
               {
                   // A new form logic is created from the stored identifier, rather than calling
                   // formBack as the back key does.
                   newFrm = display.createFormLogic(previousForm);
               	   newFrm.run();
               }

            return (true);
        }
    }

    private class CycleCountCompleteActions extends CWidgetActionAdapter
    {

        public boolean onFormEntry(IForm _frm) throws Exception
        {
            // This value is overwritten by the catalog lookup below before it is read.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            String title = "";

            // Clearing first removes any value left in the next-character field from an earlier
            // visit before the fields are repopulated.
            frmMain.clearForm();
            
            efStoloc.setText(display.getVariable("DIR_COUNT.stoloc"));
            efNumcnt.setText(display.getVariable("DIR_COUNT.numcnt"));
            // An LPN_COUNT caller switches to LPN mode: Label5 is shown instead of Label3, the LPN
            // title id is used, and the flag becomes "1".
            if (display.getPreviousFormOnStack().getIdentifier().equals("LPN_COUNT"))
            {
            	labLabel5.setVisible(true);
        		labLabel3.setVisible(false);
        		title = "ttlLPNCount";
        		efLpncntflg.setText("1");
            }
            else
            {
            	labLabel5.setVisible(false);
        		labLabel3.setVisible(true);
        		title = "ttlCycleCount";
        		efLpncntflg.setText("0");
            }

            
            try
            {
                rs = null;
                // The call looks up the localized text for the chosen title id, using the
                // session's ADDON_ID and the user's locale.
                rs = session.executeDSQL(
                    new StringBuilder("get rdt mls catalog ")
                    .append(" where mls_id = ['")
                    .append(title)
                    .append("']")
                    .append("  and prod_id = 'LES' ")
                    .append("  and addon_id = '")
                    .append(display.getSession().getGlobalVar("ADDON_ID"))
                    .append("'")
                    .append("  and locale_id = '")
                    .append(display.getVariable("global.locale_id"))
                    .append("' ")
                    .append("  and appl_id = 'LES' ")
                    .append("  and frm_id = 'LES'")
                    .toString());
            }
            catch(MocaException e)
            {
            	// If the lookup fails, the title is left as it was last set; the constructor set
            	// it to ttlCycleCount.
            	retStatus = e.getErrorCode();
            }
            if (retStatus == 0)
            {
            	// The title comes from the first row's mls_text column.
            	rs.next();
                _frm.setTitle(rs.getString("mls_text"));
            }

            return (true);
        }

        public boolean onFormExit(IForm _frm) throws Exception
        {
            return false;
        }
    }

};

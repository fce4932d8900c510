/*
 * Drives a handheld form on which the operator scans a storage location to start an undirected
 * inventory adjustment. The constructor builds the form: most fields are hidden carriers, and the
 * only visible input is a required location field. On entry, the form records which form to return
 * to and makes sure a session number exists. Leaving the location field translates the scan,
 * rejects closed trailers, validates the location and checks which device holds it, then hands the
 * location to INV_ADJUSTMENT_DSP. The back key undoes the entry state through the shared
 * INIT_POLICIES display variables and may first run INV_ADJUSTMENT_PLAY.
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
import com.belberen.mtf.foundation.presentation.ATimerAction;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class UndirInvadj extends AFormLogic
{
    /**
     * Form-level action that supplies the entry and exit hooks of UndirInvadjActions.
     */
    public IWidgetActionValidator actUndirInvadj;
    public IFormSegment segDef;
    private IStaticText labLabel2;
    private IStaticText labLabel3;
    public IEntryField efAckdevcod;
    public IEntryField efDevcod;
    public IEntryField efOprcod;
    public IEntryField efReqnum;
    /**
     * Holds "1" when the translated location's trailer code is STO and "0" otherwise; the location
     * handler reads it to decide whether to run the error-location step.
     */
    public IEntryField efStoTrlrFlg;
    public IEntryField efStoloc;
    public IWidgetActionValidator actStoloc;
    public IEntryField efJunk;
    /**
     * Location actually used by every later command and by the next form; it starts as the raw
     * scan and is replaced by translated values.
     */
    public IEntryField efStolocTranslated;
    public IEntryField efSupapp;
    public IEntryField efTrlrStat;
    public IEntryField efParmList;
    public ICommand cmdFkeyBack;
    /**
     * Inactivity timer whose onTimer sends the form back; its length is changed on entry and
     * restored by the back command.
     */
    public ITimerAction timerForm;
    

    /**********************************************
     * UndirInvadj - Constructor
     ***********************************************/
    public UndirInvadj (
        IDisplay _display) throws Exception
    {
        super(_display);

        frmMain = display.createForm("UNDIR_INVADJ");
        actUndirInvadj = new UndirInvadjActions ();
        frmMain.addWidgetAction(actUndirInvadj);

        segDef = frmMain.createSegment("segDef", false);

        // The hidden fields are named to match the command variables that write into them, such as
        // :junk, :stoloc_translated and :devcod, and they carry values between steps of the
        // location handler.
        efTrlrStat = segDef.createEntryField("trlr_stat");
        efTrlrStat.setVisible(false);

        efJunk = segDef.createEntryField("junk");
        efJunk.setVisible(false);

        efAckdevcod = segDef.createEntryField("ackdevcod");
        efAckdevcod.setVisible(false);

        efSupapp = segDef.createEntryField("supapp");
        efSupapp.setVisible(false);

        efDevcod = segDef.createEntryField("devcod");
        efDevcod.setVisible(false);

        efReqnum = segDef.createEntryField("reqnum");
        efReqnum.setVisible(false);

        efStoTrlrFlg = segDef.createEntryField("sto_trlr_flg");
        efStoTrlrFlg.setVisible(false);

        efStolocTranslated = segDef.createEntryField("stoloc_translated");
        efStolocTranslated.setVisible(false);

        efOprcod = segDef.createEntryField("oprcod");
        efOprcod.setVisible(false);


        frmMain.setTitle("ttlUndirInvAdj");

        efParmList = segDef.createEntryField("parm_list");
        efParmList.setVisible(false);

        labLabel3 = segDef.createStaticText("Label3");

        //Trailer / Location
        efStoloc = segDef.createEntryField("stoloc");
        // The location is the single visible, required entry; StolocActions runs when the operator
        // leaves it.
        efStoloc.setEnabled(true);
        efStoloc.setVisible(true);
        efStoloc.setEntryRequired(true);
        actStoloc = new StolocActions ();
        efStoloc.addWidgetAction(actStoloc);

        // The standard cancel command is removed so that FkeyBackCommand, bound to the back
        // function key below, is the way out and its cleanup runs.
        frmMain.unbind(frmMain.getCancelCommand());

        cmdFkeyBack = new FkeyBackCommand();
        // Hidden from display, but the key binding below still triggers it.
        cmdFkeyBack.setVisible(false);

        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        // The 300 and true values go to ATimerAction as durSec and actFlg; onFormEntry later
        // lengthens the duration.
        timerForm = new FormTimerActions (300, true);
        frmMain.addTimerAction(timerForm);

    }   // UndirInvadj ()


    /**********************************************************************
     * run()
     *   Causes the form logic to begin processing
     *
     *********************************************************************/
    public void run ()
        throws XInvalidState,
               XInvalidRequest,
               XInvalidArg,
               XFailedRequest,
               XFormAlreadyOnStack
    {
        // The timer is enabled just before interact and disabled after it returns, so it only
        // fires while this form is interacting.
        timerForm.setEnabled(true);
        frmMain.interact();
        timerForm.setEnabled(false);

        return;

    }   // run ()


    // double single quotes so a scanned value cannot end the command's literal
    private static String escapeQuotes(String value)
    {
        // Example: a scan of O'B becomes O''B inside the quoted literal; null passes through as
        // null.
        return value == null ? null : value.replace("'", "''");
    }


/*********************************************/
/* UndirInvadj Object Action Class          */
/*********************************************/
    private class UndirInvadjActions extends CWidgetActionAdapter
    {
        /**
         * Runs when the form opens; it always returns true, even after the session-number failure
         * path has called formBack.
         */
        public boolean onFormEntry(IForm _frm)
            throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Save previous form
            if (CMtfUtil.length (display.getEntryField("INIT_POLICIES.frmaftadj")) == 0)  // NON-NLS-1
            {
                display.setVariable ("INIT_POLICIES.frmaftadj",                   // NON-NLS-1
                                     display.getVariable("INIT_POLICIES.prvfrm")); // NON-NLS-1
            }

            // Clears any previous scan so the required entry must be made again.
            efStoloc.clear();

            // hard code oprcod
            efOprcod.setText("INVADJ");                           // NON-NLS-1

            // Get session
            if (CMtfUtil.length(display.getEntryField("INIT_POLICIES.sesnum")) == 0)  // NON-NLS-1
            {
                try
                {    
                    retStatus = 0;

                    rs = session.executeDSQL (
                            "generate next number     where numcod='sesnum'" ); // NON-NLS-1
                    // The number is read from the first result row's nxtnum column.
                    rs.next();

                    display.setVariable("INIT_POLICIES.sesnum",  // NON-NLS-1
                            rs.getString("nxtnum"));             // NON-NLS-1
                }
                catch (MocaException ex)
                {
                    rs = null;
                    retStatus = ex.getErrorCode();
                }

                // If generation fails, the operator sees errGenSesnum and the form goes back.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errGenSesnum");  // NON-NLS-1
                    frmMain.formBack();
                }

                if ((rs != null) && (retStatus == 0))
                    rs = session.getGlobalMocaResults();
            }


            // change screen timeout to 2 hours
            timerForm.setTimerDuration(7200L);
            return true;
        }

        /* On exit, set cntadjloc, orig_frm, oprtyp and oprcod
           in INIT_POLICIES */
        public boolean onFormExit(IForm _frm)
        throws Exception
        {
            display.setVariable("INIT_POLICIES.cntadjloc",      // NON-NLS-1
                                efStolocTranslated.getText());  // NON-NLS-1
            display.setVariable("INIT_POLICIES.orig_frm",       // NON-NLS-1
                                "UNDIR_INVADJ");                // NON-NLS-1;
            display.setVariable("INIT_POLICIES.oprtyp",         // NON-NLS-1
                                "ADJUST");                      // NON-NLS-1
            display.setVariable("INIT_POLICIES.oprcod",         // NON-NLS-1
                                efOprcod.getText());            // NON-NLS-1
            return false;
        }   // onFormExit (IForm)

    }   // End of class UndirInvadjActions

/****************************************/
/* Stoloc Object Action Class         */
/****************************************/
    private class StolocActions extends CWidgetActionAdapter
    {
        /**
         * Runs each check in order and returns false at the first failure; only a location that
         * passes them all reaches INV_ADJUSTMENT_DSP, with true returned.
         */
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            String trlr_cod = null;

            // Seeding the translated field with the raw scan means scans longer than one character
            // go into the yard translation unchanged.
            efStolocTranslated.setText(efStoloc.getText());

            // If the scanned value is 1 character long
            //  then treat it as a door number and call
            //  'translate storage location into'
            if (CMtfUtil.length(efStoloc) == 1)
            {
                try
                {    
                    retStatus = 0;

                    String cmd = String.format (
                            "get translated storage location into " +      // NON-NLS-1
                            "  :junk, :stoloc_translated " +               // NON-NLS-1
                            "  where inpval = '%s' and wh_id = '%s' ",     // NON-NLS-1
                            escapeQuotes(efStoloc.getText()),
                            display.getVariable("global.wh_id"));          // NON-NLS-1

                    rs = session.executeDSQL (cmd);
                }

                catch (MocaException ex)
                {
                    rs = null;
                    retStatus = ex.getErrorCode();
                }
                
                // An unknown door shows errInvalidLocnum and stops here, with the fields left as
                // they are.
                if (retStatus != 0)
                {
                	frmMain.promptMessageAnyKey("errInvalidLocnum"); // NON-NLS-1
                	return false;
                }

                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
            }

            
            // get translated trailer location	
            try
            {    
                retStatus = 0;

                // Cleared first so that, if the yard translation throws, trlr_stat stays empty and
                // the closed-trailer test below does not fire; the translated location then keeps
                // its previous value.
                efTrlrStat.clear();

                String cmd = String.format (
                		"translate yard location to trailer location " +        // NON-NLS-1
                        "    where stoloc = '%s'" +                             // NON-NLS-1
                        "      and wh_id  = '%s'" +                             // NON-NLS-1
                        "      and trlr_cod = '%s'" +                           // NON-NLS-1
                        "      and shp_dck_flg = %s ",                          // NON-NLS-1
                        escapeQuotes(efStolocTranslated.getText()),             // NON-NLS-1
                        display.getVariable("global.wh_id"),                    // NON-NLS-1
                        "STO", "1");         											// NON-NLS-1

                rs = session.executeDSQL (cmd);
                rs.next();

                // The translation can replace the location with the trailer's stoloc, and it also
                // supplies the trailer status and code.
                efStolocTranslated.setText(rs.getString ("stoloc"));             // NON-NLS-1
                efTrlrStat.setText(rs.getString ("trlr_stat"));                  // NON-NLS-1

                trlr_cod = rs.getString ("trlr_cod");		                     // NON-NLS-1

				// The code is trimmed before comparing, so "STO " still sets the flag to "1"; a
				// null or other code sets "0".
				if ((trlr_cod != null) && (trlr_cod.trim().equals("STO"))) 	     // NON-NLS-1
					efStoTrlrFlg.setText("1");
				else
					efStoTrlrFlg.setText("0");

            }
            catch (MocaException ex)
            {
                rs = null;
                retStatus = ex.getErrorCode();
            }

            // if trailer status is Closed, trailer location cannot be adjusted
            if ( (CMtfUtil.length(efTrlrStat) == 1) && 
                 (CMtfUtil.verify(efTrlrStat.getText(),   // NON-NLS-1
                                  "C") == 1) )            // NON-NLS-1
            {
                display.beep();
                frmMain.promptMessageAnyKey("errTrlrClosed"); // NON-NLS-1
                return false;
            }

            //    VALIDATE LOCATION FOR INVENTORY ADJUSTMENT
            try
            {    
                retStatus = 0;

                String cmd = String.format (
                		"validate location for inventory adjustment where " +           // NON-NLS-1
                        "stoloc = '%s' and wh_id = '%s'",                               // NON-NLS-1
                        escapeQuotes(efStolocTranslated.getText()),                     // NON-NLS-1
                        display.getVariable("global.wh_id") );                          // NON-NLS-1

                rs = session.executeDSQL (cmd);
            }
            catch (MocaException ex)
            {
                rs = null;
                retStatus = ex.getErrorCode();
            }
            

            // return an error if the location can't be used
            if (retStatus != 0)
            {
                display.beep();
                frmMain.displayErrorMessage ();
                efStoloc.clear();
                efStolocTranslated.clear();
                return false;
            }


            // Any non-zero status has already returned above, so this block is entered whenever
            // execution gets here.
            if (retStatus == 0)
            {
            	/* If location is in use, verify device used
         		   matches current device! */
        		/* Location could be being adjusted by another device */
         		
         	    try
         	    {
         	        retStatus = 0;

         	        // Finds the devices that already have rf_invadj rows for this location;
         	        // grouping by devcod yields one row per device.
         	        String cmd = String.format (
         	        	"[select devcod into  :devcod " +                  // NON-NLS-1
                         "from rf_invadj " +
                         " where stoloc = '%s' and wh_id = '%s' " +
                         " group by devcod]", 
         	                escapeQuotes(efStolocTranslated.getText()),
         	                display.getVariable("global.wh_id"));          // NON-NLS-1

         	        rs = session.executeDSQL (cmd);
         	    }
              
                catch (MocaException ex)
                {
                    rs = null;
                    retStatus = ex.getErrorCode();
                }
              
                // Only after a successful query are the results copied into the form fields, and a
                // non-zero status from that copy also sends control to the else branch.
                if ( (rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                
               // When a device is found, it is compared with the current one and the 3PL,
               // error-location and list-loading steps are skipped; those steps run only when the
               // lookup raised an error or copying failed.
               if (retStatus == 0)
               {
	               	// Example: efDevcod RF02 and global.devcod RF01 give the parameter string
	               	// DEVCOD=RF02 for message err10708, and the location is cleared.
	               	if (CMtfUtil.verify(efDevcod.getText(), 
	                                display.getVariable("global.devcod")) == 0)    // NON-NLS-1
	               	{
	               		display.beep();
	               		efParmList.clear();
	               		efParmList.setText("DEVCOD=");           // NON-NLS-1
	               		efParmList.setText(efParmList.getText() + efDevcod.getText());
	               		frmMain.promptMessageWParms("err10708",  // NON-NLS-1
	                                        efParmList.getText());
	               		efStoloc.clear();
	               		efStolocTranslated.clear();
	               		return false;
	               	}
	               }
	               
	           /* VALIDATE RF LOCATION CLIENT OK 
	              only when is3plinstalled == 'Y'
	              */
	          else
	          {      
						              	
                if (retStatus != 0)
                {
                	// The client check applies only when is3plinstalled is Y; its failure shows
                	// errMixedClientNotAllowed and leaves the form.
                	if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1)  // NON-NLS-1
                	{ 
                		       
                	       try
                	       {
                	           retStatus = 0;
	
                	           rs = session.executeDSQL (
                	                  	"validate rf location client ok where stoloc = '" + 
                	                          escapeQuotes(efStolocTranslated.getText()) +
                	                          "' and wh_id = '" +
                	                          display.getVariable("global.wh_id") +
                	                          "' and client_id = '"   +
                	                          display.getVariable("INIT_POLICIES.client_id") + "'" ); // NON-NLS-1
                	       }
                	       catch (MocaException ex)
                	       {
                	            rs = null;
                	            retStatus = ex.getErrorCode();
                	       }
                	                                       
                	       if (retStatus != 0)
                	       {
                	          frmMain.promptMessageAnyKey("errMixedClientNotAllowed"); // NON-NLS-1
                	          frmMain.formBack();
                	          return false;
                	       }
                   	}
                	/*
	               	Handle locations - to avoid adjusting a trlr
	               	by adjusting the location within that trailer
	               	*/

	                if (CMtfUtil.verify(efStoTrlrFlg.getText(), "0") == 1)    // NON-NLS-1
	                {
	                	try
	                	{
	                	    retStatus = 0;

	                	    rs = session.executeDSQL (
	                                  		"error location where stoloc = '" + 
	                                  		escapeQuotes(efStolocTranslated.getText()) +
	                                  		"' and wh_id = '" +
	                                  		display.getVariable("global.wh_id") + "' " );   // NON-NLS-1
	                	}
	                	catch (MocaException ex)
	                	{
	                	    rs = null;
	                	    retStatus = ex.getErrorCode();
	                	}

                	}

                	// Loads the adjustable inventory list for this location under the INVADJ
                	// operation code and the current device; failure shows errLoadingAdjustInvList
                	// and leaves the form.
                	try
                    {
                        retStatus = 0;

                        rs = session.executeDSQL (
                                  	"process rf inventory adjust inventory list where " + 
                              		"stoloc = '" + escapeQuotes(efStolocTranslated.getText()) +
                              		"'  and wh_id = '" +
                              		display.getVariable("global.wh_id") +
                              		"' and oprcod = '" +
                              		efOprcod.getText() + 
                              		"' and devcod = '" +
                              		display.getVariable("global.devcod") + "'" );               // NON-NLS-1
                    }
                    catch (MocaException ex)
                    {
                        rs = null;
                        retStatus = ex.getErrorCode();
                    }
                    

                    if (retStatus != 0)
                    {
                    	frmMain.promptMessageAnyKey("errLoadingAdjustInvList"); // NON-NLS-1
                    	frmMain.formBack();
                    	return false;
                    }
				}
            }
            }

            /* Go to INV_ADJUSTMENT_DSP Form */
            display.setVariable("INV_ADJUSTMENT_DSP.lodlvl", "L");
            display.setVariable("INV_ADJUSTMENT_DSP.stoloc", efStolocTranslated.getText());
            display.setVariable("INV_ADJUSTMENT_DSP.prvfrm", "UNDIR_INVADJ");
            display.setVariable("INV_ADJUSTMENT_DSP.oprcod", display.getVariable("oprcod"));
            
            // clear the filter criteria for the next form
            display.clearField("INV_ADJUSTMENT_DSP.lodnum");
            display.clearField("INV_ADJUSTMENT_DSP.subnum");
            
            // The next form is created by name and run from inside this field handler.
            newFrm = display.createFormLogic("INV_ADJUSTMENT_DSP");
            newFrm.run();

            return true;
        }
    }   // End of class StolocActions

    /**
     * Sends the form back when the timer fires, using whatever duration is current.
     */
    private class FormTimerActions extends ATimerAction
    {
    	public FormTimerActions(int durSec, boolean actFlg)
    	{
    		super (durSec, actFlg);
    	}

    	public void onTimer(IForm _frm)
    		throws Exception
    	{
    		frmMain.formBack ();
    	}

    }   // FormTimerActions ()

    
    /**
     * Back-key command that undoes this form's entry state, plays back any adjustments in the
     * session, and returns to the recorded previous form.
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0;

        public FkeyBackCommand()
        {
            // Passes the command name, text, label resource and the character '1' to ACommand.
            super ("cmdFkeyBack",                   // NON-NLS-1
                   "FkeyBack",                      // NON-NLS-1
                   "lblFkeyBack",                   // NON-NLS-1
                   '1');
        }

        public void execute (
            final IContainer _container
        )
        throws NullPointerException,
               ClassNotFoundException,
               XFormAlreadyOnStack,
               XInvalidState,
               XInvalidRequest,
               XInvalidArg,
               XFailedRequest,
               MocaException
        {
            AFormLogic newFrm = null;
            int retStatus = 0;

            // clear the fields on the way out
            efStoloc.clear();
            efStolocTranslated.clear();
            efOprcod.clear();

            // restore the standard timer length
            timerForm.setTimerDuration(Integer.parseInt(display.getVariable("INIT_POLICIES.timerlength")));
            
            // Restores the return form saved on entry and clears the saved copy, so the next entry
            // records afresh.
            display.setVariable ("INIT_POLICIES.prvfrm",
            					 display.getVariable("INIT_POLICIES.frmaftadj")); // NON-NLS-1
            display.clearField("INIT_POLICIES.frmaftadj"); // NON-NLS-1

            // check if adjustments exist for this session
            try
            {
            	retStatus = 0;

            	// Only whether the select raises a MocaException matters: any error code,
            	// including one for no rows, skips INV_ADJUSTMENT_PLAY.
            	String cmd = String.format (
                        "[select 'x' from invadj where sesnum = '%s'] ", // NON-NLS-1
                        display.getVariable("INIT_POLICIES.sesnum")); // NON-NLS-1 
            	session.executeDSQL (cmd);
            	
            }
            catch (MocaException ex)
            {
                retStatus = ex.getErrorCode();
            }          
            if ( retStatus == 0 )
            {
            	// go to inv_adjustment_play to process the session's adjustments
            	newFrm = display.createFormLogic("INV_ADJUSTMENT_PLAY");  // NON-NLS-1
            	newFrm.run();
            }
            
            // Cleared after the playback step so the next visit generates a new session number.
            display.clearField("INIT_POLICIES.sesnum");

            // Control returns to whichever form name prvfrm now holds, which is the one restored
            // from frmaftadj above.
            newFrm = display.createFormLogic (display.getVariable("INIT_POLICIES.prvfrm")); // NON-NLS-1
            newFrm.run();
            return;
        }

    }   // End of class FkeyBackCommand


}   // End of class UndirInvadj

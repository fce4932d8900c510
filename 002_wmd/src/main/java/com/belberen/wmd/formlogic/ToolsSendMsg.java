/*
 * Shows a form where the user enters a message and, optionally, a user, device code and role, then
 * sends the message through a MOCA command. The constructor builds the fields and binds a hidden
 * back key, and run() hands control to the form. On form exit the adapter asks the user to confirm
 * the audience. It then builds a command string in the hidden srvcmd field and runs it on the
 * session. Whether it succeeds or fails, it reports the result and opens a fresh instance of the
 * same form.
 */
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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

/**
 * Send a message to a user or a group of users.
 */
public class ToolsSendMsg extends AFormLogic {

	public IWidgetActionValidator	actToolsSendMsg;
	public IFormSegment		 		segDef;
	public IEntryField				efDevcod;
	public IEntryField				efFndpos;
	public IEntryField				efInpfld;
	public IEntryField				efMessage;
	public IEntryField				efPromptmsg;
	public IEntryField				efRoleId;
	public IEntryField				efSrvcmd;
	public IEntryField				efUsrId;
	/**
	 * Read once in the constructor from the display's global.wh_id variable and placed in every
	 * send command as the wh_id filter.
	 */
	private String                   whId;
	public ICommand					cmdFkeyBack;
	
	public static final String		MSG_TAG		= "message";
	public static final String		MSG_WIDTH	= "RF_MSG_LEN";
	

	/**
	 * Hidden fields are created before the visible ones, and every field lives on the same segDef
	 * segment. Only the message field must be filled in.
	 */
	public ToolsSendMsg(IDisplay _display) throws Exception {

		super(_display);
		
		/*
		 * Main form creation
		 */

		frmMain = display.createForm("TOOLS_SEND_MSG");
		actToolsSendMsg = new ToolsSendMsgActions();
		frmMain.addWidgetAction(actToolsSendMsg);
		
		/*
		 * Hidden segment with hidden entry widgets
		 */
		
		segDef  = 		frmMain.createSegment("segDef", false);
		efPromptmsg = 	segDef.createEntryField("promptmsg");
		efPromptmsg.setVisible(false);
		efInpfld =		segDef.createEntryField("inpfld");
		efInpfld.setVisible(false);
		efSrvcmd =		segDef.createEntryField("srvcmd");
		efSrvcmd.setVisible(false);
		efFndpos =		segDef.createEntryField("fndpos");
		efFndpos.setVisible(false);

        	whId = display.getVariable("global.wh_id");
		
		/*
		 * Main form title
		 */
	       
		frmMain.setTitle("ttlToolsSendMsg");
		
		/*
		 * Form segment specific entry fields
		 */
		efUsrId = 	segDef.createEntryField("usr_id", "LblUsrIdCaption");
		efUsrId.setEnabled(true);
		efUsrId.setVisible(true);
		efUsrId.setEntryRequired(false);
		efDevcod = 	segDef.createEntryField("devcod", "LblDevcodCaption");
		efDevcod.setEnabled(true);
		efDevcod.setVisible(true);
		efDevcod.setEntryRequired(false);	
		efRoleId = 	segDef.createEntryField("role_id", "LblRoleIdCaption");
		efRoleId.setEnabled(true);
		efRoleId.setVisible(true);
		efRoleId.setEntryRequired(false);	
		efMessage =  segDef.createEntryField(MSG_TAG, "LblMsgCaption");
		efMessage.setEnabled(true);
		efMessage.setVisible(true);
		efMessage.setEntryRequired(true);					
	
		// Replace the cancel command with a hidden back function key
		frmMain.unbind(frmMain.getCancelCommand());
		// Left invisible but bound to the back function key, so pressing that key still calls
		// formBack.
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
	}
	
	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
	XFailedRequest, XFormAlreadyOnStack {
	
		frmMain.interact();
	}	

	/*
	 * Doubles single quotes so a value can be placed inside a quoted command literal
	 */
	private static String escapeQuotes(String value) {
		// A value of O'Brien becomes O''Brien. A null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

		/* Event code started here */
	
	/*
	 * This class relates to the label cmdFkeyBack
	 */
	private class FkeyBackCommand extends ACommand {
		
		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}
		
		@Override
		public void execute(IContainer _container) throws XFormAlreadyOnStack {
			frmMain.formBack();
		}

		private static final long	serialVersionUID = 0L;
	}
	
	
	
	/*
	 * This class relates to the form frmMain
	 * Widget validation triggered by actions take place here
	 */	
 
	private class ToolsSendMsgActions extends CWidgetActionAdapter {

		/**
		 * Clears every field each time the form is entered, so no text from a previous send is
		 * carried over.
		 */
		public boolean onFormEntry(IForm _frm) throws Exception {
		
			// Clear the whole form of fields.
			frmMain.clearForm();
			
			return true;
		}

		public boolean onFormExit(IForm _frm) throws Exception {

			AFormLogic newFrm = null;
			int retStatus = 0;
			
			// Cleared first, so if the audience check below matches neither case the prompt text
			// stays empty.
			efPromptmsg.clear();
				
               	efInpfld.clear() ;
               	// Joins the three display variables, not the entry field texts, so the prompt
               	// choice rests only on the variables' combined content.
               	efInpfld.setText(efInpfld.getText() + display.getVariable("TOOLS_SEND_MSG.usr_id"));
               	efInpfld.setText(efInpfld.getText() + display.getVariable("TOOLS_SEND_MSG.devcod"));
               	efInpfld.setText(efInpfld.getText() + display.getVariable("TOOLS_SEND_MSG.role_id"));

					
		// Prompt the user as to the size of the audience for the message		
          	if (CMtfUtil.length(efInpfld) == 0)
         		efPromptmsg.setText("dlgCnfrmSendToAll");
          	else if (CMtfUtil.length(efInpfld) == 1)
          		efPromptmsg.setText("dlgCnfrmSend");
          		
			// An answer of 0 re-enters this form by its identifier and sends nothing. Any other
			// answer builds and runs the command.
			if (frmMain.promptMessageYN(efPromptmsg.getText()) == 0) {
				
				CMtfUtil.reenter(frmMain.getIdentifier());
				
			} else {
				
				// Start with building up the base MOCA command
			   	efSrvcmd.clear();
          			efSrvcmd.setText(efSrvcmd.getText()+"list rf available users and devices for im");
          		// Some businesslogic to work out how to proceed based on what the user has
			// entered.
          		if (CMtfUtil.length(display.getEntryField("TOOLS_SEND_MSG.usr_id")) == 1){
			   	efSrvcmd.setText(efSrvcmd.getText() + " where ");
               			efSrvcmd.setText(efSrvcmd.getText() + " lst_usr_id = '" + escapeQuotes(efUsrId.getText()) + "'");
             		} // if		
			if (CMtfUtil.length(display.getEntryField("TOOLS_SEND_MSG.devcod")) == 1){
			   	// The search starts at index 1, and adding 1 turns indexOf's -1 into 0, so fndpos
			   	// is "0" only when no where clause exists yet. After the usr_id clause the text is
			   	// "list rf available users and devices for im where ", so "where" sits at index 43
			   	// and fndpos becomes "44".
			   	efFndpos.setText(Integer.toString(efSrvcmd.getText().indexOf("where", Integer.parseInt("1"))+1));
				if (CMtfUtil.compare(efFndpos.getText(), "0") == 0)
	             		{
					efSrvcmd.setText(efSrvcmd.getText() + " where ");
		               	}
				else if (CMtfUtil.compare(efFndpos.getText(), "0") == 1)
					efSrvcmd.setText(efSrvcmd.getText() + " and ");
					
               			efSrvcmd.setText(efSrvcmd.getText() + " devcod = '" + escapeQuotes(efDevcod.getText()) + "'");

          		} // if		
			if (CMtfUtil.length(display.getEntryField("TOOLS_SEND_MSG.role_id")) == 1){
				// Uses the same where/and choice as devcod, so any mix of the three filters yields
				// a single where followed by and clauses.
				efFndpos.setText(Integer.toString(efSrvcmd.getText().indexOf("where", Integer.parseInt("1"))+1));
				if (CMtfUtil.compare(efFndpos.getText(), "0") == 0)
		           	{
					efSrvcmd.setText(efSrvcmd.getText() + " where ");
		           	}			
		           	else			
		           		if (CMtfUtil.compare(efFndpos.getText(), "0") == 1)	
               				efSrvcmd.setText(efSrvcmd.getText() + " and ");
               				
               			efSrvcmd.setText(efSrvcmd.getText() + " role_id = '" + escapeQuotes(efRoleId.getText()) + "'");
          		} // if		
			// Pipes the listed users and devices into the send step. The message and warehouse
			// values are quote-escaped like the filters.
			efSrvcmd.setText(efSrvcmd.getText ()+
				" | " +
				"send message to device " +
				"    where msgtyp = 3 " +
				"      and msg    = '" + escapeQuotes(efMessage.getText()) + "'" +
				"      and wh_id  = '" + escapeQuotes(whId) + "'");
				
				// Call the MOCA command
				try {
					
					retStatus = 0;
					
					session.executeDSQL(efSrvcmd.getText());
					
				} catch (MocaException e) {
					
					// Any MOCA failure is kept as its error code, and a nonzero code selects the
					// failure branch below.
					retStatus = e.getErrorCode();
					
				}
		             		
				// Return a completion message
				if (retStatus == 0) {
					
					frmMain.promptMessageAnyKey("stsSendMsg");
                    			// On success the user acknowledges stsSendMsg, then a new
                    			// TOOLS_SEND_MSG form logic is created and run.
                    			newFrm = display.createFormLogic("TOOLS_SEND_MSG");
                    			newFrm.run();

				}
                           
          		if (retStatus != 0) {
					
					// The failure path beeps, shows stsSendMsgFailed, and then also starts a new
					// TOOLS_SEND_MSG form.
					display.beep();
					frmMain.promptMessageAnyKey("stsSendMsgFailed");
                    			newFrm = display.createFormLogic("TOOLS_SEND_MSG"); 
	                    		newFrm.run();
			
                		} //if
                	}
                                     
                	// Reached after both the re-enter path and the send path, so form exit always
                	// reports false.
                	return false;
		}
	}	
}

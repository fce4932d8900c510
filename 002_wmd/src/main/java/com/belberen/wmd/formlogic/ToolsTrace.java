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

/**
 * Starts or stops server tracing from the device. The hidden traceon field holds "1" while this
 * form has turned tracing on and "0" after it turns it off.
 */
public class ToolsTrace extends AFormLogic {

	public IWidgetActionValidator	actToolsTrace;
	public IFormSegment				segDef;
	private IStaticText				labLabel1, labLabel2;
	public IEntryField				efTraceon;
	public IEntryField				efTrcfil;
	public IWidgetActionValidator	actTrcfil;
	public IEntryField				efTrclvl;
	public ICommand					cmdFkeyBack;
	public ITimerAction				timerForm;

	public static final String		ON_MSG_OK			= "dlgOkToStartTrace";
	public static final String		OFF_MSG_OK			= "dlgOkToStopTrace";

	public ToolsTrace(IDisplay _display) throws Exception {

		super(_display);

		/*
		 * Main form creation
		 */

		frmMain = display.createForm("TOOLS_TRACE");
		actToolsTrace = new ToolsTraceActions();
		frmMain.addWidgetAction(actToolsTrace);

		/*
		 * Hidden segment with hidden entry widgets
		 */

		segDef = frmMain.createSegment("segDef", false);
		efTraceon = segDef.createEntryField("traceon");
		efTraceon.setVisible(false);

		/*
		 * Main form title
		 */

		frmMain.setTitle("ttlToolsTrace");

		/*
		 * Form segment specific static text fields and entry fields
		 */

		labLabel1 = segDef.createStaticText("Label1");

		efTrclvl = segDef.createEntryField("trclvl");
		efTrclvl.setEnabled(true);
		efTrclvl.setVisible(true);
		efTrclvl.setEntryRequired(false);

		labLabel2 = segDef.createStaticText("Label2");

		efTrcfil = segDef.createEntryField("trcfil");
		efTrcfil.setEnabled(true);
		efTrcfil.setVisible(true);
		efTrcfil.setEntryRequired(false);
		actTrcfil = new TrcfilActions();
		efTrcfil.addWidgetAction(actTrcfil);

		// Replace the tools and cancel commands with a hidden back function key

		frmMain.unbind(frmMain.getToolsCommand());
		frmMain.unbind(frmMain.getCancelCommand());
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

		/*
		 * Form Timer
		 */

		timerForm = new FormTimerActions(30, true);
		frmMain.addTimerAction(timerForm);

	}

	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
	XFailedRequest, XFormAlreadyOnStack {

		// The timer runs only while the form is interacting.
		timerForm.setEnabled(true);
		frmMain.interact();
		timerForm.setEnabled(false);

	}

	/*
	 * Doubles single quotes so a value can be placed inside a quoted command literal
	 */
	private static String escapeQuotes(String value) {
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
		public void execute(IContainer _container) 
		throws XFormAlreadyOnStack {

			frmMain.formBack();

		}

		private static final long	serialVersionUID	= 0L;
	}

	/*
	 * This class relates to the form frmMain
	 * Widget validation triggered by actions take place here
	 */

	private class ToolsTraceActions extends CWidgetActionAdapter {

		public boolean onFormEntry(IForm _frm) throws Exception {

			// The policy value must parse as an integer, otherwise parseInt throws before the form
			// is shown.
			timerForm.setTimerDuration(Integer.parseInt(display.getVariable("INIT_POLICIES.shorttimer")));
               	
			// When tracing is already on, the form offers to stop it and then goes back, whether
			// or not the user agreed, unless the stop command fails.
			if (CMtfUtil.verify(efTraceon.getText(), "1") == 1) {
				// Turn trace off
				if (frmMain.promptMessageYN(OFF_MSG_OK) == 1) {

					try {
						session.executeDSQL("set trace where activate=0");
					} catch (MocaException e) {
						frmMain.displayErrorMessage(e);
						return false;
					}

					// Set after a yes answer only when the command succeeded.
					efTraceon.setText("0");

				}

				frmMain.formBack();

			}

			efTrclvl.setText("WSMXARCP");
			// The default file name is the device code plus ".LOG". Example: device RF01 gives
			// RF01.LOG.
			efTrcfil.setText(display.getVariable("global.devcod"));
			efTrcfil.setText(efTrcfil.getText() + ".LOG");

			return true;

		}

		public boolean onFormExit(IForm _frm) throws Exception {

			return false;

		}

	}

	/*
	 * This class relates to the field trcfil
	 */

	private class TrcfilActions extends CWidgetActionAdapter {

		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

			// Turn trace on
			if (frmMain.promptMessageYN(ON_MSG_OK) == 1) {

				try {
					// The file name is trimmed and lower-cased through the select, then piped into
					// set trace as trcfil. Example: " RF01.LOG " becomes rf01.log.
					session.executeDSQL("[select lower('" + escapeQuotes(efTrcfil.getText().trim())
							+"') trcfil from dual]"
							+ " | set trace where trclvl='"
							+ escapeQuotes(efTrclvl.getText()) + "' and activate=1"
					);
				} catch (MocaException e) {
					frmMain.displayErrorMessage(e);
					return false;
				}

				// Recorded as on after a yes answer, only when the command succeeded.
				efTraceon.setText("1");

			}

			// Leaves the form after the prompt whichever answer was given, unless the command failed.
			frmMain.formBack();

			return true;

		}

	}

	private class FormTimerActions extends ATimerAction {

		public FormTimerActions(int durSec, boolean actFlg) {

			super(durSec, actFlg);

		}

		public void onTimer(IForm _frm) throws Exception {

			// When the timer expires, the form is left without changing the trace state.
			frmMain.formBack();

		}

	}


}

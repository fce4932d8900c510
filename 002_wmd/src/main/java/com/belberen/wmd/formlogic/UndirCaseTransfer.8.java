package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

public class UndirCaseTransfer extends AFormLogic {

	// -------------------------------------------------------
	// UI Components
	// -------------------------------------------------------
	// The identifiers of these fields correspond to the identifiers of the
	// fields used on the form.  The use of IEntryField is used to
	// distinguish the form fields from local variables of the same names.
	// Do not change IEntryField to String!
	// -------------------------------------------------------

	
	public IEntryField efAssetMove;
	public IEntryField efInvsts;
	public IEntryField efLotnum;
	public IEntryField efSup_lotnum;
	public IEntryField efNewlod;
	public IEntryField efOrgcod;
	public IEntryField efPrtClientId;
	public IEntryField efPrtnum;
	public IEntryField efRevlvl;
	public IEntryField efSrcArecod;
	public IEntryField efSrcDtlnum;
	public IEntryField efSrcId;
	public IEntryField efSrcInvtid;
	public IEntryField efSrcLodnum;
	public IEntryField efSrcStoloc;
	public IEntryField efSrcSubnum;
	public IEntryField efSupnum;
	public IEntryField efUntqty;

	public IEntryField efDteCode;
	public IEntryField efManDte;
	public IEntryField efExpireDte;
	// -------------------------------------------------------

	// Global Variables
	public CWmdMtfUtil wmdMtf = 
		(CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");
	
	/**
	 * Set only by loadUdia, and cleared once the UDIA form has been shown, so capture happens at
	 * most once per load.
	 */
	private	boolean	isUdiaCaptureNeeded;
	
	/***************************************************************
	 * 
	 * Load private member to determine whether UDIA Display code 
	 *   is needed or not.
	 *   
	 * @param	rs MocaResults
	 *   
	 * @return	none 
	 * 
	 ***************************************************************/
	private	void loadUdia(MocaResults rs) throws MocaException	{
		// Reset first so a value left over from an earlier validation never carries into this one.
		isUdiaCaptureNeeded = false;

		if (!wmdMtf.getUdia().isUdiaCaptureNeeded())	
			return;
		else	{
			//	Load UDIA static data just incase UDIA_DISPLAY is called.
			boolean [] udia_ena_vis_flags = { false, false };
			
			wmdMtf.getUdia().loadUdiaDisplayForCaseTransfer(display, rs, udia_ena_vis_flags);
			
			// Capture is needed only when both flags come back set.
			if (udia_ena_vis_flags[0] &&
				udia_ena_vis_flags[1])
				isUdiaCaptureNeeded = true;
		}
	}

	/***************************************************************
	 * 
	 * Call UDIA Display.
	 * 
	 * @param:	id - ID Field to check for
	 *   
	 * @return	false - the UDIA form was backed out of
	 * 			true  - otherwise
	 * 
	 ***************************************************************/
	private	boolean displayUdia(String id) throws Exception	{		
		//	If NOT initialized, no need to display
		if (!isUdiaCaptureNeeded)	
			return	true;
		// Asset moves never capture UDIA data.
		if (efAssetMove.getText().equals("1"))	
			return true;

		boolean	foundCurrentField = false;

		if (id == null || id.isEmpty())	return	true;

		//	An enabled, visible field after the current one postpones the display.
		IEntryField [] fields = {efSrcId, efPrtnum,     efPrtClientId,
								 efInvsts,efLotnum,     efSup_lotnum,
								 efOrgcod,efRevlvl,    
								efManDte,efExpireDte, efSupnum};

		// Fields are in form order. Once the current field is seen, any later enabled and visible
		// field means entry is not finished, so the display waits. If the id is not in the list,
		// or is the last one, the display is shown now.
		for (IEntryField field : fields)	{

			if (foundCurrentField)	{
				log.debug ("~~~~ Checking: " + field.getIdentifier() + ": " +
						   "ena=" + field.isEnabled()   + ", " +
						   "vis=" + field.isVisible());

				if (field.isEnabled() && field.isVisible())
					return	true;
			}
			else if (field.getIdentifier().equals(id) )	{		
				foundCurrentField = true;
			}
		}	//	end-for fields:

		//	Capture is done once; turn it off before showing the form.
		isUdiaCaptureNeeded = false;	

		display.setVariable("UDIA_DISPLAY.prevForm", "UNDIR_CASE_TRANSFER");
		display.setVariable("UDIA_DISPLAY.invtid", efSrcInvtid.getText());
		display.setVariable("UDIA_DISPLAY.untqty", efUntqty.getText());
		display.setVariable("UDIA_DISPLAY.prtnum", efPrtnum.getText());
		display.setVariable("UDIA_DISPLAY.prt_client_id", efPrtClientId.getText());
		display.setVariable("UDIA_DISPLAY.displayMode", "0");

		AFormLogic newFrm = display.createFormLogic("UDIA_DISPLAY",
				MtfConstants.EFlow.SHOW_FORM);
		newFrm.run();
		String formBackExecuted = display.getVariable(
				"UDIA_DISPLAY.formBackExecuted");

		// "Y" means the user backed out of the UDIA form.
		if(formBackExecuted.equals("Y"))	return	false;

		return	true;
	}
	private void setFieldState(MocaResults rs, String flgnam, IEntryField ef)	{

		// A null or zero flag hides the field and drops any value in it; otherwise the field is
		// shown but never required.
		if (rs.isNull(flgnam) || rs.getInt(flgnam) == 0)	{

			ef.clear();
			ef.setVisible(false);
		}
		else if (!ef.getText().isEmpty())	{	//	value already set, lock it.
			ef.setEnabled(false);
			ef.setVisible(true);
			ef.setEntryRequired(false);
		}
		else	{
			ef.setEnabled(true);
			ef.setVisible(true);
			ef.setEntryRequired(false);
		}		

	}
	private void loadFromResults(MocaResults rs) throws Exception	{
		IEntryField [] fields = {	efPrtnum,		efPrtClientId,   efInvsts,
									efLotnum,		efSup_lotnum,    efOrgcod,		
									efRevlvl,		efManDte,		 efExpireDte, 
									efSupnum,		efUntqty		 };

		for (IEntryField field : fields)  {

			// The field identifier doubles as the result column name; a null column becomes an
			// empty string.
			String id = field.getIdentifier();
			String new_text = "";		
			new_text = rs.getString (id);
			// Values are trimmed, so " 12 " is shown as "12".
			new_text = (new_text == null) ? "" : new_text.trim();
			field.setText (new_text);
		}	//	end-for

		//	Also check for UDIA field initialization
		loadUdia(rs);
		
	}	//	end-loadFromResults
	private boolean validateRfCaseTransferSource(IInteractiveWidget iw)
		throws Exception
	{
		IEntryField ef = (IEntryField) iw;

		String efText = ef.getText();
		efText = (efText == null) ? "" : efText.trim();
		// Empty input passes without running the validation command.
		if (efText.isEmpty()) return true;

		String	efId = ef.getIdentifier();

		IEntryField [] fields = {efPrtnum,		efPrtClientId,   efInvsts,
								 efLotnum,		efSup_lotnum,    efOrgcod,		
								 efRevlvl,		efManDte,		 efExpireDte, efSupnum};

		// Load variable data of validate command

		String cmd = String.format(
			"validate rf case transfer source    "   +
			"where wh_id = '%s'      "   +
			"and invtid = '%s'", 
			escapeQuotes(display.getVariable("global.wh_id")),
			escapeQuotes(efSrcInvtid.getText()));

		for (IEntryField field : fields)  {	

			// The identifier is also used as the argument name in the command.
			String id = field.getIdentifier();
			String text = field.getText();
			text = (text == null)? "" : text.trim();

			if (!text.isEmpty()) {

				// Manufacture or Expire Date Code
				if (id.equals ("mandte") || id.equals ("expire_dte") )	
					text = wmdMtf.getDateInStandardFormat (id, text, "UNDIR_TRANSFER");
				cmd += " and " + id + " = '" + escapeQuotes(text) + "'";
			}

			// Stop after the edited field, so only it and the fields before it constrain the
			// validation; later fields are left out even when filled. If the edited field is not
			// in the list, every non-empty field is included.
			if (id.equals (efId))	break;
		}

		try	{

			//	If we get through the validation, the data entered works.

			MocaResults rs = session.executeDSQL (cmd);
			// Moves to the first row; loadFromResults and setFieldState read from that row.
			rs.next();

			// Fields must be loaded before setFieldState runs, because a field that already holds
			// text gets locked instead of enabled.
			loadFromResults (rs);

			//	Determine whether additional checks should be made.
			if (efId.equals ("prtnum") || efId.equals ("prt_client_id"))	{

				setFieldState (rs, "lotflg",      efLotnum);
				setFieldState (rs, "sup_lot_flg", efSup_lotnum);
				setFieldState (rs, "orgflg",      efOrgcod);
				setFieldState (rs, "revflg",      efRevlvl);

				// The date code must be set before performDateCodeActions, which reads it.
				efDteCode.setText(rs.getString("dte_code"));

				performDateCodeActions();
				
				frmMain.refresh();
			}
			
			rs.close();

			//	Allow UDIA to perform its' action
			displayUdia (efId);			

		}
		catch (MocaException e) {
			
			// Any failure in validation, loading or the UDIA display rejects the entry.
			display.beep();
			frmMain.displayErrorMessage();
			return false;
		}
		return true;
	}
	private void performDateCodeActions() throws Exception	{

		// "B" shows both dates, "M" only the manufacture date, "E" only the expiration date. Any
		// other non-empty code leaves both date fields as they are; an empty code hides and clears
		// both.
		if (efDteCode.getText().length() > 0)
        {
            if (efDteCode.getText().equals("B") || efDteCode.getText().equals("M"))
            {
                // Manufacture Date is active
                if (efManDte.getText().length() > 0)
                {
                    efManDte.setEnabled(false);
                    efManDte.setVisible(true);
                    efManDte.setEntryRequired(false);
                }
                else
                {
                    efManDte.setEnabled(true);
                    efManDte.setVisible(true);
                    efManDte.setEntryRequired(false);
                }
                if (efDteCode.getText().equals("M"))
                {
                    // Date Code is manufacture, so clear other date code
                    efExpireDte.clear();
                    efExpireDte.setVisible(false);
                }
            }
            if (efDteCode.getText().equals("B") || efDteCode.getText().equals("E"))
            {
                // Expiration Date is active
                if (efExpireDte.getText().length() > 0)
                {
                    efExpireDte.setEnabled(false);
                    efExpireDte.setVisible(true);
                    efExpireDte.setEntryRequired(false);
                }
                else
                {
                    efExpireDte.setEnabled(true);
                    efExpireDte.setVisible(true);
                    efExpireDte.setEntryRequired(false);
                }
                if (efDteCode.getText().equals("E"))
                {
                    // Date Code is expire, so clear other date code
                    efManDte.clear();
                    efManDte.setVisible(false);
                }
            }
        }
        else
        {
            // No date code is active
            efManDte.clear();
            efManDte.setVisible(false);
            efExpireDte.clear();
            efExpireDte.setVisible(false);
        }
		
	}

	/*
	 *  moveTmpLodToOrigLod -- moves inventory from the temporary
	 *                         load back to the original load.
	 */
	public void moveTmpLodToOrigLod()
	{
		// Runs only when a temporary load exists; a failed move is ignored.
		if(efNewlod.getText().length() > 0) {
			log.trace("Moving the inventory from temporary load "
					+ efNewlod.getText()
					+ " to original load " 
					+ efSrcLodnum.getText() + "");
			try{
				session.executeDSQL("move inventory"
						+ "     where subnum = '" + escapeQuotes(efSrcSubnum.getText()) + "'"
						+ "      and srclod = '"  + escapeQuotes(efNewlod.getText()) + "'"
						+ "      and dstlod = '"  + escapeQuotes(efSrcLodnum.getText()) + "'"
						+ "      and dstloc = '"  + escapeQuotes(efSrcStoloc.getText()) + "'"
						+ "      and wh_id = '" 
						+ escapeQuotes(display.getVariable("global.wh_id")) + "'");
			}
			catch (MocaException e) {
	              // No further action needed.
	        }
		}
	}
	
	private void pushXfrSrcStgLoad(String lodnum) throws MocaException
	{
		// Push the source staging load number onto the 
		// device context stack.
		session.executeCommand("push device context value" 
							+ "   where devcod = '" 
							+ escapeQuotes(display.getVariable("global.devcod")) + "'" 
							+ "    and wh_id = '" 
							+ escapeQuotes(display.getVariable("global.wh_id")) + "'"
							+ "    and dev_varnam = '"
							+ "xrf_src_stg" + "'"
							+ "    and value = '" + escapeQuotes(lodnum) + "'");
	}

	/**
	 * Shows the re-putaway form only if the source area is flagged for recalculated putaway and
	 * the load, sub-load or detail has an RCV movement. A query that fails counts as no match.
	 */
	private void performReCalPutAway() throws Exception {
		AFormLogic newFrm = null;
		MocaResults rs = null;

		// Check the aremst for recalc_putaway flg
		try {
			rs = null;
			rs = session.executeDSQL("[select 'x'"
						  + "   from aremst"
						  + "  where arecod = '" + escapeQuotes(efSrcArecod.getText()) 
						  + "'"
						  + "    and wh_id = '" 
						  + escapeQuotes(display.getVariable("global.wh_id")) + "'"
						  + "    and (praflg = 0 or "
						  + "        (praflg = 1 and rcv_stgflg = 1 and stgflg = 1 )) "
						  + "    and recalc_putaway =1]");
		} catch (MocaException e) {
			// Treated as recalc not requested.
		}
		
		// Check to see if this is a Recalc load
		if (rs != null && rs.next()) {
			try {
				// Check whether the inventory has an RCV movement.
				rs = null;
			    rs = session.executeDSQL("[select 'x'"
						  +"    from invmov"
						  +"   where lodnum in"
						  +"      (select lodnum"
 					      +"         from invsub"
						  +"        where lodnum = '" + escapeQuotes(efSrcLodnum.getText()) + "'"
						  +"          or subnum = '" + escapeQuotes(efSrcSubnum.getText()) + "'"
						  +"      union "
						  +"      select subnum "
						  +"        from invsub "
						  +"       where lodnum = '" + escapeQuotes(efSrcLodnum.getText()) + "'"
						  +"          or subnum = '" + escapeQuotes(efSrcSubnum.getText()) + "'"
						  +"      union "
						  +"      select dtlnum "
						  +"        from invdtl "
						  +"       where subnum = '" + escapeQuotes(efSrcSubnum.getText()) + "'"
						  +"          or dtlnum = '" + escapeQuotes(efSrcDtlnum.getText()) + "')"
						  +"    and invmov_typ = '" + "RCV" + "']");
			} catch (MocaException e) {
				// No RCV movement found, do nothing.
			}
			if (rs != null && rs.next()) {
				// Launch the Re_Putaway form
				newFrm = display.createFormLogic("RE_PUTAWAY_LOAD", 
						MtfConstants.EFlow.SHOW_FORM);
			    newFrm.run();
			}
		}
	}

	/*
	 *  escapeQuotes -- doubles single quotes so the value stays
	 *                  inside its quoted string literal.
	 */
	private static String escapeQuotes(String value)
	{
		// Doubles each single quote, so a'b becomes a''b; null stays null.
		return (value == null) ? null : value.replace("'", "''");
	}

	private static final Logger log = Logger
	.getLogger(UndirCaseTransfer.class);

};

/*
 * Marks the load complete, or sends the user to the LOAD_PREPARATION form when asset validation
 * finds a mismatch. If both the asset-category and load-attribute policies are "0" it skips
 * validation; otherwise it runs the asset validation command for the warehouse and load. If the
 * first row reports any mismatch, the results go to the session and the form runs. Otherwise, or
 * when the command finds nothing, load_complete is set to "1".
 */
package com.belberen.wmd.mtfutil;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaException;
import com.belberen.moca.NotFoundException;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.session.IFrameworkSession;

/**
 * Utility for RF forms that validate assets
 */
 public class CValidateAssetsUtil {
	
	public static void validateAssets(IDisplay display, String wh_id, String lodnum) 
	    throws MocaException, NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest  {
		EditableResults validateAssetCmdRs = null;
		AFormLogic newFrm = null;
		IFrameworkSession session = display.getSession();
		// Validation is skipped only when both policies are exactly "0"; either one enabled runs
		// the command.
		if (display.getVariable("INIT_POLICIES.inventory_asset_cat_enabled").equals("0")
		&& (display.getVariable("INIT_POLICIES.load_attribute_enabled").equals("0"))) {
			display.setVariable("LOAD_PREPARATION.load_complete", "1");
			return;
		}

		try {
		validateAssetCmdRs = (EditableResults) session.executeCommand
		(			" validate asset for picked inventory "
				+	"     where wh_id = '" + escapeQuotes(wh_id) + "'"
				+	"       and lodnum = '" + escapeQuotes(lodnum) + "'");

		// Only the first row's mismatch flags are checked.
		validateAssetCmdRs.next();
		if ((validateAssetCmdRs.getRowCount() != 0) ){
			if (validateAssetCmdRs.getBoolean("asset_typ_mismatch")
			 || (validateAssetCmdRs.getBoolean("load_attr1_flg_mismatch"))
			|| (validateAssetCmdRs.getBoolean("load_attr2_flg_mismatch"))
			|| (validateAssetCmdRs.getBoolean("load_attr3_flg_mismatch"))
			|| (validateAssetCmdRs.getBoolean("load_attr4_flg_mismatch"))
			|| (validateAssetCmdRs.getBoolean("load_attr5_flg_mismatch"))					)
			{
				// The cursor is reset before the results are shared, since next above already
				// moved it.
				validateAssetCmdRs.reset();
				display.getSession().setGlobalMocaResults(validateAssetCmdRs);
				display.setVariable("LOAD_PREPARATION.lodnum", lodnum);
				newFrm = display.createFormLogic("LOAD_PREPARATION", MtfConstants.EFlow.SHOW_FORM);
				newFrm.run();
			}
			else { 
				display.setVariable("LOAD_PREPARATION.load_complete", "1"); 
			}
		}
		else {
			display.setVariable("LOAD_PREPARATION.load_complete", "1"); 
		}
	   } catch(NotFoundException ex) {
			display.setVariable("LOAD_PREPARATION.load_complete", "1");
	   }
	}

	/**
	 * Double single quotes so a value stays inside its quoted literal
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}

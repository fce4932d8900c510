/*
 * Reads and updates the settings of five load attributes, named load_attr1_flg to load_attr5_flg,
 * through MOCA commands on a context captured once at construction.
 * listLoadAttributeConfigurations returns one row per attribute with its GUI text, RF text and
 * enabled flag, each alongside an original copy. changeLoadAttributeConfiguration takes one edited
 * row plus those originals and writes only the groups that differ, through the private modify
 * helpers. Each helper probes for an existing customer-level row to choose between the create and
 * change commands. getLoadAttributeConfigurations and checkLoadAttributesEnabled read the five
 * enabled flags from one variable lookup; a warehouse id other than null or "----" scopes every
 * lookup and write to an addon id of the form "WH_ID=<id>".
 */
package com.belberen.wmd.intrinsic;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

/**
 * A command to manage configurations for load attributes:
 * - Update the list of load attributes to enable and disable each attribute. 
 * - Update the descriptive text for each attribute.
 */
public class LoadAttributeConfiguration {

	/**
	 * Taken from MocaUtils.currentContext() in the constructor, so every command from this
	 * instance runs on the context that was current when it was built.
	 */
	private final MocaContext _moca;
	private static final String _LOAD_ATTR_PREFIX = "load_attr";
	private static final String _CREATE = "create";
	private static final String _CHANGE = "change";

	public LoadAttributeConfiguration() {
		this._moca = MocaUtils.currentContext();
	}

	/**
	 * Builds the five rows in attribute order; the orig_ columns travel with the edited ones so a
	 * caller can pass both back to changeLoadAttributeConfiguration.
	 */
	public MocaResults listLoadAttributeConfigurations(String whID) throws MocaException {
		EditableResults rs = new SimpleResults();
		MocaResults tempRes = _moca.newResults();
		String curVarNam;
		String overrideWhAddon = "";
		// Null or "----" means no warehouse, so the addon id stays empty and the commands receive
		// an empty addon_id argument.
		if (whID != null && !whID.equals("----")) {
			overrideWhAddon = "WH_ID=" + whID;
		}

		rs.addColumn("mls_text", MocaType.STRING);
		rs.addColumn("rf_mls_text", MocaType.STRING);
		rs.addColumn("ena_flg", MocaType.INTEGER);
		rs.addColumn("var_nam", MocaType.STRING);
		// save a set of original values to do diff checks
		rs.addColumn("orig_mls_text", MocaType.STRING);
		rs.addColumn("orig_rf_mls_text", MocaType.STRING);
		rs.addColumn("orig_ena_flg", MocaType.INTEGER);

		for (Integer i = 1; i <= 5; i++) {

			// For i = 3 this gives "load_attr3_flg", used both as the mls_id and as the var_nam of
			// the row.
			curVarNam = _LOAD_ATTR_PREFIX + i.toString() + "_flg";
			rs.addRow();
			rs.setStringValue("var_nam", curVarNam);


			tempRes = _moca.executeCommand(
					" get les mls catalog "
							+ "     where mls_id = @mls_id "
							+ "       and addon_id = nvl(@addon_id, 'LES') "
							+ "       and locale_id = @@locale_id ",
					new MocaArgument[] {new MocaArgument("mls_id", curVarNam), new MocaArgument("addon_id", overrideWhAddon)});
			// The first returned row supplies both mls_text and orig_mls_text.
			tempRes.next();
			rs.setStringValue("mls_text", tempRes.getString("mls_text"));
			rs.setStringValue("orig_mls_text", tempRes.getString("mls_text"));

			// RF text is fetched in two cases: for default RF and for a warehouse specific override

			tempRes = _moca.executeCommand(
					" get les mls catalog "
							+ "     where mls_id = @mls_id "
							+ "       and addon_id = decode(@addon_id, \"\", 'RF', @rf_addon_id) "
							+ "       and locale_id = @@locale_id ",
					new MocaArgument[] {new MocaArgument("mls_id", curVarNam), new MocaArgument("addon_id", overrideWhAddon),
							new MocaArgument("rf_addon_id", "RF," + overrideWhAddon)});
			tempRes.next();
			rs.setStringValue("rf_mls_text", tempRes.getString("mls_text"));
			rs.setStringValue("orig_rf_mls_text", tempRes.getString("mls_text"));

			// With a warehouse set, a further row whose vartn contains the WH_ID addon replaces
			// only rf_mls_text; orig_rf_mls_text keeps the first row's text.
			if (!overrideWhAddon.isEmpty() && tempRes.next()) {
				if (tempRes.getString("vartn").contains(overrideWhAddon)) {
					rs.setStringValue("rf_mls_text", tempRes.getString("mls_text"));
				}
			}

			// select from les_variable_configuration for both Default RF and for warehouse specific override
			tempRes = _moca.executeCommand(
					" get les variable configuration "
							+ "     where var_nam = @var_nam "
							+ "       and addon_id = decode(@addon_id, \"\", 'LES', @addon_id) "
							+ "       and locale_id = @@locale_id ",
					new MocaArgument[] {new MocaArgument("var_nam", curVarNam), new MocaArgument("addon_id", overrideWhAddon)});
			tempRes.next();
			rs.setIntValue("ena_flg", tempRes.getInt("ena_flg"));
			rs.setIntValue("orig_ena_flg", tempRes.getInt("ena_flg"));

			// Unlike the RF text, a warehouse-specific row here replaces both ena_flg and
			// orig_ena_flg.
			if (!overrideWhAddon.isEmpty() && tempRes.next()) {
				if (tempRes.getString("addon_id").contains(overrideWhAddon)) {
					rs.setIntValue("ena_flg", tempRes.getInt("ena_flg"));
					rs.setIntValue("orig_ena_flg", tempRes.getInt("ena_flg"));
				}
			}
		}
		tempRes.close();
		return rs;
	}

	/**
	 * The orig arguments are compared with the new ones, so each group of text or flag entries is
	 * written only when its value changed.
	 */
	public void changeLoadAttributeConfiguration(String whID, String varNam, String mlsText, String rfMlsText,
			int enaFlg, String origMlsText, String origRfMlsText, int origEnaFlg) throws MocaException {
		MocaResults rs = _moca.newResults();
		String overrideWhAddon = "";
		String cfgVarNam;
		String supOvrdTxt = "";
		// Expects varNam in the form load_attrN_flg and reads the single character after the
		// prefix, e.g. "load_attr3_flg" gives '3' and cfgVarNam "load_attr3_cfg".
		char currentNumber = varNam.charAt(_LOAD_ATTR_PREFIX.length());
		cfgVarNam = _LOAD_ATTR_PREFIX + currentNumber + "_cfg";

		if (whID != null && !whID.equals("----")) {
			overrideWhAddon = "WH_ID=" + whID;
		}

		// get "sup_ovrd_orig" mls:
		rs = _moca.executeCommand(" get mls text "
				+ "     where mls_id = 'sup_ovrd_orig' "
				+ "       and locale_id = @@locale_id ");
		// The first row's text is appended to the old_ configuration label, e.g. mlsText "Lot"
		// becomes "Lot " followed by that text.
		rs.next();
		supOvrdTxt = rs.getString("mls_text");

		// A changed GUI text is written to four GUI catalog entries and also to the RF label entry
		// "lbl_" plus varNam.
		if (!origMlsText.equals(mlsText)) {
			modifyGUIText(varNam, mlsText, overrideWhAddon);
			modifyGUIText(cfgVarNam, mlsText, overrideWhAddon);
			modifyGUIText("old_" + cfgVarNam, mlsText + " " + supOvrdTxt, overrideWhAddon);
			modifyGUIText("ovrd_" + cfgVarNam, mlsText, overrideWhAddon);

			modifyRFText("lbl_" + varNam, mlsText, overrideWhAddon);
		}
		// A changed RF text goes only to varNam under the RF variation.
		if (!origRfMlsText.equals(rfMlsText)) {
			modifyRFText(varNam, rfMlsText, overrideWhAddon);
		}
		// fld_typ is "F" for the flag and its label, "C" for the cfg and ovrd_ entries and empty
		// for old_; old_ is always written disabled but with visibility set to enaFlg.
		if (origEnaFlg != enaFlg) {
			modifyVarConfig(varNam, enaFlg, enaFlg, overrideWhAddon, "F");
			modifyVarConfig("lbl_" + varNam, enaFlg, enaFlg, overrideWhAddon, "F");
			modifyVarConfig(cfgVarNam, enaFlg, enaFlg, overrideWhAddon, "C");
			modifyVarConfig("old_" + cfgVarNam, 0, enaFlg, overrideWhAddon, "");
			modifyVarConfig("ovrd_" + cfgVarNam, enaFlg, enaFlg, overrideWhAddon, "C");
		}
	}


	/**
	 * Returns a single row with columns load_attr1_ena_flg to load_attr5_ena_flg.
	 */
	public MocaResults getLoadAttributeConfigurations(String whID) throws MocaException {
		EditableResults rs = new SimpleResults();
		MocaResults varRes = _moca.newResults();
		String overrideWhAddon = "";
		StringBuilder varList = new StringBuilder();
		String foundVarName = "";
		Integer currentVarNum = 1;

		buildVarList(varList);

		if (whID != null && !whID.equals("----")) {
			overrideWhAddon = "WH_ID=" + whID;
		}

		rs.addColumn(_LOAD_ATTR_PREFIX + "1_ena_flg", MocaType.INTEGER);
		rs.addColumn(_LOAD_ATTR_PREFIX + "2_ena_flg", MocaType.INTEGER);
		rs.addColumn(_LOAD_ATTR_PREFIX + "3_ena_flg", MocaType.INTEGER);
		rs.addColumn(_LOAD_ATTR_PREFIX + "4_ena_flg", MocaType.INTEGER);
		rs.addColumn(_LOAD_ATTR_PREFIX + "5_ena_flg", MocaType.INTEGER);

		varRes = _moca.executeCommand(
				String.format(" get les variable "
						+ "     where varlist = [%s] "
						+ "       and addon_id = nvl(@addon_id, 'LES') "
						+ "       and locale_id = nvl(@locale_id, @@locale_id) ", varList.toString()),
				new MocaArgument[] {new MocaArgument("addon_id", overrideWhAddon)});
		rs.addRow();
		// Rows with the same var_nam in a run are skipped after the first, and columns are
		// numbered by order of appearance, e.g. rows load_attr1_flg, load_attr1_flg,
		// load_attr2_flg fill column 1 from the first row and column 2 from the third.
		while (varRes.next()) {
			if (!varRes.getString("var_nam").equals(foundVarName)) {
				rs.setIntValue(String.format("load_attr%s_ena_flg", currentVarNum.toString()),
						varRes.getInt("ena_flg"));
				currentVarNum += 1;
				foundVarName = varRes.getString("var_nam");
			}
		}
		varRes.close();
		return rs;
	}

	/**
	 * Returns normally when any attribute is enabled, otherwise throws NotFoundException, so
	 * callers can use it as a guard.
	 */
	public void checkLoadAttributesEnabled(String whID) throws MocaException {
		MocaResults varRes = _moca.newResults();
		String overrideWhAddon = "";
		StringBuilder varList = new StringBuilder();
		String foundVarName = "";

		Integer currentVarNum = 1;
		boolean enabled = false;

		buildVarList(varList);

		if (whID != null && !whID.equals("----")) {
			overrideWhAddon = "WH_ID=" + whID;
		}

		varRes = _moca.executeCommand(
				String.format(" get les variable "
						+ "     where varlist = [%s] "
						+ "       and addon_id = nvl(@addon_id, 'LES') "
						+ "       and locale_id = nvl(@locale_id, @@locale_id) ", varList.toString()),
				new MocaArgument[] {new MocaArgument("addon_id", overrideWhAddon)});
		while (varRes.next()) {
			if (!varRes.getString("var_nam").equals(foundVarName)) {
				// Only the first row of each run of var_nam is tested, and the loop stops at the
				// first ena_flg of 1.
				if (varRes.getInt("ena_flg") == 1) {
					enabled = true;
					break;
				}
				currentVarNum += 1;
				foundVarName = varRes.getString("var_nam");
			}
		}
		varRes.close();
		if (!enabled) {
			throw new NotFoundException();
		}
	}

	/**
	 * Produces "'load_attr1_flg','load_attr2_flg',...,'load_attr5_flg'", quoted and comma
	 * separated with no trailing comma, for the varlist in brackets.
	 */
	private void buildVarList(StringBuilder varList) {
		for (int i = 1; i <= 5; i++) {
			varList.append("'").append(_LOAD_ATTR_PREFIX).append(i).append("_flg'");
			if (i != 5) {
				varList.append(",");
			}
		}
	}

	/**
	 * The purpose of this method is to modify the GUI text for a load attribute
	 * @param varNam - name of the load attribute
	 * @param mlsText - the text to insert
	 * @param addonId - addon Id we are dealing with
	 * @throws MocaException
	 */
	private void modifyGUIText(String varNam, String mlsText, String addonId) throws MocaException {
		// Writes the entry at customer level 10 and sort sequence 0; an empty or null addon id
		// maps to the "LES" variation.
		String mocaVerb = "";

		if (addonId == null || addonId.isEmpty()) {
			addonId = "LES";
		}

		try {
			// Existence probe: if the bracketed select raises NotFoundException, no row exists yet
			// and the verb becomes create, otherwise change.
			_moca.executeCommand("[select 'x'"
					+ "    from les_mls_cat "
					+ "   where mls_id = @mls_id "
					+ "     and locale_id = @@locale_id "
					+ "     and prod_id = 'LES'"
					+ "    and appl_id = 'LES'"
					+ "    and frm_id  = 'LES'"
					+ "    and vartn = @addon_id "
					+ "     and srt_seq = 0 "
					+ "     and cust_lvl = 10 ]", new MocaArgument[] {new MocaArgument("mls_id", varNam),
							new MocaArgument("mls_text", mlsText), new MocaArgument("addon_id", addonId)});
			mocaVerb = _CHANGE;

		} catch (NotFoundException ex) {
			mocaVerb = _CREATE;
		}

		// The chosen verb is formatted into the command name, giving "create mls catalog" or
		// "change mls catalog".
		_moca.executeCommand(
				String.format(" %s mls catalog "
						+ "   where mls_id = @mls_id "
						+ "     and locale_id = @@locale_id "
						+ "     and mls_text = @mls_text "
						+ "     and cust_lvl = 10 "
						+ "     and srt_seq = 0 "
						+ "     and vartn = @addon_id ", mocaVerb),	 
						new MocaArgument[] {new MocaArgument("mls_id", varNam),
								new MocaArgument("mls_text", mlsText), new MocaArgument("addon_id", addonId)});
	}

	/**
	 * The purpose of this method is to modify the RF text for a load attribute
	 * @param varNam - name of the load attribute
	 * @param rfMlsText - the text to insert
	 * @param addonId - addon Id we are dealing with
	 * @throws MocaException
	 */
	private void modifyRFText(String varNam, String rfMlsText, String addonId) throws MocaException {
		String mocaVerb = "";
		// The variation becomes "RF" without a warehouse, or e.g. "RF,WH_ID=W1" with one, matching
		// the rf_addon_id read in listLoadAttributeConfigurations.
		if (addonId != null && (!addonId.isEmpty())) {
			addonId = "RF," + addonId;
		} else {
			addonId = "RF";
		}

		try {
			// Same create-or-change probe as the GUI text, keyed on the RF variation.
			_moca.executeCommand("[select 'x'"
					+ "    from les_mls_cat "
					+ "   where mls_id = @mls_id "
					+ "     and locale_id = @@locale_id "
					+ "     and prod_id = 'LES'"
					+ "    and appl_id = 'LES'"
					+ "    and frm_id  = 'LES'"
					+ "    and vartn = @addon_id "
					+ "     and srt_seq = 0 "
					+ "     and cust_lvl = 10 ]",
							new MocaArgument[] {new MocaArgument("mls_id", varNam), new MocaArgument("addon_id", addonId)});
			mocaVerb = _CHANGE;

		} catch (NotFoundException ex) {
			mocaVerb = _CREATE;
		}

		_moca.executeCommand(
				String.format(" %s mls catalog "
						+ "     where mls_id = @mls_id "
						+ "       and locale_id = @@locale_id "
						+ "       and mls_text = @mls_text "
						+ "       and cust_lvl = 10 "
						+ "       and srt_seq = 0 "
						+ "       and vartn = @addon_id ",mocaVerb),
						new MocaArgument[] {new MocaArgument("mls_id", varNam),
								new MocaArgument("mls_text", rfMlsText), new MocaArgument("addon_id", addonId)});
	}

	/**
	 * The purpose of this method is to modify the variable configuration for a load attributes
	 * @param varNam - name of the load attribute
	 * @param enaFlg - Is the load attribute enabled?
	 * @param visFlg - Is the load attribute visible?
	 * @throws MocaException
	 */
	private void modifyVarConfig(String varNam, int enaFlg, int visFlg, String addonId, String fldTyp) throws MocaException {
		String mocaVerb = "";
		// An empty or null addon id maps to "LES", matching the default used by the readers.
		if (addonId == null || addonId.isEmpty()) {
			addonId = "LES";
		}

		try {
			// Probes les_var_config at cust_lvl 10 for this var_nam and addon; a NotFoundException
			// selects create, otherwise change.
			_moca.executeCommand("[select 'x'"
					+ "    from les_var_config "
					+ "   where var_nam = @var_nam "
					+ "     and appl_id = 'LES'"
					+ "    and frm_id  = 'LES'"
					+ "    and addon_id = @addon_id "
					+ "     and cust_lvl = 10 ]",
							new MocaArgument[] {new MocaArgument("var_nam", varNam), new MocaArgument("addon_id", addonId)});
			mocaVerb = _CHANGE;

		} catch (NotFoundException ex) {
			mocaVerb = _CREATE;
		}

		// ctxt_flg is bound to the same @ena_flg argument, so it always matches the enabled flag
		// that is written.
		_moca.executeCommand(
				String.format(" %s variable configuration "
						+ "     where var_nam = @var_nam "
						+ "       and fld_typ = @fld_typ "
						+ "       and cust_lvl = 10 "
						+ "       and ena_flg = @ena_flg "
						+ "       and vis_flg = @vis_flg "
						+ "       and ctxt_flg = @ena_flg "
						+ "       and addon_id = @addon_id ",mocaVerb), 
						new MocaArgument[] {new MocaArgument("fld_typ", fldTyp), new MocaArgument("var_nam", varNam),
								new MocaArgument("ena_flg", Integer.valueOf(enaFlg)),
								new MocaArgument("vis_flg", Integer.valueOf(visFlg)),
								new MocaArgument("addon_id", addonId)});
	}
}

package com.belberen.wmd.mtfutil;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.session.IFrameworkSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Utility for RF forms that capture user defined inventory attributes
 */
public class CUdia {

	private static final Logger log = Logger.getLogger(CUdia.class);
	
	/**
	 * Per-attribute settings: screen label and field names, the part master column holding its
	 * tracking code, and that code cached per part key.
	 */
	private class Udia {
		String lbl_nam = null;
		String fld_nam = null;
		String prtmst_opt_colnam = null;
		/**
		 * Keyed by prtnum, prt_client_id and wh_id joined by NUL. setupItemConfiguration fills it for every
		 * attribute at once, and nothing here removes entries.
		 */
		Map<String, String> prtmst_opt_colval = new TreeMap<>();
		boolean ena_flg = false; 
		boolean vis_flg = false;
	}

	// reference to framework session obtained from frm logic
	private final IFrameworkSession session;
	/**
	 * The 28 attribute names. Their array order drives the form loops and the stopAfter cut-off in
	 * getUDIAWhereList, while loops over the map use sorted key order.
	 */
	private final String var_nam_array[] = new String[] {"inv_attr_str1", "inv_attr_str2", "inv_attr_str3", "inv_attr_str4",
			"inv_attr_str5", "inv_attr_str6", "inv_attr_str7", "inv_attr_str8", "inv_attr_str9", "inv_attr_str10", 
			"inv_attr_str11", "inv_attr_str12", "inv_attr_str13", "inv_attr_str14", "inv_attr_str15", "inv_attr_str16", 
			"inv_attr_str17", "inv_attr_str18", "inv_attr_int1", "inv_attr_int2", "inv_attr_int3", 
			"inv_attr_int4", "inv_attr_int5", "inv_attr_flt1", "inv_attr_flt2", "inv_attr_flt3", 
			"inv_attr_dte1", "inv_attr_dte2"};
	/**
	 * TreeMap keys iterate in string order, which differs from the array: inv_attr_dte1 comes
	 * before inv_attr_flt1, and inv_attr_str10 before inv_attr_str2.
	 */
	private final Map<String, Udia> var_nam_map;
	
	/**
	 * SimpleDateFormat keeps state while formatting, so one CUdia must not format from several
	 * threads at once.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Stays false unless at least one variable loads with both flags set. Every form method
	 * returns early while it is false.
	 */
	private boolean udiaCaptureNeeded = false;
	
	/**
	 * Construct the object and load the UDIA variable configuration
	 * @param session
	 */
	public CUdia(IFrameworkSession session) {
		this.session = session;
		var_nam_map = new TreeMap<>();
        // Every listed name gets an entry up front. A variable missing from the configuration
        // keeps null names and false flags.
        for (String var_nam : var_nam_array) {
			var_nam_map.put(var_nam, new Udia());
		}
		// Builds a quoted comma list in sorted key order, e.g. 'inv_attr_dte1','inv_attr_dte2',...
		String varlist = "";
		Set<String> keys = var_nam_map.keySet();
		for (String s : keys) {
			String prefix="'";
			if (!varlist.isEmpty())
				prefix = ",'";
			varlist = varlist + prefix + s + "'";
		}
		try {
            // The catch suppresses status -1403 from the command itself, so that status never
            // reaches the MocaException handler below.
            MocaResults rs = this.session.executeDSQL("  get les variable     where varlist=\"" + varlist + "\" catch (-1403)");
			while (rs.next()) {
				String key = rs.getString("var_nam");
				Udia udia = var_nam_map.get(key);
				// Derived names, e.g. inv_attr_str3 gives label LblInv_attr_str3, field
				// UDIA_CAPTURE.inv_attr_str3 and part master column attr_str3.
				udia.lbl_nam = key.replace("inv_attr_", "LblInv_attr_");
				udia.fld_nam = "UDIA_CAPTURE." + key;
				udia.prtmst_opt_colnam = key.replace("inv_attr_", "attr_");
				udia.ena_flg = rs.getBoolean("ena_flg");
				udia.vis_flg = rs.getBoolean("vis_flg");
				// An attribute must be both enabled and visible, or neither; mixed settings are
				// forced off.
				if (udia.ena_flg != udia.vis_flg) {
					log.warn(
							"The MCS variable configuration for User Defined Inventory Attribute '" + key + "' is as "
									+ "follows: ena_flg = " + udia.ena_flg + ", vis_flg = " + udia.vis_flg + 
									". Due to this disparity, the "
									+ "attribute in RF forms will be disabled.");

					udia.ena_flg = false;
					udia.vis_flg = false;
				}
				if (udia.vis_flg && udia.ena_flg) 
					udiaCaptureNeeded = true;
			}
			rs.close(); 
		}
		catch(MocaException e) {
			// Any load failure turns capture off for the whole object, even if some rows were
			// already read.
			log.warn(
				"Unable to load variable configuration for User Defined Inventory Attributes (UDIA). " +
				"UDIA capture will be disabled.");
			udiaCaptureNeeded = false;
		}
	}

	
	/**
	 * Does at least one UDIA attribute need capture?
	 */
 	public boolean isUdiaCaptureNeeded() {
		return udiaCaptureNeeded;
	}

	/**
	 * Get the list of valid var nam keys in this form
	 * @return a copy of the array of valid var nam keys
	 */
	public String[] getVarnamList() {
		// Returns a copy, so callers cannot reorder the array the form loops rely on.
		String return_list[] = new String[var_nam_array.length];
		for (int i=0; i<var_nam_array.length; i++) {
			return_list[i] = var_nam_array[i];
		}
		return return_list;
	}
	
	/**
	 * Get the name of the label field on screen
	 * @param var_nam
	 * @return the name of the label field on screen
	 */
	public String getLabelName(String var_nam) {
		// Callers must pass a name from getVarnamList; the map holds no other keys.
		return var_nam_map.get(var_nam).lbl_nam;
	}
	
	/**
	 * Get the name of the UDIA entry field on screen
	 * @param var_nam
	 * @return the name of the UDIA entry field on screen
	 */
	public String getFieldName(String var_nam) {
		return var_nam_map.get(var_nam).fld_nam;
	}
	
	/**
	 * Is the UDIA enabled?
	 * @param var_nam
	 * @return true if the UDIA is enabled
	 */
	public boolean isEnabled(String var_nam) {
		return var_nam_map.get(var_nam).ena_flg;
	}

	/**
	 * Is the UDIA visible?
	 * @param var_nam
	 * @return true if the UDIA is visible
	 */
	public boolean isVisible(String var_nam) {
		return var_nam_map.get(var_nam).vis_flg;
	}

	/**
	 * Determine if the input UDIA attribute is enabled for input part.
	 * The attribute is enabled when it is visible and the part's tracking
	 * code for it is not 'N'.
	 *  
	 * @param prtnum
	 * @param prt_client_id
	 * @param wh_id
	 * @param var_nam
	 * @return true if the attribute is enabled for the part
	 * @throws MocaException 
	 */
	public boolean isEnabled(String prtnum, String prt_client_id, String wh_id, String var_nam) throws MocaException {
		// Visibility gates this check. A visible attribute is enabled for the part unless the
		// part's tracking code is N.
		boolean ena_flg = this.isVisible(var_nam);
		if (ena_flg) {
			Udia udia = var_nam_map.get(var_nam);
			// On first use for a part, loads and caches the tracking codes of every attribute.
			String itm_cfg_key = this.setupItemConfiguration(prtnum, prt_client_id, wh_id);	   
			String udia_track_code = udia.prtmst_opt_colval.get(itm_cfg_key);
			if (udia_track_code.equals("N"))
				ena_flg = false;
		}
		return ena_flg;
	}
	
	/**
	 * Using part setting, determine if the input UDIA attribute is required for input part.
	 * With an empty var_nam, checks whether any visible attribute is required or tracked.
	 *  
	 * @param prtnum
	 * @param prt_client_id
	 * @param wh_id
	 * @param var_nam
	 * @return true if the attribute is required
	 * @throws MocaException 
	 */
	public boolean isRequired(String prtnum, String prt_client_id, String wh_id, String var_nam) throws MocaException {
		boolean req_flg = false;
		// A non-empty name asks whether that attribute's code is R. An empty name asks whether any
		// visible attribute has code R or T.
		if (var_nam.length() > 0) {
			req_flg = this.isVisible(var_nam);
			if (req_flg) {
				Udia udia = var_nam_map.get(var_nam);
				String itm_cfg_key = this.setupItemConfiguration(prtnum, prt_client_id, wh_id);	   
				String udia_track_code = udia.prtmst_opt_colval.get(itm_cfg_key);
				if (!udia_track_code.equals("R"))
					req_flg = false;
			}
		} else {
			// As no attribute was specified, return enabled for TRK codes as well
			for (String var_nam_arr : var_nam_array) {
				req_flg = this.isVisible(var_nam_arr);
				if (req_flg) {
					Udia udia = var_nam_map.get(var_nam_arr);
					String itm_cfg_key = this.setupItemConfiguration(prtnum, prt_client_id, wh_id);	   
					String udia_track_code = udia.prtmst_opt_colval.get(itm_cfg_key);
					if (udia_track_code.equals("R") || udia_track_code.equals("T")) {
						req_flg = true;
						break;
					}
					req_flg = false;
				}
			}
		}
		return req_flg;
	}
	
	/**
	 * Build the UDIA argument list from the UDIA_CAPTURE fields on screen.
	 * Date values are translated to the standard format.
	 */
	public String getArgumentsList(IDisplay display) throws MocaException {
        // The result looks like " and inv_attr_str1 = 'ABC' and inv_attr_str2 = 'XYZ' " with a
        // trailing space. It is empty when nothing was entered.
        String clause = "";
		if (!this.isUdiaCaptureNeeded()) 
			return clause;
		
		// Iterates in sorted key order, so the clause order differs from getUDIAWhereList.
		Set<String> keys = var_nam_map.keySet();
		for (String var_nam : keys) {
			String value = display.getVariable(var_nam_map.get(var_nam).fld_nam);
			if (value == null) 
				continue; // screen field for this value is not present on this screen
			value = value.trim(); 
			if (value.isEmpty())
				continue;
			// Dates arrive in the form's display format and are translated before going into the
			// clause.
			if (var_nam.startsWith("inv_attr_dte")) {
				value = this.getDateInStandardFormat(var_nam, value);
			}
		   // Quotes are doubled so a value containing ' stays inside its literal.
		   clause = clause + " and " + var_nam + " = '" + escapeQuotes(value) + "'";
		}
		if (!clause.isEmpty())
			clause = clause + " "; 
		return clause;
	}

	/**
	 * This function loads all the UDIA values from the result set into the form
	 * @param display object
	 * @param result-set from which values need to be loaded
	 */
	public void loadFromResultSet(MocaResults rs, IDisplay display) throws MocaException {
		if (!this.isUdiaCaptureNeeded()) 
			return;

		for (String var_nam : var_nam_array)
		{
			String value = "";
			// A null column clears the field. Dates go through yyyyMMddHHmmss and then the form's
			// display format.
			Object object_value = rs.getValue(var_nam);
			if (object_value != null) {
				if (object_value instanceof Date) {
					value = sdf.format((Date)object_value);
				    value = this.getDateInCustomFormat(var_nam, value);
	            } else
		            value = object_value.toString().trim();
			}
	        display.setVariable(var_nam_map.get(var_nam).fld_nam, value);
		}
	}

	/**
	 * Get date in custom format
	 * @param var_nam
	 * @param inp_dte
	 * @return custom date format
	 * @throws MocaException
	 */
	public String getDateInCustomFormat(String var_nam, String inp_dte) throws MocaException {
		String fmt_dte="";
		if (inp_dte == null)
			return fmt_dte;
		inp_dte = inp_dte.trim();
		if (inp_dte.isEmpty())
			return fmt_dte;
		// Formats the date with the display format for this attribute on UDIA_CAPTURE. If
		// formatting fails, the command sets status 2961 with the value and attribute name instead
		// of publishing fmt_dte.
		String cmd = String.format("list rf date formats"
			+ "    where var_nam = '%1$s'"
			+ "      and frm_id = 'UDIA_CAPTURE'"
			+ " | format date"
			+ "    where date = '%2$s'"
			+ "      and fmt_str = @fmt_str catch(@?)"
			+ " | if (@? != 0)"
			+ " {"
			+ "    set return status"
			+ "        where status = 2961"
			+ "          and dteval='%2$s'"
			+ "          and dtenam='%1$s'"
			+ "} else"
			+ " {"
			+ "     publish data"
			+ "        where fmt_dte = @fmt_dte"
			+ " }",
			var_nam, escapeQuotes(inp_dte));
		MocaResults rs = session.executeCommand(cmd);
		// Returns an empty string when no row comes back.
		if (rs.next())
			fmt_dte = rs.getString("fmt_dte");
		return fmt_dte;
	}

	/**
	 * Get date in standard format
	 * @param var_nam
	 * @param fmt_dte date in custom format
	 * @return date in standard format
	 * @throws MocaException
	 */
	public String getDateInStandardFormat(String var_nam, String fmt_dte) throws MocaException {
		String std_dte="";
		if (fmt_dte == null)
			return std_dte;
		fmt_dte = fmt_dte.trim();
		if (fmt_dte.isEmpty())
			return std_dte;
		// The reverse of getDateInCustomFormat: turns the display-format date into the value
		// returned as xlt_date.
		String cmd = String.format("get rf translated date"
			+ "    where date = '%s'"
			+ "      and var_nam = '%s'" 
			+ "      and frm_id  = 'UDIA_CAPTURE'",
			escapeQuotes(fmt_dte), var_nam);
		MocaResults rs = session.executeCommand(cmd);
		if (rs.next())
			std_dte = rs.getString("xlt_date");
		return std_dte;
	}
	/**
	 * Clear the RF form fields
	 */
	public void clearForm(IDisplay display) {
		if (!this.isUdiaCaptureNeeded()) 
			return;

		for (String var_nam : var_nam_array) {
			String fld_nam = this.getFieldName(var_nam);
			display.setVariable(fld_nam, "");
		}
	}

	/**
	 * Clear the RF form fields
	 */
	public void clearForm(IDisplay display, String frmID) {
		if (!this.isUdiaCaptureNeeded()) 
			return;

		for (String var_nam : var_nam_array) {
			// Unlike the one-argument overload, this uses the given form's field names and skips
			// fields that form lacks.
			String fld_nam = frmID + "." + var_nam;
			 IEntryField ef = display.getEntryField(fld_nam);
			 if (ef != null)
				 ef.setText("");
		}
	}

	/**
	 * Setup the form's quantity, inventory id and UDIA values from the result set
	 * @param display object
	 * @param frmID of the form
	 * @param result-set from which values need to be loaded
	 */
	public void setUpFormFromRs(IDisplay display, String frmID, MocaResults rs) {

		if (!this.isUdiaCaptureNeeded()) 
			return;

		display.setVariable(frmID + ".untqty", rs.getString("untqty"));
		display.setVariable(frmID + ".invtid", rs.getString("lodnum"));

		// setup all the string values
		display.setVariable(frmID + ".inv_attr_str1", rs.getString("inv_attr_str1"));
		display.setVariable(frmID + ".inv_attr_str2", rs.getString("inv_attr_str2"));
		display.setVariable(frmID + ".inv_attr_str3", rs.getString("inv_attr_str3"));
		display.setVariable(frmID + ".inv_attr_str4", rs.getString("inv_attr_str4"));
		display.setVariable(frmID + ".inv_attr_str5", rs.getString("inv_attr_str5"));
		display.setVariable(frmID + ".inv_attr_str6", rs.getString("inv_attr_str6"));
		display.setVariable(frmID + ".inv_attr_str7", rs.getString("inv_attr_str7"));
		display.setVariable(frmID + ".inv_attr_str8", rs.getString("inv_attr_str8"));
		display.setVariable(frmID + ".inv_attr_str9", rs.getString("inv_attr_str9"));
		display.setVariable(frmID + ".inv_attr_str10", rs.getString("inv_attr_str10"));
		display.setVariable(frmID + ".inv_attr_str11", rs.getString("inv_attr_str11"));
		display.setVariable(frmID + ".inv_attr_str12", rs.getString("inv_attr_str12"));
		display.setVariable(frmID + ".inv_attr_str13", rs.getString("inv_attr_str13"));
		display.setVariable(frmID + ".inv_attr_str14", rs.getString("inv_attr_str14"));
		display.setVariable(frmID + ".inv_attr_str15", rs.getString("inv_attr_str15"));
		display.setVariable(frmID + ".inv_attr_str16", rs.getString("inv_attr_str16"));
		display.setVariable(frmID + ".inv_attr_str17", rs.getString("inv_attr_str17"));
		display.setVariable(frmID + ".inv_attr_str18", rs.getString("inv_attr_str18"));
		// setup all the Integer values
		 display.setVariable(frmID + ".inv_attr_int1", rs.getString("inv_attr_int1"));
		 display.setVariable(frmID + ".inv_attr_int2", rs.getString("inv_attr_int2"));
		 display.setVariable(frmID + ".inv_attr_int3", rs.getString("inv_attr_int3"));
		 display.setVariable(frmID + ".inv_attr_int4", rs.getString("inv_attr_int4"));
			display.setVariable(frmID + ".inv_attr_int5", rs.getString("inv_attr_int5"));
		// setup all the float values
		 display.setVariable(frmID + ".inv_attr_flt1", rs.getString("inv_attr_flt1"));
		 display.setVariable(frmID + ".inv_attr_flt2", rs.getString("inv_attr_flt2"));
		 display.setVariable(frmID + ".inv_attr_flt3", rs.getString("inv_attr_flt3"));
		// dates are only set when present
		if (!rs.isNull("inv_attr_dte1")) 
			display.setVariable(frmID + ".inv_attr_dte1", rs.getString("inv_attr_dte1"));
		if (!rs.isNull("inv_attr_dte2")) 
			display.setVariable(frmID + ".inv_attr_dte2", rs.getString("inv_attr_dte2"));
	}
	
	/**
	 * Setup the UDIA item configuration
	 * @param prtnum - part num
	 * @param prt_client_id - part client ID
	 * @param wh_id - warehouse ID
	 * @return the key under which the item configuration is cached
	 * @throws MocaException
	 */
	private String setupItemConfiguration(String prtnum, String prt_client_id, String wh_id) throws MocaException
	{
		// The cache key is the three values joined with a NUL separator, so different parts
		// cannot produce the same key.
		String itm_cfg_key = prtnum + "\u0000" + prt_client_id + "\u0000" + wh_id;	   
		// the configuration is cached for all attributes at once, so checking the first one is enough
		Set<String> var_nam_keys = var_nam_map.keySet();
		// Every attribute is filled in one pass below, so a cached entry on the first key means
		// all attributes already hold codes for this part.
		Iterator iterator = var_nam_keys.iterator();
		if (iterator.hasNext()) {
			String var_nam_key = (String) iterator.next();
			Udia udia = var_nam_map.get(var_nam_key);
			// if the item configuration is already set up for this part, then return
			if (udia.prtmst_opt_colval.containsKey(itm_cfg_key))
				return itm_cfg_key;
		}
		// prtnum does not exist in our local list - get it and populate our list
		// prepare the select clause
		String select_clause = "";
		for (String var_nam_key : var_nam_keys) {
			if (var_nam_map.get(var_nam_key).prtmst_opt_colnam == null)
				continue;
			if (!select_clause.isEmpty())
				select_clause = select_clause + ", ";
			// Selects one attr_ column per configured attribute in sorted key order, e.g. attr_dte1,
			// attr_dte2, attr_flt1...
			select_clause = select_clause + var_nam_map.get(var_nam_key).prtmst_opt_colnam;
		}

		// run select to get the tracking codes of all the attributes for the input part
		String cmd = String.format("[select %s"
			+ "   from prtmst_view"
			+ "  where prtnum = '%s'"
			+ "    and prt_client_id = '%s'"
			+ "    and wh_id = '%s']",
			select_clause, escapeQuotes(prtnum), escapeQuotes(prt_client_id), escapeQuotes(wh_id));
		MocaResults rs = session.executeCommand(cmd);
		rs.next();
		// load all the results from the result-set into our instance array
		for (String var_nam_key : var_nam_keys)
		{
			Udia udia = var_nam_map.get(var_nam_key);				
			String prtmst_opt_colval = udia.prtmst_opt_colnam == null ? null : rs.getString(udia.prtmst_opt_colnam);
			// Every attribute gets an entry for this key, holding whatever the column returned,
			// or null when the attribute has no configured column.
			udia.prtmst_opt_colval.put(itm_cfg_key, prtmst_opt_colval);
		}
		rs.close();
		return itm_cfg_key;
	}

	/**
	 * Double single quotes so a value stays inside its quoted literal
	 */
	private static String escapeQuotes(String value) {
		// Null passes through unchanged; O'Brien becomes O''Brien.
		return value == null ? null : value.replace("'", "''");
	}
	
    /**
     * Get the WHERE used in other MTF calls
     * @param display object
     * @param frmID of the enclosing form
     * @param convDate  add a to_date conversion when passing the string value of a date to the select logic
     * @param stopAfter var_nam after which no more attributes are added
     * @return WHERE clause in the format
     * @throws MocaException
     */
	public String getUDIAWhereList(IDisplay display, String frmID, Boolean convDate, String stopAfter) throws MocaException {
        String clause = "";
        // the WHERE clause we are looking for is and inv_attr_str1 = 'ABC' and inv_attr_str2 = 'XYZ' etc.
		for (String var_nam : var_nam_array) {
			String value = display.getVariable(frmID + "." + var_nam);
			if (value == null) 
				continue; // screen field for this value is not present on this screen
			value = value.trim(); // remove spaces left and right
			if (value.isEmpty())
				continue;
			if (var_nam.startsWith("inv_attr_dte")) {
				value = this.getDateInStandardFormat(var_nam, value);
			}
			// make the where clause
			if (convDate && var_nam.startsWith("inv_attr_dte")) {
				// wrap the date in a to_date conversion
				clause = clause + " and " + var_nam + " = to_date('" + escapeQuotes(value) + "')";
			}
			else
				clause = clause + " and " + var_nam + " = '" + escapeQuotes(value) + "'";
			// The stop check runs after the value is added, so the stopAfter attribute itself is
			// included. An empty or absent stopAfter field is skipped by the continue above and
			// does not end the loop.
			if (stopAfter != null && stopAfter.equals(var_nam)) {
				break;
			}
		}
		if (!clause.isEmpty())
			clause = clause + " "; // append a trailing space
		return clause;
	}

	/**
	 * Get the WHERE used in other MTF calls
	 * @param display object
	 * @param frmID of the enclosing form
	 * @param convDate  add a to_date conversion when passing the string value of a date to the select logic
	 * @return WHERE clause in the format
	 * @throws MocaException
	 */
	public String getUDIAWhereList(IDisplay display, String frmID, Boolean convDate) throws MocaException {
		return this.getUDIAWhereList(display, frmID, convDate, null);
	}

	/**
	 * Setup the UDIA display after getting UDIA values in the case transfer command
	 * @param display object
	 * @param result-set from which values need to be loaded
     * @param result <code>boolean[]</code> set to whether any field is enabled [0] and visible [1]
	 */
	public void loadUdiaDisplayForCaseTransfer(IDisplay display, MocaResults rs, boolean[] result) throws MocaException {

		// Fetched from the session's global object map only when a date column is met, and at most
		// once per call.
		CWmdMtfUtil wmdMtf = null;
		// Both slots are cleared before the early return, so callers get false when capture is
		// off. The array needs at least two elements.
		result[0] = false;
		result[1] = false;
		
		if (!this.isUdiaCaptureNeeded()) 
			return;

		boolean partialflg = false;
		// Fields accept input only when the partial flag is 1; otherwise tracked attributes are
		// shown but not enabled.
		String val = display.getVariable("UNDIR_CASE_TRANSFER.partialflg");
		if (val != null && val.equals("1"))
			partialflg = true;
		
		for (String col : var_nam_array)
		{
			String text = "";
			boolean ena_flg = false;
			boolean vis_flg = false;
			boolean req_flg = false;
			// The tracking-code column drops the inv_ prefix, so inv_attr_str1 reads attr_str1.
			// Code N leaves the field hidden and disabled.
			String trk_cod = rs.getString(col.replaceFirst("inv_", ""));
			if (!trk_cod.equals("N"))  {
				if (partialflg) 
					ena_flg = true;
				vis_flg = true;				
			}

			// The value column may be absent or null; the field then shows empty text.
			if (rs.containsColumn(col) && !rs.isNull(col))
			{
				MocaType type = rs.getColumnType(col);
				if (type == MocaType.INTEGER)
					text = "" + rs.getInt(col);
				else if (type == MocaType.DOUBLE)
					text = "" + rs.getDouble(col);
				else if (type == MocaType.DATETIME) {
					// get handle to wmdmtf object once per call
					if (wmdMtf == null) 
						wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
					Date dte = rs.getDateTime(col);
					text = sdf.format(dte);
					text = wmdMtf.getDateInCustomFormat(col, text, "UNDIR_CASE_TRANSFER");
				}
				else
					text = rs.getString(col);
				if (text == null)
					text = "";
			}

			IEntryField ef = display.getEntryField("UDIA_DISPLAY." + col);
			ef.setEnabled(ena_flg);
			ef.setVisible(vis_flg);
			// Entry is never required on this display.
			ef.setEntryRequired(req_flg);
			ef.setText(text);
			if (ena_flg)
				result[0] = true;
			if (vis_flg)
				result[1] = true;
		}
	}
	
	/**
	 * Setup the UDIA display after getting UDIA values in the transfer command
	 * @param display object
	 * @param result-set from which values need to be loaded
     * @param result <code>boolean[]</code> set to whether any field is enabled [0] and visible [1]
	 */
	public void loadUdiaDisplayForTransfer(IDisplay display, MocaResults rs, boolean[] result) throws MocaException {

		CWmdMtfUtil wmdMtf = null;
		result[0] = false;
		result[1] = false;
				
		if (!this.isUdiaCaptureNeeded()) 
			return;

		boolean partialflg = false;
		// Same steps as the case transfer version, but it reads the UNDIR_TRANSFER flag and
		// formats dates for UNDIR_TRANSFER.
		String val = display.getVariable("UNDIR_TRANSFER.partialflg");
		if (val != null && val.equals("1"))
			partialflg = true;
		
		for (String col : var_nam_array)
		{
			String text = "";
			boolean ena_flg = false;
			boolean vis_flg = false;
			boolean req_flg = false;
			String trk_cod = rs.getString(col.replaceFirst("inv_", ""));
			if (!trk_cod.equals("N"))  {
				if (partialflg) 
					ena_flg = true;
				vis_flg = true;				
			}

			if (rs.containsColumn(col) && !rs.isNull(col))
			{
				MocaType type = rs.getColumnType(col);
				if (type == MocaType.INTEGER)
					text = "" + rs.getInt(col);
				else if (type == MocaType.DOUBLE)
					text = "" + rs.getDouble(col);
				else if (type == MocaType.DATETIME) {
					// get handle to wmdmtf object once per call
					if (wmdMtf == null) 
						wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
					Date dte = rs.getDateTime(col);
					text = sdf.format(dte);
					text = wmdMtf.getDateInCustomFormat(col, text, "UNDIR_TRANSFER");
				}
				else
					text = rs.getString(col);
				if (text == null)
					text = "";
			}

			IEntryField ef = display.getEntryField("UDIA_DISPLAY." + col);
			ef.setEnabled(ena_flg);
			ef.setVisible(vis_flg);
			ef.setEntryRequired(req_flg);
			ef.setText(text);
			if (ena_flg)
				result[0] = true;
			if (vis_flg)
				result[1] = true;
		}
	}
	
}

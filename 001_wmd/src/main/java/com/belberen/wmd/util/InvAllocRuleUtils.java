package com.belberen.wmd.util;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.exceptions.InvalidArgumentException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class contains methods used by criteria-packages to evaluate inventory.
 */
public class InvAllocRuleUtils {
	
	/**
	 * The list of inventory attributes used in the inventory match criteria.
	 */
	private static final String[] _CHECK_ATTRS = {
			"lotnum", "sup_lotnum", "orgcod", "revlvl", "mandte", "expire_dte",
			"rttn_id", 
			"inv_attr_str1", "inv_attr_str2", "inv_attr_str3", "inv_attr_str4",
			"inv_attr_str5", "inv_attr_str6", "inv_attr_str7", "inv_attr_str8",
			"inv_attr_str9", "inv_attr_str10", "inv_attr_str11", "inv_attr_str12",
			"inv_attr_str13", "inv_attr_str14", "inv_attr_str15", "inv_attr_str16",
			"inv_attr_str17", "inv_attr_str18",
			"inv_attr_int1", "inv_attr_int2", "inv_attr_int3", "inv_attr_int4",
			"inv_attr_int5", 
			"inv_attr_flt1", "inv_attr_flt2", "inv_attr_flt3",
			"inv_attr_dte1", "inv_attr_dte2"
	};
	
	/**
	 * Get the list of inventory attributes used by criteria packages
	 * @return
	 * A list of inventory attributes used by criteria packages
	 */
	public static String[] getCheckAttrs() {
		String[] ret_value = new String[_CHECK_ATTRS.length];
		for (int i = 0; i < _CHECK_ATTRS.length; i++) {
			ret_value[i] = _CHECK_ATTRS[i];
		}
		return ret_value;
	}
	
	/**
	 * Build a where clause that will compare inventory values to the current
	 * row in the specified result set.
	 * @param sb
	 * All where-clause components will be added to this string-builder
	 * @param res
	 * The result set that holds rows of criteria-package records
	 * @param include_if_null
	 * Indicates whether or not the where clause includes comparisons with null
	 * values.  If true, the where-clause will include restrictions such as
	 * "and lotnum is null".  If false, then only non-null values will be 
	 * compared.
	 * @param dte_fmt
	 * A flag that indicates whether to build all date values in the format
	 * yyyyMMddHHmmss.  If false, then build using the MOCA function
	 * to_date(..).
	 * @throws MocaException
	 */
	public static void getWhereClause(StringBuilder sb, MocaResults res, 
			boolean include_if_null, boolean dte_fmt) throws MocaException {
		
		for (String field_name : _CHECK_ATTRS) {
			if (res.containsColumn(field_name)) {
				boolean is_null = res.isNull(field_name);
				if (include_if_null || (!is_null)) {
					sb.append(" and ");
					sb.append(field_name);
					if (is_null) {
						sb.append(" is null");
					} else {
						sb.append(" = ");
	
						MocaType type = getType(field_name);
						
						if (type == MocaType.STRING) {
							sb.append("'");
							sb.append(res.getString(field_name).replace("'", "''"));
							sb.append("'");
						} else if (type == MocaType.DATETIME) {
							if (!dte_fmt) {
								sb.append("to_date('");
								Date d = res.getDateTime(field_name);
								SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
								sb.append(sdf.format(d));
								sb.append("', '");
								sb.append("YYYYMMDDHH24MISS");
								sb.append("')");
							} else {
								sb.append("'");
								Date d = res.getDateTime(field_name);
								SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
								sb.append(sdf.format(d));
								sb.append("'");
							}
						} else {
							Object o = res.getValue(field_name);
							sb.append(o.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Get the data type of the given field name from inventory
	 * @param field_name
	 * The name of an inventory field
	 * @return
	 * The data type of the given field name
	 */
	public static MocaType getType(String field_name) {
		if (
				field_name.startsWith("inv_attr_str")
				||
				field_name.equals("lotnum")
				||
				field_name.equals("sup_lotnum")
				||
				field_name.equals("orgcod")
				||
				field_name.equals("revlvl")
				||
				field_name.equals("rttn_id")
				) {
			return MocaType.STRING;
		} else if (
				field_name.startsWith("inv_attr_int")
				) {
			return MocaType.INTEGER;
		} else if (
				field_name.startsWith("inv_attr_flt")
				) {
			return MocaType.DOUBLE;
		} else if (
				field_name.equals("expire_dte")
				||
				field_name.startsWith("inv_attr_dte")
				||
				field_name.equals("mandte")
				) {
			return MocaType.DATETIME;
		} else {
			return MocaType.UNKNOWN;
		}
	}
	
	/**
	 * Add a sql where-criteria to the given string builder using the 
	 * information in the given alloc_rule_dtl result set, which were
	 * retrieved using a package criteria rule header row.
	 * @param sb
	 * This string builder will contain the completed where-criteria after
	 * the function completes.  The string will begin with a space and will
	 * later be appended to this method in order to complete a full sql 
	 * statement.
	 * @param inv
	 * The inventory passed to the criteria rule
	 * @param rule
	 * The result set row that contains a criteria rule
	 */
	public static void addRule(StringBuilder sb, MocaResults inv, MocaResults rule) {
		String lhs = "";
		String grpopr = rule.getString("grpopr");
		String field_name = rule.getString("field_name");
		String operator = rule.getString("operator");
		String rhs = rule.getString("value");
		grpopr = (grpopr == null) ? "" : grpopr.trim();
		field_name = (field_name == null) ? "" : field_name.trim();
		operator = (operator == null) ? "" : operator.trim();
		rhs  = (rhs == null) ? "" : rhs.trim();
		if (field_name.isEmpty()) {
			operator = "";
			rhs = "";
		} else if (operator.equals("MAX COUNT")) {
			lhs = "1";
			operator = "=";
			rhs = "1";
		} else {
			MocaType type = getType(field_name);
			
			//
			// Work the left hand side
			//
			if (inv == null) {
				if (type == MocaType.STRING) {
					lhs = "upper(" + field_name + ")";
				} else {
					lhs = field_name;
				}
			} else {
				if (inv.isNull(field_name)) {
					lhs = "null";
				} else if (type == MocaType.STRING) {
					lhs = "'" + inv.getString(field_name).toUpperCase().replace("'", "''") + "'";
				} else if (type == MocaType.DATETIME) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					lhs = "to_date('" + sdf.format(inv.getDateTime(field_name))+ "', '" + "YYYYMMDDHH24MISS" + "')";
				} else if (type == MocaType.INTEGER) {
					lhs = "" + inv.getInt(field_name);
				} else {
					lhs = "" + inv.getDouble(field_name);
				}
			}
			
			//
			// Work the right hand side
			//
			if (operator.equals("BETWEEN") || operator.equals("IN") || operator.equals("NOT IN")) {
				//
				// Use as is
				//
			} else if (type == MocaType.STRING) {
				rhs  = "'" + rhs.toUpperCase().replace("'", "''") + "'";
			} else if (type == MocaType.DATETIME) {
				rhs  = "to_date('" + rhs.replace("'", "''") + "', '" + "YYYYMMDDHH24MISS" + "')";
			} else {
				//
				// Use as is
				//
			}
		}
		
		//
		// Create the builder portion
		//
		if (operator.equals("IS NULL") || operator.equals("IS NOT NULL")) {
			sb.append(String.format(" %s %s %s", grpopr, lhs, operator));
		} else {
			sb.append(String.format(" %s %s %s %s", grpopr, lhs, operator, rhs));
		}
	}
	
	/**
	 * Builds a comma-delimited list of column names for use in a sql "select" 
	 * statement.
	 * @param tblnam
	 * If not null or blank, then the given table name will prefix all columns 
	 * contained in the list.
	 * @return
	 * A comma-delimited list of inventory columns useful for a sql "select"
	 * statement. 
	 */
	public static String getColumnList(String tblnam) {
		tblnam = (tblnam == null || tblnam.trim().isEmpty()) ? "" : tblnam.trim() + ".";
		StringBuilder sb = new StringBuilder();
		for (String field_name : _CHECK_ATTRS) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			if (tblnam.length() > 0) {
				sb.append(tblnam);
			}
			sb.append(field_name);
		}
		return sb.toString();
	}
	
	/**
	 * Create a new result set, fully loaded with data type-appropriate columns
	 * @param moca
	 * The current MOCA context
	 * @return
	 * A new, empty result set schemed to hold criteria package records.
	 */
	public static EditableResults createEditableResults(MocaContext moca) {
		EditableResults er = moca.newResults();
		for (String field_name : _CHECK_ATTRS) {
			MocaType type = getType(field_name);
			er.addColumn(field_name,  type);
		}
		return er;
	}
	
	/**
	 * Set the value on the current row in the given result set
	 * @param to
	 * The result set that contains rows of criteria package records
	 * @param lotnum
	 * @param sup_lotnum
	 * @param orgcod
	 * @param revlvl
	 * @param mandte
	 * @param expire_dte
	 * @param rttn_id
	 * @param inv_attr_str1
	 * @param inv_attr_str2
	 * @param inv_attr_str3
	 * @param inv_attr_str4
	 * @param inv_attr_str5
	 * @param inv_attr_str6
	 * @param inv_attr_str7
	 * @param inv_attr_str8
	 * @param inv_attr_str9
	 * @param inv_attr_str10
	 * @param inv_attr_str11
	 * @param inv_attr_str12
	 * @param inv_attr_str13
	 * @param inv_attr_str14
	 * @param inv_attr_str15
	 * @param inv_attr_str16
	 * @param inv_attr_str17
	 * @param inv_attr_str18
	 * @param inv_attr_int1
	 * @param inv_attr_int2
	 * @param inv_attr_int3
	 * @param inv_attr_int4
	 * @param inv_attr_int5
	 * @param inv_attr_flt1
	 * @param inv_attr_flt2
	 * @param inv_attr_flt3
	 * @param inv_attr_dte1
	 * @param inv_attr_dte2
	 */
	public static void setValues(EditableResults to, 
			String lotnum, String sup_lotnum, 
			String orgcod, String revlvl, 
			Date mandte, Date expire_dte,
			String rttn_id, 
			String inv_attr_str1, String inv_attr_str2, String inv_attr_str3, String inv_attr_str4, 
			String inv_attr_str5, String inv_attr_str6, String inv_attr_str7, String inv_attr_str8,
			String inv_attr_str9, String inv_attr_str10, String inv_attr_str11, String inv_attr_str12, 
			String inv_attr_str13, String inv_attr_str14, String inv_attr_str15, String inv_attr_str16, 
			String inv_attr_str17, String inv_attr_str18, 
			Integer inv_attr_int1, Integer inv_attr_int2, Integer inv_attr_int3, Integer inv_attr_int4, 
			Integer inv_attr_int5, 
			Double inv_attr_flt1, Double inv_attr_flt2, Double inv_attr_flt3,
			Date inv_attr_dte1, Date inv_attr_dte2) {
		to.setStringValue("lotnum", lotnum);
		to.setStringValue("sup_lotnum", sup_lotnum);
		to.setStringValue("orgcod", orgcod);
		to.setStringValue("revlvl", revlvl);
		to.setDateValue("mandte", mandte);
		to.setDateValue("expire_dte", expire_dte);
		to.setStringValue("rttn_id", rttn_id);
		to.setStringValue("inv_attr_str1", inv_attr_str1);
		to.setStringValue("inv_attr_str2", inv_attr_str2);
		to.setStringValue("inv_attr_str3", inv_attr_str3);
		to.setStringValue("inv_attr_str4", inv_attr_str4);
		to.setStringValue("inv_attr_str5", inv_attr_str5);
		to.setStringValue("inv_attr_str6", inv_attr_str6);
		to.setStringValue("inv_attr_str7", inv_attr_str7);
		to.setStringValue("inv_attr_str8", inv_attr_str8);
		to.setStringValue("inv_attr_str9", inv_attr_str9);
		to.setStringValue("inv_attr_str10", inv_attr_str10);
		to.setStringValue("inv_attr_str11", inv_attr_str11);
		to.setStringValue("inv_attr_str12", inv_attr_str12);
		to.setStringValue("inv_attr_str13", inv_attr_str13);
		to.setStringValue("inv_attr_str14", inv_attr_str14);
		to.setStringValue("inv_attr_str15", inv_attr_str15);
		to.setStringValue("inv_attr_str16", inv_attr_str16);
		to.setStringValue("inv_attr_str17", inv_attr_str17);
		to.setStringValue("inv_attr_str18", inv_attr_str18);
		if (inv_attr_int1 != null) {
			to.setIntValue("inv_attr_int1", inv_attr_int1);
		}
		if (inv_attr_int2 != null) {
			to.setIntValue("inv_attr_int2", inv_attr_int2);
		}
		if (inv_attr_int3 != null) {
			to.setIntValue("inv_attr_int3", inv_attr_int3);
		}
		if (inv_attr_int4 != null) {
			to.setIntValue("inv_attr_int4", inv_attr_int4);
		}
		if (inv_attr_int5 != null) {
			to.setIntValue("inv_attr_int5", inv_attr_int5);
		}
		if (inv_attr_flt1 != null) {
			to.setDoubleValue("inv_attr_flt1", inv_attr_flt1);
		}
		if (inv_attr_flt2 != null) {
			to.setDoubleValue("inv_attr_flt2", inv_attr_flt2);
		}
		if (inv_attr_flt3 != null) {
			to.setDoubleValue("inv_attr_flt3", inv_attr_flt3);
		}
		to.setDateValue("inv_attr_dte1", inv_attr_dte1);
		to.setDateValue("inv_attr_dte2", inv_attr_dte2);
	}
	
	/**
	 * Run the given criteria rule against a row in an inventory result set,
	 * and return either the name of the first inventory attribute that failed
	 * the criteria rule, or return a null value if no inventory fields
	 * fail the criteria rule
	 * @param moca
	 * The current MOCA context
	 * @param pck
	 * The result set that contains criteria rules created using 
	 * getColumnList(null), getCheckAttrs()
	 * @param inv
	 * The result set that contains inventory data, created using 
	 * getColumnList(tblname)
	 * @return
	 * A null value if the criteria is satisfied for all fields, otherwise the
	 * name of the first inventory field that fails (an empty string for
	 * complex rules).
	 * @throws MocaException 
	 */
	public static String match(MocaContext moca, MocaResults pck, MocaResults inv) throws MocaException {
		//
		// If the current criteria row is a simple-mode rule
		//
		int cplx_flg = pck.getInt("cplx_flg");
		if (cplx_flg == 0) {
			//
			// Return the results of the comparison; method must return the
			// name of the first inventory attribute that fails the test
			//
			return InvAllocRuleUtils.compare(pck, inv, true);
		}
		
		//
		// Get all of the rule-details for the current package's rule-name and
		// warehouse
		//
		String buffer =
				"[select *" +
				"   from alloc_rule_dtl" +
				"  where rule_nam = @rule_nam" +
				"    and wh_id = @wh_id" +
				"  order by seqnum asc" +
				"]";
		MocaResults res = moca.executeCommand(buffer,
				new MocaArgument("rule_nam", pck.getString("rule_nam")),
				new MocaArgument("wh_id", pck.getString("wh_id")));
		
		//
		// Create a where-clause that exactly matches the current inventory to
		// the criteria, including all null-fields
		//
		StringBuilder sb = new StringBuilder();
		while (res.next()) {
			InvAllocRuleUtils.addRule(sb, inv, res);
		}
		
		//
		// Determine if the result set returns a row under this new where clause
		//
		buffer = String.format("[select 1" +
				"   from dual" +
				"  where (%s)]" +
				" catch(-1403)", 
				sb.toString());
		res = moca.executeCommand(buffer);

		//
		// Return based on whether we found a row
		//
		if (res.getRowCount() == 0) {
			return "";
		} else {
			return null;
		}
	}

	/**
	 * Compare the field values of each record in the two given result sets.
	 * The first parameter is used as a criteria reference; the second parameter
	 * represents inventory records.  Compare each field in the lhs with its
	 * match in the rhs.  The criteria is satisfied if all fields compare
	 * exactly, or if a field in the lhs is null.
	 * @param lhs
	 * Reference results, including its null fields, built using 
	 * createEditableResults()
	 * @param rhs
	 * Results that need to be compared to the reference (left-hand-side) result
	 * set record, built using createEditableResults()
	 * @param ignore_null_lhs
	 * If true, then values are ignored when the reference record contains a
	 * null value in that column.
	 * @return
	 * The first field in the rhs results that doesn't compare, based on the lhs.
	 * If all fields compare, then return null.
	 */
	public static String compare(MocaResults lhs, MocaResults rhs, boolean ignore_null_lhs) {
		for (String field_name : _CHECK_ATTRS) {
			boolean lhsIsNull = lhs.isNull(field_name);
			if (!lhsIsNull || !ignore_null_lhs) {
				boolean rhsIsNull = rhs.isNull(field_name);
				if (!lhsIsNull || !rhsIsNull) {
					if (lhsIsNull || rhsIsNull) {
						//
						// different null-zero states
						//
						return field_name;
					}
					if (getType(field_name).equals(MocaType.STRING)) {
						//
						// Always ignore case; a "----" value in the rhs for
						// the lot, origin, revision and rotation fields
						// matches any value
						//
						String lStr = lhs.getString(field_name);
						String rStr = rhs.getString(field_name);
						if (!(rStr.equals("----") 
								&& (field_name.equals("lotnum")
									|| field_name.equals("sup_lotnum")
									|| field_name.equals("orgcod")
									|| field_name.equals("revlvl")
									|| field_name.equals("rttn_id")
									)
								)
								&& !lStr.equalsIgnoreCase(rStr)) {
							return field_name;
						}
					} else {
						//
						// All other data-type comparisons are exact
						//
						Object lhsValue = lhs.getValue(field_name);
						Object rhsValue = rhs.getValue(field_name);
						if (!lhsValue.equals(rhsValue)) {
							return field_name;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Copy the inventory values of the given fully-populated result set
	 * into the inventory fields on the given new row of the given, empty
	 * result set.
	 * @param to
	 * An empty result set with inventory fields
	 * @param from
	 * A fully-populated result set with inventory fields
	 */
	public static void copy(EditableResults to, MocaResults from) {
		for (String field_name : _CHECK_ATTRS) {
			if (from.containsColumn(field_name) && !from.isNull(field_name)) {
				MocaType type = getType(field_name);
				
				if (type == MocaType.STRING) {
					to.setStringValue(field_name, from.getString(field_name));
				} else if (type == MocaType.INTEGER) {
					to.setIntValue(field_name, from.getInt(field_name));
				} else if (type == MocaType.DOUBLE) {
					to.setDoubleValue(field_name, from.getDouble(field_name));
				} else if (type == MocaType.DATETIME) {
					to.setDateValue(field_name, from.getDateTime(field_name));
				}
			}
		}
	}

	/**
	 * Parse a date that is in the format yyyyMMddHHmmss
	 * @param dte
	 * The date to parse.
	 * @return
	 * The parsed date.
	 * @throws MocaException
	 */
	public static Date parseDate(String dte) throws MocaException {
		dte = (dte == null) ? "" : dte.trim();
		if (dte.length() == 0) {
			return null;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			return sdf.parse(dte);
		} catch (ParseException e) {
			String msg = String.format("Error parsing date from '%s'. %s.", dte, e.getMessage());
			throw new MocaException(13, msg);
		}
	}
	
	/**
	 * Write the values of known inventory columns to a string buffer.
	 * @param sb
	 * The buffer to which values are written.
	 * @param res
	 * A result set with current inventory values.
	 */
	public static void enumerate(StringBuilder sb, MocaResults res) {
		for (String field_name : _CHECK_ATTRS) {
			MocaType type = getType(field_name);
			
			sb.append("    ");
			sb.append(field_name);
			sb.append(", ");
			sb.append(type);
			sb.append(": ");

			if (!res.containsColumn(field_name)) {
				sb.append(" (column does not exist in the result set)");
			} else if (res.isNull(field_name)) {
				sb.append(" (column value is null)");
			} else if (type == MocaType.STRING) {
				sb.append("'");
				sb.append(res.getString(field_name));
				sb.append("'");
			} else if (type == MocaType.INTEGER) {
				sb.append(res.getInt(field_name));
			} else if (type == MocaType.DOUBLE) {
				sb.append(res.getDouble(field_name));
			} else if (type == MocaType.DATETIME) {
				Date d = res.getDateTime(field_name);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				sb.append(sdf.format(d));
			} else {
				sb.append(" (unknown data type)");
			}
			sb.append("\n");
		}
	}

	/**
	 * Overwrite the value of the given inventory field with the given
	 * value.  Cast the new value depending on the data type of the field
	 * into which the value will be set.
	 * @param res
	 * The result set that contains inventory values.
	 * @param field_name
	 * The name of the inventory field into which the new value is placed.
	 * @param value
	 * The new value.
	 * @throws MocaException
	 * Thrown if the object cannot be cast to the type that is required
	 * by the inventory.
	 */
	public static void setValue(EditableResults res, String field_name, Object value) throws MocaException {
		//
		// If the column doesn't exist in the result set, then don't do anything
		//
		if (!res.containsColumn(field_name)) {
			return;
		}

		//
		// Get the field's data type
		//
		MocaType type = getType(field_name);
		
		//
		// Set the value according to the data type
		//
		if (type == MocaType.STRING) {
			String s = null;
			if (value != null) {
				s = ((String)value).trim();
			}
			if ((s != null) && s.isEmpty()) {
				s = null;
			}
			res.setStringValue(field_name, s);
		} else if (type == MocaType.INTEGER) {
			res.setIntValue(field_name, (Integer)value);
		} else if (type == MocaType.DOUBLE) {
			res.setDoubleValue(field_name, (Double)value);
		} else if (type == MocaType.DATETIME) {
			Date d;
			if (value == null) {
				d = null;
			} else if (value instanceof String) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					d = sdf.parse((String)value);
				} catch (ParseException e) {
					String msg = String.format("Error parsing date from argument %s, value = %s.", field_name, value.toString());
					throw new MocaException(13, msg);
				}
			} else if (value instanceof Date) {
				d = (Date) value;
			} else {
				throw new InvalidArgumentException(field_name, field_name);
			}
			res.setDateValue(field_name, d);
		} else {
			throw new InvalidArgumentException(field_name, field_name);
		}
	}
}

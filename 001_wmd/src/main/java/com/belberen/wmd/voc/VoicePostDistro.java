/*
 * Splits the inventory details of one load so that each resulting detail holds an equal unit
 * quantity and one catch quantity taken from the device context. The method checks its arguments,
 * reads the named details, sums their unit quantities and counts the catch values stored for the
 * device, then checks that the quantities divide evenly. For each detail it copies the invdtl,
 * invhld and invmov rows under new detail numbers until only one share is left, then updates the
 * original row. Each new or updated detail pops one catch value, so the order of the pops decides
 * which weight lands on which detail.
 */
package com.belberen.wmd.voc;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

import java.util.HashMap;
import java.util.Map;

public class VoicePostDistro {
	//Moca Context
	private final MocaContext _moca = MocaUtils.currentContext();

	/**
	 * Splits the distro details of a load into details of equal unit
	 * quantity, one per catch quantity in the device context.
	 *
	 * @param lodnum
	 * @param dtlnum
	 * @param putID
	 * @param wh_id
	 * @param devcod
	 * @return
	 * @throws Exception 
	 */
	public MocaResults execVoicePostDistro(String lodnum, String dtlnum,
			String putID, String wh_id, String devcod) throws Exception {
		
		// Each of the five arguments must be non-null and not blank; a value of only spaces counts
		// as missing.
		if(lodnum == null || lodnum.trim().length() == 0)
			throw new MissingArgumentException("lodnum");
		
		if(dtlnum == null || dtlnum.trim().length() == 0)
			throw new MissingArgumentException("dtlnum");
		
		if(putID == null || putID.trim().length() == 0)
			throw new MissingArgumentException("putID");
		
		if(wh_id == null || wh_id.trim().length() == 0)
			throw new MissingArgumentException("wh_id");
		
		if(devcod == null || devcod.trim().length() == 0)
			throw new MissingArgumentException("devcod");

		MocaResults rs = new SimpleResults();

		//distro detail number may contain comma
		Map<String, Object> invArgs = new HashMap<String, Object>();
		invArgs.put("lodnum", lodnum);
		// dtlnum may be a comma-separated list; bindInList adds one bind variable per item to
		// invArgs and returns the matching placeholder text for the IN clause.
		String dtlnumList = bindInList(dtlnum, "dtlnum_", invArgs);
		rs = _moca.executeCommand(" [select * from inventory_view" + 
				"    where lodnum = @lodnum" + 
				"     and dtlnum in (" + dtlnumList
				+ ")]", invArgs);
		// total_untqty sums every detail read, and the catch count must divide it.
		int total_untqty = 0;
		String prtnum = ""; //string for logging
		
		//Map for dtlnum, untqty
		Map<String, Integer> mapDtlUntqty = new HashMap<String, Integer>(rs.getRowCount());
		//untqty for each detail in record set
		while (rs.next()) {
			// Unit quantities are kept per detail number, because each detail is split on its own
			// below; prtnum keeps only the last row's part and is used just in the trace.
			mapDtlUntqty.put(rs.getString("dtlnum"), rs.getInt("untqty"));
			total_untqty += rs.getInt("untqty");
			prtnum = rs.getString("prtnum");
		}
		//get catch number parameter
		Map<String, Object> catchArgs = new HashMap<String, Object>();
		// The variable name is built from putID in the same way as for the pops below, so the
		// count matches the values that will be popped.
		catchArgs.put("dev_varnam", putID + "_catch_qty");
		catchArgs.put("devcod", devcod);
		catchArgs.put("wh_id", wh_id);
		// Counted for this device and warehouse only, matching the pops below.
		rs = _moca.executeCommand("[select count('x') catch_num" + 
				"    from device_context   where dev_varnam = @dev_varnam" +
				"     and devcod = @devcod and wh_id = @wh_id]",
				catchArgs);
		rs.next();
		int catch_num = rs.getInt("catch_num");
		
		// With no stored catch values nothing is split and the count result set is returned.
		if(catch_num > 0){
			// For example, a total of 12 with 4 catches gives 3 units per detail, while a total of
			// 10 with 4 catches is rejected.
			if(total_untqty % catch_num != 0){
				throw new MocaException(WMDErrors.eINT_UNMATCHED_CATCH_QTY);
			}
			
			int qtyPerDetail = total_untqty / catch_num;//how many untqty we want to put in each detail
			
			// Each detail must also divide evenly, so that one catch goes to each new detail.
			for(int dtlUntqty : mapDtlUntqty.values()) {
				// Even when the total divides, each detail must divide too: details of 6 and 6
				// with a share of 3 pass, but 5 and 7 fail.
				if(dtlUntqty % qtyPerDetail != 0){
					throw new MocaException(WMDErrors.eINT_UNMATCHED_CATCH_QTY);
				}
			}
			
			_moca.trace("split untqty of " + prtnum + " in detail " + dtlnum 
					+ " into " + catch_num + " with each has unit quantity "
					+ " of " + qtyPerDetail);
			
			//iterate through mapDtlUntqty Map to put those untqty into each detail
			for(String dtlnum_each : mapDtlUntqty.keySet()) {
				int untqty = mapDtlUntqty.get(dtlnum_each);
				// Each pass peels off one share, so a detail of 6 with a share of 3 makes one new
				// detail and leaves 3 on the original.
				while(untqty > qtyPerDetail){
					
					//use generate next number for detail
					rs = _moca.executeCommand("generate next number "
							+ "  where numcod = 'dtlnum'");
					rs.next();
					// nxtnum is the new detail number used for all three copied rows.
					String newDetailNumber = rs.getString("nxtnum");
					//get weight for each catch
					Map<String, Object> popArgs = new HashMap<String, Object>();
					popArgs.put("devcod", devcod);
					popArgs.put("dev_varnam", putID + "_catch_qty");
					popArgs.put("wh_id", wh_id);
					// Each pop consumes one stored catch value, which becomes the catch quantity
					// of the new detail.
					rs = _moca.executeCommand("pop device context value "
							+ "where devcod = @devcod" 
							+ "  and dev_varnam = @dev_varnam"
							+ "  and wh_id = @wh_id", popArgs);
					rs.next();
					String weight = rs.getString("value");
					
					// The copies take every column from the source row except dtlnum, untqty and
					// catch_qty, and they copy its hold rows and detail-level move rows under the
					// new number.
					Map<String, Object> newDtlArgs = new HashMap<String, Object>();
					newDtlArgs.put("new_dtlnum", newDetailNumber);
					newDtlArgs.put("new_untqty", String.valueOf(qtyPerDetail));
					newDtlArgs.put("new_catch_qty", weight);
					newDtlArgs.put("src_dtlnum", dtlnum_each);
					
					//then create invdtl from existing dtl
					_moca.executeCommand(
							  "[insert into invdtl (dtlnum, subnum, phdflg, prtnum, prt_client_id,  "
							+ " orgcod, revlvl, lotnum, invsts, supnum, cnsg_flg,  "
							+ " age_pflnam, fifdte, mandte, expire_dte, untqty, untcas,  "
							+ " untpak, ftpcod, rcvkey, ship_line_id, wrkref, wrkref_dtl, adddte,  "
							+ " rcvdte, lstmov, lstdte, lstcod, lst_usr_id, cmpkey,  "
							+ " alcflg, catch_qty, lst_arecod, bill_through_dte, condcod,  "
							+ " distro_id, hld_flg, u_version, ins_dt, last_upd_dt,  "
							+ " ins_user_id, last_upd_user_id, asnflg, inv_attr_str1,  "
							+ " inv_attr_str2, inv_attr_str3, inv_attr_str4,  "
							+ " inv_attr_str5, inv_attr_str6, inv_attr_str7,  "
							+ " inv_attr_str8, inv_attr_str9, inv_attr_str10,  "
							+ " inv_attr_int1, inv_attr_int2, inv_attr_int3, inv_attr_int4, "
							+ " inv_attr_int5, inv_attr_flt1, inv_attr_flt2, inv_attr_flt3,  "
							+ " inv_attr_dte1, inv_attr_dte2)  "
							+ " select  @new_dtlnum, subnum, phdflg, prtnum, prt_client_id, "
							+ " orgcod, revlvl, lotnum, invsts, supnum, cnsg_flg, "
							+ " age_pflnam, fifdte, mandte, expire_dte, @new_untqty, untcas, "
							+ " untpak, ftpcod, rcvkey, ship_line_id, wrkref, wrkref_dtl, adddte, "
							+ " rcvdte, lstmov, lstdte, lstcod, lst_usr_id, cmpkey, "
							+ " alcflg, @new_catch_qty, lst_arecod, bill_through_dte, condcod, "
							+ " distro_id, hld_flg, u_version, ins_dt, last_upd_dt, "
							+ " ins_user_id, last_upd_user_id, asnflg, inv_attr_str1, "
							+ " inv_attr_str2, inv_attr_str3, inv_attr_str4, "
							+ " inv_attr_str5, inv_attr_str6, inv_attr_str7, "
							+ " inv_attr_str8, inv_attr_str9, inv_attr_str10, "
							+ " inv_attr_int1, inv_attr_int2, inv_attr_int3, inv_attr_int4,"
							+ " inv_attr_int5, inv_attr_flt1, inv_attr_flt2, inv_attr_flt3, "
							+ " inv_attr_dte1, inv_attr_dte2"
							+ "  from invdtl "
							+ "  where dtlnum = @src_dtlnum]", newDtlArgs);
					//insert invhld similarly with new dtlnum
					_moca.executeCommand("[insert into invhld  "
							+ "  (hldpfx, hldnum, wh_id, dtlnum, reacod, hlddte, hld_usr_id) "
							+ "select hldpfx, hldnum, wh_id, @new_dtlnum, "
							+ " reacod, hlddte, hld_usr_id "
							+ "  from invhld "
							+ " where dtlnum = @src_dtlnum]", newDtlArgs);
					//insert into invmov similarly with new dtlnum
					_moca.executeCommand("[insert into invmov "
							+ "  (lodnum, lodlvl, seqnum, stoloc, wh_id, invmov_typ,  "
							+ "    ins_dt, ins_user_id) "
							+ "select @new_dtlnum, lodlvl, seqnum, stoloc,"
							+ " wh_id, invmov_typ, sysdate, nvl(@usr_id, @@usr_id) "
							+ "  from invmov "
							+ " where lodnum = @src_dtlnum "
							+ "   and lodlvl = '" + "D" +"']", newDtlArgs);
					
					//update the untqty of distro detail
					untqty = untqty - qtyPerDetail;
				
				}
				//get weight in device context after creating detail
				Map<String, Object> popArgs = new HashMap<String, Object>();
				popArgs.put("devcod", devcod);
				popArgs.put("dev_varnam", putID + "_catch_qty");
				popArgs.put("wh_id", wh_id);
				// The original detail takes its own catch value after its copies have been made,
				// so it is the last pop for that detail.
				rs = _moca.executeCommand("pop device context value "
						+ "where devcod = @devcod" 
						+ "  and dev_varnam = @dev_varnam"
						+ "  and wh_id = @wh_id", popArgs);
				rs.next();
				String weight = rs.getString("value");
				//after creating detail, update remaining detail
				Map<String, Object> updArgs = new HashMap<String, Object>();
				updArgs.put("new_catch_qty", weight);
				updArgs.put("src_dtlnum", dtlnum_each);
				// By now untqty has been reduced to one share, and it is written into the SQL text
				// directly.
				_moca.executeCommand("[update invdtl   "
						+ "  set untqty = " + untqty +"," 
						+ "      catch_qty = @new_catch_qty "
						+ " where dtlnum = @src_dtlnum]", updArgs);
			}
			
		}

		// rs holds whichever result set was fetched last: the catch count, or the final pop.
		return rs;
	}

	/**
	 * Turns a comma-separated list into bind variables named prefix plus index, puts each value
	 * into args, and returns the placeholders joined by commas.
	 */
	private static String bindInList(String list, String prefix, Map<String, Object> args) {
		StringBuilder sb = new StringBuilder();
		String[] items = list.split(",");
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			// Quoted items lose their outer single quotes and have doubled quotes unescaped, so
			// the list 'A1', B2 binds A1 and B2.
			if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
				item = item.substring(1, item.length() - 1).replace("''", "'");
			}
			// The index in the name matches the item's position, which keeps names unique within
			// one call.
			String name = prefix + i;
			args.put(name, item);
			if (i > 0) {
				sb.append(", ");
			}
			sb.append('@').append(name);
		}
		return sb.toString();
	}

}

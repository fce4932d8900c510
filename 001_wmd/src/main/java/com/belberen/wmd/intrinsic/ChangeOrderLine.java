/*
 * Applies a change to one order line. The arguments are trimmed, the warehouse and client are
 * resolved through the database, and the existing ord_line row is read and locked. Each supplied
 * field is then compared with the stored row through ChangeValidator, and changed fields are
 * checked against reference tables where needed. Quantities are recalculated, the line's
 * distribution order is created, changed or removed, and "change record" runs on ord_line with the
 * values gathered in changeRecordArgs. Per-warehouse settings are built once and cached in a
 * static map shared by all calls. The locked row must be read before any validation, because every
 * comparison reads from it.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Intrinsic replacement for the change order line command
 *
 */
public class ChangeOrderLine
{
	// Global static information for warehouse
	private static final Map<String, WhData> WH_DATA = new TreeMap<>();
	
	/**
	 * {@code change order line} implementation
	 * 
	 * @param client_id
	 * @param ordnum
	 * @param ordlin
	 * @param ordsln
	 * @param wh_id
	 * @param prt_client_id
	 * @param prtnum
	 * @param rule_nam
	 * @param cooinc
	 * @param coolst
	 * @param host_ordqty
	 * @param ovramt
	 * @param ovrcod
	 * @param marcod
	 * @param parflg
	 * @param ovaflg
	 * @param ovpflg
	 * @param rpqflg
	 * @param splflg
	 * @param stdflg
	 * @param bckflg
	 * @param prcpri
	 * @param frtcod
	 * @param cargrp
	 * @param carcod
	 * @param srvlvl
	 * @param sddflg
	 * @param entdte
	 * @param sales_ordnum
	 * @param sales_ordlin
	 * @param cstprt
	 * @param manfid
	 * @param deptno
	 * @param accnum
	 * @param prjnum
	 * @param untcas
	 * @param untpak
	 * @param untpal
	 * @param early_shpdte
	 * @param late_shpdte
	 * @param early_dlvdte
	 * @param late_dlvdte
	 * @param ordinv
	 * @param edtflg
	 * @param xdkflg
	 * @param atoflg
	 * @param rsvpri
	 * @param ordqty
	 * @param rsvqty
	 * @param pckqty
	 * @param shpqty
	 * @param pckgr1
	 * @param pckgr2
	 * @param pckgr3
	 * @param pckgr4
	 * @param mode
	 * @param dstare
	 * @param frsflg
	 * @param invsts_prg
	 * @param min_shelf_hrs
	 * @param host_invsts
	 * @param validate_part
	 * @param non_alc_flg
	 * @param tms_ord_stat
	 * @param tms_snt_flg
	 * @param tms_dte_snt
	 * @param unt_price
	 * @param crncy_name
	 * @param wave_set
	 * @param tot_pln_wgt
	 * @param tot_pln_cube
	 * @param tot_pln_misc_qty
	 * @param tot_pln_pal_qty
	 * @param tot_pln_cas_qty
	 * @param tot_pln_misc2_qty
	 * @param appt_dte
	 * @param tms_pln_sts
	 * @param crncy_code
	 * @param distro_id
	 * @param sf_adr_id
	 * @param st_adr_id
	 * @param rt_adr_id
	 * @param alc_search_path
	 * @param unt_ins_val
	 * @param rel_val
	 * @param rel_val_unt_typ
	 * @param supnum
	 * @param bto_comcod
	 * @param bto_dlv_seq
	 * @param bto_station
	 * @param bto_side
	 * @param bto_bay
	 * @param ftpcod
	 * @param abs_ordinv_win
	 * @param abs_ordinv_code
	 * @param export_typ
	 * @param paytrm
	 * @param sed_export_typ
	 * @param coonum
	 * @param cootyp
	 * @param eccn
	 * @param explicexcpt
	 * @param explicexpdte
	 * @param explicnum
	 * @param implicexcpt
	 * @param implicexpdte
	 * @param implicnum
	 * @param marksnumbers
	 * @param naftabegdte
	 * @param naftaenddte
	 * @param nafta_pref_crit
	 * @param nafta_producer
	 * @param sedflg
	 * @param skip_distro
	 * @param distro_short
	 * @param trknum
	 * @param invnum
	 * @param invlin
	 * @param invsln
	 * @param source_wh
	 * @param source_wh_host_ext_id
	 * @param source_distro_id
	 * @param promo_cod
	 * @param dept_cod
	 * @param sto_alc_flg
	 * @param distro_typ
	 * @param lotnum
	 * @param orgcod
	 * @param revlvl
	 * @param supnum_distro
	 * @param tradeagreetyp
	 * @param org_distro_id
	 * @param allow_change_for_distro
	 * @param allow_ovrshpflg
	 * @param asset_typ
	 * @return results
	 * @throws MocaException
	 */
	public MocaResults execChangeOrderLine(
			String client_id,
			String ordnum,
			String ordlin,
			String ordsln,
			String wh_id,
			String prt_client_id,
			String prtnum,
			String rule_nam,
			String cooinc,
			String coolst,
			Integer host_ordqty,
			Integer ovramt,
			String ovrcod,
			String marcod,
			Integer parflg,
			Integer ovaflg,
			Integer ovpflg,
			Integer rpqflg,
			Integer splflg,
			Integer stdflg,
			Integer bckflg,
			String prcpri,
			String frtcod,
			String cargrp,
			String carcod,
			String srvlvl,
			Integer sddflg,
			String entdte,
			String sales_ordnum,
			String sales_ordlin,
			String cstprt,
			String manfid,
			String deptno,
			String accnum,
			String prjnum,
			Integer untcas,
			Integer untpak,
			Integer untpal,
			String early_shpdte,
			String late_shpdte,
			String early_dlvdte,
			String late_dlvdte,
			String ordinv,
			Integer edtflg,
			Integer xdkflg,
			Integer atoflg,
			String rsvpri,
			Integer ordqty,
			Integer rsvqty,
			Integer pckqty,
			Integer shpqty,
			String pckgr1,
			String pckgr2,
			String pckgr3,
			String pckgr4,
			String mode,
			String dstare,
			Integer frsflg,
			String invsts_prg,
			Integer min_shelf_hrs,
			String host_invsts,
			Integer validate_part,
			Integer non_alc_flg,
			String tms_ord_stat,
			Integer tms_snt_flg,
			String tms_dte_snt,
			Double unt_price,
			String crncy_name,
			String wave_set,
			Double tot_pln_wgt,
			Double tot_pln_cube,
			Double tot_pln_misc_qty,
			Double tot_pln_pal_qty,
			Double tot_pln_cas_qty,
			Double tot_pln_misc2_qty,
			String appt_dte,
			String tms_pln_sts,
			String  crncy_code,
			String distro_id,
			String sf_adr_id,
			String st_adr_id,
			String rt_adr_id,
			String alc_search_path,
			Double unt_ins_val,
			Double rel_val,
			String rel_val_unt_typ,
			String supnum,
			String bto_comcod,
			String bto_dlv_seq,
			String bto_station,
			String bto_side,
			String bto_bay,
			String ftpcod,
			Integer abs_ordinv_win,
			String abs_ordinv_code,
			String export_typ,
			String paytrm,
			String sed_export_typ,
			String coonum,
			String cootyp,
			String eccn,
			String explicexcpt,
			String explicexpdte,
			String explicnum,
			String implicexcpt,
			String implicexpdte,
			String implicnum,
			String marksnumbers,
			String naftabegdte,
			String naftaenddte,
			String nafta_pref_crit,
			String nafta_producer,
			Integer sedflg,
			Integer skip_distro,
			Integer distro_short,
			String trknum,
			String invnum,
			String invlin,
			String invsln,
			String source_wh,
			String source_wh_host_ext_id,
			String source_distro_id,
			String promo_cod,
			String dept_cod,
			String sto_alc_flg,
			String distro_typ,
			String lotnum,
			String orgcod,
			String revlvl,
			String supnum_distro,
			String tradeagreetyp,
			String org_distro_id,
			Integer allow_change_for_distro,
			String allow_ovrshpflg,
			String asset_typ,
			String load_attr1_cfg,
			String load_attr2_cfg,
			String load_attr3_cfg,
			String load_attr4_cfg,
			String load_attr5_cfg,
			String ordlin_chg_reacod,
			String reacod_cmnt,
			Integer cancelled_flg) throws MocaException
	{
		// Holds only the values this method resolves or recomputes: the standardized client and
		// warehouse, the part client, zeroed unit quantities, recalculated reserve and pick
		// quantities, defaulted flags and truncated dates. It is handed to "change record" as its
		// argument map at the very end, so anything put here after that call has no effect.
		Map<String, Object> changeRecordArgs = new HashMap<>();
		
		MocaContext moca = MocaUtils.currentContext();
		// The locked current ord_line row. Every ChangeValidator comparison and every "use the
		// stored value when blank" fallback reads from it, so it must stay positioned on its
		// single row.
		MocaResults ordlinres = null;
		MocaResults res = null;
		// shipment plan service generated line info
		MocaResults servres = null;
		
		// Stays null unless the line is in process. A null set means ChangeValidator never reports
		// the busy status, however many fields change.
		Set<String> immutableColumnsList = null;
		WhData whData = null;
			 		
		String cmd = null;
		// Becomes true once any planned shipment line has status I, D or C. When set, changes to
		// columns in the chosen policy set, and any change to non_alc_flg, report the busy status.
		boolean inProcess = false;
		// True when at least one shipment line other than status B exists for this order line. It
		// gates the "cannot drop below planned" rule and the planned-quantity subtraction in
		// SEAMLES mode.
		boolean isPlanned = false;
		// Set to 1 only when the part's dte_code is B or E. While it stays 0, caller values for
		// min_shelf_hrs and frsflg are hidden from change record.
		int dtcflg = 0;
		// Set when the part number or the part client differs from the stored row. It triggers the
		// removal and recreation of service plan lines and a second item velocity pass for the new
		// part.
		int part_chg_flg = 0;
		// Quantity already committed to shipments: the ord_line shipped quantity counted once,
		// plus picked, in-process and staged quantities from each shipment line.
		int plnqty = 0;

		// New order quantity minus stored order quantity. It stays 0 when the quantity is
		// untouched, which keeps the stored reserve and pick quantities and skips the RPS update.
		int qtydiff = 0;

		/**
		 * Trim the arguments so we can tell whether
		 * the input is empty or null; this routine
		 * mostly needs to compare values.
		 * <br><br>
		 * Some arguments are defaulted to an empty
		 * string instead of null, as is
		 * ordlinres_distro_id below.
		 */
		client_id = client_id == null ? null : client_id.trim();
		ordnum = ordnum == null ? null : ordnum.trim();
		ordlin = ordlin == null ? null : ordlin.trim();
		ordsln = ordsln == null ? null : ordsln.trim();
		wh_id = wh_id == null ? null : wh_id.trim();
		prt_client_id = prt_client_id == null ? null : prt_client_id.trim();
		prtnum = prtnum == null ? null : prtnum.trim();
		rule_nam = rule_nam == null ? null : rule_nam.trim();
		cooinc = cooinc == null ? null : cooinc.trim();
		coolst = coolst == null ? null : coolst.trim();
		ovrcod = ovrcod == null ? null : ovrcod.trim();
		marcod = marcod == null ? null : marcod.trim();
		prcpri = prcpri == null ? null : prcpri.trim();
		frtcod = frtcod == null ? null : frtcod.trim();
		cargrp = cargrp == null ? null : cargrp.trim();
		carcod = carcod == null ? null : carcod.trim();
		srvlvl = srvlvl == null ? null : srvlvl.trim();
		entdte = entdte == null ? null : entdte.trim();
		sales_ordnum = sales_ordnum == null ? null : sales_ordnum.trim();
		sales_ordlin = sales_ordlin == null ? null : sales_ordlin.trim();
		cstprt = cstprt == null ? null : cstprt.trim();
		manfid = manfid == null ? null : manfid.trim();
		deptno = deptno == null ? null : deptno.trim();
		accnum = accnum == null ? null : accnum.trim();
		prjnum = prjnum == null ? null : prjnum.trim();
		early_shpdte = early_shpdte == null ? null : early_shpdte.trim();
		late_shpdte = late_shpdte == null ? null : late_shpdte.trim();
		early_dlvdte = early_dlvdte == null ? null : early_dlvdte.trim();		
		late_dlvdte = late_dlvdte == null ? null : late_dlvdte.trim();	
		ordinv = ordinv == null ? null : ordinv.trim();
		rsvpri = rsvpri == null ? null : rsvpri.trim();
		pckgr1 = pckgr1 == null ? null : pckgr1.trim();
		pckgr2 = pckgr2 == null ? null : pckgr2.trim();
		pckgr3 = pckgr3 == null ? null : pckgr3.trim();
		pckgr4 = pckgr4 == null ? null : pckgr4.trim();
		mode = mode == null ? null : mode.trim();
		dstare = dstare == null ? null : dstare.trim();
		invsts_prg = invsts_prg == null ? null : invsts_prg.trim();
		host_invsts = host_invsts == null ? null : host_invsts.trim();
		tms_ord_stat = tms_ord_stat == null ? null : tms_ord_stat.trim();
		tms_dte_snt = tms_dte_snt == null ? null : tms_dte_snt.trim();
		crncy_name = crncy_name == null ? null : crncy_name.trim();
		wave_set = wave_set == null ? null : wave_set.trim();
		appt_dte = appt_dte == null ? null : appt_dte.trim();
		tms_pln_sts = tms_pln_sts == null ? null : tms_pln_sts.trim();
		crncy_code = crncy_code == null ? null : crncy_code.trim();
		distro_id = distro_id == null ? null : distro_id.trim();
		sf_adr_id = sf_adr_id == null ? null : sf_adr_id.trim();
		st_adr_id = st_adr_id == null ? null : st_adr_id.trim();
		rt_adr_id = rt_adr_id == null ? null : rt_adr_id.trim();
		alc_search_path = alc_search_path == null ? null : alc_search_path.trim();
		rel_val_unt_typ = rel_val_unt_typ == null ? null : rel_val_unt_typ.trim();
		supnum = supnum == null ? null : supnum.trim();
		bto_comcod = bto_comcod == null ? null : bto_comcod.trim();
		bto_dlv_seq = bto_dlv_seq == null ? null : bto_dlv_seq.trim();
		bto_station = bto_station == null ? null : bto_station.trim();
		bto_side = bto_side == null ? null : bto_side.trim();
		bto_bay = bto_bay == null ? null : bto_bay.trim();
		ftpcod = ftpcod == null ? null : ftpcod.trim();
		abs_ordinv_code = abs_ordinv_code == null ? null : abs_ordinv_code.trim();
		export_typ = export_typ == null ? null : export_typ.trim();
		paytrm = paytrm == null ? null : paytrm.trim();
		sed_export_typ = sed_export_typ == null ? null : sed_export_typ.trim();
		coonum = coonum == null ? null : coonum.trim();
		cootyp = cootyp == null ? null : cootyp.trim();
		eccn = eccn == null ? null : eccn.trim();
		explicexcpt = explicexcpt == null ? null : explicexcpt.trim();
		explicexpdte = explicexpdte == null ? null : explicexpdte.trim();
		explicnum = explicnum == null ? null : explicnum.trim();
		implicexcpt = implicexcpt == null ? null : implicexcpt.trim();
		implicexpdte = implicexpdte == null ? null : implicexpdte.trim();
		implicnum = implicnum == null ? null : implicnum.trim();
		marksnumbers = marksnumbers == null ? null : marksnumbers.trim();
		naftabegdte = naftabegdte == null ? null : naftabegdte.trim();
		naftaenddte = naftaenddte == null ? null : naftaenddte.trim();
		nafta_pref_crit = nafta_pref_crit == null ? null : nafta_pref_crit.trim();
		nafta_producer = nafta_producer == null ? null : nafta_producer.trim();
		// From supnum_distro onward, most distro-related arguments default to an empty string
		// instead of null, so they can be written into the distro commands and compared without
		// null checks. tradeagreetyp, org_distro_id and asset_typ still keep null.
		supnum_distro = supnum_distro == null ? "" : supnum_distro.trim();
		trknum = trknum == null ? "" : trknum.trim();
		invnum = invnum == null ? "" : invnum.trim();
		invlin = invlin == null ? "" : invlin.trim();
		invsln = invsln == null ? "" : invsln.trim();
		source_wh = source_wh == null ? "" : source_wh.trim();
		source_wh_host_ext_id = source_wh_host_ext_id == null ? "" : source_wh_host_ext_id.trim();
		source_distro_id = source_distro_id == null ? "" : source_distro_id.trim();
		promo_cod = promo_cod == null ? "" : promo_cod.trim();
		dept_cod = dept_cod == null ? "" : dept_cod.trim();
		sto_alc_flg = sto_alc_flg == null ? "" : sto_alc_flg.trim();
		distro_typ = distro_typ == null ? "" : distro_typ.trim();
		lotnum = lotnum == null ? "" : lotnum.trim();
		orgcod = orgcod == null ? "" : orgcod.trim();
		revlvl = revlvl == null ? "" : revlvl.trim();
		tradeagreetyp = tradeagreetyp == null ? null : tradeagreetyp.trim();
		org_distro_id = org_distro_id == null ? null : org_distro_id.trim();
		allow_ovrshpflg = allow_ovrshpflg == null ? "" : allow_ovrshpflg.trim();
		asset_typ = asset_typ == null ? null : asset_typ.trim();
		ordlin_chg_reacod = ordlin_chg_reacod == null ? "" : ordlin_chg_reacod.trim();
		reacod_cmnt = reacod_cmnt == null ? "" : reacod_cmnt.trim();

		/* Default these flags to 0 when not supplied */
		if (skip_distro == null)
			skip_distro = 0;
		// Later tests such as skip_distro != 1 and distro_short == 1 unbox these Integers, and
		// unboxing a null would throw NullPointerException, so both get a value here.
		if (distro_short == null)
			distro_short = 0;

		// Do some basic validations for presense of values for primary key
		if (ordnum == null || ordnum.isEmpty()) 
			throw new MissingArgumentException("ordnum");
		// These checks run after trimming, so a whitespace-only key counts as missing. client_id
		// and wh_id are not required here, because the database lookup below supplies them.
		if (ordlin == null || ordlin.isEmpty())
			throw new MissingArgumentException("ordlin");
		if (ordsln == null || ordsln.isEmpty()) 
			throw new MissingArgumentException("ordsln");


		// Gets the wh_id from database, standardizing via the 
		// database is extremely important.  Do not infer it.
		cmd = String.format(
				"get warehouse id    " +
				"where wh_id = '%s'" +
				"|get client id    " +
				"where client_id = '%s'" +
				"|publish data    " +
				"where client_id = @client_id " +
				"     and wh_id = @wh_id",
				wh_id == null ? "" : escapeQuotes(wh_id),
				client_id == null ? "" : escapeQuotes(client_id));
		
		// The pipeline looks up the warehouse and the client from the raw arguments, passing ''
		// when either is null, and publishes the resolved pair. res.next() moves onto that single
		// row so its columns can be read.
		res = moca.executeCommand(cmd);
		res.next();
		
		// We're updating the publish data namespace here in case we need
		// it down below.  Let's just reset these to the actual, not the
		// badly typed ones.
		client_id = res.getString("client_id");
		// The resolved values replace the caller's for the rest of the method, so every later
		// query, cache key and change record uses the database's form of the ids.
		wh_id = res.getString("wh_id");
		
		// They are all going to change the client_id/wh_id, stick it in there.
		changeRecordArgs.put("client_id", client_id);
		changeRecordArgs.put("wh_id", wh_id);
		// The map is static and shared by concurrent callers, and TreeMap is not thread-safe, so
		// lookup and insert happen under one lock. The first call for a warehouse builds its
		// WhData with that call's context. Later calls reuse the cached object, and this class
		// never removes entries.
		synchronized (WH_DATA)
		{
			whData = WH_DATA.get(wh_id);
			if (whData == null)
			{
				whData = new WhData(moca, wh_id);
				WH_DATA.put(wh_id, whData);
			}
		}
		
		// Gets the prt_client_id from database.  Do not infer it from
		// the incoming arguments.
		if (prt_client_id != null && !prt_client_id.isEmpty())
		{
			// When the part client equals the resolved order client, no lookup runs and nothing is
			// put in changeRecordArgs for it.
			if (!prt_client_id.equals(client_id))
			{
				cmd = String.format(
						"get client id    " +
						"where client_id = '%s' " +
						"     and wh_id = '%s'",
						escapeQuotes(prt_client_id),
						escapeQuotes(wh_id));
				
				res = moca.executeCommand(cmd);
				res.next();
				prt_client_id = res.getString("client_id");
				
				// Put this one in too.
				changeRecordArgs.put("prt_client_id", prt_client_id);
			}
		}
		else
		{
			// With no part client supplied, the stored value is read from ord_line and sent to
			// change record. From here on prt_client_id is never blank when the line exists.
			cmd = String.format(
					"[" +
					"select prt_client_id" +
					"    from ord_line" +
					"   where client_id = '%1$s'" +
					"    and ordnum    = '%2$s'" +
					"    and ordlin    = '%3$s'" +
					"    and ordsln    = '%4$s'" +
					"    and wh_id     = '%5$s'" +
					"]",                
					escapeQuotes(client_id),
					escapeQuotes(ordnum),
					escapeQuotes(ordlin),
					escapeQuotes(ordsln),
					escapeQuotes(wh_id));
		
			res = moca.executeCommand(cmd);
			res.next();
			prt_client_id = res.getString("prt_client_id");
			
			changeRecordArgs.put("prt_client_id", prt_client_id);
		}

		// Locks the line with FOR UPDATE and returns the four date columns as YYYYMMDDHH24MISS
		// strings (frmt_*). The distro commands and item velocity reuse those strings. When the
		// select ends in status -1403, status 2003 is reported with the five keys joined by
		// dashes, for example C1-O1-L1-S1-W1. Otherwise the row is passed through filter data.
		cmd = String.format(
				"[" +
				"select ord_line.*," +
				"         to_char(ord_line.early_shpdte , 'YYYYMMDDHH24MISS') frmt_early_shpdte," +
				"         to_char(ord_line.late_shpdte , 'YYYYMMDDHH24MISS') frmt_late_shpdte," +
				"         to_char(ord_line.early_dlvdte , 'YYYYMMDDHH24MISS') frmt_early_dlvdte," +
				"         to_char(ord_line.late_dlvdte , 'YYYYMMDDHH24MISS') frmt_late_dlvdte" +
				"    from ord_line" +
				"   where client_id = '%1$s'" +
				"    and ordnum    = '%2$s'" +
				"    and ordlin    = '%3$s'" +
				"    and ordsln    = '%4$s'" +
				"    and wh_id     = '%5$s'" +
				"    for update of ordnum" +
				"] catch(-1403)" +
				"|if (@? = -1403)" +
				"{" +
				"    set return status" +
				"        where status = %6$d" +
				"           and errnum = %6$d" +
				"           and argval = '%1$s-%2$s-%3$s-%4$s-%5$s'" +
				"          and lookup_argdsc = 'client_id-ordnum-ordlin-ordsln-wh_id'" +
				"}" +
				"else" +
				"{" +
				"    filter data" +
				"        where moca_filter_level = 2" +
				"}",
				escapeQuotes(client_id),
				escapeQuotes(ordnum),
				escapeQuotes(ordlin),
				escapeQuotes(ordsln),
				escapeQuotes(wh_id),
				Integer.valueOf(2003));

		ordlinres = moca.executeCommand(cmd);
		ordlinres.next();

		// The stored distro id is defaulted to "" so the later isEmpty and equals tests on it need
		// no null check.
		String ordlinres_distro_id = ordlinres.getString("distro_id");
		ordlinres_distro_id = ordlinres_distro_id == null ? "" : ordlinres_distro_id;
		String ordlinres_prtnum = ordlinres.getString("prtnum");
		String ordlinres_prt_client_id = ordlinres.getString("prt_client_id");
		String ordlinres_ftpcod = ordlinres.getString("ftpcod");
		
		ordlinres_prtnum = ordlinres_prtnum == null ? "" : ordlinres_prtnum;
		ordlinres_prt_client_id = ordlinres_prt_client_id == null ? "" : ordlinres_prt_client_id;
		ordlinres_ftpcod = ordlinres_ftpcod == null ? "" : ordlinres_ftpcod;
		
		// Check the part footprint
		String prtftp_where_clause = "";
		String argval = "";
		
		if (prtnum != null && !prtnum.isEmpty())
		{
			// A new part is checked against a footprint only when a footprint is known. The new
			// ftpcod is used when given, otherwise the stored one. For example, prtnum P2 with no
			// ftpcod and stored ftpcod F1 checks P2/F1.
			if ((ftpcod != null && !ftpcod.isEmpty()) || !ordlinres_ftpcod.isEmpty())
			{
				prtftp_where_clause = String.format(
						" and prtnum = '%s'" +
						" and prt_client_id = '%s'" +
						" and ftpcod = '%s'",
						escapeQuotes(prtnum),
						escapeQuotes(prt_client_id),
						escapeQuotes(ftpcod == null || ftpcod.isEmpty() ? ordlinres_ftpcod : ftpcod));
				
				// argval keeps the unescaped values joined by slashes, such as P2/C1/W1/F1, and is
				// only used in the not-found status message. It is escaped when placed in the
				// command.
				argval = String.format("%s/%s/%s/%s", prtnum, prt_client_id, wh_id, 
						(ftpcod == null || ftpcod.isEmpty() ? ordlinres_ftpcod : ftpcod));
			}
		}
		else
		{
			// With no new part but a new footprint, the stored part and part client are checked
			// against that footprint.
			if (ftpcod != null && !ftpcod.isEmpty())
			{
				prtftp_where_clause = 
						String.format(" and prtnum = '%s'" +
								" and prt_client_id = '%s'" +
								" and ftpcod = '%s'",
								escapeQuotes(ordlinres_prtnum), escapeQuotes(ordlinres_prt_client_id), escapeQuotes(ftpcod));
				
				argval = String.format("%s/%s/%s/%s", ordlinres_prtnum, ordlinres_prt_client_id, wh_id, ftpcod);
			}
		}
		
		if (!prtftp_where_clause.isEmpty())
		{
			cmd = String.format(
					"[" +
					"select 'x'" +
					"   from prtftp" +
					"  where wh_id = '%1$s' " +
					"    %2$s] catch (-1403)" +
					"|if (@? = -1403)" +
					"{" +
					"    set return status" +
					"        where status = %3$s" +
					"          and errnum = %3$s" +
					"          and argval = '%4$s'" +
					"          and lookup_argdsc = 'prtnum-prt_client_id-wh_id-ftpcod'" +
					"}",                
					escapeQuotes(wh_id),
					prtftp_where_clause,
					Integer.valueOf(2003),
					escapeQuotes(argval));

			// Runs the existence check. On status -1403 the script reports status 2003 with the
			// part/client/warehouse/footprint argval.
			moca.executeCommand(cmd);

			
			// After any footprint check, the unit quantities are forced to 0 in changeRecordArgs,
			// replacing whatever untpak, untcas or untpal the caller passed.
			untpak = 0;
			untcas = 0;
			untpal = 0;
			changeRecordArgs.put("untpak", untpak);
			changeRecordArgs.put("untcas", untcas);
			changeRecordArgs.put("untpal", untpal);
		}
					
		// The unit quantities are also zeroed when the caller gives no footprint but the line
		// already has one. So a line with a stored footprint always ends with zeros, even when no
		// check ran.
		if ((ftpcod == null || ftpcod.isEmpty()) && !ordlinres_ftpcod.isEmpty())
		{
			untpak = 0;
			untcas = 0;
			untpal = 0;
			changeRecordArgs.put("untpak", untpak);
			changeRecordArgs.put("untcas", untcas);
			changeRecordArgs.put("untpal", untpal);
		}
		
		if (whData.isWmInstalled())
		{
			// Reads every shipment line for this order line except those with status B, with nulls
			// turned into 0. An empty result is caught, so getRowCount() of 0 means not planned.
			cmd =
					"[select shipment_line.ship_line_id ship_line_id," +
					"        nvl(shipment_line.pckqty, 0) pckqty," +
					"        nvl(shipment_line.inpqty, 0) inpqty," +
					"        nvl(shipment_line.stgqty, 0) stgqty," +
					"        nvl(ord_line.shpqty, 0) shpqty," +
					"        shipment_line.linsts linsts" +
					"   from ord_line" +
					"   join shipment_line" +
					"     on shipment_line.client_id = ord_line.client_id" +
					"    and shipment_line.ordnum = ord_line.ordnum" +
					"    and shipment_line.ordlin = ord_line.ordlin" +
					"    and shipment_line.ordsln = ord_line.ordsln" +
					"    and shipment_line.wh_id = ord_line.wh_id" +
					"    and shipment_line.linsts != 'B'" +
					"  where ord_line.client_id = '" + escapeQuotes(client_id) + "'" +
					"    and ord_line.ordnum = '" + escapeQuotes(ordnum) + "'" +
					"    and ord_line.ordlin = '" + escapeQuotes(ordlin) + "'" +
					"    and ord_line.ordsln = '" + escapeQuotes(ordsln) + "'" +
					"    and ord_line.wh_id  = '" + escapeQuotes(wh_id) + "'" +
					"] catch (-1403)";
			res = moca.executeCommand(cmd);

			if (res.getRowCount() > 0)
			{
				isPlanned = true;
				plnqty = 0;
				String plnres_linsts;
				boolean firstTime = true;
				
				while (res.next()) 
				{
					int plnShpqty = 0;
					int plnPckqty = res.getInt("pckqty");
					int plnInpqty = res.getInt("inpqty");
					int plnStgqty = res.getInt("stgqty");
					
					// The ord_line shipped quantity repeats on every joined row, so only the first
					// row adds it. Example: two rows with pick 5 and 3, in-process 0 and 0, staged
					// 2 and 0, and ord_line shpqty 4 give plnqty = 4+5+0+2 + 3+0+0 = 14.
					if (firstTime)
					{
						plnShpqty = res.getInt("shpqty");
						firstTime = false;
						moca.trace("OrdLine Shp Qty: " + plnShpqty);
					}
					
					plnqty += plnShpqty + plnPckqty + plnInpqty + plnStgqty;
					
					// inProcess latches: once one row has status I, D or C, later rows are not
					// read for status and cannot reset it.
					if (!inProcess)
					{
						plnres_linsts = res.getString("linsts");
						inProcess = (plnres_linsts.equals("I") || plnres_linsts.equals("D") || plnres_linsts.equals("C"));
					}
				}
				moca.trace("PLANNED Qty: " + plnqty);
			}
		}
		
		if (inProcess)
		{
			
			// Need to deal with BTOs.  Get the BTO policy.
			cmd = "[select slot" +
			  "   from ord" +
			  "  where slot is not null" +
			  "    and ordnum    = '" + escapeQuotes(ordnum) + "'" +
			  "    and client_id = '" + escapeQuotes(client_id) + "'" +
			  "    and wh_id     = '" + escapeQuotes(wh_id) + "'] catch(-1403)";
			res = moca.executeCommand(cmd);
			
			// An order with a non-null slot uses the warehouse's BTO policy columns as immutable;
			// any other in-process line uses the order line policy columns.
			if (res.getRowCount() > 0)
				immutableColumnsList = whData.getBtoPolicies();
			else
				immutableColumnsList = whData.getOrdlinPolicies();
		}
		
		// Created only after inProcess and the policy set are final, because the validator copies
		// both and never re-reads them.
		ChangeValidator changeValidator =
				new ChangeValidator(moca, ordlinres,
						immutableColumnsList, inProcess);
		
		// Because || short-circuits, when prtnum already differs prt_client_id is not passed to
		// validate here. Either one differing sets part_chg_flg.
		if (changeValidator.validate("prtnum", prtnum) || 
				changeValidator.validate("prt_client_id", prt_client_id))
			part_chg_flg = 1;

		// Reads dte_code for the new part when one was given, otherwise for the stored part. The
		// catch keeps a missing part from failing the command on its own.
		cmd = String.format(
				"[select dte_code" +
				"   from prtmst_view" +
				"  where prtnum = '%1$s'" +
				"    and prt_client_id = '%2$s'" +
				"    and wh_id = '%3$s'] catch(-1403)",
				escapeQuotes(prtnum != null && !prtnum.isEmpty() ? prtnum :
					ordlinres.getString("prtnum")),
						escapeQuotes(prt_client_id != null && !prt_client_id.isEmpty() ? prt_client_id :
							ordlinres.getString("prt_client_id")),
							escapeQuotes(wh_id));
		// Part validation is on unless validate_part is exactly 0. When it is on, a missing part
		// reports status 2003 for prtnum. When it is 0, a missing part just leaves res empty and
		// dtcflg stays 0.
		if (validate_part == null || validate_part != 0)
		{
			cmd += String.format(
					"|if (@? = -1403)" +
					"{" +
					"    set return status" +
					"        where status = %1$s" +
					"          and errnum = %1$s" +
					"          and argval = '%2$s'" +
					"          and lookup_argdsc = 'prtnum'" +
					"}" +
					"else" +
					"{" +
					"    publish data" +
					"        where dte_code = @dte_code" +
					"}",
					Integer.valueOf(2003),
					escapeQuotes(prtnum != null && !prtnum.isEmpty() ? prtnum :
							ordlinres.getString("prtnum")));
		}
		res = moca.executeCommand(cmd);
		// res.next() is false when no row came back, so dtcflg is set only when the part exists
		// and its dte_code is B or E.
		if (res.next() && !res.isNull("dte_code") &&
				(res.getString("dte_code").equals("B") ||
						res.getString("dte_code").equals("E")))
		{
			dtcflg = 1;
		}

		// These calls ignore the return value. Their only effect is reporting the busy status when
		// an in-process line changes a column in the policy set.
		changeValidator.validate("rule_nam", rule_nam);
		changeValidator.validate("supnum", supnum);
		changeValidator.validate("distro_id", distro_id);
		changeValidator.validate("cooinc", cooinc);
		changeValidator.validate("coolst", coolst);
		changeValidator.validate("ovramt", ovramt);
		if (ovrcod != null && !ovrcod.isEmpty())
		{
			// The override code is looked up in the code table only when it is non-empty and
			// differs from the stored one, so resending the current value skips the lookup.
			boolean changed =
					changeValidator.validate("ovrcod", ovrcod);
			if (changed)
			{
				cmd = "validate code " +
						"    where colnam = 'ovrcod' " +
						"     and ovrcod = '" + escapeQuotes(ovrcod) + "'";
				moca.executeCommand(cmd);
			}
		}
		changeValidator.validate("marcod", marcod);
		changeValidator.validate("parflg", parflg);
		changeValidator.validate("ovaflg", ovaflg);
		changeValidator.validate("ovpflg", ovpflg);
		changeValidator.validate("rpqflg", rpqflg);
		changeValidator.validate("splflg", splflg);
		changeValidator.validate("stdflg", stdflg);
		changeValidator.validate("bckflg", bckflg);
		changeValidator.validate("prcpri", prcpri);
		changeValidator.validate("frtcod", frtcod);
		changeValidator.validate("cargrp", cargrp);
		changeValidator.validate("cancelled_flg", cancelled_flg);
		
		
		// The carrier code must exist in carhdr, but only when it is non-empty and changed.
		// Otherwise status 2003 is reported for carcod.
		if (carcod != null && !carcod.isEmpty())
		{
			boolean changed =
					changeValidator.validate("carcod", carcod);
			if (changed)
			{
				cmd = String.format(
						"[select 'x'" +
						"   from carhdr" +
						"  where carcod = '%1$s'] catch (-1403)" +
						"|if (@? = -1403)" +
						"{" +
						"    set return status" +
						"        where status = %2$d" +
						"          and errnum = %2$d" +
						"          and argval = '%1$s'" +
						"          and lookup_argdsc = 'carcod'" +
						"}",
						escapeQuotes(carcod),
						Integer.valueOf(2003)
						);
				moca.executeCommand(cmd);
			}
		}
		
		// ordlin_chg_reacod was defaulted to "" above, so this test always passes. validate still
		// returns false for an empty string, so the reacod lookup runs only for a non-empty,
		// changed reason code.
		if (ordlin_chg_reacod != null )
		{
			boolean changed =
					changeValidator.validate("ordlin_chg_reacod", ordlin_chg_reacod);
			if (changed)
			{
				cmd = String.format(
						"[select 'x'" +
						"   from reacod" +
						"  where reacod = '%1$s'] catch (-1403)" +
						"|if (@? = -1403)" +
						"{" +
						"    set return status" +
						"        where status = %2$d" +
						"          and errnum = %2$d" +
						"          and argval = '%1$s'" +
						"          and lookup_argdsc = 'ordlin_chg_reacod'" +
						"}",
						escapeQuotes(ordlin_chg_reacod),
						Integer.valueOf(2003)
						);
				moca.executeCommand(cmd);
			}
		}
		
		
		changeValidator.validate("srvlvl", srvlvl);
		changeValidator.validate("export_typ", export_typ);
		changeValidator.validate("sddflg", sddflg);
		changeValidator.validate("entdte", entdte);
		changeValidator.validate("sales_ordnum", sales_ordnum);
		changeValidator.validate("sales_ordlin", sales_ordlin);
		changeValidator.validate("cstprt", cstprt);
		changeValidator.validate("manfid", manfid);
		changeValidator.validate("deptno", deptno);
		changeValidator.validate("accnum", accnum);
		changeValidator.validate("prjnum", prjnum);
		changeValidator.validate("untcas", untcas);
		changeValidator.validate("untpak", untpak);
		changeValidator.validate("untpal", untpal);
		// A changed date has its last two characters replaced by "00" before it goes to change
		// record. For a 14-character value ending in 45, the stored seconds become 00. Unchanged
		// dates are not put in changeRecordArgs.
		if (changeValidator.validate("early_shpdte",early_shpdte))
		{
			early_shpdte = changeValidator.resetSeconds(early_shpdte);
			changeRecordArgs.put("early_shpdte", early_shpdte);
		}
		if (changeValidator.validate("late_shpdte",late_shpdte))
		{
			late_shpdte = changeValidator.resetSeconds(late_shpdte);
			changeRecordArgs.put("late_shpdte", late_shpdte);
		}
		if (changeValidator.validate("early_dlvdte",early_dlvdte))
		{
			early_dlvdte = changeValidator.resetSeconds(early_dlvdte);
			changeRecordArgs.put("early_dlvdte", early_dlvdte);
		}
		if (changeValidator.validate("late_dlvdte",late_dlvdte))
		{
			late_dlvdte = changeValidator.resetSeconds(late_dlvdte);
			changeRecordArgs.put("late_dlvdte", late_dlvdte);
		}
		if (changeValidator.validate("appt_dte",appt_dte))
		{
			appt_dte = changeValidator.resetSeconds(appt_dte);
			changeRecordArgs.put("appt_dte", appt_dte);
		}
		changeValidator.validate("ordinv", ordinv);
		changeValidator.validate("atoflg", atoflg);
		changeValidator.validate("edtflg", edtflg);
		changeValidator.validate("rsvpri", rsvpri);
		changeValidator.validate("host_ordqty", host_ordqty);
		
		/* Handle order quantity changes */
		moca.trace("possibly changing order quantity");
		// The quantity block runs in three cases. The first is an explicit differing ordqty on a
		// line with a distro when allow_change_for_distro is 1; since || short-circuits, validate
		// is not called then, so no busy status is reported for ordqty. The second is any distro
		// short. The third is validate reporting a change.
		int ordlinres_ordqty = ordlinres.getInt("ordqty");
		if ((ordqty != null && ordqty != ordlinres_ordqty &&
				allow_change_for_distro != null && allow_change_for_distro == 1 &&
				!ordlinres_distro_id.isEmpty()) ||
				distro_short == 1 ||
				changeValidator.validate("ordqty", ordqty))
		{
			// A distro short may arrive without ordqty. It then keeps the stored quantity, so
			// qtydiff is 0. Example: stored 10 and new 7 give qtydiff -3.
			if (ordqty == null)
				ordqty = ordlinres_ordqty;
			qtydiff = ordqty - ordlinres_ordqty;
			moca.trace("Order qty changed from " + ordlinres_ordqty +
					" to " + ordqty + ". Diff of " + qtydiff + ".");

			// If this line has been planned we don't allow the balance
			// to be dropped below the planned quantity, unless a reason
			// code is given or this is part of a short.
			if (isPlanned && ordqty < plnqty &&
					(ordlin_chg_reacod == null || ordlin_chg_reacod.isEmpty()) &&
					distro_short != 1)
			{
				moca.trace("Disallowing reduction in ordered quantity because order line is planned.");
				cmd = String.format(
						"set return status" +
								"    where status = %1$d" +
								"      and errnum = %1$d" +
								"      and lookup_domain = 'tbl_ord_line'" +
								"      and lookup_reasonid = 'shpbusy'",
								Integer.valueOf(2000));
				moca.executeCommand(cmd);
			}
		}

		// Handling Non-Allocatable Order Line Flag [non_alc_flg]
		// If xdkflg or non_alc_flg is not supplied, update change record
		// commands argument with the existing value.
		if (xdkflg == null)
		{
			// When not supplied, the stored flag is used and sent on. Later code unboxes xdkflg
			// with ==, which would throw on null.
			xdkflg = ordlinres.getInt("xdkflg");
			changeRecordArgs.put("xdkflg", xdkflg);
		}
		else
		{
			changeValidator.validate("xdkflg", xdkflg);			
		}
		

		if (non_alc_flg == null)
		{
			// Same defaulting as xdkflg, so the cross-dock override and the allocation branches
			// can unbox non_alc_flg.
			non_alc_flg = ordlinres.getInt("non_alc_flg");
			changeRecordArgs.put("non_alc_flg", non_alc_flg);
		}
				
		if (inProcess)
		{
			// For an in-process line any change to non_alc_flg reports the busy status, whether or
			// not it is in the policy set. On lines that are not in process the flag is never
			// compared.
			boolean changed = changeValidator.validate("non_alc_flg", non_alc_flg);
			if (changed)
			{
				moca.trace("Disallowing change in Non-Allocatable Order Line Flag [non_alc_flg] for in-process order line.");
				cmd = String.format(
						"set return status" +
								"    where status = %1$d" +
								"      and errnum = %1$d" +
								"      and lookup_domain = 'tbl_ord_line'" +
								"      and lookup_reasonid = 'shpbusy'",
								Integer.valueOf(2000));
				moca.executeCommand(cmd);
			}
		}

		// A cross-docked line cannot be non-allocatable, so the flag is forced to 0 and sent to
		// change record, even when the caller asked for 1.
		if(xdkflg == 1 && non_alc_flg == 1)
		{
			moca.trace("Overriding Non-Allocatable Order Line Flag [non_alc_flg] to 0 as line is marked for cross docking.");
			non_alc_flg = 0;
			changeRecordArgs.put("non_alc_flg", non_alc_flg);
		}
		if(crncy_code != null && !crncy_code.isEmpty())
		{
			// A given currency code must be returned by "list currencies". Otherwise status 2003
			// is reported for crncy_code.
			cmd = String.format(
					"list currencies" +
							"     where crncy_code = '%1$s' catch (-1403)" +
							"|if (@? = -1403)" +
							"{" +
							"    set return status" +
							"        where status = %2$d" +
							"          and errnum = %2$d" +
							"          and argval = '%1$s'" +
							"          and lookup_argdsc = 'crncy_code'" +
							"}",
							escapeQuotes(crncy_code),
							Integer.valueOf(2003));
			moca.executeCommand(cmd);
		}
		
		// Now perhaps we are adjusting some of these values based upon 
		// what is allocated or picked
		// Manage pickable and reservable quantities
		if (mode != null && mode.equals("SEAMLES"))
		{
			// This handles the "Seamless" resource planning
			// The order line is being adjusted and it may need to
			// have the available allocatable adjusted or
			// It may need to just have its reservable updated.
			
			// Only get into here
			// if we already have available.
			if (rsvqty != null && rsvqty.intValue() > 0)
			{
				// A caller reserve quantity above 0 is reduced by what is already planned, with a
				// floor of 0. Example: rsvqty 20 and plnqty 14 send 6. When the line is not
				// planned, the caller's value is left as passed and not put in the map.
				if (isPlanned)
				{
					rsvqty = Integer.valueOf(rsvqty.intValue() - plnqty);
					if (rsvqty.intValue() < 0)
					{
						rsvqty = Integer.valueOf(0);
					}
					changeRecordArgs.put("rsvqty", rsvqty);
				}
			}
			else
			{
				// we need to add difference in quantity not set to total quantity if it's negative
				if (qtydiff != 0)
				{
					// With no caller reserve quantity, the stored value is shifted by qtydiff.
					// This happens when the pick service manager is absent, for cross-docked lines
					// when cross dock is installed, or for non-allocatable lines. In every other
					// case the value is set to 0.
					if (!whData.isPckSrvMgrInstalled())
					{
						// No Advanced Fulfillment
						rsvqty = Integer.valueOf(ordlinres.getInt("rsvqty") + qtydiff);
					}
					else
					{
						if (whData.isCrossDockInstalled() && xdkflg == 1)
						{
							// No allocation process happens.  Do it ourselves.
							rsvqty = Integer.valueOf(ordlinres.getInt("rsvqty") + qtydiff);
						}
						else
						{
							if (non_alc_flg == 1) {
							rsvqty = Integer.valueOf(ordlinres.getInt("rsvqty") + qtydiff);
							} 
							else 
							{
								// This queries doesn't process it.
								rsvqty = Integer.valueOf(0);
							}
						}
					}

					// if the distribution order line quantity goes negative, it automatically goes to zero
					if (rsvqty.intValue() < 0)
						rsvqty = Integer.valueOf(0);
				}
				else
				{
					rsvqty = Integer.valueOf(ordlinres.getInt("rsvqty"));
				}

				changeRecordArgs.put("rsvqty", rsvqty);
			}
			// Unlike rsvqty, a pick quantity of 0 counts as supplied, since the test is greater
			// than -1. It is then reduced by plnqty when planned, for example 10 - 14 gives 0.
			if (pckqty != null && pckqty.intValue() > -1)
			{
				if (isPlanned)
				{
					moca.trace("Ordlin is already planned");
					pckqty = Integer.valueOf(pckqty.intValue() - plnqty);
					if (pckqty.intValue() < 0)
					{
						pckqty = Integer.valueOf(0);
					}
					
					changeRecordArgs.put("pckqty", pckqty);
				}
			}
			else
			{
				// we need to add difference in quantity not set to total quantity if it's negative
				if (qtydiff != 0)
				{
					if (!whData.isPckSrvMgrInstalled())
					{
						// No Advanced Fulfillment
						pckqty = Integer.valueOf(ordlinres.getInt("pckqty") + qtydiff);
					}
					else
					{

						if (whData.isCrossDockInstalled() && xdkflg == 1)
						{
							// No allocation process happens.  Do it ourselves.
							pckqty = Integer.valueOf(ordlinres.getInt("pckqty") + qtydiff);
						}
						else
						{
							if (non_alc_flg == 1) {
								pckqty = Integer.valueOf(ordlinres.getInt("pckqty") + qtydiff);
							} 
							else 
							{
								// This is how this queries process it.
								pckqty = Integer.valueOf(0);
							}
						}
					}
					// if the distribution order line quantity goes negative,
					// it automatically goes to zero
					if (pckqty.intValue() < 0)
					{
						pckqty = Integer.valueOf(0);
					}
				}
				else
				{
					pckqty = Integer.valueOf(ordlinres.getInt("pckqty"));
				}
				changeRecordArgs.put("pckqty", pckqty);
			}
		}
		else // finally if not seamless we just do it on what's been changed, right?
		{
			// Outside SEAMLES mode, both quantities follow the same rules together and are always
			// sent. They are shifted by qtydiff, or set to 0 when allocation handles the line.
			// When qtydiff is 0 they are copied from the stored row, which overrides any caller
			// rsvqty or pckqty.
			moca.trace("Changing qty based on GUI requirements");
			
			if (qtydiff != 0)
			{
				if (!whData.isPckSrvMgrInstalled())
				{
					rsvqty = Integer.valueOf(ordlinres.getInt("rsvqty") + qtydiff);
					pckqty = Integer.valueOf(ordlinres.getInt("pckqty") + qtydiff);
				}
				else
				{
					if (whData.isCrossDockInstalled() && xdkflg == 1)
					{
						// No allocation process happens.  Do it ourselves.
						rsvqty = Integer.valueOf(ordlinres.getInt("rsvqty") + qtydiff);
						pckqty = Integer.valueOf(ordlinres.getInt("pckqty") + qtydiff);
					}
					else
					{
						if (non_alc_flg == 1) {
							rsvqty = Integer.valueOf(ordlinres.getInt("rsvqty") + qtydiff);
							pckqty = Integer.valueOf(ordlinres.getInt("pckqty") + qtydiff);
						} 
						else 
						{
							// This is how these queries process it.
							rsvqty = Integer.valueOf(0);
							pckqty = Integer.valueOf(0);
						}
					}
				}	        

				if(rsvqty.intValue() < 0)
				{
					rsvqty = Integer.valueOf(0);				
				}				
				if(pckqty.intValue() < 0)
				{
					pckqty = Integer.valueOf(0);	
				}
				
	            moca.trace("Rsvqty changed to " + rsvqty);
	            moca.trace("Pckqty changed to " + pckqty);
	        }
					
			else
			{
				rsvqty = Integer.valueOf(ordlinres.getInt("rsvqty"));
				pckqty = Integer.valueOf(ordlinres.getInt("pckqty"));
			}
			changeRecordArgs.put("rsvqty", rsvqty);
			changeRecordArgs.put("pckqty", pckqty);
		}
		
		changeValidator.validate("pckgr1", pckgr1);
		changeValidator.validate("pckgr2", pckgr2);
		changeValidator.validate("pckgr3", pckgr3);
		changeValidator.validate("pckgr4", pckgr4);
		changeValidator.validate("dstare", dstare);
		// A changed inventory status progression must exist in prgmst. Otherwise status 2003 is
		// reported for invsts_prg.
		if (changeValidator.validate("invsts_prg", invsts_prg))
		{
			cmd = String.format(
					"[select 'x'" +
					"   from prgmst" +
					"  where invsts_prg = '%1$s'] catch(-1403)" +
					"|if (@? = -1403)" +
					"{" +
					"    set return status" +
					"        where status = %2$d" +
					"          and errnum = %2$d" +
					"          and argval = '%1$s'" +
					"          and lookup_argdsc = 'invsts_prg'" +
					"}",                
					escapeQuotes(invsts_prg),
					Integer.valueOf(2003));
			moca.executeCommand(cmd);
		}	

		// Use the host inventory status when no progression was given
		if ((host_invsts != null && !host_invsts.isEmpty()) &&
				(invsts_prg == null || invsts_prg.isEmpty()))
		{
			cmd = String.format(
					"[select count(*) num_records" +
					"   from prgmst" +
					"  where invsts_prg = '%s'] catch (-1403)",
					escapeQuotes(host_invsts));
			res = moca.executeCommand(cmd);
			if (res.next() && res.getInt("num_records") > 0)
			{
				invsts_prg = host_invsts;
				changeRecordArgs.put("invsts_prg",invsts_prg);
				
				// We might've changed it... let's validate it.
				changeValidator.validate("invsts_prg", invsts_prg);
			}
		}

		// Collects "hide stack variable" commands joined by " | " that run in front of change
		// record. This drops caller values that must not be applied, for example producing hide
		// stack variable where name = 'min_shelf_hrs' | hide stack variable where name = 'frsflg'.
		StringBuilder hideStackVariables = new StringBuilder();

		if (changeValidator.validate("min_shelf_hrs", min_shelf_hrs))
		{
			// Shelf-life hours only apply when the part's dte_code is B or E. Otherwise a changed
			// value is hidden from change record instead of being rejected.
			if (dtcflg == 0)
			{
				moca.trace("Overriding min_shelf_hrs as dtcflg is off for part");
				
				if (hideStackVariables.length() > 0)
				{
					hideStackVariables.append(" | ");
				}
				hideStackVariables.append("hide stack variable where "
						+ "name = 'min_shelf_hrs'");
			}
		}
			
		if (changeValidator.validate("frsflg", frsflg))
		{
			// frsflg follows the same dtcflg rule as min_shelf_hrs and is hidden when the part has
			// no qualifying dte_code.
			if (dtcflg == 0)
			{
				moca.trace("Overriding frsflg as dtcflg is off for part");
				
				if (hideStackVariables.length() > 0)
				{
					hideStackVariables.append(" | ");
				}
				hideStackVariables.append("hide stack variable where "
						+ "name = 'frsflg'");
			}
		}
				
		changeValidator.validate("tms_ord_stat", tms_ord_stat);
		changeValidator.validate("tms_snt_flg", tms_snt_flg);
		changeValidator.validate("tms_dte_snt", tms_dte_snt);
		// A negative price reports status 2003. The argval is written with %f, so -1.5 appears as
		// -1.500000.
		if (unt_price != null && (unt_price < 0))
		{
			cmd = String.format(
					"set return status" +
							"    where status = %1$d" +
							"      and errnum = %1$d" +
							"      and argval = '%2$f'" +
							"      and lookup_argdsc = 'unt_price'",
							Integer.valueOf(2003),
							unt_price);
			moca.executeCommand(cmd);
		}
		if (crncy_name != null && !crncy_name.isEmpty())
		{
			// crncy_name is looked up against the crncy_code column of crncy_mst, and it is
			// compared with the stored row only after that lookup.
			cmd = String.format(
					"[select 1" +
							"   from crncy_mst" +
							"  where crncy_code = '%1$s'] catch (-1403)" +
							"|if (@? = -1403)" +
							"{" +
							"    set return status" +
							"        where status = %2$d" +
							"          and errnum = %2$d" +
							"          and argval = '%1$s'" +
							"          and lookup_argdsc = 'crncy_name'" +
							"}",
							escapeQuotes(crncy_name),
							Integer.valueOf(2003));
			moca.executeCommand(cmd);
			changeValidator.validate("crncy_name", crncy_name);
		}

		// A changed asset type must be listed under asset category INV. A not-found result is
		// turned into the eINT_INVALID_ASSET_TYP error instead of propagating as
		// NotFoundException.
		if (changeValidator.validate("asset_typ", asset_typ))
		{
			try
			{
				moca.executeCommand(String.format(
						" list asset types " +
								"     where asset_typ = '%s'" +
								"        and asset_cat = 'INV' ", escapeQuotes(asset_typ)));
			}
			catch (NotFoundException e)
			{
				throw new MocaException(WMDErrors.eINT_INVALID_ASSET_TYP);
			}
		}

		changeValidator.validate("wave_set", wave_set);
		changeValidator.validate("alc_search_path", alc_search_path);	
		
		changeValidator.validate("load_attr1_cfg", load_attr1_cfg);
		changeValidator.validate("load_attr2_cfg", load_attr2_cfg);
		changeValidator.validate("load_attr3_cfg", load_attr3_cfg);
		changeValidator.validate("load_attr4_cfg", load_attr4_cfg);
		changeValidator.validate("load_attr5_cfg", load_attr5_cfg);
		
		changeValidator.validate("sedflg", sedflg);
		changeValidator.validate("sed_export_typ", sed_export_typ);
		// With sedflg 1, an export type must either already be stored or be supplied now,
		// otherwise the argument is reported as missing.
		if (sedflg != null && sedflg == 1)
		{
			String curval = ordlinres.getString("sed_export_typ");
			curval = curval == null ? "" : curval;
			if (curval.isEmpty() && (sed_export_typ == null || sed_export_typ.isEmpty()))
				throw new MissingArgumentException("sed_export_typ");
		}
		changeValidator.validate("coonum", coonum);
		if (changeValidator.validate("cootyp", cootyp))
		{
			// validate only returns true for a non-null value, so cootyp.equals is not reached
			// with null. For NAFTA, each of the four NAFTA fields must be stored already or be
			// supplied in this call.
			if (cootyp.equals("NAFTA"))
			{
				String begdte = ordlinres.getString("naftabegdte");
				String enddte = ordlinres.getString("naftaenddte");
				String pref_crit = ordlinres.getString("nafta_pref_crit");
				String producer = ordlinres.getString("nafta_producer");
				begdte = begdte == null ? "" : begdte.trim();
				enddte = enddte == null ? "" : enddte.trim();
				pref_crit = pref_crit == null ? "" : pref_crit.trim();
				producer = producer == null ? "" : producer.trim();

				if (begdte.isEmpty() && (naftabegdte == null || naftabegdte.isEmpty()))
					throw new MissingArgumentException("naftabegdte");
				if (enddte.isEmpty() && (naftaenddte == null || naftaenddte.isEmpty()))
					throw new MissingArgumentException("naftaenddte");
				if (pref_crit.isEmpty() && (nafta_pref_crit == null || nafta_pref_crit.isEmpty()))
					throw new MissingArgumentException("nafta_pref_crit");
				if (producer.isEmpty() && (nafta_producer == null || nafta_producer.isEmpty()))
					throw new MissingArgumentException("nafta_producer");
			}
		}
		changeValidator.validate("eccn", eccn);
		changeValidator.validate("explicexcpt", explicexcpt);
		if (changeValidator.validate("explicexpdte",explicexpdte))
		{
			explicexpdte = changeValidator.resetSeconds(explicexpdte);
			changeRecordArgs.put("explicexpdte", explicexpdte);
		}
		// A changed export licence number needs an expiry date, stored or passed. The passed date
		// may already have had its seconds reset above.
		if (changeValidator.validate("explicnum", explicnum))
		{
			String curval = ordlinres.getString("explicexpdte");
			curval = curval == null ? "" : curval;
			if (curval.isEmpty() && (explicexpdte == null || explicexpdte.isEmpty()))
				throw new MissingArgumentException("explicexpdte");
		}

		changeValidator.validate("implicexcpt", implicexcpt);
		if (changeValidator.validate("implicexpdte",implicexpdte))
		{
			implicexpdte = changeValidator.resetSeconds(implicexpdte);
			changeRecordArgs.put("implicexpdte", implicexpdte);
		}
		// Same rule as the export licence: a changed import licence number requires an import
		// expiry date, stored or supplied.
		if (changeValidator.validate("implicnum", implicnum))
		{
			String curval = ordlinres.getString("implicexpdte");
			curval = curval == null ? "" : curval;
			if (curval.isEmpty() && (implicexpdte == null || implicexpdte.isEmpty()))
				throw new MissingArgumentException("implicexpdte");
		}

		changeValidator.validate("marksnumbers", marksnumbers);
		if (changeValidator.validate("naftabegdte", naftabegdte))
		{
			naftabegdte = changeValidator.resetSeconds(naftabegdte);
			changeRecordArgs.put("naftabegdte", naftabegdte);
		}
		if (changeValidator.validate("naftaenddte", naftaenddte))
		{
			naftaenddte = changeValidator.resetSeconds(naftaenddte);
			changeRecordArgs.put("naftaenddte", naftaenddte);
		}

		changeValidator.validate("nafta_pref_crit", nafta_pref_crit);
		changeValidator.validate("nafta_producer", nafta_producer);
		changeValidator.validate("tradeagreetyp", tradeagreetyp);
		

		// skip_distro 1 bypasses all distro handling. Each command ends with skip_order = 1.
		if (skip_distro != 1)
		{
			/**
			 * 1. If an existing distro id is available but the parameter was passed as null or blank,
			 *      trigger the REMOVE DISTRO command.
			 * 2. If the existing distro id is blank but a value is provided,
			 *      trigger the CREATE DISTRO command and supply all parameters we can retrieve from 
			 *      the ord_line results.
			 * 3. If the existing distro id and new distro id are the same,
			 *      trigger the CHANGE DISTRO command with the values that were passed in.
			 * 4. If the existing distro id and new distro id are NOT the same and both are populated,
			 *      create the new distribution order and then remove the old one.
			 */
			if (ordlinres_distro_id != null && !ordlinres_distro_id.isEmpty() 
					&& (distro_id == null || distro_id.isEmpty()))  {
				// The line had a distro and the caller sent none, so only the stored distro is
				// removed.
				cmd = "remove distro" +
						" where distro_id = '" + escapeQuotes(ordlinres_distro_id) + "'" + 
						"    and client_id = '" + escapeQuotes(client_id) + "'" + 
						"    and wh_id     = '" + escapeQuotes(wh_id) + "'"+
						"    and skip_order = 1" ;
			}
			else if ((ordlinres_distro_id == null || ordlinres_distro_id.isEmpty()) && 
					distro_id != null  && 
					!distro_id.isEmpty()) {
				// The first row of the order is published first, so @rtcust, @rt_adr_id, @btcust,
				// @bt_adr_id, @stcust, @st_adr_id and @ordtyp come from ord. Each line field uses
				// the new value when given, otherwise the stored one. Dates fall back to the
				// frmt_* strings, and untqty uses the new ordqty or the stored one.
				cmd = "[select *" +
						"    from ord " +
						" where wh_id = '" + escapeQuotes(wh_id) + "'" +
						"    and client_id = '" + escapeQuotes(client_id) + "'" +
						"    and rownum < 2 " + 
						"    and ordnum = '" + escapeQuotes(ordnum) + "'" +
						"] catch(-1403)" +
						"|" +
						"create distro" +
						" where distro_id = '" + escapeQuotes(distro_id) + "'" +
						"   and wh_id = '" + escapeQuotes(wh_id) + "'" +
						"   and client_id = '" + escapeQuotes(client_id) + "'" +
						"   and rtcust = @rtcust" +
						"   and rt_adr_id = @rt_adr_id" +
						"   and btcust = @btcust" +
						"   and bt_adr_id = @bt_adr_id" +
						"   and stcust = @stcust" +
						"   and st_adr_id = @st_adr_id" +
						"   and ordtyp = @ordtyp" +
						"   and prtnum = '" + escapeQuotes(prtnum != null && !prtnum.isEmpty() ?
								prtnum : ordlinres.getString("prtnum")) + "'" +
						"   and prt_client_id = '" + escapeQuotes(prt_client_id != null && !prt_client_id.isEmpty() ?
								prt_client_id : ordlinres.getString("prt_client_id")) + "'" +
						"   and invsts_prg = '" + escapeQuotes(invsts_prg != null && !invsts_prg.isEmpty() ?
								invsts_prg : ordlinres.getString("invsts_prg")) + "'" +
						"   and prcpri = '" + escapeQuotes(prcpri != null && !prcpri.isEmpty() ?
								prcpri : ordlinres.getString("prcpri")) + "'" +
						"   and early_shpdte = '" + escapeQuotes(early_shpdte != null && !early_shpdte.isEmpty() ?
								early_shpdte : ordlinres.getString("frmt_early_shpdte")) + "'" + 
						"   and late_shpdte = '" + escapeQuotes(late_shpdte != null && !late_shpdte.isEmpty() ?
								late_shpdte : ordlinres.getString("frmt_late_shpdte")) + "'" +
						"   and early_dlvdte = '" + escapeQuotes(early_dlvdte != null && !early_dlvdte.isEmpty() ?
								early_dlvdte : ordlinres.getString("frmt_early_dlvdte")) + "'" + 
						"   and late_dlvdte = '" + escapeQuotes(late_dlvdte != null && !late_dlvdte.isEmpty() ?
								late_dlvdte : ordlinres.getString("frmt_late_dlvdte")) + "'" + 
						"   and supnum = '" + escapeQuotes(supnum_distro) + "'" +
						"   and untqty = '" + (ordqty == null ? 
								ordlinres.getInt("ordqty") :
									ordqty) + "'" +
						"   and trknum = '" + escapeQuotes(trknum) + "'" + 
						"   and invnum = '" + escapeQuotes(invnum) + "'" + 
						"   and invlin = '" + escapeQuotes(invlin) + "'" + 
						"   and invsln = '" + escapeQuotes(invsln) + "'" + 
						"   and source_wh = '" + escapeQuotes(source_wh) + "'" + 
						"   and source_wh_host_ext_id = '" + escapeQuotes(source_wh_host_ext_id) + "'" + 
						"   and source_distro_id = '" + escapeQuotes(source_distro_id) + "'" + 
						"   and promo_cod = '" + escapeQuotes(promo_cod) + "'" + 
						"   and dept_cod = '" + escapeQuotes(dept_cod) + "'" + 
						"   and sto_alc_flg = '" + escapeQuotes(sto_alc_flg) + "'" +
						"   and distro_typ = '" + escapeQuotes(distro_typ) + "'" +
						"   and lotnum = '" + escapeQuotes(lotnum) + "'" + 
						"   and orgcod = '" + escapeQuotes(orgcod) + "'" + 
						"   and revlvl = '" + escapeQuotes(revlvl) + "'" + 
						"   and allow_ovrshpflg = '" + escapeQuotes(allow_ovrshpflg) + "'" +
						"   and skip_order = 1" ;
			}
			else if (ordlinres_distro_id.equals(distro_id) && distro_id != null && !distro_id.isEmpty()) {
				// Same distro id on both sides: the header fields come from an ord and ord_line
				// join for this exact line, and the distro is updated in place with the same
				// fallbacks as creation.
				cmd = "[select o.ordtyp, o.rtcust, o.rt_adr_id, o.btcust, o.bt_adr_id, o.stcust, o.st_adr_id, ol.*" + 
						"    from ord o, ord_line ol" + 
						"   where o.ordnum = ol.ordnum" + 
						"     and o.client_id = ol.client_id" + 
						"     and o.wh_id = ol.wh_id" +
						"     and ol.ordnum = '" + escapeQuotes(ordnum) + "'" + 
						"    and ol.ordlin = '" + escapeQuotes(ordlin) + "'" + 
						"    and ol.ordsln = '" + escapeQuotes(ordsln) + "'" +
						"    and ol.client_id = '" + escapeQuotes(client_id) + "'" + 
						"    and ol.wh_id = '" + escapeQuotes(wh_id) + "'" +
						"    and rownum < 2 " +
						"] catch(-1403)" +
						"|" +
						"change distro" +
						" where distro_id = '" + escapeQuotes(distro_id) + "'" +
						"   and wh_id = '" + escapeQuotes(wh_id) + "'" +
						"   and client_id = '" + escapeQuotes(client_id) + "'" +
						"   and rtcust = @rtcust" +
						"   and rt_adr_id = @rt_adr_id" +
						"   and btcust = @btcust" +
						"   and bt_adr_id = @bt_adr_id" +
						"   and stcust = @stcust" +
						"   and st_adr_id = @st_adr_id" +
						"   and ordtyp = @ordtyp" +
						"   and prtnum = '" + escapeQuotes(prtnum != null && !prtnum.isEmpty() ?
								prtnum : ordlinres.getString("prtnum")) + "'" +
						"   and prt_client_id = '" + escapeQuotes(prt_client_id != null && !prt_client_id.isEmpty() ?
								prt_client_id : ordlinres.getString("prt_client_id")) + "'" +
						"   and invsts_prg = '" + escapeQuotes(invsts_prg != null && !invsts_prg.isEmpty() ?
								invsts_prg : ordlinres.getString("invsts_prg")) + "'" +
						"   and prcpri = '" + escapeQuotes(prcpri != null && !prcpri.isEmpty() ?
								prcpri : ordlinres.getString("prcpri")) + "'" +
						"   and early_shpdte = '" + escapeQuotes(early_shpdte != null && !early_shpdte.isEmpty() ?
								early_shpdte : ordlinres.getString("frmt_early_shpdte")) + "'" + 
						"   and late_shpdte = '" + escapeQuotes(late_shpdte != null && !late_shpdte.isEmpty() ?
								late_shpdte : ordlinres.getString("frmt_late_shpdte")) + "'" +
						"   and early_dlvdte = '" + escapeQuotes(early_dlvdte != null && !early_dlvdte.isEmpty() ?
								early_dlvdte : ordlinres.getString("frmt_early_dlvdte")) + "'" + 
						"   and late_dlvdte = '" + escapeQuotes(late_dlvdte != null && !late_dlvdte.isEmpty() ?
								late_dlvdte : ordlinres.getString("frmt_late_dlvdte")) + "'" +  
						"   and supnum = '" + escapeQuotes(supnum_distro) + "'" +
						"   and untqty = '" + (ordqty == null ?  
								ordlinres.getInt("ordqty") :
									ordqty) + "'" +
						"   and trknum = '" + escapeQuotes(trknum) + "'" + 
						"   and invnum = '" + escapeQuotes(invnum) + "'" + 
						"   and invlin = '" + escapeQuotes(invlin) + "'" + 
						"   and invsln = '" + escapeQuotes(invsln) + "'" + 
						"   and source_wh = '" + escapeQuotes(source_wh) + "'" + 
						"   and source_wh_host_ext_id = '" + escapeQuotes(source_wh_host_ext_id) + "'" + 
						"   and source_distro_id = '" + escapeQuotes(source_distro_id) + "'" +
						"   and promo_cod = '" + escapeQuotes(promo_cod) + "'" + 
						"   and dept_cod = '" + escapeQuotes(dept_cod) + "'" + 
						"   and sto_alc_flg = '" + escapeQuotes(sto_alc_flg) + "'" +
						"   and distro_typ = '" + escapeQuotes(distro_typ) + "'" + 
						"   and lotnum = '" + escapeQuotes(lotnum) + "'" + 
						"   and orgcod = '" + escapeQuotes(orgcod) + "'" + 
						"   and revlvl = '" + escapeQuotes(revlvl) + "'" + 
						"   and allow_ovrshpflg = '" + escapeQuotes(allow_ovrshpflg) + "'" +
						"   and skip_order = 1" ;
			}
			else if (!ordlinres_distro_id.equals(distro_id) && distro_id != null && !distro_id.isEmpty() 
					&& ordlinres_distro_id != null && !ordlinres_distro_id.isEmpty()) {
				// The new distro is created and the old one removed in one pipeline, so the
				// removal only runs after the creation step of the script.
				cmd = "[select *" +
						"    from ord " +
						" where wh_id = '" + escapeQuotes(wh_id) + "'" +
						"    and client_id = '" + escapeQuotes(client_id) + "'" +
						"    and rownum < 2 " + 
						"    and ordnum = '" + escapeQuotes(ordnum) + "'" +
						"] catch(-1403)" +
						"|" +
						"create distro" +
						" where distro_id = '" + escapeQuotes(distro_id) + "'" +
						"   and wh_id = '" + escapeQuotes(wh_id) + "'" +
						"   and client_id = '" + escapeQuotes(client_id) + "'" +
						"   and rtcust = @rtcust" +
						"   and rt_adr_id = @rt_adr_id" +
						"   and btcust = @btcust" +
						"   and bt_adr_id = @bt_adr_id" +
						"   and stcust = @stcust" +
						"   and st_adr_id = @st_adr_id" +
						"   and ordtyp = @ordtyp" +
						"   and prtnum = '" + escapeQuotes(prtnum != null && !prtnum.isEmpty() ?
								prtnum : ordlinres.getString("prtnum")) + "'" +
						"   and prt_client_id = '" + escapeQuotes(prt_client_id != null && !prt_client_id.isEmpty() ?
								prt_client_id : ordlinres.getString("prt_client_id")) + "'" +
						"   and invsts_prg = '" + escapeQuotes(invsts_prg != null && !invsts_prg.isEmpty() ?
								invsts_prg : ordlinres.getString("invsts_prg")) + "'" +
						"   and prcpri = '" + escapeQuotes(prcpri != null && !prcpri.isEmpty() ?
								prcpri : ordlinres.getString("prcpri")) + "'" +
						"   and early_shpdte = '" + escapeQuotes(early_shpdte != null && !early_shpdte.isEmpty() ?
								early_shpdte : ordlinres.getString("frmt_early_shpdte")) + "'" + 
						"   and late_shpdte = '" + escapeQuotes(late_shpdte != null && !late_shpdte.isEmpty() ?
								late_shpdte : ordlinres.getString("frmt_late_shpdte")) + "'" +
						"   and early_dlvdte = '" + escapeQuotes(early_dlvdte != null && !early_dlvdte.isEmpty() ?
								early_dlvdte : ordlinres.getString("frmt_early_dlvdte")) + "'" + 
						"   and late_dlvdte = '" + escapeQuotes(late_dlvdte != null && !late_dlvdte.isEmpty() ?
								late_dlvdte : ordlinres.getString("frmt_late_dlvdte")) + "'" +
						"   and supnum = '" + escapeQuotes(supnum_distro) + "'" +
						"   and untqty = '" + (ordqty == null ?  
								ordlinres.getInt("ordqty") :
									ordqty) + "'" +
						"   and trknum = '" + escapeQuotes(trknum) + "'" + 
						"   and invnum = '" + escapeQuotes(invnum) + "'" + 
						"   and invlin = '" + escapeQuotes(invlin) + "'" + 
						"   and invsln = '" + escapeQuotes(invsln) + "'" + 
						"   and source_wh = '" + escapeQuotes(source_wh) + "'" + 
						"   and source_wh_host_ext_id = '" + escapeQuotes(source_wh_host_ext_id) + "'" + 
						"   and source_distro_id = '" + escapeQuotes(source_distro_id) + "'" + 
						"   and promo_cod = '" + escapeQuotes(promo_cod) + "'" + 
						"   and dept_cod = '" + escapeQuotes(dept_cod) + "'" + 
						"   and sto_alc_flg = '" + escapeQuotes(sto_alc_flg) + "'" +
						"   and distro_typ = '" + escapeQuotes(distro_typ) + "'" +
						"   and lotnum = '" + escapeQuotes(lotnum) + "'" + 
						"   and orgcod = '" + escapeQuotes(orgcod) + "'" + 
						"   and revlvl = '" + escapeQuotes(revlvl) + "'" +  
						"   and allow_ovrshpflg = '" + escapeQuotes(allow_ovrshpflg) + "'" + 
						"   and skip_order = 1" +
						"|" +
						"remove distro" +
						" where distro_id = '" + escapeQuotes(ordlinres_distro_id) + "'" + 
						"    and client_id = '" + escapeQuotes(client_id) + "'" + 
						"    and wh_id     = '" + escapeQuotes(wh_id) + "'" + 
						"    and skip_order = 1 ";
			}

			// The chosen distro command runs before change record, so it runs before ord_line is
			// updated.
			moca.executeCommand(cmd);
		}
		
		if(part_chg_flg == 1)
		{
		        // Finds the distinct active shipments of this line, excluding shipment statuses R,
		        // D and B. The keys come from the stored row, so they match what the shipment
		        // lines reference.
		        cmd = String.format(
	            "[select distinct shipment.ship_id," +
	            "        ord_line.ordnum," +
	    	    "        ord_line.ordlin," +
	            "        ord_line.ordsln," +
	    	    "        ord_line.wh_id," +
	            "        ord_line.client_id" +
	            "   from ord_line" +
	            "   join shipment_line" +
	            "     on shipment_line.ordnum = ord_line.ordnum" +
	            "    and shipment_line.ordlin = ord_line.ordlin" +
	            "    and shipment_line.ordsln = ord_line.ordsln" +
	            "    and shipment_line.wh_id  = ord_line.wh_id" +
	            "    and shipment_line.client_id = ord_line.client_id" +
	            "   join shipment" +
	            "     on shipment.ship_id = shipment_line.ship_id" +
	            "    and shipment.shpsts not in ('R', 'D', 'B')" +
	            "  where ord_line.ordnum = '%s'" +
	            "    and ord_line.ordlin = '%s'" +
	            "    and ord_line.ordsln = '%s'" +
	            "    and ord_line.wh_id = '%s'" +
	            "    and ord_line.client_id = '%s'] catch (-1403)",
	            escapeQuotes(ordlinres.getString("ordnum")),
	            escapeQuotes(ordlinres.getString("ordlin")),
	            escapeQuotes(ordlinres.getString("ordsln")),
	            escapeQuotes(ordlinres.getString("wh_id")),
	            escapeQuotes(ordlinres.getString("client_id")));
		        servres = moca.executeCommand(cmd);	    
				while (servres.next())
				{
					// Each service plan line is removed before change record rewrites the part.
					// The matching create after change record rebuilds it for the new part.
					cmd = String.format("remove outbound service plan order line" +
				      "    where ordnum = '%s'" +
				      "      and ordlin = '%s'" +
				      "      and ordsln = '%s'" +
				      "      and wh_id = '%s'" +
				      "      and client_id = '%s'" +
				      "      and ship_id = '%s' catch (-1403)",
				      escapeQuotes(servres.getString("ordnum")),
				      escapeQuotes(servres.getString("ordlin")),
				      escapeQuotes(servres.getString("ordsln")),
				      escapeQuotes(servres.getString("wh_id")),
				      escapeQuotes(servres.getString("client_id")),
				      escapeQuotes(servres.getString("ship_id")));

					moca.executeCommand(cmd);
				}
				// Rewinds servres so the same shipment rows can be walked again after change
				// record, to recreate the service plan lines removed here.
				servres.reset();
		}

		if ((carcod != null && !carcod.isEmpty()) &&
				(srvlvl != null && !srvlvl.isEmpty()))
		{
			String export_typ_check = "";
			
			if (export_typ != null && !export_typ.isEmpty())
			{
				// The export type check is appended as an extra pipe step, so it runs inside the
				// braces only when the country test below passes.
				export_typ_check = String.format(
					"| validate pm carrier export type" +
					"    where wh_id      = '%s'" +
					"      and carcod     = '%s'" +
					"      and export_typ = '%s'" +
					"      and srvlvl     = '%s'",
					escapeQuotes(ordlinres.getString("wh_id")),escapeQuotes(carcod),escapeQuotes(export_typ),escapeQuotes(srvlvl));
			}
			// If either country name is empty then just let validation pass
			cmd = String.format(
					"[select a1.ctry_name wh_ctry_name," +
            "        a2.ctry_name rt_ctry_name," +
			      "        wh.wh_id," +
            "        a2.adrpsz rt_adrpsz" +
            "   from ord" +
            "   join wh" +
            "     on wh.wh_id = ord.wh_id" +
            "   left outer join adrmst a1" +
            "     on a1.adr_id = wh.adr_id" +
            "   left outer join adrmst a2" +
            "     on a2.adr_id = ord.rt_adr_id" +
            "  where ord.ordnum    = '%s'" +
            "    and ord.client_id = '%s'" +
            "    and ord.wh_id     = '%s'] catch(-1403)" +
            "| if (@? = 0 and" +
            "    @wh_ctry_name is not null and" +
            "    @rt_ctry_name is not null and" +
            "    @wh_ctry_name != @rt_ctry_name) {" +
            "    check pm destination country available for carrier" +
            "     where carcod = '%s'" +
            "      and srvlvl = '%s'" +
            "      and wh_id = @wh_id " +    
            "      and dst_ctry_name = @rt_ctry_name " +
            "      and dst_adrpsz = @rt_adrpsz" +
	    "     %s }",
	    escapeQuotes(ordnum),
	    escapeQuotes(client_id), 
	    escapeQuotes(wh_id), 
	    escapeQuotes(carcod),
	    escapeQuotes(srvlvl),
	    export_typ_check);
			
			moca.executeCommand(cmd);
		}
		
		if (tms_pln_sts != null && !tms_pln_sts.isEmpty())
		{
			cmd = String.format(
					"list code descriptions" +
							"    where colnam = 'tms_pln_sts'" +
							"      and codval = '%1$s' catch (-1403)" +
							"|if (@? = -1403)" +
							"{" +
							"    set return status" +
							"        where status = %2$d" +
							"          and errnum = %2$d" +
							"          and argval = '%1$s'" +
							"          and lookup_argdsc = 'tms_pln_sts'" +
							"}",
							escapeQuotes(tms_pln_sts),
							Integer.valueOf(2003));
			moca.executeCommand(cmd);
		}

		if (paytrm != null && !paytrm.isEmpty()) {
			// carcod and srvlvl may be null here. escapeQuotes turns them into '', so the payment
			// term check runs with empty carrier values.
			cmd = "validate pm carrier payment terms " +
					"    where wh_id = '" + escapeQuotes(wh_id) + "'" +
					"      and paytrm = '" + escapeQuotes(paytrm) + "'" +
					"      and carcod = '" + escapeQuotes(carcod) + "'" +
					"      and srvlvl = '" + escapeQuotes(srvlvl) + "'" ;	
			moca.executeCommand(cmd);					
		}
		
		/*
		 * For RPS we need to reprocess the part when an order line quantity
		 * is changed.
		 */
		if (qtydiff != 0)
		{
			moca.trace("Updating Process for RPS flag as ordqty has changed.");
			// Marks the stored part template for RPS reprocessing through a command run after the
			// transaction, so the update is tied to this change committing. It uses the stored
			// part even when the part itself changed.
			cmd = String.format(
					"execute after transaction for rps where cmd_str = \"[update prtmst" +
							"    set prc_for_rps_flg = 1" +
							"  where prtnum          = '%s'" +
							"    and prt_client_id   = '%s'" +
							"    and wh_id_tmpl      = '%s']\"",
					escapeQuotes(ordlinres.getString("prtnum")),
					escapeQuotes(ordlinres.getString("prt_client_id")), 
					escapeQuotes(ordlinres.getString("wh_id")));
			moca.executeCommand(cmd);
		}
		
		if (pckqty == null)
		{
			pckqty = Integer.valueOf(res.getInt("pckqty"));
			changeRecordArgs.put("pckqty",pckqty);
		}

		
		if (hideStackVariables.length() > 0)
		{
			hideStackVariables.append(" | ");
		}
		// Builds the final script: the hide commands, then change record. With nothing hidden the
		// text just starts with a space; otherwise it reads like hide stack variable where name =
		// 'frsflg' |  change record where table = 'ord_line'.
		cmd = String.format("%s %s", hideStackVariables.toString(),
				"change record where table = 'ord_line'");
		// changeRecordArgs is passed as the inline argument map, so the resolved ids, recalculated
		// quantities and truncated dates are what change record receives. Its result is what this
		// method returns.
		MocaResults return_results = moca.executeInline(cmd,
				changeRecordArgs);
		
		if (servres != null)
		{
		    // Recreates a service plan line for each shipment removed earlier. It only runs when
		    // the part changed, because servres is assigned only then.
		    while (servres.next())
		    {
			    cmd = String.format("create outbound service plan order line" +
				    "    where ordnum = '%s'" +
				    "      and ordlin = '%s'" +
				    "      and ordsln = '%s'" +
				    "      and wh_id = '%s'" +
				    "      and client_id = '%s'" +
				    "      and ship_id = '%s' catch (-1403)",
			        escapeQuotes(servres.getString("ordnum")),
				    escapeQuotes(servres.getString("ordlin")),
				    escapeQuotes(servres.getString("ordsln")),
				    escapeQuotes(servres.getString("wh_id")),
				    escapeQuotes(servres.getString("client_id")),
				    escapeQuotes(servres.getString("ship_id")));
			    moca.executeCommand(cmd);
		    }
		}
		
		
		
		// Blank arguments are filled from the stored row so the velocity command always carries
		// the order, footprint and the four dates. The dates use the frmt_* strings.
		if (whData.isItemVelocityEnabled()) {
			// Process item velocity triggers for order qty
			if (ordnum == null || ordnum.isEmpty()) {
				ordnum = ordlinres.getString("ordnum");
			}
			if (ftpcod == null || ftpcod.isEmpty()) {
				ftpcod = ordlinres.getString("ftpcod");
			}
			if (early_shpdte == null || early_shpdte.isEmpty()){
				early_shpdte = ordlinres.getString("frmt_early_shpdte");
			}
			if (late_shpdte == null || late_shpdte.isEmpty()){
				late_shpdte = ordlinres.getString("frmt_late_shpdte");
			}
			if (early_dlvdte == null || early_dlvdte.isEmpty()){
				early_dlvdte = ordlinres.getString("frmt_early_dlvdte");
			}
			if (late_dlvdte == null || late_dlvdte.isEmpty()){
				late_dlvdte = ordlinres.getString("frmt_late_dlvdte");
			}
			String common_args = "";
			// addArg skips only null values, so an empty value still adds a clause such as and
			// ftpcod = ''.
			common_args = addArg(common_args, "ordnum", ordnum);
			common_args = addArg(common_args, "ftpcod", ftpcod);
			common_args = addArg(common_args, "early_shpdte", early_shpdte);
			common_args = addArg(common_args, "late_shpdte", late_shpdte);
			common_args = addArg(common_args, "early_dlvdte", early_dlvdte);
			common_args = addArg(common_args, "late_dlvdte", late_dlvdte);
			common_args = addArg(common_args, "wh_id", wh_id);
			
			String part_args = "";
			part_args = addArg(part_args, "prtnum", ordlinres.getString("prtnum"));
			part_args = addArg(part_args, "prt_client_id", ordlinres.getString("prt_client_id"));
			cmd = "process wm item velocity " +
			"   where velocity_type = 'ORDER QTY'" +
			part_args + common_args;
			
			// When the part changed, a second velocity pass for the new part is chained with ";".
			// This way the stored part and the new part are both processed for ORDER QTY.
			if( part_chg_flg == 1)
			{
				part_args = "";
				part_args = addArg(part_args, "prtnum", prtnum);
				part_args = addArg(part_args, "prt_client_id", prt_client_id);
				cmd += ";process wm item velocity " +
				"   where velocity_type = 'ORDER QTY'" +
				part_args + common_args;
			}
				
			moca.executeCommand(cmd);
			
		}
		
		// Returns the change record result. The velocity and service plan commands above do not
		// affect it.
		return return_results;
	
	}
	
	/**
	 * Appends a where-clause fragment with the value trimmed and quotes doubled. For example
	 * addArg("", "wh_id", " W1 ") returns " and wh_id = 'W1'". A null value leaves the list
	 * unchanged.
	 */
	private String addArg(String arg_list, String arg_name, String arg_value) {
		if (arg_value != null) {
			arg_list += " and " + arg_name + " = '" + escapeQuotes(arg_value.trim()) + "'";
		}
		
		return arg_list;		
	}
	
	/**
	 * Doubles single quotes so a value can sit inside a quoted literal, for example a'b becomes
	 * 'a''b'. Null becomes empty, so an unset value is passed as '' rather than 'null'.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? "" : value.replace("'", "''");
	}
	
	/**
	 * An inner class, so each instance belongs to a ChangeOrderLine. It holds the locked row and
	 * the in-process policy, so each call to validate needs only a column name and a new value.
	 */
	class ChangeValidator
	{
		private MocaContext moca = null;
		private MocaResults ordlinres = null;
		private Set<String> immutableColumnsList = null;
		private boolean inProcess = false;
		
		public ChangeValidator(MocaContext moca, MocaResults ordlinres,
				Set<String> immutableColumnsList, boolean inProcess)
		{
			this.moca = moca;
			this.ordlinres = ordlinres;
			this.immutableColumnsList = immutableColumnsList;
			this.inProcess = inProcess;
		}

		/**
		 * A null or empty new value is treated as "no change" and returns false. Otherwise it is
		 * compared with the stored column. When a stored value exists and equals the new value
		 * after date formatting, it returns false. Every other case returns true, including a
		 * stored null. For an in-process line whose column is in the policy set, status 2000
		 * (shpbusy) is also reported first.
		 */
		public boolean validate(String fieldName, Object newValue)
				 throws MocaException
		{
			if (newValue == null)
				return false;
			
			if (newValue instanceof String && ((String)newValue).isEmpty())
				return false;
			
			Object curValue = ordlinres.getValue(fieldName);
			
			if (curValue != null)
			{
				// This is a hack for dates.  Really, what we should do here
				// is compare actual dates. 
				if (curValue instanceof Date)
				{
					// The stored Date is turned into a yyyyMMddHHmmss string to match the format
					// of the incoming date arguments. A new formatter is made per call because
					// SimpleDateFormat is not thread-safe.
					SimpleDateFormat datefmt = new SimpleDateFormat("yyyyMMddHHmmss");
					curValue = datefmt.format((Date)curValue);
				}

				if (newValue.equals(curValue))
					return false;
			}
			if (inProcess)
			{
				if (immutableColumnsList != null &&
						immutableColumnsList.contains(fieldName))
				{
					String cmd = String.format(
							"set return status" +
									"    where status = %1$d" +
									"      and errnum = %1$d" +
									"      and lookup_domain = 'tbl_ord_line'" +
									"      and lookup_reasonid = 'shpbusy'",
									Integer.valueOf(2000));
					moca.executeCommand(cmd);
				}
			}

			return true;
		}
		
		public String resetSeconds (String date_string)
		{
			// Replaces the last two characters with "00", so a value ending in 45 ends in 00.
			// Empty and one-character strings come back unchanged. Every caller passes a value
			// that validate has already found non-null.
			if (!date_string.isEmpty())
			{
				int prefix = date_string.length() - 2;
				if (prefix >= 0)
					date_string = date_string.substring(0, prefix) + "00";
			}
			return date_string;
		}
	}
}

/*
 * Works out the default asset type and five load attribute settings that receive identify offers
 * for a supplier's part, and returns them as a one-row result. A load that arrived on an ASN
 * answers from its own invlod row. Otherwise a per-warehouse policy, cached in a static map shared
 * by all instances, may send the request to the last received asset details. Failing those,
 * sources are tried from most to least specific: supplier part footprint, supplier part, supplier,
 * then part footprint. fillReturnValues never overwrites a key already set, so the first source
 * with a non-null value wins each column, and fillMissingValues defaults the rest.
 */
package com.belberen.wmd.receiving;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.MissingArgumentException;
import com.belberen.moca.util.MocaUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.TreeMap;

public class GetDefaultAssetDetailsForReceiveIdentify {

	/**
	 * Maps wh_id to the policy's rtnum1, and is shared by concurrent calls because it is static.
	 * Nothing here removes or refreshes entries, so a later policy change for a cached warehouse
	 * is not seen.
	 */
	private static Map<String, Integer> _policyCache = new ConcurrentHashMap<String, Integer>();
	/**
	 * Number of keys in a fully filled retVals: asset_typ plus load_attr1_cfg to load_attr5_cfg.
	 */
	private static final int _NUM_OF_COLS = 6;
	
	private final MocaContext _moca;
	
	public GetDefaultAssetDetailsForReceiveIdentify() {
		// Captured once at construction and used for every query and command below.
		_moca = MocaUtils.currentContext();
	}

	/**
	 * Every argument but lodNum must be non-null and non-empty, or MissingArgumentException names
	 * the first one missing. NotFoundException from a lookup is caught and only moves on to the
	 * next source; other MocaExceptions propagate.
	 */
	public MocaResults execGetDefaultAssetDetails(String supNum,
	                                              String clientID, 
	                                              String prtNum,
	                                              String prtClientID, 
	                                              String ftpCod,
	                                              String trkNum, 
	                                              String whID, 
	                                              String lodNum)
			throws MocaException {
		
		// A key present means that column is settled, and later sources cannot change it.
		Map<String, Object> retVals = new TreeMap<String, Object>();
		MocaResults rs = _moca.newResults();
		EditableResults finalResults = new SimpleResults();
		
		int useLastItemConfig = 0;
		int asnFlg = 0;

		if (supNum == null || supNum.isEmpty())
			throw new MissingArgumentException("supnum");
		if (clientID == null || clientID.isEmpty())
			throw new MissingArgumentException("client_id");
		if (prtNum == null || prtNum.isEmpty())
			throw new MissingArgumentException("prtnum");
		if (prtClientID == null || prtClientID.isEmpty())
			throw new MissingArgumentException("prt_client_id");
		if (ftpCod == null || ftpCod.isEmpty())
			throw new MissingArgumentException("ftpcod");
		if (trkNum == null || trkNum.isEmpty())
			throw new MissingArgumentException("trknum");
		if (whID == null || whID.isEmpty())
			throw new MissingArgumentException("wh_id");
		
		try {
			// A null or empty lodNum skips the ASN check and goes straight to the policy.
			if (lodNum != null) {
				if (!lodNum.isEmpty() && lodNum.length()>0) {
					rs = _moca.executeSQL(
							" select asnflg "
							+ "   from invlod, "
							+ "       invsub, "
							+ "       invdtl  "
							+ "where invlod .lodnum = invsub.lodnum "
							+ "    and invsub .subnum = invdtl .subnum "
							+ "    and invlod .lodnum = :lodnum ",
	
							new MocaArgument("lodnum", lodNum));
					// Only the first row is read, so for a load with several details the first
					// detail's asnflg decides.
					rs.next();

					asnFlg = rs.getInt("asnflg");

					// do this (lpn lookup) only if inventory was coming in on an ASN...
					if (asnFlg == 1) {
						// The invlod flag columns are aliased to the _cfg names so
						// fillReturnValues reads this row like the others, and the load must sit
						// at stoloc trknum in this warehouse.
						rs = _moca.executeSQL(
								" select invlod.asset_typ asset_typ, "
								+ "        invlod.load_attr1_flg load_attr1_cfg, "
								+ "        invlod.load_attr2_flg load_attr2_cfg, "
								+ "        invlod.load_attr3_flg load_attr3_cfg, "
								+ "        invlod.load_attr4_flg load_attr4_cfg, "
								+ "        invlod.load_attr5_flg load_attr5_cfg "
								+ "    from invlod " + " where invlod.stoloc = :trknum "
								+ "    and invlod.lodnum = :lodnum " + "    and invlod.wh_id = :wh_id ",
	
								new MocaArgument("trknum", trkNum),
								new MocaArgument("lodnum", lodNum),
								new MocaArgument("wh_id", whID));
	
						rs.next();
						fillReturnValues(rs, retVals);
	
						// Only asset_typ is defaulted here, so load_attr keys whose column is null
						// are absent from this row.
						if (!retVals.containsKey("asset_typ"))
							retVals.put("asset_typ", "");
						
						finalResults.addRow(retVals);

						// for lpn level identify, only check the lpn
						return finalResults;
					}
				}
			}
		} catch (NotFoundException e) {
			// if the invlod record is gone, don't do anything (yet)
		}
		
		// check the policy unless we have it in our static cache
		try {
			// A cache hit skips the policy command entirely.
			if (_policyCache.containsKey(whID)) {
				useLastItemConfig = _policyCache.get(whID);
			} else {
				rs = _moca.executeCommand(
						" list policies "
								+ "     where polcod = @polcod "
								+ "       and polvar = @polvar "
								+ "       and polval = @polval " + "       and wh_id = @wh_id ",
	
						new MocaArgument("polcod", "IDENTIFY"),
						new MocaArgument("polvar", "MISCELLANEOUS"),
						new MocaArgument("polval", "DEFAULT-LAST-ASSET-CONFIG"),
						new MocaArgument("wh_id", whID));
	
				rs.next();
				// Only rtnum1 equal to 1 enables the last-received lookup. A NotFoundException
				// from the command skips the put, so the lookup repeats on later calls for that
				// warehouse.
				useLastItemConfig = rs.getInt("rtnum1");
				_policyCache.put(whID, useLastItemConfig);
			}
			
			// if we're configured to go to the last item config, then use the last received asset details
			if (useLastItemConfig == 1) {
				rs = _moca.executeCommand(
						" get last received asset details for part "
								+ "     where trknum = @trknum "
								+ "       and client_id = @client_id "
								+ "       and supnum = @supnum "
								+ "       and prtnum = @prtnum "
								+ "       and prt_client_id = @prt_client_id "
								+ "       and ftpcod = @ftpcod " + "       and wh_id = @wh_id ",
	
								new MocaArgument("trknum", trkNum),
								new MocaArgument("client_id", clientID),
								new MocaArgument("supnum", supNum),
								new MocaArgument("prtnum", prtNum),
								new MocaArgument("prt_client_id", prtClientID),
								new MocaArgument("ftpcod", ftpCod),
								new MocaArgument("wh_id", whID));
	
					rs.next();
					fillReturnValues(rs, retVals);

					// As on the ASN path, only asset_typ is defaulted, and this return bypasses
					// the fallback chain even if some load_attr columns came back null.
					if (!retVals.containsKey("asset_typ"))
						retVals.put("asset_typ", "");
	
					finalResults.addRow(retVals);
					return finalResults;
				}
		} catch (NotFoundException e) {
			// nothing found - just move on, no sense throwing an exception from here
		}

		// A NotFoundException at any step of the chain leaves retVals unchanged, and the next step
		// still runs.
		try {
			// Check if there is a default in sup_prtftp
			rs = _moca
					.executeSQL(
							" select asset_typ, "
									+ "        load_attr1_cfg, "
									+ "        load_attr2_cfg, "
									+ "        load_attr3_cfg, "
									+ "        load_attr4_cfg, "
									+ "        load_attr5_cfg "
									+ "    from sup_prtftp "
									+ "  where supnum = :supnum "
									+ "    and client_id = :client_id "
									+ "    and prtnum = :prtnum "
									+ "    and prt_client_id = :prt_client_id "
									+ "    and ftpcod = :ftpcod ",

							new MocaArgument("supnum", supNum),
							new MocaArgument("client_id", clientID),
							new MocaArgument("prtnum", prtNum),
							new MocaArgument("prt_client_id", prtClientID),
							new MocaArgument("ftpcod", ftpCod));

			rs.next();
			fillReturnValues(rs, retVals);
		} catch (NotFoundException e) {
			// do nothing -- stability for first-time use when there aren't records...
		}
		// For example, if sup_prtftp gave only asset_typ and load_attr1_cfg, the size is 2, so
		// sup_prt is queried and can supply load_attr2_cfg to load_attr5_cfg while its asset_typ
		// is ignored.
		if (retVals.size() != _NUM_OF_COLS) {
			try {
				// Check if there is a default in sup_prt
				rs = _moca
						.executeSQL(
								" select asset_typ, "
										+ "        load_attr1_cfg, "
										+ "        load_attr2_cfg, "
										+ "        load_attr3_cfg, "
										+ "        load_attr4_cfg, "
										+ "        load_attr5_cfg "
										+ "    from sup_prt "
										+ "  where supnum = :supnum "
										+ "    and client_id = :client_id "
										+ "    and prtnum = :prtnum "
										+ "    and prt_client_id = :prt_client_id ",

								new MocaArgument("supnum", supNum),
								new MocaArgument("client_id", clientID),
								new MocaArgument("prtnum", prtNum),
								new MocaArgument("prt_client_id", prtClientID));

				rs.next();
				fillReturnValues(rs, retVals);
			} catch (NotFoundException e) {
				// do nothing -- stability for first-time use when there aren't records...
			}
		}
		if (retVals.size() != _NUM_OF_COLS) {
			try {
				// Check if there is a default in the supmst
				rs = _moca
						.executeSQL(
								" select asset_typ, "
										+ "        load_attr1_cfg, "
										+ "        load_attr2_cfg, "
										+ "        load_attr3_cfg, "
										+ "        load_attr4_cfg, "
										+ "        load_attr5_cfg "
										+ "    from supmst  "
										+ "  where supnum = :supnum "
										+ "    and client_id = :client_id ",
								new MocaArgument("supnum", supNum),
								new MocaArgument("client_id", clientID));
	
				rs.next();
				fillReturnValues(rs, retVals);
			} catch (NotFoundException e) {
				// do nothing -- stability for first-time use when there aren't records...
			}
		}
		// prtftp holds the type as def_asset_typ, aliased so fillReturnValues finds it, and unlike
		// the supplier tables it is filtered by wh_id.
		if (retVals.size() != _NUM_OF_COLS) {
			try {
				// Check if there is a default in the prtftp
				rs = _moca
						.executeSQL(
								" select def_asset_typ asset_typ, "
										+ "        load_attr1_cfg, "
										+ "        load_attr2_cfg, "
										+ "        load_attr3_cfg, "
										+ "        load_attr4_cfg, "
										+ "        load_attr5_cfg "
										+ "    from prtftp " + "  where prtnum = :prtnum "
										+ "    and prt_client_id = :prt_client_id "
										+ "    and ftpcod = :ftpcod " + "    and wh_id = :wh_id ",
	
								new MocaArgument("prtnum", prtNum),
								new MocaArgument("prt_client_id", prtClientID),
								new MocaArgument("ftpcod", ftpCod),
								new MocaArgument("wh_id", whID));

				rs.next();
				fillReturnValues(rs, retVals);
			} catch (NotFoundException e) {
				// do nothing -- stability for first-time use when there aren't records...
			}
		}
		// Whatever is still missing after the four sources gets a default, so this path returns
		// all six keys.
		if (retVals.size() != _NUM_OF_COLS) {
			fillMissingValues(retVals);
		}
		
		finalResults.addRow(retVals);
		return finalResults;
	}

	/**
	 * Uses an empty string for asset_typ and 0 for each load_attr cfg, and touches only keys not
	 * already set.
	 */
	private void fillMissingValues(Map<String, Object> retVals) {
		if (!retVals.containsKey("asset_typ")) {
			retVals.put("asset_typ", "");
		}

		if (!retVals.containsKey("load_attr1_cfg")) {
			retVals.put("load_attr1_cfg", 0);
		}

		if (!retVals.containsKey("load_attr2_cfg")) {
			retVals.put("load_attr2_cfg", 0);
		}

		if (!retVals.containsKey("load_attr3_cfg")) {
			retVals.put("load_attr3_cfg", 0);
		}

		if (!retVals.containsKey("load_attr4_cfg")) {
			retVals.put("load_attr4_cfg", 0);
		}

		if (!retVals.containsKey("load_attr5_cfg")) {
			retVals.put("load_attr5_cfg", 0);
		}
	}

	/**
	 * Copies the current row into retVals, skipping null columns and keys already present. Flags
	 * are read as strings, parsed as double and truncated to int: "1.0" gives 1 and "2.9" gives 2.
	 * A non-numeric value throws NumberFormatException.
	 */
	private void fillReturnValues(MocaResults rs, Map<String, Object> retVals) {

		if (rs.getString("asset_typ") != null) {
			if (!retVals.containsKey("asset_typ"))
			retVals.put("asset_typ", rs.getString("asset_typ"));
		}

		if (rs.getString("load_attr1_cfg") != null) {
			if (!retVals.containsKey("load_attr1_cfg"))
				retVals.put("load_attr1_cfg",
						(int) Double.parseDouble(rs.getString("load_attr1_cfg")));
		}

		if (rs.getString("load_attr2_cfg") != null) {
			if (!retVals.containsKey("load_attr2_cfg"))
				retVals.put("load_attr2_cfg",
						(int) Double.parseDouble(rs.getString("load_attr2_cfg")));
		}

		if (rs.getString("load_attr3_cfg") != null) {
			if (!retVals.containsKey("load_attr3_cfg"))
				retVals.put("load_attr3_cfg",
						(int) Double.parseDouble(rs.getString("load_attr3_cfg")));
		}

		if (rs.getString("load_attr4_cfg") != null) {
			if (!retVals.containsKey("load_attr4_cfg"))
				retVals.put("load_attr4_cfg",
						(int) Double.parseDouble(rs.getString("load_attr4_cfg")));
		}

		if (rs.getString("load_attr5_cfg") != null) {
			if (!retVals.containsKey("load_attr5_cfg"))
				retVals.put("load_attr5_cfg",
						(int) Double.parseDouble(rs.getString("load_attr5_cfg")));
		}
	}
}

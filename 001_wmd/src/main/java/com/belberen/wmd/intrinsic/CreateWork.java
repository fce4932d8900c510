/*
 * Creates, or reuses, a work-queue request for a warehouse operation and returns its request
 * number in a one-row result with an integer reqnum column. execCreateWork checks the inputs and
 * settles the base priority, the starting status and which location supplies zone data. When a
 * uniqueness list is given, it builds extra where conditions through buildWhereStatements, which
 * appends to four StringBuilders owned by the caller. If a matching open request already exists,
 * its label batch, schedule batch and client are reconciled and its number is returned. Otherwise
 * a new number is generated and a wrkque record is created, retrying when the key clashes.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.mcs.InvalidCodeException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

import java.util.HashMap;

/**
 * Holds no state apart from the context, so one instance can serve repeated calls made under that
 * same context.
 */
public class CreateWork {
	/**
	 * Context read once in the constructor; every query, update and trace in the class is issued
	 * through it.
	 */
	private final MocaContext _moca;

	public CreateWork() {
		// The context is read at construction time, so an instance is tied to the context active
		// when it was built, not when execCreateWork runs.
		this._moca = MocaUtils.currentContext();
	}

	/**
	 * Only oprcod, srcloc and wh_id are required; the other arguments may be null, and null or
	 * empty strings are left out of the created record. Most lookup failures propagate as
	 * MocaException after the open results are closed.
	 */
	public MocaResults execCreateWork(Integer baspri, String oprcod, String srcloc, String dstloc,
			String asg_usr_id, String asg_role_id, String lodnum, String lodlvl,
			String wrkref, String refloc, String batnum, String uniqby,
			String cntgrp, String client_id, Integer offsetpri, String schbat,
			String list_id, String wh_id, Integer effpri) throws MocaException {

		_moca.trace("Create work for operation: " + oprcod);

		// Each result variable starts non-null before any lookup; the uniqueness path closes all
		// four on every way out.
		MocaResults res = _moca.newResults();
		MocaResults srclocRes = _moca.newResults();
		MocaResults pckRes = _moca.newResults();
		MocaResults dstRes = _moca.newResults();

		// Set from the lock_flg of the load's or the pick work's rows; when true the new request
		// starts in LOCK status instead of the operation's init_sts.
		boolean bLockFlg = false;
		// Label batch of a matched request, or one newly generated for a pick-work reference with
		// no match; copied into the new record when non-empty.
		String existing_lblbat = "";
		String strWhereClause = "";
		String strBuffer = "";

		// Extra conditions for the source location (slm), destination location (dlm), pick work
		// and wrkque parts of the match query; only buildWhereStatements fills them.
		StringBuilder slmConditions = new StringBuilder();
		StringBuilder dlmConditions = new StringBuilder();
		StringBuilder pckConditions = new StringBuilder();
		StringBuilder wrkqueConditions = new StringBuilder();

		// Candidate wrkque column values that uniqby tokens can match by name.
		HashMap<String, Object> wrkqueMatchColumns = new HashMap<>();

		// A missing operation or source location fails with an InvalidCodeException built from
		// empty strings; a missing warehouse names wh_id.
		if (oprcod == null || oprcod.isEmpty() || srcloc == null || srcloc.isEmpty()) {
			throw new InvalidCodeException("", "");
		}
		if (wh_id == null || wh_id.isEmpty()) {
			throw new InvalidCodeException("wh_id", wh_id);
		}

		// Each key that is present adds one bound condition joined with and; with wrkref and
		// list_id given, the clause reads wrkref = @wrkref and list_id = @list_id.
		if (wrkref != null && !wrkref.isEmpty()) {
			if (!strWhereClause.isEmpty()) {
				strWhereClause = strWhereClause + " and ";
			}
			strWhereClause = strWhereClause + "wrkref = @wrkref";
		}
		if (schbat != null && !schbat.isEmpty()) {
			if (!strWhereClause.isEmpty()) {
				strWhereClause = strWhereClause + " and ";
			}
			strWhereClause = strWhereClause + "schbat = @schbat";
		}
		if (list_id != null && !list_id.isEmpty()) {
			if (!strWhereClause.isEmpty()) {
				strWhereClause = strWhereClause + " and ";
			}
			strWhereClause = strWhereClause + "list_id = @list_id";
		}

		// A supplied client is checked against the warehouse. An InvalidCodeException from the
		// check is ignored and processing continues; other errors propagate. The client may later
		// be replaced when third-party logistics is installed.
		if (client_id != null && !client_id.isEmpty()) {
			strBuffer = "get client id      " + "where client_id=@client_id"
					+ "       and wh_id = @wh_id";
			try {
				res = executeWithArgs(strBuffer, "client_id", client_id, "wh_id", wh_id);
			} catch (InvalidCodeException e) {
			} catch (MocaException e) {
				throw e;
			}
		}

		_moca.trace("Determining base priority for work...");

		// A baspri from the caller wins. Otherwise the operation's baspri is used if present, and
		// baspri stays null when the column is null or no row comes back.
		if (baspri == null) {

			strBuffer = "[select baspri "  + "   from wrkopr_view "  + "  where oprcod = @oprcod" + "    and wh_id  = @wh_id" + "]";
			try {
				res = executeWithArgs(strBuffer, "oprcod", oprcod, "wh_id", wh_id);
			} catch (MocaException e) {
				res.close();
				throw e;
			}

			if (res.next()) {
				if (!res.isNull("baspri")) {
					baspri = res.getInt("baspri");
					_moca.trace("Using base priority of " + baspri + " from operation");
				}

			}
			res.close();
		}

		// The offset is applied only when the sum stays positive. baspri 5 with offsetpri -3 gives
		// 2, but with offsetpri -5 the sum of 0 is rejected and 5 is kept.
		if (offsetpri != null && baspri != null) {
			if (baspri + offsetpri <= 0) {
				_moca.trace(" Applying the offset would have created an invalid work priority!");
			} else {
				baspri = baspri + offsetpri;
				_moca.trace(" Added an offset value of " + offsetpri
						+ " to the base priority.");
			}
		}
		// A use_src_flg of 1 makes the source location drive the zone lookup below; a
		// NotFoundException leaves the flag false.
		strBuffer = "[select use_src_flg " + "   from wrkopr_view "
				+ "  where oprcod = @oprcod"
				+ "    and wh_id  = @wh_id" + "]";

		try {
			res = executeWithArgs(strBuffer, "oprcod", oprcod, "wh_id", wh_id);
		} catch (NotFoundException e) {
			res = _moca.newResults();
		} catch (MocaException e) {
			res.close();
			_moca.trace("Error occured when trying to get use_src_flg from wrkopr!");
			throw e;
		}

		boolean use_srcloc = false;

		if (res.next()) {

			// Any value other than 1, or no row at all, leaves use_srcloc false.
			use_srcloc = res.getInt("use_src_flg") == 1;
		}
		res.close();

		// Uniqueness path: look for an open request of the same operation that agrees on every
		// uniqby column, and reuse it instead of creating a new one.
		if (uniqby != null && !uniqby.isEmpty()) {

			_moca.trace("Unique by specified...");

			strBuffer = "[select * " + "   from locmst "
					+ "  where stoloc = @srcloc"
					+ "    and wh_id = @wh_id" + "]";

			// Errors from these three lookups are ignored, so the uniqueness conditions are built
			// only from whatever columns the results hold.
			try {
				srclocRes = executeWithArgs(strBuffer, "srcloc", srcloc, "wh_id", wh_id);
				// next() moves to the first row so buildWhereClause can read column values from
				// it.
				srclocRes.next();
			} catch (MocaException e) {

			}

			strBuffer = "[select * " + "   from pckwrk_view "
					+ "  where wrkref = @wrkref" + "]";
			try {
				pckRes = executeWithArgs(strBuffer, "wrkref", wrkref);

			} catch (MocaException e) {

			}

			// Destination used for the dlm conditions: the passed dstloc, or else the dstloc of
			// the first pick-work row (empty when there is none). Both branches advance pckRes to
			// its first row, which buildWhereClause later reads.
			String lookupDstloc = dstloc;
			if (dstloc != null && !dstloc.isEmpty()) {
				// If the dstloc was passed in, don't try to read it in from the
				// work record if it exists.

				if (pckRes != null) {
					pckRes.next();
				}
				strBuffer = "[select * " + "   from locmst "
						+ "  where stoloc = @dstloc"
						+ "    and wh_id = @wh_id" + "]";
			} else {
				String strdstloc = "";
				if (pckRes.next()) {
					strdstloc = pckRes.getString("dstloc");

				}
				lookupDstloc = strdstloc;
				strBuffer = "[select * " + "   from locmst "
						+ "  where stoloc = @dstloc"
						+ "    and wh_id = @wh_id" + "]";
			}
			try {
				dstRes = executeWithArgs(strBuffer, "dstloc", lookupDstloc, "wh_id", wh_id);
				dstRes.next();
			} catch (MocaException ex) {

			}
			// wrksts is fixed at PEND, so a wrksts token matches only PEND requests; dstloc here
			// is the argument, not the pick-work destination used for dlm.
			wrkqueMatchColumns.put("baspri", baspri);
			wrkqueMatchColumns.put("wrksts", "PEND");
			wrkqueMatchColumns.put("oprcod", oprcod);
			wrkqueMatchColumns.put("srcloc", srcloc);
			wrkqueMatchColumns.put("dstloc", dstloc);
			wrkqueMatchColumns.put("asg_usr_id", asg_usr_id);
			wrkqueMatchColumns.put("asg_role_id", asg_role_id);
			wrkqueMatchColumns.put("lodnum", lodnum);
			wrkqueMatchColumns.put("lodlvl", lodlvl);
			wrkqueMatchColumns.put("wrkref", wrkref);
			wrkqueMatchColumns.put("refloc", refloc);
			wrkqueMatchColumns.put("batnum", batnum);
			wrkqueMatchColumns.put("cntgrp", cntgrp);
			// Appends to the four builders in place; their text is spliced straight into the match
			// query below.
			buildWhereStatements(uniqby, wrkqueMatchColumns, srclocRes, dstRes, pckRes,
					slmConditions, dlmConditions, pckConditions, wrkqueConditions);
			// Candidates share the warehouse and operation and are not in ACK, WAIT or SUSP
			// status. The right outer join keeps wrkque rows with no destination location row,
			// while the inner join requires a source location row. Only the first row returned is
			// used.
			strBuffer = "[select wrkque.lblbat, " + "        wrkque.reqnum, "
					+ "        wrkque.schbat cur_schbat, "
					+ "        pckwrk_view.client_id " + "   from locmst dlm "
					+ "right outer join wrkque "
					+ "     on (wrkque.dstloc = dlm.stoloc) "
					+ "    and (wrkque.wh_id = dlm.wh_id) "
					+ "   left outer join pckwrk_view "
					+ "     on (wrkque.wrkref = pckwrk_view.wrkref) "
					+ "   join locmst slm " + "     on (wrkque.srcloc = slm.stoloc) "
					+ "    and (wrkque.wh_id = slm.wh_id) " + "  where wrkque.wh_id = @wh_id"
					+ "    and wrkque.wrksts not in (" + "\'"
					+ "ACK" + "\',\'" + "WAIT" + "\',\'" + "SUSP" + "\')"
					+ "    and wrkque.oprcod = @oprcod" + dlmConditions
					+ pckConditions + slmConditions + wrkqueConditions + "]";

			try {
				res = executeWithArgs(strBuffer, "wh_id", wh_id, "oprcod", oprcod);
				// A NotFoundException from this lookup, or from later steps in this block, is
				// handled by the branch that prepares a new label batch.
				res.next();

				String current_schbat = "";
				int requestNumber = 0;
				String wrkque_client_id = "";

				requestNumber = res.getInt("reqnum");
				// The matched request's label batch becomes the batch shared with this pick work.
				existing_lblbat = res.getString("lblbat");

				if (!res.isNull("cur_schbat")) {
					current_schbat = res.getString("cur_schbat");
				}
				if (!res.isNull("client_id")) {
					wrkque_client_id = res.getString("client_id");
				}
				res.close();
				srclocRes.close();
				dstRes.close();
				pckRes.close();

				// Gives every pick work that shares a combination code with wrkref the matched
				// request's label batch; a NotFoundException from the update is ignored.
				if (wrkref != null && !wrkref.isEmpty()) {

					strBuffer = "[update pckwrk_hdr "
							+ "   set lblbat = @lblbat "
							+ " where wrkref in (select distinct wrkref "
							+ "                    from pckwrk_dtl "
							+ "                   where cmbcod in (select cmbcod "
							+ "                                      from pckwrk_dtl "
							+ "                                     where wrkref = @wrkref))]";
					try {
						res = executeWithArgs(strBuffer, "lblbat", existing_lblbat, "wrkref", wrkref);
					} catch (NotFoundException ex) {
					} catch (MocaException ex) {

						throw ex;
					}
				}

				// When the label batch spans more than one schedule batch, the matched request's
				// schbat is cleared. Headers with schbat S1 and S2 give schbat_cnt 2 and the
				// update runs; a count of 1 leaves it.
				if (current_schbat != null && !current_schbat.isEmpty()) {

					strBuffer = "[select count(distinct(schbat)) schbat_cnt"
							+ "   from pckwrk_hdr" + "  where lblbat = @lblbat]";

					try {
						res = executeWithArgs(strBuffer, "lblbat", existing_lblbat);
					} catch (MocaException e) {
						res.close();
						throw e;
					}

					int schbatCount = 0;

					if (res.next()) {

						schbatCount = res.getInt("schbat_cnt");
					}
					res.close();

					if (schbatCount > 1) {
						strBuffer = "[update wrkque" + "     set schbat = null"
								+ "  where reqnum    = " + "\'" + requestNumber
								+ "\']";

						try {
							res = _moca.executeCommand(strBuffer);
						} catch (MocaException e) {
							res.close();
							throw e;
						}
					}
				}

				// A non-zero installed value means third-party logistics is on for the warehouse;
				// only then is the client checked.
				strBuffer = " get installed configuration "
						+ "         where config = " + "\'"
						+ "THIRD-PARTY-LOGISTICS" + "\'"
						+ "           and wh_id = @wh_id";

				try {
					res = executeWithArgs(strBuffer, "wh_id", wh_id);
				} catch (MocaException e) {

					throw e;
				}

				boolean bInstall = false;

				if (res.next()) {
					bInstall = res.getInt("installed") != 0;
				}
				res.close();

				if (bInstall) {

					strBuffer = "[select count(distinct(client_id)) client_cnt, "
							+ "       max(client_id) client_name "
							+ "   from pckwrk_hdr "
							+ "  where lblbat = @lblbat]";

					try {
						res = executeWithArgs(strBuffer, "lblbat", existing_lblbat);
					} catch (MocaException e) {
						res.close();
						throw e;
					}

					int clientCount = 0;

					if (res.next()) {

						clientCount = res.getInt("client_cnt");
					}
					res.close();

					// A label batch that mixes clients clears the matched request's client_id, but
					// only if that request had one.
					if (clientCount > 1) {

						if (wrkque_client_id != null && !wrkque_client_id.isEmpty()) {
							strBuffer = "[update wrkque"
									+ "     set client_id = null"
									+ "  where reqnum    = " + "\'" + requestNumber
									+ "\']";

							try {
								res = _moca.executeCommand(strBuffer);
							} catch (MocaException e) {
								res.close();
								throw e;
							}
						}
					}
				}
				// Returns the matched request's number; no new record is created on this path.
				EditableResults resultres = _moca.newResults();
				resultres.addColumn("reqnum", MocaType.INTEGER);
				resultres.addRow();
				resultres.setIntValue("reqnum", requestNumber);
				return resultres;
			} catch (NotFoundException e) {
				res.close();
				pckRes.close();
				srclocRes.close();
				dstRes.close();

				if (wrkref != null && !wrkref.isEmpty()) {
					// nxtnum from the lblbat counter becomes the label batch stored on the headers
					// and later on the new request.
					strBuffer = "generate next number "
							+ "   where numcod = " + "\'" + "lblbat" + "\'";

					try {
						res = _moca.executeCommand(strBuffer);
					} catch (MocaException ex) {
						res.close();
						throw ex;
					}

					if (res.next()) {

						existing_lblbat = res.getString("nxtnum");
					}

					strBuffer = "[update pckwrk_hdr " + "   set lblbat = @lblbat "
							+ " where wrkref in (select distinct wrkref "
							+ "                    from pckwrk_dtl "
							+ "                   where cmbcod in (select cmbcod "
							+ "                                      from pckwrk_dtl "
							+ "                                     where wrkref = @wrkref))]";
                    try {
                        res = executeWithArgs(strBuffer, "lblbat", existing_lblbat, "wrkref", wrkref);
                    } catch (MocaException ex) {
                        res.close();
                        throw ex;
                    }

                    strBuffer = " get installed configuration "
                            + "         where config = " + "\'"
                            + "THIRD-PARTY-LOGISTICS" + "\'"
                            + "           and wh_id = @wh_id";
                    try {
                        res = executeWithArgs(strBuffer, "wh_id", wh_id);
                    } catch (MocaException ex) {
                        res.close();
                        throw ex;
                    }
                    boolean bInstall = false;

                    if (res.next()) {
                        bInstall = res.getInt("installed") != 0;
                    }
                    // Resolves the client from the headers in this label batch. One distinct
                    // client_id is used; with no client_id but exactly one prt_client_id, that one
                    // is used; otherwise client_id becomes empty and is left out of the record.
                    // Headers A, A give A; null clients with prt_client P give P; A, B give empty.
                    // With no row, client_id is unchanged.
                    if (bInstall) {
                        strBuffer = "[select count(distinct(client_id)) client_cnt, "
                                + "       max(client_id) client_name, "
                                + "        count(distinct(prt_client_id)) prt_client_cnt, "
                                + "        max(prt_client_id) prt_client_name " + "   from pckwrk_hdr "
                                + "  where lblbat = @lblbat]";

                        try {
                            res = executeWithArgs(strBuffer, "lblbat", existing_lblbat);
                        } catch (MocaException ex) {
                            res.close();
                            throw ex;
                        }
                        int clientCount = 0;

                        if (res.next()) {

                            clientCount = res.getInt("client_cnt");

                            if (clientCount == 1) {

                                client_id = res.getString("client_name");
                            } else {

                                if (res.isNull("client_name")
                                        && (res.getInt("prt_client_cnt") == 1)
                                        && (!res.isNull("prt_client_name"))) {
                                    client_id = res.getString("prt_client_name");
                                } else {
                                    client_id = "";
                                }
                            }
                        }
                        res.close();
                    }
                }
            } catch (MocaException e) {
                res.close();
                pckRes.close();
                srclocRes.close();
                dstRes.close();
                throw e;
            }
        } else if (wrkref != null && !wrkref.isEmpty()) {

            strBuffer = " get installed configuration "
                    + "         where config = " + "\'"
                    + "THIRD-PARTY-LOGISTICS" + "\'"
                    + "            and wh_id = @wh_id";
            try {
                res = executeWithArgs(strBuffer, "wh_id", wh_id);
            } catch (MocaException ex) {
                res.close();
                throw ex;
            }

            boolean bInstall = false;

            if (res.next()) {

                bInstall = res.getInt("installed") != 0;
            }
            if (bInstall) {
                strBuffer = "[select count(distinct(client_id)) client_cnt, "
                        + "       max(client_id) client_name, "
                        + "        count(distinct(prt_client_id)) prt_client_cnt, "
                        + "        max(prt_client_id) prt_client_name "
                        + "   from pckwrk_view " + "  where cmbcod "
                        + "in (select cmbcod "
                        + "                   from pckwrk_dtl "
                        + "                   where wrkref = @wrkref"
                        + ")]";

                try {
                    res = executeWithArgs(strBuffer, "wrkref", wrkref);
                } catch (MocaException ex) {
                    res.close();
                    throw ex;
                }

                int clientCount = 0;

                if (res.next()) {

                    clientCount = res.getInt("client_cnt");

                    if (clientCount == 1) {

                        client_id = res.getString("client_name");
                    } else {

                        if (res.isNull("client_name")
                                && (res.getInt("prt_client_cnt") == 1)
                                && (!res.isNull("prt_client_name"))) {
                            client_id = res.getString("prt_client_name");
                        } else {
                            client_id = "";
                        }
                    }
                }
                res.close();
            }
        } else if (lodnum != null && !lodnum.isEmpty()) {

            strBuffer = "[select lock_flg "
                    + " from invlod, "
                    + "       invsub, "
                    + "       invdtl, "
                    + "       pckwrk_view "
                    + " where invlod.lodnum = invsub.lodnum "
                    + "   and invsub.subnum = invdtl.subnum "
                    + "   and invdtl.wrkref = pckwrk_view.wrkref "
                    + "   and pckwrk_view.wh_id  = @wh_id "
                    + "   and invlod.lodnum = @lodnum "
                    + "]";
            try {
                res = executeWithArgs(strBuffer, "wh_id", wh_id, "lodnum", lodnum);
            } catch (NotFoundException e) {

            } catch (MocaException e) {
                res.close();
                throw e;
            }

            if (res.next()) {

                bLockFlg = res.getInt("lock_flg") != 0;
            }
            res.close();
        } else if (oprcod.equals("LPCK")) {

            _moca.trace("Check " + " oprcod =" + " \'LPCK\' ");

            strBuffer = " get installed configuration "
                    + "         where config = " + "\'"
                    + "THIRD-PARTY-LOGISTICS" + "\'"
                    + "            and wh_id = @wh_id";
            try {
                res = executeWithArgs(strBuffer, "wh_id", wh_id);
            } catch (MocaException ex) {
                res.close();
                throw ex;
            }

            boolean bInstall = false;

            if (res.next()) {

                bInstall = res.getInt("installed") != 0;
            }
            if (bInstall) {
                strBuffer = "[select count(distinct(client_id)) client_cnt, "
                        + "      max(client_id) client_name, "
                        + "       count(distinct(prt_client_id)) prt_client_cnt, "
                        + "       max(prt_client_id) prt_client_name "
                        + "  from pckwrk_view " + " where cmbcod "
                        + "in (select cmbcod "
                        + "                   from pckwrk_view "
                        + "                   where list_id = @list_id"
                        + ")]";

                try {
                    res = executeWithArgs(strBuffer, "list_id", list_id);
                } catch (MocaException ex) {
                    res.close();
                    throw ex;
                }
                int clientCount = 0;
                if (res.next()) {
                    clientCount = res.getInt("client_cnt");

                    if (clientCount == 1) {

                        client_id = res.getString("client_name");
                    } else {

                        if (res.isNull("client_name")
                                && (res.getInt("prt_client_cnt") == 1)
                                && (!res.isNull("prt_client_name"))) {
                            client_id = res.getString("prt_client_name");
                        } else {
                            client_id = "";
                        }
                    }
                }
                res.close();
            }
        }
        // The starting status comes from the operation's init_sts; when no row is read it stays
        // empty and no wrksts is passed.
        strBuffer = "[select init_sts "        + "  from wrkopr_view "
                + " where oprcod = @oprcod"
                + "    and wh_id  = @wh_id" + "]";

        try {
            res = executeWithArgs(strBuffer, "oprcod", oprcod, "wh_id", wh_id);
        } catch (NotFoundException e) {
        } catch (MocaException e) {
            res.close();
            throw e;
        }

        String wrksts = "";

        if( res.next() ) {
            wrksts = res.getString("init_sts");
        }
        res.close();

        // Reads lock_flg from pick work matched on whichever of wrkref, schbat and list_id were
        // given; a returned row overrides any value from the load check.
        if( strWhereClause != null && !strWhereClause.isEmpty() ) {
            strBuffer = "[select lock_flg "
                             + "  from pckwrk_view "
                             + "  where wh_id = @wh_id"
                             + "    and " + strWhereClause
                             + "]";

            try {
                res = executeWithArgs(strBuffer, "wh_id", wh_id, "wrkref", wrkref,
                        "schbat", schbat, "list_id", list_id);
            } catch( NotFoundException e) {
            } catch( MocaException e) {
                res.close();
                throw e;
            }
            if( res.next() ) {
    	            bLockFlg = res.getInt("lock_flg") != 0;
    	        }
    	        res.close();
    	  }

    	  // LOCK replaces init_sts whenever either lock check set the flag.
    	  if( bLockFlg ) {
    	      wrksts = "LOCK";
    	  }

    	  _moca.trace("Retreiving work management info for location " + srcloc);

    	  // Location whose zone, travel sequence, access, building and aisle are copied onto the
    	  // request: srcloc when the operation uses the source; else refloc when it lies in an
    	  // area with pdflg 1; else dstloc if given; else srcloc.
    	  String strTempLoc = "";
    	  String noRef = "";
    	  if( use_srcloc ) {
    	      strTempLoc = srcloc;
    	  } else if( refloc != null && !refloc.isEmpty()) {

    	      // A found row makes refloc the location and sets noRef to ISREF; a NotFoundException
    	      // leaves noRef empty so the fallback below picks the location.
    	      strBuffer = "[select 'x' "
    	                     + "   from locmst, "
    	                     + "         aremst "
    	                     + "    where locmst.arecod = aremst.arecod "
    	                     + "    and locmst.wh_id = aremst.wh_id "
    	                     + "    and locmst.stoloc = @refloc "
    	                     + "   and aremst.pdflg = " + "\'"+ 1 + "\' "
    	                     + "   and locmst.wh_id = @wh_id "
    	                     + "]";

             try {
                res = executeWithArgs(strBuffer, "refloc", refloc, "wh_id", wh_id);
                strTempLoc = refloc;
                noRef = "ISREF";
             } catch( NotFoundException e ) {
             }
       }
       // Runs when refloc was not chosen; dstloc is preferred unless the operation uses the source
       // location.
       if( noRef.isEmpty() ) {
           if( dstloc != null && !dstloc.isEmpty() && !use_srcloc ) {
               strTempLoc = dstloc;
           } else {
               strTempLoc = srcloc;
           }
        }

        // The right outer join keeps the location even when its work zone has no zonmst row, in
        // which case wrkare and zontrvseq come back null.
        strBuffer = "[select locmst.wrkzon, "
                + "        zonmst.wrkare, "
                + "        locmst.trvseq loctrvseq, "
                + "        zonmst.trvseq zontrvseq, "
                + "        locmst.locacc, "
                + "        aremst.bldg_id, "
                + "        locmst.aisle_id "
                + "   from zonmst "
                + "   right outer join locmst "
                + "     on (zonmst.wh_id = locmst.wh_id) "
                + "    and (zonmst.wrkzon = locmst.wrkzon) "
                + "   join aremst "
                + "     on (aremst.arecod = locmst.arecod) "
                + "    and (aremst.wh_id =  locmst.wh_id) "
                +  "  where locmst.stoloc = @stoloc "
                +  "    and locmst.wh_id = @wh_id "
                + "]";
    try {
        res = executeWithArgs(strBuffer, "stoloc", strTempLoc, "wh_id", wh_id);

    } catch (NotFoundException e) {
        // An unknown location becomes eINT_INVALID_STOLOC; an eDB_UNIQUE_CONS_VIO error code is
        // not rethrown, and all other errors propagate.
        throw new MocaException(WMDErrors.eINT_INVALID_STOLOC);
    } catch( MocaException e) {
        if( e.getErrorCode() != WMDErrors.eDB_UNIQUE_CONS_VIO) {
            throw e;
        }
    }

    String srcwrkare = "";
    String locacc = "";
    String srcwrkzon = "";
    String loctrvseq = "";
    String src_bldg_id = "";
    String src_aisle_id = "";
    // zontrvseq is always written to the record, as 0 when no row was read; the string fields are
    // added only when non-empty.
    int zontrvseq = 0;

    if( res.next() ) {
        srcwrkare = res.getString("wrkare");
        locacc = res.getString("locacc");
        srcwrkzon = res.getString("wrkzon");
        loctrvseq = res.getString("loctrvseq");
        zontrvseq = res.getInt("zontrvseq");
        src_bldg_id = res.getString("bldg_id");
        src_aisle_id = res.getString("aisle_id");
    }
    res.close();

    boolean continue_loop = false;
    String requestNumber = "";

    // Each pass draws a new reqnum and tries to create the record. An eDB_UNIQUE_CONS_VIO error
    // means the number is taken, so the loop repeats with the next number; any other error sets
    // requestNumber to 0 and rethrows.
    do {

       continue_loop = false;
       strBuffer = "generate next number "
                     + "   where numcod = " + "\'" + "reqnum" + "\'";

       try{
           res = _moca.executeCommand(strBuffer);
       } catch (MocaException e){
           res.close();
           throw e;
       }
       if( res.next() ) {
            requestNumber = res.getString("nxtnum");
       }

       HashMap<String, Object> createArgs = new HashMap<>();
       // Values that come from the caller or the database are bound through createArgs; reqnum,
       // baspri, effpri and zontrvseq are written into the text as numbers.
       strBuffer = "create record "
                     + " where table = " + "\'" + "wrkque" + "\'"
                     + "    and reqnum = " + Integer.parseInt(requestNumber);

       if( wrksts != null && !wrksts.isEmpty() ) {
            strBuffer = strBuffer
                  + "   and wrksts = @wrksts";
            createArgs.put("wrksts", wrksts);
        }

       if( baspri != null ) {
            strBuffer = strBuffer
                  + "   and baspri = " + baspri;
         }

       // effpri defaults to the base priority, so baspri 7 with no effpri yields effpri = 7.
       if( effpri != null ) {
            strBuffer = strBuffer
                  + "   and effpri = " + effpri;
          } else {
            strBuffer = strBuffer
                  + "   and effpri = " + baspri;
          }

       // oprcod, srcloc and wh_id were checked at the start, so these three conditions are always
       // present.
       if( oprcod != null && !oprcod.isEmpty() ) {
              strBuffer = strBuffer
                  + "   and oprcod = @oprcod";
              createArgs.put("oprcod", oprcod);
         }

       if( srcloc != null && !srcloc.isEmpty() ) {
              strBuffer = strBuffer
                  + "   and srcloc = @srcloc";
              createArgs.put("srcloc", srcloc);
         }

       if( dstloc != null && !dstloc.isEmpty() ) {
               strBuffer = strBuffer
                  + "   and dstloc = @dstloc";
               createArgs.put("dstloc", dstloc);
       }

       if( src_bldg_id != null && !src_bldg_id.isEmpty() ) {
              strBuffer = strBuffer
                  + "   and src_bldg_id = @src_bldg_id";
              createArgs.put("src_bldg_id", src_bldg_id);
       }

       if( src_aisle_id != null && !src_aisle_id.isEmpty() ) {
              strBuffer = strBuffer
                   + "   and src_aisle_id = @src_aisle_id";
              createArgs.put("src_aisle_id", src_aisle_id);
       }

       if( asg_usr_id != null && !asg_usr_id.isEmpty() ) {
              strBuffer = strBuffer
                  + "   and asg_usr_id = @asg_usr_id";
              createArgs.put("asg_usr_id", asg_usr_id);
       }

       if( asg_role_id != null && !asg_role_id.isEmpty() ) {
              strBuffer = strBuffer
                  + "   and asg_role_id = @asg_role_id";
              createArgs.put("asg_role_id", asg_role_id);
       }

       if( lodnum != null && !lodnum.isEmpty() ) {
              strBuffer = strBuffer
                    + "   and lodnum = @lodnum";
              createArgs.put("lodnum", lodnum);
       }

       if( lodlvl != null && !lodlvl.isEmpty()) {
              strBuffer = strBuffer
                   + "   and lodlvl = @lodlvl";
              createArgs.put("lodlvl", lodlvl);
       }

       if( wrkref != null && !wrkref.isEmpty() ) {
              strBuffer = strBuffer
                  + "   and wrkref = @wrkref";
              createArgs.put("wrkref", wrkref);
       }

       if( existing_lblbat != null && !existing_lblbat.isEmpty() ) {
              strBuffer = strBuffer
                     + "   and lblbat = @lblbat";
              createArgs.put("lblbat", existing_lblbat);
       }

       if( refloc != null && !refloc.isEmpty() ) {
              strBuffer = strBuffer
                     + "   and refloc = @refloc";
              createArgs.put("refloc", refloc);
       }

       if( batnum != null && !batnum.isEmpty() ) {
              strBuffer = strBuffer
                     + "   and batnum = @batnum";
              createArgs.put("batnum", batnum);
       }

       if( cntgrp != null && !cntgrp.isEmpty() ) {
              strBuffer = strBuffer
                  + "   and cntgrp = @cntgrp";
              createArgs.put("cntgrp", cntgrp);
        }

       if( wh_id != null && !wh_id.isEmpty() ) {
              strBuffer = strBuffer
                  + "   and wh_id = @wh_id";
              createArgs.put("wh_id", wh_id);
       }

       if( srcwrkare != null && !srcwrkare.isEmpty() ) {
              strBuffer = strBuffer
                    + "   and srcwrkare = @srcwrkare";
              createArgs.put("srcwrkare", srcwrkare);
       }

       if( srcwrkzon != null && !srcwrkzon.isEmpty() ) {
              strBuffer = strBuffer
                   + "   and srcwrkzon = @srcwrkzon";
              createArgs.put("srcwrkzon", srcwrkzon);
       }

       if( loctrvseq != null && !loctrvseq.isEmpty() ) {
              strBuffer = strBuffer
                                 + "   and loctrvseq = @loctrvseq";
              createArgs.put("loctrvseq", loctrvseq);
       }

       strBuffer = strBuffer
                   + "   and zontrvseq = " + zontrvseq;

       if( locacc != null && !locacc.isEmpty() ) {
              strBuffer = strBuffer
                    + "   and locacc = @locacc";
              createArgs.put("locacc", locacc);
       }
       if( client_id != null && !client_id.isEmpty() ) {
              strBuffer = strBuffer
                    + "   and client_id = @client_id";
              createArgs.put("client_id", client_id);
       }
       if( schbat != null && !schbat.isEmpty() ) {
              strBuffer = strBuffer
                    + "   and schbat = @schbat";
              createArgs.put("schbat", schbat);
       }
       if( list_id != null && !list_id.isEmpty() ) {
              strBuffer = strBuffer
                    + "   and list_id = @list_id";
              createArgs.put("list_id", list_id);
       }

      // All six dates start at the database's current time.
      strBuffer = strBuffer
                   + "   and adddte = sysdate "
                   + "   and issdte = sysdate "
                   + "   and ackdte = sysdate "
                   + "   and pckdte = sysdate "
                   + "   and depdte = sysdate "
                   + "   and lstescdte = sysdate";

      try{
          res = _moca.executeCommand(strBuffer, createArgs);
      } catch (MocaException e)
         {
                 if( e.getErrorCode() != WMDErrors.eDB_UNIQUE_CONS_VIO){
                    requestNumber = "0";
                    res.close();
                    throw e;
                 }
                 else {
                     continue_loop = true;
                 }
         }
         res.close();
    }  while (continue_loop) ;

        // Integer.parseInt turns the generated nxtnum string into the returned integer reqnum.
        EditableResults resultres;
        resultres = _moca.newResults();
        resultres.addColumn("reqnum", MocaType.INTEGER);
        resultres.addRow();
        resultres.setIntValue("reqnum", Integer.parseInt(requestNumber));
		return resultres;
	}

	/**
	 * Lowercases uniqby, splits it on commas, and for each token may append to several builders. A
	 * wrkqueMatchColumns key gives a wrkque condition, and a dstloc_ or srcloc_ prefix gives a dlm
	 * or slm condition on the stripped column. A bare column found in the source location or
	 * pick-work results gives an slm or pckwrk_view condition. Tokens are used exactly as split,
	 * with no trimming.
	 */
	private void buildWhereStatements(String uniqby, HashMap<String, Object> wrkqueMatchColumns, MocaResults srclocRes,
			MocaResults dstRes, MocaResults pckRes, StringBuilder slmConditions, StringBuilder dlmConditions,
			StringBuilder pckConditions, StringBuilder wrkqueConditions) {

		final String DSTLOC_PREFIX = "dstloc_";
		final String SRCLOC_PREFIX = "srcloc_";

		uniqby = uniqby.toLowerCase();
		for (String unique : uniqby.split(",")) {

			// baspri is formatted with %d as a number, and every other value is quoted through
			// quoteText. The token lodnum with lodnum L1 appends and wrkque.lodnum = 'L1'.
			if (wrkqueMatchColumns.containsKey(unique)) {
				if (unique.equals("baspri")){
					wrkqueConditions.append(String.format(" and wrkque.%s = %d", unique,
						wrkqueMatchColumns.get(unique)));
				 _moca.trace(String.format("Criteria Requirement Found: and wrkque.%s = %d ", unique,
					 wrkqueMatchColumns.get(unique)) );
				}else{
					wrkqueConditions.append(String.format(" and wrkque.%s = '%s'", unique,
						quoteText(wrkqueMatchColumns.get(unique))));
				 _moca.trace(String.format("Criteria Requirement Found: and wrkque.%s = '%s' ", unique,
					 wrkqueMatchColumns.get(unique)) );
				}
			 _moca.trace(String.format("Previous Criteria Requirement Found in wrkqueMatchColumns: %s ", unique));
			}

			// The token dstloc_wrkzon strips to wrkzon; if dstRes has that column with value Z1,
			// and dlm.wrkzon = 'Z1' is appended.
			if (buildWhereClauseWithPattern("dlm", unique, DSTLOC_PREFIX, dlmConditions, dstRes)) {
				 _moca.trace(String
						.format("Previous Criteria Requirement Found with Pattern %s in dstRes: %s", DSTLOC_PREFIX,
								unique));
			}
			if (buildWhereClauseWithPattern("slm", unique, SRCLOC_PREFIX, slmConditions, srclocRes)) {
				 _moca.trace(String
						.format("Previous Criteria Requirement Found with Pattern %s in srclocRes: %s ",
								SRCLOC_PREFIX, unique));
			}
			// A bare token is checked against both the source location and the pick-work result,
			// so a column present in both adds a condition to each.
			if (buildWhereClause("slm", unique, slmConditions, srclocRes)) {
				 _moca.trace(String.format("Previous Criteria Requirement Found in srclocRes: %s ", unique));
			}
			if (buildWhereClause("pckwrk_view", unique, pckConditions, pckRes)) {
				 _moca.trace(String.format("Previous Criteria Requirement Found in PckRes: %s ", unique));
			}

			 // Traced for every token, whether or not a condition was added.
			 _moca.trace(String.format("No Criteria Requirement Found: %s ", unique));

		} // for unique
	}

	/**
	 * Appends table.column = 'value' when res has a column named unique, reading its current row.
	 * A null value is compared as an empty string. Returns whether a condition was added.
	 */
	private boolean buildWhereClause(String table, String unique, StringBuilder builder, MocaResults res) {

		if (res.containsColumn(unique)) {
			String value = res.isNull(unique) ? "" : res.getString(unique);
			builder.append(String.format(" and %s.%s = '%s'", table, unique, quoteText(value)));
			 _moca.trace(String.format("Criteria Requirement Found: %s.%s = '%s' ", table, unique,value));
			return true;
		}
		return false;
	}

	/**
	 * Works like buildWhereClause, but only for tokens that start with pattern, using the
	 * remainder as the column: pattern srcloc_ with token srcloc_aisle_id gives column aisle_id.
	 */
	private boolean buildWhereClauseWithPattern(String table, String unique, String pattern,
			StringBuilder builder, MocaResults res) {

		if (unique.startsWith(pattern) && res.containsColumn(unique.substring(pattern.length()))) {
			String column = unique.substring(pattern.length());
			String value = res.isNull(column) ? "" : res.getString(column);
			builder.append(String.format(" and %s.%s = '%s'", table, column, quoteText(value)));
			 _moca.trace(String.format("Criteria Requirement Found with Pattern: %s.%s = '%s' ", table, column,
					value));
			return true;
		}
		return false;
	}

	/**
	 * Pairs the varargs as name, value, name, value into a HashMap and runs the command with them.
	 * Names must be Strings. A trailing unpaired element is skipped, so five elements bind indexes
	 * 0-1 and 2-3 only, and a later duplicate name replaces the earlier value.
	 */
	private MocaResults executeWithArgs(String command, Object... namesAndValues) throws MocaException {
		HashMap<String, Object> args = new HashMap<>();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			args.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return _moca.executeCommand(command, args);
	}

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal: O'Neil becomes
	 * O''Neil. A null value becomes the text null.
	 */
	private static String quoteText(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
}

/*
 * Lists receive trucks for LMS planning, with the pallets, cases and unit details expected on
 * each. It first reads the warehouse's LMS configuration and returns an empty result with columns
 * when LMS is not installed or planning is turned off. It then runs one query that yields a row
 * per truck, invoice line, ASN detail and footprint level. The loop walks those rows in order and
 * splits each detail's unit quantity into pallets, cases and leftover units. It adds the counts to
 * running totals and writes them onto one output row per truck when the truck number changes or
 * the rows run out.
 */
package com.belberen.wmd.lm;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

/**
 * moLMListReceiveTrucksforLMSPlanning
 * 
 * Lists the receive trucks to be planned by LMS, with the number of pallets,
 * cases and details expected on each truck. Returns no rows when LMS is not
 * installed or receiving planning is disabled.
 *
 * @moca_in wh_id [order="1" req="true"] WHID
 * @moca_in trknum [order="2"] Truck Number
 * 
 * @moca_out trknum [result="trknum"] STRING
 * @moca_out wh_id [result="wh_id"] STRING
 * @moca_out client_id [result="client_id"] STRING
 * @moca_out lms_plan_dte [result="lms_plan_dte"] STRING
 * @moca_out expdte [result="expdte"] STRING
 * @moca_out numpal [result="numpal"] INTEGER
 * @moca_out numcas [result="numcas"] INTEGER
 * @moca_out numdtl [result="numdtl"] INTEGER
 * @moca_out aisle_id [result="aisle_id"] STRING
 * @moca_out trlr_num [result="trlr_num"] STRING
 */
public class ListReceiveTrucksforLMSPlanning
{
    public MocaResults execListReceiveTrucksforLMSPlanning(String wh_id,
                                                           String trknum) throws MocaException
    {
        // Truck whose output row is open and receiving totals; null until the first row is read.
        String prev_trknum = null;
        EditableResults ret_results = null;
        String cmd = null;
        String whereClause = null;
        MocaResults res = null;

        // Count of rows read so far, compared with getRowCount to spot the last row, where totals
        // must be written because no later truck change will trigger it.
        int row_index = 0;
        int dtlqty = 0;
        int untqty = 0;
        // Pallet and case sizes seen on earlier rows of the same detail, kept across rows so the
        // case and unit rows can strip off what the larger units already took.
        int untpal = 0;
        int untcas = 0;
        int untdtl = 0;
        int palqty = 0;
        int casqty = 0;
        // Running totals for the truck held in prev_trknum.
        int numpal = 0;
        int numcas = 0;
        int numdtl = 0;
        int rcv_preplan_days = 0;
        // Key of the detail whose sizes untpal and untcas currently hold.
        String prev_dtlkey = null;
        String dtlkey = null;

        // The context comes from the current call rather than a constructor, so the class keeps no
        // fields.
        MocaContext _moca = MocaUtils.currentContext();

        // Only null is rejected here; an empty warehouse ID passes through to the queries.
        if (wh_id == null)
        {
            throw new MissingArgumentException("wh_id");
        }

        // Columns are added before the configuration check so an early return still hands back a
        // well-formed empty result.
        ret_results = new SimpleResults();
        ret_results.addColumn("trknum", MocaType.STRING);
        ret_results.addColumn("wh_id", MocaType.STRING);
        ret_results.addColumn("client_id", MocaType.STRING);
        ret_results.addColumn("lms_plan_dte", MocaType.STRING);
        ret_results.addColumn("expdte", MocaType.STRING);
        ret_results.addColumn("numpal", MocaType.INTEGER);
        ret_results.addColumn("numcas", MocaType.INTEGER);
        ret_results.addColumn("numdtl", MocaType.INTEGER);
        ret_results.addColumn("aisle_id", MocaType.STRING);
        ret_results.addColumn("trlr_num", MocaType.STRING);

        rcv_preplan_days =
            this.lmCheckLMSConfigurationForReceivingPlanning(wh_id);
        // A negative value covers both LMS not installed (the helper returns -1) and a configured
        // negative pre-plan day count.
        if (rcv_preplan_days < 0)
        {
            return ret_results;
        }

        MocaArgument[] args;
        // With a truck number the goal and date filters are dropped, so a truck that is already
        // planned or expected later is still listed.
        if (trknum != null)
        {
            whereClause =
                " and rcvtrk.trknum = @trknum ";
            args = new MocaArgument[] { new MocaArgument("wh_id", wh_id),
                                        new MocaArgument("trknum", trknum) };
        }
        else
        {
            // Without a truck number, only trucks with no LMS goal yet are listed, and only if
            // their expected date is missing or falls within the pre-plan window. With 2 days, a
            // truck due within the next two days qualifies. The day count is concatenated into the
            // text, not bound as an argument.
            whereClause =
                " and rcvtrk.lm_goal_seconds is null " +
                " and (   rcvtrk.expdte is null       " +
                "or rcvtrk.expdte <=         " +
                "(sysdate + /*=moca_util.days(*/" + rcv_preplan_days +
                "/*=)*/ " + 
                ")) ";
            args = new MocaArgument[] { new MocaArgument("wh_id", wh_id) };
        }

        // Outer joins keep a truck even when it has no invoices, lines or ASN details. The filter
        // keeps such empty trucks as well as lines or details with a positive quantity, and the
        // trailer status must be EX, OR or C. Rows are ordered by truck, then detail, then
        // footprint level descending. The splitting below strips pallets from a case or unit row
        // only when that detail's pallet row came earlier, so this order matters. catch(-1403)
        // lets a query that finds no rows return an empty result instead of failing.
        cmd = " [select rcvtrk.trknum,          " +
              "rcvtrk.wh_id,          " +
              "nvl(rcvinv.client_id, trlr.client_id) client_id,          " +
              "to_char(rcvtrk.lms_plan_dte, 'MMDDYYYYHH24MISS')                  " +
              "lms_plan_dte,          " +
              "to_char(nvl(rcvtrk.expdte, sysdate), 'MMDDYYYYHH24MISS')                 " +
              "expdte,          " +
              "rcvtrk.numpal,          " +
              "rcvtrk.numcas,          " +
              "rcvinv.invnum,          " +
              "rcvlin.invlin,          " +
              "rcvlin.invsln,          " +
              "rcvlin.rcvkey,          " +
              "invdtl.dtlnum,          " +
              "invdtl.untqty,          " +
              "rcvlin.expqty,          " +
              "prtftp_dtl.ftpcod,          " +
              "prtftp_dtl.uomcod,          " +
              "prtftp_dtl.uomlvl,          " +
              "prtftp_dtl.untqty uomqty,          " +
              "prtftp_dtl.pal_flg,          " +
              "prtftp_dtl.cas_flg,          " +
              "prtftp_dtl.stk_flg,          " +
              "decode(trlr.trlr_stat, 'EX', NULL, trlr.yard_loc) aisle_id,          " +
              "trlr.trlr_num     " +
              "from rcvtrk     " +
              "join trlr       " +
              "on trlr.trlr_id = rcvtrk.trlr_id     " +
              "left outer join rcvinv       " +
              "on rcvinv.trknum = rcvtrk.trknum      " +
              "and rcvinv.wh_id = rcvtrk.wh_id     " +
              "left outer join rcvlin       " +
              "on rcvlin.invnum = rcvinv.invnum      " +
              "and rcvlin.trknum = rcvinv.trknum      " +
              "and rcvlin.client_id = rcvinv.client_id      " +
              "and rcvlin.supnum = rcvinv.supnum      " +
              "and rcvlin.wh_id = rcvtrk.wh_id     " +
              "left outer join invdtl       " +
              "on invdtl.rcvkey = rcvlin.rcvkey      " +
              "and invdtl.prtnum = rcvlin.prtnum      " +
              "and invdtl.prt_client_id = rcvlin.prt_client_id      " +
              "and invdtl.asnflg = 1     " +
              "left outer join prtftp       " +
              "on (   (    invdtl.ftpcod  is not null               " +
              "and invdtl.ftpcod = prtftp.ftpcod               " +
              "and invdtl.prtnum = prtftp.prtnum               " +
              "and invdtl.prt_client_id = prtftp.prt_client_id)           " +
              "or (    invdtl.ftpcod is null               " +
              "and prtftp.prtnum = rcvlin.prtnum               " +
              "and prtftp.prt_client_id = rcvlin.prt_client_id               " +
              "and prtftp.defftp_flg = 1 ) )      " +
              "and prtftp.wh_id = rcvtrk.wh_id     " +
              "left outer join prtftp_dtl       " +
              "on prtftp_dtl.prtnum = prtftp.prtnum      " +
              "and prtftp_dtl.ftpcod  = prtftp.ftpcod      " +
              "and prtftp_dtl.prt_client_id = prtftp.prt_client_id      " +
              "and prtftp_dtl.wh_id = prtftp.wh_id      " +
              "and (   prtftp_dtl.stk_flg = 1           " +
              "or prtftp_dtl.cas_flg = 1           " +
              "or prtftp_dtl.pal_flg = 1)    " +
              "where rcvtrk.wh_id = @wh_id " +
              "         " + whereClause + " " +
              "     and (   (rcvlin.expqty is null and invdtl.untqty is null) " +
              "          or (rcvlin.expqty > 0 or invdtl.untqty > 0)) " +
              "     and trlr.trlr_stat in ('EX', 'OR', 'C')" +
              "   group by rcvtrk.trknum, " +
              "            rcvinv.invnum, " +
              "            rcvlin.invlin, " +
              "            invdtl.subnum, " +
              "            invdtl.dtlnum, " +
              "            prtftp_dtl.uomlvl, " +
              "            rcvtrk.numpal, " +
              "            rcvtrk.numcas, " +
              "            trlr.yard_loc, " + //AISLE_ID
              "            trlr.trlr_stat," +
              "            invdtl.untqty, " +
              "            prtftp_dtl.ftpcod, " +
              "            prtftp_dtl.uomcod, " +
              "            prtftp_dtl.untqty, " + //UOMQTY
              "            prtftp_dtl.pal_flg, " +
              "            prtftp_dtl.cas_flg, " +
              "            prtftp_dtl.stk_flg, " +
              "            rcvlin.expqty, " +
              "            nvl(rcvinv.client_id, trlr.client_id), " +
              "            rcvtrk.lms_plan_dte, " +
              "            nvl(rcvtrk.expdte, sysdate), " +
              "            rcvtrk.wh_id, " +
              "            rcvlin.invsln, " +
              "            rcvlin.rcvkey, " +
              "            trlr.trlr_num " +
              "   order by rcvtrk.trknum, " +
              "            rcvinv.invnum, " +
              "            rcvlin.invlin, " +
              "            rcvlin.invsln, " +
              "            rcvlin.rcvkey, " +
              "            invdtl.subnum, " +
              "            invdtl.dtlnum, " +
              "            prtftp_dtl.uomlvl desc " +
              " ] catch(-1403) ";

        res = _moca.executeCommand(cmd, args);

        while (res.next())
        {
            // For each row in result
            row_index += 1;

            // Initialize local variables for next row
            palqty = 0;
            // Per-row counts start at zero so a row that contributes nothing adds zero to the
            // totals.
            casqty = 0;
            dtlqty = 0;
            untqty = 0;

            // Null columns from the outer joins concatenate as the text null, so a truck with no
            // lines still gets a stable key.
            dtlkey = res.getString("trknum") + "|" + res.getString("invnum") + "|" +
                     res.getString("invlin") + "|" + res.getString("invsln") + "|" +
                     res.getString("rcvkey") + "|" + res.getString("dtlnum");
            // A new detail clears the remembered pallet and case sizes so they never carry from
            // one detail into the next.
            if (!dtlkey.equals(prev_dtlkey))
            {
                untpal = 0;
                untcas = 0;
                prev_dtlkey = dtlkey;
            }

            // The ASN detail quantity wins over the line's expected quantity. When both are null,
            // the truck header counts are taken as they are and untqty stays 0, which skips the
            // splitting below.
            if (!res.isNull("untqty"))
            {
                untqty = res.getInt("untqty");
            }
            else if (!res.isNull("expqty"))
            {
                untqty = res.getInt("expqty");
            }
            else
            {
                palqty = res.getInt("numpal");
                casqty = res.getInt("numcas");
            }

            // Example: untqty 250 with rows for pallet (uomqty 100), case (12) and unit (1). The
            // pallet row gives 250/100 = 2. The case row gives 250%100 = 50, and 50/12 = 4. The
            // unit row gives 50%12 = 2, and 2/1 = 2 details. untpal and untcas are reset when a new
            // detail begins, so they carry over only between the rows of one detail.
            if (untqty > 0)
            {
                // Without a footprint the whole quantity is counted as unit details.
                if (res.isNull("ftpcod"))
                {
                    dtlqty = untqty;
                }
                else if (1 == res.getInt("pal_flg"))
                {
                    // Pallet row: remember the pallet size and count whole pallets.
                    untpal = res.getInt("uomqty");
                    palqty = untqty / untpal;
                }
                else if (1 == res.getInt("cas_flg"))
                {
                    untcas = res.getInt("uomqty");
                    if (untpal > 0)
                    {
                        // Drop what went into full pallets before counting cases.
                        untqty = untqty % untpal;
                    }
                    casqty = untqty / untcas;
                }
                else
                {
                    // Unit row: remove what pallets and cases already covered, then count the
                    // remainder in stocking units.
                    untdtl = res.getInt("uomqty");
                    if (untpal > 0)
                    {
                        untqty = untqty % untpal;
                    }
                    if (untcas > 0)
                    {
                        untqty = untqty % untcas;
                    }
                    dtlqty = untqty / untdtl;
                }
            }

            // The trknum parameter is reused to hold this row's truck number.
            trknum = res.getString("trknum").trim();
            // The first row opens the first output row.
            if (prev_trknum == null)
            {
                prev_trknum = trknum;
                lmAddNewRow(ret_results, res);
            }

            // Same truck: add this row's counts and move on, unless this is the last row, in which
            // case fall through to write the totals.
            if(trknum.equals(prev_trknum))
            {
                numpal += palqty;
                numcas += casqty;
                numdtl += dtlqty;

                if (row_index < res.getRowCount())
                {
                    continue;
                }
            }

            // Totals go onto the most recently added output row, which still belongs to
            // prev_trknum. On a truck change this closes out the previous truck before its counts
            // are replaced.
            ret_results.setIntValue("numpal", numpal);
            ret_results.setIntValue("numcas", numcas);
            ret_results.setIntValue("numdtl", numdtl);

            // Trace for rows A (2 pallets), A (3 cases), B (1 pallet). Rows one and two add to A's
            // totals and continue. Row three writes 2, 3, 0 onto A's row and opens B's row with
            // numpal 1. Because it is the last row, it writes B's totals at once.
            if (!trknum.equals(prev_trknum))
            {
                prev_trknum = trknum;
                lmAddNewRow(ret_results, res);

                numpal = palqty;
                numcas = casqty;
                numdtl = dtlqty;

                if (row_index < res.getRowCount())
                {
                    continue;
                }

                ret_results.setIntValue("numpal", numpal);
                ret_results.setIntValue("numcas", numcas);
                ret_results.setIntValue("numdtl", numdtl);
            }
        }

        return ret_results;
    }

    /**
     * Copies the truck header columns into a new output row; the count columns are set later by
     * the loop.
     */
    private void lmAddNewRow(EditableResults edtres,
                             MocaResults res)
    {
        edtres.addRow();
        edtres.setStringValue("trknum", res.getString("trknum"));
        edtres.setStringValue("wh_id", res.getString("wh_id"));
        edtres.setStringValue("client_id",
                              res.getString("client_id"));
        edtres.setStringValue("lms_plan_dte",
                              res.getString("lms_plan_dte"));
        edtres.setStringValue("expdte",
                              res.getString("expdte"));
        edtres.setStringValue("aisle_id", res.getString("aisle_id"));
        edtres.setStringValue("trlr_num", res.getString("trlr_num"));
    }

    /**
     * Returns -1 when LMS is not installed, otherwise the configured receiving pre-plan days,
     * which may itself be negative to mean planning is off.
     */
    private int lmCheckLMSConfigurationForReceivingPlanning (String wh_id)
    throws MocaException
    {
        MocaResults res = null;
        MocaContext _moca = MocaUtils.currentContext();
        String cmd = "";
        int rcv_preplan_days = -1;

        cmd = " get lms configuration      where wh_id = @wh_id ";
        res = _moca.executeCommand(cmd,
                                   new MocaArgument[] { new MocaArgument("wh_id", wh_id) });

        //only one row is expected
        res.next();
        // installed must be exactly 1; any other value stops planning before the pre-plan days are
        // read.
        if (1 != res.getInt("installed"))
        {
            _moca.trace("Labor Management System is not installed. " +
                        "Skipping LMS planning for receiving.");
            return rcv_preplan_days;
        }

        rcv_preplan_days = res.getInt("rcv_preplan_days");
        if (rcv_preplan_days < 0)
        {
            _moca.trace("Receiving Pre-plan Days < 0, indicating "  +
                        "LMS planning for receiving is disabled.");
        }

        return rcv_preplan_days;
    }
}

package com.belberen.wmd.voc;

import static org.junit.Assert.assertEquals;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * I11: voice distro split by catch quantities and the voice auto-skip of picks, run by their
 * command strings.
 */
public class VocTest extends CommandTestSupport {

    private void distro(int untqty, int catches) throws MocaException {
        sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, catch_qty) values ('I11D1', 'I11SB',"
                + " 'I11P', 'I11C', " + untqty + ", 0)");
        sql("insert into invsub (subnum, lodnum) values ('I11SB', 'I11LD')");
        sql("insert into invlod (lodnum, wh_id) values ('I11LD', 'I11WV')");
        sql("insert into invhld (hldpfx, hldnum, wh_id, dtlnum, reacod) values ('I11', 'H1', 'I11WV', 'I11D1', 'QA')");
        for (int i = 1; i <= catches; i++) {
            sql("insert into device_context (devcod, wh_id, dev_varnam, value, srtseq) values ('I11RDT', 'I11WV',"
                    + " 'I11PUT_catch_qty', '" + (4 + i / 10.0) + "', " + i + ")");
        }
    }

    private static final String POST = "voice post distro where lodnum = 'I11LD' and dtlnum = 'I11D1'"
            + " and putid = 'I11PUT' and wh_id = 'I11WV' and devcod = 'I11RDT'";

    @Test
    public void postDistroSplitsTheDetailIntoOneDetailPerCatchQuantity() throws MocaException {
        distro(12, 3);
        ctx().executeCommand(POST);
        MocaResults rs = ctx().executeSQL("select untqty, catch_qty from invdtl where subnum = 'I11SB'"
                + " order by catch_qty");
        StringBuilder sb = new StringBuilder();
        while (rs.next()) {
            sb.append(rs.getInt("untqty")).append('@').append(rs.getDouble("catch_qty")).append(' ');
        }
        // each new detail takes the next catch quantity popped; the source keeps the last one popped
        assertEquals("4@4.1 4@4.2 4@4.3 ", sb.toString());
        rs = ctx().executeSQL("select catch_qty from invdtl where dtlnum = 'I11D1'");
        rs.next();
        assertEquals(4.1, rs.getDouble("catch_qty"), 0.001);
        rs = ctx().executeSQL("select count(*) n from invhld where hldpfx = 'I11'");
        rs.next();
        assertEquals(3, rs.getInt("n"));
        rs = ctx().executeSQL("select count(*) n from device_context where devcod = 'I11RDT'");
        rs.next();
        assertEquals(0, rs.getInt("n"));
    }

    @Test
    public void postDistroNeedsUnitsThatDivideEvenlyAndEveryArgument() throws MocaException {
        distro(10, 3);
        assertEquals(11127, errorOf(POST).getErrorCode());
        assertEquals(2005, errorOf("voice post distro where lodnum = 'I11LD' and dtlnum = 'I11D1'"
                + " and putid = 'I11PUT' and wh_id = 'I11WV'").getErrorCode());
    }

    @Test
    public void autoSkipReadsTheWarehousePolicyThenListsTheOperatorsPicks() throws MocaException {
        String skip = "voice auto skip picks where wh_id = 'I11WV' and terminal = 'I11T' and operator = 'I11OP'"
                + " and push_refs = 'I11REF'";
        assertEquals(-1403, errorOf(skip).getErrorCode());
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1) values ('VOICE', 'PICKING',"
                + " 'ALLOW-AUTO-SKIP', 'I11WV', 0, 1)");
        sql("insert into pckwrk_hdr (wrkref, wh_id, pcksts, ackdevcod, srcloc, prtnum, prt_client_id, pckqty, appqty,"
                + " skip_cnt) values ('I11REF', 'I11WV', 'R', 'I11T', 'I11EMPTY', 'I11P', 'I11C', 5, 0, 15)");
        ctx().executeCommand(skip);
        // nothing at the source location: skipped once more
        assertEquals("16", first("select skip_cnt from pckwrk_hdr where wrkref = 'I11REF'", "skip_cnt"));
        // past 15 skips the pick stays
        ctx().executeCommand(skip);
        assertEquals("16", first("select skip_cnt from pckwrk_hdr where wrkref = 'I11REF'", "skip_cnt"));
    }

    @Test
    public void postDistroCountsOnlyTheCatchesOfItsOwnDevice() throws MocaException {
        distro(12, 3);
        sql("insert into device_context (devcod, wh_id, dev_varnam, value, srtseq) values ('I11RDT2', 'I11WV',"
                + " 'I11PUT_catch_qty', '9.9', 1)");
        ctx().executeCommand(POST);
        assertEquals("3", first("select count(*) n from invdtl where subnum = 'I11SB' and untqty = 4", "n"));
        // the other device's catch stays for that device
        assertEquals("9.9", first("select value from device_context where devcod = 'I11RDT2'", "value"));
    }
}

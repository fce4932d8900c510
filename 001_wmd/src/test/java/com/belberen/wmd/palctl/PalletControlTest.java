package com.belberen.wmd.palctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.wmd.CommandTestSupport;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * I10: the pallet control commands (next work for trailer, temporary location for a partial
 * pallet, stack releaser, swappable inventory) run by their command strings.
 */
public class PalletControlTest extends CommandTestSupport {

    /** The SQL the server traces, to see which work the releaser hands to 'change work'. */
    private final StringBuilder _trace = new StringBuilder();
    private final AppenderSkeleton _appender = new AppenderSkeleton() {
        protected void append(LoggingEvent event) {
            _trace.append(event.getRenderedMessage()).append('\n');
        }
        public void close() {
        }
        public boolean requiresLayout() {
            return false;
        }
    };
    private Level _level;

    @Before
    public void setUp() throws MocaException {
        Logger trace = Logger.getLogger("com.belberen.moca.trace");
        _level = trace.getLevel();
        trace.setLevel(Level.DEBUG);
        trace.addAppender(_appender);
    }

    @After
    @Override
    public void tearDown() throws MocaException {
        Logger trace = Logger.getLogger("com.belberen.moca.trace");
        trace.removeAppender(_appender);
        trace.setLevel(_level);
        ctx().rollback();
    }

    /** Car move I10CM of trailer I10T: stop 1 (shipment I10SH1), stop 2 (I10SH2). */
    private void insertCarMove() throws MocaException {
        sql("insert into car_move (car_move_id, trlr_id) values ('I10CM', 'I10T')");
        sql("insert into stop (stop_id, car_move_id, stop_seq) values ('I10ST1', 'I10CM', 1)");
        sql("insert into stop (stop_id, car_move_id, stop_seq) values ('I10ST2', 'I10CM', 2)");
        sql("insert into shipment (ship_id, wh_id, stop_id) values ('I10SH1', 'I10W', 'I10ST1')");
        sql("insert into shipment (ship_id, wh_id, stop_id) values ('I10SH2', 'I10W', 'I10ST2')");
        sql("insert into shipment_line (ship_line_id, ship_id) values ('I10SL1', 'I10SH1')");
    }

    private static String wrksts(String reqnum) throws MocaException {
        return first("select wrksts from wrkque where reqnum = '" + reqnum + "'", "wrksts");
    }

    @Test
    public void nextWorkOfTheTrailerIsTheLockedOneOfTheFirstStop() throws MocaException {
        insertCarMove();
        String pck = "insert into pckwrk_hdr (wrkref, pcksts, wh_id, pallet_pos, pallet_load_seq) values (";
        sql(pck + "'I10WR1', 'R', 'I10W', 'A-1X', 1)");
        sql(pck + "'I10WR2', 'R', 'I10W', 'A-2X', 1)");
        sql(pck + "'I10WR3', 'R', 'I10W', 'B-1X', 2)");
        String dtl = "insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_id) values (";
        sql(dtl + "'I10WR1', 'I10WD1', 'I10SH1')");
        sql(dtl + "'I10WR2', 'I10WD2', 'I10SH2')");
        sql(dtl + "'I10WR3', 'I10WD3', 'I10SH1')");
        sql("insert into wrkque (reqnum, wrkref, wrksts, ackdevcod) values ('91001', 'I10WR1', 'ACK', 'I10DEV')");
        sql("insert into wrkque (reqnum, wrkref, wrksts) values ('91002', 'I10WR2', 'LOCK')");
        sql("insert into wrkque (reqnum, wrkref, wrksts) values ('91003', 'I10WR3', 'LOCK')");
        ctx().executeCommand("get palletctl next work for trailer where wh_id = 'I10W' and devcod = 'I10DEV'");
        assertEquals("PEND", wrksts("91003"));
        assertEquals("LOCK", wrksts("91002"));
        assertEquals("ACK", wrksts("91001"));
    }

    @Test
    public void nextWorkNeedsADeviceWithAcknowledgedWork() throws MocaException {
        assertEquals(2005, errorCodeOf("get palletctl next work for trailer where wh_id = 'I10W'"));
        assertEquals(0, ctx().executeCommand(
                "get palletctl next work for trailer where wh_id = 'I10W' and devcod = 'I10NONE'").getRowCount());
    }

    private void insertTemporaryArea(String loccod) throws MocaException {
        sql("insert into aremst (arecod, wh_id, loccod) values ('I10TMP', 'I10W', '" + loccod + "')");
        String loc = "insert into locmst (stoloc, wh_id, arecod, trvseq, maxqvl, curqvl, pndqvl) values (";
        sql(loc + "'I10SRC', 'I10W', 'I10X', '50', 0, 0, 0)");
        sql(loc + "'I10T1', 'I10W', 'I10TMP', '10', 100, 0, 0)");
        sql(loc + "'I10T2', 'I10W', 'I10TMP', '45', 100, 90, 0)");
        sql(loc + "'I10T3', 'I10W', 'I10TMP', '60', 100, 50, 0)");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I10PAL', 'I10SRC', 'I10W')");
        sql("insert into invsub (subnum, lodnum) values ('I10S1', 'I10PAL')");
        sql("insert into invdtl (dtlnum, subnum, untqty) values ('I10D1', 'I10S1', 30)");
    }

    private static String tempLoc() throws MocaException {
        return run("palctl get optimal temporary location for partial pallet"
                + " where srcloc = 'I10SRC' and temp_area = 'I10TMP' and wh_id = 'I10W' and pallet_id = 'I10PAL'")
                .getString("temp_loc");
    }

    @Test
    public void temporaryLocationIsTheNearestThatHoldsThePallet() throws MocaException {
        insertTemporaryArea("E");
        // 30 units: I10T2 is nearest (45 to 50) but has 10 free; I10T3 (60) has 50 free
        assertEquals("I10T3", tempLoc());
    }

    @Test
    public void temporaryLocationByPalletCountOrNone() throws MocaException {
        insertTemporaryArea("P");
        // counted as one pallet, the nearest location takes it
        assertEquals("I10T2", tempLoc());
        sql("update locmst set curqvl = 100 where arecod = 'I10TMP'");
        assertEquals("", tempLoc());
        assertEquals(2005, errorCodeOf("palctl get optimal temporary location for partial pallet"
                + " where srcloc = 'I10SRC' and temp_area = 'I10TMP' and wh_id = 'I10W'"));
    }

    @Test
    public void temporaryLocationByVolumeCountsThePalletsAsset() throws MocaException {
        insertTemporaryArea("V");
        sql("insert into asset_cat_cfg (asset_cat, wh_id, ena_flg) values ('INV', 'I10W', 1)");
        sql("insert into asset_typ (asset_typ, asset_cat, asset_hgt) values ('I10CHEP', 'INV', 3)");
        sql("insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, untqty, cas_flg, len, wid, hgt)"
                + " values ('I10P', '----', 'I10F', 'I10W', 10, 1, 1, 2, 1)");
        sql("update invlod set asset_typ = 'I10CHEP' where lodnum = 'I10PAL'");
        sql("update invdtl set prtnum = 'I10P', prt_client_id = '----', ftpcod = 'I10F' where dtlnum = 'I10D1'");
        // 3 cases of 2 and the asset under them (3 high on 1 x 2): 12, more than I10T2's 10 free
        assertEquals("I10T3", tempLoc());
    }

    /** Trailer I10T under pallet control: locked work 91001 (pick), 91002 (load), 91003 acknowledged. */
    private void insertPalletControlledTrailer(int stackComplete) throws MocaException {
        insertCarMove();
        sql("insert into trlr (trlr_id, yard_loc) values ('I10T', 'I10DOOR')");
        sql("update car_move set trans_mode = 'I10TL' where car_move_id = 'I10CM'");
        sql("insert into trnsp_mode (trnsp_mode, palletctl_flg) values ('I10TL', 1)");
        sql("insert into wh_trnsp_mode (trnsp_mode, wh_id, stack_cmpl_flg, trlr_dck_flg, def_stacks_rel)"
                + " values ('I10TL', 'I10W', " + stackComplete + ", 0, 0)");
        sql("insert into pckwrk_hdr (wrkref, pallet_id, wh_id, pallet_pos) values ('I10WR1', 'I10PAL1', 'I10W', 'L01-1')");
        sql("insert into pckwrk_hdr (wrkref, pallet_id, wh_id, pallet_pos) values ('I10WR2', 'I10PAL2', 'I10W', 'L01-0')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_line_id) values ('I10WR1', 'I10WD1', 'I10SL1')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_line_id) values ('I10WR2', 'I10WD2', 'I10SL1')");
        sql("insert into wrkque (reqnum, wrkref, wrksts, oprcod, wh_id) values ('91001', 'I10WR1', 'LOCK', 'PCK', 'I10W')");
        sql("insert into wrkque (reqnum, lodnum, wrksts, oprcod, wh_id) values ('91002', 'I10PAL2', 'LOCK', 'LOD', 'I10W')");
        sql("insert into wrkque (reqnum, wrkref, wrksts, oprcod, wh_id) values ('91003', 'I10WR2', 'ACK', 'PCK', 'I10W')");
    }

    @Test
    public void trailerAtDockReleasesAllLockedWork() throws MocaException {
        insertPalletControlledTrailer(0);
        ctx().executeCommand("palletctl stack releaser where trlr_id = 'I10T' and exit_pnt = 'TRLRTODOCK'"
                + " and wh_id = 'I10W'");
        // 'change work' releases each locked request
        assertEquals("PEND", wrksts("91001"));
        assertEquals("PEND", wrksts("91002"));
        assertEquals("ACK", wrksts("91003"));
    }

    @Test
    public void stackCompleteReleasesPicksThenLoadsPerStack() throws MocaException {
        insertPalletControlledTrailer(1);
        sql("insert into palletctl_pallet_pos_component (pallet_pos, trlr_side, row, height, orientation)"
                + " values ('L01-0', 'L', '01', 0, 'S')");
        ctx().executeCommand("palletctl stack releaser where trlr_id = 'I10T' and exit_pnt = 'TRLRTODOCK'"
                + " and wh_id = 'I10W'");
        assertEquals("PEND", wrksts("91001"));
        // the load work of stack L01 waits: none of the stack's inventory is staged yet
        assertEquals("LOCK", wrksts("91002"));
    }

    @Test
    public void defaultStackReleasePassesOverWorkWithoutAPalletPosition() throws MocaException {
        insertPalletControlledTrailer(0);
        sql("update wh_trnsp_mode set trlr_dck_flg = 1, def_stacks_rel = 1 where trnsp_mode = 'I10TL'");
        sql("update pckwrk_hdr set pcksts = 'P', pallet_load_seq = 2 where wrkref = 'I10WR1'");
        sql("insert into pckwrk_hdr (wrkref, wh_id, pcksts, pallet_load_seq) values ('I10WR3', 'I10W', 'P', 1)");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_line_id) values ('I10WR3', 'I10WD3', 'I10SL1')");
        ctx().executeCommand("palletctl stack releaser where trlr_id = 'I10T' and exit_pnt = 'TRLRTODOCK'"
                + " and wh_id = 'I10W'");
        // the first stack with a position, L01, is released
        assertEquals("PEND", wrksts("91001"));
    }

    @Test
    public void releaserIgnoresTrailersNotUnderPalletControl() throws MocaException {
        insertPalletControlledTrailer(0);
        sql("update trnsp_mode set palletctl_flg = 0 where trnsp_mode = 'I10TL'");
        assertEquals(0, ctx().executeCommand("palletctl stack releaser where trlr_id = 'I10T'"
                + " and exit_pnt = 'TRLRTODOCK' and wh_id = 'I10W'").getRowCount());
        assertEquals("LOCK", wrksts("91001"));
        assertEquals(2005, errorCodeOf("palletctl stack releaser where trlr_id = 'I10T' and wh_id = 'I10W'"));
    }

    @Test
    public void swappablePositionIsTheNearestByTravelDistance() throws MocaException {
        insertCarMove();
        String pos = "insert into palletctl_pallet_pos_component (pallet_pos, trlr_side, row, height, orientation) values (";
        sql(pos + "'I10L01-1', 'L', '01', 1, 'S')");
        sql(pos + "'I10L01-2', 'L', '01', 2, 'S')");
        sql("insert into pckwrk_hdr (wrkref, pallet_pos, srcloc, wh_id) values ('I10WR1', 'I10L01-1', 'I10SLOT1', 'I10W')");
        sql("insert into pckwrk_hdr (wrkref, pallet_pos, srcloc, wh_id) values ('I10WR2', 'I10L01-2', 'I10SLOT2', 'I10W')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_line_id) values ('I10WR1', 'I10WD1', 'I10SL1')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_line_id) values ('I10WR2', 'I10WD2', 'I10SL1')");
        sql("insert into wrkque (reqnum, wrkref, wrksts, srcloc) values ('91002', 'I10WR2', 'PEND', 'I10SLOT2')");
        sql("insert into trlr_plan (trlr_plan_id, car_move_id, trlr_id, wh_id, orientation_pctl, pallet_num_pctl,"
                + " pallet_pos_pctl, pallet_class) values ('1', 'I10CM', 'I10T', 'I10W', 'S', '2', 'L01', 'I10PC')");
        String cmd = "palletctl swappable inventory within distance threshold where wrkref = 'I10WR1'"
                + " and car_move_id = 'I10CM' and pallet_pos = 'I10L01-1' and wh_id = 'I10W'"
                + " and lms_host_string = 'lmshost:4500' and dist_thresh = 0";
        // the candidate I10L01-2 is found; its distance comes from the LMS host (remote), none known
        assertEquals(-1403, errorCodeOf(cmd));
        assertTrue(_trace.toString().contains("select distinct pckwrk_view.pallet_pos"));
        // with the slots' travel sequences the host gives the distance: I10L01-2 is the swap
        sql("insert into locmst (stoloc, wh_id, trvseq) values ('I10SLOT1', 'I10W', '10')");
        sql("insert into locmst (stoloc, wh_id, trvseq) values ('I10SLOT2', 'I10W', '14')");
        assertEquals("I10L01-2", run(cmd).getString("pallet_pos"));
        assertEquals(2005, errorCodeOf("palletctl swappable inventory within distance threshold"
                + " where wrkref = 'I10WR1' and car_move_id = 'I10CM' and pallet_pos = 'I10L01-1' and wh_id = 'I10W'"));
    }
}

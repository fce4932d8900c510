/*
 * Drives the identify and policy screens through scripted terminal sessions at SDKW and checks the
 * screen output, terminal variables and table rows they leave. Each Term takes its keystrokes as
 * one string with one entry per newline, where an empty entry is a bare Enter. Some tests run a
 * whole flow from INIT_POLICIES through a menu option. Others open a single identify form, with
 * from("IDENTIFY_LOAD") putting the caller's form below it and var() presetting the IDENTIFY_LOAD
 * variables it reads. Every row is named SDK and is deleted before it is inserted, so a failed
 * earlier run does not change the next one.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Identify screens: opened from the screen that collects the load, whose form is
 * below them on the stack and whose variables they read (IDENTIFY_LOAD is a product screen
 * outside the project; INV_ADJUST_IDENTIFY is its adjustment counterpart).
 */
public class ScreensIdentifyTest extends ScreensDtoKBase {

    /**
     * Runs before each test and recreates part SDKP1 in status Q, so each test's updates of it
     * (lot tracking, load level, receive status) start from the same row. The codmst delete also
     * removes the orgcod SDKUS that identifyLoadPartChecksOriginCode inserts without deleting
     * first. The prtdsc delete matches the SDKP1|----|SDKW value that
     * itemDetailShowsPartAndDescription inserts.
     */
    @Before
    public void rows() throws Exception {
        sql("delete from prtmst where prtnum = 'SDKP1'",
            "delete from codmst where codval like 'SDK%'",
            "delete from prtdsc where colval like 'SDKP1|%'");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, rcvsts) values ('SDKP1', '----', '" + WH + "', 'Q')");
    }

    /** Location SDKLOC9 where inventory may be adjusted, and part SDKP1 tracked at level lodlvl, received in status SDKS. */
    private static void adjustLocationAndPart(String lodlvl) throws Exception {
        // Children are deleted before parents: details through their sub-loads, then sub-loads and
        // loads named SDKA, which covers the SDKALOT, SDKADTL and SDKAHLD loads the tests make.
        // Footprint SDKF counts one EA per unit. Area SDKARE9 has adjflg 0 because an area with
        // adjflg 1 is refused as an adjustment location. Status SDKS is added to the invsts codes
        // so the receive status set on the part is a known one.
        sql("delete from prtftp where prtnum = 'SDKP1'", "delete from prtftp_dtl where prtnum = 'SDKP1'",
            "delete from invdtl where subnum in (select subnum from invsub where lodnum like 'SDKA%')",
            "delete from invsub where lodnum like 'SDKA%'", "delete from invlod where lodnum like 'SDKA%'",
            "delete from locmst where stoloc = 'SDKLOC9'", "delete from aremst where arecod = 'SDKARE9'",
            "update prtmst set lodlvl = '" + lodlvl + "', stkuom = 'EA', rcvsts = 'SDKS' where prtnum = 'SDKP1'",
            "insert into prtftp (prtnum, prt_client_id, ftpcod, wh_id, defftp_flg) values ('SDKP1', '----', 'SDKF', '" + WH + "', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SDKP1', '----', 'SDKF', '" + WH + "', 'EA', 1)",
            "insert into aremst (arecod, wh_id, adjflg) values ('SDKARE9', '" + WH + "', 0)",
            "insert into locmst (stoloc, arecod, wh_id) values ('SDKLOC9', 'SDKARE9', '" + WH + "')",
            "delete from codmst where colnam = 'invsts' and codval = 'SDKS'", "insert into codmst (colnam, codval) values ('invsts', 'SDKS')");
    }

    @Test
    public void identifyPartLotOfTwoFormatsAsksFormatThenAddsLoadInPartsReceiveStatus() throws Exception {
        // a lot-tracked part whose formats (its own and its supplier's) both take a letter and three digits
        adjustLocationAndPart("L");
        // The part's own format is SDKFA, and sup_prt ties format SDKFB to SDKP1 through supplier
        // SDKSUP.
        sql("delete from sup_prt where prtnum = 'SDKP1'", "delete from lot_fmt where lot_fmt_id like 'SDK%'",
            "update prtmst set lotflg = 1, lot_fmt_id = 'SDKFA' where prtnum = 'SDKP1'",
            "insert into sup_prt (prtnum, prt_client_id, supnum, lot_fmt_id) values ('SDKP1', '----', 'SDKSUP', 'SDKFB')",
            "insert into lot_fmt (lot_fmt_id, prtnum, prt_client_id, wh_id, lot_fmt_msk) values ('SDKFA', 'SDKP1', '----', '" + WH + "', 'A###')",
            "insert into lot_fmt (lot_fmt_id, prtnum, prt_client_id, wh_id, lot_fmt_msk) values ('SDKFB', 'SDKP1', '----', '" + WH + "', '@***')");
        // from the menu: adjust SDKLOC9, add (F3) a load of 4; lot 1234 fits no format, A123 both: the second is chosen
        String out = new Term("UNDIR_INVADJ\nSDKLOC9\nF3\nSDKALOT\nSDKP1\n4\nEA\n1234\n\nA123\n2\nR1\nR2\nDAMG\nY\n").open("INIT_POLICIES");
        // The empty entry after 1234 clears its error. The 2 after A123 picks the second line of
        // the GET_LOT_FORMAT list, where SDKFA is 1 and SDKFB is 2. An adjustment line reads line
        // number, load, quantity and part.
        shows(out, "[IDENTIFY_PART]", "errInvalidLotFmt", "[GET_LOT_FORMAT]", "1 SDKFA", "2 SDKFB", "1 SDKALOT 4 SDKP1");
        // The new detail takes SDKS, the receive status adjustLocationAndPart gave the part, since
        // the script enters no status before the references R1, R2 and reason DAMG.
        assertEquals("A123 SDKS", first("select d.lotnum || ' ' || d.invsts from invsub s, invdtl d where s.lodnum = 'SDKALOT' and d.subnum = s.subnum"));
    }

    @Test
    public void identifyPartRefusesLotOfFormatForAnotherStatus() throws Exception {
        // a lot-tracked part received in SDKS whose supplier's format is for lots in quarantine (status Q) only
        adjustLocationAndPart("L");
        // SDKFQ carries invsts Q. A123 matches SDKFA alone, so unlike the two-format test the
        // script has no format choice after it.
        sql("delete from sup_prt where prtnum = 'SDKP1'", "delete from lot_fmt where lot_fmt_id like 'SDK%'",
            "update prtmst set lotflg = 1, lot_fmt_id = 'SDKFA' where prtnum = 'SDKP1'",
            "insert into sup_prt (prtnum, prt_client_id, supnum, lot_fmt_id) values ('SDKP1', '----', 'SDKSUP', 'SDKFQ')",
            "insert into lot_fmt (lot_fmt_id, prtnum, prt_client_id, wh_id, lot_fmt_msk) values ('SDKFA', 'SDKP1', '----', '" + WH + "', 'A###')",
            "insert into lot_fmt (lot_fmt_id, prtnum, prt_client_id, wh_id, lot_fmt_msk, invsts) values ('SDKFQ', 'SDKP1', '----', '" + WH + "', 'Q###', 'Q')");
        // from the menu: adjust SDKLOC9, add (F3) a load of 4; lot Q123 fits the quarantine format only, A123 the part's
        String out = new Term("UNDIR_INVADJ\nSDKLOC9\nF3\nSDKALOT\nSDKP1\n4\nEA\nQ123\n\nA123\nR1\nR2\nDAMG\nY\n").open("INIT_POLICIES");
        // Q123 is refused with ERROR -1403 on IDENTIFY_PART, and the empty entry after it clears
        // the error before A123 is typed.
        shows(out, "[IDENTIFY_PART]", "ERROR -1403");
        assertEquals("A123 SDKS", first("select d.lotnum || ' ' || d.invsts from invsub s, invdtl d where s.lodnum = 'SDKALOT' and d.subnum = s.subnum"));
    }

    @Test
    public void identifyPartDefaultsStatusOfLotInStock() throws Exception {
        // a lot-tracked part received in SDKS, whose lot L777 is in stock elsewhere on hold (SDKH)
        adjustLocationAndPart("L");
        // Lot L777 already sits in detail SDKAHD of load SDKAHLD, three units in status SDKH.
        // lot_fmt_id is null and the supplier row is gone, so no format enters this run.
        sql("delete from sup_prt where prtnum = 'SDKP1'", "update prtmst set lotflg = 1, lot_fmt_id = null where prtnum = 'SDKP1'",
            "delete from codmst where colnam = 'invsts' and codval = 'SDKH'", "insert into codmst (colnam, codval) values ('invsts', 'SDKH')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SDKAHLD', 'SDKLOC8', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SDKAHLD', 'SDKAHS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, lotnum, invsts, untqty) values ('SDKAHS', 'SDKAHD', 'SDKP1', '----', 'L777', 'SDKH', 3)");
        // from the menu: adjust SDKLOC9, add (F3) a load of 4 of lot L777
        new Term("UNDIR_INVADJ\nSDKLOC9\nF3\nSDKALOT\nSDKP1\n4\nEA\nL777\nR1\nR2\nDAMG\nY\n").open("INIT_POLICIES");
        // The new detail takes SDKH, the status of L777 in stock, not the part's receive status
        // SDKS; the script enters no status between L777 and the references.
        assertEquals("L777 SDKH", first("select d.lotnum || ' ' || d.invsts from invsub s, invdtl d where s.lodnum = 'SDKALOT' and d.subnum = s.subnum"));
    }

    @Test
    public void identifyLoadPartChecksOriginCode() throws Exception {
        // SDKUS is the only origin code inserted here.
        sql("insert into codmst (colnam, codval) values ('orgcod', 'SDKUS')");
        // The keystrokes are SDKXX, which is not in codmst and brings errInvalidOrgcod, then an
        // empty entry to clear the error, then SDKUS. The IDENTIFY_LOAD variables give the form
        // the part, client and load number it reads from the form below it.
        Term t = new Term("SDKXX\n\nSDKUS\n").from("IDENTIFY_LOAD").var("IDENTIFY_LOAD.prtnum", "SDKP1")
            .var("IDENTIFY_LOAD.prt_client_id", "----").var("IDENTIFY_LOAD.lodnum", "SDKLODN");
        String out = t.open("IDENTIFY_LOAD_PART");
        assertTrue(out, out.contains("LblLodnum: SDKLODN"));
        assertTrue(out, out.contains("errInvalidOrgcod"));
        // t.t is the terminal, whose variables keep the accepted code and set INIT_POLICIES.prvfrm
        // to this form's id.
        assertEquals("SDKUS", t.t.getVariable("IDENTIFY_LOAD_PART.orgcod"));
        assertEquals("IDENTIFY_LOAD_PART", t.t.getVariable("INIT_POLICIES.prvfrm"));
    }

    @Test
    public void identifyLoadPartDefaultsAttributesOfReceiveLine() throws Exception {
        // The receive line has the same truck, invoice and receive key that the variables below
        // give, and it carries revision SDKR and origin SDKUS.
        sql("delete from rcvlin where trknum = 'SDKTRK'",
            "insert into rcvlin (trknum, invnum, rcvkey, prtnum, prt_client_id, revlvl, orgcod, wh_id)"
            + " values ('SDKTRK', 'SDKINV', 'SDKRK', 'SDKP1', '----', 'SDKR', 'SDKUS', '" + WH + "')");
        // With orgflg and revflg at 1 the screen is expected to show origin and revision filled
        // from the receive line; a single Enter is the whole input.
        Term t = new Term("\n").from("IDENTIFY_LOAD").var("IDENTIFY_LOAD.prtnum", "SDKP1").var("IDENTIFY_LOAD.prt_client_id", "----")
            .var("IDENTIFY_LOAD.lodnum", "SDKLODN").var("IDENTIFY_LOAD.trknum", "SDKTRK").var("IDENTIFY_LOAD.invnum", "SDKINV")
            .var("IDENTIFY_LOAD.rcvkey", "SDKRK").var("IDENTIFY_LOAD.orgflg", "1").var("IDENTIFY_LOAD.revflg", "1")
            .var("IDENTIFY_LOAD.asnflg_tmp", "0").var("IDENTIFY_LOAD.wkoflg", "N");
        String out = t.open("IDENTIFY_LOAD_PART");
        shows(out, "LblOrgcod: SDKUS", "LblRevlvl: SDKR");
    }

    @Test
    public void identifyNextLoadCountsLoadsThenIdentifiesLoadOnTruck() throws Exception {
        // Load SDKNL1 and the device's device_context rows are cleared so the asserts below see
        // only what this run writes.
        sql("delete from invdtl where subnum in (select subnum from invsub where lodnum = 'SDKNL1')",
            "delete from invsub where lodnum = 'SDKNL1'", "delete from invlod where lodnum = 'SDKNL1'",
            "delete from device_context where devcod = '" + DEV + "'");
        // lodmin 1 and lodmax 20 bound the load number's length, and SDKNL1 has 6 characters.
        // numlod 2 with prclod 0 means one load of two is done after this run, shown as prclod: 1
        // and numlod: 2. untqty and wrkuntpal of 5 give the load the 5 units the sum below reads.
        Term t = new Term("SDKNL1\n\n").from("IDENTIFY_LOAD").var("IDENTIFY_NEXT_LOAD.numlod", "2")
            .var("INIT_POLICIES.lodmax", "20").var("INIT_POLICIES.lodmin", "1")
            .var("IDENTIFY_NEXT_LOAD.prclod", "0").var("IDENTIFY_LOAD.trknum", "SDKTRK").var("IDENTIFY_LOAD.prtnum", "SDKP1")
            .var("IDENTIFY_LOAD.prt_client_id", "----").var("IDENTIFY_LOAD.lodlvl", "L").var("IDENTIFY_LOAD.invsts", "A")
            .var("IDENTIFY_LOAD.wrkuntcas", "1").var("IDENTIFY_LOAD.wrkuntpak", "1").var("IDENTIFY_LOAD.wrkuntpal", "5")
            .var("IDENTIFY_LOAD.untqty", "5");
        String out = t.open("IDENTIFY_NEXT_LOAD");
        assertTrue(out, out.contains("LblTrknum: SDKTRK"));
        assertTrue(out, out.contains("prclod: 1") && out.contains("numlod: 2"));
        // the new load is made on the truck and taken onto the device
        assertEquals("SDKTRK", first("select stoloc from invlod where lodnum = 'SDKNL1'"));
        assertEquals("5", first("select sum(untqty) from invdtl d, invsub s where s.lodnum = 'SDKNL1' and d.subnum = s.subnum"));
        assertEquals("SDKNL1", first("select value from device_context where devcod = '" + DEV + "' and dev_varnam = 'lodnum'"));
    }

    @Test
    public void identifyNextLoadAsksLoadAttributesOfFootprint() throws Exception {
        // the part's footprint SDKF asks the first load attribute; its supplier sets none
        sql("delete from invdtl where subnum in (select subnum from invsub where lodnum = 'SDKNL2')",
            "delete from invsub where lodnum = 'SDKNL2'", "delete from invlod where lodnum = 'SDKNL2'",
            "delete from prtftp where prtnum = 'SDKP1'", "delete from sup_prt where prtnum = 'SDKP1'",
            "insert into sup_prt (prtnum, prt_client_id, supnum, client_id) values ('SDKP1', '----', 'SDKSUP', '----')",
            "insert into prtftp (prtnum, prt_client_id, ftpcod, wh_id, load_attr1_cfg) values ('SDKP1', '----', 'SDKF', '" + WH + "', '1')");
        // The footprint's load_attr1_cfg of 1 and the enabled attribute policies bring up
        // ASSET_IDENTIFY with the first attribute; the script is the load number and three bare
        // Enters.
        Term t = new Term("SDKNL2\n\n\n").from("IDENTIFY_LOAD").var("IDENTIFY_NEXT_LOAD.numlod", "1")
            .var("INIT_POLICIES.lodmax", "20").var("INIT_POLICIES.lodmin", "1").var("INIT_POLICIES.load_attribute_enabled", "1")
            .var("INIT_POLICIES.load_attribute1_enabled", "1").var("INIT_POLICIES.veh_lod_limit", "0").var("IDENTIFY_NEXT_LOAD.prclod", "0")
            .var("IDENTIFY_LOAD.trknum", "SDKTRK").var("IDENTIFY_LOAD.prtnum", "SDKP1").var("IDENTIFY_LOAD.prt_client_id", "----")
            .var("IDENTIFY_LOAD.supnum", "SDKSUP").var("IDENTIFY_LOAD.client_id", "----").var("IDENTIFY_LOAD.ftpcod", "SDKF")
            .var("IDENTIFY_LOAD.lodlvl", "L").var("IDENTIFY_LOAD.invsts", "A").var("IDENTIFY_LOAD.wrkuntcas", "1")
            .var("IDENTIFY_LOAD.wrkuntpak", "1").var("IDENTIFY_LOAD.wrkuntpal", "5").var("IDENTIFY_LOAD.untqty", "5");
        String out = t.open("IDENTIFY_NEXT_LOAD");
        shows(out, "[ASSET_IDENTIFY]", "lblload_attr1_flg: Y", "stsProcessing");
        assertTrue(out, !out.contains("ERROR"));
        assertEquals("1", t.t.getVariable("IDENTIFY_NEXT_LOAD.load_attr1_flg"));
        // the new load is made with the attribute answered
        assertEquals("1 0", first("select load_attr1_flg || ' ' || load_attr2_flg from invlod where lodnum = 'SDKNL2'"));
    }

    @Test
    public void identifySubAndDtlOfDetailLevelPartAddLoadOfTwoSubloads() throws Exception {
        adjustLocationAndPart("D");
        // from the menu: adjust SDKLOC9, add (F3) a load of 2 of a part tracked by detail: each sub-load and its detail
        // (the detail asked again when none is typed; no catch quantity), then the references
        String out = new Term("UNDIR_INVADJ\nSDKLOC9\nF3\nSDKADTL\nSDKP1\n2\nEA\nSDKAS1\n\nSDKAD1\n\nSDKAS2\nSDKAD2\n\nR1\nR2\nDAMG\nY\n")
            .open("INIT_POLICIES");
        // The load of 2 ends as two adjustment lines of quantity 1, numbered 1 and 2, both on
        // SDKADTL.
        shows(out, "[IDENTIFY_SUB]", "[IDENTIFY_DTL]", "errEntryRequired", "stsSubloadComplete", "[INV_ADJUSTMENT_REF]", "1 SDKADTL 1 SDKP1", "2 SDKADTL 1 SDKP1");
        // listagg orders by detail number, so SDKAD1 comes before SDKAD2 whatever order the rows
        // were written in; each pair is a sub-load with its own detail.
        assertEquals("SDKAS1 SDKAD1 SDKAS2 SDKAD2", first("select listagg(s.subnum || ' ' || d.dtlnum, ' ') within group (order by d.dtlnum)"
            + " from invsub s, invdtl d where s.lodnum = 'SDKADTL' and d.subnum = s.subnum"));
    }

    @Test
    public void itemDetailShowsPartAndDescription() throws Exception {
        // The description is keyed by the column names and their values joined with |, for locale
        // US_ENGLISH.
        sql("insert into prtdsc (colnam, colval, locale_id, lngdsc) values ('prtnum|prt_client_id|wh_id_tmpl', 'SDKP1|----|" + WH + "', 'US_ENGLISH', 'SDK blue widget')");
        // No keystrokes are given: the form shows from the part and client preset in its
        // variables.
        String out = new Term("").var("ITEM_DETAIL.prt_num", "SDKP1").var("ITEM_DETAIL.prt_client_id", "----")
            .open("ITEM_DETAIL");
        assertTrue(out, out.contains("SDK blue widget"));
    }

    @Test
    public void initPoliciesLoadsWarehousePolicies() throws Exception {
        // policy() flushes the policy cache after writing, and its rtnum1 of 1 is expected as
        // assign_fltr Y.
        policy("RDTALLOPR", "MISCELLANEOUS", "ASSIGNMENT-FILTERS-ENABLED", 1, null);
        // Written with sql() because policy() sets only rtnum1 and rtstr1; here rtnum1 4 becomes
        // lodmin and rtnum2 12 becomes lodmax.
        sql("delete from poldat where polcod = 'IDENTIFY' and polvar = 'MISCELLANEOUS' and polval = 'LODNUM-MIN-AND-MAX' and wh_id_tmpl = '" + WH + "'",
            "insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1, rtnum2) values ('IDENTIFY', 'MISCELLANEOUS', 'LODNUM-MIN-AND-MAX', '" + WH + "', 0, 4, 12)");
        // the device's adjustment lines left from before: those not awaiting approval go, with their serial lines
        sql("delete from rf_invadj where devcod = '" + DEV + "'", "delete from rf_seradj where devcod = '" + DEV + "'",
            "insert into rf_invadj (lodnum, oprcod, app_req_flg, seradj_id, devcod, wh_id) values ('SDKLA', 'INVADJ', 0, 'SDKSA', '" + DEV + "', '" + WH + "')",
            "insert into rf_invadj (lodnum, oprcod, app_req_flg, seradj_id, devcod, wh_id) values ('SDKLB', 'INVADJ', 1, 'SDKSB', '" + DEV + "', '" + WH + "')",
            "insert into rf_seradj (lodnum, seradj_id, devcod, wh_id) values ('SDKLA', 'SDKSA', '" + DEV + "', '" + WH + "')",
            "insert into rf_seradj (lodnum, seradj_id, devcod, wh_id) values ('SDKLB', 'SDKSB', '" + DEV + "', '" + WH + "')");
        // The Term constructor starts the terminal with timerlength 600, so the 300 asserted below
        // shows INIT_POLICIES set it itself; two bare Enters take the form through.
        Term t = new Term("\n\n");
        t.open("INIT_POLICIES");
        // SDKLA has app_req_flg 0 and goes with its serial line SDKSA, while SDKLB has app_req_flg
        // 1 and stays in both tables.
        assertEquals("SDKLB", first("select listagg(lodnum, ' ') from rf_invadj where devcod = '" + DEV + "'"));
        assertEquals("SDKLB", first("select listagg(lodnum, ' ') from rf_seradj where devcod = '" + DEV + "'"));
        assertEquals("Y", t.t.getVariable("INIT_POLICIES.assign_fltr"));
        assertEquals("4", t.t.getVariable("INIT_POLICIES.lodmin"));
        assertEquals("12", t.t.getVariable("INIT_POLICIES.lodmax"));
        assertEquals("300", t.t.getVariable("INIT_POLICIES.timerlength"));
    }
}

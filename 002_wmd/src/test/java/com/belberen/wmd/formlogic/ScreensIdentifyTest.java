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

    @Before
    public void rows() throws Exception {
        sql("delete from prtmst where prtnum = 'I13P1'",
            "delete from codmst where codval like 'I13%'",
            "delete from prtdsc where colval like 'I13P1|%'");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, rcvsts) values ('I13P1', '----', '" + WH + "', 'Q')");
    }

    /** Location I13LOC9 where inventory may be adjusted, and part I13P1 tracked at level lodlvl, received in status I13S. */
    private static void adjustLocationAndPart(String lodlvl) throws Exception {
        sql("delete from prtftp where prtnum = 'I13P1'", "delete from prtftp_dtl where prtnum = 'I13P1'",
            "delete from invdtl where subnum in (select subnum from invsub where lodnum like 'I13A%')",
            "delete from invsub where lodnum like 'I13A%'", "delete from invlod where lodnum like 'I13A%'",
            "delete from locmst where stoloc = 'I13LOC9'", "delete from aremst where arecod = 'I13ARE9'",
            "update prtmst set lodlvl = '" + lodlvl + "', stkuom = 'EA', rcvsts = 'I13S' where prtnum = 'I13P1'",
            "insert into prtftp (prtnum, prt_client_id, ftpcod, wh_id, defftp_flg) values ('I13P1', '----', 'I13F', '" + WH + "', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('I13P1', '----', 'I13F', '" + WH + "', 'EA', 1)",
            "insert into aremst (arecod, wh_id, adjflg) values ('I13ARE9', '" + WH + "', 0)",
            "insert into locmst (stoloc, arecod, wh_id) values ('I13LOC9', 'I13ARE9', '" + WH + "')",
            "delete from codmst where colnam = 'invsts' and codval = 'I13S'", "insert into codmst (colnam, codval) values ('invsts', 'I13S')");
    }

    @Test
    public void identifyPartLotOfTwoFormatsAsksFormatThenAddsLoadInPartsReceiveStatus() throws Exception {
        // a lot-tracked part whose formats (its own and its supplier's) both take a letter and three digits
        adjustLocationAndPart("L");
        sql("delete from sup_prt where prtnum = 'I13P1'", "delete from lot_fmt where lot_fmt_id like 'I13%'",
            "update prtmst set lotflg = 1, lot_fmt_id = 'I13FA' where prtnum = 'I13P1'",
            "insert into sup_prt (prtnum, prt_client_id, supnum, lot_fmt_id) values ('I13P1', '----', 'I13SUP', 'I13FB')",
            "insert into lot_fmt (lot_fmt_id, prtnum, prt_client_id, wh_id, lot_fmt_msk) values ('I13FA', 'I13P1', '----', '" + WH + "', 'A###')",
            "insert into lot_fmt (lot_fmt_id, prtnum, prt_client_id, wh_id, lot_fmt_msk) values ('I13FB', 'I13P1', '----', '" + WH + "', '@***')");
        // from the menu: adjust I13LOC9, add (F3) a load of 4; lot 1234 fits no format, A123 both: the second is chosen
        String out = new Term("UNDIR_INVADJ\nI13LOC9\nF3\nI13ALOT\nI13P1\n4\nEA\n1234\n\nA123\n2\nR1\nR2\nDAMG\nY\n").open("INIT_POLICIES");
        shows(out, "[IDENTIFY_PART]", "errInvalidLotFmt", "[GET_LOT_FORMAT]", "1 I13FA", "2 I13FB", "1 I13ALOT 4 I13P1");
        assertEquals("A123 I13S", first("select d.lotnum || ' ' || d.invsts from invsub s, invdtl d where s.lodnum = 'I13ALOT' and d.subnum = s.subnum"));
    }

    @Test
    public void identifyPartRefusesLotOfFormatForAnotherStatus() throws Exception {
        // a lot-tracked part received in I13S whose supplier's format is for lots in quarantine (status Q) only
        adjustLocationAndPart("L");
        sql("delete from sup_prt where prtnum = 'I13P1'", "delete from lot_fmt where lot_fmt_id like 'I13%'",
            "update prtmst set lotflg = 1, lot_fmt_id = 'I13FA' where prtnum = 'I13P1'",
            "insert into sup_prt (prtnum, prt_client_id, supnum, lot_fmt_id) values ('I13P1', '----', 'I13SUP', 'I13FQ')",
            "insert into lot_fmt (lot_fmt_id, prtnum, prt_client_id, wh_id, lot_fmt_msk) values ('I13FA', 'I13P1', '----', '" + WH + "', 'A###')",
            "insert into lot_fmt (lot_fmt_id, prtnum, prt_client_id, wh_id, lot_fmt_msk, invsts) values ('I13FQ', 'I13P1', '----', '" + WH + "', 'Q###', 'Q')");
        // from the menu: adjust I13LOC9, add (F3) a load of 4; lot Q123 fits the quarantine format only, A123 the part's
        String out = new Term("UNDIR_INVADJ\nI13LOC9\nF3\nI13ALOT\nI13P1\n4\nEA\nQ123\n\nA123\nR1\nR2\nDAMG\nY\n").open("INIT_POLICIES");
        shows(out, "[IDENTIFY_PART]", "ERROR -1403");
        assertEquals("A123 I13S", first("select d.lotnum || ' ' || d.invsts from invsub s, invdtl d where s.lodnum = 'I13ALOT' and d.subnum = s.subnum"));
    }

    @Test
    public void identifyPartDefaultsStatusOfLotInStock() throws Exception {
        // a lot-tracked part received in I13S, whose lot L777 is in stock elsewhere on hold (I13H)
        adjustLocationAndPart("L");
        sql("delete from sup_prt where prtnum = 'I13P1'", "update prtmst set lotflg = 1, lot_fmt_id = null where prtnum = 'I13P1'",
            "delete from codmst where colnam = 'invsts' and codval = 'I13H'", "insert into codmst (colnam, codval) values ('invsts', 'I13H')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I13AHLD', 'I13LOC8', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I13AHLD', 'I13AHS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, lotnum, invsts, untqty) values ('I13AHS', 'I13AHD', 'I13P1', '----', 'L777', 'I13H', 3)");
        // from the menu: adjust I13LOC9, add (F3) a load of 4 of lot L777
        new Term("UNDIR_INVADJ\nI13LOC9\nF3\nI13ALOT\nI13P1\n4\nEA\nL777\nR1\nR2\nDAMG\nY\n").open("INIT_POLICIES");
        assertEquals("L777 I13H", first("select d.lotnum || ' ' || d.invsts from invsub s, invdtl d where s.lodnum = 'I13ALOT' and d.subnum = s.subnum"));
    }

    @Test
    public void identifyLoadPartChecksOriginCode() throws Exception {
        sql("insert into codmst (colnam, codval) values ('orgcod', 'I13US')");
        Term t = new Term("I13XX\n\nI13US\n").from("IDENTIFY_LOAD").var("IDENTIFY_LOAD.prtnum", "I13P1")
            .var("IDENTIFY_LOAD.prt_client_id", "----").var("IDENTIFY_LOAD.lodnum", "I13LODN");
        String out = t.open("IDENTIFY_LOAD_PART");
        assertTrue(out, out.contains("LblLodnum: I13LODN"));
        assertTrue(out, out.contains("errInvalidOrgcod"));
        assertEquals("I13US", t.t.getVariable("IDENTIFY_LOAD_PART.orgcod"));
        assertEquals("IDENTIFY_LOAD_PART", t.t.getVariable("INIT_POLICIES.prvfrm"));
    }

    @Test
    public void identifyLoadPartDefaultsAttributesOfReceiveLine() throws Exception {
        sql("delete from rcvlin where trknum = 'I13TRK'",
            "insert into rcvlin (trknum, invnum, rcvkey, prtnum, prt_client_id, revlvl, orgcod, wh_id)"
            + " values ('I13TRK', 'I13INV', 'I13RK', 'I13P1', '----', 'I13R', 'I13US', '" + WH + "')");
        Term t = new Term("\n").from("IDENTIFY_LOAD").var("IDENTIFY_LOAD.prtnum", "I13P1").var("IDENTIFY_LOAD.prt_client_id", "----")
            .var("IDENTIFY_LOAD.lodnum", "I13LODN").var("IDENTIFY_LOAD.trknum", "I13TRK").var("IDENTIFY_LOAD.invnum", "I13INV")
            .var("IDENTIFY_LOAD.rcvkey", "I13RK").var("IDENTIFY_LOAD.orgflg", "1").var("IDENTIFY_LOAD.revflg", "1")
            .var("IDENTIFY_LOAD.asnflg_tmp", "0").var("IDENTIFY_LOAD.wkoflg", "N");
        String out = t.open("IDENTIFY_LOAD_PART");
        shows(out, "LblOrgcod: I13US", "LblRevlvl: I13R");
    }

    @Test
    public void identifyNextLoadCountsLoadsThenIdentifiesLoadOnTruck() throws Exception {
        sql("delete from invdtl where subnum in (select subnum from invsub where lodnum = 'I13NL1')",
            "delete from invsub where lodnum = 'I13NL1'", "delete from invlod where lodnum = 'I13NL1'",
            "delete from device_context where devcod = '" + DEV + "'");
        Term t = new Term("I13NL1\n\n").from("IDENTIFY_LOAD").var("IDENTIFY_NEXT_LOAD.numlod", "2")
            .var("INIT_POLICIES.lodmax", "20").var("INIT_POLICIES.lodmin", "1")
            .var("IDENTIFY_NEXT_LOAD.prclod", "0").var("IDENTIFY_LOAD.trknum", "I13TRK").var("IDENTIFY_LOAD.prtnum", "I13P1")
            .var("IDENTIFY_LOAD.prt_client_id", "----").var("IDENTIFY_LOAD.lodlvl", "L").var("IDENTIFY_LOAD.invsts", "A")
            .var("IDENTIFY_LOAD.wrkuntcas", "1").var("IDENTIFY_LOAD.wrkuntpak", "1").var("IDENTIFY_LOAD.wrkuntpal", "5")
            .var("IDENTIFY_LOAD.untqty", "5");
        String out = t.open("IDENTIFY_NEXT_LOAD");
        assertTrue(out, out.contains("LblTrknum: I13TRK"));
        assertTrue(out, out.contains("prclod: 1") && out.contains("numlod: 2"));
        // the new load is made on the truck and taken onto the device
        assertEquals("I13TRK", first("select stoloc from invlod where lodnum = 'I13NL1'"));
        assertEquals("5", first("select sum(untqty) from invdtl d, invsub s where s.lodnum = 'I13NL1' and d.subnum = s.subnum"));
        assertEquals("I13NL1", first("select value from device_context where devcod = '" + DEV + "' and dev_varnam = 'lodnum'"));
    }

    @Test
    public void identifyNextLoadAsksLoadAttributesOfFootprint() throws Exception {
        // the part's footprint I13F asks the first load attribute; its supplier sets none
        sql("delete from invdtl where subnum in (select subnum from invsub where lodnum = 'I13NL2')",
            "delete from invsub where lodnum = 'I13NL2'", "delete from invlod where lodnum = 'I13NL2'",
            "delete from prtftp where prtnum = 'I13P1'", "delete from sup_prt where prtnum = 'I13P1'",
            "insert into sup_prt (prtnum, prt_client_id, supnum, client_id) values ('I13P1', '----', 'I13SUP', '----')",
            "insert into prtftp (prtnum, prt_client_id, ftpcod, wh_id, load_attr1_cfg) values ('I13P1', '----', 'I13F', '" + WH + "', '1')");
        Term t = new Term("I13NL2\n\n\n").from("IDENTIFY_LOAD").var("IDENTIFY_NEXT_LOAD.numlod", "1")
            .var("INIT_POLICIES.lodmax", "20").var("INIT_POLICIES.lodmin", "1").var("INIT_POLICIES.load_attribute_enabled", "1")
            .var("INIT_POLICIES.load_attribute1_enabled", "1").var("INIT_POLICIES.veh_lod_limit", "0").var("IDENTIFY_NEXT_LOAD.prclod", "0")
            .var("IDENTIFY_LOAD.trknum", "I13TRK").var("IDENTIFY_LOAD.prtnum", "I13P1").var("IDENTIFY_LOAD.prt_client_id", "----")
            .var("IDENTIFY_LOAD.supnum", "I13SUP").var("IDENTIFY_LOAD.client_id", "----").var("IDENTIFY_LOAD.ftpcod", "I13F")
            .var("IDENTIFY_LOAD.lodlvl", "L").var("IDENTIFY_LOAD.invsts", "A").var("IDENTIFY_LOAD.wrkuntcas", "1")
            .var("IDENTIFY_LOAD.wrkuntpak", "1").var("IDENTIFY_LOAD.wrkuntpal", "5").var("IDENTIFY_LOAD.untqty", "5");
        String out = t.open("IDENTIFY_NEXT_LOAD");
        shows(out, "[ASSET_IDENTIFY]", "lblload_attr1_flg: Y", "stsProcessing");
        assertTrue(out, !out.contains("ERROR"));
        assertEquals("1", t.t.getVariable("IDENTIFY_NEXT_LOAD.load_attr1_flg"));
        // the new load is made with the attribute answered
        assertEquals("1 0", first("select load_attr1_flg || ' ' || load_attr2_flg from invlod where lodnum = 'I13NL2'"));
    }

    @Test
    public void identifySubAndDtlOfDetailLevelPartAddLoadOfTwoSubloads() throws Exception {
        adjustLocationAndPart("D");
        // from the menu: adjust I13LOC9, add (F3) a load of 2 of a part tracked by detail: each sub-load and its detail
        // (the detail asked again when none is typed; no catch quantity), then the references
        String out = new Term("UNDIR_INVADJ\nI13LOC9\nF3\nI13ADTL\nI13P1\n2\nEA\nI13AS1\n\nI13AD1\n\nI13AS2\nI13AD2\n\nR1\nR2\nDAMG\nY\n")
            .open("INIT_POLICIES");
        shows(out, "[IDENTIFY_SUB]", "[IDENTIFY_DTL]", "errEntryRequired", "stsSubloadComplete", "[INV_ADJUSTMENT_REF]", "1 I13ADTL 1 I13P1", "2 I13ADTL 1 I13P1");
        assertEquals("I13AS1 I13AD1 I13AS2 I13AD2", first("select listagg(s.subnum || ' ' || d.dtlnum, ' ') within group (order by d.dtlnum)"
            + " from invsub s, invdtl d where s.lodnum = 'I13ADTL' and d.subnum = s.subnum"));
    }

    @Test
    public void itemDetailShowsPartAndDescription() throws Exception {
        sql("insert into prtdsc (colnam, colval, locale_id, lngdsc) values ('prtnum|prt_client_id|wh_id_tmpl', 'I13P1|----|" + WH + "', 'US_ENGLISH', 'I13 blue widget')");
        String out = new Term("").var("ITEM_DETAIL.prt_num", "I13P1").var("ITEM_DETAIL.prt_client_id", "----")
            .open("ITEM_DETAIL");
        assertTrue(out, out.contains("I13 blue widget"));
    }

    @Test
    public void initPoliciesLoadsWarehousePolicies() throws Exception {
        policy("RDTALLOPR", "MISCELLANEOUS", "ASSIGNMENT-FILTERS-ENABLED", 1, null);
        sql("delete from poldat where polcod = 'IDENTIFY' and polvar = 'MISCELLANEOUS' and polval = 'LODNUM-MIN-AND-MAX' and wh_id_tmpl = '" + WH + "'",
            "insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1, rtnum2) values ('IDENTIFY', 'MISCELLANEOUS', 'LODNUM-MIN-AND-MAX', '" + WH + "', 0, 4, 12)");
        // the device's adjustment lines left from before: those not awaiting approval go, with their serial lines
        sql("delete from rf_invadj where devcod = '" + DEV + "'", "delete from rf_seradj where devcod = '" + DEV + "'",
            "insert into rf_invadj (lodnum, oprcod, app_req_flg, seradj_id, devcod, wh_id) values ('I13LA', 'INVADJ', 0, 'I13SA', '" + DEV + "', '" + WH + "')",
            "insert into rf_invadj (lodnum, oprcod, app_req_flg, seradj_id, devcod, wh_id) values ('I13LB', 'INVADJ', 1, 'I13SB', '" + DEV + "', '" + WH + "')",
            "insert into rf_seradj (lodnum, seradj_id, devcod, wh_id) values ('I13LA', 'I13SA', '" + DEV + "', '" + WH + "')",
            "insert into rf_seradj (lodnum, seradj_id, devcod, wh_id) values ('I13LB', 'I13SB', '" + DEV + "', '" + WH + "')");
        Term t = new Term("\n\n");
        t.open("INIT_POLICIES");
        assertEquals("I13LB", first("select listagg(lodnum, ' ') from rf_invadj where devcod = '" + DEV + "'"));
        assertEquals("I13LB", first("select listagg(lodnum, ' ') from rf_seradj where devcod = '" + DEV + "'"));
        assertEquals("Y", t.t.getVariable("INIT_POLICIES.assign_fltr"));
        assertEquals("4", t.t.getVariable("INIT_POLICIES.lodmin"));
        assertEquals("12", t.t.getVariable("INIT_POLICIES.lodmax"));
        assertEquals("300", t.t.getVariable("INIT_POLICIES.timerlength"));
    }
}

package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Screens ABOUT, ACK_DIR_SERV, ALLOCATE_LOCATION, ALT_PART and ALT_PART_CAPTURE. */
public class ScreensAtoAlTest extends ScreensAtoCBase {

    @Test
    public void aboutShowsLoginIdOfSignedInUser() throws Exception {
        sql("delete from les_usr_ath where usr_id = 'I12U1'",
            "insert into les_usr_ath (usr_id, login_id) values ('I12U1', 'I12LOGIN')");
        String out = new Term("\n").var("LOGIN_FORM.usr_id", "I12U1").open("ABOUT");
        assertTrue(out, out.contains("LblLoginId: I12LOGIN"));
        assertTrue(out, out.contains("LblWhId: " + WH));
    }

    @Test
    public void aboutUnknownUserLeavesLoginIdEmpty() throws Exception {
        String out = new Term("\n").var("LOGIN_FORM.usr_id", "I12NOBODY").open("ABOUT");
        assertTrue(out, out.contains("LblLoginId: \n"));
    }

    @Test
    public void ackDirServDepositKeyOpensDepositForm() throws Exception {
        Term t = new Term("F6\n");
        t.mtf().getWrkQue().setSrcLoc("I12DOOR");
        String out = t.open("ACK_DIR_SERV");
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    @Test
    public void allocateLocationAllocatesFreeLocationToLoadOnDevice() throws Exception {
        sql("delete from invlod where lodnum = 'I12ALL1'", "delete from invsub where subnum = 'I12ALS1'",
            "delete from invdtl where dtlnum = 'I12ALD1'", "delete from invmov where lodnum = 'I12ALL1'",
            "delete from locmst where stoloc in ('I12LOC1', 'I12LOC2')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I12ALL1', 'RDT001', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I12ALL1', 'I12ALS1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('I12ALD1', 'I12ALS1', 'I12P', '----', 4)",
            "insert into locmst (stoloc, wh_id, stoflg, useflg) values ('I12LOC1', '" + WH + "', 1, 1)",
            "insert into locmst (stoloc, wh_id, stoflg, useflg) values ('I12LOC2', '" + WH + "', 1, 1)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I12ALL0', 'I12LOC1', '" + WH + "')");
        String out = new Term("\n").var("ALLOCATE_LOCATION.lodnum", "I12ALL1")
                .var("ALLOCATE_LOCATION.lodlvl", "L").open("ALLOCATE_LOCATION");
        assertTrue(out, out.contains("prtnum: I12P"));
        assertEquals("I12LOC2", first("select stoloc from invmov where lodnum = 'I12ALL1' and lodlvl = 'L'"));
        sql("delete from invlod where lodnum = 'I12ALL0'");
    }

    @Test
    public void allocateLocationOfLoadNotOnDeviceIsRejected() throws Exception {
        String out = new Term("\n").var("ALLOCATE_LOCATION.lodnum", "I12NOLOD")
                .var("ALLOCATE_LOCATION.lodlvl", "L").open("ALLOCATE_LOCATION");
        assertTrue(out, out.contains("stsInvalidLodnum"));
        assertTrue(out, !out.contains("stsInvalidLodlvl"));
    }

    @Test
    public void allocateLocationWithoutLoadLevelIsRejected() throws Exception {
        String out = new Term("\n\n").var("ALLOCATE_LOCATION.lodnum", "I12L1").open("ALLOCATE_LOCATION");
        assertTrue(out, out.contains("stsInvalidLodlvl"));
    }

    @Test
    public void altPartByLocationCapturesAlternatePart() throws Exception {
        sql("delete from invlod where lodnum = 'I12LA'", "delete from invsub where lodnum = 'I12LA'",
            "delete from invdtl where subnum = 'I12SA'", "delete from alt_prtmst where alt_prtnum = 'I12ALT'",
            "delete from alt_prt_typ where alt_prt_typ = 'I12T'",
            "insert into alt_prt_typ (alt_prt_typ) values ('I12T')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I12LA', 'I12LOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I12LA', 'I12SA')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id) values ('I12SA', 'I12DA', 'I12P1', '----')");
        String out = new Term("I12LOC\nI12ALT\nI12T\nEA\n\n").open("ALT_PART");
        assertTrue(out, out.contains("LblPrtnumCaption: I12P1"));
        assertEquals("I12P1", first("select prtnum from alt_prtmst where alt_prtnum = 'I12ALT'"));
    }

    @Test
    public void altPartUnknownPartAndType() throws Exception {
        String out = new Term("\nI12NOPART\n").open("ALT_PART");
        assertTrue(out, out.contains("errInvalidPrtnum"));
        out = new Term("X\nI12ALT\nI12NOTYP\n").var("ALT_PART.Single_Part", "1")
                .var("ALT_PART_CAPTURE.prtnum", "I12P1").open("ALT_PART_CAPTURE");
        assertTrue(out, out.contains("errInvalidPartType"));
    }

    @Test
    public void altPartAtLocationWithoutInventoryShowsNoInventory() throws Exception {
        sql("delete from invlod where stoloc = 'I12EMPTY'", "delete from locmst where stoloc = 'I12EMPTY'",
            "insert into locmst (stoloc, wh_id) values ('I12EMPTY', '" + WH + "')");
        // the message, then back at ALT_PART asking the part
        String out = new Term("I12EMPTY\n").open("ALT_PART");
        shows(out, "errNoInventoryAtLoc", "LblLocCaption: I12EMPTY\n> LblPrtCaption");
        assertTrue(out, !out.contains("ERROR") && !out.contains("[ALT_PART_CAPTURE]"));
        sql("delete from locmst where stoloc = 'I12EMPTY'");
    }

}

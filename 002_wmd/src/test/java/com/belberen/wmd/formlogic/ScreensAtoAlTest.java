/*
 * Checks the about, directed-service acknowledgement, location-allocation and alternate-part
 * screens by keying input into a Term signed in as SACUSR at SACW and reading the screen text and
 * database rows afterwards. Tests that insert rows other tests could see remove them at the end,
 * such as the occupying load SACALL0 or the location SACEMPTY.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Screens ABOUT, ACK_DIR_SERV, ALLOCATE_LOCATION, ALT_PART and ALT_PART_CAPTURE. */
public class ScreensAtoAlTest extends ScreensAtoCBase {

    @Test
    public void aboutShowsLoginIdOfSignedInUser() throws Exception {
        sql("delete from les_usr_ath where usr_id = 'SACU1'",
            "insert into les_usr_ath (usr_id, login_id) values ('SACU1', 'SACLOGIN')");
        // The login id is looked up from les_usr_ath by the user preset in LOGIN_FORM; the
        // warehouse label shows the Term's WH.
        String out = new Term("\n").var("LOGIN_FORM.usr_id", "SACU1").open("ABOUT");
        assertTrue(out, out.contains("LblLoginId: SACLOGIN"));
        assertTrue(out, out.contains("LblWhId: " + WH));
    }

    @Test
    public void aboutUnknownUserLeavesLoginIdEmpty() throws Exception {
        // No les_usr_ath row exists for SACNOBODY, so the label is printed with nothing before the
        // line break.
        String out = new Term("\n").var("LOGIN_FORM.usr_id", "SACNOBODY").open("ABOUT");
        assertTrue(out, out.contains("LblLoginId: \n"));
    }

    @Test
    public void ackDirServDepositKeyOpensDepositForm() throws Exception {
        Term t = new Term("F6\n");
        // With source location SACDOOR on the work queue, F6 leads to DEPOSIT_A.
        t.mtf().getWrkQue().setSrcLoc("SACDOOR");
        String out = t.open("ACK_DIR_SERV");
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    @Test
    public void allocateLocationAllocatesFreeLocationToLoadOnDevice() throws Exception {
        // SACALL1 sits on device RDT001 with 4 units of SACP; SACLOC1 is taken by load SACALL0, so
        // of the two locations only SACLOC2 is free.
        sql("delete from invlod where lodnum = 'SACALL1'", "delete from invsub where subnum = 'SACALS1'",
            "delete from invdtl where dtlnum = 'SACALD1'", "delete from invmov where lodnum = 'SACALL1'",
            "delete from locmst where stoloc in ('SACLOC1', 'SACLOC2')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SACALL1', 'RDT001', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SACALL1', 'SACALS1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('SACALD1', 'SACALS1', 'SACP', '----', 4)",
            "insert into locmst (stoloc, wh_id, stoflg, useflg) values ('SACLOC1', '" + WH + "', 1, 1)",
            "insert into locmst (stoloc, wh_id, stoflg, useflg) values ('SACLOC2', '" + WH + "', 1, 1)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SACALL0', 'SACLOC1', '" + WH + "')");
        String out = new Term("\n").var("ALLOCATE_LOCATION.lodnum", "SACALL1")
                .var("ALLOCATE_LOCATION.lodlvl", "L").open("ALLOCATE_LOCATION");
        assertTrue(out, out.contains("prtnum: SACP"));
        // The allocation is stored as a load-level (L) invmov row.
        assertEquals("SACLOC2", first("select stoloc from invmov where lodnum = 'SACALL1' and lodlvl = 'L'"));
        // Removes the occupying load so SACLOC1 is free again for later runs.
        sql("delete from invlod where lodnum = 'SACALL0'");
    }

    @Test
    public void allocateLocationOfLoadNotOnDeviceIsRejected() throws Exception {
        // SACNOLOD is not on the device; the error concerns the load number, while level L passes.
        String out = new Term("\n").var("ALLOCATE_LOCATION.lodnum", "SACNOLOD")
                .var("ALLOCATE_LOCATION.lodlvl", "L").open("ALLOCATE_LOCATION");
        assertTrue(out, out.contains("stsInvalidLodnum"));
        assertTrue(out, !out.contains("stsInvalidLodlvl"));
    }

    @Test
    public void allocateLocationWithoutLoadLevelIsRejected() throws Exception {
        // No load level is preset and the second entry is blank, so the level check fails.
        String out = new Term("\n\n").var("ALLOCATE_LOCATION.lodnum", "SACL1").open("ALLOCATE_LOCATION");
        assertTrue(out, out.contains("stsInvalidLodlvl"));
    }

    @Test
    public void altPartByLocationCapturesAlternatePart() throws Exception {
        sql("delete from invlod where lodnum = 'SACLA'", "delete from invsub where lodnum = 'SACLA'",
            "delete from invdtl where subnum = 'SACSA'", "delete from alt_prtmst where alt_prtnum = 'SACALT'",
            "delete from alt_prt_typ where alt_prt_typ = 'SACT'",
            "insert into alt_prt_typ (alt_prt_typ) values ('SACT')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SACLA', 'SACLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SACLA', 'SACSA')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id) values ('SACSA', 'SACDA', 'SACP1', '----')");
        // Entries: location SACLOC, alternate part SACALT, type SACT, UOM EA, then a blank; SACLOC
        // holds one detail of SACP1, which becomes the base part of SACALT.
        String out = new Term("SACLOC\nSACALT\nSACT\nEA\n\n").open("ALT_PART");
        assertTrue(out, out.contains("LblPrtnumCaption: SACP1"));
        assertEquals("SACP1", first("select prtnum from alt_prtmst where alt_prtnum = 'SACALT'"));
    }

    @Test
    public void altPartUnknownPartAndType() throws Exception {
        String out = new Term("\nSACNOPART\n").open("ALT_PART");
        assertTrue(out, out.contains("errInvalidPrtnum"));
        // Single_Part 1 with the part preset opens the capture form directly, where type SACNOTYP
        // is not in alt_prt_typ.
        out = new Term("X\nSACALT\nSACNOTYP\n").var("ALT_PART.Single_Part", "1")
                .var("ALT_PART_CAPTURE.prtnum", "SACP1").open("ALT_PART_CAPTURE");
        assertTrue(out, out.contains("errInvalidPartType"));
    }

    @Test
    public void altPartAtLocationWithoutInventoryShowsNoInventory() throws Exception {
        sql("delete from invlod where stoloc = 'SACEMPTY'", "delete from locmst where stoloc = 'SACEMPTY'",
            "insert into locmst (stoloc, wh_id) values ('SACEMPTY', '" + WH + "')");
        // the message, then back at ALT_PART asking the part
        String out = new Term("SACEMPTY\n").open("ALT_PART");
        // The error shows, then the screen returns with the location caption followed by the part
        // prompt.
        shows(out, "errNoInventoryAtLoc", "LblLocCaption: SACEMPTY\n> LblPrtCaption");
        assertTrue(out, !out.contains("ERROR") && !out.contains("[ALT_PART_CAPTURE]"));
        // Leaves locmst without SACEMPTY, as the test found it.
        sql("delete from locmst where stoloc = 'SACEMPTY'");
    }

}

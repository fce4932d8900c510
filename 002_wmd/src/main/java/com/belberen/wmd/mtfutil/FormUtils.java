package com.belberen.wmd.mtfutil;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.session.IFrameworkSession;

import org.apache.log4j.Logger;

/**
 * Static helpers shared by the RF screens: trailer activity records, the error and quantity
 * capture forms, terminal size, and item quantity conversions.
 * <p>
 * A trailer activity is a row of trlr_act that says which user and device is working a trailer
 * and how (for example Load or Receive). The identifier the screens pass may be the trailer id,
 * the dock door or yard location it stands at, or a receive truck; it is turned into the trailer
 * id by the command get trailer id from identifier.
 */
public class FormUtils {

    /**
     * A display this wide or narrower is a narrow (handheld) terminal.
     */
    private static final int NARROW_TERMINAL_MAX_WIDTH = 20;

    /**
     * Last row a field may use: a wide terminal has 8 rows; a narrow one has 16, of which the
     * last two are kept for prompts and commands.
     */
    private static final int WIDE_TERMINAL_MAX_ROWS = 8;
    private static final int NARROW_TERMINAL_MAX_ROWS = 14;

    private static final Logger log = Logger.getLogger(FormUtils.class);

    // Doubles single quotes so a value can't break out of its string literal
    private static String escapeQuotes(String value) {
        return (value == null) ? "" : value.replace("'", "''");
    }

    /**
     * Returns the trailer id for the identifier, or null when the identifier names no trailer.
     */
    private static String getTrailerId(IFrameworkSession session, String id, String whId) {
        try {
            MocaResults rs = session.executeCommand(
                "get trailer id from identifier " +
                "    where wh_id = '" + escapeQuotes(whId) + "'" +
                "      and id = '" + escapeQuotes(id) + "'");
            rs.next();
            return rs.getString("trlr_id");
        }
        catch (MocaException e) {
            log.debug("No trailer found for identifier [" + id + "]: " + e.getMessage());
            return null;
        }
    }

    /**
     * Publishes the trailer activity keys, so that the SQL after the pipe takes them as bind
     * variables.
     */
    private static String publishTrailerActivity(String trailerId, String usrId, String devCod,
            String whId) {
        return "publish data " +
               "  where trlr_id = '" + escapeQuotes(trailerId) + "'" +
               "    and usr_id = '" + escapeQuotes(usrId) + "'" +
               "    and devcod = '" + escapeQuotes(devCod) + "'" +
               "    and wh_id = '" + escapeQuotes(whId) + "' ";
    }

    /**
     * Records that the user works the trailer on the device. A record that already exists for the
     * same trailer, user and device is kept as it is.
     *
     * @return true when the trailer has the record, false when the identifier names no trailer or
     *         the record could not be written.
     */
    public static boolean createTrailerActivity(IFrameworkSession session, String trlrId,
            String usrId, String devCod, String whId, String activity) {
        String trailerId = getTrailerId(session, trlrId, whId);
        if (trailerId == null) {
            return false;
        }
        if (activityExists(session, trailerId, usrId, devCod, whId)) {
            return true;
        }
        try {
            session.executeCommand(
                publishTrailerActivity(trailerId, usrId, devCod, whId) +
                "    and act_typ = '" + escapeQuotes(activity) + "' " +
                "| " +
                "[insert into trlr_act (trlr_id, usr_id, devcod, wh_id, act_typ) " +
                " values (@trlr_id, @usr_id, @devcod, @wh_id, @act_typ)]");
            return true;
        }
        catch (MocaException e) {
            log.error("Could not create the " + activity + " activity for trailer [" +
                trailerId + "]: " + e.getMessage());
            return false;
        }
    }

    /**
     * Removes the record of the user working the trailer on the device. Nothing happens when there
     * is none.
     */
    public static void removeTrailerActivity(IFrameworkSession session, String trlrId,
            String usrId, String devCod, String whId) {
        String trailerId = getTrailerId(session, trlrId, whId);
        if (trailerId == null) {
            return;
        }
        try {
            session.executeCommand(
                publishTrailerActivity(trailerId, usrId, devCod, whId) +
                "| " +
                "[delete from trlr_act " +
                "  where trlr_id = @trlr_id " +
                "    and usr_id = @usr_id " +
                "    and devcod = @devcod " +
                "    and wh_id = @wh_id] catch(-1403)");
        }
        catch (MocaException e) {
            log.error("Could not remove the activity for trailer [" + trailerId + "]: " +
                e.getMessage());
        }
    }

    /**
     * Removes every trailer activity record of the device, whatever the trailer.
     */
    public static void removeTrailerActivity(IFrameworkSession session, String devCod,
            String whId) {
        try {
            session.executeCommand(
                "publish data " +
                "  where devcod = '" + escapeQuotes(devCod) + "'" +
                "    and wh_id = '" + escapeQuotes(whId) + "' " +
                "| " +
                "[delete from trlr_act " +
                "  where devcod = @devcod " +
                "    and wh_id = @wh_id] catch(-1403)");
        }
        catch (MocaException e) {
            log.error("Could not remove the trailer activities of device [" + devCod + "]: " +
                e.getMessage());
        }
    }

    /**
     * Returns true when anyone works the trailer.
     */
    public static boolean trailerActivityExists(IFrameworkSession session, String trlrId,
            String whId) {
        String trailerId = getTrailerId(session, trlrId, whId);
        if (trailerId == null) {
            return false;
        }
        try {
            session.executeCommand(
                "publish data " +
                "  where trlr_id = '" + escapeQuotes(trailerId) + "'" +
                "    and wh_id = '" + escapeQuotes(whId) + "' " +
                "| " +
                "[select 'x' " +
                "   from trlr_act " +
                "  where trlr_id = @trlr_id " +
                "    and wh_id = @wh_id " +
                "    and rownum < 2]");
            return true;
        }
        catch (MocaException e) {
            return false;
        }
    }

    /**
     * Returns true when the user works the trailer on the device.
     */
    public static boolean trailerActivityExists(IFrameworkSession session, String trlrId,
            String usrId, String devCod, String whId) {
        String trailerId = getTrailerId(session, trlrId, whId);
        if (trailerId == null) {
            return false;
        }
        return activityExists(session, trailerId, usrId, devCod, whId);
    }

    private static boolean activityExists(IFrameworkSession session, String trailerId,
            String usrId, String devCod, String whId) {
        try {
            session.executeCommand(
                publishTrailerActivity(trailerId, usrId, devCod, whId) +
                "| " +
                "[select 'x' " +
                "   from trlr_act " +
                "  where trlr_id = @trlr_id " +
                "    and usr_id = @usr_id " +
                "    and devcod = @devcod " +
                "    and wh_id = @wh_id]");
            return true;
        }
        catch (MocaException e) {
            return false;
        }
    }

    /**
     * Shows the message on ERROR_DISPLAY, which waits for a key and returns to the caller.
     */
    public static void showErrorDisplayForm(IDisplay display, String errorString)
            throws ClassNotFoundException, XFormAlreadyOnStack, XInvalidArg, XInvalidState,
                   XInvalidRequest, XFailedRequest, MocaException {
        display.setVariable("ERROR_DISPLAY.error_string", errorString);
        AFormLogic newFrm = display.createFormLogic("ERROR_DISPLAY");
        newFrm.run();
    }

    /**
     * Runs QUANTITY_CAPTURE for the item at the location. The counted units are left in
     * QUANTITY_CAPTURE.untqty. A null load number clears the load of an earlier capture.
     */
    public static void displayQuantityCaptureForm(IDisplay display, String prtnum,
            String prtClientId, String stoloc, String lodnum)
            throws ClassNotFoundException, XFormAlreadyOnStack, XInvalidArg, XInvalidState,
                   XInvalidRequest, XFailedRequest, MocaException {
        display.setVariable("QUANTITY_CAPTURE.prtnum", prtnum);
        display.setVariable("QUANTITY_CAPTURE.prt_client_id", prtClientId);
        display.setVariable("QUANTITY_CAPTURE.stoloc", stoloc);
        display.setVariable("QUANTITY_CAPTURE.lodnum", (lodnum == null) ? "" : lodnum);
        AFormLogic newFrm = display.createFormLogic("QUANTITY_CAPTURE",
                                                    MtfConstants.EFlow.SHOW_FORM);
        newFrm.run();
    }

    /**
     * Returns true when distribution is used in the warehouse, that is when one of its areas is a
     * distribution area.
     */
    public static boolean isDistroEnabled(IFrameworkSession session, String whId) {
        try {
            session.executeCommand(
                "publish data " +
                "  where wh_id = '" + escapeQuotes(whId) + "' " +
                "| " +
                "[select 'x' " +
                "   from aremst " +
                "  where wh_id = @wh_id " +
                "    and dstr_flg = 1 " +
                "    and rownum < 2]");
            return true;
        }
        catch (MocaException e) {
            return false;
        }
    }

    public static boolean isNarrowTerminalScreen(IDisplay display) {
        return display.getWidth() <= NARROW_TERMINAL_MAX_WIDTH;
    }

    public static int getMaxTerminalRows(boolean isNarrowTerminalScreen) {
        return (isNarrowTerminalScreen) ? NARROW_TERMINAL_MAX_ROWS : WIDE_TERMINAL_MAX_ROWS;
    }

    /**
     * Translates the identifier through get translated inventory identifier. Returns null when the
     * command fails, for example when nothing matches.
     */
    public static MocaResults getTranslatedInventoryIdentifier(IFrameworkSession session,
            String identifier, String itemClientId, String whId) {
        try {
            return session.executeCommand(
                "get translated inventory identifier " +
                "    where id = '" + escapeQuotes(identifier) + "'" +
                "      and prt_client_id = '" + escapeQuotes(itemClientId) + "'" +
                "      and wh_id = '" + escapeQuotes(whId) + "'");
        }
        catch (MocaException e) {
            log.debug("Could not translate inventory identifier [" + identifier + "]: " +
                e.getMessage());
            return null;
        }
    }

    /**
     * Expresses the unit quantity in the largest UOM of the item's footprint that holds it whole.
     * The first row has uomcod and uomqty; the rows after it are the smaller UOMs.
     */
    public static MocaResults getItemQuantityForLargestUomLevel(IFrameworkSession session,
            String itemNumber, String itemClientId, String ftpCod, String whId, int unitQuantity)
            throws MocaException {
        return session.executeCommand(
            "publish data " +
            "  where prtnum = '" + escapeQuotes(itemNumber) + "'" +
            "    and prt_client_id = '" + escapeQuotes(itemClientId) + "'" +
            "    and ftpcod = '" + escapeQuotes(ftpCod) + "'" +
            "    and wh_id = '" + escapeQuotes(whId) + "'" +
            "    and untqty = " + unitQuantity + " " +
            "| " +
            "[select uomcod, " +
            "        @untqty / untqty uomqty " +
            "   from prtftp_dtl " +
            "  where prtnum = @prtnum " +
            "    and prt_client_id = @prt_client_id " +
            "    and ftpcod = @ftpcod " +
            "    and wh_id = @wh_id " +
            "    and untqty > 0 " +
            "    and mod(@untqty, untqty) = 0 " +
            "  order by untqty desc]");
    }

    /**
     * Converts a quantity in a UOM to units through get quantity by uom for part. Returns 0 when
     * the conversion fails, which the screens treat as an invalid quantity.
     */
    public static int getUnitQuantityByUomForItem(IFrameworkSession session, String itemNumber,
            String itemClientId, String ftpCod, String whId, Integer uomQuantity, String uomCod) {
        try {
            MocaResults rs = session.executeCommand(
                "get quantity by uom for part " +
                "    where prtnum = '" + escapeQuotes(itemNumber) + "'" +
                "      and prt_client_id = '" + escapeQuotes(itemClientId) + "'" +
                "      and ftpcod = '" + escapeQuotes(ftpCod) + "'" +
                "      and uomqty = '" + uomQuantity + "'" +
                "      and uomcod = '" + escapeQuotes(uomCod) + "'" +
                "      and wh_id = '" + escapeQuotes(whId) + "'");
            rs.next();
            return rs.getInt("untqty");
        }
        catch (MocaException e) {
            log.debug("Could not convert " + uomQuantity + " " + uomCod + " of item [" +
                itemNumber + "] to units: " + e.getMessage());
            return 0;
        }
    }
}

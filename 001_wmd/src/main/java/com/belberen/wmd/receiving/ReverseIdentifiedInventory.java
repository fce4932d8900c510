/*
 * Undoes identification of inventory that was identified against receive lines.
 * execReverseIdentifiedInventory passes its arguments and "DEC" to the inherited setupContext,
 * stops if the destination area check fails, then loads the inventory details and hands them to
 * reverse. For each detail tied to a receive line, reverse first checks that the truck is not
 * closed. performReverse then validates the quantities, updates the receive-invoice line and the
 * receive line, tries to delete an emptied receive line, and backs out the distro quantity.
 * saveResult then records the row for getResults.
 */
package com.belberen.wmd.receiving;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.wmd.WMDErrors;

public class ReverseIdentifiedInventory extends IdentifyBase {

    
    public ReverseIdentifiedInventory(MocaContext moca) {
        super(moca);
    }

    /**
     * Returns null, with nothing reversed, when isDstlocAreaOkToContinue rejects the destination;
     * otherwise returns whatever getResults has collected. setupContext receives the arguments
     * before any other inherited helper runs.
     */
    public MocaResults execReverseIdentifiedInventory(String srcloc,
            String dstloc,
            String clientId,
            String supnum,
            String invnum,
            String lodnum,
            String subnum,
            String dtlnum,
            String whId) throws MocaException {

        setupContext(dstloc,
                     clientId,
                     supnum,
                     invnum,
                     lodnum,
                     subnum,
                     dtlnum,
                     whId,
                     "DEC");

        if (!isDstlocAreaOkToContinue(dstloc, whId)) {
            return null;
        }

        MocaResults inventory = loadInventory(lodnum, subnum, dtlnum);
        reverse(inventory);

        return getResults();
    }

    /**
     * From a giving inventory, it will reverse identify the inventory.
     * 
     * @param invdtls - inventory detail results
     * @throws MocaException
     */

    protected void reverse(MocaResults invdtls) throws MocaException {
        while (invdtls.hasNext()) {
            invdtls.next();

            // Rows with a null rcvkey have no receive line to reverse against and are skipped.
            if (invdtls.isNull("rcvkey")) {
                continue;
            }

            String rcvkey = invdtls.getString("rcvkey");

            MocaResults rcvlin = getReceiveLine(rcvkey);

            // A closed truck ends the whole call with an exception, and rows handled earlier in
            // the loop have already had their updates issued.
            if (isTruckClosed(rcvlin.getString("trknum"))) {
                throw new MocaException(WMDErrors.eINT_CANT_REVERSE_AGAINST_CLOSED_TRUCK);
            }

            performReverse(invdtls, rcvlin, rcvkey);
            saveResult(invdtls, rcvlin);

        }
    }

    /**
     * Reverse the inventory record
     * 
     * @param invdtls - inventory detail results
     * @param rcvlin - RECEIVE line results
     * @param rcvkey - rcvkey associated with the received line
     * @throws MocaException
     */
    private void performReverse(MocaResults invdtls, MocaResults rcvlin, String rcvkey)
            throws MocaException {
        // Both quantity checks come before any update, so an over-reversal changes nothing for
        // that row. For example, untqty 10 against idnqty 8 throws InvalidArgumentException naming
        // untqty; catch quantities are compared the same way against idn_catch_qty.
        int revQty = invdtls.getInt("untqty");
        int revCatchQty = invdtls.getInt("catch_qty");
        int avaQty = rcvlin.getInt("idnqty");
        int avaCatchQty = rcvlin.getInt("idn_catch_qty");

        _moca.trace("Quantity to reverse [" + revQty + " - catch " + revCatchQty
                + "]" + "Available quantity [" + avaQty + " - catch "
                + avaCatchQty + "]" + "Line: " + rcvlin.getString("invlin")
                + " - Subline: " + rcvlin.getString("invsln"));

        if (revQty > avaQty) {
            throw new InvalidArgumentException("untqty");
        }

        if (revCatchQty > avaCatchQty) {
            throw new InvalidArgumentException("catch_qty");
        }

        // The receive-invoice update reads its keys from the already loaded rcvlin results. The
        // delete attempt comes after updateRcvLin so that it sees whatever that update wrote.
        _moca.trace("Attempting to update RIMLIN...");
        updateRimLin(rcvlin, revQty, revCatchQty);

        _moca.trace("Attempting to update RCVLIN...");
        updateRcvLin(rcvkey, revQty, revCatchQty);

        _moca.trace("Attempting to remove RCVLIN if the qty is 0 and (seqnum > 0 or blind_flg != 0)...");
        tryRemoveReversedRcvLine(rcvkey);

        // Only untqty is backed out of the distro; the catch quantity is not applied there.
        reverseAppliedDistroQty(invdtls.getString("distro_id"), revQty);

        _moca.trace("Reverse Successful...");

    }
    
    /**
     * Does nothing when distro_id is null or empty; otherwise subtracts untqty from appqty, so
     * appqty 12 with untqty 5 leaves 7.
     */
    private void reverseAppliedDistroQty(String distroId, int untqty) throws MocaException {
        if (distroId != null && !distroId.isEmpty()) {
            _moca.trace("Attempting to reverse applied qty: " + untqty + " on DISTRO: " 
                    + distroId);
            _moca.executeSQL(" update distro "  
                    + "    set appqty = appqty - :untqty " 
                    + "  where distro_id = :distro_id ",
                    new MocaArgument("distro_id", distroId),
                    new MocaArgument("untqty",untqty));
        }
    }

    /**
     * Try to remove the reversed RECEIVE line
     * 
     * @param rcvkey - rcvkey that associates to a RECEIVE line
     * @throws MocaException
     */
    private void tryRemoveReversedRcvLine(String rcvkey) throws MocaException {
        // Deletes the line only when idnqty and rcvqty are both 0 and the line is either a
        // sequence above 0 or a blind line, so this delete never removes the sequence-0 line of a
        // non-blind receipt. A NotFoundException means no row met these conditions and is treated
        // as the normal case.
        try {

            _moca.executeSQL(" delete rcvlin " + "\n" +
                         "  where rcvkey = :rcvkey " + "\n" +
                         "    and idnqty = 0 " + "\n" +
                         "    and (seqnum > 0 " + "\n" +
                         "     or blind_flg != 0) " + "\n" +
                         "    and rcvqty = 0 " + "\n",
                         new MocaArgument("rcvkey", rcvkey));

        }
        catch (NotFoundException e) {
            _moca.trace("Cannot remove RCVLIN. It still has quantity or it is the 0 sequence line...");
        }
    }

    /**
     * Update RIMLIN for a giving RECEIVE line
     * 
     * @param line RCVLIN results
     * @param rcvQty quantity to be remove from rimqty
     * @param rcvCatchQty catch quantity to be remove from rimqty
     * @throws MocaException
     */
    private void updateRimLin(MocaResults line, int rcvQty, double rcvCatchQty)
            throws MocaException {
        // The receive-invoice line is addressed by invnum unless the rcvinv header, joined on the
        // full rcvlin key, carries a non-empty po_num; in that case po_num replaces it. A failed
        // lookup keeps the line's own invnum instead of ending the reversal.
        String invnum = line.getString("invnum");
        try {
            MocaResults rimRes = _moca.getDb().executeSQL(
                " select po_num " +
                "  from rcvinv,rcvlin " +
                "  where rcvlin.client_id = rcvinv.client_id " +
                "    and rcvlin.supnum = rcvinv.supnum " +
                "    and rcvlin.trknum= rcvinv.trknum " +
                "    and rcvlin.invnum= rcvinv.invnum " +
                "    and rcvlin.wh_id= rcvinv.wh_id " +
                "    and rcvlin.trknum = :trknum " +
                "    and rcvlin.client_id = :client_id " +
                "    and rcvlin.supnum = :supnum " +
                "    and rcvlin.invnum = :invnum " +
                "    and rcvlin.invlin = :invlin " +
                "    and rcvlin.invsln = :invsln " +
                "    and rcvlin.seqnum = :seqnum " +
                "    and rcvlin.wh_id = :wh_id  ",
                new MocaArgument("trknum", line.getString("trknum")),
                new MocaArgument("client_id", line.getString("client_id")),
                new MocaArgument("supnum", line.getString("supnum")),
                new MocaArgument("invnum", line.getString("invnum")),
                new MocaArgument("invlin", line.getString("invlin")),
                new MocaArgument("invsln", line.getString("invsln")),
                new MocaArgument("seqnum", line.getString("seqnum")),
                new MocaArgument("wh_id", line.getString("wh_id")));

            if (rimRes != null) {
                rimRes.next();
                if (rimRes.getString("po_num") != null &&
                    !rimRes.getString("po_num").isEmpty()) {
                    invnum = rimRes.getString("po_num");
                }
            }
        }
        catch (MocaException e) {
            // fall back to the line's invnum
        }
        // Delegates to the inherited overload with the resolved invoice number and the line's
        // supplier, client, line and subline.
        updateRimLin(rcvQty,
                     rcvCatchQty,
                     line.getString("supnum"),
                     line.getString("client_id"),
                     invnum,
                     line.getString("invlin"),
                     line.getString("invsln"));
    }

}

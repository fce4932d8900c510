package com.belberen.wmd.tm;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.ModifiableResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

/**
 * <p><b>tm_consolidate by string.</b></p>
 * <ul>
 * <i> The ConsolidateByString module does string consolidation on shipment
 * lines in a result set.
 * </i>
 * </ul>
 */

public class ConsolidateByString {


    private final MocaContext _moca =  MocaUtils.currentContext();

    public static final int MAX_ATTEMPTS = 5;

    /**
     * Consolidate a results set by string on multiple shipments. This
     * method modifies the passed in results set by setting ship_id,
     * change_ship_id.
     *
     * @param resultSet <b>ModifiableResults</b>
     * @param fieldName <b>String</b>
     * @param enforceShipBy <b>boolean</b>
     * @throws MocaException
     */
    public void execConsolidateByString( ModifiableResults resultSet,
                                                String fieldName,
                                                boolean  enforceShipBy)
                                                throws MocaException {

        // to hold the current ship_id
        String saveShipId = "";
        String attribute = "";
        String nextShipId = "";

        // if there is only one record then generate a ship and
        // return the results
        if (resultSet.getRowCount() == 1) {
            resultSet.next();

            boolean done = false;
            if (enforceShipBy) {
                String shipBy = resultSet.getString("shipby");
                if (!fieldName.equals(shipBy)) {
                    done = true;
                }
            }

            if (!done) {
                int attempts = 0;
                for (attempts = 0; attempts < MAX_ATTEMPTS; attempts++) {
                    nextShipId = this.generateNextNumber("ship_id");
                    if (! this.isShipIdUsed(nextShipId)) {
                        break;
                    }
                }
                if ((attempts == MAX_ATTEMPTS) ||
                    (nextShipId == null || nextShipId.isEmpty())) {
                    throw new MocaException(WMDErrors.eVALID_SHIP_ID_WAS_GENERATED);
                }
                resultSet.setStringValue("ship_id", nextShipId);
                resultSet.setStringValue("change_ship_id", "T");
                return;
            }
        }

        // loop through all the records
        // if there is more than one record
        int index = 0;
        boolean firstRecord = true;
        boolean changeShipId = false;
        String modifiedShips = "";
        while (resultSet.next()) {

            if (enforceShipBy) {
                String shipBy = resultSet.getString("shipby");
                if (!fieldName.equals(shipBy)) {
                    index++;
                    continue;
                }
            }

            String resShipId = resultSet.getString("ship_id");

            // if first record then set the attributes for that record
            if (firstRecord) {

                // set the saved ship id
                saveShipId =  resShipId;
                attribute = resultSet.getString(fieldName);
                changeShipId = true;

                try {
                    MocaResults shipRes =  _moca.executeCommand("get "
                        + "session variable "
                        + "    where name = 'modified_ship_ids'");
                    shipRes.next();
                    modifiedShips = shipRes.getString("value");
                } catch (MocaException ex) {
                    // no modified ship ids available, keep the empty list
                }

            }
            // if the saved ship id is not equal to the
            // current ship id then we need to reset the
            // saved ship id
            if (! saveShipId.equals(resShipId)) {

                saveShipId =  resShipId;
                attribute = resultSet.getString(fieldName);
                changeShipId = false;

            }

            String resAttribute = resultSet.getString(fieldName);

            // if first record or the attributes are different then we need to change the shipId
            if  ((firstRecord) || (!compareStrings(attribute, resAttribute))) {

                firstRecord = false;

                // if modified ship ids string contain the current string
                // then we do not need to change the current ships ship_id
                if (modifiedShips.indexOf(resShipId) != -1) {
                    index++;
                    continue;
                }

                changeShipId = true;
                attribute = resAttribute;

                int attempts = 0;
                for (attempts = 0; attempts < MAX_ATTEMPTS; attempts++) {
                    nextShipId = this.generateNextNumber("ship_id");

                    if (! this.isShipIdUsed(nextShipId)) {
                        break;
                    }
                }
                if ((attempts == MAX_ATTEMPTS) || (nextShipId == null
                    || nextShipId.isEmpty())) {
                    throw new MocaException(WMDErrors.eVALID_SHIP_ID_WAS_GENERATED);
                }
            }

            // set the values in the result set
            // based on the changeShipId flag
            if (changeShipId) {
                resultSet.setStringValue("ship_id", nextShipId);
                resultSet.setStringValue("change_ship_id", "T");
                String shipWith = resultSet.getString("shpwth");
                if ((shipWith != null) && (!shipWith.isEmpty())) {
                    evaluateShipWith(resultSet, index, nextShipId, shipWith,
                        resAttribute, fieldName, enforceShipBy);
                }

            }

            index++;

        }     // while()

    }     // execConsolidateByString()

    private String generateNextNumber(String numCod) throws MocaException {

        MocaResults nxtNumRes = _moca.executeCommand("generate next number "
            + "       where numcod = @numcod"
            , new MocaArgument[] {new MocaArgument("numcod", numCod)});
        nxtNumRes.next();

        return nxtNumRes.getString("nxtnum");

    }

    private boolean isShipIdUsed(String newShipId) throws MocaException {

        boolean isUsed = false;

        try {
            _moca.executeSQL("select 'x' "
                + "                from shipment "
                + "          where ship_id = :ship_id"
                , new MocaArgument[] {new MocaArgument("ship_id", newShipId)});

            isUsed = true;
        }
        catch (NotFoundException nfEx) {

            isUsed = false;

        }

        return isUsed;
    }

    /**
     *@param resultSet
     *@param lastRow <b>int</b> rows before this index are evaluated
     *@param newShipId
     *@param shipWith
     *@param attribute
     *@param fieldName
     *@param enforceShipBy
     * @throws MocaException
     */
    private  void evaluateShipWith( ModifiableResults resultSet,
                                    int lastRow,
                                    String newShipId,
                                    String shipWith,
                                    String attribute,
                                    String fieldName,
                                    boolean enforceShipBy)
                                    throws MocaException {

        String curShipWith = shipWith;
        String curAttribute = attribute;
        int rowIndex = 0;

        // reset the result set
        resultSet.reset();

        while (resultSet.next() && (rowIndex < lastRow)) {

            if (enforceShipBy) {
                String shipBy = resultSet.getString("shipby");
                if (!fieldName.equals(shipBy)) {
                    rowIndex++;
                    continue;
                }
            }

            String nextShipWith = resultSet.getString("shpwth");

            // string compare of the shipwiths:
            // if they are equal then string compare attribs,
            // if they are equal then set ship_id and change_ship_id
            // else throw exception
            // if they are not equal then the row is skipped
            if (compareStrings(nextShipWith, curShipWith)) {

                String resAttribute = resultSet.getString(fieldName);

                // string compare the attributes and
                // if they are not equal then throw an exception
                if (!isEmpty(resAttribute)
                    && !isEmpty(curAttribute)
                    && !compareStrings(resAttribute, curAttribute)) {
                    String errorMessage = String.format(
                        "%d - Invalid Shipment Line (%s), %s cannot consolidate on string field %s.",
                        Integer.valueOf(WMDErrors.eINT_INVALID_SHIPMENT),
                        resultSet.getString("ship_line_id"),
                        ConsolidateByString.class.getSimpleName(),
                        this.getMLSText(fieldName));
                    throw new MocaException(
                            WMDErrors.eINT_INVALID_SHIPMENT,
                            errorMessage);
                }

                if (isEmpty(curAttribute) && !isEmpty(resAttribute)) {
                    curAttribute = resAttribute;
                }

                resultSet.setStringValue("ship_id", newShipId);
                resultSet.setStringValue("change_ship_id", "T");

            }

            rowIndex++;

        }     // while()

    }     // evaluateShipWith()

    // simple check to see if a string is null or empty
    private static boolean isEmpty(String stringToEvaluate) {
        return ((stringToEvaluate == null) || (stringToEvaluate.isEmpty()));
    }

    private static boolean compareStrings( String string1,
                                                String string2) {

        boolean compareOk = false;

        if ((string1 == null) && (string2 == null)) {
            compareOk = true;
        }
        else if ((string1 != null) && (string2 != null)) {

            compareOk =  string1.equals(string2);

        }

        return compareOk;
    }     // compareStrings()

    private String getMLSText(String mlsId) throws MocaException {

        String mlsText = mlsId;

        try {
            MocaResults mlsRes = _moca.executeCommand("get mls text "
                + "                        where mls_id    = @mls_id "
                + "         and locale_id = @@locale_id"
                , new MocaArgument[] {
                          new MocaArgument("mls_id", mlsId)});
            mlsRes.next();
            mlsText = mlsRes.getString("mls_text");
        }
        catch (NotFoundException mlsEx) {
            _moca.trace("Unable to get mls text for mls_id '"
                + mlsId + "'");
        }

        return mlsText;
    }

}     // class ConsolidateByString()

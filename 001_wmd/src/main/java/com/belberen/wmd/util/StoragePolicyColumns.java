package com.belberen.wmd.util;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.wmd.WMDErrors;

 /**
 * Return the following columns for storage policy lookup:
 * <br> 1.&nbsp;polcod
 * <br> 2.&nbsp;polvar 
 * <br> 3.&nbsp;polval 
 */
public final class StoragePolicyColumns {
    // Private constructor to prevent instantiation
    private StoragePolicyColumns() {
    }
    
    /**
     * Return storage policy columns as described in class description.
     * Throws exception on error
     * 
     * @param   buildingId              dest warehouse ID
     * @param   suffix                  storage policy suffix string (STS-xx)
     * @param   itemNumber              item number
     * @param   itemClientId            Item client ID
     * @param   itemFamily              Item family string
     * @param   supplierNumber          Supplier number
     * @param   clientId                Client (owner) ID
     * @param   inventoryStatus         Inventory status for storage policy
     * @param   assetType               Asset type for storage policy
     * @param   areaPreferenceListFlag  Flag to indicate if we are choosing an area preference policy
     * @param   cntx    MOCA Context Object
     * 
     * @return  MocaResults             Return the following columns for storage policy lookup:<br> 1.&nbsp;polcod
     * <br> 2.&nbsp;polvar <br> 3.&nbsp;polval 
     * 
     * @throws  MocaException
     */
    public static MocaResults getStoragePolicyColumns(String buildingId, String suffix, String itemNumber,
            String itemClientId, String itemFamily, String supplierNumber,
            String clientId, String inventoryStatus, String assetType,
            boolean areaPreferenceListFlag, MocaContext cntx)
        throws MocaException {
    
        /*
         * polcod variable to store the column value for storage policy lookup
         * Format:
         * [Only for area preference policies]
         * The warehouse code followed by one dash.
         * It is REQUIRED for area preference policies.
         * 
         * Then the policy code. Possible values:
         * 
         * For area preferences:
         * STORE-PREF-AREA - item area preference
         * STORE-DEF-AREA  - default if no area preference specified
         * 
         * For storage policies:
         * STORE-ASG-LOC      - item or family preference
         * 
         * And optional:
         * a dash and the suffix used to distinguish definitions of
         * this storage policy type.
         */
        StringBuilder  polCodBuilder = new StringBuilder();
                                     
        /*
         * polvar variable - overall variable used in the polval policy value.  Those
         * are: prtnum, prtfam, asset_typ, client_id, supnum or NONE.
         */
        StringBuilder polVarBuilder = new StringBuilder();
              
        /*
         * polval variable - overall value associated with the polvar policy value.
         * 
         * NOTE - The above value is a part number, family code, asset type,
         * client ID, supplier number or NONE.
         */
        StringBuilder polValBuilder = new StringBuilder();
             
        /*
         * buffer - buffer used to hold the modified suffix name.
         * 
         */
        String buffer = "";
        
        /*
         * polcodCnt - counter used to check the values entered for arguments to ensure
         * that at most one is entered.
         */
        int polcodCnt = 0;
        
        /*
         * If enteredInvsts variable set to true,
         * we need to use the invsts as the suffix.
         */
        boolean enteredInvsts = false;

        cntx.trace("Entering static getStoragePolicyColumns method of the StoragePolicyColumns class...");
        
        /*
         * If this is an area preference policy
         * then buildingId is required, so add it to the policy code.
         */
        if (areaPreferenceListFlag) {
            // Area preference codes must start with the building, e.g. "WH1-STORE-PREF-AREA".
            if (buildingId == null || buildingId.isEmpty()) {
                cntx.trace("Building ID is required for an area preference policy.");
                throw new MocaException(WMDErrors.eINVALID_ARGS);
            }
            
            polCodBuilder = polCodBuilder.append(buildingId + "-");
        }
        
        /*
         * If prtnum is entered, then add it to polvar and polval
         * and increment polcodCnt. Additionally, we must validate
         * that the item client ID is a valid value.
         */
        if (itemNumber != null && !itemNumber.isEmpty()) {
            /*
             * Check whether the item client ID is valid, and throw an exception if it isn't
             */
            if (!isItemClientIdValid(cntx, itemClientId)) {
                // The client ID is checked only when an item number is given, and any lookup
                // failure throws.
                throw new MocaException(WMDErrors.eINVALID_ARGS);
            }
            
            cntx.trace(String.format("Part = '%s', Part Client ID in = '%s', Part Client ID out = '%s'.",
                itemNumber, itemClientId, itemClientId));
            
            // Item policies key on client and item together, so client "C1" with item "P1" gives
            // polval "C1|P1".
            polValBuilder = polValBuilder.append(itemClientId + "|" + itemNumber);
            polVarBuilder = polVarBuilder.append("prtnum");

            polcodCnt = polcodCnt + 1;
        }
        /*
         * If prtfam is entered, then add it to polvar and polval
         * and increment polcodCnt.
         */
        if (itemFamily != null && !itemFamily.isEmpty()) {
            polValBuilder = polValBuilder.append(itemFamily);
            polVarBuilder = polVarBuilder.append("prtfam");
            polcodCnt = polcodCnt + 1;
        }
        /*
         * If asset_type is entered, then add it to polvar and polval
         * and increment polcodCnt.
         */
        if (assetType != null && !assetType.isEmpty()) {
            polValBuilder = polValBuilder.append(assetType);
            polVarBuilder = polVarBuilder.append("asset_typ");
            polcodCnt = polcodCnt + 1;
        }
            
        /*
         * If client_id is entered, then add it to polvar and polval
         * and increment polcodCnt.
         */
        if (clientId != null && !clientId.isEmpty()) {
            polValBuilder = polValBuilder.append(clientId);
            polVarBuilder = polVarBuilder.append("client_id");
            polcodCnt = polcodCnt + 1;
        }
        /*
         * Supplier number is appended to the client ID in polval and
         * replaces the policy variable; it does not count as an extra option.
         */
        if (supplierNumber != null && !supplierNumber.isEmpty()) {
            // Supplier policies require a client. With client "C1" and supplier "S9", polval
            // becomes "C1|S9" and polvar is replaced by "supnum".
            if (clientId == null || clientId.isEmpty()) {
                /*
                 * For Supplier Number policy, client ID should be specified
                 */
                cntx.trace("Client ID is required for Supplier Number policy option.");
                throw new MocaException(WMDErrors.eINVALID_ARGS);
            }
            polValBuilder = polValBuilder.append("|" + supplierNumber);
            // The net change is zero, so client plus supplier still counts as one option. A client
            // is required, so the count is already at least 1 here.
            polcodCnt = polcodCnt - 1;
            polVarBuilder = new StringBuilder("supnum");
            polcodCnt = polcodCnt + 1;
        }
            
        /*
         * If no item, family, asset type, client, or supplier are specified
         * then get policy code based on whether this is an
         * area preference or storage policy.
         * 
         * If the counter is greater than 1, then throw an exception.
         */
        if (polcodCnt == 0) {
            // With no option given, area preferences fall back to STORE-DEF-AREA with polvar and
            // polval "NONE". Storage policies use STORE-ASG-LOC with both left empty.
            if (areaPreferenceListFlag) {
                polCodBuilder = polCodBuilder.append("STORE-DEF-AREA");
                polVarBuilder = polVarBuilder.append("NONE");
                polValBuilder = polValBuilder.append("NONE");
            }
            else {
                polCodBuilder = polCodBuilder.append("STORE-ASG-LOC");
            }
        }
        else if (polcodCnt > 1) {
            // More than one of item, family, asset type and client is rejected. By this point
            // polvar and polval hold concatenated values such as "prtnumprtfam".
            cntx.trace(String.format("Only one of prtnum, prtfam, supnum and client_id " +
                "should be specified.  Got prtnum = '%s', prtfam = '%s', supnum = '%s', " +
                "asset_typ = '%s', and client_id = '%s'.", itemNumber, itemFamily, supplierNumber,
                assetType, clientId));
            
            throw new MocaException(WMDErrors.eINVALID_ARGS);
        }
        else {
            /*
             * Based on the areaPreferenceListFlag set the first variable of the polcod
             * field.
             */
            if (areaPreferenceListFlag) {
                polCodBuilder = polCodBuilder.append("STORE-PREF-AREA");
            }
            else {
                polCodBuilder = polCodBuilder.append("STORE-ASG-LOC");
            }
            
        }
        
        /*
         * The suffixes must match if both are specified.
         */
        if (suffix != null && !suffix.isEmpty() &&
            inventoryStatus != null && !inventoryStatus.isEmpty()) {
            
            // When both are given, the suffix must equal "STS-" plus the status exactly, with case
            // counting: status "A" requires "STS-A".
            buffer = "STS-" + inventoryStatus;
            if (!suffix.equals(buffer)) {
                cntx.trace(String.format("Invalid arguments.  " +
                    "Suffix = '%s', invsts = '%s'.", suffix, inventoryStatus));
                throw new MocaException(WMDErrors.eINVALID_ARGS);
            }
        }
        else {
            /*
             * If an inventory status was passed in, set enteredInvsts to true.
             */
            if (inventoryStatus != null && !inventoryStatus.isEmpty()) {
                // This is reached only when the suffix or the status is absent. A status alone
                // then supplies the suffix.
                enteredInvsts = true;
            }
                
        }
        /*
         * If the user passed in invsts, then change the suffix variable to reflect that.
         */
        String modSuffix = suffix;
        if (enteredInvsts) {
            modSuffix = "STS-" + inventoryStatus;
        }
        
        // A "DEF" suffix in any case is left off, giving "STORE-ASG-LOC" rather than
        // "STORE-ASG-LOC-DEF". Example: building "WH1", one item and status "A" give
        // "WH1-STORE-PREF-AREA-STS-A".
        if (modSuffix != null && !modSuffix.isEmpty() && !"DEF".equalsIgnoreCase(modSuffix)) {
            polCodBuilder = polCodBuilder.append("-" + modSuffix);
        }
        
        /*
         * Do some error checking on the size of the fields.
         * If the policy code is empty, then it is invalid.  If any one is too large, say
         * so and pass an exception back to the user to correct.
         */
        if (polCodBuilder.length() == 0 || polCodBuilder.length() > 50) {
            // Each column is limited to 50 characters. The policy code must also be non-empty,
            // while polvar and polval may be empty.
            cntx.trace(String.format("Invalid policy code '%s'.  Maximum length = %d.",
                polCodBuilder.toString(), polCodBuilder.length()));
            throw new MocaException(WMDErrors.eINVALID_ARGS);
        }
        if (polVarBuilder.length() > 50) {
            cntx.trace(String.format("Invalid policy variable '%s'.  Maximum length = %d.",
                polVarBuilder.toString(), polVarBuilder.length()));
            throw new MocaException(WMDErrors.eINVALID_ARGS);
        }
        if (polValBuilder.length() > 50) {
            cntx.trace(String.format("Invalid policy value '%s'.  Maximum length = %d.",
                polValBuilder.toString(), polValBuilder.length()));            
            throw new MocaException(WMDErrors.eINVALID_ARGS);
        }

        cntx.trace("Exiting getStoragePolicyColumns method normally for the StoragePolicyColumns class.");
                
        // The result always has exactly one row.
        SimpleResults polRes = initPolicyColumnResults();
        polRes.addRow();
        polRes.setStringValue("polcod", polCodBuilder.toString());
        polRes.setStringValue("polvar", polVarBuilder.toString());
        polRes.setStringValue("polval", polValBuilder.toString());
        
        return polRes;
        
    }

    /**
     * Initializes an empty storage policy columns MocaResults to return
     * 
     * @return  SimpleResults   Empty storage policy columns MocaResults
     */
    private static SimpleResults initPolicyColumnResults() {
        // define the return results structure
        SimpleResults emptyRes = new SimpleResults();
        emptyRes.addColumn("polcod", MocaType.STRING);
        emptyRes.addColumn("polvar", MocaType.STRING);
        emptyRes.addColumn("polval", MocaType.STRING);
        
        return emptyRes;
    }

    /**
     * Determines whether the given item client ID value is valid based on the current user.
     * Returns a boolean to indicate this.
     * 
     * @param   mocaCtxt    The moca context to use for execution
     * @param   itemClientId    The item client ID to check validity for
     * 
     * @return  boolean flag indicating whether the client ID is valid for the current user
     */
    private static boolean isItemClientIdValid(MocaContext mocaCtxt, String itemClientId) {
        // This user ID is passed as usr_id, and the command falls back to @@usr_id when it is
        // null.
        String userId = mocaCtxt.getSystemVariable("USR_ID");
        boolean isValid = false;
        
        try {
            // Only whether a row is found matters; the returned rows are ignored.
            mocaCtxt.executeCommand("list clients for user " + 
                                    "                                   where user_id           = nvl(@usr_id, @@usr_id) " +
                                    "      and prt_client_id_flg = @prt_client_id_flg " +
                                    "          and client_id         = @client_id",
                                    new MocaArgument("prt_client_id_flg", true),
                                    new MocaArgument("usr_id", userId), 
                                    new MocaArgument("client_id", itemClientId));
            
            isValid = true;
        }
        catch (NotFoundException noClientEx) {
            // NotFoundException means the client is not allowed for the user. Any other
            // MocaException also counts as invalid.
            mocaCtxt.trace(String.format("Client ID \"%s\" is invalid for user %s", itemClientId, userId));
        }
        catch (MocaException execEx) {
            mocaCtxt.trace("Problem executing \"list clients for user\" command in StoragePolicyColumns class.");
            isValid = false;
        }
        
        return isValid;
    }
}

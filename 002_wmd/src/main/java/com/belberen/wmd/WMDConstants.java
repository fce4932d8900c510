/*
 * Gives names to RF function keys: every field is a public static final alias of one CVirtualKey
 * constant from F2 to F9, grouped under a comment per key. Most keys are held by several names
 * pointing at the same CVirtualKey value, so two names on one key cannot be told apart by the key
 * value alone. Changing a field moves that command on every screen that binds it.
 */
package com.belberen.wmd;

import com.belberen.mtf.foundation.presentation.CVirtualKey;
import com.belberen.mtf.foundation.presentation.IVirtualKey;

/**
 * Function keys that the RF screens bind their commands to. Each key is the one the command's
 * own default key names ('6' is F6). Where two commands that stay enabled together on one screen
 * name the same default key, the one named less often takes a key that is free on all of its
 * screens.
 */
public class WMDConstants
{
    // F2
    public static final IVirtualKey VK_FKEY_ITMDTL                  = CVirtualKey.VK_F2;
    /**
     * Inbound quality shares its default key with back on UNDIR_IDENTIFY.
     */
    public static final IVirtualKey VK_FKEY_INBQLT                  = CVirtualKey.VK_F2;

    // F3
    public static final IVirtualKey VK_FKEY_ADD                     = CVirtualKey.VK_F3;
    /**
     * VK_FKEY_BARCOD down to VK_FKEY_PREVIOUS hold the same F3 as VK_FKEY_ADD, eight names on one
     * key before the two below; any two of them enabled together on one screen would answer to the
     * same key.
     */
    public static final IVirtualKey VK_FKEY_BARCOD                  = CVirtualKey.VK_F3;
    public static final IVirtualKey VK_FKEY_BROWSE                  = CVirtualKey.VK_F3;
    public static final IVirtualKey VK_FKEY_LOCATION_DISPLAY        = CVirtualKey.VK_F3;
    public static final IVirtualKey VK_FKEY_MOV_BACK                = CVirtualKey.VK_F3;
    public static final IVirtualKey VK_FKEY_OVER                    = CVirtualKey.VK_F3;
    public static final IVirtualKey VK_FKEY_OVERPOS                 = CVirtualKey.VK_F3;
    public static final IVirtualKey VK_FKEY_PREVIOUS                = CVirtualKey.VK_F3;
    /**
     * List and available slot share their default key with item detail on their screens.
     */
    public static final IVirtualKey VK_FKEY_LIST                    = CVirtualKey.VK_F3;
    public static final IVirtualKey VK_FKEY_AVAILABLE_SLOT          = CVirtualKey.VK_F3;

    // F4
    public static final IVirtualKey VK_FKEY_CALCULATE_CAPACITY      = CVirtualKey.VK_F4;
    /**
     * F4 is held by seventeen names, counting VK_FKEY_CALCULATE_CAPACITY above and
     * VK_FKEY_OVRD_VEH_LOD_LIM_UNLOAD below, more than any other key in this class, so it is the
     * likeliest key to clash when a screen adds a command.
     */
    public static final IVirtualKey VK_FKEY_CHNGQUAL                = CVirtualKey.VK_F4;
    public static final IVirtualKey VK_FKEY_CLEAR                   = CVirtualKey.VK_F4;
    public static final IVirtualKey VK_FKEY_DEL                     = CVirtualKey.VK_F4;
    public static final IVirtualKey VK_FKEY_DISCREPANCY             = CVirtualKey.VK_F4;
    public static final IVirtualKey VK_FKEY_DKIT                    = CVirtualKey.VK_F4;
    public static final IVirtualKey VK_FKEY_DTL_DISPLAY             = CVirtualKey.VK_F4;
    public static final IVirtualKey VK_FKEY_HOLD                    = CVirtualKey.VK_F4;
    public static final IVirtualKey VK_FKEY_IDENTIFY                = CVirtualKey.VK_F4;
    public static final IVirtualKey VK_FKEY_MASTER_LIST_INFO        = CVirtualKey.VK_F4;
    public static final IVirtualKey VK_FKEY_OVERRIDE                = CVirtualKey.VK_F4;
    public static final IVirtualKey VK_FKEY_REFRESH_INFO            = CVirtualKey.VK_F4;
    public static final IVirtualKey VK_FKEY_SKIP                    = CVirtualKey.VK_F4;
    public static final IVirtualKey VK_FKEY_SPLIT                   = CVirtualKey.VK_F4;
    /**
     * VK_FKEY_STOPWKO on F4 and VK_FKEY_STARTWKO on F8 hold different keys, so both can be enabled
     * on one screen without sharing a key.
     */
    public static final IVirtualKey VK_FKEY_STOPWKO                 = CVirtualKey.VK_F4;
    public static final IVirtualKey VK_FKEY_UNSCANINV               = CVirtualKey.VK_F4;
    /**
     * UNDIR_UNPICK binds this one and not VK_FKEY_OVRD_VEH_LOD_LIM, because F9 is its UOM key.
     */
    public static final IVirtualKey VK_FKEY_OVRD_VEH_LOD_LIM_UNLOAD = CVirtualKey.VK_F4;

    // F5
    public static final IVirtualKey VK_FKEY_ENA_TO_ID               = CVirtualKey.VK_F5;
    /**
     * F5 holds six names, from VK_FKEY_ENA_TO_ID down to VK_FKEY_SKP_LOC; VK_FKEY_SKP_LOC and
     * VK_FKEY_SKIP on F4 are different keys.
     */
    public static final IVirtualKey VK_FKEY_INV_DSP                 = CVirtualKey.VK_F5;
    public static final IVirtualKey VK_FKEY_PRTFTP_DSP              = CVirtualKey.VK_F5;
    public static final IVirtualKey VK_FKEY_RECEIPTDSP              = CVirtualKey.VK_F5;
    public static final IVirtualKey VK_FKEY_SKIP_LIST_ID            = CVirtualKey.VK_F5;
    public static final IVirtualKey VK_FKEY_SKP_LOC                 = CVirtualKey.VK_F5;

    // F6
    public static final IVirtualKey VK_FKEY_CREATEWORK              = CVirtualKey.VK_F6;
    /**
     * Seven names hold F6, VK_FKEY_DONE among them, which is the done key the note on VK_FKEY_NEXT
     * below refers to.
     */
    public static final IVirtualKey VK_FKEY_DEPOSIT                 = CVirtualKey.VK_F6;
    public static final IVirtualKey VK_FKEY_DONE                    = CVirtualKey.VK_F6;
    public static final IVirtualKey VK_FKEY_FORM_VARS               = CVirtualKey.VK_F6;
    public static final IVirtualKey VK_FKEY_PERFORM_REPLENISHMENT   = CVirtualKey.VK_F6;
    public static final IVirtualKey VK_FKEY_REFRESH_WORK            = CVirtualKey.VK_F6;
    public static final IVirtualKey VK_FKEY_UPDATE_TRLR_INFO        = CVirtualKey.VK_F6;

    // F7
    public static final IVirtualKey VK_FKEY_CNG_INVSTS              = CVirtualKey.VK_F7;
    /**
     * Next, show notes and complete work share their default keys with item detail, back and
     * done on their screens.
     */
    public static final IVirtualKey VK_FKEY_NEXT                    = CVirtualKey.VK_F7;
    public static final IVirtualKey VK_FKEY_SHOW_NOTES              = CVirtualKey.VK_F7;
    public static final IVirtualKey VK_FKEY_COMPLETEWORK            = CVirtualKey.VK_F7;

    // F8
    public static final IVirtualKey VK_CARTON_EXCEPTION             = CVirtualKey.VK_F8;
    /**
     * Ten names hold F8, as many as F3, from VK_CARTON_EXCEPTION down to VK_FKEY_STARTWKO.
     */
    public static final IVirtualKey VK_FKEY_ASTIDENTIFY             = CVirtualKey.VK_F8;
    public static final IVirtualKey VK_FKEY_CRTN_CMPL               = CVirtualKey.VK_F8;
    public static final IVirtualKey VK_FKEY_DEP_MODE                = CVirtualKey.VK_F8;
    public static final IVirtualKey VK_FKEY_GENERATE_REPLENISHMENT  = CVirtualKey.VK_F8;
    public static final IVirtualKey VK_FKEY_GOTO_PAGE               = CVirtualKey.VK_F8;
    public static final IVirtualKey VK_FKEY_OVRRDE_PAL_POS          = CVirtualKey.VK_F8;
    public static final IVirtualKey VK_FKEY_REQ_NEXT_LIST_ID        = CVirtualKey.VK_F8;
    public static final IVirtualKey VK_FKEY_SET_LOC_CAPACITY        = CVirtualKey.VK_F8;
    public static final IVirtualKey VK_FKEY_STARTWKO                = CVirtualKey.VK_F8;

    // F9
    public static final IVirtualKey VK_FKEY_CLOSE_RCV_TRLR          = CVirtualKey.VK_F9;
    public static final IVirtualKey VK_FKEY_NGTV_ADJ                = CVirtualKey.VK_F9;
    /**
     * F9 holds eight names, and this one shares it with VK_FKEY_UOM below; that pair is why the
     * unload variant above sits on F4.
     */
    public static final IVirtualKey VK_FKEY_OVRD_VEH_LOD_LIM        = CVirtualKey.VK_F9;
    public static final IVirtualKey VK_FKEY_PUTAWAY                 = CVirtualKey.VK_F9;
    public static final IVirtualKey VK_FKEY_RESET_LOC               = CVirtualKey.VK_F9;
    public static final IVirtualKey VK_FKEY_RVS_RCPT                = CVirtualKey.VK_F9;
    public static final IVirtualKey VK_FKEY_SUM                     = CVirtualKey.VK_F9;
    public static final IVirtualKey VK_FKEY_UOM                     = CVirtualKey.VK_F9;
}

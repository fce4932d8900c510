package com.belberen.wmd.formlogic;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;

/**
 * Each handler below runs populateForm on field exit and, when it fails, offers to open
 * INV_ADJUST_IDENTIFY seeded with the part, load and client entered here. Only MandteActions
 * differs, by setting skip_expiredte around its call.
 */
public class InvAdjust extends AFormLogic {
    public IEntryField efInvid;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;

    /**
     * When true, exiting the Mandte field makes its populateForm call run with skip_expiredte set.
     */
    private boolean expire_dteflg;
    /**
     * MandteActions sets this just before its populateForm call and clears it right after, so it
     * is meant to hold only during that call.
     */
    private boolean skip_expiredte;

    private class LotnumActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            // Try to populate the form with the lot number information
            AFormLogic newFrm = null;
            boolean result = false;
            result = populateForm();

            if (!result) {
                display.beep();
                // Only an answer of 1 opens the identify form; any other answer leaves the field
                // with the failed result.
                if (frmMain.promptMessageYN(
                        "dlgInvNoExistOkToAdd") == 1) {

                    // Supply variables for the next form
                    display.setVariable("INV_ADJUST_IDENTIFY.prtnum", efPrtnum
                            .getText());
                    // The efInvid text is passed to the identify form as its lodnum.
                    display.setVariable("INV_ADJUST_IDENTIFY.lodnum", efInvid
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.prt_client_id",
                            efPrtClientId.getText());
                    // create the identify form
                    newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                    // The variables are set before the form is created and run, so they are
                    // already in place when it starts.
                    newFrm.run();
                }
            }

            // The failed populate result is returned even when the user chose to open the identify
            // form and ran it.
            return result;
        }
    }

    private class SupLotnumActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            // Try to populate the form
            AFormLogic newFrm = null;
            boolean result = false;
            result = populateForm();

            if (!result) {
                display.beep();
                if (frmMain.promptMessageYN(
                        "dlgInvNoExistOkToAdd") == 1) {

                    // Supply variables for the next form
                    display.setVariable("INV_ADJUST_IDENTIFY.prtnum", efPrtnum
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.lodnum", efInvid
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.prt_client_id",
                            efPrtClientId.getText());
                    newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                    newFrm.run();
                }
            }

            return result;
        }
    }

    private class OrgcodActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            // Try to populate the form
            AFormLogic newFrm = null;
            boolean result = false;
            result = populateForm();

            if (!result) {
                display.beep();
                if (frmMain.promptMessageYN(
                        "dlgInvNoExistOkToAdd") == 1) {

                    // Supply variables for the next form
                    display.setVariable("INV_ADJUST_IDENTIFY.prtnum", efPrtnum
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.lodnum", efInvid
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.prt_client_id",
                            efPrtClientId.getText());
                    newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                    newFrm.run();
                }
            }

            return result;
        }
    }

    private class RevlvlActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            // Try to populate the form
            AFormLogic newFrm = null;
            boolean result = false;
            result = populateForm();

            if (!result) {
                display.beep();
                if (frmMain.promptMessageYN(
                        "dlgInvNoExistOkToAdd") == 1) {

                    // Supply variables for the next form
                    display.setVariable("INV_ADJUST_IDENTIFY.prtnum", efPrtnum
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.lodnum", efInvid
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.prt_client_id",
                            efPrtClientId.getText());
                    newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                    newFrm.run();
                }
            }

            return result;
        }
    }

    /**
     * Same flow as LotnumActions, except that the expiration date skip is limited to this field's
     * populate call.
     */
    private class MandteActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            // Try to populate the form
            AFormLogic newFrm = null;
            boolean result = false;

            // Skip the expiration date only while populating from this field
            if (expire_dteflg)
                skip_expiredte = true;

            // skip_expiredte is true here only when expire_dteflg is set.
            result = populateForm();

            // Cleared whatever the result, so the skip does not carry over to populateForm calls
            // made from other fields.
            skip_expiredte = false;

            if (!result) {
                display.beep();
                if (frmMain.promptMessageYN(
                        "dlgInvNoExistOkToAdd") == 1) {

                    // Supply variables for the next form
                    display.setVariable("INV_ADJUST_IDENTIFY.prtnum", efPrtnum
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.lodnum", efInvid
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.prt_client_id",
                            efPrtClientId.getText());
                    newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                    newFrm.run();
                }
            }

            return result;
        }
    }

    /**
     * Unlike MandteActions, this handler leaves skip_expiredte as it is.
     */
    private class ExpiredteActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            // Try to populate the form
            AFormLogic newFrm = null;
            boolean result = false;
            result = populateForm();

            if (!result) {
                display.beep();
                if (frmMain.promptMessageYN(
                        "dlgInvNoExistOkToAdd") == 1) {

                    // Supply variables for the next form
                    display.setVariable("INV_ADJUST_IDENTIFY.prtnum", efPrtnum
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.lodnum", efInvid
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.prt_client_id",
                            efPrtClientId.getText());
                    newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                    newFrm.run();
                }
            }

            return result;
        }
    }
}

package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.ATimerAction;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import java.util.Stack;

import org.apache.log4j.Logger;

public class ToolsMenu extends AFormLogic
{
    public ToolsMenu(IDisplay _display) throws Exception 
    {
        super(_display);
        frmMain = display.createForm("TOOLS_MENU");

        actToolsMenu = new ToolsMenuActions();
        frmMain.addWidgetAction(actToolsMenu);

        segDef = frmMain.createSegment("segDef", false);
        int menuIndex = 1;
        slots = new MenuSlot[MAX_OPTIONS];
        for (int i = 0; i < MAX_OPTIONS; i++) {
            slots[i] = new MenuSlot();
            // Field names are 1-based, so slots[0] uses optnum1/optdsc1 and slots[9] uses
            // optnum10/optdsc10.
            slots[i].efOptnum = segDef.createEntryField("optnum" + menuIndex);
            slots[i].efOptnum.setEnabled(false);
            slots[i].efOptnum.setVisible(true);
            slots[i].efOptnum.setEntryRequired(false);

            slots[i].efOptdsc = segDef.createEntryField("optdsc" + menuIndex);
            slots[i].efOptdsc.setEnabled(false);
            slots[i].efOptdsc.setVisible(true);
            slots[i].efOptdsc.setEntryRequired(false);
            menuIndex++;
        }

        // These hidden fields carry one menu row at a time; the option loop in onFormEntry reads
        // each row through them.
        efGrpDesc = segDef.createEntryField("grp_desc");
        efGrpDesc.setVisible(false);
        efItmDesc = segDef.createEntryField("itm_desc");
        efItmDesc.setVisible(false);
        efOptNam = segDef.createEntryField("opt_nam");
        efOptNam.setVisible(false);
        efExecParm = segDef.createEntryField("exec_parm");
        efExecParm.setVisible(false);
        efOptTyp = segDef.createEntryField("opt_typ");
        efOptTyp.setVisible(false);
        efNavBarId = segDef.createEntryField("nav_bar_id");
        efNavBarId.setVisible(false);
        efMnuGrp = segDef.createEntryField("mnu_grp");
        efMnuGrp.setVisible(false);
        efExecNam = segDef.createEntryField("exec_nam");
        efExecNam.setVisible(false);

        menuGroupStack = new Stack<MenuGroup>();

        efTitleCnt = segDef.createEntryField("title_cnt");
        efTitleCnt.setEnabled(false);
        efTitleCnt.setVisible(true);
        efTitleCnt.setEntryRequired(false);

        efTitle = segDef.createEntryField("title");
        efTitle.setEnabled(false);
        efTitle.setVisible(true);
        efTitle.setEntryRequired(false);

        efOption = segDef.createEntryField("option", "LblOption");
        efOption.setAutoTab(true);
        actOption = new OptionActions();
        efOption.addWidgetAction(actOption);

        //Remove the predefined Tools and Cancel commands.
        //Further down, cmdFkeyBack is bound to the back fkey.
        frmMain.unbind(frmMain.getToolsCommand());
        frmMain.unbind(frmMain.getCancelCommand());

        
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        // The back fkey runs exitMenuGroup, the same path the form timer takes.
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        // Starts at 30 seconds; onFormEntry sets the real duration on every entry, depending on
        // menu depth.
        timerForm = new FormTimerActions(MIN_TIMER_DURATION, true);
        frmMain.addTimerAction(timerForm);
    }

    /**
     * Turns the form timer on while the form interacts
     * and off again afterwards.
     */
    @Override
    public void run()
        throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack
    {
        timerForm.setEnabled(true);
        frmMain.interact();
        timerForm.setEnabled(false);
    }

    /**
     * Indicates we should exit the entire menu group
     * - Clear the stack of menu options at the current level.
     * - Run next menu group or formBack as appropriate
     */
    private void exitMenuGroup() 
        throws XFormAlreadyOnStack, NullPointerException, ClassNotFoundException, 
        XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
        // Stack entries with the same depth as the current menu belong to the group being left.
        int menuDepth = currentMenu.menuDepth;

        //While there is still options for this depth, keep popping.
        while (menuGroupStack.size() > 0)
        {
            MenuGroup group = menuGroupStack.pop();
            if (group.menuDepth != menuDepth) {
                // The first entry of another depth is put back so the next TOOLS_MENU pops it as
                // its current menu.
                menuGroupStack.push(group);
                break;
            }
        }
        // An empty stack means nothing outside this group is recorded, so the form itself is left.
        if (menuGroupStack.size() == 0)
        {
            //This is main level menu.  We are going to exit the menu group..
            frmMain.formBack();
        }
        else
        {
            AFormLogic newFrm = null;

            newFrm = display.createFormLogic("TOOLS_MENU");
            newFrm.run();
        }
    }

    /**
     * Doubles single quotes so the value stays inside a quoted literal.
     */
    private static String quoteLiteral(String value)
    {
        // Example: O'Neil becomes O''Neil. A null value is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**************************************************************************/
    /* FKEY COMMANDS                                                          */
    /**************************************************************************/
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super ("cmdFkeyBack", "FkeyBack", 
                "lblFkeyBack", '1');
        }

        @Override
        public void execute (IContainer _container)
            throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, MocaException
        {
            exitMenuGroup();
        }
    }

    /**************************************************************************/
    /* TIMER ACTIONS                                                          */
    /**************************************************************************/
    private class FormTimerActions extends ATimerAction
    {
        public FormTimerActions(int durSec, boolean actFlg)
        {
            super (durSec, actFlg);
        }

        /**
         * At depth 0 this backs out after the short timer. Deeper menus wait 7200 seconds, so this
         * rarely fires there.
         */
        public void onTimer(IForm _frm) throws Exception
        {
            //Back out again if we are at the main level menu.
            exitMenuGroup();
        }
    }

    /**************************************************************************/
    /* MENU OPTION FIELD ACTIONS                                              */
    /**************************************************************************/
    private class OptionActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;
            String userSelection = efOption.getText();

            for (MenuSlot slot : slots) {
                // The entry is compared with the displayed number text. On a later page "1"
                // selects Previous, and "0" selects Next on any page.
                if (CMtfUtil.verify(slot.efOptnum.getText(), userSelection) == 1) {
                    efExecNam.setText(slot.execName);
                    efExecParm.setText(slot.execParm);
                    efGrpDesc.setText(slot.efOptdsc.getText());
                    efOptTyp.setText(slot.optType);
                    efOptNam.setText(slot.optName);
                    
                    if (CMtfUtil.verify(slot.optType, OPT_TYPE_OPTION) == 1) {
                        //This is an option - we'll transfer control to that
                        //logic module.
                        //We'll use normal formback to go back following
                        //the option.
                        menuGroupStack.push(currentMenu);
                        newFrm = display.createFormLogic(slot.execName);
                        newFrm.run();
                        return true;
                    }
                    if (CMtfUtil.verify(slot.optType, OPT_TYPE_POINTER) == 1) {
                        //This is a pointer back to the previous menu.
                        //No change to the option stack.
                        newFrm = display.createFormLogic("TOOLS_MENU");
                        newFrm.run();
                        return true;
                    }
                    if (CMtfUtil.verify(slot.optType, OPT_TYPE_NEXT) == 1) {
                        //This is a pointer to the next menu.
                        //For the next menu, simply call TOOLS_MENU with
                        //accelerated starting option.
                        menuGroupStack.push(currentMenu);
                        MenuGroup newMenu = currentMenu.clone();
                        // The next page begins after the rows shown here: nine on the first page,
                        // eight on a page that also shows Previous. Example: a page starting at option
                        // 1 is followed by one starting at option 10.
                        newMenu.startingOption = newMenu.startingOption
                            + (currentMenu.startingOption == 1 ? 9 : 8);
                        menuGroupStack.push(newMenu);
                        newFrm = display.createFormLogic("TOOLS_MENU");
                        newFrm.run();
                        return true;
                    }
                    //If anything else up to this point, then this
                    //must be a menu group.  We push 2 elements onto the stack:
                    //    1) The current menu context.
                    //    2) New context
                    //  Then run the TOOLS_MENU routine to process the menu group.
                    //The menu group now becomes the current menu group.
                    menuGroupStack.push(currentMenu);
                    MenuGroup newMenu = currentMenu.clone();
                    // Depth drives the title count, the timer duration and how far exitMenuGroup
                    // pops.
                    newMenu.menuDepth = currentMenu.menuDepth + 1;
                    newMenu.groupDesc = slot.efOptdsc.getText();
                    newMenu.menuGroupName = slot.optName;
                    menuGroupStack.push(newMenu);
                    newFrm = display.createFormLogic("TOOLS_MENU");
                    newFrm.run();
                    return true;
                }
            }

            display.beep();
            frmMain.displayMessage(ERR_INV_OPTION);
            return true;
        }
    }

    /**************************************************************************/
    /* TOOLS MENU FORM ACTIONS                                                */
    /**************************************************************************/
    private class ToolsMenuActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            frmMain.clearForm();
            frmMain.displayMessage("stsLoadingMenus");
            // Must be set before the top-menu command below, which reads nav_bar_id back from this
            // field.
            efNavBarId.setText(MENU_ID);

            /* If Menu stack is empty, we need to go to the top of the per user
             * menu hierarchy, get the details into the currentMenu element.
             */
            if (menuGroupStack.empty()) {
                try {
                    rs = null;
                    retStatus = 0;
                    String cmd = String.format(
                        "get top menu where usr_id='%s' " + 
                        "  and locale_id='%s' and opt_typ='%s' " + 
                        "  and nav_bar_id='%s' ", 
                        quoteLiteral(display.getVariable(GLOBAL_USR_ID_VAR)), 
                        quoteLiteral(display.getVariable(GLOBAL_LOCALE_ID_VAR)), 
                        OPT_TYPE_OPTION, quoteLiteral(efNavBarId.getText()));
                        
                    rs = session.executeDSQL(cmd);
                                                                               
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                // Once the command has run, the status comes from CMtfUtil.getResults and rs is
                // re-read from the session's global results.
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0) {
                    /*
                     * The menus could not be loaded: show the error and
                     * hand over to the error logout form.
                     */
                    frmMain.promptMessageAnyKey("errLoadingMenus");
                    display.setVariable("ERROR_LOGOUT.errstr", 
                        session.getMlsCatalogEntry("errLoadingMenus"));
                    newFrm = display.createFormLogic("ERROR_LOGOUT");
                    newFrm.run();
                }
                //Initialize the current menu group.
                currentMenu = new MenuGroup();
                currentMenu.menuGroupName = CMtfUtil.getValue(rs, "mnu_grp");
                currentMenu.groupDesc = CMtfUtil.getValue(rs, "grp_desc");
                // An empty or missing description falls back to the group name, so the title is
                // not blank.
                if (currentMenu.groupDesc == null || currentMenu.groupDesc.length() == 0) {
                    currentMenu.groupDesc = currentMenu.menuGroupName;
                }
            }
            else {
                //We have one or more menu group entries recorded in the stack.
                //We'll want to pop the last menu group from the stack, but
                //we'll still need the next clone from the stack - if any.
                currentMenu = menuGroupStack.pop();
            }

            //Setup the form title.
            efTitle.setText(currentMenu.groupDesc);
            // The title count shows the depth, and 0 is the top menu.
            efTitleCnt.setText(Integer.toString(currentMenu.menuDepth));

            //Setup the menu slots.
            //Setup the DSQL to get the list of optiosn in this menu group.
            //Understand, this pulls all records for this group, even if they
            //are out of range of the group slots.  Because we want to set up
            //groups with NEXT/PREV pointers, we may have to handle cases where
            //there may not be a NEXT pointer.
            try {
                rs = null;
                retStatus = 0;
                String cmd = String.format(
                    "get addon_id catch(-1403)  | list mtf menu config " + 
                    "into :FORM "+
                    "   where usr_id = '%s' and locale_id = '%s' " +
                    "     and mnu_grp = '%s' and opt_typ = '%s' ",
                    quoteLiteral(display.getVariable(GLOBAL_USR_ID_VAR)), 
                    quoteLiteral(display.getVariable(GLOBAL_LOCALE_ID_VAR)), 
                    quoteLiteral(currentMenu.menuGroupName), OPT_TYPE_OPTION);
                rs = session.executeDSQL(cmd);
                
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if (retStatus != 0) {
                /*
                 * The menus could not be loaded: show the error and
                 * hand over to the error logout form.
                 */
                display.beep();
                frmMain.promptMessageAnyKey("errLoadingMenus");
                display.setVariable("ERROR_LOGOUT.errstr",
                    session.getMlsCatalogEntry("errLoadingMenus"));
                newFrm = display.createFormLogic("ERROR_LOGOUT");
                newFrm.run();
            }

            //optionCount counts the rows read so far; rows before the
            //starting option are skipped.  A PREV pointer takes the first
            //slot when the menu does not start at the first option.
            int optionSlot = 0;
            int optionCount = 0;
            int nextOptionDisplayNumber = 1;
            while (true) {
                // Cleared before each fetch so that a row without an option type is detected as
                // empty below.
                efOptTyp.setText("");
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                // A non-zero status from fetching ends the list, either at the last row or on a
                // failed command.
                if (retStatus != 0) {
                    break;
                }
                if (retStatus != 0) {
                    continue;
                }

                if (CMtfUtil.length(efOptTyp) == 0) {
                    // A row with no option type is treated as a menu group, and its group
                    // description is shown as the item text.
                    efOptTyp.setText("M");
                    efItmDesc.setText(efGrpDesc.getText());
                }

                optionCount++;
                //Continue looping until we get up to the starting option number.
                if (optionCount < currentMenu.startingOption) {
                    // Rows before startingOption are only counted. Example: with startingOption
                    // 10, rows 1 to 9 are skipped.
                    continue;
                }

                //We are in the range of options to process.
                //We'll line up to start putting data into form at
                //first row.
                if (currentMenu.startingOption != 1 
                        && optionSlot == 0) {
                    //Setup the PREV option for the first slot.
                    String lblNext = session.getMlsCatalogEntry("lblPrevious");
                    // Previous always takes number "1", so the real options on this page are
                    // numbered from "2".
                    slots[optionSlot].efOptnum.setText("1");
                    slots[optionSlot].efOptdsc.setText(lblNext);
                    slots[optionSlot].optType = OPT_TYPE_POINTER;
                    slots[optionSlot].optName = lblNext;
                    slots[optionSlot].execName = "Previous";
                    ++nextOptionDisplayNumber;
                    optionSlot++;
                }

                //If this is 10, then we'll handle this as next pointer.
                if (nextOptionDisplayNumber == MAX_OPTIONS) {
                    //Let's setup the next pointer here.
                    String lblNext = session.getMlsCatalogEntry("lblNext");
                    slots[optionSlot].efOptnum.setText("0");
                    slots[optionSlot].efOptdsc.setText(lblNext);
                    slots[optionSlot].optType = OPT_TYPE_NEXT;
                    slots[optionSlot].optName = lblNext;
                    slots[optionSlot].execName = "Next";
                    //This option is the last option in the group.
                    break;
                }

                //If we have slots to put this row into, let's do it!
                if (0 <= optionSlot && optionSlot < MAX_OPTIONS) {
                    slots[optionSlot].efOptnum.setText(Integer.toString(nextOptionDisplayNumber));
                    slots[optionSlot].efOptdsc.setText(efItmDesc.getText());
                    slots[optionSlot].optType = efOptTyp.getText();
                    slots[optionSlot].optName = efOptNam.getText();
                    slots[optionSlot].execName = efExecNam.getText();
                    slots[optionSlot].execParm = efExecParm.getText();
                    ++nextOptionDisplayNumber;
                    optionSlot++;
                    continue;
                }

            }

            // Bookmarks are kept only when the form before this one is GET_SERIAL_NUMBER.
            if (!display.getPreviousFormOnStack().getIdentifier()
                    .equals("GET_SERIAL_NUMBER"))
            {
                session.clearAllBookMarks();
            }


            frmMain.resetMessageLine();

            // The policy is read only while the short timer variable still holds "0".
            if (CMtfUtil.verify(
                    display.getVariable(DISP_POLICIES_VAR_SHORTTIMER), "0") == 1)
            {
                //Default the short timer before reading the policy.
                display.setVariable(
                    DISP_POLICIES_VAR_SHORTTIMER,
                    Integer.toString(MIN_TIMER_DURATION));
                try {
                    rs = null;
                    retStatus = 0;
                    String cmd = String.format(
                        "[select rtnum1 " +
                        "   from poldat_view " +
                        "  where polcod = '" + RFPOLCOD + "' " + 
                        "   and polvar = '" + POLVAR + "' " + 
                        "   and wh_id = '%s' " +
                        "    and polval = '%s' ]",
                        quoteLiteral(display.getVariable(GLOBAL_WH_ID_VAR)),
                        SHORTTIMER_POLVAL);
                    rs = session.executeDSQL(cmd);
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0) {
                    // Only the first returned row is used.
                    rs.next();
                    shorttimerPolicyValue = rs.getString(SHORTTIMER_RTNUM1);
                    rs = session.getGlobalMocaResults();
                }

                //Update display policies with latest short timer value.
                if (shorttimerPolicyValue != null && shorttimerPolicyValue.length() > 0) {
                    display.setVariable(
                        DISP_POLICIES_VAR_SHORTTIMER, shorttimerPolicyValue);
                }
            }

            // A non-numeric short timer value makes Integer.parseInt throw NumberFormatException.
            if (currentMenu.menuDepth == 0) {
                //This is main level menu.  Set timeout back to default.
                timerForm.setTimerDuration(
                    Integer.parseInt(
                        display.getVariable(DISP_POLICIES_VAR_SHORTTIMER)));
            }
            else {
                //Set timer duration to maximum.  Use the back fkey to back out.
                timerForm.setTimerDuration(
                    Integer.parseInt("7200"));
            }

            return true;
        }

        public boolean onFormExit(IForm _frm) throws Exception
        {
            return false;
        }
    }

    private class MenuGroup implements Cloneable
    {
        /**
         * startingOption is the 1-based row of the group's option list shown first. menuDepth is 0
         * for the top menu and grows by one per group entered.
         */
        public String menuGroupName;
        public String groupDesc;
        public int startingOption = 1;
        public int menuDepth = 0;
        
        @Override
        public MenuGroup clone() throws CloneNotSupportedException  {
            MenuGroup newInstance = null;
            
            try {
                // MenuGroup implements Cloneable, so super.clone() does not throw here. The copy
                // keeps name, description, startingOption and menuDepth.
                newInstance = (MenuGroup)super.clone();
            }
            catch (Exception  e) {
                log.error("Error cloning MenuGroup" + e);
            }
            
            return newInstance;
        }
    }

    //Content definitions
    private class MenuSlot
    {
        /**
         * Each slot pairs its two visible fields with the hidden values of the option shown in
         * them. optType is P for Previous, N for Next, or the row's own type.
         */
        public IEntryField efOptnum;
        public IEntryField efOptdsc;
        public String execParm;
        public String execName;
        public String optName;
        public String optType;
    }
    //Segments
    public   IWidgetActionValidator  actToolsMenu;
    public  IFormSegment segDef;

    public  IEntryField efExecNam;
    public  IEntryField efExecParm;
    public  IEntryField efGrpDesc;
    public  IEntryField efItmDesc;
    public  IEntryField efMnuGrp;
    public  IEntryField efNavBarId;
    public  IEntryField efOptNam;
    public  IEntryField efOptTyp;
    public  IEntryField efOption;
    public  IWidgetActionValidator  actOption;
    public  IEntryField efTitle;
    public  IEntryField efTitleCnt;

    public  Stack<MenuGroup> menuGroupStack;
    public  MenuGroup currentMenu;

    //Transaction Commands
    public ICommand cmdFkeyBack;
    //Timer Actions
    public ITimerAction timerForm;
    /**
     * Persists across form entries of this instance and is only overwritten by a non-empty policy
     * value.
     */
    private String shorttimerPolicyValue = "";

    protected MenuSlot[] slots;

    private static final int MIN_TIMER_DURATION = 30;
    /**
     * Ten slots, with the tenth reserved for Next once nine numbered entries are on screen.
     */
    private static final int MAX_OPTIONS = 10;

    private static final String MENU_ID = "MTF_TOOLS";
    private static final String RFPOLCOD = "RDTALLOPR";
    private static final String POLVAR = "MISCELLANEOUS";
    private static final String SHORTTIMER_POLVAL =
        "RF-SHORT-TIMER-LENGTH-IN-SECONDS";
    private static final String SHORTTIMER_RTNUM1 = "rtnum1";
    private static final String ERR_INV_OPTION = "errInvalidOption";
    private static final String OPT_TYPE_OPTION = "O";
    private static final String OPT_TYPE_POINTER = "P";
    private static final String OPT_TYPE_NEXT = "N";

    private static final String GLOBAL_USR_ID_VAR = "global.usr_id";
    private static final String GLOBAL_LOCALE_ID_VAR = "global.locale_id";
    private static final String GLOBAL_WH_ID_VAR = "global.wh_id";
    private static final String DISP_POLICIES_VAR_SHORTTIMER =
        "INIT_POLICIES.shorttimer";

    private static final Logger log = Logger.getLogger(ToolsMenu.class);
}

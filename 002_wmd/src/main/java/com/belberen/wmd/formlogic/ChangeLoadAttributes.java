/*
 * Lets the user enter a load number, shows that load's five attribute flags as Y or N, and saves
 * the edited flags back. The entry fields live in instance fields shared by the inner handler
 * classes. On form entry, the attribute fields enabled by policy are shown and stacked on
 * consecutive rows. Leaving the load number field runs "list load attributes" and fills the flags.
 * Form exit sends "change load attributes" and then starts a fresh copy of this form for the next
 * load. The back key clears every field and leaves the form.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.mtf.terminal.presentation.AWidget;
import com.belberen.mtf.terminal.presentation.CLabel;

public class ChangeLoadAttributes
    extends AFormLogic
{
    public ChangeLoadAttributes(IDisplay _display) throws Exception
    {
        super(_display);

        // The form name is also the prefix of the tags that clearField and getEntryField use
        // later, such as "CHANGE_LOAD_ATTRIBUTES.load_attr3_flg", so the two must stay in step.
        frmMain = display.createForm("CHANGE_LOAD_ATTRIBUTES");

        actChangeLoadAttributes = new ChangeLoadAttributesActions();
        frmMain.addWidgetAction(actChangeLoadAttributes);

        segDef = frmMain.createSegment("segDef", false);

        efLodnum = segDef.createEntryField("lodnum",
            "Lbllodnum");
        efLodnum.setVisible(true);
        efLodnum.setEnabled(true);
        efLodnum.setEntryRequired(true);
        // The exit handler on this field runs the lookup that fills the five attribute fields.
        actLodnum = new LodnumActions();
        efLodnum.addWidgetAction(actLodnum);

        // Every attribute field starts hidden and disabled. onFormEntry turns on only those the
        // policies enable, and its row layout finds fields by their enabled state.
        efLoadAttribute1 = segDef.createEntryField("load_attr1_flg",
            "Lblload_attr1_flg");
        efLoadAttribute1.setVisible(false);
        efLoadAttribute1.setEnabled(false);
        efLoadAttribute2 = segDef.createEntryField("load_attr2_flg",
            "Lblload_attr2_flg");
        efLoadAttribute2.setVisible(false);
        efLoadAttribute2.setEnabled(false);
        efLoadAttribute3 = segDef.createEntryField("load_attr3_flg",
            "Lblload_attr3_flg");
        efLoadAttribute3.setVisible(false);
        efLoadAttribute3.setEnabled(false);
        efLoadAttribute4 = segDef.createEntryField("load_attr4_flg",
            "Lblload_attr4_flg");
        efLoadAttribute4.setVisible(false);
        efLoadAttribute4.setEnabled(false);
        efLoadAttribute5 = segDef.createEntryField("load_attr5_flg",
            "Lblload_attr5_flg");
        efLoadAttribute5.setVisible(false);
        efLoadAttribute5.setEnabled(false);

        frmMain.setTitle("ttlChangeLoadAttributes");

        // do not allow for cancel
        frmMain.unbind(frmMain.getCancelCommand());

        // add the 'fkey_back' menu command
        cmdFkeyBack = new FkeyBackCommand();
        // The command is hidden from the menu but bound to the back function key, so only that key
        // fires it.
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    public void run()
        throws XInvalidState,
        XInvalidRequest,
        XInvalidArg,
        XFailedRequest,
        XFormAlreadyOnStack
    {
        frmMain.interact();
    }

    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1'); //$NON-NLS-1$
        }

        public void execute(IContainer _container)
            throws XFormAlreadyOnStack
        {
            // Fields are cleared by their form-qualified tags before formBack, so the next visit
            // starts blank.
            display.clearField("CHANGE_LOAD_ATTRIBUTES.lodnum");
            display.clearField("CHANGE_LOAD_ATTRIBUTES.load_attr1_flg");
            display.clearField("CHANGE_LOAD_ATTRIBUTES.load_attr2_flg");
            display.clearField("CHANGE_LOAD_ATTRIBUTES.load_attr3_flg");
            display.clearField("CHANGE_LOAD_ATTRIBUTES.load_attr4_flg");
            display.clearField("CHANGE_LOAD_ATTRIBUTES.load_attr5_flg");
            frmMain.formBack();
        }
    }

    private class LodnumActions
        extends CWidgetActionAdapter
    {
        public LodnumActions()
        {
        }

        /**
         * Returns false only when the lookup raises a MOCA error. A lookup that succeeds with no
         * rows returns true and leaves the attribute fields as they were.
         */
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {
            // rs starts as the session's global results and is replaced only when the command
            // succeeds.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            String buffer = "";

            try
            {
                // The load number is quoted through escapeLiteral, so a value like AB'C goes into
                // the command as 'AB''C'.
                buffer =
                    "list load attributes " +
                    " where lodnum = '" + escapeLiteral(efLodnum.getText()) + "'";
                rs = session.executeCommand(buffer);
            }
            catch (MocaException ex)
            {
                retStatus = ex.getErrorCode();
            }

            // Any nonzero error code, whatever its cause, gives the same beep and "stsNoRecsMatch"
            // prompt.
            if (!(retStatus == 0))
            {
                display.beep();
                frmMain.promptMessageAnyKey("stsNoRecsMatch");
                return false;
            }

            // Only the first row is read. All five fields are set to N first, so any flag value
            // other than 1, such as 0 or 2, shows as N.
            if (rs.hasNext())
            {
                rs.next();
                efLoadAttribute1.setText("N");
                efLoadAttribute2.setText("N");
                efLoadAttribute3.setText("N");
                efLoadAttribute4.setText("N");
                efLoadAttribute5.setText("N");
                if (rs.getInt("load_attr1_flg") == 1)
                {
                    efLoadAttribute1.setText("Y");
                }
                if (rs.getInt("load_attr2_flg") == 1)
                {
                    efLoadAttribute2.setText("Y");
                }
                if (rs.getInt("load_attr3_flg") == 1)
                {
                    efLoadAttribute3.setText("Y");
                }
                if (rs.getInt("load_attr4_flg") == 1)
                {
                    efLoadAttribute4.setText("Y");
                }
                if (rs.getInt("load_attr5_flg") == 1)
                {
                    efLoadAttribute5.setText("Y");
                }
            }
            return true;
        }
    }

    private class ChangeLoadAttributesActions
        extends CWidgetActionAdapter
    {
        public ChangeLoadAttributesActions()
        {
        }

        /**
         * Each policy variable must be present, because its value is compared with equals("1").
         * Each field whose policy is "1" is enabled, shown and counted in countOfAttr.
         */
        public boolean onFormEntry(IForm _frm)
            throws Exception
        {
            // rowAttr is the first screen row for attribute fields. j is the next attribute number
            // to scan, and it keeps its value across passes of the loop below.
            int countOfAttr = 0, rowAttr = 3, j = 1;
            String tag;
            IEntryField ef = null;

            if (display.getVariable("INIT_POLICIES.load_attribute1_enabled").equals("1"))
            {
                countOfAttr++;
                efLoadAttribute1.setEnabled(true);
                efLoadAttribute1.setVisible(true);
            }

            if (display.getVariable("INIT_POLICIES.load_attribute2_enabled").equals("1"))
            {
                countOfAttr++;
                efLoadAttribute2.setEnabled(true);
                efLoadAttribute2.setVisible(true);
            }

            if (display.getVariable("INIT_POLICIES.load_attribute3_enabled").equals("1"))
            {
                countOfAttr++;
                efLoadAttribute3.setEnabled(true);
                efLoadAttribute3.setVisible(true);
            }

            if (display.getVariable("INIT_POLICIES.load_attribute4_enabled").equals("1"))
            {
                countOfAttr++;
                efLoadAttribute4.setEnabled(true);
                efLoadAttribute4.setVisible(true);
            }

            if (display.getVariable("INIT_POLICIES.load_attribute5_enabled").equals("1"))
            {
                countOfAttr++;
                efLoadAttribute5.setEnabled(true);
                efLoadAttribute5.setVisible(true);
            }

            // Each pass moves j forward to the next enabled field and puts that field on the next
            // row. If only attributes 2 and 5 are enabled, the first pass scans j=1,2, places
            // field 2 on row 3 and leaves j=3. The second pass scans 3,4,5 and places field 5 on
            // row 4. Because j is never reset, no field is placed twice.
            for (int i=1;i<=countOfAttr;i++)
            {
                while (j <= 5)
                {
                    tag = "CHANGE_LOAD_ATTRIBUTES.load_attr" + j + "_flg";
                    ef = display.getEntryField(tag);
                    if (ef.isEnabled())
                    {
                        j++;
                        break;
                    }
                    else j++;
                }
                // The label is given the same row as its field so the two stay side by side.
                CLabel label = (CLabel) ef.getAssociatedLabel();
                label.setRow(rowAttr);
                ((AWidget) ef).setRow(rowAttr);
                rowAttr++;
            }

            // The form is cleared after the layout so it opens with empty values.
            frmMain.clearForm();

            return true;
        }

        /**
         * decode turns the text 'Y' into 1 and anything else into 0. A hidden field holding "N",
         * or blank because no lookup ran, is therefore saved as 0.
         */
        public boolean onFormExit(IForm _frm)
            throws Exception
        {
            AFormLogic newFrm = null;
            String buffer = "";

            try
            {
                buffer =
                    "change load attributes " +
                    " where lodnum = '" + escapeLiteral(efLodnum.getText()) + "'" +
                    "   and load_attr1_flg = decode('" + escapeLiteral(efLoadAttribute1.getText()) + "', 'Y', 1, 0) " +
                    "   and load_attr2_flg = decode('" + escapeLiteral(efLoadAttribute2.getText()) + "', 'Y', 1, 0) " +
                    "   and load_attr3_flg = decode('" + escapeLiteral(efLoadAttribute3.getText()) + "', 'Y', 1, 0) " +
                    "   and load_attr4_flg = decode('" + escapeLiteral(efLoadAttribute4.getText()) + "', 'Y', 1, 0) " +
                    "   and load_attr5_flg = decode('" + escapeLiteral(efLoadAttribute5.getText()) + "', 'Y', 1, 0) ";
                session.executeCommand(buffer);
            }
            catch (MocaException ex)
            {
                // On failure the error is shown and false is returned, and no new form is started.
                frmMain.displayErrorMessage();
                return false;
            }

            frmMain.promptMessageAnyKey("stsRecModified");
            
            // A new instance of this same form is created and run inside this exit handler so
            // another load can be entered. Its interaction finishes before this method returns
            // true.
            newFrm = display.createFormLogic("CHANGE_LOAD_ATTRIBUTES");
            newFrm.run();
            return true;
        }
    }

    /**
     * Doubles each single quote, so O'Neil becomes O''Neil. String.valueOf turns a null value into
     * the text "null".
     */
    private static String escapeLiteral(String value)
    {
        return String.valueOf(value).replace("'", "''");
    }

    public IFormSegment segDef;
    public IEntryField efLodnum;
    public IEntryField efLoadAttribute1;
    public IEntryField efLoadAttribute2;
    public IEntryField efLoadAttribute3;
    public IEntryField efLoadAttribute4;
    public IEntryField efLoadAttribute5;

    public IWidgetActionValidator actChangeLoadAttributes;
    public IWidgetActionValidator actLodnum;

    public ICommand cmdFkeyBack;
}

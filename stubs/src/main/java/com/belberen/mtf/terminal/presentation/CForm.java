// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.terminal.presentation;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import com.belberen.moca.MocaException;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.ATimerAction;
import com.belberen.mtf.foundation.presentation.CWidgetEvent;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IVirtualKey;
import com.belberen.mtf.foundation.presentation.IWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.mtf.terminal.RfTerminal;

/**
 * A terminal form. interact() pushes it on the form stack and runs passes: onFormEntry (false
 * leaves the form), then each enabled, visible field in tab order (onFieldEntry: a field it disables or
 * hides is passed; one input line,
 * the required check, onFieldChange, onFieldExit: false asks the field again), then onFormExit
 * (true leaves the form, false asks the fields again). formBack/formReturn leave the form at once:
 * the rest of the running action does not run; CMtfUtil.reenter(id) leaves it as well and starts a new pass with onFormEntry. While it waits
 * for a line, an enabled timer fires when its duration (seconds; 0 = at once) runs out.
 */
public class CForm implements IForm {
    private static final Logger log = Logger.getLogger(CForm.class);

    private enum Outcome { DONE, REENTER, FINISHED }

    private final RfTerminal terminal;
    private final String identifier;
    private String title = "";
    private final List<CFormSegment> segments = new ArrayList<CFormSegment>();
    private final List<IWidgetActionValidator> actions = new ArrayList<IWidgetActionValidator>();
    private final List<ITimerAction> timers = new ArrayList<ITimerAction>();
    private final List<ICommand> commands = new ArrayList<ICommand>();
    private final ICommand cancelCmd, helpCmd, lookupCmd, nextNumCmd, refreshCmd, toolsCmd;
    private int tabCount;
    private boolean done;
    private boolean complete;
    private boolean reenter;
    private AInteractiveWidget current;

    public CForm(RfTerminal terminal, String identifier) {
        this.terminal = terminal;
        this.identifier = identifier;
        bind(new StdCommand("CMD_ACCEPT", "lblAccept", "ACCEPT"));
        cancelCmd = new StdCommand("CMD_CANCEL", "lblCancel", "ESC");
        bind(cancelCmd);
        cancelCmd.bind(MtfConstants.VK_FKEY_BACK);
        helpCmd = new StdCommand("CMD_ASSIST", "lblHelp", "HELP");
        bind(helpCmd);
        bind(new StdCommand("cmdFkeyShowkeys", "lblShowKeys", "KEYS"));
        bind(new StdCommand("cmdFkeyClrfld", "lblClearField", "CLR"));
        bind(new StdCommand("cmdFkeyAbout", "lblAbout", "ABOUT"));
        toolsCmd = new StdCommand("cmdFkeyTools", "lblTools", "TOOLS");
        bind(toolsCmd);
        lookupCmd = new StdCommand("cmdFkeyLookup", "lblLookup", "LOOKUP");
        bind(lookupCmd);
        nextNumCmd = new StdCommand("cmdFkeyNextNum", "lblNextNum", "NEXTNUM");
        bind(nextNumCmd);
        refreshCmd = new StdCommand("cmdFkeyRefresh", "lblRefresh", "REFRESH");
        bind(refreshCmd);
    }

    /** The framework's own commands, each on a key typed by its name (ESC, HELP, CLR, ...). */
    private class StdCommand extends ACommand {
        private static final long serialVersionUID = 1L;

        StdCommand(String id, String label, final String key) {
            super(id, id, label, (char) 0);
            bind(new IVirtualKey() {
                public String getName() {
                    return key;
                }
            });
        }

        public void execute(IContainer _container) throws ClassNotFoundException, XFormAlreadyOnStack,
                XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
            String id = getCommandId();
            if (id.equals("CMD_ACCEPT")) {
                complete = true;
            } else if (id.equals("CMD_CANCEL")) {
                formBack();
            } else if (id.equals("CMD_ASSIST") || id.equals("cmdFkeyShowkeys")) {
                terminal.println(keysLine());
            } else if (id.equals("cmdFkeyClrfld")) {
                if (current != null) {
                    current.clear();
                }
            } else if (id.equals("cmdFkeyAbout")) {
                terminal.createFormLogic("ABOUT").run();
            } else if (id.equals("cmdFkeyTools")) {
                terminal.createFormLogic("TOOLS_MENU").run();
            } else if (id.equals("cmdFkeyRefresh")) {
                reenter = true;
            }
            // lookup and next number have no lists or number ranges in this stand-in
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getUniqueId() {
        return identifier;
    }

    public IDisplay getDisplay() {
        return terminal;
    }

    int nextTabIndex() {
        return tabCount++;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public IFormSegment createSegment(String id, boolean hidden) {
        CFormSegment seg = new CFormSegment(this, id, hidden);
        segments.add(seg);
        return seg;
    }

    public List<IWidget> getLstOfWidgets() {
        List<IWidget> all = new ArrayList<IWidget>();
        for (CFormSegment seg : segments) {
            all.addAll(seg.getLstOfWidgets());
        }
        return all;
    }

    private List<AInteractiveWidget> fields() {
        List<AInteractiveWidget> list = new ArrayList<AInteractiveWidget>();
        for (CFormSegment seg : segments) {
            if (seg.isVisible()) {
                for (IWidget w : seg.getLstOfWidgets()) {
                    if (w instanceof AInteractiveWidget) {
                        list.add((AInteractiveWidget) w);
                    }
                }
            }
        }
        return list;
    }

    public void refresh() {
    }

    public void addWidgetAction(IWidgetActionValidator action) {
        actions.add(action);
    }

    public void addTimerAction(ITimerAction timer) {
        timers.add(timer);
    }

    public void bind(ICommand cmd) {
        commands.remove(cmd);
        commands.add(cmd);
    }

    public void unbind(ICommand cmd) {
        commands.remove(cmd);
    }

    public List<ICommand> getCommands() {
        return new ArrayList<ICommand>(commands);
    }

    public ICommand getCancelCommand() {
        return cancelCmd;
    }

    public ICommand getHelpCommand() {
        return helpCmd;
    }

    public ICommand getLookupCommand() {
        return lookupCmd;
    }

    public ICommand getNextNumberCommand() {
        return nextNumCmd;
    }

    public ICommand getRefreshCommand() {
        return refreshCmd;
    }

    public ICommand getToolsCommand() {
        return toolsCmd;
    }

    /** Goes on to onFormExit once the running action returns. */
    public void setInteractionComplete(boolean complete, boolean validate) {
        this.complete = complete;
    }

    public void formBack() throws XFormAlreadyOnStack {
        done = true;
        if (terminal.getFormOnStack(identifier) == this) {
            throw new Leave(this);
        }
    }

    public void formReturn() throws XFormAlreadyOnStack {
        done = true;
        if (terminal.getFormOnStack(identifier) == this) {
            throw new Leave(this);
        }
    }

    /** Unwinds the running action of the form that is left (an Error, so no screen's catch takes it). */
    private static class Leave extends Error {
        private static final long serialVersionUID = 1L;
        private final CForm form;

        Leave(CForm form) {
            super(null, null, false, false);
            this.form = form;
        }
    }

    /** A new pass with onFormEntry at once (CMtfUtil.reenter): the rest of the running action does not run. */
    public void reenter() {
        reenter = true;
        if (terminal.getFormOnStack(identifier) == this) {
            throw new Leave(this);
        }
    }

    public void clearForm() {
        for (AInteractiveWidget w : fieldsOfAllSegments()) {
            w.clear();
        }
    }

    private List<AInteractiveWidget> fieldsOfAllSegments() {
        List<AInteractiveWidget> list = new ArrayList<AInteractiveWidget>();
        for (IWidget w : getLstOfWidgets()) {
            if (w instanceof AInteractiveWidget) {
                list.add((AInteractiveWidget) w);
            }
        }
        return list;
    }

    // ---- messages and prompts

    public void displayMessage(String msgId) {
        terminal.println("  " + terminal.text(msgId));
    }

    public void displayErrorMessage() {
        displayErrorMessage(terminal.getSession().getGlobalMocaException());
    }

    /** Shows the error (its "err<code>" text, else its message) until a key is pressed. */
    public void displayErrorMessage(MocaException e) {
        if (e == null) {
            terminal.println("  ERROR [any key]");
        } else {
            String id = "err" + e.getErrorCode();
            String text = terminal.text(id);
            terminal.println("  ERROR " + e.getErrorCode() + ": " + (text.equals(id) ? e.getMessage() : text) + " [any key]");
        }
        terminal.readLine();
    }

    public void clearMessageLineText() {
    }

    public void resetMessageLine() {
    }

    public void promptMessageAnyKey(String msgId) {
        terminal.println("  " + terminal.text(msgId) + " [any key]");
        terminal.readLine();
    }

    /** Parameters "NAME=value|NAME=value" replace ^NAME^ in the text. */
    public void promptMessageWParms(String msgId, String parms) {
        terminal.println("  " + withParms(terminal.text(msgId), parms) + " [any key]");
        terminal.readLine();
    }

    private static String withParms(String text, String parms) {
        if (parms != null) {
            for (String p : parms.split("\\|")) {
                int eq = p.indexOf('=');
                if (eq > 0) {
                    text = text.replaceAll("(?i)\\^" + java.util.regex.Pattern.quote(p.substring(0, eq).trim()) + "\\^",
                            java.util.regex.Matcher.quoteReplacement(p.substring(eq + 1).trim()));
                }
            }
        }
        return text;
    }

    /** As promptMessageYN, with parameters as promptMessageWParms. */
    public int promptMessageYNWParms(String msgId, String parms) {
        return ask(withParms(terminal.text(msgId), parms), "Y|N").equals("Y") ? 1 : 0;
    }

    /** 1 for Y, 0 for N; asks until one of them is given. */
    public int promptMessageYN(String msgId) {
        return promptMessage(msgId, "Y|N").equals("Y") ? 1 : 0;
    }

    /** One of the options "A|B|C", asked until given; also kept as global variable promptresult. */
    public String promptMessage(String msgId, String options) {
        return ask(terminal.text(msgId), options);
    }

    private String ask(String text, String options) {
        String[] opts = options.split("\\|");
        while (true) {
            terminal.println("  " + text + " (" + options + ")");
            String line = terminal.readLine().trim();
            for (String o : opts) {
                if (o.equalsIgnoreCase(line)) {
                    terminal.getSession().setGlobalVar("promptresult", o);
                    return o;
                }
            }
        }
    }

    // ---- the interaction

    public void interact() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
        if (terminal.getFormOnStack(identifier) != null) {
            // unwind to the form of the same id, which enters again with its own logic
            throw new XFormAlreadyOnStack(identifier, MtfConstants.EFlow.EXECUTE_FORM);
        }
        runOnStack();
    }

    /** Runs the form on the stack; a form of its id opened above it unwinds to it and it enters again. */
    private void runOnStack() throws XFormAlreadyOnStack {
        terminal.push(this);
        try {
            while (true) {
                try {
                    runPasses();
                    return;
                } catch (XFormAlreadyOnStack x) {
                    if (!identifier.equals(x.getFormId())) {
                        throw x;
                    }
                }
            }
        } finally {
            terminal.pop(this);
        }
    }

    private void runPasses() throws XFormAlreadyOnStack {
        boolean entry = true;
        while (true) {
            done = false;
            reenter = false;
            if (entry) {
                complete = false;
                boolean ok = true;
                for (IWidgetActionValidator a : actions) {
                    ok = call(() -> a.onFormEntry(this)) && ok;
                    if (done || reenter) {
                        break;
                    }
                }
                if (done) {
                    return;
                }
                if (reenter) {
                    continue;
                }
                if (!ok) {
                    return;
                }
            }
            entry = false;
            Outcome o = fieldLoop();
            if (o == Outcome.DONE) {
                return;
            }
            if (o == Outcome.REENTER) {
                entry = true;
                continue;
            }
            boolean ok = true;
            for (IWidgetActionValidator a : actions) {
                ok = call(() -> a.onFormExit(this)) && ok;
                if (done || reenter) {
                    break;
                }
            }
            if (done) {
                return;
            }
            if (reenter) {
                entry = true;
                continue;
            }
            if (ok) {
                return;
            }
            complete = false;
        }
    }

    private Outcome check() {
        return done ? Outcome.DONE : reenter ? Outcome.REENTER : complete ? Outcome.FINISHED : null;
    }

    private Outcome fieldLoop() throws XFormAlreadyOnStack {
        int idx = 0;
        int entered = -1;
        boolean askedAny = false;
        while (true) {
            List<AInteractiveWidget> fields = fields();
            for (int i = 0; i < fields.size(); i++) {
                if (fields.get(i).takeFocus()) {
                    idx = i;
                    entered = -1;
                }
            }
            if (complete) {
                return Outcome.FINISHED;
            }
            if (idx >= fields.size()) {
                if (!askedAny) {
                    // nothing to enter: wait for a line that accepts the form or presses a key
                    current = null;
                    terminal.show(this, null);
                    String line = readInput();
                    if (line != null && !handleSpecial(line, null)) {
                        return Outcome.FINISHED;
                    }
                    Outcome o = check();
                    if (o != null) {
                        return o;
                    }
                    continue;
                }
                return Outcome.FINISHED;
            }
            AInteractiveWidget w = fields.get(idx);
            if (!w.isEnabled() || !w.isVisible()) {
                idx++;
                continue;
            }
            current = w;
            if (entered != idx) {
                entered = idx;
                boolean ok = true;
                for (IWidgetActionValidator a : new ArrayList<IWidgetActionValidator>(w.getWidgetActions())) {
                    ok = call(() -> a.onFieldEntry(w)) && ok;
                }
                Outcome o = check();
                if (o != null) {
                    return o;
                }
                if (!ok || !w.isEnabled() || !w.isVisible()) {
                    idx++;
                    continue;
                }
            }
            terminal.show(this, w);
            String line = readInput();
            askedAny = true;
            if (line == null || handleSpecial(line, w)) {
                Outcome o = check();
                if (o != null) {
                    return o;
                }
                continue;
            }
            String old = w.getText();
            if (w instanceof CTextSelection) {
                if (!line.trim().isEmpty()) {
                    try {
                        ((CTextSelection) w).selectItem(Integer.parseInt(line.trim()) - 1);
                    } catch (NumberFormatException e) {
                        terminal.println("  ?");
                        continue;
                    }
                } else if (((CTextSelection) w).getSelectedIndex() < 0) {
                    ((CTextSelection) w).selectItem(0);
                }
            } else if (!line.isEmpty()) {
                w.setText(line);
            }
            if (w.isEntryRequired() && w.getText().isEmpty()) {
                terminal.println("  " + terminal.text("errEntryRequired"));
                continue;
            }
            if (!w.getText().equals(old)) {
                boolean ok = true;
                for (IWidgetActionValidator a : new ArrayList<IWidgetActionValidator>(w.getWidgetActions())) {
                    ok = call(() -> a.onFieldChange(w, old, w.getText())) && ok;
                }
                Outcome o = check();
                if (o != null) {
                    return o;
                }
                if (!ok) {
                    continue;
                }
            }
            boolean ok = true;
            for (IWidgetActionValidator a : new ArrayList<IWidgetActionValidator>(w.getWidgetActions())) {
                ok = call(() -> a.onFieldExit(w)) && ok;
                if (!ok || check() != null) {
                    break;
                }
            }
            Outcome o = check();
            if (o != null && o != Outcome.FINISHED) {
                return o;
            }
            if (!ok) {
                continue;
            }
            idx++;
        }
    }

    /**
     * The next input line; null when an enabled timer ran out first (a duration of 0 runs out at
     * once) and was fired.
     */
    private String readInput() throws XFormAlreadyOnStack {
        ATimerAction next = null;
        for (ITimerAction t : timers) {
            if (t instanceof ATimerAction && ((ATimerAction) t).isEnabled()
                    && (next == null || ((ATimerAction) t).getDuration() < next.getDuration())) {
                next = (ATimerAction) t;
            }
        }
        String line = null;
        if (next == null || next.getDuration() > 0) {
            line = terminal.readLine(next == null ? -1 : next.getDuration() * 1000);
        }
        if (line == null) {
            fire(next);
        }
        return line;
    }

    private void fire(ITimerAction t) throws XFormAlreadyOnStack {
        call(() -> {
            t.onTimer(this);
            return true;
        });
    }

    /**
     * A key line (F1.., ESC, HELP, ...) runs its command; TIMER fires the enabled timers; UP/DOWN
     * scroll a selection. True when the line was one of them.
     */
    private boolean handleSpecial(String line, AInteractiveWidget w) throws XFormAlreadyOnStack {
        String l = line.trim();
        if (l.equalsIgnoreCase("TIMER")) {
            for (ITimerAction t : new ArrayList<ITimerAction>(timers)) {
                if (!(t instanceof ATimerAction) || ((ATimerAction) t).isEnabled()) {
                    fire(t);
                    if (check() != null) {
                        break;
                    }
                }
            }
            return true;
        }
        if (w instanceof CTextSelection && (l.equalsIgnoreCase("UP") || l.equalsIgnoreCase("DOWN"))) {
            CTextSelection ts = (CTextSelection) w;
            boolean up = l.equalsIgnoreCase("UP");
            ts.selectItem(Math.max(0, ts.getSelectedIndex() + (up ? -1 : 1)));
            CWidgetEvent ev = new CWidgetEvent(up ? "scrollUp" : "scrollDown");
            for (IWidgetActionValidator a : new ArrayList<IWidgetActionValidator>(w.getWidgetActions())) {
                call(() -> a.onProcessEvent(w, ev));
            }
            return true;
        }
        ICommand cmd = commandFor(l);
        if (cmd == null) {
            if (l.matches("(?i)F[0-9]+")) {
                terminal.beep();
                terminal.println("  " + l.toUpperCase() + " ?");
                return true;
            }
            return false;
        }
        if (!cmd.isEnabled()) {
            terminal.beep();
            return true;
        }
        call(() -> {
            cmd.execute(this);
            return true;
        });
        return true;
    }

    /** The command bound to the key typed: the last one bound, an enabled one first when two share the key. */
    private ICommand commandFor(String line) {
        ICommand found = null;
        for (int i = commands.size() - 1; i >= 0; i--) {
            ICommand c = commands.get(i);
            if (c instanceof ACommand && ((ACommand) c).getKey() != null
                    && ((ACommand) c).getKey().getName().equalsIgnoreCase(line)) {
                if (c.isEnabled()) {
                    return c;
                }
                found = found == null ? c : found;
            }
        }
        return found;
    }

    /** The visible, enabled commands with a key, as "F1 Back  F6 Done". */
    public String keysLine() {
        StringBuilder sb = new StringBuilder();
        for (ICommand c : commands) {
            if (c instanceof ACommand && c.isEnabled() && ((ACommand) c).isVisible()
                    && ((ACommand) c).getKey() != null && ((ACommand) c).getKey().getName().matches("F[0-9]+")) {
                sb.append(sb.length() > 0 ? "  " : "").append(((ACommand) c).getKey().getName()).append(' ')
                        .append(terminal.text(((ACommand) c).getLabel()));
            }
        }
        return sb.toString();
    }

    private interface Action {
        boolean run() throws Exception;
    }

    /** Runs a widget action or command; an error is shown and counts as false. */
    private boolean call(Action action) throws XFormAlreadyOnStack {
        try {
            return action.run();
        } catch (Leave l) {
            if (l.form != this) {
                throw l;
            }
            return false;
        } catch (XFormAlreadyOnStack x) {
            throw x;
        } catch (Exception e) {
            log.error("form " + identifier + ": " + e, e);
            terminal.println("  ERROR: " + e);
            return false;
        }
    }
}

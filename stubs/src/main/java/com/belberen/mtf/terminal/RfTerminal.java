// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.terminal;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

import com.belberen.moca.MocaException;
import com.belberen.mtf.MtfConstants.EFlow;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IWidget;
import com.belberen.mtf.session.CFrameworkSession;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.mtf.terminal.presentation.AInteractiveWidget;
import com.belberen.mtf.terminal.presentation.CEntryField;
import com.belberen.mtf.terminal.presentation.CForm;
import com.belberen.mtf.terminal.presentation.CStaticText;
import com.belberen.mtf.terminal.presentation.CTextSelection;

/**
 * The RF terminal as a text terminal on standard input and output, and its start.
 * Forms come from forms.def on the class path (FORM_ID | form logic class), then from
 * product-forms.def (stand-ins of the product's own screens that project screens open). Variables: "FORM.field"
 * (an entry field's text) and "global.x" (the session's global variable X).
 * Input: one line per field; "F1".."F9" press a key; an empty line keeps the field's text; at the
 * end of input the terminal stops.
 *
 * Start: RfTerminal [FORM_ID [FORM.field=value ...]]. Without an argument it opens LOGIN_FORM; with one it
 * signs in as setting wmd.user (default SUPER), sets the values given (those a product screen hands on) and
 * opens that form. Settings: wmd.devcod (default RDT001), wmd.wh_id, wmd.locale (default US_ENGLISH); the
 * database is the command server's (wmd.jdbc.url).
 */
public class RfTerminal implements IDisplay {
    private static final Logger log = Logger.getLogger(RfTerminal.class);
    public static final String LOGIN_FORM = "LOGIN_FORM";
    private static final int WIDTH = 20;
    private static final int HEIGHT = 16;
    private static RfTerminal current;

    /** Thrown when input ends; an Error so that the screens' catch (Exception) lets it pass. */
    private static class EndOfInput extends Error {
        private static final long serialVersionUID = 1L;
    }

    private static final Object EOF = new Object();
    private final BufferedReader in;
    private final BlockingQueue<Object> lines = new LinkedBlockingQueue<Object>();
    private Thread reader;
    private boolean ended;
    private final PrintStream out;
    private final ByteArrayOutputStream buffer;
    private final CFrameworkSession session;
    private final Map<String, String> vars = new HashMap<String, String>();
    private final Map<String, CEntryField> fields = new HashMap<String, CEntryField>();
    /** States ("FORM.field visible", "enabled", "required") a caller set on a field of a form not built yet. */
    private final Map<String, Consumer<CEntryField>> states = new HashMap<String, Consumer<CEntryField>>();
    private final List<CForm> stack = new ArrayList<CForm>();
    private final Map<String, AFormLogic> logics = new HashMap<String, AFormLogic>();
    private Map<String, String> formClasses;
    private String lastFormId = "";

    public RfTerminal(InputStream in, PrintStream out) {
        this(in, out, null);
    }

    /** A terminal for tests: the given text is its input (lines), its output is kept for runForm. */
    public RfTerminal(String input) {
        this(new ByteArrayOutputStream(), input);
    }

    private RfTerminal(ByteArrayOutputStream buf, String input) {
        this(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)), new PrintStream(buf, true), buf);
    }

    private RfTerminal(InputStream in, PrintStream out, ByteArrayOutputStream buffer) {
        this.in = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        this.out = out;
        this.buffer = buffer;
        this.session = new CFrameworkSession(this);
        current = this;
        session.setGlobalVar("DEVCOD", System.getProperty("wmd.devcod", "RDT001"));
        session.setGlobalVar("LOCALE_ID", System.getProperty("wmd.locale", "US_ENGLISH"));
        session.setGlobalVar("TERMINAL_TYPE", "handheld");
        session.setGlobalVar("DISPLAY_WIDTH", String.valueOf(WIDTH));
        if (System.getProperty("wmd.wh_id") != null) {
            session.setGlobalVar("WH_ID", System.getProperty("wmd.wh_id"));
        }
    }

    /** The terminal made last (the one CMtfUtil's static helpers act on). */
    public static RfTerminal current() {
        return current;
    }

    public static void main(String[] args) {
        new RfTerminal(System.in, System.out).start(args.length > 0 ? args[0] : LOGIN_FORM,
                args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length) : new String[0]);
        System.exit(0);
    }

    /** Runs formId on a new terminal with the given input lines; returns all it printed. */
    public static String run(String formId, String input) {
        return new RfTerminal(input).runForm(formId);
    }

    /** Runs formId on this test terminal (made with RfTerminal(String)); returns all it printed. */
    public String runForm(String formId) {
        start(formId);
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Opens LOGIN_FORM; any other form is opened signed in as wmd.user, after the login form's
     * logic is made (not run) so that the session holds what it puts there. Each "FORM.field=value"
     * of handed is set first: the values a product screen that opens formId hands on (or sets on it); the
     * FORM of the first, its opener when another form, is put on the stack below it.
     */
    public void start(String formId, String... handed) {
        try {
            if (!LOGIN_FORM.equals(formId)) {
                createFormLogic(LOGIN_FORM);
                session.doLogin(System.getProperty("wmd.user", "SUPER"), "");
                // what the login screen holds after a sign-in (ABOUT and CHANGE_PASSWORD_FORM read it)
                setVariable("LOGIN_FORM.usr_id", session.getGlobalVar("USR_ID"));
            }
            for (String v : handed) {
                setVariable(v.substring(0, Math.max(v.indexOf('='), 0)), v.substring(v.indexOf('=') + 1));
            }
            String opener = handed.length > 0 && handed[0].indexOf('.') > 0 ? handed[0].substring(0, handed[0].indexOf('.')) : formId;
            if (!opener.equals(formId) && !isGlobal(handed[0])) {
                // the form of the first value opened this one: it is shown below it, the last form before it
                push((CForm) createForm(opener));
            }
            try {
                createFormLogic(formId).run();
            } catch (XFormAlreadyOnStack x) {
                if (!x.getFormId().equals(opener) || getFormOnStack(opener) == null) {
                    throw x;
                }
                // the form went to its opener, which enters again
                pop((CForm) getFormOnStack(opener));
                createFormLogic(opener).run();
            }
        } catch (EndOfInput e) {
            println("-- end of input");
        } catch (Exception e) {
            log.error("terminal stopped: " + e, e);
            println("-- stopped: " + e);
        }
        out.flush();
    }

    // ---- input and output used by the forms

    public void println(String text) {
        out.println(text);
    }

    /** The next input line (echoed); ends the terminal at the end of input. */
    public String readLine() {
        return readLine(-1);
    }

    /** As readLine, but null when timeoutMillis (0 or more) pass before a line comes. */
    public String readLine(long timeoutMillis) {
        if (reader == null) {
            reader = new Thread(() -> {
                try {
                    for (String l = in.readLine(); l != null; l = in.readLine()) {
                        lines.add(l);
                    }
                } catch (IOException e) {
                    log.error("input: " + e, e);
                }
                lines.add(EOF);
            }, "rf-terminal-input");
            reader.setDaemon(true);
            reader.start();
        }
        Object line;
        try {
            line = ended ? EOF : timeoutMillis < 0 ? lines.take() : lines.poll(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            line = EOF;
        }
        if (line == null) {
            return null;
        }
        if (line == EOF) {
            ended = true;
            throw new EndOfInput();
        }
        out.println("< " + line);
        return (String) line;
    }

    /** A message id's text (les_mls_cat), or the id itself. */
    public String text(String mlsId) {
        return mlsId == null ? "" : session.getMlsCatalogEntry(mlsId);
    }

    /** Prints the form: title, visible widgets with labels and text, keys; then the asked field. */
    public void show(CForm form, AInteractiveWidget asked) {
        out.println("=== " + text(form.getTitle()) + " [" + form.getIdentifier() + "]");
        for (IWidget w : form.getLstOfWidgets()) {
            if (!w.isVisible()) {
                continue;
            }
            if (w instanceof CStaticText) {
                out.println("  " + text(((CStaticText) w).getText()));
            } else if (w instanceof CEntryField) {
                CEntryField ef = (CEntryField) w;
                String lbl = ef.getAssociatedLabel().getText() == null ? ef.getIdentifier() : text(ef.getAssociatedLabel().getText());
                out.println((w == asked ? "> " : "  ") + lbl + ": " + ef.getText());
            } else if (w instanceof CTextSelection) {
                CTextSelection ts = (CTextSelection) w;
                for (int i = 0; i < ts.getItems().size(); i++) {
                    out.println((i == ts.getSelectedIndex() ? "* " : "  ") + (i + 1) + " " + ts.getDisplayString(i));
                }
            }
        }
        String keys = form.keysLine();
        if (keys.length() > 0) {
            out.println("  [" + keys + "]");
        }
    }

    // ---- the form stack

    /** A form shows: the one shown until now becomes the last form. */
    public void push(CForm form) {
        if (!stack.isEmpty()) {
            lastFormId = stack.get(stack.size() - 1).getIdentifier();
        }
        stack.add(form);
        // its fields are the ones their names give again (pop let them go)
        for (IWidget w : form.getLstOfWidgets()) {
            if (w instanceof CEntryField) {
                registerField((CEntryField) w);
            }
        }
    }

    /** A form leaves: it becomes the last form. */
    public void pop(CForm form) {
        if (stack.remove(form)) {
            lastFormId = form.getIdentifier();
            // a form left is built anew when it opens again: until then its fields are those of a form not built
            fields.values().removeIf(f -> f.getUniqueId().startsWith(form.getIdentifier() + "."));
        }
    }

    public String getLastFormId() {
        return lastFormId;
    }

    /** CMtfUtil.reenter: the form of that id on the stack enters again. */
    public void reenter(String formId) {
        CForm f = (CForm) getFormOnStack(formId);
        if (f != null) {
            f.reenter();
        }
    }

    public void registerField(CEntryField ef) {
        fields.put(ef.getUniqueId(), ef);
    }

    // ---- IDisplay

    public IFrameworkSession getSession() {
        return session;
    }

    public IFrameworkSession getFrameworkSession() {
        return session;
    }

    public IForm createForm(String id) {
        return new CForm(this, id);
    }

    public AFormLogic createFormLogic(String id) throws ClassNotFoundException, XFormAlreadyOnStack,
            XInvalidArg, XFailedRequest, MocaException {
        return createFormLogic(id, EFlow.EXECUTE_FORM);
    }

    /**
     * Builds the form logic class registered for id through its (IDisplay) constructor. An id
     * not in the registry is XInvalidArg; a class that isn't there, ClassNotFoundException.
     */
    public AFormLogic createFormLogic(String id, EFlow flow) throws ClassNotFoundException, XFormAlreadyOnStack,
            XInvalidArg, XFailedRequest, MocaException {
        if (id == null || id.isEmpty()) {
            // no form named (a next/previous form variable never set): going on goes back from the current form
            return new AFormLogic(this) {
                public void run() throws XFormAlreadyOnStack {
                    getCurrentFormOnStack().formBack();
                }
            };
        }
        String cls = formClasses().get(id);
        if (cls == null) {
            throw new XInvalidArg("unknown form " + id);
        }
        if (flow == EFlow.SHOW_FORM && getFormOnStack(id) != null && logics.get(id) != null
                && getCurrentFormOnStack() != getFormOnStack(id)) {
            // showing a form that is on the stack goes back to it: the form above it is left, its running action goes on
            return new AFormLogic(this) {
                public void run() throws XFormAlreadyOnStack {
                    getCurrentFormOnStack().formBack();
                }
            };
        }
        if (getFormOnStack(id) != null && logics.get(id) != null) {
            // as the host's, a form logic on the stack is not built again: its fields keep their values
            return logics.get(id);
        }
        // values its caller handed the form (ID.x) before it is built stay over its constructor's defaults
        Map<String, String> handed = new HashMap<String, String>();
        for (Map.Entry<String, String> v : vars.entrySet()) {
            if (v.getKey().startsWith(id + ".") && !v.getValue().isEmpty()) {
                handed.put(v.getKey(), v.getValue());
            }
        }
        try {
            Class<?> k = Class.forName(cls);
            AFormLogic logic;
            try {
                // a stand-in of product-forms.def serves several ids: it is told its id
                logic = (AFormLogic) k.getConstructor(IDisplay.class, String.class).newInstance(this, id);
            } catch (NoSuchMethodException e) {
                Constructor<?> c = k.getConstructor(IDisplay.class);
                logic = (AFormLogic) c.newInstance(this);
            }
            logics.put(id, logic);
            vars.putAll(handed);
            // so do the states its caller set on its fields before (getEntryField), then they are forgotten
            // (a product screen stand-in has no such fields)
            for (String s : new ArrayList<String>(states.keySet())) {
                if (s.startsWith(id + ".")) {
                    CEntryField f = fields.get(s.substring(0, s.indexOf(' ')));
                    Consumer<CEntryField> state = states.remove(s);
                    if (f != null) {
                        state.accept(f);
                    }
                }
            }
            return logic;
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof XFormAlreadyOnStack) {
                throw (XFormAlreadyOnStack) t;
            }
            if (t instanceof MocaException) {
                throw (MocaException) t;
            }
            if (t instanceof XFailedRequest) {
                throw (XFailedRequest) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            XFailedRequest x = new XFailedRequest("form " + id + ": " + t);
            x.initCause(t);
            throw x;
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            XFailedRequest x = new XFailedRequest("form " + id + ": " + e);
            x.initCause(e);
            throw x;
        }
    }

    /** True when id is a form of forms.def or product-forms.def. */
    public boolean isRegistered(String id) {
        return formClasses().containsKey(id);
    }

    /** The form variables "formId.x" set until now, by name x. */
    public Map<String, String> formVariables(String formId) {
        Map<String, String> m = new TreeMap<String, String>();
        for (Map.Entry<String, String> e : vars.entrySet()) {
            if (e.getKey().startsWith(formId + ".")) {
                m.put(e.getKey().substring(formId.length() + 1), e.getValue());
            }
        }
        return m;
    }

    /** The project's forms (forms.def), then the stand-ins of the product's own screens (product-forms.def). */
    private Map<String, String> formClasses() {
        if (formClasses == null) {
            formClasses = new HashMap<String, String>();
            try {
                for (String file : new String[] {"forms.def", "product-forms.def"}) {
                    Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(file);
                    while (urls.hasMoreElements()) {
                        try (InputStream s = urls.nextElement().openStream()) {
                            BufferedReader r = new BufferedReader(new InputStreamReader(s, StandardCharsets.UTF_8));
                            for (String line = r.readLine(); line != null; line = r.readLine()) {
                                String[] p = line.split("\\|");
                                if (!line.trim().startsWith("#") && p.length == 2) {
                                    formClasses.putIfAbsent(p[0].trim(), p[1].trim());
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                log.error("forms.def: " + e, e);
            }
        }
        return formClasses;
    }

    public IForm getCurrentFormOnStack() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public IForm getPreviousFormOnStack() {
        return stack.size() < 2 ? null : stack.get(stack.size() - 2);
    }

    public IForm getFormOnStack(String id) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).getIdentifier().equals(id)) {
                return stack.get(i);
            }
        }
        return null;
    }

    /**
     * The field FORM.field (a bare name: of the form on top); a form not made yet gets a field on that variable, outside any form shown, whose
     * visible, enabled and required states set are kept for the form's own field when it is built.
     */
    public IEntryField getEntryField(String name) {
        name = qualify(name);
        CEntryField ef = fields.get(name);
        if (ef == null && name.indexOf('.') > 0) {
            String form = name.substring(0, name.indexOf('.'));
            ef = new CEntryField(new CForm(this, form).createSegment("segDef", false), form,
                    name.substring(form.length() + 1), null, 0) {
                public void setVisible(boolean visible) {
                    super.setVisible(visible);
                    states.put(getUniqueId() + " visible", f -> f.setVisible(visible));
                }

                public void setEnabled(boolean enabled) {
                    super.setEnabled(enabled);
                    states.put(getUniqueId() + " enabled", f -> f.setEnabled(enabled));
                }

                public void setEntryRequired(boolean required) {
                    super.setEntryRequired(required);
                    states.put(getUniqueId() + " required", f -> f.setEntryRequired(required));
                }
            };
            registerField(ef);
        }
        return ef;
    }

    /** "global.x" is the session's global variable X; anything else a form variable; unset is "". */
    public String getVariable(String name) {
        name = qualify(name);
        String v = isGlobal(name) ? session.getGlobalVar(name.substring(7)) : vars.get(name);
        return v == null ? "" : v;
    }

    /** A bare field name ("ctncod") is a field of the form on top of the stack. */
    private String qualify(String name) {
        if (name.indexOf('.') >= 0 || stack.isEmpty()) {
            return name;
        }
        return stack.get(stack.size() - 1).getIdentifier() + "." + name;
    }

    public void setVariable(String name, String value) {
        name = qualify(name);
        if (isGlobal(name)) {
            session.setGlobalVar(name.substring(7), value == null ? "" : value);
        } else {
            vars.put(name, value == null ? "" : value);
        }
    }

    private static boolean isGlobal(String name) {
        return name.regionMatches(true, 0, "global.", 0, 7);
    }

    public void clearField(String name) {
        setVariable(name, "");
    }

    public void beep() {
        out.print('\007');
    }

    public int getHeight() {
        return HEIGHT;
    }

    public int getWidth() {
        return WIDTH;
    }
}

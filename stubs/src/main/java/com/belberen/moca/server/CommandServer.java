// Plain stand-in for the command server that cannot be had.
package com.belberen.moca.server;

import com.belberen.moca.AsynchronousExecutor;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaServerHook;
import com.belberen.moca.exceptions.UnexpectedException;
import com.belberen.moca.util.MocaUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

/**
 * The server: starts once per JVM on first use. It creates the database from the setting
 * wmd.jdbc.url, runs every schema.sql on the classpath, reads every commands.def and
 * stub-commands.def, initializes the component libraries and makes the server hooks. Each
 * thread gets its own context (and database connection), signed in as the user of the setting
 * wmd.user (default SUPER) with the locale wmd.locale (default US_ENGLISH) and, when set, the
 * warehouse wmd.wh_id.
 * <p>
 * A command name resolves to a commands.def entry (a method of a component class), then a
 * script of stub-commands.def, then a built-in; anything else is "command not found" (501).
 * ^name skips the commands.def entry. A stub-commands.def line "name | after | script" is the
 * host's part of a commands.def command: it runs on each row that the component gives back.
 */
public final class CommandServer {

    public static final int COMMAND_NOT_FOUND = 501;
    // NON_KEYWORDS: the given SQL names a column "value" (device_context, alloc_rule_dtl)
    public static final String DEFAULT_URL = "jdbc:h2:mem:wmd;MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE,ROW";

    /**
     * The calling thread's context.
     */
    public static MocaContext currentContext() {
        ServerContext ctx = CONTEXT.get();
        if (ctx == null) {
            ctx = get().newContext();
            CONTEXT.set(ctx);
        }
        return ctx;
    }

    /**
     * Runs work on a pool; each pool thread has its own context, committed after a task that
     * succeeds and rolled back after one that fails.
     */
    public static AsynchronousExecutor asyncExecutor() {
        get();
        return ASYNC;
    }

    private static synchronized CommandServer get() {
        if (_instance == null) {
            CommandServer server = new CommandServer();
            server.createSchema();
            server.readDefinitions();
            _instance = server;
            server.startLibraries();
        }
        return _instance;
    }

    private CommandServer() {
        String url = System.getProperty("wmd.jdbc.url", DEFAULT_URL);
        // the server closes the database itself when the JVM stops, after the hooks (H2 would close it at once)
        url = url.toUpperCase().contains("DB_CLOSE_ON_EXIT") ? url : url + ";DB_CLOSE_ON_EXIT=FALSE";
        // H2 hands a session's repeated query its cached last result while no table changed since; an insert
        // counts as the change, its commit does not, so a row another connection commits after the query
        // had run (asynchronous work) would stay unseen: the session keeps no queries
        _url = url.toUpperCase().contains("QUERY_CACHE_SIZE") ? url : url + ";QUERY_CACHE_SIZE=0";
    }

    private ServerContext newContext() {
        try {
            Connection conn = DriverManager.getConnection(_url);
            conn.setAutoCommit(false);
            ServerContext ctx = new ServerContext(this, conn);
            // a session of the user, locale and warehouse of the settings, as the terminal's sign-in
            ctx.setSystemVariable("usr_id", System.getProperty("wmd.user", "SUPER"));
            ctx.setSystemVariable("locale_id", System.getProperty("wmd.locale", "US_ENGLISH"));
            if (System.getProperty("wmd.wh_id") != null) {
                ctx.setSystemVariable("wh_id", System.getProperty("wmd.wh_id"));
            }
            return ctx;
        }
        catch (SQLException e) {
            throw new IllegalStateException("Cannot connect to " + _url, e);
        }
    }

    // ---------------------------------------------------------------- start

    /**
     * Runs each statement of each schema.sql; a statement that fails (a table that is there
     * already) is skipped. This first connection stays open while the JVM runs.
     */
    private void createSchema() {
        try {
            _keepAlive = DriverManager.getConnection(_url);
            _keepAlive.setAutoCommit(true);
            List<String> texts = resources("schema.sql");
            // then the product's baseline rows (baseline-data.sql), each inserted when it isn't there
            texts.addAll(resources("baseline-data.sql"));
            // the views come after every table and column (a view over t.* shows the columns t has when it is made)
            List<String> views = new ArrayList<String>();
            for (String text : texts) {
                for (String sql : text.split(";\\s*(\\r?\\n|$)")) {
                    if (sql.trim().isEmpty()) {
                        continue;
                    }
                    if (sql.replaceAll("(?m)^\\s*--.*$", "").trim().toLowerCase().startsWith("create view")) {
                        views.add(sql);
                        continue;
                    }
                    runSchemaStatement(sql);
                }
            }
            for (String sql : views) {
                runSchemaStatement(sql);
            }
        }
        catch (SQLException | IOException e) {
            throw new IllegalStateException("Cannot create the database " + _url, e);
        }
    }

    /** Runs one schema statement; one that fails (a table that is there already) is skipped. */
    private void runSchemaStatement(String sql) {
        try (Statement st = _keepAlive.createStatement()) {
            st.execute(sql);
        }
        catch (SQLException e) {
            LOG.debug("Schema statement skipped: " + e.getMessage());
        }
    }

    private void readDefinitions() {
        try {
            for (String text : resources("commands.def")) {
                for (String line : lines(text)) {
                    String[] f = line.split("\\|", 3);
                    String name = f[0].trim().toLowerCase();
                    if (name.equals("library") && f.length == 2) {
                        _libraries.add(f[1].trim());
                    }
                    else if (name.equals("hook") && f.length == 2) {
                        _hooks.add(f[1].trim());
                    }
                    else if (f.length >= 2 && !_commands.containsKey(name)) {
                        _commands.put(name, new JavaCommand(f[1].trim(), f.length > 2 ? f[2] : ""));
                    }
                }
            }
            for (String text : resources("stub-commands.def")) {
                for (String line : lines(text)) {
                    String[] f = line.split("\\|", 3);
                    String name = f[0].trim().toLowerCase();
                    if (f.length == 3 && f[1].trim().equals("after") && !_after.containsKey(name)) {
                        _after.put(name, f[2].trim());
                    }
                    else if (f.length == 3 && !_scripts.containsKey(name)) {
                        _scripts.put(name, f[2].trim());
                    }
                }
            }
        }
        catch (IOException e) {
            throw new IllegalStateException("Cannot read the command definitions", e);
        }
    }

    /**
     * Initializes each component library and makes each hook; hooks are told (onRestart) when
     * the server stops with the JVM, and then the database is closed, once.
     */
    private void startLibraries() {
        for (String cls : _libraries) {
            try {
                Object lib = loadClass(cls).getConstructor().newInstance();
                lib.getClass().getMethod("initialize").invoke(lib);
            }
            catch (ReflectiveOperationException | LinkageError e) {
                LOG.warn("Library " + cls + " not started: " + e);
            }
        }
        final List<MocaServerHook> hooks = new ArrayList<MocaServerHook>();
        for (String cls : _hooks) {
            try {
                Class<?> c = loadClass(cls);
                try {
                    hooks.add((MocaServerHook) c.getConstructor().newInstance());
                }
                catch (NoSuchMethodException e) {
                    // A hook made with a context, as the commands are.
                    hooks.add((MocaServerHook) c.getConstructor(MocaContext.class).newInstance(newContext()));
                }
            }
            catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
                LOG.warn("Hook " + cls + " not made: " + e);
            }
        }
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                for (MocaServerHook hook : hooks) {
                    try {
                        hook.onRestart(true);
                    }
                    catch (RuntimeException | LinkageError e) {
                        LOG.debug("Hook " + hook.getClass().getName() + " failed on stop: " + e);
                    }
                }
                try (Statement st = _keepAlive.createStatement()) {
                    st.execute("SHUTDOWN");
                }
                catch (SQLException e) {
                    LOG.debug("Database not closed on stop: " + e.getMessage());
                }
            }
        });
    }

    // ---------------------------------------------------------------- resolution

    MocaResults run(ServerContext ctx, String name, boolean caret) throws MocaException {
        JavaCommand java = caret ? null : _commands.get(name);
        if (java != null) {
            MocaResults res = java.invoke(ctx);
            String after = _after.get(name);
            if (after != null && res != null) {
                // the host's part of the command, run on each row the component gives back
                Nodes.Node node = CommandParser.parse(after);
                for (res.reset(); res.next();) {
                    Map<String, Object> row = new HashMap<String, Object>();
                    for (int i = 0; i < res.getColumnCount(); i++) {
                        row.put(res.getColumnName(i).toLowerCase(), res.getValue(i));
                    }
                    ctx.push(row, null);
                    try {
                        node.run(ctx);
                    }
                    finally {
                        ctx.pop();
                    }
                }
                res.reset();
            }
            return res;
        }
        String script = _scripts.get(name);
        if (script != null) {
            return CommandParser.parse(script).run(ctx);
        }
        if (ServerContext.isBuiltin(name)) {
            return ctx.builtin(name);
        }
        throw new MocaException(COMMAND_NOT_FOUND, "Command not found: " + name);
    }

    /**
     * A commands.def entry: class.method and the argument names in the method's order (after a
     * leading MocaContext). Arguments are taken from the stack by name and converted to the
     * parameter types; one not there passes null (0 or false for a primitive).
     */
    private final class JavaCommand {
        JavaCommand(String target, String argNames) {
            int dot = target.lastIndexOf('.');
            _class = target.substring(0, dot);
            _method = target.substring(dot + 1);
            for (String a : argNames.split(",")) {
                if (!a.trim().isEmpty()) {
                    _args.add(a.trim().toLowerCase());
                }
            }
        }

        MocaResults invoke(ServerContext ctx) throws MocaException {
            Method m;
            Object target;
            try {
                Class<?> cls = loadClass(_class);
                m = method(cls);
                target = java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null
                    : ctx.component(cls);
            }
            catch (InvocationTargetException e) {
                throw failure(e.getCause());
            }
            catch (ReflectiveOperationException | LinkageError e) {
                throw new MocaException(COMMAND_NOT_FOUND, "Command not found: " + _class + "."
                    + _method + " (" + e + ")");
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            int a = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == MocaContext.class) {
                    values[i] = ctx;
                }
                else {
                    values[i] = convert(a < _args.size() ? ctx.lookup(_args.get(a)) : null, types[i]);
                    a++;
                }
            }
            try {
                Object res = m.invoke(target, values);
                if (res instanceof MocaResults || res == null) {
                    return (MocaResults) res;
                }
                // a simple value (boolean, int, long, ...) is published as a one-row result
                com.belberen.moca.SimpleResults one = new com.belberen.moca.SimpleResults();
                one.addColumn("result", com.belberen.moca.MocaType.forValue(res));
                one.addRow();
                one.setValue("result", res);
                return one;
            }
            catch (InvocationTargetException e) {
                throw failure(e.getCause());
            }
            catch (IllegalAccessException e) {
                throw new UnexpectedException(e);
            }
        }

        private Method method(Class<?> cls) throws NoSuchMethodException {
            Method found = null;
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(_method)) {
                    int n = m.getParameterCount();
                    boolean ctx = n > 0 && m.getParameterTypes()[0] == MocaContext.class;
                    if (n - (ctx ? 1 : 0) == _args.size()) {
                        return m;
                    }
                    found = m;
                }
            }
            if (found == null) {
                throw new NoSuchMethodException(_method);
            }
            return found;
        }

        private final String _class;
        private final String _method;
        private final List<String> _args = new ArrayList<String>();
    }

    private static MocaException failure(Throwable t) {
        if (t instanceof MocaException) {
            return (MocaException) t;
        }
        if (t instanceof com.belberen.moca.MocaRuntimeException) {
            com.belberen.moca.MocaRuntimeException r = (com.belberen.moca.MocaRuntimeException) t;
            return new MocaException(r.getErrorCode(), r.getMessage(), r);
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new UnexpectedException(t);
    }

    /**
     * A stack value as the parameter type wants it.
     */
    static Object convert(Object v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        boolean empty = Nodes.isNull(v);
        if (type == String.class) {
            return v == null ? null : Nodes.text(v);
        }
        if (type == Date.class) {
            return empty ? null : MocaUtils.parseDate(Nodes.text(v));
        }
        if (type == boolean.class || type == Boolean.class) {
            if (empty) {
                return type == boolean.class ? Boolean.FALSE : null;
            }
            String s = Nodes.text(v).trim();
            BigDecimal n = Nodes.number(v);
            return n != null ? n.signum() != 0 : s.equalsIgnoreCase("true") || s.equalsIgnoreCase("y");
        }
        BigDecimal n = empty ? null : Nodes.number(v);
        if (type == int.class || type == Integer.class) {
            return n == null ? (type == int.class ? (Object) 0 : null) : n.intValue();
        }
        if (type == long.class || type == Long.class) {
            return n == null ? (type == long.class ? (Object) 0L : null) : n.longValue();
        }
        if (type == double.class || type == Double.class) {
            return n == null ? (type == double.class ? (Object) 0.0 : null) : n.doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return n == null ? (type == float.class ? (Object) 0f : null) : n.floatValue();
        }
        if (type == short.class || type == Short.class) {
            return n == null ? (type == short.class ? (Object) (short) 0 : null) : n.shortValue();
        }
        if (type == BigDecimal.class) {
            return n;
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static Class<?> loadClass(String name) throws ClassNotFoundException {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return Class.forName(name, true, cl != null ? cl : CommandServer.class.getClassLoader());
    }

    private static List<String> resources(String name) throws IOException {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        Enumeration<URL> urls = (cl != null ? cl : CommandServer.class.getClassLoader())
            .getResources(name);
        List<String> texts = new ArrayList<String>();
        while (urls.hasMoreElements()) {
            StringBuilder sb = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    urls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    sb.append(line).append('\n');
                }
            }
            texts.add(sb.toString());
        }
        return texts;
    }

    /**
     * The definitions of a .def file: blank lines and # comments dropped, a line that starts
     * with whitespace continued onto the one before.
     */
    private static List<String> lines(String text) {
        List<String> out = new ArrayList<String>();
        for (String line : text.split("\r?\n")) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            if (Character.isWhitespace(line.charAt(0)) && !out.isEmpty()) {
                out.set(out.size() - 1, out.get(out.size() - 1) + "\n" + line);
            }
            else {
                out.add(line);
            }
        }
        return out;
    }

    private static final AsynchronousExecutor ASYNC = new AsynchronousExecutor() {
        @Override
        public <V> Future<V> executeAsynchronously(final Callable<V> callable) {
            return POOL.submit(new Callable<V>() {
                @Override
                public V call() throws Exception {
                    MocaContext ctx = currentContext();
                    try {
                        V v = callable.call();
                        ctx.commit();
                        return v;
                    }
                    catch (Exception e) {
                        ctx.rollback();
                        throw e;
                    }
                }
            });
        }
    };

    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "moca-async");
        t.setDaemon(true);
        return t;
    });

    private static final ThreadLocal<ServerContext> CONTEXT = new ThreadLocal<ServerContext>();
    private static final Logger LOG = Logger.getLogger(CommandServer.class);
    private static CommandServer _instance;

    private final String _url;
    private Connection _keepAlive;
    private final Map<String, JavaCommand> _commands = new HashMap<String, JavaCommand>();
    private final Map<String, String> _scripts = new HashMap<String, String>();
    private final Map<String, String> _after = new HashMap<String, String>();
    private final List<String> _libraries = new ArrayList<String>();
    private final List<String> _hooks = new ArrayList<String>();
}

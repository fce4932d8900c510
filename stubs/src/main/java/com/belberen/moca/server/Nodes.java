// Plain stand-in for the command server that cannot be had.
package com.belberen.moca.server;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.RowIterator;
import com.belberen.moca.SimpleResults;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The parsed command language and how each part runs on a context.
 */
final class Nodes {
    private Nodes() {
    }

    interface Node {
        MocaResults run(ServerContext ctx) throws MocaException;
    }

    interface Expr {
        Object eval(ServerContext ctx) throws MocaException;
    }

    /** a ; b : each in turn, the result of the last. */
    static final class Sequence implements Node {
        Sequence(List<Node> list) {
            _list = list;
        }

        @Override
        public MocaResults run(ServerContext ctx) throws MocaException {
            MocaResults res = null;
            for (Node n : _list) {
                res = n.run(ctx);
            }
            return res;
        }

        private final List<Node> _list;
    }

    /** a &amp; b : both, their rows together. */
    static final class Both implements Node {
        Both(Node left, Node right) {
            _left = left;
            _right = right;
        }

        @Override
        public MocaResults run(ServerContext ctx) throws MocaException {
            MocaResults left = _left.run(ctx);
            return merge(merge(null, left), _right.run(ctx));
        }

        private final Node _left;
        private final Node _right;
    }

    /**
     * a | b : b once per row of a, with that row's columns on the stack; b once when a gives
     * no result set; not at all when a gives an empty one.
     */
    static final class Pipe implements Node {
        Pipe(Node left, Node right) {
            _left = left;
            _right = right;
        }

        @Override
        public MocaResults run(ServerContext ctx) throws MocaException {
            MocaResults left = _left.run(ctx);
            // a caught error (status set) runs the right side once, even if it left empty columns
            if (left == null || left.getColumnCount() == 0 || (left.getRowCount() == 0 && ctx.getStatus() != 0)) {
                return _right.run(ctx);
            }
            if (left.getRowCount() == 0) {
                return left;
            }
            SimpleResults all = null;
            for (RowIterator row = left.getRows(); row.next();) {
                Map<String, Object> values = new LinkedHashMap<String, Object>();
                for (int i = 0; i < left.getColumnCount(); i++) {
                    values.put(left.getColumnName(i).toLowerCase(), row.getValue(i));
                }
                ctx.push(values, null);
                try {
                    all = merge(all, _right.run(ctx));
                }
                finally {
                    ctx.pop();
                }
            }
            return all;
        }

        private final Node _left;
        private final Node _right;
    }

    /** { ... } */
    static final class Block implements Node {
        Block(Node body) {
            _body = body;
        }

        @Override
        public MocaResults run(ServerContext ctx) throws MocaException {
            return _body.run(ctx);
        }

        private final Node _body;
    }

    /** [ sql ] */
    static final class Sql implements Node {
        Sql(String sql) {
            _sql = sql;
        }

        @Override
        public MocaResults run(ServerContext ctx) throws MocaException {
            MocaResults res = ctx.runSql(_sql, null);
            ctx.setStatus(0);
            return res;
        }

        private final String _sql;
    }

    /** if (cond) a else b */
    static final class If implements Node {
        If(Expr cond, Node then, Node otherwise) {
            _cond = cond;
            _then = then;
            _otherwise = otherwise;
        }

        @Override
        public MocaResults run(ServerContext ctx) throws MocaException {
            if (truth(_cond.eval(ctx))) {
                return _then.run(ctx);
            }
            return _otherwise == null ? null : _otherwise.run(ctx);
        }

        private final Expr _cond;
        private final Node _then;
        private final Node _otherwise;
    }

    /**
     * a catch (codes) : an error with one of the codes (any error for @?) is taken as the status
     * (@?) and the results it carries; others go on.
     */
    static final class Catch implements Node {
        Catch(Node body, List<Expr> codes) {
            _body = body;
            _codes = codes;
        }

        @Override
        public MocaResults run(ServerContext ctx) throws MocaException {
            try {
                return _body.run(ctx);
            }
            catch (MocaException e) {
                boolean caught = false;
                for (Expr code : _codes) {
                    if (code instanceof Var && ((Var) code)._kind == Var.STATUS) {
                        caught = true;
                    }
                    else {
                        Object c = code.eval(ctx);
                        caught |= c != null && number(c) != null
                            && number(c).intValue() == e.getErrorCode();
                    }
                }
                if (!caught) {
                    throw e;
                }
                ctx.setStatus(e.getErrorCode());
                return e.getResults();
            }
        }

        private final Node _body;
        private final List<Expr> _codes;
    }

    /** a &gt;&gt; res : keeps a's result set in the stack variable res; publishes nothing. */
    static final class Redirect implements Node {
        Redirect(Node body, String name) {
            _body = body;
            _name = name;
        }

        @Override
        public MocaResults run(ServerContext ctx) throws MocaException {
            MocaResults res = _body.run(ctx);
            ctx.setVariable(_name, res == null ? new SimpleResults() : res);
            return null;
        }

        private final Node _body;
        private final String _name;
    }

    /** remote (host) a : the stand-in is the one server, so a runs here. */
    static final class Remote implements Node {
        /**
         * The host expression is neither stored nor evaluated in this stub, so an error it would
         * raise never happens and the body always runs on the local context.
         */
        Remote(Expr host, Node body) {
            _body = body;
        }

        @Override
        public MocaResults run(ServerContext ctx) throws MocaException {
            return _body.run(ctx);
        }

        private final Node _body;
    }

    /** [^]name where args */
    static final class Command implements Node {
        Command(String name, boolean caret, List<Arg> args) {
            _name = name;
            _caret = caret;
            _args = args;
        }

        @Override
        public MocaResults run(ServerContext ctx) throws MocaException {
            MocaResults res = ctx.runCommand(_name, _caret, _args);
            ctx.setStatus(0);
            return res;
        }

        final String _name;
        final boolean _caret;
        final List<Arg> _args;
    }

    /** One where-clause argument of a command. */
    static final class Arg {
        static final int VALUE = 0;
        static final int ALL = 1;
        static final int IF_PRESENT = 2;
        static final int RAW = 3;

        Arg(int kind, String name, String op, Expr value) {
            _kind = kind;
            _name = name;
            _op = op;
            _value = value;
        }

        final int _kind;
        final String _name;
        final String _op;
        final Expr _value;
    }

    // ---------------------------------------------------------------- expressions

    static final class Literal implements Expr {
        Literal(Object value) {
            _value = value;
        }

        @Override
        public Object eval(ServerContext ctx) {
            return _value;
        }

        private final Object _value;
    }

    static final class Var implements Expr {
        static final int STACK = 0;
        static final int SYSTEM = 1;
        static final int STATUS = 2;

        Var(int kind, String name) {
            _kind = kind;
            _name = name;
        }

        @Override
        public Object eval(ServerContext ctx) {
            switch (_kind) {
                case SYSTEM:
                    return ctx.getSystemVariable(_name);
                case STATUS:
                    return ctx.getStatus();
                default:
                    return ctx.lookup(_name);
            }
        }

        private final int _kind;
        private final String _name;
    }

    static final class Call implements Expr {
        Call(String name, List<Expr> args) {
            _name = name;
            _args = args;
        }

        @Override
        public Object eval(ServerContext ctx) throws MocaException {
            if (_name.equals("nvl") && _args.size() == 2) {
                Object v = _args.get(0).eval(ctx);
                return isNull(v) ? _args.get(1).eval(ctx) : v;
            }
            if (_name.equals("rowcount") && _args.size() == 1) {
                Object v = _args.get(0).eval(ctx);
                return v instanceof MocaResults ? ((MocaResults) v).getRowCount() : 0;
            }
            if (_name.equals("decode") && _args.size() >= 3) {
                Object v = _args.get(0).eval(ctx);
                int i = 1;
                for (; i + 1 < _args.size(); i += 2) {
                    if (compare(v, _args.get(i).eval(ctx)) == 0) {
                        return _args.get(i + 1).eval(ctx);
                    }
                }
                return i < _args.size() ? _args.get(i).eval(ctx) : null;
            }
            throw new MocaException(CommandParser.SYNTAX_ERROR, "Unknown function: " + _name);
        }

        private final String _name;
        private final List<Expr> _args;
    }

    static final class Binary implements Expr {
        Binary(String op, Expr left, Expr right) {
            _op = op;
            _left = left;
            _right = right;
        }

        @Override
        public Object eval(ServerContext ctx) throws MocaException {
            Object l = _left.eval(ctx);
            if (_op.equals("and")) {
                return truth(l) && truth(_right.eval(ctx));
            }
            if (_op.equals("or")) {
                return truth(l) || truth(_right.eval(ctx));
            }
            if (_op.equals("not")) {
                return !truth(l);
            }
            if (_op.equals("is null")) {
                return isNull(l);
            }
            if (_op.equals("is not null")) {
                return !isNull(l);
            }
            Object r = _right.eval(ctx);
            if (_op.equals("||")) {
                return (isNull(l) ? "" : text(l)) + (isNull(r) ? "" : text(r));
            }
            if (_op.equals("like")) {
                return !isNull(l) && !isNull(r) && Pattern.compile(
                    Pattern.quote(text(r)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"),
                    Pattern.DOTALL).matcher(text(l)).matches();
            }
            if ("+-*/".contains(_op)) {
                return arithmetic(_op, l, r);
            }
            if (isNull(l) || isNull(r)) {
                boolean same = isNull(l) && isNull(r);
                return _op.equals("=") ? same : _op.equals("!=") ? !same : false;
            }
            int c = compare(l, r);
            switch (_op) {
                case "=":
                    return c == 0;
                case "!=":
                    return c != 0;
                case "<":
                    return c < 0;
                case ">":
                    return c > 0;
                case "<=":
                    return c <= 0;
                default:
                    return c >= 0;
            }
        }

        private final String _op;
        private final Expr _left;
        private final Expr _right;
    }

    // ---------------------------------------------------------------- values

    static boolean isNull(Object v) {
        return v == null || (v instanceof String && ((String) v).isEmpty());
    }

    static boolean truth(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (isNull(v)) {
            return false;
        }
        BigDecimal n = number(v);
        return n != null ? n.signum() != 0 : true;
    }

    static String text(Object v) {
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return new com.belberen.moca.MocaValue(null, v).asString();
    }

    /**
     * The value as a number, or null when it is not one.
     */
    static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Integer || v instanceof Long || v instanceof Short) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof String) {
            try {
                return new BigDecimal(((String) v).trim());
            }
            catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    static int compare(Object l, Object r) {
        if (isNull(l) || isNull(r)) {
            return isNull(l) && isNull(r) ? 0 : isNull(l) ? -1 : 1;
        }
        BigDecimal a = number(l);
        BigDecimal b = number(r);
        if (a != null && b != null) {
            return a.compareTo(b);
        }
        return text(l).compareTo(text(r));
    }

    private static Object arithmetic(String op, Object l, Object r) throws MocaException {
        if (isNull(l) || isNull(r)) {
            return null;
        }
        BigDecimal a = number(l);
        BigDecimal b = number(r);
        if (a == null || b == null) {
            if (op.equals("+")) {
                return text(l) + text(r);
            }
            throw new MocaException(CommandParser.SYNTAX_ERROR,
                "Not a number: " + (a == null ? text(l) : text(r)));
        }
        BigDecimal v;
        switch (op) {
            case "+":
                v = a.add(b);
                break;
            case "-":
                v = a.subtract(b);
                break;
            case "*":
                v = a.multiply(b);
                break;
            default:
                v = a.divide(b, MathContext.DECIMAL64);
                break;
        }
        return plain(v);
    }

    /**
     * A number as Integer, Long or Double, whichever holds it.
     */
    static Object plain(BigDecimal v) {
        if (v.signum() == 0 || v.stripTrailingZeros().scale() <= 0) {
            try {
                long l = v.longValueExact();
                return l == (int) l ? (Object) Integer.valueOf((int) l) : Long.valueOf(l);
            }
            catch (ArithmeticException e) {
                return v.doubleValue();
            }
        }
        return v.doubleValue();
    }

    /**
     * The rows of b added to a (a new result set when a is null); null when both are null.
     */
    static SimpleResults merge(SimpleResults a, MocaResults b) {
        if (b == null) {
            return a;
        }
        if (a == null) {
            a = new SimpleResults();
        }
        com.belberen.moca.util.MocaUtils.mergeResults(a, b);
        return a;
    }
}

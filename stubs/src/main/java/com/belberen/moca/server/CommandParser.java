// Plain stand-in for the command server that cannot be had.
package com.belberen.moca.server;

import com.belberen.moca.MocaException;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the part of the command language that the project's command strings use:
 * <pre>
 *   sequence := group (';' group)*          the result of the last
 *   group    := pipe ('&amp;' pipe)*            the results of both
 *   pipe     := element ('|' element)*      right side once per row of the left
 *   element  := primary ('catch' '(' codes ')' | '&gt;&gt;' name)*
 *   primary  := '{' sequence '}' | '[' sql ']' | 'if' '(' expr ')' element ['else' element]
 *             | 'remote' '(' expr ')' element | ['^'] command name ['where' args]
 *   args     := arg ('and' arg)*;  arg := name op value | name is [not] null | '@*' | '@+'name | '@%'name
 *             | '[' sql condition ']'
 * </pre>
 * Expressions: literals ('x', "x", numbers, null), @name, @@name, @?, nvl/decode/rowcount,
 * + - * / ||, comparisons, is [not] null, like, and/or/not, parentheses.
 */
final class CommandParser {

    static final int SYNTAX_ERROR = 503;

    static Nodes.Node parse(String text) throws MocaException {
        CommandParser p = new CommandParser(text);
        Nodes.Node n = p.sequence();
        p.ws();
        if (p.pos < p.s.length()) {
            throw p.error("unexpected '" + p.s.charAt(p.pos) + "'");
        }
        return n;
    }

    private CommandParser(String text) {
        s = text;
    }

    // ---------------------------------------------------------------- statements

    private Nodes.Node sequence() throws MocaException {
        List<Nodes.Node> list = new ArrayList<Nodes.Node>();
        while (true) {
            ws();
            if (atEnd() || peek('}')) {
                break;
            }
            if (eat(";")) {
                continue;
            }
            list.add(group());
            ws();
            if (!eat(";")) {
                break;
            }
        }
        return list.size() == 1 ? list.get(0) : new Nodes.Sequence(list);
    }

    private Nodes.Node group() throws MocaException {
        Nodes.Node left = pipe();
        while (true) {
            ws();
            if (peek('&') && !s.startsWith("&&", pos)) {
                pos++;
                left = new Nodes.Both(left, pipe());
            }
            else {
                return left;
            }
        }
    }

    /**
     * Right to left: in a | b | c, c runs within each row of b within each row of a, so it sees
     * the columns of both on the stack.
     */
    private Nodes.Node pipe() throws MocaException {
        Nodes.Node left = element();
        ws();
        if (peek('|') && !s.startsWith("||", pos)) {
            pos++;
            return new Nodes.Pipe(left, pipe());
        }
        return left;
    }

    private Nodes.Node element() throws MocaException {
        Nodes.Node n = primary();
        while (true) {
            ws();
            int save = pos;
            if (keyword("catch")) {
                ws();
                expect("(");
                List<Nodes.Expr> codes = new ArrayList<Nodes.Expr>();
                ws();
                while (!eat(")")) {
                    codes.add(additive());
                    ws();
                    eat(",");
                    ws();
                }
                n = new Nodes.Catch(n, codes);
            }
            else if (eat(">>")) {
                ws();
                n = new Nodes.Redirect(n, name());
            }
            else {
                pos = save;
                return n;
            }
        }
    }

    private Nodes.Node primary() throws MocaException {
        ws();
        if (eat("{")) {
            Nodes.Node body = sequence();
            ws();
            expect("}");
            return new Nodes.Block(body);
        }
        if (peek('[')) {
            return new Nodes.Sql(bracketed());
        }
        int save = pos;
        if (keyword("if")) {
            ws();
            expect("(");
            Nodes.Expr cond = expr();
            ws();
            expect(")");
            Nodes.Node then = element();
            ws();
            Nodes.Node otherwise = null;
            if (keyword("else")) {
                otherwise = element();
            }
            return new Nodes.If(cond, then, otherwise);
        }
        pos = save;
        if (keyword("remote")) {
            ws();
            if (peek('(')) {
                pos++;
                Nodes.Expr host = expr();
                ws();
                expect(")");
                return new Nodes.Remote(host, element());
            }
        }
        pos = save;
        return command();
    }

    private Nodes.Node command() throws MocaException {
        ws();
        boolean caret = eat("^");
        StringBuilder name = new StringBuilder();
        while (true) {
            ws();
            int save = pos;
            String word = word();
            if (word == null) {
                break;
            }
            String lower = word.toLowerCase();
            if (lower.equals("where") || lower.equals("else")
                    || (lower.equals("catch") && nextIs('('))) {
                pos = save;
                break;
            }
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(lower);
        }
        if (name.length() == 0) {
            throw error(atEnd() ? "command expected" : "unexpected '" + s.charAt(pos) + "'");
        }
        List<Nodes.Arg> args = new ArrayList<Nodes.Arg>();
        ws();
        if (keyword("where")) {
            ws();
            if (!atEnd() && "|;}&".indexOf(s.charAt(pos)) < 0) {
                do {
                    args.add(argument());
                    ws();
                } while (keyword("and"));
            }
        }
        return new Nodes.Command(name.toString(), caret, args);
    }

    private Nodes.Arg argument() throws MocaException {
        ws();
        if (peek('[')) {
            return new Nodes.Arg(Nodes.Arg.RAW, null, "raw", new Nodes.Literal(bracketed()));
        }
        if (eat("@*")) {
            return new Nodes.Arg(Nodes.Arg.ALL, null, null, null);
        }
        if (eat("@+")) {
            return new Nodes.Arg(Nodes.Arg.IF_PRESENT, stripped(qualifiedName()), "=", null);
        }
        if (eat("@%")) {
            return new Nodes.Arg(Nodes.Arg.IF_PRESENT, stripped(qualifiedName()), "like", null);
        }
        String name = stripped(qualifiedName());
        ws();
        int save = pos;
        if (keyword("is")) {
            ws();
            boolean not = keyword("not");
            ws();
            if (!keyword("null")) {
                throw error("null expected");
            }
            return new Nodes.Arg(Nodes.Arg.VALUE, name, not ? "is not null" : "is null", null);
        }
        pos = save;
        String op = operator();
        if (op == null) {
            throw error("operator expected after " + name);
        }
        ws();
        if (peek('[')) {
            // a list value (where varlist = ['a','b']): its text
            return new Nodes.Arg(Nodes.Arg.VALUE, name, op, new Nodes.Literal(bracketed()));
        }
        return new Nodes.Arg(Nodes.Arg.VALUE, name, op, additive());
    }

    // ---------------------------------------------------------------- expressions

    Nodes.Expr expr() throws MocaException {
        Nodes.Expr left = and();
        while (true) {
            ws();
            if (keyword("or")) {
                left = new Nodes.Binary("or", left, and());
            }
            else {
                return left;
            }
        }
    }

    private Nodes.Expr and() throws MocaException {
        Nodes.Expr left = not();
        while (true) {
            ws();
            if (keyword("and")) {
                left = new Nodes.Binary("and", left, not());
            }
            else {
                return left;
            }
        }
    }

    private Nodes.Expr not() throws MocaException {
        ws();
        if (keyword("not")) {
            return new Nodes.Binary("not", not(), null);
        }
        return comparison();
    }

    private Nodes.Expr comparison() throws MocaException {
        Nodes.Expr left = additive();
        ws();
        int save = pos;
        if (keyword("is")) {
            ws();
            boolean not = keyword("not");
            ws();
            if (!keyword("null")) {
                throw error("null expected");
            }
            return new Nodes.Binary(not ? "is not null" : "is null", left, null);
        }
        pos = save;
        String op = operator();
        if (op == null) {
            return left;
        }
        return new Nodes.Binary(op, left, additive());
    }

    private Nodes.Expr additive() throws MocaException {
        Nodes.Expr left = multiplicative();
        while (true) {
            ws();
            if (eat("||")) {
                left = new Nodes.Binary("||", left, multiplicative());
            }
            else if (peek('+') || (peek('-') && !s.startsWith("--", pos))) {
                String op = String.valueOf(s.charAt(pos++));
                left = new Nodes.Binary(op, left, multiplicative());
            }
            else {
                return left;
            }
        }
    }

    private Nodes.Expr multiplicative() throws MocaException {
        Nodes.Expr left = unary();
        while (true) {
            ws();
            if (peek('*') || peek('/')) {
                String op = String.valueOf(s.charAt(pos++));
                left = new Nodes.Binary(op, left, unary());
            }
            else {
                return left;
            }
        }
    }

    private Nodes.Expr unary() throws MocaException {
        ws();
        if (eat("-")) {
            return new Nodes.Binary("-", new Nodes.Literal(0), unary());
        }
        if (eat("(")) {
            Nodes.Expr e = expr();
            ws();
            expect(")");
            return e;
        }
        if (peek('\'') || peek('"')) {
            return new Nodes.Literal(quoted());
        }
        if (pos < s.length() && Character.isDigit(s.charAt(pos))
                || (peek('.') && pos + 1 < s.length() && Character.isDigit(s.charAt(pos + 1)))) {
            int start = pos;
            while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) {
                pos++;
            }
            String num = s.substring(start, pos);
            if (num.contains(".")) {
                return new Nodes.Literal(Double.valueOf(num));
            }
            long l = Long.parseLong(num);
            return new Nodes.Literal(l == (int) l ? (Object) Integer.valueOf((int) l) : Long.valueOf(l));
        }
        if (eat("@?")) {
            return new Nodes.Var(Nodes.Var.STATUS, "?");
        }
        if (eat("@@")) {
            return new Nodes.Var(Nodes.Var.SYSTEM, name());
        }
        if (eat("@")) {
            return new Nodes.Var(Nodes.Var.STACK, stripped(qualifiedName()));
        }
        String word = word();
        if (word == null) {
            throw error(atEnd() ? "value expected" : "unexpected '" + s.charAt(pos) + "'");
        }
        if (word.equalsIgnoreCase("null")) {
            return new Nodes.Literal(null);
        }
        ws();
        if (eat("(")) {
            List<Nodes.Expr> args = new ArrayList<Nodes.Expr>();
            ws();
            while (!eat(")")) {
                args.add(expr());
                ws();
                eat(",");
                ws();
            }
            return new Nodes.Call(word.toLowerCase(), args);
        }
        // A bare word stands for itself.
        return new Nodes.Literal(word);
    }

    // ---------------------------------------------------------------- lexical

    private String operator() {
        String[] ops = { "!=", "<>", "<=", ">=", "=", "<", ">" };
        for (String op : ops) {
            if (s.startsWith(op, pos)) {
                pos += op.length();
                return op.equals("<>") ? "!=" : op;
            }
        }
        int save = pos;
        if (keyword("like")) {
            return "like";
        }
        pos = save;
        return null;
    }

    private String quoted() throws MocaException {
        char q = s.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (pos >= s.length()) {
                throw error("unterminated string");
            }
            char c = s.charAt(pos++);
            if (c == q) {
                if (pos < s.length() && s.charAt(pos) == q) {
                    sb.append(q);
                    pos++;
                    continue;
                }
                return sb.toString();
            }
            sb.append(c);
        }
    }

    /**
     * The SQL between '[' and its matching ']', quotes and comments left as they are.
     */
    private String bracketed() throws MocaException {
        int start = ++pos;
        int depth = 1;
        while (pos < s.length()) {
            char c = s.charAt(pos);
            if (c == '\'' || c == '"') {
                int end = s.indexOf(c, pos + 1);
                pos = end < 0 ? s.length() : end + 1;
                continue;
            }
            if (c == '[') {
                depth++;
            }
            else if (c == ']' && --depth == 0) {
                return s.substring(start, pos++);
            }
            pos++;
        }
        throw error("']' expected");
    }

    private String name() throws MocaException {
        String w = word();
        if (w == null) {
            throw error("name expected");
        }
        return w.toLowerCase();
    }

    private String qualifiedName() throws MocaException {
        int start = pos;
        while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos))
                || s.charAt(pos) == '_' || s.charAt(pos) == '.' || s.charAt(pos) == '#'
                || (s.charAt(pos) == ':' && pos + 1 < s.length()
                    && Character.isLetter(s.charAt(pos + 1))))) {
            pos++;
        }
        if (start == pos) {
            throw error("name expected");
        }
        return s.substring(start, pos).toLowerCase();
    }

    /**
     * A name less its "#onstack" mark and ":type" suffix.
     */
    private static String stripped(String name) {
        int i = name.indexOf('#');
        if (i >= 0) {
            name = name.substring(0, i);
        }
        i = name.indexOf(':');
        return i >= 0 ? name.substring(0, i) : name;
    }

    private String word() {
        int start = pos;
        if (pos < s.length() && (Character.isLetter(s.charAt(pos)) || s.charAt(pos) == '_')) {
            while (pos < s.length()
                    && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_')) {
                pos++;
            }
            return s.substring(start, pos);
        }
        return null;
    }

    private boolean keyword(String kw) {
        if (s.regionMatches(true, pos, kw, 0, kw.length())) {
            int end = pos + kw.length();
            if (end >= s.length() || !(Character.isLetterOrDigit(s.charAt(end)) || s.charAt(end) == '_')) {
                pos = end;
                return true;
            }
        }
        return false;
    }

    private boolean nextIs(char c) {
        int i = pos;
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i < s.length() && s.charAt(i) == c;
    }

    private void ws() {
        while (pos < s.length()) {
            if (Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
            else if (s.startsWith("/*", pos)) {
                int end = s.indexOf("*/", pos + 2);
                pos = end < 0 ? s.length() : end + 2;
            }
            else {
                break;
            }
        }
    }

    private boolean atEnd() {
        return pos >= s.length();
    }

    private boolean peek(char c) {
        return pos < s.length() && s.charAt(pos) == c;
    }

    private boolean eat(String t) {
        if (s.startsWith(t, pos)) {
            pos += t.length();
            return true;
        }
        return false;
    }

    private void expect(String t) throws MocaException {
        ws();
        if (!eat(t)) {
            throw error("'" + t + "' expected");
        }
    }

    private MocaException error(String what) {
        return new MocaException(SYNTAX_ERROR, "Syntax error at " + pos + ": " + what + " in: " + s);
    }

    private final String s;
    private int pos;
}

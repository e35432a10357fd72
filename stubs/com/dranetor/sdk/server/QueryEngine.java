// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.server;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.properties.IProperty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Parses and runs the query language the library emits:
 * SELECT [TOP n] * | prop[, prop]... FROM table [WHERE cond] [ORDER BY prop [ASC|DESC][, ...]], where cond has OR, AND,
 * parentheses, prop op literal (op one of = &gt; &lt; &gt;= &lt;=), prop LIKE 'pattern', prop IN (literal, ...) and
 * CHILDREN("relation condition", "parent condition"). String literals start with ' in the token list, and the
 * texts of CHILDREN with ".
 */
class QueryEngine {
    private final Server server;
    private final String text;
    private final List<String> tokens;
    private int pos;

    QueryEngine(Server server, String text) throws SDKException {
        this.server = server;
        this.text = text;
        this.tokens = tokenize(text);
    }

    InfoObjects run() throws SDKException {
        expect("SELECT");
        int top = Integer.MAX_VALUE;
        if (accept("TOP"))
            top = Integer.parseInt(number());
        List<String> select = null;
        if (!accept("*")) {
            select = new ArrayList<>();
            do {
                select.add(identifier());
            } while (accept(","));
        }
        expect("FROM");
        String table = identifier();
        if (!table.equals("CI_INFOOBJECTS") && !table.equals("CI_SYSTEMOBJECTS"))
            throw error("unknown table " + table);
        Predicate<PropertyBag> where = accept("WHERE") ? or() : o -> true;
        Comparator<InfoObject> order = Comparator.comparing(InfoObject::getID);
        if (accept("ORDER")) {
            expect("BY");
            Comparator<InfoObject> byProps = null;
            do {
                String prop = identifier();
                Comparator<InfoObject> byProp = (a, b) -> compare(a.props.value(prop), b.props.value(prop));
                if (accept("DESC"))
                    byProp = byProp.reversed();
                else
                    accept("ASC");
                byProps = byProps == null ? byProp : byProps.thenComparing(byProp);
            } while (accept(","));
            order = byProps.thenComparing(order);
        }
        expectEnd();

        List<InfoObject> matched = new ArrayList<>();
        for (InfoObject object : server.objects.values()) {
            if (object.table.equals(table) && where.test(object.props))
                matched.add(object);
        }
        matched.sort(order);
        InfoObjects result = new InfoObjects(server, matched.size());
        for (InfoObject object : matched.subList(0, Math.min(matched.size(), Math.min(top, server.resultCap)))) {
            PropertyBag props = new PropertyBag();
            props.setProperty("SI_ID", object.getID());
            for (IProperty property : object.props.values()) {
                if (select == null || select.contains(CePropertyID.idToName(property.getID())))
                    props.setProperty(property.getID(), PropertyBag.copyValue(property.getValue()));
            }
            result.add(server.make(object.progID, object.table, props));
        }
        return result;
    }

    private Predicate<PropertyBag> or() throws SDKException {
        Predicate<PropertyBag> condition = and();
        while (accept("OR"))
            condition = condition.or(and());
        return condition;
    }

    private Predicate<PropertyBag> and() throws SDKException {
        Predicate<PropertyBag> condition = atom();
        while (accept("AND"))
            condition = condition.and(atom());
        return condition;
    }

    private Predicate<PropertyBag> atom() throws SDKException {
        if (accept("(")) {
            Predicate<PropertyBag> condition = or();
            expect(")");
            return condition;
        }
        if (accept("CHILDREN")) {
            expect("(");
            Predicate<PropertyBag> relation = new QueryEngine(server, quoted('"')).condition();
            expect(",");
            Predicate<PropertyBag> parent = new QueryEngine(server, quoted('"')).condition();
            expect(")");
            return children(relation, parent);
        }
        String prop = identifier();
        if (accept("LIKE")) {
            Pattern pattern = like(quoted('\''));
            return o -> pattern.matcher(text(o.value(prop))).matches();
        }
        if (accept("IN")) {
            expect("(");
            List<Object> literals = new ArrayList<>();
            do {
                literals.add(literal());
            } while (accept(","));
            expect(")");
            return o -> literals.stream().anyMatch(literal -> compare(o.value(prop), literal) == 0);
        }
        String op = pos < tokens.size() ? tokens.get(pos++) : "";
        Object literal = literal();
        switch (op) {
            case "=": return o -> compare(o.value(prop), literal) == 0;
            case ">": return o -> compare(o.value(prop), literal) > 0;
            case "<": return o -> compare(o.value(prop), literal) < 0;
            case ">=": return o -> compare(o.value(prop), literal) >= 0;
            case "<=": return o -> compare(o.value(prop), literal) <= 0;
            default: throw error("unknown operator " + op);
        }
    }

    /** A whole text that is a condition, as CHILDREN holds them. */
    private Predicate<PropertyBag> condition() throws SDKException {
        Predicate<PropertyBag> condition = or();
        expectEnd();
        return condition;
    }

    /** The children, through the relations that the first condition matches, of the objects that the second matches. */
    private Predicate<PropertyBag> children(Predicate<PropertyBag> relation, Predicate<PropertyBag> parent) {
        Set<Integer> parents = new HashSet<>();
        for (InfoObject object : server.objects.values()) {
            if (parent.test(object.props))
                parents.add(object.getID());
        }
        Set<Integer> children = new HashSet<>();
        for (Server.Relation r : server.relations) {
            PropertyBag relationProps = new PropertyBag();
            relationProps.setProperty("SI_NAME", r.name());
            if (parents.contains(r.parentID()) && relation.test(relationProps))
                children.add(r.childID());
        }
        return o -> children.contains(o.value("SI_ID"));
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * The one ordering of comparisons and ORDER BY: numbers compare as numbers, also against a string that holds a
     * number; all else compares as text, an absent value as "".
     */
    static int compare(Object a, Object b) {
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(text(a).trim()).compareTo(new BigDecimal(text(b).trim()));
            } catch (NumberFormatException e) {
                // not both numbers: compared as text
            }
        }
        return text(a).compareTo(text(b));
    }

    /** A LIKE pattern as a regular expression: % any run, _ one character, [abc] one of those characters ([c]: the literal c). */
    private static Pattern like(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else if (c == '[' && pattern.indexOf(']', i + 2) > 0) {
                int end = pattern.indexOf(']', i + 2);
                regex.append('[');
                for (char member : pattern.substring(i + 1, end).toCharArray())
                    regex.append(Character.isLetterOrDigit(member) ? "" : "\\").append(member);
                regex.append(']');
                i = end;
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    private Object literal() throws SDKException {
        if (pos < tokens.size() && tokens.get(pos).startsWith("'"))
            return quoted('\'');
        return Long.valueOf(number());
    }

    private String number() throws SDKException {
        return token("[0-9]+", "a number");
    }

    private String quoted(char quote) throws SDKException {
        return token("(?s)" + quote + ".*", "a " + quote + "-quoted text").substring(1);
    }

    private String identifier() throws SDKException {
        return token("[A-Za-z_][A-Za-z0-9_]*", "a name");
    }

    private String token(String regex, String expected) throws SDKException {
        String token = pos < tokens.size() ? tokens.get(pos) : "";
        if (!token.matches(regex))
            throw error(expected + " expected at " + token);
        pos++;
        return token;
    }

    private boolean accept(String word) {
        if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String word) throws SDKException {
        if (!accept(word))
            throw error(word + " expected");
    }

    private void expectEnd() throws SDKException {
        if (pos < tokens.size())
            throw error("unexpected " + tokens.get(pos));
    }

    private SDKException error(String problem) {
        return new SDKException("Malformed query (" + problem + "): " + text);
    }

    /** Splits the text into names, numbers, symbols and quoted texts (kept with their opening quote, unescaped). */
    private List<String> tokenize(String text) throws SDKException {
        List<String> result = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = i + 1;
            if (Character.isWhitespace(c)) {
                i = end;
                continue;
            } else if (c == '\'' || c == '"') {
                StringBuilder quoted = new StringBuilder().append(c);
                while (true) {
                    if (end >= text.length())
                        throw error("unterminated text");
                    if (text.charAt(end) == c && !(end + 1 < text.length() && text.charAt(end + 1) == c))
                        break;
                    if (text.charAt(end) == c)
                        end++;
                    quoted.append(text.charAt(end++));
                }
                result.add(quoted.toString());
                i = end + 1;
                continue;
            } else if (Character.isLetterOrDigit(c) || c == '_') {
                while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_'))
                    end++;
            } else if ((c == '>' || c == '<') && end < text.length() && text.charAt(end) == '=') {
                end++;
            } else if ("(),*=<>".indexOf(c) < 0) {
                throw error("unexpected character " + c);
            }
            result.add(text.substring(i, end));
            i = end;
        }
        return result;
    }
}

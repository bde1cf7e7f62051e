/*
 * Stand-in for the docopt library's Docopt: reads the "usage:" patterns and "options:" descriptions of a usage
 * text, lists the declared options, and matches an argument list against the usage patterns (parse() fails when
 * the arguments do not fit). Written from the project's callers only.
 */
package org.docopt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Docopt {

    /** Raised by parse() when the arguments do not fit the usage, or help is asked, and exit is off */
    public static final class DocoptExitException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        /**
         * This stub's exception carries only a message, and fail() throws it without an exit code;
         * docopt's own DocoptExitException also records the exit status.
         */
        DocoptExitException(final String message) {
            super(message);
        }
    }

    private final String doc;
    private final String usage;
    private final List<Option> options = new ArrayList<Option>();
    /** Every key of the result, with its value when absent from the arguments */
    private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
    private final Node pattern;
    private boolean exit = true;
    private boolean help = true;

    /** Reads the usage text; throws IllegalArgumentException if it has no valid "usage:" section */
    public Docopt(final String doc) {
        this.doc = doc;
        final Matcher options = section("options:").matcher(doc);
        while (options.find()) {
            final String text = options.group(1).substring(options.group(1).toLowerCase().indexOf("options:") + 8);
            for (String chunk : text.split("\n(?=[ \t]*-)")) {
                if (chunk.trim().startsWith("-")) {
                    this.options.add(Option.parse(chunk));
                }
            }
        }
        // Only the first "usage:" section is read and any later one is ignored, whereas docopt
        // rejects a usage text with more than one.
        final Matcher usage = section("usage:").matcher(doc);
        if (!usage.find()) {
            throw new IllegalArgumentException("\"usage:\" section not found");
        }
        this.usage = usage.group(1).trim();
        final String[] words = this.usage.substring(this.usage.toLowerCase().indexOf("usage:") + 6).trim().split("\\s+");
        // the program name starts each alternative pattern
        final StringBuilder formal = new StringBuilder("(");
        for (int i = 1; i < words.length; i++) {
            formal.append(' ').append(words[i].equals(words[0]) ? ") | (" : words[i]);
        }
        final Tokens tokens = new Tokens(formal.append(" )").toString().replaceAll("([\\[\\]()|]|\\.\\.\\.)", " $1 ").trim().split("\\s+"));
        this.pattern = required(parseExpr(tokens));
        if (tokens.peek() != null) {
            throw new IllegalArgumentException("unexpected \"" + tokens.peek() + "\" in usage");
        }
        for (Option o : this.options) {
            defaults.put(o.key(), o.value);
        }
    }

    public Docopt withExit(final boolean exit) {
        this.exit = exit;
        return this;
    }

    public Docopt withHelp(final boolean help) {
        this.help = help;
        return this;
    }

    /** @return the options declared in the usage text */
    public List<Option> getOptions() {
        return new ArrayList<Option>(options);
    }

    /** @return the value of every option, argument and command, for arguments that fit the usage */
    public Map<String, Object> parse(final List<String> argv) {
        final List<Item> items = parseArgv(argv);
        for (Item item : items) {
            if (help && ("--help".equals(item.key) || "-h".equals(item.key))) {
                return fail(0, doc);
            }
        }
        for (State state : pattern.match(new State(items, Collections.<Object[]>emptyList()))) {
            if (state.left.isEmpty()) {
                final Map<String, List<Object>> collected = new LinkedHashMap<String, List<Object>>();
                for (Object[] pair : state.collected) {
                    collected.computeIfAbsent((String) pair[0], k -> new ArrayList<Object>()).add(pair[1]);
                }
                // A list or count is produced only when a key occurs two or more times. One
                // occurrence gives the plain value or true, and absence leaves the null or false
                // default. For any element marked "..." docopt instead gives a list, a count of 1,
                // an empty list or 0.
                final Map<String, Object> result = new LinkedHashMap<String, Object>(defaults);
                for (Map.Entry<String, List<Object>> e : collected.entrySet()) {
                    final List<Object> values = e.getValue();
                    result.put(e.getKey(), values.size() == 1 ? values.get(0)
                            : values.get(0) instanceof Boolean ? (Object) values.size() : values);
                }
                return result;
            }
        }
        return fail(1, usage);
    }

    private Map<String, Object> fail(final int status, final String message) {
        if (exit) {
            // Help text and failure messages both go to standard output here; docopt prints
            // failure messages to standard error.
            System.out.println(message);
            System.exit(status);
        }
        throw new DocoptExitException(message);
    }

    private static Pattern section(final String name) {
        return Pattern.compile("^([^\\n]*" + name + "[^\\n]*\\n?(?:[ \\t].*?(?:\\n|$))*)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
    }

    // ---- usage patterns ----

    private List<Node> parseExpr(final Tokens tokens) {
        final List<Node> seq = parseSeq(tokens);
        if (!"|".equals(tokens.peek())) {
            return seq;
        }
        final List<Node> alternatives = new ArrayList<Node>();
        alternatives.add(required(seq));
        while ("|".equals(tokens.peek())) {
            tokens.next();
            alternatives.add(required(parseSeq(tokens)));
        }
        return Collections.singletonList(either(alternatives));
    }

    private List<Node> parseSeq(final Tokens tokens) {
        final List<Node> seq = new ArrayList<Node>();
        while (tokens.peek() != null && !"])|".contains(tokens.peek())) {
            final List<Node> atom = parseAtom(tokens);
            if ("...".equals(tokens.peek())) {
                tokens.next();
                seq.add(oneOrMore(required(atom)));
            } else {
                seq.addAll(atom);
            }
        }
        return seq;
    }

    private List<Node> parseAtom(final Tokens tokens) {
        final String token = tokens.next();
        if ("(".equals(token) || "[".equals(token)) {
            final List<Node> expr = parseExpr(tokens);
            final String close = "(".equals(token) ? ")" : "]";
            if (!close.equals(tokens.next())) {
                throw new IllegalArgumentException("unmatched \"" + token + "\" in usage");
            }
            return Collections.singletonList("(".equals(token) ? required(expr) : optional(expr));
        }
        if ("options".equals(token)) {
            return Collections.singletonList(optionsShortcut());
        }
        if (token.startsWith("--") && !"--".equals(token)) {
            final String[] parts = token.split("=", 2);
            Option o = findLong(parts[0]);
            if (o == null) {
                o = new Option(null, parts[0], parts.length - 1, parts.length == 2 ? null : Boolean.FALSE);
                options.add(o);
            } else if (o.argCount == 1 && parts.length == 1) {
                tokens.next();
            }
            return Collections.singletonList(option(o));
        }
        if (token.startsWith("-") && !"-".equals(token) && !"--".equals(token)) {
            final List<Node> shorts = new ArrayList<Node>();
            for (int i = 1; i < token.length(); i++) {
                Option o = findShort("-" + token.charAt(i));
                if (o == null) {
                    o = new Option("-" + token.charAt(i), null, 0, Boolean.FALSE);
                    options.add(o);
                }
                shorts.add(option(o));
                if (o.argCount == 1) {
                    if (i == token.length() - 1) {
                        tokens.next();
                    }
                    break;
                }
            }
            return shorts;
        }
        if ((token.startsWith("<") && token.endsWith(">")) || token.equals(token.toUpperCase()) && !token.equals(token.toLowerCase())) {
            defaults.put(token, null);
            return Collections.singletonList(argument(token));
        }
        defaults.put(token, Boolean.FALSE);
        return Collections.singletonList(command(token));
    }

    private Option findLong(final String name) {
        for (Option o : options) {
            if (name.equals(o.longName)) {
                return o;
            }
        }
        return null;
    }

    private Option findShort(final String name) {
        for (Option o : options) {
            if (name.equals(o.shortName)) {
                return o;
            }
        }
        return null;
    }

    // ---- arguments ----

    /** One argument: an option (key = option key) or a positional word (key = null) */
    private static final class Item {
        final String key;
        final Object value;

        Item(final String key, final Object value) {
            this.key = key;
            this.value = value;
        }
    }

    private List<Item> parseArgv(final List<String> argv) {
        final List<Item> items = new ArrayList<Item>();
        for (int i = 0; i < argv.size(); i++) {
            final String token = argv.get(i);
            if ("--".equals(token)) {
                for (String rest : argv.subList(i, argv.size())) {
                    items.add(new Item(null, rest));
                }
                break;
            } else if (token.startsWith("--")) {
                final String[] parts = token.split("=", 2);
                Option o = findLong(parts[0]);
                if (o == null) {
                    // a unique prefix names the option
                    for (Option candidate : options) {
                        if (candidate.longName != null && candidate.longName.startsWith(parts[0])) {
                            if (o != null) {
                                fail(1, parts[0] + " is not a unique prefix\n" + usage);
                            }
                            o = candidate;
                        }
                    }
                }
                if (o == null) {
                    fail(1, parts[0] + " is not recognized\n" + usage);
                }
                if (o.argCount == 0 && parts.length == 2) {
                    fail(1, o.longName + " must not have an argument\n" + usage);
                }
                Object value = Boolean.TRUE;
                if (o.argCount == 1) {
                    if (parts.length == 2) {
                        value = parts[1];
                    } else if (i + 1 < argv.size() && !"--".equals(argv.get(i + 1))) {
                        value = argv.get(++i);
                    } else {
                        fail(1, o.longName + " requires argument\n" + usage);
                    }
                }
                items.add(new Item(o.key(), value));
            } else if (token.startsWith("-") && !"-".equals(token)) {
                for (int c = 1; c < token.length(); c++) {
                    final Option o = findShort("-" + token.charAt(c));
                    if (o == null) {
                        fail(1, "-" + token.charAt(c) + " is not recognized\n" + usage);
                    }
                    Object value = Boolean.TRUE;
                    if (o.argCount == 1) {
                        if (c + 1 < token.length()) {
                            value = token.substring(c + 1);
                        } else if (i + 1 < argv.size() && !"--".equals(argv.get(i + 1))) {
                            value = argv.get(++i);
                        } else {
                            fail(1, o.shortName + " requires argument\n" + usage);
                        }
                        items.add(new Item(o.key(), value));
                        break;
                    }
                    items.add(new Item(o.key(), value));
                }
            } else {
                items.add(new Item(null, token));
            }
        }
        return items;
    }

    // ---- matching: each node gives every state it can reach from a state ----

    /** Arguments not matched yet, and (key, value) pairs matched so far */
    private static final class State {
        final List<Item> left;
        final List<Object[]> collected;

        State(final List<Item> left, final List<Object[]> collected) {
            this.left = left;
            this.collected = collected;
        }

        State take(final int index, final String key, final Object value) {
            final List<Item> newLeft = new ArrayList<Item>(left);
            newLeft.remove(index);
            final List<Object[]> newCollected = new ArrayList<Object[]>(collected);
            newCollected.add(new Object[] {key, value});
            return new State(newLeft, newCollected);
        }
    }

    private interface Node {
        List<State> match(State state);
    }

    /** Keeps one state per remaining argument list (items compare by identity) */
    private static List<State> distinct(final List<State> states) {
        final Map<List<Item>, State> byLeft = new LinkedHashMap<List<Item>, State>();
        for (State s : states) {
            byLeft.putIfAbsent(s.left, s);
        }
        return new ArrayList<State>(byLeft.values());
    }

    private static int firstPositional(final State s) {
        for (int i = 0; i < s.left.size(); i++) {
            if (s.left.get(i).key == null) {
                return i;
            }
        }
        return -1;
    }

    private static Node argument(final String name) {
        return s -> {
            final int i = firstPositional(s);
            return i < 0 ? Collections.<State>emptyList() : Collections.singletonList(s.take(i, name, s.left.get(i).value));
        };
    }

    private static Node command(final String name) {
        return s -> {
            final int i = firstPositional(s);
            return i < 0 || !name.equals(s.left.get(i).value) ? Collections.<State>emptyList()
                    : Collections.singletonList(s.take(i, name, Boolean.TRUE));
        };
    }

    private static Node option(final Option o) {
        return s -> {
            for (int i = 0; i < s.left.size(); i++) {
                if (o.key().equals(s.left.get(i).key)) {
                    return Collections.singletonList(s.take(i, o.key(), s.left.get(i).value));
                }
            }
            return Collections.<State>emptyList();
        };
    }

    /** "[options]": any of the declared options */
    private Node optionsShortcut() {
        // This stub offers every declared option, including ones the pattern also names, whereas
        // docopt's [options] shortcut stands only for declared options not already named elsewhere
        // in the usage pattern.
        return s -> {
            final List<Node> all = new ArrayList<Node>();
            for (Option o : options) {
                all.add(option(o));
            }
            return optional(all).match(s);
        };
    }

    private static Node required(final List<Node> children) {
        return s -> {
            List<State> states = Collections.singletonList(s);
            for (Node child : children) {
                final List<State> next = new ArrayList<State>();
                for (State t : states) {
                    next.addAll(child.match(t));
                }
                states = distinct(next);
            }
            return states;
        };
    }

    private static Node optional(final List<Node> children) {
        return s -> {
            List<State> states = Collections.singletonList(s);
            for (Node child : children) {
                final List<State> next = new ArrayList<State>(states);
                for (State t : states) {
                    next.addAll(child.match(t));
                }
                states = distinct(next);
            }
            return states;
        };
    }

    private static Node either(final List<Node> alternatives) {
        return s -> {
            final List<State> states = new ArrayList<State>();
            for (Node alternative : alternatives) {
                states.addAll(alternative.match(s));
            }
            return distinct(states);
        };
    }

    private static Node oneOrMore(final Node child) {
        return s -> {
            final List<State> states = new ArrayList<State>();
            List<State> frontier = child.match(s);
            while (!frontier.isEmpty()) {
                states.addAll(frontier);
                final List<State> next = new ArrayList<State>();
                for (State t : frontier) {
                    for (State u : child.match(t)) {
                        if (u.left.size() < t.left.size()) {
                            next.add(u);
                        }
                    }
                }
                frontier = distinct(next);
            }
            return distinct(states);
        };
    }

    private static final class Tokens {
        private final String[] tokens;
        private int index;

        Tokens(final String[] tokens) {
            this.tokens = tokens;
        }

        String peek() {
            return index < tokens.length ? tokens[index] : null;
        }

        String next() {
            return index < tokens.length ? tokens[index++] : null;
        }
    }
}

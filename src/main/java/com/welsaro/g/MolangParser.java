/*
 * Parses Molang text by recursive descent, with one method per precedence level running from
 * `ternary` (loosest) down to `primary` (tightest). Each level calls the next tighter one and
 * folds the operands it finds into nested `Expr` lambdas. All methods share the lowercased `text`
 * and the `pos` cursor, which only moves forward through `eat`. `compile` runs a fresh parser and
 * then requires that every character was consumed; it turns any runtime failure into the constant
 * 0.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A small Molang expression parser: {@code math.*} functions, the {@code query.anim_time} /
 * {@code query.life_time} clocks, constants, arithmetic, unary operators, logic and
 * comparisons. Expressions compile to {@link Expr} closures of the clock value.
 *
 * <p>A malformed expression logs a warning and evaluates to 0 instead of throwing.
 */
public final class MolangParser {

    /** A compiled expression evaluated against the animation clock. */
    public interface Expr {
        /**
         * `t` is the only input, and `query.anim_time`, `query.life_time` and their `q.` short
         * forms all read it unchanged.
         */
        double eval(double t);
    }

    private final String text;
    private int pos;

    private MolangParser(String text) {
        // Lowercasing lets mixed-case names such as `Math.Sin` still match the lowercase switch
        // cases in `call` and `variable`.
        this.text = text.toLowerCase(Locale.ROOT);
    }

    /** Compiles {@code expression}, logging and yielding constant 0 on any syntax problem. */
    public static Expr compile(String expression) {
        try {
            MolangParser parser = new MolangParser(expression);
            Expr expr = parser.ternary();
            parser.skipSpaces();
            // Rejects leftover input: for "1 2" the parse stops after 1, and the remaining "2"
            // raises "unexpected '2'".
            if (parser.pos < parser.text.length()) {
                throw new IllegalArgumentException("unexpected '" + parser.text.charAt(parser.pos) + "'");
            }
            return expr;
        } catch (RuntimeException reason) {
            // This also catches the `NumberFormatException` from `primary`, so a literal like
            // "1.2.3" becomes 0 with a warning.
            Welsaro.LOGGER.warn("Ignoring Molang \"{}\": {}", expression, reason.getMessage());
            return t -> 0;
        }
    }

    /** A constant expression. */
    public static Expr constant(double value) {
        return t -> value;
    }

    private Expr ternary() {
        Expr condition = or();
        if (eat("?")) {
            // Both branches recurse into `ternary`, so "a ? b : c ? d : e" groups as a ? b : (c ?
            // d : e).
            Expr whenTrue = ternary();
            expect(":");
            Expr whenFalse = ternary();
            return t -> condition.eval(t) != 0 ? whenTrue.eval(t) : whenFalse.eval(t);
        }
        return condition;
    }

    private Expr or() {
        Expr left = and();
        while (eat("||")) {
            Expr right = and();
            // Copies `left` because the lambda must capture an effectively final variable, while
            // `left` is reassigned on each loop.
            Expr lhs = left;
            left = t -> lhs.eval(t) != 0 || right.eval(t) != 0 ? 1 : 0;
        }
        return left;
    }

    private Expr and() {
        Expr left = comparison();
        while (eat("&&")) {
            Expr right = comparison();
            Expr lhs = left;
            left = t -> lhs.eval(t) != 0 && right.eval(t) != 0 ? 1 : 0;
        }
        return left;
    }

    private Expr comparison() {
        Expr left = additive();
        while (true) {
            // Two-character operators are tried before `<` and `>` so that "<=" is not read as "<"
            // followed by a stray "=". Comparisons chain to the left: "1 < 2 < 3" is (1 < 2) < 3,
            // which is 1 < 3, giving 1.
            if (eat("<=")) {
                Expr a = left, b = additive();
                left = t -> a.eval(t) <= b.eval(t) ? 1 : 0;
            } else if (eat(">=")) {
                Expr a = left, b = additive();
                left = t -> a.eval(t) >= b.eval(t) ? 1 : 0;
            } else if (eat("==")) {
                Expr a = left, b = additive();
                left = t -> a.eval(t) == b.eval(t) ? 1 : 0;
            } else if (eat("!=")) {
                Expr a = left, b = additive();
                left = t -> a.eval(t) != b.eval(t) ? 1 : 0;
            } else if (eat("<")) {
                Expr a = left, b = additive();
                left = t -> a.eval(t) < b.eval(t) ? 1 : 0;
            } else if (eat(">")) {
                Expr a = left, b = additive();
                left = t -> a.eval(t) > b.eval(t) ? 1 : 0;
            } else {
                return left;
            }
        }
    }

    private Expr additive() {
        Expr left = multiplicative();
        while (true) {
            // Folds to the left: "8 - 3 - 2" is (8 - 3) - 2, which is 3.
            if (eat("+")) {
                Expr a = left, b = multiplicative();
                left = t -> a.eval(t) + b.eval(t);
            } else if (eat("-")) {
                Expr a = left, b = multiplicative();
                left = t -> a.eval(t) - b.eval(t);
            } else {
                return left;
            }
        }
    }

    private Expr multiplicative() {
        Expr left = unary();
        while (true) {
            if (eat("*")) {
                Expr a = left, b = unary();
                left = t -> a.eval(t) * b.eval(t);
            } else if (eat("/")) {
                Expr a = left, b = unary();
                // Division by zero yields 0.
                left = t -> {
                    double divisor = b.eval(t);
                    return divisor == 0 ? 0 : a.eval(t) / divisor;
                };
            } else {
                return left;
            }
        }
    }

    private Expr unary() {
        // Recursing lets prefixes stack, as in "--x" or "!-x". Unary binds tighter than `*`, so
        // "-2*3" is (-2)*3.
        if (eat("-")) {
            Expr operand = unary();
            return t -> -operand.eval(t);
        }
        if (eat("+")) {
            return unary();
        }
        if (eat("!")) {
            Expr operand = unary();
            return t -> operand.eval(t) == 0 ? 1 : 0;
        }
        return primary();
    }

    private Expr primary() {
        skipSpaces();
        if (eat("(")) {
            Expr inner = ternary();
            expect(")");
            return inner;
        }
        // Reached, for example, by "(" or "1 +" with nothing after it.
        if (pos >= text.length()) {
            throw new IllegalArgumentException("unexpected end");
        }
        char c = text.charAt(pos);
        if (Character.isDigit(c) || c == '.') {
            int start = pos;
            // Takes any run of digits and dots, with no exponent form. In "2e3" only "2" is read,
            // so the trailing check in `compile` fails.
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            return constant(Double.parseDouble(text.substring(start, pos)));
        }
        if (Character.isLetter(c) || c == '_') {
            int start = pos;
            while (pos < text.length()
                    && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '.')) {
                pos++;
            }
            String name = text.substring(start, pos);
            // `eat` skips spaces first, so "math.sin (x)" is also read as a call.
            if (eat("(")) {
                List<Expr> args = new ArrayList<>();
                if (!eat(")")) {
                    do {
                        args.add(ternary());
                    } while (eat(","));
                    expect(")");
                }
                return call(name, args);
            }
            return variable(name);
        }
        throw new IllegalArgumentException("unexpected '" + c + "'");
    }

    /** Maps the clock aliases and {@code math.pi}; unknown names evaluate to 0. */
    private static Expr variable(String name) {
        switch (name) {
            case "q.anim_time":
            case "query.anim_time":
            case "q.life_time":
            case "query.life_time":
                return t -> t;
            case "math.pi":
                return constant(Math.PI);
            default:
                // Unknown names become 0 silently, without the warning that syntax errors produce.
                return constant(0);
        }
    }

    private static Expr call(String name, List<Expr> args) {
        // Missing arguments default to 0. Arguments past the third are parsed but never evaluated.
        Expr a = args.size() > 0 ? args.get(0) : constant(0);
        Expr b = args.size() > 1 ? args.get(1) : constant(0);
        Expr c = args.size() > 2 ? args.get(2) : constant(0);
        switch (name) {
            case "math.sin":
                // Takes degrees, so math.sin(90) is 1.
                return t -> Math.sin(Math.toRadians(a.eval(t)));
            case "math.cos":
                return t -> Math.cos(Math.toRadians(a.eval(t)));
            case "math.abs":
                return t -> Math.abs(a.eval(t));
            case "math.min":
                return t -> Math.min(a.eval(t), b.eval(t));
            case "math.max":
                return t -> Math.max(a.eval(t), b.eval(t));
            case "math.clamp":
                // The argument order is (value, min, max): math.clamp(5, 0, 3) is max(0, min(3,
                // 5)), which is 3.
                return t -> Math.max(b.eval(t), Math.min(c.eval(t), a.eval(t)));
            case "math.lerp":
                // Unclamped linear blend: math.lerp(2, 6, 0.25) is 2 + 4 * 0.25, which is 3.
                return t -> a.eval(t) + (b.eval(t) - a.eval(t)) * c.eval(t);
            case "math.floor":
                return t -> Math.floor(a.eval(t));
            case "math.ceil":
                return t -> Math.ceil(a.eval(t));
            case "math.round":
                // `Math.round` returns a long that is widened back to double. Halves round toward
                // positive infinity, so math.round(-2.5) is -2.
                return t -> Math.round(a.eval(t));
            case "math.sqrt":
                // Negative inputs clamp to 0, so math.sqrt(-4) is 0 rather than NaN.
                return t -> Math.sqrt(Math.max(0, a.eval(t)));
            case "math.pow":
                return t -> Math.pow(a.eval(t), b.eval(t));
            case "math.mod":
                return t -> {
                    double divisor = b.eval(t);
                    // Java's `%` keeps the dividend's sign, so math.mod(-7, 3) is -1.
                    return divisor == 0 ? 0 : a.eval(t) % divisor;
                };
            case "math.exp":
                return t -> Math.exp(a.eval(t));
            default:
                // Unknown functions evaluate to 0 without a warning, and their arguments are never
                // evaluated.
                return constant(0);
        }
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean eat(String token) {
        skipSpaces();
        // This matches a raw prefix, so a single "|" or "&" is not consumed and ends up reported
        // as an unexpected character.
        if (text.startsWith(token, pos)) {
            pos += token.length();
            return true;
        }
        return false;
    }

    private void expect(String token) {
        if (!eat(token)) {
            throw new IllegalArgumentException("expected '" + token + "'");
        }
    }
}

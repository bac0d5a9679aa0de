package com.fensanix.generic.constraint;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses constraint expressions on the word <code>value</code>:
 * <pre>
 *   expression := term ('&amp;&amp;' term)*
 *   term       := '(' expression ')'
 *               | 'value' ('&lt;' | '&lt;=' | '&gt;' | '&gt;=') number
 *               | 'value' 'in' '(' literal ('|' literal)* ')'
 *               | 'value' 'apply' string
 *   literal    := string | number
 *   string     := quoted with ', a ' or \ inside escaped by \
 * </pre>
 * e.g. <code>(value &gt;= 12) &amp;&amp; (value in ('a' | 'b'))</code>. <code>apply</code> uses
 * the constraint registered under the name in CustomConstraintRegistry at parse time. The
 * toString() of a parsed constraint parses again to an equal constraint.
 */
public class ConstraintParser
{
	/**
	 * The parse state lives in the instance, so one instance must not parse two expressions at
	 * once.
	 */
	private String text;
	private int pos;

	/**
	 * Parses an expression.
	 * @param expression the expression
	 * @return the constraint
	 * @throws ConstraintParserException if the expression is malformed or applies an unregistered name
	 */
	public Constraint parse(String expression) throws ConstraintParserException
	{
		if (expression == null)
			throw new ConstraintParserException("expression must not be null");
		text = expression;
		pos = 0;
		Constraint c = parseExpression();
		// Anything left after the expression, apart from space, is an error. For example, "value >
		// 1 )" fails at the ')'.
		skipSpace();
		if (pos < text.length())
			throw error("unexpected '" + text.substring(pos) + "'");
		return c;
	}

	private Constraint parseExpression() throws ConstraintParserException
	{
		Constraint c = parseTerm();
		// Chains are left-nested: "a && b && c" gives And(And(a, b), c).
		while (accept("&&"))
			c = new AndConstraint(c, parseTerm());
		return c;
	}

	private Constraint parseTerm() throws ConstraintParserException
	{
		if (accept("(")) {
			Constraint c = parseExpression();
			expect(")");
			return c;
		}
		// acceptWord is used rather than accept, so that a word like "values" is not read as
		// "value".
		if (!acceptWord("value"))
			throw error("'value' or '(' expected");
		if (acceptWord("in")) {
			expect("(");
			List literals = new ArrayList();
			literals.add(parseLiteral());
			while (accept("|"))
				literals.add(parseLiteral());
			expect(")");
			return new InConstraint(literals);
		}
		if (acceptWord("apply")) {
			skipSpace();
			String name = parseString();
			// The name is resolved now. A later register() under the same name does not change
			// this constraint.
			Constraint custom = CustomConstraintRegistry.get(name);
			if (custom == null)
				throw error("no constraint registered as '" + name + "'");
			return new ApplyConstraint(name, custom);
		}
		// Two-character operators are tried first; otherwise "<=" would be read as "<" followed by
		// "= ...".
		String[] ops = {"<=", ">=", "<", ">"};
		for (int i = 0; i < ops.length; i++) {
			if (accept(ops[i])) {
				skipSpace();
				// A quoted literal would become a String and fail the Number cast below. This
				// check turns that into a parse error.
				if (pos < text.length() && text.charAt(pos) == '\'')
					throw error("number expected");
				return new CompareConstraint(ops[i], (Number)parseLiteral());
			}
		}
		throw error("'in', 'apply' or a comparison expected");
	}

	/** Parses a quoted string or a number. */
	private Object parseLiteral() throws ConstraintParserException
	{
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == '\'')
			return parseString();
		int start = pos;
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) != -1)
			pos++;
		String number = text.substring(start, pos);
		try {
			// Text without '.', 'e' or 'E' becomes a Long, as "12" does. "12.0" and "1e3" become
			// Doubles.
			if (number.indexOf('.') == -1 && number.indexOf('e') == -1 && number.indexOf('E') == -1)
				return Long.valueOf(number.startsWith("+") ? number.substring(1) : number);
			return Double.valueOf(number);
		}
		catch (NumberFormatException e) {
			// The position is set back so the message points at the start of the bad literal. An
			// empty run, as in "value > )", also ends up here.
			pos = start;
			throw error("string or number expected");
		}
	}

	/** Parses a quoted string at pos. */
	private String parseString() throws ConstraintParserException
	{
		if (pos >= text.length() || text.charAt(pos) != '\'')
			throw error("quoted string expected");
		StringBuffer sb = new StringBuffer();
		pos++;
		while (pos < text.length() && text.charAt(pos) != '\'') {
			// A backslash takes the next character as it is, so 'it\'s' gives it's. A backslash as
			// the last character is kept.
			if (text.charAt(pos) == '\\' && pos + 1 < text.length())
				pos++;
			sb.append(text.charAt(pos++));
		}
		// No closing quote was found before the end of the text.
		if (pos >= text.length())
			throw error("unterminated string");
		pos++;
		return sb.toString();
	}

	private void skipSpace()
	{
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private boolean accept(String token)
	{
		skipSpace();
		if (text.startsWith(token, pos)) {
			pos += token.length();
			return true;
		}
		return false;
	}

	private boolean acceptWord(String word)
	{
		skipSpace();
		int end = pos + word.length();
		// The word must end at the end of the text or before a non-identifier character, so
		// "index" is not taken as "in".
		if (text.startsWith(word, pos)
			&& (end == text.length() || !Character.isJavaIdentifierPart(text.charAt(end)))) {
			pos = end;
			return true;
		}
		return false;
	}

	private void expect(String token) throws ConstraintParserException
	{
		if (!accept(token))
			throw error("'" + token + "' expected");
	}

	private ConstraintParserException error(String message)
	{
		return new ConstraintParserException(message + " at " + pos + " in \"" + text + "\"");
	}

	/**
	 * Quotes a string for an expression.
	 * @param s the string
	 * @return s in quotes, ' and \ escaped
	 */
	static String quote(String s)
	{
		// This is the inverse of parseString: it's becomes 'it\'s'.
		StringBuffer sb = new StringBuffer("'");
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '\'' || ch == '\\')
				sb.append('\\');
			sb.append(ch);
		}
		return sb.append('\'').toString();
	}

	/**
	 * Both parts must hold.
	 */
	static class AndConstraint implements Constraint
	{
		private final Constraint left;
		private final Constraint right;

		AndConstraint(Constraint left, Constraint right)
		{
			this.left = left;
			this.right = right;
		}

		public boolean isSatisfiedBy(Object value)
		{
			return left.isSatisfiedBy(value) && right.isSatisfiedBy(value);
		}

		public String toString()
		{
			// Both sides are bracketed so the text parses back to the same nesting.
			return "(" + left + ") && (" + right + ")";
		}
	}

	/**
	 * The value, or its text, equals one of the literals.
	 */
	static class InConstraint implements Constraint
	{
		private final List literals;

		InConstraint(List literals)
		{
			this.literals = literals;
		}

		public boolean isSatisfiedBy(Object value)
		{
			// Pairs that are not both numbers compare by text. Literal 12 matches the string "12",
			// but literal 12.0 does not, because its text is "12.0".
			for (int i = 0; i < literals.size(); i++) {
				Object literal = literals.get(i);
				// Numbers compare by double value, so literal 12 matches an Integer 12 or a Double
				// 12.0.
				if (literal instanceof Number && value instanceof Number) {
					if (((Number)literal).doubleValue() == ((Number)value).doubleValue())
						return true;
				}
				else if (String.valueOf(literal).equals(String.valueOf(value)))
					return true;
			}
			return false;
		}

		public String toString()
		{
			StringBuffer sb = new StringBuffer("value in (");
			for (int i = 0; i < literals.size(); i++) {
				if (i > 0)
					sb.append(" | ");
				Object literal = literals.get(i);
				// Strings are quoted again and numbers written plainly, so the output parses back
				// to the same literal types.
				sb.append(literal instanceof String ? quote((String)literal) : literal.toString());
			}
			return sb.append(')').toString();
		}
	}

	/**
	 * The value, a number or the text of one, compares to a bound.
	 */
	static class CompareConstraint implements Constraint
	{
		private final String op;
		private final Number bound;

		CompareConstraint(String op, Number bound)
		{
			this.op = op;
			this.bound = bound;
		}

		public boolean isSatisfiedBy(Object value)
		{
			double v;
			if (value instanceof Number)
				v = ((Number)value).doubleValue();
			else {
				try {
					// A value that is not a Number is compared by its trimmed text, so " 7 "
					// satisfies value > 5. Text that is not a number fails every comparison.
					v = Double.parseDouble(String.valueOf(value).trim());
				}
				catch (NumberFormatException e) {
					return false;
				}
			}
			double b = bound.doubleValue();
			if (op.equals("<"))
				return v < b;
			if (op.equals("<="))
				return v <= b;
			if (op.equals(">"))
				return v > b;
			// Only ">=" is left here; the parser builds no other operator.
			return v >= b;
		}

		public String toString()
		{
			// For example, "value >= 12" for a Long bound and "value < 1.5" for a Double bound.
			return "value " + op + " " + bound;
		}
	}

	/**
	 * Applies a constraint registered in CustomConstraintRegistry.
	 */
	static class ApplyConstraint implements Constraint
	{
		private final String name;
		private final Constraint custom;

		ApplyConstraint(String name, Constraint custom)
		{
			this.name = name;
			this.custom = custom;
		}

		public boolean isSatisfiedBy(Object value)
		{
			return custom.isSatisfiedBy(value);
		}

		public String toString()
		{
			return "value apply " + quote(name);
		}
	}
}

/*
 * Turns a hint expression string into a GeometryHintExpression tree in two passes. nextToken scans
 * the text byte by byte. parseSequence, parseTerm, parseRest and parseProduct then write each term
 * into a postfix list, with operands placed before the operator or function that takes them. build
 * folds that list into nested GeometryHintExpression nodes on a stack, taking one, two or three
 * operands per operator, or every operand back to a marker for If. The scanner and parser share
 * instance fields for the input bytes, the read position, the current character and one token of
 * lookahead, so parse calls must not overlap on one instance.
 */
package com.fensanix.composite.geometry;

import com.fensanix.generic.util.metric.MetricConstants;
import com.fensanix.generic.util.metric.MetricExpression;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

public class GeometryHintExpressionParser {

	public GeometryHintExpressionParser() {
		super();
	}
	
	/**
	 * These spellings are what the parser puts into the postfix list and what build compares
	 * against to pick the operator.
	 */
	static final String OP_ADDITION = "+";

	static final String OP_SUBTRACTION = "-";

	static final String OP_MULTIPLICATION = "*";

	static final String OP_DIVISION = "/";

	static final String OP_SEPARATOR = ",";

	static final String OP_MIN = "Min";

	static final String OP_MAX = "Max";

	static final String OP_SQUARE = "Square";

	static final String OP_SCALEX = "ScaleX";

	static final String OP_SCALEY = "ScaleY";

	static final String OP_UNSCALEX = "UnscaleX";

	static final String OP_UNSCALEY = "UnscaleY";

	static final String OP_TEXTWIDTH = "Textwidth";

	static final String OP_TEXTHEIGHT = "Textheight";
	
	static final String OP_SEGMENTCOORDINATEX = "SegmentCoordinateX";
	
	static final String OP_SEGMENTCOORDINATEY = "SegmentCoordinateY";

	static final String OP_EQ = "==";

	static final String OP_IF = "If";

	static final char OPCHAR_ADDITION = '+';

	static final char OPCHAR_SUBTRACTION = '-';

	static final char OPCHAR_MULTIPLICATION = '*';

	static final char OPCHAR_DIVISION = '/';

	static final char OPCHAR_SEPARATOR = ',';

	static final char OPCHAR_LPARANTESES = '(';

	static final char OPCHAR_RPARANTESES = ')';

	/**
	 * Marks in the postfix list where the operands of an If begin.
	 */
	private final static Object IF_OPERANDS = new Object();

	/**
	 * Token codes of the reserved function and operator names.
	 */
	private final static Map TOKEN_CODES = new TreeMap();
	
	static {
		// Each value must equal the matching TK_ constant, because nextToken returns it as the
		// token code and parseTerm and parseRest switch on it; the TreeMap lookup is
		// case-sensitive, so "min" scans as an ordinary name.
		TOKEN_CODES.put(OP_MIN, new Integer(11));
		TOKEN_CODES.put(OP_MAX, new Integer(12));
		TOKEN_CODES.put(OP_IF, new Integer(23));
		TOKEN_CODES.put(OP_SQUARE, new Integer(13));
		TOKEN_CODES.put(OP_SCALEX, new Integer(14));
		TOKEN_CODES.put(OP_SCALEY, new Integer(15));
		TOKEN_CODES.put(OP_UNSCALEX, new Integer(16));
		TOKEN_CODES.put(OP_UNSCALEY, new Integer(17));
		TOKEN_CODES.put(OP_TEXTWIDTH, new Integer(18));
		TOKEN_CODES.put(OP_TEXTHEIGHT, new Integer(19));
		TOKEN_CODES.put(OP_SEGMENTCOORDINATEX, new Integer(20));
		TOKEN_CODES.put(OP_SEGMENTCOORDINATEY, new Integer(21));
	}
	
	/**
	 * Matches the -1 sentinel byte that parse appends to the input.
	 */
	static final int TK_EOL = -1;

	static final int TK_PLUS = 1;

	static final int TK_MINUS = 2;

	static final int TK_MUL = 3;

	static final int TK_DIV = 4;

	static final int TK_SEPARATOR = 5;

	static final int TK_LPARANTESES = 6;
	
	static final int TK_RPARANTESES = 7;
	
	/**
	 * TK_NUMBER carries its value in number; TK_NAME is a token starting with a digit or '.' that
	 * is not a valid double, such as "6mm", with its text in name.
	 */
	static final int TK_NUMBER = 8;
	
	static final int TK_NAME = 9;
	
	/**
	 * An identifier starting with a letter that is not a reserved function name, such as
	 * "MaximumX"; its text goes into name.
	 */
	static final int TK_OPNAME = 10;
	
	static final int TK_MIN = 11;

	static final int TK_MAX = 12;

	static final int TK_SQUARE = 13;

	static final int TK_SCALEX = 14;

	static final int TK_SCALEY = 15;
	
	static final int TK_UNSCALEX = 16;

	static final int TK_UNSCALEY = 17;

	static final int TK_TEXTWIDTH = 18;

	static final int TK_TEXTHEIGHT = 19;

	static final int TK_SEGMENTCOORDINATEX = 20;

	static final int TK_SEGMENTCOORDINATEY = 21;

	static final int TK_EQ = 22;

	static final int TK_IF = 23;	
	
	private String expressionText;
	
	/**
	 * The trimmed expression bytes followed by one -1 sentinel byte, which stops the scanner.
	 */
	private byte[] input;
	
	/**
	 * Index of the next byte that advance will read.
	 */
	private int position;
	
	/**
	 * One token of lookahead; it is always the token that has not yet been consumed.
	 */
	private int token;

	/**
	 * Last byte read, widened to int so the sentinel stays -1. On a new instance it starts at 0,
	 * which nextToken skips before reading input[0].
	 */
	private int currentChar;
	
	/**
	 * Text of the last TK_NAME or TK_OPNAME token, and number the value of the last TK_NUMBER
	 * token; parseTerm reads them right after consuming that token.
	 */
	private String name;
	
	private double number;
	
	/**
	 * Fails on null or empty text, scans and parses into a postfix list, requires end of input,
	 * then builds the tree with parameters used for Textwidth and Textheight lookups.
	 */
	public final GeometryHintExpression parse(Map parameters, String expressionText)
		throws GeometryHintExpressionParserException {
		
		this.expressionText = expressionText;
		position = 0;
		
		if (this.expressionText == null || this.expressionText.length() == 0) {
			throw new GeometryHintExpressionParserException("null string cannot be parsed");
		}
		
		// Newlines become spaces and outer whitespace is dropped; the bytes come from the platform
		// default charset.
		byte[] local = expressionText.replace('\n', ' ').trim().getBytes();
		input = new byte[local.length + 1];
		System.arraycopy(local, 0, input, 0, local.length);
		input[input.length - 1] = -1;
		List inverted = new LinkedList();
		// Primes the lookahead before any parse method runs, since each of them switches on token.
		token = nextToken();
		parseSequence(inverted);
		// Any token left over, such as a stray ")" or a scan result of 0, makes this fail with
		// "parsing incomplete".
		expect(TK_EOL);

		GeometryHintExpression expression = build(parameters, inverted);
		
		return expression;
	}
	
	private final void advance() {
		currentChar = (int) input[position++]; 
	}
	
	/**
	 * Reaching end of input satisfies any expectation, so an unclosed "Min(1,2" still parses as if
	 * closed. Otherwise a mismatch fails and a match moves the lookahead on.
	 */
	private final void expect(int token) throws GeometryHintExpressionParserException {
		if (this.token == TK_EOL) {
			return;
		}
		if (this.token != token) {
			fail("parsing incomplete");
		}
		this.token = nextToken();
	}

	/**
	 * Parses one term and then whatever operators, separators or calls follow it, appending to the
	 * same postfix list.
	 */
	private final void parseSequence(List inverted) throws GeometryHintExpressionParserException {
		parseTerm(inverted);
		parseRest(inverted);
	}
	
	private final void parseTerm(List inverted) throws GeometryHintExpressionParserException {
		switch(token) {
			case TK_NUMBER :
				expect(TK_NUMBER);
				// expect has already scanned the following token, so number still holds this
				// term's value only while that following token is not itself a number.
				inverted.add(new Double(number));
				break;
			case TK_NAME :
				expect(TK_NAME);
				inverted.add(name);
				break;
			case TK_OPNAME :
				expect(TK_OPNAME);
				inverted.add(name);
				break;
			case TK_LPARANTESES :
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				break;
			// Each function call follows the same pattern: name, "(", its argument sequence, ")",
			// and then the function name appended after its arguments, so "Min(1,2)" yields [1.0,
			// 2.0, Min].
			case TK_MIN :
				expect(TK_MIN);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_MIN);
				break;
			case TK_MAX :
				expect(TK_MAX);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_MAX);
				break;
			case TK_SQUARE :
				expect(TK_SQUARE);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_SQUARE);
				break;
			case TK_SCALEX :
				expect(TK_SCALEX);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_SCALEX);
				break;
			case TK_SCALEY :
				expect(TK_SCALEY);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_SCALEY);
				break;
			case TK_UNSCALEX :
				expect(TK_UNSCALEX);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_UNSCALEX);
				break;
			case TK_UNSCALEY :
				expect(TK_UNSCALEY);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_UNSCALEY);
				break;
			case TK_TEXTWIDTH :
				expect(TK_TEXTWIDTH);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_TEXTWIDTH);
				break;
			case TK_TEXTHEIGHT :
				expect(TK_TEXTHEIGHT);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_TEXTHEIGHT);
				break;
			case TK_SEGMENTCOORDINATEX :
				expect(TK_SEGMENTCOORDINATEX);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_SEGMENTCOORDINATEX);
				break;
			case TK_SEGMENTCOORDINATEY :
				expect(TK_SEGMENTCOORDINATEY);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_SEGMENTCOORDINATEY);
				break;
			case TK_IF :
				expect(TK_IF);
				expect(TK_LPARANTESES);
				// The marker goes in before the arguments so build can gather every If operand,
				// however many there are.
				inverted.add(IF_OPERANDS);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_IF);
				break;
			default :
				fail("unknown term, expecting symbol, number or parenthesis");
		}
	}

	/**
	 * Operators bind left to right, "*" and "/" before "+" and "-". So "2+2*3" yields
	 * [2, 2, 3, *, +] and evaluates as 2+(2*3) = 8.
	 */
	private final void parseProduct(List inverted) throws GeometryHintExpressionParserException {
		while(token == TK_MUL || token == TK_DIV) {
			boolean mul = token == TK_MUL;
			expect(token);
			parseTerm(inverted);
			inverted.add(mul ? OP_MULTIPLICATION : OP_DIVISION);
		}
	}

	/**
	 * Each binary case appends its operator once its right operand is done and then recurses, so
	 * operators of the same level group to the left: "1-2-3" yields [1, 2, -, 3, -], which is
	 * (1-2)-3.
	 */
	private final void parseRest(List inverted) throws GeometryHintExpressionParserException {
		switch(token) {
			case TK_PLUS :
				expect(TK_PLUS);
				parseTerm(inverted);
				// After "+" or "-", a run of "*" and "/" is parsed first, so that run forms the
				// right operand.
				parseProduct(inverted);
				inverted.add(OP_ADDITION);
				parseRest(inverted);
				break;
			case TK_MINUS :
				expect(TK_MINUS);
				parseTerm(inverted);
				parseProduct(inverted);
				inverted.add(OP_SUBTRACTION);
				parseRest(inverted);
				break;
			case TK_MUL : 
				expect(TK_MUL);
				// A "*" or "/" here follows a finished term, so it takes just the next term and
				// the left-to-right recursion continues.
				parseTerm(inverted);
				inverted.add(OP_MULTIPLICATION);
				parseRest(inverted);
				break;
			case TK_DIV :
				expect(TK_DIV);
				parseTerm(inverted);
				inverted.add(OP_DIVISION);
				parseRest(inverted);
				break;
			case TK_EQ :
				// The right side of "==" takes a full sum of products, so "5==3+2" compares 5 with
				// 5; the left side is whatever precedes it.
				expect(TK_EQ);
				parseTerm(inverted);
				parseProduct(inverted);
				while(token == TK_PLUS || token == TK_MINUS) {
					boolean plus = token == TK_PLUS;
					expect(token);
					parseTerm(inverted);
					parseProduct(inverted);
					inverted.add(plus ? OP_ADDITION : OP_SUBTRACTION);
				}
				inverted.add(OP_EQ);
				parseRest(inverted);
				break;
			case TK_SEPARATOR :
				// Arguments are only placed one after another in the list; build decides how many
				// a function consumes.
				expect(TK_SEPARATOR);
				parseSequence(inverted);
				break;
			// A call that directly follows a term with no operator is appended beside that term.
			// Unlike the operator cases, parseRest is not called again, so whatever follows must
			// be what the caller expects next.
			case TK_SEGMENTCOORDINATEX :
				expect(TK_SEGMENTCOORDINATEX);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_SEGMENTCOORDINATEX);
				break;
			case TK_SEGMENTCOORDINATEY :
				expect(TK_SEGMENTCOORDINATEY);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_SEGMENTCOORDINATEY);
				break;
			case TK_MIN :
				expect(TK_MIN);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_MIN);
				break;
			case TK_MAX :
				expect(TK_MAX);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_MAX);
				break;
			case TK_SQUARE :
				expect(TK_SQUARE);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_SQUARE);
				break;
			case TK_SCALEX :
				expect(TK_SCALEX);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_SCALEX);
				break;
			case TK_SCALEY :
				expect(TK_SCALEY);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_SCALEY);
				break;
			case TK_UNSCALEX :
				expect(TK_UNSCALEX);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_UNSCALEX);
				break;
			case TK_UNSCALEY :
				expect(TK_UNSCALEY);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_UNSCALEY);
				break;
			case TK_TEXTWIDTH :
				expect(TK_TEXTWIDTH);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_TEXTWIDTH);
				break;
			case TK_TEXTHEIGHT :
				expect(TK_TEXTHEIGHT);
				expect(TK_LPARANTESES);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_TEXTHEIGHT);
				break;
			case TK_IF :
				expect(TK_IF);
				expect(TK_LPARANTESES);
				inverted.add(IF_OPERANDS);
				parseSequence(inverted);
				expect(TK_RPARANTESES);
				inverted.add(OP_IF);
				break;
			default :
				// The unconsumed token is left for the caller to check, usually ")" or end of
				// input.
				break;
		}
	}

	/**
	 * Returns the code of the next token and moves currentChar past it. Characters matched by no
	 * case, such as spaces, are skipped one at a time by the advance at the bottom of the loop.
	 */
	private final int nextToken() {
		do {	
			/**
			 * match names
			 */
			{
				// Names and number-like runs are collected into a 128-character buffer, so a
				// longer run throws ArrayIndexOutOfBoundsException.
				char[] chars = new char[128];
				int k = 0;
				if((currentChar >= 'a' && currentChar <= 'z') || 
				   (currentChar >= 'A' && currentChar <= 'Z')) {
					do {
						chars[k++] = (char) currentChar;
						advance();
						// After the first letter, digits and dots also continue the name, so
						// "PolygonSegment1" is one token.
						if((currentChar >= 'a' && currentChar <= 'z') || 
						  	(currentChar >= 'A' && currentChar <= 'Z') ||
						  	(currentChar >= '0' && currentChar <= '9') ||
						  	currentChar == '.') {
							continue;
						}
						break;	
					} while(true);
				}	
				if(k > 0) {
					String name = new String(chars, 0, k);
					Object seen = null;
					if ((seen = TOKEN_CODES.get(name)) != null) {
						// Reserved names return their code without setting name; the code alone
						// tells parseTerm which function was called.
						return ((Integer) seen).intValue();
					}
					this.name = name;
					return TK_OPNAME;
				}
			}
			switch(currentChar) {
				case -1:
					// currentChar is not advanced past the sentinel, so further calls keep
					// returning TK_EOL.
					return TK_EOL;
				case '+':
					advance();
					return TK_PLUS; 
				case '-':
					advance();
					return TK_MINUS; 
				case '*':
					advance();
					return TK_MUL; 
				case '/':
					advance();
					return TK_DIV; 
				case '(':
					advance();
					return TK_LPARANTESES; 
				case ')':
					advance();
					return TK_RPARANTESES; 
				case ',':
					advance();
					return TK_SEPARATOR; 
				// A run starting with a digit or '.' takes letters as well, so units stay
				// attached: "2.5mm" is a single token.
				case '.':
				case '0': case '1': case '2': 
				case '3': case '4': case '5': 
				case '6': case '7': case '8': 
				case '9':
					char[] chars = new char[128];
					int j = 0;
					do {
						chars[j++] = (char) currentChar;
						advance();
						if((currentChar >= 'a' && currentChar <= 'z') || 
						  	(currentChar >= 'A' && currentChar <= 'Z') ||
						  	(currentChar >= '0' && currentChar <= '9') ||
						  	currentChar == '.') {
							continue;
						}
						break;	
					} while(true);								
					String local = new String(chars, 0, j);
					try {
						// Double's parser decides: "2.54" becomes TK_NUMBER 2.54, while "2.54cm"
						// throws NumberFormatException and becomes TK_NAME "2.54cm".
						number = new Double(local).doubleValue();
					} catch(NumberFormatException nfe) {
						name = local;
						return TK_NAME;
					}
					return TK_NUMBER;
				case '=':
					// Collects a run of '=' characters; only exactly two form TK_EQ.
					chars = new char[128];
					j = 0;
					do {
						chars[j++] = (char) currentChar;
						advance();
						if(currentChar == '=') {
							continue;
						}
						break;	
					} while(true);								
					local = new String(chars, 0, j);
					if(local.equals(OP_EQ)) {
						return TK_EQ;
					}
					// 0 is no token code, so the parser reports a syntax error
					return 0;
				default:
					break;
			}
			advance();
		} while(true);
	}
	
	/**
	 * Functions that build takes with exactly one operand.
	 */
	private final boolean isFunctionName(String name) {
		if(name.equals(OP_SQUARE) ||
		   name.equals(OP_SCALEX) ||
		   name.equals(OP_SCALEY) ||
		   name.equals(OP_UNSCALEX) ||
		   name.equals(OP_UNSCALEY) ||
		   name.equals(OP_TEXTWIDTH) ||
		   name.equals(OP_TEXTHEIGHT)) {
			return true;   
		}
		return false;	   
	}

	/**
	 * Operators that build takes with exactly two operands, Min and Max included.
	 */
	private final boolean isBinaryOperator(String name) {
		if(name.equals(OP_EQ) ||
		   name.equals(OP_MIN) ||
		   name.equals(OP_MAX) ||
		   name.equals(OP_ADDITION) ||
		   name.equals(OP_SUBTRACTION) ||
		   name.equals(OP_MULTIPLICATION) ||
		   name.equals(OP_DIVISION)) {
			return true;   
		}
		return false;	   
	}

	/**
	 * Functions that build takes with exactly three operands.
	 */
	private final boolean isSegmentCoordinate(String name) {
		if(name.equals(OP_SEGMENTCOORDINATEX) ||
		   name.equals(OP_SEGMENTCOORDINATEY)) {
			return true;   
		}
		return false;	   
	}

	private final boolean isIf(String name) {
		if(name.equals(OP_IF)) {
			return true;   
		}
		return false;	   
	}

	/**
	 * Wraps operands in a node with build's op code. These codes differ from the TK_ codes: -1
	 * plain operand, 0 to 3 for + - * /, 4 Min, 5 Max, 6 Square, 7 to 10 for ScaleX, ScaleY,
	 * UnscaleX and UnscaleY, 11 Textwidth, 12 Textheight, 15 ==.
	 */
	private final GeometryHintExpression binary(Map parameters, Object arg1, Object arg2, int op) {
		return new GeometryHintExpression(op, arg1, arg2, parameters);
	}

	/**
	 * Used for 13 SegmentCoordinateX, 14 SegmentCoordinateY and 16 If.
	 */
	private final GeometryHintExpression nary(Map parameters, Object[] args, int op) {
		return new GeometryHintExpression(op, args, parameters);
	}

	/**
	 * Builds the expression tree from the postfix token list.
	 */
	private final GeometryHintExpression build(Map parameters, List inverted) 
		throws GeometryHintExpressionParserException {

		// Stack of operands and finished nodes. Each outer pass moves operands from the front of
		// the list onto it until the first operator, drops the consumed items from the list, and
		// replaces the top entries with one node for that operator.
		LinkedList treeBuffer = new LinkedList();
		while(inverted.size() > 0) {
			ListIterator iter = inverted.listIterator();
			int tokenType = 0;
			int numTokensConsumed = 0;
			String token = null; 
			while(iter.hasNext()) {
				Object newToken = iter.next();
				// Classification goes by toString, so Doubles such as "2.0" and the If marker
				// never match an operator name.
				token = newToken.toString();
				++numTokensConsumed;
				if(isFunctionName(token)) {
					tokenType = 1;
					break;
				}
				if(isBinaryOperator(token)) {
					tokenType = 2;
					break;
				}
				if(isSegmentCoordinate(token)) {
					tokenType = 3;
					break;
				}
				if(isIf(token)) {
					tokenType = Integer.MAX_VALUE;
					break;
				}
				// Operands go onto the stack raw, as Double, String or the If marker, and are not
				// resolved here.
				treeBuffer.add(newToken);
			}
			for(int i = 0; i < numTokensConsumed; ++i) {
				inverted.remove(0);
			}
			
			Object first = null;
			Object second = null;
			Object third = null;
			
			switch(tokenType) {
				// No operator was left in the list, so only the last operand is wrapped as a plain
				// node; for "MaximumX" that node holds the name.
				case 0:
					Object expr = treeBuffer.removeLast();
					treeBuffer.add(binary(parameters, expr, null, -1));
					break;
				case 1:
					if (token.equals(OP_SQUARE)) {
						expr = treeBuffer.removeLast();
						treeBuffer.add(binary(parameters, expr, null, 6));
					} else if(token.equals(OP_SCALEX)) {
						expr = treeBuffer.removeLast();
						treeBuffer.add(binary(parameters, expr, null, 7));
					} else if(token.equals(OP_SCALEY)) {
						expr = treeBuffer.removeLast();
						treeBuffer.add(binary(parameters, expr, null, 8));
					} else if(token.equals(OP_UNSCALEX)) {
						expr = treeBuffer.removeLast();
						treeBuffer.add(binary(parameters, expr, null, 9));
					} else if(token.equals(OP_UNSCALEY)) {
						expr = treeBuffer.removeLast();
						treeBuffer.add(binary(parameters, expr, null, 10));
					} else if(token.equals(OP_TEXTWIDTH)) {
						// Textwidth and Textheight look up their argument now, so it must be a
						// bare parameter name; a number or subexpression there fails the String
						// cast. For "Textheight(LabelSizeTest)", the node holds the
						// double[]{100,50} from parameters.
						Object operand = resolveParameter(parameters, (String) treeBuffer.removeLast());
						treeBuffer.add(binary(parameters, operand, null, 11));
					} else if(token.equals(OP_TEXTHEIGHT)) {
						Object operand = resolveParameter(parameters, (String) treeBuffer.removeLast());
						treeBuffer.add(binary(parameters, operand, null, 12));
					}
					break;
					
				case 2:
					if (token.equals(OP_MIN)) {
						// The top of the stack is the right operand. For [2, 2, 3, *, +], "*"
						// builds 2*3, then "+" pops that node and the first 2, giving 2+(2*3).
						expr = treeBuffer.removeLast();
						Object expr2 = treeBuffer.removeLast();
						treeBuffer.add(binary(parameters, expr2, expr, 4));
					} else if(token.equals(OP_MAX)) {
						expr = treeBuffer.removeLast();
						Object expr2 = treeBuffer.removeLast();
						treeBuffer.add(binary(parameters, expr2, expr, 5));
					} else if(token.equals(OP_EQ)) {
						expr = treeBuffer.removeLast();
						Object expr2 = treeBuffer.removeLast();
						treeBuffer.add(binary(parameters, expr2, expr, 15));
					} else if(token.equals(OP_ADDITION)) {
						expr = treeBuffer.removeLast();
						Object expr1 = treeBuffer.removeLast();
						treeBuffer.add(binary(parameters, expr1, expr, 0));
					} else if(token.equals(OP_SUBTRACTION)) {
						expr = treeBuffer.removeLast();
						Object expr1 = treeBuffer.removeLast();
						treeBuffer.add(binary(parameters, expr1, expr, 1));
					} else if(token.equals(OP_MULTIPLICATION)) {
						expr = treeBuffer.removeLast();
						Object expr1 = treeBuffer.removeLast();
						treeBuffer.add(binary(parameters, expr1, expr, 2));
					} else if(token.equals(OP_DIVISION)) {
						expr = treeBuffer.removeLast();
						Object expr1 = treeBuffer.removeLast();
						treeBuffer.add(binary(parameters, expr1, expr, 3));
					}
					break;
					
				case Integer.MAX_VALUE:
					if(token.equals(OP_IF)) {
						// If takes, in order, the operands built since its marker as its
						// condition and branches, so operands ahead of it stay in the buffer.
						LinkedList coordinates = new LinkedList();
						Object operand;
						// For "If(5==5, MaximumX)" the list is [marker, 5, 5, ==, MaximumX, If];
						// the first pass leaves [marker, 5==5], and here MaximumX and 5==5 are
						// popped back to the marker, giving operands [5==5, MaximumX].
						while((operand = treeBuffer.removeLast()) != IF_OPERANDS) {
							coordinates.addFirst(operand);
						}
						treeBuffer.add(nary(parameters, coordinates.toArray(), 16));
					}
					break;

				case 3:
					if(token.equals(OP_SEGMENTCOORDINATEX)) {
						// Pops in reverse, so "SegmentCoordinateX(Polygon, 1, 0.25)" gives
						// operands [Polygon, 1.0, 0.25].
						third = treeBuffer.removeLast();
						second = treeBuffer.removeLast();
						first = treeBuffer.removeLast();
						treeBuffer.add(nary(parameters, new Object[]{first,second,third}, 13));
					} else if(token.equals(OP_SEGMENTCOORDINATEY)) {
						third = treeBuffer.removeLast();
						second = treeBuffer.removeLast();
						first = treeBuffer.removeLast();
						treeBuffer.add(nary(parameters, new Object[]{first,second,third}, 14));
					}
					break;
				default:
					fail("illegal number of operands for operator " + token + " = " + tokenType);
			}
		}
		// The last stack entry is the result; earlier entries, such as all but the last value of a
		// top-level "1, 2", are dropped.
		GeometryHintExpression result = (GeometryHintExpression) treeBuffer.removeLast();
		return result;
	}
	
	/**
	 * Fails both when no parameter map was given and when the name is absent or mapped to null.
	 */
	private final Object resolveParameter(
		Map parameters, String name) throws GeometryHintExpressionParserException {
		if (parameters == null) {
			throw new GeometryHintExpressionParserException(
				"can't resolve the parameter '" + 
				name + "'" +
				". reason:" +
				" there are no parameters available");
		}
		Object value = null;
		if ((value = parameters.get(name)) == null) {
			throw new GeometryHintExpressionParserException(
				"can't resolve the parameter '" + 
				name + "'" +
				". reason:" +
				" the parameter is unknown");
		}
		return value;
	}
	
	private final void fail(String message) 
		throws GeometryHintExpressionParserException {		
		// Every syntax error carries the full expression text.
		throw new GeometryHintExpressionParserException(
			"syntax error [" + message + "]" + 
			" expression=" + expressionText			
		);
	}

	/**
	 * Demo that parses and evaluates sample expressions against a fixed parameter map, including
	 * unit suffixes and If with two or three operands.
	 */
	public static void main(String[] args) {

		Map parameters = new HashMap();
		parameters.put("MinimumX", new Double(0));
		parameters.put("MinimumY", new Double(0));
		parameters.put("MaximumX", new Double(1000));
		parameters.put("MaximumY", new Double(1000));
		parameters.put("MinimumXmetric", new MetricExpression(0.0, MetricConstants.METRIC_UNIT_INTERN));
		parameters.put("MinimumYmetric", new MetricExpression(0.0, MetricConstants.METRIC_UNIT_INTERN));
		parameters.put("MaximumXmetric", new MetricExpression(1000.0, MetricConstants.METRIC_UNIT_INTERN));
		parameters.put("MaximumYmetric", new MetricExpression(1.0, 0));
		parameters.put("CoordSystemYMin", new MetricExpression(1.0, MetricConstants.METRIC_UNIT_INTERN));
		parameters.put("CoordSystemYMax", new MetricExpression(1000.0, MetricConstants.METRIC_UNIT_INTERN));
		parameters.put("ChildCompositeCount", new Double(3));
		parameters.put("ScaleX", new Double(1));
		parameters.put("ScaleY", new Double(1));
		parameters.put("UnscaleX", new Double(1.5));
		parameters.put("UnscaleY", new Double(1.5));							
		parameters.put("LabelSizeTest", new double[]{100,50});							
		parameters.put("PolygonSegment1", new double[]{0,0,0,10,10});
		
		checkParsingAndEvaluation(parameters, "SegmentCoordinateX(Polygon, 1, 0.25)");
		
		checkParsingAndEvaluation(parameters, "5==7");
		checkParsingAndEvaluation(parameters, "5==5");
		checkParsingAndEvaluation(parameters, "(3+1)==5");
		checkParsingAndEvaluation(parameters, "(3+2)==5");
		checkParsingAndEvaluation(parameters, "If(5==7, MaximumX)");
		checkParsingAndEvaluation(parameters, "If(5==5, MaximumX)");
		checkParsingAndEvaluation(parameters, "If((3+1)==5, MaximumX)");
		checkParsingAndEvaluation(parameters, "If((3+2)==5, MaximumX)");
		checkParsingAndEvaluation(parameters, "If(5==7, MaximumX, MinimumX)");
		checkParsingAndEvaluation(parameters, "If(5==5, MaximumX, MinimumX)");
		checkParsingAndEvaluation(parameters, "If((3+1)==5, MaximumX, MinimumX)");
		checkParsingAndEvaluation(parameters, "If((3+2)==5, MaximumX, MinimumX)");

		checkParsingAndEvaluation(parameters, "CoordSystemYMin+6mm+((CoordSystemYMax - CoordSystemYMin-6mm-2.5mm) / 2) - 2mm");
		
		checkParsingAndEvaluation(parameters, "If(ChildCompositeCount==3,1000,2000)");
		checkParsingAndEvaluation(parameters, "MaximumX");
		checkParsingAndEvaluation(parameters, "MaximumXmetric");

		checkParsingAndEvaluation(parameters, "Square(MaximumX)");
		checkParsingAndEvaluation(parameters, "Square(MaximumXmetric)");
		
		checkParsingAndEvaluation(parameters, "2+2");
		checkParsingAndEvaluation(parameters, "2+2*3");
		checkParsingAndEvaluation(parameters, "2+(2*3)");
		
		checkParsingAndEvaluation(parameters, "MaximumX-150.45");
		checkParsingAndEvaluation(parameters, "Min(Square(5)-Square(3), Square(5)+Square(3))");
		
		checkParsingAndEvaluation(parameters, "Textheight(LabelSizeTest)");
		
		checkParsingAndEvaluation(parameters, "5cm*5");
		checkParsingAndEvaluation(parameters, "Square(5cm)+5cm");
		
		checkParsingAndEvaluation(parameters, "5cm+3mm");
		checkParsingAndEvaluation(parameters, "2.54cm+1inch");
		checkParsingAndEvaluation(parameters, "1inch+3mmpc");
		checkParsingAndEvaluation(parameters, "Max(1inch, 2.53999999999cm)");
		
		checkParsingAndEvaluation(parameters, "MaximumXmetric-0.5cm");
		checkParsingAndEvaluation(parameters, "MaximumYmetric+UnscaleY(5mm)");
		
	}
	
	/**
	 * Uses a new parser for each expression and prints parse or evaluation failures as stack
	 * traces, so later samples still run.
	 */
	static final void checkParsingAndEvaluation(Map parameters, String expressionText) {
		try {
			System.err.println("expression=" + expressionText);
			GeometryHintExpressionParser parser = new GeometryHintExpressionParser();				
			GeometryHintExpression expression = 
				parser.parse(parameters, expressionText);			
			try {
				Object evaluation = expression.evaluate();				
				System.err.println("evaluation=" + evaluation);				
			} catch(GeometryHintExpressionEvaluationException nope) {
				nope.printStackTrace();
			}
		} catch(GeometryHintExpressionParserException nope) {
			nope.printStackTrace();
		}					
	}
	
}

/*
 * Builds and evaluates a tree of geometry hint expressions: arithmetic, min/max, equality,
 * scaling, text size, segment coordinate and conditional nodes over plain doubles and
 * unit-carrying MetricExpression values. A constructor sorts each operand once into an integer
 * type code and keeps the constants map. evaluate then routes the node to a one-or-two-operand
 * evaluator or a multi-operand evaluator; each resolves its operands (literal, constant lookup,
 * metric parse or recursive evaluate of a child node) before applying the opcode. Pairs of metric
 * values are brought to a common unit by alignUnits through the shared
 * CoordinateSystemMetric.SOLE_CSMETRIC converter, and segment coordinates come from UtilitiesLine.
 * toString walks the same tree to print the expression back in infix or function form.
 */
package com.fensanix.composite.geometry;

import com.fensanix.generic.util.metric.MetricConstants;
import com.fensanix.composite.coordinate.CoordinateSystemMetric;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.generic.util.metric.MetricExpressionParser;
import com.fensanix.generic.util.metric.MetricExpressionParserException;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.UtilitiesLine;

import java.util.Map;

/**
 * Fields are assigned only in the two constructors, so a built tree can be evaluated repeatedly,
 * and each evaluation reads the constants map as it is at that moment. Which fields matter depends
 * on the constructor used: the op1/op2 fields for the two-operand form and the op arrays for the
 * multi-operand form. Evaluation and printing choose the field set by opcode, so opcodes 13, 14
 * and 16 must be built with the array constructor and all others with the two-operand one.
 */
public class GeometryHintExpression {

    // constants
    // =========
    
    final static int OPCODE_NOOP=-1;
    
    /**
     * The two-operand constructor reads op2 for every opcode except NOOP (-1) and 6 to 14, and
     * evaluate1Or2Operands skips operand 2 for the same set. evaluate sends 13, 14 and 16 to
     * evaluateMultiOperands instead, where 13 and 14 read three operands and 16 reads two or
     * three.
     */
    final static int OPCODE_ADDITION=0;
    final static int OPCODE_SUBTRACTION=1;
    final static int OPCODE_MULTIPLICATION=2;
    final static int OPCODE_DIVISION=3;
    final static int OPCODE_MIN=4;
    final static int OPCODE_MAX=5;
    /**
     * Square accepts only plain numbers; any metric operand makes it throw, because the result
     * would need a squared unit.
     */
    final static int OPCODE_SQUARE=6;
    final static int OPCODE_SCALEX=7;
    final static int OPCODE_SCALEY=8;
    final static int OPCODE_UNSCALEX=9;
    final static int OPCODE_UNSCALEY=10;
    /**
     * Textwidth and Textheight read index 0 and 1 of a double[] operand and return that number in
     * internal units.
     */
    final static int OPCODE_TEXTWIDTH=11;
    final static int OPCODE_TEXTHEIGHT=12;
    final static int OPCODE_SEGMENTCOORDINATEX=13;
    final static int OPCODE_SEGMENTCOORDINATEY=14;
    /**
     * In the shown code EQ is the only opcode whose result is a Boolean, and a Boolean is the only
     * condition an If node can test.
     */
    final static int OPCODE_EQ=15;
    final static int OPCODE_IF=16;

    // internal
    private Map          constants;

    /**
     * Set only when operand 1 has type 5; evaluate1Or2Operands calls evaluate on it during every
     * evaluation of this node.
     */
    private GeometryHintExpression op1Expr; // allways one operand
    private GeometryHintExpression op2Expr; // allways two operands
    /**
     * Parallel to opString, opValue and opType: slot t in each array describes ops[t] from the
     * array constructor. Each array holds an entry only where the type matches, and the other
     * slots stay null or 0.0.
     */
    private GeometryHintExpression[] opExpr; // multi operands

    /**
     * Holds the text for types 2, 3 and 4: a bare name, a constant key, or a literal that is
     * parsed again on each evaluation.
     */
    private String       op1String;
    private String       op2String;
    private String[]     opString;

    /**
     * Valid only for type 0. It is copied from the Double given to the constructor, so later
     * changes elsewhere do not reach it.
     */
    private double       op1Value;
    private double       op2Value;
    private double[]     opValue;

    private double[]     op1Array; // only for textwidth/ -height


    /**
     * Operand type codes shared by op1Type, op2Type and opType. 0 is a Double literal in the value
     * field. 1 is a double[] in op1Array (operand 1 only). 2 is a string that is neither numeric
     * nor a key of the map. 3 is a key present in the map at construction. 4 is a string starting
     * with a digit or '.', parsed by MetricExpressionParser. 5 is a nested expression.
     */
    private int          op1Type; // allways one operand
    private int          op2Type; // allways two operands
    private int[]        opType; // multi operands

    /**
     * Equals ops.length for array-built nodes and stays 0 for two-operand nodes. The If evaluation
     * and printing branch on this count.
     */
    private int operands=0;

    private int          opcode;


    // constructors
    // ============
    
    GeometryHintExpression(int op, Object op1, Object op2, Map _constants) {
        // Sorts op1 and, when the opcode needs it, op2 into type codes. Only op1 may be a
        // double[]. Sorting happens once, here, so a constant added to the map after construction
        // is still treated as a bare name (type 2), and one removed later makes lookupConstant
        // throw at evaluation.
        opcode=op; // field (not local var) assignment

        // The instanceof checks are exclusive, so each operand gets exactly one type code. Any
        // other class, including null, falls through to the DynamicException below.
        if (op1 instanceof double[]) {
            op1Array=(double[])op1;             op1Type=1;
        } else if (op1 instanceof Double) {
            op1Value=((Double)op1).doubleValue(); op1Type=0;
        } else if (op1 instanceof String) {
            op1String=(String)op1;
            char t;
            // The digit test runs before the map lookup, so "12" becomes type 4 even if the map
            // has a key "12". Operand strings must be non-empty, because charAt(0) throws on "". A
            // string that is not numeric needs a non-null map, because _constants.get is called on
            // it.
            if (((t=op1String.charAt(0))>='0' && t<='9') || t=='.') { op1Type=4; }
            else if (_constants.get(op1String)!=null) { op1Type=3; } // it's a constant
            else { op1Type=2; }
        } else if (op1 instanceof GeometryHintExpression) {
            op1Expr=(GeometryHintExpression)op1; op1Type=5;
        } else {
            // Unchecked DynamicException, not the checked evaluation exception. The string
            // concatenation prints a null operand as "null".
            throw new DynamicException("unknown operand type for operand 1. type="+op1);
        }
        // For the listed opcodes op2 is neither read nor checked, so callers may pass null there.
        switch (opcode) {
            // no op2 needed for these
            case OPCODE_NOOP: break;
            case OPCODE_SQUARE: break;
            case OPCODE_SCALEX: break;
            case OPCODE_SCALEY: break;
            case OPCODE_UNSCALEX: break;
            case OPCODE_UNSCALEY: break;
            case OPCODE_TEXTWIDTH: break;
            case OPCODE_TEXTHEIGHT: break;
            case OPCODE_SEGMENTCOORDINATEX: break;
            case OPCODE_SEGMENTCOORDINATEY: break;
            // op2 needed here
            default: {
                // Operand 2 follows the same rules as operand 1, except that a double[] is not
                // accepted and lands in the throwing else branch.
                if (op2 instanceof Double) { op2Value=((Double)op2).doubleValue(); op2Type=0; }
                else if (op2 instanceof String) {
                    op2String=(String)op2;
                    char t;
                    if (((t=op2String.charAt(0))>='0' && t<='9') || t=='.') { op2Type=4; }
                    else if (_constants.get(op2String)!=null) { op2Type=3; } // it's a constant
                    else { op2Type=2; }
                } else if (op2 instanceof GeometryHintExpression) {
                    op2Expr=(GeometryHintExpression)op2; op2Type=5;
                }
                else { throw new DynamicException("unknown operand type for operand 2. type="+op2); }
                break;
            }
        }
        // store the constants on the fly
        constants=_constants;
    }

    /**
     * Sizes four parallel arrays to ops.length and sorts each entry with the same string rules as
     * the two-operand constructor, including the non-empty and non-null-map preconditions for
     * strings. An empty ops array gives operands 0.
     */
    GeometryHintExpression(int op, Object[] ops, Map _constants) {
        opcode=op; // field (not local var) assignment
        opExpr=new GeometryHintExpression[ops.length];
        opString=new String[ops.length];
        opValue=new double[ops.length];
        opType=new int[ops.length];
        operands=ops.length;

        for (int t=0;t<ops.length;t++) {
            if (ops[t] instanceof Double) {
                opValue[t]=((Double)ops[t]).doubleValue(); opType[t]=0;
            } else if (ops[t] instanceof String) {
                opString[t]=(String)ops[t];
                char tmp;
                if (((tmp=opString[t].charAt(0))>='0' && tmp<='9') || tmp=='.') { opType[t]=4; }
                else if (_constants.get(opString[t])!=null) { opType[t]=3; } // it's a constant
                else { opType[t]=2; }
            } else if (ops[t] instanceof GeometryHintExpression) {
                opExpr[t]=(GeometryHintExpression)ops[t]; opType[t]=5;
            }
        }


        // store the constants on the fly
        constants=_constants;
    }



    // instance methods
    // ================

    public final Object evaluate() throws GeometryHintExpressionEvaluationException {
        // Dispatches purely on opcode. The result is a Double, a MetricExpression, a Boolean, or
        // null (from a two-operand If whose condition is false), and a parent node decides what to
        // do with that class.
        Object retval=null;
        switch (opcode) {
            // Segment coordinates and If read their operands from the arrays that the array
            // constructor fills.
            case OPCODE_SEGMENTCOORDINATEX: {
                retval=evaluateMultiOperands();
                break;
            }
            case OPCODE_SEGMENTCOORDINATEY: {
                retval=evaluateMultiOperands();
                break;
            }
            case OPCODE_IF: {
                retval=evaluateMultiOperands();
                break;
            }
            // Every other opcode, including NOOP, uses the op1/op2 fields.
            default: {
                retval=evaluate1Or2Operands();
            }
        }
        return retval;
    }


    /**
     * Resolves operand 1, then operand 2 unless the opcode is unary, into either a
     * MetricExpression or a double, then applies the opcode. For each operand, a non-null metric
     * means it carries a unit, and otherwise the double slot holds its value. Mixing a metric with
     * a plain number is rejected for addition, subtraction, min, max and EQ, but allowed for
     * multiplication and division by a number.
     */
    public final Object evaluate1Or2Operands() throws GeometryHintExpressionEvaluationException {

        MetricExpression op1Metric=null;
        MetricExpression op2Metric=null;
        boolean op1Boolean=true;
        double[] op1CoordinateArray=null;
        // each value should be a valid value already otherwise we face an exception
        double op1DoubleValue=1.0;
        double op2DoubleValue=1.0;
        // get the operand 1
        // =================
        switch(op1Type) {
            // Type 0: the literal stored at construction.
            case 0: {
                op1DoubleValue=op1Value;
                break;
            }
            // Type 1: the array is passed on unchanged for Textwidth or Textheight to index.
            case 1: {
                op1CoordinateArray=op1Array;
                break;
            }
            // Bare names are rejected on this path; only evaluateMultiOperands accepts them.
            case 2: {
                // not supported
                throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: string parameter not supported");
            }
            // A Number value becomes a plain double, and a MetricExpression keeps its unit. Any
            // other value class, such as a double[], raises the evaluation exception. A key that
            // is absent or mapped to null fails earlier, with a DynamicException from
            // lookupConstant.
            case 3: {
                Object retval=lookupConstant(op1String);
                if (retval instanceof Number) {
                    op1DoubleValue=((Double)retval).doubleValue();
                } else if (retval instanceof MetricExpression) {
                    op1Metric=((MetricExpression)retval);
                } else {
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: requested constant is not of a valid type");
                }
                break;
            }
            // The literal is parsed again on every evaluation. A parse failure becomes an
            // evaluation exception that names the offending text.
            case 4: {
                try {
                    op1Metric=MetricExpressionParser.parse(op1String);
                } catch (MetricExpressionParserException e) {
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: error while parsing metric expression ["+op1String+"]");
                }
                break;
            }
            // Recursion depth equals the depth of the tree. Operand 1 also accepts a Boolean, so a
            // nested EQ result can appear here, while any other class, including null, throws.
            case 5: {
                Object retval=op1Expr.evaluate();
                if (retval instanceof Boolean) {
                    // this could be an operation where we receive a boolean as result
                    op1Boolean=((Boolean)retval).booleanValue();
                } else if (retval instanceof Double) {
                    op1DoubleValue=((Double)retval).doubleValue();
                } else if (retval instanceof MetricExpression) {
                    op1Metric=((MetricExpression)retval);
                } else {
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: invalid value returned by a nested geometry hint expression");
                }
                break;
            }
            // Only reachable if the type field holds a code outside 0 to 5.
            default: {
                throw new DynamicException("unknown type for operand 1");
            }

        }

        // get the operand 2
        // =================

        switch (opcode) {
            case OPCODE_SQUARE: break;
            case OPCODE_SCALEX: break;
            case OPCODE_SCALEY: break;
            case OPCODE_UNSCALEX: break;
            case OPCODE_UNSCALEY: break;
            case OPCODE_TEXTWIDTH: break;
            case OPCODE_TEXTHEIGHT: break;
            case OPCODE_SEGMENTCOORDINATEX: break;
            case OPCODE_SEGMENTCOORDINATEY: break;
            case OPCODE_NOOP: break;
            // Binary opcodes only. Operand 2 resolves like operand 1, except that there is no
            // array case and a nested Boolean is rejected.
            default: {
                // get the value
                switch(op2Type) {
                    case 0: {
                        op2DoubleValue=op2Value;
                        break;
                    }

                    // As for operand 1, a bare name cannot be evaluated here.
                    case 2: {
                        // not supported
                        throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: string parameter not supported");
                    }
                    // The same constant rules as for operand 1: a Number becomes a double, a
                    // MetricExpression is kept, and anything else throws.
                    case 3: {
                        Object retval=lookupConstant(op2String);
                        if (retval instanceof Number) {
                            op2DoubleValue=((Double)retval).doubleValue();
                        } else if (retval instanceof MetricExpression) {
                            op2Metric=((MetricExpression)retval);
                        } else {
                            throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: requested constant is not of a valid type");
                        }
                        break;
                    }
                    case 4: {
                        try {
                            op2Metric=MetricExpressionParser.parse(op2String);
                        } catch (MetricExpressionParserException e) {
                            throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: error while parsing metric expression ["+op2String+"]");
                        }
                        break;
                    }
                    // A nested result must be a Double or a MetricExpression; a Boolean or null
                    // from the child throws here.
                    case 5: {
                        Object retval=op2Expr.evaluate();
                        if (retval instanceof Double) {
                            op2DoubleValue=((Double)retval).doubleValue();
                        } else if (retval instanceof MetricExpression) {
                            op2Metric=((MetricExpression)retval);
                        } else {
                            throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: invalid value returned by a nested geometry hint expression");
                        }
                        break;
                    }
                    default: {
                        throw new DynamicException("unknown type for operand 2");
                    }
                }
            }
        }


        // let compute it
        // ==============
        
        switch (opcode) {
            // Passes operand 1 through, as a fresh MetricExpression with the same value and unit
            // or as a Double. For example, a NOOP over the literal 4.0 returns 4.0.
            case OPCODE_NOOP: {
                if (op1Metric!=null && op2Metric!=null) {
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: malformed geometry hint expression");
                } else if (op1Metric!=null) {
                    return new MetricExpression(op1Metric.value, op1Metric.unit);
                } else if (op2Metric!=null) {
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: malformed geometry hint expression");
                } else {
                    return new Double(op1DoubleValue);
                }
            }
            // Two metrics are converted to a common unit first, so the sum carries whichever unit
            // alignUnits picks. Two plain numbers add directly, for example 2.0 and 3.0 give 5.0.
            case OPCODE_ADDITION: {
                if (op1Metric!=null && op2Metric!=null) {
                    return addExpressions(op1Metric, op2Metric);
                } else if (op1Metric!=null) {
                    // error we've got to values with different units
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: only values with comparable units can be added");
                } else if (op2Metric!=null) {
                    // error we've got to values with different units
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: only values with comparable units can be added");
                } else {
                    return new Double(op1DoubleValue+op2DoubleValue);
                }
            }
            // Computes operand 1 minus operand 2. The result unit is the one alignUnits picks, not
            // necessarily operand 1's: for 5 mm minus 1 cm, the 5 mm is converted to cm, so the
            // result is in cm.
            case OPCODE_SUBTRACTION: {
                if (op1Metric!=null && op2Metric!=null) {
                    return subtractExpressions(op1Metric, op2Metric);
                } else if (op1Metric!=null) {
                    // error we've got to values with different units
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: only values with comparable units can be substracted");
                } else if (op2Metric!=null) {
                    // error we've got to values with different units
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: only values with comparable units can be substracted");
                } else {
                    return new Double(op1DoubleValue-op2DoubleValue);
                }
            }
            // A metric times a plain number keeps the metric's unit, whichever side it is on. For
            // example, 3 cm times 2 gives 6 cm.
            case OPCODE_MULTIPLICATION: {
                if (op1Metric!=null && op2Metric!=null) {
                    // this is something geometry hint expressions are not able to handle
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: geometry hints are not able to handle square units");
                } else if (op1Metric!=null) {
                    return new MetricExpression(op1Metric.value*op2DoubleValue, op1Metric.unit);
                } else if (op2Metric!=null) {
                    return new MetricExpression(op1DoubleValue*op2Metric.value, op2Metric.unit);
                } else {
                    return new Double(op1DoubleValue*op2DoubleValue);
                }
            }
            // Unit codes are compared without calling alignUnits, so 1 cm / 5 mm throws even
            // though the units convert. 6 cm / 2 cm gives the plain Double 3.0, and 6 cm / 2 gives
            // 3 cm. A zero divisor gives Infinity or NaN under IEEE double rules rather than an
            // exception.
            case OPCODE_DIVISION: {
                if (op1Metric!=null && op2Metric!=null) {
                    // this is okay but they should have the same units
                    if (op1Metric.unit!=op2Metric.unit) {
                        throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: division of values with different units is not allowed");
                    }
                    return new Double(op1Metric.value/op2Metric.value);
                } else if (op1Metric!=null) {
                    return new MetricExpression(op1Metric.value/op2DoubleValue, op1Metric.unit);
                } else if (op2Metric!=null) {
                    // don't allow for that. what unit should the result have?
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: a value can't be devided by a value with a unit");
                } else {
                    return new Double(op1DoubleValue/op2DoubleValue);
                }
            }
            // minExpression compares the converted values but returns the original, unconverted
            // operand. For 1 cm and 5 mm, the converted values 1 cm and 0.5 cm make it return 5 mm
            // in mm.
            case OPCODE_MIN: {
                if (op1Metric!=null && op2Metric!=null) {
                    return minExpression(op1Metric, op2Metric);
                } else if (op1Metric!=null) {
                    // error we've got to values with different units
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: can't compare a value with a unit to a value without");
                } else if (op2Metric!=null) {
                    // error we've got to values with different units
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: can't compare a value with a unit to a value without");
                } else {
                    return new Double(Math.min(op1DoubleValue,op2DoubleValue));
                }
            }
            // The same as min with the comparison reversed. When both values are equal, both min
            // and max return operand 2.
            case OPCODE_MAX: {
                if (op1Metric!=null && op2Metric!=null) {
                    return maxExpression(op1Metric, op2Metric);
                } else if (op1Metric!=null) {
                    // error we've got to values with different units
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: can't compare a value with a unit to a value without");
                } else if (op2Metric!=null) {
                    // error we've got to values with different units
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: can't compare a value with a unit to a value without");
                } else {
                    return new Double(Math.max(op1DoubleValue,op2DoubleValue));
                }
            }
            // Only a plain operand can be squared, for example 3.0 gives 9.0. A metric operand 1
            // always throws.
            case OPCODE_SQUARE: {
                if (op1Metric!=null && op2Metric!=null) {
                    // this is something geometry hint expressions are not able to handle
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: geometry hints are not able to handle square units");
                } else if (op1Metric!=null) {
                    // this is something geometry hint expressions are not able to handle
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: geometry hints are not able to handle square units");
                } else if (op2Metric!=null) {
                    // this is something geometry hint expressions are not able to handle
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: geometry hints are not able to handle square units");
                } else {
                    return new Double(op1DoubleValue*op1DoubleValue);
                }
            }
            // Multiplies by the map entry "ScaleX", for example an entry of 2.0 with 4 mm gives 8
            // mm. A missing entry raises DynamicException from lookupConstant, so the "not
            // available" exception fires only when the entry exists but is not a Number.
            case OPCODE_SCALEX: {
                Object retval=lookupConstant("ScaleX");
                if (retval instanceof Number) {
                    if (op1Metric!=null) {
                        return new MetricExpression(op1Metric.value*((Double)retval).doubleValue(), op1Metric.unit);
                    } else {
                        return new Double(op1DoubleValue*((Double)retval).doubleValue());
                    }
                } else {
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: scale factor x is not available");
                }
            }
            // Like ScaleX, but using the map entry "ScaleY".
            case OPCODE_SCALEY: {
                Object retval=lookupConstant("ScaleY");
                if (retval instanceof Number) {
                    if (op1Metric!=null) {
                        return new MetricExpression(op1Metric.value*((Double)retval).doubleValue(), op1Metric.unit);
                    } else {
                        return new Double(op1DoubleValue*((Double)retval).doubleValue());
                    }
                } else {
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: scale factor y is not available");
                }
            }
            // The "UnscaleX" entry is applied as a multiplier, not a divisor, so the map must hold
            // the factor that undoes the scaling, for example 0.5 to undo a scale of 2.0.
            case OPCODE_UNSCALEX: {
                Object retval=lookupConstant("UnscaleX");
                if (retval instanceof Number) {
                    if (op1Metric!=null) {
                        return new MetricExpression(op1Metric.value*((Double)retval).doubleValue(), op1Metric.unit);
                    } else {
                        return new Double(op1DoubleValue*((Double)retval).doubleValue());
                    }
                } else {
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: unscale factor x is not available");
                }
            }
            // Like UnscaleX, but using the map entry "UnscaleY".
            case OPCODE_UNSCALEY: {
                Object retval=lookupConstant("UnscaleY");
                if (retval instanceof Number) {
                    if (op1Metric!=null) {
                        return new MetricExpression(op1Metric.value*((Double)retval).doubleValue(), op1Metric.unit);
                    } else {
                        return new Double(op1DoubleValue*((Double)retval).doubleValue());
                    }
                } else {
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: unscale factor y is not available");
                }
            }
            // Needs operand 1 built from a double[] (type 1); for any other type the array local
            // stays null. Index 0 is returned in internal units.
            case OPCODE_TEXTWIDTH: {
                return new MetricExpression(op1CoordinateArray[0], MetricConstants.METRIC_UNIT_INTERN);
            }
            // Index 1 of the same array, so the array needs at least two elements.
            case OPCODE_TEXTHEIGHT: {
                return new MetricExpression(op1CoordinateArray[1], MetricConstants.METRIC_UNIT_INTERN);
            }
            // Metric equality delegates to MetricExpression.equals, with no unit alignment here.
            // Plain values use ==, so NaN never equals itself and 0.0 equals -0.0.
            case OPCODE_EQ: {
                if (op1Metric!=null && op2Metric!=null) {
                    return new Boolean(op1Metric.equals(op2Metric));
                } else if (op1Metric!=null) {
                    // error we've got to values with different units
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: values are not comparable");
                } else if (op2Metric!=null) {
                    // error we've got to values with different units
                    throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: values are not comparable");
                } else {
                    return new Boolean(op1DoubleValue==op2DoubleValue);
                }
            }
            // Reached by If and the segment opcodes when this method is called directly, since
            // evaluate sends them elsewhere.
            default: throw new DynamicException("unknown type of operation");
        }
    }


    /**
     * Resolves every operand into parallel arrays by position before looking at the opcode. As a
     * result, both branches of an If are always evaluated, and a failing branch throws even when
     * it is not taken.
     */
    public final Object evaluateMultiOperands() throws GeometryHintExpressionEvaluationException {

        MetricExpression[] opMetrics=new MetricExpression[operands];
        String[] opStrings=new String[operands];
        // Defaults to false, so an If condition counts as true only when operand 0 is a nested
        // expression that returned true.
        boolean[] opBooleans=new boolean[operands];

        // each value should be a valid value already otherwise we face an exception
        double[] opDoubleValues=new double[operands];
        // get the operands
        // ================
        for (int t=0;t<operands;t++) {
            switch(opType[t]) {
                case 0: {
                    opDoubleValues[t]=opValue[t];
                    break;
                }
                // A bare name is kept as text; the segment opcodes use it as the prefix of a
                // constant key.
                case 2: {
                    opStrings[t]=opString[t];
                    break;
                }
                // A constant must hold a Number or a MetricExpression, just as on the single path.
                case 3: {
                    Object retval=lookupConstant(opString[t]);
                    if (retval instanceof Number) {
                        opDoubleValues[t]=((Double)retval).doubleValue();
                    } else if (retval instanceof MetricExpression) {
                        opMetrics[t]=((MetricExpression)retval);
                    } else {
                        throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: requested constant is not of a valid type");
                    }
                    break;
                }
                // A numeric literal becomes a metric, so its double slot stays 0.0.
                case 4: {
                    try {
                        opMetrics[t]=MetricExpressionParser.parse(opString[t]);
                    } catch (MetricExpressionParserException e) {
                        throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: error while parsing metric expression ["+opString[t]+"]");
                    }
                    break;
                }
                // A nested result may be a Boolean (for an If condition), a Double or a
                // MetricExpression; anything else throws.
                case 5: {
                    Object retval=opExpr[t].evaluate();
                    if (retval instanceof Boolean) {
                        // this could be an operation where we receive a boolean as result
                        opBooleans[t]=((Boolean)retval).booleanValue();
                    } else if (retval instanceof Double) {
                        opDoubleValues[t]=((Double)retval).doubleValue();
                    } else if (retval instanceof MetricExpression) {
                        opMetrics[t]=((MetricExpression)retval);
                    } else {
                        throw new GeometryHintExpressionEvaluationException("can't evaluate geometry hint expression. reason: invalid value returned by a nested geometry hint expression");
                    }
                    break;
                }
                default: {
                    throw new DynamicException("unknown type for operand 1");
                }

            }
        }

        Object op1 = null;
        Object op2 = null;
        Object op3 = null;

        // let compute it
        // ==============
        switch (opcode) {
            // SegmentCoordinateX leaves the switch and reaches the shared x-coordinate code below.
            case OPCODE_SEGMENTCOORDINATEX: break;
            // Builds the key from operand 0's text, "Segment" and the truncated index. For
            // example, "Outline" with 2.9 looks up "OutlineSegment2", whose value is cast to
            // double[] and sampled at the position in operand 2. The index and position must
            // resolve to doubles, from a literal, a numeric constant or a nested Double. Operand 0
            // must be a bare name, because a map key would be sorted as type 3 and would need a
            // numeric or metric value.
            case OPCODE_SEGMENTCOORDINATEY: {
                Coordinate coordinate=UtilitiesLine.computeCoordinateOfSegment(
                    (double[])lookupConstant(opString[0]+"Segment"+(new Double(opDoubleValues[1]).intValue())),
                    opDoubleValues[2]);
                // components[1] is taken as the y value and returned in internal units.
                double y=coordinate.components[1];
                return new MetricExpression(y, MetricConstants.METRIC_UNIT_INTERN);
            }
            // Uses the condition from opBooleans[0]. A non-Boolean operand 0 leaves it false, so
            // the else branch is chosen.
            case OPCODE_IF: {
                switch (operands) {
                    // With no else branch a false condition returns null; a parent node that
                    // receives this null throws "invalid value returned".
                    case 2: {
                        boolean op1Bool=opBooleans[0];

                        if (op1Bool) {
                            // A metric branch is returned as the same object. Otherwise its double
                            // slot is wrapped, which is 0.0 for a bare-name branch.
                            if (opMetrics[1]!=null) {
                                return opMetrics[1];
                            } else {
                                return new Double(opDoubleValues[1]);
                            }
                        } else {
                            return null;
                        }
                    }
                    // Three operands: operand 2 is the else value, chosen by the same
                    // metric-or-double rule.
                    case 3: {
                        boolean op1Bool=opBooleans[0];
                        if (op1Bool) {
                            if (opMetrics[1]!=null) {
                                return opMetrics[1];
                            } else {
                                return new Double(opDoubleValues[1]);
                            }
                        } else {
                            if (opMetrics[2]!=null) {
                                return opMetrics[2];
                            } else {
                                return new Double(opDoubleValues[2]);
                            }
                        }
                    }
                    default: break;
                }
                break;
            }
            // Any other opcode built with the array constructor ends here.
            default: throw new DynamicException("unknown type of operation");
        }

        // x coordinate of the segment; an If with another operand count also ends up here
        Coordinate coordinate=UtilitiesLine.computeCoordinateOfSegment(
            (double[])lookupConstant(opString[0]+"Segment"+(new Double(opDoubleValues[1]).intValue())),
            opDoubleValues[2]);
        // components[0] is the x value, returned in internal units like the y case.
        double x=coordinate.components[0];
        return new MetricExpression(x, MetricConstants.METRIC_UNIT_INTERN);
    }


    /**
     * Uses the same opcode split as evaluate, so a node is printed from the field set its
     * evaluation reads.
     */
    public String toString() {
        switch (opcode) {
            case OPCODE_SEGMENTCOORDINATEX: {
                return toMultiOperandString();
            }
            case OPCODE_SEGMENTCOORDINATEY: {
                return toMultiOperandString();
            }
            case OPCODE_IF: {
                return toMultiOperandString();
            }
            default: {
                return toSingleOperandString();
            }
        }

    }

    /**
     * The local array shadows the field of the same name, so the stored operand texts are read
     * through this.opString.
     */
    private final String toMultiOperandString() {

        String[] opString = new String[operands];

        // get the operands
        // ================
        for (int t=0;t<operands;t++) {
            switch(opType[t]) {
                case 0: {
                    // Literals print in Java double form, so 2 becomes "2.0".
                    opString[t]=""+opValue[t]+"";
                    break;
                }
                case 3: {
                    opString[t]=this.opString[t];
                    break;
                }
                case 4: {
                    opString[t]=this.opString[t];
                    break;
                }
                // Nested operands are not wrapped in parentheses here, because the commas already
                // separate the arguments.
                case 5: {
                    opString[t]=opExpr[t].toString();
                    break;
                }
                default: {
                    throw new DynamicException("unknown type for operand 1");
                }

            }
        }

        // Only the segment opcodes and an If with two or three operands produce text; every other
        // case returns "unknown expression type".
        switch (opcode) {
            case OPCODE_EQ: break;
            case OPCODE_SQUARE: break;
            case OPCODE_SCALEX: break;
            case OPCODE_SCALEY: break;
            case OPCODE_UNSCALEX: break;
            case OPCODE_UNSCALEY: break;
            case OPCODE_TEXTWIDTH: break;
            case OPCODE_TEXTHEIGHT: break;
            case OPCODE_SEGMENTCOORDINATEX: return "SegmentCoordinateX("+opString[0]+","+opString[1]+","+opString[2]+")";
            case OPCODE_SEGMENTCOORDINATEY: return "SegmentCoordinateY("+opString[0]+","+opString[1]+","+opString[2]+")";
            case OPCODE_IF: {
                // An operand count other than two or three falls through to the default and prints
                // "unknown expression type".
                switch (operands) {
                    case 2: {
                        return "If("+opString[0]+","+opString[1]+")";
                    }
                    case 3: {
                        return "If("+opString[0]+","+opString[1]+","+opString[2]+")";
                    }
                }
            }
            default: return "unknown expression type";
        }

        return "unknown expression type";

    }


    /**
     * Builds operand texts first and then joins them by opcode. Nested operands are wrapped in
     * parentheses so that precedence survives printing. For example, a product of a sum of 1.0 and
     * 2.0 with 3.0 prints as "(1.0+2.0)*3.0".
     */
    private final String toSingleOperandString() {

        String op1String="";
        String op2String="";

        // get the operand 1
        // =================
        switch(op1Type) {
            case 0: {
                op1String=""+op1Value+""; // it is now a string
                break;
            }
            case 1: {
                // String concatenation on an array uses Object.toString, which gives the type name
                // and hash code, not the elements.
                op1String=""+op1Array+""; // it is now a string
                break;
            }
            case 3: {
                op1String=this.op1String;
                break;
            }
            case 4: {
                op1String=this.op1String;
                break;
            }
            case 5: {
                op1String="("+op1Expr.toString()+")";
                break;
            }
            default: {
                throw new DynamicException("unknown type for operand 1");
            }

        }

        // Operand 2 is printed for every opcode outside this unary list.
        switch (opcode) {
            case OPCODE_SQUARE: break;
            case OPCODE_SCALEX: break;
            case OPCODE_SCALEY: break;
            case OPCODE_UNSCALEX: break;
            case OPCODE_UNSCALEY: break;
            case OPCODE_TEXTWIDTH: break;
            case OPCODE_TEXTHEIGHT: break;
            case OPCODE_SEGMENTCOORDINATEX: break;
            case OPCODE_SEGMENTCOORDINATEY: break;
            default: {

                // get the value
                switch(op2Type) {
                    case 0: {
                        op2String=""+this.op2Value+"";
                        break;
                    }
                    case 3: {
                        op2String=this.op2String;
                        break;
                    }
                    case 4: {
                        op2String=this.op2String;
                        break;
                    }
                    case 5: {
                        op2String="("+op2Expr.toString()+")";
                        break;
                    }
                    default: {
                        throw new DynamicException("unknown type for operand 1");
                    }
                }

            }
        }
        


        // build the string
        // ================
        switch (opcode) {
            // Arithmetic and EQ print in infix form, with no parentheses of their own; a parent
            // node adds them.
            case OPCODE_ADDITION: return ""+op1String+"+"+op2String+"";
            case OPCODE_SUBTRACTION: return ""+op1String+"-"+op2String+"";
            case OPCODE_MULTIPLICATION: return ""+op1String+"*"+op2String+"";
            case OPCODE_DIVISION: return ""+op1String+"/"+op2String+"";
            // Min, Max and the unary opcodes print in function form with the operands as
            // arguments.
            case OPCODE_MIN: return "Min("+op1String+","+op2String+")";
            case OPCODE_MAX: return "Max("+op1String+","+op2String+")";
            case OPCODE_SQUARE: return "Square("+op1String+")";
            case OPCODE_SCALEX: return "ScaleX("+op1String+")";
            case OPCODE_SCALEY: return "ScaleY("+op1String+")";
            case OPCODE_UNSCALEX: return "UnscaleX("+op1String+")";
            case OPCODE_UNSCALEY: return "UnscaleY("+op1String+")";
            // Prints the array field directly, so the output shows the array's identity rather
            // than its contents.
            case OPCODE_TEXTWIDTH: return "Textwidth("+op1Array+")";
            case OPCODE_TEXTHEIGHT: return "Textheight("+op1Array+")";
            case OPCODE_EQ: return ""+op1String+"=="+op2String+"";
            default: return "unknown expression type";
        }
    }



    /**
     * Both failures raise the unchecked DynamicException, which the evaluate methods do not
     * declare. A key mapped to null counts as unknown.
     */
    private final Object lookupConstant(String key) {
        Object retval=null;
        if (constants==null) {
            throw new DynamicException("can't resolve the constant '"+key+"'."+" reason:"+" there are no constants available");
        }
        if ((retval=constants.get(key))==null) {
            throw new DynamicException("can't resolve the constant '"+key+"'."+" reason:"+" the constant is unknown");
        }
        return retval;
    }


    /**
     * Adds the values after alignUnits; the sum carries the aligned unit e[0].unit, which may
     * differ from expr1's original unit.
     */
    private final MetricExpression addExpressions(MetricExpression expr1, MetricExpression expr2) {
        MetricExpression[] e = alignUnits(expr1, expr2);
        return new MetricExpression(e[0].value+e[1].value, e[0].unit);
    }
    /**
     * The same as addition, computing expr1 minus expr2 after alignment.
     */
    private final MetricExpression subtractExpressions(MetricExpression expr1, MetricExpression expr2) {
        MetricExpression[] e = alignUnits(expr1, expr2);
        return new MetricExpression(e[0].value-e[1].value, e[0].unit);
    }

    /**
     * Alignment is used only for the comparison; the returned object is one of the original
     * arguments, unconverted.
     */
    private final MetricExpression minExpression(MetricExpression expr1, MetricExpression expr2) {
        MetricExpression[] e = alignUnits(expr1, expr2);
        if (e[0].value<e[1].value) { return expr1; }
        else { return expr2; }
    }
    /**
     * Mirrors minExpression; when the values are equal, expr2 is returned.
     */
    private final MetricExpression maxExpression(MetricExpression expr1, MetricExpression expr2) {
        MetricExpression[] e = alignUnits(expr1, expr2);
        if (e[0].value>e[1].value) { return expr1; }
        else { return expr2; }
    }
    // converts the operand with the higher unit code into the unit of the other one
    private final MetricExpression[] alignUnits(MetricExpression expr1, MetricExpression expr2) {
        // From the cases: CM wins over every other unit, then MM, TENTH_MM, HUNDREDTH_MM and INCH,
        // and INTERN loses to all. The losing operand is converted, and slot 0 always corresponds
        // to expr1. For example, expr1 in INCH with expr2 in MM converts expr1 to MM.
        MetricExpression[] retval = new MetricExpression[2];
        // With matching units, the original objects are returned and no conversion happens.
        if (expr1.unit==expr2.unit) {
            retval[0]=expr1;
            retval[1]=expr2;
            return retval;
        } else {
            // A unit outside these six matches no case and leaves both slots null.
            switch (expr1.unit) {
                // CM is the target for every other unit, so only expr2 is ever converted in this
                // branch.
                case MetricConstants.METRIC_UNIT_CM: {
                    switch (expr2.unit) {
                        case MetricConstants.METRIC_UNIT_MM: {
                            retval[0]=expr1;
                            retval[1]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr2, expr1.unit);
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_TENTH_MM: {
                            retval[0]=expr1;
                            retval[1]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr2, expr1.unit);
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_HUNDREDTH_MM: {
                            retval[0]=expr1;
                            retval[1]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr2, expr1.unit);
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_INCH: {
                            retval[0]=expr1;
                            retval[1]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr2, expr1.unit);
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_INTERN: {
                            retval[0]=expr1;
                            retval[1]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr2, expr1.unit);
                            break;
                        }
                    }
                break;
                }
                // MM loses only to CM; in that case expr1 is converted to cm and expr2 kept.
                case MetricConstants.METRIC_UNIT_MM: {
                    switch (expr2.unit) {
                        case MetricConstants.METRIC_UNIT_CM: {
                            retval[0]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr1, expr2.unit);
                            retval[1]=expr2;
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_TENTH_MM: {
                            retval[0]=expr1;
                            retval[1]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr2, expr1.unit);
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_HUNDREDTH_MM: {
                            retval[0]=expr1;
                            retval[1]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr2, expr1.unit);
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_INCH: {
                            retval[0]=expr1;
                            retval[1]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr2, expr1.unit);
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_INTERN: {
                            retval[0]=expr1;
                            retval[1]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr2, expr1.unit);
                            break;
                        }
                    }
                }
                // This break ends the MM case. It sits after the block instead of inside it, with
                // the same effect as the in-block breaks of the other cases.
                break;
                // TENTH_MM yields to CM and MM and wins over the finer and the remaining units.
                case MetricConstants.METRIC_UNIT_TENTH_MM: {
                    switch (expr2.unit) {
                        case MetricConstants.METRIC_UNIT_CM: {
                            retval[0]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr1, expr2.unit);
                            retval[1]=expr2;
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_MM: {
                            retval[0]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr1, expr2.unit);
                            retval[1]=expr2;
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_HUNDREDTH_MM: {
                            retval[0]=expr1;
                            retval[1]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr2, expr1.unit);
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_INCH: {
                            retval[0]=expr1;
                            retval[1]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr2, expr1.unit);
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_INTERN: {
                            retval[0]=expr1;
                            retval[1]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr2, expr1.unit);
                            break;
                        }
                    }
                break;
                }
                // HUNDREDTH_MM yields to CM, MM and TENTH_MM and wins only over INCH and INTERN.
                case MetricConstants.METRIC_UNIT_HUNDREDTH_MM: {
                    switch (expr2.unit) {
                        case MetricConstants.METRIC_UNIT_CM: {
                            retval[0]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr1, expr2.unit);
                            retval[1]=expr2;
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_MM: {
                            retval[0]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr1, expr2.unit);
                            retval[1]=expr2;
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_TENTH_MM: {
                            retval[0]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr1, expr2.unit);
                            retval[1]=expr2;
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_INCH: {
                            retval[0]=expr1;
                            retval[1]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr2, expr1.unit);
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_INTERN: {
                            retval[0]=expr1;
                            retval[1]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr2, expr1.unit);
                            break;
                        }
                    }
                break;
                }
                // INCH wins only over INTERN, so expr1 is converted in every other pairing.
                case MetricConstants.METRIC_UNIT_INCH: {
                    switch (expr2.unit) {
                        case MetricConstants.METRIC_UNIT_CM: {
                            retval[0]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr1, expr2.unit);
                            retval[1]=expr2;
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_MM: {
                            retval[0]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr1, expr2.unit);
                            retval[1]=expr2;
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_TENTH_MM: {
                            retval[0]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr1, expr2.unit);
                            retval[1]=expr2;
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_HUNDREDTH_MM: {
                            retval[0]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr1, expr2.unit);
                            retval[1]=expr2;
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_INTERN: {
                            retval[0]=expr1;
                            retval[1]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr2, expr1.unit);
                            break;
                        }
                    }
                break;
                }
                // INTERN loses to every other unit, so expr1 is always the operand converted here.
                case MetricConstants.METRIC_UNIT_INTERN: {
                    switch (expr2.unit) {
                        case MetricConstants.METRIC_UNIT_CM: {
                            retval[0]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr1, expr2.unit);
                            retval[1]=expr2;
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_MM: {
                            retval[0]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr1, expr2.unit);
                            retval[1]=expr2;
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_TENTH_MM: {
                            retval[0]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr1, expr2.unit);
                            retval[1]=expr2;
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_HUNDREDTH_MM: {
                            retval[0]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr1, expr2.unit);
                            retval[1]=expr2;
                            break;
                        }
                        case MetricConstants.METRIC_UNIT_INCH: {
                            retval[0]=CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpression(expr1, expr2.unit);
                            retval[1]=expr2;
                            break;
                        }
                    }
                break;
                }
            }
        }
        // The two-element result always keeps argument order, which subtraction and the min/max
        // comparisons depend on.
        return retval;
    }

    
}

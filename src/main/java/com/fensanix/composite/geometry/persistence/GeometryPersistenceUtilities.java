package com.fensanix.composite.geometry.persistence;

import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.graphics.Size;

/**
 * Static helpers for reading and writing two-number strings used for locations and sizes.
 */
public class GeometryPersistenceUtilities
 {

  private GeometryPersistenceUtilities()
   {
   }

  /**
   * Is used for deserialization of locations and sizes.
   * The given String must contain 2 numbers which must be separated
   * by a comma.
   * @param numbers A String that contains 2 Integers which are formated as
   *                "number1 , number2"
   * @return An int[].
   * @throws NumberFormatException if the String is null, empty or not
   *                               correctly formatted
   */
  public static final int[] getIntegers(String numbers)
                   throws NumberFormatException
   {
    if(numbers==null || numbers.length()==0)
      throw new NumberFormatException(
                               "Cannot retrieve integers from null or empty string. String was: "
                               + numbers);
    numbers=numbers.trim();
    // Only the first comma splits the string, so "1,2,3" leaves "2,3" for the second number and
    // parsing fails.
    int commaIndex=numbers.indexOf(',');
    if(commaIndex==-1)
      throw new NumberFormatException(
                                      "Cannot retrieve integers from invalid string. String was: "
                                      + numbers);
    int[] ints=new int[2];
    String n1=numbers.substring(0,commaIndex);
    String n2=numbers.substring(commaIndex+1);
    // Whitespace around each number is trimmed, so "3 , 4" yields {3, 4}.
    ints[0]=Integer.parseInt(n1.trim());
    ints[1]=Integer.parseInt(n2.trim());
    return ints;
   }

  /**
   * Is used for deserialization of locations and sizes.
   * The given String must contain 2 numbers which must be separated
   * by a comma.
   * @param numbers A String that contains 2 Doubles which are formated as
   *                "number1 , number2"
   * @return An double[].
   * @throws NumberFormatException if the String is null, empty or not
   *                               correctly formatted
   */

  static final double[] getDoubles(String numbers)
                   throws NumberFormatException
   {
    if(numbers==null || numbers.length()==0)
      throw new NumberFormatException("Cannot retrieve Doubles from null- or empty String.");
    numbers=numbers.trim();
    int commaIndex=numbers.indexOf(',');
    if(commaIndex==-1)
      throw new NumberFormatException("Invalid String. String is: \""+numbers
                                      +"\" But should be \"<double1>, <double2>");
    double[] doubles=new double[2];
    String d1=numbers.substring(0,commaIndex);
    String d2=numbers.substring(commaIndex+1);
    doubles[0]=Double.parseDouble(d1.trim());
    doubles[1]=Double.parseDouble(d2.trim());
    return doubles;
   }

  /**
   * Writes the size extensions as one comma-separated string, for example {10, 20} becomes "10,
   * 20"; a null or empty extension array adds nothing.
   */
  public static void addSize(AttributeCollection aCol, String name, Size size) throws IllegalNameException, IllegalAttributeException, ConstraintViolationException, IllegalValueException
   {
    if(size.extensions==null || size.extensions.length==0)
      return;
    String listOfValues = "";
    for(int i = 0; i < size.extensions.length; i++)
     {
      listOfValues+=size.extensions[i];
      if(i<size.extensions.length-1)
        listOfValues+=", ";
     }
     aCol.add(AttributeFactory.newInstance().newAttribute(name, listOfValues));
   }
 }

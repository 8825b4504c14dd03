/*
 * Records how many variadic arguments a call received and their element type, with one constructor
 * per numeric or String element type and setters for byte and char, so the getters show which
 * overload was chosen.
 */
package com.melrotia.dsji.testobjects.pojo;

public class VarArgTest {

  int argCount = 0;
  Class argClass = null;

  /**
   * Leaves argCount 0 and argClass null; a call with no arguments selects this constructor rather
   * than any variadic one.
   */
  public VarArgTest() {
  }

  public VarArgTest(String... vals) {
    argCount = vals.length;
    argClass = vals.getClass().getComponentType();
  }

  public VarArgTest(short... vals) {
    argCount = vals.length;
    argClass = vals.getClass().getComponentType();
  }

  /**
   * For example, new VarArgTest(1, 2, 3) gives argCount 3 and argClass int.class.
   */
  public VarArgTest(int... vals) {
    argCount = vals.length;
    argClass = vals.getClass().getComponentType();
  }

  public VarArgTest(long... vals) {
    argCount = vals.length;
    argClass = vals.getClass().getComponentType();
  }

  public VarArgTest(float... vals) {
    argCount = vals.length;
    argClass = vals.getClass().getComponentType();
  }

  public VarArgTest(double... vals) {
    argCount = vals.length;
    argClass = vals.getClass().getComponentType();
  }

  public void setBytes(byte... vals) {
    argCount = vals.length;
    argClass = vals.getClass().getComponentType();
  }

  public void setChars(char... vals) {
    argCount = vals.length;
    argClass = vals.getClass().getComponentType();
  }

  public int getArgCount() {
    return argCount;
  }

  public Class getArgClass() {
    return argClass;
  }

}

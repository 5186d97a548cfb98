/*
 * Unquoted double column; a value is valid when Double.valueOf parses it, so 1e3 passes and abc
 * fails.
 */
package fr.callalin.i3s.neurolog;

class DoubleColumn extends Column
{
  public DoubleColumn(String name, String type)
  {
    super(name, type);
  }

  public boolean isQuoted() {return false;}

  public boolean isValueValid(String val)
  {
    try
      {
	Double.valueOf(val);
	return true;
      }
    catch (IllegalArgumentException e)
      {
	return false;
      }
  }
}

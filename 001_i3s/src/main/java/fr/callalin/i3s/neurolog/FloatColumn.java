/*
 * Unquoted float column; a value is valid when Float.valueOf parses it, so 2.5 passes and 2,5
 * fails.
 */
package fr.callalin.i3s.neurolog;

class FloatColumn extends Column
{
  public FloatColumn(String name, String type)
  {
    super(name, type);
  }

  public boolean isQuoted() {return false;}

  public boolean isValueValid(String val)
  {
    try
      {
	Float.valueOf(val);
	return true;
      }
    catch (IllegalArgumentException e)
      {
	return false;
      }
  }
}

/*
 * Unquoted int column; a value is valid when Integer.valueOf parses it, so 4.2 and values beyond
 * the int range fail.
 */
package fr.callalin.i3s.neurolog;

class IntColumn extends Column
{
  public IntColumn(String name, String type)
  {
    super(name, type);
  }

  public boolean isQuoted() {return false;}

  public boolean isValueValid(String val)
  {
    try
      {
	Integer.valueOf(val);
	return true;
      }
    catch (IllegalArgumentException e)
      {
	return false;
      }
  }

}

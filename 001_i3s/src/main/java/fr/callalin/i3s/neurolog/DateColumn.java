/*
 * Quoted date column whose values are valid when java.sql.Date.valueOf accepts them, that is
 * year-month-day separated by dashes.
 */
package fr.callalin.i3s.neurolog;

import java.sql.Date;

class DateColumn extends Column
{
  public DateColumn(String name, String type)
  {
    super(name, type);
  }

  public boolean isQuoted() {return true;}

  public boolean isValueValid(String val)
  {
    try
      {
	Date.valueOf(val);
	return true;
      }
    catch (IllegalArgumentException e)
      {
	return false;
      }
  }
}

/*
 * Quoted column whose check accepts every value string.
 */
package fr.callalin.i3s.neurolog;

class StringColumn extends Column
{
  public StringColumn(String name, String type)
  {
    super(name, type);
  }

  public boolean isQuoted() {return true;}

  public boolean isValueValid(String val) {return true;}
}

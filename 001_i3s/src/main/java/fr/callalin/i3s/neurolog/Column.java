/*
 * Base type for a table column, holding its name and SQL type text. Subclasses report whether a
 * value string fits the type and whether it is quoted.
 */
package fr.callalin.i3s.neurolog;

abstract class Column
{
  public String name, type;
  public abstract boolean isQuoted();

  public Column(String name, String type)
  {
    this.name = name;
    this.type = type;
  }

  public abstract boolean isValueValid(String val);

  /**
   * Chooses the subclass by case-insensitive type prefix, in this order, so VARCHAR(253) becomes a
   * URLColumn before the general varchar case is reached. Unmatched types such as BLOB give null.
   */
  public static Column create(String name, String type)
  {
    String lowtype = type.toLowerCase();

    if (lowtype.startsWith("int")) {
      return new IntColumn(name, type);
    } else if (lowtype.startsWith("float")) {
      return new FloatColumn(name, type);
    } else if (lowtype.startsWith("double") || lowtype.startsWith("real")) {
      return new DoubleColumn(name, type);
    } else if (lowtype.startsWith("date")) {
      return new DateColumn(name, type);
    } else if (lowtype.startsWith("url") || lowtype.startsWith("varchar(253)")) {
      return new URLColumn(name);
    } else if (lowtype.startsWith("varchar(")) {
      return new StringColumn(name, type);
    } else if (lowtype.startsWith("text(")) {
      return new StringColumn(name, type);
    }

    return null;
  }
}

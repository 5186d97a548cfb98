/*
 * Builds a list of DataBase objects from SAX events of a relational schema made of nested
 * database, table and column tags. A start tag opens the current database or table, or adds a
 * Column to the current table. The matching end tag attaches the table to its database, or the
 * database to the result list, and resets it. A misplaced, unnamed, untyped or unknown element
 * ends the whole program through parseError.
 */
package fr.callalin.i3s.neurolog;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Relational schema parsing events handler.
 *
 */
class TableHandler extends DefaultHandler
{
  /**
   * Parsed information.
   */
  private Vector<DataBase> databases;
  /**
   * Current database.
   */
  private DataBase database = null;
  /**
   * Current database name.
   */
  private String dbName;
  /**
   * Current table.
   */
  private Vector<Column> table = null;
  /**
   * Current table name.
   */
  private String tableName;

  public TableHandler()
  {
    databases = new Vector<DataBase>();
  }

  public Vector<DataBase> getResult()
  {
    return databases;
  }

  public void startElement(String ns, String localName, String qName, Attributes atts)
  {
    if (localName.equals("database"))
    {
      if (database == null)
      {
        dbName = atts.getValue("name");
        // parseError exits the program, so the lines after each check only run on valid input.
        if (dbName == null || dbName.length() == 0)
          parseError("Database without a name");
        database = new DataBase(dbName, new Vector<Table>());
      }
      else
        parseError("Embedded 'database' tags");
    }
    else if (localName.equals("table"))
    {
      if (database == null)
        parseError("'table' tag out of a database");
      if (table == null)
      {
        tableName = atts.getValue("name");
        if (tableName == null || tableName.length() == 0)
          parseError("Table without a name in database " + dbName);
        table = new Vector<Column>();
      }
      else
        parseError("Embedded 'table' tags");
    }
    else if (localName.equals("column"))
    {
      if (table == null)
        parseError("'column' tag out of a table");
      String column = atts.getValue("name");
      if (column == null || column.length() == 0)
        parseError("Column without a name in table " + tableName);
      String type = atts.getValue("type");
      if (type == null || type.length() == 0)
        parseError("Column " + column + " in table " + tableName + " has no type");
      // A null from Column.create marks a type it does not know.
      Column col = Column.create(column, type);
      if (col == null)
        parseError("Column " + tableName + "." + column + " has unknown type: " + type);
      table.add(col);
    }
    else
      parseError("Unknown tag '" + localName + "'");
  }

  public void endElement(String ns, String localName, String qName)
  {
    if (localName.equals("database"))
    {
      // Resetting database lets a later sibling database tag open while a nested one is still
      // refused.
      databases.add(database);
      database = null;
    }
    else if (localName.equals("table"))
    {
      // startElement has rejected a table tag outside a database, so database is set here.
      database.tables.add(new Table(tableName, table));
      // The Table constructor copies the columns into its own array, so this vector can be dropped
      // and the next table starts fresh.
      table = null;
    }
  }

  private void parseError(String error)
  {
    NeuroLOG.error(error, "Relational schema parse error");
    // Nothing is returned to the parser: the first schema error ends the process.
    System.exit(-1);
  }
}

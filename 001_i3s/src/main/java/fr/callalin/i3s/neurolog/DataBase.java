/*
 * Builds database and table descriptions in one of two ways: from an XML schema file through a SAX
 * TableHandler, or from a live JDBC connection's metadata. Either way the result is a set of Table
 * and Column objects.
 */
package fr.callalin.i3s.neurolog;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

class DataBase
{ 
  public String name;
  public Vector<Table> tables;

  DataBase(String name, Vector<Table> tables)
  {
    this.name = name;
    this.tables = tables;
  }
  
  public static Vector<DataBase> parse(String file)
    throws IOException, SAXException
  {
    TableHandler handler = new TableHandler();
    XMLReader parser = XMLReaderFactory.createXMLReader();
    parser.setContentHandler(handler);
    parser.parse(file);
    
    return handler.getResult();
  }

  /**
   * Table names are gathered and their result set is closed before any column lookup, so only one
   * metadata result set is open at a time.
   */
  public static DataBase parse(Connection sql) throws SQLException
  {
    Vector<Table> tab = new Vector<Table>();
    DatabaseMetaData md = sql.getMetaData();
    ResultSet res = md.getTables(sql.getCatalog(), null, null, null);
    Vector<String> tableNames = new Vector<String>();

    while (res.next())
      tableNames.add(res.getString(3));
    res.close();
    
    for (String n : tableNames)
      {
	res = md.getColumns(sql.getCatalog(), null, n, null);

	Vector<Column> col = new Vector<Column>();

	while (res.next())
	  col.add(Column.create(res.getString(4), res.getString(6) + "(" + res.getString(7) + ")"));
	res.close();

	tab.add(new Table(n, col));
      }

    return new DataBase(sql.getCatalog(), tab);
  }
}

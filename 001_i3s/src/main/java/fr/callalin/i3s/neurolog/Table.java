package fr.callalin.i3s.neurolog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * SQL table representation.
 *
 */
public class Table extends AbstractTableModel
{
  /**
   * Name of the table.
   */
  protected String name;
  /**
   * Columns.
   */
  protected Column[] columns;
  /**
   * Content.
   */
  protected Vector<Object[]> data;
  /**
   * Whether the cells are editable or not.
   */
  protected boolean editable;

  /**
   * Constructor.
   *
   * @param name table name.
   */
  public Table(String name)
  {
    // Starts with no columns, so the model reports zero columns until some are supplied; data
    // stays null until display or edit fills it.
    this.name = name;
    this.columns = new Column[0];
  }

  /**
   * Constructor.
   *
   * @param name    table name.
   * @param columns table columns.
   */
  public Table(String name, Vector<Column> columns)
  {
    this.name = name;
    // Copies the column list in its iteration order, so column indices here match the order the
    // schema declared them.
    this.columns = new Column[columns.size()];
    Iterator<Column> it = columns.iterator();
    int i = 0;
    while (it.hasNext())
      this.columns[i++] = it.next();
  }

  /**
   * @return the table name.
   */
  public String getName()
  {
    return name;
  }

  /**
   * @return the table columns.
   */
  public Column[] getColumns()
  {
    return columns;
  }

  /**
   * @param row row index.
   * @param col column index.
   * @return whether the cell is editable or not.
   */
  public boolean isCellEditable(int row, int col)
  {
    // Column 0 is never editable, even in edit mode; the insert statement always supplies 0 for
    // it.
    if (col > 0) return editable;
    else return false;
  }

  /**
   * @return the number of columns.
   */
  public int getColumnCount()
  {
    return columns.length;
  }

  /**
   * @return the number of rows.
   */
  public int getRowCount()
  {
    // Throws while data is null, i.e. before display or edit has been called.
    return data.size();
  }

  /**
   * @param row row index.
   * @param col column index.
   * @return the associated value.
   */
  public Object getValueAt(int row, int col)
  {
    return data.elementAt(row)[col];
  }

  /**
   * @param value the new value.
   * @param row   row index.
   * @param col   column index.
   */
  public void setValueAt(Object value, int row, int col)
  {
    data.elementAt(row)[col] = value;
  }

  /**
   * @param col column index.
   * @return the column name.
   */
  public String getColumnName(int col)
  {
    // Indices past the last column get an empty header instead of throwing.
    return col < columns.length ? columns[col].name : "";
  }

  /**
   * @return a scrollable component showing the table content.
   */
  public JScrollPane panel()
  {
    JScrollPane scroll = new JScrollPane(new JTable(this));
    scroll.setPreferredSize(new Dimension(1000, 400));
    return scroll;
  }

  /**
   * Show the table in a new window.
   *
   * @param con open connection to the database.
   */
  public void display(final Connection con)
  {
    try
    {
      editable = false;
      Statement stmt;
      stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      // Selects every column, and values are read by position, so the declared column order must
      // match the database column order.
      ResultSet result = stmt.executeQuery("SELECT * from " + name);

      data = new Vector<Object[]>();
      while (result.next())
      {
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++)
          row[i] = result.getObject(i + 1);
        data.add(row);
      }
      stmt.close();

      JFrame frame = new JFrame();
      frame.setTitle(name + " table");
      frame.setLayout(new BorderLayout());

      final JTable table = new JTable(this);
      JScrollPane scroll = new JScrollPane(table);
      scroll.setPreferredSize(new Dimension(1000, 400));
      frame.add(scroll, BorderLayout.CENTER);

      // show image option for URL columns
      int i = 0;
      while (i < columns.length && !(columns[i] instanceof URLColumn)) i++;
      if (i < columns.length)
      {
        final int colno = i;
        final JButton button = new JButton("View selected image");
        frame.add(button, BorderLayout.SOUTH);
        button.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            int row = table.getSelectedRow();
            // Selection is -1 when nothing is selected, so the button does nothing then.
            if (row >= 0 && row < table.getRowCount())
              NeuroLOG.display((String )table.getValueAt(row, colno));
          }
        });
      }

      frame.pack();
      frame.setVisible(true);
    }
    catch (SQLException e)
    {
      NeuroLOG.error(e.getMessage(), "SQL query error");
    }
  }

  /**
   * Imports values in the table.
   * 
   * @param con open connection to the database.
   */
  public void edit(final Connection con)
  {
    // Edit mode holds exactly one blank row, which is the row sent by the import button.
    editable = true;
    data = new Vector<Object[]>();
    // Every cell starts as null; a null in any column except 0 blocks the import.
    data.add(new Object[getColumnCount()]);

    final JFrame frame = new JFrame();
    frame.setTitle(name + " table");
    frame.setLayout(new BorderLayout());

    frame.add(panel(), BorderLayout.CENTER);
    JPanel buttons = new JPanel();

    JButton importButton = new JButton("Import");
    importButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        Object[] row = data.elementAt(0);
        // The leading 0 fills column 0, which the label asks the user not to enter.
        String instruction = "INSERT INTO " + name + " VALUES(0";
        // quoted values are bound as statement parameters
        Vector<String> quoted = new Vector<String>();

        // Starts at 1 to skip column 0, matching the 0 already written into the statement.
        for (int i = 1; i < getColumnCount(); i++)
        {
          if (row[i] == null)
          {
            NeuroLOG.warning("Empty column " + columns[i].name, "Incomplete row");
            return;
          }
          // The cast assumes the table editor stores entered cells as strings.
          if (!columns[i].isValueValid((String )row[i]))
          {
            NeuroLOG.warning("Invalid value '" + row[i] + "' for column " + columns[i].name + " of type '" + columns[i].type + "'", "Invalid value");
            return;
          }
          if (columns[i].isQuoted())
          {
            instruction += ", ?";
            quoted.add((String )row[i]);
          }
          else
            instruction += ", " + row[i];
        }

        try
        {
          PreparedStatement stmt = con.prepareStatement(instruction + ");");
          // Placeholders are numbered from 1 in the order the quoted columns appear, e.g. quoted
          // columns 2 and 4 bind as parameters 1 and 2.
          for (int j = 0; j < quoted.size(); j++)
            stmt.setString(j + 1, quoted.elementAt(j));
          stmt.executeUpdate();
          stmt.close();
        }
        catch (SQLException ex)
        {
          NeuroLOG.error(ex.getMessage(), "SQL insertion error");
        }
        // The window closes after an insert error too, and the entered values are lost.
        frame.dispose();
      }
    });

    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        frame.dispose();
      }
    });

    buttons.add(importButton);
    buttons.add(cancelButton);

    frame.add(buttons, BorderLayout.SOUTH);
    frame.add(new JLabel("Enter inputs below (except id field) and click the import button:"), BorderLayout.NORTH);

    frame.pack();
    frame.setVisible(true);
  }
}

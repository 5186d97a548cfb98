package fr.callalin.i3s.neurolog;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL content.
 *
 */
class URLColumn extends Column
{
  /**
   * Constructor.
   *
   * @param name column name.
   */
  public URLColumn(String name)
  {
    // The declared SQL type is fixed to a 253-character VARCHAR whatever the URL length.
    super(name, "VARCHAR(253)");
  }

  /**
   * @param value a value.
   * @return whether the value is valid.
   */
  public boolean isValueValid(String value)
  {
    try
    {
      // Accepts only strings the URL class can parse, so a bare path without a protocol is
      // rejected.
      new URL(value);
    }
    catch (MalformedURLException e)
    {
      return false;
    }
    return true;
  }

  /**
   * @return true.
   */
  public boolean isQuoted()
  {
    // URLs are always bound as string parameters when inserted.
    return true;
  }
}

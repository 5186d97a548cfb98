package fr.callalin.i3s.neurolog;

import java.io.IOException;
import java.io.InputStream;

/**
 * gLite middleware.
 *
 */
class gLite extends Grid
{
  private static final String UI = "gridui.example";
  private static final String login = "griduser";
  private static final String tmp = "/tmp";

  /**
   * Quotes a value as a single word for the remote shell.
   *
   * @param value a value.
   * @return the quoted value.
   */
  private static String shellQuote(String value)
  {
    // Each ' becomes '\'' inside single quotes, e.g. a'b becomes 'a'\''b', so the remote shell
    // sees one word.
    return "'" + value.replace("'", "'\\''") + "'";
  }

  public String getFile(String GUID)
  {
    Runtime run = Runtime.getRuntime();

    try
    {
      // The argument array avoids local shell parsing, but ssh joins the remote command into one
      // string, hence the quoting.
      Process proc = run.exec(new String[] {"ssh", login + "@" + UI, "lcg-cp --vo biomed " + shellQuote(GUID) + " file://" + tmp + "/neurologfile"});

      InputStream inputstream;
      inputstream = proc.getInputStream();
      // available() only reports bytes already buffered, so output the process writes later is
      // missed.
      if (inputstream.available() > 0)
      {
        NeuroLOG.error(inputstream.toString(), "Grid error");
        return null;
      }

      inputstream = proc.getInputStream();
      if (inputstream.available() > 0)
      {
        NeuroLOG.error(inputstream.toString(), "Grid error");
        return null;
      }

      // The fixed remote file name means concurrent transfers share one temporary file.
      run.exec("scp " + login + "@" + UI + ":" + tmp + "/neurologfile " + tmp + "/neurologfile");
    }
    catch (IOException e)
    {
      return null;
    }

    // The local copy path is returned without waiting for scp to finish.
    return tmp + "/neurologfile";
  }

  public String storeFile(String dataset)
  {
    Runtime run = Runtime.getRuntime();

    try
    {
      // scp is not awaited, so registration may begin before the copy is done.
      run.exec(new String[] {"scp", dataset, login + "@" + UI + ":" + tmp + "/neurologfile"});
      Process proc = run.exec(new String[] {"ssh", login + "@" + UI, "lcg-cr --vo biomed -d cclcgseli01.in2p3.fr -l " + shellQuote(dataset) + " file://" + tmp + "/neurologfile"});

      InputStream inputstream;
      inputstream = proc.getInputStream();
      if (inputstream.available() > 0)
      {
        NeuroLOG.error(inputstream.toString(), "Grid error");
        return null;
      }

      inputstream = proc.getInputStream();
      // Reads only what is buffered at this moment, which may be empty.
      byte[] value = new byte[inputstream.available()];
      inputstream.read(value);

      return new String(value);
    }
    catch (IOException e)
    {
      return null;
    }
  }
}

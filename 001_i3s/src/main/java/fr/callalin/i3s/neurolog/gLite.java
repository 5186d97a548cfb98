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
      byte[] output;
      // Each stream is read to its end, that is until the command is over, so any error it writes
      // is seen.
      inputstream = proc.getErrorStream();
      output = inputstream.readAllBytes();
      if (output.length > 0)
      {
        NeuroLOG.error(new String(output), "Grid error");
        return null;
      }

      inputstream = proc.getInputStream();
      output = inputstream.readAllBytes();
      if (output.length > 0)
      {
        NeuroLOG.error(new String(output), "Grid error");
        return null;
      }

      // The fixed remote file name means concurrent transfers share one temporary file.
      run.exec("scp " + login + "@" + UI + ":" + tmp + "/neurologfile " + tmp + "/neurologfile").waitFor();
    }
    catch (IOException e)
    {
      return null;
    }
    catch (InterruptedException e)
    {
      return null;
    }

    // scp is over, so the local copy is complete.
    return tmp + "/neurologfile";
  }

  public String storeFile(String dataset)
  {
    Runtime run = Runtime.getRuntime();

    try
    {
      // scp is awaited, so registration begins once the copy is done.
      run.exec(new String[] {"scp", dataset, login + "@" + UI + ":" + tmp + "/neurologfile"}).waitFor();
      Process proc = run.exec(new String[] {"ssh", login + "@" + UI, "lcg-cr --vo biomed -d cclcgseli01.in2p3.fr -l " + shellQuote(dataset) + " file://" + tmp + "/neurologfile"});

      InputStream inputstream;
      inputstream = proc.getErrorStream();
      byte[] error = inputstream.readAllBytes();
      if (error.length > 0)
      {
        NeuroLOG.error(new String(error), "Grid error");
        return null;
      }

      inputstream = proc.getInputStream();
      // Read to its end, once the registration is over.
      byte[] value = inputstream.readAllBytes();

      return new String(value);
    }
    catch (IOException e)
    {
      return null;
    }
    catch (InterruptedException e)
    {
      return null;
    }
  }
}

package fr.callalin.i3s.neurolog;

/**
* Provides functions to interact with the grid platform.
*/

public abstract class Grid
{
  /**
   * Get a local copy of a file from a grid name.
   *
   * @param gridname name of the file on the grid
   * @return local path to the file (can be opened using File)
   */
  public abstract String getFile(String gridname);

  /**
   * Post a file to the grid.
   *
   * @param path path to the file to be stored
   * @return name of the file on the grid
   */
  public abstract String storeFile(String path);
}

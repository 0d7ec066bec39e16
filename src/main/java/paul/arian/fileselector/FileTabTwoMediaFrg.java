package paul.arian.fileselector;

import box.media.audiator.beans.Musica;
import box.media.audiator.tools.UtilitiesMedia;

import java.util.ArrayList;

/**
 * Music tab: the video tab's list, search and choice over the media store's songs.
 */
public class FileTabTwoMediaFrg extends FileTabThreeMediaFrg
{
  public FileTabTwoMediaFrg() {}

  public FileTabTwoMediaFrg(boolean multiMode)
  {
    super(multiMode);
  }

  @Override
  ArrayList<Musica> listMedia()
  {
    return UtilitiesMedia.listOfSongs(_INDEX);
  }
}

package box.media.audiator.beans;

import android.database.Cursor;
import android.webkit.MimeTypeMap;

import box.media.audiator.mp3.volume.boost.music.pro._INDEX_APPLICATION;
import box.media.audiator.tools.BIBLIO;

import java.io.File;
import java.util.ArrayList;

/**
 * One file of the queue (state > 0) or of the output list (state <= 0, naBoost's result), with its
 * boost settings; each is a row of DATA_BASER. _MSC_UNDONE is the queue in list order.
 */
public class Musica {

    public static ArrayList<Musica> _MSC_UNDONE = new ArrayList<Musica>();

    public long _id;
    public String nameOld, extOld, extNew = "mp3", pathOld, pathNew;
    public String artist, composer, album;
    public long albumId, durationMS;
    public Double boost, opt;
    public int state, ordre;
    public Conf conf = new Conf();

    /**
     * Spinner indices (vol in BIBLIO.BoostVal, opt in BIBLIO.OptVal), output type, and the progress
     * shown on the row, which is not stored.
     */
    public static class Conf {
        public int vol, ext, opt, progress;
    }

    public Musica() {
    }

    /**
     * A new queue item for the file, with the default boost (first level) and the "pp" option.
     */
    public Musica(File file) {
        setPathOld(file.getPath());
        state = 1;
        boost = Double.valueOf(BIBLIO.BoostVal[0]);
        opt = _INDEX_APPLICATION._SHARED_PREFERENCER.get_post_proc();
        for (int i = 0; i < BIBLIO.OptVal.length; i++) {
            if (Double.valueOf(BIBLIO.OptVal[i]).equals(opt)) conf.opt = i;
        }
        Cursor last = _INDEX_APPLICATION._DATA_BASER.getAllUnDone();
        ordre = last != null && last.moveToLast() ? last.getInt(last.getColumnIndex("ordre")) + 1 : 1;
        if (last != null) last.close();
    }

    public Musica(Cursor c) {
        _id = c.getLong(c.getColumnIndex("_id"));
        setPathOld(c.getString(c.getColumnIndex("pathOld")));
        pathNew = c.getString(c.getColumnIndex("pathNew"));
        artist = c.getString(c.getColumnIndex("artist"));
        composer = c.getString(c.getColumnIndex("composer"));
        album = c.getString(c.getColumnIndex("album"));
        albumId = c.getLong(c.getColumnIndex("albumId"));
        durationMS = c.getLong(c.getColumnIndex("duration"));
        boost = c.getDouble(c.getColumnIndex("boost"));
        opt = c.getDouble(c.getColumnIndex("opt"));
        state = c.getInt(c.getColumnIndex("state"));
        ordre = c.getInt(c.getColumnIndex("ordre"));
        conf.vol = c.getInt(c.getColumnIndex("conf_vol"));
        conf.ext = c.getInt(c.getColumnIndex("conf_ext"));
        conf.opt = c.getInt(c.getColumnIndex("conf_opt"));
    }

    /**
     * Every row of a DATA_BASER cursor (already on its first row), which is closed afterwards.
     */
    public static ArrayList<Musica> list(Cursor c) {
        ArrayList<Musica> res = new ArrayList<Musica>();
        if (c == null) return res;
        if (c.getCount() > 0) {
            do {
                res.add(new Musica(c));
            } while (c.moveToNext());
        }
        c.close();
        return res;
    }

    /**
     * nameOld is the file name without its extension, extOld the file's MIME type.
     */
    private void setPathOld(String path) {
        pathOld = path;
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        nameOld = dot > 0 ? name.substring(0, dot) : name;
        extOld = MimeTypeMap.getSingleton().getMimeTypeFromExtension(dot > 0 ? name.substring(dot + 1).toLowerCase() : "");
    }

    /**
     * A new output path in _OUTPUT, named after the input with a random suffix, never an existing
     * file.
     */
    public void updateNewNamePath() {
        extNew = "mp3";
        do {
            pathNew = _INDEX_APPLICATION._OUTPUT + nameOld + "_" + _INDEX_APPLICATION._GENERATE_STR("0123456789abcdef", 6) + "." + extNew;
        } while (new File(pathNew).exists());
    }

    public void saveUpdate() {
        _INDEX_APPLICATION._DATA_BASER.update_musica(this);
    }

    /**
     * Stores the item after its boost run, whose result WorkerService has put in state.
     */
    public void saveUpdateDure() {
        saveUpdate();
    }

    public void delete() {
        _INDEX_APPLICATION._DATA_BASER.delete_musica(this);
    }
}

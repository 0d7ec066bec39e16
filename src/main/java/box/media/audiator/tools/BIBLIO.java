/*
 * Loads seven string arrays from the app resources into static fields when an instance is
 * constructed. _INDEX_APPLICATION.onCreate builds one at startup, and the arrays are read
 * statically, so they stay null until that constructor has run.
 */
package box.media.audiator.tools;

import box.media.audiator.mp3.volume.boost.music.pro.R;
import box.media.audiator.mp3.volume.boost.music.pro._INDEX_APPLICATION;

public class BIBLIO {

    public static String[] BoostDis;
    public static String[] BoostVal;
    public static String[] BoostValSim;
    public static String[] SrDis;
    public static String[] SrVal;
    public static String[] OptDis;
    public static String[]  OptVal;
    public _INDEX_APPLICATION _INDEX;

    public BIBLIO(_INDEX_APPLICATION index){
        // Every construction reassigns all seven shared arrays from the resources as they are at
        // that moment.
        _INDEX = index;

        BoostDis = _INDEX.getResources().getStringArray(R.array.StrArrboostIndexView);
        BoostVal = _INDEX.getResources().getStringArray(R.array.StrArrboostIndexVal);
        BoostValSim = _INDEX.getResources().getStringArray(R.array.StrArrboostIndexValSim);
        SrDis = _INDEX.getResources().getStringArray(R.array.StrArrSrView);
        SrVal = _INDEX.getResources().getStringArray(R.array.StrArrSrVal);
        OptDis = _INDEX.getResources().getStringArray(R.array.StrArrPP);
        OptVal = _INDEX.getResources().getStringArray(R.array.StrArrValPP);
    }
}

/*
 * Runs the pending boost jobs in Musica._MSC_UNDONE in the background while the service stays in
 * the foreground with a notification and holds a partial wake lock. Each start command launches a
 * MyAsyncTaskBoost, which calls _BOOST, which calls _BOOST_WRP to pass the head item of the list
 * to the native naBoost until the list empties, a call returns nonzero, or
 * _INDEX_JNI._INTERRUPT_JAVA is set. While a job runs, a Timer sends message 0 to
 * Fragment_Booster_list.handler each second, and further messages mark removed items and the start
 * and end of a batch. The state is static and shared: counters, _IS_RUNNING and
 * _INDEX_JNI._PROGRESS, which is reset to 0 around each job.
 */
package box.media.services;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import box.media.audiator.beans.Musica;
import box.media.audiator.jni._INDEX_JNI;
import box.media.audiator.mp3.volume.boost.music.pro.Fragment_Booster_list;
import box.media.audiator.mp3.volume.boost.music.pro.R;
import box.media.audiator.mp3.volume.boost.music.pro._INDEX_APPLICATION;
import box.media.audiator.tools.class_trait;

import java.util.Timer;
import java.util.TimerTask;

public class WorkerService extends IntentService
{
  /**
   * The constructor assigns this field, so it holds the instance the system created most recently;
   * getInstance constructs one itself only while it is still null.
   */
  public static WorkerService _THIS;
  public static WorkerService getInstance()
  {
      if(_THIS == null) _THIS = new WorkerService();
      return _THIS;
  }
  /**
   * _BOOST_WRP sets _OP_TOT to the list size when a batch starts and increments _OP_NUM before
   * each job, so 3 pending files give _OP_TOT 3 and _OP_NUM values 1, 2 and 3.
   */
  public static int _OP_NUM=0;
  public static int _OP_TOT=0;
  /**
   * True from the start to the end of _BOOST, which covers the whole batch.
   */
  public static boolean _IS_RUNNING=false;
  PowerManager.WakeLock wakeLock;

  @Override
  public int onStartCommand(Intent intent, int flags, int id)
  {
    // startForeground needs a notification, so one is built here if none exists yet.
    if(class_trait._NOTIF==null) class_trait.generateNotificationForService(_INDEX_APPLICATION._CONTEXT, _INDEX_APPLICATION._CONTEXT.getString(R.string.not_op_finish), true);
    super.startForeground(class_trait._NOT_ID, class_trait._NOTIF);
    // The blocking native work runs off the main thread, and the start id is passed along so that
    // onPostExecute can call stopSelf with it.
    new MyAsyncTaskBoost().execute(id);
    // If the process is killed, the system recreates the service and calls onStartCommand again
    // with the last intent, which starts a new batch.
    return Service.START_REDELIVER_INTENT;
  }

  public WorkerService()
  {
    super("WorkerService");
    _THIS = this;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    init();
  }

  /**
   * The partial wake lock keeps the CPU running while the screen is off. It is acquired when the
   * system creates the service and held until onDestroy calls exit().
   */
  public void init()
  {
    Log.e("Service", "INIT");
    PowerManager mgr = (PowerManager)_INDEX_APPLICATION._CONTEXT.getSystemService(Context.POWER_SERVICE);
    wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
    // Acquired without a timeout, so the CPU stays awake until exit releases the lock.
    wakeLock.acquire();
  }

  public void exit()
  {
    Log.e("Service", "EXIT");
    wakeLock.release();
  }

  @Override
  protected void onHandleIntent(Intent intentParam)
  {}

  // ========== BOOST ========================================================
  public static final String ACTION_FRG_BOOST = "box.media.audiator.Fragment_Booster_list";
  public static final String ACTION_FRG_BOOST_P1 = ACTION_FRG_BOOST+"_P1";

  /**
   * Starting the service leads to onStartCommand, and each call starts another batch task.
   */
  public void startActionBoost(Context context, String param1)
  {
    Log.e("BOOST SERVICE", ">> startActionBoost <<");
    Intent intent = new Intent(context, WorkerService.class);
    intent.setAction(ACTION_FRG_BOOST);
    intent.putExtra(ACTION_FRG_BOOST_P1, param1);
    class_trait.generateNotificationForService(_INDEX_APPLICATION._CONTEXT, _INDEX_APPLICATION._CONTEXT.getString(R.string.not_op_finish), true);
    context.startService(intent);
  }

  public static final String ACTION_PROGRESS = "box.media.services.workerService.PROGRESS";
  public static final String ACTION_PROGRESS_P1 = ACTION_PROGRESS+"_01";

  /**
   * The intent goes through LocalBroadcastManager, so only receivers registered in this app for
   * ACTION_PROGRESS get param1 under ACTION_PROGRESS_P1.
   */
  public void broadcastActionBoost(String param1)
  {
    Intent intent = new Intent(ACTION_PROGRESS);
    intent.putExtra(ACTION_PROGRESS_P1, param1);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    Log.e("BOOST SERVICE", ">> broadcastActionBoost sent <<");
  }
  
  public class MyAsyncTaskBoost extends AsyncTask<Integer, Integer, Integer>
  {
    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected Integer doInBackground(Integer... params)
    {
      _BOOST();
      // The start id is returned unchanged so that the service stops only for this command.
      return params[0];
    } 

    /**
     * Runs on the main thread once _BOOST returns, with the start id of its command. stopSelf leads
     * to onDestroy, which releases the wake lock, only when no later start is pending.
     */
    @Override
    protected void onPostExecute(Integer result)
    {
      WorkerService.this.stopSelf(result);
    }
  }

  public void _BOOST()
  {
    _IS_RUNNING=true;
    Log.e("MyAsyncTask", "MyAsyncTask Started");
    if (Fragment_Booster_list.handler != null)
    {
      Fragment_Booster_list.handler.sendEmptyMessage(2);
    }
    // i is the result of the last naBoost call, or -2 when the list was empty at the start.
    int i = _BOOST_WRP();
    Log.e("MyAsyncTask", "Post enetred");
    // Stops the progress ticks before the final notification and the reset of the progress value.
    cancelSchedule();
    _INDEX_JNI._PROGRESS = 0;
    try
    {
      // The count in the text is _OP_TOT, the list size at the start of the batch, whatever the
      // outcome of each job.
      class_trait.generateNotification(_INDEX_APPLICATION._CONTEXT, _INDEX_APPLICATION._CONTEXT.getString(R.string.not_op_finish) + " " + String.valueOf(_OP_TOT) + " " + _INDEX_APPLICATION._CONTEXT.getString(R.string.not_op_tasks), true, 11);
    }
    catch(Exception e)
    {Log.e("SERVICE BOOST ERROR NOTIF","SERVICE BOOST ERROR NOTIF");}
    // A batch counts as a success only when the result is non-negative and the list is drained.
    // For example, with an empty list i is -2 and no interrupt is set, so the error snack is
    // shown. When 3 files all return 0, message 3 is sent.
    if (i >= 0 && Musica._MSC_UNDONE.size() == 0)
    {
      if (Fragment_Booster_list.handler != null)
      Fragment_Booster_list.handler.sendEmptyMessage(3);
    }
    else if (_INDEX_JNI._INTERRUPT_JAVA > 0)
    {
      // The flag is cleared here so that the next batch's loop is not stopped at once.
      _INDEX_JNI._INTERRUPT_JAVA = 0;
      try
      {
        class_trait.generateSnack(_INDEX_APPLICATION._CONTEXT.getString(R.string.not_op_canceled));
      }
      catch (Exception e)
      {}
    }
    else
    {
      try
      {
        class_trait.generateSnack(_INDEX_APPLICATION._CONTEXT.getString(R.string.not_op_error));
      }
      catch (Exception e)
      {}
    }
    // Cleared before message 2 is sent, so the handler sees the batch as finished.
    _IS_RUNNING=false;
    Log.e("MyAsyncTask", "Post Exited1");
    if (Fragment_Booster_list.handler != null)
    Fragment_Booster_list.handler.sendEmptyMessage(2);
    Log.e("MyAsyncTask", "Post Exited2");
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Releases the wake lock that init acquired.
    exit();
    Log.e("--->SERVICE", "onDestroy");
  }
  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
    Log.e("--->SERVICE", "onLowMemory");
  }
  @Override
  public void onTaskRemoved(Intent rootIntent)
  {
    super.onTaskRemoved(rootIntent);
    Log.e("--->SERVICE", "onTaskRemoved");
  }
  @Override
  public void onTrimMemory(int level)
  {
    super.onTrimMemory(level);
    Log.e("--->SERVICE", "onTrimMemory");
  }

  public static int _BOOST_WRP()
  {
    int res = 0;
    // An empty list returns -2 and leaves both counters untouched.
    if (Musica._MSC_UNDONE.size() < 1)
    {
      res = -2;
    }
    else
    {
      _OP_TOT = Musica._MSC_UNDONE.size();
      _OP_NUM = 0;
      // A job that returns nonzero is still saved and removed, and the loop then ends. An
      // interrupt ends the loop before the next item.
      while (Musica._MSC_UNDONE.size() > 0
           && res == 0
           && _INDEX_JNI._INTERRUPT_JAVA < 1)
      {
        _INDEX_JNI._PROGRESS = 0;
        _OP_NUM++;
        // Each file restarts the one-second ticks, starting from progress 0.
        cancelSchedule();
        schedule();
        // Always the head item: removing index 0 moves the next file to the front.
        Musica m = Musica._MSC_UNDONE.get(0);
        m.updateNewNamePath();
        // Blocks until the native conversion finishes. The bit rate, sample rate and channels come
        // from the shared preferences.
        res = _INDEX_JNI.naBoost(m.pathOld, m.pathNew, m.boost, _INDEX_APPLICATION._SHARED_PREFERENCER.get_br(),_INDEX_APPLICATION._SHARED_PREFERENCER.get_sr(), _INDEX_APPLICATION._SHARED_PREFERENCER.get_chn(), 0, m.opt, _INDEX_APPLICATION._OUTPUT_TMP+"log.txt");
        Log.e(">>GC : BOOST RES:", "RES:" + String.valueOf(res));
        // If an interrupt arrived during the call, the item is neither saved nor removed, so it
        // stays at the head of the list for a later batch.
        if (_INDEX_JNI._INTERRUPT_JAVA < 1)
        {
          Log.e(">>WRAPPER", "_INTERRUPT_JAVA ENTRED");
          m.state = res;
          m.saveUpdateDure();
          // The size check keeps remove(0) from failing if the list was emptied during the native
          // call.
          if (Musica._MSC_UNDONE.size() > 0)
          {
            Musica._MSC_UNDONE.remove(0);
            if (Fragment_Booster_list.handler != null)
            Fragment_Booster_list.handler.sendEmptyMessage(1);
          }
        }
        else
        {
          Log.e(">>WRAPPER", "_INTERRUPT_JAVA NOT");
        }
      }
      _INDEX_JNI._PROGRESS = 0;
    }
    return res;
  }
  public static Timer timer;

  private static TimerTask getTimerTask()
  {
    return new TimerTask()
    {
      public void run()
      {
        if (Fragment_Booster_list.handler != null)
        Fragment_Booster_list.handler.sendEmptyMessage(0);
      }
    };
  }

  /**
   * A cancelled Timer cannot take new tasks, so a new one is created each time. The task runs at 0
   * ms and then every 1000 ms.
   */
  private static void schedule()
  {
    if (timer == null)
    {
      timer = new Timer();
      timer.schedule(getTimerTask(), 0, 1000);
    }
    else
    {
      timer.cancel();
      timer = new Timer();
      timer.schedule(getTimerTask(), 0, 1000);
    }
  }

  private static void cancelSchedule()
  {
    // The cancelled timer stays referenced, and schedule replaces it on the next call.
    if (timer != null)
    {
      timer.cancel();
    }
  }

}

/*
 * Runs a stopwatch, countdown timer or interval workout inside an Android service, so timing
 * continues while no activity is bound. onCreate builds the training settings from preferences,
 * starts three StopwatchThread displays and one StopWatch engine, then restores the lap list and
 * elapsed time and resumes if the saved state says it was running. Bound clients reach the service
 * through LocalBinder, attach their views, and drive it with start, resume, pause, reset and
 * addLap. Laps and elapsed time are written to a per-mode file, and a running flag plus timestamp
 * go to SharedPreferences, so time that passes while the service is dead is added back on restart.
 * Phase changes reach update() through the Observer interface and refresh the notification and
 * vibration.
 */
package com.zallevio.library;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public abstract class StoperService extends Service implements Observer {
    
	/**
	 * Current training configuration, built by createSettings during onCreate and replaced by
	 * start(); the StopWatch is created and reconfigured from it.
	 */
	TrainingState settings;
	/**
	 * Row types read by loadSettings and handed to every TrainingState that createSettings builds.
	 */
	TrainingState.RowSet lapSettings;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	
    private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager = null;
	private AlarmManager alarmManager = null;
	private Vibrator vibrator = null;
	private PendingIntent contentIntent = null;
	
	/**
	 * Created once in startExerciseTimer during onCreate. Most public methods dereference it
	 * without a null check, so they must not run before onCreate finishes.
	 */
	private StopWatch exerciseTimer = null;

	private int stoperTypeA = 1;
	private int stoperTypeB = 1;
	private int stoperTypeC = 1;
	private int stoperTypeD = 1;
	private int stoperTypeE = 1;

	private final static String TAG = "StoperService";
	
	boolean vibrateEnabled = true;
	/**
	 * Keys in the ActivityMain.PREFS_NAME preferences. startedAtKey holds a
	 * System.currentTimeMillis() stamp, and shouldWorkingKey holds whether timing was running when
	 * the stamp was written.
	 */
	public static String startedAtKey = "stoper_was_started_at";
	public static String shouldWorkingKey = "stoper_should_working";
	/**
	 * Android vibrator patterns alternate off and on durations in milliseconds, starting with a
	 * wait. For example, the exercise pattern waits 200, buzzes 500, waits 200, buzzes 500 and
	 * waits 200. Every call here passes repeat index -1, so each pattern plays once.
	 */
	long exerciseVibratePattern[] = {200, 500, 200, 500, 200};
	long restVibratePattern[]     = {200, 500, 500};
	long finishVibratePattern[]   = {100, 1500, 200, 1500};
	long coolDownVibratePattern[] = {100, 1000, 200, 400};

	
	/**
	 * Filled by restoreState from preferences. onCreate checks wasRunning after the timer is built
	 * to decide whether to resume.
	 */
	long savedStartTime = 0L;
	boolean wasRunning = false;
	int pendingCount = 0;
	
	TimeFormatter lapSession = new TimeFormatter();
	private ArrayList<LapItem> lapList = new ArrayList<LapItem>();
	Context context = null;
	/**
	 * Static so other classes can read the public titles without a service instance; loadTitles
	 * fills them on each onCreate.
	 */
	private static String notificationStoperTitle = "";
	private static String notificationTimerTitle = "";
	private static String notificationWorkoutTitle = "";
	public static String warmupTitle = "";
	public static String roundTitle = "";
	public static String restTitle = "";
	public static String cooldownTitle = "";
	public static String intervalsTitle = "";
	public static String multitimerName = "";
	public static String noNameLabel = "";
	public static String notDefinedLabel = "";
	
	/**
	 * Mirror the lap list for quick display. addLap sets lastLapTime to the duration of the newest
	 * lap, while restoreLapList sets it from the last item's getStartTime.
	 */
	int lapCount = 0;
	long lastLapTime = 0;
	long currentTime = 0L;
	
	/**
	 * Display threads created and started in initChronometers and halted and joined in
	 * stopChronometers; selectMode sets their directions.
	 */
	StopwatchThread roundChronometer = null;
	StopwatchThread restChronometer = null;
	StopwatchThread mainChronometer = null;
	
	/**
	 * workoutTracker feeds the counter view. This service observes workoutState, so phase changes
	 * call update().
	 */
	ValueBroadcaster workoutTracker = null;
	PhaseObservable workoutState = null;
	/**
	 * Set when start() arrives while timing is running; the next resume() applies the new settings
	 * through reconfigureTimer.
	 */
	boolean pendingRestart = false;
	/**
	 * Elapsed value, in milliseconds, that reconfigureTimer applies to the StopWatch.
	 */
	long startTime = 0l;
	
	Handler handler = null;
	/**
	 * Elapsed milliseconds shared by startup, restore and the trial check. restoreLapList and
	 * restoreState rewrite it before startExerciseTimer passes it to the StopWatch.
	 */
	long elapsedTime = 0L;

	private SoundPlayer soundPlayer;

	private IBinder binder = new LocalBinder();
	
	public Boolean stopped = false;
    public Boolean licenseInvalid = false;
    private Class<?> activityClass = ActivityMain.class;
    private LicenseTimerTask licenseTask = null;
    private Timer licenseTimer = null;
    private Boolean licenseValid = true;
    private Boolean trialMode = false;
    /**
     * Trial allowance of 120000 ms of elapsed time. Once licenseValid is false, resume refuses to
     * start past it and schedules LicenseTimerTask for the remainder.
     */
    private long trialLimit = 120000L;
    private String workoutName = "";
    
    /**
     * Delegates to the StopWatch, so it only works after startExerciseTimer has created it.
     */
    public ActivityMain.Mode getMode() {
    	return exerciseTimer.getMode();
    }
    
    /**
     * Lets clients in the same process get the service object directly; onBind returns this
     * binder.
     */
    class LocalBinder extends Binder {
        StoperService getService() { 
            return StoperService.this; 
        }
    }
    
    /**
     * Reports false, rather than failing, before the StopWatch exists.
     */
    public boolean isRunning() {
    	if(exerciseTimer == null)
    		return false;    	
    	return exerciseTimer.isActive();    	
    } 
   
    // Stops the stopwatch once the trial time limit is reached
    private class LicenseTimerTask extends TimerTask {
    	/**
    	 * The service to pause when the trial time runs out.
    	 */
    	StoperService service = null;
   	
		LicenseTimerTask(StoperService service) {
			this.service = service;
		}
		
		@Override
		public void run() {
			// Runs on the java.util.Timer background thread. After pausing, it pins elapsed time
			// to the trial limit, capped at the duration. With duration 90000 the StopWatch gets
			// 90000; with duration 300000 it gets 120000.
			licenseInvalid = true;
			Log.i(TAG,"Invalid license: stopwatch stopped");
			service.pause();
			if(exerciseTimer.getElapsedTime() == trialLimit)
				return;

			elapsedTime = trialLimit;
			long duration = exerciseTimer.getDuration();
			if(elapsedTime <= duration)
				exerciseTimer.setElapsedTime(elapsedTime);
			else
				exerciseTimer.setElapsedTime(duration);
			
			pauseTimer();			
		}
    }
    
    /**
     * A cancelled java.util.Timer cannot schedule again, so an earlier check is cancelled and a
     * fresh Timer is made. This leaves only one trial check pending.
     */
    public void scheduleLicenseCheck(long timeout) {
    	if(licenseTimer != null)
    		licenseTimer.cancel();
		licenseTimer = new Timer();
		licenseTimer.schedule(new LicenseTimerTask(this), timeout);
		Log.i(TAG,"Invalid license, timer sheduled");
    }    

    /**
     * Connects client views to the broadcasters and chronometers that initChronometers created, so
     * it needs onCreate to have run.
     */
    public void attachDisplays(TimeDisplay mTimeDisplay,CounterView mCounterView,TimeDisplay mRoundDisplay,TimeDisplay mRestDisplay, TimerState timerState) {
    	workoutTracker.addListener(mCounterView);
    	mainChronometer.setListener(mTimeDisplay);
    	roundChronometer.setListener(mRoundDisplay);
    	restChronometer.setListener(mRestDisplay);   
    	workoutState.addListener(timerState);
    }
    
    public void selectMode(TrainingState state) {

    	// Stopwatch mode uses direction 0 on every display; the other modes take their directions
    	// from the settings rows.
    	switch(state.getMode()) {
    		case workout:
    			mainChronometer.setDirection(settings.rows.firstRow);
    			roundChronometer.setDirection(settings.rows.secondRow);
    			restChronometer.setDirection(settings.rows.thirdRow);
    			Log.i(TAG,"selected workout");
    		break;
    		case timer:
    			mainChronometer.setDirection(settings.rows.sixthRow);
    			roundChronometer.setDirection(settings.rows.secondRow);
    			restChronometer.setDirection(settings.rows.thirdRow);
    			Log.i(TAG,"selected timer");
    		break;
    		case stoper:
    			mainChronometer.setDirection(0);
    			roundChronometer.setDirection(0);
    			restChronometer.setDirection(0);
    			Log.i(TAG,"selected stoper");
    		break;
    	}
    	settings.rows = state.rows;
   	}    
    
    /**
     * Only refreshes the displays so they show the current StopWatch values; it does not stop
     * timing.
     */
    public void pauseTimer() {
    	exerciseTimer.refreshDisplays();    	
    }
    
    public TrainingState getSettings() {
		return settings;
	}
    
    /**
     * Creates the StopWatch at most once. The onCreate path needs settings, chronometers,
     * broadcasters and the notification builder in place first.
     */
    private void startExerciseTimer() {
    	
    	if(exerciseTimer != null) {
    		Log.i(TAG,"ExcerciseTimer still exist ...");
    		return;
    	}
    	
    	Log.i(TAG,"ExcerciseTimer created ...");
    	exerciseTimer = new StopWatch(
				settings,
				mainChronometer,
				workoutTracker,
				roundChronometer,
				restChronometer,
				workoutState,
				elapsedTime,
				handler
				);
		
    	exerciseTimer.setFinishListener(new StopWatch.OnFinishListener() {
			@Override
			public void onFinish() {
				
	            // The finish callback captures the final elapsed time, cancels every notification,
	            // clears the running flag, releases the wake lock, gives a mode-specific alert and
	            // persists laps.
	            elapsedTime = exerciseTimer.getCurrentElapsed();
	    		
				notificationManager.cancelAll();
				clearState();
				if(wakeLock.isHeld())
					wakeLock.release();								
				
				switch(getMode()) {
					case timer:

						// Timer mode returns to the start only when no laps were recorded, so a
						// lap history keeps its final time on screen. It then posts the finished
						// notification.
						resetIfNoLaps();
						notifyTimerFinished();
						Intent intent = new Intent(getApplicationContext(), ActivityBroadcastAlarm.class);		
						PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 19223, intent, 0);					
												
					break;
					case stoper:
						break;					
					case workout:
						// Workout mode reuses the shared builder. It plays the finish vibration
						// once and the end-of-training sound.
						notificationBuilder.setContentText(context.getString(AppResources.StringResources.workout_finished_notification));
						if(vibrateEnabled) {
							vibrator.cancel();
							vibrator.vibrate(finishVibratePattern,-1);
						}
						notificationManager.notify(0, notificationBuilder.getNotification());
						soundPlayer.play(SoundPlayer.SoundType.endTraining);
					break;
				}					
				// Saves the finished state to the mode's file, and saveState then records the
				// not-running flag.
				saveLapList();
			}
		});

		exerciseTimer.setLooping(true);
		
		// Restoring first loads the saved elapsed time and adds any offline time through
		// restoreState. Only then does setElapsedTime push the resulting value into the StopWatch
		// before it starts.
		restoreLapList();
		exerciseTimer.setElapsedTime(elapsedTime);
		exerciseTimer.start();   
    }
	
    /**
     * Applies the new settings and start offset. If the StopWatch reports AlreadyRunningException,
     * every step after reconfigure is skipped and pendingRestart stays set. When the mode's lap
     * file reads successfully, restoreLapList replaces elapsedTime with the saved value.
     */
    private void reconfigureTimer() {
		try {
			exerciseTimer.reconfigure(settings, startTime);
			elapsedTime = startTime;
			pendingRestart = false;	
			restoreLapList();
			exerciseTimer.setElapsedTime(elapsedTime);
			pauseTimer();
			
		} catch (StopWatch.AlreadyRunningException e) {
		}			
    }
    
    /**
     * Stores the requested settings and offset. A running timer is not interrupted; the change
     * waits for the next resume().
     */
    public void start(TrainingState set, long elapsed) {
    	this.settings = set;
    	this.startTime = elapsed;
    	if(!isRunning()) {
    		reconfigureTimer();		
		} else {
			pendingRestart = true;
		}
    }
	
    public StoperService() {
        super();
        
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
  
 
	/**
	 * Caches resource strings in the static title fields; the last three labels are fixed English
	 * text.
	 */
	private void loadTitles() {
	    Context appContext = getApplicationContext();
	    notificationStoperTitle = appContext.getString(AppResources.StringResources.notification_stoper);
	    notificationTimerTitle = appContext.getString(AppResources.StringResources.notification_timer);
	    notificationWorkoutTitle = appContext.getString(AppResources.StringResources.notification_workout);
	    warmupTitle = appContext.getString(AppResources.StringResources.warmup_title);
	    roundTitle = appContext.getString(AppResources.StringResources.ta_round);
	    restTitle = appContext.getString(AppResources.StringResources.ta_rest);
	    cooldownTitle = appContext.getString(AppResources.StringResources.cooldown_title);
	    intervalsTitle = appContext.getString(AppResources.StringResources.ta_intervals);
	    multitimerName = "Multitimer";
	    noNameLabel = "No name";
	    notDefinedLabel = "Not definied";
	}

	
	/**
	 * Order matters here. Settings must exist before initChronometers and applySettings, because
	 * selectMode reads settings.rows. The notification builder must exist before
	 * startExerciseTimer, whose restoreState may post the timer-finished notification. wasRunning
	 * is set inside startExerciseTimer, so the resume check comes after it.
	 */
	@Override
	public void onCreate() {
		
	    super.onCreate();
	    loadTitles();
	    	    
	    context = getApplicationContext();
	    
	    soundPlayer = SoundPlayer.getInstance(this);
	    loadPreferences();

	    createSettings();
        initChronometers();
        applySettings();
        attachSoundPlayer();
	
        vibrator = ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));        
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);    	        
	    
        initNotification();        
        startExerciseTimer();
        
    	if(wasRunning)
    		resume();
    	
    	onServiceReady();        
	}
	
	/**
	 * Empty hook that subclasses can override to act once the service is fully initialised.
	 */
	protected void onServiceReady() {
		
	}
	
	/**
	 * Builds the shared builder that every notification here reuses. Tapping a notification opens
	 * the subclass's activity, and FLAG_UPDATE_CURRENT refreshes an existing PendingIntent.
	 */
	private void initNotification() {
		
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);        
        notificationBuilder = new NotificationCompat.Builder(this);
        
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    		notificationBuilder.setSmallIcon(AppResources.Drawables.ic_action_training);
    	else
    		notificationBuilder.setSmallIcon(AppResources.Drawables.ic_launcher_n);	    		    	
        
        notificationBuilder.setContentTitle(getString(AppResources.StringResources.app_name));        
        contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, getActivityClass()),PendingIntent.FLAG_UPDATE_CURRENT);
    	notificationBuilder.setContentIntent(contentIntent);	        
	}
	
	protected abstract Class<?> getActivityClass();
    
    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "rebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Persists laps and state whenever the last client unbinds.
        Log.i(TAG, "unbinded");
        saveLapList();
        return true; //return true when you want onRebind to be called on new connections to the service.
    }
    
    /**
     * Empty hook with no caller in this class.
     */
    public void onStopped() {

    }
    
    @Override
    public void onDestroy() {
    	
		// Laps are saved first, while the StopWatch still exists to supply the elapsed time. The
		// display threads and the StopWatch are then halted and joined; an interruption only skips
		// the wait.
		saveLapList();
		stopChronometers();
		try {
			exerciseTimer.terminate();
			exerciseTimer.join();
		} catch (InterruptedException e) {   }					    	
		if (wakeLock.isHeld())
			wakeLock.release();
		notificationManager.cancelAll();
		super.onDestroy();
	}
	

    /**
     * Returns the shared list itself, not a copy. The lock only covers the return, so callers that
     * iterate should lock on the list as this class does.
     */
    public ArrayList<LapItem> getLapList() {
    	synchronized(lapList) {    		
    		return lapList;
    	}
    }
    
    
	/**
	 * Each mode keeps its own file, and an unknown mode falls back to the workout file. The list
	 * is written first and the elapsed Long second, which is the order restoreLapList reads them.
	 * Any failure is swallowed, and saveState runs regardless.
	 */
	public void saveLapList() {

		FileOutputStream lapFileStream = null;
		ObjectOutputStream lapObjectStream = null;
	
		try {
			File file;
			
			switch(getMode()) {
            	case stoper:
            		file = new File(getFilesDir(),"stoper_lap_list.dat");
    			break;
            	case timer:
            		file = new File(getFilesDir(),"timer_lap_list.dat");
            	break;
            	case workout:
            	default:
            		file = new File(getFilesDir(),"workout_lap_list.dat");
            	break;
            }
			
			lapFileStream = new FileOutputStream(file);
			lapObjectStream = new ObjectOutputStream(lapFileStream);		
		
			Long elapsedTime;
			elapsedTime = exerciseTimer.getElapsedTime();
			synchronized (lapList) {
				lapObjectStream.writeObject(lapList);
				lapObjectStream.writeObject(elapsedTime);
			}
		} catch (Exception e) {
		} finally {

            try {
            	if(lapObjectStream != null)
            		lapObjectStream.close();
            	if(lapFileStream != null)
            		lapFileStream.close();
            } catch (Exception ioe) { /* lowest level, do nothing */ }
		}

		saveState();
	}
	
	
	/**
	 * On any read failure restoredList stays empty, so the laps and counters are cleared.
	 * elapsedTime keeps its old value unless the second object was read.
	 */
	@SuppressWarnings("unchecked")
	public void restoreLapList() {
		ArrayList<LapItem> restoredList = new ArrayList<LapItem>();
		FileInputStream lapFileInputStream = null;
		ObjectInputStream lapObjectInputStream = null;
		
		try {
			File file;
			
			switch(getMode()) {
            	case stoper:
            		file = new File(getFilesDir(),"stoper_lap_list.dat");
    			break;
            	case timer:
            		file = new File(getFilesDir(),"timer_lap_list.dat");
            	break;
            	case workout:
            	default:
            		file = new File(getFilesDir(),"workout_lap_list.dat");
            	break;
            }												
			lapFileInputStream = new FileInputStream(file);
			lapObjectInputStream = new ObjectInputStream(lapFileInputStream);		

			restoredList = (ArrayList<LapItem>) lapObjectInputStream.readObject();					
			elapsedTime = (Long)lapObjectInputStream.readObject();        
			// A saved value beyond the current duration is capped. For example, saved 75000 with
			// duration 60000 becomes 60000.
			if(elapsedTime > exerciseTimer.getDuration())
				elapsedTime = exerciseTimer.getDuration();
		} catch (Exception e) {
		} finally {

            try {
            	if(lapObjectInputStream != null)
            		lapObjectInputStream.close();
            	if(lapFileInputStream != null)
            		lapFileInputStream.close();
            } catch (Exception ioe) { /* lowest level, do nothing */ }
		}
		
		synchronized (lapList) {
			if(restoredList.size()>0) {
				lapList.clear();
				lapList.addAll(restoredList);
				// The counters are rebuilt from the restored list: the count is its size and
				// lastLapTime comes from the final item.
				LapItem currentListItem = lapList.get(lapList.size()-1);
				lapCount = lapList.size();
				lastLapTime = currentListItem.getStartTime();
			}
			else {
				
				lapCount = 0;
				lastLapTime = 0L; 
				lapList.clear();
			}
		}
		// Pushes the counters to the main display. restoreState then may add the time that passed
		// while the service was down.
		mainChronometer.updateValues(lapCount, lastLapTime);
		restoreState();

	}
	

	public void resume() {
		
		// Starting an already running StopWatch is a no-op.
		if(exerciseTimer.isRunning())
			return;
		// With an invalid licence, a run already at or past the trial limit stays paused with a
		// toast. Otherwise a check is scheduled for the remaining time; elapsed 45000 schedules it
		// 75000 ms from now.
		if(!licenseValid) {
			long elapsedTime = exerciseTimer.getCurrentElapsed();
			if(elapsedTime >= trialLimit) {				
				Toast.makeText(context,context.getString(AppResources.StringResources.invalid_license_reset_toast), Toast.LENGTH_LONG).show();
				return;
			} else if(elapsedTime < trialLimit)
				scheduleLicenseCheck(trialLimit - elapsedTime);
			else  				
				scheduleLicenseCheck(trialLimit);
		}
		
		if(pendingRestart)
			reconfigureTimer();
		
		switch(getMode()) {
			case timer:      	      		
        		showNotification(context.getString(AppResources.StringResources.notification_timer));
				synchronized(lapList) {
					
					// A timer that reached its end and still holds laps is not restarted until it
					// is reset.
					if(exerciseTimer.getElapsedTime() >= exerciseTimer.getDuration() && lapList.size()>0) {
						Toast.makeText(context, context.getString(AppResources.StringResources.lap_list_not_empty), Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Remaining time drives a wall-clock alarm. Duration 60000 with elapsed 20000
					// sets the alarm for now plus 40000. At 100 ms or less no alarm is set, and
					// the timer resets if it has no laps before starting.
					long timeout = exerciseTimer.getDuration()-exerciseTimer.getElapsedTime();
					
					if(timeout < 0)
						timeout = 0L;
					
        			if(timeout>100)
        				scheduleAlarm(System.currentTimeMillis() + timeout);
        			else
        				resetIfNoLaps();
        	        
 				exerciseTimer.startTimer();
				}					
			break;
			case stoper:
		   		showNotification(context.getString(AppResources.StringResources.notification_stoper));
				exerciseTimer.startTimer();

			break;			
			case workout:
				// A completed workout cannot be resumed. Only workout mode takes the partial wake
				// lock, which keeps the CPU running with the screen off.
				if(exerciseTimer.getElapsedTime() >= exerciseTimer.getDuration()) {
				Toast.makeText(context, context.getString(AppResources.StringResources.workout_finished), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (!wakeLock.isHeld())
					wakeLock.acquire();
				
				if(workoutName.length()>0) {
					showNotification(workoutName);
					Toast.makeText(context, workoutName, Toast.LENGTH_SHORT).show();					
				}
				else {
					showNotification(context.getString(AppResources.StringResources.notification_workout));
				}

				exerciseTimer.startTimer();
			break;
		}
		
		// Records the running flag and the current time, so restoreState can add offline time
		// after the service is recreated.
		saveStart();
	}	
		
	/**
	 * After stopping, clearState zeroes the timestamp. saveLapList then ends in saveState, which
	 * writes the current time again along with the running flag as it reads after stopTimer.
	 */
	public void pause() {
		if(wakeLock.isHeld())
			wakeLock.release();

		cancelAlarm();
		notificationManager.cancelAll();		
		exerciseTimer.stopTimer();		
		
		clearState();
		saveLapList();	
	}

	/**
	 * Returns the StopWatch to its start only when no laps exist, so a recorded history keeps its
	 * time.
	 */
	public void resetIfNoLaps(){

		notificationManager.cancelAll();
		synchronized(lapList) {
			if(lapList.size()==0) {
			 exerciseTimer.resetTimer();			
			}
		}
	}
	
	/**
	 * Clears the counters, the StopWatch and the laps, then overwrites the current mode's file
	 * with the empty list.
	 */
	public void reset() {

		notificationManager.cancelAll();
		cancelAlarm();
		lapCount = 0;
		lastLapTime = 0L;
		currentTime = 0L;
		
		exerciseTimer.resetTimer();			
		synchronized(lapList) {
			lapList.clear();
		}

		saveLapList();
	}
	
	/**
	 * Forwards the handler to the StopWatch, so the StopWatch must already exist.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
		exerciseTimer.setHandler(this.handler);
	}	

	/**
	 * Changes the title on the shared builder, which later showNotification calls overwrite. All
	 * notifications here use id 0, so each replaces the previous one. The light blinks green, 300
	 * ms on and 1000 ms off.
	 */
	public void notifyTimerFinished() {
	    notificationBuilder.setContentTitle(context.getString(AppResources.StringResources.timer_finished_notification));
	    notificationBuilder.setContentText(context.getString(AppResources.StringResources.timer_finished_notification));

	    notificationBuilder.setContentIntent(contentIntent);

	    notificationBuilder.setLights(Color.GREEN, 300, 1000);
	    
	    
	    notificationManager.notify(0, notificationBuilder.getNotification());                    
	}
	
	/**
	 * The ongoing flag keeps the notification from being swiped away while timing runs; pause and
	 * finish cancel it explicitly.
	 */
	public void showNotification(String contentText) {

	    notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
	    notificationBuilder.setOngoing(true);
	    notificationBuilder.setContentTitle(contentText);
	    notificationBuilder.setContentText(contentText);
	    notificationBuilder.setContentIntent(contentIntent);
	    
	    notificationManager.notify(0, notificationBuilder.getNotification());

	}
    
    /**
     * All three threads are started straight away with running set, and only the main one receives
     * the service reference. Registering this service as an observer makes workout phase changes
     * call update().
     */
    private void initChronometers() {

    	roundChronometer = new StopwatchThread(StopwatchThread.RunMode.excercise, "chrono 0");

		restChronometer = new StopwatchThread(StopwatchThread.RunMode.rest, "chrono 1");

		mainChronometer = new StopwatchThread(StopwatchThread.RunMode.excercise, "chrono 1");
		mainChronometer.setService(this);
		
		workoutTracker = new ValueBroadcaster();
		
		workoutState = new PhaseObservable();
		workoutState.addObserver(this);
		
		roundChronometer.setRunning(true);
		restChronometer.setRunning(true);
		mainChronometer.setRunning(true);

		
		roundChronometer.start();
		restChronometer.start();
		mainChronometer.start();	
    }

    /**
     * Must follow SoundPlayer.getInstance in onCreate; all three displays share the same player.
     */
    public void attachSoundPlayer() {
		roundChronometer.setPlayer(this.soundPlayer);
		restChronometer.setPlayer(this.soundPlayer);
		mainChronometer.setPlayer(this.soundPlayer);
    }
    
	public void applySettings() {
		selectMode(settings);
	}
    
    
    public void addLap() {
    	if(!isRunning())
    		return;
    	
    	// Laps are only taken while running, at a positive elapsed time, and later than the
    	// previous lap's end; otherwise nothing changes. If the previous lap ended at 30000 and
    	// now is 42500, a lap of 12500 ending at 42500 is added. The first lap's duration equals
    	// the elapsed time.
    	currentTime = exerciseTimer.getCurrentElapsed();
    	
    	if(currentTime <= 0)
    		return;
    	
		synchronized (lapList) {
    		if(lapList.size()>0) {
    			LapItem currentListItem = lapList.get(lapList.size()-1);
    			if(currentTime - currentListItem.getEndTime() <= 0)
    				return;
    			lastLapTime = currentTime -  currentListItem.getEndTime();
    			LapItem lapItem = new LapItem(lastLapTime,currentTime);
    			lapList.add(lapItem);
    		} else {
    			lastLapTime = currentTime;
    			LapItem lapItem = new LapItem(currentTime,currentTime);
    			lapList.add(lapItem);
    		}	
    		lapCount = lapCount+1;    		
    	}
    }
	
	public long getLastLapTime() {
		return lastLapTime;
	}
	
	public int getLapCount() {
		return lapCount;
	}
	
    /**
     * Halts and joins each display thread in turn. An interruption only skips waiting for that
     * thread.
     */
    private void stopChronometers() {
    	try {
			mainChronometer.halt();
			mainChronometer.join();
		} catch (InterruptedException e) {
		}
    	try {
			roundChronometer.halt();
			roundChronometer.join();
		} catch (InterruptedException e) {
		}
    	try {
			restChronometer.halt();
			restChronometer.join();    				
		} catch (InterruptedException e) {
		}
    }


	@Override
	public void update(Observable observable, Object data) {
		
		// Skips updates that arrive before the notification is built or while stopped.
		if(notificationBuilder==null || !isRunning())
			return;
		
		String contentText = "";
		
		switch(getMode()) {
			case workout:															    
			    switch(workoutState.phase) {
			    	case worm_up:
			    		contentText = ""+context.getString(AppResources.StringResources.warmup_title);
			    	break;
			    	case excercise:
			    		
						if(vibrateEnabled) {
							vibrator.cancel();
							vibrator.vibrate(exerciseVibratePattern,-1);
						}
						
			    		
			    		// For round 3 of 8 the text becomes "(3/8)  " followed by the round title.
			    		// Each workout phase cancels any vibration in progress before playing its
			    		// own pattern.
			    		contentText = "("+workoutState.getRound()+"/"+workoutState.getRounds()+")  ";
			    		contentText+= (context.getString(AppResources.StringResources.ta_round)); 
			    	break;
			    	case rest:
			    		contentText = "("+workoutState.getRound()+"/"+workoutState.getRounds()+")  ";
			    		contentText+= (context.getString(AppResources.StringResources.ta_rest));
						if(vibrateEnabled) {
							vibrator.cancel();
							vibrator.vibrate(restVibratePattern,-1);
						}
			    		
			    	break;
			    	case cool_down:
						if(vibrateEnabled) {
							vibrator.cancel();
							vibrator.vibrate(coolDownVibratePattern,-1);
						}
			    		
			    		contentText = ""+context.getString(AppResources.StringResources.cooldown_title);
			    	break;
			    	default:
			    		contentText = "";
			    }				
		   		notificationBuilder.setContentText(contentText);
		        break;
		    
			case stoper:
				// In stopwatch and timer modes contentText is still empty here, so the text
				// becomes three spaces.
				contentText = "   "+contentText;
				notificationBuilder.setContentText(contentText);
			break;
			case timer:
				contentText = "   "+contentText;
				notificationBuilder.setContentText(contentText); 
		}
		
		// Notification failures are ignored so that a phase change never throws back into the
		// observable.
		try {
			notificationManager.notify(0, notificationBuilder.getNotification());
		} catch (Exception e) {
		}
	}	

	/**
	 * Removes all notifications only when nothing is running.
	 */
	public void cancelNotificationIfStopped() {
		if(isRunning())
			return;
		notificationManager.cancelAll();
	}

	public void setVibrate(boolean vibrate) {
		vibrateEnabled  = vibrate;
	}

	public Boolean getTrialMode() {
		return trialMode;
	}

	/**
	 * licenseValid takes the same value as trialMode, and resume() checks licenseValid to decide
	 * whether the trial limit applies.
	 */
	public void setTrialMode(Boolean trialMode) {
		this.trialMode = trialMode;
		this.licenseValid = trialMode;
		if(licenseTask!=null)
			licenseTask.cancel();	
	}
	
	/**
	 * START_STICKY asks the system to recreate the service after it is killed. onCreate then
	 * restores the elapsed time and running state from storage.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
	    
		return START_STICKY;
	}
	
	public void playButtonSound() {
		this.soundPlayer.play(SoundPlayer.SoundType.buttonSound);
	}
	
	public void saveStart() {
		SharedPreferences preferences = getSharedPreferences(ActivityMain.PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(shouldWorkingKey, true);	
		editor.putLong(startedAtKey, System.currentTimeMillis());
		editor.commit();
	}
	
	/**
	 * Unlike saveStart, this writes the live running flag, so a stopped timer is not treated as
	 * running on the next restore.
	 */
	public void saveState() {
		
		SharedPreferences preferences = getSharedPreferences(ActivityMain.PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
			
		if(isRunning())
			editor.putBoolean(shouldWorkingKey, true);
		else
			editor.putBoolean(shouldWorkingKey, false);
		editor.putLong(startedAtKey, System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * A zero timestamp makes restoreState skip the offline-time adjustment.
	 */
	public  void clearState() {
		SharedPreferences preferences = getSharedPreferences(ActivityMain.PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(shouldWorkingKey, false);
		editor.putLong(startedAtKey, 0l);
		editor.commit();		
	}
	
	// Adds the time that passed while the service was not alive to the elapsed time
	public void restoreState() {

		SharedPreferences preferences = getSharedPreferences(ActivityMain.PREFS_NAME, MODE_PRIVATE);
		savedStartTime =  preferences.getLong(startedAtKey, 0l);
		wasRunning = preferences.getBoolean(shouldWorkingKey, false);
		
		long timeIncrement = System.currentTimeMillis() - savedStartTime;		
		
		// The timestamp must be non-zero and in the past. For example, with elapsed 30000, a stamp
		// 10 s old and duration 60000, elapsed becomes 40000. If the stamp is 40 s old the sum
		// 70000 reaches the duration, so elapsed is capped at 60000, the flag is cleared and timer
		// mode posts the finished notification.
		if(wasRunning && timeIncrement>0 && savedStartTime > 0) {
			
			if(elapsedTime + timeIncrement < exerciseTimer.getDuration()) {
				elapsedTime = elapsedTime+timeIncrement;			
				
			} else {
				wasRunning = false;
				elapsedTime = exerciseTimer.getDuration();
				clearState();
				if(exerciseTimer.getMode() == ActivityMain.Mode.timer)
					notifyTimerFinished();
			}			
		}		
		
	}
	
	/**
	 * Missing keys fall back to 2 intervals, 10000 ms times and stopwatch types 1 or 0. These
	 * loaded values replace the field initialisers declared below.
	 */
	private void loadSettings() {
		
		SharedPreferences mPrefs = getSharedPreferences(ActivityMain.PREFS_NAME, MODE_PRIVATE);
	    
	    workoutName = mPrefs.getString("workout_name","");
	    intervals = mPrefs.getInt("intervals",2);
	    warmupTime =  mPrefs.getLong("warm_up_time",10000l);
	    roundTime =  mPrefs.getLong("round_time",10000l);
	    restTime = mPrefs.getLong("rest_time",10000l);	
	    cooldownTime = mPrefs.getLong("cool_down_time",10000l);
	    int warmUpStoperType = mPrefs.getInt("warm_up_stoper_type",1);
	    int roundStoperType = mPrefs.getInt("round_stoper_type",0);
	    int restStoperType = mPrefs.getInt("rest_up_stoper_type",0);
	    int coolDownStoperType = mPrefs.getInt("cool_down_stoper_type",1);
	    int exerciseStoperType = mPrefs.getInt(ActivityTraining.TOTAL_TIMER_TYPE_KEY,1);	   	    
	    timerDuration = mPrefs.getLong(ActivityMain.TIMER_DURATION_KEY,10000l);
	    int stoper_timer_type = mPrefs.getInt(ActivityMain.TIMER_STOPER_TYPE_KEY,1);

	    // Argument order: total, warm-up, round, rest, cool-down, then the timer row type.
	    lapSettings = new TrainingState.RowSet(exerciseStoperType, warmUpStoperType, roundStoperType, restStoperType, coolDownStoperType, stoper_timer_type);
	    
	}	

	/**
	 * Initial values that loadSettings overwrites before createSettings uses them.
	 */
	long roundTime = 130000L;
	long restTime = 65000L;
	long warmupTime = 5*60000L;
	long cooldownTime = 10*60000L;
	long timerDuration = 10*1000;
	int intervals = 5;
	
	public TrainingState createSettings() {
		
		loadSettings();
		
	    SharedPreferences mPrefs = getSharedPreferences(ActivityMain.PREFS_NAME, MODE_PRIVATE);
	    // Stored mode 0 is stopwatch, 1 is timer and 2 is workout. Any other value leaves settings
	    // as it was.
	    int modeType = mPrefs.getInt(ActivityMain.MODE_KEY, 0);
	    
	    switch(modeType) {
	    	case 0:
	    		settings = new TrainingState(ActivityMain.Mode.stoper, timerDuration, lapSettings);
	    	break;
	    	case 1:
	    		settings = new TrainingState(ActivityMain.Mode.timer, timerDuration, lapSettings);
	    	break;
	    	case 2:
	    		settings = new TrainingState(true, warmupTime, true, cooldownTime, intervals, roundTime, restTime, timerDuration, lapSettings);
	    	break;
	    	default:
	    }
	    
	    return settings;
	}
	
	/**
	 * Reads the app's default preferences, not PREFS_NAME; these control sound, alarm, interval
	 * and vibration.
	 */
	private void loadPreferences() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	    SoundPlayer.setSoundOn(sharedPreferences.getBoolean("ping_sound", true));	    
	    SoundPlayer.setAlarmOn(sharedPreferences.getBoolean("workout_notifications", false));
	    SoundPlayer.setIntervalFromString(sharedPreferences.getString("time_period_values", "1"));
	    vibrateEnabled = sharedPreferences.getBoolean("training_vibrate", false);
	}
	
    /**
     * RTC_WAKEUP takes wall-clock milliseconds and wakes the device. PendingIntents with the same
     * request code and intent match, so cancelling first replaces any earlier alarm.
     */
    private void scheduleAlarm(long time){
		final int ALARM_REQUEST_CODE = 19223;
		Intent intent = new Intent(getApplicationContext(), ActivityBroadcastAlarm.class);		
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), ALARM_REQUEST_CODE, intent, 0);					
    	alarmManager.cancel(pendingIntent);
    	alarmManager.set(AlarmManager.RTC_WAKEUP, time , pendingIntent);    	
    }
    
    /**
     * Rebuilds the same PendingIntent as scheduleAlarm so that the cancel matches the alarm set
     * there.
     */
    private void cancelAlarm() {
		final int ALARM_REQUEST_CODE = 19223;
		Intent intent = new Intent(getApplicationContext(), ActivityBroadcastAlarm.class);		
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), ALARM_REQUEST_CODE, intent, 0);					
    	alarmManager.cancel(pendingIntent);	
    }
}

/*
 * Bound service that queues server commands by priority and runs them one at a time on an
 * AsyncTask. Results are delivered on the UI thread only to clients whose tag is still subscribed.
 * Binding also starts the service, so it outlives its clients; the last unbind schedules stopSelf
 * after a timeout, which a rebind cancels. It also owns a LocationHelper that clients can
 * subscribe to, and stops its polling on destroy.
 */
package com.obsaria.poputchik;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.obsaria.poputchik.api.BaseRestSuperCommand2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.obsaria.poputchik.server.BaseResponse;
import com.obsaria.poputchik.server.BaseRestSuperCommand;
import com.obsaria.poputchik.server.RestOptions;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.LocationHelper;
import com.obsaria.poputchik.utils.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.Set;

public class ServerService extends Service {

	/**
	 * 30000 ms, so the service stops 30 seconds after the last unbind unless rebound.
	 */
	public static final long KILL_TIMEOUT_MSEC = 30000;
	public static final String TAG = ServerService.class.getSimpleName();
	public static final String INTENT_STRING = ServerService.class
			.getCanonicalName();

	Debug debug = new Debug(this) {

		@Override
		protected boolean isDBG() {
			return true;
		}
	};
	
	/**
	 * Task runing logic.
	 * Service Lifetime.
	 */
	private TaskRunner mTaskRunner;
	private SSBinder mBinder = new SSBinder();
	/**
	 * Ordered by PRIORITY_COMPARATOR; poll() takes the head, but iterating the queue is not in
	 * priority order.
	 */
	private PriorityQueue<ServerSuperCommand> mCommandQueue = new PriorityQueue<ServerSuperCommand>(
			1, SuperCommand.PRIORITY_COMPARATOR);
	/**
	 * Volatile because bind callbacks write it and the delayed stop runnable reads it.
	 */
	private volatile boolean isGoingToDie = false;
	
	/**
	 * Location logic.
	 */
	private LocationHelper locationHelper;
	
	/**
	 * Tags of the active clients.
	 */
	private final Set<String> clientSet = new HashSet<String>();

	@Override
	public void onCreate() {
		super.onCreate();

		debug.log("[SS]onCreate()");
		
		locationHelper = new LocationHelper(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		debug.log("[SS]onStartCommand()");

		// If the system kills the service, it is not recreated until a client binds again.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		debug.log("[SS]onBind()");

		// Starting the service as well as binding keeps it alive after all clients unbind, until
		// stopSelf.
		preventSuicide(true);

		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		debug.log("[SS]onRebind()");
		preventSuicide(false);
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		debug.log("[SS]onUnbind()");
		suicideAfterTimeout();
		// Returning true makes later binds call onRebind instead of onBind.
		return true;
	}

	@Override
	public void onDestroy() {
		debug.log("[SS]onDestroy()");
		super.onDestroy();
		
		locationHelper.stopPolling();
	}

	private void preventSuicide(boolean isStartService) {
		debug.log("[SS]preventSuicide()");

		if (isStartService) {
			startService(intent(this));
		}
		isGoingToDie = false;
	}

	private void suicideAfterTimeout() {
		debug.log("[SS]suicideAfterTimeout()");
		isGoingToDie = true;
		// The flag is read when the delay expires. E.g. unbind at 0 s and rebind at 10 s clears
		// it, so nothing stops at 30 s.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				boolean suicide = isGoingToDie;
				if (suicide) {
					debug.log("[SS]stopSelf()");
					stopSelf();

				}

			}
		}, KILL_TIMEOUT_MSEC);
	}

	public static SSBinder toSSBinder(IBinder binder) {
		return (SSBinder) binder;
	}

	public static Intent intent(Context c) {
		return new Intent(c, ServerService.class);
	}

	public class SSBinder extends Binder {
		public ServerService getService() {
			return ServerService.this;
		}
	}

	/**
	 * Clients managing methods.
	 */

	public synchronized void subscribe(String clientTag) {
		Utils.notNull(clientTag);
		clientSet.add(clientTag);
	}

	public synchronized void unsubscribe(String clientTag) {
		Utils.notNull(clientTag);
		// Queued commands of this client are dropped and its running command is cancelled before
		// the tag is removed. Any result that still arrives is then logged and discarded.
		removeCommandsFromQueueByClientTag(clientTag);
		if (mTaskRunner != null
				&& mTaskRunner.getStatus() == AsyncTask.Status.RUNNING) {
			ServerSuperCommand command = mTaskRunner.getTask();
			if (clientTag.equals(command.getClientTag())) {
				debug.log(String.format("[TR]cancelling command #%d: (%s, %s)",
						command.getSeqNum(), clientTag, command.getClass()
								.getSimpleName()));
				mTaskRunner.abort();
			}
		}
		clientSet.remove(clientTag);
	}

	/**
	 * Task managing methods.
	 */

	public synchronized void addTask(final SuperCommand.Client client,
			final String clientTag, final ServerSuperCommand command,
			boolean isExecute) {
		// With isExecute false the command is only queued, and starts when a later addTask or the
		// finishing runner drains the queue.
		addTask(client, clientTag, command, new HashMap<String, Object>(), isExecute);
	}

	/**
	 * Old commands: a new instance of cls whose storage holds the alternating keys and values
	 * (numeric keys are path parts, the others POST params).
	 */
	public void addTask(SuperCommand.Client client, String clientTag,
			Class<? extends ServerSuperCommand> cls, Object... keyValues) {
		// cls needs an accessible no-argument constructor; otherwise newCommand throws
		// RuntimeException.
		addTask(client, clientTag, newCommand(cls), Utils.<String, Object>hashOf(keyValues), true);
	}

	public void addTask(SuperCommand.Client client, String clientTag,
			Class<? extends ServerSuperCommand> cls, HashMap<String, String> values) {
		// The string map is copied into a new map of objects, so the caller's map is not shared
		// with the command.
		addTask(client, clientTag, newCommand(cls), new HashMap<String, Object>(values), true);
	}

	/**
	 * Old REST commands: a new instance of cls with the options and, when given, the response type.
	 */
	public void addTask(SuperCommand.Client client, String clientTag,
			Class<? extends BaseRestSuperCommand> cls, RestOptions options,
			Class<? extends BaseResponse> responseType) {
		BaseRestSuperCommand command = newCommand(cls);
		command.setRestOptions(options);
		// A null response type leaves the command's own setting unchanged.
		if (responseType != null) {
			command.setResponseType(responseType);
		}
		addTask(client, clientTag, command, new HashMap<String, Object>(), true);
	}

	private static <T extends ServerSuperCommand> T newCommand(Class<T> cls) {
		try {
			return cls.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private synchronized void addTask(final SuperCommand.Client client,
			final String clientTag, final ServerSuperCommand command,
			HashMap<String, Object> storage, boolean isExecute) {
		Utils.asssert(command != null);
		command.setClientTag(clientTag);
		command.setContext(this);
		// Each command gets its own storage map.
		command.setStorage(storage);
		// The wrapper checks the subscription when the result arrives, not when the command is
		// enqueued.
		command.setClient(new SuperCommand.Client() {

			@Override
			public void onResult(SuperCommand sc, boolean mProcessStatus) {
				if (clientSet.contains(clientTag)) {
					client.onResult(sc, mProcessStatus);
				} else {
					debug.log(String
							.format("[TR]Error: No Client(%s) found for Task(%s)",
									clientTag, command.getClass()
											.getSimpleName()));
					debug.log(String.format("[TR]Active clients:%s",
							clientSet.toString()));
				}
				debug.log(String.format("[TR]finished executing command #%d: (%s, %s)",
						command.getSeqNum(), clientTag, command.getClass()
						.getSimpleName()));
			}
		});

		mCommandQueue.add(command);
		debug.log(String.format("[TR]enqueued command #%d: (%s, %s)",
				command.getSeqNum(), clientTag, command.getClass()
						.getSimpleName()));

		// A new runner starts only when none exists or the last one finished; otherwise finishTask
		// picks up the queue.
		if (isExecute
				&& (mTaskRunner == null || mTaskRunner.getStatus() == AsyncTask.Status.FINISHED)) {
			runTaskRunner();
		}
	}

	private void runTaskRunner() {
		Iterator<ServerSuperCommand> iter = mCommandQueue.iterator();
		debug.log("[TR]--- command queue:");
		while (iter.hasNext()) {
			SuperCommand cmd = iter.next();
			debug.log(String.format("[TR]command #%d: (%s)", cmd.getSeqNum(),
					cmd.getClass().getSimpleName()));
		}
		debug.log("[TR]---");
		if (!mCommandQueue.isEmpty()) {
			debug.log("[TR]creating new AsyncTask...");
			// poll removes the highest-priority command, so a command is never run twice.
			mTaskRunner = new TaskRunner(mCommandQueue.poll());
			mTaskRunner.execute();
		} else {
			debug.log("[TR]queue is empty...");
		}
	}

	/**
	 * use for auth purposes
	 * 
	 */
	public synchronized void setNewTokenForAllCommandsInTheQueue(String newToken) {
		// Only queued commands get the token; the running command was already polled out of the
		// queue.
		Iterator<ServerSuperCommand> iter = mCommandQueue.iterator();
		while (iter.hasNext()) {
			SuperCommand cmd = iter.next();
			if (cmd instanceof TokenCommand2) {
				TokenCommand2 tokenCmd = (TokenCommand2) cmd;
				tokenCmd.setToken(newToken);
			}
		}

	}

	public synchronized void removeCommandsFromQueueByClientTag(String tag) {
		Iterator<ServerSuperCommand> iter = mCommandQueue.iterator();
		while (iter.hasNext()) {
			ServerSuperCommand cmd = iter.next();
			if (tag.equals(cmd.getClientTag())) {
				iter.remove();
			}
		}
	}

	public synchronized void subscribeLocation(LocationHelper.Client client, String tag) {
        Utils.notNull(client, tag);
		locationHelper.subscribe(client, tag);
    }
    
    public synchronized void unsubscribeLocation(String tag) {
            Utils.notNull(tag);
            locationHelper.unsubscribe(tag);
    }

	public LocationHelper getLocationHelper() {
		return locationHelper;
	}
	
	/**
	 * One runner per command, since an AsyncTask can execute only once.
	 */
	private class TaskRunner extends AsyncTask<Void, Object, Void> {

		private ServerSuperCommand mTask;
        private final Object mLock = new Object();
        /**
         * Guarded by mLock; it is set only after the client has received the result on the UI
         * thread.
         */
        private boolean flag;

        TaskRunner(ServerSuperCommand task) {
			mTask = task;
		}
		
		public ServerSuperCommand getTask() {
			return mTask;
		}

		public void abort() {
			// Cancels the command itself; the runner still waits for a result before moving on.
			mTask.cancel();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Void result = null;
			if (mTask != null) {
				debug.log(String.format("[TR]executing command #%d: (%s, %s, %s)",
						mTask.getSeqNum(), mTask.getClientTag(), mTask
								.getClass().getSimpleName(),
								mTask instanceof BaseRestSuperCommand2
										? ((BaseRestSuperCommand2) mTask).getRestOptions().toString() : ""));
				final SuperCommand.Client client = mTask.getClient();
				// The wrapper forwards results through publishProgress, so the client's onResult
				// always runs on the UI thread.
				mTask.setClient(new SuperCommand.Client() {
					
					@Override
					public void onResult(SuperCommand sc, boolean mProcessStatus) {
						publishProgress(client, sc, mProcessStatus);
					}
				});
				mTask.run();
				
				// wait until the result has been delivered on the UI thread
				synchronized (mLock) {
					// Holds the worker until the result is delivered, so the next command cannot
					// start first. Each command must report through its client, or the queue
					// stalls here.
					while (!flag) {
						try {
							debug.log("[TR]calling wait()...");
							mLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Object[] values) {
			debug.log("[TR]calling onProgressUpdate...");
			// The values arrive in the order passed to publishProgress: client, command, status.
			SuperCommand.Client client = (SuperCommand.Client) values[0];
			client.onResult((SuperCommand) values[1], (Boolean) values[2]);
			synchronized (mLock) {
				flag = true;
				mLock.notifyAll();
			}
			debug.log("[TR]called notify()...");
		}

		@Override
		protected void onPostExecute(Void result) {
			finishTask();
		}

		private void finishTask() {
			// The field is cleared before runTaskRunner, which starts the next queued command or
			// logs that the queue is empty.
			mTaskRunner = null;
			debug.log("[TR]looping for for next command...");
			runTaskRunner();
		}
	}



}

package com.calvotor.sdk.agent.handler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.calvotor.sdk.agent.handler.helper.SGIdentityHelper;
import com.calvotor.sdk.agent.handler.helper.SGMetricsHelper;
import com.calvotor.sdk.agent.listener.SGEventListener;
import com.calvotor.sdk.util.SGHttpUtil;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;

import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

		/**
		 * Tracks app sessions across activities and buffers event logs, posting them shortly after
		 * the last activity pauses unless a resume arrives first.
		 */
		public class SGMetricsHandler implements SGEventListener
		{
			/***
			 * @description - TAG used for logging messages
			 */
			private static final String TAG = "SG_METRICS_HANDLER : ";
			/***
			 * @description: milliseconds within which if a resume is called,
			 *               then the data continues from last session
			 */
			private long mSessionContinueTime = 10000;
			private SGMetricsData metricsData = null;
			private SGSharedVars sharedVars = null;
			/**
			 * Keys are the contexts passed to startSession that have not yet been passed to
			 * endSession; the session only ends when this map becomes empty. Weak keys let a
			 * destroyed activity drop out without an endSession call.
			 */
			private Map<Context, Context> ctxMap = null;
			private Boolean isSessionStarted = false;
			/**
			 * @description - variables for calculating elapsed time for session, duration and other details
			 */
			/***
			 * variable which will have the session
			 * start time
			 */
			private long mSessionStartTime = 0;
			/***
			 * variable to keep track of stop time
			 */
			private long mStopTime = 0;
			/**
			 * @description - start time of the current session, base for event timestamps
			 */
			private long logtime = 0;
			private Runnable pendingrun;
			private Runnable runnableToSendDataInBackground;

			public SGMetricsHandler(Context context, SGMetricsData metricsData, SGSharedVars sharedVars)
				{
					ctxMap = new WeakHashMap<Context, Context>();
					// Runs from endSession itself only to schedule pendingrun on the shared
					// handler, so a startSession after it always finds pendingrun posted and can
					// remove it. With the default 10000 ms continue time the post fires after
					// 9500 ms, just before a resume would stop counting as a continuation.
					runnableToSendDataInBackground = new Runnable()
				{
					@Override
					public void run()
						{
							if(sharedVars.getHandler() != null)
								sharedVars.getHandler().postDelayed(pendingrun, mSessionContinueTime - 500);
						}
				};			
					// Sends the buffered events if any exist. startSession removes this callback
					// when the app resumes within the continue time, so the events stay buffered
					// for the continued session.
					pendingrun = new Runnable()
				{					
					@Override
					public void run()
						{
							if(metricsData.areEventLogsAvailable())
								{
									String fbId = sharedVars.getKey("fb_id");
									String matId = sharedVars.getKey("mat_id");
									JSONObject logData = metricsData.formatEventLogsAsJsonObject(fbId,matId);
									postEventData(logData);
								}
						}
				};
					this.metricsData = metricsData;
					this.sharedVars = sharedVars;
					mStopTime = 0;
					this.metricsData.setNetwork(SGMetricsHelper.getUserNetworkType(context));
				}

			/***
			 * @description - to be called in the onResume() method of every android activity;
			 *              a new session is started if the previous one ended longer
			 *              than the session continue time ago, otherwise the previous
			 *              session continues
			 */
			public void startSession(Context ctx)
				{
					SGSharedUtil.validateContext(ctx);
					/***
					 * initializing metrics data
					 */
					if(metricsData == null)
						{
							throw new IllegalStateException("SDK not yet initialized");
						}
					// A duplicate put means the same context started twice without ending, for
					// example the application context shared by several activities, which breaks
					// the per-activity pairing.
					if(ctxMap.put(ctx, ctx) != null)
						SGLog.logWarn(TAG,"init session called with duplicate, use a activity or service context instead of using app context");
					// Only the first start after an ending decides between a new and a continued
					// session; further contexts just join the map.
					if(!isSessionStarted)
						{
							SGLog.logInfo(TAG, "initializing  session ");
							// This also overwrites mSessionStartTime, so it must run before
							// initDataOnSession copies it into logtime.
							boolean newSession = setSessionTimeAndCheckIfSessionElapsed();
							if(newSession)
								{
									SGLog.logDebug(TAG,"intializing new session ");
									initDataOnSession(ctx);
								}
							else
								{
									if(sharedVars.getHandler() != null)
										{
											sharedVars.getHandler().removeCallbacks(pendingrun);
											SGLog.logDebug(TAG, "continuing previous session");
										}
								}
							// This is set on both branches, so a continued session keeps its old
							// logtime and event timestamps keep counting from the original start.
							isSessionStarted = true;
						}
				}

			/***
			 * @description - to be called in the onPause() method of every
			 *                activity
			 */
			public void endSession(Context ctx)
				{
					SGSharedUtil.validateContext(ctx);
					if(metricsData == null)
						throw new IllegalStateException("SDK not yet initialized");
					// A null result means this context was never started or was already ended; the
					// session-end check below still runs.
					if(ctxMap.remove(ctx) == null)
						SGLog.logWarn(TAG,"onEndSession called without context from corresponding onStartSession");
					// The stop time is only recorded when the last open context ends, and it is
					// the base that the next startSession compares against.
					if(isSessionStarted && ctxMap.isEmpty())
						{
							SGLog.logInfo(TAG, "ending session");
							mStopTime = SystemClock.elapsedRealtime();
							runnableToSendDataInBackground.run();
							isSessionStarted = false;
						}
				}
					
					/***
					 * @description - add object to list for posting events
					 */
			public void logEvent(String eventName, String value)
				{
					JSONObject eObj = formatEventDataAsJsonObject(eventName, value);
					metricsData.addEventObjectToList(eObj);
				}

		/***
		 * @description - add object to list for posting events
		 */
		public void logEvent(String eventName)
			{
				JSONObject eObj = formatEventDataAsJsonObject(eventName,(JSONObject) null);
				metricsData.addEventObjectToList(eObj);
			}
	/***
			 * @description - add object to list for posting events
			 */
		public void logEvent(String eventName, String key, String[] strArray)
			{
				// The event is dropped and only logged when the key is blank or the array is
				// empty; nothing is added to the list.
				if(key == null || key.length() == 0 || key.trim().length() == 0)
					{
						SGLog.logError(TAG, "Key is null OR empty");
					}
				else if(strArray == null || strArray.length == 0)
					{
						SGLog.logError(TAG, "Arrary is null OR empty");
					}
				else
					{
						JSONObject obj = new JSONObject();
						JSONArray array = new JSONArray();
						try
					{
						for(String str : strArray)
							{
								array.put(str);
							}
						obj.put(key, array);
					}
						catch(JSONException e)
							{
								SGLog.logError(TAG, e.getMessage());
							}
						JSONObject eObj = formatEventDataAsJsonObject(eventName,obj);
						metricsData.addEventObjectToList(eObj);
					}
			}

			/***
			 * @description - add object to list for posting events
			 */
		@Override
		public void logEvent(String eventName, Map<String, String> map)
			{
				if(map == null || map.size() == 0)
					{
						SGLog.logError(TAG, "Param Map is null OR empty");
					}
				else
					{
						JSONObject obj = new JSONObject(map);
						JSONObject eObj = formatEventDataAsJsonObject(eventName,obj);
						metricsData.addEventObjectToList(eObj);
					}
			}
			

		public void logEvent(String eventName, String[] keys, String[] values) {
			// The parallel arrays must be non-null, equal in length and non-empty. On a
			// JSONException, for example from a null key, the whole event is dropped and the
			// error is logged.
			if((keys == null || values == null || keys.length != values.length) || (keys.length == 0 || values.length == 0))
				{
					SGLog.logError(TAG, "Invalid map of events keys and values");
				}
			else
				{
					JSONObject obj = new JSONObject();
					try
						{
							for(int i = 0;i<keys.length;i++)
								{
									obj.put(keys[i], values[i]);
								}
							JSONObject eObj = formatEventDataAsJsonObject(eventName, obj);
							metricsData.addEventObjectToList(eObj);
						}
					catch(JSONException e)
						{
							SGLog.logError(TAG, e.getMessage());
						}
				}
		}

			/***
			 * @description - add object to list for posting events
			 */
			public void logCaught(String eventName, Throwable exception)
				{
					if(exception == null)
						{
							SGLog.logError(TAG, "Exception cannot be null");
							return;
						}
					else
						{
							String message = "";
							StackTraceElement[] elements = exception.getStackTrace();
							// The message names only the top stack frame, for example "com.x.Foo
							// at Line :  42"; it stays empty when there is no stack trace.
							if(elements != null && elements.length != 0)
								{
									StackTraceElement element = elements[0];
									message = element.getClassName() + " at Line :  " + element.getLineNumber();
								}
							JSONObject eObj = formatErrorDataAsJsonObject(eventName,message,exception.getClass().getCanonicalName());
							metricsData.addEventObjectToList(eObj);
						}
				}

			/***
			 * @description - add object to list for posting events
			 */
			public void logCaught(String eventName, String message, String exceptionName)
				{
					if(message == null || exceptionName == null)
						{
							SGLog.logError(TAG, "Invalid exceptiond data");
							return;
						}
					else
						{
							JSONObject eObj = formatErrorDataAsJsonObject(eventName,message,exceptionName);
							metricsData.addEventObjectToList(eObj);
						}
				}
			/***
			 * @description - to set the time user is allowed to continue
			 *              previous session
			 */
			public void setmSessionContinueTime(long continueInterval)
				{
					if(continueInterval > 3000)
						this.mSessionContinueTime = continueInterval;
					else
						throw new IllegalArgumentException("session interval must be greater than 3 sec");
				}

			private void postEventData(final JSONObject logData)
				{
					// This keeps the events being sent under "l", so they can be put back into the
					// buffer if the post fails.
					final JSONArray array = (JSONArray) (logData.opt("l"));
					HttpPost post = SGMetricsHelper.constructHttpPost(logData,sharedVars);
					if(post == null)
						return;
					new AsyncTask<HttpRequestBase,Void,HttpResponse>()
				{

					@Override
					protected HttpResponse doInBackground(HttpRequestBase... params)
						{
							HttpResponse response = null;
							try
								{
									response = SGHttpUtil.execute(params[0]);
								}
							catch(Exception e)
								{
									e.printStackTrace();
								}
							return response;
						}

					@Override
					protected void onPostExecute(HttpResponse result)
						{
							super.onPostExecute(result);
							SGLog.logInfo(TAG, (result == null ? "Log events failed" : "Log Events Complete; HttpStatusCode" + result.getStatusLine().getStatusCode()));
							// Any result other than HTTP 200, including no response, re-queues
							// each sent event so the next flush retries it. Entries that are not
							// JSON objects are skipped.
							if((result == null || result.getStatusLine().getStatusCode() != 200) && array != null)
								{
									SGLog.logInfo(TAG, "Restoring event logs");
									for(int i = 0;i < array.length();i++)
										{
											try
												{
													metricsData.addEventObjectToList(array.getJSONObject(i));
												}
											catch(JSONException e)
												{}
										}
								}
							// An empty mat_id means no metrics ID is stored yet, so every
							// completed post triggers another attempt to fetch it.
							if(sharedVars.getKey("mat_id").length() == 0)
								{
									SGLog.logInfo(TAG, "Re-fetching metrics ID");
									SGIdentityHelper.getAndStoreMetricsId(sharedVars.getKey("fb_id"), null, null, metricsData.getUuid(),sharedVars);
								}
						}
				}.execute(post);
				}

			private void initDataOnSession(Context ctx)
				{
					// The session start becomes the zero point for the "d" field of every later
					// event.
					logtime = mSessionStartTime;
					try
						{
							PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
							metricsData.setAppVersion(info.versionName);
						}
					catch(PackageManager.NameNotFoundException e)
						{
							SGLog.logError(TAG, "Unable to set App Version:" + e);
						}
				}

			private boolean setSessionTimeAndCheckIfSessionElapsed()
				{
					mSessionStartTime = SystemClock.elapsedRealtime();
					// mStopTime is 0 until the first end, so the first start counts as a new
					// session once the device has been up longer than the continue time. For
					// example, start at 20000 with stop at 12000 gives a difference of 8000, which
					// is not more than 10000, so the session continues.
					return (mSessionStartTime - mStopTime > mSessionContinueTime);
				}

			private String getElapsedTimeAsString()
				{
					// This is the elapsed time in milliseconds since logtime, sent as a decimal
					// string.
					return "" + (SystemClock.elapsedRealtime() - logtime);
				}

			private JSONObject formatEventDataAsJsonObject(String eventName, String value)
				{
					JSONObject eventObject = null;
					try
						{
							// Unlike the JSONObject overload, a blank name or value here yields
							// null instead of an event object.
							if(eventName == null || eventName.length() == 0 || eventName.trim().length() == 0 || value == null || value.length() == 0 || value.trim().length() == 0)
								{
									SGLog.logError(TAG, "Event/Value is null");
								}
							else
								{
									eventObject = new JSONObject();
									eventObject.put("d", getElapsedTimeAsString());
									eventObject.put("e", eventName);
									eventObject.put("p", value);
								}
						}
					catch(JSONException e)
						{
							SGLog.logError(TAG, e.getMessage());
						}
					catch(Throwable e)
						{
							SGLog.logError(TAG, "Failed to log event/Value:" + eventName + "," + value);
						}
					return eventObject;
				}
			
			/**
			 * A null params object leaves out "p" entirely; a name made only of whitespace is still
			 * accepted.
			 */
			private JSONObject formatEventDataAsJsonObject(String eventName, JSONObject params)
				{
					JSONObject eventObject = null;
					try
						{
							if(eventName == null || eventName.length() == 0)
								{
									SGLog.logError(TAG, "Event is null");
								}
							else
								{
									eventObject = new JSONObject();
									eventObject.put("d", getElapsedTimeAsString());
									eventObject.put("e", eventName);
									if(params != null)
										eventObject.put("p", params);
								}
						}
					catch(JSONException e)
						{
							SGLog.logError(TAG, e.getMessage());
						}
					catch(Throwable e)
						{
							SGLog.logError(TAG, "Failed to log event:" + eventName);
						}
					return eventObject;
				}

			private JSONObject formatErrorDataAsJsonObject(String eventName, String message, String exceptionName)
				{
					JSONObject eventObject = null;
					try
						{
							eventObject = new JSONObject();
							eventObject.put("d", getElapsedTimeAsString());
							eventObject.put("e", eventName);
							eventObject.put("msg", message);
							eventObject.put("exp", exceptionName);
						}
					catch(JSONException e)
						{
							SGLog.logError(TAG, e.getMessage());
						}
					return eventObject;
				}
		}

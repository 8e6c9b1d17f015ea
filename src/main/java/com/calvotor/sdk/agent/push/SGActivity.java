/*
 * Shows the rich-push inbox kept in shared preferences and displays a chosen message's HTML in a
 * WebView. The launch intent's "action" extra picks the screen: "load" shows the list, and "web"
 * fetches the message for its "cid" through MessageViewTask and then shows it. One RelativeLayout
 * is cleared and refilled with the list, an empty-inbox view or a WebView, and the state field
 * records which is showing so a back press can leave the message for the list. populateMessages
 * keeps the messages and data lists index-aligned. Deletions are written back to the same
 * preference key that SGPushService appends to.
 */
package com.calvotor.sdk.agent.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.otherlevels.android.library.OlAndroidLibrary;
import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.agent.handler.helper.SGIdentityHelper;
import com.calvotor.sdk.agent.handler.helper.SGPushHelper;
import com.calvotor.sdk.agent.handler.web.SGWebViewClient;
import com.calvotor.sdk.util.SGJsonComparator;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SEGA activity used to load rich push message and in box. Declare it in your
 * AndroidManifest.xml file.
 * 
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class SGActivity extends Activity {
	private RelativeLayout layout;
	/**
	 * Titles shown by the list adapter, filled by populateMessages in the same order as data, so
	 * one list position indexes both.
	 */
	private ArrayList<String> messages = new ArrayList<String>();
	private ListView lv;
	/**
	 * Parsed inbox entries (title, cid, ts) behind the list; click handlers read the cid from here
	 * at the tapped position.
	 */
	private ArrayList<JSONObject> data = new ArrayList<JSONObject>();
	/**
	 * Which screen the layout holds now; handleNewIntent and onKeyDown branch on it.
	 */
	private STATE state = STATE.ACTION_NONE;
	private final String TAG = "SG_ACTIVITY : ";
	private SharedPreferences pref = null;
	private Editor editor = null;
	/**
	 * cid of the message last loaded into the WebView, set only after a successful fetch.
	 */
	private String lastSeenCid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Same preference file and key names as SGPushService, so both work on one inbox store.
		pref = getApplicationContext().getSharedPreferences(
				"com.calvotor.anlytics", Context.MODE_PRIVATE);
		editor = pref.edit();

		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.WHITE);
		setContentView(layout);
		// The ListView and its adapter are built once here and re-added to the layout by
		// loadListView; handleNewIntent then picks the first screen from the launch intent.
		createListView();
		handleNewIntent();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Dispatches on the intent's "action" extra; an intent without it, or any other failure, ends
	 * in the catch and is only logged.
	 */
	private void handleNewIntent() {
		try {
			String action = getIntent().getStringExtra("action");

			if (action.contentEquals("web")) {
				String cid = getIntent().getStringExtra("cid");
				// Logged before the duplicate check, so a repeated open of the message already on
				// screen is still counted.
				SGAgent.logEvent("sg_rp_viewed", cid);

				// Skips refetching when the WebView already shows this cid, for example when a
				// single-top relaunch carries the same notification.
				if (state.equals(STATE.ACTION_WEB) && cid.contentEquals(lastSeenCid))
					return;
				
				if (!SGSharedUtil.isOnline(this)) {
					SGIdentityHelper
							.showAlert(this, "Alert!",
									"No network available, please try later.");
					// When offline, the inbox list is shown after the alert instead of a blank
					// screen.
					loadListView();
				} else {
					new MessageViewTask()
							.execute(getIntent().getStringExtra("cid"));
				}

			} else if (action.contentEquals("load")) {
				loadListView();
			}
		} catch (Exception e) {
			SGLog.logDebug(TAG, "Exception handling action intent");
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent comes first because handleNewIntent reads getIntent() rather than its
		// argument.
		setIntent(intent);
		handleNewIntent();
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The stored "sg_ol_appkey" is reported on resume and on pause; a failure is only
			// logged, so the lifecycle call still completes.
			OlAndroidLibrary.getInstance().registerResume(
					pref.getString("sg_ol_appkey", ""), this);
		} catch (Exception e) {
			SGLog.logDebug(TAG, "Failed to send resume event to other levels");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			OlAndroidLibrary.getInstance().registerPause(
					pref.getString("sg_ol_appkey", ""), this);
		} catch (Exception e) {
			SGLog.logDebug(TAG, "Failed to send pause event to other levels");
		}
	}

	/**
	 * Rebuilds data and messages from the stored JSON, dropping every entry whose cid equals
	 * removeId, which is how a deletion works. Sorting happens before the titles are copied, so
	 * both lists keep the same order. If nothing is stored or the text does not parse, both lists
	 * stay empty.
	 */
	private void populateMessages(String removeId) {
		data.clear();
		messages.clear();
		try {
			JSONArray messageArray = new JSONArray(pref.getString(
					"sg_push_pmsgs", ""));
			for (int i = 0; i < messageArray.length(); i++) {
				JSONObject obj = messageArray.getJSONObject(i);
				if (removeId != null && obj.getString("cid").contentEquals(removeId)) {
					continue;
				}
				data.add(obj);
			}
			Collections.sort(data, new SGJsonComparator(true));
			for (JSONObject message : data) {
				messages.add(message.getString("title"));
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Replaces the stored array with data in its current sorted order; errors are swallowed.
	 */
	private void saveMessages() {
		try {
			JSONArray array = new JSONArray(data);
			editor.putString("sg_push_pmsgs", array.toString());
			editor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Switches the layout to a WebView with JavaScript enabled and loads the fetched HTML with no
	 * base URL.
	 */
	private void loadWebView(String content) {
		try {
			state = STATE.ACTION_WEB;
			final WebView wv = new WebView(this);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.setWebViewClient(new SGWebViewClient(null));
			wv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			
			wv.setOnKeyListener(new View.OnKeyListener() {
		        @Override
		        public boolean onKey(View v, int keyCode, KeyEvent event)
		        {
		            // A back press first steps back through the WebView history and returns to the
		            // inbox list only when that history is empty.
		            if (KeyEvent.KEYCODE_BACK == event.getKeyCode()
		                && event.getAction() == KeyEvent.ACTION_DOWN) {
		            	if (wv.canGoBack()){
		                    wv.goBack();
		                } else {
		                	loadListView();
		                }
		            	return true;
		            }
		            // Other back events stay here; every other key goes on to the WebView.
		            return KeyEvent.KEYCODE_BACK == event.getKeyCode();
		        }
		    });

			layout.removeAllViews();
			layout.addView(wv, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			
			
		} catch (Exception e) {
			e.printStackTrace();
			SGLog.logDebug(TAG, "Failed to load push content");
		}
	}

	/**
	 * Used when the inbox has no entries: centred text with id 101 and a Refresh button placed
	 * below it that retries loadListView.
	 */
	private void loadEmptyView() {
		layout.removeAllViews();
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView tv = new TextView(this);
		tv.setId(101);
		tv.setText("Inbox is empty. There are no push messages");
		tv.setTextColor(Color.BLACK);
		layout.addView(tv, param);
		
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param1.addRule(RelativeLayout.CENTER_IN_PARENT);
		param1.addRule(RelativeLayout.BELOW, 101);
		Button b = new Button(this);
		b.setText("Refresh");
		layout.addView(b, param1);
		b.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadListView();
			}
		});

	}

	/**
	 * The adapter is bound to the messages list object itself, so after populateMessages changes
	 * that list, notifyDataSetChanged is enough to redraw.
	 */
	private void createListView() {
		lv = new ListView(this);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, messages) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view
						.findViewById(android.R.id.text1);

				// Text is forced to black so it shows on the white background set in onCreate.
				tv.setTextColor(Color.BLACK);
				return view;
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View clickedView, final int pos, long id) {
				// A long press asks to delete the entry; "OK" sits on the negative button and
				// "Cancel" on the positive one.
				String msg = messages.get(pos);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SGActivity.this);
				builder.setTitle("Delete message");
				builder.setMessage(msg);
				builder.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									// The cid is read from data at pos before populateMessages
									// clears and rebuilds data.
									String cid = data.get(pos).getString("cid");
									populateMessages(cid);
									// Persists the list without the deleted entry and redraws; if
									// that was the last entry, the empty view replaces the list.
									saveMessages();
									((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
									if (messages.size() == 0) {
										loadEmptyView();
									}
								} catch (Exception e) {
								}
							}
						});
				builder.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				builder.show();
				return true;
			}
		});
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int pos, long id) {
				// Tapping a title fetches its content only when online; the cid comes from data at
				// the tapped position.
				if (!SGSharedUtil.isOnline(SGActivity.this)) {
					SGIdentityHelper.showAlert(SGActivity.this, "Alert!",
							"No network available, please try later.");

				} else {
					String cid;
					try {
						cid = data.get(pos).getString("cid");
						SGAgent.logEvent("sg_ib", cid);
						new MessageViewTask().execute(cid);
					} catch (JSONException e) {
					}
				}
			}
		});
	}

	/**
	 * Reloads the entries, then lays out the list above a bottom Refresh button. Each screen
	 * clears the layout before adding its views, so id 101 only ever names the current screen's
	 * view.
	 */
	private void loadListView() {
		try {
			state = STATE.ACTION_LIST;
			populateMessages(null);
			if (messages.size() == 0) {
				loadEmptyView();
				return;
			}
			
			layout.removeAllViews();

			((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Anchors the list above view 101, the Refresh button added next.
			param.addRule(RelativeLayout.ABOVE, 101);
			layout.addView(lv, param);
			
			Button b = new Button(this);
			b.setBackgroundResource(android.R.drawable.bottom_bar);
			b.setId(101);
			RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			param1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			b.setText("Refresh");
			b.setBackgroundColor(Color.LTGRAY);
			
			layout.addView(b, param1);
			b.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Refresh only re-reads the store and redraws the list; it does not switch to
					// the empty view.
					populateMessages(null);
					((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			SGLog.logDebug(TAG, "Failed to load push messages list");
		}
	}

	/**
	 * Back press while a message is shown returns to the inbox list
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In the list or none state, the key falls through to the default Activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& state.equals(STATE.ACTION_WEB)) {
			loadListView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	enum STATE {
		ACTION_WEB, ACTION_LIST, ACTION_NONE
	}

	/**
	 * Fetches the message HTML off the UI thread with a progress dialog around it, keeping the cid
	 * so onPostExecute can record it as lastSeenCid.
	 */
	class MessageViewTask extends AsyncTask<String, Void, String> {
		private String cid;

		@Override
		protected void onPreExecute() {
			SGWebViewClient.createProgressDialog(SGActivity.this);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			cid = params[0];
			return SGPushHelper.getPushData(cid);
		}

		@Override
		protected void onPostExecute(String result) {
			SGWebViewClient.dismissProgressDialog();
			// A null result means the fetch failed; the list is shown after the alert.
			if (result != null) {
				lastSeenCid = cid;
				loadWebView(result);
			} else {
				SGIdentityHelper.showAlert(SGActivity.this, "Load Error",
						"Unable to fetch push message content. Try again later");
				loadListView();
			}
			super.onPostExecute(result);

		}

	}
}

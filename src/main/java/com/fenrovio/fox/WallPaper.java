/*
 * Downloads a wallpaper catalog XML from a server path chosen by device type, screen aspect and
 * locale, then shows the entries as a horizontally scrolling grid of thumbnails, a full-size view
 * of a tapped entry, and a save action that copies that image into the camera folder. Background
 * threads for the list, the full image and the save step never touch views; they post WPUIMSG_
 * codes to ui_handler, which Init creates on the UI thread and which does all view work. A 128-bit
 * mask, kept as four ints and persisted to an internal file, records which item ids have been
 * opened. Init must run before Release. Release rebuilds and saves that mask, interrupts the
 * threads, and blocks until the UI thread has torn the views down. Pad input reaches the code
 * through a registered foxEventHandler and is replayed as WPUIMSG_foxKEYEvent messages.
 */
package com.fenrovio.fox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Used as a singleton through Inst(). Most state is instance state, but the context, paths, flags
 * and m_state are static and shared.
 */
public class WallPaper {
	private static String TAG = "foxWP";

	/**
	 * Assigned in the constructor from FoxActivity_Core.GetInstance(). It is used both for file
	 * paths and as the Context for every view built here.
	 */
	private static FoxActivity_Core context;
	
	private static final String PORTAL_APP_XML	= "sonicapp.xml";
	/**
	 * Replaced in the constructor by the app's internal files directory, with a trailing slash, so
	 * SAVE_FOLDER + SAVE_FILENAME forms a full path.
	 */
	private static String SAVE_FOLDER  = "";
	private static String SAVE_FILENAME = "WallPaper.sav";
	/**
	 * Default base URL. The constructor may replace it. The locale directory and a file name are
	 * appended to it for the XML, icons and images.
	 */
	private static String PORTAL_APP_SERVER = "http://wallpaper.example/management/wallpaper/game/android_1080x960/";
	/**
	 * Cache file that holds the most recently downloaded full image. The save button copies from
	 * this file, not from the decoded bitmap.
	 */
	private static String TMP_IMG_FILENAME;
	
	/**
	 * Pixel height of a thumbnail inside a list cell. The two values after it size the "new" badge
	 * drawn over the thumbnail.
	 */
	public static final int wpImgSize   = 85;
	public static final int wpNewWidth = 120;
	public static final int wpNewHeight = 36;

	
	/**
	 * Message codes for ui_handler. Every view change goes through one of these, so views are only
	 * touched on the UI thread.
	 */
	public static final int WPUIMSG_CreateBaseView 	= 1;
	public static final int WPUIMSG_CreateListView	= 2;
	public static final int WPUIMSG_UpdateListView	= 3;
	public static final int WPUIMSG_ChangetoItemView= 4;
	public static final int WPUIMSG_ChangetoListView= 5;
	public static final int WPUIMSG_UpdateImgView	= 6;
	public static final int WPUIMSG_SavingStart		= 7;
	public static final int WPUIMSG_SavingEnd		= 8;
	public static final int WPUIMSG_foxKEYEvent		= 10;
	public static final int WPUIMSG_DestroyViews	= 99;
	
	/**
	 * Four 32-bit words give bits for item ids 0..127. A set bit means the item has been opened; a
	 * clear bit makes GetNewFlag report the item as new.
	 */
	private static int[] m_pNewFlag   = new int[4];
	/**
	 * Id of the item whose full image is in m_curItemBmp, or -1 when there is none. The image
	 * thread writes both fields; the UI thread compares them before showing the bitmap.
	 */
	private int m_curItemBmpId;
	private Bitmap m_curItemBmp;
	
	/**
	 * Items in XML order. The list thread gives each item id = size() before adding it, so an id
	 * always equals its index here, and message handlers use arg1 directly as an index.
	 */
	private ArrayList<WPItemInfo> m_itemlist = new ArrayList<WPItemInfo>();
	
	private Thread m_itemDLThread 	= null;
	private Thread m_listDLThread	= null;
	
	private Handler ui_handler;
	private GridView mGrid;
	private HorizontalScrollView m_listView;
	private FrameLayout m_itemView;
	private RelativeLayout m_rootFrame;
	private foxJniLib.foxEventHandler m_foxEvtHandler = null;
	
	/**
	 * Returns the instance created when the class is initialised. Because that runs the
	 * constructor, FoxActivity_Core.GetInstance() must already return a live activity the first
	 * time the class is touched.
	 */
	public static WallPaper Inst()
	{
		return _Inst;
	}
	static WallPaper _Inst = new WallPaper();
	
	/**
	 * Picks the server directory. A Tegra 3 device gets one path. Otherwise the long-side /
	 * short-side ratio decides: 1280x720 gives 1.78 and keeps the default, while 800x480 gives
	 * 1.67, which is below 1.7, so the alternate path is used.
	 */
	public WallPaper()
	{
		context = FoxActivity_Core.GetInstance();
		SAVE_FOLDER  = context.getFilesDir().getAbsolutePath() + "/";
		TMP_IMG_FILENAME = context.getCacheDir().getAbsolutePath() + "/tmpWP.png";
		if(foxJniLib.IsTegra3Version())
		{
			PORTAL_APP_SERVER = "http://wallpaper.example/management/wallpaper/game/android_hd/";
		}else{
			float width = context.display.getWidth();
			float height= context.display.getHeight();
			
			float aspect;
			// Always divides the larger side by the smaller one, so aspect is at least 1 in either
			// orientation.
			if( width > height )
			{
				aspect = width/height;
			}else{
				aspect = height/width;

			}
			if( aspect < 1.7 )
			{
				PORTAL_APP_SERVER = "http://wallpaper.example/management/wallpaper/game/android_960x800/";
			}
		}
	}
	
	/**
	 * Maps Locale.toString(), for example "ja_JP" or "zh_CN", to a server subdirectory. The
	 * substring tests run in order and the first match wins. "zh_CN" maps to zh_CN.lproj, and any
	 * other zh locale, such as "zh_TW" or "zh_HK", maps to zh_TW.lproj. An unmatched locale falls
	 * back to eng.lproj.
	 */
	private static String getLocaleDirName()
	{
		Locale primaryLoc = Locale.getDefault();
		String dirname = primaryLoc.toString();
		if(dirname.contains("ja"))
		{	dirname = "jpn.lproj";		}
		else if(dirname.contains("en"))
		{	dirname = "eng.lproj";		}
		else if(dirname.contains("fr"))
		{	dirname = "fra.lproj";		}
		else if(dirname.contains("it"))
		{	dirname = "ita.lproj";		}
		else if(dirname.contains("de"))
		{	dirname = "deu.lproj";		}
		else if(dirname.contains("es"))
		{	dirname = "spa.lproj";		}
		else if(dirname.contains("ko"))
		{	dirname = "kor.lproj";		}
		else if(dirname.contains("zh"))
		{
			if(dirname.contains("zh_CN"))
			{	dirname = "zh_CN.lproj";	}
			else
			{	dirname = "zh_TW.lproj";	}
		}
		else
		{	dirname = "eng.lproj";	}
		return dirname;
	}
	
	/**
	 * Overwrites the save file with the four flag words as 16 big-endian bytes. LoadFile reads
	 * them back in the same order. IO errors are only printed.
	 */
	public void SaveFile()
	{
        try
        {
        	String path = SAVE_FOLDER + SAVE_FILENAME;
        	DataOutputStream dataOut = new DataOutputStream(new FileOutputStream(path));
        	for(int i = 0; i < 4; ++i)
        	{
        		dataOut.writeInt(m_pNewFlag[i]);
        	}
        	dataOut.close();
        	return;
        }
        catch(IOException ioe)
        {
        	ioe.printStackTrace();
        }
	}

	/**
	 * Reads the four words back. Any failure, such as a missing file or one shorter than 16 bytes,
	 * returns false. In the short-file case, the words read before the EOF have already replaced
	 * the in-memory values.
	 */
	public boolean LoadFile()
	{
    	String filepath = SAVE_FOLDER + SAVE_FILENAME;
        try
        {
			DataInputStream dataIn = new DataInputStream(new BufferedInputStream(new FileInputStream(filepath)));
			for(int i = 0; i < 4; ++i)
			{
				m_pNewFlag[i] = dataIn.readInt();
			}
			dataIn.close();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
        return true;
		
	}

	/**
	 * Bit addressing: idx 37 gives word 37/32 = 1 and bit 37%32 = 5. The result is true when that
	 * bit is still clear. Ids outside 0..127 return false, so they never count as new.
	 */
	public boolean GetNewFlag(int idx)
	{
		if(idx < 0 || idx >= m_pNewFlag.length * 32)
			return false;
		int flagIdx = idx / 32;
		int flagPos = idx % 32;
		return ((m_pNewFlag[flagIdx] & (1 << flagPos)) == 0);
	}

	/**
	 * Sets the seen bit using the same word and bit split as GetNewFlag. For idx 127 this is word
	 * 3, bit 31; the shift yields a negative int, but OR-ing it in still sets only that bit.
	 */
	public void SetNewFlag(int idx)
	{
		if(idx < 0 || idx >= m_pNewFlag.length * 32)
			return;
		int flagIdx = idx / 32;
		int flagPos = idx % 32;
		m_pNewFlag[flagIdx] |= (1 << flagPos);
	}
	
	/**
	 * Teardown. The key handler is unregistered first so no more key messages are queued. The mask
	 * is then rebuilt from scratch and saved, the threads are interrupted, and the views are
	 * destroyed on the UI thread while this thread waits. Because of that wait, Release must not
	 * run on the UI thread: the DestroyViews message could never be handled, and the loop would
	 * wait forever.
	 */
	public void Release()
	{
		if(m_foxEvtHandler != null)
		{
			foxJniLib.RemovefoxEventHandler(m_foxEvtHandler);
			m_foxEvtHandler = null;
		}
		
		boolean haveNewItem = false;
		// The saved mask is recomputed rather than updated. It ends up holding exactly the items
		// that were listed and not new, plus bit 127 when none were new.
		for(int idx = 0 ; idx < 4 ; idx++)
		{
			m_pNewFlag[idx] = 0;
		}
		// the list thread may still be adding items
		synchronized (m_itemlist) {
			for(WPItemInfo item : m_itemlist)
			{
				if(item.isNew)
					haveNewItem = true;
				else
					SetNewFlag(item.id);
			}
		}
		if(!haveNewItem)
		{
			SetNewFlag(127);	//新着が無い場合は終端のマークを立てておく
		}
		
		SaveFile();
		// interrupt only sets the flag. The threads check it with Thread.interrupted() at fixed
		// points and return there, so a thread in the middle of a download finishes that step
		// first.
		if (m_listDLThread != null && m_listDLThread.isAlive())
		{
			m_listDLThread.interrupt();
		}
		m_listDLThread = null;
		
		if (m_itemDLThread != null && m_itemDLThread.isAlive())
		{
			m_itemDLThread.interrupt();
		}
		m_itemDLThread = null;
		if(ui_handler != null)
		{
			ui_handler.sendEmptyMessage(WPUIMSG_DestroyViews);
			if(m_itemlist != null)
			{
				// Waits on the _Inst monitor until the queued DestroyViews has been taken off the
				// queue. The handler calls notify() after removing the views. The loop re-checks
				// hasMessages, which covers a wake-up that arrives before the message is handled.
				synchronized (_Inst) {
					while (ui_handler.hasMessages(WPUIMSG_DestroyViews))
					{
						try {
							_Inst.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		if(m_itemlist != null)
		{
		    m_itemlist.clear();
		}
		if(m_curItemBmp != null)
		{
			m_curItemBmp.recycle();
			m_curItemBmp = null;
		}
		// -1 matches no item id, so a later tap always starts a new image download.
		m_curItemBmpId 	 = -1;
	}
	
	/**
	 * Hands the GridView each item's prebuilt LinearLayout and ignores convertView, so every cell
	 * keeps its own view. CreateListView builds all item views before it sets this adapter.
	 */
	public class WPItemAdapter extends BaseAdapter{
		public final int getCount()
		{
			return m_itemlist.size();
		}
		public final Object getItem(int position)
		{
			return m_itemlist.get(position);
		}
		public final long getItemId(int position){
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			WPItemInfo item = m_itemlist.get(position); 
			LinearLayout view = item.m_view;
			if(view != null)
			{
				// Forces every cell to wpListGridWidth x wpListGridHeight, centred, each time the
				// grid asks for the view.
				view.setLayoutParams(new AbsListView.LayoutParams(wpListGridWidth,wpListGridHeight, Gravity.CENTER));
			}
			return view;
		}
	}
	
	/**
	 * List layout values. WPListPos_Hight is rescaled in CreateBaseView, and the row and column
	 * counts are computed in CreateListView. The key handler also reads the column count to move
	 * the selection up and down.
	 */
	public static int WPListPos_Hight = 450; 
	public static int WPListPos_GridRowNum = 0;
	public static int WPListPos_GridColNum = 0;
	public static int WPhpListGridHSpacing = 10;
	public static int WPhpListGridVSpacing = 10;
	public static int wpListGridWidth      = 200;
	public static int wpListGridHeight     = 140;
	
	public static final int WPSTATE_INIT = 0; 
	public static final int WPSTATE_LIST = 1;
	public static final int WPSTATE_IMG = 2;
	
	/**
	 * Stays INIT until the list thread has handled every icon. It becomes IMG when an item is
	 * opened and LIST when returning to the grid. OnKeyEvent reads it off the UI thread to decide
	 * whether to consume a key.
	 */
	private static int m_state = WPSTATE_INIT;
	
	/**
	 * Tags placed on the save and back buttons. The key handler finds the buttons with
	 * findViewWithTag and triggers them through performClick.
	 */
	final String ViewTagMark_BtnSave = "SaveBtn";
	final String ViewTagMark_BtnBack = "BackBtn";
	
	/**
	 * Index of the cell highlighted by pad navigation. It is reset to 0 each time the grid is
	 * rebuilt, or whenever it falls outside the list.
	 */
	int m_curGridSelId = 0;
	
	/**
	 * One catalog entry. The fields are filled from the child elements of a wallpaper element, and
	 * id is its index in m_itemlist. m_view is built lazily on the UI thread. isNew is set by the
	 * list thread from the flag mask and cleared when the user taps the entry.
	 */
	private class WPItemInfo
	{
		public int 		id;
		public Bitmap	iconBmp;
		public String	name;
		public String	iconName;
		public String	commet;
		public boolean	expired;
		public LinearLayout m_view;
		public boolean	isNew = false;
	}
	/**
	 * True between SavingStart and SavingEnd, and only changed on the UI thread. Both button
	 * listeners return early while it is set, so a second save cannot start.
	 */
	private boolean m_isSaving = false;
	public void ClickBack()
	{
		ui_handler.sendEmptyMessage(WPUIMSG_ChangetoListView);
	}
	public boolean IsSaving()
	{
		return m_isSaving;
	}
	
	/**
	 * Builds the back button, sized against a 720-pixel-high layout. For example, ScreenHeight
	 * 1080 gives kRatio 1.5, which makes a 504x120 button at bottom right, 30 px above the bottom
	 * edge. On a Shield device, a cancel-button icon is overlaid on it.
	 */
	private View CreateItemViewBackButton(WPItemInfo item)
	{
		ImageView backBtn = new ImageView(context);
		FrameLayout.LayoutParams params;
		float kRatio = (float)FoxActivity_Core.ScreenHeight / 720.0f;
		
		params = new FrameLayout.LayoutParams((int)(336*kRatio), (int)(80*kRatio),
						Gravity.RIGHT|Gravity.BOTTOM);
		params.setMargins(0, 0, 0, (int)(kRatio*20));
		backBtn.setLayoutParams(params);
	    backBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.d_menu_tab_rig));
	    backBtn.setTag(ViewTagMark_BtnBack);
	    backBtn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				// Ignored during a save, because the save flow switches back to the list view
				// itself once it finishes.
				if(m_isSaving)return;
				foxJniLib.PlaySE("Cancel");
        		ui_handler.sendEmptyMessage(WPUIMSG_ChangetoListView);
	        	return;
	        }
	    });
	    m_itemView.addView(backBtn);
	    
		if(foxJniLib.IsShieldDevice())
		{
			ImageView backIcon = new ImageView(context);
			
			int iconSize = (int)(54.0f*kRatio);
			params = new FrameLayout.LayoutParams(iconSize, iconSize,
							Gravity.RIGHT|Gravity.BOTTOM);
			params.setMargins(0, 0, (int)(260.0f*kRatio), (int)(33.0f*kRatio));
			backIcon.setLayoutParams(params);
		    backIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.btni_cancel));
		    m_itemView.addView(backIcon);
		}
		
		return backBtn;
	}
	/**
	 * Mirror of the back button at bottom left. Its listener starts a thread that copies the
	 * cached image file into the camera folder.
	 */
	private View CreateItemViewSaveButton(WPItemInfo item)
	{
		FrameLayout.LayoutParams params;
		float kRatio = (float)FoxActivity_Core.ScreenHeight / 720.0f;
		
		ImageView saveBtn = new ImageView(context);
		params = new FrameLayout.LayoutParams((int)(336*kRatio), (int)(80*kRatio),
								Gravity.LEFT|Gravity.BOTTOM);
		params.setMargins(0, 0, 0, (int)(kRatio*20));
		saveBtn.setLayoutParams(params);
	    saveBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.d_menu_tab_save));
	    saveBtn.setTag(ViewTagMark_BtnSave);
	    saveBtn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	if(m_isSaving)return;
	        	foxJniLib.PlaySE("OK");
	        	// The copy runs off the UI thread. SavingStart and SavingEnd are posted through
	        	// the handler, so the spinner and the dialog are still created on the UI thread.
	        	new Thread(
        			new Runnable() 
        			{
        				public void run() 
        				{
        					ui_handler.sendEmptyMessage(WPUIMSG_SavingStart);
        					// The copy only happens when a bitmap is current, because that is what
        					// shows TMP_IMG_FILENAME holds a decoded image. SavingEnd is posted
        					// either way, so the UI always leaves the saving state.
        					if(m_curItemBmp != null)
        					{
        						File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/Camera");
	        					String itemName = item.name;
	        					// Keeps only the last path segment of the server name. For
	        					// example, "set/a.jpg" is saved as "a.jpg" directly in
	        					// DCIM/Camera.
	        					if(itemName.contains("/"))
	        					{
	        						String[] sp = itemName.split("/");
	        						itemName = sp[sp.length- 1];
	        					}
	        					
	        					File imgFile = new File(folder, itemName);
	        					try{
	        						folder.mkdirs();
	        						byte[] data = new byte[8192]; 
	        						// false means a file already at that name is replaced rather
	        						// than appended to.
	        						FileOutputStream oStream = new FileOutputStream(imgFile,false);
	        						FileInputStream  iStream = new FileInputStream(TMP_IMG_FILENAME);
	        						int readSize = 0;
	        						while(true)
	        						{
	        							readSize = iStream.read(data);
	        							if(readSize < 0)
	        								break;
	        							oStream.write(data, 0, readSize);
	        						}
	        						iStream.close();
	        						oStream.close();
	        
	        						// Asks the media scanner to index the new file so that gallery
	        						// apps list it.
	        						MediaScannerConnection.scanFile(context, new String[] { imgFile.toString() }, null,
											null);
	        						
	        					}catch(IOException e)
	        					{
	        						Log.w("ExternalStorage","Error writing " + imgFile, e);
	        					}
        					}
        					ui_handler.sendEmptyMessage(WPUIMSG_SavingEnd);
        				}
        			}
	        	).start();
	        	return;
	        }
	    });
	    m_itemView.addView(saveBtn);
	    
		if(foxJniLib.IsShieldDevice())
		{
			ImageView backIcon = new ImageView(context);
			
			int iconSize = (int)(54.0f*kRatio);
			params = new FrameLayout.LayoutParams(iconSize, iconSize,
							Gravity.LEFT|Gravity.BOTTOM);
			params.setMargins((int)(10.0f*kRatio), 0, 0, (int)(33.0f*kRatio));
			backIcon.setLayoutParams(params);
		    backIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.btni_comfirm));
		    m_itemView.addView(backIcon);
		}
	    return saveBtn;
	}
	
	/**
	 * Returns the cached view when there is one, so repeated CreateListView calls reuse views. A
	 * new cell shows only a spinner until UpdateListView fills it in. Its click listener drives
	 * the item view and the full-image download.
	 */
	private LinearLayout CreateListItemView(final WPItemInfo item)
	{
		if(item.m_view != null)
		{
			return item.m_view;
		}

		LinearLayout view = new LinearLayout(context);
		ProgressBar progress = new ProgressBar(context);
		progress.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		view.setOrientation(LinearLayout.VERTICAL);
		view.addView(progress);
		view.setOnClickListener(
				new View.OnClickListener() {
		            public void onClick(View v) {
        				// Clears isNew and posts UpdateListView so the cell is redrawn without the
        				// badge, then posts ChangetoItemView. Both run in posting order on the UI
        				// thread.
        				Message msg = Message.obtain();
        				msg.what = WPUIMSG_UpdateListView;
        				msg.arg1= item.id;
        				item.isNew = false;
        				ui_handler.sendMessage(msg);
		            	msg = Message.obtain();
	        			msg.what = WPUIMSG_ChangetoItemView;
	        			msg.arg1= item.id;
        				ui_handler.sendMessage(msg);

		            	// The bitmap for this item is already decoded, so ChangetoItemView will
		            	// show it and no download is needed.
		            	if(m_curItemBmp != null && m_curItemBmpId == item.id)
		            	{
		            		return;
		            	}
		            	// The click runs on the UI thread before the queued ChangetoItemView, so
		            	// that handler sees -1 and shows a spinner instead of an older bitmap.
		            	m_curItemBmpId = -1;	//無効なID
		            	
		            	// An older download still running is interrupted. It then drops its result
		            	// at its interrupted check instead of replacing the bitmap.
		            	if(m_itemDLThread != null && m_itemDLThread.isAlive())
		            		m_itemDLThread.interrupt();

	            		//ダウンロードの為のスレッド
	        			//デコードさせる為、いったんファイルにDLしてから読み直してる
		            	m_itemDLThread = new Thread(
        					new Runnable() 
	        				{
	        					public void run() 
	        					{
	        						Bitmap loadedBmp = null;

	        						//DL
	    							try
	    							{
	    								byte[] data = new byte[4096]; 
	    								File imgFile = new File(TMP_IMG_FILENAME);
	    								FileOutputStream ostream = new FileOutputStream(imgFile, false);
	    								
	    				    			// The full-image URL is base path + locale directory + "/"
	    				    			// + the image element's text, the same scheme used for the
	    				    			// XML and the icons.
	    				    			String urlString = PORTAL_APP_SERVER+ getLocaleDirName() + "/" +item.name;
	    				    			URL url = new URL(urlString);
	    				        		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	    				        		InputStream istream = connection.getInputStream();
	    									    								
	    								int readSize = 0;
	    								while(true)
	    								{
	    									readSize = istream.read(data);
	    									if(readSize < 0)
	    										break;
	    									ostream.write(data, 0, readSize);
	    								}
	    								
	    								istream.close();
	    								ostream.close();
	    								
	    								//読み込み
	    								final BitmapFactory.Options options = new BitmapFactory.Options();
	    								// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's
	    								// 4. For example, a 1920x1080 image takes about 4 MB
	    								// instead of 8 MB.
	    								options.inPreferredConfig = Bitmap.Config.RGB_565;
	    								loadedBmp = BitmapFactory.decodeFile(TMP_IMG_FILENAME, options);
	    							}
	    							catch(Exception e)
	    							{
	    								Log.w(TAG, "failed downloading img" + item.name );
	    								loadedBmp = null;
	    							}
	    							
	    							// A superseded thread leaves here, so only the most recently
	    							// started download publishes to m_curItemBmp.
	    							if(Thread.interrupted())
	    								return;
	    							if (Thread.interrupted())
	    						    {
	    						        return;
	    						    }
	    							
	    							if(m_curItemBmp != null)
	    							{
	    								m_curItemBmp.recycle();
	    							}
	    							// loadedBmp is null after a failed download or decode.
	    							// UpdateImgView then sees no matching bitmap and shows the
	    							// error icon without a save button.
	    							m_curItemBmp = loadedBmp;
	    							m_curItemBmpId = item.id;
	    							
	    		        			Message msg = Message.obtain();
	    		        			msg.what = WPUIMSG_UpdateImgView;
	    		        			msg.arg1= item.id;
	    		        			ui_handler.sendMessage(msg);

	    		        			m_itemDLThread = null;
	        					}
	        				},"WPIMGDL"
	        			);
            			m_itemDLThread.start();
		            }
        		}
				);
		item.m_view = view;
		return view;
	}
	
	/**
	 * Takes "start,end" in yyyy/MM/dd form. An empty string returns true. Otherwise the result is
	 * true only when the current time lies strictly between the two dates, each parsed as midnight
	 * local time at the start of its day, so the end day itself counts as outside. Text without a
	 * comma, or a date that fails to parse, throws, and the list thread's catch then empties the
	 * whole list.
	 */
	public boolean CheakPeriod(String Period)throws ParseException
	{
		if(Period.isEmpty())
			return true;
		String[] Cheak = Period.split(",");
 		
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Date start = sdf.parse(Cheak[0]);
		Date end = sdf.parse(Cheak[1]);
		if(now.before(end)&& now.after(start))
			return true;
		else
			return false;
		
	}
	/**
	 * Loads or creates the flag file on the calling thread. The rest runs on the UI thread: the
	 * handler and the key hook are created only once each, but every Init call starts a new list
	 * download thread.
	 */
	public void Init()
	{
		if(!LoadFile())
		{
			SaveFile();	//0で初期化して保存
		}
		
		m_rootFrame = context.getMainLayout();
		context.runOnUiThread(
			new Runnable()
			{
				public void run()
				{
					if(ui_handler == null)
					{
						ui_handler = new Handler(){
							// Translucent grey, in ARGB, used to highlight the pad-selected cell.
							final int kGridSelColor = 0x88aaaaaa;
							
							@Override
							public void handleMessage(Message msg)
							{
								switch(msg.what)
								{
								// Removes both containers from the root frame and drops every
								// cached cell view, so the next Init rebuilds all views. Then it
								// wakes the Release call that is waiting on _Inst.
								case WPUIMSG_DestroyViews:
									{
										if(m_listView != null)
										{
											m_rootFrame.removeView(m_listView);
											m_listView.removeAllViews();
											m_listView = null;
										}
										if(m_itemView != null)
										{
											m_rootFrame.removeView(m_itemView);
											m_itemView.removeAllViews();
											m_itemView = null;
										}
										if(mGrid != null)
										{
											mGrid = null;
										}
										for(WPItemInfo item : m_itemlist)
										{
											if(item.m_view != null)
											{
												item.m_view.removeAllViews();
												item.m_view = null;
											}
										}
										synchronized(_Inst)
							            {
											_Inst.notify();
							            }
									}
									break;
								// The list area's height is 450 units of a 720-unit screen; for
								// example, ScreenHeight 1080 gives 675. The item view is a
								// full-screen dark grey frame, added above the list and hidden
								// until an item is opened.
								case WPUIMSG_CreateBaseView:
									{
										m_listView = new HorizontalScrollView(context);
										
										WPListPos_Hight = (int)(450*(FoxActivity_Core.ScreenHeight/720.0f));
										
										FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FoxActivity_Core.ScreenWidth,
												WPListPos_Hight, Gravity.CENTER);
										m_listView.setLayoutParams(lparams);
										
										ProgressBar progress = new ProgressBar(context);
										progress.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
												FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
										
										m_listView.addView(progress);
										
										m_itemView = new FrameLayout(context);
										m_itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
												ViewGroup.LayoutParams.FILL_PARENT));
										m_itemView.setVisibility(View.GONE);
										m_itemView.setBackgroundColor(Color.DKGRAY);

										m_rootFrame.addView(m_listView);
										m_rootFrame.addView(m_itemView);
									}
									break;
								// Replaces the loading spinner with the grid. For example, a
								// 675-pixel list height gives 675/150 = 4 rows, and a 1920 width
								// gives 1920/210 = 9 columns, for a maximum of 36 cells. With 50
								// items, the column count becomes (50+3)/4 = 13, so the grid is
								// 13*210 = 2730 px wide and scrolls horizontally. With no items,
								// the area is left empty.
								case WPUIMSG_CreateListView:
									{
										m_listView.removeAllViews();

										WPListPos_GridRowNum = WPListPos_Hight / (wpListGridHeight + WPhpListGridVSpacing);
										WPListPos_GridColNum = FoxActivity_Core.ScreenWidth / (wpListGridWidth + WPhpListGridHSpacing);
										
										int maxItmNum = WPListPos_GridRowNum*WPListPos_GridColNum;
										if(m_itemlist.size() > 0)
										{
											for(WPItemInfo item : m_itemlist)
											{
												CreateListItemView(item);
											}
											
											FrameLayout gFrame = new FrameLayout(context);
											mGrid = new GridView(context);
											mGrid.setVerticalSpacing(WPhpListGridVSpacing);
											mGrid.setHorizontalSpacing(WPhpListGridHSpacing);
											mGrid.setAdapter(new WPItemAdapter());
											if(m_itemlist.size() > maxItmNum)
											{
												WPListPos_GridColNum = (m_itemlist.size()+WPListPos_GridRowNum-1)/WPListPos_GridRowNum;
											}
											mGrid.setNumColumns(WPListPos_GridColNum);
											mGrid.setLayoutParams(new FrameLayout.LayoutParams(
													(wpListGridWidth+WPhpListGridHSpacing)*WPListPos_GridColNum,
													WPListPos_Hight));
											gFrame.addView(mGrid);
											m_listView.addView(gFrame);
											m_curGridSelId = 0;
										}
										
									}
									break;
								// Rebuilds one cell: the icon, or a system error drawable when the
								// icon did not load; a badge at top left when the item is new;
								// then the comment text in white. Ids beyond the list size are
								// ignored.
								case WPUIMSG_UpdateListView:
									{
										int id = msg.arg1;
										if(id >= m_itemlist.size())
											break;
										WPItemInfo item = m_itemlist.get(id);
										LinearLayout view = item.m_view;
										if(view != null)
										{
											view.removeAllViews();
											
											ImageView iconImg = new ImageView(context);
											if(item.iconBmp != null)
											{
												iconImg.setImageBitmap(item.iconBmp);
											}else{
												iconImg.setImageDrawable(context.getResources().getDrawable(android.R.drawable.stat_notify_error));
											}
											if(item.isNew)
											{
												FrameLayout nFrame = new FrameLayout(context);
												nFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
														wpImgSize, 17));
												nFrame.addView(iconImg);
												ImageView newMark = new ImageView(context);
												newMark.setLayoutParams(new FrameLayout.LayoutParams(wpNewWidth,wpNewHeight, Gravity.LEFT|Gravity.TOP));
												newMark.setImageDrawable(context.getResources().getDrawable(R.drawable.d_mult_new));
												nFrame.addView(newMark);
												view.addView(nFrame);
											}else{
												iconImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
														wpImgSize, 17));
												view.addView(iconImg);
											}
											
											TextView comment = new TextView(context);
											comment.setText(item.commet);
											comment.setTextColor(Color.WHITE);
											comment.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
											view.addView(comment);
											m_listView.requestLayout();
										}
									}
									break;
								// Switches to the item view. It shows the decoded image and the
								// save button only if the cached bitmap belongs to this item;
								// otherwise it shows a spinner until UpdateImgView arrives. The
								// back button is always added.
								case WPUIMSG_ChangetoItemView:
									{
										int id = msg.arg1;
										if(id >= m_itemlist.size())
											break;
										WPItemInfo item = m_itemlist.get(id);
										LinearLayout itemview = item.m_view;
										if(itemview != null)
										{
											m_listView.setVisibility(View.GONE);
											m_itemView.setVisibility(View.VISIBLE);
											m_itemView.removeAllViews();
											
											
											ImageView iconImg = new ImageView(context);
											iconImg.setScaleType(ScaleType.FIT_CENTER);
											iconImg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 
													FrameLayout.LayoutParams.FILL_PARENT,Gravity.CENTER));
											m_itemView.addView(iconImg);
											
											if(m_curItemBmp != null && m_curItemBmpId == item.id)
											{
												iconImg.setImageBitmap(m_curItemBmp);
												CreateItemViewSaveButton(item);
											}else{
												ProgressBar progress = new ProgressBar(context);
												progress.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
														FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
												
												m_itemView.addView(progress);
												
											}

											CreateItemViewBackButton(item);
										}
										m_state = WPSTATE_IMG;
									}
									break;
								case WPUIMSG_ChangetoListView:
									{
										m_listView.setVisibility(View.VISIBLE);
										m_itemView.setVisibility(View.GONE);
										m_state = WPSTATE_LIST;
									}
									break;
								// Posted by the image thread once it finishes. Because m_itemView
								// is cleared first, the spinner disappears, and the save button
								// appears only when the bitmap matches this item.
								case WPUIMSG_UpdateImgView:
									{
										int id = msg.arg1;
										if(id >= m_itemlist.size())
											break;
										WPItemInfo item = m_itemlist.get(id);
										LinearLayout itemview = item.m_view;
										if(itemview != null)
										{
											m_itemView.removeAllViews();
											if(m_curItemBmp != null && m_curItemBmpId == item.id)
											{
												ImageView iconImg = new ImageView(context);
												iconImg.setScaleType(ScaleType.FIT_CENTER);
												iconImg.setImageBitmap(m_curItemBmp);
												iconImg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 
														FrameLayout.LayoutParams.FILL_PARENT,Gravity.CENTER));
												m_itemView.addView(iconImg);
												CreateItemViewSaveButton(item);
											}
											else
											{
												ImageView iconImg = new ImageView(context);
												iconImg.setScaleType(ScaleType.FIT_CENTER);
												iconImg.setImageDrawable(context.getResources().getDrawable(android.R.drawable.stat_notify_error));
												iconImg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
														FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER));
												m_itemView.addView(iconImg);
											}
											CreateItemViewBackButton(item);
										}
									}
									break;
									
								// Overlays a spinner on the item view. m_isSaving makes both
								// buttons ignore clicks until SavingEnd.
								case WPUIMSG_SavingStart:
									m_isSaving = true;
									
								    ProgressBar progress = new ProgressBar(context);
								    progress.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
								    		FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER));
								   	m_itemView.addView(progress);
								    break;
									
								// Shows the completion message, the one set last on the builder.
								// The dialog can also be closed with the pad's confirm or cancel
								// button, and only those keys are consumed. Afterwards the flag is
								// cleared and the view returns to the list.
								case WPUIMSG_SavingEnd :
									AlertDialog.Builder builder = new AlertDialog.Builder(context);
									builder.setMessage(android.R.string.ok)
										.setPositiveButton(android.R.string.ok,
											  new DialogInterface.OnClickListener(){
						        	  			public void onClick(DialogInterface dialog,int id)
						        	  			{
						        	  				dialog.cancel();
						        	  			}
											  }
											  )
								    .setOnKeyListener(new DialogInterface.OnKeyListener(){
							        	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							        		boolean consumed = (foxJniLib.isPadConfirmButton(keyCode) || foxJniLib.isPadCancelButton(keyCode));
							        		if(consumed)
							        		{
							        			dialog.cancel();
							        		}
							        		return consumed;
							        	}
							   		});

									builder.setMessage(R.string.wall_complete_capture);
									
									builder.create().show();
									m_isSaving = false;
									ui_handler.sendEmptyMessage(WPUIMSG_ChangetoListView);
									break;
									
								// Pad input, acted on only when a key is released, and only once
								// the grid exists. In the image state, the numbered keys trigger
								// the tagged buttons. In the list state, key 5 highlights and
								// clicks the current cell, and the shift codes move the highlight.
								case WPUIMSG_foxKEYEvent:
									{
										int action = msg.arg1;
										int keyShift= msg.arg2;
										if(action != KeyEvent.ACTION_UP)
											return;
										if(mGrid == null)	//まだ出来てないグリッドの操作は無意味。
											return;
										if(m_state == WPSTATE_IMG && m_itemView != null)
										{
											//ボタン用
											if(keyShift == 6 /*FOXKEY_ENTER*/)
											{
												View saveBtn = m_itemView.findViewWithTag(ViewTagMark_BtnSave);
												if(saveBtn != null)
													saveBtn.performClick();
											}
											else if(keyShift == 14/*FOXKEY_LBTN*/ || keyShift == 7/*FOXKEY_RBTN*/)
											{
												View backBtn = m_itemView.findViewWithTag(ViewTagMark_BtnBack);
												if(backBtn != null)
													backBtn.performClick();
											}
										}
										else
										{
											// The list may have been rebuilt with fewer items
											// since the selection was made, so an out-of-range
											// index restarts at 0.
											if(m_curGridSelId >= m_itemlist.size())
												m_curGridSelId = 0;
											View curSelview = m_itemlist.get(m_curGridSelId).m_view;
											if(keyShift ==/*FOXKEY_BTN1*/5)
											{
												if(curSelview != null)
												{
													curSelview.setBackgroundColor(kGridSelColor);
													curSelview.performClick();
												}
											}else{
												int nextSel = 0;
												int gcount = mGrid.getCount();
												if(m_curGridSelId >= 0)
												{
													nextSel = m_curGridSelId;
													// Clears the old highlight (color 0) before moving
													// it.
													m_itemlist.get(m_curGridSelId).m_view.setBackgroundColor(0);
													// Right wraps from the last cell to 0, and left
													// wraps from 0 to the last item. Because the grid
													// fills row by row, down and up move by the column
													// count. For example, with 13 columns, cell 3 goes
													// down to 16, and only if 16 is below the item
													// count; otherwise the selection stays where it is.
													if(keyShift == foxJniLib.KEY_L_RIGHT_SHIFT)
													{
														if(nextSel + 1 < gcount)
															nextSel++;
														else
															nextSel = 0;
													}
													else if(keyShift == foxJniLib.KEY_L_LEFT_SHIFT)
													{
														if(nextSel > 0)
															nextSel--;
														else
															nextSel = m_itemlist.size()-1;
													}
													else if(keyShift == foxJniLib.KEY_L_DOWN_SHIFT)
													{
														if(nextSel + WPListPos_GridColNum < gcount)
															nextSel += WPListPos_GridColNum;
													}
													else if(keyShift == foxJniLib.KEY_L_UP_SHIFT)
													{
														if(nextSel - WPListPos_GridColNum >= 0)
															nextSel -= WPListPos_GridColNum;
													}
												}
												m_curGridSelId = nextSel;
												m_itemlist.get(m_curGridSelId).m_view.setBackgroundColor(kGridSelColor);
											}
										}
									}
									break;
								}
							}
						};
					}
					if(m_foxEvtHandler == null)
					{
						m_foxEvtHandler = new foxJniLib.foxEventHandler()
						{
							// Forwards every key to the UI thread. It returns true only in the
							// image state, so in the list state other registered handlers still
							// receive the key.
							public boolean OnKeyEvent(int action, int keyShift)
							{
								if(ui_handler != null)
								{
									Message msg = Message.obtain();
		        					msg.what = WPUIMSG_foxKEYEvent;
		        					msg.arg1= action;
		        					msg.arg2= keyShift;
		        					ui_handler.sendMessage(msg);
									if(m_state == WPSTATE_IMG)
									{
										return true;
									}
					            }
								return false;
							}
						};
						foxJniLib.RegistfoxEventHandler(m_foxEvtHandler);
					}

			        	// List loader. It posts the base view, fetches and parses the XML, builds
			        	// m_itemlist, posts the grid, then fetches each icon in turn and updates
			        	// its cell.
			        	m_listDLThread = new Thread(
		                			new Runnable() 
		                			{
		                				public void run() 
		                				{
		                					ui_handler.sendEmptyMessage(WPUIMSG_CreateBaseView);
		                					try{
		                						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		                						try {
		                							// Asks the parser to reject DOCTYPE declarations. A
		                							// parser without this feature throws, and parsing
		                							// continues without it.
		                							dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		                						} catch (ParserConfigurationException pce) {
		                							//未対応のパーサではそのまま使う
		                						}
		                			        	DocumentBuilder db = dbf.newDocumentBuilder();
		                			        	String urlString = PORTAL_APP_SERVER+ getLocaleDirName() + "/" + PORTAL_APP_XML;
		                			        	URL url = new URL(urlString);
		                			        	HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		                			        	InputStream is = connection.getInputStream();
		                			        	Document doc;
		                			        	try {
		                			        		doc = db.parse(is);
		                			        	} finally {
		                			        		is.close();
		                			        	}
		                			        	
		                			        	NodeList list = doc.getElementsByTagName("wallpaper");
		                			        	int size = list.getLength();
		                			        	
		                			        	for(int i = 0; i < size; ++i)
		                			        	{
		                			        		Element el = (Element)list.item(i);
		                			        		Node nd;
		                			        		WPItemInfo itm = new WPItemInfo();
		                			        		// Scans the child nodes of each wallpaper element,
		                			        		// in order. A repeated child overwrites the earlier
		                			        		// value. Nodes with other names, including text
		                			        		// nodes, are ignored.
		                			        		for(nd = el.getFirstChild() ; nd != null; nd = nd.getNextSibling())
		                			        		{
		                			        			String infoname = nd.getNodeName();
		                			        			
		                			        			if(infoname.equals("period"))
		                			        			{
		                			        				itm.expired = CheakPeriod(nd.getTextContent());
		                			        			}
		                			        			else if(infoname.equals("image"))
		                			        			{
		                			        				itm.name = nd.getTextContent();
		                			        			}
		                			        			else if(infoname.equals("icon"))
		                			        			{
		                			        				itm.iconName = nd.getTextContent();
		                			        			}
		                			        			else if(infoname.equals("comment"))
		                			        			{ 
		                			        				itm.commet = nd.getTextContent();
		                			        			}
		                			        				
		                			        		}
		                			        		// Entries without an image element are skipped
		                			        		// before they get an id, so ids stay contiguous from
		                			        		// 0.
		                			        		if(itm.name != null)
		                			        		{
		                			        			synchronized (m_itemlist) {
		                			        				itm.id = m_itemlist.size();
		                			        				m_itemlist.add(itm);
		                			        			}
		                			        		}
		                			        	}
		                			        	is.close();
		                					}
		                					catch(Exception e)
		                					{										
		                						Log.e(TAG, "fail to download xml file" +e.getMessage());
		                						// Any failure, in the download, the parsing or
		                						// CheakPeriod, leaves an empty list, so
		                						// CreateListView shows no grid.
		                						m_itemlist.clear();
		                					}
		                					
		    								//オブジェクト化されたものからサムネ取得
		    								if ( Thread.interrupted() )
		    						              return;
		    								
		    								// The grid is posted before the icons are fetched, so
		    								// it appears at once with spinner cells that fill in
		    								// one by one.
		    								ui_handler.sendEmptyMessage(WPUIMSG_CreateListView);
		        							
		                					for(WPItemInfo item : m_itemlist)
		                					{
		                						try{
		                							String urlString = PORTAL_APP_SERVER + getLocaleDirName() + "/"+ item.iconName;
		                							URL url = new URL(urlString);
		                							HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		                							InputStream  is = connection.getInputStream();
		                							// A failed icon leaves iconBmp null. No
		                							// UpdateListView is posted for that item, so its
		                							// cell keeps the spinner from CreateListView.
		                							item.iconBmp = BitmapFactory.decodeStream(is);
		                							
		                							is.close();
		                
		                						}
		                						catch(Exception e)
		                						{
		                							Log.w(TAG, "failed downloading icon" + item.iconName );
		                						}
		    									
		                						if(Thread.interrupted())
		                							return;
		                						
		    									// An id whose seen bit is clear, including any id of
		    									// 128 or more, never counts as new, because
		    									// GetNewFlag returns false for those.
		    									if(GetNewFlag(item.id))
		    									{
		    										item.isNew = true;
		    									}

		    									if(item.iconBmp != null)
		    									{
		    										Message msg = Message.obtain();
		    										msg.what = WPUIMSG_UpdateListView;
		    										msg.arg1= item.id;
		    										ui_handler.sendMessage(msg);
		    									}
		                					}
		                					// Reached only after every icon has been tried. An
		                					// interrupt returns earlier and leaves the state
		                					// unchanged.
		                					m_state = WPSTATE_LIST;
		                				}
		                			},"WPListDown"
		        		);
		        		m_listDLThread.start();
				}
			}
		);
	}
	public int GetState()
	{
		return m_state;
	}
}

/*
 * Runs the settings screen for one home-screen widget instance. It shows two grids, one for
 * picking among eight widget styles and one for picking among five notification icons, along with
 * live battery, temperature, voltage and memory readings. The instance id comes from the launch
 * intent's data and selects a SharedPreferences file private to that instance. Grid clicks commit
 * choices to that file, and each change, the OK button, the back key and opening the screen all
 * send ACTION_ACTIVITY_CHANGED with the id to ClockService so it can redraw. The adapters, click
 * listeners and battery receiver share the flag arrays, widget_id and battery_level, so initData
 * must fill them before the grids are attached.
 */
package co.jp.drarodor.widget.coolbattery;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.jp.drarodor.model.BitmapManager;
import co.jp.drarodor.model.MyGridView;
import co.jp.drarodor.model.StaticBitmap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MainActivity extends Activity{
	ImageView basic_info_show;
	MyGridView myGridView01,myGridView02;
	IntentFilter intentfilter;
	SharedPreferences sh;
	SharedPreferences.Editor edit;
	Widget_Adpter widget_adpter;
	NoticeAdapter noticeAdapter;
	String mWidgetId;
	int nWidgetID;
	long availmemory=0;
	long initial_memory=0;
	/**
	 * select_flag decides whether notice_click reacts and whether NoticeAdapter draws check marks;
	 * select_flag2 is a second copy of the same preference, and saveData writes it back.
	 */
	boolean select_flag,select_flag2;
	/**
	 * widget_id and notice_Id hold the live selections changed by the grid clicks. widget_id1 and
	 * notice_Id1 are only set in initData, and saveData writes them back.
	 */
	int widget_id,notice_Id,widget_id1,notice_Id1;
	/**
	 * Multiplier for the remaining-time estimates: 1 for good health, 0.7 for overheat and 0.5 for
	 * dead; it is 0 until one of those codes arrives.
	 */
	float my_battery_health;
	/**
	 * Percent from the battery broadcast, 0 to 100; divided by 10 it indexes the per-style bitmap
	 * arrays.
	 */
	int battery_level;
	TextView battery_surplus,temperature0,voltage,memory0,memory1,total_memory;
	TextView text_standby;
	TextView text_note;
	TextView text_bee;
	TextView text_heart;
	TextView text_flower;
	ImageView icon_01,icon_02,icon_03,icon_04,icon_05;
	ImageView wave01,wave02,wave03,wave04;
	ImageView title_bg,title_bg2,title_bg3,title_bg4,title_bg5;
	ImageView battery_icon,temp_icon,voltage_icon,ram_icon;
	ImageView ok;
	ImageView help1,help2,help3,help4,help5;
	Paint paint;
	/**
	 * The four wave images open store pages through ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is needed
	 * because the start goes through the application context rather than this activity.
	 */
	View.OnClickListener click=new View.OnClickListener(){		
		@Override
		public void onClick(View v) {
		
			switch (v.getId()) {
				case R.id.wave01:
					Intent i=new Intent(Intent.ACTION_VIEW);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri u=Uri.parse("https://market.android.com/details?id=co.jp.drarodor.effect.fishlite");
					i.setData(u);
					Utils.context.startActivity(i);
					break;
				case R.id.wave02:
					Intent i1=new Intent(Intent.ACTION_VIEW);
					i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri u1=Uri.parse("https://market.android.com/details?id=co.jp.drarodor.effect.flowerlite");
					i1.setData(u1);
					Utils.context.startActivity(i1);
					break;
				case R.id.wave03:
					Intent i2=new Intent(Intent.ACTION_VIEW);
					i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri u2=Uri.parse("https://market.android.com/details?id=co.jp.drarodor.widget.aquabattery");
					i2.setData(u2);
					Utils.context.startActivity(i2);
					break;
				case R.id.wave04:
					Intent i3=new Intent(Intent.ACTION_VIEW);
					i3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri u3=Uri.parse("https://market.android.com/search?q=kitty+%26+fish+live+wallpaper&c=apps");
					i3.setData(u3);
					Utils.context.startActivity(i3);
					break;
				case R.id.ok:
					// OK does not call saveData; it relies on the grid clicks having already
					// committed, then tells the service and closes the screen.
					Intent intent = new Intent(Utils.context, ClockService.class);
					intent.setAction(Utils.ACTION_ACTIVITY_CHANGED);
					intent.putExtra(Utils.nWidgetID, nWidgetID);
					Utils.context.startService(intent);
					MainActivity.this.finish();
					
					break;
			}
			
		
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		Intent intent =getIntent();	
		paint=new Paint();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size is published through Utils statics before the BitmapManager and StaticBitmap
		// calls below.
		Utils.swidth= dm.widthPixels;
		Utils.sHeight= dm.heightPixels;
		Utils.Awidth=dm.widthPixels; 
		// Later service and activity starts in this class all go through this application context,
		// so it must be set before any listener can fire.
		Utils.context=getApplicationContext();	
		// Resources are handed to BitmapManager before any of its load or scale calls below.
		BitmapManager.init(getResources());
		StaticBitmap.initBitmap();
		setContentView(R.layout.main);	
		// The data URI's string form must be a decimal integer, for example "42". A missing URI
		// becomes "null" and Integer.valueOf then throws NumberFormatException.
		mWidgetId =String.valueOf(intent.getData());		
		nWidgetID = Integer.valueOf(mWidgetId);		
		// One preferences file per instance, e.g. id 42 uses "cool42", so several widgets keep
		// separate settings.
		sh=getSharedPreferences("cool"+mWidgetId, Context.MODE_PRIVATE);
		edit=sh.edit();
		// Must run before the adapters are attached, because getView reads the flag arrays that
		// initData fills.
		initData();					   
		widget_adpter=new Widget_Adpter(getApplicationContext());
		noticeAdapter=new NoticeAdapter(getApplicationContext());
		myGridView01=(MyGridView)findViewById(R.id.widget);
		myGridView02=(MyGridView)findViewById(R.id.Grid_notify);
		ok=(ImageView)findViewById(R.id.ok);
		title_bg=(ImageView)findViewById(R.id.title_bg);
		title_bg2=(ImageView)findViewById(R.id.title_bg2);
		title_bg3=(ImageView)findViewById(R.id.title_bg3);
		title_bg4=(ImageView)findViewById(R.id.title_bg4);
		title_bg5=(ImageView)findViewById(R.id.title_bg5);
		help1=(ImageView)findViewById(R.id.help1);
		help2=(ImageView)findViewById(R.id.help2);
		help3=(ImageView)findViewById(R.id.help3);
		help4=(ImageView)findViewById(R.id.help4);
		help5=(ImageView)findViewById(R.id.help5);
		basic_info_show=(ImageView)findViewById(R.id.basic_icon_show);
		battery_icon=(ImageView)findViewById(R.id.battery_icon);
		temp_icon=(ImageView)findViewById(R.id.temp_icon);
		voltage_icon=(ImageView)findViewById(R.id.voltage_icon);
		ram_icon=(ImageView)findViewById(R.id.ram_icon);
		battery_surplus=(TextView)findViewById(R.id.battery_surplus);
		temperature0=(TextView)findViewById(R.id.temperature0);
		voltage=(TextView)findViewById(R.id.voltage);
		memory0=(TextView)findViewById(R.id.memory0);
		memory1=(TextView)findViewById(R.id.memory1);
		total_memory=(TextView)findViewById(R.id.all_memory);
		text_standby=(TextView)findViewById(R.id.text_standby);
		text_note=(TextView)findViewById(R.id.text_note);
		text_bee=(TextView)findViewById(R.id.text_bee);
		text_heart=(TextView)findViewById(R.id.text_heart);
		text_flower=(TextView)findViewById(R.id.text_flower);
		icon_01=(ImageView)findViewById(R.id.icon_01);
		icon_02=(ImageView)findViewById(R.id.icon_02);
		icon_03=(ImageView)findViewById(R.id.icon_03);
		icon_04=(ImageView)findViewById(R.id.icon_04);
		icon_05=(ImageView)findViewById(R.id.icon_05);
		wave01=(ImageView)findViewById(R.id.wave01);
		wave02=(ImageView)findViewById(R.id.wave02);
		wave03=(ImageView)findViewById(R.id.wave03);
		wave04=(ImageView)findViewById(R.id.wave04);
		wave01.setImageBitmap(BitmapManager.loadBitmapById(R.drawable.wave01, 0, Bitmap.Config.ARGB_8888));
		wave02.setImageBitmap(BitmapManager.loadBitmapById(R.drawable.wave02, 0, Bitmap.Config.ARGB_8888));
		wave03.setImageBitmap(BitmapManager.loadBitmapById(R.drawable.wave03, 0, Bitmap.Config.ARGB_8888));
		wave04.setImageBitmap(BitmapManager.loadBitmapById(R.drawable.wave04, 0, Bitmap.Config.ARGB_8888));
		title_bg.setImageBitmap(BitmapManager.getScaleBitmap(R.drawable.title_battery01,0,Bitmap.Config.ARGB_8888));
		title_bg2.setImageBitmap(BitmapManager.getScaleBitmap(R.drawable.title_battery02,0,Bitmap.Config.ARGB_8888));
		title_bg3.setImageBitmap(BitmapManager.getScaleBitmap(R.drawable.title_battery03,0,Bitmap.Config.ARGB_8888));
		title_bg4.setImageBitmap(BitmapManager.getScaleBitmap(R.drawable.title_battery04,0,Bitmap.Config.ARGB_8888));
		title_bg5.setImageBitmap(BitmapManager.getScaleBitmap(R.drawable.title_battery05,0,Bitmap.Config.ARGB_8888));
		battery_icon.setImageBitmap(BitmapManager.loadBitmapById(R.drawable.icon00, 0, Bitmap.Config.ARGB_8888));
		
		// One decoded bitmap is shared by all five help views instead of being loaded five times.
		Bitmap help_bit=BitmapManager.loadBitmapById(R.drawable.help, 0, Bitmap.Config.ARGB_8888);
		help1.setImageBitmap(help_bit);
		help2.setImageBitmap(help_bit);
		help3.setImageBitmap(help_bit);
		help4.setImageBitmap(help_bit);
		help5.setImageBitmap(help_bit);
		
		
		temp_icon.setImageBitmap(BitmapManager.loadBitmapById(R.drawable.icon01, 0, Bitmap.Config.ARGB_8888));
		voltage_icon.setImageBitmap(BitmapManager.loadBitmapById(R.drawable.icon02, 0, Bitmap.Config.ARGB_8888));
		ram_icon.setImageBitmap(BitmapManager.loadBitmapById(R.drawable.icon03, 0, Bitmap.Config.ARGB_8888));
		icon_01.setImageBitmap(BitmapManager.loadBitmapById(R.drawable.icon04, 0, Bitmap.Config.ARGB_8888));
		icon_02.setImageBitmap(BitmapManager.loadBitmapById(R.drawable.icon05, 0, Bitmap.Config.ARGB_8888));
		icon_03.setImageBitmap(BitmapManager.loadBitmapById(R.drawable.icon06, 0, Bitmap.Config.ARGB_8888));
		icon_04.setImageBitmap(BitmapManager.loadBitmapById(R.drawable.icon07, 0, Bitmap.Config.ARGB_8888));
		icon_05.setImageBitmap(BitmapManager.loadBitmapById(R.drawable.icon08, 0, Bitmap.Config.ARGB_8888));
		
		myGridView01.setAdapter(widget_adpter);
		myGridView01.setOnItemClickListener(widget_click);
		myGridView02.setAdapter(noticeAdapter);
		myGridView02.setOnItemClickListener(notice_click);
		ok.setImageResource(R.drawable.ok_battery);
		memory0.setText(getTotalMemory());
		memory1.setText(getAvailMemory());
		// These two lines must run after the two above, because they read the fields those fill.
		total_memory.setText(getResources().getString(R.string.memory)+"  "+all_Memory());
		// Used memory is total minus available. For example, 2,000,000,000 B total and 500,000,000
		// B available formats about 1.5 GB.
		memory0.setText(Formatter.formatFileSize(getBaseContext(), initial_memory-availmemory));
		wave01.setOnClickListener(click);
		wave02.setOnClickListener(click);
		wave03.setOnClickListener(click);
		wave04.setOnClickListener(click);
		ok.setOnClickListener(click);
		// Battery changes are a sticky broadcast, so the current state is delivered soon after
		// registration, not only on the next change.
		onRegisterReceive();
		// onReceive runs later on the main thread and replaces this image with the selected
		// style's bitmap for the current level.
		basic_info_show.setImageLevel(battery_level/10);
		basic_info_show.setImageResource(R.drawable.show_cool_image01);
	
		// Notifies the service as soon as the screen opens, with the same action and extra as
		// every other notify in this class.
		Intent noti_intent = new Intent(Utils.context, ClockService.class);
		noti_intent.setAction(Utils.ACTION_ACTIVITY_CHANGED);
		noti_intent.putExtra(Utils.nWidgetID, nWidgetID);
		Utils.context.startService(noti_intent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves once per back press, since repeats are ignored; the superclass then applies the
		// default back handling.
		if (keyCode ==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			saveData();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Writes the copies filled by initData (select_flag2, notice_flag2, widget_id1, notice_Id1,
	 * widget_flag2). The eight widget flags are committed one key per commit, then the service is
	 * notified.
	 */
	public void saveData(){
		edit.putBoolean(Utils.icon_on_off, select_flag2).
		putBoolean(notice_number[0], notice_flag2[0]).
		putBoolean(notice_number[1], notice_flag2[1]).
		putBoolean(notice_number[2], notice_flag2[2]).
		putBoolean(notice_number[3], notice_flag2[3]).
		putBoolean(notice_number[4], notice_flag2[4]).
		putInt(Utils.choose,widget_id1).
		putInt(Utils.icon_select, notice_Id1).commit();
		for(int i=0; i<8; i++){
			edit.putBoolean(widget_number[i], widget_flag2[i]).commit();
		}
		Intent intent = new Intent(Utils.context, ClockService.class);
		intent.setAction(Utils.ACTION_ACTIVITY_CHANGED);
		intent.putExtra(Utils.nWidgetID, nWidgetID);
		Utils.context.startService(intent);
	}
	
	/**
	 * Reads each preference twice into parallel fields. On a fresh instance, entry 0 of each grid
	 * defaults to selected, the others to false, and both ids to 0.
	 */
	public void initData(){
		select_flag = sh.getBoolean(Utils.icon_on_off, true);	
		select_flag2 = sh.getBoolean(Utils.icon_on_off, true);	
		notice_Id = sh.getInt(Utils.icon_select,0);
		notice_flag[0] = sh.getBoolean(notice_number[0],true);
		for(int i= 1;i<5;i++){
			notice_flag[i] = sh.getBoolean(notice_number[i], false);
		}
		notice_Id1 = sh.getInt(Utils.icon_select,0);
		notice_flag2[0] = sh.getBoolean(notice_number[0],true);
		for(int i= 1;i<5;i++){
			notice_flag2[i] = sh.getBoolean(notice_number[i], false);
		}
		widget_id = sh.getInt(Utils.choose, 0);
		widget_flag[0] = sh.getBoolean(widget_number[0],true);
		for(int i=1; i<8; i++){
			widget_flag[i] = sh.getBoolean(widget_number[i], false );
		}
		widget_id1 = sh.getInt(Utils.choose, 0);
		widget_flag2[0] = sh.getBoolean(widget_number[0],true);
		for(int i=1; i<8; i++){
			widget_flag2[i] = sh.getBoolean(widget_number[i], false );
		}
	}

	/**
	 * availMem is in bytes; it is kept in a field because onCreate subtracts it from the total.
	 */
	private String getAvailMemory()
	{
		ActivityManager am =(ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		availmemory = mi.availMem;
		return Formatter.formatFileSize(getBaseContext(), availmemory);
	}
	// first line of /proc/meminfo is "MemTotal: <n> kB"
	private String getTotalMemory(){  
        String path = "/proc/meminfo";  
        try {  
        	FileReader fileReader = new FileReader(path);  
        	BufferedReader reader = new BufferedReader(fileReader,8192);  
			initial_memory = Integer.valueOf(reader.readLine().split("\\s+")[1]) * 1024L;  
			reader.close();  
        } catch (IOException e) {    
        }   
        return Formatter.formatFileSize(getBaseContext(), initial_memory);  
    }  
	/**
	 * Only formats the cached total, so getTotalMemory must have run first.
	 */
	private String all_Memory()
	{
		return Formatter.formatFileSize(getBaseContext(), initial_memory);
	}
	/**
	 * Paired with unregisterReceiver in onDestroy; registering again without unregistering would
	 * register the same receiver twice.
	 */
	public void onRegisterReceive(){
		intentfilter=new IntentFilter();
		intentfilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(broadcast,intentfilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcast);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	/**
	 * Does nothing but refresh the grid while select_flag is false. Otherwise the loop forces the
	 * clicked cell true and the rest false, so the toggle just before it has no lasting effect and
	 * notice_Id always becomes position.
	 */
	AdapterView.OnItemClickListener notice_click= new AdapterView.OnItemClickListener() {
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(select_flag){
				notice_flag[position] = !notice_flag[position];
				for(int i=0; i<5; i++){
					if(i==position) 
					{ 						
						notice_flag[position] = true;
					}	
					else
						notice_flag[i] = false;				
				}
				if(notice_flag[position]){
					notice_Id = position;		
				}
				// Commits the chosen icon and all five flags, then tells the service so the
				// notification follows the choice at once.
				edit.putInt(Utils.icon_select, notice_Id)
				.putBoolean(notice_number[0], notice_flag[0])
				.putBoolean(notice_number[1], notice_flag[1])
				.putBoolean(notice_number[2], notice_flag[2])
				.putBoolean(notice_number[3], notice_flag[3])
				.putBoolean(notice_number[4], notice_flag[4]).commit();
				Intent intent = new Intent(Utils.context, ClockService.class);
				intent.setAction(Utils.ACTION_ACTIVITY_CHANGED);
				intent.putExtra(Utils.nWidgetID, nWidgetID);
				Utils.context.startService(intent);
			}
			
			noticeAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Draws the five notification icons, each with a selected or normal check image taken from
	 * notice_flag.
	 */
	class NoticeAdapter extends BaseAdapter{
		LayoutInflater layoutInflater;		
		public NoticeAdapter(Context context){
			layoutInflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return notice_widget.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		class ViewHolder{
			ImageView notify_ima,select_ima;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the row's holder when the grid passes back a recycled view, avoiding repeated
			// findViewById calls.
			ViewHolder viewhold=null;
			if (convertView == null) {
				convertView=layoutInflater.inflate(R.layout.notify_ima, null);
				viewhold=new ViewHolder();
				viewhold.notify_ima=(ImageView) convertView.findViewById(R.id.notify_ima);
				viewhold.select_ima=(ImageView) convertView.findViewById(R.id.select_ima);
				convertView.setTag(viewhold);
			}else{
				viewhold=(ViewHolder) convertView.getTag();
			}
			viewhold.notify_ima.setImageResource(notice_widget[position]);
			viewhold.notify_ima.setTag(position);
			viewhold.select_ima.setTag(position);		
			// When select_flag is false, select_ima's image is not set here.
			if(select_flag){			
				if(notice_flag[position]){
					viewhold.select_ima.setImageResource(select_sel[position]);
				}
				else {
					viewhold.select_ima.setImageResource(select_nor[position]);
				}
			}
			return convertView;
		}
	}
	/**
	 * Both check-image arrays have eight entries, but the notice grid only indexes positions 0 to
	 * 4.
	 */
	int[] select_sel = { R.drawable.select_sel,R.drawable.select_sel,R.drawable.select_sel,
			R.drawable.select_sel,R.drawable.select_sel,
			R.drawable.select_sel,R.drawable.select_sel, R.drawable.select_sel};
	int[] select_nor=new int[]{R.drawable.select_nor,R.drawable.select_nor,R.drawable.select_nor,
			R.drawable.select_nor,R.drawable.select_nor,
			R.drawable.select_nor,R.drawable.select_nor, R.drawable.select_nor};
	/**
	 * Sized 7, though only indices 0 to 4 are read or written, matching the five keys and five
	 * icons.
	 */
	boolean notice_flag[] = new boolean[7];
	boolean notice_flag2[] = new boolean[7];
	String notice_number[]=new String[]{"notice_0","notice_1","notice_2","notice_3","notice_4"};
	int[] notice_widget=new int[]{R.drawable.menu_icon_01,R.drawable.menu_icon_02,
		R.drawable.menu_icon_03,R.drawable.menu_icon_04, 
			R.drawable.menu_icon_06};
	
	/**
	 * Acts only for positions 0 to 7. As in notice_click, the loop leaves exactly the clicked cell
	 * true, so widget_id always becomes position and the preview switches at once.
	 */
	AdapterView.OnItemClickListener widget_click= new AdapterView.OnItemClickListener() {		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(position<8){
				widget_flag[position] = !widget_flag[position];
				for(int i=0; i<8; i++){
					if(i==position) 
					{
						widget_flag[position] = true;
					}					
					else
						widget_flag[i] = false;
				}				
				if(widget_flag[position]){
					widget_id = position;	
					
					// Level 73 picks index 7 and level 100 picks index 10, so each style's bitmap
					// array needs at least 11 entries.
					basic_info_show.setImageBitmap(StaticBitmap.bitmap_list.get(widget_id)[battery_level/10]);
				}	
				// Commits the style and all eight flags, but unlike notice_click this sends
				// nothing to ClockService.
				edit.putInt(Utils.choose, widget_id)
				.putBoolean(widget_number[0], widget_flag[0])
				.putBoolean(widget_number[1], widget_flag[1])
				.putBoolean(widget_number[2], widget_flag[2])
				.putBoolean(widget_number[3], widget_flag[3])
				.putBoolean(widget_number[4], widget_flag[4])
				.putBoolean(widget_number[5], widget_flag[5])
				.putBoolean(widget_number[6], widget_flag[6])
				.putBoolean(widget_number[7], widget_flag[7]).commit();
				widget_adpter.notifyDataSetChanged();
			}
			
		}
	};
	boolean[] widget_flag = new boolean[8];
	boolean[] widget_flag2 = new boolean[8];
	String[] widget_number={"widget_0","widget_1","widget_2","widget_3","widget_4","widget_5","widget_6","widget_7"};
	int[] widget_sel={R.drawable.widget_icon_01_select, R.drawable.widget_icon_02_select,
			R.drawable.widget_icon_03_select,R.drawable.widget_icon_04_select,
			R.drawable.widget_icon_05_select,R.drawable.widget_icon_06_select,
			R.drawable.widget_icon_07_select, R.drawable.widget_icon_08_select};
	int[] widget_nor={R.drawable.widget_icon_01_normal,R.drawable.widget_icon_02_normal,
			R.drawable.widget_icon_03_normal,R.drawable.widget_icon_04_normal,
			R.drawable.widget_icon_05_normal,R.drawable.widget_icon_06_normal,
			R.drawable.widget_icon_07_normal, R.drawable.widget_icon_08_normal};
	
	/**
	 * Draws the eight style thumbnails, using the select drawable for the cell whose widget_flag
	 * is true.
	 */
	class Widget_Adpter extends BaseAdapter{
		LayoutInflater layoutInflater;		
		public Widget_Adpter(Context context){
			layoutInflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return widget_nor.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		class ViewHolder{
			ImageView widget;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewhold=null;
			if (convertView == null) {
				convertView=layoutInflater.inflate(R.layout.widget_image, null);
				viewhold=new ViewHolder();
				viewhold.widget=(ImageView) convertView.findViewById(R.id.widget_ima);
			
				convertView.setTag(viewhold);
			}else{
				viewhold=(ViewHolder) convertView.getTag();
			}
			viewhold.widget.setTag(position);
			if(widget_flag[position]){
				viewhold.widget.setImageResource(widget_sel[position]);
			}else{
				viewhold.widget.setImageResource(widget_nor[position]);
			}
			
			return convertView;
		}
	}
	// formats minutes as h:mm
	public String getTime(int min){
		// Pads single-digit minutes with a zero: 125 gives "2:05", while 130 gives "2:10".
		int h=min/60;
		int m=min%60;
		String time=String.valueOf(m);
		if(time.length()==1)
			time=h+":"+0+m;
		else
			time=h+":"+m;
		return time;
	}
	BroadcastReceiver broadcast=new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {
		
			if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
				
				// A missing level extra reads as 0, which picks the first bitmap of the style.
				battery_level=intent.getIntExtra("level",0);
				int battery_health=intent.getIntExtra("health", -1);				
				basic_info_show.setImageBitmap(StaticBitmap.bitmap_list.get(widget_id)[battery_level/10]);
				battery_surplus.setText(Integer.toString(battery_level));
				// Temperature arrives in tenths of a degree: 305 shows "30.5".
				temperature0.setText(Integer.toString(intent.getIntExtra("temperature",0)/10)+"."+Integer.toString(intent.getIntExtra("temperature",0)%10));	
				// voltage arrives in millivolts; pad the fractional part to three digits
				if(intent.getIntExtra("voltage",0)%1000<10){
					voltage.setText(Integer.toString(intent.getIntExtra("voltage",0)/1000)+".00"+Integer.toString(intent.getIntExtra("voltage",0)%1000));
				}else if(intent.getIntExtra("voltage",0)%1000<100){
					voltage.setText(Integer.toString(intent.getIntExtra("voltage",0)/1000)+".0"+Integer.toString(intent.getIntExtra("voltage",0)%1000));
				}else{
					voltage.setText(Integer.toString(intent.getIntExtra("voltage",0)/1000)+"."+Integer.toString(intent.getIntExtra("voltage",0)%1000));
				}
				// Any other health code leaves my_battery_health at its previous value.
				if(battery_health==BatteryManager.BATTERY_HEALTH_DEAD ){
					my_battery_health=0.5f;
				}
				else if(battery_health==BatteryManager.BATTERY_HEALTH_GOOD){
					my_battery_health=1.f;
				}
				else if(battery_health==BatteryManager.BATTERY_HEALTH_OVERHEAT){
					my_battery_health=0.7f;
				}
				// estimated remaining minutes per usage type
				text_standby.setText(getTime((int)(battery_level/10.0f*my_battery_health*2880.0f)));
				text_note.setText(getTime((int)(battery_level/10.0f*my_battery_health*610.0f)));
				text_bee.setText(getTime((int)(battery_level/10.0f*my_battery_health*320.0f)));
				text_heart.setText(getTime((int)(battery_level/10.0f*my_battery_health*620.0f)));
				text_flower.setText(getTime((int)(battery_level/10.0f*my_battery_health*300.0f)));
				
				
			}
		}
		
	};

}

package com.teldalia.zeround2.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.ZeApplication;
import com.valvivia.gota.RockService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SplashActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	
	private final String TAG = SplashActivity.class.getSimpleName();
	private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
	public static final Intent NOTIFICATION_LISTENER_INTENT = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
	protected String bannersPath[]={Environment.getExternalStorageDirectory()+"/Download/banner_1.jpg", Environment.getExternalStorageDirectory()+"/Download/banner_2.jpg",Environment.getExternalStorageDirectory()+"/Download/banner_3.jpg"};
	
	private int pics[] = { R.drawable.splash_0, R.drawable.splash_1,R.drawable.splash_2,R.drawable.splash_3 };
	private ViewPager viewPager;
	private TextView splashText;
	private String[] splashStrs;

	private List<ImageView> listviews;

	// Advances the banner pager every 4 seconds, wrapping back to the first page
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// startId stays within 1..4, the real pages, so the timer never targets the copy pages
			// 0 and 5. Each message posts the next one, so the single sendEmptyMessage in init
			// keeps the loop running.
			startId++;
			if (startId > 4) {
				startId = 1;
			}
			viewPager.setCurrentItem(startId, true);
			mHandler.sendEmptyMessageDelayed(0, 4000);
		}

	};
	private int startId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT >= 19){		
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);    
		}
		
		setContentView(R.layout.activity_splash);
		splashStrs = getResources().getStringArray(R.array.splash_strings);

		// setStatusBarColor has an effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
		if(Build.VERSION.SDK_INT >= 21){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.BLACK);
		}

		// From API 23, setup waits until nothing in getRequiredPermissions is missing. If anything
		// is missing, the rest of startup happens in onRequestPermissionsResult. When everything
		// is already granted, only the screen size and pager are set up here; RockService start
		// and the listener prompt run only in that callback or in the pre-23 branch.
		if (Build.VERSION.SDK_INT >= 23) {
			
			ArrayList<String> permission=getRequiredPermissions();
			
			if(permission.size()<=0)
			{
				GetScreen();
				init();
			}
			else
			{
				requestPermission();
			}
		}
		else {
			RockService.start(ZeApplication.getInstance(), 1, true);

			GetScreen();
			init();

			// GetNotification acts as the "may still prompt" flag.
			if (!isEnabled() && MySharedPreferences.GetNotification()){
				showNotifiListnerPrompt();
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult	(int permsRequestCode, String[] permissions, int[] grantResults)
	{
		// 200 must match the request code used in requestPermission.
		switch(permsRequestCode){
			case 200:
			{
				
				// Grant state is read again from the system rather than from grantResults, so a
				// permission granted elsewhere in the meantime also counts.
				ArrayList<String> permission=getRequiredPermissions();
				
				if(permission.size()<=0)
				{
					if (!isEnabled() && MySharedPreferences.GetNotification()){
						showNotifiListnerPrompt();
					}
					RockService.start(ZeApplication.getInstance(), 1, true);
					
					GetScreen();
					init();
					
					// The profile is queried only when a token is stored.
					if(!TextUtils.isEmpty(MySharedPreferences.GetToken()))
					{
						queryProfile(MySharedPreferences.GetToken());
					}
					
				}
				else
				{
					// Anything still missing starts a loop. OK asks again, Cancel asks whether to
					// leave, and only confirming that finishes the activity; cancelling it asks
					// again.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		            builder.setTitle(getResources().getString(R.string.warning));
		            builder.setMessage(getResources().getString(R.string.need_permission));  
		            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {  
		                @Override  
		                public void onClick(DialogInterface dialog, int which) {  
		                	requestPermission();
		                }
		            });  
		            builder.setNegativeButton(android.R.string.cancel,  new DialogInterface.OnClickListener() {  
		                @Override  
		                public void onClick(DialogInterface dialog, int which) {  
		                	AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);  
		                    builder.setTitle(getResources().getString(R.string.warning));
		                    builder.setMessage(getResources().getString(R.string.out_app));
		                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {  
		                        @Override  
		                        public void onClick(DialogInterface dialog, int which) {  
	                                finish();
		                        }
		                    });
		                    builder.setNegativeButton(android.R.string.cancel,  new DialogInterface.OnClickListener() {  
		                        @Override  
		                        public void onClick(DialogInterface dialog, int which) {  
		                        	requestPermission();
		                        }
		                    }); 
		                    builder.show(); 
		                }
		            });  
		            builder.show();
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

	}

	/**
	 * Pages run 0..pics.length+1 (0..5 with four pictures). Page 0 copies the last picture and
	 * page 5 the first, so landing on either jumps without animation to the real page it copies (0
	 * to 4, 5 to 1). The caption for page p is splashStrs[(p-1) mod 4], so splash_strings needs at
	 * least four entries.
	 */
	@Override
	public void onPageSelected(int position) {
		int newPosition=position;
		if (position == 0) {
			newPosition = this.pics.length;
		} else if (position == this.pics.length + 1) {
			newPosition = 1;
		}
		if (position != newPosition) {
			viewPager.setCurrentItem(newPosition, false);
		}
		switch (position) {
			case 0:
				splashText.setText(splashStrs[3]);
				break;
			case 1:
				splashText.setText(splashStrs[0]);
				break;
			case 2:
				splashText.setText(splashStrs[1]);
				break;
			case 3:
				splashText.setText(splashStrs[2]);
				break;
			case 4:
				splashText.setText(splashStrs[3]);
				break;
			case 5:
				splashText.setText(splashStrs[0]);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_log_in:		
				intentLogin();
				break;			
			case R.id.btn_sign_up:
				intentSignUp();
				break;
			default:
				break;
		}
	}
	
	/**
	 * True only when phone state, fine location and external storage are all granted; the other
	 * permissions in getRequiredPermissions are not checked.
	 */
	public boolean canSupportRockService(){
		// get permission
		int readPhoneStatePermission = ContextCompat.checkSelfPermission(SplashActivity.this,
				Manifest.permission.READ_PHONE_STATE);
		int accessLocationPermission = ContextCompat.checkSelfPermission(SplashActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION);
		int writeExternalStoragePermission = ContextCompat.checkSelfPermission(SplashActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if(	readPhoneStatePermission == PackageManager.PERMISSION_GRANTED &&
				accessLocationPermission == PackageManager.PERMISSION_GRANTED &&
				writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the permissions not yet granted, in a fixed order. An empty list means everything
	 * needed is granted. The same name can be added more than once.
	 */
	public  ArrayList<String> getRequiredPermissions()
	{
		ArrayList<String> permission=new ArrayList<String>();
		
		
		int readPhoneStatePermission = ContextCompat.checkSelfPermission(SplashActivity.this,
				Manifest.permission.READ_PHONE_STATE);
				
		if(readPhoneStatePermission != PackageManager.PERMISSION_GRANTED)
		{
			permission.add(Manifest.permission.READ_PHONE_STATE);
		}
		
		int accessLocationPermission = ContextCompat.checkSelfPermission(SplashActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION);
		
		if(accessLocationPermission != PackageManager.PERMISSION_GRANTED)
		{
			permission.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		
		int writeExternalStoragePermission = ContextCompat.checkSelfPermission(SplashActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		if(writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED)
		{
			permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		//Write contact
		int writeContactsPermission = ContextCompat.checkSelfPermission(SplashActivity.this,
				Manifest.permission.WRITE_CONTACTS);
				
        if (writeContactsPermission != PackageManager.PERMISSION_GRANTED) {  
        	permission.add(Manifest.permission.WRITE_CONTACTS);
        }  
        
        //Read contact  
        int readContactsPermission = ContextCompat.checkSelfPermission(SplashActivity.this,
				Manifest.permission.READ_CONTACTS);

        if (readContactsPermission  != PackageManager.PERMISSION_GRANTED) {  
        	permission.add(Manifest.permission.READ_CONTACTS);
        }
        
        int readSMSPermission = ContextCompat.checkSelfPermission(SplashActivity.this,
				Manifest.permission.READ_SMS);

        if (readSMSPermission  != PackageManager.PERMISSION_GRANTED) {  
        	permission.add(Manifest.permission.READ_SMS);
        }
        
        int sendSMSPermission = ContextCompat.checkSelfPermission(SplashActivity.this,
				Manifest.permission.SEND_SMS);

        if (sendSMSPermission  != PackageManager.PERMISSION_GRANTED) {  
        	permission.add(Manifest.permission.SEND_SMS);
        }
        
        // The name is given as a literal string because Manifest has no WRITE_SMS constant.
        int writeSMSPermission = ContextCompat.checkSelfPermission(SplashActivity.this,
				"android.permission.WRITE_SMS");

        if (writeSMSPermission  != PackageManager.PERMISSION_GRANTED) {  
        	permission.add("android.permission.WRITE_SMS");
        }
        
        int readCallLogPermission = ContextCompat.checkSelfPermission(SplashActivity.this,
				Manifest.permission.READ_CONTACTS);

        if (readCallLogPermission  != PackageManager.PERMISSION_GRANTED) {  
        	permission.add(Manifest.permission.READ_CONTACTS);
        }
        
        int writeCallLogPermission = ContextCompat.checkSelfPermission(SplashActivity.this,
				Manifest.permission.WRITE_CONTACTS);

        if (writeCallLogPermission  != PackageManager.PERMISSION_GRANTED) {  
        	permission.add(Manifest.permission.WRITE_CONTACTS);
        }
		
		int receiveSMSPermission = ContextCompat.checkSelfPermission(SplashActivity.this,
		Manifest.permission.RECEIVE_SMS);

        if (receiveSMSPermission  != PackageManager.PERMISSION_GRANTED) {  
        	permission.add(Manifest.permission.RECEIVE_SMS);
        }
		
        // Call log permissions are requested only on API 26 and above.
        if(android.os.Build.VERSION.SDK_INT>=26) {
			int readCallPermission = ContextCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.READ_CALL_LOG);
			if(readCallPermission != PackageManager.PERMISSION_GRANTED)
			{
				permission.add(Manifest.permission.READ_CALL_LOG);
			}

			int writeCallPermission = ContextCompat.checkSelfPermission(SplashActivity.this,
					Manifest.permission.WRITE_CALL_LOG);

			if(writeCallPermission != PackageManager.PERMISSION_GRANTED)
			{
				permission.add(Manifest.permission.WRITE_CALL_LOG);
			}
		}
		
		return permission;
	}
	
	/**
	 * requestPermissions exists only from API 23. It is called from onCreate under that check, or
	 * after a result that only such a request produces.
	 */
	@TargetApi(23)
	private  void requestPermission()
	{
		ArrayList<String> permission=getRequiredPermissions();
		// An empty list sends no request, so no callback arrives.
		if(permission.size()>0)
		{
			int permsRequestCode = 200;
			String[] dummy = new String[permission.size()];  
			
			requestPermissions(permission.toArray(dummy), permsRequestCode);
		}
	}

	// 提示开启通知监听权限
	private void showNotifiListnerPrompt() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.notificationlistener_prompt_title);
		dialog.setMessage(R.string.notificationlistener_prompt_content);
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing the flag after OK keeps the prompt from showing again. Cancel leaves it
				// set, so the prompt can return on the next launch.
				dialog.dismiss();
				startActivity(NOTIFICATION_LISTENER_INTENT);
				// 设置弹窗显示标志为false
				MySharedPreferences.SetNotification(false);
			}
		});
		dialog.create().show();
	}

	// 判断是否开启通知监听权限
	public boolean isNotificationListenerActived() {
		// A null setting gives false. Only this one listener component is looked for.
		String flat = Settings.Secure.getString(getContentResolver(),ENABLED_NOTIFICATION_LISTENERS);
		if (flat != null) {
			if (flat.contains("com.teldalia.zeround2/com.teldalia.zeround2.notification.NotificationReceiver18")) {
				return true;
			}
		}
		return false;
	}
	
	private void BitmapToFile(File file , Bitmap bitmap)
	{
		try{

			FileOutputStream fos = new FileOutputStream(file);


			// Quality 100 is the highest JPEG setting. Any failure is printed and not rethrown.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			fos.flush();

			fos.close();
		}catch(Exception e){

			e.printStackTrace();

		}		
	}
	
	private void init(){
		Button btn_sign_up = (Button) findViewById(R.id.btn_sign_up);
		Button btn_log_in = (Button) findViewById(R.id.btn_log_in);

		btn_sign_up.setOnClickListener(this);
		btn_log_in.setOnClickListener(this);

		splashText = (TextView) findViewById(R.id.splash_text);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		listviews = new ArrayList<ImageView>();
		// Two extra views hold the wrap-around copies, e.g. 4 pictures give 6 pages.
		int length = pics.length + 2;
		for (int i = 0; i < length; i++) {
			ImageView iv = new ImageView(this);
			ViewGroup.LayoutParams lp= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			listviews.add(iv);
		}
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.addOnPageChangeListener(this);
		Random rand = new Random();
		// nextInt(3)+1 gives 1, 2 or 3. The message sent just below runs the handler at once, so
		// the first visible page is startId+1 (2..4) rather than startId, and later moves follow
		// every 4 seconds.
		startId = rand.nextInt(3) + 1;
		viewPager.setCurrentItem(startId);
		mHandler.sendEmptyMessage(0);		
	}
	
	private void intentLogin() {

	    Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
        // Finishing removes the splash screen from the back stack.
        finish();
	}
	
	private void intentSignUp() {

	    Intent intent = new Intent(this,SignUpActivity.class);
		startActivity(intent);
        finish();
	}

	class ViewPagerAdapter extends PagerAdapter {

		/**
		 * Views are reused by position from listviews. Clearing the image here releases the
		 * bitmap, and instantiateItem sets it again.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView iv = (ImageView) listviews.get(position);
			container.removeView(iv);
			iv.setImageBitmap(null);
		}

		// The first and last pages are copies of the last and first pictures so the pager can wrap around
		public Object instantiateItem(ViewGroup container, int position) {
			if (position == 0) {
				((ImageView) listviews.get(position))
						.setImageResource(pics[pics.length - 1]);
			} else if (position == listviews.size() - 1) {
				((ImageView) listviews.get(position))
						.setImageResource(pics[0]);
			} else {
				((ImageView) listviews.get(position))
						.setImageResource(pics[position - 1]);
			}
			container.addView(listviews.get(position));

			// The page object is the view itself, which isViewFromObject relies on.
			return listviews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return listviews.size();
		}
	}	    

    /**
     * Stores the display size in pixels for other screens to read from MySharedPreferences.
     */
    public void GetScreen() {
        DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        int nWidth  = dm.widthPixels;
        int nHeight = dm.heightPixels;
        MySharedPreferences.SetDevWidth(nWidth);
        MySharedPreferences.SetDevHeight(nHeight);
        
        Log.i(TAG, "Screen size w: "+nWidth +" h: "+nHeight);

    }
    /**
     * The setting lists flattened component names separated by ':'. Any entry from this package
     * counts. Entries that fail to parse are skipped, and a null or empty setting gives false.
     */
    private boolean isEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}

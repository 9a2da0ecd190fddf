/*
 * Shows one ad image inside a fixed-size frame, either as an ending banner or as a popup, chosen
 * by the mode passed to the constructor. The constructor inflates the layout for that mode, sizes
 * the frame and only then calls the matching load method, because the load methods need the views
 * found here. Each load method first tries a bitmap already saved in the app cache directory. When
 * that bitmap or the stored click URL is missing, it hands the image URL stored in preferences to
 * BannerImageTask, which fills imageView and progressBar from a background thread. A tap on the
 * image passes the stored click URL to the listener.
 */
package kr.mirino.phoneusage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import demo.galmoori.datausage.R;

import java.io.File;

public class AdBannerView extends FrameLayout {
	public static final int MODE_ENDING = 1;
	public static final int MODE_POPUP = 2;
	ImageView imageView;
	public Activity mContext;
	ProgressBar progressBar;
	public interface ExitBannerListener {
		public void onExitBannerClick(String url);

	}
	ExitBannerListener listener;
 
	
	/**
	 * Both the context and the listener are kept for the load methods. The listener may be null,
	 * and then image taps do nothing.
	 */
	public AdBannerView(Activity context,int mode, ExitBannerListener listener){
		super(context);
		this.mContext = context;
		this.listener = listener;		
										
										
		// Any mode other than MODE_ENDING is handled as popup mode, so the popup layout must
		// contain btn_close.
		if(mode==MODE_ENDING){ 										
			LayoutInflater.from(context).inflate(R.layout.exit_ad, this);			
		}else{ 
			LayoutInflater.from(context).inflate(R.layout.popup_ad, this);
		}		
		
		progressBar = (ProgressBar)findViewById(R.id.prog);		
		imageView = (ImageView)findViewById(R.id.image);
		
		// The image stays hidden until a load method or BannerImageTask sets a bitmap on it.
		imageView.setVisibility(View.GONE);
		// 비율 유지.. 
		// frame
		float expectImageWidth = PxFromDp(context,220);
		
		// h = w * 16 / 9
		float expectImageHeight = (expectImageWidth*16)/9; 
		
		// Example at density 2.0: 220 dp gives 440 px wide, and 440*16/9 = 782.2, which the cast
		// truncates to 782 px high.
		int finalWidth = (int) expectImageWidth;
		int finalHeight = (int) expectImageHeight; 
		
		View frame = findViewById(R.id.layout_frame);
		frame.setLayoutParams(new LinearLayout.LayoutParams(finalWidth, finalHeight));
								 
		if(mode==MODE_ENDING){ 	
			loadExitBanner();
		}else{      
			loadPopupBanner();
		}
		
		
	}
	
	/**
	 * Multiplies by the display density, so 220 dp at density 1.5 gives 330 px.
	 */
	public float PxFromDp(Context c, float dp){		
		return dp * c.getResources().getDisplayMetrics().density;
	}
	
	// exit banner 
	public void loadExitBanner(){					
		
		// The cached file is used only when the click URL is also stored. Otherwise the image is
		// fetched again from the stored image URL, even if the file exists.
		String url = (String) PrefUtil.load(mContext, "pref_str_exit_ad_url");			
		File f = new File(mContext.getCacheDir(),"exit.jpeg");
		BitmapLoader loader = BitmapLoader.getInstance(mContext);
		Bitmap bitmap = loader.getBitmap(f);
		if (bitmap != null && url!=null){						
			imageView.setImageDrawable(DrawableUtil.makeClickReactionDrawable(new BitmapDrawable(getResources(), bitmap)));							
			progressBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		} else {			
			setImage((String) PrefUtil.load(mContext, "pref_str_exit_ad_image"));						
		}		
		
		imageView.setOnClickListener(new View.OnClickListener() {										
			@Override
			public void onClick(View v) {					
				if (listener!=null) listener.onExitBannerClick(url);						
			}
		});	
	}
	
	
	// popup banner
	public void loadPopupBanner(){					
		
		// Follows the same flow as the exit banner with the popup preference keys and file, and
		// the tap still goes through onExitBannerClick.
		String url = (String) PrefUtil.load(mContext, "pref_key_str_popup_ad_url");			
		File f = new File(mContext.getCacheDir(),"popup.jpeg");
		BitmapLoader loader = BitmapLoader.getInstance(mContext);
		
		Bitmap bitmap = loader.getBitmap(f);
		if (bitmap != null && url!=null){						
			imageView.setImageDrawable(DrawableUtil.makeClickReactionDrawable(new BitmapDrawable(getResources(), bitmap)));							
			progressBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		} else {			
			setImage((String) PrefUtil.load(mContext, "pref_key_str_popup_ad_img"));						
		}				
		
		imageView.setOnClickListener(new View.OnClickListener() {										
			@Override
			public void onClick(View v) {					
				if (listener!=null) listener.onExitBannerClick(url);						
			}
		});	
		
		// Close finishes the hosting activity rather than removing this view.
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				mContext.finish();
			}
		});
	}
	
	/**
	 * Each call starts a new asynchronous download; the task shows the progress bar first and
	 * swaps in the image when it completes.
	 */
	public void setImage(String imageUrl){		
		BannerImageTask task = new BannerImageTask(this, imageUrl);
		task.execute((Void) null);
	} 
}

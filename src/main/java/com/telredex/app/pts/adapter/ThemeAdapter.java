/*
 * Binds themes into rows laid out for two columns. Each row shows a thumbnail sized from the
 * screen width, with padding mirrored between even and odd positions, a title, and a new badge
 * shown within a day of the theme's modifyDate. Tapping a thumbnail runs ThemeApplyClickListener
 * on a new thread. It downloads the theme's zip, replaces ThemeManager's theme directory with the
 * zip's files laid out flat, broadcasts an update to the lock and starts ScreenLockService's
 * preview action.
 */
package com.telredex.app.pts.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telredex.packet.pts.ThemeItem;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import demo.galmoori.datausage.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kr.mirino.phoneusage.BitmapLoader;
import kr.mirino.phoneusage.lock.ThemeManager;
import kr.mirino.phoneusage.service.ScreenLockService;

/**
 * 테마 목록에 대한 어댑터
 *
 */
public class ThemeAdapter extends BaseAdapter {
    /**
     * May be null, in which case getCount returns 0.
     */
    private ThemeItem[] mThemeList;

	/**
	 * A single Calendar is reused by every getView call for the badge date arithmetic.
	 */
	private Calendar mCalendar;
	/**
	 * Fixed at construction, so badges are judged against the time the adapter was created, not
	 * the time a row is bound.
	 */
	private Date mNow;
	Context mContext;
	private DisplayMetrics mDisplayMetrics;
	/**
	 * Outer and top padding in pixels. At density 3, 12.33dp gives 36px.
	 */
	private int mGabTop;
	/**
	 * Inner padding between the two columns in pixels. At density 3, 5.67dp gives 17px.
	 */
	private int mGabImage;
	
    public ThemeAdapter(Context context, ThemeItem[] themeList) {
    	mThemeList = themeList;
    	mContext = context;
    	mCalendar = Calendar.getInstance();
    	mNow = new Date();
    	mDisplayMetrics = mContext.getResources().getDisplayMetrics();
    	mGabTop = PxFromDp(12.33F);
    	mGabImage = PxFromDp(5.67F);
    }
    
	@Override
	public int getCount() {
		return mThemeList==null?0:mThemeList.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    /**
     * Truncates rather than rounds: at density 2, 12.33dp is 24.66 and becomes 24px.
     */
    public int PxFromDp(float n){
        return (int)(n*mContext.getResources().getDisplayMetrics().density);
    }

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
	       convertView = LayoutInflater.from(mContext).inflate(R.layout.theme_item, null);	       
	       holder = new ViewHolder();
	       holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
	       holder.title = (TextView) convertView.findViewById(R.id.thumb_text);
	       holder.themeNew = (ImageView) convertView.findViewById(R.id.img_new);

	       // Screen width minus 36dp, halved in int arithmetic. At 1080px and density 3: (1080 -
	       // 108) / 2 = 486.
	       float thumbnailwidth = (mDisplayMetrics.widthPixels - PxFromDp(36.0F))/2;

	       // The height is width / 3 × 4.86. For a width of 486 that is 787.32, which becomes
	       // 787px.
	       LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams((int) (thumbnailwidth), (int) (thumbnailwidth/3f*4.86f));

	       thumbParams.setMargins(0,0,0,0);
	       convertView.setTag(holder);

           thumbParams.setMargins(0,0,0,0);
           holder.thumb.setLayoutParams(thumbParams);
	   } else {
	       holder = (ViewHolder) convertView.getTag();
	   }
		
			
		// Set on every bind because a recycled view can change column. Even positions get outer
		// padding on the left and inner on the right, odd positions get the mirror, and the top
		// always gets mGabTop.
		if(position%2 == 0){
			convertView.setPadding(mGabTop, mGabTop, mGabImage, 0);
		}else if(position%2 == 1){
			convertView.setPadding(mGabImage, mGabTop, mGabTop, 0);
		}
		
	   final ThemeItem item = mThemeList[position];

		BitmapLoader.getInstance(mContext).displayImage(item.thumbUrl, holder.thumb);
	    // A new listener is set on each bind, so a recycled thumbnail applies the theme now shown
	    // in it.
	    holder.thumb.setOnClickListener(new ThemeApplyClickListener(this, item));
	    holder.title.setText(item.title);
		// The badge shows while modifyDate plus one day is after mNow. With a null modifyDate, it is
		// hidden.
		if(item.modifyDate!=null){
			mCalendar.setTimeInMillis(item.modifyDate);
			mCalendar.add(Calendar.DATE, 1);
	    	if(mCalendar.getTimeInMillis() > mNow.getTime()){
	    		holder.themeNew.setVisibility(View.VISIBLE);
	    	}else{
	    		holder.themeNew.setVisibility(View.GONE);
	    	}
		}else{
			holder.themeNew.setVisibility(View.GONE);
		}
		return convertView;
	}
	

	
    private class ViewHolder {
        public ImageView thumb;
        public ImageView themeNew;
        public TextView title;
    }
	

    /**
     * A theme thumbnail tap: on a new thread, downloads the theme's zip, unzips it where ThemeManager
     * reads the applied theme, tells a running lock to reload it and starts the lock's preview.
     */
    private static class ThemeApplyClickListener implements View.OnClickListener, Runnable {
        final ThemeAdapter adapter;
        final ThemeItem item;

        ThemeApplyClickListener(ThemeAdapter adapter, ThemeItem item) {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            new Thread(this).start();
        }

        @Override
        public void run() {
            // The application context is used for the file paths, the broadcast and the service
            // start.
            Context context = adapter.mContext.getApplicationContext();
            File dir = ThemeManager.getThemeDir(context);
            File zip = new File(context.getCacheDir(), "theme.zip");
            try {
                // The connection timeout is 10 seconds and the read timeout 15 seconds. The
                // download finishes before the current theme directory is deleted, so a failed
                // download leaves that theme in place.
                FileUtils.copyURLToFile(new URL(item.fileUrl), zip, 10000, 15000);
                // Deleting and recreating the directory ensures no file from the previous theme
                // remains.
                FileUtils.deleteDirectory(dir);
                dir.mkdirs();
                ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
                try {
                    ZipEntry entry;
                    while ((entry = in.getNextEntry()) != null) {
                        if (!entry.isDirectory()) {
                            // Only the last path component of each entry is kept, so all files
                            // land directly in dir, and a later entry with the same name
                            // overwrites an earlier one.
                            OutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()));
                            try {
                                IOUtils.copy(in, out);
                            } finally {
                                out.close();
                            }
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the stack trace is printed and the method returns before the
                // broadcast and the preview. The finally block still deletes the zip.
                return;
            } finally {
                zip.delete();
            }

            // setPackage limits the broadcast to receivers in this app's own package.
            context.sendBroadcast(new Intent(ScreenLockService.RECEIVER_UPDATE_CHARGE_THEME).setPackage(context.getPackageName()));
            // An explicit intent to ScreenLockService, with the preview action, starts the lock's
            // preview.
            Intent preview = new Intent(context, ScreenLockService.class);
            preview.setAction(ScreenLockService.RECEIVER_START_FROM_CHARGE_LOCK_PREVIEW);
            context.startService(preview);
        }
    }

}

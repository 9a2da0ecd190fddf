/*
 * Downloads a banner image off the UI thread for an AdBannerView and shows it there. onPreExecute
 * hides the image and shows the progress bar. The background step builds an encoded URL and loads
 * it synchronously through BitmapLoader, and onPostExecute puts the result into the banner's image
 * view.
 */
package kr.mirino.phoneusage;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import org.apache.commons.io.FilenameUtils;

import java.net.URLEncoder;

class BannerImageTask extends AsyncTask<Void, Void, Bitmap>{
	final String url;
	
	final AdBannerView banner;

	BannerImageTask(AdBannerView banner, String url) {		
		this.banner = banner;
		this.url = url;		
	}

    // Load the image in background.
    @Override
    protected Bitmap doInBackground(Void... params) {
        return loadBitmap(params);
    }

    // Once complete, show the bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {            
    	showBitmap(bitmap);
    }
    
    protected Bitmap loadBitmap(Void... params){ 
    	Bitmap bitmap = null;
		String fullImageName = null;
		try {
			// keep the path part and percent-encode only the file name
			fullImageName = FilenameUtils.getFullPath(url)
					+ URLEncoder.encode(FilenameUtils.getName(url), "utf-8").replace("+", "%20");
		} catch (Exception e) {			
			return bitmap;
		}
		
		bitmap = BitmapLoader.getInstance(banner.mContext).getBitmap(fullImageName);
		return bitmap;
    }
    
    /**
     * A null bitmap still reaches here, so the progress bar is hidden even when loading failed.
     */
    protected void showBitmap(Bitmap bitmap){
    	super.onPostExecute(bitmap);
		
		banner.imageView.setImageDrawable(DrawableUtil.makeClickReactionDrawable(new BitmapDrawable(banner.getResources(), bitmap)));
		banner.progressBar.setVisibility(View.GONE);
		banner.imageView.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	banner.imageView.setVisibility(View.GONE);
    	banner.progressBar.setVisibility(View.VISIBLE);
    }
}

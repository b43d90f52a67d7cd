/*
 * Holds one loyalty program entry for RegprogAdapter: name, address, image URL and optional
 * details, with strings starting as "" and coordinates at 0. loadImage starts ImageLoadTask with
 * the URL and image key. The task first looks in the disk cache under that key, otherwise
 * downloads the bitmap and stores it under the key. On success, onPostExecute sets listImage and
 * calls notifyDataSetChanged so the adapter redraws the row with the picture. A failed load sets
 * timeOut, and later loadImage calls then skip the download.
 */
package mobile.lms.bplus;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.ExecutionException;

import mobile.lms.bplus.istclub.DiskLruImageCache;

public class RegisteredPrograms {
	
	private String loyProgName, address, imgURL, companyCode, memberRegId, discountAmount, state, category, size, defVoucherId;
	private double latitude, longitude;
	private Bitmap listImage;
	private RegprogAdapter rpa;
	/**
	 * True after a load produced no bitmap; while true, loadImage does nothing.
	 */
	private boolean timeOut;
	private DiskLruImageCache mDiskLruCacheML;
	/**
	 * Per-instance lock guarding the check-then-put on the disk cache.
	 */
	private Object mDiskCacheLockML = new Object();	
	/**
	 * The disk cache key; it should be set with setImageKey before loadImage, because the task
	 * uses it for both lookup and storing.
	 */
	private String imageKeyML;
	
	public RegisteredPrograms(String progName, String adr, String url) {		
		loyProgName = progName;	
		address = adr;
		imgURL = url;
		
		companyCode = "";
		memberRegId = "";
		latitude = 0;
		longitude = 0;
		discountAmount = "";
		state = "";
		category = "";
		size = "";
		defVoucherId = "";
		
		listImage = null;
		timeOut = false;
		mDiskLruCacheML = null;
	}
	
	public void setLoyProgName(String name) {
		loyProgName = name;
	}
	
	public void setAddress(String adr) {
		address = adr;
	}
	
	public void setImageUrl(String url) {
		imgURL = url;
	}
	
	public void setAdapter(RegprogAdapter adapter) {
		rpa = adapter;
	}
	
	public void setCompCode(String code) {
		companyCode = code;
	}
	
	public void setMemRegId(String regId) {
		memberRegId = regId;
	}
	
	public void setLatitude(double lat) {
		latitude = lat;
	}
	
	public void setLongitude(double longt) {
		longitude = longt;
	}
	
	public void setDiscAmount(String damount) {
		discountAmount = damount;
	}
	
	public void setState(String state) {
		this.state = state;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public void setSize(String size) {
		this.size = size;
	}
	
	public void setDefVoucherId(String dvchid) {
		defVoucherId = dvchid;
	}
	
	public void setImageKey(String imgKey) {
		imageKeyML = imgKey;
	}
	
	public String getLoyProgName() {
		return loyProgName;
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getCompCode() {
		return companyCode;
	}
	
	public String getMemRegId(){
		return memberRegId;
	}
	
	public String getImageUrl() {
		return imgURL;
	}
	
	public double getLatitude(){
		return latitude;
	}
	
	public double getLongitude(){
		return longitude;
	}
	
	public String getDiscAmount(){
		return discountAmount;
	}
	
	public String getState(){
		return state;
	}
	
	public String getCategory() {
		return category;
	}
	
	public String getSize() {
		return size;
	}
	
	public String getDefVoucherId() {
		return defVoucherId;
	}
		
	public Bitmap getImage() {
		return listImage;
	}
	
	public RegprogAdapter getAdapter() {
		return rpa;
	}
	

	public String getImageKey() {
		return imageKeyML;
	}
		
	/**
	 * Keeps the adapter and cache for the task to use. It runs only for a non-empty URL with no
	 * earlier failure, and get() makes the caller wait for the background result.
	 */
	public void loadImage(RegprogAdapter rpa,DiskLruImageCache mDiskLruCache) {
		
		this.rpa = rpa;
		mDiskLruCacheML = mDiskLruCache;
		
		if(imgURL != null && !imgURL.equals("") && !timeOut) {
			
			Bitmap img = null;
			
			ImageLoadTask imgLoadAT = new ImageLoadTask();
			
			imgLoadAT.execute(imgURL, imageKeyML);			
			
			try {
				img = imgLoadAT.get();
			} catch (InterruptedException e) {

				e.printStackTrace();
			} catch (ExecutionException e) {

				e.printStackTrace();
			}
			
			// The outcome from get() decides whether future loadImage calls try again.
			if(img != null) {
				timeOut = false;
			}
			else {
				timeOut = true;
			}
		}	
	}
	
	private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {
		
		@Override
		protected void onPreExecute() {
			Log.i("ImageLoadTask", "Loading image...");
		}
		
		@Override
		protected Bitmap doInBackground(String... param) {
			Log.i("ImageLoadTask", "Attempting to load image URL: " + param[0]);
			
			Bitmap bitmap = null;
			
			//Second control for cache
	        if (mDiskLruCacheML.getBitmap(param[1]) != null) {//if there is corresponding image with the imageKey in folder go inside and change imgBitmap value
	        	bitmap = mDiskLruCacheML.getBitmap(param[1]);
	        }
			else //if there is not corresponding image in folder, go to url and add corresponding image to the folder
			{		
				try {
					// Downloads through JSONUtil; any exception is caught below and yields null.
					bitmap = JSONUtil.getBitmapFromURL(param[0]);
				
		        	//Add newImage to cache
		            if (bitmap != null) {
		                synchronized (mDiskCacheLockML) {
		                    // Re-checks inside the lock so the key is written only if it is still
		                    // absent.
		                    if (mDiskLruCacheML != null && mDiskLruCacheML.getBitmap(param[1]) == null) {		                    	
		                        mDiskLruCacheML.put(param[1], bitmap);
		                    }
		                }
		            }
				} catch (Exception e) {
					e.printStackTrace();
					bitmap = null;
				}	               
			}
			
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap ret) {			
			if(ret != null) {
				Log.i("ImageLoadTask", "Successfully loaded " + loyProgName + " image");
				// This runs on the UI thread, so updating listImage and notifying the adapter
				// redraws the row safely with the new image.
				listImage = ret;
				if(rpa != null) {
					rpa.notifyDataSetChanged();
				}	
			}
			else {
				Log.e("ImageLoadTask", "Failed to load " + loyProgName + " image");
			}			
		}	
				
	}
}

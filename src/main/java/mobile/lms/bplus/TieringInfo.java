/*
 * Shows a loyalty member's tier details: the program name and tier level come straight from the
 * launching intent and appear at once, while the remaining tier fields arrive from the server.
 * onCreate reads the member ID and server address, then runs TieringInfoAT, which posts a
 * TIERING_RQ and fills six text views from the TIERING_RP object in the reply. At the same time a
 * plain thread downloads the company image through getBitmapFromURL and hands it to the UI thread.
 * Neither background job waits for the other, so they may finish in either order.
 */
package mobile.lms.bplus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobile.lms.bplus.istclub.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TieringInfo extends BaseActivity {

	/**
	 * conLinkTI is the server address kept under conLink in CONNECTION_LINK preferences; it
	 * becomes the task's only argument, urls[0].
	 */
	private String memberID, loyProgName, tierLevel, conLinkTI;
	TextView tvProgNameTI,tvTierInfo1V,tvExtraInfo,tvTierLevelVTI,tvTierLevelV,tvStartDateV,tvEndDateV,tvTierInfo2V;
	private String compImgUrlTI;
	ImageView ivCompImageTI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiering_info);	
		
		Intent intTiering = getIntent();
		memberID = intTiering.getStringExtra("memberRegIdSF");
		compImgUrlTI = intTiering.getStringExtra("compImageUrldSF"); 
		loyProgName = intTiering.getStringExtra("strLoyProgName"); 
		tierLevel = intTiering.getStringExtra("strTierLevel"); 

		 tvProgNameTI =(TextView) findViewById(R.id.tvProgNameTI); 
		 tvTierLevelVTI =(TextView) findViewById(R.id.tvTierLevelVTI); 
		 tvTierLevelV  =(TextView) findViewById(R.id.tvTierLevelV); 
		 tvStartDateV =(TextView) findViewById(R.id.tvStartDateV); 
		 tvEndDateV =(TextView) findViewById(R.id.tvEndDateV); 
		 tvTierInfo1V=(TextView) findViewById(R.id.tvTierInfo1V);
		 tvTierInfo2V=(TextView) findViewById(R.id.tvTierInfo2V);
		 tvExtraInfo=(TextView) findViewById(R.id.tvExtraInfo);
		 ivCompImageTI  = (ImageView) findViewById(R.id.ivCompImageTI);
		 
		 tvProgNameTI.setText(loyProgName);
		 tvTierLevelVTI.setText(tierLevel);
		 
		 SharedPreferences spConLink = getSharedPreferences(
					"CONNECTION_LINK", MODE_PRIVATE);
			// When nothing is stored yet, the literal default is passed on as the address
			// unchanged.
			conLinkTI = spConLink.getString("conLink", "30");

		// The request runs off the main thread in doInBackground, and the views are filled in
		// onPostExecute back on the UI thread.
		TieringInfoAT tieringInfo = new TieringInfoAT();
		tieringInfo.execute(conLinkTI);

		// The image is fetched on its own thread because Android forbids network access on the
		// main thread.
		Thread tdimgDwnlTI = new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = getBitmapFromURL(compImgUrlTI);

				// Views may only be touched on the UI thread, so the result is posted there; a
				// null bitmap from a failed download just leaves the view empty.
				ivCompImageTI.post(new Runnable() {

					@Override
					public void run() {
						ivCompImageTI.setImageBitmap(bitmap);

					}
				});
			}
		});
		tdimgDwnlTI.start();
	}

	@Override
	public void onClick(View v) {

		// Only the ivGeriBtn back button is handled here; any other view id is ignored.
		switch (v.getId()) {
		case R.id.ivGeriBtn:
			finish();
			break;
		}
	}

	private class TieringInfoAT extends AsyncTask<String, Void, JSONObject> {
		/**
		 * The dialog belongs to this activity and stays on screen from onPreExecute until the
		 * reply arrives.
		 */
		private ProgressDialog dialog = new ProgressDialog(TieringInfo.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Lütfen bekleyin...");
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... urls) {

			JSONObject joTIERING_RQ = new JSONObject();
			RequestMsg MsgTIERING_RQ = new RequestMsg("TIERING_RQ");
			MsgTIERING_RQ.setLocalMemberId(memberID);
			joTIERING_RQ = JSONUtil.requestMsgToJSON(MsgTIERING_RQ);
			
			// A null result from POST is treated in onPostExecute as a server error.
			return JSONUtil.POST(urls[0], joTIERING_RQ);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dialog.dismiss();

			if (result != null) {

				try {
					// Each field reads TIERING_RP again, so if a key is missing the JSONException
					// stops the filling there: earlier fields keep their new text and later ones
					// stay blank.
					tvTierLevelV.setText(result.getJSONObject(
							"TIERING_RP").getString("currentTier"));
					tvStartDateV.setText(result.getJSONObject(
							"TIERING_RP").getString("startDate"));
					tvEndDateV.setText(result.getJSONObject(
							"TIERING_RP").getString("endDate"));
					tvTierInfo1V.setText(result.getJSONObject(
							"TIERING_RP").getString("rqPointsForRnw"));
					tvTierInfo2V.setText(result.getJSONObject(
							"TIERING_RP").getString("rqPointsForUpg"));
					tvExtraInfo.setText(result.getJSONObject(
							"TIERING_RP").getString("tieringInfo"));

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {

				Toast.makeText(getBaseContext(),
						"Beklenmeyen bir sunucu hatası oluştu. Lütfen tekrar deneyin.",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Opens an HTTP connection, decodes the body as an image and returns it; an IOException or
	 * undecodable data yields null.
	 */
	static Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			// Log exception
			e.printStackTrace();
		}
		return bitmap;

	}
}

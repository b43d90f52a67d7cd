/*
 * Shows an editable form with a member's profile and sends only the fields the user changed to the
 * server. onCreate fills the fields from the "memberInfo" JSON passed in the Intent, then attaches
 * one TextWatcher per text field; each watcher raises its field's change flag. The country and
 * ID-type buttons open list dialogs that set their flags in the same way. The update button packs
 * the field texts into a ProfileUpdAT task, which builds one request entry per raised flag and
 * posts it to conLink. On success the task saves the returned member info to SharedPreferences and
 * returns to Profile.
 */
package mobile.lms.bplus;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mobile.lms.bplus.adapter.ComponentAdapter;
import mobile.lms.bplus.istclub.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-field change flags are shared between the UI listeners and the background task; they start
 * false and are only ever set to true while the screen is open.
 */
public class ProfileUpdate extends BaseActivity {
	
	/**
	 * Server address and member id read from the launching Intent; they become params[0] and
	 * params[1] of the update task.
	 */
	private String conLink, globalMemberID;
	/**
	 * Parsed copy of the incoming member info; it stays an empty object if parsing fails, so every
	 * later getString on it throws and the fields keep their layout defaults.
	 */
	private JSONObject joMInfo = new JSONObject();
	private EditText etNameSurnamePU, etEmailPU, etStatePU, etCityPU, etAddressline1, etAddressline2, etAddressline3, etIDNumber;
	private EditText etBDatePU, etMobileNumPU;
	/**
	 * A flag turns true on the first edit of its field and is never cleared, so a field edited
	 * back to its old text is still sent.
	 */
	private boolean isNameChanged, isEmailChanged, isStateChanged, isCityChanged, isAL1Changed, isAL2Changed, isAL3Changed;
	private boolean isIdNumChanged, isCountryChanged, isBirthdateChanged, isMobNumChanged, isIdTypeChanged;
	/**
	 * Holds the birthdate last picked in the dialog and seeds the picker's initial year, month and
	 * day; it starts at the current time, not at the saved birthdate.
	 */
	private Calendar myCalendar = Calendar.getInstance();
	private String minfo;
	private Button btCountryListPU, btIDtype;
	private List<String> alCountryPU = new ArrayList<String>();
	private List<String> alIdType = new ArrayList<String>();
	private ComponentAdapter aaCountry;
	private ComponentAdapter aaIdType;
	private Dialog ldCountry;
	/**
	 * Decoded once in onCreate and reused as the title icon of both list dialogs.
	 */
	private Bitmap globeImg;
	private ImageButton ibProfileUpd;
	private Dialog ldIdType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_update);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// These three extras are read without null checks; a missing "memberInfo" makes the
		// JSONObject constructor fail inside the try below.
		globalMemberID = getIntent().getStringExtra("globalMemberId");
		conLink = getIntent().getStringExtra("conLink");
		minfo = getIntent().getStringExtra("memberInfo");
		
		String state = "", city = "", addressline1 = "", addressline2 = "", addressline3 = "", idType = "", idNumber = "";
		
		// Resetting the flags here, before the text is filled in below, lets the first update
		// press see only edits made by the user.
		isNameChanged = false;
		isEmailChanged = false;
		isCityChanged = false;
		isStateChanged = false;
		isMobNumChanged = false;
		isAL1Changed = false;
		isAL2Changed = false;
		isAL3Changed = false;
		isIdTypeChanged = false;
		isIdNumChanged = false;
		isCountryChanged = false;
		isBirthdateChanged = false;
		
		// A parse failure is only printed, and the screen then opens with empty fields.
		try {
			joMInfo = new JSONObject(minfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
																							
		etNameSurnamePU = (EditText) findViewById(R.id.etNameSurnamePU);
		etEmailPU = (EditText) findViewById(R.id.etEmailPU);
		etMobileNumPU = (EditText) findViewById(R.id.etMobileNumPU);
		etBDatePU = (EditText) findViewById(R.id.etBDatePU);
		etBDatePU.setOnClickListener(this);
		etStatePU = (EditText) findViewById(R.id.etStatePU);
		etCityPU = (EditText) findViewById(R.id.etCityPU);
		etAddressline1 = (EditText) findViewById(R.id.etAddressline1);
		etAddressline2 = (EditText) findViewById(R.id.etAddressline2);
		etAddressline3 = (EditText) findViewById(R.id.etAddressline3);
		etIDNumber = (EditText) findViewById(R.id.etIDNumber);
		
		btCountryListPU = (Button) findViewById(R.id.btCountryListPU);
		btCountryListPU.setOnClickListener(this);
		btIDtype = (Button) findViewById(R.id.btIDtype);
		btIDtype.setOnClickListener(this);
		
		ibProfileUpd = (ImageButton) findViewById(R.id.ibProfileUpd);
		ibProfileUpd.setOnClickListener(this);
		
		// Stores the chosen date and then rewrites the birthdate field through updateLabel, which
		// fires textWatcherBT and so marks the birthdate as changed.
		date = new DatePickerDialog.OnDateSetListener() {

		    @Override
		    public void onDateSet(DatePicker view, int year, int monthOfYear,
		            int dayOfMonth) {
		        myCalendar.set(Calendar.YEAR, year);
		        myCalendar.set(Calendar.MONTH, monthOfYear);
		        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		        updateLabel();
		    }

		};
		
		// Replaces the activity-level click listener set on this field above, so a tap opens the
		// date picker instead of reaching onClick.
		etBDatePU.setOnClickListener(new OnClickListener() {
			
		    @Override 
		    public void onClick(View v) {
		        new DatePickerDialog(ProfileUpdate.this, date, myCalendar
		                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
		                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
		    }
		});

		tvActBarTitle.setText("Profile Update");
		
		// Every key is read with getString, so the first absent key throws and skips all the keys
		// after it; the address locals then stay as "" and are written as empty text below.
		try {
			etNameSurnamePU.setText(joMInfo.getString("memberNameSurn"));
			etEmailPU.setText(joMInfo.getString("memberEmail"));
			// A value of "-" counts as "no value" here and in the checks below, so the field keeps
			// its layout hint or label instead of showing a dash.
			if(!joMInfo.getString("phoneNumber").equals("-")){
				etMobileNumPU.setText(joMInfo.getString("phoneNumber"));				
			}
			if(!joMInfo.getString("memberBirthdate").equals("-")){
				etBDatePU.setText(joMInfo.getString("memberBirthdate"));				
			}
			if(!joMInfo.getString("memberCountry").equals("-")){
				btCountryListPU.setText(joMInfo.getString("memberCountry"));
			}
			if(!joMInfo.getString("memberIdType").equals("-")){
				btIDtype.setText(joMInfo.getString("memberIdType"));
			}
			
			// These values are only copied into locals here and are written after the try, so a
			// failure on an early key still leaves the rest at "".
			state = joMInfo.getString("memberState");
			city = joMInfo.getString("memberCity");
			addressline1 = joMInfo.getString("addressLine1");
			addressline2 = joMInfo.getString("addressLine2");
			addressline3 = joMInfo.getString("addressLine3");
			idType = joMInfo.getString("memberIdType");
			idNumber = joMInfo.getString("memberIDNumber"); 
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if(!state.equals("-")){etStatePU.setText(state);}
		if(!city.equals("-")){etCityPU.setText(city);}
		if(!addressline1.equals("-")){etAddressline1.setText(addressline1);}
		if(!addressline2.equals("-")){etAddressline2.setText(addressline2);}
		if(!addressline3.equals("-")){etAddressline3.setText(addressline3);}
		// ID type is set from the same key as the check above, so it lands in the same place
		// either way.
		if(!idType.equals("-")){btIDtype.setText(idType);}
		if(!idNumber.equals("-")){etIDNumber.setText(idNumber);}
		
		// Watchers are attached only after all the setText calls above; attaching them earlier
		// would set every flag during the initial fill and send the whole profile.
		etNameSurnamePU.addTextChangedListener(textWatcherNS);
		etEmailPU.addTextChangedListener(textWatcherEM);
		etMobileNumPU.addTextChangedListener(textWatcherMB);
		etAddressline1.addTextChangedListener(textWatcherAL1);
		etAddressline2.addTextChangedListener(textWatcherAL2);
		etAddressline3.addTextChangedListener(textWatcherAL3);
		etIDNumber.addTextChangedListener(textWatcherIDN);
		etBDatePU.addTextChangedListener(textWatcherBT);
		etStatePU.addTextChangedListener(textWatcherST);
		etCityPU.addTextChangedListener(textWatcherCY);
		
		globeImg = BitmapFactory.decodeResource(getResources(), R.drawable.globe01);
		
		// Fills the country list that the country dialog's adapter shows, so the list must be
		// loaded before that button is pressed.
		JSONUtil.loadCountryList(alCountryPU);
		
	}

	/**
	 * Assigned in onCreate before the birthdate field can be tapped; the picker dialog reads it
	 * when the user taps that field.
	 */
	private DatePickerDialog.OnDateSetListener date;

	/**
	 * Formats the picked date as day-month-year. For example, a year of 1990, a zero-based month
	 * of 0 and day 5 give "05-01-1990". Locale.US keeps the digits ASCII whatever the device
	 * language is.
	 */
	private void updateLabel() { 
		String myFormat = "dd-MM-yyyy";
	    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

	    etBDatePU.setText(sdf.format(myCalendar.getTime()));
	}
	
	/**
	 * One handler serves the back view, the update button and both list buttons. The birthdate
	 * field does not come here because its own listener replaced this one.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		
		// Closes the screen without sending anything, even if fields were edited.
		case R.id.ivGeriBtn:
			finish();
			break;
			
		// The form is sent only when at least one change flag is true; otherwise the user just
		// gets a toast.
		case R.id.ibProfileUpd:
			
			if(!isNameChanged && !isEmailChanged && !isCountryChanged && !isStateChanged && 
					!isCityChanged && !isMobNumChanged && !isAL1Changed && !isAL2Changed && !isAL3Changed && 
					!isIdTypeChanged && !isIdNumChanged && !isBirthdateChanged){
				Toast.makeText(getBaseContext(), "No field is edited for update.", Toast.LENGTH_SHORT).show();
			}else{
				ProfileUpdAT profileUpdateAT = new ProfileUpdAT();
				// The array order is the index contract of doInBackground: 0 link, 1 member id, 2
				// name, 3 email, 4 mobile, 5 state, 6 city, 7 to 9 address lines, 10 ID type, 11
				// ID number, 12 country, 13 birthdate. Reordering it sends values under the wrong
				// keys.
				profileUpdateAT.execute(new String[] { conLink, globalMemberID, etNameSurnamePU.getText().toString(),
						etEmailPU.getText().toString(), etMobileNumPU.getText().toString(), 
						etStatePU.getText().toString(), etCityPU.getText().toString(),
						etAddressline1.getText().toString(), etAddressline2.getText().toString(), 
						etAddressline3.getText().toString(), btIDtype.getText().toString(),
						etIDNumber.getText().toString(), btCountryListPU.getText().toString(),
						etBDatePU.getText().toString() });
			}
			break;
			
		case R.id.btCountryListPU:
            // A new adapter and dialog are built on each press over the same country list, so the
            // list is never cleared or refilled here.
            aaCountry = new ComponentAdapter(this, R.layout.component, alCountryPU);
            
            ldCountry = new Dialog(ProfileUpdate.this);
            ldCountry.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ldCountry.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            ldCountry.setContentView(R.layout.list_dialog);
            ListView list = (ListView) ldCountry.findViewById(R.id.component_list);
            list.setAdapter(aaCountry);
            ImageView ivCountries = (ImageView) ldCountry.findViewById(R.id.dialog_title_image);
            ivCountries.setImageBitmap(globeImg);
            TextView tvCountries = (TextView) ldCountry.findViewById(R.id.dialog_title); 
            tvCountries.setText("Countries");
            
            // The chosen text is written to the button first and then read back, so the check
            // compares the item just picked.
            list.setOnItemClickListener(new OnItemClickListener(){

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                String country = alCountryPU.get(position);
	            	final Button btCountryListCNG = (Button)findViewById(R.id.btCountryListPU);
	            	btCountryListCNG.setText(country);
	           
                    // Picking the placeholder grays the button and shows the inactive arrow, but
                    // it does not set the flag. If the flag was set by an earlier pick, it stays
                    // true, and the placeholder text would then be sent as the country.
                    if(btCountryListPU.getText().toString().equals("Select Country")){
                    	btCountryListCNG.setTextColor(Color.parseColor("#808080"));
                    	btCountryListCNG.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_arrow_off, 0);
                    }else{
                    	btCountryListCNG.setTextColor(Color.WHITE);
                    	btCountryListCNG.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_arrow_on, 0);
                    	isCountryChanged = true;
                    }
                    
	                ldCountry.dismiss();
	            }
            });
            
            ldCountry.show();
            
			break;
			
		case R.id.btIDtype:
			
			// The list is cleared before it is refilled because it is a field that lives across
			// presses; without clear, each press would append the six entries again.
			alIdType.clear();
			alIdType.add("Select ID Type");
			alIdType.add("International Passport");
			alIdType.add("National ID");
			alIdType.add("Voters Card");
			alIdType.add("Driver's Licence");
			alIdType.add("Studend ID");
			
            aaIdType = new ComponentAdapter(this, R.layout.component, alIdType);
            
            ldIdType = new Dialog(ProfileUpdate.this);
            ldIdType.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ldIdType.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            ldIdType.setContentView(R.layout.list_dialog);
            ListView idList = (ListView) ldIdType.findViewById(R.id.component_list);
            idList.setAdapter(aaIdType);
            ImageView ivIdType = (ImageView) ldIdType.findViewById(R.id.dialog_title_image);
            ivIdType.setImageBitmap(globeImg);
            TextView tvIdType = (TextView) ldIdType.findViewById(R.id.dialog_title); 
            tvIdType.setText("ID Types");
            
            // Same selection rule as the country dialog: any entry except the "Select ID Type"
            // placeholder restyles the button and raises isIdTypeChanged.
            idList.setOnItemClickListener(new OnItemClickListener(){

            	@Override
            	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            		String idType = alIdType.get(position);
	            
            		final Button btIDtypeCNG = (Button)findViewById(R.id.btIDtype);
            		btIDtypeCNG.setText(idType);
           
            		// change button format and show drop down arrow after user selects an item from the dialog box
            		if(btIDtype.getText().toString().equals("Select ID Type")){
            			btIDtypeCNG.setTextColor(Color.parseColor("#808080"));
            			btIDtypeCNG.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_arrow_off, 0);
            		}else{
            			btIDtypeCNG.setTextColor(Color.WHITE);
            			btIDtypeCNG.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_arrow_on, 0);
            			// The flag is only raised here and is never lowered by a later placeholder
            			// pick.
            			isIdTypeChanged = true;
            		}
                    
            		ldIdType.dismiss();
            	}
	            
            });
            
            ldIdType.show();
            
            break;
			
		}
	}
	
	/**
	 * Runs the profile update off the UI thread. The progress dialog is shown before the request
	 * and dismissed first thing after it, and the response decides between an error toast and
	 * going back to Profile.
	 */
	private class ProfileUpdAT extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Built when the task is constructed, which happens in onClick on the UI thread, so it is
		 * tied to this activity.
		 */
		private ProgressDialog dialog = new ProgressDialog(ProfileUpdate.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Please wait...");
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			// The request has the shape
			// {"TAG":"PRFUPD_RQ","globalMemberId":id,"PRFUPD_RQ":[{"updatedValue":v,"updateKey":k},...]},
			// and the array holds one entry per raised flag.
			JSONObject joPRFUPD_RQ = new JSONObject();
			JSONArray jaPRFUPD_RQ = new JSONArray();
			
			// Create Name and Surname update if name and surname was changed
			if(isNameChanged){
				
				// Entries are added in a fixed key order: N, E, M, S, C, A1, A2, A3, IT, IN, CT,
				// BD. For example, if only the email and city were edited, the array is [{E
				// entry},{C entry}].
				JSONObject joUpdateElementN = new JSONObject();
				
				try {
					joUpdateElementN.put("updatedValue", params[2]);
					joUpdateElementN.put("updateKey", "N");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				jaPRFUPD_RQ.put(joUpdateElementN);
				
			}
			
			// Create Email update if email was changed
			if(isEmailChanged){

				JSONObject joUpdateElementE = new JSONObject();

				try {
					joUpdateElementE.put("updatedValue", params[3]);
					joUpdateElementE.put("updateKey", "E");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				jaPRFUPD_RQ.put(joUpdateElementE);

			}
			
			if(isMobNumChanged){
				
				JSONObject joUpdateElementM = new JSONObject();

				try {
					joUpdateElementM.put("updatedValue", params[4]);
					joUpdateElementM.put("updateKey", "M");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				jaPRFUPD_RQ.put(joUpdateElementM);
				
			}
				
			// Create State update if state was changed
			if(isStateChanged){

				JSONObject joUpdateElementS = new JSONObject();

				try{
					joUpdateElementS.put("updatedValue", params[5]);
					joUpdateElementS.put("updateKey", "S");
				}catch(JSONException e){
					e.printStackTrace();				
				}

				jaPRFUPD_RQ.put(joUpdateElementS);
			
			}
			
			// Create City update if city was changed
			if(isCityChanged){

				JSONObject joUpdateElementC = new JSONObject();

				try{
					joUpdateElementC.put("updatedValue", params[6]);
					joUpdateElementC.put("updateKey", "C");
				}catch(JSONException e){
					e.printStackTrace();				
				}

				jaPRFUPD_RQ.put(joUpdateElementC);
			
			}
			
			// Create Address line 1 update if address line 1 was changed
			if(isAL1Changed){

				JSONObject joUpdateElementA1 = new JSONObject();

				try{
					joUpdateElementA1.put("updatedValue", params[7]);
					joUpdateElementA1.put("updateKey", "A1");
				}catch(JSONException e){
					e.printStackTrace();				
				}

				jaPRFUPD_RQ.put(joUpdateElementA1);
			
			}
			
			
			// Create Address line 2 update if address line 2 was changed
			if(isAL2Changed){

				JSONObject joUpdateElementA2 = new JSONObject();

				try{
					joUpdateElementA2.put("updatedValue", params[8]);
					joUpdateElementA2.put("updateKey", "A2");
				}catch(JSONException e){
					e.printStackTrace();				
				}

				jaPRFUPD_RQ.put(joUpdateElementA2);
			
			}
			
			// Create Address line 3 update if address line 3 was changed
			if(isAL3Changed){

				JSONObject joUpdateElementA3 = new JSONObject();

				try{
					joUpdateElementA3.put("updatedValue", params[9]);
					joUpdateElementA3.put("updateKey", "A3");
				}catch(JSONException e){
					e.printStackTrace();				
				}

				jaPRFUPD_RQ.put(joUpdateElementA3);
			
			}
			
			if(isIdTypeChanged){

				JSONObject joUpdateElementIT = new JSONObject();

				try{
					joUpdateElementIT.put("updatedValue", params[10]);
					joUpdateElementIT.put("updateKey", "IT");
				}catch(JSONException e){
					e.printStackTrace();				
				}

				jaPRFUPD_RQ.put(joUpdateElementIT);
			
			}
			
			if(isIdNumChanged){

				JSONObject joUpdateElementIN = new JSONObject();

				try{
					joUpdateElementIN.put("updatedValue", params[11]);
					joUpdateElementIN.put("updateKey", "IN");
				}catch(JSONException e){
					e.printStackTrace();
				}

				jaPRFUPD_RQ.put(joUpdateElementIN);
			
			}
			
			if(isCountryChanged){

				JSONObject joUpdateElementCT = new JSONObject();

				try{
					joUpdateElementCT.put("updatedValue", params[12]);
					joUpdateElementCT.put("updateKey", "CT");
				}catch(JSONException e){
					e.printStackTrace();
				}

				jaPRFUPD_RQ.put(joUpdateElementCT);
			
			}
			
			if(isBirthdateChanged){

				JSONObject joUpdateElementBD = new JSONObject();

				try{
					joUpdateElementBD.put("updatedValue", params[13]);
					joUpdateElementBD.put("updateKey", "BD");
				}catch(JSONException e){
					e.printStackTrace();
				}

				jaPRFUPD_RQ.put(joUpdateElementBD);
			
			}
			
			// A failure while adding the header keys is only printed, and the request is posted
			// with whatever keys were added.
			try {
				joPRFUPD_RQ.put("TAG", "PRFUPD_RQ");
				joPRFUPD_RQ.put("globalMemberId", params[1]);
				joPRFUPD_RQ.put("PRFUPD_RQ", jaPRFUPD_RQ);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The parsed server reply, or null, is handed to onPostExecute.
			return JSONUtil.POST(params[0], joPRFUPD_RQ);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dialog.dismiss();

			// Starts empty, so a reply without a "PRFUPD_RP" array gives zero loop passes and is
			// treated as a full success.
			JSONArray jaPRFUPD_RP = new JSONArray();
			
			String tag = "";
			String minfoRPPU = "";

			// A null result shows a generic error toast; no other reply data is read in that case.
			if (result == null) {
				Toast.makeText(getBaseContext(), "An unknown error has occured. Please try again later.", Toast.LENGTH_SHORT).show();
			} else {
				
				try {
					tag = result.getString("TAG");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				// A reply with any other TAG, or with none at all, leaves tag as "" and falls
				// through silently with only the progress dialog closed.
				if (tag.equals("PRFUPD_RP")) {
					
					// responseKey starts as "OK" and changes only when an element reports a
					// processCode other than "00".
					String processCode = "", responseKey = "OK";

					try {
						jaPRFUPD_RP = result.getJSONArray("PRFUPD_RP");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					int len = jaPRFUPD_RP.length();
					// Each failing element overwrites responseKey, so the last failure in the
					// array decides the toast. For example,
					// [{"processCode":"00"},{"processCode":"05","responseKey":"E"}] ends with "E".
					// An element whose processCode cannot be read keeps the previous element's
					// code.
					for(int i = 0; i < len; i++){
						try {
							processCode = jaPRFUPD_RP.getJSONObject(i).getString("processCode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(!processCode.equals("00")){
							try {
								responseKey = jaPRFUPD_RP.getJSONObject(i).getString("responseKey");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
					// Keys match the updateKey values sent in the request. A key not listed here,
					// other than "OK", shows no toast and also skips the success branch below.
					switch(responseKey){
						case "N": Toast.makeText(getBaseContext(), "Name and Surname couldn't be updated. Please try again later.", Toast.LENGTH_SHORT).show(); break;
						case "E": Toast.makeText(getBaseContext(), "Email couldn't be updated. Please try again later.", Toast.LENGTH_SHORT).show(); break;
						case "C": Toast.makeText(getBaseContext(), "City couldn't be updated. Please try again later.", Toast.LENGTH_SHORT).show(); break;
						case "S": Toast.makeText(getBaseContext(), "State couldn't be updated. Please try again later.", Toast.LENGTH_SHORT).show(); break;
						case "M": Toast.makeText(getBaseContext(), "Mobile number couldn't be updated. Please try again later.", Toast.LENGTH_SHORT).show(); break;
						case "A1": Toast.makeText(getBaseContext(), "Address line 1 couldn't be updated. Please try again later.", Toast.LENGTH_SHORT).show(); break;
						case "A2": Toast.makeText(getBaseContext(), "Address line 2 couldn't be updated. Please try again later.", Toast.LENGTH_SHORT).show(); break;
						case "A3": Toast.makeText(getBaseContext(), "Address line 3 couldn't be updated. Please try again later.", Toast.LENGTH_SHORT).show(); break;
						case "IT": Toast.makeText(getBaseContext(), "ID type couldn't be updated. Please try again later.", Toast.LENGTH_SHORT).show(); break;
						case "IN": Toast.makeText(getBaseContext(), "ID number couldn't be updated. Please try again later.", Toast.LENGTH_SHORT).show(); break;
						case "CT": Toast.makeText(getBaseContext(), "Country couldn't be updated. Please try again later.", Toast.LENGTH_SHORT).show(); break;
						case "BD": Toast.makeText(getBaseContext(), "Birthdate couldn't be updated. Please try again later.", Toast.LENGTH_SHORT).show(); break;
					
				}
					
					// Only a reply with no failing element reaches here. The screen then stores
					// the new member info and navigates back.
					if(responseKey.equals("OK")){
					
						try {
							// If "memberInfo" is missing, an empty string is still saved below
							// under strMemberInfo.
							minfoRPPU = result.getJSONObject("memberInfo").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					    // The stored "refresh" value and the member info JSON are what Profile can
					    // read after the navigation below; commit writes them synchronously before
					    // the next activity starts.
					    SharedPreferences spMinfoPU = getSharedPreferences("MINFO_RP", Context.MODE_PRIVATE);
						SharedPreferences.Editor editorMIPU = spMinfoPU.edit();
						
						editorMIPU.putString("refresh", "yes");
						editorMIPU.putString("strMemberInfo", minfoRPPU);	
						editorMIPU.commit();
						
						Intent intProfilePU = new Intent(ProfileUpdate.this, Profile.class);
						// CLEAR_TOP reuses an existing Profile in the back stack and removes the
						// activities above it, and finish then closes this screen as well.
						intProfilePU.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intProfilePU);
						finish();
					}
					
				}
			}
		}
	}
	
	/**
	 * The watchers below all follow one pattern: onTextChanged turns the text white and
	 * afterTextChanged raises the field's flag. Each edit sets the flag, including one that
	 * restores the original text.
	 */
	private TextWatcher textWatcherNS = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
           isNameChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        	// White text marks the field as edited.
        	etNameSurnamePU.setTextColor(Color.WHITE);
        }
    };
    
 private TextWatcher textWatcherEM = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
           isEmailChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        	etEmailPU.setTextColor(Color.WHITE);
        }
    };
    
    private TextWatcher textWatcherMB = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
           isMobNumChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        	etMobileNumPU.setTextColor(Color.WHITE);
        }
    };
    
    private TextWatcher textWatcherAL1 = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
           isAL1Changed = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        	etAddressline1.setTextColor(Color.WHITE);
        }
    };
    
    private TextWatcher textWatcherAL2 = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
           isAL2Changed = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        	etAddressline2.setTextColor(Color.WHITE);
        }
    };
    
    private TextWatcher textWatcherAL3 = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
           isAL3Changed = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        	etAddressline3.setTextColor(Color.WHITE);
        }
    };
    
    private TextWatcher textWatcherIDN = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
           isIdNumChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        	etIDNumber.setTextColor(Color.WHITE);
        }
    };
    
    /**
     * Fires for the text set by updateLabel as well as for typed edits, so picking any date, even
     * the same one, raises isBirthdateChanged.
     */
    private TextWatcher textWatcherBT = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
           isBirthdateChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        	etBDatePU.setTextColor(Color.WHITE);
        }
    };
    
    /**
     * Raises isStateChanged, so params[5] is sent under key "S".
     */
    private TextWatcher textWatcherST = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
           isStateChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        	etStatePU.setTextColor(Color.WHITE);
        }
    };
    
    /**
     * Raises isCityChanged, so params[6] is sent under key "C".
     */
    private TextWatcher textWatcherCY = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
           isCityChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        	etCityPU.setTextColor(Color.WHITE);
        }
    };
}

/*
 * Shows the program's terms and conditions as fixed HTML in a WebView and returns to the
 * Enrollment screen on either button. The confirm button saves "tandcConfirmed" = "YES" in the
 * "TANDC_FLAG" preferences, then brings Enrollment forward with the extra "T". The back button
 * brings it forward with "F" and writes nothing. Both buttons finish this activity, so it does not
 * stay on the back stack.
 */
package mobile.lms.bplus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import mobile.lms.bplus.istclub.R;

public class TermsAndCons extends BaseActivity {
	
	/**
	 * ibGeriBtnTAC is declared but never looked up; the back button is matched by the id
	 * ivGeriBtn.
	 */
	ImageButton ibGeriBtnTAC, ibConfirm;
	WebView wvTermsAndCons;
	/**
	 * Holds the whole document built in onCreate.
	 */
	String termsAndCons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_terms_and_cons);
				
		ibConfirm = (ImageButton) findViewById(R.id.ibConfirm);
		// The activity itself is the listener, so onClick below receives this button's taps.
		ibConfirm.setOnClickListener(this);

		// Embedded HTML. The white font assumes a dark background behind the WebView. Ampersands
		// inside the text are written as &amp; so the parser does not read them as the start of an
		// entity.
		termsAndCons = "<html><body> <font color=\"white\"> "
				+ "<p>Northwind Soft \"Northwind Soft\" is the only authority and organizer of this program."
				+ " Perk Circle (hereinafter referred to as \"Perk Circle\") the instant discount program of Northwind Soft, is designed to award its participants (the Members),"
				+ " i.e. the most valuable customers of Northwind Soft, a wide range of special benefits in appreciation of their business.</p>"
				
				+ " <p><b>1. MEMBERSHIP </b></p>"

				+ " <p><a name=\"11\"></a> </p>"

				+ " <p><b>1.1 To become a member:</b> Membership of Perk Circle is open to all natural persons of at least two years of age who are permanently domiciled in a country in which Perk Circle is applied and permitted by law"
				+ " and they are able under the rules applicable to their personal status to become a Member of the program. Membership is not open to legal entities or other groups or associations.</p>"

				+ " <p><b>1.2 Individual Memberships</b>: Joint applications by several persons and multiple applications by the same person are not permitted.</p>"
				
				+ "<p><b>1.3 Activation of Memberships</b>: Members can freely enroll into Perk Circle and check the merchants."
				+ " However, in order to get instant discount, newly enroll members must activate their account by paying "
				+ "one of the weekly and monthly subscription fee. Otherwise, inactive members are not eligible to get instant discounts.</p>"
				
				+ "<p><strong>1.4 Dissolution, suspension, termination of membership</strong>: Members may leave the Perk Circle program at any time by submitting the appropriate written notification. "
				+ "Perk Circle may terminate the program without any reason subject to two weeks' notice.</p>"
				
				+ "<p><b>1.5 Refund of the activation fee</b>: The entire activation fee is refunded to member, if he/she proves that any of the merchant in Perk Circle doesn’t provide the promised discount amount."
				+ " Refund requests are only accepted as email sent to “refund@perkcircle.example”. Refund request emails are processed within two working days including a cross check with the relevant merchant.</p>"

				+ "<p><b> 2. Perk Circle MEMBERSHIP CARD</b></p>"
				
				+ "<p><strong>2.1</strong> <strong>Card Delivery</strong>: Perk Circle membership card is issued in the electronic format, currently no hard copy of the card is delivered to members. Members can access their soft membership card on the Profile page of their mobile account.</p>"
				
				+ "<p><strong>2.2</strong> <strong>Card Activation</strong>: An Perk Circle Membership Card is activated after paying the relevant activation fee. Only active members are eligible for instant discounts.</p>"

				+ "<p><strong>2.3</strong> <strong>Individuality of </strong><b>Perk Circle</b> <strong>card</strong>: The Perk Circle Membership Card is personal and not transferable. However, discounts are offered not only for the individual membership, but everyone accompanying the active member.</p>"

				+ "<p><strong>2.4</strong> <strong>Personal Identification Code (PIN code):</strong> PIN code enables the member to manage all online process."
				+ " You will be authorised to manage your program entitlements via our mobile app with your PIN code."
				+ " A transaction made with the correct pin code is considered as a transaction made by the member. "
				+ "Therefore, in order to prevent the misuse and for the security of the accounts the member must "
				+ "ensure that the PIN is not disclosed to unauthorized third parties. Northwind Soft can not be held liable for the misuse of the pin codes "
				+ "since the PIN code is created by the member or Miles&amp;Smiles staff and given only to the member himself /herself.</p>"

				+ "<p><strong>3. MISCELLANEOUS</strong></p>"

				+ "<p><b>3.1</b> <b>Confidentiality</b>: Northwind Soft has no right to use the member information within any context of the Discount Program and/or share it with the Program Partners. <a name=\"73\"></a>Entire member data is confidential and can not be shared with third parties.<a name=\"74\"></a> </p>"

				+ "<p><b>3.2</b> <b>Local Law</b>: In some countries, local law may impose restrictions on the general terms and conditions of the Perk Circle program. Northwind Soft is entitled to take any action required to ensure compliance with such restrictions, and may not be held liable for compensatory damages by Members as a result of such actions.</p>"

				+ "<p><strong>3.3</strong> <strong>Contravention of the General Terms and Conditions</strong>: Any misuse of the membership card or in contravention of these general terms and conditions will not be honoured.</p>"

				+ "<p><strong>3.4</strong> <strong>Northwind Soft right to entrust the program</strong>: Northwind Soft reserves the right to entrust the operation of the Perk Circle program to successor companies (in the event of corporate restructuring of their own organisations) or to a third party, and to transfer the agreements made with the program's Members to such successor companies or to a third party to that end. Members will be given reasonable notice of any such development.</p>"

				+ "<p><b>4. GOVERNING LAW, JURISDICTION </b></p>"
				
				+ "<p>The contractual relation between the Members and Northwind Soft as well as these general terms and conditions are governed by Turkish Law.<br />"
				+ "The exclusive place of jurisdiction for any claims resulting from or raised in relation with the Membership to the Miles&amp;Smiles program or in relation with these general terms and conditions shall be Istanbul Courts and Execution offices. Northwind Soft reserves, however, the right to sue at any other competent court within a jurisdiction.</p>"

				+ "</font></body></html>";


		// The HTML is loaded into this WebView from the layout.
		wvTermsAndCons = (WebView) findViewById(R.id.wvTermsAndCons);
		// Sets UTF-8 as the default, to match the charset named in loadData, for the curly quotes
		// in the text.
		wvTermsAndCons.getSettings().setDefaultTextEncodingName("utf-8");
		// The 0xFF alpha byte makes the colour fully opaque, so the white text never shows over a
		// transparent view.
		wvTermsAndCons.setBackgroundColor(0xFF2F3945);
		// A null encoding, rather than "base64", makes WebView read the string as plain text, so
		// characters such as '#' or '%' added to it may need escaping.
		wvTermsAndCons.loadData(termsAndCons,"text/html; charset=UTF-8",null);
		
		// tvActBarTitle is not declared in this class, so it comes from BaseActivity.
		tvActBarTitle.setText("Terms and Conditions");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ibConfirm:{

			// The saved flag outlasts this activity, while the intent extra only reaches the
			// screen that receives it.
			SharedPreferences spRefreshTC = getSharedPreferences("TANDC_FLAG", Context.MODE_PRIVATE);
			SharedPreferences.Editor editorTC = spRefreshTC.edit();
			editorTC.putString("tandcConfirmed", "YES");
			// commit() writes synchronously, so the flag is stored before Enrollment resumes.
			editorTC.commit();

			Intent intEnrollment = new Intent(TermsAndCons.this, Enrollment.class);
			// REORDER_TO_FRONT brings an existing Enrollment instance forward instead of stacking
			// a new one; such an instance receives the extras through onNewIntent.
			intEnrollment.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intEnrollment.putExtra("tandcConfirmed", "T");
			startActivity(intEnrollment);
			// Finishing removes this screen, so Back from Enrollment does not return here.
			finish();
			break;}

		case R.id.ivGeriBtn:{
			Intent intEnrollmentII = new Intent(TermsAndCons.this, Enrollment.class);
			intEnrollmentII.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// Declining sends "F" but leaves any earlier "YES" in the preferences unchanged.
			intEnrollmentII.putExtra("tandcConfirmed", "F");
			startActivity(intEnrollmentII);
			finish();
			break;}
		}
	}

}

/*
 * Builds tagged JSON request messages from a RequestMsg, sends JSON over HTTP and parses the
 * reply, and also offers connectivity, bitmap download and country list helpers. In the usual
 * flow, requestMsgToJSON turns the message into an object holding one entry keyed by the request
 * tag plus a "TAG" entry. That object and a url then go to POST, which returns either the parsed
 * reply or an object carrying an "error" key. Every method is static and no state is shared
 * between calls. The network methods block, so they must run off the main thread.
 */
package mobile.lms.bplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for all JSON operations
 * returns json objects with request type tag
 */
public class JSONUtil {

    /**
     * Creates requestType tagged json object
     * @param rqMessage
     * @return returns requestmessage object with proper json order {"RequestType":{"param1","param2"}, or null for an unknown tag
     */
    public static JSONObject requestMsgToJSON(RequestMsg rqMessage) {
        // Shared outer object for nearly every case. Each case puts one entry keyed by the request
        // tag and a "TAG" entry naming the same tag, then returns it. For LOGIN_RQ the result is
        // {"LOGIN_RQ":{"memberUsername":u,"memberPassword":p},"TAG":"LOGIN_RQ"}.
        JSONObject jsonRQObj = new JSONObject();

        // Switching on a String calls equals on the tag, so a null tag throws NullPointerException
        // here instead of returning null. Matching is exact and case-sensitive, so "login_rq"
        // matches no case, leaves the switch and gets null at the end.
        switch (rqMessage.getRequestTag()) {
            // Sends only the device ID. The TAG value is written as a literal, which is the same
            // string that matched this case.
            case "RNCLOGIN_RQ":{
                JSONObject joRNCLOGIN_RQ = new JSONObject();
                try {
                    // With Android's org.json, putting a null reference removes the key. A null
                    // device ID therefore gives an empty inner object, not "deviceID":null. The
                    // same holds for every put in this switch.
                    joRNCLOGIN_RQ.put("deviceID", rqMessage.getDeviceID());
                    // put returns the object it was called on, so the chained put adds "TAG" to
                    // the outer object beside the tagged entry, not inside the inner one.
                    jsonRQObj.put("RNCLOGIN_RQ", joRNCLOGIN_RQ).put("TAG", "RNCLOGIN_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    // A JSONException is only printed. Control then reaches the break and the
                    // final return null, so the caller sees the same null as for an unknown tag.
                    e.printStackTrace();
                }
                break;
            }
            // Same shape as RNCLOGIN_RQ; only the outer key and the tag differ.
            case "GETRNCSES_RQ":{
                JSONObject joGETRNCSES_RQ = new JSONObject();
                try {
                    joGETRNCSES_RQ.put("deviceID", rqMessage.getDeviceID());
                    jsonRQObj.put("GETRNCSES_RQ", joGETRNCSES_RQ).put("TAG", "GETRNCSES_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "INSQRACT_RQ":{
                JSONObject jCntINSQRACT_RQ = new JSONObject();
                try {
                    // The key is memberRegId but the value comes from getLocalMemId; several cases
                    // below use this same pairing.
                    jCntINSQRACT_RQ.put("memberRegId", rqMessage.getLocalMemId());
                    jCntINSQRACT_RQ.put("qrString", rqMessage.getQRString());
                    jCntINSQRACT_RQ.put("scanLimit", rqMessage.getScanLimit());
                    jCntINSQRACT_RQ.put("promotionCode",rqMessage.getPromoCode());
                    // accrSource is always the fixed "ADR" string and is never read from the
                    // message.
                    jCntINSQRACT_RQ.put("accrSource","ADR");
                    // TAG is read back from the message here. Because the switch already matched,
                    // it equals "INSQRACT_RQ", the same as a literal would.
                    jsonRQObj.put("INSQRACT_RQ", jCntINSQRACT_RQ).put("TAG", rqMessage.getRequestTag());
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "ISSUEDEFVCH_RQ":{
                JSONObject jcontIssueDefVch = new JSONObject();
                try{
                    jcontIssueDefVch.put("memberRegId",rqMessage.getLocalMemId());
                    jcontIssueDefVch.put("redemptionCode",rqMessage.getRedemptionCode());
                    // merchantCode is filled from getCompanyCode. The wire names and getter names
                    // differ, so check both when renaming either one.
                    jcontIssueDefVch.put("merchantCode",rqMessage.getCompanyCode());
                    jsonRQObj.put("ISSUEDEFVCH_RQ",jcontIssueDefVch)
                    .put("TAG","ISSUEDEFVCH_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "PRTDEFVCH_RQ":{
                JSONObject jcontPRTDEFVCH_RQ = new JSONObject();
                try {
                    jcontPRTDEFVCH_RQ.put("memberRegId", rqMessage.getLocalMemId());
                    jcontPRTDEFVCH_RQ.put("redemptionCode", rqMessage.getRedemptionCode());
                    jcontPRTDEFVCH_RQ.put("merchantCode", rqMessage.getCompanyCode());
                    // Same fields as ISSUEDEFVCH_RQ, plus merchantUser taken from
                    // getPartnerUsername.
                    jcontPRTDEFVCH_RQ.put("merchantUser",rqMessage.getPartnerUsername());
                    jsonRQObj.put("PRTDEFVCH_RQ", jcontPRTDEFVCH_RQ).put("TAG", "PRTDEFVCH_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "MRCRATING_RQ":{
                JSONObject jcontMRCRATING_RQ = new JSONObject();
                try {
                    jcontMRCRATING_RQ.put("merchantCode", rqMessage.getCompanyCode());
                    // This case uses the key memberId where most member-scoped cases use
                    // memberRegId, although the value still comes from getLocalMemId.
                    jcontMRCRATING_RQ.put("memberId", rqMessage.getLocalMemId());
                    jcontMRCRATING_RQ.put("rating",rqMessage.getRating());
                    jsonRQObj.put("MRCRATING_RQ", jcontMRCRATING_RQ).put("TAG", "MRCRATING_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "RDMAWD_RQ":{
                JSONObject jCntRDMAWD_RQ = new JSONObject();
                try {
                    jCntRDMAWD_RQ.put("memberRegId", rqMessage.getLocalMemId());
                    jCntRDMAWD_RQ.put("redemptionCode",rqMessage.getRedemptionCode());
                    // Uses companyCode as the key for getCompanyCode, where the voucher and rating
                    // cases above send the same getter as merchantCode.
                    jCntRDMAWD_RQ.put("companyCode",rqMessage.getCompanyCode());
                    jsonRQObj.put("RDMAWD_RQ", jCntRDMAWD_RQ).put("TAG", rqMessage.getRequestTag());
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "MRCLIST_RQ": {
                JSONObject jsonContentMM = new JSONObject();
                try {
                    // Identified by the global member id. MINFO_RQ, CPREG_RQ, CHANGEPASS_RQ and
                    // PRFUPD_RQ read the same getter.
                    jsonContentMM.put("globalMemberId", rqMessage.getGlobalMemId());
                    jsonRQObj.put("MRCLIST_RQ", jsonContentMM).put("TAG", "MRCLIST_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "PRTRSTPASS_RQ":{
                JSONObject jCntPRTRSTPASS_RQ = new JSONObject();
                try {
                    // The partner email goes out as partnerEmail but is read from getMemberEmail,
                    // the same getter that RSTPASS_RQ sends as memberEmail.
                    jCntPRTRSTPASS_RQ.put("partnerEmail", rqMessage.getMemberEmail());
                    jsonRQObj.put("PRTRSTPASS_RQ", jCntPRTRSTPASS_RQ).put("TAG", rqMessage.getRequestTag());
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "VCHINFO_RQ":{
                JSONObject jCntVCHINFO_RQ = new JSONObject();
                try{
                    // VCHINFO_RQ, RFNDINFO_RQ and CANCVCH_RQ each send only voucherId and differ
                    // only in the outer key and the tag.
                    jCntVCHINFO_RQ.put("voucherId",rqMessage.getVoucherId());
                    jsonRQObj.put("VCHINFO_RQ",jCntVCHINFO_RQ).put("TAG",rqMessage.getRequestTag());
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "QRCHECK_RQ":{
                JSONObject jCntQRCHECK_RQ = new JSONObject();
                try{
                    // Sends only the QR string. INSQRACT_RQ sends the same string together with
                    // member, scan limit and promotion fields.
                    jCntQRCHECK_RQ.put("qrString",rqMessage.getQRString());
                    jsonRQObj.put("QRCHECK_RQ",jCntQRCHECK_RQ).put("TAG",rqMessage.getRequestTag());
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "RDMLIST_RQ":{
                JSONObject jCntRDMLIST_RQ = new JSONObject();
                try{
                    jCntRDMLIST_RQ.put("companyCode",rqMessage.getCompanyCode());
                    // awardPtsBln carries getAwardPointsBalance alongside the company code.
                    jCntRDMLIST_RQ.put("awardPtsBln",rqMessage.getAwardPointsBalance());
                    jsonRQObj.put("RDMLIST_RQ",jCntRDMLIST_RQ).put("TAG",rqMessage.getRequestTag());
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "LOYPROGINFO_RQ":{
                JSONObject jCntLOYPROGINFO_RQ = new JSONObject();
                try{
                    // Only the company code is sent.
                    jCntLOYPROGINFO_RQ.put("companyCode",rqMessage.getCompanyCode());
                    jsonRQObj.put("LOYPROGINFO_RQ",jCntLOYPROGINFO_RQ).put("TAG",rqMessage.getRequestTag());
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "RFNDINFO_RQ":{
                JSONObject jCntRFNDINFO_RQ = new JSONObject();
                try{
                    jCntRFNDINFO_RQ.put("voucherId",rqMessage.getVoucherId());
                    jsonRQObj.put("RFNDINFO_RQ",jCntRFNDINFO_RQ).put("TAG",rqMessage.getRequestTag());
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "CANCVCH_RQ":{
                JSONObject jCntCANCVCH_RQ = new JSONObject();
                try{
                    jCntCANCVCH_RQ.put("voucherId",rqMessage.getVoucherId());
                    jsonRQObj.put("CANCVCH_RQ",jCntCANCVCH_RQ).put("TAG",rqMessage.getRequestTag());
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "CHNGPRTPASS_RQ":{
                JSONObject jcontCHNGPRTPASS_RQ = new JSONObject();
                try {
                    // Partner accounts are identified by username here, not by a member id.
                    jcontCHNGPRTPASS_RQ.put("partnerUsername", rqMessage.getPartnerUsername());
                    jcontCHNGPRTPASS_RQ.put("oldPassword", rqMessage.getOldPass());
                    // The new password is read from getMemberPass, the same getter the login cases
                    // use, and the old one from getOldPass. A caller must therefore put the new
                    // value where getMemberPass reads it.
                    jcontCHNGPRTPASS_RQ.put("newPassword", rqMessage.getMemberPass());
                    jsonRQObj.put("CHNGPRTPASS_RQ", jcontCHNGPRTPASS_RQ).put("TAG", "CHNGPRTPASS_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "PRTPRFUPD_RQ":{
                // This case has a different shape. The tagged value is a one-element array, and
                // partnerUsername sits beside it at the top level, not inside it. The result is
                // {"PRTPRFUPD_RQ":[{"prtUpdateKey":"P","prtUpdatedValue":pass}],"partnerUsername":u,"TAG":"PRTPRFUPD_RQ"}.
                JSONObject jaElement = new JSONObject();
                JSONArray jaPRTPRFUPD_RQ = new JSONArray();
                try {
                    // The update key is always the fixed "P" and the value always comes from
                    // getMemberPass; no other update key is built in this method.
                    jaElement.put("prtUpdateKey", "P");
                    jaElement.put("prtUpdatedValue", rqMessage.getMemberPass());
                    // put(0, ...) on an empty JSONArray sets index 0 and gives exactly one
                    // element. A higher index would pad the earlier slots with nulls.
                    jaPRTPRFUPD_RQ.put(0, jaElement);
                    jsonRQObj.put("PRTPRFUPD_RQ", jaPRTPRFUPD_RQ);
                    jsonRQObj.put("partnerUsername",rqMessage.getPartnerUsername());
                    jsonRQObj.put("TAG",rqMessage.getRequestTag());
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "SAVEPAYMENT_RQ": {
                // Eleven fields in one flat inner object. memberNameSurname and memberCountry
                // reuse the getters that ENROLLMENT_RQ sends as memberNameSurn and memberCountry.
                JSONObject jsonContentSP = new JSONObject();
                try {
                    jsonContentSP.put("currCode", rqMessage.getCurrCode());
                    jsonContentSP.put("amount", rqMessage.getAmount());
                    jsonContentSP.put("orderId", rqMessage.getOrderId());
                    jsonContentSP.put("productName", rqMessage.getProductName());
                    jsonContentSP.put("memberEmail", rqMessage.getMemberEmail());
                    jsonContentSP.put("transactionReference", rqMessage.getTransactionReference());
                    jsonContentSP.put("promotionCode", rqMessage.getPromoCode());
                    jsonContentSP.put("productCode", rqMessage.getProductCode());
                    jsonContentSP.put("memberNameSurname", rqMessage.getNameSurname());
                    jsonContentSP.put("memberCountry", rqMessage.getCountry());
                    jsonContentSP.put("roomNumber", rqMessage.getRoomNumber());
                    jsonRQObj.put("SAVEPAYMENT_RQ", jsonContentSP).put("TAG", "SAVEPAYMENT_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "ORDERDATA_RQ": {
                JSONObject jsonContentOD = new JSONObject();
                try {
                    // A subset of the SAVEPAYMENT_RQ fields: email, product code and promotion
                    // code.
                    jsonContentOD.put("memberEmail", rqMessage.getMemberEmail());
                    jsonContentOD.put("productCode", rqMessage.getProductCode());
                    jsonContentOD.put("promotionCode", rqMessage.getPromoCode());
                    jsonRQObj.put("ORDERDATA_RQ", jsonContentOD).put("TAG", "ORDERDATA_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "MRCINFO_RQ": {
                JSONObject jsonContentLPR = new JSONObject();
                try {
                    // merchantCode again carries getCompanyCode.
                    jsonContentLPR.put("merchantCode", rqMessage.getCompanyCode());
                    jsonRQObj.put("MRCINFO_RQ", jsonContentLPR).put("TAG", "MRCINFO_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "MINFO_RQ": {
                JSONObject jsonContentPI = new JSONObject();
                try {
                    // Sends only the global member id, like MRCLIST_RQ.
                    jsonContentPI.put("globalMemberId", rqMessage.getGlobalMemId());
                    jsonRQObj.put("MINFO_RQ", jsonContentPI).put("TAG", "MINFO_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "CPREG_RQ": {
                JSONObject jsonCntCPREG_RQ = new JSONObject();
                try {
                    jsonCntCPREG_RQ.put("companyCode",rqMessage.getCompanyCode());
                    jsonCntCPREG_RQ.put("globalMemberId", rqMessage.getGlobalMemId());
                    // referringMember is filled from getMemberId, not from the global or local
                    // member-id getters used elsewhere in this method.
                    jsonCntCPREG_RQ.put("referringMember", rqMessage.getMemberId());
                    jsonRQObj.put("CPREG_RQ", jsonCntCPREG_RQ).put("TAG", "CPREG_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "ACTLOG_RQ": {
                JSONObject jsonCntACTLOG_RQ = new JSONObject();
                try {
                    // ACTLOG_RQ, SUMTAB_RQ, PROMOLOG_RQ, PTSEXP_RQ and TIERING_RQ each send only
                    // memberRegId from getLocalMemId and differ only in the outer key and the tag.
                    jsonCntACTLOG_RQ.put("memberRegId",rqMessage.getLocalMemId());
                    jsonRQObj.put("ACTLOG_RQ", jsonCntACTLOG_RQ).put("TAG", "ACTLOG_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "SUMTAB_RQ": {
                JSONObject jsonCntSUMTAB_RQ = new JSONObject();
                try {
                    jsonCntSUMTAB_RQ.put("memberRegId",rqMessage.getLocalMemId());
                    jsonRQObj.put("SUMTAB_RQ", jsonCntSUMTAB_RQ).put("TAG", "SUMTAB_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "PROMOLOG_RQ": {
                JSONObject jsonCntPROMOLOG_RQ = new JSONObject();
                try {
                    jsonCntPROMOLOG_RQ.put("memberRegId",rqMessage.getLocalMemId());
                    jsonRQObj.put("PROMOLOG_RQ", jsonCntPROMOLOG_RQ).put("TAG", "PROMOLOG_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "PTSEXP_RQ": {
                JSONObject jsonCntPTSEXP_RQ = new JSONObject();
                try {
                    jsonCntPTSEXP_RQ.put("memberRegId",rqMessage.getLocalMemId());
                    jsonRQObj.put("PTSEXP_RQ", jsonCntPTSEXP_RQ).put("TAG", "PTSEXP_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "TIERING_RQ": {
                JSONObject jsonCntTIERING_RQ = new JSONObject();
                try {
                    jsonCntTIERING_RQ.put("memberRegId",rqMessage.getLocalMemId());
                    jsonRQObj.put("TIERING_RQ", jsonCntTIERING_RQ).put("TAG", "TIERING_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "CPNINS_RQ": {
                JSONObject jsonCntCPNINS_RQ = new JSONObject();
                try {
                    // Sends member, coupon, company and promotion codes in one inner object.
                    jsonCntCPNINS_RQ.put("memberRegId",rqMessage.getLocalMemId());
                    jsonCntCPNINS_RQ.put("couponCode",rqMessage.getCouponCode());
                    jsonCntCPNINS_RQ.put("companyCode",rqMessage.getCompanyCode());
                    jsonCntCPNINS_RQ.put("promotionCode",rqMessage.getPromoCode());
                    jsonRQObj.put("CPNINS_RQ", jsonCntCPNINS_RQ).put("TAG", "CPNINS_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "GETMEMCARD_RQ": {
                JSONObject jsonContentGMC = new JSONObject();
                try {
                    // localMemberId is filled from getMemberId here, while FREETRIAL_RQ below
                    // fills the same key from getLocalMemId.
                    jsonContentGMC.put("localMemberId", rqMessage.getMemberId());
                    jsonRQObj.put("GETMEMCARD_RQ", jsonContentGMC).put("TAG", "GETMEMCARD_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "FREETRIAL_RQ": {
                JSONObject joFREETRIAL_RQ = new JSONObject();
                try {
                    joFREETRIAL_RQ.put("localMemberId", rqMessage.getLocalMemId());
                    // Pairs the local member id with the member card id.
                    joFREETRIAL_RQ.put("memberCardId", rqMessage.getMemberCardId());
                    jsonRQObj.put("FREETRIAL_RQ", joFREETRIAL_RQ).put("TAG", "FREETRIAL_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "FBBON_RQ": {
                JSONObject jcFBBonus = new JSONObject();
                try {
                    // memberRegId and companyCode, the same pair of getters as the member-scoped
                    // cases above.
                    jcFBBonus.put("memberRegId", rqMessage.getLocalMemId());
                    jcFBBonus.put("companyCode", rqMessage.getCompanyCode());
                    jsonRQObj.put("FBBON_RQ", jcFBBonus).put("TAG", "FBBON_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "FBLOGIN_RQ": {
                JSONObject jCntFBLOGIN_RQ = new JSONObject();
                try {
                    // Sends only the Facebook id. The TAG value is read back from the message and
                    // equals "FBLOGIN_RQ".
                    jCntFBLOGIN_RQ.put("facebookId", rqMessage.getFacebookId());
                    jsonRQObj.put("FBLOGIN_RQ", jCntFBLOGIN_RQ).put("TAG",rqMessage.getRequestTag());
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "PRTLOGIN_RQ":{
                JSONObject jCntPRTLOGIN_RQ = new JSONObject();
                try {
                    // Partner login reuses the member username and password getters; only the JSON
                    // keys name it a partner.
                    jCntPRTLOGIN_RQ.put("partnerUsername", rqMessage.getMemberUN());
                    jCntPRTLOGIN_RQ.put("partnerPassword", rqMessage.getMemberPass());
                    jsonRQObj.put("PRTLOGIN_RQ", jCntPRTLOGIN_RQ).put("TAG",rqMessage.getRequestTag());
                    return jsonRQObj;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case "LOGIN_RQ": {
                JSONObject jsonContent = new JSONObject();
                try {
                    // Member login keys are memberUsername and memberPassword, in contrast to the
                    // partner keys in PRTLOGIN_RQ.
                    jsonContent.put("memberUsername", rqMessage.getMemberUN());
                    jsonContent.put("memberPassword", rqMessage.getMemberPass());
                    jsonRQObj.put("LOGIN_RQ", jsonContent).put("TAG", "LOGIN_RQ");
                    return jsonRQObj;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case "ENROLLMENT_RQ": {
                // Builds its own outer object and then assigns it to jsonRQObj. The returned shape
                // is the same as in the other cases.
                JSONObject joENROLLMENT_RQ = new JSONObject();
                JSONObject jCntENROLLMENT_RQ = new JSONObject();

                try {
                    jCntENROLLMENT_RQ.put("memberEmail", rqMessage.getMemberEmail());
                    jCntENROLLMENT_RQ.put("memberGender", rqMessage.getMemberGender());
                    jCntENROLLMENT_RQ.put("memberPassword", rqMessage.getMemberPass());
                    jCntENROLLMENT_RQ.put("memberNameSurn", rqMessage.getNameSurname());
                    jCntENROLLMENT_RQ.put("memberCountry", rqMessage.getCountry());
                    // memberEnrollmentSrc is filled from getChannel.
                    jCntENROLLMENT_RQ.put("memberEnrollmentSrc",rqMessage.getChannel());
                    jCntENROLLMENT_RQ.put("facebookId",rqMessage.getFacebookId());
                    // facebookToken is always the fixed "NA", whatever the message holds. The
                    // Facebook id is sent as it stands, and a null id drops that key.
                    jCntENROLLMENT_RQ.put("facebookToken","NA");
                    // The session id travels inside the enrollment body, not as a separate header.
                    jCntENROLLMENT_RQ.put("sessionID",rqMessage.getSessionID());
                    joENROLLMENT_RQ.put("ENROLLMENT_RQ", jCntENROLLMENT_RQ);
                    joENROLLMENT_RQ.put("TAG","ENROLLMENT_RQ");
                    jsonRQObj = joENROLLMENT_RQ;
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "RSTPASS_RQ": {
                JSONObject jCntRSTPASS_RQ = new JSONObject();
                try {
                    // The member reset sends memberEmail from the same getter that PRTRSTPASS_RQ
                    // sends as partnerEmail.
                    jCntRSTPASS_RQ.put("memberEmail", rqMessage.getMemberEmail());
                    jsonRQObj.put("RSTPASS_RQ", jCntRSTPASS_RQ).put("TAG", rqMessage.getRequestTag());
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "CHANGEPASS_RQ": {
                JSONObject jcontCHANGEPASS_RQ = new JSONObject();
                try {
                    // The member version of CHNGPRTPASS_RQ, identified by global id instead of
                    // partner username, with the same old/new password getters.
                    jcontCHANGEPASS_RQ.put("globalMemberId", rqMessage.getGlobalMemId());
                    jcontCHANGEPASS_RQ.put("oldPassword", rqMessage.getOldPass());
                    jcontCHANGEPASS_RQ.put("newPassword", rqMessage.getMemberPass());
                    jsonRQObj.put("CHANGEPASS_RQ", jcontCHANGEPASS_RQ).put("TAG", "CHANGEPASS_RQ");
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "PRFUPD_RQ":{
                // The member counterpart of PRTPRFUPD_RQ. It has the same one-element array shape,
                // but uses the keys updateKey and updatedValue, with globalMemberId at the top
                // level.
                JSONObject jaElementM = new JSONObject();
                JSONArray jaPRFUPD_RQ = new JSONArray();
                try {
                    jaElementM.put("updateKey", "P");
                    jaElementM.put("updatedValue", rqMessage.getMemberPass());
                    jaPRFUPD_RQ.put(0, jaElementM);
                    jsonRQObj.put("PRFUPD_RQ", jaPRFUPD_RQ);
                    jsonRQObj.put("globalMemberId",rqMessage.getGlobalMemId());
                    jsonRQObj.put("TAG", rqMessage.getRequestTag());
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "USEVCH_RQ":{
                JSONObject jCntUSEVCH_RQ = new JSONObject();
                try {
                    jCntUSEVCH_RQ.put("voucherId",rqMessage.getVoucherId());
                    // partnerCompany and partnerUsername come from their own getters, unlike the
                    // merchant cases that reuse getCompanyCode.
                    jCntUSEVCH_RQ.put("partnerCompany",rqMessage.getPartnerCompany());
                    jCntUSEVCH_RQ.put("partnerUsername",rqMessage.getPartnerUsername());
                    jsonRQObj.put("USEVCH_RQ",jCntUSEVCH_RQ).put("TAG",rqMessage.getRequestTag());
                    return jsonRQObj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // Reached for any tag without a case and for any case whose put threw. Callers must check
        // for null before sending the result.
        return null;
    }

    /**
     * Posts the json object to the url and parses the response as a json object
     */
    public static JSONObject POST(String url, JSONObject jsonObject) {

        // Starts empty so that every path returns a non-null object. A failed call has the error key
        // set below.
        JSONObject jsonContent = new JSONObject();
        // This is a blocking network call. On the main thread Android throws, and that exception
        // also ends in the catch below, so the caller sees only the error object.
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Both limits are in milliseconds. Opening the connection may take 15 s, and each wait
            // for data may stall up to 15 s before a timeout exception sends control to the catch.
            int timeoutConnection = 15000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 15000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // A new client is created for every call, so no connection or cookie state carries
            // over between requests.
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(url);

            // Serializes the whole object, including the "TAG" entry added by requestMsgToJSON,
            // and sends it as UTF-8 bytes.
            String json = jsonObject.toString();
            StringEntity se = new StringEntity(json, "UTF-8");
            httpPost.setEntity(se);
            // The status code is never checked. An error response with a JSON body is parsed and
            // returned like a normal reply.
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // Receive response as inputStream
            InputStream inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if (inputStream != null) {
                // Line breaks in the body are dropped. For JSON that is harmless, since raw line
                // breaks there are only whitespace.
                String result = convertInputStreamToString(inputStream);
                // PARSE JSON DATA
                try {
                    // The reply must be a JSON object. A top-level array or non-JSON text throws
                    // here, and the method returns the empty object without an error key. An empty
                    // result and an error result are therefore two separate failure signals.
                    jsonContent = new JSONObject(result);
                } catch (JSONException e) {
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                }

            } else
                jsonContent.put("error", "Talep ba\u015far\u0131s\u0131z");

        } catch (Exception e) {
            // Any exception from building, sending or reading ends up here, including a null
            // jsonObject. The method then returns the object with the error key.
            Log.d("InputStream", String.valueOf(e));
            try {
                // put fails only for a null key or a non-finite number. Neither can occur with
                // this constant pair, so ignoring the exception loses nothing.
                jsonContent.put("error", "Talep ba\u015far\u0131s\u0131z");
            } catch (JSONException ignored) {
            }
        }

        return jsonContent;
    }

    /**
     * Posts a fixed payment form to the url
     * @param url needed to post payload
     * @return the response body and the request uri
     */
    public static List<String> PostHTMLForm(String url) {
        // Stays empty unless the response status is 200, so the first list entry is "" for every
        // other status and for a failed post.
        StringBuffer stringBuffer = new StringBuffer("");
        // Always gets exactly two entries: index 0 holds the body text and index 1 the target URI.
        List<String> result = new ArrayList<String>();
        // Default client with no timeouts set here, unlike POST.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // All form fields and values are fixed constants. The url is the only input, so every call
        // posts the same form.
        params.add(new BasicNameValuePair("mercId", "00037"));
        params.add(new BasicNameValuePair("currCode", "566"));
        params.add(new BasicNameValuePair("amt", "50"));
        params.add(new BasicNameValuePair("orderId", "16016042AB"));
        params.add(new BasicNameValuePair("prod", "Montly Membership Fee"));
        params.add(new BasicNameValuePair("email", "test@test.com"));

        UrlEncodedFormEntity ent = null;
        try {
            // Java guarantees UTF-8 support, so this catch does not run in practice.
            ent = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpPost.setEntity(ent);
        HttpResponse httpResponse = null;
        try {
            // Protocol and I/O failures are printed and leave httpResponse null, which the branch
            // below turns into an empty body.
            httpResponse = httpclient.execute(httpPost);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (httpResponse == null) {
            // The post failed: the body stays empty.
        } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY || httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
            // On a 301 or 302 nothing is appended. The caller gets an empty body together with the
            // original request URI.
            httpResponse.getLastHeader("location");
        } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

            BufferedReader bufferedReader;
            try {
                // Decodes with the platform default charset, not the UTF-8 named for the request
                // form.
                bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

                String line = null;
                // Every line, the last included, gets the system separator appended. A body
                // "a\r\nb" becomes "a\nb\n" on Android, whose separator is "\n".
                String LineSeparator = System.getProperty("line.separator");
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line + LineSeparator);
                }
                bufferedReader.close();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
        // Any status other than 200, 301 or 302 also arrives here with an empty body.
        result.add(stringBuffer.toString());
        // getURI is the URI built from the url argument, so this entry is the posted address,
        // never a redirect target.
        result.add(httpPost.getURI().toString());
        return result;
    }

    /**
     * @param c
     * @return true if connected, false otherwise.
     */
    public static boolean isConnected(Context c) {
        // c must be non-null because getSystemService is called on it directly. The app also needs
        // the network-state permission, or this query throws SecurityException.
        ConnectivityManager connMgr = (ConnectivityManager)
                c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, for example in airplane
        // mode, which is why the null check comes first.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A network that exists but is still connecting gives false. True reports only the link
        // state; it does not show that a server is reachable.
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    // convert InputStream to String
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // Uses the platform default charset, which is UTF-8 on Android, so replies are read
        // correctly only when the server answers in UTF-8.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        // readLine strips each terminator and nothing is put back, so "{\n\"a\":1\n}" becomes
        // "{\"a\":1}".
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        // Closes the caller's stream, so it cannot be read again. An IOException from readLine
        // skips this close and propagates to the catch in POST.
        inputStream.close();
        return result;

    }

    /**
     * Download image from url
     *
     * @param src
     * @return the decoded bitmap, or null on failure
     */
    public static Bitmap getBitmapFromURL(String src) {
        // Stays null on any failure. It is also null when the bytes are not an image that
        // BitmapFactory can decode, because decodeStream returns null then.
        Bitmap bitmap = null;
        // A malformed src throws MalformedURLException, which is an IOException, so it also ends
        // in the second catch and yields null.
        try {

            //Create a new URL object
            URL url = new URL(src);

            //Create a new HTTP URL connection
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            //set the timeout to 2 seconds
            connection.setConnectTimeout(2000);

            //Connect
            connection.setDoInput(true);
            // Only the connect phase has the 2 s limit. No read timeout is set here, so a server
            // that accepts but sends slowly keeps this call waiting.
            connection.connect();

            //Create a new InputStream
            InputStream input = connection.getInputStream();

            //decode
            bitmap = BitmapFactory.decodeStream(input);
            // A status of 400 or above makes getInputStream throw an IOException before this
            // point, so error bodies are never decoded.
            input.close();
            connection.disconnect();

        } catch (SocketTimeoutException e) {
        } catch (IOException e) {
            // SocketTimeoutException is an IOException too. The earlier catch takes timeouts first
            // and drops them silently, while other I/O errors are printed. Both paths return null.
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Appends without clearing, so calling it twice on the same list gives every entry twice. The
     * list must be non-null and must accept add, or it throws.
     */
    public static void loadCountryList(List<String> alCountryList){
        // Index 0 is a prompt entry, not a country. Code that treats a selected position as a
        // country must exclude position 0.
        alCountryList.add("Select Country");
        // Turkey sits at index 1, ahead of the alphabetical run that starts with Afghanistan, and
        // does not appear again in its alphabetical slot.
        alCountryList.add("Turkey");
        alCountryList.add("Afghanistan");
        alCountryList.add("Albania");
        alCountryList.add("Algeria");
        alCountryList.add("Andorra");
        alCountryList.add("Angola");
        alCountryList.add("Antigua & Deps");
        alCountryList.add("Argentina");
        alCountryList.add("Armenia");
        alCountryList.add("Australia");
        alCountryList.add("Austria");
        alCountryList.add("Azerbaijan");
        alCountryList.add("Bahamas");
        alCountryList.add("Bahrain");
        alCountryList.add("Bangladesh");
        alCountryList.add("Barbados");
        alCountryList.add("Belarus");
        alCountryList.add("Belgium");
        alCountryList.add("Belize");
        alCountryList.add("Benin");
        alCountryList.add("Bhutan");
        alCountryList.add("Bolivia");
        alCountryList.add("Bosnia Herzegovina");
        alCountryList.add("Botswana");
        alCountryList.add("Brazil");
        alCountryList.add("Brunei");
        alCountryList.add("Bulgaria");
        alCountryList.add("Burkina");
        alCountryList.add("Burundi");
        alCountryList.add("Cambodia");
        alCountryList.add("Cameroon");
        alCountryList.add("Canada");
        alCountryList.add("Cape Verde");
        alCountryList.add("Central African Rep");
        alCountryList.add("Chad");
        alCountryList.add("Chile");
        alCountryList.add("China");
        alCountryList.add("Colombia");
        alCountryList.add("Comoros");
        alCountryList.add("Congo");
        alCountryList.add("Congo {Democratic Rep}");
        alCountryList.add("Costa Rica");
        alCountryList.add("Croatia");
        alCountryList.add("Cuba");
        alCountryList.add("Cyprus");
        alCountryList.add("Czech Republic");
        alCountryList.add("Denmark");
        alCountryList.add("Djibouti");
        alCountryList.add("Dominica");
        alCountryList.add("Dominican Republic");
        alCountryList.add("East Timor");
        alCountryList.add("Ecuador");
        alCountryList.add("Egypt");
        alCountryList.add("El Salvador");
        alCountryList.add("Equatorial Guinea");
        alCountryList.add("Eritrea");
        alCountryList.add("Estonia");
        alCountryList.add("Ethiopia");
        alCountryList.add("Fiji");
        alCountryList.add("Finland");
        alCountryList.add("France");
        alCountryList.add("Gabon");
        alCountryList.add("Gambia");
        alCountryList.add("Georgia");
        alCountryList.add("Germany");
        alCountryList.add("Ghana");
        alCountryList.add("Greece");
        alCountryList.add("Grenada");
        alCountryList.add("Guatemala");
        alCountryList.add("Guinea");
        alCountryList.add("Guinea-Bissau");
        alCountryList.add("Guyana");
        alCountryList.add("Haiti");
        alCountryList.add("Honduras");
        alCountryList.add("Hungary");
        alCountryList.add("Iceland");
        alCountryList.add("India");
        alCountryList.add("Indonesia");
        alCountryList.add("Iran");
        alCountryList.add("Iraq");
        alCountryList.add("Ireland {Republic}");
        alCountryList.add("Israel");
        alCountryList.add("Italy");
        alCountryList.add("Ivory Coast");
        alCountryList.add("Jamaica");
        alCountryList.add("Japan");
        alCountryList.add("Jordan");
        alCountryList.add("Kazakhstan");
        alCountryList.add("Kenya");
        alCountryList.add("Kiribati");
        alCountryList.add("Korea North");
        alCountryList.add("Korea South");
        alCountryList.add("Kosovo");
        alCountryList.add("Kuwait");
        alCountryList.add("Kyrgyzstan");
        alCountryList.add("Laos");
        alCountryList.add("Latvia");
        alCountryList.add("Lebanon");
        alCountryList.add("Lesotho");
        alCountryList.add("Liberia");
        alCountryList.add("Libya");
        alCountryList.add("Liechtenstein");
        alCountryList.add("Lithuania");
        alCountryList.add("Luxembourg");
        alCountryList.add("Macedonia");
        alCountryList.add("Madagascar");
        alCountryList.add("Malawi");
        alCountryList.add("Malaysia");
        alCountryList.add("Maldives");
        alCountryList.add("Mali");
        alCountryList.add("Malta");
        alCountryList.add("Marshall Islands");
        alCountryList.add("Mauritania");
        alCountryList.add("Mauritius");
        alCountryList.add("Mexico");
        alCountryList.add("Micronesia");
        alCountryList.add("Moldova");
        alCountryList.add("Monaco");
        alCountryList.add("Mongolia");
        alCountryList.add("Montenegro");
        alCountryList.add("Morocco");
        alCountryList.add("Mozambique");
        alCountryList.add("Myanmar, {Burma}");
        alCountryList.add("Namibia");
        alCountryList.add("Nauru");
        alCountryList.add("Nepal");
        alCountryList.add("Netherlands");
        alCountryList.add("New Zealand");
        alCountryList.add("Nicaragua");
        alCountryList.add("Niger");
        alCountryList.add("Nigeria");
        alCountryList.add("Norway");
        alCountryList.add("Oman");
        alCountryList.add("Pakistan");
        alCountryList.add("Palau");
        alCountryList.add("Panama");
        alCountryList.add("Papua New Guinea");
        alCountryList.add("Paraguay");
        alCountryList.add("Peru");
        alCountryList.add("Philippines");
        alCountryList.add("Poland");
        alCountryList.add("Portugal");
        alCountryList.add("Qatar");
        alCountryList.add("Romania");
        alCountryList.add("Russian Federation");
        alCountryList.add("Rwanda");
        // The run is alphabetical except for the St and Saint entries, which keep their written
        // spelling and so break strict letter order.
        alCountryList.add("St Kitts & Nevis");
        alCountryList.add("St Lucia");
        alCountryList.add("Saint Vincent & the Grenadines");
        alCountryList.add("Samoa");
        alCountryList.add("San Marino");
        alCountryList.add("Sao Tome & Principe");
        alCountryList.add("Saudi Arabia");
        alCountryList.add("Senegal");
        alCountryList.add("Serbia");
        alCountryList.add("Seychelles");
        alCountryList.add("Sierra Leone");
        alCountryList.add("Singapore");
        alCountryList.add("Slovakia");
        alCountryList.add("Slovenia");
        alCountryList.add("Solomon Islands");
        alCountryList.add("Somalia");
        alCountryList.add("South Africa");
        alCountryList.add("South Sudan");
        alCountryList.add("Spain");
        alCountryList.add("Sri Lanka");
        alCountryList.add("Sudan");
        alCountryList.add("Suriname");
        alCountryList.add("Swaziland");
        alCountryList.add("Sweden");
        alCountryList.add("Switzerland");
        alCountryList.add("Syria");
        alCountryList.add("Taiwan");
        alCountryList.add("Tajikistan");
        alCountryList.add("Tanzania");
        alCountryList.add("Thailand");
        alCountryList.add("Togo");
        alCountryList.add("Tonga");
        alCountryList.add("Trinidad & Tobago");
        alCountryList.add("Tunisia");
        alCountryList.add("Turkmenistan");
        alCountryList.add("Tuvalu");
        alCountryList.add("Uganda");
        alCountryList.add("Ukraine");
        alCountryList.add("United Arab Emirates");
        alCountryList.add("United Kingdom");
        alCountryList.add("United States");
        alCountryList.add("Uruguay");
        alCountryList.add("Uzbekistan");
        alCountryList.add("Vanuatu");
        alCountryList.add("Vatican City");
        alCountryList.add("Venezuela");
        alCountryList.add("Vietnam");
        alCountryList.add("Yemen");
        alCountryList.add("Zambia");
        // Last entry. After one call the list holds 197 new items: the prompt, Turkey and 195
        // other countries.
        alCountryList.add("Zimbabwe");

    }

}

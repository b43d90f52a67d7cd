// Part of the loyalty server stand-in (see LoyaltyServer): the platform's state and its answers.
// Members, programs (merchants), registrations, activities, vouchers, merchant accounts and Rent &
// Connect devices are seeded from stubs/loyalty-data.json and kept in memory; every answer is
// computed from them and the request, with the codes of the app's ERROR_CODES table.
//
// Ids: a member has a global id and a local id (strMemberId), which is the global id plus one
// character; a registration to a program has its own memberRegId; a member card has its own id.
// Dates are dd-MM-yyyy HH:mm, card dates dd-MM-yyyy.
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Loyalty {

    private final Map<String, Object> data;
    private final List<Map<String, Object>> members, merchants, registrations, accruals, redemptions, partners, devices;
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();
    private int sequence = 1;

    Loyalty(String seed) {
        data = map(Json.parse(seed));
        members = list(data.get("members"));
        merchants = list(data.get("merchants"));
        registrations = list(data.get("registrations"));
        accruals = list(data.get("accruals"));
        redemptions = list(data.get("redemptions"));
        partners = list(data.get("partners"));
        devices = list(data.get("devices"));
    }

    /** Answers one request message: the X_RQ payload gives the X_RP answer. */
    synchronized Map<String, Object> handle(String tag, Map<String, Object> message, boolean testServer) {
        Map<String, Object> rq = message.get(tag) instanceof Map ? map(message.get(tag)) : new LinkedHashMap<String, Object>();
        if (tag.equals("PRFUPD_RQ")) {
            return updateProfile(str(message, "globalMemberId"), list(message.get(tag)));
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put(tag.replace("_RQ", "_RP"), answer(tag, rq, testServer));
        return answer;
    }

    private Map<String, Object> answer(String tag, Map<String, Object> rq, boolean testServer) {
        switch (tag) {
            case "LOGIN_RQ": return login(str(rq, "memberUsername"), str(rq, "memberPassword"), testServer);
            case "FBLOGIN_RQ": {
                Map<String, Object> member = find(members, "facebookId", str(rq, "facebookId"));
                return member == null || str(rq, "facebookId").isEmpty() ? rp("24") : loginAnswer(member);
            }
            case "ENROLLMENT_RQ": return enroll(rq);
            case "RSTPASS_RQ": return resetPassword(memberByEmail(str(rq, "memberEmail")));
            case "PRTRSTPASS_RQ": return resetPassword(find(partners, "email", str(rq, "partnerEmail")));
            case "CHANGEPASS_RQ": return changePassword(member(str(rq, "globalMemberId")), rq);
            case "CHNGPRTPASS_RQ": return changePassword(find(partners, "partnerUsername", str(rq, "partnerUsername")), rq);
            case "GETRNCSES_RQ": return rncSession(str(rq, "deviceID"));
            case "RNCLOGIN_RQ": return rncLogin(str(rq, "deviceID"));
            case "ACTLOG_RQ": return activityLog(str(rq, "memberRegId"));
            case "FBBON_RQ": return facebookBonus(member(str(rq, "memberRegId")), str(rq, "companyCode"));
            case "MRCLIST_RQ": return merchantList();
            case "MRCINFO_RQ": return merchantInfo(merchant(str(rq, "merchantCode")));
            case "CPREG_RQ": return register(member(str(rq, "globalMemberId")), merchant(str(rq, "companyCode")));
            case "ISSUEDEFVCH_RQ": return defaultVoucher(member(str(rq, "memberRegId")), merchant(str(rq, "merchantCode")), str(rq, "redemptionCode"), "I");
            case "PRTDEFVCH_RQ": return defaultVoucher(member(str(rq, "memberRegId")), merchant(str(rq, "merchantCode")), str(rq, "redemptionCode"), "U");
            case "SUMTAB_RQ": return summary(registration(str(rq, "memberRegId")));
            case "PROMOLOG_RQ": return promotions(registration(str(rq, "memberRegId")));
            case "LOYPROGINFO_RQ": return programInfo(merchant(str(rq, "companyCode")));
            case "TIERING_RQ": return tiering(registration(str(rq, "memberRegId")));
            case "PTSEXP_RQ": return pointsExpiry(registration(str(rq, "memberRegId")));
            case "CPNINS_RQ": return insertCoupon(registration(str(rq, "memberRegId")), rq);
            case "QRCHECK_RQ": return checkQr(str(rq, "qrString"));
            case "INSQRACT_RQ": return insertQrActivity(registration(str(rq, "memberRegId")), rq);
            case "RDMLIST_RQ": return rewardList(merchant(str(rq, "companyCode")), str(rq, "awardPtsBln"));
            case "RDMAWD_RQ": return issueReward(registration(str(rq, "memberRegId")), str(rq, "redemptionCode"));
            case "RFNDINFO_RQ": return refundInfo(find(redemptions, "voucherId", str(rq, "voucherId")), false);
            case "CANCVCH_RQ": return refundInfo(find(redemptions, "voucherId", str(rq, "voucherId")), true);
            case "GETMEMCARD_RQ": return memberCard(member(str(rq, "localMemberId")));
            case "FREETRIAL_RQ": return freeTrial(member(str(rq, "localMemberId")));
            case "ORDERDATA_RQ": return orderData(rq);
            case "SAVEPAYMENT_RQ": return savePayment(rq);
            case "PRTLOGIN_RQ": return partnerLogin(str(rq, "partnerUsername"), str(rq, "partnerPassword"), testServer);
            default: return rp("27");
        }
    }

    // ---- members and sessions

    private Map<String, Object> login(String email, String password, boolean testServer) {
        Map<String, Object> member = memberByEmail(email);
        // members flagged testOnly exist on the test server alone
        if (member == null || !str(member, "password").equals(password) || (isTrue(member, "testOnly") && !testServer)) {
            return rp("03");
        }
        return isTrue(member, "inactive") ? rp("04") : loginAnswer(member);
    }

    private Map<String, Object> loginAnswer(Map<String, Object> member) {
        return rp("00", "memberId", str(member, "localId"), "memberBalance", String.valueOf(balance(member)),
                "activityLog", log(member, null), "memberInfo", memberInfo(member));
    }

    private Map<String, Object> enroll(Map<String, Object> rq) {
        if (memberByEmail(str(rq, "memberEmail")) != null) {
            return rp("02");
        }
        String globalId = String.valueOf(100000 + members.size() + sequence++);
        Map<String, Object> member = new LinkedHashMap<String, Object>();
        member.put("globalId", globalId);
        member.put("localId", globalId + "1");
        member.put("password", str(rq, "memberPassword"));
        if (!str(rq, "facebookId").equals("0")) {
            member.put("facebookId", str(rq, "facebookId"));
        }
        Map<String, Object> card = new LinkedHashMap<String, Object>();
        card.put("memberCardId", "IC" + globalId);
        card.put("status", "INACTIVE");
        card.put("startDate", "-");
        card.put("endDate", "-");
        member.put("card", card);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("memberNameSurn", str(rq, "memberNameSurn"));
        info.put("memberEmail", str(rq, "memberEmail"));
        info.put("memberGender", str(rq, "memberGender"));
        for (String key : new String[] {"memberBirthdate", "memberState", "memberCity", "phoneNumber", "addressLine1",
                "addressLine2", "addressLine3", "memberIdType", "memberIDNumber"}) {
            info.put(key, "-");
        }
        info.put("memberCountry", str(rq, "memberCountry"));
        member.put("info", info);
        member.put("enrollmentSrc", str(rq, "memberEnrollmentSrc"));
        members.add(member);
        // a Rent & Connect sign-up joins the device's session, whose card is active
        Map<String, Object> device = find(devices, "sessionID", str(rq, "sessionID"));
        if (str(rq, "memberEnrollmentSrc").equals("RNC") && device != null) {
            device.put("member", globalId);
            card.put("status", "ACTIVE");
            card.put("startDate", today(0));
            card.put("endDate", today(7));
        }
        register(member, merchant("MYRWD"));
        return rp("00", "memberId", globalId + "1", "memberInfo", memberInfo(member));
    }

    private Map<String, Object> resetPassword(Map<String, Object> account) {
        if (account == null) {
            return rp("05");
        }
        account.put("password", "new" + (1000 + sequence++));
        return rp("00");
    }

    private Map<String, Object> changePassword(Map<String, Object> account, Map<String, Object> rq) {
        if (account == null || !str(account, "password").equals(str(rq, "oldPassword"))) {
            return rp("25");
        }
        account.put("password", str(rq, "newPassword"));
        return rp("00");
    }

    private Map<String, Object> rncSession(String deviceId) {
        Map<String, Object> device = find(devices, "deviceID", deviceId);
        if (device == null) {
            return rp("00", "memberCardID", "0", "sessionID", "0", "sessionStatus", "NA");
        }
        Map<String, Object> member = member(str(device, "member"));
        return rp("00", "memberCardID", member == null ? "0" : str(map(member.get("card")), "memberCardId"),
                "sessionID", str(device, "sessionID"), "sessionStatus", str(device, "sessionStatus"));
    }

    private Map<String, Object> rncLogin(String deviceId) {
        Map<String, Object> device = find(devices, "deviceID", deviceId);
        Map<String, Object> member = device == null ? null : member(str(device, "member"));
        if (member == null || !str(device, "sessionStatus").equals("AC")) {
            return rp("27");
        }
        // 67: the member is known, but the card has expired
        Map<String, Object> answer = loginAnswer(member);
        answer.put("processCode", cardStatus(member).equals("EXPIRED") ? "67" : "00");
        answer.put("sessionStatus", str(device, "sessionStatus"));
        answer.put("sessionID", str(device, "sessionID"));
        answer.put("memberCardID", str(map(member.get("card")), "memberCardId"));
        return answer;
    }

    private Map<String, Object> updateProfile(String globalId, List<Map<String, Object>> updates) {
        Map<String, Object> member = member(globalId);
        List<Object> results = new ArrayList<Object>();
        String[][] keys = {{"N", "memberNameSurn"}, {"E", "memberEmail"}, {"M", "phoneNumber"}, {"S", "memberState"},
            {"C", "memberCity"}, {"A1", "addressLine1"}, {"A2", "addressLine2"}, {"A3", "addressLine3"},
            {"IT", "memberIdType"}, {"IN", "memberIDNumber"}, {"CT", "memberCountry"}, {"BD", "memberBirthdate"}};
        for (Map<String, Object> update : updates) {
            String key = str(update, "updateKey"), value = str(update, "updatedValue");
            boolean refused = member == null || value.trim().isEmpty()
                    || (key.equals("E") && (!value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || (memberByEmail(value) != null && memberByEmail(value) != member)))
                    || (key.equals("BD") && parse(value, "dd-MM-yyyy") == null);
            for (String[] pair : keys) {
                if (pair[0].equals(key) && !refused) {
                    Map<String, Object> info = map(member.get("info"));
                    if (key.equals("E")) {
                        member.put("previousEmail", info.get("memberEmail"));
                    }
                    info.put(pair[1], value);
                }
            }
            results.add(rp(refused ? "27" : "00", "responseKey", key));
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("TAG", "PRFUPD_RP");
        answer.put("PRFUPD_RP", results);
        answer.put("memberInfo", member == null ? new LinkedHashMap<String, Object>() : memberInfo(member));
        return answer;
    }

    // ---- member card and online activation

    private Map<String, Object> memberCard(Map<String, Object> member) {
        if (member == null) {
            return rp("27");
        }
        Map<String, Object> card = map(member.get("card"));
        return rp("00", "memberCardId", str(card, "memberCardId"), "statusDefinition", cardStatus(member),
                "startDate", str(card, "startDate"), "endDate", str(card, "endDate"));
    }

    private Map<String, Object> freeTrial(Map<String, Object> member) {
        Map<String, Object> card = member == null ? null : map(member.get("card"));
        if (card == null || isTrue(card, "trialUsed") || !cardStatus(member).equals("INACTIVE")) {
            return rp("27");
        }
        card.put("trialUsed", Boolean.TRUE);
        activate(card, 7);
        return rp("00", "endDate", str(card, "endDate"));
    }

    private Map<String, Object> orderData(Map<String, Object> rq) {
        String email = str(rq, "memberEmail");
        Map<String, Object> member = memberByEmail(email);
        if (member == null) {
            return rp(find(members, "previousEmail", email) != null ? "31" : "05");
        }
        Map<String, Object> product = map(map(data.get("products")).get(str(rq, "productCode")));
        if (product == null) {
            return rp("27");
        }
        String promoCode = str(rq, "promotionCode");
        Map<String, Object> promo = map(map(data.get("promotionCodes")).get(promoCode));
        String code = "00";
        long amount = Long.parseLong(str(product, "amount"));
        if (!promoCode.equals("0")) {
            if (promo == null) {
                code = "33";
            } else if (isTrue(promo, "used")) {
                code = "32";
            } else if (promo.containsKey("product") && !str(promo, "product").equals(str(rq, "productCode"))) {
                code = "34";
            } else {
                amount = amount * (100 - ((Number) promo.get("discount")).longValue()) / 100;
            }
        }
        String orderId = String.valueOf(80000 + sequence++);
        Map<String, Object> order = rp(code, "merchantCode", "ISTCLUB", "currCode", str(product, "currCode"),
                "amount", String.valueOf(amount), "orderId", orderId, "productName", str(product, "productName"),
                "memberEmail", email, "orderType", isTrue(member, "hotelGuest") ? "HTAC" : "PP");
        order.put("productCode", str(rq, "productCode"));
        order.put("promotionCode", code.equals("00") ? promoCode : "0");
        orders.put(orderId, order);
        return order;
    }

    private Map<String, Object> savePayment(Map<String, Object> rq) {
        Map<String, Object> order = orders.get(str(rq, "orderId").replace("ISTCL-", ""));
        Map<String, Object> member = memberByEmail(str(rq, "memberEmail"));
        if (order == null || member == null || isTrue(order, "paid")) {
            return rp(member == null ? "05" : "27");
        }
        order.put("paid", Boolean.TRUE);
        Map<String, Object> promo = map(map(data.get("promotionCodes")).get(str(order, "promotionCode")));
        if (promo != null) {
            promo.put("used", Boolean.TRUE);
        }
        Number days = (Number) map(map(data.get("products")).get(str(order, "productCode"))).get("days");
        activate(map(member.get("card")), days.intValue());
        return rp("00");
    }

    // A card already active is extended from its end date, any other one starts today.
    private void activate(Map<String, Object> card, int days) {
        Date end = parse(str(card, "endDate"), "dd-MM-yyyy");
        boolean running = str(card, "status").equals("ACTIVE") && end != null && end.after(new Date());
        if (!running) {
            card.put("startDate", today(0));
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(running ? end : new Date());
        calendar.add(Calendar.DAY_OF_MONTH, days);
        card.put("endDate", new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime()));
        card.put("status", "ACTIVE");
    }

    private String cardStatus(Map<String, Object> member) {
        Map<String, Object> card = map(member.get("card"));
        Date end = parse(str(card, "endDate"), "dd-MM-yyyy");
        if (str(card, "status").equals("ACTIVE") && end != null && end.before(parse(today(0), "dd-MM-yyyy"))) {
            card.put("status", "EXPIRED");
        }
        return str(card, "status");
    }

    // ---- merchants and programs

    private Map<String, Object> merchantList() {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> merchant : merchants) {
            if (isTrue(merchant, "listed")) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (String key : new String[] {"merchantName", "merchantAddr", "merchantCode", "state", "category",
                        "defaultVoucherId", "size", "discountAmount", "imageKey", "latitude", "longtitude"}) {
                    row.put(key, str(merchant, key));
                }
                row.put("merchantLogo", logoUrl(merchant));
                list.add(row);
            }
        }
        return rp("00", "merchantSearchList", list);
    }

    private Map<String, Object> merchantInfo(Map<String, Object> merchant) {
        if (merchant == null) {
            return rp("27");
        }
        return rp("00", "merchantName", str(merchant, "merchantName"), "merchantAddr", str(merchant, "merchantAddr"),
                "merchantLogo", logoUrl(merchant), "merchantCategory", category(merchant),
                "discountAmount", str(merchant, "discountAmount"), "latitude", str(merchant, "latitude"),
                "longtitude", str(merchant, "longtitude"));
    }

    private Map<String, Object> register(Map<String, Object> member, Map<String, Object> merchant) {
        if (member == null || merchant == null) {
            return rp("27");
        }
        for (Map<String, Object> registration : registrations) {
            if (str(registration, "member").equals(str(member, "globalId")) && str(registration, "company").equals(str(merchant, "merchantCode"))) {
                return registered("06", registration);
            }
        }
        Map<String, Object> registration = new LinkedHashMap<String, Object>();
        registration.put("memberRegId", "R" + (6000 + sequence++));
        registration.put("member", str(member, "globalId"));
        registration.put("company", str(merchant, "merchantCode"));
        registration.put("awardPts", 0L);
        registration.put("statusPts", 0L);
        registration.put("sinceEnrl", 0L);
        registrations.add(registration);
        accrue(registration, "Welcome bonus", "WEL", num(program(merchant), "welcomeBonPoints"), 0, "0");
        return registered("00", registration);
    }

    /** A registration's id with the program's summary, as SUMTAB_RP gives it. */
    private Map<String, Object> registered(String processCode, Map<String, Object> registration) {
        Map<String, Object> answer = summary(registration);
        answer.put("processCode", processCode);
        answer.put("memberRegId", str(registration, "memberRegId"));
        return answer;
    }

    private Map<String, Object> summary(Map<String, Object> registration) {
        if (registration == null) {
            return rp("27");
        }
        Map<String, Object> merchant = merchant(str(registration, "company"));
        Map<String, Object> sumInfo = new LinkedHashMap<String, Object>();
        sumInfo.put("companyLargeLogo", logoUrl(merchant));
        sumInfo.put("companyCode", str(merchant, "merchantCode"));
        sumInfo.put("loyProgName", str(program(merchant), "loyProgName"));
        sumInfo.put("awardPtsBln", str(registration, "awardPts"));
        sumInfo.put("pointsSinceEnrl", str(registration, "sinceEnrl"));
        sumInfo.put("statusPoints", str(registration, "statusPts"));
        sumInfo.put("tierLevel", tier(registration));
        return rp("00", "sumInfo", sumInfo, "visibility", merchant.get("visibility"));
    }

    private Map<String, Object> programInfo(Map<String, Object> merchant) {
        if (merchant == null || !merchant.containsKey("program")) {
            return rp("27");
        }
        Map<String, Object> answer = rp("00");
        answer.putAll(program(merchant));
        return answer;
    }

    private Map<String, Object> tiering(Map<String, Object> registration) {
        if (registration == null) {
            return rp("27");
        }
        Map<String, Object> program = program(merchant(str(registration, "company")));
        String tier = tier(registration);
        int level = tier.equals(str(program, "level3TierName")) ? 3 : tier.equals(str(program, "level2TierName")) ? 2 : 1;
        long status = num(registration, "statusPts");
        long renew = level == 1 ? 0 : Math.max(0, num(program, "level" + level + "RnwPoints") - status);
        long upgrade = level == 3 ? 0 : Math.max(0, num(program, "level" + (level + 1) + "UpgPoints") - status);
        String next = level == 3 ? "the highest tier" : str(program, "level" + (level + 1) + "TierName");
        // tiers are counted over the calendar year
        String year = new SimpleDateFormat("yyyy").format(new Date());
        return rp("00", "currentTier", tier, "startDate", "01-01-" + year, "endDate", "31-12-" + year,
                "rqPointsForRnw", String.valueOf(renew), "rqPointsForUpg", String.valueOf(upgrade),
                "tieringInfo", "You have " + status + " status points. " + upgrade + " more take you to " + next + ".");
    }

    private Map<String, Object> promotions(Map<String, Object> registration) {
        if (registration == null) {
            return rp("27");
        }
        List<Object> rows = new ArrayList<Object>();
        List<Map<String, Object>> acts = accrualsOf(str(registration, "memberRegId"));
        for (Map<String, Object> promotion : list(merchant(str(registration, "company")).get("promotions"))) {
            long points = 0;
            String qualified = null;
            for (int i = 0; i < acts.size(); i++) {
                points += num(acts.get(i), "awardPoints");
                if (qualified == null && points >= num(promotion, "requiredPoints") && i + 1 >= num(promotion, "requiredNumOfActs")) {
                    qualified = str(acts.get(i), "activityDate");
                }
            }
            rows.add(rp(null, "promoDescription", str(promotion, "promoDescription"), "currentPoints", String.valueOf(points),
                    "requiredPoints", str(promotion, "requiredPoints"), "currentNumOfActs", String.valueOf(acts.size()),
                    "requiredNumOfActs", str(promotion, "requiredNumOfActs"), "qualifiedDate", qualified));
        }
        return rp("00", "promotionLog", rows);
    }

    private Map<String, Object> pointsExpiry(Map<String, Object> registration) {
        if (registration == null) {
            return rp("27");
        }
        // award points expire a year after they were earned
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> accrual : accrualsOf(str(registration, "memberRegId"))) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parse(str(accrual, "activityDate"), "dd-MM-yyyy HH:mm"));
            calendar.add(Calendar.YEAR, 1);
            if (num(accrual, "awardPoints") > 0) {
                rows.add(rp(null, "expiringPoints", str(accrual, "awardPoints"),
                        "expiryDate", new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime())));
            }
        }
        return rp("00", "pointsExpList", rows);
    }

    // ---- earning points

    private Map<String, Object> insertCoupon(Map<String, Object> registration, Map<String, Object> rq) {
        Map<String, Object> merchant = registration == null ? null : merchant(str(registration, "company"));
        String couponCode = str(rq, "couponCode");
        Map<String, Object> coupon = null, owner = null;
        for (Map<String, Object> candidate : merchants) {
            if (map(candidate.get("coupons")) != null && map(candidate.get("coupons")).containsKey(couponCode)) {
                coupon = map(map(candidate.get("coupons")).get(couponCode));
                owner = candidate;
            }
        }
        if (registration == null) {
            return rp("19");
        } else if (coupon == null) {
            return rp("23");
        } else if (owner != merchant) {
            return rp("09");
        } else if (isTrue(coupon, "used")) {
            return rp("08");
        }
        long times = 1;
        String promoCode = str(rq, "promotionCode");
        if (!promoCode.equals("NA")) {
            Map<String, Object> promos = map(merchant.get("couponPromos"));
            if (promos == null || !promos.containsKey(promoCode)) {
                return rp("33");
            }
            times = ((Number) promos.get(promoCode)).longValue();
        }
        coupon.put("used", Boolean.TRUE);
        Map<String, Object> program = program(merchant);
        accrue(registration, "Coupon " + couponCode, "CPN", times * num(program, "couponAwardPts"),
                times * num(program, "couponTierPts"), "0");
        return rp("00");
    }

    private Map<String, Object> checkQr(String qrString) {
        Map<String, Object> qr = qrCode(qrString);
        if (qr == null) {
            return rp("29");
        }
        return rp("00", "usedFlag", num(qr, "currentScan") > 0 ? "T" : "F", "currentScan", str(qr, "currentScan"),
                "scanLimit", str(qr, "scanLimit"));
    }

    private Map<String, Object> insertQrActivity(Map<String, Object> registration, Map<String, Object> rq) {
        Map<String, Object> qr = qrCode(str(rq, "qrString"));
        if (qr == null) {
            return rp("29");
        }
        long limit = num(qr, "scanLimit"), scans = num(qr, "currentScan");
        if (limit > 0 && scans >= limit) {
            return rp("28");
        }
        if (registration == null || !str(registration, "company").equals(str(qr, "company"))) {
            return rp("19");
        }
        // a code scanned before counts once; a new one once for each member who took part
        long people = Math.max(1, num(rq, "scanLimit"));
        qr.put("currentScan", String.valueOf(scans + 1));
        accrue(registration, "QR activity " + str(rq, "qrString"), "QRA", people * num(qr, "points"), people * num(qr, "points"), "0");
        return rp("00");
    }

    private Map<String, Object> facebookBonus(Map<String, Object> member, String company) {
        Map<String, Object> registration = member == null ? null : registration(member, company);
        if (registration == null) {
            return rp("19");
        }
        accrue(registration, "Facebook share bonus", "FBB", num(program(merchant(company)), "fbbonPoints"), 0, "0");
        return rp("00");
    }

    private void accrue(Map<String, Object> registration, String description, String type, long award, long tier, String spent) {
        accruals.add(rp(null, "memberRegId", str(registration, "memberRegId"), "activityDesc", description,
                "activityType", type, "activityDate", now(), "awardPoints", String.valueOf(award),
                "tierPoints", String.valueOf(tier), "spentAmount", spent));
        registration.put("awardPts", num(registration, "awardPts") + award);
        registration.put("sinceEnrl", num(registration, "sinceEnrl") + award);
        registration.put("statusPts", num(registration, "statusPts") + tier);
    }

    // ---- rewards and vouchers

    private Map<String, Object> rewardList(Map<String, Object> merchant, String balance) {
        if (merchant == null) {
            return rp("27");
        }
        long points = balance.matches("\\d+") ? Long.parseLong(balance) : 0;
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> reward : list(merchant.get("rewards"))) {
            rows.add(rp(null, "redemptionDef", str(reward, "redemptionDef"), "redemptionCode", str(reward, "redemptionCode"),
                    "requiredPoints", str(reward, "requiredPoints"), "ruleSatisfied", points >= num(reward, "requiredPoints") ? "T" : "F"));
        }
        return rp("00", "redemptionList", rows);
    }

    private Map<String, Object> issueReward(Map<String, Object> registration, String redemptionCode) {
        Map<String, Object> merchant = registration == null ? null : merchant(str(registration, "company"));
        Map<String, Object> reward = merchant == null ? null : find(list(merchant.get("rewards")), "redemptionCode", redemptionCode);
        if (reward == null) {
            return rp("27");
        }
        long points = num(reward, "requiredPoints");
        if (num(registration, "awardPts") < points) {
            return rp("11");
        }
        registration.put("awardPts", num(registration, "awardPts") - points);
        return voucherAnswer(voucher(member(str(registration, "member")), registration, merchant, str(reward, "redemptionDef"), points, "I"));
    }

    private Map<String, Object> defaultVoucher(Map<String, Object> member, Map<String, Object> merchant, String redemptionCode, String status) {
        if (member == null) {
            return rp("19");
        } else if (!cardStatus(member).equals("ACTIVE")) {
            return rp("04");
        } else if (merchant == null || !str(merchant, "defaultVoucherId").equals(redemptionCode)) {
            return rp("27");
        }
        Map<String, Object> voucher = voucher(member, null, merchant, str(merchant, "discountAmount") + "% discount at " + str(merchant, "merchantName"), 0, status);
        Map<String, Object> answer = voucherAnswer(voucher);
        answer.put("memberNameSurname", str(map(member.get("info")), "memberNameSurn"));
        answer.put("discountAmount", str(merchant, "discountAmount"));
        return answer;
    }

    private Map<String, Object> voucher(Map<String, Object> member, Map<String, Object> registration, Map<String, Object> merchant,
            String description, long points, String status) {
        Calendar expires = Calendar.getInstance();
        expires.add(Calendar.MONTH, 3);
        Map<String, Object> voucher = rp(null, "voucherId", "V" + (8000 + sequence++),
                "memberRegId", registration == null ? "-" : str(registration, "memberRegId"), "member", str(member, "globalId"),
                "company", str(merchant, "merchantCode"), "redemptionType", "S-VCH", "voucherStatus", status,
                "redmDescription", description, "redmAwardPoints", String.valueOf(points), "redmIssueDate", now(),
                "voucherExpDate", new SimpleDateFormat("dd-MM-yyyy").format(expires.getTime()));
        redemptions.add(voucher);
        return voucher;
    }

    private Map<String, Object> voucherAnswer(Map<String, Object> voucher) {
        Map<String, Object> merchant = merchant(str(voucher, "company"));
        return rp("00", "voucherId", str(voucher, "voucherId"), "vchDescription", str(voucher, "redmDescription"),
                "redmIssueDate", str(voucher, "redmIssueDate"), "redeemedPoints", str(voucher, "redmAwardPoints"),
                "merchantName", str(merchant, "merchantName"), "merchantCategory", category(merchant),
                "merchantAddress", str(merchant, "merchantAddr"));
    }

    /**
     * The refund of a voucher: its points less the points of it that have expired since and the
     * merchant's cancellation fee. Cancelling returns the rest to the balance.
     */
    private Map<String, Object> refundInfo(Map<String, Object> voucher, boolean cancel) {
        if (voucher == null || !str(voucher, "redemptionType").equals("S-VCH")) {
            return rp("27");
        }
        String status = str(voucher, "voucherStatus");
        if (!status.equals("I")) {
            return rp(status.equals("U") ? "12" : status.equals("C") ? "13" : "14");
        }
        long points = num(voucher, "redmAwardPoints");
        long expired = num(voucher, "expiredPoints");
        Object feePercent = merchant(str(voucher, "company")).get("refundFeePercent");
        long fee = (points - expired) * (feePercent == null ? 0 : ((Number) feePercent).longValue()) / 100;
        long redeposited = points - expired - fee;
        if (cancel) {
            voucher.put("voucherStatus", "C");
            Map<String, Object> registration = find(registrations, "memberRegId", str(voucher, "memberRegId"));
            if (registration != null) {
                registration.put("awardPts", num(registration, "awardPts") + redeposited);
            }
        }
        return rp("00", "expiredPoints", String.valueOf(expired),
                "refundFee", String.valueOf(fee), "redepositedPoints", String.valueOf(redeposited));
    }

    // ---- activity log

    private Map<String, Object> activityLog(String id) {
        Map<String, Object> registration = find(registrations, "memberRegId", id);
        Map<String, Object> member = member(id);
        if (member == null) {
            return rp("27");
        }
        return rp("00", "memberBalance", String.valueOf(registration == null ? balance(member) : num(registration, "awardPts")),
                "activityLog", log(member, registration));
    }

    /** A member's whole log, or one registration's. */
    private Map<String, Object> log(Map<String, Object> member, Map<String, Object> registration) {
        List<Object> accrual = new ArrayList<Object>(), redemption = new ArrayList<Object>();
        for (Map<String, Object> reg : registrations) {
            if (registration == null ? str(reg, "member").equals(str(member, "globalId")) : reg == registration) {
                accrual.addAll(accrualsOf(str(reg, "memberRegId")));
            }
        }
        for (Map<String, Object> voucher : redemptions) {
            if (registration == null ? str(voucher, "member").equals(str(member, "globalId"))
                    : str(voucher, "memberRegId").equals(str(registration, "memberRegId"))) {
                Map<String, Object> merchant = merchant(str(voucher, "company"));
                Map<String, Object> row = new LinkedHashMap<String, Object>(voucher);
                row.put("merchantName", str(merchant, "merchantName"));
                row.put("merchantImageURL", logoUrl(merchant));
                row.put("merchantCategory", category(merchant));
                row.put("discountAmount", str(merchant, "discountAmount"));
                row.put("merchantAddress", str(merchant, "merchantAddr"));
                redemption.add(row);
            }
        }
        Map<String, Object> log = new LinkedHashMap<String, Object>();
        log.put("accrual", accrual);
        log.put("redemption", redemption);
        return log;
    }

    private List<Map<String, Object>> accrualsOf(String memberRegId) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> accrual : accruals) {
            if (str(accrual, "memberRegId").equals(memberRegId)) {
                rows.add(accrual);
            }
        }
        return rows;
    }

    // ---- merchant accounts

    private Map<String, Object> partnerLogin(String username, String password, boolean testServer) {
        Map<String, Object> partner = find(partners, "partnerUsername", username);
        if (partner == null || !str(partner, "password").equals(password) || (isTrue(partner, "testOnly") && !testServer)) {
            return rp("03");
        }
        if (isTrue(partner, "inactive")) {
            return rp("07");
        }
        Map<String, Object> merchant = merchant(str(partner, "partnerCompany"));
        return rp("00", "prtLoginInfo", rp(null, "partnerCompName", str(merchant, "merchantName"),
                "partnerNameSurname", str(partner, "partnerNameSurname"), "partnerCompany", str(partner, "partnerCompany"),
                "partnerActClass", str(partner, "partnerActClass"), "partnerCompLogo", logoUrl(merchant)));
    }

    // ---- look-ups

    private Map<String, Object> memberByEmail(String email) {
        for (Map<String, Object> member : members) {
            if (str(map(member.get("info")), "memberEmail").equalsIgnoreCase(email.trim())) {
                return member;
            }
        }
        return null;
    }

    /** The member behind a global id, a local id, a member card id or a registration id. */
    private Map<String, Object> member(String id) {
        for (Map<String, Object> member : members) {
            if (!id.isEmpty() && (id.equals(str(member, "globalId")) || id.equals(str(member, "localId"))
                    || id.equals(str(map(member.get("card")), "memberCardId")))) {
                return member;
            }
        }
        Map<String, Object> registration = find(registrations, "memberRegId", id);
        return registration == null ? null : member(str(registration, "member"));
    }

    /** A registration by its id; for a member id, that member's latest registration. */
    private Map<String, Object> registration(String id) {
        Map<String, Object> registration = find(registrations, "memberRegId", id);
        Map<String, Object> member = member(id);
        for (Map<String, Object> reg : registrations) {
            if (registration == null && member != null && str(reg, "member").equals(str(member, "globalId"))) {
                registration = reg;
            }
        }
        return registration;
    }

    private Map<String, Object> registration(Map<String, Object> member, String company) {
        for (Map<String, Object> reg : registrations) {
            if (str(reg, "member").equals(str(member, "globalId")) && str(reg, "company").equals(company)) {
                return reg;
            }
        }
        return null;
    }

    private Map<String, Object> merchant(String code) {
        return find(merchants, "merchantCode", code);
    }

    private Map<String, Object> qrCode(String code) {
        for (Map<String, Object> merchant : merchants) {
            Map<String, Object> codes = map(merchant.get("qrCodes"));
            if (codes != null && codes.containsKey(code)) {
                Map<String, Object> qr = map(codes.get(code));
                qr.put("company", str(merchant, "merchantCode"));
                return qr;
            }
        }
        return null;
    }

    private Map<String, Object> program(Map<String, Object> merchant) {
        return merchant.containsKey("program") ? map(merchant.get("program")) : new LinkedHashMap<String, Object>();
    }

    private String tier(Map<String, Object> registration) {
        Map<String, Object> program = program(merchant(str(registration, "company")));
        if (!str(program, "tieringAllowed").equals("T")) {
            return "-";
        }
        long status = num(registration, "statusPts");
        return status >= num(program, "level3UpgPoints") ? str(program, "level3TierName")
                : status >= num(program, "level2UpgPoints") ? str(program, "level2TierName") : str(program, "level1TierName");
    }

    private long balance(Map<String, Object> member) {
        long balance = 0;
        for (Map<String, Object> reg : registrations) {
            if (str(reg, "member").equals(str(member, "globalId"))) {
                balance += num(reg, "awardPts");
            }
        }
        return balance;
    }

    private Map<String, Object> memberInfo(Map<String, Object> member) {
        Map<String, Object> info = new LinkedHashMap<String, Object>(map(member.get("info")));
        info.put("memberCard", cardStatus(member));
        return info;
    }

    private String logoUrl(Map<String, Object> merchant) {
        return str(data, "logoUrl") + str(merchant, "imageKey") + ".png";
    }

    private static String category(Map<String, Object> merchant) {
        String[] names = {"BF", "Breakfast & Brunch", "BM", "Beauty & Makeup", "CT", "City Tours", "KG", "Kebab & Grill",
            "OT", "Other", "PB", "Pub & Bar", "RS", "Cafe & Restaurants", "SB", "Steaks & Burgers", "SP", "Shopping",
            "TB", "Turkish Bath", "TV", "Tavern (Meyhane)", "WT", "Wi-Fi Rental"};
        for (int i = 0; i < names.length; i += 2) {
            if (names[i].equals(str(merchant, "category"))) {
                return names[i + 1];
            }
        }
        return "Other";
    }

    /** A merchant's logo: a square of the merchant's colour, as PNG. */
    synchronized byte[] logo(String file) throws IOException {
        Map<String, Object> merchant = find(merchants, "imageKey", file.replace(".png", ""));
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(merchant == null ? "#9E9E9E" : str(merchant, "color")).getRGB();
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    // ---- helpers

    static String processCode(Map<String, Object> answer) {
        for (Object value : answer.values()) {
            if (value instanceof Map && map(value).containsKey("processCode")) {
                return str(map(value), "processCode");
            } else if (value instanceof List) {
                List<String> codes = new ArrayList<String>();
                for (Map<String, Object> result : list(value)) {
                    codes.add(str(result, "responseKey") + ":" + str(result, "processCode"));
                }
                return String.join(",", codes);
            }
        }
        return answer.containsKey("error") ? "error" : "-";
    }

    /** An answer: the processCode (left out when null), then key and value pairs. */
    private static Map<String, Object> rp(String processCode, Object... pairs) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        if (processCode != null) {
            answer.put("processCode", processCode);
        }
        for (int i = 0; i < pairs.length; i += 2) {
            answer.put((String) pairs[i], pairs[i + 1]);
        }
        return answer;
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
        for (Map<String, Object> row : rows) {
            if (str(row, key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object value) {
        return value == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) value;
    }

    private static String str(Map<String, Object> row, String key) {
        Object value = row == null ? null : row.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static long num(Map<String, Object> row, String key) {
        String value = str(row, key);
        return value.matches("-?\\d+") ? Long.parseLong(value) : 0;
    }

    private static boolean isTrue(Map<String, Object> row, String key) {
        return Boolean.TRUE.equals(row.get(key));
    }

    private static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String now() {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date());
    }

    private static String today(int plusDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime());
    }
}

/*
 * Holds one price rule parsed from server JSON and answers which time frame or exception price
 * applies at a given moment. fromJson builds the set: a CarTypeCharge, distance or duration
 * thresholds, exception prices and time frames. Each list is emptied whole if any of its entries
 * fails to parse. getTimeFrameForDate and getExceptionPriceForDate scan their lists in order and
 * return the first entry whose window strictly contains the date and whose apply_to matches the
 * price type or "both". getFormattedThresh converts a stored threshold into the unit the app
 * settings select.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.model.booking.PriceType;
import driver.insoftdev.androiddriver.model.notenums.CSDurationUnit;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeRuleSet {
    public final static String TypeDistance = "distance";
    public final static String TypeDuration = "duration";

    public Integer id_price_rule;
    public String type;

    /**
     * All three lists start empty and are filled only by fromJson.
     */
    public ArrayList<ChargeThreshold> charge_rules = new ArrayList<>();
    public ArrayList<ExceptionPrice> exception_prices = new ArrayList<>();
    public ArrayList<TimeFrame> time_frames = new ArrayList<>();
    /**
     * Never null after fromJson, which falls back to a default CarTypeCharge.
     */
    public CarTypeCharge car_type_charge;

    /**
     * Reads type, so an instance built with new and never given a type throws NullPointerException
     * here; a null threshold gives 0.0.
     */
    public Double getFormattedThresh(Double th) {
        if (th == null) {
            return 0.0;
        }

        if (type.equals(TypeDistance)) {
            // Distance thresholds are in metres: 5000 gives 5.0 km, or about 3.107 miles when
            // CSUnitSystem is 2.
            if (AppSettings.getInstance().CSUnitSystem.intValue() == 2){
                return th * 0.00062137; // to miles
            }

            return th / 1000; // to KM
        }
        else if (type.equals(TypeDuration)) {
            // Duration thresholds are in hours: 48 gives 2.0 when the duration unit is Day, and
            // stays 48 otherwise.
            if (AppSettings.getInstance().CSDurationPriceUnit.equals(CSDurationUnit.Day))
                return th / 24;

            return th; // hour
        }

        // Any other type yields 0.0, the same as a null threshold.
        return 0.0;
    }

    /**
     * Returns the first time frame whose start and stop, moved onto d's calendar day, strictly
     * bracket d, whose weekdays text contains d's weekday digit and whose apply_to matches;
     * returns null when none does.
     */
    public TimeFrame getTimeFrameForDate(Date d, final String priceType) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(d);

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar counts Sunday as 1, so this remaps the days to Monday 1 through Sunday 7, the
        // digits looked up in weekdays.
        final int weekdayNumber = calendar.get(Calendar.DAY_OF_WEEK);
        String weekdayStr = null;
        if (weekdayNumber == Calendar.MONDAY) {
            weekdayStr = "1";
        }
        else if (weekdayNumber == Calendar.TUESDAY) {
            weekdayStr = "2";
        }
        else if (weekdayNumber == Calendar.WEDNESDAY) {
            weekdayStr = "3";
        }
        else if (weekdayNumber == Calendar.THURSDAY) {
            weekdayStr = "4";
        }
        else if (weekdayNumber == Calendar.FRIDAY) {
            weekdayStr = "5";
        }
        else if (weekdayNumber == Calendar.SATURDAY) {
            weekdayStr = "6";
        }
        else if (weekdayNumber == Calendar.SUNDAY) {
            weekdayStr = "7";
        }

        // A null price type is treated as PriceType.Distance.
        String priceType1 = priceType;
        if (priceType1 == null) {
            priceType1 = PriceType.Distance;
        }

        for (TimeFrame timeFrame : time_frames) {
            Date startDate = Utilities.getDateFromOnlyTimeString(timeFrame.start);
            Date stopDate = Utilities.getDateFromOnlyTimeString(timeFrame.stop);

            // Frames with unparseable times or missing fields are skipped rather than matched.
            if (startDate == null || stopDate == null || timeFrame.weekdays == null || timeFrame.apply_to == null || weekdayStr == null) {
                continue;
            }

            // Keeps each parsed time of day but moves it to d's year, month and day, so a 08:00 to
            // 18:00 frame contains a date at 14:30.
            calendar.setTime(startDate);
            calendar.set(year, month, day);
            startDate = calendar.getTime();
            calendar.setTime(stopDate);
            calendar.set(year, month, day);
            stopDate = calendar.getTime();

            // Both ends are exclusive, so a date exactly at start or stop does not match, and stop
            // must come after start on the same day for any date to match.
            if (d.after(startDate) && d.before(stopDate)) {
                // A substring test, so a weekdays value of "1,3,5" matches Monday, Wednesday and
                // Friday.
                if (timeFrame.weekdays.contains(weekdayStr)) {
                    if (timeFrame.apply_to.equals(priceType1) || timeFrame.apply_to.equals("both")) {
                        return timeFrame;
                    }
                }
            }
        }

        return null;
    }

    /**
     * The same first-match search as getTimeFrameForDate, but over full start and stop dates and
     * with no weekday check.
     */
    public ExceptionPrice getExceptionPriceForDate(Date d, String priceType) {
        String priceType1 = priceType;
        if (priceType1 == null) {
            priceType1 = PriceType.Distance;
        }

        if (exception_prices == null) {
            return null;
        }

        for (ExceptionPrice p : exception_prices) {
            Date startDate = p.fromNSDate();
            Date stopDate = p.toNSDate();

            if (startDate == null || stopDate == null) {
                continue;
            }

            // Exclusive at both ends; the first match in list order wins.
            if (d.after(startDate) && d.before(stopDate)) {
                if (p.apply_to.equals(priceType1) || p.apply_to.equals("both")) {
                    return p;
                }
            }
        }

        return null;
    }

    /**
     * Returns null only for null input; otherwise it returns a set in which absent or broken
     * sections leave empty lists.
     */
    public static ChargeRuleSet fromJson(JSONObject jsonPriceRule, Integer id_price_rule) {
        if (jsonPriceRule == null) {
            return null;
        }
        
        ChargeRuleSet ruleSet = new ChargeRuleSet();
        Gson gson = CustomGson.get();
        ruleSet.id_price_rule = id_price_rule;

        try {
            // CarTypeCharge is tried first as an array, using its first element, then as a plain
            // object; both failures are swallowed.
            ruleSet.car_type_charge = gson.fromJson(jsonPriceRule.getJSONArray("CarTypeCharge").get(0).toString(), CarTypeCharge.class);
        }
        catch (Exception ignored) {}
        
        if (ruleSet.car_type_charge == null) {
            try {
                ruleSet.car_type_charge = gson.fromJson(jsonPriceRule.getJSONObject("CarTypeCharge").toString(), CarTypeCharge.class);
            }
            catch (Exception ignored) {}
        }
        
        if (ruleSet.car_type_charge == null) {
            ruleSet.car_type_charge = new CarTypeCharge();
        }

        // optJSONArray gives null for a missing or non-array key, so those sections are skipped.
        JSONArray jesArray = jsonPriceRule.optJSONArray("ExceptionPrice");
        JSONArray jtfArray = jsonPriceRule.optJSONArray("TimeFrame");
        JSONArray fullCharges = jsonPriceRule.optJSONArray("ChargeByMile");

        // A ChargeByMile array marks a distance rule. Only when it is absent is ChargeByDuration
        // read and the type set to duration, even if that key is missing too.
        ruleSet.type = TypeDistance;
        if (fullCharges == null) {
            fullCharges = jsonPriceRule.optJSONArray("ChargeByDuration");
            ruleSet.type = TypeDuration;
        }

        if (fullCharges != null) {
            for (int i = 0; i < fullCharges.length(); i++) {
                try {
                    JSONObject jsonObject = fullCharges.getJSONObject(i);
                    ChargeThreshold th = gson.fromJson(jsonObject.toString(), ChargeThreshold.class);
                    // Entries without threshold fall back to milesthreshold; if that is also
                    // missing, getDouble throws and the catch below clears the list.
                    if (th.threshold == null) {
                        th.threshold = jsonObject.getDouble("milesthreshold");
                    }
                    ruleSet.charge_rules.add(th);
                }
                catch (Exception e) {
                    // One bad entry discards every threshold already read, so the list holds
                    // either every entry or none.
                    ruleSet.charge_rules.clear(); // exception in parsing json. Skip that
                    break;
                }
            }
        }

        if (jesArray != null) {
            for (int i = 0; i < jesArray.length(); i++) {
                try {
                    ExceptionPrice pri = gson.fromJson(jesArray.getJSONObject(i).toString(), ExceptionPrice.class);
                    ruleSet.exception_prices.add(pri);
                }
                catch (Exception e) {
                    // Same all-or-nothing rule for exception prices.
                    ruleSet.exception_prices.clear(); // exception in parsing json. Skip that
                    break;
                }
            }
        }

        if (jtfArray != null) {
            for (int i = 0; i < jtfArray.length(); i++) {
                try {
                    TimeFrame fra = gson.fromJson(jtfArray.getJSONObject(i).toString(), TimeFrame.class);
                    ruleSet.time_frames.add(fra);
                }
                catch (Exception e) {
                    // Same all-or-nothing rule for time frames.
                    ruleSet.time_frames.clear(); // exception in parsing json. Skip that
                    break;
                }
            }
        }

        return ruleSet;
    }
}

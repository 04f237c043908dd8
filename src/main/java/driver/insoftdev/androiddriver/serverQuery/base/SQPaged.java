/*
 * Loads a list page by page and keeps every page fetched so far in one flat list, so pages already
 * loaded can be served without a new request. start decides between a cached page, an empty page
 * past the end, or a request that sends limit and page in both the body and the URL. Each returned
 * record is turned into an object by a parser callback, a target type, or left as raw JSON.
 * insertPage then splices the page into records at that page's offset. currentPage and maxPage
 * come from the server paginator, and reset clears them together with the cache.
 */
package driver.insoftdev.androiddriver.serverQuery.base;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQPaged extends ServerQuery {
    
    // ============================================= PUBLIC =============================================
    
    protected int limit         = AppSettings.CSBookingListResultsPerPage;
    
    /**
     * Both stay 0 until a response has been parsed, and 0 in maxPage means no page count is known
     * yet.
     */
    public int currentPage      = 0;
    public int maxPage          = 0;
    /**
     * Page p sits at indices (p-1)*limit up to p*limit-1 in this list.
     */
    public List records         = new ArrayList<>();
    /**
     * When false, every call to start goes to the server.
     */
    public boolean pagingCacheEnabled = true;
    
    // ------------------------------------ Lifecycle ------------------------------------
    
    public SQPaged(Context context, int queryType, ParseObjectCallback parser) {
        super(context, queryType);
        // Sets up an empty cache; exactly one of parseObject or dataType is then set by the
        // constructor used.
        reset();
        parseObject     = parser;
    }
    
    public SQPaged(Context context, int queryType, Type classType) {
        super(context, queryType);
        reset();
        dataType     = classType;
    }
    
    
    // ---------------------------------- Public Methods ----------------------------------
    
    public void setResultsPerPage(int resultsPerPage){
        reset();
        limit = resultsPerPage;
    }
    
    public void start(int page, PagedCallback finish){
        // Response state from an earlier call is cleared so that cached or empty answers don't
        // leave old data behind.
        errorString = SQError.NoErr;
        serverResponse = new JSONObject();
        serverResponseString = "{}";
        // Cache hit example: with limit 10, currentPage 3 and page 2, indices 10 to 19 are copied,
        // cut short at the end of records.
        if (page <= currentPage && maxPage > 0 && pagingCacheEnabled){
            List toReturn = new ArrayList();
            for (int index = (page-1)*limit; index < Math.min(limit*page, records.size()); index++){
                toReturn.add(records.get(index));
            }
            if (finish != null) finish.onComplete(toReturn, records, maxPage, SQError.NoErr);
        }
        else if (page > maxPage && maxPage != 0){
            if (finish != null) finish.onComplete(new ArrayList(), records, maxPage, SQError.NoErr);
        }
        else {
            // Any body already set is kept, and limit and page are added to it.
            JSONObject params = null;
            if (postJsonString != null) {
                try {
                    params = new JSONObject(postJsonString);
                } catch (Exception ignored) {}
            }
            if (params == null) params = new JSONObject();
            try{
                params.put("limit", limit);
                params.put("page", page);
                setPostJson(params);
            }
            catch (Exception ignored){}
            addURLParam("limit", limit);
            addURLParam("page", page);
            
            super.setResultCallback(()->{
                List newRecords = new ArrayList();
                if (errorString.equals(SQError.NoErr)) {
                    try{
                        // If the paginator block is missing, the cache is reset and an error is
                        // set, but the records below are still parsed.
                        maxPage = serverResponse.getJSONObject("_meta").getJSONObject("paginator").getInt("total_pages");
                        currentPage = serverResponse.getJSONObject("_meta").getJSONObject("paginator").getInt("current");
                    }
                    catch (Exception ignored){
                        errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                        reset();
                    }

                    JSONArray recordsJson = serverResponse.optJSONArray("records");
                    if (recordsJson != null){
                        Gson gsonParser = CustomGson.get();
                        for (int i = 0; i < recordsJson.length(); i++){
                            try {
                                JSONObject recordJson = recordsJson.getJSONObject(i);
                                
                                // A parser callback takes priority, then the target type, and with
                                // neither the raw JSONObject is kept.
                                if (parseObject != null) {
                                    Object newRecord = parseObject.parse(recordJson);
                                    if (newRecord != null) {
                                        newRecords.add(newRecord);
                                    }
                                }
                                else if (dataType != null){
                                    // Booking_Obj records use their own server JSON builder
                                    // instead of plain Gson mapping.
                                    if (dataType.equals(Booking_Obj.class)) {
                                        Booking_Obj booking = Booking_Obj.fromServerJson(recordJson);
                                        if (booking != null) {
                                            newRecords.add(booking);
                                        }
                                    }
                                    else {
                                        Object objectFromDataType =  gsonParser.fromJson(recordJson.toString(), dataType);
                                        if (objectFromDataType != null) {
                                            newRecords.add(objectFromDataType);
                                        }
                                    }
                                }
                                else {
                                    newRecords.add(recordJson);
                                }
                            }
                            catch (Exception ignored){
                                // One bad record sets the error and clears the cache, but the loop
                                // carries on with the remaining records.
                                errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                                reset();
                            }
                        }
                    }
                }

                // This runs even after an error, so whatever was parsed is still stored.
                insertPage(page, newRecords, records);
                if (finish != null) finish.onComplete(newRecords, records, maxPage, errorString);
            });
            super.start();
        }
    }
    
    
    // ---------------------------------- Private ----------------
    
    private void reset(){
        maxPage = 0;
        currentPage = 0;
        records = new ArrayList();
    }
    
    /**
     * A page beyond the pages already held, ceil(size/limit), is appended. Otherwise that page's
     * slot is emptied and the new records go in at its offset. Example: limit 10, size 25, page 2:
     * indices 19 down to 10 are removed, leaving 15, and the records are inserted at index 10.
     */
    public void insertPage(int page, List newRecords, List arrayToInsertAt){
        if (page > Math.ceil(arrayToInsertAt.size() * 1.0 / limit)) {
            arrayToInsertAt.addAll(newRecords);
        }
        else{
            // Removing from the top index downward keeps the lower indices valid while the list
            // shrinks.
            int index = (page*limit) - 1;
            int finishIndex = index-limit;
            int addIndex = (page-1)*limit;
            while (index > finishIndex){
                if (arrayToInsertAt.size() > index) arrayToInsertAt.remove(index);
                index--;
            }
            
            // If the list is shorter than the page offset, the records are appended at the end.
            if (arrayToInsertAt.size() >= (addIndex)){
                arrayToInsertAt.addAll(addIndex, newRecords);
            }
            else {
                arrayToInsertAt.addAll(newRecords);
            }
        }
    }
    
    // =========================================== PRIVATE ===========================================
    
    private Type dataType = null;
    private ParseObjectCallback parseObject = null;
    
    
    // =========================================== DELEGATES ===========================================
    
    public interface PagedCallback {
        /**
         * Receives the records of this page, the whole cached list, the page count and NoErr or an
         * error message.
         */
        void onComplete(List pageResults, List allRecords, Integer maximumPages, String errorResponse);
    }
    
    public interface ParseObjectCallback {
        /**
         * Returning null skips that record.
         */
        Object parse(JSONObject jsonObject);
    }
}

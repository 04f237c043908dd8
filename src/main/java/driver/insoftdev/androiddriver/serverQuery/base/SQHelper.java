/*
 * Runs a list of server queries and reports one combined error string through a StringCallback,
 * either all at once or one after another. Both modes count finished queries in requestsFinished,
 * so one helper instance should run only once.
 */
package driver.insoftdev.androiddriver.serverQuery.base;

import driver.insoftdev.androiddriver.interfaces.StringCallback;

import java.util.List;

public class SQHelper {
    
    private List<ServerQuery> queries                   = null;
    private int requestsStarted                         = 0;
    private int requestsFinished                        = 0;
    
    private StringCallback callback                     = null;
    private String errorString                          = SQError.NoErr;
    
    public SQHelper(List<ServerQuery> queriesToExecute, StringCallback onFinished) {
        callback    = onFinished;
        queries     = queriesToExecute;
        requestsStarted = queries.size();
    }
    
    /**
     * Any non-NoErr result replaces the stored error, so with several failures the last one to
     * finish is reported. The callback fires once the finished count reaches the list size.
     */
    private void asyncRequestFinished(String errorStringReturned){
        requestsFinished++;
        
        if (!errorStringReturned.equals(SQError.NoErr)){
            errorString = errorStringReturned;
        }
        
        if (requestsFinished >= queries.size()){
            callback.onComplete(errorString);
        }
    }
    
    public void executeAsync(){
        if (queries.size() > 0) {
            for (ServerQuery serverQuery : queries) {
                requestsStarted++;
                serverQuery.start(new SQResult() {
                    @Override
                    public void onComplete() {
                        asyncRequestFinished(serverQuery.errorString);
                    }
                });
            }
        }
        else {
            // With an empty list, this single call makes requestsFinished 1, which is at least 0,
            // so the callback fires right away with NoErr.
            asyncRequestFinished(SQError.NoErr);
        }
    }
    
    /**
     * Sequential mode stops at the first error and reports it at once; otherwise it reports after
     * the last query or starts the next one.
     */
    private void syncRequestFinished(String errorStringReturned){
        requestsFinished++;
        
        if (!errorStringReturned.equals(SQError.NoErr)){
            errorString = errorStringReturned;
            callback.onComplete(errorString);
        }
        else if (requestsFinished >= queries.size()){
            callback.onComplete(errorString);
        }
        else{
            executeNextSync();
        }
    }
    
    private void executeNextSync(){
        if (queries.size() > 0){
            // requestsFinished is the index of the next query to run, because it counts the
            // queries already done.
            queries.get(requestsFinished).start(new SQResult() {
                @Override
                public void onComplete() {
                    // This read happens before syncRequestFinished increments the counter, so it
                    // still points at the query that just finished.
                    syncRequestFinished(queries.get(requestsFinished).errorString);
                }
            });
        }
        else{
            syncRequestFinished(SQError.NoErr);
        }
    }
    
    public void executeSync(){
        executeNextSync();
    }
}

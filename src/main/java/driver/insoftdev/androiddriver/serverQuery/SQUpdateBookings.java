/*
 * Sends changes for several bookings in one request to "booking/update_bulk_driver" and applies
 * each booking's outcome from the server's reply. update builds one entry per booking, with a
 * "Booking" object holding id_booking plus the flagged fields and optional "BookingCharge" and
 * "Payment" siblings. It sends the entries together with the caller's driver-to-car ids. The lists
 * updatedBookings, oldStatus and errors are filled in input order, so index i refers to the same
 * booking in each. The completion handler matches server records by id_booking, updates status and
 * car allocation on the booking objects, and records one error string per booking.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.RouteCheckpoint;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQUpdateBookings extends ServerQuery {
	/**
	 * Entries are only appended in update, and nothing in this class clears them.
	 */
	public List<Booking_Obj> updatedBookings=new ArrayList<>();
	/**
	 * Holds one message per booking. It starts as SQError.NoErr and is replaced by the server's
	 * "error" field, or by a local message when that booking's reply is missing or unreadable.
	 */
	public List<String> errors=new ArrayList<>();
	/**
	 * Starts as each booking's status before the request and is replaced by the server's
	 * "old_status" when the reply carries one.
	 */
	public List<String> oldStatus=new ArrayList<>();
	public SQUpdateBookings(Context ctx) {
		super(ctx, 2);
	}
	/**
	 * _id_driver_to_car lists the car allocations the caller counts as its own. It is sent to the
	 * server and is also used afterwards to decide whether a returned booking still belongs to one
	 * of them. resultCallback may be null.
	 */
	public void update(List<Booking_Obj> _bookings, List<Integer> _id_driver_to_car, final SQResult resultCallback) {
		JSONObject postObj=new JSONObject();
		JSONArray jbookings=new JSONArray();

		try {

            for(Booking_Obj bo : _bookings) {
				JSONObject postBooking=new JSONObject();
				JSONObject jobObj=new JSONObject();

				//backup for eventually failed bookings
				updatedBookings.add(bo);
				oldStatus.add(bo.Booking.status);
				errors.add(SQError.NoErr);
				
				// Here the status to send is read from the booking itself and gated by
				// shouldUpdateStatus, and the driver ids come from the account manager's driver_2.
				if(bo.shouldUpdateStatus){
					jobObj.put("status", bo.Booking.status);
					
					if(bo.Booking.status.equals("Unallocated")) //Should unallocate
						jobObj.put("id_driver_to_car", JSONObject.NULL);
					else{ //Should allocate
						// A booking with no car allocation is assigned to driver_2's current car
						// and driver, while an allocated booking keeps its car.
						if(bo.Booking.id_driver_to_car==null){ //Was unallocated
							jobObj.put("id_driver_to_car", AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car);
							jobObj.put("id_driver", AccountManager.getInstance().driver_2.id_driver);
						}
						
						if(bo.Booking.status.equals("Done")){
							jobObj.put("send_to_driver_account", "1");
						} else if(bo.Booking.status.equals("Cancelled")){
							jobObj.put("cancel_reason", bo.Booking.cancel_reason);
						}
					}
				}
				
				
				if(bo.shouldUpdatePickupLocation){
					jobObj.put("pickup_lat", bo.Booking.pickup_lat);
					jobObj.put("pickup_lng", bo.Booking.pickup_lng);
				}
				
				if(bo.shouldUpdatePickupAddress){
					jobObj.put("pickup_address", bo.Booking.pickup_address);
				}
				
				if(bo.shouldUpdateDropoffLocation){
					jobObj.put("dropoff_lat", bo.Booking.dropoff_lat);
					jobObj.put("dropoff_lng", bo.Booking.dropoff_lng);
				}
				
				if(bo.shouldUpdateDropoffAddress){
					jobObj.put("dropoff_address", bo.Booking.dropoff_address);
				}
				
				if(bo.shouldUpdateJourney){
					jobObj.put("journey_distance", bo.Booking.journey_distance);
					jobObj.put("duration", bo.Booking.duration);
				}
				
				// BookingCharge sits beside "Booking" in the entry, not inside it.
				if(bo.shouldUpdateBookingCharge)
					postBooking.put("BookingCharge", new JSONObject(Utilities.objectToJsonString(bo.BookingCharge)));
				
				if(bo.shouldUpdateExtraWaitingTime){
					jobObj.put("waiting_time", bo.Booking.waiting_time);
				}
				
				if(bo.shouldUpdatePassengerDetails){
					
					if(bo.Booking.passenger_name!=null)
						jobObj.put("passenger_name", bo.Booking.passenger_name);
					
					if(bo.Booking.observations!=null)
						jobObj.put("observations", bo.Booking.observations);
			
					if(bo.Booking.passenger_mobile!=null)
						jobObj.put("passenger_mobile", bo.Booking.passenger_mobile);
					
					if(bo.Booking.passenger_email!=null)
						jobObj.put("passenger_email", bo.Booking.passenger_email);
				}
				
				if(bo.Booking.id_voucher!=null){
					jobObj.put("id_voucher", bo.Booking.id_voucher);
				}
				
				if(bo.shouldUpdateWaypoints){
					JSONArray jwaypoints=new JSONArray();
					for(RouteCheckpoint rcp : bo.JourneyWaypoints){
						JSONObject jcheckpoint=new JSONObject();
						jcheckpoint.put("status", rcp.type);
						jcheckpoint.put("address", rcp.address);
						jcheckpoint.put("lat", rcp.lat);
						jcheckpoint.put("lng", rcp.lng);
						jwaypoints.put(jcheckpoint);
					}
					// Waypoints go as a JSON string, with each checkpoint's type under "status".
					jobObj.put("journey_waypoints", jwaypoints.toString());
				}
				
				// A payment update also sends the booking's payment_method inside "Booking", next
				// to the full Payment object.
				if(bo.shouldUpdatePayment){
					jobObj.put("payment_method", bo.Booking.payment_method);
					postBooking.put("Payment", new JSONObject(Utilities.objectToJsonString(bo.Payment)));
				}
				
				//Send at least id_booking
				jobObj.put("id_booking", bo.Booking.id_booking);
				postBooking.put("Booking", jobObj);
				// "Booking" was just put, so this check always passes and every input booking
				// yields exactly one entry.
				if(postBooking.keys().hasNext())
					jbookings.put(postBooking);
			}
			postObj.put("bookings", jbookings);
			JSONArray jdtcs= new JSONArray();
			for(Integer dtc : _id_driver_to_car)
				jdtcs.put(dtc);
			// The ids are sent unchanged, in input order.
			postObj.put("id_driver_to_car", jdtcs);
		}catch (Exception e) {
			// A build failure leaves errorString set and no handler is installed, so the lists
			// keep the entries added so far, each with a NoErr error.
			errorString=Localization.capitalizedSentence(R.string.couldnt_update_booking)+"\n"+e.getLocalizedMessage();
		}

		super.setPath("booking"+"/update_bulk_driver");
		super.setPostJson(postObj);
		if(errorString.equals(SQError.NoErr)){ //error returns from above
			// Since every booking adds one entry, jbookings is empty only when _bookings was
			// empty.
			if(jbookings.length()==0){ //means nothing to update
				errorString=SQError.NoErr;
				resultCallback.onComplete();
			} else {
				finishCallback=()->{
                        if(errorString.equals(SQError.NoErr)){
                            // The reply must carry a "records" object keyed by id_booking; without
                            // it the whole request counts as failed and no booking is changed.
                            JSONObject jrecords=serverResponse.optJSONObject("records");
                            if(jrecords==null){
                                errorString=Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                            } else {

                                for(int i=0; i<updatedBookings.size(); i++){
                                    Booking_Obj bo=updatedBookings.get(i);
                                    // The lookup uses id_booking as text, so id 42 reads
                                    // records["42"]; a booking missing from the reply gets the
                                    // unexpected-error message.
                                    JSONObject jdata=jrecords.optJSONObject(String.valueOf(bo.Booking.id_booking));
                                    if(jdata!=null){
                                        errors.set(i, jdata.optString("error", SQError.NoErr));

                                        try{
                                            // An absent or zero id_driver_to_car both become null,
                                            // meaning unallocated.
                                            bo.Booking.id_driver_to_car=jdata.optInt("id_driver_to_car", 0);
                                            if(bo.Booking.id_driver_to_car==0)
                                                bo.Booking.id_driver_to_car=null;

                                            // getString throws when new_status is missing, which
                                            // lands in the catch and marks only this booking as
                                            // unreadable; by then its id_driver_to_car may already
                                            // have been changed.
                                            String newStatus=jdata.getString("new_status");

                                            // The new status is accepted when it is Cancelled or
                                            // Unallocated, or when the booking's car is one of the
                                            // caller's ids; for example, new_status "Done" with
                                            // id_driver_to_car 7 is accepted only if 7 is in
                                            // _id_driver_to_car.
                                            if(newStatus.equals("Cancelled")||newStatus.equals("Unallocated")||(bo.Booking.id_driver_to_car!=null&&_id_driver_to_car.contains(bo.Booking.id_driver_to_car))) {
                                                    bo.Booking.status = newStatus;
                                                    oldStatus.set(i, jdata.getString("old_status"));
                                            } else { //job no longer assigned to one of our cars
                                                errors.set(i, Localization.capitalizedSentence(R.string.job_deallocated_or_doesnt_exist));
                                                bo.Booking.status = "Unallocated";
                                                oldStatus.set(i, jdata.optString("old_status", "Unallocated"));
                                            }
                                        }catch (Exception e) {
                                            errors.set(i, Localization.capitalizedSentence(R.string.uderstand_server_response_failed));
                                        }
                                    } else
                                        errors.set(i, Localization.capitalizedSentence(R.string.unexpected_error));

                                }
                                // With a single booking, its own error becomes the request error
                                // so the caller sees it directly; with several, errorString stays
                                // NoErr and callers read errors instead.
                                if(updatedBookings.size()==1)
                                    errorString=errors.get(0);
                            }

                        }

                        if(!errorString.equals(SQError.NoErr))
                            errorString=Localization.capitalizedSentence(R.string.couldnt_update_booking)+"\n"+errorString;
                        if(resultCallback!=null)
                            resultCallback.onComplete();

				};
				super.start();
			}
		} else if(resultCallback!=null) //report the error from building the request
			resultCallback.onComplete();
	}
}

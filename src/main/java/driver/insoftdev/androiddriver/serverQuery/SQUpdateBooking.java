/*
 * Builds a partial update for one booking and posts it to "booking/<id_booking>", then applies the
 * new status locally once the request succeeds. update puts only the fields whose should-update
 * flags are set into a "Booking" object, with "BookingCharge" and "Payment" as sibling objects,
 * and hands the body to the inherited request state before starting. A failure while building is
 * written to errorString and reported through the caller's callback without starting the request.
 * On completion, didUpdateStatus and updatedBooking tell the caller what was applied.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.GsonBuilder;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.Driver;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.RouteCheckpoint;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQUpdateBooking extends ServerQuery{
	/**
	 * Set to true only in the completion handler, when a non-null status was sent and the request
	 * finished with no error.
	 */
	public Boolean didUpdateStatus=false;
	/**
	 * Holds the same booking instance passed to update, so the status written in the completion
	 * handler is visible on the caller's object.
	 */
	public Booking_Obj updatedBooking=null;
	public SQUpdateBooking(Context ctx) {
		super(ctx, 2);
	}
	/**
	 * A null status leaves status and allocation untouched, and any other value is sent as given;
	 * the booking's own flags decide which other fields go along.
	 */
	public void update(Driver driver, final Booking_Obj booking, final String status, final SQResult resultCallback) {
		JSONObject postObj=new JSONObject();
		try {
            new GsonBuilder().create();
			JSONObject jbookingObj=null;
			// jbookingObj stays null until some field is added, which lets the end of the method
			// tell whether any booking field was collected.
			if(status!=null){
				jbookingObj=new JSONObject();
				jbookingObj.put("status", status);
				
				if(status.equals("Unallocated")) //Should unallocate
					jbookingObj.put("id_driver_to_car", JSONObject.NULL);
				else{ //Should allocate
					// Only a booking with no id_driver_to_car gets the given driver's car and
					// driver ids, so an already allocated booking keeps its assignment when only
					// its status changes.
					if(booking.Booking.id_driver_to_car==null){ //Was unallocated
						jbookingObj.put("id_driver_to_car", driver.driverToCar.id_driver_to_car);
						jbookingObj.put("id_driver", driver.id_driver);
					}
					
					if(status.equals("Done")){
						jbookingObj.put("send_to_driver_account", "1");
					} else if(status.equals("Cancelled")){
						jbookingObj.put("cancel_reason", booking.Booking.cancel_reason);
					}
				}
			}
			
			
			if(booking.shouldUpdatePickupLocation){
				if(jbookingObj==null) jbookingObj=new JSONObject();
				jbookingObj.put("pickup_lat", booking.Booking.pickup_lat);
				jbookingObj.put("pickup_lng", booking.Booking.pickup_lng);
			}
			
			if(booking.shouldUpdatePickupAddress){
				if(jbookingObj==null) jbookingObj=new JSONObject();
				jbookingObj.put("pickup_address", booking.Booking.pickup_address);
			}
			
			if(booking.shouldUpdateDropoffLocation){
				if(jbookingObj==null) jbookingObj=new JSONObject();
				jbookingObj.put("dropoff_lat", booking.Booking.dropoff_lat);
				jbookingObj.put("dropoff_lng", booking.Booking.dropoff_lng);
			}
			
			if(booking.shouldUpdateDropoffAddress){
				if(jbookingObj==null) jbookingObj=new JSONObject();
				jbookingObj.put("dropoff_address", booking.Booking.dropoff_address);
			}
			
			if(booking.shouldUpdateJourney){
				if(jbookingObj==null) jbookingObj=new JSONObject();

				jbookingObj.put("journey_distance", booking.Booking.journey_distance);
				jbookingObj.put("duration", booking.Booking.duration);
			}
			
			// BookingCharge goes at the top level of the body beside "Booking", so it does not
			// create jbookingObj.
			if(booking.shouldUpdateBookingCharge)
				postObj.put("BookingCharge", new JSONObject(Utilities.objectToJsonString(booking.BookingCharge)));
			
			if(booking.shouldUpdateExtraWaitingTime){
				if(jbookingObj==null) jbookingObj=new JSONObject();
				jbookingObj.put("waiting_time", booking.Booking.waiting_time);
			}
			
			if(booking.shouldUpdatePassengerDetails){
				if(jbookingObj==null) jbookingObj=new JSONObject();
				if(booking.Booking.passenger_name!=null)
					jbookingObj.put("passenger_name", booking.Booking.passenger_name);
				
				if(booking.Booking.observations!=null)
					jbookingObj.put("observations", booking.Booking.observations);
		
				if(booking.Booking.passenger_mobile!=null)
					jbookingObj.put("passenger_mobile", booking.Booking.passenger_mobile);
				
				if(booking.Booking.passenger_email!=null)
					jbookingObj.put("passenger_email", booking.Booking.passenger_email);
			}
			
			// The voucher id is sent whenever it is set, with no flag to gate it.
			if(booking.Booking.id_voucher!=null){
				if(jbookingObj==null) jbookingObj=new JSONObject();
				jbookingObj.put("id_voucher", booking.Booking.id_voucher);
			}
			
			if(booking.shouldUpdateWaypoints){
				if(jbookingObj==null) jbookingObj=new JSONObject();
				JSONArray jwaypoints=new JSONArray();
				for(RouteCheckpoint rcp : booking.JourneyWaypoints){
					JSONObject jcheckpoint=new JSONObject();
					jcheckpoint.put("status", rcp.type);
					jcheckpoint.put("address", rcp.address);
					jcheckpoint.put("lat", rcp.lat);
					jcheckpoint.put("lng", rcp.lng);
					jwaypoints.put(jcheckpoint);
				}
				// Waypoints are sent as a JSON string rather than a nested array, and each
				// checkpoint's type is written under "status".
				jbookingObj.put("journey_waypoints", jwaypoints.toString());
			}

			// When no booking field was collected, "Booking" still carries id_booking; for
			// example, a call with a null status and every flag false posts
			// {"Booking":{"id_booking":...}}.
			if(jbookingObj==null){ //Nothing to update
				jbookingObj=new JSONObject();
				jbookingObj.put("id_booking", booking.Booking.id_booking);
			}
			postObj.put("Booking", jbookingObj);
			

			
			if(booking.shouldUpdatePayment)
				postObj.put("Payment", new JSONObject(Utilities.objectToJsonString(booking.Payment)));
			
			
		}catch (Exception e) {
			// Any failure while building, such as a JSON put exception, is kept in errorString,
			// and the request is not started below.
			errorString=Localization.capitalizedSentence(R.string.couldnt_update_booking)+"\n"+e.getLocalizedMessage();
		}

		updatedBooking=booking;
		super.setPath("booking"+"/"+updatedBooking.Booking.id_booking);
		super.setPostJson(postObj);
		// errorString is compared with SQError.NoErr, the inherited no-error value, and anything
		// else means building failed.
		if(errorString.equals(SQError.NoErr)){ //error returns from above
			// After a successful build postObj holds at least the "Booking" key, so this branch
			// completes without a request only when nothing was put at all.
			if(!postObj.keys().hasNext()){ //means nothing to update
				errorString=SQError.NoErr;
				resultCallback.onComplete();
			} else {
				// Runs after the inherited request finishes and reads the errorString it leaves
				// behind.
				finishCallback=new SQResult() {

					@Override
					public void onComplete() {
						if(errorString.equals(SQError.NoErr)){
							// The local status changes only after the server accepted the update,
							// so a failed request leaves the booking's status as it was.
							if(status!=null){
								updatedBooking.Booking.status=status;
								didUpdateStatus=true;
							}
						}
						
						// Prefixes the localized failure sentence to the request error so the
						// caller gets one message.
						if(!errorString.equals(SQError.NoErr))
							errorString=Localization.capitalizedSentence(R.string.couldnt_update_booking)+"\n"+errorString;
						resultCallback.onComplete();
					}
				};
				super.start();
			}
		} else {
			resultCallback.onComplete();
		}
	}
}

/*
 * Text field with a suggestion list below it. Typing at least three characters, counted after
 * trimming, schedules a search 500 ms after the last edit; the configured provider returns places,
 * and picking one resolves its coordinates and reports them through onAddressSelected.
 * requestNumber is the shared guard: edits, searches, picks and selections all increment it, and
 * each asynchronous result compares the number it captured with the current one and drops itself
 * if they differ. A place counts as valid only once selectPlace has stored a location, and any
 * later edit clears it.
 */
package driver.insoftdev.androiddriver.userInterface.custom;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import driver.insoftdev.androiddriver.databinding.AutocompleteInputBinding;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.appSettings.Places;
import driver.insoftdev.androiddriver.model.GeoPoint;
import driver.insoftdev.androiddriver.model.mapData.GooglePlace;
import driver.insoftdev.androiddriver.model.mapData.HerePlace;
import driver.insoftdev.androiddriver.model.mapData.HubblePlace;
import driver.insoftdev.androiddriver.serverQuery.SQPlacesAutocomplete;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.external.GQPlaceDetails;
import driver.insoftdev.androiddriver.serverQuery.external.GQPlacesAutocomplete;
import driver.insoftdev.androiddriver.serverQuery.external.GeoPlacesAutocomplete;
import driver.insoftdev.androiddriver.serverQuery.external.HRPlaceDetails;
import driver.insoftdev.androiddriver.serverQuery.external.HRPlacesAutocomplete;
import driver.insoftdev.androiddriver.serverQuery.external.TTPlacesAutocomplete;

import java.util.ArrayList;
import java.util.List;

// An address field that lists the places matching the typed text, from the configured autocomplete source
public class AutocompleteInputView extends LinearLayout {
    public interface AddressSelected {
        void onSelected(Location location, String address);
    }

    private static final int MIN_SEARCH_LENGTH = 3;
    private static final long SEARCH_DELAY_MS = 500;

    public final TextInputView inputField;
    public AddressSelected onAddressSelected;

    private final AutocompleteInputBinding self;
    private final List<Object> places = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    /**
     * A single Runnable instance so removeCallbacks can cancel the pending search; a new method
     * reference at each call would not match the one that was posted.
     */
    private final Runnable search = this::search;
    /**
     * OpenStreet is the default source; the source name also becomes the provider of every
     * Location built by toLocation.
     */
    private String source = Places.OpenStreet;
    private String selectedAddress;
    private Location selectedLocation;
    private int requestNumber = 0;

    public AutocompleteInputView(Context context) {
        this(context, null);
    }

    public AutocompleteInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        self = AutocompleteInputBinding.inflate(LayoutInflater.from(context), this, true);
        inputField = self.inputField;
        // Subclassed only to color each row with the theme text color.
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(ColorManager.textColor);
                return view;
            }
        };
        self.listView.setAdapter(adapter);
        // showPlaces fills places and the adapter in step, so a row position indexes the matching
        // place object.
        self.listView.setOnItemClickListener((parent, view, position, id) -> pick(places.get(position)));
        self.listView.setVisibility(GONE);
        onNoInput();
        inputField.onEdit = text -> {
            onTextEdited(text);
            return null;
        };
    }

    public void setAutocompleteSource(String source) {
        this.source = source == null ? Places.OpenStreet : source;
    }

    public void onLoading() {
        self.loadingIndicator.setVisibility(VISIBLE);
    }

    public void onNoInput() {
        self.loadingIndicator.setVisibility(GONE);
    }

    public boolean hasValidAddress() {
        return selectedLocation != null;
    }

    public void selectPlace(String address, Location location) {
        // Cancel the pending search and bump requestNumber so no in-flight result reopens the list
        // after the choice.
        removeCallbacks(search);
        requestNumber++;
        selectedAddress = address;
        selectedLocation = location;
        // If setting the text triggers onEdit, onTextEdited returns early because the text equals
        // selectedAddress, which is why that field is assigned first.
        inputField.editText.setText(address);
        inputField.editText.setError(null);
        showPlaces(new ArrayList<>());
        onNoInput();
        if (onAddressSelected != null) onAddressSelected.onSelected(location, address);
    }

    private void onTextEdited(String text) {
        // Text equal to the chosen address is not a user change, so the selection survives.
        if (selectedAddress != null && selectedAddress.equals(text)) return;
        selectedAddress = null;
        selectedLocation = null;
        removeCallbacks(search);
        requestNumber++;
        onNoInput();
        // Example: "ab " trims to length 2 and clears the list; "abc" waits 500 ms, and each
        // further keystroke restarts that wait.
        if (text.trim().length() < MIN_SEARCH_LENGTH) showPlaces(new ArrayList<>());
        else postDelayed(search, SEARCH_DELAY_MS);
    }

    private void search() {
        String text = inputField.getText().trim();
        // The incremented number is captured by the callbacks below; any edit or pick before they
        // run makes it stale.
        int request = ++requestNumber;
        Context context = getContext();
        onLoading();
        // GoogleTest uses the same Google query; any source not matched here falls through to
        // SQPlacesAutocomplete.
        if (source.equals(Places.Google) || source.equals(Places.GoogleTest)) {
            GQPlacesAutocomplete query = new GQPlacesAutocomplete(context);
            query.Start(text, () -> onResults(request, query.errorString, query.places));
        } else if (source.equals(Places.Here)) {
            HRPlacesAutocomplete query = new HRPlacesAutocomplete(context);
            query.Start(text, () -> onResults(request, query.errorString, query.places));
        } else if (source.equals(Places.TomTom)) {
            TTPlacesAutocomplete query = new TTPlacesAutocomplete(context);
            query.Start(text, () -> onResults(request, query.errorString, query.places));
        } else if (source.equals(Places.GeoApify)) {
            GeoPlacesAutocomplete query = new GeoPlacesAutocomplete(context);
            query.Start(text, () -> onResults(request, query.errorString, query.places));
        } else {
            SQPlacesAutocomplete query = new SQPlacesAutocomplete(context);
            query.Start(text, () -> onResults(request, query.errorString, query.places));
        }
    }

    private void onResults(int request, String error, List<?> results) {
        // Results from an older request are dropped, so a slow reply for "abc" cannot overwrite
        // the list for "abcd".
        if (request != requestNumber) return;
        onNoInput();
        // An error is shown on the field, but the list is still refreshed with whatever results
        // came back.
        if (!error.equals(SQError.NoErr)) inputField.editText.setError(error);
        showPlaces(results);
    }

    private void showPlaces(List<?> results) {
        places.clear();
        adapter.clear();
        for (Object place : results) {
            // Each provider names its places differently; results must be HubblePlace, GooglePlace
            // or HerePlace, and any other type reaches the HerePlace cast.
            String name = place instanceof HubblePlace ? ((HubblePlace) place).name : place instanceof GooglePlace ? ((GooglePlace) place).address : ((HerePlace) place).label;
            // Nameless places are left out of both lists, keeping their positions aligned.
            if (name == null) continue;
            places.add(place);
            adapter.add(name);
        }
        self.listView.setVisibility(places.isEmpty() ? GONE : VISIBLE);
    }

    // Google and Here suggestions carry no coordinates: they are looked up before selecting
    private void pick(Object place) {
        // Incrementing here invalidates pending searches and any earlier detail lookup, so only
        // the last tap can complete a selection.
        int request = ++requestNumber;
        if (place instanceof HubblePlace) {
            // Hubble places already carry coordinates and are selected at once.
            selectPlace(((HubblePlace) place).name, toLocation(((HubblePlace) place).coord));
        } else if (place instanceof GooglePlace) {
            GooglePlace googlePlace = (GooglePlace) place;
            GQPlaceDetails details = new GQPlaceDetails(getContext());
            onLoading();
            details.StartRequest(googlePlace, () -> {
                if (request != requestNumber) return;
                onNoInput();
                // Selection needs success, a resolved place and coordinates; otherwise the list
                // stays open and the error string is shown.
                if (details.errorString.equals(SQError.NoErr) && details.resultedPlace != null && details.resultedPlace.coord != null)
                    selectPlace(googlePlace.address, toLocation(details.resultedPlace.coord));
                else
                    GlobalNotifier.displayFailUserMessage(details.errorString);
            });
        } else {
            HerePlace herePlace = (HerePlace) place;
            HRPlaceDetails details = new HRPlaceDetails(getContext());
            onLoading();
            details.getDetails(herePlace, () -> {
                if (request != requestNumber) return;
                onNoInput();
                if (details.errorString.equals(SQError.NoErr) && details.place != null && details.place.coord != null)
                    selectPlace(herePlace.label, toLocation(details.place.coord));
                else
                    GlobalNotifier.displayFailUserMessage(details.errorString);
            });
        }
    }

    private Location toLocation(GeoPoint point) {
        // The provider of the Location is the autocomplete source, so getProvider on a Here result
        // returns Places.Here.
        Location location = new Location(source);
        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);
        return location;
    }
}

/*
 * Collects one destination query from the form, runs it off the UI thread and opens
 * SearchResultActivity with the cache ids of the places it finds. onCreate loads the country list
 * from the database into the spinner, shows one of three input layouts and wires the buttons. The
 * search button picks a route by which fields are filled: a keyword search through RouteManager,
 * or a HERE SDK SearchRequest built from typed coordinates, from coordinates resolved over the
 * what3words API, or from the address fields. Dictation works in two steps: startSpeechRecognition
 * attaches a OneShotTextWatcher to the target field and launches the recognizer, and
 * speechLauncher later writes the first phrase into that field, which fires the watcher and its
 * ActionCallback. searchRadius, set by the seek bar, and the speech target id and pending watcher
 * are the state shared between these steps.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.gson.Gson;
import com.google.gson.stream.MalformedJsonException;
import com.what3words.javawrapper.What3WordsAndroidInterceptor;
import com.what3words.javawrapper.response.APIError;
import com.what3words.javawrapper.response.APIResponse;
import com.what3words.javawrapper.response.ConvertToCoordinates;
import com.what3words.javawrapper.response.ErrorResponse;
import com.what3words.javawrapper.services.What3WordsV3Service;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.search.AddressFilter;
import com.here.android.mpa.search.DiscoveryResultPage;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.PlaceLink;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.SearchRequest;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;

import iconcache.IconCaches;
import app.poi.data.CampingPoi;
import speech.FieldSpeechBinder;
import app.routing.RouteManager;
import app.routing.AppUtils;
import util.CountryAdapter;
import util.CountryEntry;
import util.DatabaseHelperProvider;
import app.routing.GeoUtils;
import app.routing.PoiSearchTask;
import app.routing.TextNormalizer;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okio.ByteString;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Search dialog for a destination by address, keyword, decimal coordinates or what3words. The mode
 * comes from the intent extras "onlyKeyword" and "onlyGps"; with neither set, the address form is
 * shown. Found places are stored in the POI cache (IconCaches.bitmapCache), and their ids are handed to
 * SearchResultActivity.
 */
public class SearchLocationActivity extends BaseMapActivity {

    /**
     * Search radius in metres, passed as the last argument of the keyword search; 0 goes with the
     * "all" label of the seek bar. It stays 0 unless the radius seek bar is visible at creation.
     */
    public int searchRadius = 0;
    /**
     * Id of the EditText that receives the dictated text and from which detachSpeechWatcher
     * removes the watcher; NO_VALUE (0) means no field is targeted, and a dictation result is then
     * dropped.
     */
    public int speechTargetId = 0;
    /**
     * Watcher attached by the latest startSpeechRecognition call. It is kept so that a cancelled
     * or failed recognition can remove it before it fires on some later edit.
     */
    private OneShotTextWatcher pendingSpeechWatcher;
    public static final int NO_VALUE = 0;
    /**
     * Registered as a field initializer because AndroidX only accepts registerForActivityResult
     * before the activity is started. Any result other than RESULT_OK removes the pending watcher.
     * On success the first phrase is written into the target field, and that write makes the
     * attached OneShotTextWatcher fire its callback.
     */
    public final ActivityResultLauncher<Intent> speechLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() != Activity.RESULT_OK) {
                    detachSpeechWatcher();
                }
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    ArrayList<String> words = new ArrayList<>();
                    if (data != null) {
                        data.putExtra("showApp", true);
                        words.addAll(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
                    }
                    PoibaseApp.speechRecognitionActive = false;
                    if (data != null) {
                        if (words.size() > 0) {
                            // Only the first of up to three alternatives (EXTRA_MAX_RESULTS in
                            // startSpeechRecognition) is used.
                            String searchText = words.get(0);
                            // The phrase and both localized command strings pass through the same
                            // mode 6 normalizer, so they are compared in the same form;
                            // compareToIgnoreCase then also ignores case.
                            final TextNormalizer tn = new TextNormalizer();
                            tn.mode = 6;
                            String normalizedText = tn.normalize(searchText);
                            String tmp_search = tn.normalize(PoibaseApp.getInstance().getString(R.string.last_destinations));
                            // When the phrase equals one of the two command strings, nothing is
                            // written, so the field keeps its text and the watcher stays attached
                            // without firing.
                            if (normalizedText != null && (normalizedText.compareToIgnoreCase(tmp_search) == 0 || normalizedText.compareToIgnoreCase(tn.normalize(PoibaseApp.getInstance().getString(R.string.fillin_address))) == 0)) {
                                // ein Befehl fuer die Sprachsteuerung, es erfolgt kein Eintrag
                                // im bearbeiteten Feld
                            } else {
                                // A result with no target id set is dropped. The setText below
                                // triggers the watcher's afterTextChanged and, through it, the
                                // callback passed to startSpeechRecognition.
                                if (speechTargetId != NO_VALUE) {
                                    EditText zielFeld = findViewById(speechTargetId);
                                    if (zielFeld != null) {
                                        zielFeld.setText(searchText);
                                    }
                                }
                            }
                        }
                    }
                }
            }
    );

    /**
     * Builds the form: loads the countries, picks the visible input layout from the intent extras,
     * and wires the reset, search, back and dictation buttons. It then sets up the radius seek bar
     * and finally either starts dictation or shows the keyboard, before focusing the first field.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_location);
        // True only when keyword mode is requested together with "startSpeechRec". It widens the
        // heading and prompt to address plus keyword, and it starts dictation into the keyword
        // field at the end of onCreate.
        boolean tmpKeywordAndAddress = false;
        if (getIntent().getBooleanExtra("onlyKeyword", false) && getIntent().getBooleanExtra("startSpeechRec", false)) {
            tmpKeywordAndAddress = true;
        }

        SQLiteOpenHelper mHelper = DatabaseHelperProvider.getHelper(this);
        // Countries come sorted by name with localized collation, so the spinner order follows the
        // device language; each row gives the iso code (column 0) and the name (column 1).
        String query = "select iso, name from " + AppUtils.getCountryTableName() + " order by name COLLATE LOCALIZED";
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor ct = db.rawQuery(query, null);
        // The cursor is read one row ahead: tmpEntry holds the row already read, and endOfCursor
        // tells whether another row exists. A null or empty cursor leaves tmpEntry null and
        // produces an empty list.
        boolean endOfCursor = false;
        if (ct == null) {
            endOfCursor = true;
        } else {
            endOfCursor = !ct.moveToFirst();
        }

        CountryEntry tmpEntry = null;
        if (endOfCursor) {
            tmpEntry = null;
        } else {
            if (ct != null) {
                tmpEntry = new CountryEntry(ct.getString(0), ct.getString(1));
                endOfCursor = !ct.moveToNext();
            } else {
                tmpEntry = null;
                endOfCursor = true;
            }
        }

        ArrayList<CountryEntry> tmpCountryEntries = new ArrayList<>(40);
        // Each pass stores the pending entry and reads the next row only while rows remain. With
        // three rows, the loop adds them in cursor order and stops after the third.
        while (tmpEntry != null) {
            tmpCountryEntries.add(tmpEntry);
            if (endOfCursor || ct == null) {
                tmpEntry = null;
            } else {
                tmpEntry = new CountryEntry(ct.getString(0), ct.getString(1));
                endOfCursor = !ct.moveToNext();
            }
        }
        // The cursor is closed only after every row has been copied out.
        if (ct != null) {
            ct.close();
        }
        // The same array backs the adapter and the CountrySelectionListener, so a spinner position
        // indexes both in the same way.
        final CountryEntry[] countries = tmpCountryEntries.toArray(new CountryEntry[0]);
        final CountryAdapter adapter =
                new CountryAdapter(this, R.layout.search_dest_spinner_country, countries);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        Spinner spin = this.findViewById(R.id.editCountry);
        spin.setAdapter(adapter);
        // the spinner gets a fixed id, it is looked up by this id later on
        spin.setId(2726);
        // Preferred country stored by the last non-keyword search (setCachedValue in the search
        // runner); when nothing is stored, the code "de" is used.
        String tmpStandardCountry = AppSettings.textHelper.getCachedValue(this);
        if (tmpStandardCountry.length() == 0) {
            tmpStandardCountry = "de";
        }
        // findPositionByIso returns -1 when the code is not in the list; the spinner then keeps
        // its initial selection.
        int position = adapter.findPositionByIso(tmpStandardCountry);

        if (position != -1) {
            spin.setSelection(position);
        }
        // From here on, every selection change writes the chosen iso code into
        // FieldSpeechBinder.currentLanguage.
        spin.setOnItemSelectedListener(new CountrySelectionListener(countries));
        final LinearLayout addressLayout = this.findViewById(R.id.searchAddress);
        final LinearLayout keywordLayout = this.findViewById(R.id.searchKeyword);
        final LinearLayout gpsLayout = this.findViewById(R.id.searchGps);
        TextView tmpHeading = this.findViewById(R.id.titleDest);
        // "onlyKeyword" takes precedence over "onlyGps", and with neither extra the address form
        // is shown. Exactly one of the three layouts ends up VISIBLE, and focusActiveField relies
        // on that to pick the first field.
        if (getIntent().getBooleanExtra("onlyKeyword", false)) {
            String title = getString(R.string.search_keyword);
            if (tmpKeywordAndAddress) {
                title += " / " + getString(R.string.address);
                // Change the text in the keyword input view, so that the user is prompted
                // for both address and keyword
                TextView tmpKeywordPromptInputField = this.findViewById(R.id.editKeywordLabel);
                tmpKeywordPromptInputField.setText(String.format("%s %s / %s", getString(R.string.strSearch), getString(R.string.address), getString(R.string.search_keyword)));
            }
            tmpHeading.setText(title);
            addressLayout.setVisibility(View.GONE);
            gpsLayout.setVisibility(View.GONE);
            keywordLayout.setVisibility(View.VISIBLE);
        } else if (getIntent().getBooleanExtra("onlyGps", false)) {
            tmpHeading.setText(getString(R.string.searchCoordinates));
            addressLayout.setVisibility(View.GONE);
            keywordLayout.setVisibility(View.GONE);
            gpsLayout.setVisibility(View.VISIBLE);
        } else {
            tmpHeading.setText(getString(R.string.address));
            gpsLayout.setVisibility(View.GONE);
            keywordLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
        }
        String language = "";
        // Looked up by the fixed id assigned above. The selected entry's iso code becomes the
        // initial recognition language for the three dictation fields.
        Spinner spinner = this.findViewById(2726);
        CountryEntry ce = (CountryEntry) spinner.getSelectedItem();
        language = ce.iso;
        FieldSpeechBinder.bind(this, R.id.editCity, R.id.btnApply, R.id.editCity, language);
        FieldSpeechBinder.bind(this, R.id.editStreet, R.id.btnApply, R.id.editStreet, language);
        FieldSpeechBinder.bind(this, R.id.editKeyword, R.id.btnApply, R.id.editKeyword, language);
        Button resetBtn = this.findViewById(R.id.btnResetForm);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the form to its start state: all inputs empty, old search markers gone, the
                // standard country selected and the first field focused.
                clearField(R.id.editCity);
                clearField(R.id.editZip);
                clearField(R.id.editStreet);
                clearField(R.id.editNo);
                clearField(R.id.editKeyword);
                clearField(R.id.editGpsX);
                clearField(R.id.editGpsY);
                clearField(R.id.editWhat3Words);
                PoiSearchTask.cleanupPendingMarkers();
                // The default country is read again because a search since creation may have
                // stored a new preferred country.
                String tmpStandardCountry = AppSettings.textHelper.getCachedValue(SearchLocationActivity.this);
                if (tmpStandardCountry.length() == 0) {
                    tmpStandardCountry = "de";
                }
                int position = adapter.findPositionByIso(tmpStandardCountry);
                if (position != -1) {
                    spin.setSelection(position);
                }
                // Focus goes to the first field of whichever layout is visible, by the same rules
                // as at creation.
                focusActiveField();
            }
        });

        // Reads every input, checks that at least one search criterion is present and runs the
        // search on a new thread; results and errors come back through callbacks.
        Button doSearch = this.findViewById(R.id.btnApply);
        doSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // keep the keyboard away
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);

                // Markers of an earlier search are cleared before any result record is stored,
                // so the records of this search get fresh marker icons.
                PoiSearchTask.cleanupPendingMarkers();

                // The country is read from the spinner at click time, so a change made after
                // creation is honoured.
                Spinner spinner = findViewById(2726);
                CountryEntry ce = (CountryEntry) spinner.getSelectedItem();
                final String country = ce.iso;
                final String city = readFieldText(SearchLocationActivity.this, R.id.editCity);
                final String street = readFieldText(SearchLocationActivity.this, R.id.editStreet);
                final String zip = readFieldText(SearchLocationActivity.this, R.id.editZip);
                final String no = readFieldText(SearchLocationActivity.this, R.id.editNo);
                final String keyword = readFieldText(SearchLocationActivity.this, R.id.editKeyword);
                // editGpsY is read as longitude and editGpsX as latitude; the coordinate query
                // below joins them longitude first.
                final String lonStr = readFieldText(SearchLocationActivity.this, R.id.editGpsY);
                final String lateStr = readFieldText(SearchLocationActivity.this, R.id.editGpsX);
                final String what3Words = readFieldText(SearchLocationActivity.this, R.id.editWhat3Words);

                // A search needs at least one of city, zip, street, keyword or what3words, or both
                // coordinate fields. A house number alone, or a single coordinate, leads to the
                // searchErrInput toast. Example: with only editGpsX filled, lonStr.length() is 0,
                // so the coordinate term is false.
                if (city.length() > 0 || zip.length() > 0 || street.length() > 0 || keyword.length() > 0 || (lonStr.length() > 0 && lateStr.length() > 0) || what3Words.length() > 0) {
                    // Branch order inside the runner: a non-empty keyword wins over everything
                    // else. Otherwise a latitude value selects the coordinate query, then
                    // what3words is tried, and the address fields are used only when both are
                    // empty.
                    Runnable searchRunner = new Runnable() {
                        public void run() {
                            if (keyword.length() > 0) {
                                ArrayList<String> tmpKeywords = new ArrayList<>(1);
                                tmpKeywords.add(keyword);
                                // The keyword goes to RouteManager as the only term, with
                                // searchRadius as the last argument, as read when the thread runs.
                                // The lambda receives the found records and a status code.
                                RouteManager.searchAddress(
                                        SearchLocationActivity.this,
                                        null,
                                        null,
                                        tmpKeywords,
                                        0,
                                        (results, resCode) -> {
                                            if (resCode == RouteManager.SearchStatus.NO_ERR) {
                                                // store the results that have not been stored yet
                                                // and collect their ids
                                                ArrayList<Integer> pois = new ArrayList<>(results.size());
                                                CampingPoi poi = null;
                                                // Records still carrying id -1 are new: they get a
                                                // marker icon of this search and the next cache id,
                                                // and are stored. Records that already have an id are
                                                // only referenced.
                                                for (Iterator it = results.iterator(); it.hasNext(); ) {
                                                    poi = (CampingPoi) it.next();
                                                    if (poi.poiId == -1) {
                                                        poi.promoteCategory(PoiSearchTask.createMarkerIcon(SearchLocationActivity.this));
                                                        int tmpNextSequence = IconCaches.bitmapCache.nextId();
                                                        poi.poiId = tmpNextSequence;
                                                        IconCaches.bitmapCache.cachePoi(poi);
                                                    }
                                                    pois.add(poi.poiId);
                                                }
                                                // The id list keeps the result order and includes
                                                // records that were already in the cache.
                                                openResultList(SearchLocationActivity.this, pois);
                                            } else {
                                                // there was an error in the address search
                                                runOnUiThread(
                                                        new Runnable() {
                                                            // runOnUiThread is needed because this toast is
                                                            // raised from a search callback, while the runner
                                                            // itself works on a separate thread.
                                                            public void run() {
                                                                AppUtils.showToast(getString(R.string.address_not_found));
                                                            }
                                                        });
                                            }
                                        },
                                        5,
                                        5,
                                        searchRadius
                                );
                            } else {
                                // the country is always selected, so set it directly
                                AddressFilter filter = new AddressFilter();
                                // The filter is built for every non-keyword search but attached
                                // only to the address request, so coordinate and what3words
                                // requests are not limited by country.
                                filter.setCountryCode(country);
                                // save as preferred country, so that the next search can use the same value
                                AppSettings.textHelper.setCachedValue(SearchLocationActivity.this, country);
                                SearchRequest sq = null;
                                // Only the latitude field decides the coordinate branch;
                                // what3words is used when latitude is empty.
                                if (lateStr.length() > 0 || what3Words.length() > 0) {
                                    String location = null;
                                    if (lateStr.length() > 0) {
                                        // Example: longitude "8.68" and latitude "50.11" give the
                                        // query text "8.68,50.11".
                                        location = lonStr + "," + lateStr;
                                        sq = new SearchRequest(location);
                                    } else {
                                        if (what3Words.length() > 0) {
                                            // The what3words client is given the package name and
                                            // the hex SHA-1 of the first signing certificate. Any
                                            // failure while computing the hash leaves it null.
                                            Context context = SearchLocationActivity.this;
                                            final String PACKAGE_NAME = context.getPackageName();
                                            String SHA_1 = "";
                                            try {
                                                // Get App SHA1!
                                                PackageManager manager = context.getPackageManager();
                                                String packageName = context.getPackageName();
                                                PackageInfo info =
                                                        manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                                                // Missing package info or signatures set SHA_1 to
                                                // null instead of throwing.
                                                if (info == null
                                                        || info.signatures == null
                                                        || info.signatures.length == 0
                                                        || info.signatures[0] == null) {

                                                    SHA_1 = null;
                                                } else {
                                                    if (info != null) {
                                                        Signature sig = info.signatures[0];
                                                        if (sig != null) {
                                                            byte[] signature = sig.toByteArray();
                                                            MessageDigest md = MessageDigest.getInstance("SHA1");
                                                            byte[] digest = md.digest(signature);
                                                            // hex() renders the 20-byte SHA-1 digest as 40
                                                            // lowercase hex characters.
                                                            SHA_1 = ByteString.of(digest).hex();
                                                        }
                                                    }
                                                }
                                            } catch (final Exception e) {
                                                SHA_1 = null;
                                            }

                                            // build the what3words client
                                            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                                            // The interceptor is added to the OkHttpClient, so
                                            // every what3words call made through this client
                                            // passes through it with the package name and hash.
                                            What3WordsAndroidInterceptor signatureInterceptor = new What3WordsAndroidInterceptor(PACKAGE_NAME, SHA_1);
                                            clientBuilder.addInterceptor(signatureInterceptor);
                                            OkHttpClient httpClient = clientBuilder.build();
                                            // Retrofit resolves endpoint paths against this base,
                                            // so it has to end in a slash; the check below throws
                                            // IllegalArgumentException otherwise, and this
                                            // constant passes it.
                                            HttpUrl baseUrl = HttpUrl.get("https://api.what3words.com/v3/");
                                            List<String> pathSegments = baseUrl.pathSegments();
                                            if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                                                String message = "baseUrl must end in /: " + baseUrl;
                                                throw new IllegalArgumentException(message);
                                            }
                                            // Gson turns the JSON bodies into ConvertToCoordinates
                                            // objects and, for failed calls, ErrorResponse
                                            // objects.
                                            Gson gson = new Gson();
                                            Retrofit retrofit = new Retrofit.Builder()
                                                    .baseUrl(baseUrl)
                                                    .client(httpClient)
                                                    .addConverterFactory(GsonConverterFactory.create(gson))
                                                    .build();
                                            // Spaces are removed, so input like "one. two. three"
                                            // becomes "one.two.three".
                                            String words = what3Words.replace(" ", "");
                                            Call<ConvertToCoordinates> call = retrofit.create(What3WordsV3Service.class).convertToCoordinates(words);

                                            // execute the request and collect a possible error
                                            APIResponse<ConvertToCoordinates> response;
                                            try {
                                                // execute() is synchronous, which is allowed here
                                                // only because the runner has its own thread;
                                                // Android rejects network calls on the main thread.
                                                retrofit2.Response<ConvertToCoordinates> rawResponse = call.execute();
                                                response = new APIResponse<>(rawResponse);
                                                // For a reply without success status, the error body
                                                // is parsed. If parsing works, no APIError is set;
                                                // malformed JSON yields code UnknownError with the
                                                // HTTP status message, and an I/O failure yields
                                                // NetworkError.
                                                if (rawResponse == null || !rawResponse.isSuccessful()) {
                                                    Converter<ResponseBody, ErrorResponse> errorConverter = retrofit.responseBodyConverter(ErrorResponse.class, new Annotation[0]);
                                                    APIError error;
                                                    try {
                                                        Objects.requireNonNull(errorConverter.convert(response.getResponse().errorBody()));
                                                        error = null;
                                                    } catch (MalformedJsonException e) {
                                                        error = new APIError();
                                                        error.setCode("UnknownError");
                                                        error.setMessage(response.getResponse().message());
                                                    } catch (IOException e) {
                                                        error = new APIError();
                                                        error.setCode("NetworkError");
                                                        error.setMessage(e.getMessage());
                                                    }
                                                    response.setError(error);
                                                }
                                            } catch (IOException e) {
                                                // A transport failure leaves no HTTP response at
                                                // all, so the APIResponse wraps null and carries a
                                                // NetworkError.
                                                response = new APIResponse<>(null);
                                                APIError error = new APIError();
                                                error.setCode("NetworkError");
                                                error.setMessage(e.getMessage());
                                                response.setError(error);
                                            }
                                            APIError apiError = response.getError();
                                            if (apiError != null) {
                                                String errorCode = apiError.getCode();
                                                if (APIResponse.What3WordsError.get(errorCode) == null) {
                                                    APIResponse.What3WordsError unknownError = APIResponse.What3WordsError.UNKNOWN_ERROR;
                                                }
                                            }
                                            // Without a body (a failed call or no response), an
                                            // empty ConvertToCoordinates is created, so the
                                            // response can be attached and checked the same way
                                            // below.
                                            retrofit2.Response<ConvertToCoordinates> receivedResponse = response.getResponse();
                                            ConvertToCoordinates result2 = receivedResponse != null ? receivedResponse.body() : null;
                                            if (result2 == null) {
                                                try {
                                                    result2 = ConvertToCoordinates.class.newInstance();
                                                } catch (InstantiationException e) {
                                                    e.printStackTrace();
                                                } catch (IllegalAccessException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            result2.setResponse(response);
                                            retrofit2.Response<ConvertToCoordinates> checkedResponse = result2.getResponse().getResponse();
                                            // Only a successful HTTP response gives coordinates,
                                            // formatted longitude first like the typed coordinate
                                            // query. Any failure shows address_not_found, and the
                                            // return ends the runner without a HERE request.
                                            if (checkedResponse != null && checkedResponse.isSuccessful()) {
                                                location = result2.getCoordinates().getLng() + "," + result2.getCoordinates().getLat();
                                                sq = new SearchRequest(location);
                                            } else {
                                            runOnUiThread(
                                                    new Runnable() {
                                                        public void run() {
                                                            AppUtils.showToast(getString(R.string.address_not_found));
                                                        }
                                                    });
                                            return;
                                            }
                                        }
                                    }
                                } else {
                                    // The address query joins the four fields with single spaces,
                                    // empty ones included. Example: zip "12345", city "Town",
                                    // empty street and number give "12345 Town  ".
                                    sq = new SearchRequest(zip + " " + city + " " + street + " " + no);
                                    sq.setAddressFilter(filter);
                                }
                                // Search center: the last known location when a waypoint is
                                // pending, else the best location from PoiwarnerService, else the
                                // map center if the map engine is up and a map exists. With none
                                // of these, no center is set.
                                if (RouteListAdapter2.hasPendingWaypoint() && SearchMenuActivity.lastKnownLocation != null) {
                                    sq.setSearchCenter(
                                            new GeoCoordinate(
                                                    SearchMenuActivity.lastKnownLocation.getLatitude(),
                                                    SearchMenuActivity.lastKnownLocation.getLongitude()));
                                } else {
                                    GeoCoordinate gc = GeoUtils.toGeoCoordinate(PoiwarnerService.getBestLocation());
                                    if (gc == null) {
                                        if (MapEngine.isInitialized() && BaseMapActivity.getMapFor(SearchLocationActivity.this, false) != null) {
                                            gc = BaseMapActivity.getMapFor(SearchLocationActivity.this, false).getCenter();
                                        }
                                    }
                                    if (gc != null) {
                                        sq.setSearchCenter(gc);
                                    }
                                }
                                // At most 30 place links are requested per result page.
                                sq.setCollectionSize(30);
                                // The listener receives the first result page. Places become new
                                // cached records with fresh ids, while an error or an empty page
                                // becomes a toast.
                                sq.execute(
                                        new ResultListener<DiscoveryResultPage>() {
                                            @Override
                                            public void onCompleted(
                                                    DiscoveryResultPage result, ErrorCode resCode) {

                                                // An error code, a null page, a null link list or an
                                                // empty one are all treated as not found.
                                                if (resCode != ErrorCode.NONE
                                                        || result == null
                                                        || result.getPlaceLinks() == null
                                                        || result.getPlaceLinks().size() == 0) {
                                                    resCode.toString();
                                                    // there was an error in the address search
                                                    runOnUiThread(
                                                            new Runnable() {
                                                                public void run() {

                                                                    AppUtils.showToast(getString(R.string.address_not_found));
                                                                }
                                                            });
                                                } else {
                                                    // store the results and collect their ids
                                                    ArrayList<Integer> pois;
                                                    CampingPoi po = null;
                                                    if (resCode == ErrorCode.NONE
                                                            && result.getPlaceLinks() != null
                                                            && result.getPlaceLinks().size() > 0) {
                                                        pois =
                                                                new ArrayList<>(
                                                                        result.getPlaceLinks().size());
                                                        for (PlaceLink it :
                                                                result.getPlaceLinks()) {

                                                            // Links without a position are skipped, so the id
                                                            // list can be shorter than the page, or empty.
                                                            if (it.getPosition() != null) {
                                                                po = new CampingPoi();
                                                                po.longitude = it.getPosition().getLongitude();
                                                                po.latitude = it.getPosition().getLatitude();
                                                                // Each record gets a marker icon of this search, the
                                                                // title as name and the vicinity as label, then the
                                                                // next cache id, before it is cached.
                                                                po.promoteCategory(PoiSearchTask.createMarkerIcon(SearchLocationActivity.this));
                                                                po.name = it.getTitle();
                                                                po.label = it.getVicinity();

                                                                int tmpNextSequence = IconCaches.bitmapCache.nextId();
                                                                po.poiId = tmpNextSequence;
                                                                IconCaches.bitmapCache.cachePoi(po);

                                                            } else {
                                                                po = null;
                                                            }
                                                            if (po != null) {
                                                                // wenn nach what3words gesucht wurde, wird die Eingabe einfach in das Notizenfeld geschrieben
                                                                if (what3Words.length() > 0) {
                                                                    po.label = what3Words;
                                                                } else if (lateStr.length() > 0) {
                                                                    // For a coordinate search the label becomes the
                                                                    // entered pair, for example "8.68, 50.11"; like the
                                                                    // what3words label, it is set after cachePoi, on the
                                                                    // same record object.
                                                                    po.label = lonStr + ", " + lateStr;
                                                                }
                                                                pois.add(po.poiId);
                                                            }
                                                        }
                                                        // The result list opens even when every link was
                                                        // skipped; pois is then empty.
                                                        openResultList(SearchLocationActivity.this, pois);
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    };
                    // start search on new thread
                    Thread t = new Thread(searchRunner);
                    // The thread keeps the synchronous HTTP call and the search setup off the UI
                    // thread and holds a reference to the activity until it ends.
                    t.start();
                } else {
                    // no address or keyword information entered, show error
                    AppUtils.showToast(getString(R.string.searchErrInput));
                }
            }
        });

        // The radius control only takes effect if the layout shows it; otherwise searchRadius
        // stays 0.
        SeekBar radius_selection = this.findViewById(R.id.radius_selection);
        if (radius_selection.getVisibility() == View.VISIBLE) {
            // The default radius is 5000 m, and the camping version starts at progress 170 and 100
            // km instead. The progress is set before the listener is attached, so the text and the
            // radius are set by hand here.
            searchRadius = 5000;
            final TextView radiusText = this.findViewById(R.id.radius_selection_txt);
            if (AppUtils.isCampingVersion()) {
                radius_selection.setProgress(170);
                radiusText.setText("100km");
                searchRadius = 100000;
            }
            radius_selection.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStartTrackingTouch(SeekBar arg0) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar arg0) {
                        }

                        @Override
                        public synchronized void onProgressChanged(
                                SeekBar arg0, int arg1, boolean arg2) {
                            // At the maximum position the radius is 0 and the label shows the
                            // str_all text.
                            if (arg1 >= radius_selection.getMax()) {
                                // maximum radius
                                radiusText.setText(PoibaseApp.getInstance().getString(R.string.str_all));
                                searchRadius = 0;
                            } else {
                                // Progress maps to kilometres in three linear pieces: 0 to 100 at
                                // 0.02 km per step (up to 2 km), 100 to 150 at 0.3 km per step (2
                                // to 17 km), and above 150 at 4 km per step. Example: progress 170
                                // gives 17 + 20 × 4 = 97 km, so searchRadius becomes 97000.
                                double value = arg1;
                                if (value <= 100) {
                                    // 0km to 2km
                                    value /= 50;
                                } else if (value <= 150) {
                                    value = 2 + (value - 100.0) / 10.0 * 3;
                                    // 2km to 17km
                                } else {
                                    value = 17 + (value - 150.0) * 4;
                                    // from 17km upwards
                                }
                                // value is now within the km range
                                searchRadius = (int) (value * 1000);
                                // The radius never goes below 10 m: progress 0 gives 0 km, which
                                // is raised to 10 and shown as "10m".
                                if (searchRadius < 10) {
                                    searchRadius = 10;
                                }
                                // The label shows whole kilometres from 10 km, one decimal between
                                // 1 and 10 km, and metres below 1 km. Example: progress 120 gives
                                // 2 + 2 × 3 = 8 km, shown as "8.0km"; progress 25 gives 0.5 km,
                                // shown as "500m".
                                if (value >= 10) {
                                    radiusText.setText(((int) value) + "km");
                                } else if (value >= 1) {
                                    value = Math.round(value * 10.0) / 10.0;
                                    radiusText.setText(value + "km");
                                } else {
                                    radiusText.setText(searchRadius + "m");
                                }
                            }
                        }
                    });
        }
        ImageView backButton = this.findViewById(R.id.goBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard when one is present, then closes the dialog.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                finish();
            }
        });

        final ImageView btnSpeechRec = this.findViewById(R.id.btnSpeechRec);

        // The dictation target is whichever EditText has focus; without one, a toast asks the user
        // to pick a field. allowKeyword is true when the address form is visible, which selects
        // the address prompt.
        btnSpeechRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View currentFocus = getCurrentFocus();
                if (currentFocus instanceof EditText) {
                    // Start des Sprachmoduls
                    startSpeechRecognition(currentFocus.getId(), new ActionCallback() {
                        @Override
                        public void onDone() {
                            LinearLayout laPco = findViewById(R.id.layoutWhat3Words);
                            // In coordinate mode with the decimal fields shown, a dictated value
                            // does not start the search; the dialog scrolls to the bottom instead.
                            // In every other case the filled field triggers the search button.
                            if ((getIntent().getBooleanExtra("onlyGps", false)) && laPco.getVisibility() == View.GONE) {
                                // scroll to the bottom of the dialog
                                currentFocus.post(() -> {
                                    final ScrollView mainScroller = findViewById(R.id.main_scroller);
                                    mainScroller.fullScroll(View.FOCUS_DOWN);
                                });
                            } else {
                                doSearch.callOnClick();
                            }
                        }
                    }, addressLayout.getVisibility() == View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.searchErrSetToField), Toast.LENGTH_LONG).show();
                }
            }
        }
        );

        // Keyword mode with "startSpeechRec" starts dictation straight away, and its callback
        // widens the radius and submits. setProgress(170) can run the seek bar listener, which
        // sets 97000, so assigning searchRadius 100000 afterwards keeps 100 km.
        if (tmpKeywordAndAddress) {
            startSpeechRecognition(R.id.editKeyword, new ActionCallback() {
                @Override
                public void onDone() {
                    // Set a large radius by default
                    radius_selection.setProgress(170);
                    searchRadius = 100000;
                    // Start search by clicking on search button
                    doSearch.callOnClick();
                }
            }, false);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Otherwise the keyboard is forced open for typing.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
        // Runs in both cases, after every layout has its final visibility.
        focusActiveField();
    }

    /**
     * Opens the list of search results, sets as initially selected the selected or the current GPS location
     */
    public static void openResultList(SearchLocationActivity activity, ArrayList<Integer> pois) {
        // The result screen receives the cache ids. CLEAR_TOP closes any activities above an
        // existing SearchResultActivity in the task instead of stacking a new one.
        final Intent intent = new Intent(activity, SearchResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putIntegerArrayListExtra("poiids", pois);
        Location gpsPos;
        // Selected position: the last known location when a waypoint is pending and that location
        // exists, otherwise the best location from PoiwarnerService.
        if (RouteListAdapter2.hasPendingWaypoint() && (gpsPos = SearchMenuActivity.lastKnownLocation) != null) {
            intent.putExtra("selectedpositionLat", gpsPos.getLatitude());
            intent.putExtra("selectedpositionLon", SearchMenuActivity.lastKnownLocation.getLongitude());
        } else {
            intent.putExtra("selectedpositionLat", PoiwarnerService.getBestLocation().getLatitude());
            intent.putExtra("selectedpositionLon", PoiwarnerService.getBestLocation().getLongitude());
        }
        // A home-address request is passed on and selects the first result; "onlyAddress" also
        // selects the first result.
        if (activity.getIntent().getBooleanExtra("setHomeAddress", false)) {
            intent.putExtra("setHomeAddress", true);
            intent.putExtra("selectFirst", true);
        }
        if (activity.getIntent().getBooleanExtra("onlyAddress", false)) {
            // automatically select the first result
            intent.putExtra("selectFirst", true);
        }
        activity.startActivity(intent);
    }

    /**
     * Handles the event when a radio button is clicked, shows the related GPS input fields
     * and hides the other ones.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Only a button that became checked acts. Switching clears the fields of the other format,
        // so the search runner, which prefers latitude over what3words, never sees old values from
        // the hidden layout.
        if (checked) {
            RadioButton b1 = findViewById(R.id.gpsDecimalFormat);
            RadioButton b2 = findViewById(R.id.gpsWhat3Words);
            LinearLayout layoutGpsMulti = findViewById(R.id.layoutGpsDecimalFormat);
            LinearLayout layoutWhat3Words = findViewById(R.id.layoutWhat3Words);
            if (view == b1) {

                clearField(R.id.editWhat3Words);
                layoutWhat3Words.setVisibility(View.GONE);
                layoutGpsMulti.setVisibility(View.VISIBLE);
            } else if (view == b2) {

                clearField(R.id.editGpsX);
                clearField(R.id.editGpsY);
                layoutGpsMulti.setVisibility(View.GONE);
                layoutWhat3Words.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts speech recognition dialog for the target view.
     */
    public final void startSpeechRecognition(int targetTextFieldId, final ActionCallback callback, boolean allowKeyword) {
        // The target id is set before launching, so the result handler and detachSpeechWatcher
        // work on the same field.
        speechTargetId = targetTextFieldId;
        try {
            Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Free-form language model and at most three alternatives; the result handler uses
            // only the first.
            speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");

            speechIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);

            String prompt = "";
            // allowKeyword selects the speakNowAddress prompt, otherwise speakNowPoi.
            if (allowKeyword) {
                prompt = getString(R.string.speakNowAddress);
            } else {
                prompt = getString(R.string.speakNowPoi);
            }
            speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
            PoibaseApp.speechRecognitionActive = true;

            final EditText field = this.findViewById(targetTextFieldId);
            // The watcher is attached before launching, so the setText done in speechLauncher
            // triggers it; it removes itself on the first change and then calls the callback.
            pendingSpeechWatcher = new OneShotTextWatcher(field, callback);
            field.addTextChangedListener(pendingSpeechWatcher);
            // launch returns at once; the result arrives later in the speechLauncher callback.
            speechLauncher.launch(speechIntent, null);
            if (PoibaseApp.speechRecognitionActive) {

            }
        } catch (ActivityNotFoundException exc) {
            // When no recognizer activity exists, the flag is reset and the watcher removed, so a
            // later manual edit does not fire the callback; the exception message is shown as a
            // toast.
            if (PoibaseApp.speechRecognitionActive) {
                PoibaseApp.speechRecognitionActive = false;
            }
            detachSpeechWatcher();
            Toast.makeText(getApplicationContext(), exc.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes the watcher from the current target field and forgets it. It does nothing when no
     * watcher is pending, and it only forgets the watcher when the target id finds no view.
     */
    private void detachSpeechWatcher() {
        if (pendingSpeechWatcher != null) {
            EditText field = findViewById(speechTargetId);
            if (field != null) {
                field.removeTextChangedListener(pendingSpeechWatcher);
            }
            pendingSpeechWatcher = null;
        }
    }

    /**
     * Setting empty text counts as a change, so it fires any TextWatcher on the field, including a
     * pending OneShotTextWatcher.
     */
    public final void clearField(int id) {
        EditText e = this.findViewById(id);
        e.setText("");
    }

    /**
     * Returns the field's current text; an empty field gives "", which is why callers test
     * length() rather than null.
     */
    public static String readFieldText(SearchLocationActivity activity, int fieldId) {
        EditText e = activity.findViewById(fieldId);
        return e.getText().toString();
    }

    /**
     * Sets the focus to the active field, according to the current mode we use to enter
     * something to search.
     */
    public final void focusActiveField() {
        // Priority: address form, then keyword form, then the decimal coordinate fields (longitude
        // field first), then what3words.
        final LinearLayout addressLayout = this.findViewById(R.id.searchAddress);
        final LinearLayout keywordLayout = this.findViewById(R.id.searchKeyword);
        if (addressLayout.getVisibility() == View.VISIBLE) {
            requestFocusDelayed((AutoCompleteTextView) this.findViewById(R.id.editCity));
        } else if (keywordLayout.getVisibility() == View.VISIBLE) {
            requestFocusDelayed((AutoCompleteTextView) findViewById(R.id.editKeyword));
        } else {
            LinearLayout gpsLayout2 = this.findViewById(R.id.layoutGpsDecimalFormat);
            EditText e = this.findViewById(R.id.editGpsY);
            if (gpsLayout2.getVisibility() == View.VISIBLE) {
                requestFocusDelayed(e);
            } else {
                requestFocusDelayed((EditText) this.findViewById(R.id.editWhat3Words));
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Posting defers the focus request to a later turn of the UI thread's message queue, after
     * visibility and layout changes already queued have run.
     */
    public final void requestFocusDelayed(View view) {
        view.post(new FocusRequester(view));
    }

    /**
     * Interface for callback, to be implemented by a class that supports the interface
     */
    public interface ActionCallback {
        /**
         * Call being done after text has been set in a field
         */
        public void onDone();
    }

}

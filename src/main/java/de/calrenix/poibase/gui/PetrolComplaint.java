/*
 * Screen for reporting a wrong petrol station entry: the user picks a complaint type in a spinner,
 * enters text and sends. Sending reads the station id from the stationId intent extra and posts
 * station_id, complaint_type and complaint_text as a form on a background thread, with the session
 * parameter appended to the URL. A failed first post is retried once after re-authentication. The
 * result comes back on the UI thread: success shows a toast and closes the screen, anything else
 * shows an error dialog and keeps the input.
 */
package de.calrenix.poibase.gui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.poi.data.ApiClient;
import app.poi.data.BaseUrlHolder;
import app.poi.data.NameValue;
import app.poi.data.PoiApiClient;
import app.routing.AppUtils;
import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PetrolComplaint extends BaseActivity implements AdapterView.OnItemSelectedListener {
    public Spinner typeSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.petrol_complaint);
        // Each type pairs the German label shown in the dropdown with the code sent to the server;
        // list order is dropdown order, and the spinner starts on the first entry.
        List<ComplaintType> types = new ArrayList<>(11);
        types.add(new ComplaintType("Fälschlicherweise geöffnet", "wrongStatusOpen"));
        types.add(new ComplaintType("Fälschlicherweise geschlossen", "wrongStatusClosed"));
        types.add(new ComplaintType("Falscher Super E5 Preis", "wrongPriceE5"));
        types.add(new ComplaintType("Falscher Super E10 Preis", "wrongPriceE10"));
        types.add(new ComplaintType("Falscher Diesel Preis", "wrongPriceDiesel"));
        types.add(new ComplaintType("Falscher Name", "wrongPetrolStationName"));
        types.add(new ComplaintType("Falsche Marke", "wrongPetrolStationBrand"));
        types.add(new ComplaintType("Falsche Straße", "wrongPetrolStationStreet"));
        types.add(new ComplaintType("Falsche Hausnummer", "wrongPetrolStationHouseNumber"));
        types.add(new ComplaintType("Falsche Postleitzahl", "wrongPetrolStationPostcode"));
        types.add(new ComplaintType("Falscher Ort", "wrongPetrolStationPlace"));
        this.typeSpinner = (Spinner) findViewById(R.id.complaints_type);
        // ArrayAdapter shows each entry through toString(), which returns the label.
        ArrayAdapter<ComplaintType> adapter = new ArrayAdapter<>(this, R.layout.complaint_dropdown_item, types);
        this.typeSpinner.setAdapter(adapter);
        this.typeSpinner.setOnItemSelectedListener(this);
        ((Button) findViewById(R.id.cancel_complaint)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PetrolComplaint.this.finish();
            }
        });
        ((Button) findViewById(R.id.send_complaint)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intent, text field and spinner are read on the UI thread before the worker
                // starts, since Android views must not be touched from other threads.
                final String stationId = PetrolComplaint.this.getIntent().getStringExtra("stationId");
                EditText textField = (EditText) PetrolComplaint.this.findViewById(R.id.complaints_text);
                final String text = textField.getText().toString();
                final String complaintType = ((ComplaintType) PetrolComplaint.this.typeSpinner.getSelectedItem()).code;
                new Thread() {
                    @Override
                    public void run() {
                        boolean success = false;
                        PoiApiClient client = PoibaseApp.getInstance().settings;
                        // Nothing is sent unless the client reports being logged in and holds both
                        // session name and id; success then stays false and the error dialog
                        // appears.
                        if (client.isLoggedIn(true) && client.sessionParamName != null && client.sessionId != null) {
                            boolean z;
                            StringBuilder sb = new StringBuilder();
                            // URL is base URL, complaint path, then a single query pair
                            // sessionParamName=sessionId.
                            sb.append(BaseUrlHolder.getBaseUrl());
                            sb.append("petrol/complain.json.json?");
                            sb.append(client.sessionParamName);
                            sb.append("=");
                            sb.append(client.sessionId);
                            String url = sb.toString();
                            List<NameValue> parameter = new ArrayList<>(3);
                            parameter.add(new NameValue("station_id", stationId));
                            parameter.add(new NameValue("complaint_type", complaintType));
                            parameter.add(new NameValue("complaint_text", text));
                            ApiClient.ApiResponse response = ApiClient.postForm(url, parameter);
                            // Only HTTP 200 counts as success; a null response counts as failure.
                            if (response == null) {
                                z = false;
                            } else {
                                z = response.statusCode == 200;
                            }
                            if (!z) {
                                // Re-authenticates once and reposts the same URL and parameters;
                                // if authentication fails, response becomes null and the send
                                // fails.
                                if (client.ensureAuthenticated(true)) {
                                    response = ApiClient.postForm(url, parameter);
                                } else {
                                    response = null;
                                }
                            }
                            if (response == null) {
                                z = false;
                            } else {
                                z = response.statusCode == 200;
                            }
                            if (z) {
                                try {
                                    response.json.toString();
                                    // Success requires complaintSucceeded equal to 1 in the JSON
                                    // body; a missing key or non-integer value throws
                                    // JSONException and leaves success false.
                                    success = response.json.getInt("complaintSucceeded") == 1;
                                } catch (JSONException e) {
                                }
                            }
                        }
                        // Copied into a final local so the UI runnable can capture it.
                        final boolean finalSuccess = success;
                        PetrolComplaint.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finalSuccess) {
                                    Toast.makeText(PoibaseApp.getInstance(), "Beschwerde erfolgreich abgeschickt", Toast.LENGTH_LONG).show();
                                    PetrolComplaint.this.finish();
                                    return;
                                }
                                // On failure the screen stays open with the input kept, so the
                                // user can send again.
                                AppUtils.showInfoDialogOnMain("Fehler bei Senden der Beschwerde, bitte erneut versuchen!");
                            }
                        });
                    }
                }.start();
            }
        });
    }

    /**
     * The selection is read from the spinner when sending, so selection callbacks need no action.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Spinner entry: label is displayed, code is sent as complaint_type.
     */
    public static final class ComplaintType {
        public final String label;
        public final String code;

        public ComplaintType(String label, String code) {
            this.label = label;
            this.code = code;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }
}

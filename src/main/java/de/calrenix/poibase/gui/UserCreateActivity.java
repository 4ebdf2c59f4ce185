/*
 * Registration form that checks its fields when they lose focus and again on submit, then
 * registers the account in a background AsyncTask. The create button and the keyboard's done
 * action both go through attemptCreate. Only one CreateUserTask runs at a time, because signUpTask
 * stays non-null until the task finishes or is cancelled. On success the task saves the
 * credentials, points the shared API client at them and starts a refresh before closing the
 * screen.
 */
package de.calrenix.poibase.gui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.billing.PurchaseUtils;
import app.poi.data.PendingRequest;
import app.poi.data.PoiApiClient;
import app.poi.data.RefreshThread;
import app.routing.AppUtils;
import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

public class UserCreateActivity extends BaseActivity {

  /**
   * Non-null while a registration runs. The click handler and attemptCreate both refuse to start a
   * second task, and onPostExecute and onCancelled set it back to null.
   */
  public UserCreateActivity.CreateUserTask signUpTask = null;

  public AutoCompleteTextView emailField;
  public EditText passwordField;
  public EditText passwordRepeatField;
  public EditText firstNameField;
  public EditText lastNameField;
  public EditText phoneField;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.user_create_activity);

    // Set up the form.
    emailField = (AutoCompleteTextView) findViewById(R.id.email);
    emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        checkFieldOnFocusLost(emailField, hasFocus);
      }
    });

    passwordField = (EditText) findViewById(R.id.password);
    passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        checkFieldOnFocusLost(passwordField, hasFocus);
      }
    });

    passwordRepeatField = (EditText) findViewById(R.id.password_repeat);
    passwordRepeatField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          // The check fails when the repeat field is empty or differs from the password field's
          // raw, untrimmed text, so "abc" against "abc " is reported as not identical.
          if ((passwordRepeatField.getText().toString() == null) || (passwordRepeatField.getText().toString().length() == 0) || !passwordField.getText().toString().equals(passwordRepeatField.getText().toString())) {
            passwordRepeatField.setError(getString(R.string.str_usercreateactivity_pwnotidentical));

          } else {
            //Ist korrekt
            passwordRepeatField.setError(null);
          }

        } else {
          passwordRepeatField.setError(null);
        }
      }
    });

    firstNameField = (EditText) findViewById(R.id.firstname);
    firstNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        checkFieldOnFocusLost(firstNameField, hasFocus);
      }
    });

    lastNameField = (EditText) findViewById(R.id.lastname);
    lastNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        checkFieldOnFocusLost(lastNameField, hasFocus);
      }
    });

    phoneField = (EditText) findViewById(R.id.phone);
    Button btnCreate = (Button) findViewById(R.id.button_create);
    btnCreate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (signUpTask == null) {
          attemptCreate();
        }
      }
    });
    // Pressing done on the keyboard in the last field clicks the create button, so it takes the
    // same guarded path as a tap.
    phoneField.setOnEditorActionListener(new EnterKeyListener(btnCreate));

    // When stored credentials exist and their b() returns true, the privacy notice is made visible
    // and opens the privacy text in a dialog when tapped.
    app.outline.c_2 existingCredentials = AppSettings.loadCredentials();
    if (existingCredentials != null) {
      if (existingCredentials.b()) {
        TextView txtPrivacy = (TextView) (findViewById(R.id.privacy_information));
        if (txtPrivacy != null) {
          txtPrivacy.setVisibility(View.VISIBLE);
          txtPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              AppUtils.showInfoDialogOnMain(getString(R.string.privacy_text));
            }
          });
        }

      }

    }
  }


  /**
   * Shared focus-loss check for required fields. When focus is lost (b is false), an empty field
   * gets the missing-field error and a filled one has it cleared. Gaining focus leaves any error
   * in place.
   */
  public void checkFieldOnFocusLost(EditText editText, boolean b) {
    if (!b) {
      if ((editText.getText().toString() == null) || (editText.getText().toString().length() == 0)) {
        editText.setError(getString(R.string.str_usercreateactivity_missingfield));

      } else {
        editText.setError(null);
      }

    }
  }

  private void attemptCreate() {
    if (signUpTask != null) {
      return;
    }

    // Reset errors.
    emailField.setError(null);
    passwordField.setError(null);

    // Store values at the time of the create attempt.
    String email = emailField.getText().toString().trim();
    String password = passwordField.getText().toString().trim();
    String firstname = firstNameField.getText().toString().trim();
    String lastname = lastNameField.getText().toString().trim();

    // cancel records whether any check failed. focusView holds the field that should receive
    // focus, and a later failing check overwrites it.
    boolean cancel = false;
    View focusView = null;

    // Check for a valid password.
    if (TextUtils.isEmpty(password) || password.length() <= 4) {
      // Only the first failing check in this chain applies. The password must have more than four
      // characters after trimming ("abcd" fails, "abcde" passes). It must then match the repeat
      // field, and then both names must be non-empty.
      passwordField.setError(getString(R.string.error_invalid_password));
      focusView = passwordField;
      cancel = true;
    } else if (!passwordField.getText().toString().equals(passwordRepeatField.getText().toString())) {
      passwordRepeatField.setError(getString(R.string.str_usercreateactivity_pwnotidentical));
      focusView = passwordField;
      cancel = true;
    } else if (TextUtils.isEmpty(firstname)) {
      focusView = firstNameField;
      cancel = true;
    } else if (TextUtils.isEmpty(lastname)) {
      focusView = lastNameField;
      cancel = true;
    }

    // Check for a valid email address.
    if (TextUtils.isEmpty(email)) {
      // The email check runs after the chain above and replaces its focus target. With a short
      // password and an empty email, both fields show errors and the email field gets focus.
      emailField.setError(getString(R.string.error_field_required));
      focusView = emailField;
      cancel = true;
    } else if (!email.contains("@")) {
      // The only format check is whether an "@" is present.
      emailField.setError(getString(R.string.error_invalid_email));
      focusView = emailField;
      cancel = true;
    }

    if (cancel) {
      // There was an error; don't attempt create and focus the
      // form field with an error.
      focusView.requestFocus();
    } else {
      // Show a progress spinner, and kick off a background task to
      // create the user.
      showProgress(true);
      // The phone value is passed untrimmed and may be empty. The cheapest purchase source may be
      // null, and in that case the constructor leaves g unset.
      signUpTask = new UserCreateActivity.CreateUserTask(email, password, firstname, lastname, phoneField.getText().toString(),
          PurchaseUtils.selectCheapestSource());
      signUpTask.execute((Void) null);
    }
  }


  /**
   * Registers a new user account in the background.
   */
  public class CreateUserTask extends AsyncTask<Void, Void, Boolean> {

    public final app.outline.c_2 userData;

    public CreateUserTask(String email, String password, String firstname, String lastname, String phone, String cheapestSource) {
      userData = new app.outline.c_2();
      userData.a = email;
      userData.c = firstname;
      userData.d = lastname;
      userData.b = password;
      userData.e_3 = phone;
      userData.h = "0";
      userData.f = AppUtils.getLanguageCode();
      if (cheapestSource != null) {
        userData.g = cheapestSource;
      }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      // Runs off the main thread. The result is the registered flag of what the app-wide client's
      // registerAccount returns.
      return PoibaseApp.getInstance().settings.registerAccount(userData).registered;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
      signUpTask = null;
      showProgress(false);

      if (success) {
        Toast.makeText(UserCreateActivity.this, getString(R.string.str_usercreateactivity_usercreatedsuccess), Toast.LENGTH_LONG).show();
        // The credentials are saved first. The PendingRequest then takes the API key and secret
        // plus the same a and b values that were sent in the registration.
        AppSettings.saveCredentials(UserCreateActivity.this, userData);
        PendingRequest pendingRequest =
            new PendingRequest(PoiApiClient.ApiKeys.getPrimaryKey(), PoiApiClient.ApiKeys.getSecret(), null, true, (String) userData.a, (String) userData.b);

        PoiApiClient apiClient = PoibaseApp.getInstance().settings;
        // The config must be assigned before the RefreshThread starts, so that the thread works
        // with the new account.
        apiClient.clientConfig = pendingRequest;
        new RefreshThread(apiClient).start();

        UserCreateActivity.this.finish();
      } else {
        Toast.makeText(UserCreateActivity.this, getString(R.string.str_usercreateactivity_usercreatedfail), Toast.LENGTH_LONG).show();
      }
    }

    @Override
    protected void onCancelled() {
      // Cancelling resets the same state as finishing does, so the form can be submitted again.
      signUpTask = null;
      showProgress(false);
    }
  }

}

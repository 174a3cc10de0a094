/*
 * Lets a signed-in user change their password: the three text fields are read when the button is
 * pressed, new and confirm are compared locally, and only if they match is an asynchronous request
 * sent through UserService with the uid kept in shared preferences. The outcome arrives on the
 * Retrofit callback and is shown as a toast, using the server's own error text when it gives one.
 */
package com.fenvitia.humanAndroid;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvilor.activity.ArtisanActivity;
import com.fenvitia.humanAndroid.services.UserService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends ArtisanActivity {
    EditText _oldPasswordEditText;
    EditText _newPasswordEditText;
    EditText _confirmPasswordEditText;

    /**
     * Fallback texts; the generic error covers both transport failures and non-200 replies without
     * a readable message.
     */
    private static final String PASSWORD_SUCCESS_MESSAGE = "Password updated successfully";
    private static final String PASSWORD_ERROR_MESSAGE = "Sorry, your password could not be updated.";
    private static final String PASSWORD_MISMATCH_MESSAGE = "New password and confirm password do not match. Please try again.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.layout_change_password_view);

        _oldPasswordEditText = (EditText) findViewById(R.id.oldPasswordEditText);
        _newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
        _confirmPasswordEditText = (EditText) findViewById(R.id.confirmNewPasswordEditText);

        Button changeButton = (Button) findViewById(R.id.changePasswordButton);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangePasswordButton();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes and reports the item handled; anything else defers to the superclass.
        boolean retValue = true;

        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            default: {
                retValue = super.onOptionsItemSelected(item);
            } break;
        }

        return retValue;
    }

    protected void onChangePasswordButton() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Config.BDH_SHARED_PREFS_KEY, MODE_PRIVATE);
        // Falls back to an empty uid when none is stored, and the request is still sent with it.
        String _uid = sharedPreferences.getString("uid", "");

        String newPassword = _newPasswordEditText.getText().toString();
        String confirmPassword = _confirmPasswordEditText.getText().toString();
        // Exact, case-sensitive comparison; two empty fields count as matching and go on to the
        // request.
        if (!newPassword.equals(confirmPassword)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(PASSWORD_MISMATCH_MESSAGE);
            alert.setPositiveButton("OK", null);
            alert.show();
        } else {
            final String oldPassword = _oldPasswordEditText.getText().toString();

            // Both new and confirm values are sent, though they are already known to be equal
            // here.
            Call<ResponseBody> call = UserService.PASSWORD_SERVICE_INTERFACE.changePassword(_uid, oldPassword, newPassword, confirmPassword);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String toastText;
                    // Only status 200 counts as success; any other code, including other 2xx
                    // codes, takes the error path.
                    switch (response.code()) {
                        case 200: {
                            toastText = PASSWORD_SUCCESS_MESSAGE;
                        } break;
                        default: {
                            toastText = BDHUtilities.extractErrorMessage(response);
                            // Null or empty extracted text falls back to the generic message, so
                            // the toast always has content.
                            if ((toastText == null) || (toastText.equals(""))) {
                                toastText = PASSWORD_ERROR_MESSAGE;
                            }
                        } break;
                    }
                    Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
                }

                // Network or conversion failure: no server message exists, so the generic text is
                // shown.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), PASSWORD_ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shows a dialog with a single OK button, carrying a success or a mismatch message depending
     * on the flag.
     */
    protected void passwordChange(boolean success) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        if (success) {
            alert.setMessage("Password changed success");
        } else {
            alert.setMessage("New password and confirm password do not match. Please try again");
        }
        alert.setPositiveButton("OK", null);
        alert.show();
    }
}

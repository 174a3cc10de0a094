package com.fenvitia.humanAndroid;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvilor.activity.ArtisanActivity;
import com.fenvitia.humanAndroid.services.UserService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server to send password reset instructions to the email entered; the result is shown
 * as a toast.
 */
public class ForgotPasswordActivity extends ArtisanActivity {
    /**
     * Shown for any successful response.
     */
    private static final String RESET_SENT_MESSAGE = "Password reset instructions have been sent to your email.";
    private static final String RESET_ERROR_MESSAGE = "Sorry, the password could not be reset.";

    EditText _emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_forgot_password_view);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        _emailEditText = (EditText) findViewById(R.id.forgotPasswordEmailEditText);
        findViewById(R.id.forgotPasswordSendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetButton();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes this screen instead of navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onResetButton() {
        // The email is sent as typed, with no local check, even when it is empty.
        UserService.PASSWORD_SERVICE_INTERFACE.forgotPassword(_emailEditText.getText().toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String toastText = RESET_SENT_MESSAGE;
                // For a non-2xx reply, the server's own message is shown; the generic text is used
                // only when none can be extracted.
                if (!response.isSuccessful()) {
                    toastText = BDHUtilities.extractErrorMessage(response);
                    if (toastText.equals(""))
                        toastText = RESET_ERROR_MESSAGE;
                }
                // The application context keeps the toast independent of this screen still being
                // open when the reply comes.
                Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached when no response arrived at all, e.g. no network.
                Toast.makeText(getApplicationContext(), RESET_ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

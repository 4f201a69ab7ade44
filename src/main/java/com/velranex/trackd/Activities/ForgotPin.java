package com.velranex.trackd.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the registered mobile number or email and asks the server to send a new PIN to it.
 * On success the matching login screen opens with the number ("mobileFromForgotPin", where the
 * SMS with the PIN is caught) or the email ("emailFromForgotPin") filled in.
 */
public class ForgotPin extends AppCompatActivity {

    // Path of the forgot-PIN request; Global has no constant for it.
    static final String forgotPinLink = "forgotPin";

    EditText etmobileemail;
    Button btnsend;
    Global global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pin);
        global = new Global(ForgotPin.this);

        etmobileemail = (EditText) findViewById(R.id.et_forgotpin_mobileemail);
        btnsend = (Button) findViewById(R.id.btn_forgotpin_send);
        etmobileemail.setTypeface(global.typeface);
        btnsend.setTypeface(global.typefacebold);

        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPin();
            }
        });
    }

    public void sendPin() {
        final String username = etmobileemail.getText().toString().trim();
        if (username.isEmpty()) {
            etmobileemail.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            return;
        }
        if (!global.isNetworkAvailable()) {
            global.errorDialog("No Internet", ForgotPin.this);
            return;
        }
        global.loadDialog(ForgotPin.this, false);
        global.changeDialog("Please wait.. ");

        JSONObject jobj = new JSONObject();
        try {
            jobj.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(jobj, Global.formatLink(forgotPinLink), getApplicationContext(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                global.dismissAlertDialog();
                if (response.optString("status").matches("1")) {
                    Intent intent;
                    if (username.contains("@")) {
                        intent = new Intent(ForgotPin.this, PinEmailLogin.class);
                        intent.putExtra("emailFromForgotPin", username);
                    } else {
                        intent = new Intent(ForgotPin.this, PinPhoneLogin.class);
                        intent.putExtra("mobileFromForgotPin", username);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    finish();
                } else {
                    global.errorDialog(response.optString("message"), ForgotPin.this);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                global.dismissAlertDialog();
                global.errorDialog("Error in Contacting Server", ForgotPin.this);
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String response, Throwable throwable) {
                global.dismissAlertDialog();
                global.errorDialog("Error in Contacting Server", ForgotPin.this);
            }
        });
    }
}

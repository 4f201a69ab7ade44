package com.velranex.trackd.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in from a licence link (?l=&n=&p=). The licence key, name and phone are sent to the
 * server, which checks the licence and, when it accepts it, sends the PIN to that phone by SMS.
 * The phone login then opens with the number filled in, where the SMS with the PIN is caught.
 * Extras: "licence" (required), "name", "phone".
 */
public class LicenceLogin extends AppCompatActivity {

    // Path of the licence sign-in request; Global has no constant for it.
    static final String licenceLoginLink = "licenceLogin";

    TextView tvlicence;
    EditText etname, etphone;
    Button btnlogin;
    String licence;
    Global global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence_login);
        global = new Global(LicenceLogin.this);

        tvlicence = (TextView) findViewById(R.id.tv_licencelogin_licence);
        etname = (EditText) findViewById(R.id.et_licencelogin_name);
        etphone = (EditText) findViewById(R.id.et_licencelogin_phone);
        btnlogin = (Button) findViewById(R.id.btn_licencelogin_login);

        Bundle extras = getIntent().getExtras();
        licence = extras.getString("licence");
        tvlicence.setText(licence);
        if (extras.getString("name") != null) {
            etname.setText(extras.getString("name"));
        }
        if (extras.getString("phone") != null) {
            etphone.setText(extras.getString("phone"));
        }

        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                licenceLogin();
            }
        });
    }

    public void licenceLogin() {
        final String phone = etphone.getText().toString().trim();
        if (etname.getText().toString().trim().isEmpty()) {
            etname.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            return;
        }
        if (phone.isEmpty()) {
            etphone.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            return;
        }
        if (!global.isNetworkAvailable()) {
            global.errorDialog("No Internet", LicenceLogin.this);
            return;
        }
        global.loadDialog(LicenceLogin.this, false);
        global.changeDialog("Please wait.. ");

        JSONObject jobj = new JSONObject();
        try {
            jobj.put("licence", licence);
            jobj.put("name", etname.getText().toString().trim());
            jobj.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(jobj, Global.formatLink(licenceLoginLink), getApplicationContext(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                global.dismissAlertDialog();
                // Only the server's "1" lets the user on to the PIN login.
                if (response.optString("status").matches("1")) {
                    Intent intent = new Intent(LicenceLogin.this, PinPhoneLogin.class);
                    intent.putExtra("mobileFromForgotPin", phone);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    finish();
                } else {
                    global.errorDialog(response.optString("message"), LicenceLogin.this);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                global.dismissAlertDialog();
                global.errorDialog("Error in Contacting Server", LicenceLogin.this);
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String response, Throwable throwable) {
                global.dismissAlertDialog();
                global.errorDialog("Error in Contacting Server", LicenceLogin.this);
            }
        });
    }
}

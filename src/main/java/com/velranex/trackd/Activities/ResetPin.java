/*
 * Lets the user set a new four-digit PIN and sends it to the server. savePin is called from the
 * submit button's click handler and checks the two fields. A valid PIN is posted with the stored
 * API key through AsyncRequestHandler. The shared Global instance supplies fonts, the network
 * check, the progress dialog and error dialogs. The progress dialog opened before the request is
 * dismissed by the callbacks for every status except 401. On a status of "1" the screen closes and
 * the dashboard opens.
 */
package com.velranex.trackd.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPin extends AppCompatActivity {

    private TextView tvpin,tvconfpin,tvfieldlabel;
    private EditText etpin,etconfpin;
    private Button btnsavepin;
    /**
     * Created in onCreate with this activity as context, and used there for typefaces before any
     * click can reach savePin.
     */
    Global global;
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pin);
        global=new Global(ResetPin.this);

        tvpin=(TextView)findViewById(R.id.tvhintpin);
        tvconfpin=(TextView)findViewById(R.id.tvhintconfpin);
        tvfieldlabel=(TextView)findViewById(R.id.tvfieldlabel);
        etpin=(EditText)findViewById(R.id.etpin);
        etconfpin=(EditText)findViewById(R.id.etconfpin);
        btnsavepin=(Button)findViewById(R.id.btnSubmit);

        tvpin.setTypeface(global.typeface);
        tvfieldlabel.setTypeface(global.typefacebold);
        tvconfpin.setTypeface(global.typeface);
        etpin.setTypeface(global.typeface);
        etconfpin.setTypeface(global.typeface);

        btnsavepin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePin();
            }
        });
    }
    /**
     * The checks run in order and stop at the first one that fails, so only that field gets the
     * error background. For example, PIN "1234" with confirmation "1243" passes the empty and
     * length checks and fails the comparison, which marks only the confirmation field.
     */
    public void savePin()
    {
        if(etpin.getText().toString().trim().isEmpty())
        {
            etpin.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
        }
        else if(etconfpin.getText().toString().trim().isEmpty()) {
            etconfpin.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
        }
        else if(etpin.getText().toString().length()!=4) {
            etpin.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            Toast.makeText(getApplicationContext(),"Enter 4 digit pin",Toast.LENGTH_SHORT).show();
        }
        else if(!etpin.getText().toString().equals(etconfpin.getText().toString())) {
            etconfpin.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            Toast.makeText(getApplicationContext(),"Confirm PIN and PIN not same",Toast.LENGTH_SHORT).show();
        }
        else{
            // When offline, only the "No Internet" dialog is shown and no request is made.
            if(global.isNetworkAvailable()){
                global.loadDialog(ResetPin.this,false);
                global.changeDialog("Please wait.. ");

                JSONObject jobj=new JSONObject();
                try {
                    // The new PIN goes under the "changePin" key, next to the API key that Global
                    // stores.
                    jobj.put("changePin",etpin.getText().toString());
                    jobj.put("apiKey",global.getApikey());

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                AsyncRequestHandler.getInstance().makeRequest(jobj, Global.formatLink(Global.ChangePinLink), getApplicationContext(), new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        global.dismissAlertDialog();
                        // matches() treats "1" as a regex that must match the whole string, so
                        // only a status of exactly "1" counts as success; a missing status gives
                        // "" and takes the error branch.
                        if (response.optString("status").matches("1")) {
                            Toast.makeText(getApplicationContext(), "Pin has been changed Successfully", Toast.LENGTH_SHORT).show();
                            // Finishing before starting NewDashboard keeps this screen off the
                            // back stack, so Back from the dashboard does not return here.
                            finish();
                            Intent intent = new Intent(ResetPin.this, NewDashboard.class);


                            startActivity(intent);
                            overridePendingTransition(R.anim.closefrom, R.anim.closeto);

                        }
                        else {
                            global.dismissAlertDialog();
                            global.errorDialog(response.optString("message"),ResetPin.this);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                        // A 401 status skips this branch, so no dialog is dismissed or shown here
                        // for it.
                        if(statusCode != 401)
                        {
                            global.dismissAlertDialog();
                            global.errorDialog("Error in Contacting Server",ResetPin.this);
                        }

                    }

                    @Override
                    public void onFailureThrowable(int statusCode, Header[] headers, String response, Throwable throwable) {
                        if(statusCode != 401)
                        {
                            global.dismissAlertDialog();
                            global.errorDialog("Error in Contacting Server",ResetPin.this);
                        }
                    }
                });
            }else
                global.errorDialog("No Internet",ResetPin.this);

            }
        }
    }

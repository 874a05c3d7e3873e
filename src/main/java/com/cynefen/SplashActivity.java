/*
 * Shows a non-cancelable wait dialog. When a network is connected, it fetches a JSON configuration
 * from Constant.URL_SERVE with Volley and copies the keys that are present into static Constant
 * fields. The success, error and offline paths each start BassService, open HomeActivityNew and
 * finish this activity. Other screens read the Constant fields set here, for example the TV screen
 * reads TV_URL.
 */
package com.cynefen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import app.constant.Constant;
import app.radioservice.BassService;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.subhost.vhssound.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity  {
    private ProgressDialog pg;
    /**
     * Stopped in onDestroy so the queue stops dispatching once the splash is gone.
     */
    RequestQueue queue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
        pg = new ProgressDialog(this);
		queue = Volley.newRequestQueue(this);
        showProgressDialog();
        String url = Constant.URL_SERVE;

        // Offline, the request is skipped entirely and the Constant fields keep their built-in
        // values.
        if(verificaConexao()){
			// The null body makes this a plain GET with no JSON payload.
			JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
                    // The response carries service keys, so only its size is logged
                    Log.d("Response", "" + response.length());
                    try {

                        // Each key is optional; a missing key keeps whatever value Constant
                        // already holds.
                        if (response.has("facebook")) {
                            Constant.Facebook_URL = response.getString("facebook");
                        }
                        if (response.has("twitter")) {
                            Constant.Twitter_URL = response.getString("twitter");
                        }
                        if (response.has("whatsapp")) {
                            Constant.Whatsapp_NUMBER = response.getString("whatsapp");
                        }
                        if (response.has("lastfm")) {
                            Constant.LAST_FM_KEY_NEW = response.getString("lastfm");
                        }
                        if (response.has("instagram")) {
                            Constant.Instagram_URL = response.getString("instagram");
                        }
                        if (response.has("site")) {
                            Constant.URL_SITE = response.getString("site");
                        }
                        if (response.has("radio")) {
                            Constant.Song_Url = response.getString("radio");
                        }
                        if (response.has("tv")) {
                            Constant.TV_URL = response.getString("tv");
                        }

                        // The dialog is dismissed before navigating so it is not left attached to
                        // a finishing activity.
                        pg.dismiss();
                        Intent i = new Intent(getApplicationContext(), HomeActivityNew.class);
                        // The service is started before the home screen opens, on every exit path.
                        startService(new Intent(SplashActivity.this,BassService.class));
                        startActivity(i);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
                    // On any Volley error, including a timeout or an unparsable body, the app
                    // continues with the existing Constant values.
                    pg.dismiss();

                    Log.d("Error.Response", "" + volleyError);
                    Intent i = new Intent(getApplicationContext(), HomeActivityNew.class);
                    startService(new Intent(SplashActivity.this,BassService.class));
                    startActivity(i);
                    finish();
                }
			});
			//add the request object to the queue to be executed
			queue.add(getRequest);
		}else {
            Intent i = new Intent(getApplicationContext(), HomeActivityNew.class);
            startService(new Intent(SplashActivity.this,BassService.class));
            startActivity(i);
            finish();
        }

	}
    @Override
    protected void onPause() {
        // Dismissing a dialog that is not showing does nothing, so repeated calls here and in
        // onDestroy are harmless.
        pg.dismiss();
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        pg.dismiss();
        queue.stop();
        super.onDestroy();
    }
    /**
     * An empty body keeps the back key from leaving the splash before navigation happens.
     */
    @Override
    public void onBackPressed() {

    }
 
    private void showProgressDialog() {
        pg.setMessage("Aguarde...");
        pg.setCancelable(false);
        pg.show();
    }
    /**
     * Returns true only when an active network exists and reports both available and connected; a
     * null active network gives false.
     */
    public boolean verificaConexao() {
        boolean conectado;
        ConnectivityManager conectivtyManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
 
        if (conectivtyManager.getActiveNetworkInfo() != null
                && conectivtyManager.getActiveNetworkInfo().isAvailable()
                && conectivtyManager.getActiveNetworkInfo().isConnected()) {
            conectado = true;
        } else {
            conectado = false;
        }

        return conectado;
    }
}

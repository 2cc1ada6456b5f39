/*
 * Sends form parameters by POST to a PHP endpoint under InfoApp.raizweb and wraps the JSON reply
 * in a RespuestaWS. conexionWS checks connectivity through tengoConexion using the shared
 * InfoApp.miContexto, then calls callWS in a retry loop. callWS builds and executes the request
 * and reads the body through convertStreamToString before parsing it. Exceptions from callWS are
 * caught in conexionWS and turned into a RespuestaWS with exito false. Every method is static and
 * blocks the calling thread, both on network I/O and on the 2 s sleeps between attempts.
 */
package com.galdadex.akitubike.db;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.SystemClock;
import android.util.Log;

import com.galdadex.akitubike.InfoApp;
import com.galdadex.akitubike.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GestionConexion {

    /**
     * Returns true only when an active network exists and reports itself connected. A null active
     * network gives false.
     */
    public static Boolean tengoConexion(Context contexto){
        ConnectivityManager connMgr = (ConnectivityManager)contexto.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            return(true);
        } else {
            return(false);
        }
    }

    // Up to three attempts 2 s apart on connection errors; parse, JSON and other errors stop retrying
    public static RespuestaWS conexionWS(String WS, List<NameValuePair> input){
        // If every attempt makes callWS return null without throwing, respuesta is never assigned
        // and conexionWS returns null. If an earlier attempt threw and a later one returned null,
        // the earlier failure object is returned.
        RespuestaWS respuesta=null;
        Boolean ok=false;
        Boolean primera = true;
        // The loop counts attempts here. With the check contador<=2 after the increment, attempts
        // 1, 2 and 3 run and the loop stops at 3. The catches that set contador to 3 end it after
        // the current attempt.
        int contador=0;
        if (tengoConexion(InfoApp.miContexto)) {
            do{
                try {
                    // Skipping the sleep on the first pass puts the delay only between attempts,
                    // so three failed attempts add 4 s of sleep to the request times.
                    if (!primera) {
                        SystemClock.sleep(2000);
                    } else {
                        primera = false;
                    }
                    contador++;
                    JSONObject output = callWS(WS, input);

                    // A null output, from a non-200 status or an empty entity, is not an
                    // exception. It uses up an attempt and retries without changing respuesta.
                    if (output != null) {
                        respuesta=new RespuestaWS();
                        respuesta.setdatosRespuesta(output);
                        respuesta.setExito(true);
                        ok = true;
                    }
                }catch (SocketTimeoutException e){
                    Log.i("ErrorEntorno", String.valueOf(e.getMessage()));

                    respuesta=new RespuestaWS();
                    respuesta.setSms(InfoApp.miContexto.getResources().getString(R.string.errorConexion));
                    respuesta.setExito(false);

                    e.printStackTrace();
                }catch (ConnectTimeoutException e) {
                    Log.i("ErrorEntorno", String.valueOf(e.getMessage()));

                    respuesta=new RespuestaWS();
                    respuesta.setSms(InfoApp.miContexto.getResources().getString(R.string.errorConexion));
                    respuesta.setExito(false);

                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("ErrorEntorno", String.valueOf(e.getMessage()));

                    respuesta=new RespuestaWS();
                    respuesta.setSms(InfoApp.miContexto.getResources().getString(R.string.errorConexion));
                    respuesta.setExito(false);

                    e.printStackTrace();
                } catch (ParseException e) {
                    Log.i("ErrorEntorno", String.valueOf(e.getMessage()));

                    respuesta=new RespuestaWS();
                    respuesta.setSms("error parse");
                    respuesta.setExito(false);

                    e.printStackTrace();
                    contador=3;
                }catch(JSONException e){
                    Log.i("ErrorEntorno", String.valueOf(e.getMessage()));

                    respuesta=new RespuestaWS();
                    respuesta.setSms("error JSON");
                    respuesta.setExito(false);

                    e.printStackTrace();
                    contador=3;
                } catch(Exception e){
                    Log.i("ErrorEntorno", String.valueOf(e.getMessage()));

                    respuesta=new RespuestaWS();
                    respuesta.setSms("Error:"+e.getMessage());
                    respuesta.setExito(false);

                    e.printStackTrace();
                    contador=3;
                }
            }while (!ok && contador<=2);
        }else{
            // With no connection, no request is attempted and a failure response returns at once.
            respuesta=new RespuestaWS();
            respuesta.setSms(InfoApp.miContexto.getResources().getString(R.string.errorConexion));
            respuesta.setExito(false);
        }
        return (respuesta);
    }



    /**
     * Returns the parsed body on a 200 response with an entity, and null otherwise.
     */
    public static JSONObject callWS(final String WS,final List<NameValuePair> input)
            throws SocketTimeoutException,ConnectTimeoutException, ParseException,
            IOException, JSONException, Exception {

        HttpParams my_httpParams = new BasicHttpParams();
        // Only the connect timeout of 2000 ms is set in these params, and no socket read timeout
        // is set here.
        HttpConnectionParams.setConnectionTimeout(my_httpParams, 2000);

        HttpClient httpclient = new DefaultHttpClient(my_httpParams);
        // The endpoint is raizweb + WS + ".php", so WS "login" posts to raizweb + "login.php".
        HttpPost httppost = new HttpPost(InfoApp.raizweb+WS+".php");

        // With null input the POST goes out with no body.
        if (input != null) {
            httppost.setEntity(new UrlEncodedFormEntity(input));

            // The pairs are re-encoded as UTF-8 form text in a StringEntity. That entity is the
            // one sent, because setEntity replaces the one set just above.
            String data = EntityUtils.toString(new UrlEncodedFormEntity(input,"UTF-8"));
            StringEntity se = new StringEntity(data, "UTF-8");
            se.setContentType("application/x-www-form-urlencoded");
            se.setContentEncoding("UTF-8");
            httppost.setEntity(se);
        }
        // Execute HTTP Post Request
        HttpResponse response = httpclient.execute(httppost);
        // Any status other than 200 returns null without reading the body.
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream instream = entity.getContent();
                String resul = convertStreamToString(instream);
                
                JSONObject respuestaJSON;
                
                try{
                	respuestaJSON = new JSONObject(resul);
                }catch(JSONException e){
                	// The rethrown exception's message is the whole response text, which
                	// conexionWS logs.
                	throw new JSONException(resul);
                }

                // convertStreamToString has already closed this stream in its finally block, so
                // this closes it a second time.
                instream.close();
                return (respuestaJSON);
            }
        }
        return(null);
    }


    /**
     * Reads the stream line by line and appends "\n" after each line, so "a\r\nb" becomes
     * "a\nb\n". The reader uses the platform default charset. A read error is swallowed and the
     * text read so far is returned. The stream is closed in every case.
     */
    private static String convertStreamToString(InputStream is)
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}

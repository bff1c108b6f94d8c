/*
 * Posts a table of name/value pairs to a web service method and returns its string reply. The rows
 * become a brace-wrapped body sent with an application/json header to
 * Url/ServerSideStaticFunctionName. The first response line is parsed as a JSON object, and its
 * "d" field is returned. Failures while building, sending or reading the request are folded into
 * the returned string instead of being thrown.
 */
package com.rallerel.pay.softpay;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.json.JSONObject;

public class Request {
    public String RequestToWebServer(String Url, String ServerSideStaticFunctionName, String[][] MetaData, int RowCount){

        String result = "";

        HttpClient httpclient = new DefaultHttpClient();

        // HTTPS host name verification
        final X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
        final SchemeRegistry registry = new SchemeRegistry();
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        socketFactory.setHostnameVerifier(hostnameVerifier);
        registry.register(new Scheme("https", socketFactory, 443));
        final SingleClientConnManager mgr = new SingleClientConnManager(httpclient.getParams(), registry);

        // Sets the default verifier for every HttpsURLConnection in the process, not just for this
        // client.
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

        HttpPost httppost = new HttpPost(Url+"/"+ServerSideStaticFunctionName);

        String s = "";

        try {
            StringEntity se = null;

            new ArrayList<>();

            String ToMakeJson = "{";

            // Reads exactly RowCount rows, writing keys raw and values quoted and escaped, so
            // {{"uid","R1"},{"phone","99"}} becomes {uid:"R1",phone:"99"}. A RowCount larger than
            // the array throws here, before any request is sent, and the result is empty.
            for(int i=0,j=RowCount;i<j;i++){
                ToMakeJson += MetaData[i][0]+":"+JSONObject.quote(MetaData[i][1])+",";
            }
            // Strips the trailing comma. With RowCount 0 there is none, and the body is "{}".
            if(ToMakeJson.endsWith(",")){
                ToMakeJson = ToMakeJson.substring(0,ToMakeJson.length()-1);
            }
            ToMakeJson+="}";

            se = new StringEntity(ToMakeJson, "UTF-8");

            // sets the post request as the resulting string
            httppost.addHeader("Content-Type", "application/json");
            httppost.setEntity(se);
            HttpResponse response = httpclient.execute(httppost);
            InputStream in = response.getEntity().getContent();
            InputStreamReader ins = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(ins);
            // Only the first response line is read, so a JSON reply spread over several lines
            // fails to parse and comes back raw.
            s = br.readLine();
            JSONObject desObject = new JSONObject(s);
            result = desObject.getString("d");
            br.close();
        } catch (Exception e) {
            // s is null only when the stream had no line, and then the result stays empty;
            // otherwise the raw first line is returned, such as a plain-text error.
            if(s!=null){
                result = s;
            }
        } finally {
            // Releases the connection whether or not the call succeeded, so each call works with a
            // fresh client.
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

}

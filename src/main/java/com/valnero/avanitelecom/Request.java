/*
 * Sends one JSON POST to URL/MethodName and returns the server's reply as a string. The body is
 * built by hand from the first Parameter_Size_Help rows of Parameters, and only the first line of
 * the response is read. The method returns the "d" member of that JSON object, or the raw line
 * when it is not such an object. A new HttpClient is created and shut down on every call, so no
 * connection is shared between calls.
 */
package com.valnero.avanitelecom;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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
    /**
     * Each Parameters row holds a key at [0] and a value at [1]. Parameter_Size_Help must not
     * exceed the row count: an index past the end throws inside the try, and the call returns ""
     * before any request is sent.
     */
    public String RequestToWebServer(String URL, String MethodName, String[][] Parameters, int Parameter_Size_Help){
        String responseText = "";
        HttpClient httpclient=new DefaultHttpClient();
        X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
        SchemeRegistry registry = new SchemeRegistry();
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        socketFactory.setHostnameVerifier(hostnameVerifier);
        registry.register(new Scheme("https", socketFactory, 443));
        SingleClientConnManager mgr = new SingleClientConnManager(httpclient.getParams(), registry);
        // This sets the default hostname verifier for every HttpsURLConnection in the process, not
        // just for this request.
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        HttpPost request = new HttpPost(URL+"/"+MethodName);
        try{
            String String_JSONString="",String_JSONStringFinal = "";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            String_JSONString+="{";
            for(int i=0;i<Parameter_Size_Help;i++){
                // Keys are unquoted and values are wrapped in single quotes, with backslashes and
                // apostrophes escaped. For example, {{"id","7"},{"t","x"}} becomes {id:'7',t:'x'}.
                String_JSONString+=Parameters[i][0]+":'"+String.valueOf(Parameters[i][1]).replace("\\", "\\\\").replace("'", "\\'")+"',";
            }
            // Drops the trailing comma. With zero parameters there is no comma, and the
            // body is "{}".
            String_JSONStringFinal=(Parameter_Size_Help>0 ? String_JSONString.substring(0, String_JSONString.length()-1) : String_JSONString)+"}";
            StringEntity params = new StringEntity(String_JSONStringFinal, "UTF-8");
            request.addHeader("Content-Type", "application/json");
            request.setEntity(params);
            HttpResponse response = httpclient.execute(request);
            InputStream inputStream=response.getEntity().getContent();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // Only the first line of the body is kept, so a reply spread over several lines is cut
            // at the first line break.
            responseText = bufferedReader.readLine();
            bufferedReader.close();
            // An empty body makes readLine return null and the JSONObject constructor throw. The
            // catch then sees responseText as null and returns "".
            JSONObject jsonObj = new JSONObject(responseText);
            // Expects the reply wrapped as {"d": ...}. For example, {"d":"OK"} returns OK, while a
            // reply without d throws and falls back to the raw line.
            String j = jsonObj.getString("d");
            return j;
        }catch(Exception e){
            // fall back to the raw response line when it is not the expected JSON
            if(responseText!=null){
                return responseText;
            }
            else{
                return "";
            }

        } finally {
            // Runs on every path, including the early return, and releases the connections held by
            // this call's client.
            httpclient.getConnectionManager().shutdown();
        }
    }
}

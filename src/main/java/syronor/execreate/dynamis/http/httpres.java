/*
 * Runs one HTTP GET or POST off the UI thread and delivers the response body as text. The
 * constructor builds the client with 30-second connect and read timeouts and the device's WebView
 * user agent. Callers may add form fields with addParam and then start the task. doInBackground
 * picks postData or fetchData from the post flag, stores the text in result and shuts the client
 * down, so an instance serves one request. onPostExecute then passes result to onResult, which
 * subclasses override.
 */
package syronor.execreate.dynamis.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class httpres extends AsyncTask<Object, Object, Object> {
	public String result="";
	HttpClient client;
	String url;
	Context context;
	boolean post;
	List params;
	public httpres(Context context,String url, boolean post) {
		this.post=post;
		
		this.context=context;
		this.url=url;
        if (params == null)
        	params = new ArrayList(1);
        closeClient();
		client = new DefaultHttpClient();
        HttpParams httpParameters = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);
        // A WebView is built here only to read its user agent string, which every request of this
        // client then sends.
        httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, new WebView(context).getSettings().getUserAgentString());
}
    private void closeClient() {
        if (client != null) {
        	client.getConnectionManager().shutdown();
        	client = null;
        }
	}
	private String fetchData() {
    	String result = "";
        try { 
        	Log.i("httpres", "getData: try");
            HttpGet httpGet = new HttpGet(url); 
     
            HttpResponse response = client.execute(httpGet); 
			// Only status codes below 400 have their body read. For a 4xx or 5xx code such as 404,
			// the method returns an empty string.
			if (response.getStatusLine().getStatusCode() < 400) {
				Log.i("httpres", "getData: access "+ response.getStatusLine().getStatusCode());
 
				InputStream inputStream = response.getEntity().getContent(); 
		         
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream)); 
		         
				StringBuilder stringBuilder = new StringBuilder(); 
		         
				String line = null; 
		         
				// readLine drops line terminators, so a body with the two lines "a" and "b" comes
				// back as "ab".
				while ((line = bufferedReader.readLine()) != null) { 
		         
					stringBuilder.append(line); 
		         
				} 
				result = stringBuilder.toString(); 
				inputStream.close();
			}
        } catch (IOException e) {
			 Log.d("httpres", "error: "+e);
        } 
        return result; 

    }
    private String postData() { 
    	String result = "";
        try { 
        	Log.i("httpres", "postData: try");
            HttpPost httpPost = new HttpPost(url);
	        // The form body comes from the params field filled by addParam and is URL-encoded as
	        // name=value pairs.
	        httpPost.setEntity(new UrlEncodedFormEntity(params));
            HttpResponse response = client.execute(httpPost); 
			if (response.getStatusLine().getStatusCode() < 400) {
				Log.i("httpres", "postData: access "+ response.getStatusLine().getStatusCode());
 
				InputStream inputStream = response.getEntity().getContent(); 
		         
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream)); 
		         
				StringBuilder stringBuilder = new StringBuilder(); 
		         
				String line = null; 
		         
				while ((line = bufferedReader.readLine()) != null) { 
		         
					stringBuilder.append(line); 
		         
				} 
				result = stringBuilder.toString(); 
				inputStream.close();
			}
        } catch (IOException e) {
        	// A failed GET returns an empty string, but a failed POST returns the literal text
        	// IOException, so onResult can tell a failure from an empty response.
        	result = "IOException";
			Log.i("httpres","error: "+e.getMessage());
			e.printStackTrace();
        } 
        return result; 
    }
    public final void cancelRequest() {
    	this.cancel(true);
    }
    public void onResult( String result){};
    /**
	 * Adds a name/value pair to the POST form parameters
	 */
    public final void addParam(String name, String value) {
        if (params == null)
        	params = new ArrayList(1);
        params.add(new BasicNameValuePair(name,value));
    }

	@Override
	protected Object doInBackground(Object... params) {
		Log.i("httpres","doInBackground");
		result = (post?postData():fetchData()).toString();
		Log.i("httpres","miss");
		// The connection manager is shut down after the request, so this instance cannot send
		// another.
		closeClient();
		return null;
	}
	
	/**
	 * AsyncTask calls this on the UI thread after doInBackground returns, so onResult overrides
	 * may update views.
	 */
	protected void onPostExecute(Object pl) {
		Log.i("httpres","onPostExecute");
		this.cancel(true);
		onResult(result);
		
	}
}

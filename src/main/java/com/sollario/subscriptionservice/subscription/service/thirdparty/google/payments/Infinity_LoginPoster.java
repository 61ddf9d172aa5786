/*
 * Runs as a background task and fills the {CREDENTIAL_1}, {CREDENTIAL_2} and {CREDENTIAL_3}
 * placeholders of the configured URL with the user name, password and third credential. It then
 * sends an HTTP GET with the Apache HttpClient and returns the response body as the task result,
 * or an empty string when anything fails.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.google.payments;

import android.text.TextUtils;

import com.sollario.subscriptionsdk.managers.login.PS_LoginPoster;
import com.sollario.subscriptionservice.subscription.component.ServiceStaticUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Infinity_LoginPoster extends PS_LoginPoster
{
    protected String infinityURL;
    protected String thirdCredential;

    public Infinity_LoginPoster(String Infinity_URL, String userName, String password, String thirdCredential, String applicationPackage, String deviceID, HttpRetrieverListener listener)
    {
        super(userName,password,applicationPackage,deviceID,listener);
        this.infinityURL = Infinity_URL;
        this.thirdCredential = thirdCredential;
    }

    @Override
    protected String doInBackground(Object... params)
    {
        // Renames the worker thread after this class so it can be told apart in thread dumps and
        // logs.
        Thread.currentThread().setName(getClass().getSimpleName());
        String content = "";
        try
        {
            // The user name is URL-encoded. A null infinityURL throws here, lands in the outer
            // catch and leaves the result empty.
            String urlReplaced = this.infinityURL.replace("{CREDENTIAL_1}", ServiceStaticUtils.urlEncode(this.userName));
            // A null password removes the placeholder instead of being encoded.
            if(password != null){
                urlReplaced = urlReplaced.replace("{CREDENTIAL_2}", ServiceStaticUtils.urlEncode(this.password));
            }else{
                urlReplaced = urlReplaced.replace("{CREDENTIAL_2}","");
            }
            // The third credential goes in exactly as given, without urlEncode. A null or empty
            // value removes its placeholder.
            if(TextUtils.isEmpty(thirdCredential))
            {
                urlReplaced = urlReplaced.replace("{CREDENTIAL_3}", "");
            }else
            {
                urlReplaced = urlReplaced.replace("{CREDENTIAL_3}", thirdCredential);
            }

            // A new client is created for every request.
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(urlReplaced);
            try
            {
                // Protocol and I/O errors are swallowed without logging, so content stays the
                // empty string.
                HttpResponse response = httpclient.execute(httpget);
                // The body is read whatever the status code, so an error page is returned as
                // content and left for the caller's JSON parsing to reject.
                content = EntityUtils.toString(response.getEntity());
            }
            catch (ClientProtocolException e)
            {
            }
            catch (IOException e)
            {
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return content;
    }
}

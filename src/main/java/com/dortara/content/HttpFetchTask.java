/*
 * Downloads a VAST document over HTTP on a background thread and gives the text to a new
 * VastPlayer on the UI thread. doInBackground performs a GET with the owner's user agent, unpacks
 * gzip when the server says so, and returns the body. onPostExecute builds the player from the
 * owner's identifiers, playback target and timeout, and loads the data. Errors are only logged, so
 * a failed request still reaches the player, as an empty string.
 */
package com.dortara.content;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.nexage.sourcekit.vast.VastPlayer;

final class HttpFetchTask extends AsyncTask<String, Void, String> {
    final VastAdWrapper owner;

    HttpFetchTask(VastAdWrapper owner) {
        this.owner = owner;
    }

    protected final String doInBackground(String... urls) {
        StringBuilder response = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        try {
            // Only the first URL is used; any further arguments are ignored.
            HttpGet get = new HttpGet(urls[0]);
            if (this.owner.userAgent != null) {
                get.setHeader("User-Agent", this.owner.userAgent);
            }
            HttpResponse httpResponse = client.execute(get);
            StatusLine status = httpResponse.getStatusLine();
            HttpEntity entity = httpResponse.getEntity();
            Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
            // The stream is wrapped for gzip only when Content-Encoding equals "gzip", ignoring
            // case; any other or missing encoding reads the raw entity stream.
            InputStream instream = (contentEncoding == null || !contentEncoding.getValue().equalsIgnoreCase("gzip")) ? entity.getContent() : new GZIPInputStream(entity.getContent());
            if (status.getStatusCode() == 200) {
                String line;
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
                while (true) {
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // readLine strips line endings, so each line is rebuilt with CRLF; the text
                    // always ends with "\r\n", and if reading fails partway the lines read so far
                    // are still returned.
                    response.append(line).append("\r\n");
                }
            } else {
                instream.close();
                // Any status other than 200, including other 2xx codes, becomes an IOException
                // carrying the reason phrase, which the catch logs, and an empty body is returned.
                throw new IOException(status.getReasonPhrase());
            }
        } catch (Exception e) {
            this.owner.log("Request failed:" + e.getMessage());
        } finally {
            // Closes the connection and with it the response stream, read or not.
            client.getConnectionManager().shutdown();
        }
        return response.toString();
    }

    protected final void onPostExecute(String vastData) {
        // Packs the owner's identifiers and the skip time, as text, in this fixed order for the
        // player.
        String[] meta = new String[]{this.owner.configId, this.owner.network, this.owner.adType, Integer.toString(this.owner.skipTime)};
        // Each completed fetch replaces the owner's player with a new one built from the current
        // externalPlayback and playerTimeout.
        this.owner.vastPlayer = new VastPlayer(this.owner.context, new VastPlayerAdapter(this.owner), this.owner.externalPlayback, null, meta);
        this.owner.vastPlayer.setBufferingTimeout(this.owner.playerTimeout);
        this.owner.vastPlayer.loadVideoWithData(vastData);
    }
}

// Stand-in for the VAST player library, which this build cannot ship: it reads the VAST document's
// MediaFile and reports ready or error on the main thread; play() shows no video and reports start,
// complete and dismiss in turn.
package org.nexage.sourcekit.vast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import java.io.StringReader;

import net.welrora.ads.CastSession;

import org.xmlpull.v1.XmlPullParser;

public class VastPlayer {
    public interface VastPlayerListener {
        void vastReady();

        void vastError(String message);

        void vastClick();

        void vastComplete();

        void vastDismiss();

        void vastStart();
    }

    private final VastPlayerListener listener;
    private CastSession castSession;
    private long bufferingTimeout;
    private String mediaFile;

    public VastPlayer(Context context, VastPlayerListener listener, CastSession castSession, Object options, String[] meta) {
        this.listener = listener;
        this.castSession = castSession;
    }

    /**
     * The timeout is only stored; nothing in this stub waits on buffering.
     */
    public void setBufferingTimeout(long timeout) {
        this.bufferingTimeout = timeout;
    }

    /**
     * Parses the VAST XML; the first non-empty MediaFile URL makes the player ready.
     */
    public void loadVideoWithData(String xml) {
        String error = "No MediaFile in VAST document";
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && mediaFile == null; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("MediaFile")) {
                    String url = parser.nextText().trim();
                    mediaFile = url.isEmpty() ? null : url;
                }
            }
        } catch (Exception e) {
            error = "Bad VAST document: " + e.getMessage();
        }
        final String message = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mediaFile != null) {
                    listener.vastReady();
                } else {
                    listener.vastError(message);
                }
            }
        });
    }

    public void play() {
        listener.vastStart();
        listener.vastComplete();
        listener.vastDismiss();
    }

    public void setExternalVastPlayback(CastSession castSession) {
        this.castSession = castSession;
    }
}

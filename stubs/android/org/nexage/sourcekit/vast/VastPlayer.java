// Stand-in for the VAST player library, which this build cannot ship.
package org.nexage.sourcekit.vast;

import android.content.Context;

import net.welrora.ads.CastSession;

public class VastPlayer {
    public interface VastPlayerListener {
        void vastReady();

        void vastError(String message);

        void vastClick();

        void vastComplete();

        void vastDismiss();

        void vastStart();
    }

    public VastPlayer(Context context, VastPlayerListener listener, CastSession castSession, Object options, String[] meta) {
    }

    public void setBufferingTimeout(long timeout) {
    }

    public void loadVideoWithData(String xml) {
    }

    public void play() {
    }

    public void setExternalVastPlayback(CastSession castSession) {
    }
}

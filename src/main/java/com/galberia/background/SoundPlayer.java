package com.galberia.background;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Short sounds of the screens, such as the redeem screen's register: load gives the id a sound
 * plays under.
 */
public class SoundPlayer {

    private final Context context;
    private final SoundPool soundPool;

    public SoundPlayer(Context context) {
        this.context = context;
        soundPool = new SoundPool.Builder().setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
    }

    public int load(int rawResource) {
        return soundPool.load(context, rawResource, 1);
    }
}

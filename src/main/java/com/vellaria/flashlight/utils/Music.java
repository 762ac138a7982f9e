package com.vellaria.flashlight.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class Music {

    private static SoundPool soundPool;
    // raw resource id -> sound id in soundPool
    private static final SparseIntArray soundIds = new SparseIntArray();

    /**
     * Plays a raw resource once as a short effect. One SoundPool serves every call: a resource is
     * loaded on its first call and played as soon as the load completes, later calls play it at
     * once.
     */
    public static void playEffect(Context context, int resId) {
        if (soundPool == null) {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    if (status == 0) {
                        pool.play(sampleId, 1, 1, 1, 0, 1);
                    }
                }
            });
        }

        int soundId = soundIds.get(resId);
        if (soundId == 0) {
            soundIds.put(resId, soundPool.load(context.getApplicationContext(), resId, 1));
        } else {
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

}

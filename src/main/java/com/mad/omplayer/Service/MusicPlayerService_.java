/*
 * A final subclass of the music service whose static intent(context) returns a builder for intents
 * that target this class, so the service is started through it.
 */
package com.mad.omplayer.Service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class MusicPlayerService_
    extends MusicPlayerService
{


    public static MusicPlayerService_.IntentBuilder_ intent(Context context) {
        return new MusicPlayerService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<MusicPlayerService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, MusicPlayerService_.class);
        }
    }

}

/*
 * Wraps one shared TextToSpeech engine. init creates it once on the application context, and its
 * listener marks it ready and sets the default locale. say speaks only when the engine is ready,
 * and shutdown releases it so a later init can create a new one.
 */
package driver.insoftdev.androiddriver.managers;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks short messages to the driver with Android's TextToSpeech.
 */
public class SMTextToSpeech {
    private static TextToSpeech textToSpeech;
    private static boolean ready = false;

    public static void init(Context context, TextToSpeech.OnInitListener listener) {
        // Later init calls are ignored until shutdown, and their listeners are never called.
        if (textToSpeech != null || context == null) return;
        textToSpeech = new TextToSpeech(context.getApplicationContext(), status -> {
            ready = status == TextToSpeech.SUCCESS;
            if (ready) textToSpeech.setLanguage(Locale.getDefault());
            if (listener != null) listener.onInit(status);
        });
    }

    public static void say(String text) {
        // QUEUE_FLUSH drops anything still being spoken in favour of the new text; text arriving
        // before initialisation is ignored.
        if (textToSpeech != null && ready && text != null)
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "SMTextToSpeech");
    }

    public static void shutdown() {
        if (textToSpeech != null) textToSpeech.shutdown();
        textToSpeech = null;
        ready = false;
    }
}

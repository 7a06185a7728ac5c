package com.emptyoverlord.went;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

public class SpeechTest extends AppTest {

    private ShadowTextToSpeech speakAndStartEngine(String text, int id) {
        bridge.speak(text, "tr-TR", 1.5f, id);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.tts);
    }

    @Test
    public void speaksOnceTheEngineIsReadyAndTellsWhenDone() {
        ShadowTextToSpeech engine = speakAndStartEngine("Merhaba", 7);
        assertNull(engine.getLastSpokenText());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Merhaba", engine.getLastSpokenText());
        assertEquals(Locale.forLanguageTag("tr-TR"), engine.getCurrentLanguage());
        engine.getUtteranceProgressListener().onDone("7");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page("spoken", "7"), js());
        bridge.stopSpeaking();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.isStopped());
    }

    @Test
    public void newerRequestReplacesTheOneWaitingForTheEngine() {
        ShadowTextToSpeech engine = speakAndStartEngine("один", 1);
        bridge.speak("два", "ru-RU", 1f, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page("spoken", "1"), js());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(List.of("два"), engine.getSpokenTextList());
    }

    @Test
    public void failedEngineReportsEachRequestDoneWithoutSpeaking() {
        ShadowTextToSpeech engine = speakAndStartEngine("Merhaba", 3);
        engine.getOnInitListener().onInit(TextToSpeech.ERROR);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page("spoken", "3"), js());
        bridge.speak("again", "en", 1f, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page("spoken", "4"), js());
        assertNull(engine.getLastSpokenText());
    }

    private ShadowSpeechRecognizer listen(int id) {
        bridge.listen(id, "ru-RU");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private static Bundle results(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
        bundle.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[]{0.5f});
        return bundle;
    }

    @Test
    public void listenHandsTheResultsToThePageOnce() {
        ShadowSpeechRecognizer recognizer = listen(5);
        Intent intent = recognizer.getLastRecognizerIntent();
        assertEquals("ru-RU", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        recognizer.triggerOnResults(results("привет"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page("heard", "5,{\"ok\":true,\"texts\":[\"привет\"],\"conf\":[0.5]}"), js());
        mark();
        recognizer.triggerOnResults(results("ещё"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mark", js());
    }

    @Test
    public void recognitionErrorReachesThePageInWords() {
        listen(6).triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page("heard", "6,{\"ok\":false,\"error\":\"Нет доступа к микрофону\"}"), js());
    }

    @Test
    public void resultsOfAnOlderRequestAreDropped() {
        ShadowSpeechRecognizer older = listen(7);
        ShadowSpeechRecognizer newer = listen(8);
        mark();
        older.triggerOnResults(results("старое"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mark", js());
        newer.triggerOnResults(results("новое"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page("heard", "8,{\"ok\":true,\"texts\":[\"новое\"],\"conf\":[0.5]}"), js());
    }
}

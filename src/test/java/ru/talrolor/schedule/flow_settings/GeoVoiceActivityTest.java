/*
 * Robolectric tests drive the voice-place flow from the settings screen through to the stored
 * data. Adding a place starts the map editor for a result. The naming dialog fills its field from
 * speech results. The map editor's result then writes an entry into the "geo_voice" preferences,
 * which MapEditor.loadSavedPlaces reads back. The second test edits, replaces, skips and removes a
 * stored entry through the settings list. reset clears static state that outlives a single
 * activity and registers a recognition service before each test.
 */
package ru.talrolor.schedule.flow_settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import app.events.DatabaseHelper;
import app.events.EventStore;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_new_task.MapEditor;
import ru.talrolor.schedule.utils.VoiceInput;

@RunWith(RobolectricTestRunner.class)
public class GeoVoiceActivityTest {
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Statics survive between tests in one JVM, so the store singleton and the database
        // connection are dropped here. The connection is closed before it is nulled, so the next
        // activity opens a fresh one.
        EventStore.instance = null;
        if (DatabaseHelper.dbConnection != null) DatabaseHelper.dbConnection.close();
        DatabaseHelper.dbConnection = null;
        MapEditor.savedPlaces = null;
        // These statics carry the dialog's texts to SettingsActivity's result handler, so values
        // left from an earlier test would leak into the next stored entry.
        GeoVoiceActivity.savedText1 = GeoVoiceActivity.savedText2 = GeoVoiceActivity.savedText3 = null;
        // commit() writes synchronously, so the activities built later in the test already read
        // voice_rec 1.
        app.getSharedPreferences("talrolor_shedule_network", Context.MODE_PRIVATE).edit().putInt("voice_rec", 1).commit();
        VoiceInput.voiceMode = 1;
        VoiceInput.speechRecognizer = null;
        // The system's speech service, which the recogniser choice 1 (Google) asks for.
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.google.android.googlequicksearchbox";
        service.serviceInfo.name = "RecognitionService";
        // After this, a package-manager query for the recognition service interface returns the
        // entry built above.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
    }

    @Test
    public void placeNamedByVoiceIsStoredForTheVoiceSearch() {
        // setup() runs create, start and resume, so the views exist before they are clicked.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity s = settings.get();
        s.findViewById(R.id.textVoiceTmpl).performClick();
        // withText searches geo_voice_lay for the Button whose label matches the add-place string.
        SettingsActivityTest.withText(s.findViewById(R.id.geo_voice_lay), s.getString(R.string.sett_add_place)).performClick();
        ShadowActivity.IntentForResult toMap = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(MapEditor.class.getName(), toMap.intent.getComponent().getClassName());
        // The voice_settings extra set to 1 marks the map editor as opened from the settings
        // screen.
        assertEquals(1, toMap.intent.getIntExtra("voice_settings", 0));

        // The map editor's microphone opens the naming dialog.
        ActivityController<GeoVoiceActivity> dialog = Robolectric.buildActivity(GeoVoiceActivity.class).setup();
        GeoVoiceActivity g = dialog.get();
        g.findViewById(R.id.imageButtonHUI_1).performClick();
        ShadowActivity.IntentForResult listen = shadowOf(g).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.intent.getAction());
        // The dialog must start recognition for a result with request code 22022, and the result
        // below is delivered under that code.
        assertEquals(22022, listen.requestCode);
        shadowOf(g).receiveResult(listen.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Home", "my house", "flat 5"))));
        // Of the three hypotheses, the name field receives the second one, "my house". All three
        // still reach the stored entry, as the later assertion shows.
        assertEquals("my house", ((EditText) g.findViewById(R.id.editTextHUI_2)).getText().toString());
        // The OK button is looked up from the root view because the dialog's buttons are not under
        // parentRelay.
        SettingsActivityTest.withText(g.findViewById(R.id.parentRelay).getRootView(), g.getString(android.R.string.ok)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        assertTrue(g.isFinishing());
        // The dialog is torn down before the settings screen gets the map result, as happens when
        // the map editor returns.
        dialog.pause().stop().destroy();

        // The map editor returns the marked point (the map itself is the host's).
        MapEditor.setPoints(new ArrayList<>(Arrays.asList(300)), new ArrayList<>(Arrays.asList(false)),
                new ArrayList<>(Arrays.asList(55.75)), new ArrayList<>(Arrays.asList(37.62)));
        // With onMapWasClick set to 1, the settings screen stores the three texts joined by "..."
        // and then, after "||", the latitude, longitude, the integer 300 and the boolean as 0.
        // That yields "55.75,37.62,300,0".
        shadowOf(s).receiveResult(toMap.intent, Activity.RESULT_OK, new Intent().putExtra("onMapWasClick", 1));
        assertEquals("Home...my house...flat 5...||55.75,37.62,300,0",
                app.getSharedPreferences("geo_voice", Context.MODE_PRIVATE).getString("p0", null));

        // The cache is cleared so loadSavedPlaces has to parse the stored string. The first part
        // comes back lower-cased as "home".
        MapEditor.savedPlaces = null;
        MapEditor.loadSavedPlaces(app);
        assertEquals("home", MapEditor.savedPlaces.get(0).firstPart);
        assertEquals(37.62, MapEditor.savedPlaces.get(0).lngs.get(0), 1e-9);
    }

    @Test
    public void editedPlaceIsReplacedRemovedOrSkippedWithoutAName() {
        android.content.SharedPreferences geo = app.getSharedPreferences("geo_voice", Context.MODE_PRIVATE);
        // The entry is seeded with an empty second and third part before the screen loads its
        // list.
        geo.edit().putString("p0", "Home.........||55.0,37.0,100,0").commit();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        android.widget.ListView list = (android.widget.ListView) s.findViewById(R.id.listViewGeoVoice);
        // Tapping row 0 opens the editor with voice_index 0 and preloads savedText1 with the
        // lower-cased name.
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult edit = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(0, edit.intent.getIntExtra("voice_index", -1));
        assertEquals("home", GeoVoiceActivity.savedText1);

        GeoVoiceActivity.savedText1 = "Cottage";
        // An OK result with no extras replaces only the name part and keeps the coordinates
        // unchanged.
        shadowOf(s).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Cottage.........||55.0,37.0,100,0", geo.getString("p0", null));

        GeoVoiceActivity.savedText1 = "";
        // A new place whose name is empty is not added, so the preferences still hold the single
        // entry.
        s.onStartMapEditor(null);
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, geo.getAll().size());

        list.performItemClick(null, 0, 0);
        // The "remove" extra set to 1 deletes the edited entry, which leaves the preferences
        // empty.
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("remove", 1));
        assertEquals(0, geo.getAll().size());
    }
}

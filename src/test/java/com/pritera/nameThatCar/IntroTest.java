/*
 * Robolectric tests that drive the menu through its real launch intent and then into the game.
 * openMenu checks that the launcher intent names Intro, then takes the Play button and Sound box
 * from the content view. startGame clicks Play and builds the game activity from the very intent
 * Intro fired. It returns the Panel that the game placed first in its layout.
 */
package com.pritera.nameThatCar;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private Intro intro;
    private Button play;
    private CheckBox sound;

    @Before
    public void openMenu() {
        // The MyApp statics outlive each test, so they are cleared before every run.
        MyApp.gameOver = false;
        MyApp.restart = false;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pritera.nameThatCar");
        assertEquals(Intro.class.getName(), launch.getComponent().getClassName());
        intro = Robolectric.buildActivity(Intro.class, launch).setup().get();
        // Children are taken by index, so this follows the order Intro adds them: Play first, then
        // Sound.
        LinearLayout menu = (LinearLayout) ((android.view.ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        play = (Button) menu.getChildAt(0);
        sound = (CheckBox) menu.getChildAt(1);
    }

    private NameThatCar.Panel startGame() {
        play.performClick();
        Intent started = shadowOf(intro).getNextStartedActivity();
        assertEquals(NameThatCar.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // Building from the started intent, rather than a fresh one, keeps the flags Intro set on
        // the path under test.
        NameThatCar game = Robolectric.buildActivity(NameThatCar.class, started).setup().get();
        return (NameThatCar.Panel) game.rl.getChildAt(0);
    }

    @Test
    public void menuOffersPlayAndTheSoundSwitch() {
        assertEquals("Play", play.getText().toString());
        assertTrue(sound.isChecked());
        assertTrue(MyApp.soundOn);
    }

    @Test
    public void playStartsANewGameAfterAFinishedOne() {
        NameThatCar.Panel panel = startGame();
        NameThatCar game = (NameThatCar) panel.getContext();
        // Fields are forced through reflection to mimic a finished game: no lives left, a high
        // level and a score.
        ReflectionHelpers.setField(game, "score", 480);
        ReflectionHelpers.setField(game, "lives", 0);
        ReflectionHelpers.setField(game, "level", 12);
        ReflectionHelpers.setField(panel, "correct", 9);
        MyApp.gameOver = true;

        play.performClick();
        assertTrue(MyApp.restart);
        // One step of the game logic is expected to see restart, reset score to 0, lives to 3,
        // level to 1 and correct to 0, and clear both flags.
        panel.updatePhysics();

        assertFalse(MyApp.restart);
        assertFalse(MyApp.gameOver);
        assertEquals(0, (int) ReflectionHelpers.getField(game, "score"));
        assertEquals(3, (int) ReflectionHelpers.getField(game, "lives"));
        assertEquals(1, (int) ReflectionHelpers.getField(game, "level"));
        assertEquals(0, (int) ReflectionHelpers.getField(panel, "correct"));
    }

    @Test
    public void soundSwitchedOffStaysOffAndKeepsThePlayerSilent() {
        // The shadow media player only plays a registered source, here with a 100 ms duration and
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.pritera.nameThatCar/" + R.raw.right),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        NameThatCar.Panel panel = startGame();
        panel.playSound(2);
        // Idling the main looper runs any posted media callbacks before isPlaying is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.mp.isPlaying());

        sound.performClick();
        assertFalse(MyApp.soundOn);
        assertFalse(intro.getSharedPreferences("namethatcar", 0).getBoolean("sound", true));
        // A second game is started to check that a new game keeps the switched-off setting rather
        // than turning sound back on.
        panel = startGame();
        assertFalse(MyApp.soundOn);
        panel.playSound(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.mp.isPlaying());
    }
}

/*
 * Robolectric tests of the game screen that read and set private fields of the activity and its
 * Panel by name. They drive play by calling updatePhysics directly and by sending touches, not
 * through the loop thread. Before each test, startGame resets the MyApp statics and registers the
 * three sounds, and a fresh activity is built. Coordinates are given in the game's 480x800 frame:
 * the answer buttons sit 70 apart from y 570, and the tile grid starts at (10, 80). Adverts are
 * counted through the log lines the stub interstitial writes.
 */
package com.pritera.nameThatCar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NameThatCarTest {
    /**
     * Kept so a test can drive the lifecycle, such as pause, after setup.
     */
    private ActivityController<NameThatCar> controller;
    private NameThatCar game;
    private NameThatCar.Panel panel;

    @Before
    public void startGame() {
        MyApp.pro = false;
        MyApp.gameOver = false;
        MyApp.restart = false;
        for (int id : new int[] {R.raw.start, R.raw.right, R.raw.wrong})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.pritera.nameThatCar/" + id),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        open();
    }

    private void open() {
        // setup runs create, start and resume, so the panel's loop is already running when a test
        // begins.
        controller = Robolectric.buildActivity(NameThatCar.class).setup();
        game = controller.get();
        panel = (NameThatCar.Panel) game.rl.getChildAt(0);
    }

    /**
     * The field is looked up on the panel first, and on the activity when ReflectionHelpers
     * throws, so a name present in both resolves to the panel's.
     */
    private <T> T get(String name) {
        try {
            return ReflectionHelpers.getField(panel, name);
        } catch (RuntimeException notInPanel) {
            return ReflectionHelpers.getField(game, name);
        }
    }

    private void set(String name, Object value) {
        try {
            ReflectionHelpers.setField(panel, name, value);
        } catch (RuntimeException notInPanel) {
            ReflectionHelpers.setField(game, name, value);
        }
    }

    private int num(String name) {
        // Unboxing makes a missing or null field throw here.
        return this.<Integer>get(name);
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++)
            panel.updatePhysics();
    }

    /** A touch at a point of the 480x800 frame, sent in screen coordinates. */
    private void touch(int action, int x, int y) {
        // Adding 0.5 aims at the middle of frame pixel x so rounding back cannot land on a
        // neighbour, and dividing by the scale gives screen units; with scaleX 1.5, x 240 is sent
        // as 160.33.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (x + 0.5f) / panel.scaleX, (y + 0.5f) / panel.scaleY, 0));
    }

    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void tapTile(int x, int y) {
        // A tile is hit at its centre; with a cellWidth of 100, tile column 1 is tapped at x 10 +
        // 100 + 50 = 160.
        tap(10 + panel.cellWidth * x + panel.cellWidth / 2, 80 + panel.cellHeight * y + panel.cellHeight / 2);
    }

    private void choose(int button) {
        // Button 2, for example, is tapped at (240, 570 + 140) = (240, 710).
        tap(240, 570 + 70 * button);
    }

    private boolean shown(int x, int y) {
        NameThatCar.Panel.bits[][] bits = get("_bits");
        return bits[x][y].showit;
    }

    private int openTiles() {
        int open = 0;
        for (int y = 0; y < num("slices"); y++)
            for (int x = 0; x < num("slices"); x++)
                if (shown(x, y))
                    open++;
        return open;
    }

    private void assertIntroToFront() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intro.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    /** Fixes the 1-in-3 draw that decides whether an even-numbered car ends with an advert. */
    private void adDraw(final int value) {
        // Only calls with bound 3 are pinned; every other draw stays random.
        panel.rand = new Random() {
            @Override
            public int nextInt(int bound) {
                return bound == 3 ? value : super.nextInt(bound);
            }
        };
    }

    private int showings() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void aRoundOffersFourDistinctNamesHoldingTheAnswer() {
        int[] choices = get("choices");
        Set<String> names = new HashSet<>();
        for (int choice : choices)
            names.add(game.cars[choice]);
        // A repeated name among the four would shrink the set below 4.
        assertEquals(4, names.size());
        // choices maps button index to car index, and the answer button must hold the car being
        // shown.
        assertEquals(num("carPic"), choices[num("answer")]);
        assertEquals(1, num("level"));
        assertEquals(3, num("slices"));
        assertEquals(100, num("pointsAvail"));
        assertEquals(255, num("carNoFade"));
        assertNotNull(get("sourcePic"));

        // Indexed by level, with entry 0 unused: level 2 has 4 slices a side and level 3 has 5;
        // from level 4 the count only has to lie between 3 and 8.
        int[] slices = {0, 3, 4, 5};
        for (int level = 2; level < 30; level++) {
            set("guessed", num("answer"));
            panel.newCar();
            assertEquals(level, num("level"));
            if (level < 4)
                assertEquals(slices[level], num("slices"));
            else
                assertTrue(num("slices") >= 3 && num("slices") <= 8);
        }
    }

    @Test
    public void freePlayCreatesTheInterstitialBeforeTheFirstCarMayShowIt() {
        // There is no assertion: the test passes when none of thirty create-only builds throws,
        // giving the random first car many chances to reach the advert path.
        for (int i = 0; i < 30; i++)
            Robolectric.buildActivity(NameThatCar.class).create();
    }

    @Test
    public void tilesOpenWithTimeAndTheBonusDropsToFifty() {
        // After 400 ticks all 9 tiles of the 3x3 grid are open and the bonus has fallen from 100
        // to 80.
        tick(400);
        assertEquals(9, openTiles());
        assertEquals(80, num("pointsAvail"));
        tick(1200);
        assertEquals(50, num("pointsAvail"));

        set("level", 19);
        set("guessed", num("answer"));
        panel.newCar();
        tick(3000);
        int slices = num("slices");
        assertEquals(slices * slices / 2 + 1, openTiles());
    }

    @Test
    public void tappingATileOpensItAtACostUntilLevelSixteen() {
        set("level", 15);
        tapTile(0, 0);
        assertTrue(shown(0, 0));
        assertEquals(95, num("pointsAvail"));
        tapTile(0, 0);
        assertEquals(95, num("pointsAvail"));
        set("pointsAvail", 55);
        tapTile(1, 0);
        assertTrue(shown(1, 0));
        assertEquals(55, num("pointsAvail"));

        set("level", 16);
        tapTile(2, 2);
        assertFalse(shown(2, 2));
    }

    @Test
    public void aRightAnswerIsCommittedOnReleaseAndMovesTheBonusIntoTheScore() {
        int answer = num("answer");
        // Press on a neighbouring button, then slide onto the answer: the move only highlights it,
        // and guessed stays -1 until release.
        touch(MotionEvent.ACTION_DOWN, 240, 570 + 70 * ((answer + 1) % 4));
        touch(MotionEvent.ACTION_MOVE, 240, 570 + 70 * answer);
        assertEquals(answer, num("highLight"));
        assertEquals(-1, num("guessed"));
        touch(MotionEvent.ACTION_UP, 240, 570 + 70 * answer);

        assertEquals(answer, num("guessed"));
        assertEquals(9, openTiles());
        assertEquals(1, num("correct"));
        assertEquals(R.raw.right, shadowOf(panel.mp).getSourceResId());
        // The bonus moves into the score at 2 points a tick: after 10 ticks the score is 20 and 80
        // remain, and after 50 ticks all 100 are in.
        tick(10);
        assertEquals(20, num("score"));
        assertEquals(80, num("pointsAvail"));
        tick(40);
        assertEquals(100, num("score"));
        assertEquals(0, num("pointsAvail"));
        assertEquals(3, num("lives"));

        // Once a round is answered, another choice changes neither the guess nor the lives.
        choose((answer + 1) % 4);
        assertEquals(answer, num("guessed"));
        assertEquals(3, num("lives"));
    }

    /**
     * Native graphics are needed so the panel's frame bitmap holds real pixels to read back, red
     * on the wrong button and orange on the right one.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWrongAnswerCostsALifeAndShowsTheCrossAndTheArrow() {
        int answer = num("answer");
        int wrong = (answer + 1) % 4;
        choose(wrong);
        assertEquals(2, num("lives"));
        assertEquals(0, num("correct"));
        assertEquals(R.raw.wrong, shadowOf(panel.mp).getSourceResId());

        panel.onDraw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        Bitmap frame = get("frame");
        assertEquals(Color.rgb(220, 0, 0), frame.getPixel(444, 554 + 70 * wrong));
        assertEquals(Color.rgb(255, 160, 0), frame.getPixel(444, 561 + 70 * answer));
    }

    @Test
    public void theNextCarComesAfterAPauseOrATapAndBanksTheBonus() {
        choose(num("answer"));
        // With no input, the next car comes after exactly 101 ticks: still level 1 after 100
        // ticks, level 2 after one more.
        tick(100);
        assertEquals(1, num("level"));
        tick(1);
        assertEquals(2, num("level"));
        assertEquals(-1, num("guessed"));
        assertEquals(100, num("score"));

        choose(num("answer"));
        tick(10);
        // After 10 ticks only 20 points are in the score, yet a tap moves on at once and still
        // banks the other 80, giving 200.
        tapTile(0, 0);
        assertEquals(3, num("level"));
        assertEquals(200, num("score"));

        // A wrong answer moves on with nothing banked.
        choose((num("answer") + 1) % 4);
        tapTile(0, 0);
        assertEquals(4, num("level"));
        assertEquals(200, num("score"));
    }

    @Test
    public void freePlayUsesEachOfTheFirst250CarsOnceBeforeAnyRepeats() {
        boolean[] used = new boolean[300];
        used[num("carPic")] = true;
        for (int i = 1; i < 250; i++) {
            set("guessed", num("answer"));
            panel.newCar();
            assertFalse(used[num("carPic")]);
            used[num("carPic")] = true;
        }
        set("guessed", num("answer"));
        // The 251st car is a free one again, and the picked marks are expected to have been
        // cleared, so only this car is marked.
        panel.newCar();
        assertTrue(num("carPic") < 250);
        int stillPicked = 0;
        for (boolean picked : this.<boolean[]>get("picked"))
            if (picked)
                stillPicked++;
        assertEquals(1, stillPicked);
        assertTrue(game.rl.getChildAt(1) instanceof AdView);
    }

    @Test
    public void proPlayHasNoAdvertsAndDrawsTheLast50Cars() {
        MyApp.pro = true;
        // pro is read when the activity is built, so the activity is reopened after pro is set.
        open();
        assertEquals(1, game.rl.getChildCount());
        boolean[] picked = get("picked");
        Arrays.fill(picked, 0, 250, true);
        set("guessed", num("answer"));
        panel.newCar();
        assertTrue(num("carPic") >= 250);
    }

    @Test
    public void anInterstitialShowsOneTimeInThreeWhenAnEvenCarEnds() {
        // With every draw pinned to 1, only the second newCar, which ends an even-numbered car,
        // shows an advert.
        adDraw(1);
        int before = showings();
        set("guessed", num("answer"));
        panel.newCar();
        assertEquals(before, showings());
        set("guessed", num("answer"));
        panel.newCar();
        assertEquals(before + 1, showings());
        // The stub's show() clears its loaded flag, so loaded again means the game's close
        // listener asked for a new advert.
        assertTrue(this.<InterstitialAd>get("interstitial").isLoaded());
    }

    @Test
    public void gameOverAtTheThirdMissShowsAnAdvertAndATapAfterFiftyTicksGoesToIntro() {
        // Draw 0 is expected to skip the chance advert when car 2 ends, so the one showing counted
        // comes from game over.
        adDraw(0);
        int before = showings();
        for (int life = 0; life < 3; life++) {
            assertFalse(MyApp.gameOver);
            choose((num("answer") + 1) % 4);
            tapTile(0, 0);
        }
        assertTrue(MyApp.gameOver);
        assertEquals(before + 1, showings());
        assertTrue(this.<InterstitialAd>get("interstitial").isLoaded());

        // Taps are ignored for the first 50 ticks after game over; a tap after the 51st tick
        // brings Intro forward.
        tick(50);
        tapTile(0, 0);
        assertNull(shadowOf(game).getNextStartedActivity());
        tick(1);
        tapTile(0, 0);
        assertIntroToFront();
    }

    @Test
    public void pastLevelThirtyOnlyAMissEndsTheGame() {
        set("level", 31);
        choose(num("answer"));
        tapTile(0, 0);
        assertFalse(MyApp.gameOver);
        assertEquals(32, num("level"));
        choose((num("answer") + 1) % 4);
        tapTile(0, 0);
        assertTrue(MyApp.gameOver);
        assertEquals(2, num("lives"));
    }

    @Test
    public void reachingTheHighScoreRaisesIt() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // During game over, onDraw is expected to lift highScore to the score: a score of 140
        // leaves 150, and 160 replaces it.
        MyApp.highScore = 150;
        MyApp.gameOver = true;
        set("score", 140);
        panel.onDraw(canvas);
        assertEquals(150, MyApp.highScore);
        set("score", 160);
        panel.onDraw(canvas);
        assertEquals(160, MyApp.highScore);
    }

    @Test
    public void pauseSavesTheSettingsThatTheNextGameReads() {
        SharedPreferences settings = game.getSharedPreferences("namethatcar", 0);
        // With nothing saved, the high score is expected to start at 100.
        assertEquals(100, MyApp.highScore);
        MyApp.soundOn = false;
        MyApp.highScore = 420;
        controller.pause();
        assertFalse(settings.getBoolean("sound", true));
        assertEquals(420, settings.getInt("hs0", 0));

        MyApp.soundOn = true;
        MyApp.highScore = 0;
        // Reopening is expected to read both settings back over the values set just before.
        open();
        assertFalse(MyApp.soundOn);
        assertEquals(420, MyApp.highScore);
    }

    @Test
    public void resumeStartsTheLoopAndPauseStopsIt() throws Exception {
        Thread loop = get("_thread");
        assertTrue(panel.running);
        assertNotEquals(Thread.State.NEW, loop.getState());
        controller.pause();
        assertFalse(panel.running);
        // TERMINATED right after pause shows that pause waits for the thread to end rather than
        // only signalling it.
        assertEquals(Thread.State.TERMINATED, loop.getState());
    }

    @Test
    public void theBackKeyBringsIntroToTheFront() {
        // Back is expected to bring Intro forward with reorder-to-front rather than finish the
        // game.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertIntroToFront();
    }
}

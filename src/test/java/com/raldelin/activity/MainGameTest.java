/*
 * Drives MainGame under Robolectric without the engine's loop thread. Each test calls Step and
 * Draw itself, taps through the decor view, and checks views, sounds, music, saved files and
 * started intents. setUp gives every media file a length and launches the game on a 320 by 470
 * surface.
 */
package com.raldelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseSplashActivity;
import com.test.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainGameTest {

	private ActivityController<MainGame> controller;
	private MainGame game;
	private SurfaceView surface;

	@Before
	public void setUp() {
		// Gives every media source a duration of 1000 ms and no preparation delay, so the shadow
		// MediaPlayer can prepare and play it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		launchGame();
	}

	/**
	 * Starts MainGame and plays the host's part: the surface gets its size, so the engine calls
	 * Start, then the surface goes and ends the loop; the tests drive Step and Draw themselves.
	 */
	private void launchGame() {
		controller = Robolectric.buildActivity(MainGame.class).setup();
		game = controller.get();
		surface = game.findViewById(R.id.surface);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// 320 by 470 is the size that the pixel positions in the drawing and sprite tests assume.
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 470);
		// Loops over a copy of the callbacks so changes to the holder's list cannot break the
		// loop. Destroying the surface joins the engine's loop, so no other thread runs Step
		// during a test.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceDestroyed(holder);
		}
	}

	private void click(int id) {
		game.findViewById(id).performClick();
	}

	private void touch(int action, float x) {
		// On the 320-wide surface, x 20 lands on the left half and x 300 on the right; y is always
		// 300.
		game.getWindow().getDecorView()
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 300, 0));
	}

	private void chop(float x) {
		touch(MotionEvent.ACTION_DOWN, x);
		touch(MotionEvent.ACTION_UP, x);
	}

	/** Chops on the side that has no branch, now or after the chop. */
	private void safeChop() {
		List<Integer> branches = game.treeBranches;
		// A chop removes section 0, so section 1 drops to the player's level. A left branch in
		// either slot makes the left side deadly, so the chop goes right at 300; otherwise it goes
		// left at 20.
		chop(branches.get(0) == game.branchLeft || branches.get(1) == game.branchLeft ? 300 : 20);
	}

	/** Runs out of energy and Steps until the round ends. */
	private void die() {
		// Gives enough Steps for the empty energy to kill and for the death count to run out.
		game.energy = 0;
		steps(game.maxDeadCounter + 1);
	}

	private void steps(int count) {
		for (int i = 0; i < count; i++) {
			game.Step();
		}
	}

	private Bitmap draw() {
		// Matches the fake surface's size, so the pixel checks agree with what the game computes
		// from ScreenWidth and ScreenHeight.
		Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		game.Draw(new Canvas(frame));
		return frame;
	}

	private int visibility(int id) {
		return game.findViewById(id).getVisibility();
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private int image(int id) {
		return shadowOf(((ImageView) game.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private boolean played(int sound) {
		return shadowOf(game.soundPool).wasResourcePlayed(sound);
	}

	private void pressDialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Idles the main looper so the work the click posts runs before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsTheSplashThenOpensTheGame() {
		BaseSplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Advancing the clock by exactly SPLASH_MILLIS runs the delayed start that the splash
		// posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseSplashActivity.SPLASH_MILLIS));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The GAME action intent must resolve to MainGame through the package manager, which shows
		// that the manifest maps the action to it.
		assertEquals(MainGame.class.getName(),
				next.resolveActivity(splash.getPackageManager()).getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void menuShowsOverTheDrawnBackground() {
		Bitmap frame = draw();
		assertEquals(View.VISIBLE, visibility(R.id.menu_layout));
		assertEquals(View.GONE, visibility(R.id.game_play_layout));
		assertEquals(View.GONE, visibility(R.id.game_over_layout));
		// Pixel checks need native graphics mode. A point high on the left edge must be blue, and
		// one 5 px above the bottom must be green.
		assertEquals(game.getColor(R.color.blue), frame.getPixel(5, 150));
		assertEquals(game.getColor(R.color.green), frame.getPixel(5, 465));
	}

	@Test
	public void soundButtonSwapsItsImageAndMutesEffects() {
		click(R.id.sound);
		assertEquals(R.drawable.sound_off, image(R.id.sound));
		click(R.id.play);
		chop(20);
		// A left branch in the lowest slot makes the next left chop fatal, so the round ends at
		// once.
		game.treeBranches.set(0, game.branchLeft);
		chop(20);
		assertTrue(game.isDead);
		// While muted, none of the three effects plays, not during the round and not at its death.
		assertFalse(played(R.raw.click) || played(R.raw.wood) || played(R.raw.gameover));
		click(R.id.sound);
		assertEquals(R.drawable.sound_on, image(R.id.sound));
		click(R.id.retry);
		chop(20);
		assertTrue(played(R.raw.click) && played(R.raw.wood));
	}

	@Test
	public void musicPlaysOnlyInARoundAndStopsWhenSwitchedOff() {
		click(R.id.music);
		assertEquals(R.drawable.music_off, image(R.id.music));
		click(R.id.music);
		assertEquals(R.drawable.music_on, image(R.id.music));
		assertFalse(game.musicPlayer.isPlaying());
		// Keeps the player from before Play: starting a round must release it, leaving it in state
		// END, and use a new one.
		MediaPlayer unused = game.musicPlayer;
		click(R.id.play);
		assertTrue(game.musicPlayer.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(unused).getState());
		click(R.id.music);
		assertFalse(game.musicPlayer.isPlaying());
	}

	@Test
	public void playStartsARoundOnAPlainTreeWithTheHintUntilTheFirstTap() {
		click(R.id.play);
		draw();
		assertEquals(View.VISIBLE, visibility(R.id.game_play_layout));
		assertEquals(View.GONE, visibility(R.id.menu_layout));
		assertEquals(View.VISIBLE, visibility(R.id.left_right));
		assertEquals("0", text(R.id.game_play_score));
		assertEquals(50, game.energy, 0);
		// The first three sections of a new round are plain, so the first taps cannot kill.
		assertEquals(Arrays.asList(1, 1, 1), game.treeBranches.subList(0, 3));
		chop(20);
		draw();
		assertEquals(View.INVISIBLE, visibility(R.id.left_right));
		assertEquals("1", text(R.id.game_play_score));
	}

	@Test
	public void tapChopsTheLowestSectionOnItsSideAndTheStackFallsIntoPlace() {
		click(R.id.play);
		List<Integer> branches = new ArrayList<>(game.treeBranches);
		List<Integer> ys = new ArrayList<>(game.treeSectionYs);
		int count = branches.size();
		// ACTION_DOWN alone does the chop: the stack shifts, the score rises and energy gains 1.5,
		// from 50 to 51.5. ACTION_UP only returns the player to idle.
		touch(MotionEvent.ACTION_DOWN, 300);
		assertEquals(game.sideRightChop, game.playerSide);
		assertEquals(count, game.treeBranches.size());
		assertEquals(branches.subList(1, count), game.treeBranches.subList(0, count - 1));
		assertEquals(1, game.score);
		assertEquals(51.5, game.energy, 1e-4);
		assertTrue(played(R.raw.wood));
		touch(MotionEvent.ACTION_UP, 300);
		assertEquals(game.sideRightIdle, game.playerSide);
		// Three Steps bring the falling sections back to their old positions.
		steps(3);
		assertEquals(ys, game.treeSectionYs);
	}

	@Test
	public void branchKillsOnlyOnItsSideBeforeOrAfterTheChop() {
		click(R.id.play);
		game.treeBranches.set(0, game.branchRight);
		touch(MotionEvent.ACTION_DOWN, 20);
		assertFalse(game.isDead);
		assertEquals(game.sideLeftChop, game.playerSide);
		touch(MotionEvent.ACTION_UP, 20);
		assertEquals(game.sideLeftIdle, game.playerSide);
		game.treeBranches.set(1, game.branchRight);
		chop(300);
		assertTrue(game.isDead);
		// Score 1 comes from the safe left chop. The right chop kills, because section 1 drops
		// onto the player's side, and it earns nothing.
		assertEquals(1, game.score);
		click(R.id.play);
		game.treeBranches.set(1, game.branchLeft);
		chop(20);
		assertTrue(game.isDead);
		// Play after a death starts a new round, so the score is back to 0.
		assertEquals(0, game.score);
	}

	@Test
	public void branchOnTheTappedSideKillsAndTheRoundEnds41StepsLater() {
		click(R.id.play);
		game.treeBranches.set(0, game.branchRight);
		chop(300);
		assertTrue(game.isDead);
		assertEquals(0, game.score);
		assertTrue(played(R.raw.gameover));
		// After maxDeadCounter Steps the play overlay is still up; the next Step switches to game
		// over and stops the music.
		steps(game.maxDeadCounter);
		draw();
		assertEquals(View.VISIBLE, visibility(R.id.game_play_layout));
		game.Step();
		draw();
		assertEquals(View.VISIBLE, visibility(R.id.game_over_layout));
		assertFalse(game.musicPlayer.isPlaying());
	}

	@Test
	public void treeStartsWithThreePlainSectionsThenAlternatesPlainAndBranch() {
		click(R.id.play);
		// 200 pushes make enough sections for branches on both sides to appear.
		for (int i = 0; i < 200; i++) {
			game.PushTreeSection();
		}
		List<Integer> branches = game.treeBranches;
		assertTrue(branches.contains(game.branchLeft) && branches.contains(game.branchRight));
		// From index 3 on, each section's branch state is the opposite of the one below it, so
		// index 3 must have a branch because index 2 is plain.
		for (int i = 3; i < branches.size(); i++) {
			boolean branch = branches.get(i) != game.branchPlain;
			assertTrue(branch != (branches.get(i - 1) != game.branchPlain));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void energyDrainsByScoreTierDrawsTheBarAndKillsWhenItRunsOut() {
		click(R.id.play);
		// Before the first tap, energy does not drain. At energy 50 the bar is drawn red at x 100
		// and white at x 200.
		game.Step();
		assertEquals(50, game.energy, 0);
		Bitmap frame = draw();
		assertEquals(game.getColor(R.color.red), frame.getPixel(100, 42));
		assertEquals(game.getColor(R.color.white), frame.getPixel(200, 42));
		chop(20);
		// The drain per Step rises with the score tier: score 99 drains 0.2, 100 drains 0.3, 200
		// drains 0.32 and 400 drains 0.35.
		int[] scores = { 99, 100, 200, 400 };
		float[] drains = { 0.2f, 0.3f, 0.32f, 0.35f };
		for (int i = 0; i < scores.length; i++) {
			game.score = scores[i];
			float before = game.energy;
			game.Step();
			assertEquals(drains[i], before - game.energy, 1e-4);
		}
		// At score 400, the 0.35 drain takes 0.3 energy below zero and kills.
		game.energy = 0.3f;
		game.Step();
		assertTrue(game.isDead);
	}

	@Test
	public void gameOverShowsTheScoreAndTheBestKeptAcrossRoundsAndRestarts() {
		click(R.id.play);
		safeChop();
		safeChop();
		safeChop();
		die();
		draw();
		assertEquals(View.VISIBLE, visibility(R.id.game_over_layout));
		assertEquals(game.getString(R.string.score, 3), text(R.id.score));
		assertEquals(game.getString(R.string.record, 3), text(R.id.record));
		click(R.id.retry);
		safeChop();
		die();
		draw();
		assertEquals(game.getString(R.string.score, 1), text(R.id.score));
		assertEquals(game.getString(R.string.record, 3), text(R.id.record));
		// Destroying and relaunching the activity shows that the record of 3 outlives the
		// activity, not only the round.
		controller.pause().stop().destroy();
		launchGame();
		click(R.id.play);
		safeChop();
		die();
		draw();
		assertEquals(game.getString(R.string.record, 3), text(R.id.record));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareSavesTheScreenAsAJpegAndOffersToSendIt() throws IOException {
		click(R.id.play);
		chop(20);
		die();
		draw();
		click(R.id.share);
		// The share click must leave exactly one file in TIMBER_DIR under external storage: a JPEG
		// as wide as the surface.
		File[] files = new File(Environment.getExternalStorageDirectory(), MainGame.TIMBER_DIR)
				.listFiles();
		assertEquals(1, files.length);
		byte[] jpeg = Files.readAllBytes(files[0].toPath());
		assertEquals(320, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		assertEquals(game.getString(R.string.file_saved_at) + files[0].getPath(),
				ShadowToast.getTextOfLatestToast());
		// The chooser wraps an ACTION_SEND of type image/jpeg whose stream is the saved file's own
		// file Uri.
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(files[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backOnTheMenuAsksBeforeLeaving() {
		// On the menu, Back only shows the confirm dialog. No keeps the activity open; Yes
		// finishes it through onConfirmExitDialog.
		game.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(game.getFragmentManager().findFragmentByTag("fragment_confirm_exit"));
		pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		game.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void backInARoundOrOnGameOverReturnsToTheMenu() {
		click(R.id.play);
		draw();
		game.onBackPressed();
		draw();
		assertEquals(View.VISIBLE, visibility(R.id.menu_layout));
		assertEquals(View.GONE, visibility(R.id.game_play_layout));
		assertFalse(game.musicPlayer.isPlaying());
		click(R.id.play);
		chop(20);
		die();
		// Clearing the played record isolates the click sound that Back from game over must play.
		shadowOf(game.soundPool).clearPlayed();
		game.onBackPressed();
		draw();
		assertEquals(View.VISIBLE, visibility(R.id.menu_layout));
		assertTrue(played(R.raw.click));
	}

	@Test
	public void leavingMutesTheMusicAndComingBackPlaysItOnlyIfLeavingMutedIt() {
		click(R.id.play);
		// Pausing mutes the music and shows music_off. Resuming plays the music again only when
		// the pause, not the player, muted it.
		controller.pause();
		assertFalse(game.musicPlayer.isPlaying());
		assertEquals(R.drawable.music_off, image(R.id.music));
		controller.resume();
		assertTrue(game.musicPlayer.isPlaying());
		click(R.id.music);
		controller.pause().resume();
		assertFalse(game.musicPlayer.isPlaying());
		assertEquals(R.drawable.music_off, image(R.id.music));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void engineStartsOnceSizedScalesAndFlipsSpritesAndHandsOnTheAccelerometer() {
		assertEquals(320, game.ScreenWidth());
		// On the 320-wide surface, the plain tree section is scaled to 288 by 72 and the left tree
		// to 0.35 of the 470 height.
		assertEquals(288, game.treeSprites[game.branchPlain].getWidth());
		assertEquals(72, game.treeSprites[game.branchPlain].getHeight());
		assertEquals(Math.round(470 * 0.35f), game.leftTreeSprite.getHeight());
		Bitmap left = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		Bitmap right = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		game.manLeftChopSprite.draw(new Canvas(left), 0, 0);
		game.manRightChopSprite.draw(new Canvas(right), 0, 0);
		// The right chop sprite is the left one flipped horizontally: the left sprite's pixel at x
		// 150 appears at x 10 of the right one, where the left sprite is transparent.
		assertEquals(0, left.getPixel(10, 66));
		assertEquals(left.getPixel(150, 66), right.getPixel(10, 66));
		assertTrue(left.getPixel(150, 66) != 0);

		SensorManager sensors = game.getSystemService(SensorManager.class);
		ShadowSensorManager shadowSensors = Shadow.extract(sensors);
		// The shadow sensor manager has no accelerometer until one is added.
		// initialiseAccelerometer then registers the listener, pause unregisters it and resume
		// registers it again.
		shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		game.initialiseAccelerometer();
		assertTrue(shadowSensors.hasListener(game));
		controller.pause();
		assertFalse(shadowSensors.hasListener(game));
		controller.resume();
		assertTrue(shadowSensors.hasListener(game));
	}
}

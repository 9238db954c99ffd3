/*
 * Runs a one-tap tree-chopping game on the Screen base class: Start builds sprites and sizes from
 * the screen dimensions, Step drops the tree and drains energy, Draw paints the scene for the
 * current GameState, and onTouch turns taps into chops. The tree is held as two parallel lists,
 * one for the branch kind and one for the top Y of each section, with index 0 the section nearest
 * the ground. Each chop pops the bottom section and pushes a new one on top. StartGame is the only
 * way into GAMEPLAY and GameOver the only way into GAMEOVER. Music, sound effects and screenshot
 * sharing are driven by the view buttons.
 */
package com.raldelin.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.dialogs.ConfirmExitDialogFragment;
import com.test.R;
import com.raldelin.utils.LeaderboardManager;
import com.raldelin.utils.Screen;
import com.raldelin.utils.Sprite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import unnamed.GameOverUiTask;
import unnamed.GamePlayUiTask;
import unnamed.GameState;
import unnamed.MenuUiTask;

public class MainGame extends Screen implements View.OnClickListener {

	/**
	 * Name of the folder under external storage where saveScreenshot writes its JPEG files.
	 */
	public static final String TIMBER_DIR = "timber";

	private static final String TAG = MainGame.class.getSimpleName();

	private LinearLayout menuLayout;
	private RelativeLayout gameOverLayout, gamePlayLayout;

	public TextView scoreText;
	/**
	 * These static accessors expose the private layout fields to any code holding a MainGame
	 * instance.
	 */
	public static LinearLayout getMenuLayout(MainGame game) {
		return game.menuLayout;
	}

	public static RelativeLayout getGameOverLayout(MainGame game) {
		return game.gameOverLayout;
	}

	public static RelativeLayout getGamePlayLayout(MainGame game) {
		return game.gamePlayLayout;
	}

	public TextView recordText;
	public TextView leftRightText;
	public TextView gamePlayScoreText;

	SoundPool soundPool;
	MediaPlayer musicPlayer;
	int gameOverSoundId;
	int chopSoundId;
	int clickSoundId;

	Sprite wallSprite, leftTreeSprite, rightTreeSprite;
	Sprite cloudOneSprite, cloudTwoSprite;

	Sprite manLeftIdleSprite, manLeftChopSprite;
	Sprite manRightIdleSprite, manRightChopSprite;

	Sprite ripSprite;
	Sprite mudSprite;

	Paint backgroundPaint = new Paint();
	Paint groundPaint = new Paint();

	/**
	 * Both are derived from the screen height in Start: the ground strip is groundHeight pixels
	 * tall, and treeBaseY is where the top of the trunk sprite is drawn.
	 */
	int groundHeight;
	int treeBaseY;

	Paint energyBarBackgroundPaint = new Paint();
	Paint energyBarFillPaint = new Paint();
	Paint energyBarShadowPaint = new Paint();

	/**
	 * Energy bar geometry in pixels, set in Start: the bar is 60% of the screen width wide and 5%
	 * of the height tall, with its top at 8% of the height.
	 */
	int energyBarWidth, energyBarHeight, energyBarY;

	/**
	 * Selects what Draw paints and which input gets acted on.
	 */
	private GameState gameState = GameState.MENU;

	/**
	 * While this is true during GAMEPLAY, Step neither drops the tree nor drains energy; the first
	 * ACTION_DOWN clears it.
	 */
	public boolean waitingForFirstTouch = true;

	// Used to check if the sound options ( music and soundfx) should be on or
	// off.
	boolean soundFxMuted = false;
	boolean musicMuted = false;
	/**
	 * Set only when onPause has silenced music that the player had on, so onResume restores that
	 * music without overriding a mute the player chose.
	 */
	boolean musicPausedByActivity = false;

	ImageView soundButton, musicButton, retryButton;

	TextView appNameText;

	TextView playButton, shareButton, gameOverText;

	public int score;

	public int topScore;

	LeaderboardManager leaderboardManager;

	/**
	 * These values serve both as indexes into treeSprites and as the entries of treeBranches.
	 * branchNone's sprite is the bare trunk drawn under every section, and the value never appears
	 * in treeBranches.
	 */
	final int branchNone = 0, branchPlain = 1, branchLeft = 2, branchRight = 3;
	Sprite[] treeSprites = new Sprite[4];
	/**
	 * These lists are parallel: element i of treeBranches is the kind of section i, and element i
	 * of treeSectionYs is its top Y. Index 0 is the lowest section, the one the player chops.
	 */
	ArrayList<Integer> treeBranches = new ArrayList<Integer>();
	ArrayList<Integer> treeSectionYs = new ArrayList<Integer>();

	/**
	 * Records which side the player stands on and whether the axe is down; a tap sets a chop pose,
	 * and the release turns it back to idle on the same side.
	 */
	final int sideLeftIdle = 0, sideLeftChop = 1, sideRightIdle = 2, sideRightChop = 3;
	int playerSide = sideLeftIdle;

	/**
	 * Starts at 50 and is drained on every gameplay Step. Each chop adds 1.5 while energy is below
	 * 100, so it can climb to just under 101.5. At 0.1 or less the player dies.
	 */
	float energy = 50;

	/**
	 * Counts Steps while dead so the tombstone stays on screen; GameOver fires once deadCounter
	 * exceeds maxDeadCounter, on the 41st dead Step.
	 */
	int deadCounter = 0;
	boolean isDead = false;
	int maxDeadCounter = 40;

	int pointsPerChop = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		menuLayout = this.findViewById(R.id.menu_layout);
		gameOverLayout = this.findViewById(R.id.game_over_layout);
		gamePlayLayout = this.findViewById(R.id.game_play_layout);

		soundButton = this.findViewById(R.id.sound);
		musicButton = this.findViewById(R.id.music);
		retryButton = this.findViewById(R.id.retry);
		appNameText = this.findViewById(R.id.appName);
		playButton = this.findViewById(R.id.play);
		shareButton = this.findViewById(R.id.share);
		scoreText = this.findViewById(R.id.score);
		recordText = this.findViewById(R.id.record);
		gameOverText = this.findViewById(R.id.game_over);
		leftRightText = this.findViewById(R.id.left_right);
		gamePlayScoreText = this.findViewById(R.id.game_play_score);

		Typeface type = Typeface.createFromAsset(getAssets(), "SCRIPTBL.TTF");
		Typeface fontForte = Typeface.createFromAsset(getAssets(), "forte.ttf");
		appNameText.setTypeface(type);
		scoreText.setTypeface(type);
		recordText.setTypeface(type);
		gameOverText.setTypeface(type);
		shareButton.setTypeface(type);
		playButton.setTypeface(type);
		gamePlayScoreText.setTypeface(type);
		leftRightText.setTypeface(fontForte);

		soundButton.setOnClickListener(this);
		musicButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		// Some boilerplate code
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initialiseAccelerometer();

		leaderboardManager = new LeaderboardManager(this);

		// Some necessary initializations- handling sound
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The SoundPool plays up to five streams at once. Every play call in this class first
		// checks that the loaded id is non-zero.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		chopSoundId = soundPool.load(this, R.raw.wood, 1);
		clickSoundId = soundPool.load(this, R.raw.click, 1);
		gameOverSoundId = soundPool.load(this, R.raw.gameover, 1);
		// Creating the player here gives StopMusic and PlayMusic's release a player to work on
		// before any game has started.
		musicPlayer = MediaPlayer.create(this, R.raw.music);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (musicPausedByActivity) {
			musicMuted = false;
			musicButton.setImageDrawable(getResources().getDrawable(
					R.drawable.music_on));
			PlayMusic();
			musicPausedByActivity = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onPause() {
		super.onPause();
		// If the player had already muted the music, the flag stays false and onResume leaves the
		// music off.
		if (!musicMuted) {
			musicMuted = true;
			musicButton.setImageDrawable(getResources().getDrawable(
					R.drawable.music_off));
			StopMusic();
			musicPausedByActivity = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both audio players are released here and are not usable afterwards.
		musicPlayer.release();
		soundPool.release();
	}

	/**
	 * Main design method- specifies the design layout of the menu, game screen
	 * and start and end screens.
	 */
	@Override
	public synchronized void Draw(Canvas canvas) {

		// The sky colour, ground strip, clouds, wall and background trees are painted in every
		// state, beneath anything specific to the state.
		canvas.drawColor(getResources().getColor(R.color.blue));

		canvas.drawRect(0, ScreenHeight() - groundHeight, ScreenWidth(),
				ScreenHeight(), groundPaint);

		cloudOneSprite.draw(canvas, ScreenWidth() * 0.1f,
				ScreenHeight() * 0.1f);
		cloudTwoSprite.draw(canvas, ScreenWidth() * 0.6f,
				ScreenHeight() * 0.4f);

		// The bound of ScreenWidth() divided by the tile width, plus one, lets the tiles run past
		// the right edge instead of stopping short of it.
		for (int i = 0; i < ScreenWidth() / wallSprite.getWidth() + 1; i++) {
			wallSprite.draw(canvas, wallSprite.getWidth() * i, ScreenHeight()
					- groundHeight - wallSprite.getHeight());
		}

		leftTreeSprite.draw(canvas, ScreenWidth() * 0.1f
				- leftTreeSprite.getWidth() / 2, ScreenHeight()
				- groundHeight + ScreenHeight() * 0.06f - leftTreeSprite
					.getHeight());
		rightTreeSprite.draw(canvas, ScreenWidth() * 0.8f
				- rightTreeSprite.getWidth() / 2, ScreenHeight()
				- groundHeight + ScreenHeight() * 0.08f - rightTreeSprite
					.getHeight());

		mudSprite.draw(canvas, ScreenWidth() * 0.8f
				- mudSprite.getWidth() / 2, ScreenHeight() - groundHeight / 2
				+ mudSprite.getHeight() / 2);

		// View changes go through runOnUiThread, and a new task for the current state is posted on
		// every Draw call.
		switch (gameState) {
		case MENU:
			this.runOnUiThread(new MenuUiTask(this));
			break;

		case GAMEPLAY:
			this.runOnUiThread(new GamePlayUiTask(this));

			// The trunk is drawn first, then each section at its own Y, all centred using the
			// trunk sprite's width. The size guard skips any section that has no Y entry.
			treeSprites[branchNone].draw(canvas, ScreenWidth() / 2
					- treeSprites[branchNone].getWidth() / 2, treeBaseY);
			for (int i = 0; i < treeBranches.size(); i++) {
				if (treeSectionYs.size() > i) {
					treeSprites[treeBranches.get(i)].draw(canvas,
							ScreenWidth() / 2 - treeSprites[branchNone].getWidth() / 2,
							treeSectionYs.get(i));
				}
			}

			// A dead player is replaced by the tombstone on their side. Each figure's bottom sits
			// at treeBaseY plus the trunk height, at a quarter or three quarters of the screen
			// width.
			if (isDead) {
				if (playerSide == sideLeftIdle || playerSide == sideLeftChop) {
					ripSprite.draw(canvas, ScreenWidth() * 0.25f
							- ripSprite.getWidth() / 2, treeBaseY
							+ treeSprites[branchNone].getHeight()
							- ripSprite.getHeight());
				} else if (playerSide == sideRightIdle || playerSide == sideRightChop) {
					ripSprite.draw(canvas, ScreenWidth() * 0.75f
							- ripSprite.getWidth() / 2, treeBaseY
							+ treeSprites[branchNone].getHeight()
							- ripSprite.getHeight());
				}
			} else {
				if (playerSide == sideLeftIdle) {
					manLeftIdleSprite.draw(
							canvas,
							ScreenWidth() * 0.25f
									- manLeftIdleSprite.getWidth() / 2,
							treeBaseY + treeSprites[branchNone].getHeight()
									- manLeftIdleSprite.getHeight());
				} else if (playerSide == sideLeftChop) {
					manLeftChopSprite.draw(
							canvas,
							ScreenWidth() * 0.25f
									- manLeftChopSprite.getWidth() / 2,
							treeBaseY + treeSprites[branchNone].getHeight()
									- manLeftChopSprite.getHeight());
				} else if (playerSide == sideRightIdle) {
					manRightIdleSprite.draw(
							canvas,
							ScreenWidth() * 0.75f
									- manRightIdleSprite.getWidth() / 2,
							treeBaseY + treeSprites[branchNone].getHeight()
									- manRightIdleSprite.getHeight());
				} else if (playerSide == sideRightChop) {
					manRightChopSprite.draw(
							canvas,
							ScreenWidth() * 0.75f
									- manRightChopSprite.getWidth() / 2,
							treeBaseY + treeSprites[branchNone].getHeight()
									- manRightChopSprite.getHeight());
				}
			}

			// The bar has three layers: a white background, a red fill inset by dpToPx(2), and a
			// dark overlay on its lower half. The fill's right edge is ScreenWidth()/2 -
			// (energyBarWidth + dpToPx(4))/2 + energy/100*energyBarWidth, so at energy 100 it
			// stops half of dpToPx(4) inside the bar's right edge.
			canvas.drawRoundRect(new RectF(ScreenWidth() / 2 - energyBarWidth
					/ 2, energyBarY, ScreenWidth() / 2 + energyBarWidth / 2,
					energyBarY + energyBarHeight), 4f, 4f,
					energyBarBackgroundPaint);
			canvas.drawRoundRect(
					new RectF(ScreenWidth() / 2 - energyBarWidth / 2 + dpToPx(2),
							energyBarY + dpToPx(2), 
							ScreenWidth() / 2 - (energyBarWidth + dpToPx(4))
									/ 2 + energy / 100 * energyBarWidth, energyBarY
									+ energyBarHeight - dpToPx(2)), 4f, 4f,
					energyBarFillPaint);

			canvas.drawRoundRect(new RectF(ScreenWidth() / 2 - energyBarWidth
					/ 2, energyBarY + energyBarHeight / 2, ScreenWidth() / 2
					+ energyBarWidth / 2, energyBarY + energyBarHeight), 4f, 4f,
					energyBarShadowPaint);

			break;
		case GAMEOVER:
			this.runOnUiThread(new GameOverUiTask(this));
			break;
		}
		super.Draw(canvas);
	}

	/**
	 * Initialize actors- set color and size and prepare backgrounds/images.
	 */
	@Override
	public void Start() {
		backgroundPaint.setColor(getResources().getColor(R.color.blue));
		groundPaint.setColor(getResources().getColor(R.color.green));

		energyBarBackgroundPaint.setColor(getResources()
				.getColor(R.color.white));
		energyBarFillPaint.setColor(getResources().getColor(R.color.red));
		energyBarShadowPaint.setColor(getResources().getColor(
				R.color.transparent_black));

		// For a 1000-pixel-tall screen, groundHeight = 250 and treeBaseY = (int)(1000 - 200.0) =
		// 800, so the trunk top sits 50 pixels below the top of the ground strip, which starts at
		// 750.
		groundHeight = (int) (ScreenHeight() * 0.25f);
		treeBaseY = (int) (ScreenHeight() - groundHeight * 0.8f);

		wallSprite = new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.wall), ScreenHeight() * 0.08f, true);
		leftTreeSprite = new Sprite(BitmapFactory.decodeResource(
				getResources(), R.drawable.tree1), ScreenHeight() * 0.35f, true);
		rightTreeSprite = new Sprite(BitmapFactory.decodeResource(
				getResources(), R.drawable.tree2), ScreenHeight() * 0.35f, true);

		// Four tree sprites are indexed by the branch constants. treeSprites[branchLeft]'s height
		// is used elsewhere as the height of every section.
		treeSprites[branchNone] = new Sprite(BitmapFactory.decodeResource(
				getResources(), R.drawable.main_tree1),
				ScreenWidth() * 0.9f, false);
		treeSprites[branchPlain] = new Sprite(BitmapFactory.decodeResource(
				getResources(), R.drawable.main_tree2),
				ScreenWidth() * 0.9f, false);
		treeSprites[branchLeft] = new Sprite(BitmapFactory.decodeResource(
				getResources(), R.drawable.main_tree3),
				ScreenWidth() * 0.9f, false);
		treeSprites[branchRight] = new Sprite(BitmapFactory.decodeResource(
				getResources(), R.drawable.main_tree4),
				ScreenWidth() * 0.9f, false);

		energyBarWidth = (int) (ScreenWidth() * 0.6f);
		energyBarHeight = (int) (ScreenHeight() * 0.05f);
		energyBarY = (int) (ScreenHeight() * 0.08f);

		manLeftIdleSprite = new Sprite(BitmapFactory.decodeResource(
				getResources(), R.drawable.man1), ScreenWidth() * 0.5f, false);
		manLeftChopSprite = new Sprite(BitmapFactory.decodeResource(
				getResources(), R.drawable.man2), ScreenWidth() * 0.5f, false);
		// The right-facing poses reuse the man1 and man2 bitmaps and are flipped horizontally
		// below.
		manRightIdleSprite = new Sprite(BitmapFactory.decodeResource(
				getResources(), R.drawable.man1), ScreenWidth() * 0.5f, false);
		manRightChopSprite = new Sprite(BitmapFactory.decodeResource(
				getResources(), R.drawable.man2), ScreenWidth() * 0.5f, false);
		manRightIdleSprite.flip(Sprite.HORIZONTAL);
		manRightChopSprite.flip(Sprite.HORIZONTAL);

		ripSprite = new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.rip), ScreenWidth() * 0.2f, false);

		mudSprite = new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.mud), ScreenWidth() * 0.4f, false);

		cloudOneSprite = new Sprite(BitmapFactory.decodeResource(
				getResources(), R.drawable.cloud1), ScreenWidth() * 0.3f, false);
		cloudTwoSprite = new Sprite(BitmapFactory.decodeResource(
				getResources(), R.drawable.cloud2), ScreenWidth() * 0.25f, false);

		setOrigin(1);
	}

	/**
	 * Contains game mechanics involving the tree and the energy bar.
	 */
	@Override
	public synchronized void Step() {
		super.Step();

		if (gameState == GameState.GAMEPLAY) {
			if (!waitingForFirstTouch) {
				// While the lowest section is still above its resting Y of treeBaseY minus one
				// section height, every section moves down by an eighth of that height, up to
				// three passes per Step. With 80-pixel sections, a freshly popped tree starts 80
				// pixels high and settles after 8 passes of 10 pixels, which takes three Steps.
				// The get(0) call relies on fillTree having filled the lists in StartGame.
				for (int j = 0; j < 3; j++) {
					if (treeSectionYs.get(0) < treeBaseY
							- treeSprites[branchLeft].getHeight()) {
						for (int i = 0; i < treeSectionYs.size(); i++) {
							treeSectionYs.set(i, treeSectionYs.get(i)
									+ treeSprites[branchLeft].getHeight() / 8);
						}
					}
				}
				// The drain per Step grows with the score: 0.2 below 100, 0.3 up to 199, 0.32 up
				// to 399, and 0.35 from 400. Starting from 50 with no chops, a drain of 0.2
				// reaches the 0.1 threshold after about 250 Steps.
				if (score < 100) {
					energy -= 0.2f;
				} else if (score >= 100 && score < 200) {
					energy -= 0.3f;
				} else if (score >= 200 && score < 400) {
					energy -= 0.32f;
				} else if (score >= 400) {
					energy -= 0.35f;
				}
				if (energy <= 0.1) {
					isDead = true;
				}
			}
			if (isDead) {
				deadCounter += 1;
			} else {
				deadCounter = 0;
			}
			if (deadCounter > maxDeadCounter) {
				GameOver();
			}
		}
	}

	@Override
	public synchronized void onAccelerometer(PointF tiltVector) {
	}

	@Override
	public synchronized void onBackPressed() {
		// Pressing back during gameplay returns to the menu without calling GameOver, so the run's
		// score is not submitted.
		switch (gameState) {
		case MENU:
			confirmExit();
			break;
		case GAMEPLAY:
			StopMusic();
			gameState = GameState.MENU;
			break;
		case GAMEOVER:
			gameState = GameState.MENU;
			if (clickSoundId != 0 && !soundFxMuted) {
				soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
			}
			break;
		}
	}

	/**
	 * Defines actions based on the view that is clicked.
	 */
	@Override
	public void onClick(View v) {
		// Play and retry both start a fresh game and play the click sound before StartGame; share
		// plays it only after the screenshot has been saved.
		switch (v.getId()) {
		case R.id.sound:
			toggleSoundFx();
			break;

		case R.id.music:
			toggleMusic();
			break;

		case R.id.play:
		case R.id.retry:
			if (clickSoundId != 0 && !soundFxMuted) {
				soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
			}
			StartGame();
			break;

		case R.id.share:
			share();
			if (clickSoundId != 0 && !soundFxMuted) {
				soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
			}
			break;
		}
	}

	@Override
	public synchronized void onTouch(float x, float y, MotionEvent me) {

		// Only ACTION_DOWN chops. The first one also clears waitingForFirstTouch, so Step begins
		// draining energy and dropping the tree.
		if (gameState == GameState.GAMEPLAY) {
			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				if (waitingForFirstTouch) {
					waitingForFirstTouch = false;
				}
				if (!isDead) {
					// A tap on the right half chops from the right, with two death checks. A right
					// branch in the lowest section before the chop means the player walked into
					// it; otherwise the section is popped, and a right branch in the new lowest
					// section means it fell onto the player. Only a chop that passes both checks
					// scores: with a plain section at the bottom and a right branch above it,
					// tapping right pops the plain section and then kills the player.
					if (me.getX() > ScreenWidth() / 2) {
						playerSide = sideRightChop;
						if (treeBranches.get(0) == branchRight) {
							isDead = true;
							if (gameOverSoundId != 0 && !soundFxMuted) {
								soundPool.play(gameOverSoundId, 1, 1, 0, 0, 1);
							}
						} else {
							popTreeSection();

							if (treeBranches.get(0) == branchRight) {
								isDead = true;
								if (gameOverSoundId != 0 && !soundFxMuted) {
									soundPool.play(gameOverSoundId, 1, 1, 0, 0,
											1);
								}
							} else {
								score += pointsPerChop;

								if (chopSoundId != 0 && !soundFxMuted) {
									soundPool.play(chopSoundId, 1, 1, 0, 0, 1);
								}
							}

						}

					} else {
						// The same two checks are mirrored here for the left half, against
						// branchLeft.
						playerSide = sideLeftChop;

						if (treeBranches.get(0) == branchLeft) {
							isDead = true;
							if (gameOverSoundId != 0 && !soundFxMuted) {
								soundPool.play(gameOverSoundId, 1, 1, 0, 0, 1);
							}
						} else {
							popTreeSection();
							if (treeBranches.get(0) == branchLeft) {
								isDead = true;
								if (gameOverSoundId != 0 && !soundFxMuted) {
									soundPool.play(gameOverSoundId, 1, 1, 0, 0,
											1);
								}
							} else {
								score += pointsPerChop;

								if (chopSoundId != 0 && !soundFxMuted) {
									soundPool.play(chopSoundId, 1, 1, 0, 0, 1);
								}
							}

						}

					}
				}
			}
			// Releasing the touch returns the player to the idle pose on the same side. A dead
			// player keeps their chop side, which Draw then uses only to place the tombstone.
			if (me.getAction() == MotionEvent.ACTION_UP) {
				if (playerSide == sideRightChop) {
					playerSide = sideRightIdle;
				}
				if (playerSide == sideLeftChop) {
					playerSide = sideLeftIdle;
				}
			}
		}
	}

	@Override
	public void onConfirmExitDialog(ConfirmExitDialogFragment dialog) {
		// Only the dialog tagged fragment_confirm_exit closes the activity, and it stops the music
		// first.
		switch (dialog.getTag()) {
		case "fragment_confirm_exit":
			StopMusic();
			finish();
			break;
		}

	}

	/**
	 * Method for GamePlay Screen
	 */
	public synchronized void StartGame() {
		// The order matters: gameState must be GAMEPLAY before PlayMusic runs, because PlayMusic
		// plays nothing otherwise. The lists are cleared before fillTree so that it builds a whole
		// new tree from the ground up.
		score = 0;
		energy = 50;

		cameraY = 0;

		waitingForFirstTouch = true;
		gameState = GameState.GAMEPLAY;
		PlayMusic();

		treeBranches.clear();
		treeSectionYs.clear();
		fillTree();

		isDead = false;
	}

	/**
	 * Game Over Method
	 */
	public synchronized void GameOver() {
		// The score is submitted before the top score is read, so topScore is fetched after this
		// run's result has reached the leaderboard manager.
		leaderboardManager.updateScore(score, true, "");
		topScore = leaderboardManager.getTopScore("");

		StopMusic();
		gameState = GameState.GAMEOVER;
	}

	
	/**
	 * Method to play music
	 */
	public synchronized void PlayMusic() {
		// Music plays only during gameplay, so turning it on in a menu stays silent until
		// StartGame. A fresh player is created each time, because a stopped MediaPlayer cannot
		// start again without being prepared; the old one is released first.
		if (!musicMuted && gameState == GameState.GAMEPLAY) {
			musicPlayer.release();
			musicPlayer = MediaPlayer.create(this, R.raw.music);
			musicPlayer.start();
			musicPlayer.setVolume(0.5f, 0.5f);
			musicPlayer.setLooping(true);
		}
	}
	
	/**
	 * Method to stop the music
	 */
	public void StopMusic() {
		// This stops the player without releasing it; PlayMusic replaces the player when music
		// starts again.
		musicPlayer.stop();
	}

	/**
	 * Toggle music- on or off.
	 */
	public void toggleMusic() {
		// The flag and the button icon are always changed together, so the icon shows the current
		// setting.
		if (musicMuted) {
			musicMuted = false;
			musicButton.setImageDrawable(getResources().getDrawable(
					R.drawable.music_on));
			PlayMusic();
		} else {
			musicMuted = true;
			musicButton.setImageDrawable(getResources().getDrawable(
					R.drawable.music_off));
			StopMusic();
		}

	}

	/**
	 * Toggle sound fx- on or off.
	 */
	public void toggleSoundFx() {
		// soundFxMuted is checked before every soundPool.play call in this class.
		if (soundFxMuted) {
			soundFxMuted = false;
			soundButton.setImageDrawable(getResources().getDrawable(
					R.drawable.sound_on));
		} else {
			soundFxMuted = true;
			soundButton.setImageDrawable(getResources().getDrawable(
					R.drawable.sound_off));
		}

	}

	public void share() {
		String path = saveScreenshot();
		// saveScreenshot returns an empty string on failure, and in that case nothing is shared.
		if (!path.isEmpty()) {
			shareImage(path);
		}
	}
	// Provides some logic between the branches of the tree and the % chance of
	// it being generated.

	public void PushTreeSection() {
		// The first three sections are plain. After that, a branch is always followed by a plain
		// section, and a plain section by a left or right branch at even odds, so past the third
		// section the tree alternates plain and branch.
		if (treeBranches.size() > 2) {
			if (treeBranches.get(treeBranches.size() - 1) == branchLeft
					|| treeBranches.get(treeBranches.size() - 1) == branchRight) {
				// A branch is always followed by a plain section.
				treeBranches.add(branchPlain);
			} else if (treeBranches.get(treeBranches.size() - 1) == branchPlain) {
				// Math.random() lies in [0,1), so multiplying by 2 and adding branchLeft truncates
				// to 2 or 3, which is branchLeft or branchRight.
				treeBranches.add((int) (Math.random() * 2 + branchLeft));
			}
		} else {
			treeBranches.add(branchPlain);
		}
		// Each new section sits one section height above the current top one; the first section
		// rests at treeBaseY minus that height, directly above the trunk.
		if (treeSectionYs.size() > 0) {
			treeSectionYs.add(treeSectionYs.get(treeSectionYs.size() - 1)
					- treeSprites[branchLeft].getHeight());
		} else {
			treeSectionYs.add(treeBaseY - treeSprites[branchLeft].getHeight());
		}
	}

	public void popTreeSection() {
		// The lowest section is removed from both lists together to keep them parallel, and then
		// one is added on top, so the count stays fixed. The remaining sections keep their Ys,
		// which leaves a one-section gap that Step closes by dropping the tree.
		treeBranches.remove(0);
		treeSectionYs.remove(0);
		PushTreeSection();
		if (energy < 100) {
			energy += 1.5f;
		}

	}

	public void fillTree() {
		// Sections are added until their stacked height reaches treeBaseY: with treeBaseY at 800
		// and 80-pixel sections that makes 10, and the top one reaches Y 0.
		while (treeSprites[branchLeft].getHeight() * treeBranches.size() < treeBaseY) {
			PushTreeSection();
		}
	}

	/**
	 * Shares the saved screenshot through a chooser
	 * @param path path of the image file
	 */
	private void shareImage(String path) {
		// The file is sent as a file Uri through a chooser titled with the Share string.
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));

		startActivity(Intent.createChooser(intent,
				getString(R.string.Share)));
	}

	/**
	 * Saves the current screen as a JPEG named after the local time to the second, so two saves in
	 * the same second share a name. Returns the path, or an empty string when the folder cannot be
	 * made or the file cannot be written.
	 */
	private String saveScreenshot() {
		// to generate file name
		final String fileName = new SimpleDateFormat("MM_dd_yyyy_HH_mm_ss",
				Locale.getDefault()).format(Calendar.getInstance().getTime());
		// screenshots are stored in the timber folder on external storage
		final String fileDirectory = Environment.getExternalStorageDirectory()
				.toString() + "/" + TIMBER_DIR + "/";
		String fullOutFileName = fileDirectory + fileName + ".jpg";

		// The root view and the game frame are drawn into separate bitmaps, the frame by calling
		// Draw on a bitmap-backed canvas, and then merged with the view on top.
		View view = surface.getRootView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		// render the game frame into its own bitmap
		Bitmap tempBitmap = Bitmap.createBitmap(ScreenWidth(), ScreenHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas temp = new Canvas();
		temp.setBitmap(tempBitmap);
		Draw(temp);

		Bitmap mergedBitmap = mergeBitmaps(tempBitmap, bitmap);

		// to save view as JPEG on the external storage directory
		try {
			File file = new File(fullOutFileName);
			// to ensure parent directory is created before attempting to save
			// file.
			if (!file.getParentFile().exists()
					&& !file.getParentFile().mkdirs()) {
				Log.e(TAG, "error while mkdir parents directories of file: "
						+ fullOutFileName);
				fullOutFileName = "";
			} else {
				FileOutputStream out = new FileOutputStream(file);
				// The finally block closes the stream even when compress or flush throws; the
				// IOException then reaches the catch below, which clears the path.
				try {
					mergedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				} finally {
					out.close();
				}
				Toast.makeText(this,
						getString(R.string.file_saved_at) + fullOutFileName,
						Toast.LENGTH_LONG).show();
			}

		} catch (IOException e) {
			Log.e(TAG, "Error: " + e);
			fullOutFileName = "";
		}
		return fullOutFileName;
	}

	/**
	 * Method to create composite image with the view drawn over the game
	 * screen
	 * @param mainBitmap
	 * @param overlayedBitmap
	 * @return the merged bitmap
	 */
	private static Bitmap mergeBitmaps(Bitmap mainBitmap,
			Bitmap overlayedBitmap) {

		// The result takes mainBitmap's size and config, so any part of the overlay beyond the
		// game frame is cut off. The identity Matrix draws the frame at the origin, and the
		// overlay is drawn at (0,0) over it.
		Bitmap mergedBitmap = Bitmap.createBitmap(mainBitmap.getWidth(),
				mainBitmap.getHeight(), mainBitmap.getConfig());

		Canvas canvas = new Canvas(mergedBitmap);
		canvas.drawBitmap(mainBitmap, new Matrix(), null);
		canvas.drawBitmap(overlayedBitmap, 0, 0, null);
		return mergedBitmap;
	}
}

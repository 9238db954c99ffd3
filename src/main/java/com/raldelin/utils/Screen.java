/*
 * Runs a frame loop on its own thread that calls Step and then Draw on the surface's canvas,
 * sleeping for what is left of each frame. surfaceChanged records the size, calls Start once on
 * the UI thread, and starts the loop if none is running; surfaceDestroyed stops the loop and joins
 * it. So Step and Draw run on the loop thread, while touch, sensor and dialog callbacks arrive on
 * the UI thread. Subclasses override the empty hooks at the end and read the size through
 * ScreenWidth and ScreenHeight.
 */
package com.raldelin.utils;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.base.dialogs.ConfirmExitDialogFragment;
import com.test.R;

/**
 * The game engine: an Activity whose surface is drawn by a loop on its own thread. Once the
 * surface's size is known, Start runs once; then, about 30 times a second, Step and Draw.
 */
public class Screen extends Activity implements Runnable, SurfaceHolder.Callback,
		View.OnTouchListener, SensorEventListener {

	/**
	 * In integer arithmetic 1000 / 30 is 33, so the loop aims at about 30.3 frames a second.
	 */
	private static final long FRAME_MILLIS = 1000 / 30;

	protected SurfaceView surface;

	/** Moves the view vertically: the world's y = cameraY is drawn at the origin's y. */
	public float cameraY = 0;

	/** 0 puts (0,0) at the centre of the surface, 1 at its top-left corner. */
	private int origin = 0;
	private int width, height;
	/**
	 * Limits Start to one call per activity, even when the surface is resized or created again.
	 */
	private boolean started = false;
	private Thread loop;
	/**
	 * volatile so the loop thread sees the false set by surfaceDestroyed and leaves its while
	 * loop.
	 */
	private volatile boolean running = false;

	private SensorManager sensorManager;
	private Sensor accelerometer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		// No window background: the surface fills the window, and a capture of the views shows
		// the game frame through it.
		getWindow().setBackgroundDrawable(null);
		surface = findViewById(R.id.surface);
		surface.getHolder().addCallback(this);
		surface.setOnTouchListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerAccelerometer();
	}

	@Override
	public void onPause() {
		super.onPause();
		// accelerometer stays null until initialiseAccelerometer finds a sensor, so sensorManager
		// is only used once it has been set.
		if (accelerometer != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		width = w;
		height = h;
		if (!started) {
			started = true;
			Start();
		}
		// A thread is started only when none exists: a resize keeps the running loop, and a new
		// surface after surfaceDestroyed cleared loop starts a fresh one.
		if (loop == null) {
			running = true;
			loop = new Thread(this, "game loop");
			loop.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing running and then joining makes sure the loop has posted its last canvas before
		// the surface goes away.
		running = false;
		if (loop != null) {
			try {
				loop.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag, because the InterruptedException from join clears
				// it.
				Thread.currentThread().interrupt();
			}
			loop = null;
		}
	}

	/**
	 * The game loop: a Step and a Draw each frame while the surface exists.
	 */
	@Override
	public void run() {
		SurfaceHolder holder = surface.getHolder();
		while (running) {
			long frameStart = System.currentTimeMillis();
			Step();
			// lockCanvas can return null while the surface is not ready. That frame then draws
			// nothing, although Step has already run.
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				try {
					// Example: on a 320 by 470 surface with origin 0, world point (0,0) is drawn
					// at (160,235). With cameraY 100, world y 100 lands there instead.
					if (origin == 0) {
						canvas.translate(width / 2f, height / 2f);
					}
					canvas.translate(0, -cameraY);
					Draw(canvas);
				} finally {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			// Sleeps only for what is left of the frame. A Step and Draw that take 20 ms leave 13
			// ms of sleep; ones that take 40 ms leave none.
			long rest = FRAME_MILLIS - (System.currentTimeMillis() - frameStart);
			if (rest > 0) {
				try {
					Thread.sleep(rest);
				} catch (InterruptedException e) {
					// An interrupt ends the loop outright and leaves running and loop as they
					// were.
					return;
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		onTouch(event.getX(), event.getY(), event);
		// Taking the whole gesture, so ACTION_UP follows ACTION_DOWN.
		return true;
	}

	/**
	 * The subclass must call this to get tilt events. onResume re-registers only after this method
	 * has found a sensor.
	 */
	public void initialiseAccelerometer() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		registerAccelerometer();
	}

	private void registerAccelerometer() {
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only the x and y of the accelerometer reading are passed on; z is dropped.
		onAccelerometer(new PointF(event.values[0], event.values[1]));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void confirmExit() {
		new ConfirmExitDialogFragment().show(getFragmentManager(),
				"fragment_confirm_exit");
	}

	public void onConfirmExitDialog(ConfirmExitDialogFragment dialog) {
	}

	public int ScreenWidth() {
		return width;
	}

	public int ScreenHeight() {
		return height;
	}

	public int dpToPx(int dp) {
		// Example: at density 1.5, 10 dp gives 15 px.
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}

	/**
	 * Read by the loop every frame; any value other than 0 leaves the origin at the top-left
	 * corner.
	 */
	public void setOrigin(int origin) {
		this.origin = origin;
	}

	/**
	 * Called once, on the UI thread from surfaceChanged, with ScreenWidth and ScreenHeight already
	 * set.
	 */
	public void Start() {
	}

	/**
	 * Called on the loop thread before each frame's Draw, even when no canvas could be locked.
	 */
	public void Step() {
	}

	public void Draw(Canvas canvas) {
	}

	public void onTouch(float x, float y, MotionEvent event) {
	}

	public void onAccelerometer(PointF tiltVector) {
	}
}

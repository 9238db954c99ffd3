/*
 * Shows the menu overlay. Its static showOnly is shared with the other UI tasks, so at most one of
 * the three overlays is visible at a time.
 */
package unnamed;

import android.view.View;

import com.raldelin.activity.MainGame;

/**
 * Shows the menu and hides the other overlays; runs on the UI thread.
 */
public class MenuUiTask implements Runnable {

	private final MainGame game;

	public MenuUiTask(MainGame game) {
		this.game = game;
	}

	@Override
	public void run() {
		showOnly(game, MainGame.getMenuLayout(game));
	}

	/** Makes overlay visible and the game's other overlays gone. */
	static void showOnly(MainGame game, View overlay) {
		View[] overlays = { MainGame.getMenuLayout(game),
				MainGame.getGamePlayLayout(game), MainGame.getGameOverLayout(game) };
		for (View view : overlays) {
			// Overlays are compared by identity, so a view that is not one of the three hides all
			// of them. GONE also frees their layout space.
			view.setVisibility(view == overlay ? View.VISIBLE : View.GONE);
		}
	}
}

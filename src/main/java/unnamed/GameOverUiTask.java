/*
 * Runs on the UI thread: switches to the game-over overlay and fills its score and record texts
 * from the game's current score and topScore.
 */
package unnamed;

import com.raldelin.activity.MainGame;
import com.test.R;

/**
 * Shows the game-over overlay with the round's score and the best score.
 */
public class GameOverUiTask implements Runnable {

	private final MainGame game;

	public GameOverUiTask(MainGame game) {
		this.game = game;
	}

	@Override
	public void run() {
		MenuUiTask.showOnly(game, MainGame.getGameOverLayout(game));
		game.scoreText.setText(game.getString(R.string.score, game.score));
		game.recordText.setText(game.getString(R.string.record, game.topScore));
	}
}

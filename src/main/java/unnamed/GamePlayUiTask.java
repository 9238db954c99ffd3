/*
 * Shows the play overlay and writes the current score. The left-right hint shows only while
 * waitingForFirstTouch is set, and INVISIBLE keeps its space in the layout.
 */
package unnamed;

import android.view.View;

import com.raldelin.activity.MainGame;

/**
 * Shows the round's overlay: the score, and the hint until the first tap.
 */
public class GamePlayUiTask implements Runnable {

	private final MainGame game;

	public GamePlayUiTask(MainGame game) {
		this.game = game;
	}

	@Override
	public void run() {
		MenuUiTask.showOnly(game, MainGame.getGamePlayLayout(game));
		game.gamePlayScoreText.setText(String.valueOf(game.score));
		game.leftRightText.setVisibility(game.waitingForFirstTouch ? View.VISIBLE
				: View.INVISIBLE);
	}
}

/*
 * The three phases a round moves through: menu, play and game over.
 */
package unnamed;

public enum GameState {
	MENU, GAMEPLAY, GAMEOVER
}

/**
 * Callbacks from the platform's engine to the game that built the GameFacade.
 */
public interface GameListener {
}

package unnamed;

/**
 * One entry of a batch counter update: the player, the counter master and the amount to add.
 */
public class PlayerCounterUpdate {
    public int playerId;
    public String playerCounterMasterName;
    /**
     * Sent as is with no range check, so a negative value reaches the server unchanged.
     */
    public int countDelta;
}

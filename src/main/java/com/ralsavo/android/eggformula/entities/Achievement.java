/*
 * A plain data holder that links one achievement's own id, level and game-services id to the
 * TrophyCharacter it awards. Nothing here checks or relates these values; any caller may change
 * them through the setters at any time.
 */
package com.ralsavo.android.eggformula.entities;

public class Achievement {
    private int id = 0;
    private int level = 0;
    private int gameServicesId = 0;

    private TrophyCharacter trophy;

    public Achievement() { }

    /**
     * Routes each argument through its setter, so every value is stored unchanged. With the empty
     * constructor the ints stay 0 and the trophy stays null.
     */
    public Achievement(
            int id,
            int level,
            int gameServicesId,
            TrophyCharacter trophy)
    {
        setId(id);
        setLevel(level);
        setGameServicesId(gameServicesId);
        setTrophy(trophy);
    }

    public void setId(int id) { this.id = id; }
    public int getId() { return id; }

    public void setLevel(int level) { this.level = level; }
    public int getLevel() { return level; }

    public void setGameServicesId(int gameServicesId) { this.gameServicesId = gameServicesId; }
    public int getGameServicesId() { return gameServicesId; }

    public void setTrophy(TrophyCharacter trophy) { this.trophy = trophy; }
    public TrophyCharacter getTrophy() { return trophy; }
}
